/*
 * Base for game modes that share one screen frame: a root holding either the main layout alone or
 * a tab strip above it, a message board at the bottom left, and a menu overlay that Escape
 * toggles. The constructor wires these together. The overridden addUI and removeUI redirect
 * subclass components into the main layout instead of the root, so subclasses sit beneath the tabs
 * without handling them. Tab buttons and the menu's quit entry both go through setMode, which
 * builds the target mode, passing the config's file name for the edit, program and test modes.
 * Message board and menu changes happen while holding the uiDisplay lock.
 */
package net.talbenix.craftalos.game.system;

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

/**
 * Abstract class of mode which plays game.
 */
public abstract class GamePlayMode extends GameMode {
    /**
     * Full-screen centring container with a translucent black backdrop; its contents are replaced
     * each time a menu opens, and it is attached to the main layout only while a menu is shown.
     */
    private final Layout menuLayout;
    private final MessageBoard messageBoard;
    /**
     * Target of the overridden addUI, addUI(int, Component) and removeUI; in tab mode it sits
     * below the tab strip, otherwise it is added straight to the root.
     */
    private final Layout mainLayout;
    /**
     * When true the pointer stays visible; when false it is shown only while a menu is open.
     */
    private final boolean pointer;

    /**
     * 
     * @param game     game object
     * @param pointer  true to be always visible pointer
     * @param showTab  true to display tab
     * @param tabSelfMode mode name of this on tab selection, dummy if null
     */
    protected GamePlayMode(Game game, int fps, boolean pointer, boolean showTab, Main.Mode tabSelfMode) {
        super(game, fps);
        menuLayout = new CenterLayout(uiDisplay);
        messageBoard = new MessageBoard(uiDisplay, 24, 10);
        // main layout, which receives the UI added by addUI
        mainLayout = new FrameLayout(uiDisplay);
        this.pointer = pointer;
        showPointer(pointer);
        menuLayout.setBackground(new Background(
                uiDisplay,
                UIColor.TRANSPARENT_BLACK,
                UIColor.NONE,
                0
        ));
        {
            // setup message board UI
            AlignmentLayout l = new AlignmentLayout(uiDisplay);
            // The wrapper is registered through the overridden addUI, so it lands inside
            // mainLayout; mainLayout is assigned above, which is why it must exist before this
            // block runs.
            messageBoard.getComponent().setMargin(30);
            l.add(messageBoard.getComponent());
            l.setHorizontalAlign(messageBoard.getComponent(), AlignmentLayout.HORIZONTAL_LEFT);
            l.setVerticalAlign(messageBoard.getComponent(), AlignmentLayout.VERTICAL_BOTTOM);
            // register
            addUI(l);
        }
        // Both branches attach mainLayout with super.addUI so it goes into the root rather than
        // into itself; with tabs that happens inside makeTabUI.
        if (showTab) {
            makeTabUI(tabSelfMode);
        } else {
            super.addUI(mainLayout);
        }
    }

    /**
     * 
     * @return main menu UI component
     */
    protected Component makeMenuItems() {
        // A new menu is built on every open, from a markdown file under the language's menu path,
        // and its close and quit entries are wired by listener name.
        MenuManager menu = new MenuManager(uiDisplay);
        menu.set(StringManager.lang.gameMenuPath() + "menu.md");
        menu.setListener("close", t -> showMenu(false));
        menu.setListener("quit", t -> setMode(Main.Mode.TITLE));
        return menu.getComponent();
    }

