/*
 * Runs a layout preview tool: the editor UI is parsed from a bundled XML resource, and a
 * user-chosen XML layout file is parsed into its content frame. The frame's width and height can
 * be typed into two boxes. The open button shows a native file dialog and then loads the choice,
 * while the reload button parses the same file again. Every frame, the component under the mouse
 * is outlined and labeled through an overlay layout that is rebuilt from scratch. The file field
 * is the state shared by the dialog, the loader and both buttons.
 */
package net.talbenix.glui.test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

import net.talbenix.glui.system.Game;
import net.talbenix.glui.system.GameMode;
import net.talbenix.glui.system.GluiApplication;
import net.talbenix.glui.system.GluiConfig;
import net.talbenix.glui.system.utils.FileUtils;
import net.talbenix.glui.system.utils.GluiXMLLayoutParser;
import net.talbenix.glui.system.utils.TextureLoader;
import net.talbenix.glui.ui.Background;
import net.talbenix.glui.ui.ButtonLayout;
import net.talbenix.glui.ui.FrameBackground;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.TextInput;
import net.talbenix.ui.core.ClickListener;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.core.Rect;
import net.talbenix.ui.layout.AbsoluteLayout;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.nfd.NFDFilterItem;
import org.lwjgl.util.nfd.NativeFileDialog;

public class GluiLayoutEditer extends GameMode {

    private static final int FONT_SIZE = 24;

    private final Layout frame;
    private final AbsoluteLayout overlayLayout;
    private final Component overlayComponent;
    private final Label overlayLabel;
    private File file;

