/*
 * Runs the server side of one player's session on its own thread. The constructor reads two source
 * strings from the client, compiles them and writes the compile results back. Then run() calls
 * update about 120 times per second. Each update copies the shared game state into this player's
 * private copy through the server's getSyncObj callback. It then writes one frame of tagged
 * sections ending in "end" and reads back the client's key state and camera axis. Text printed by
 * the compiled code waits in textQueue until the next frame, and updateModelHost sets a flag that
 * the next frame consumes.
 */
package net.talbenix.craftalos.system.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import net.talbenix.craftalos.compiler.CompileException;
import net.talbenix.craftalos.compiler.MachineCompiler;
import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.compiler.ProgramCompiler;
import net.talbenix.craftalos.entity.Entity;
import net.talbenix.craftalos.game.GameCamera;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.MachineState;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.CoordinateSystem;
import net.talbenix.glui.system.OperationEvent;
import net.talbenix.glui.system.utils.FPSKeeper;

class PlayerConnection implements Runnable {
    private final AbstractServer server;
    private final Connection socket;
    private int id;
    
    /**
     * Private copy of the shared state, touched only by this object; index 0 of its camera and
     * axis lists is this player's own entry.
     */
    private final SyncObject.SyncedObject syncObj = new SyncObject().new SyncedObject();
    
    /**
     * Both are read from the client in the constructor: bcm is compiled by MachineCompiler and bcp
     * by ProgramCompiler.
     */
    private final String bcm, bcp;
    
    private OperationEvent.KeyState keyState = new OperationEvent.KeyState();
    private final MachineState machineState = new MachineState();
    
    /**
     * Volatile because stop and updateModelHost run on other threads than the loop that reads
     * these flags.
     */
    private volatile boolean running = true;
    private volatile boolean sendModelHost = false;
    
    private final List<String> textQueue = new ArrayList<>();
    
    public PlayerConnection(Connection socket, AbstractServer server) throws IOException, CompileException {
        this.socket = socket;
        this.server = server;
        // The client must send both strings before it gets any reply; initMachine then writes the
        // compile results on the same stream.
        bcm = socket.ois.readUTF();
        bcp = socket.ois.readUTF();
        initMachine();
        // Fills index 0, which update reads and writes every frame.
        syncObj.getCameras().add(new GameCamera());
        syncObj.getCamerasAxis().add(new MutVector());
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
        // The output stream is buffered, so nothing reaches the client until this flush.
        socket.oos.flush();
    }
    
    public void sendInitialCamera(Vector camera) throws IOException {
        camera.write(socket.oos);
        socket.oos.flush();
    }
    
    public OperationEvent.KeyState getKeyState() {
        return keyState;
    }
    
    /**
     * On a compile error the detailed message for the failing source goes to the client and the
     * exception is rethrown, so the constructor fails. If both compile, the client gets two
     * confirmation strings.
     */
    private void initMachine() throws IOException, CompileException {
        Machine machine;
        try {
            machine = MachineCompiler.compile(bcm);
            machine.setPrinter(this::print);
        } catch (CompileException e) {
            socket.oos.writeUTF(e.getDetailMessage(bcm));
            socket.oos.flush();
            throw e;
        }
        
        try {
            MachineProgram program = ProgramCompiler.compile(bcp);
            // The program prints through the machine's print, and the machine prints through
            // this.print, so all output ends up in textQueue.
            program.setPrinter(machine::print);
            program.setMachine(machine);
            machine.setKeyOperation(program);
        } catch (CompileException e) {
            socket.oos.writeUTF(e.getDetailMessage(bcp));
            socket.oos.flush();
            throw e;
        }
        
        socket.oos.writeUTF("Machine compile OK");
        socket.oos.writeUTF("Program compile OK");
        socket.oos.flush();
    }
    
    /**
     * Guarded by textQueue's monitor so it can run while sendText drains the queue on the
     * connection thread.
     */
    public void print(String text) {
        synchronized (textQueue) {
            textQueue.add(text);
        }
    }
    
    public boolean isRunning() {
        return running;
    }
    
    public void stop() {
        // After the current update, the loop lambda returns false and run() ends.
        running = false;
        socket.close();
    }
    
