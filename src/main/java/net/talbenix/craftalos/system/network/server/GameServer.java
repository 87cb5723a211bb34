/*
 * Relays between one host connection and many player connections. A send thread pushes control
 * data to the host 120 times a second, together with join requests and removals. A receive thread
 * reads tagged host packets, publishes world data to a cache that wakes waiting readers, and
 * routes messages, model updates and join answers to players. Players live in index slots that are
 * nulled on removal, which keeps indexes aligned with the host's machine list. Joining is a round
 * trip: acceptPlayer queues a connection, the send thread forwards its sources, and the host's
 * answer is matched back in FIFO order.
 */
package net.talbenix.craftalos.system.network.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

import net.talbenix.craftalos.program.compiler.CompileException;
import net.talbenix.craftalos.system.network.Connection;
import net.talbenix.craftalos.system.network.SyncWrapper;
import net.talbenix.craftalos.system.network.data.ControlDataCache;
import net.talbenix.craftalos.system.network.data.WorldDataCache;
import net.talbenix.craftalos.system.title.RoomConfig;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.system.utils.FPSKeeper;

public class GameServer implements AbstractServer, Runnable {
    /**
     * Cleared by stop, by either loop on an I/O error, or by close; both loops end once it is
     * false.
     */
    private volatile boolean running = true;
    private Runnable closeFunc = () -> {};
    private final Connection socket;

    /**
     * Hands pending joins and removal requests from other threads to the send thread. It is
     * guarded by its own monitor, and updated is volatile so send can check it without the lock.
     */
    private static class PlayerUpdate {
        private volatile boolean updated = false;
        private final List<PlayerConnection> newPlayer = new ArrayList<>();
    }

    private final PlayerUpdate playerUpdate = new PlayerUpdate();
    /**
     * The slot index is the player index used in messages and removal; a removed player leaves a
     * null slot.
     */
    private final List<PlayerConnection> players = new CopyOnWriteArrayList<>();
    /**
     * Holds players whose join was sent to the host and who await its answer. Answers arrive in
     * request order, so poll pairs them correctly.
     */
    private final Queue<PlayerConnection> joinQueue = new ConcurrentLinkedQueue<>();
    /**
     * Count of non-null slots, recomputed after each join or removal.
     */
    private volatile int playerNum = 0;

    private final Consumer<String> printer = s -> players.parallelStream().filter(p -> p != null)
            .forEach(p -> p.print(s));

    private boolean modelChanged = false;
    private Model model = null;

    private final RoomConfig config;

    /**
     * Working copies are owned by the loop threads, while the wrapped copies are what other
     * threads read; the loops touch the wrappers only briefly to copy.
     */
    private final WorldDataCache worldData = new WorldDataCache();
    private final SyncWrapper<WorldDataCache> worldDataCache = new SyncWrapper<>(new WorldDataCache());

    private final ControlDataCache controlData = new ControlDataCache();
    private final SyncWrapper<ControlDataCache> controlDataCache = new SyncWrapper<>(new ControlDataCache());

    public GameServer(final Connection socket, final RoomConfig config) {
        this.socket = socket;
        this.config = config;
    }

    public void stop() {
        running = false;
    }

    public void setCloneFunc(Runnable func) {
        this.closeFunc = func;
    }

    @Override
    public void run() {
        new Thread(this::sendLoop, "CT Server Send").start();
        new Thread(this::receiveLoop, "CT Server Receive").start();
    }

    private void sendLoop() {
        // Each tick takes the newest control data if it was updated, then sends it; returning
        // false ends the loop and falls through to close.
        new FPSKeeper(120).loop(() -> {
            controlDataCache.accept(cdc -> {
                if (cdc.isUpdated()) {
                    controlData.copy(cdc);
                    cdc.resetUpdated();
                }
            });
            try {
                send(controlData);
            } catch (IOException e) {
                running = false;
            }
            return running;
        });
        close();
    }

    private void receiveLoop() {
        while (running) {
            try {
                // Blocks until a whole packet up to "end" is read; after an I/O error the last
                // data is still published before the loop exits.
                receive(worldData);
            } catch (IOException e) {
                running = false;
            }
            worldDataCache.accept(wdc -> {
                wdc.copy(worldData);
                // Wakes threads waiting on the cache for a new frame; notifyAll needs the cache's
                // monitor, which accept must hold here.
                wdc.notifyAll();
            });
            // readModel only sets the flag, so players are told here, after the whole packet has
            // been read.
            if (modelChanged) {
                players.parallelStream().filter(p -> p != null).forEach(p -> p.updateModelHost());
                modelChanged = false;
            }
        }
    }

    private void close() {
        running = false;
        // Only the send loop calls close; the receive loop ends on its own once it sees running
        // false.
        players.parallelStream().filter(p -> p != null).forEach(p -> p.stop());
        socket.close();
        closeFunc.run();
    }

