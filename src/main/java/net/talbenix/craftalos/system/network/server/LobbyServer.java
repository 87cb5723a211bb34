/*
 * Runs a lobby that accepts plain TCP or TLS clients on a port and routes each one by the agent
 * line it sends first. A clerk thread loops on accept and starts one thread per client. On that
 * thread, accept checks the version and sends the client to the room listing, to hosting a new
 * GameServer, or to joining an existing one. Hosted rooms live in a map keyed by a random
 * six-letter id, guarded by locking the map itself. The public room listing is cached and rebuilt
 * at most every five seconds.
 */
package net.talbenix.craftalos.system.network.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.system.network.Connection;
import net.talbenix.craftalos.system.network.LocalConnection;
import net.talbenix.craftalos.system.network.SocketConnection;
import net.talbenix.craftalos.system.network.data.RoomInformation;
import net.talbenix.craftalos.system.title.RoomConfig;

public class LobbyServer {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final boolean log;
    /**
     * Cleared by close; the clerk loop checks it after each accept or accept timeout.
     */
    private volatile boolean running = true;
    private final ServerSocket ss;
    /**
     * Open rooms by id; every read and write synchronizes on this map.
     */
    private final Map<String, GameServer> servers = new HashMap<>();

    /**
     * Time of the last rebuild of rooms; both this and rooms are guarded by locking rooms.
     */
    private long roomsLastUpdatedTime = System.currentTimeMillis();
    private final List<RoomInformation> rooms = new ArrayList<>();

