/*
 * Runs the block program editor: it reads a .bcp file, compiles it and turns the syntax tree into
 * blocks in a scrollable program view beside a palette. A mouse press goes to dragStart, each
 * frame calls dragging to preview the drop, and a left release calls dragEnd. The fields
 * draggingBlocks, fromPalette, isCopy and draggingScroll carry the drag between these calls. Undo
 * and redo swap whole-program source strings kept in hist and rebuilt through loadProgram, and
 * saving compiles the regenerated source before writing it.
 */
package net.talbenix.craftalos.system.program;

import java.io.FileNotFoundException;

import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.compiler.CompileException;
import net.talbenix.craftalos.compiler.ProgramCompiler;
import net.talbenix.craftalos.game.system.EditHistory;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.program.node.TopNode;
import net.talbenix.craftalos.system.EditableMode;
import net.talbenix.glui.system.Game;
import net.talbenix.glui.system.OperationEvent.Action;
import net.talbenix.glui.system.OperationEvent.KeyCode;
import net.talbenix.glui.system.utils.FileUtils;
import net.talbenix.glui.system.utils.MenuManager;
import net.talbenix.glui.ui.Background;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.ui.core.ClickListener;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.layout.AbsoluteLayout;
import net.talbenix.ui.layout.HorizontalLinearLayout;
import net.talbenix.ui.layout.ScrollLayout;
import net.talbenix.ui.layout.VerticalLinearLayout;

public class ProgramMode extends EditableMode {

	private final ProgramPalette palette = new ProgramPalette(this);
	private final ProgramView view = new ProgramView(uiDisplay);
	private final FunctionInfo functions = new FunctionInfo();

	private final HorizontalLinearLayout rootLayout = new HorizontalLinearLayout(uiDisplay, 8);
	private final ScrollLayout paletteScroll = new ScrollLayout(uiDisplay, palette.makePalette(uiDisplay));
	private final ScrollLayout programScroll = new ScrollLayout(uiDisplay, view.getComponent());

	private final EditHistory<String> hist;

	private String savedState;
	
	/**
	 * Non-null while a block label is being edited; its close callback resets it to null. While it
	 * is set, Ctrl+Z and Ctrl+Y go to the input instead of hist.
	 */
	private BlockTextInput textInput;

	// for dragging
	private final AbsoluteLayout overlay = new AbsoluteLayout(uiDisplay);
	private final VerticalLinearLayout draggingBlockComponents = new VerticalLinearLayout(uiDisplay, 0);
	/**
	 * Blocks held by the pointer, null when nothing is held. fromPalette marks new blocks that
	 * need links on drop, and isCopy marks duplicates that are not removed when dropped outside.
	 */
	private ProgramBlock[] draggingBlocks;
	private boolean fromPalette;
	private boolean isCopy;
	private ScrollLayout draggingScroll; // paletteとprogramの両方ありうる

	public ProgramMode(final Game game, final String fileName) {
		super(game, true, Main.Mode.PROGRAM, fileName);
		showPointer(true);

		addUI(0, rootLayout);
		rootLayout.setAlign(HorizontalLinearLayout.FILL);
		rootLayout.setPadding(8);

		// for dragging
		addUI(overlay);
		overlay.add(draggingBlockComponents);
		draggingBlockComponents.setAlign(VerticalLinearLayout.LEFT);

		// Palette
		paletteScroll.setClickListener(new ClickListener());
		paletteScroll.setBackground(new Background(uiDisplay, UIColor.ASH, UIColor.NONE, 0));
		rootLayout.add(paletteScroll);

		// Program
		programScroll.setClickListener(new ClickListener());
		programScroll.setBackground(new Background(uiDisplay, UIColor.ASH, UIColor.NONE, 0));
		programScroll.setMinWidth(Short.MAX_VALUE);
		rootLayout.add(programScroll);

		try {
			loadProgram(FileUtils.loadFile(fileName + ".bcp"));
		} catch (final FileNotFoundException fnfe) {
			loadProgram("#include \"res/stdlib/io.bcp\"\n#include \"res/stdlib/math.bcp\"\n#include \"res/stdlib/pid.bcp\"\nfloat main(){}");
		}

		// Taken from the view's regenerated code, not the file text, so isUpdated and hist compare
		// strings of one form and formatting alone never counts as an edit.
		savedState = view.makeCode();
		hist = new EditHistory<String>(savedState);

		if (fileName.startsWith("res/")) {
			final MenuManager menu = new MenuManager(uiDisplay);
			menu.set(StringManager.lang.gameMenuPath() + "cannot_write.md");
			menu.setListener("ok", args -> showMenu(null));
			showMenu(menu.getComponent());
		}
	}

