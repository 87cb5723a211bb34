/*
 * Runs the interactive machine editor: each frame it updates a flying camera, casts a ray from it
 * into the scene, then handles mouse-wheel and key input to place, remove, move, rotate, recolour
 * or rename blocks. Three modes share one coordinate system, blockCS: BLOCK drags a single preview
 * block, PARTS drags a detached copy of a part's contents held in targetParts, and COLOR repaints
 * blocks. Every committed edit serialises the whole machine into an EditHistory string, and undo,
 * redo and mode switches rebuild the machine by recompiling such a string in loadMachine.
 * partsList pairs each connection block with the part it carries, which is how clicks, deletions
 * and reloads find parts.
 */
package net.talbenix.craftalos.system.edit;

import static net.talbenix.glui.system.OperationEvent.KeyCode.*;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.talbenix.craftalos.CraftalosConfig;
import net.talbenix.craftalos.EditModeKeyConfig;
import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.compiler.CompileException;
import net.talbenix.craftalos.compiler.MachineCompiler;
import net.talbenix.craftalos.game.Block;
import net.talbenix.craftalos.game.ConnectionBlock;
import net.talbenix.craftalos.game.FunctionalBlock;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.parts.NormalBlock;
import net.talbenix.craftalos.game.system.EditHistory;
import net.talbenix.craftalos.game.system.MachineChecker;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.phisics.Connection;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.craftalos.system.EditableMode;
import net.talbenix.craftalos.system.edit.BlockFactory.*;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.camera.FlyingCamera;
import net.talbenix.glui.model.CoordinateSystem;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.utils.RayCast;
import net.talbenix.glui.model.utils.RayCast.CastResult;
import net.talbenix.glui.system.Game;
import net.talbenix.glui.system.utils.FileUtils;
import net.talbenix.glui.system.utils.MenuManager;
import net.talbenix.glui.system.utils.ObjParser;
import net.talbenix.glui.ui.Image;
import net.talbenix.glui.ui.TextInput;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.layout.CenterLayout;

public class EditMode extends EditableMode {
	private static enum Mode {
		BLOCK, PARTS, COLOR
	}

	/**
	 * Centre that a freshly placed block or a copied part is moved to.
	 */
	private static final Vector PARTS_BASE_POSITION = new MutVector().set(0, 0, -15);
	/**
	 * Local point of the block preview used as its rotation pivot and as the anchor placed next to
	 * the clicked face.
	 */
	private static final Vector BLOCK_CENTER = new MutVector().set(1, 1, 1);

	private final CraftalosConfig config;
	private final EditModeKeyConfig keyConfig;

	/**
	 * Rows of block factories; the selector's position picks which factory builds the next preview
	 * block.
	 */
	private final CrossBarSelecter<BlockFactory> blockSelecter = new CrossBarSelecter<>(
			new BlockFactory[][] { { new NormalBlockFactory(1, 1), new NormalBlockFactory(1, 2),
					new NormalBlockFactory(1, 3), new NormalBlockFactory(1, 4), new NormalBlockFactory(1, 6),
					new NormalBlockFactory(1, 8) },
					{ new NormalBlockFactory(2, 2), new NormalBlockFactory(2, 3), new NormalBlockFactory(2, 4),
							new NormalBlockFactory(2, 6), new NormalBlockFactory(2, 8) },
							{ new HalfBlockFactory(2, 2), new HalfBlockFactory(2, 3), new HalfBlockFactory(2, 4),
									new HalfBlockFactory(2, 6), new HalfBlockFactory(2, 8) },
									{ new MotorBlockFactory(), new SuperMotorBlockFactory() },
									{ new CoreBlockFactory(), new CameraBlockFactory(), new FcsBlockFactory(),
											new LinkBlockFactory() },
											{ new MouseAxisBlockFactory(), new HorizontalBlockFactory(), new LightSensorBlockFactory(),
												new DistanceSensorBlockFactory(), new SpeedSensorBlockFactory() },
												{ new RifleBlockFactory(1), new RifleBlockFactory(2), new RifleBlockFactory(3),
														new RifleBlockFactory(4), new RifleBlockFactory(6), new RifleBlockFactory(8),
														new GrenadeBlockFactory(1), new GrenadeBlockFactory(2), new GrenadeBlockFactory(3),
														new GrenadeBlockFactory(4), new GrenadeBlockFactory(6), new GrenadeBlockFactory(8),
														new RailBlockFactory(2), new RailBlockFactory(4), new RailBlockFactory(6),
														new RailBlockFactory(8), new RailBlockFactory(12), new RailBlockFactory(16),
														new MachineGunBlockFactory(1), new MachineGunBlockFactory(2),
														new MachineGunBlockFactory(3), new MachineGunBlockFactory(4),
														new MachineGunBlockFactory(6), new MachineGunBlockFactory(8) } });
	private final CrossBarSelecter<String> colorSelecter = new CrossBarSelecter<>(
			new String[][] { { "#ffffff", "#424242", "#e13c56", "#78aa04", "#4a7dcf", "#7b4397", "#e16d3c",
				"#e0ae04" } });