    /**
     * Creates server
     *
     * @param port
     */
    public LobbyServer(int port, boolean ssl, boolean log) {
        this.log = log;
        ServerSocket ss = null;
        try {
            ss = getServerSocket(port, ssl);
            // A one-second accept timeout makes accept return regularly, so the clerk loop can
            // notice running turning false.
            ss.setSoTimeout(1000);
        } catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
        }
        this.ss = ss;
        new Thread(this::waitClient, "CT Lobby Clerk").start();
    }

    /**
     * Builds a lobby with no listening socket and no clerk thread, so clients can enter only
     * through acceptLocal.
     */
    public LobbyServer() {
        log = true;
        ss = null;
    }

    public void close() {
        if (ss != null) {
            try {
                // Closing the socket first makes a blocked accept fail, so the clerk thread can
                // leave its loop.
                ss.close();
            } catch (IOException ignore) {
            }
        }
        running = false;
        synchronized (servers) {
            servers.values().parallelStream().forEach(s -> s.stop());
        }
    }

    /**
     * Server waits new player.
     */
    private void waitClient() {
        try {
            if (log) {
                System.out.println("Lobby start at " + ss.getLocalPort());
            }
            while (running) {
                try {
                    // A timeout or a failed accept lands in the IOException catch and the loop
                    // retries. Each client is handled on its own thread, so a slow handshake does
                    // not hold up the next accept.
                    Socket s = ss.accept();
                    SocketConnection socket = SocketConnection.open(s, true);
                    new Thread(() -> accept(socket), "CT Lobby Accept").start();
                } catch (IOException ignore) {
                }
            }
        } catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    private static ServerSocket getServerSocket(int port, boolean ssl) throws Exception {
        if (ssl) {
            // Loads the PKCS#12 key store from Main.certFile with Main.certPass and serves TLS
            // using its keys.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("NewSunX509");
            KeyStore ks = KeyStore.getInstance("pkcs12");
            try (FileInputStream p12_file = new FileInputStream(Main.certFile)) {
                ks.load(p12_file, Main.certPass);
            }
            kmf.init(ks, Main.certPass);
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(kmf.getKeyManagers(), null, null);
            return sc.getServerSocketFactory().createServerSocket(port);
        }
        return new ServerSocket(port);
    }

    public int getPort() {
        return ss.getLocalPort();
    }

    public Connection acceptLocal() throws IOException {
        // Opens an in-process pair of connected endpoints. Element 0 is served by accept on a new
        // thread, and element 1 is returned to the local caller.
        LocalConnection[] connection = LocalConnection.open();
        new Thread(() -> accept(connection[0])).start();
        return connection[1];
    }

    /**
     * Receives agent && execute post processing for each agent
     */
    private void accept(Connection socket) {
        try {
            // The first message must have the shape "<agent> <version>", such as "guest 1.2.3". A
            // message of just "guest" splits into one part and is rejected.
            String agent = socket.ois.readUTF();
            if (log) System.out.println(agent + " : " + socket.getInetAddress());
            String[] agentAry = agent.split(" ");
            if (agentAry.length < 2) {
                System.err.println("Version not found : " + agent);
                socket.close("Version not found : " + agent);
                return;
            }
            // The version needs at least three dot-separated parts, and its first two must equal
            // those of the host version string. The third part is not compared, so differing patch
            // levels stay compatible; "1.2" alone has two parts and is refused.
            String[] version = agentAry[1].split("\\.");
            String[] hostVersion = "\u03b21.5.0".split("\\.");
            if (version.length < 3
                    || !version[0].equals(hostVersion[0])
                    || !version[1].equals(hostVersion[1])) {
                System.err.println(String.format("%s is not compatible with %s", agentAry[1], "\u03b21.5.0"));
                socket.close(String.format("%s is not compatible with %s", agentAry[1], "\u03b21.5.0"));
                return;
            }
            switch (agentAry[0]) {
                case "lobby":
                    sendLobbyInfo(socket);
                    return;
                case "host":
                    addHost(socket);
                    return;
                case "guest":
                    addGuest(socket);
                    return;
            }
            System.err.println("Unknown agent : " + agent);
            socket.close("Unknown agent : " + agent);
        } catch (IOException e) {
            try {
                socket.close("Connection error");
            } catch (Exception ignore) {
            }
        }
    }

    private void sendLobbyInfo(Connection socket) throws IOException {
        synchronized (rooms) {
            // Rebuilds the listing only when it is over 5000 ms old. If it was last built at
            // t=10000, a request at t=14000 reuses it and one at t=15001 rebuilds it. Only public
            // rooms are listed, each with its current player count.
            if (System.currentTimeMillis() > roomsLastUpdatedTime + 5000) {
                rooms.clear();
                synchronized (servers) {
                    rooms.addAll(servers.entrySet().stream().filter(e -> e.getValue().getConfig().isPublic()).map(e -> {
                        RoomInformation info = new RoomInformation(e.getKey(), e.getValue().getConfig());
                        info.setPlayerNum(e.getValue().getPlayerNum());
                        return info;
                    }).collect(Collectors.toList()));
                }
                roomsLastUpdatedTime = System.currentTimeMillis();
            }
            // Each room is sent as its id followed by its serialized information. This still runs
            // under the rooms lock, so a rebuild cannot change the list mid-send.
            for (RoomInformation r : rooms) {
                socket.oos.writeUTF(r.getId());
                r.write(socket.oos);
            }
        }
        socket.close("end");
    }

    private void addGuest(Connection socket) throws IOException {
        String room = socket.ois.readUTF();
        GameServer s = null;
        // "auto" picks any public room that is not full; any other text must be an exact room id.
        if (room.equals("auto")) {
            synchronized (servers) {
                s = servers.values().stream().filter(gs -> gs.getConfig().isPublic() && !gs.isFull()).findAny().orElse(null);
            }
        } else {
            synchronized (servers) {
                if (servers.containsKey(room)) s = servers.get(room);
            }
        }
        if (s != null) {
            // "OK" is written and flushed before the game server takes over the connection, so the
            // client gets the acknowledgement before any game data.
            socket.oos.writeUTF("OK");
            socket.oos.flush();
            s.acceptPlayer(socket);
        } else {
            socket.close("Room not found");
        }
    }

    private void addHost(Connection socket) throws IOException {
        // Acknowledges the host before reading its room configuration.
        socket.oos.writeUTF("OK");
        socket.oos.flush();

        RoomConfig config = new RoomConfig();
        config.read(socket.ois);

        GameServer s = new GameServer(socket, config);
        // Redraws under the map lock until the id is unused, so two hosts are never given the same
        // room.
        String room = getRandomString();
        synchronized (servers) {
            while (servers.containsKey(room)) room = getRandomString();
            servers.put(room, s);
        }
        try {
            socket.oos.writeUTF(room);
            socket.oos.flush();
        } catch (IOException e) {
            // If the host cannot receive its room id, the room is unregistered and never run.
            synchronized (servers) {
                servers.remove(room);
            }
            return;
        }
        // room was reassigned in the loop, so the lambda needs this effectively final copy.
        String roomID = room;
        // The callback given to the game server removes this room from the map.
        s.setCloneFunc(() -> {
            synchronized (servers) {
                servers.remove(roomID);
            }
        });
        // The game runs on this accept thread, which stays busy until run returns.
        s.run();
    }

    /**
     * @return random string using [A-Z]
     */
    private static String getRandomString() {
        // Builds six letters, each from nextInt(26) added to 'A' (0 gives A, 25 gives Z), for 26^6
        // = 308,915,776 possible ids.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append((char) (RANDOM.nextInt(26) + 'A'));
        }
        return sb.toString();
    }
}
