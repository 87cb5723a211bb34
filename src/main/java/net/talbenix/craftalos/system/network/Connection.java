package net.talbenix.craftalos.system.network;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class Connection {

	public final ObjectOutputStream oos;
	public final ObjectInputStream ois;

	public Connection(ObjectOutputStream oos, ObjectInputStream ois) {
		this.oos = oos;
		this.ois = ois;
	}

	public void close(String string) {
		try {
			oos.writeUTF(string);
			oos.flush();
		} catch (IOException e) {
		}
		try {
			Thread.sleep(1000); // wait send finish
		} catch (InterruptedException e) {
		}
		close();
	}
	public abstract void close();

	public abstract String getInetAddress();

}