	/**
	 * Horizontal move axes, rewritten each frame by setMoveAxis to follow the camera; they are
	 * shared by reference with rotateA and rotateB.
	 */
	private final MutVector partsMoveAxisFront = new MutVector().set(0, 0, 1);
	private final MutVector partsMoveAxisSide = new MutVector().set(1, 0, 0);
	/**
	 * Scroll amount gathered by onMouseScroll and consumed and reset once per frame by
	 * mouseWheelOperation.
	 */
	private int wheelNum = 0;

	private final FlyingCamera camera = new FlyingCamera(this, 0.3f);
	private final EditModeUI ui;
	private final MachineWriter writer = new MachineWriter(this);
	private final IdentManager identManager = new IdentManager();
	/**
	 * Holds serialised machine states; its current state is what loadMachine reloads after a mode
	 * change.
	 */
	private final EditHistory<String> hist;
	/**
	 * Set by every history entry and cleared by a successful save; reported through isUpdated.
	 */
	private boolean changed = false;

	private final Shape targetPoint = new BoxShape(0.2f, 0.2f,
			0.2f, TextureEnum.WHITE.getAsInfo());

	// mode
	private Mode mode = Mode.BLOCK;
	/**
	 * Holder for a part's contents while they are dragged in PARTS mode.
	 */
	private final Part targetParts = new Part(null);
	private Block targetBlock = null;
	/**
	 * Currently selected part; new blocks are added to it.
	 */
	private Part parts = null;

	private Machine machine = null;

	private MachineChecker machineChecker;

	/**
	 * Connection ident of the selected part, kept so the same part can be reselected after the
	 * machine is recompiled.
	 */
	private String selectedPartsName = null;
	/**
	 * Index into partsList of the last part chosen by a click or placement.
	 */
	private int partsNum = 0;

	/**
	 * Index 0 always holds the root part with a null key; every later entry pairs a connection
	 * block with its child part.
	 */
	private final List<Pair<ConnectionBlock, Part>> partsList = new ArrayList<>();

	/**
	 * Countdown in frames during which the colour palette stays drawn; COLOR mode sets it to 90 on
	 * entry and 60 on each scroll.
	 */
	private int colorOpen = 0;

	/**
	 * Shared coordinate system: in BLOCK mode it positions the preview block, in PARTS mode its
	 * centre is the reference point of the dragged part.
	 */
	private final CoordinateSystem blockCS = new CoordinateSystem(-1);
	/**
	 * Aliases of mutable vectors, so rotations follow the camera-aligned axes computed in
	 * setMoveAxis.
	 */
	private final Vector rotateA = partsMoveAxisSide, rotateB = partsMoveAxisFront, rotateC = Vector.Y_AXIS;

	private final ModelGroup editModel = new ModelGroup();

	public EditMode(Game game, String fileName) {
		super(game, false, Main.Mode.EDIT, fileName);
		config = (CraftalosConfig) game.getConfig();
		keyConfig = config.getEditModeKeyConfig();

		ui = new EditModeUI(uiDisplay, blockSelecter, colorSelecter, keyConfig);

		initUI();
		initEditMode();

		// History is seeded only after initEditMode has built machine and partsList, because
		// makeString reads both.
		hist = new EditHistory<>(writer.makeString(machine, partsList));

		// Files under res/ get a notice menu; the editor still opens.
		if (fileName.startsWith("res/")) {
			MenuManager menu = new MenuManager(uiDisplay);
			menu.set(StringManager.lang.gameMenuPath() + "cannot_write.md");
			menu.setListener("ok", (r) -> {
				showMenu(null);
			});
			showMenu(menu.getComponent());
		}
	}

	private void initUI() {
		Component cross = new Image(uiDisplay, TextureEnum.UI_EDIT_CENTER.getAsInfo());
		cross.setMinWidth(128);
		cross.setMinHeight(128);
		addRootUI(new CenterLayout(uiDisplay, cross));
		addUI(ui.getRootLayout());
		ui.setSelectedParts(null);
	}

	private void initEditMode() {
		camera.setKey(keyConfig.cameraForward(), keyConfig.cameraBackward(), keyConfig.cameraLeft(),
				keyConfig.cameraRight(), keyConfig.cameraUp(), keyConfig.cameraDown());
		camera.setSensitivity(config.getMouseSensitivity());
		// Camera starts at (-36, 36, 36), looking down by 30 degrees and turned 135 degrees about
		// Y.
		camera.setPlace(new MutVector().set(-36, 36, 36));
		camera.setCameraAxis(new MutVector().set(Vector.Z_AXIS).rotate(Vector.X_AXIS, Math.PI / 6).rotate(
				Vector.Y_AXIS, Math.PI * 3 / 4));

		try {
			mainModel.addModels(new ObjParser("res/garage.obj", TextureEnum.WHITE.getAsInfo()).getModel());
		} catch (FileNotFoundException e) {
			// A missing garage model is only logged; editing continues without the backdrop.
			e.printStackTrace();
		}
		mainModel.addModels(editModel);

		editModel.addModels(EditModeFloor.makeFloor());

		editModel.addModels(targetParts.getModel());

		String machineSource;
		try {
			machineSource = FileUtils.loadFile(getFileName() + ".bcm");
		} catch (FileNotFoundException e) {
			// A missing machine file becomes an empty source, which loadMachine turns into a new
			// machine without an error message.
			machineSource = "";
		}
		loadMachine(machineSource);

		// The first preview block is created only after the machine exists, since factories build
		// blocks for it.
		newBlock();
	}

