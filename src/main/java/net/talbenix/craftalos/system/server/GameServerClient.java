/*
 * Runs a game world locally as a room's host and streams its state to a remote relay over a
 * Connection. init does a handshake: it sends the agent string, expects "OK", sends the RoomConfig
 * and reads back the room id. Only after that does it start two threads. The game thread advances
 * the world at 60 fps and, inside syncObj.sync, exchanges cameras, camera axes, coordinate systems
 * and entities. The communication thread copies that shared state into subObj, writes one batch of
 * tagged sections ending in "end", and then handles tagged requests until the peer sends "end". A
 * player id is a position in machineList, and the camera and axis lists of both sync objects stay
 * parallel to it.
 */
package net.talbenix.craftalos.system.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.compiler.CompileException;
import net.talbenix.craftalos.compiler.MachineCompiler;
import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.compiler.ProgramCompiler;
import net.talbenix.craftalos.entity.Entity;
import net.talbenix.craftalos.game.GameCamera;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.system.MachineChecker;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.World;
import net.talbenix.craftalos.system.title.RoomConfig;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.CoordinateSystem;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.system.OperationEvent;
import net.talbenix.glui.system.utils.FPSKeeper;

public class GameServerClient {
    private final RoomConfig config;

    private volatile boolean running = true;
    private Connection socket;

    /**
     * Shared by both threads and touched only inside sync. The game thread fills it each frame,
     * and the communication thread copies from it at the start of each round.
     */
    private final SyncObject syncObj = new SyncObject();
    /**
     * The communication thread's own copy, which the send methods read outside sync. Join and
     * removal change it inside sync so its lists keep the same indices as syncObj.
     */
    private final SyncObject.SyncedObject subObj = new SyncObject().new SyncedObject();

    private final ModelGroup model = new ModelGroup();
    /**
     * A player's index here is its id in the protocol. Removed players leave a null slot rather
     * than shifting the list, so later players keep their ids.
     */
    private final List<Machine> machineList = new ArrayList<>();

    /**
     * A queued text line for the peer. The id is -1 for world output and the player index for
     * machine output.
     */
    private static class Message {
        final int id;
        final String message;

        Message(int id, String message) {
            this.id = id;
            this.message = message;
        }
    }
    private final Queue<Message> messageQueue = new ConcurrentLinkedQueue<>();

    private final World world;

    /**
     * The rate measured by the game loop, sent to the peer in each round by sendFps.
     */
    private float fps = 0;


