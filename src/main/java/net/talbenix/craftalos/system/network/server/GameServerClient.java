/*
 * Runs the game on the host side and streams it to the relay server. After a handshake that sends
 * the room config, three threads start. A 60 fps compute loop applies the latest control input and
 * steps the world. A send loop wakes on each new frame and writes world data with queued model
 * updates, messages, join answers and removals, and a receive loop reads control data, join
 * requests and removal notices. Masters hold the live world and controls, caches are the copies
 * passed between threads, and a player's index in the shared machine list is the id used in every
 * message.
 */
package net.talbenix.craftalos.system.network.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.MachineChecker;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.program.compiler.CompileException;
import net.talbenix.craftalos.program.compiler.MachineCompiler;
import net.talbenix.craftalos.program.compiler.ProgramCompiler;
import net.talbenix.craftalos.system.World;
import net.talbenix.craftalos.system.network.Connection;
import net.talbenix.craftalos.system.network.SocketConnection;
import net.talbenix.craftalos.system.network.SyncWrapper;
import net.talbenix.craftalos.system.network.data.ControlDataCache;
import net.talbenix.craftalos.system.network.data.ControlDataMaster;
import net.talbenix.craftalos.system.network.data.WorldDataCache;
import net.talbenix.craftalos.system.network.data.WorldDataMaster;
import net.talbenix.craftalos.system.title.RoomConfig;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.system.utils.FPSKeeper;

public class GameServerClient {
    private final RoomConfig config;
    private volatile boolean running = true;

    private Connection socket;
    /**
     * Frame count of the last sent cache; sendLoop compares against it to detect a new frame.
     */
    private int cnt;

    private final SyncWrapper<WorldDataMaster> worldData;
    private final SyncWrapper<WorldDataCache> worldDataCache = new SyncWrapper<>(new WorldDataCache());
    private final SyncWrapper<ControlDataMaster> controlData;
    private final SyncWrapper<ControlDataCache> controlDataCache = new SyncWrapper<>(new ControlDataCache());

    /**
     * A printed line with its sender index; -1 marks world output meant for every player.
     */
    private static class Message {
        final int id;
        final String message;

        Message(int id, final String message) {
            this.id = id;
            this.message = message;
        }
    }

    private final Queue<Message> messageQueue = new ConcurrentLinkedQueue<>();

    private volatile boolean modelChanged = false;

    /**
     * Holds source pairs, machine first and then program, pushed by the receive thread and drained
     * by the send thread under the queue's own lock.
     */
    private final Queue<String> joinQueue = new LinkedList<>();
    /**
     * Indices the receive thread removed, echoed back to the server in the next packet.
     */
    private final Queue<Integer> leaveQueue = new LinkedList<>();