	/**
	 * Recursively registers every connection block below part in partsList and gives each part the
	 * unselected colouring.
	 */
	private void initAddParts(Part part) {
		part.setColorType(true, true);
		part.getAllBlocks().forEach((b) -> {
			if (b instanceof ConnectionBlock) {
				ConnectionBlock c = (ConnectionBlock) b;
				partsList.add(new Pair<>(c, c.getChild()));
				initAddParts(c.getChild());
			}
		});
	}

	/**
	 * Rebuilds machine, partsList and the ident registry from a serialised source, then reselects
	 * the previously selected part if its connection ident still exists, otherwise the root.
	 */
	private void loadMachine(String source) {
		// Clearing is needed before recompiling, or partsList and identManager would keep entries
		// for blocks of the discarded machine.
		if (machine != null) {
			editModel.removeModel(machine.getModel());
			partsList.clear();
			identManager.clear();
		}

		try {
			machine = MachineCompiler.compile(source);
		} catch (CompileException e) {
			// An empty source means a new file, so only a non-empty source that fails to compile
			// is reported.
			if (source.length() > 0) {
				System.err.println(e.getDetailMessage(source));
				showMessage(StringManager.lang.editFailedToLoadMachine());
			}
			machine = new Machine();
		}

		machineChecker = new MachineChecker(machine);

		// An empty machine gets a root part so index 0 of partsList always exists.
		if (machine.countPart() == 0) {
			Part p = new Part(machine);
			partsList.add(new Pair<>(null, p));
			machine.addPart(p);
		} else {
			partsList.add(new Pair<>(null, machine.getRootPart()));
			initAddParts(partsList.get(0).value);

			// Idents of loaded functional blocks are registered so new blocks and renames avoid
			// them; null entries are skipped.
			machine.getFunctionalBlocks().stream().filter((fb) -> {
				return fb != null;
			}).forEach((fb) -> {
				identManager.add(fb.getIdent());
			});
		}
		parts = null;
		if (selectedPartsName != null) {
			for (Pair<ConnectionBlock, Part> p : partsList) {
				if (p.key != null && p.key.getIdent().equals(selectedPartsName)) {
					selectParts(p.value);
					break;
				}
			}
		}
		if (parts == null) {
			selectParts(partsList.get(0).value);
		}

		editModel.addModels(machine.getModel());

		updateInfoText();
	}

	/**
	 * Records the current machine as a new history state and marks the file as modified.
	 */
	private void addHist() {
		hist.addHistory(writer.makeString(machine, partsList));
		changed = true;
	}

	/**
	 * Returns the old selection to the unselected colouring before highlighting p and showing its
	 * connection ident.
	 */
	private void selectParts(Part p) {
		if (parts != null)
			parts.setColorType(true, true);
		parts = p;
		parts.setColorType(true, false);
		selectedPartsName = p.getConnectionIdent();
		ui.setSelectedParts(selectedPartsName);
	}

	/**
	 * Replaces the preview block with a new one from the selected factory, tied to blockCS and
	 * tinted with the selected colour if it is a NormalBlock.
	 */
	private void newBlock() {
		if (targetBlock != null)
			editModel.removeModel(targetBlock.getModel());

		targetBlock = blockSelecter.getSelected().create(machine);
		targetBlock.getModel().setCoordinateSystem(blockCS);
		if (targetBlock instanceof NormalBlock)
			((NormalBlock) targetBlock).setColor(colorSelecter.getSelected());
		targetBlock.setColorType(false, false);

		editModel.addModels(targetBlock.getModel());
	}

