/*
 * Client side of a networked match. A background thread connects, sends the handshake and machine
 * source, and then starts a second thread that loops trading input for server updates. Each round
 * trip writes the key state and camera axis, then reads tagged sections until "end" into buffers,
 * and publishes them under the gameCamera lock. The frame callback shows the loading layout until
 * running is set, then builds the game UI once. After that, each frame drains queued texts,
 * rebuilds the scene when a new model has arrived, and updates the HUD, camera, entities and
 * minimap. Locks on keyState, camera, gameCamera, soundsBuf, textQueue and miniMap guard the state
 * the two threads share.
 */
package net.talbenix.craftalos.system.client;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.talbenix.craftalos.CraftalosConfig;
import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.compiler.Includer;
import net.talbenix.craftalos.entity.BulletPredict;
import net.talbenix.craftalos.entity.Entity;
import net.talbenix.craftalos.entity.Sound;
import net.talbenix.craftalos.game.GameCamera;
import net.talbenix.craftalos.game.MachineModel;
import net.talbenix.craftalos.game.MachineState;
import net.talbenix.craftalos.game.system.GamePlayMode;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.mission.MissionData;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.craftalos.system.server.Connection;
import net.talbenix.craftalos.system.title.RoomConfig;
import net.talbenix.craftalos.system.title.TitleMode;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.camera.Camera;
import net.talbenix.glui.model.CoordinateSystem;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.system.DialogBuilder;
import net.talbenix.glui.system.Game;
import net.talbenix.glui.system.OperationEvent;
import net.talbenix.glui.system.utils.FileUtils;
import net.talbenix.glui.system.utils.MenuManager;
import net.talbenix.ui.core.Component;

public abstract class ClientMode extends GamePlayMode {
	private Connection socket;
	private final Main.Mode mode;
	private final String fileName;
	private final OperationEvent.KeyState keyState = new OperationEvent.KeyState();
	private final ClientModeView view;
	private final ClientModeTextManager textManager;
	/**
	 * initialized becomes true one frame after running is first set. Clearing running sends the
	 * next game frame to the title, and close stops the receive loop and suppresses return
	 * messages.
	 */
	private boolean initialized = false;
	private boolean running = false;
	private boolean close = false;
	/**
	 * Latest full scene from the server; written by the receive thread, consumed and reset to null
	 * by reloadModel on the frame thread.
	 */
	private ModelGroup model = null;
	private final ModelGroup entityModel = new ModelGroup();
	/**
	 * Non-machine child of the scene's first group, used for the orbit camera offset and as the
	 * minimap's base area.
	 */
	private Model map = new ModelGroup();
	private final GameCamera gameCamera = new GameCamera();
	/**
	 * Filled while a round trip is read and copied into gameCamera only after "end", so frames
	 * never see a half-read camera.
	 */
	private final GameCamera gameCameraBuf = new GameCamera();
	private final Camera camera = new Camera();
	private final MutVector cameraPos = new MutVector().set(0, 0, -5);
	private float cameraDist = 45.0F;
	/**
	 * Every model in the current scene tree keyed by id; rebuilt on each reload.
	 */
	private final Map<Integer, Model> modelMap = new HashMap<>();
	private final List<CoordinateSystem> csList = new ArrayList<>();
	private final List<Model> entityModels = new ArrayList<>();
	private final List<Model> entityModelsBuf = new ArrayList<>();
	private final Map<Integer, Sound> sounds = new HashMap<>();
	private final Map<Integer, Sound> soundsBuf = new HashMap<>();
	private final List<BlockDestruction> destructions = new ArrayList<>();
	private final MachineState machineState = new MachineState();
	private final Queue<String> textQueue = new LinkedList<>();
	/**
	 * Stays -1 until sendMachine reads the id the server assigned.
	 */
	private int machineId = -1;
	/**
	 * Countdowns in seconds, lowered by 1/60 per frame, so 0.25 lasts about 15 frames.
	 */
	private double enduranceRedTime = 0;
	private double hitTime = 0;
	private float fps = 0;
	/**
	 * Insertion order is kept so replaying after a reload repeats the queries in their original
	 * order; duplicate queries collapse.
	 */
	private final Set<String> miniMapQueries = new LinkedHashSet<>();
	private final MiniMap miniMap;
	private final SoundPlayer voicePlayer = new SoundPlayer();