    /**
     * ゲームサーバークライアントを新規作成する。
     * @param config ルームの設定
     * @param address サーバーのアドレス
     * @param port サーバーのポート
     * @param ssl SSLを有効化するか
     */
    public GameServerClient(RoomConfig config, String address, int port, boolean ssl) {
        this(config);
        try {
            // If opening the connection throws, init is never called, so neither thread is started
            // and only the stack trace is printed.
            init(SocketConnection.open(address, port, ssl));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ゲームサーバークライアントを新規作成する。
     * @param config ルームの設定
     * @param socket ホストとの双方向通信用ソケット
     */
    public GameServerClient(RoomConfig config, Connection socket) {
        this(config);
        try {
            init(socket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ゲームサーバークライアントを新規作成する。
     * @param config ルームの設定
     */
    private GameServerClient(RoomConfig config) {
        this.config = config;
        // World output is queued with id -1, so the peer receives it as a message that belongs to
        // no player.
        world = new World(s -> messageQueue.add(new Message(-1, s)), config.getMap(), config.isDamageEnable());
    }

    private void init(Connection socket) throws IOException {
        this.socket = socket;

        // LobbyServer.accept splits this on the space and accepts the version only if its first
        // two dot-separated parts match its own.
        socket.oos.writeUTF("host β1.4.0");
        socket.oos.flush();
        String state = socket.ois.readUTF();
        // Any reply other than "OK" is printed as the reason. The connection is then closed before
        // any thread exists.
        if(!state.equals("OK")) {
            System.err.println(state);
            running = false;
            socket.close();
            return;
        }

        // The lobby reads this into a RoomConfig and answers with the room id, which is kept in
        // Main.room.
        config.write(socket.oos);
        socket.oos.flush();

        Main.room = socket.ois.readUTF();

        model.addModels(world.getModel());
        // The world model is attached and its coordinates confirmed, and the change flags are
        // cleared. sendModel repeats these same steps each time it resends the model.
        model.callConfirmCoordinate();
        world.getCSList().forEach(CoordinateSystem::setChangedToFalse);

        new Thread(this::gameLoop, "CT Room Host").start();
        new Thread(this::serverLoop,"CT Room Communication").start();

        System.out.println("Host start : room=" + Main.room);
    }

    /**
     * The game loop stops on its next frame. The communication loop finishes its current round and
     * then closes the socket.
     */
    public void close() {
        running = false;
    }

    private void gameLoop() {
        FPSKeeper keeper = new FPSKeeper(60);
        keeper.loop(() -> {
            // Each frame records the measured rate and advances the world, then returns the
            // running flag to the loop.
            fps = (float)keeper.getFps();
            frame();
            return running;
        });
    }

    /**
     * Each update call is one full exchange round with the peer.
     */
    private void serverLoop() {
        while(running) update();
        socket.close();
    }

    private void frame() {
        // This lock is needed because the communication thread also changes the world while
        // players join or leave and while the model is resent.
        synchronized (world) {
            world.frame();
        }
        syncObj.sync(obj -> {
            // Camera slot i belongs to machineList entry i. Null slots are players that have left.
            // The machine's camera goes out to the shared object, and the axis received from the
            // peer is applied to the machine.
            for(int i=0; i<obj.getCameras().size(); i++) {
                if (obj.getCameras().get(i) != null) {
                    obj.getCameras().get(i).set(machineList.get(i).getCamera());
                    machineList.get(i).setCameraAxis(obj.getCamerasAxis().get(i));
                }
            }

            synchronized (world) {
                obj.updateCSList(world.getCSList(), true);
                obj.updateEntities(world.getEntityList());
            }
        });
    }

    private void update() {
        // Outgoing cameras move from the shared object into subObj. Incoming axes move from subObj
        // into the shared object, and frame applies them to the machines.
        syncObj.sync(obj -> {
            for(int i=0; i<obj.getCameras().size(); i++) {
                if (obj.getCameras().get(i) != null) {
                    subObj.getCameras().get(i).set(obj.getCameras().get(i));
                    obj.getCamerasAxis().get(i).set(subObj.getCamerasAxis().get(i));
                }
            }
            subObj.updateCSList(obj.getCSList(), true);
            subObj.updateEntities(obj.getEntities());
        });
        
        try {
            sendModel();
            sendCSList();
            sendCamera();
            sendEntities();
            sendMessage();
            sendMachineState();
            sendFps();
            // "end" closes the batch. reset clears the stream's table of objects already written,
            // so a later writeObject of the model sends a full copy instead of a back-reference to
            // an earlier one.
            socket.oos.writeUTF("end");
            socket.oos.flush();
            socket.oos.reset();

            // Requests are handled until the peer sends "end". An unknown tag throws a
            // RuntimeException, which is not caught here and ends the communication thread.
            while (true) {
                switch (socket.ois.readUTF()) {
                    case "end" -> {
                        return;
                    }
                    case "join" -> readMachine();
                    case "key" -> readKey();
                    case "rem" -> removePlayer();
                    case "caxs" -> readCameraAxis();
                    default -> throw new RuntimeException("Unknown data type.");
                }
            }
        } catch (IOException e) {
            // Any I/O failure stops both loops through the running flag.
            close();
        }
    }

    private void sendFps() throws IOException {
        socket.oos.writeUTF("fps");
        socket.oos.writeFloat(fps);
    }

    private void sendMachineState() throws IOException {
        // One entry is written per occupied slot: the index followed by the state, ended by -1.
        // For example, slots [A, null, B] give 0, A's state, 2, B's state, then -1.
        socket.oos.writeUTF("mst");

        for (int i=0; i<machineList.size(); i++) {
            if (machineList.get(i) != null) {
                socket.oos.writeInt(i);
                machineList.get(i).getState().write(socket.oos);
            }
        }

        socket.oos.writeInt(-1);
    }

    private void readCameraAxis() throws IOException {
        // The axis read here goes into subObj. The next update copies it to the shared object, and
        // the frame after that applies it to the machine.
        int id = socket.ois.readInt();
        if(id >= 0 && id < subObj.getCamerasAxis().size() && subObj.getCamerasAxis().get(id) != null)
            subObj.getCamerasAxis().get(id).read(socket.ois);
    }

    private void removePlayer() throws IOException {
        int num = socket.ois.readInt();
        if (!isValidPlayer(num)) return;

        Machine machine = machineList.get(num);
        syncObj.sync(obj -> {
            synchronized (world) {
                machine.resetEndurance();
                world.removePlayerMachine(machine);
                // The slot is set to null instead of being removed, so the other players' indices
                // still line up across all the lists.
                machineList.set(num, null);
                obj.getCameras().set(num, null);
                obj.getCamerasAxis().set(num, null);
                subObj.getCameras().set(num, null);
                subObj.getCamerasAxis().set(num, null);
                obj.getCSList().clear();
                subObj.getCSList().clear();
            }
        });
    }

    private void readKey() throws IOException {
        int num = socket.ois.readInt();
        OperationEvent.KeyState state = new OperationEvent.KeyState();
        // The key state is read before the id is checked, so the stream stays aligned even when
        // the id is invalid.
        state.read(socket.ois);
        if (isValidPlayer(num)) machineList.get(num).setKeyState(state);
    }

    private boolean isValidPlayer(int num) {
        return num >= 0 && num < machineList.size() && machineList.get(num) != null;
    }

    private void readMachine() throws IOException {
        // The new machine will be added at the end of machineList, so the current size is the
        // index it will get. The printer captures that index as the message id.
        int id = machineList.size();
        // The request carries two strings: the machine source, then the program source.
        String bcm = socket.ois.readUTF();
        String bcp = socket.ois.readUTF();

        Machine machine;
        try {
            machine = MachineCompiler.compile(bcm);
            machine.getModel().callConfirmCoordinate();
            machine.getModel().setBound();
            // The root part is shifted by minus the bound centre and then up by half the bound
            // height. With a centre of (2,5,0) and a height of 4, the centre ends at (0,2,0) and
            // the bottom at y=0.
            machine.getRootPart().getModel().moveP(machine.getModel().getBound().getCenter(), -1.0);
            machine.getRootPart().getModel().moveP(Vector.Y_AXIS, machine.getModel().getBound().getHeight() * 0.5);
            machine.setPrinter(s -> messageQueue.add(new Message(id, s)));
        } catch (CompileException e) {
            // A compile error is reported with detail about the failing source and model id -1,
            // and the machine is never added.
            sendJoinState(e.getDetailMessage(bcm), -1);
            return;
        }
        try {
            MachineProgram p = ProgramCompiler.compile(bcp);
            p.setPrinter(machine::print);
            p.setMachine(machine);
            machine.setKeyOperation(p);
        } catch(CompileException e) {
            sendJoinState(e.getDetailMessage(bcp), -1);
            return;
        }
        // checkMachine has already sent the rejection when it returns false.
        if(!checkMachine(machine)) return;

        // On success the peer gets this line and the model id, followed by the camera vector
        // written below.
        sendJoinState("Join : OK", machine.getModel().id);

        MutVector camera = new MutVector();
        syncObj.sync(obj -> {
            synchronized (world) {
                world.addPlayerMachine(machine);
                world.initCoordinateAndBound();
                machineList.add(machine);
                obj.getCameras().add(new GameCamera());
                obj.getCamerasAxis().add(new MutVector());
                subObj.getCameras().add(new GameCamera());
                subObj.getCamerasAxis().add(new MutVector());
                // This gives the machine's local Z axis in global coordinates. It is sent to the
                // peer as the last part of the join reply.
                machine.getModel().LocalToGlobal(camera, Vector.Z_AXIS);
            }
        });

        camera.write(socket.oos);
        socket.oos.flush();
    }

    private void sendJoinState(String state, int modelId) throws IOException {
        socket.oos.writeUTF(state);
        socket.oos.writeInt(modelId);
        socket.oos.flush();
    }

    /**
     * Returns false only after it has already sent a rejection with model id -1. The structural
     * check runs first, then the weight limit of 750.
     */
    private boolean checkMachine(Machine machine) throws IOException {
        MachineChecker mc = new MachineChecker(machine);
        if(!mc.check()) {
            sendJoinState(mc.getMessage(), -1);
            return false;
        }
        // 重量制限は公開ルームかミッション中のみ
        if(!config.isPublic() && Main.missionID == null) return true;
        if(machine.countWeight() > 750) {
            sendJoinState(StringManager.lang.serverMachineTooHeavy(750), -1);
            return false;
        }
        return true;
    }

    private void sendModel() throws IOException {
        // The "mdl" section is sent only when the world reports a change. Inside the world lock
        // the map program is run and the whole ModelGroup is serialized.
        if (world.isModelChanged()) {
            socket.oos.writeUTF("mdl");

            synchronized (world) {
                world.runMapProgram();
                model.callConfirmCoordinate();
                world.getCSList().forEach(CoordinateSystem::setChangedToFalse);
                socket.oos.writeObject(model);
                world.resetModelChanged();
            }
        }
    }

    private void sendCSList() throws IOException {
        socket.oos.writeUTF("cs");

        // Only coordinate systems whose change flag is set are sent, each as its id followed by
        // its data. The flag is then cleared, and the list ends with -1.
        for (CoordinateSystem cs : subObj.getCSList()) {
            if (cs.isChanged()) {
                socket.oos.writeInt(cs.getId());
                cs.write(socket.oos);
                cs.setChangedToFalse();
            }
        }

        socket.oos.writeInt(-1);
    }

    private void sendCamera() throws IOException {
        socket.oos.writeUTF("cam");

        // Cameras are sent as index and data pairs, skipping the null slots of removed players,
        // and the list ends with -1.
        for(int i=0; i<subObj.getCameras().size(); i++) {
            if (subObj.getCameras().get(i) != null) {
                socket.oos.writeInt(i);
                subObj.getCameras().get(i).write(socket.oos);
            }
        }

        socket.oos.writeInt(-1);
    }

    private void sendEntities() throws IOException {
        socket.oos.writeUTF("blt");
        // Unlike the other lists, entities are prefixed with their count instead of ending with
        // -1.
        socket.oos.writeInt(subObj.getEntities().size());

        for(Entity entity : subObj.getEntities()) {
            entity.writeEntity(socket.oos);
        }
    }

    private void sendMessage() throws IOException {
        // Each queued message becomes its own "msg" section. The queue is concurrent because the
        // printers may add to it from the game thread while this thread drains it.
        while(!messageQueue.isEmpty()) {
            Message m = messageQueue.poll();
            socket.oos.writeUTF("msg");
            socket.oos.writeInt(m.id);
            socket.oos.writeUTF(m.message);
        }
    }
    
}
