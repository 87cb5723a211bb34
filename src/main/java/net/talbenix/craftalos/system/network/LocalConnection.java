/*
 * Builds an in-process pair of connections from two pipes, crossed so that each end's writes reach
 * the other end's reader. close shuts both streams of one end and ignores errors.
 */
package net.talbenix.craftalos.system.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class LocalConnection extends Connection {

	public static LocalConnection[] open() throws IOException {
		PipedOutputStream pos1 = new PipedOutputStream();
		// The 64 MiB pipe buffer sets how much one side can write before it blocks until the other
		// side reads.
		PipedInputStream pis1 = new PipedInputStream(pos1, 64 * 1024 * 1024);
		ObjectOutputStream oos1 = new ObjectOutputStream(new BufferedOutputStream(pos1));
		// The header must be flushed through the buffer first, because the ObjectInputStream
		// constructor for this pipe reads it and would otherwise block this thread.
		oos1.flush();
		ObjectInputStream ois1 = new ObjectInputStream(new BufferedInputStream(pis1));
		PipedOutputStream pos2 = new PipedOutputStream();
		PipedInputStream pis2 = new PipedInputStream(pos2, 64 * 1024 * 1024);
		ObjectOutputStream oos2 = new ObjectOutputStream(new BufferedOutputStream(pos2));
		oos2.flush();
		ObjectInputStream ois2 = new ObjectInputStream(new BufferedInputStream(pis2));
		return new LocalConnection[] { new LocalConnection(oos1, ois2), new LocalConnection(oos2, ois1) };
	}

	private LocalConnection(ObjectOutputStream oos, ObjectInputStream ois) {
		super(oos, ois);
	}

	@Override
	public void close() {
		try {
			oos.close();
		} catch (IOException e) {
		}
		try {
			ois.close();
		} catch (IOException e) {
		}
	}

	@Override
	public String getInetAddress() {
		return "local";
	}

}
