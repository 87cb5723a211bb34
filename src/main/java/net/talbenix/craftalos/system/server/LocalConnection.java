/*
 * Builds a connected pair of in-process Connections from two pipes, one for each direction.
 * Writing to one end's output is read from the other end's input. Element 0 is the server side and
 * element 1 is the client side, and each reports "local" as its address.
 */
package net.talbenix.craftalos.system.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class LocalConnection extends Connection {
    public static LocalConnection[] open() throws IOException {  //server, client

        PipedOutputStream pipeOut1 = new PipedOutputStream();
        // The pipe buffer holds 64 MiB (67,108,864 bytes). A writer waits for the reader only once
        // the buffer is full.
        PipedInputStream pipeIn1 = new PipedInputStream(pipeOut1, 1024 * 1024 * 64);
        ObjectOutputStream objOut1 = new ObjectOutputStream(new BufferedOutputStream(pipeOut1));
        // The ObjectInputStream constructor blocks until it reads the stream header. Flushing the
        // header into the pipe first lets it be built on this same thread.
        objOut1.flush();
        ObjectInputStream objIn1 = new ObjectInputStream(new BufferedInputStream(pipeIn1));

        PipedOutputStream pipeOut2 = new PipedOutputStream();
        PipedInputStream pipeIn2 = new PipedInputStream(pipeOut2, 1024 * 1024 * 64);
        ObjectOutputStream objOut2 = new ObjectOutputStream(new BufferedOutputStream(pipeOut2));
        objOut2.flush();
        ObjectInputStream objIn2 = new ObjectInputStream(new BufferedInputStream(pipeIn2));

        // The ends are crossed: the first writes pipe 1 and reads pipe 2, and the second does the
        // opposite.
        return new LocalConnection[]{new LocalConnection(objOut1, objIn2), new LocalConnection(objOut2, objIn1)};
    }


    private LocalConnection(ObjectOutputStream oos, ObjectInputStream ois) {
        super(oos, ois);
    }

    @Override
    public void close() {
        try {
            oos.close();
        } catch (IOException ignored) {
        }
        // The streams are closed separately, so a failure on the output still lets the input
        // close.
        try {
            ois.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public String getInetAddress() {
        return "local";
    }
}