	// 保存可能ならtrue
	@Override
	protected boolean save() {
		// Compiling first acts as a check: the file is written and savedState updated only on
		// success. Otherwise a menu shows the detailed message and false is returned.
		final String s = view.makeCode();
		try {
			ProgramCompiler.compile(s);
			FileUtils.writeFile(getFileName() + ".bcp", s);
			savedState = s;
			showMessage(StringManager.lang.programProgramSaved());
			return true;
		} catch (final CompileException ce) {
			final MenuManager menu = new MenuManager(uiDisplay);
			menu.setGetter("$message", (args) -> StringManager.lang.programCannotSave(ce.getDetailMessage(s)));
			menu.set(StringManager.lang.gameMenuPath() + "save_failed.md");
			menu.setListener("ok", args -> showMenu(null));
			showMenu(menu.getComponent());
			return false;
		}
	}

	/**
	 * Replaces the view's blocks with those converted from the source; a null source is ignored
	 * and the view is left as it is.
	 */
	private void loadProgram(final String source) {
		if (source == null) {
			return;
		}
		view.clear();
		try {
			final TopNode program = ProgramCompiler.compile(source).getTopNode();
			functions.loadFunctions(program);
			program.convert(uiDisplay, this);
		} catch (final CompileException ce) {
			System.err.println(StringManager.lang.programLoadError(ce.getDetailMessage(source)));
		}
	}

	public FunctionInfo getFunctions() {
		return functions;
	}

	public void addBlock(final ProgramBlock block) {
		view.addBlock(block);
	}

	public void addLink(final ProgramBlock... blocks) {
		view.addLink(blocks);
	}

	@Override
	protected void onFrame() {
		super.onFrame();

		// Keeps the held blocks just up and left of the pointer, in overlay coordinates; e.g. a
		// pointer at (200, 100) with the overlay at (0, 0) places them at (185, 90).
		overlay.setPlace(draggingBlockComponents, getMouseX() - overlay.getRect().getX() - 15, getMouseY() - overlay.getRect().getY() - 10);
		dragging(getMouseX(), getMouseY());
		if(getKeyDown(KeyCode.KEY_F1)) {
			callSave();
		}
		if (textInput != null && getKeyDown(KeyCode.KEY_TAB)) {
			final BlockTextInput nextInput = view.getNextInput(textInput.getLabel());
			setActiveComponent(nextInput);
			if (nextInput != null) {
				textInput = nextInput;
				nextInput.setCloseFunc(() -> {textInput = null;});
			}
		}
		if (getKeyState(KeyCode.KEY_LEFT_CONTROL) || getKeyState(KeyCode.KEY_RIGHT_CONTROL)) {
			if (textInput != null) {
				if (getKeyDown(KeyCode.KEY_Z)) {
					textInput.undo();
				}
				if (getKeyDown(KeyCode.KEY_Y)) {
					textInput.redo();
				}
			} else {
				if (getKeyDown(KeyCode.KEY_Z)) {
					loadProgram(hist.undo());
				}
				if (getKeyDown(KeyCode.KEY_Y)) {
					loadProgram(hist.redo());
				}
			}
		}
	}