	/**
	 * Commits the preview block to the selected part if the checker accepts its model, plays a
	 * sound either way, then spawns a new preview and records history.
	 */
	private void placeBlock() {
		if (!machineChecker.check(targetBlock.getModel())) {
			getGame().getAudioSystem().playSound(SoundEnum.COLLIDE.getId(), ((CraftalosConfig)getGame().getConfig()).getVolumeSe(), false);
			return;
		}

		if (targetBlock instanceof FunctionalBlock) {
			FunctionalBlock fb = (FunctionalBlock) targetBlock;
			identManager.setIdent(fb);
			// Core idents are accepted only as CORE_0 while the selected part has no connection
			// ident; any other core ident is released and the placement refused.
			if (fb.getIdent().startsWith("CORE_") && (!(selectedPartsName == null && fb.getIdent().equals("CORE_0")))) {
				identManager.remove(fb.getIdent());
				getGame().getAudioSystem().playSound(SoundEnum.COLLIDE.getId(), ((CraftalosConfig)getGame().getConfig()).getVolumeSe(), false);
				return;
			}
		}

		getGame().getAudioSystem().playSound(SoundEnum.PLACE.getId(), ((CraftalosConfig)getGame().getConfig()).getVolumeSe(), false);

		blockCS.setCenter(PARTS_BASE_POSITION);
		editModel.removeModel(targetBlock.getModel());

		parts.addBlocks(targetBlock);

		// A connection block brings a child part: it is attached under the current part and to the
		// machine, becomes the selection, and is registered in partsList.
		if (targetBlock instanceof ConnectionBlock) {
			Part p = ((ConnectionBlock) targetBlock).getChild();
			p.setConnection((Connection) targetBlock);
			parts.addPart(p);
			machine.addMachinePart(p);
			selectParts(p);
			// partsNum is taken before the add, so it indexes the new entry; selectParts has
			// already run, so parts here is the child part.
			partsNum = partsList.size();
			partsList.add(new Pair<>((ConnectionBlock) targetBlock, parts));
			targetBlock.setColorType(true, true);
		} else {
			targetBlock.setColorType(true, false);
		}

		targetBlock = null;
		newBlock();
		updateInfoText();

		addHist();
	}

	/**
	 * Deletes a block from its own part, releasing its ident and any parts it carries first, then
	 * records history.
	 */
	private void removeBlock(Block b) {
		getGame().getAudioSystem().playSound(SoundEnum.DELETE.getId(), ((CraftalosConfig)getGame().getConfig()).getVolumeSe(), false);

		if (b instanceof FunctionalBlock)
			removeFunctionalBlock(b);

		Part p = b.getPart();
		p.removeBlock(b);

		updateInfoText();

		addHist();
	}

	/**
	 * Releases the ident of a functional block; for a connection block it also drops its partsList
	 * entry, recursively releases idents in the child part, and detaches that part from its parent
	 * and the machine.
	 */
	private void removeFunctionalBlock(Block b) {
		identManager.remove(((FunctionalBlock) b).getIdent());

		if (b instanceof ConnectionBlock) {
			for (int i = 0; i < partsList.size(); i++) {
				if (partsList.get(i).key == b) {
					Part remove = partsList.remove(i).value;
					remove.getAllBlocks().stream().filter((c) -> {
						return c instanceof FunctionalBlock;
					}).forEach((c) -> {
						removeFunctionalBlock(c);
					});
					// If the removed part was selected, selection falls back to the root and the
					// preview is rebuilt.
					if (parts == remove) {
						selectParts(partsList.get(0).value);
						if (mode == Mode.BLOCK)
							newBlock();
					}
					((Part) remove.getParent()).removePart(remove);
					machine.removeMachinePart(remove);
					break;
				}
			}
		}
	}

	/**
	 * Registers a part being dropped back into the machine: clashing idents get fresh ones,
	 * connection blocks are added to partsList, and children are handled recursively.
	 */
	private void addToPartsList(Part p) {
		p.getAllBlocks().stream().filter((b) -> {
			return (b instanceof FunctionalBlock);
		}).forEach((b) -> {
			FunctionalBlock fb = (FunctionalBlock) b;

			if (identManager.contains(fb.getIdent()))
				identManager.setIdent(fb);
		});

		p.getAllBlocks().stream().filter((b) -> {
			return (b instanceof ConnectionBlock);
		}).forEach((b) -> {
			ConnectionBlock c = (ConnectionBlock) b;
			partsList.add(new Pair<>(c, c.getChild()));
		});

		p.getChildren().stream().forEach((m) -> {
			addToPartsList((Part) m);
		});
	}

