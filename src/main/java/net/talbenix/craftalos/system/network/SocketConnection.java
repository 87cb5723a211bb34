/*
 * Wraps a TCP or TLS socket in compressed object streams. The address overload connects with a
 * 1.5-second timeout, builds the streams as the client, and closes the socket if that setup fails.
 * The two sides build their streams in opposite orders, so the client's flushed header lets the
 * server's input constructor return.
 */
package net.talbenix.craftalos.system.network;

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
		try {
			// Disabling Nagle's algorithm is best-effort; if it fails, the error is ignored and
			// setup continues.
			socket.setTcpNoDelay(true);
		} catch (Exception e) {
		}
		ObjectInputStream ois;
		ObjectOutputStream oos;
		// ObjectInputStream's constructor blocks until the peer's header arrives. The server
		// therefore waits for input first, while the client writes and flushes its header first;
		// if both sides read first, they would hang.
		if (server) {
			ois = new ObjectInputStream(new InflaterInputStream(new BufferedInputStream(socket.getInputStream())));
			oos = new ObjectOutputStream(
					new BufferedOutputStream(new DeflaterOutputStream(socket.getOutputStream(), true)));
			oos.flush();
		} else {
			oos = new ObjectOutputStream(
					new BufferedOutputStream(new DeflaterOutputStream(socket.getOutputStream(), true)));
			oos.flush();
			ois = new ObjectInputStream(new InflaterInputStream(new BufferedInputStream(socket.getInputStream())));
		}
		return new SocketConnection(socket, oos, ois);
	}

	public static SocketConnection open(String address, int port, boolean ssl) throws IOException {
		Socket socket = getSocket(address, port, ssl);
		try {
			return open(socket, false);
		} catch (IOException | RuntimeException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
	}

	private static Socket getSocket(String address, int port, boolean ssl) throws IOException {
		Socket socket = null;
		if (ssl) {
			socket = SSLSocketFactory.getDefault().createSocket();
			SSLParameters params = ((SSLSocket) socket).getSSLParameters();
			// HTTPS endpoint identification makes the handshake check the server certificate
			// against the host name.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			((SSLSocket) socket).setSSLParameters(params);
		} else {
			socket = new Socket();
		}
		socket.connect(new InetSocketAddress(address, port), 1500);
		return socket;
	}

	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}


	@Override
	public String getInetAddress() {
		return socket.getInetAddress().toString();
	}

}