    // Blocks until the connection thread has sent the model in its next update.
    public void updateModelHost() {
        // Returns at once once the loop has ended. Otherwise it polls every 1 ms until
        // sendModelHost or run() clears the flag, or the loop ends.
        if (!running) return;
        sendModelHost = true;
        while (sendModelHost && running) {
            try {
                // Polls every 1 ms; an interrupt is only printed and the wait goes on.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * id picks this player's entry in the shared camera and axis lists in update.
     */
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void run() {
        // The lambda returns running, so an IOException in update or a call to stop ends the loop.
        new FPSKeeper(120).loop(() -> {
            try {
                update();
            } catch (IOException e) {
                running = false;
            }
            return running;
        });
        // Releases any thread still waiting in updateModelHost.
        sendModelHost = false;
        socket.close();
        server.removePlayer();
    }
    
    private void update() throws IOException {
        // With id 2, shared camera 2 is copied into local camera 0, and local axis 0 from the
        // client goes into shared axis 2. Coordinate systems are copied with resetChanged false,
        // so their shared changed flags stay set for other players.
        server.getSyncObj((syncedObj) -> {
            ((GameCamera)syncObj.getCameras().get(0)).set((GameCamera)syncedObj.getCameras().get(id));
            ((MutVector)syncedObj.getCamerasAxis().get(id)).set((Vector)syncObj.getCamerasAxis().get(0));
            syncObj.updateCSList(syncedObj.getCSList(), false);
            syncObj.updateEntities(syncedObj.getEntities());
        });
        
        // The sections go out in this fixed order, each after its tag string.
        sendModelHost();
        sendCamera();
        sendCoordinateSystem();
        sendEntities();
        sendMachineState();
        sendFps();
        sendText();
        socket.oos.writeUTF("end");
        socket.oos.flush();
        // reset clears the stream's handle table, so objects written again are sent in full rather
        // than as back references.
        socket.oos.reset();
        
        // Blocks for the client's reply, so each frame is one round trip.
        keyState.read(socket.ois);
        readCameraAxis();
    }
    
    private void sendModelHost() throws IOException {
        if (sendModelHost) {
            socket.oos.writeUTF("mdl");
            socket.oos.writeObject(server.getModel());
            sendModelHost = false;
            // With the local list cleared, the next updateCSList re-inserts only the shared
            // systems whose changed flag is set.
            syncObj.getCSList().clear();
        }
    }
    
    private void sendCamera() throws IOException {
        socket.oos.writeUTF("cam");
        ((GameCamera)syncObj.getCameras().get(0)).write(socket.oos);
    }
    
    // Sends only changed coordinate systems, terminated by -1.
    private void sendCoordinateSystem() throws IOException {
        socket.oos.writeUTF("cs");
        for (CoordinateSystem cs: syncObj.getCSList()) {
            if (cs.isChanged()) {
                socket.oos.writeInt(cs.getId());
                cs.write(socket.oos);
                cs.setChangedToFalse();
            }
        }
        socket.oos.writeInt(-1);
    }
    
    private void sendEntities() throws IOException {
        socket.oos.writeUTF("blt");
        // The count comes first so the reader knows how many entity records follow.
        socket.oos.writeInt(syncObj.getEntities().size());
        for (Entity e: syncObj.getEntities()) {
            e.writeEntity(socket.oos);
        }
    }
    
    private void sendFps() throws IOException {
        socket.oos.writeUTF("fps");
        socket.oos.writeFloat(server.getFps());
    }
    
    private void sendMachineState() throws IOException {
        socket.oos.writeUTF("mst");
        machineState.write(socket.oos);
    }
    
    private void sendText() throws IOException {
        synchronized (textQueue) {
            // Each queued string is sent as its own "txt" pair; an empty queue writes nothing.
            for (String s: textQueue) {
                socket.oos.writeUTF("txt");
                socket.oos.writeUTF(s);
            }
            textQueue.clear();
        }
    }
    
    private void readCameraAxis() throws IOException {
        ((MutVector)syncObj.getCamerasAxis().get(0)).read(socket.ois);
    }
    
    /**
     * Fills machineState from the given stream; sendMachineState sends it to this player each
     * frame.
     */
    public void readMachineState(ObjectInputStream ois) throws IOException {
        machineState.read(ois);
    }
}