	/**
	 * Snapshot taken before the drag changes anything, so one undo returns to this state;
	 * unchanged code adds no entry.
	 */
	private void dragStart(final int x, final int y, final boolean copy) {
		final String state = view.makeCode();
		if (!hist.getState().equals(state)) {
			hist.addHistory(state);
		}

		final Component c = rootLayout.getClickedComponent(x, y);
		// テキスト入力中であればなにもしない
		if (textInput != null && textInput.getLabel() == c) {
			return;
		}
		// A left press on a bare pane starts panning it; a right press there does nothing.
		if (c == paletteScroll || c == programScroll) {
			if (!copy) {
				draggingScroll = (ScrollLayout) c;
			}
			return;
		}
		if (c instanceof Label) {
			// ラベルのコピーはできない
			final ProgramBlock inputBlock = view.findBlockByLabel(c);
			if (inputBlock != null) { // ブロックの中身のラベルを拾った時しか効かない
				textInput = new BlockTextInput(inputBlock, (Label) c);
				textInput.setCloseFunc(() -> textInput = null);
				setActiveComponent(textInput);
			}
			return;
		}
		// Palette samples give fresh blocks from their maker. Anything else goes to the view's
		// pickBlock, whose flag is true for a move and false for a copy.
		if (palette.getMaker(c) != null) {
			draggingBlocks = palette.getMaker(c).make();
			fromPalette = true;
		} else {
			// 連鎖ブロックを拾う
			draggingBlocks = view.pickBlock(c, !copy);
			// コピー時は、一旦parseCopy()で変換して貼り付け、そのブロックをpickBlockする
			if (copy && draggingBlocks != null) {
				// The picked blocks are written back to source, the first with getCode and the
				// rest with getCodeAsSentence on new lines, then parsed, converted and appended.
				// The duplicates are then picked by the range from the old size to the new, e.g.
				// 10 to 13 when three blocks were added.
				final StringBuilder sb = new StringBuilder();
				sb.append(draggingBlocks[0].getCode());
				for (int i = 1; i < draggingBlocks.length; i++) {
					sb.append("\n" + draggingBlocks[i].getCodeAsSentence());
				}
				try {
					final int size = view.getSize();
					final ProgramBlock pb = ProgramCompiler.parseCopy(sb.toString()).convert(uiDisplay, this);
					if (pb != null) {
						view.addBlock(pb);
					}
					draggingBlocks = view.pickBlock(size, view.getSize(), true);
					isCopy = true;
				} catch (final CompileException e) {
					e.printStackTrace();
				}
			}
			fromPalette = false;
		}
		// 持っているブロック郡をoverlayに追加・変形する
		if (draggingBlocks != null) {
			// Re-indents from zero, each block taking the next indent given by the one before, so
			// nesting keeps its shape in the overlay.
			draggingBlocks[0].setIndent(0);
			draggingBlockComponents.add(draggingBlocks[0].getComponent());
			for (int i = 1; i < draggingBlocks.length; i++) {
				draggingBlocks[i].setIndent(draggingBlocks[i - 1].getNextIndent());
				draggingBlockComponents.add(draggingBlocks[i].getComponent());
			}
		}
	}

	private void dragging(final int x, final int y) {
		if (draggingBlocks != null) {
			view.dropBlock(draggingBlocks, x, y, false, programScroll.getClickedComponent(x, y) != null);
		}
	}

	private void dragEnd(final int x, final int y) {
		if (draggingScroll != null) {
			draggingScroll = null;
		}
		// Over the program pane the drop is committed and palette blocks also get linked. Moved
		// blocks released elsewhere have onRemoved called on the first, while palette and copied
		// blocks are only cleared from the overlay.
		if (draggingBlocks != null) {
			if (programScroll.getClickedComponent(x, y) != null) {
				view.dropBlock(draggingBlocks, x, y, true, true);
				if (fromPalette) {
					view.addLink(draggingBlocks);
				}
			} else if (!fromPalette && !isCopy){
				draggingBlocks[0].onRemoved();
			}
			draggingBlocks = null;
			isCopy = false;
			draggingBlockComponents.clear();
		}
		final String state = view.makeCode();
		if (!hist.getState().equals(state)) {
			hist.addHistory(state);
		}
	}

	@Override
	protected void onMouseMove(float x, float y) {
		if (draggingScroll != null) {
			draggingScroll.scroll((int) x, (int) y);
		}
	}

	@Override
	protected void onMouseAction(final int button, final Action action, final int mouseX, final int mouseY) {
		// Starts only when nothing is held, no menu is open and the button is left (move) or right
		// (copy). dragging runs at once so the preview shows on the same event.
		if (draggingBlocks == null && (action == Action.PRESS) && (button == 0 || button == 1) && !isInMenu()) {
			dragStart(mouseX, mouseY, button == 1);
			dragging(mouseX, mouseY);
		}
		// Only a left release ends a drag, so blocks taken with the right button stay held until
		// the left button is released.
		if ((action == Action.RELEASE) && button == 0) {
			dragEnd(mouseX, mouseY);
		}
	}

	@Override
	protected boolean isUpdated() {
		return !savedState.equals(view.makeCode());
	}

}