	/**
	 * Toggles between BLOCK and PARTS. Entering PARTS lifts the selected part's contents into
	 * targetParts, centred at its connection block or at the origin for the root; leaving PARTS
	 * drops them back if the checker allows it.
	 */
	private void changeMode(boolean copy) {
		if (mode == Mode.BLOCK) {
			editModel.removeModel(targetBlock.getModel());

			Part.replaceAllChildren(parts, targetParts);

			targetParts.setColorTypeRec(false, false);

			ConnectionBlock block = null;
			for (int i = 0; i < partsList.size(); i++) {
				if (partsList.get(i).value == parts) {
					block = partsList.get(i).key;
					break;
				}
			}
			if (block != null) {
				// Coordinates are confirmed first so the connection block's local-to-global
				// conversion uses its current placement.
				editModel.callConfirmCoordinate();
				MutVector center = new MutVector();
				block.getModel().LocalToGlobalCoord(center, new MutVector().set(1, 1, -1));
				blockCS.setCenter(center);
			} else {
				blockCS.setCenter(Vector.ZERO);
			}

			// For a copy the lifted contents are shifted from their current centre to
			// PARTS_BASE_POSITION: first subtracting the old centre, then adding the new one.
			if (copy) {
				moveModel(targetParts.getModel(), blockCS.getCenter(), -1);
				blockCS.setCenter(PARTS_BASE_POSITION);
				moveModel(targetParts.getModel(), blockCS.getCenter(), 1);
			}
			mode = Mode.PARTS;
		} else if (mode == Mode.PARTS) {
			// A placement the checker rejects keeps PARTS mode and the dragged contents unchanged.
			if (!machineChecker.check(targetParts.getModel()))
				return;

			addToPartsList(targetParts);
			Part.replaceAllChildren(targetParts, parts);

			blockCS.setCenter(Vector.ZERO);
			targetBlock.getModel().setCoordinateSystem(blockCS);
			editModel.addModels(targetBlock.getModel());
			mode = Mode.BLOCK;
		} else {
			System.err.println("invalid mode change");
			return;
		}
		// With copy true no history entry is written, so loadMachine rebuilds the machine from the
		// last recorded state rather than from the edited one.
		if (!copy)
			addHist();
		loadMachine(hist.getState());
		updateInfoText();
	}

	private void changeMode() {
		if (mode == Mode.BLOCK) {
			editModel.removeModel(targetBlock.getModel());
			colorOpen = 90;
			mode = Mode.COLOR;
		} else {
			newBlock();
			mode = Mode.BLOCK;
		}
	}

	/**
	 * Handles one frame of keyboard commands: movement, save, undo, redo, part move or copy, and
	 * switching to and from COLOR.
	 */
	private void keyOperation() {
		// While the machine-move key is held, movement keys shift the whole machine instead of a
		// dragged part.
		if (getKeyState(keyConfig.machineMove())) {
			moveMachine();
		} else if (mode == Mode.PARTS) {
			movePart();
		}

		if (getKeyDown(keyConfig.save())) {
			callSave();
		}

		if (getKeyDown(keyConfig.undo())) {
			String hist = this.hist.undo();
			if (hist != null)
				loadMachine(hist);
		}

		if (getKeyDown(keyConfig.redo())) {
			String hist = this.hist.redo();
			if (hist != null)
				loadMachine(hist);
		}

		// The copy flag is read again with getKeyDown in the same frame, so it matches the
		// condition that triggered the call.
		if (getKeyDown(keyConfig.partMove()) || mode == Mode.BLOCK && getKeyDown(keyConfig.partCopy())) {
			changeMode(mode == Mode.BLOCK && getKeyDown(keyConfig.partCopy()));
		}

		if ((mode != Mode.COLOR && getKeyDown(keyConfig.modeColor()))
				|| (mode == Mode.COLOR && getKeyDown(keyConfig.modeEdit()))) {
			// Leaving PARTS for COLOR first discards the dragged contents and returns to BLOCK, so
			// changeMode() then switches from BLOCK to COLOR.
			if (mode == Mode.PARTS) {
				targetParts.clear();
				changeMode(false);
			}
			changeMode();
		}
	}

	/**
	 * Checker complaints are only shown; saving goes ahead regardless, and a preview image is
	 * written only after the model was saved.
	 */
	@Override
	protected boolean save() {
		if (!machineChecker.check())
			showMessage(machineChecker.getMessage());
		if (writer.saveModel(machine, partsList, getFileName())) {
			changed = false;
			ui.showSaveLabel();
			writer.saveImage(getFileName());
			return true;
		} else {
			MenuManager menu = new MenuManager(uiDisplay);
			menu.setGetter("$message", (r) -> {
				return "something happen";
			});
			menu.set(StringManager.lang.gameMenuPath() + "save_failed.md");
			menu.setListener("ok", (r) -> {
				showMenu(null);
			});
			showMenu(menu.getComponent());
			return false;
		}
	}

	/**
	 * Each frame with movement shifts the machine one step and records its own history entry.
	 */
	private void moveMachine() {
		Vector move = getMove();
		if (move.getSize() > 0) {
			moveModel(machine.getModel(), move, 1);
			addHist();
		}
	}

	/**
	 * Shifts the dragged contents by moving blockCS: leaves are translated by minus the old
	 * centre, then by plus the new centre.
	 */
	private void movePart() {
		Vector move = getMove();
		if (move.getSize() > 0) {
			moveModel(targetParts.getModel(), blockCS.getCenter(), -1);
			blockCS.move(move, 1);
			moveModel(targetParts.getModel(), blockCS.getCenter(), 1);
		}
	}

