/*
 * Base for the game's screen modes that builds a shared UI shell: a bottom-left message board, an
 * optional row of tabs for switching between edit, program and test modes, a main frame, and a
 * menu overlay toggled with Escape. The addUI and removeUI overrides route every component,
 * including the message board and the overlay, into the main frame, while addRootUI and the
 * constructor's super calls place items in the root display instead. Mode switches go through
 * setMode, which builds the next mode from the file name in the game config. Message board and
 * menu changes are synchronized on uiDisplay.
 */
package net.talbenix.craftalos.system;

import net.talbenix.craftalos.CraftalosConfig;
import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.client.PlayMode;
import net.talbenix.craftalos.system.edit.EditMode;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.title.TitleMode;
import net.talbenix.glui.system.Game;
import net.talbenix.glui.system.GameMode;
import net.talbenix.glui.system.OperationEvent;
import net.talbenix.glui.system.utils.MenuManager;
import net.talbenix.glui.ui.Background;
import net.talbenix.glui.ui.ButtonLayout;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.MessageBoard;
import net.talbenix.glui.ui.NineSliceImage;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.AlignmentLayout;
import net.talbenix.ui.layout.CenterLayout;
import net.talbenix.ui.layout.FrameLayout;
import net.talbenix.ui.layout.HorizontalLinearLayout;
import net.talbenix.ui.layout.VerticalLinearLayout;

public abstract class GamePlayMode extends GameMode {
    /**
     * Dimmed overlay that centres the current menu window; it is reused, and cleared and refilled
     * each time a menu is shown.
     */
    private final Layout menuLayout;
    private final Layout mainLayout;
    private final MessageBoard messageBoard;
    /**
     * The mode's own pointer setting; showMenu falls back to it when a menu closes.
     */
    private final boolean pointer;

    protected GamePlayMode(Game game, int targetFps, boolean pointer, boolean showTab, Main.Mode mode) {
        super(game, targetFps);
        menuLayout = new CenterLayout(uiDisplay);
        messageBoard = new MessageBoard(uiDisplay, 24, 10);
        mainLayout = new FrameLayout(uiDisplay);
        this.pointer = pointer;
        showPointer(pointer);

        menuLayout.setBackground(new Background(uiDisplay, UIColor.TRANSPARENT_BLACK, UIColor.NONE, 0));
        AlignmentLayout layout = new AlignmentLayout(uiDisplay);
        messageBoard.getComponent().setMargin(30);
        layout.add(messageBoard.getComponent());
        layout.setHorizontalAlign(messageBoard.getComponent(), AlignmentLayout.HORIZONTAL_LEFT);
        layout.setVerticalAlign(messageBoard.getComponent(), AlignmentLayout.VERTICAL_BOTTOM);
        // This goes through the overridden addUI, so the message board sits inside mainLayout
        // rather than the root display.
        addUI(layout);
        // With tabs, mainLayout is placed under the tab row in a vertical root; without them it is
        // added directly to the root display.
        if(showTab) {
            makeTabUI(mode);
        }else {
            super.addUI(mainLayout);
        }
    }

    protected Component makeMenuItems() {
        MenuManager menu = new MenuManager(uiDisplay);
        // Menu content is loaded from a language-specific path; its "close" action hides the menu
        // and "quit" returns to the title mode.
        menu.set(StringManager.lang.gameMenuPath() + "menu.md");
        menu.setListener("close", args -> showMenu(false));
        menu.setListener("quit", args -> setMode(Main.Mode.TITLE));
        return menu.getComponent();
    }

    private void makeTabUI(Main.Mode mode) {
        VerticalLinearLayout rootLayout = new VerticalLinearLayout(uiDisplay, 0);
        super.addUI(rootLayout);

        HorizontalLinearLayout layout = new HorizontalLinearLayout(uiDisplay, 7);
        layout.setPadding(3);
        layout.setPaddingBottom(0);
        layout.setBackground(new Background(uiDisplay, UIColor.ASH, UIColor.NONE, 0));
        // Each tab is disabled for the mode already active, so a click only ever switches to a
        // different mode.
        addTabButton(layout, StringManager.lang.modeEdit(), mode != Main.Mode.EDIT, Main.Mode.EDIT);
        addTabButton(layout, StringManager.lang.modeProgram(), mode != Main.Mode.PROGRAM, Main.Mode.PROGRAM);
        addTabButton(layout, StringManager.lang.modeTest(), mode != Main.Mode.TEST, Main.Mode.TEST);
        rootLayout.add(layout);

        rootLayout.add(mainLayout);
        mainLayout.setMinWidth(Integer.MAX_VALUE);
        mainLayout.setMinHeight(Integer.MAX_VALUE);
    }

