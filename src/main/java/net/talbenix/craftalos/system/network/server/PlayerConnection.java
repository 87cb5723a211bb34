/*
 * Serves one joined player. The constructor reads the player's machine and program sources and
 * compiles both, replying with an error detail or two OK lines. After setId creates the per-player
 * world and control caches, start launches a send thread and a receive thread that run while
 * running is true. The send thread waits on the server's shared world data for a new count, copies
 * it, and writes a frame of optional model, world data, queued text and "end". The receive thread
 * reads acknowledgements and input into its own control cache and copies them into the server's
 * shared control data.
 */
package net.talbenix.craftalos.system.network.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.talbenix.craftalos.program.compiler.CompileException;
import net.talbenix.craftalos.program.compiler.MachineCompiler;
import net.talbenix.craftalos.program.compiler.ProgramCompiler;
import net.talbenix.craftalos.system.network.CongestionControl;
import net.talbenix.craftalos.system.network.Connection;
import net.talbenix.craftalos.system.network.data.ControlDataCache;
import net.talbenix.craftalos.system.network.data.WorldDataCache;
import net.talbenix.glui.amount.Vector;

/**
 * Each player has own thread to send data and receive data.
 */
class PlayerConnection {
    private final AbstractServer server;
    private final Connection socket;
    /**
     * Count of the last world data sent; the send loop waits while the shared count equals it.
     */
    private int worldDataVersion;
    private WorldDataCache worldData;
    private ControlDataCache controlData;
    private final String bcm;
    private final String bcp;

    private boolean running = true;
    private final CongestionControl congestionControl = new CongestionControl(60);

    /**
     * Set by updateModelHost and cleared by the send loop once the model is written.
     */
    private volatile boolean sendModelHost = false;

    /**
     * Text waiting for the next frame; guarded by locking the list.
     */
    private final List<String> textQueue = new ArrayList<>();

    public PlayerConnection(Connection socket, AbstractServer server) throws IOException, CompileException {
        this.socket = socket;
        this.server = server;
        // The machine source is read before the program source, so the client must send them in
        // that order.
        bcm = socket.ois.readUTF();
        bcp = socket.ois.readUTF();
        checkMachine();
    }

    public String getBcm() {
        return bcm;
    }

    public String getBcp() {
        return bcp;
    }

    public void sendJoinState(String state, int id) throws IOException {
        socket.oos.writeUTF(state);
        socket.oos.writeInt(id);
        socket.oos.flush();
    }

    public void sendInitialCamera(Vector camera) throws IOException {
        camera.write(socket.oos);
        socket.oos.flush();
    }

    private void checkMachine() throws IOException, CompileException {
        try {
            MachineCompiler.compile(bcm);
        } catch (CompileException e) {
            // On a compile error the client gets the detailed message and the exception is
            // rethrown. The constructor then fails, and the program is never compiled after a bad
            // machine.
            socket.oos.writeUTF(e.getDetailMessage(bcm));
            socket.oos.flush();
            throw e;
        }
        try {
            ProgramCompiler.compile(bcp);
        } catch (CompileException e) {
            socket.oos.writeUTF(e.getDetailMessage(bcp));
            socket.oos.flush();
            throw e;
        }
        socket.oos.writeUTF("Machine compile OK");
        socket.oos.writeUTF("Program compile OK");
        socket.oos.flush();
    }

    public void print(String text) {
        synchronized (textQueue) {
            textQueue.add(text);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
        socket.close();
    }

    /**
     * This is the only way to send a model to client.
     * Do not try to send directly.
     */
    public void updateModelHost() {
        if (!running) return;
        sendModelHost = true;
        // Moves the stored version away from the shared count (e.g. 42 becomes -958) so the send
        // loop does not wait again. It then wakes any send loop already waiting.
        worldDataVersion -= 1000;
        server.getWorldData().accept(wd -> wd.notifyAll());
        // Blocks, polling every millisecond, until the send loop has written the model or the
        // connection stops.
        while (sendModelHost && running) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        sendModelHost = false;
    }

    /**
     * Set id to control and server from client.
     */
    public void setId(int id, int machineId) {
        // Must run before start, because both loops use these caches.
        worldData = new WorldDataCache(id, machineId);
        controlData = new ControlDataCache(id);
    }

    /**
     * Start send/receive loop.
     */
    public void start() {
        new Thread(this::sendLoop, "CT Server Player Send").start();
        new Thread(this::receiveLoop, "CT Server Player Receive").start();
    }

    /**
     * Write loop
     */
    private void sendLoop() {
        while (running) {
            try {
                server.getWorldData().accept(wd -> {
                    // If nothing is new, waits for a notify on the shared world data, unless a
                    // model send is pending.
                    if (wd.getCnt() == worldDataVersion) {
                        if (sendModelHost) return;
                        wd.wait();
                    }
                    worldData.copy(wd);
                });
                // When congestion control refuses a frame, sending pauses for 10 ms and retries. A
                // pending model is sent regardless.
                if (!congestionControl.send() && !sendModelHost) {
                    Thread.sleep(10);
                    continue;
                }
                // Frame layout: send count, optional model, world data, text, then "end".
                socket.oos.writeByte(congestionControl.getSendCount());
                worldDataVersion = worldData.getCnt();

                sendModelHost(); // send ServerModel
                writeWorldData(); // send ServerWorld
                sendText(); // send messages from server
                socket.oos.writeUTF("end"); // tell client the data is end
                socket.oos.flush();
                // reset drops the stream's record of written objects. The model and later objects
                // are then serialized in full each frame instead of as back-references to earlier
                // copies.
                socket.oos.reset();
            } catch (IOException | InterruptedException e) {
                running = false;
            }
        }
        // Clearing the flag releases any caller blocked in updateModelHost; the server is then
        // told this player has left.
        sendModelHost = false;
        socket.close();
        server.removePlayer();
    }

    /**
     * Send server data
     */
    private void writeWorldData() throws IOException {
        socket.oos.writeUTF("wrd");
        worldData.write(socket.oos);
    }

    /**
     * Send server model
     */
    private void sendModelHost() throws IOException {
        if (sendModelHost) {
            socket.oos.writeUTF("mdl");
            socket.oos.writeObject(server.getModel());
            sendModelHost = false;
            // The cache's CS list is emptied whenever a model is sent.
            worldData.getCSList().clear();
        }
    }

    /**
     * Send messages from server
     */
    private void sendText() throws IOException {
        synchronized (textQueue) {
            for (String s : textQueue) {
                socket.oos.writeUTF("txt");
                socket.oos.writeUTF(s);
            }
            textQueue.clear();
        }
    }

    /**
     * Read loop
     */
    private void receiveLoop() {
        while (running) {
            try {
                // Each client frame is an acknowledgement byte, then the key state and camera axes
                // for the first entry of each list.
                congestionControl.acknowledge(socket.ois.readByte());
                controlData.getKeyState().get(0).read(socket.ois);
                controlData.getCamerasAxis().get(0).read(socket.ois);
            } catch (IOException e) {
                running = false;
            }
            // The player's input is copied into the server's shared control data after every read.
            server.getControlData().accept(cd -> cd.copy(controlData));
        }
    }
}