	/**
	 * Sums unit steps along the camera-aligned axes for keys pressed this frame; opposite keys
	 * cancel, e.g. forward plus up gives front + (0,1,0).
	 */
	private Vector getMove() {
		MutVector v = new MutVector().set(Vector.ZERO);
		if (getKeyDown(keyConfig.moveForward()))
			v.add(partsMoveAxisFront, 1);
		if (getKeyDown(keyConfig.moveBackward()))
			v.add(partsMoveAxisFront, -1);
		if (getKeyDown(keyConfig.moveLeft()))
			v.add(partsMoveAxisSide, -1);
		if (getKeyDown(keyConfig.moveRight()))
			v.add(partsMoveAxisSide, 1);
		if (getKeyDown(keyConfig.moveUp()))
			v.add(Vector.Y_AXIS, 1);
		if (getKeyDown(keyConfig.moveDown()))
			v.add(Vector.Y_AXIS, -1);
		return v;
	}

	/**
	 * Applies this frame's wheel and arrow input: palette scrolling in COLOR mode, selector
	 * movement while the block-change key is held, quarter-turn rotations while the rotate key is
	 * held, otherwise front/back pushes of the dragged part.
	 */
	private void mouseWheelOperation() {
		if (mode == Mode.COLOR) {
			if (wheelNum != 0) {
				colorSelecter.move(0, wheelNum);
				colorOpen = 60;
			}
		} else if (getKeyState(keyConfig.blockChange())) {
			if (mode == Mode.BLOCK) {
				if (wheelNum != 0)
					blockSelecter.move(0, wheelNum);
				if (getKeyDown(KEY_UP))
					blockSelecter.move(0, 1);
				if (getKeyDown(KEY_DOWN))
					blockSelecter.move(0, -1);
				if (getKeyDown(MOUSE_LEFT) || getKeyDown(KEY_LEFT))
					blockSelecter.move(-1, 0);
				if (getKeyDown(MOUSE_RIGHT) || getKeyDown(KEY_RIGHT))
					blockSelecter.move(1, 0);
				// The preview is rebuilt every frame the block-change key is held, so it always
				// matches the selector.
				newBlock();
			}
		} else if (getKeyState(keyConfig.rotate())) {
			// Scrolling two notches turns by wheelNum times 90 degrees, here 180.
			if (wheelNum != 0)
				rotate(rotateA, wheelNum * Math.PI / 2);
			if (getKeyDown(KEY_UP))
				rotate(rotateA, Math.PI / 2);
			if (getKeyDown(KEY_DOWN))
				rotate(rotateA, -Math.PI / 2);
			if (getKeyDown(MOUSE_LEFT) || getKeyDown(KEY_LEFT))
				rotate(rotateB, -Math.PI / 2);
			if (getKeyDown(MOUSE_RIGHT) || getKeyDown(KEY_RIGHT))
				rotate(rotateC, Math.PI / 2);
		} else if (wheelNum != 0) {
			if (mode == Mode.PARTS) {
				moveModel(targetParts.getModel(), blockCS.getCenter(), -1);
				blockCS.move(partsMoveAxisFront, wheelNum);
				moveModel(targetParts.getModel(), blockCS.getCenter(), 1);
			}
		}
		// Resetting here consumes the scroll so it is applied only once.
		wheelNum = 0;
	}

	/**
	 * Rotates the dragged part's leaves about the blockCS centre, or rotates the preview's
	 * coordinate system about the point BLOCK_CENTER maps to.
	 */
	private void rotate(Vector axis, double angle) {
		if (mode == Mode.PARTS) {
			rotateModel(targetParts.getModel(), blockCS.getCenter(), axis, angle);
		} else {
			MutVector center = new MutVector();
			blockCS.LocalToParentCoord(center, BLOCK_CENTER);
			blockCS.rotate(center, axis, angle);
			targetBlock.getModel().setCoordinateSystem(blockCS);
		}
	}

	/**
	 * Casts a 100-unit ray along the camera axis, marks the rounded hit point, shows the ident of
	 * a functional block under it, and routes clicks to the handler for the current mode.
	 */
	private void mouseTargetOperation() {
		// The marker is taken out before casting so the ray cannot hit it.
		editModel.removeModel(targetPoint);
		String t = "";
		RayCast cast = new RayCast(camera.getCamera(), camera.getCameraAxis(), 100);
		CastResult r;

		if (mode == Mode.BLOCK) {
			// The preview block is removed during the cast so the ray reaches the surface behind
			// it.
			editModel.removeModel(targetBlock.getModel());
			r = cast.cast(editModel);
			editModel.addModels(targetBlock.getModel());
		} else {
			r = cast.cast(editModel);
		}

		if (r != null) {
			Vector p = new MutVector().set(r.point).round();
			targetPoint.setPosition(p);
			editModel.addModels(targetPoint);

			if (r.shape.getOwner() != null) {
				Part parent = (Part) r.shape.getOwner();
				Block child = parent.getByShape(r.shape);
				if (child instanceof FunctionalBlock) {
					if (((FunctionalBlock) child).getIdent() != null) {
						t = ((FunctionalBlock) child).getIdent();
						if (getKeyDown(keyConfig.rename()))
							rename((FunctionalBlock) child);
					}
				}
			}

			// Clicks are ignored while a menu is open or a selector or rotate key is held, because
			// those keys reuse the mouse buttons.
			if (!isInMenu() && !getKeyState(keyConfig.blockChange()) && !getKeyState(keyConfig.rotate())) {
				if (r.shape.getOwner() != null && r.shape.getOwner() != targetParts) {
					selectPartsByShape(r);
				}

				if (mode == Mode.PARTS) {
					mouseTargetOperationParts(p, r);
				} else if (mode == Mode.BLOCK) {
					mouseTargetOperationBlock(p, r);
				} else if (mode == Mode.COLOR) {
					mouseTargetOperationColor(r);
				}
			}
		}
		ui.setName(t);
	}