    private void addTabButton(Layout layout, String text, boolean enable, Main.Mode mode) {
        Label label = new Label(uiDisplay, 30, text);
        label.setAlign(Label.Align.CENTER);
        label.setWidth(128);
        ButtonLayout button = new ButtonLayout(uiDisplay, TextureEnum.UI_TAB_BUTTON_H.getAsInfo(), 24);
        button.setDisableColor(0x333388FF);
        button.setPaddingTop(6);
        button.add(label);
        button.setClickListener(() -> setMode(mode));
        button.setEnable(enable);
        layout.add(button);
    }

    /**
     * Maps a mode value to a factory for the next mode. EDIT, PROGRAM and TEST all open the file
     * named in the game config, and TITLE needs no file. Any other value throws.
     */
    protected void setMode(Main.Mode mode) {
        switch(mode) {
            case TITLE:
                setMode(game -> new TitleMode(game));
                break;
            case EDIT:
                setMode(game -> new EditMode(game, ((CraftalosConfig)getGame().getConfig()).getFileName()));
                break;
            case PROGRAM:
                setMode(game -> new ProgramMode(game, ((CraftalosConfig)getGame().getConfig()).getFileName()));
                break;
            case TEST:
                setMode(game -> PlayMode.TestPlay(game, ((CraftalosConfig)getGame().getConfig()).getFileName()));
                break;
            default:
                throw new RuntimeException("[Error] Mode : " + mode);
        }
    }

    /**
     * Inserts at index 0 of the root display, bypassing mainLayout, so the component is not moved
     * by the tab row or the main frame.
     */
    protected void addRootUI(Component c) {
        super.addUI(0, c);
    }

    @Override
    protected void addUI(Component c) {
        // Subclass UI goes into mainLayout rather than the root, so it stays below the tab row
        // when tabs are shown.
        mainLayout.add(c);
    }

    @Override
    protected void addUI(int i, Component c) {
        mainLayout.add(i, c);
    }

    @Override
    protected void removeUI(Component c) {
        mainLayout.remove(c);
    }

    @Override
    protected void onFrame() {
        // Escape toggles the menu: it opens the default menu when none is shown and closes
        // whatever menu is open.
        if(getKeyDownIgnoreMenu(OperationEvent.KeyCode.KEY_ESCAPE)) {
            showMenu(!isInMenu());
        }
        // The board is updated under the uiDisplay lock, the same one showMessage and showMenu
        // take, so a frame update cannot overlap an added message or a menu change.
        synchronized (uiDisplay) {
            messageBoard.update();
        }
    }

    protected void showMessage(String text) {
        synchronized (uiDisplay) {
            messageBoard.add(text);
        }
    }

    void showMenu(boolean show) {
        // true builds a fresh default menu each time; false passes null, which closes any open
        // menu.
        showMenu((show ? makeMenuItems() : null));
    }

    public void showMenu(Component menu) {
        // Read before setInMenu so the previous state decides whether the old overlay must be
        // removed.
        boolean wasInMenu = isInMenu();
        setInMenu(menu != null);
        // The pointer is forced visible while any menu is shown and returns to the mode's own
        // setting once the menu closes.
        showPointer(pointer || menu != null);

        synchronized(uiDisplay) {
            if(wasInMenu) {
                // Removing first lets one menu replace another without stacking overlays; with a
                // null menu this removal is the whole effect.
                removeUI(menuLayout);
            }
            if(menu != null) {
                // menuLayout is reused across calls, so clearing it drops the previous menu window
                // before the new one is added.
                menuLayout.clear();
                Layout frame = new FrameLayout(uiDisplay, menu);
                frame.setPadding(24);
                frame.setPaddingBottom(48);
                frame.setBackground(
                        new NineSliceImage(uiDisplay, TextureEnum.UI_WINDOW.getAsInfo(),
                                24, 0xAAAAFFFF));
                menuLayout.add(frame);
                addUI(menuLayout);
            }
        }
    }
}
