package net.talbenix.craftalos.system.server;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class Connection {

	/**
	 * The only objects a peer sends are models (ModelGroup and the shapes, vectors and lists in
	 * it). Any other class is refused before it is built.
	 */
	private static final ObjectInputFilter MODEL_CLASSES = ObjectInputFilter.Config
			.createFilter("net.talbenix.glui.**;net.talbenix.craftalos.game.MachineModel;java.util.ArrayList;java.lang.Object;!*");

	public final ObjectOutputStream	oos;
	public final ObjectInputStream	ois;

	public Connection(ObjectOutputStream oos, ObjectInputStream ois) {
		this.oos = oos;
		this.ois = ois;
		ois.setObjectInputFilter(MODEL_CLASSES);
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