	/**
	 * Opens a rename menu; confirming releases the old ident and assigns the typed name, or an
	 * ident derived from name + "_" if the name is taken, and records history only if the ident
	 * changed.
	 */
	private void rename(FunctionalBlock block) {
		String oldName = block.getIdent();
		MenuManager menu = new MenuManager(uiDisplay);
		Consumer<Map<String, String>> confirm = (r) -> {
			identManager.remove(oldName);
			String name = menu.getForm("$name").getText();
			if (!identManager.contains(name))
				identManager.setIdent(block, name);
			else
				identManager.setIdent(block, identManager.getIdent(name + "_"));
			if (!block.getIdent().equals(oldName))
				addHist();
			showMenu(null);
		};
		menu.setGetter("$name", (r) -> {
			return oldName;
		});
		menu.setListener("$name", (r) -> {
			TextInput nameInput = new TextInput(menu.getForm("$name"));
			nameInput.setConfirmFunc(() -> {
				confirm.accept(null);
			});
			setActiveComponent(nameInput);
		});
		menu.setListener("ok", confirm);
		menu.setListener("cancel", (r) -> {
			showMenu(null);
		});
		menu.set(StringManager.lang.gameMenuPath() + "rename.md");
		showMenu(menu.getComponent());
		// Focuses the name field right away so typing starts without a click, with the cursor
		// moved to the end of the old name.
		TextInput textInput = new TextInput(menu.getForm("$name"));
		textInput.setConfirmFunc(() -> {
			confirm.accept(null);
		});
		setActiveComponent(textInput);
		textInput.setCursor(Integer.MAX_VALUE);
	}

	/**
	 * Chooses the part under the ray: the connection face of a connection block selects the part
	 * it carries, any other face the part owning the shape.
	 */
	private void selectPartsByShape(CastResult r) {
		Block block = ((Part) r.shape.getOwner()).getByShape(r.shape);
		if (block instanceof ConnectionBlock && ((ConnectionBlock) block).isConnectionFace(r.faceIndex)) {
			// The loop has no break, so the last matching entry wins; without a match partsNum
			// keeps its earlier value.
			for (int i = 0; i < partsList.size(); i++) {
				if (partsList.get(i).key == block) {
					partsNum = i;
				}
			}
		} else {
			Part parts = (Part) r.shape.getOwner();
			for (int i = 0; i < partsList.size(); i++) {
				if (partsList.get(i).value == parts) {
					partsNum = i;
				}
			}
		}
		if (this.parts != partsList.get(partsNum).value) {
			selectParts(partsList.get(partsNum).value);
		}
	}

	/**
	 * colorBlock paints the clicked NormalBlock; colorPart paints every NormalBlock of the clicked
	 * part; both record history.
	 */
	private void mouseTargetOperationColor(CastResult r) {
		if (getKeyDown(keyConfig.colorBlock()) && r.shape.getOwner() != null) {
			Part parent = (Part) r.shape.getOwner();
			Block child = parent.getByShape(r.shape);
			if (child instanceof NormalBlock) {
				((NormalBlock) child).setColor(colorSelecter.getSelected());
				addHist();
			}
		}

		if (getKeyDown(keyConfig.colorPart()) && r.shape.getOwner() != null) {
			Part parent = (Part) r.shape.getOwner();
			parent.getAllBlocks().forEach((b) -> {
				if (b instanceof NormalBlock) {
					((NormalBlock) b).setColor(colorSelecter.getSelected());
				}
			});
			addHist();
		}
	}

	/**
	 * Place drops the dragged contents if the ray hits them, otherwise snaps them one face normal
	 * out from the hit point; remove on them discards them, elsewhere deletes the hit block.
	 */
	private void mouseTargetOperationParts(Vector p, CastResult r) {
		if (getKeyDown(keyConfig.place())) {
			if (r.shape.isParent(targetParts.getModel())) {
				changeMode(false);
			} else {
				moveModel(targetParts.getModel(), blockCS.getCenter(), -1);
				blockCS.setCenter(p);
				blockCS.move(r.shape.getFacesArray()[r.faceIndex].getNormal(), 1);
				moveModel(targetParts.getModel(), blockCS.getCenter(), 1);
			}
		}
		if (getKeyDown(keyConfig.remove())) {
			if (r.shape.isParent(targetParts.getModel())) {
				targetParts.clear();
				changeMode(false);
			} else if (r.shape.getOwner() != null) {
				Part parent = (Part) r.shape.getOwner();
				Block child = parent.getByShape(r.shape);
				removeBlock(child);
			}
		}
	}