    public GameServerClient(final RoomConfig config, final String address, final int port, final boolean ssl) {
        this(config);
        try {
            init(SocketConnection.open(address, port, ssl));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public GameServerClient(final RoomConfig config, final Connection socket) {
        this(config);
        try {
            init(socket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * World output becomes broadcast messages, and one machine list is shared by the world and
     * control masters so that both index players alike.
     */
    private GameServerClient(final RoomConfig config) {
        this.config = config;
        World world = new World(s -> messageQueue.add(new Message(-1, s)), config.getMapRealName(),
                config.isDamageEnable());
        List<Machine> machineList = new ArrayList<>();
        worldData = new SyncWrapper<>(new WorldDataMaster(world, machineList));
        controlData = new SyncWrapper<>(new ControlDataMaster(machineList));
    }

    private void init(final Connection socket) throws IOException {
        this.socket = socket;

        // request host
        socket.oos.writeUTF("host β1.5.0");
        socket.oos.flush();
        String state = socket.ois.readUTF();
        if (!state.equals("OK")) {
            System.err.println(state);
            socket.close();
            return;
        }

        config.write(socket.oos);
        socket.oos.flush();

        // The server replies with the room name, stored for the rest of the program.
        Main.room = socket.ois.readUTF();

        new Thread(this::gameLoop, "CT Room Compute").start();
        new Thread(this::sendLoop, "CT Room Send").start();
        new Thread(this::receiveLoop, "CT Room Receive").start();

        System.out.println("Host start : room=" + Main.room);
    }

    public void close() {
        running = false;
    }

    private void gameLoop() {
        final FPSKeeper fpsKeeper = new FPSKeeper(60);
        fpsKeeper.loop(() -> {
            frame(fpsKeeper.getFps());
            return running;
        });
    }

    private void sendLoop() {
        while (running) {
            try {
                worldDataCache.accept(wdc -> {
                    // wait until the game loop publishes a new frame
                    if (wdc.getCnt() == cnt) {
                        // frame calls notify after each copy; if the count already differs, the
                        // send goes ahead without waiting.
                        wdc.wait();
                    }
                    cnt = wdc.getCnt();
                    send(wdc);
                });
            } catch (Exception e) {
                close();
            }
        }
        socket.close();
    }

    private void receiveLoop() {
        while (running) {
            try {
                receive();
            } catch (IOException e) {
                close();
            }
        }
        socket.close();
    }

    private void frame(double fps) {
        // Control input from the receive thread is copied only when it has changed, and then the
        // flag is cleared.
        controlDataCache.accept(cdc -> {
            if (cdc.isUpdated()) {
                controlData.accept(cd -> cd.copy(cdc));
                cdc.resetUpdated();
            }
        });

        // The world steps while the control master is also held, so control data cannot change
        // mid-step.
        controlData.accept(cd -> worldData.accept(wd -> {
            wd.frame(fps);
            if (wd.getAndResetModelChanged()) {
                // Set only here and cleared in sendModel, so a change persists until the next
                // packet.
                modelChanged = true;
            }
        }));

        worldDataCache.accept(wdc -> worldData.accept(wd -> {
            wdc.copy(wd);
            // Wakes the send loop waiting on this cache.
            wdc.notify();
        }));
    }

    private void send(WorldDataCache ds) throws IOException {
        // Packet order is optional model, world data, messages, join answers, removals, then
        // "end", which is the set of tags the server's receive loop parses.
        sendModel();
        socket.oos.writeUTF("wrd");
        ds.write(socket.oos);

        sendMessage();

        sendJoin();
        sendLeave();

        socket.oos.writeUTF("end");
        socket.oos.flush();
        socket.oos.reset();
    }

    private void receive() throws IOException {
        while (true) {
            switch (socket.ois.readUTF()) {
            case "ctrl":
                controlDataCache.accept(cdc -> {
                    cdc.read(socket.ois);
                    cdc.setUpdated();
                });
                continue;
            case "join":
                readMachine();
                continue;
            case "rem":
                removePlayer();
                continue;
            case "end":
                return;
            default:
                throw new IOException("Unknown data type.");
            }

        }
    }

    private void sendJoin() throws IOException {
        synchronized (joinQueue) {
            while (!joinQueue.isEmpty()) {
                // Entries come in pairs, so two polls take one machine source and its program.
                joinMachine(joinQueue.poll(), joinQueue.poll());
            }
        }
    }

    private void sendLeave() throws IOException {
        synchronized (leaveQueue) {
            while (!leaveQueue.isEmpty()) {
                socket.oos.writeUTF("rem");
                socket.oos.writeInt(leaveQueue.poll());
            }
        }
    }

    private void removePlayer() throws IOException {
        final int num = socket.ois.readInt();
        // Wrappers are entered in the same nesting order as in joinMachine; the coordinate system
        // list is cleared along with the player's data.
        controlDataCache.accept(cdc -> worldDataCache.accept(wdc -> controlData.accept(cd -> worldData.accept(wd -> {
            wd.removePlayer(num);
            wd.getCSList().clear();

            wdc.removePlayer(num);
            cdc.removePlayer(num);
        }))));
        synchronized (leaveQueue) {
            // Queued so that the server learns the removal took effect and nulls its slot.
            leaveQueue.add(num);
        }
    }

    private void readMachine() throws IOException {
        final String bcm = socket.ois.readUTF();
        final String bcp = socket.ois.readUTF();
        synchronized (joinQueue) {
            joinQueue.add(bcm);
            joinQueue.add(bcp);
        }
    }

    private void joinMachine(final String bcm, final String bcp) throws IOException {
        // The "join" tag is written first; every path then writes a state and model id, and only
        // success adds the camera.
        socket.oos.writeUTF("join");

        Machine machine;
        try {
            machine = MachineCompiler.compile(bcm);
            machine.getModel().callConfirmCoordinate();
            machine.getModel().setBound();
            // Shifts the root part by the negated bound center, then up by half the bound height
            // along Y.
            machine.getRootPart().getModel().moveP(machine.getModel().getBound().getCenter(), -1.0);
            machine.getRootPart().getModel().moveP(Vector.Y_AXIS, machine.getModel().getBound().getHeight() * 0.5);
            worldData.accept(wd -> {
                // Read before addPlayer, so it equals the index the machine will get; the printer
                // tags the machine's output with it.
                int id = wd.getNextId();
                machine.setPrinter(s -> messageQueue.add(new Message(id, s)));
            });
        } catch (CompileException e) {
            // Compile failures are reported with id -1, and the machine is not added.
            sendJoinState(e.getDetailMessage(bcm), -1);
            return;
        }

        try {
            machine.setProgram(ProgramCompiler.compile(bcp));
        } catch (CompileException e) {
            sendJoinState(e.getDetailMessage(bcp), -1);
            return;
        }

        if (!checkMachine(machine)) {
            return;
        }
        // Success state; the server checks that it ends with OK.
        sendJoinState("Join : OK", machine.getModel().id);

        final MutVector camera = new MutVector();
        // All masters and caches grow together so that per-player slots stay aligned, entered in
        // the same nesting order as removePlayer.
        controlDataCache.accept(cdc -> worldDataCache.accept(wdc -> controlData.accept(cd -> worldData.accept(wd -> {
            wd.addPlayer(machine);
            wdc.addPlayer();
            cdc.addPlayer();

            // The machine's local Z axis, converted to global coordinates, becomes the player's
            // initial camera.
            machine.getModel().LocalToGlobal(camera, Vector.Z_AXIS);
        }))));

        camera.write(socket.oos);

        socket.oos.flush();
    }

    private void sendJoinState(final String state, int modelId) throws IOException {
        socket.oos.writeUTF(state);
        socket.oos.writeInt(modelId);
        socket.oos.flush();
    }

    private boolean checkMachine(final Machine machine) throws IOException {
        MachineChecker mc = new MachineChecker(machine);
        if (!mc.check()) {
            sendJoinState(mc.getMessage(), -1);
            return false;
        } else if ((config.isPublic() || Main.missionID != null) && machine.countWeight() > 750) {
            // weight limit applies only to public rooms and missions
            sendJoinState(StringManager.lang.serverMachineTooHeavy(750), -1);
            return false;
        }
        return true;
    }

    private void sendModel() throws IOException {
        if (modelChanged) {
            socket.oos.writeUTF("mdl");
            worldData.accept(wd -> {
                // Cleared under the world lock, which frame also holds when it sets the flag, so a
                // change from a later frame sets it again.
                modelChanged = false;
                socket.oos.writeObject(wd.getModel());
            });
        }
    }

    private void sendMessage() throws IOException {
        while (!messageQueue.isEmpty()) {
            // Only the send thread polls, so the queue is non-empty here.
            Message m = messageQueue.poll();
            socket.oos.writeUTF("msg");
            socket.oos.writeInt(m.id);
            socket.oos.writeUTF(m.message);
        }
    }
}