    /**
     * Passes a blank 1x1 image and the configured font name to the texture loader, and starts in
     * the editor mode.
     */
    public static void main(String... args) {
        GluiConfig config = new GluiConfig();
        new GluiApplication(config)
                .setTitle("glui Layout Editer")
                .setTexture(TextureLoader.load(
                        new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR),
                        config.getFontName()))
                .setFirstMode(game -> new GluiLayoutEditer(game))
                .launch();
    }

    public GluiLayoutEditer(Game game) {
        super(game, 60);

        // If the bundled layout cannot be parsed, a single solid Background stands in for it.
        Component base = new GluiXMLLayoutParser()
                .parseOrElse(
                        uiDisplay,
                        getClass().getResourceAsStream("editer_layout.xml"),
                        () -> new Background(uiDisplay, 0xFF00FFFF));
        addUI(base);

        // Each cast requires the editor layout to name a component of exactly this kind.
        ButtonLayout openButton = (ButtonLayout) base.getComponentByName("open-button");
        openButton.setClickListener(() -> {
            // A cancelled or failed dialog leaves file unchanged, so this reloads the earlier
            // file, or does nothing if none was chosen yet.
            showFileDialog();
            openFile();
        });
        ButtonLayout reloadButton = (ButtonLayout) base.getComponentByName("reload-button");
        reloadButton.setClickListener(this::openFile);

        frame = (Layout) base.getComponentByName("content-frame");
        frame.setBackground(new Background(uiDisplay, 0x008800FF));

        Label widthBox = (Label) base.getComponentByName("width-box");
        widthBox.setBackground(0x222222FF);
        widthBox.setClickListener(new ClickListener().setOnButton1Pressed((x, y) ->
                setActiveComponent(new TextInput(widthBox, () -> {
                    int width = frame.getRect().getWidth();
                    // Unparsable text keeps the current width; the value is then clamped to
                    // 1..10000 and written back, so "abc" keeps the width, "0" gives 1 and "25000"
                    // gives 10000.
                    try {
                        width = Integer.parseInt(widthBox.getText());
                    } catch (NumberFormatException e) {
                    }
                    width = Math.max(1, Math.min(width, 10000));
                    widthBox.setText(String.valueOf(width));
                    frame.setWidth(width);
                }))
        ));
        Label heightBox = (Label) base.getComponentByName("height-box");
        heightBox.setBackground(0x222222FF);
        heightBox.setClickListener(new ClickListener().setOnButton1Pressed((x, y) ->
                setActiveComponent(new TextInput(heightBox, () -> {
                    // Same rules as the width box, applied to the height.
                    int height = frame.getRect().getHeight();
                    try {
                        height = Integer.parseInt(heightBox.getText());
                    } catch (NumberFormatException e) {
                    }
                    height = Math.max(1, Math.min(height, 10000));
                    heightBox.setText(String.valueOf(height));
                    frame.setHeight(height);
                }))
        ));

        overlayLayout = (AbsoluteLayout) base.getComponentByName("overlay-layout");
        // Created once and re-added on every frame: a 2-pixel outline for the hovered component
        // and a partly transparent label that names it.
        overlayComponent = new FrameBackground(uiDisplay, 2, 0xFF0000FF);
        overlayLabel = new Label(uiDisplay, FONT_SIZE);
        overlayLabel.setBackground(0x00000088);
    }

    @Override
    protected void onFrame() {
        // Emptied every frame, so the overlay shows nothing unless a child of the frame is under
        // the mouse.
        overlayLayout.clear();
        Component c = frame.getVisibleComponentByPosition(getMouseX(), getMouseY());
        if (c != null && c != frame) {
            Rect rect = c.getRect();
            overlayLayout.add(overlayComponent);
            // The outline reaches one pixel past each side: a component at (10, 20) sized 50x30
            // gets an outline at (9, 19) sized 52x32.
            overlayLayout.setPlace(overlayComponent, rect.getX() - 1, rect.getY() - 1);
            overlayComponent.setWidth(rect.getWidth() + 2);
            overlayComponent.setHeight(rect.getHeight() + 2);
            overlayLabel.setText(String.format("%s \"%s\"",
                    c.getClass().getSimpleName(), c.getName() != null ? c.getName() : "--"));
            overlayLayout.add(overlayLabel);
            // The label sits 32 pixels right of the cursor and shows the class name, plus the
            // component name or -- when it has none.
            overlayLayout.setPlace(overlayLabel, getMouseX() + 32, getMouseY());
        }

        mainModel.callConfirmCoordinate();
    }

    @SuppressWarnings("resource")
    private void openFile() {
        if (file != null) {
            // Clearing first means a failed load leaves only the error message in the frame.
            frame.clear();
            try {
                String stageSrc = FileUtils.loadFromStream(new FileInputStream(file));
                frame.add(new GluiXMLLayoutParser().parse(uiDisplay, stageSrc));
            } catch (Exception e) {
                frame.add(new Label(uiDisplay, FONT_SIZE, e.getLocalizedMessage()));
            }
        }
    }

    private void showFileDialog() {
        // The dialog library is set up and shut down on each call, and the stack frame releases
        // the filter and path buffers when the try block ends.
        NativeFileDialog.NFD_Init();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            NFDFilterItem.Buffer filter = NFDFilterItem.malloc(1, stack);
            filter.get(0).name(stack.UTF8("XML layout")).spec(stack.UTF8("xml"));
            PointerBuffer outPath = stack.mallocPointer(1);
            int result = NativeFileDialog.NFD_OpenDialog(outPath, filter, (ByteBuffer) null);
            switch (result) {
                case NativeFileDialog.NFD_OKAY:
                    // The path is copied into a File before the native string is freed.
                    file = new File(outPath.getStringUTF8());
                    NativeFileDialog.NFD_FreePath(outPath.get(0));
                    break;
                // Cancel leaves file as it was; any other result only prints the library error.
                case NativeFileDialog.NFD_CANCEL:
                    break;
                default:
                    System.err.format("Error: %s\n", NativeFileDialog.NFD_GetError());
                    break;
            }
        }
        NativeFileDialog.NFD_Quit();
    }
}