    public void acceptPlayer(final Connection socket) {
        try {
            PlayerConnection p = new PlayerConnection(socket, this);
            // A full room gets a rejection with id 0 and the connection is stopped at once; other
            // connections are queued for the send thread.
            if (this.isFull()) {
                p.sendJoinState("Room is full", 0);
                p.stop();
            } else {
                synchronized (playerUpdate) {
                    playerUpdate.updated = true;
                    playerUpdate.newPlayer.add(p);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CompileException e) {
            System.out.println("Not joined : compile error");
        }
    }

    public boolean isFull() {
        // For example, with a limit of 4 and 4 non-null slots, the room is full.
        if (playerNum >= config.getPlayerNum()) {
            return true;
        }
        return false;
    }

    public RoomConfig getConfig() {
        return config;
    }

    private void send(ControlDataCache cd) throws IOException {
        socket.oos.writeUTF("ctrl");
        cd.write(socket.oos);

        // Join and removal requests ride in the same packet, between the control data and "end";
        // the volatile check skips the lock on most ticks.
        if (playerUpdate.updated) {
            synchronized (playerUpdate) {
                updatePlayer();
            }
        }

        socket.oos.writeUTF("end");
        socket.oos.flush();
        // reset clears the object stream's back-reference table, so objects are written in full
        // again in the next packet.
        socket.oos.reset();
    }

    private void receive(WorldDataCache wdc) throws IOException {
        while (true) {
            // Reads tagged sections until "end". Each tag is followed by its own payload, so an
            // unknown tag leaves the stream unparseable.
            switch (socket.ois.readUTF()) {
            case "wrd":
                wdc.read(socket.ois);
                continue;
            case "mdl":
                readModel();
                continue;
            case "msg":
                int id = socket.ois.readInt();
                String message = socket.ois.readUTF();
                // a negative id means a broadcast to all players
                if (id < 0) {
                    printer.accept(message);
                } else {
                    if (players.get(id) != null) {
                        players.get(id).print(message);
                    }
                }
                continue;
            case "join":
                readPlayer();
                continue;
            case "rem":
                readPlayerRemove();
                continue;
            case "end":
                // One increment per complete packet lets readers tell frames apart.
                wdc.increment();
                return;
            default:
                throw new RuntimeException("Unknown data type.");
            }

        }
    }

    private void readModel() throws IOException {
        try {
            model = (Model) socket.ois.readObject();
            modelChanged = true;
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    private void readPlayer() throws IOException {
        // Takes the oldest pending join, which is the one this answer belongs to, and forwards the
        // host's state and model id to it.
        PlayerConnection pc = joinQueue.poll();
        String state = socket.ois.readUTF();
        int id = socket.ois.readInt();
        pc.sendJoinState(state, id);
        // The host's success state ends with OK, and only then does the host also send a camera
        // vector, so the camera is read only in this branch.
        if (state.endsWith("OK")) {
            // The new slot index is players.size() before the add. This matches the host's
            // getNextId, since both lists grow by one per successful join; for example, slots [p0,
            // null] give index 2 on both sides.
            pc.setId(players.size(), id);
            MutVector camera = new MutVector();
            camera.read(socket.ois);
            pc.sendInitialCamera(camera);

            players.add(pc);
            // Every cache is widened for the new slot before the connection starts.
            worldData.addPlayer();
            worldDataCache.accept(wdc -> wdc.addPlayer());
            controlData.addPlayer();
            controlDataCache.accept(cdc -> cdc.addPlayer());
            pc.start();
        } else {
            pc.stop();
        }
        playerNum = (int) players.parallelStream().filter(p -> p != null).count();
    }

    private void readPlayerRemove() throws IOException {
        int num = socket.ois.readInt();
        // The slot is nulled, not removed, to keep other indexes valid.
        players.set(num, null);
        worldData.removePlayer(num);
        worldDataCache.accept(wdc -> wdc.removePlayer(num));
        playerNum = (int) players.parallelStream().filter(p -> p != null).count();
    }

    /**
     * Runs under the playerUpdate lock from send: stopped players are announced to the host first,
     * then pending joins are sent, and the pending list and flag are cleared last.
     */
    private void updatePlayer() throws IOException {
        for (int i = 0; i < players.size(); i++) {
            // Only control data is trimmed here; the slot and world data are dropped later, when
            // the host echoes "rem" back.
            if (players.get(i) != null && !players.get(i).isRunning()) {
                removePlayer(i);
            }
        }
        for (PlayerConnection p : playerUpdate.newPlayer) {
            joinPlayer(p);
        }
        playerNum = (int) players.parallelStream().filter(p1 -> p1 != null).count();
        playerUpdate.newPlayer.clear();
        playerUpdate.updated = false;
    }

    private void removePlayer(int num) throws IOException {
        socket.oos.writeUTF("rem");
        socket.oos.writeInt(num);
        controlData.removePlayer(num);
        controlDataCache.accept(cdc -> cdc.removePlayer(num));
    }

    private void joinPlayer(PlayerConnection p) throws IOException {
        // Queued before writing so that the host's answer, read on the receive thread, finds its
        // entry.
        joinQueue.add(p);
        socket.oos.writeUTF("join");
        socket.oos.writeUTF(p.getBcm());
        socket.oos.writeUTF(p.getBcp());
        socket.oos.flush();
    }

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    public void removePlayer() {
        // Only raises the flag; the send thread's next packet scans for stopped connections.
        synchronized (playerUpdate) {
            playerUpdate.updated = true;
        }
    }

    @Override
    public SyncWrapper<WorldDataCache> getWorldData() {
        return worldDataCache;
    }

    @Override
    public SyncWrapper<ControlDataCache> getControlData() {
        return controlDataCache;
    }

    public int getPlayerNum() {
        return playerNum;
    }

}
