/*
 * Wraps a TCP or TLS socket as a Connection whose object streams run over deflate-compressed,
 * buffered socket streams. Clients connect through the address overload with a 1500 ms timeout.
 * Servers pass an accepted socket to open with server set to true. Close errors are swallowed.
 */
package net.talbenix.craftalos.system.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SocketConnection extends Connection {
    private final Socket socket;
    
    private SocketConnection(Socket socket, ObjectOutputStream oos, ObjectInputStream ois) {
        super(oos, ois);
        this.socket = socket;
    }
    
    public static SocketConnection open(Socket socket, boolean server) throws IOException {
        // Turns off Nagle's algorithm so small per-frame writes are sent at once.
        socket.setTcpNoDelay(true);
        ObjectInputStream ois;
        ObjectOutputStream oos;
        // The two sides open their streams in opposite order so the stream headers can be exchanged
        if (server) {
            ois = new ObjectInputStream(new InflaterInputStream(new BufferedInputStream(socket.getInputStream())));
            // Sync-flush mode lets each flush push out the compressed bytes. Flushing here sends
            // the ObjectOutputStream header, which the peer's ObjectInputStream constructor blocks
            // to read.
            oos = new ObjectOutputStream(new BufferedOutputStream(new DeflaterOutputStream(socket.getOutputStream(), true)));
            oos.flush();
        } else {
            oos = new ObjectOutputStream(new BufferedOutputStream(new DeflaterOutputStream(socket.getOutputStream(), true)));
            oos.flush();
            ois = new ObjectInputStream(new InflaterInputStream(new BufferedInputStream(socket.getInputStream())));
        }
        
        return new SocketConnection(socket, oos, ois);
    }
    
    /**
     * Client entry point; if stream setup fails, the socket is closed before the error is
     * rethrown.
     */
    public static SocketConnection open(String address, int port, boolean ssl) throws IOException {
        Socket socket = getSocket(address, port, ssl);
        try {
            return open(socket, false);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }
    
    private static Socket getSocket(String address, int port, boolean ssl) throws IOException {
        Socket socket;
        if (ssl) {
            socket = SSLSocketFactory.getDefault().createSocket();
            SSLParameters params = ((SSLSocket) socket).getSSLParameters();
            // "HTTPS" endpoint identification makes the TLS handshake check the server certificate
            // against the host name.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ((SSLSocket) socket).setSSLParameters(params);
        }
        else socket = new Socket();
        try {
            // Waits at most 1500 ms for the connection and closes the socket on failure.
            socket.connect(new InetSocketAddress(address, port), 1500);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
    
    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {}
    }
    
    @Override
    public String getInetAddress() {
        // InetAddress.toString gives the form "hostname/literal address", with the host name part
        // possibly empty.
        return socket.getInetAddress().toString();
    }
}
