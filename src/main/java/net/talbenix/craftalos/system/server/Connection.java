package net.talbenix.craftalos.system.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class Connection {

	public final ObjectOutputStream	oos;
	public final ObjectInputStream	ois;

	public Connection(ObjectOutputStream oos, ObjectInputStream ois) {
		this.oos = oos;
		this.ois = ois;
	}

	public void close(String message) {
		try {
			oos.writeUTF(message);
			oos.flush();
		} catch (IOException e) {
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		close();
	}

	public abstract void close();

	public abstract String getInetAddress();

}