	/**
	 * Anchors the preview so that its rotated BLOCK_CENTER offset ends one face normal out from
	 * the hit point; e.g. hit (3,0,5), normal (0,1,0) and offset (1,1,1) give a centre of (2,0,4).
	 */
	private void mouseTargetOperationBlock(Vector p, CastResult r) {
		MutVector center = new MutVector();
		blockCS.LocalToParent(center, BLOCK_CENTER);
		blockCS.setCenter(new MutVector().set(p).add(r.getNormal()).add(center, -1));
		targetBlock.getModel().setCoordinateSystem(blockCS);
		if (getKeyDown(keyConfig.place()))
			placeBlock();
		if (getKeyDown(keyConfig.remove()) && r.shape.getOwner() != null) {
			Part parent = (Part) r.shape.getOwner();
			Block child = parent.getByShape(r.shape);
			removeBlock(child);
		}
	}

	@Override
	protected void onMouseMove(float x, float y) {
		if (!isInMenu())
			camera.onMouseMove(x, y);
	}

	/**
	 * Compound assignment narrows the double sum to int, so a scroll of 0.5 onto 0 leaves wheelNum
	 * at 0.
	 */
	@Override
	protected void onMouseScroll(double size) {
		if (!isInMenu())
			wheelNum += size;
	}

	/**
	 * Ray handling runs before wheel and key handling, so clicks act on the preview position
	 * computed from this frame's camera.
	 */
	@Override
	protected void onFrame() {
		super.onFrame();
		camera.onFrame();
		setCamera(camera.getCamera(), camera.getCameraAxis(), Vector.Y_AXIS);
		setMoveAxis();

		mouseTargetOperation();
		mouseWheelOperation();
		keyOperation();

		ui.setBlockDescription("");

		if (mode == Mode.BLOCK) {
			ui.drawBlockArea(getKeyState(keyConfig.blockChange()), blockSelecter.getX(), blockSelecter.getY());
			if (getKeyState(keyConfig.blockChange()))
				ui.setBlockDescription(blockSelecter.getSelected().getDescription());
		} else if (mode == Mode.COLOR) {
			// Holding the block-change key keeps colorOpen at 1, so the palette stays visible as
			// long as it is held.
			if (getKeyState(keyConfig.blockChange()))
				colorOpen = 1;
			ui.drawColorArea(colorOpen > 0, colorSelecter.getX(), colorSelecter.getY());
			if (colorOpen > 0) {
				colorOpen--;
			}
		}

		ui.updateSaveLabel();

		// Coordinates and bounds are refreshed after all edits, so next frame's ray cast sees this
		// frame's changes.
		editModel.callConfirmCoordinate();
		editModel.setBound();
	}

	/**
	 * Snaps the camera's horizontal direction to the dominant world axis; e.g. an axis of (0.8,
	 * -0.3, -0.5) gives front (1,0,0), and side is front turned 90 degrees about Y.
	 */
	private void setMoveAxis() {
		double x = camera.getCameraAxis().getX(), z = camera.getCameraAxis().getZ();

		if (Math.abs(x) > Math.abs(z)) {
			partsMoveAxisFront.set(x, 0, 0);
		} else {
			partsMoveAxisFront.set(0, 0, z);
		}
		partsMoveAxisFront.resize(1);
		partsMoveAxisSide.set(partsMoveAxisFront);
		partsMoveAxisSide.rotate(Vector.Y_AXIS, Math.PI / 2);
	}

	private void updateInfoText() {
		ui.updateInfo(machine.countBlock(), machine.countPart(), machine.countWeight());
	}

	@Override
	protected boolean isUpdated() {
		return changed;
	}

	/**
	 * Applies moveP to every leaf model, recursing through groups, so nested parts move together.
	 */
	private static void moveModel(Model m, Vector v, double rate) {
		if (m instanceof ModelGroup) {
			((ModelGroup) m).getAllChildren().stream().forEach((c) -> {
				moveModel(c, v, rate);
			});
		} else {
			m.moveP(v, rate);
		}
	}

	/**
	 * Applies rotateP to every leaf model about the same centre, recursing through groups.
	 */
	private static void rotateModel(Model m, Vector center, Vector axis, double angle) {
		if (m instanceof ModelGroup) {
			((ModelGroup) m).getAllChildren().stream().forEach((c) -> {
				rotateModel(c, center, axis, angle);
			});
		} else {
			m.rotateP(center, axis, angle);
		}
	}

	/**
	 * Immutable pair used by partsList; key is null only for the root part.
	 */
	static class Pair<K, V> {
		final K key;
		final V value;

		Pair(K key, V value) {
			this.key = key;
			this.value = value;
		}
	}
}
