/*
 * Relays rooms between hosts and guests. Each incoming connection is handled on its own thread.
 * The first line it sends must be "<role> <version>", and a version whose first two dot-separated
 * parts differ from "β1.4.0" is rejected. A host gets a GameServer registered in servers under a
 * random six-letter id. A guest is handed to a named room, or to any public room that is not full
 * when it asks for "auto". A "lobby" request receives the public rooms from a list that is rebuilt
 * at most every five seconds. The servers map and the rooms list are each guarded by their own
 * monitor.
 */
package net.talbenix.craftalos.system.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.system.title.RoomConfig;

public class LobbyServer {
    private final boolean log;

    private volatile boolean running = true;
    private final ServerSocket ss;

    private final Map<String, GameServer> servers = new HashMap<>();

    private long roomsLastUpdatedTime = System.currentTimeMillis();
    private final List<RoomInformation> rooms = new ArrayList<>();


    /**
     * ロビーサーバーを新規作成する。
     * @param port ソケットポート
     * @param log ログ出力を行うか
     * @param ssl SSLを有効化するか
     */
    public LobbyServer(int port, boolean log, boolean ssl) {
        this.log = log;

        ServerSocket ss = null;
        try {
            ss = getServerSocket(port, ssl);
            // The one-second accept timeout lets waitClient recheck running. The resulting
            // SocketTimeoutException is an IOException, which waitClient ignores.
            ss.setSoTimeout(1000);
        } catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
        }
        this.ss = ss;
        new Thread(this::waitClient, "CT Lobby Clerk").start();
    }

    /**
     * ソケットを持たないロビーサーバーを新規作成する。
     */
    public LobbyServer() {
        // No accept thread is started, so acceptLocal is the only way in for clients.
        log = true;
        ss = null;
    }

    /**
     * ロビーサーバーを閉じ、全てのルームを停止する。
     */
    public void close() {
        if(ss != null) try {
            ss.close();
        } catch(IOException ignored) {}

        running = false;

        synchronized(servers) {
            // Every registered room is stopped while the map is held, so no room can be added or
            // removed during shutdown.
            servers.values().parallelStream().forEach(GameServer::stop);
        }
    }

    private void waitClient() {
        try {
            if (log) System.out.println("Lobby start at " + ss.getLocalPort());

            while (running) {
                try {
                    Socket s = ss.accept();
                    SocketConnection socket = SocketConnection.open(s, true);

                    // Each connection gets its own thread, so a slow handshake never blocks later
                    // accepts.
                    new Thread(() -> accept(socket), "CT Lobby Accept").start();
                } catch (IOException ignored) {
                }
            }
        } catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    private static ServerSocket getServerSocket(int port, boolean ssl) throws Exception {
        if(ssl) {
            // The PKCS#12 store at Main.certFile is opened with Main.certPass, which also unlocks
            // its key. It backs a TLS server socket.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("NewSunX509");
            KeyStore ks = KeyStore.getInstance("pkcs12");
            try (FileInputStream p12File = new FileInputStream(Main.certFile)) {
                ks.load(p12File, Main.certPass);
            }
            kmf.init(ks, Main.certPass);
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(kmf.getKeyManagers(), null, null);

            return sc.getServerSocketFactory().createServerSocket(port);
        } else {
            return new ServerSocket(port);
        }
    }

    /**
     * このサーバーが待機しているポートを取得する。
     * @return ポート番号
     */
    public int getPort() {
        return ss.getLocalPort();
    }

    /**
     * ローカルクライアントを接続する。
     * @return クライアントのコネクション
     * @throws IOException コネクション作成にエラーが発生した場合
     */
    public Connection acceptLocal() throws IOException {
        LocalConnection[] connection = LocalConnection.open();
        // Element 0 goes through the same accept path as a network client, and element 1 is
        // returned to the caller.
        new Thread(() -> accept(connection[0])).start();
        return connection[1];
    }

    private void accept(Connection socket) {
        try {
            String agent = socket.ois.readUTF();

            if (log) System.out.println(agent + " : " + socket.getInetAddress());

            String[] agentAry = agent.split(" ");
            if (agentAry.length < 2) {
                System.err.println("Version not found : " + agent);
                socket.close("Version not found : " + agent);
                return;
            }
            // For example, "host β1.4.7" gives the parts β1, 4 and 7, which are accepted because
            // only the first two must match. β1.5.0 is rejected, and so is a version with fewer
            // than three parts.
            String[] version = agentAry[1].split("\\.");
            String[] hostVersion = "β1.4.0".split("\\.");
            if (version.length < 3 || !version[0].equals(hostVersion[0]) || !version[1].equals(hostVersion[1])) {
                System.err.println(String.format("%s is not compatible with %s", agentAry[1], "β1.4.0"));
                socket.close(String.format("%s is not compatible with %s", agentAry[1], "β1.4.0"));
                return;
            }

            // A role not listed here falls through to the rejection below.
            switch (agentAry[0]) {
                case "host" -> {
                    addHost(socket);
                    return;
                }
                case "guest" -> {
                    addGuest(socket);
                    return;
                }
                case "lobby" -> {
                    sendLobbyInfo(socket);
                    return;
                }
            }

            System.err.println("Unknown agent : " + agent);
            socket.close("Unknown agent : " + agent);
        } catch (IOException e) {
            socket.close();
        }
    }

    private void sendLobbyInfo(Connection socket) throws IOException {
        synchronized (rooms) {
            // The cached list is rebuilt when it is more than 5000 ms old, keeping only public
            // rooms with their current player counts.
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
            // Each room is written as its id followed by its information, with no count before the
            // entries.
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

        if (room.equals("auto")) {
            synchronized (servers) {
                // Any public room that is not full may be picked. Which one is not defined by the
                // HashMap order.
                s = servers.values().stream().filter(gs -> gs.getConfig().isPublic() && !gs.isFull()).findAny().orElse(null);
            }
        } else {
            synchronized (servers) {
                if (servers.containsKey(room)) s = servers.get(room);
            }
        }

        if(s != null) {
            // "OK" is sent before the room takes over the connection.
            socket.oos.writeUTF("OK");
            socket.oos.flush();

            s.acceptPlayer(socket);
        } else {
            socket.close("Room not found");
        }
    }

    private void addHost(Connection socket) throws IOException {
        // This "OK" is the reply GameServerClient.init checks before it sends its RoomConfig.
        socket.oos.writeUTF("OK");
        socket.oos.flush();

        RoomConfig config = new RoomConfig();
        config.read(socket.ois);

        GameServer s = new GameServer(socket, config);
        String room = getRandomString();
        synchronized (servers) {
            while (servers.containsKey(room)) room = getRandomString();
            servers.put(room, s);
        }
        try {
            socket.oos.writeUTF(room);
            socket.oos.flush();
        } catch (IOException e) {
            // If the id cannot be delivered, the room is unregistered again and never run.
            synchronized (servers) {
                servers.remove(room);
            }
            socket.close();
            return;
        }

        // room was reassigned in the loop, so the lambda needs this effectively final copy.
        String roomID = room;
        // The callback given to the GameServer removes this room's entry from the map.
        s.setCloneFunc(() -> {
            synchronized (servers) {
                servers.remove(roomID);
            }
        });
        s.run();
    }

    private static String getRandomString() {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<6; i++) {
            // The value is in [65, 91) and truncates to 65–90, which is 'A'–'Z'. For example, 0.5
            // gives 78, which is 'N'. Six letters give 26^6 = 308,915,776 possible ids.
            sb.append((char)(Math.random() * 26 + 65));
        }
        return sb.toString();
    }
}