	public ClientMode(Game game, String fileName, Main.Mode mode) {
		super(game, -1, false, mode == Main.Mode.TEST, mode);
		camera.setSensitivity(((CraftalosConfig) game.getConfig()).getMouseSensitivity());
		this.mode = mode;
		this.fileName = fileName;
		view = new ClientModeView(uiDisplay);
		addUI(view.loadingLayout);
		this.textManager = view.getTextManager();
		miniMap = new MiniMap(uiDisplay);
	}

	protected final void init(String ip, int port, boolean isSSL) {
		// Connecting runs off the frame thread, so the loading layout keeps drawing while
		// initConnection blocks on the network.
		new Thread(() -> this.initConnection(connect(ip, port, isSSL)), "CT Client Connect").start();
	}
	protected abstract Connection connect(String ip, int port, boolean isSSL);
	protected abstract RoomConfig getRoomConfig();

	private final void initConnection(Connection socket) {
		this.socket = socket;
		try {
			// The handshake sends a fixed client string and the room, then expects "OK"; any other
			// reply is shown on the title screen.
			socket.oos.writeUTF("guest β1.4.0");
			socket.oos.writeUTF(Main.room);
			socket.oos.flush();
			String state = socket.ois.readUTF();
			if (!state.equals("OK")) {
				returnToTitle(state);
				return;
			}
			if (!sendMachine()) {
				return;
			}
		} catch (IOException e) {
			// A FileNotFoundException from loadMachine is also an IOException and ends up here; a
			// null fileName is reported as no machine selected.
			if (fileName == null) {
				returnToTitle(StringManager.lang.clientMachineNotSelected());
			} else {
				returnToTitle(StringManager.lang.clientFailedToJoin());
			}
			return;
		}
		// running is set only after the receive thread starts; onFrame then swaps the loading
		// layout for the game UI.
		new Thread(this::communicate, "CT Client Communication").start();
		running = true;
	}

	private void communicate() {
		while (!close) {
			try {
				receive();
			} catch (IOException e) {
				break;
			}
		}
		// Reached on an IOException, including an unknown section tag. A message already stored in
		// Main.returnMessage is kept by passing null.
		if (!close) {
			if (Main.returnMessage == null) {
				returnToTitle(StringManager.lang.clientDisconnectedFromServer());
			} else {
				returnToTitle(null);
			}
		}
	}

	protected void returnToTitle(String message) {
		// A message is stored only when it is not null and the client is not closing; null leaves
		// Main.returnMessage unchanged.
		if (!(close || message == null)) {
			Main.returnMessage = message;
			System.err.println(Main.returnMessage);
		}
		setMode(TitleMode::new);
	}

	protected void initUI() {
		addUI(view.rootLayout);
		addRootUI(view.center);
		view.initUI();
	}