    /**
     * A null mode leaves all three tabs enabled, since mode != X is then true for each; otherwise
     * the tab of the current mode is disabled.
     */
    private void makeTabUI(Main.Mode mode) {
        VerticalLinearLayout vl = new VerticalLinearLayout(uiDisplay, 0);
        super.addUI(vl);

        HorizontalLinearLayout hl = new HorizontalLinearLayout(uiDisplay, 7);
        hl.setPadding(3);
        hl.setPaddingBottom(0);
        hl.setBackground(new Background(
                uiDisplay,
                UIColor.ASH,
                UIColor.NONE,
                0
        ));
        addTabButton(hl, StringManager.lang.modeEdit(), mode != Main.Mode.EDIT, Main.Mode.EDIT);
        addTabButton(hl, StringManager.lang.modeProgram(), mode != Main.Mode.PROGRAM, Main.Mode.PROGRAM);
        addTabButton(hl, StringManager.lang.modeTest(), mode != Main.Mode.TEST, Main.Mode.TEST);

        vl.add(hl);
        vl.add(mainLayout);
        // Setting Integer.MAX_VALUE as the minimum size makes the main layout ask for all the room
        // the vertical layout can give below the tabs.
        mainLayout.setMinWidth(Integer.MAX_VALUE);
        mainLayout.setMinHeight(Integer.MAX_VALUE);
    }

    private void addTabButton(Layout hl, String text, boolean enable, Main.Mode mode) {
        Label label = new Label(uiDisplay, 30, text);
        label.setAlign(Label.Align.CENTER);
        label.setWidth(128);

        ButtonLayout button = new ButtonLayout(uiDisplay, TextureEnum.UI_TAB_BUTTON_H.getAsInfo(), 24);
        button.setDisableColor(0x333388ff);
        button.setPaddingTop(6);
        button.add(label);
        // Clicking switches to the tab's mode through setMode, which turns the Main.Mode value
        // into a new mode object.
        button.setClickListener(() -> setMode(mode));
        button.setEnable(enable);
        hl.add(button);
    }

    /**
     * EDIT, PROGRAM and TEST each open the file name read from the game config, which is cast to
     * CraftalosConfig; a value with no case throws.
     */
    protected void setMode(Main.Mode mode) {
        switch (mode) {
            case TITLE: // go to title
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
     * Inserts at index 0 of the root, bypassing mainLayout and placing the component before
     * everything else registered there.
     */
    protected void addRootUI(Component c) {
        super.addUI(0, c);
    }

    @Override
    protected void addUI(Component c) {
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
        // Each frame the key is reported, the menu state flips, so one key both opens and closes
        // it.
        if (getKeyDownIgnoreMenu(OperationEvent.KeyCode.KEY_ESCAPE)) {
            // toggle menu visible
            showMenu(!isInMenu());
        }
        // Locked on uiDisplay like showMessage, so adding a message and updating the board never
        // interleave.
        synchronized (uiDisplay) {
            messageBoard.update();
        }
    }

    protected void showMessage(String message) {
        synchronized (uiDisplay) {
            messageBoard.add(message);
        }
    }

    /**
     * True builds a fresh menu from makeMenuItems; false passes null, which closes any open menu.
     */
    void showMenu(boolean b) {
        showMenu(b ? makeMenuItems() : null);
    }

    protected void showMenu(Component menu) {
        // Captured before setInMenu changes the flag, because it decides whether menuLayout must
        // be detached first.
        boolean wasInMenu = isInMenu();
        setInMenu(menu != null);
        showPointer(pointer || menu != null);
        synchronized (uiDisplay) {
            // Removing first means swapping one menu for another never leaves menuLayout added
            // twice.
            if (wasInMenu)
                // remove already registered component
                removeUI(menuLayout);
            if (menu != null) {
                menuLayout.clear();

                Layout l = new FrameLayout(uiDisplay, menu);
                l.setPadding(24);
                l.setPaddingBottom(48);
                l.setBackground(new NineSliceImage(
                        uiDisplay,
                        TextureEnum.UI_WINDOW.getAsInfo(),
                        24,
                        0xaaaaffff
                ));
                menuLayout.add(l);
                // Goes through the overridden addUI, so the overlay is added to mainLayout after
                // the content already registered there.
                addUI(menuLayout);
            }
        }
    }
}