	@Override
	protected Component makeMenuItems() {
		// The host gets a menu that can copy the room code, a mission gets restart and quit, and
		// every other mode uses the parent menu.
		if (mode == Main.Mode.HOST_PLAY) {
			MenuManager menu = new MenuManager(uiDisplay);
			menu.set(StringManager.lang.gameMenuPath() + "menu_private_host.md");
			menu.setListener("close", arg -> {
				showMenu(null);
				menu.set(StringManager.lang.gameMenuPath() + "menu_private_host.md");
			});
			menu.setListener("quit", arg -> {
				showMenu(null);
				returnToTitle(null);
			});
			menu.setListener("copy", arg -> {
				Toolkit kit = Toolkit.getDefaultToolkit();
				Clipboard clip = kit.getSystemClipboard();
				StringSelection ss = new StringSelection(Main.room);
				clip.setContents(ss, ss);
			});
			menu.setGetter("$room", arg -> Main.room);
			return menu.getComponent();
		}
		if (Main.missionID != null) {
			MenuManager menu = new MenuManager(uiDisplay);
			menu.set(StringManager.lang.gameMenuPath() + "menu_mission.md");
			menu.setListener("close", arg -> showMenu(null));
			// Restart builds a fresh local play from the same file, mode and room config.
			menu.setListener("restart", arg -> setMode(g -> PlayMode.LocalPlay(g, fileName, mode, getRoomConfig(), 0)));
			menu.setListener("quit", arg -> returnToTitle(null));
			return menu.getComponent();
		}
		return super.makeMenuItems();
	}
	/**
	 * Sends both source strings and needs three replies that each end with "OK". It then reads the
	 * machine id and the initial camera axis. On the first failing reply it returns to the title
	 * and returns false.
	 */
	private boolean sendMachine() throws IOException {
		String[] source = loadMachine();
		socket.oos.writeUTF(source[0]);
		socket.oos.writeUTF(source[1]);
		socket.oos.flush();
		for (int i = 0; i < 3; i++) {
			String r = socket.ois.readUTF();
			if (!r.endsWith("OK")) {
				returnToTitle(r);
				return false;
			}
		}
		machineId = socket.ois.readInt();
		MutVector camera = new MutVector();
		camera.read(socket.ois);
		this.camera.setCameraAxis(camera);
		return true;
	}
	/**
	 * One round trip: send input, read sections up to "end", then publish the buffers.
	 */
	private void receive() throws IOException {
		synchronized (keyState) {
			keyState.write(socket.oos);
		}
		synchronized (camera) {
			camera.getCameraAxis().write(socket.oos);
		}
		socket.oos.flush();
		String type = "";
		// The loop ends only on "end"; an unknown tag throws, which ends communicate.
		while (!type.equals("end")) {
			type = socket.ois.readUTF();
			switch (type) {
			case "mdl":
				updateModelHost();
				break;
			case "cs":
				readCoordinateSystem();
				break;
			case "blt":
				readEntities();
				break;
			case "cam":
				gameCameraBuf.read(socket.ois);
				break;
			case "mst":
				readMachineState();
				break;
			case "fps":
				readFps();
				break;
			case "txt":
				readText();
				break;
			case "end":
				break;
			default:
				throw new IOException("Unknown data type : '" + type + "'");
			}
		}
		// The camera, the transforms and the entity list are swapped in under one lock, so a frame
		// sees all three from the same update.
		synchronized (gameCamera) {
			gameCamera.set(gameCameraBuf);
			for (CoordinateSystem cs : csList) {
				// Coordinate systems for ids not yet in modelMap are dropped, for example before
				// the first reload.
				if (modelMap.containsKey(cs.getId())) {
					modelMap.get(cs.getId()).setCoordinateSystem(cs);
				}
			}
			entityModels.clear();
			entityModels.addAll(entityModelsBuf);
		}
		// csList is touched only by the receive thread, so it is cleared outside the lock.
		csList.clear();
	}
	private void updateModelHost() throws IOException {
		synchronized (gameCamera) {
			try {
				// Assigned under gameCamera, so a frame that is reloading never sees this field
				// change midway; a ClassNotFoundException leaves the previous value.
				model = (ModelGroup) socket.ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void readCoordinateSystem() throws IOException {
		int id = socket.ois.readInt();
		// The list of coordinate systems ends with the id -1.
		while (id != -1) {
			CoordinateSystem cs = new CoordinateSystem(id);
			cs.read(socket.ois);
			csList.add(cs);
			id = socket.ois.readInt();
		}
	}
	/**
	 * Count-prefixed list. soundsBuf is filled under its own lock because updateEntity reads it on
	 * the frame thread.
	 */
	private void readEntities() throws IOException {
		int num = socket.ois.readInt();
		entityModelsBuf.clear();
		synchronized (soundsBuf) {
			soundsBuf.clear();
			for (int i = 0; i < num; i++) {
				addEntityToBuf(Entity.readEntity(socket.ois));
			}
		}
	}
	/**
	 * A BulletPredict is kept only when it belongs to this client's machine; sounds go into
	 * soundsBuf by id; other entities are kept only if they have a model.
	 */
	protected void addEntityToBuf(Entity entity) {
		if (entity instanceof BulletPredict) {
			if (((BulletPredict) entity).getParentId() == machineId) {
				entityModelsBuf.add(entity.getModel());
			}
		} else if (entity instanceof Sound) {
			soundsBuf.put(((Sound) entity).getId(), (Sound) entity);
		} else {
			if (entity.getModel() != null) {
				entityModelsBuf.add(entity.getModel());
			}
		}
	}
	private void readFps() throws IOException {
		fps = socket.ois.readFloat();
	}
	private void readMachineState() throws IOException {
		// The old endurance is truncated before the read. From 10.7 (becomes 10), a new value of
		// 10.2 causes no flash, but 9.9 does.
		int endurance = (int) machineState.getEndurance();
		machineState.read(socket.ois);
		if (machineState.getEndurance() < endurance) {
			enduranceRedTime = 0.25;
		}
	}
	private void readText() throws IOException {
		synchronized (textQueue) {
			textQueue.add(socket.ois.readUTF());
		}
	}
	/**
	 * Dispatch runs on the prefix. The "!" commands are separate ifs, so each one is tested on its
	 * own.
	 */
	private void acceptText(String text) {
		if (text.startsWith("!")) {
			if (text.startsWith("!close")) {
				close(text);
			}
			if (text.startsWith("!restart:")) {
				// Only "true" after the first colon, in any case, gives true; anything else gives
				// false.
				boolean canRestart = Boolean.parseBoolean(text.substring(text.indexOf(":") + 1));
				view.setOpLayout(canRestart);
			}
			if (text.startsWith("!minimap")) {
				synchronized (miniMap) {
					// "!minimap:true" resets the stored queries, so a reload replays only the
					// queries sent since the last reset.
					if (text.equals("!minimap:true")) {
						miniMapQueries.clear();
					}
					miniMapQueries.add(text);
					setMiniMap(text);
				}
			}
			if (text.startsWith("!sound")) {
				playSound(text);
			}
			if (text.startsWith("!destruct")) {
				String[] t = text.split(" ");
				// Format is "!destruct <id> <bool>"; the change is applied on this frame by
				// updateDestruction.
				destructions.add(new BlockDestruction(Integer.parseInt(t[1]), Boolean.parseBoolean(t[2])));
			}
		} else if (text.startsWith("*")) {
			// A "*" line starts the 0.25 second hit indicator on the center mark.
			hitTime = 0.25;
		} else if (text.startsWith("#")) {
			textManager.setText(text);
		} else {
			System.out.println(text);
			showMessage(text);
		}
	}

	private void close(String text) {
		// Takes the text inside the parentheses, so "!close(clear)" gives "clear"; any other state
		// just clears running.
		String state = text.replaceAll("!close\\((.*)\\)", "$1");
		if (state.equals("clear")) {
			// The mission is marked done and saved only the first time. The reward message lists
			// each reward after its last slash, so "a/b" adds "b". Control then falls through to
			// clearing running.
			MissionData.getMission(Main.missionID).ifPresent(m -> {
				if (!m.getState()) {
					m.setState(true);
					MissionData.save();
					if (m.getRewards().count() > 0) {
						Main.returnMessage = StringManager.lang.missionReward();
						m.getRewards().forEach(r -> {
							Main.returnMessage = Main.returnMessage +
									StringManager.lang.missionRewardMachine(r.substring(r.lastIndexOf("/") + 1));
						});
					}
				}
			});
		} else if (state.equals("failure")) {
			// close stops the receive loop. The early return keeps running true while the dialog
			// is open. Retry starts a new local play, and give up clears running so the next frame
			// returns to the title.
			close = true;
			DialogBuilder dialog = DialogBuilder.newYesNoDialog(this,
					StringManager.lang.clientRetryMessage(),
					StringManager.lang.clientRetry(),
					StringManager.lang.clientGiveUp(),
					() -> setMode(game -> PlayMode.LocalPlay(game, fileName, mode, getRoomConfig(), 0)),
					() -> running = false);
			dialog.show(this);
			showPointer(true);
			return;
		}
		running = false;
	}

	private void playSound(String text) {
		// "!sound(NAME, mode)" becomes the enum name and an upper-cased play mode; unknown names
		// are caught and logged.
		String[] args = text.replaceAll("!sound\\((.*)\\)", "$1")
				.replaceAll(" ", "").split(",");
		try {
			voicePlayer.play(SoundEnum.valueOf(args[0]), SoundPlayer.PlayMode.valueOf(args[1].toUpperCase()));
		} catch (IllegalArgumentException e) {
			System.err.println(e.getLocalizedMessage());
		}
	}

	private void setMiniMap(String text) {
		// The minimap is shown and restarted with this client's machine at size 5 and the map as
		// its area.
		if (text.equals("!minimap:true")) {
			view.setMiniMap(miniMap);
			miniMap.clearModel();
			miniMap.addModel(modelMap.get(machineId), 0xFF00FF, 5);
			miniMap.addArea(map, -1);
		}
		// "!minimap:add(12, target)" gives the arguments ["12","target"]; the kind picks the color
		// (-1 if unknown) at size 3.
		if (text.matches("!minimap:add\\(([0-9]+) *, *([a-zA-Z_]+)\\)")) {
			String[] args = text.replaceAll("!minimap:add\\(([0-9]+) *, *([a-zA-Z_]+)\\)",
					"$1,$2").split(",");
			miniMap.addModel(modelMap.get(Integer.parseInt(args[0])),
					args[1].equals("target") ? 0xFF0000FF :
						args[1].equals("objective") ? 0xFFFFFF :
							-1
					, 3);
		}
		// Same format as add, but it registers an area, and the kinds objective and defence choose
		// the color.
		if (text.matches("!minimap:area\\(([0-9]+) *, *([a-zA-Z_]+)\\)")) {
			String[] args = text.replaceAll("!minimap:area\\(([0-9]+) *, *([a-zA-Z_]+)\\)",
					"$1,$2").split(",");
			miniMap.addArea(modelMap.get(Integer.parseInt(args[0])),
					args[1].equals("objective") ? 0xFFFFFF :
						args[1].equals("defence") ? 0xFF00FF :
							-1);
		}
	}
	/**
	 * acceptText runs while textQueue is locked, so readText on the receive thread waits until the
	 * queue is drained.
	 */
	private void updateText() {
		synchronized (textQueue) {
			while (!textQueue.isEmpty()) {
				acceptText(textQueue.poll());
			}
		}
		textManager.update();
	}

	@Override
	protected final void onFrame() {
		super.onFrame();
		if (initialized) {
			onGameFrame();
		} else if (running) {
			removeUI(view.loadingLayout);
			initUI();
			initialized = true;
		}
	}
	protected void onGameFrame() {
		updateKeyState();
		if (!running) {
			returnToTitle(null);
			return;
		}
		updateText();
		voicePlayer.update(getGame());
		// The whole scene update holds gameCamera, so the swap in receive cannot interleave with
		// it.
		synchronized (gameCamera) {
			// The reload also holds miniMap, because it clears the minimap and replays the queries
			// into it.
			if (model != null) {
				synchronized (miniMap) {
					reloadModel();
				}
			}
			updateView();
			updateCamera();
			updateEntity();
			updateDestruction();
			mainModel.callConfirmCoordinate();
			mainModel.setBound();
			synchronized (miniMap) {
				// The minimap faces along the server camera when that camera is fixed, and along
				// the mouse-driven axis otherwise.
				miniMap.setCenter(gameCamera.getCameraPos(),
						gameCamera.isFixed() ? gameCamera.getCameraAxis() : camera.getCameraAxis());
				miniMap.update();
			}
		}
	}
	private void updateDestruction() {
		// A repair makes the model visible and a destruction hides it; ids not in modelMap are
		// ignored.
		for (BlockDestruction bd : destructions) {
			if (modelMap.containsKey(bd.getId())) {
				modelMap.get(bd.getId()).setVisible(bd.isRepair());
			}
		}
		destructions.clear();
	}
	private void updateEntity() {
		entityModel.clearChildren();
		entityModel.addModels(entityModels.toArray(new Model[0]));
		synchronized (soundsBuf) {
			// Sounds whose ids vanished are dropped and new ids are played once, so a sound plays
			// again only after its id leaves and comes back.
			sounds.keySet().retainAll(soundsBuf.keySet());
			soundsBuf.forEach((i, s) -> {
				if (!sounds.containsKey(i)) {
					sounds.put(i, s);
					s.play(getGame().getAudioSystem(), (CraftalosConfig) getGame().getConfig());
				}
			});
		}
	}
	private void updateView() {
		view.setFps(fps);
		view.setEndurance((int) Math.ceil(machineState.getEndurance()), enduranceRedTime > 0);
		view.setEnergy(machineState.getEnergy() / 100.0);
		view.setCenter(hitTime > 0);
		// Timers drop a fixed 1/60 per frame, whatever the real frame time.
		if (enduranceRedTime > 0) {
			enduranceRedTime -= 1 / 60.0;
		}
		if (hitTime > 0) {
			hitTime -= 1 / 60.0;
		}
	}
	private void updateCamera() {
		// A fixed camera uses the server's pose as is. Otherwise the camera orbits: the offset is
		// 15 up and cameraDist back along the mouse axis, so at 45 it is (0,15,0) minus 45 times
		// the axis, passed to setCameraOffset with the map.
		if (gameCamera.isFixed()) {
			cameraPos.set(gameCamera.getCameraPos());
			setCamera(cameraPos, gameCamera.getCameraAxis(), gameCamera.getCameraUp());
			getGame().getAudioSystem().setListener(cameraPos, gameCamera.getCameraAxis(),
					gameCamera.getCameraUp(), Vector.ZERO);
		} else {
			MutVector cameraVec = new MutVector();
			cameraVec.add(Vector.Y_AXIS, 15);
			cameraVec.add(camera.getCameraAxis(), -cameraDist);
			Camera.setCameraOffset(cameraPos, gameCamera.getCameraPos(), cameraVec, 0.25, map);
			setCamera(cameraPos, camera.getCameraAxis(), Vector.Y_AXIS);
			getGame().getAudioSystem().setListener(cameraPos, camera.getCameraAxis(),
					Vector.Y_AXIS, Vector.ZERO);
		}

	}
	/**
	 * Rebuilds the scene. It replaces the children, re-indexes ids and relinks each parent by
	 * parentId. It re-adds the entities, picks the map and replays the minimap queries, then
	 * clears model so the rebuild runs only once per received model.
	 */
	private void reloadModel() {
		mainModel.clearChildren();
		mainModel.addModels(model);
		modelMap.clear();
		addToMap(model);
		modelMap.values().stream().forEach(m -> {
			// A model with a negative parentId, or the root itself, is left top-level.
			if (m.getParentId() >= 0 && m != model) {
				m.setParent((ModelGroup) modelMap.get(m.getParentId()));
			}
		});
		mainModel.resetBound();
		mainModel.addModels(entityModel);
		// Takes any non-machine child of the first top group; get() throws when there is none.
		map = ((ModelGroup) model.getAllChildren().get(0)).getAllChildren().stream().filter(m -> !(m instanceof MachineModel)).findAny().get();
		map.onConfirmCoordinate(true);
		map.fix();
		miniMap.clearModel();
		miniMapQueries.stream().forEach(this::setMiniMap);

		model = null;
	}

	/**
	 * Depth-first walk; a duplicate id overwrites the earlier entry.
	 */
	protected void addToMap(Model m) {
		modelMap.put(m.id, m);
		if (m instanceof ModelGroup) {
			((ModelGroup) m).getAllChildren().stream().forEach(c -> addToMap(c));
		}
	}
	/**
	 * A key reported by getKeyDown is set and a key for which getKeyState is false is cleared; any
	 * other key keeps its value. The lock is held because receive writes keyState.
	 */
	private void updateKeyState() {
		synchronized (keyState) {
			for (OperationEvent.KeyCode code : OperationEvent.KeyCode.values()) {
				if (getKeyDown(code)) {
					keyState.setKey(code, true);
				} else if (!getKeyState(code)) {
					keyState.setKey(code, false);
				}
			}
		}
	}
	protected final boolean isAlive() {
		if (machineState.getEndurance() > 0) {
			return true;
		}
		return false;
	}
	protected final Vector getCameraPos() {
		return cameraPos;
	}
	@Override
	protected void onMouseMove(float changeX, float changeY) {
		if (!isInMenu() && !close) {
			// The lock is held because receive writes this camera's axis to the socket.
			synchronized (camera) {
				camera.onMouseMove(changeX, changeY);
			}
		}
	}
	@Override
	protected void onMouseScroll(double size) {
		if (!isInMenu()) {
			// Scrolling by +3 shortens the distance from 45 to 39; the result is clamped to
			// 15..70.
			cameraDist += -size * 2;
			if (cameraDist < 15) {
				cameraDist = 15;
			}
			if (cameraDist > 70) {
				cameraDist = 70;
			}
		}
	}
	@Override
	protected void onClose() {
		// close is set before the socket closes, so the resulting IOException in communicate does
		// not show a disconnect message.
		close = true;
		if (socket != null) {
			socket.close();
		}
		voicePlayer.close();
	}
	/**
	 * The .bcm file is required, while a missing .bcp falls back to an empty main; includes are
	 * expanded before sending.
	 */
	protected String[] loadMachine() throws FileNotFoundException {
		String[] source = new String[2];
		source[0] = FileUtils.loadFile(fileName + ".bcm");
		try {
			source[1] = FileUtils.loadFile(fileName + ".bcp");
		} catch (FileNotFoundException e) {
			source[1] = "float main(){}";
		}
		source[1] = new Includer().include(source[1]);
		return source;
	}
}
