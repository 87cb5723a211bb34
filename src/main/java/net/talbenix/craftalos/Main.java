/*
 * Command-line entry point. It reads option pairs into static fields, the shared config and a
 * RoomConfig, then checks that a mode is chosen and that modes needing a machine have a file name.
 * Modes with useGL launch the windowed application, which registers sounds and starts at
 * StartMode. The other modes start a lobby server, a game server client, or both. reset restores
 * the room and mission fields that later code reads.
 */
package net.talbenix.craftalos;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.craftalos.system.server.GameServerClient;
import net.talbenix.craftalos.system.server.LobbyServer;
import net.talbenix.craftalos.system.title.RoomConfig;
import net.talbenix.craftalos.system.start.StartMode;
import net.talbenix.glui.display_lwjgl.GLMain;
import net.talbenix.glui.sound.AudioSystem;
import net.talbenix.glui.system.DialogBuilder;
import net.talbenix.glui.system.GluiApplication;
import net.talbenix.glui.system.utils.FileUtils;
import net.talbenix.glui.system.utils.MenuManager;
import net.talbenix.glui.system.utils.TextureLoader;
import net.talbenix.glui.ui.ButtonLayout;
import net.talbenix.glui.ui.NineSliceImage;

public class Main {

    public static final String VERSION = "\u03b21.4.0";

    /**
     * useGL decides whether main launches a window or runs the headless server path.
     */
    public enum Mode {
        TITLE(true),
        EDIT(true),
        PROGRAM(true),
        TEST(true),
        PLAY(true),
        JOIN(true),
        HOST(false),
        SERVER(false),
        HOST_PLAY(true),
        HOST_SERVER(false),
        CAMERA(true);

        private final boolean useGL;

        private Mode(boolean useGL) {
            this.useGL = useGL;
        }
    }

    /**
     * One shared config: it is handed to GluiApplication and StringManager first, then changed by
     * -f and -s before launch.
     */
    private static final CraftalosConfig CONFIG = new CraftalosConfig();
    /**
     * Stays TITLE unless -m picks another mode.
     */
    private static Mode mode = Mode.TITLE;
    public static String certFile;
    public static char[] certPass;
    public static String room;
    public static String missionID, returnMessage;

    /**
     * Called at startup before options are parsed, so a -r value overrides "auto".
     */
    public static void reset() {
        room = "auto";
        missionID = null;
        returnMessage = null;
    }

    public static void main(String[] args) {

        // Only checked as the first argument, and before the pair check, because "-v" alone is an
        // odd count.
        if (args.length > 0 && args[0].equals("-v")) {
            System.out.println("Craftalos " + VERSION);
            return;
        }
        // Options come in name/value pairs; for example "-m host -p" has three arguments and
        // prints usage.
        if ((args.length % 2) != 0) {
            System.out.print("-----------------------------------------------------\n"
                + "usage:\n"
                + "-----------------------------------------------------\n"
                + " -m       mode select\n"
                + "          [title, host, server, hostServer]\n"
                + " -a       address\n"
                + " -p       port\n"
                + " -r       room\n"
                + " -f       machine name\n"
                + " -map     map\n"
                + " -s       UI scale\n"
                + " -pub     is public\n"
                + "          [true, false]\n"
                + "-----------------------------------------------------\n"
                + " -v       show version\n"
                + "-----------------------------------------------------\n");
            return;
        }

        // Created before parsing, so later option setters act on a config the application already
        // holds.
        GluiApplication application = new GluiApplication(CONFIG);
        StringManager.loadLang(CONFIG);
        reset();
        RoomConfig roomConfig = new RoomConfig();

        String address = null;
        int port = 0;
        boolean ssl = false;
        // Steps by two; the even-count check above ensures args[i + 1] exists.
        for (int i = 0; i < args.length; i += 2) {
            String opt = args[i];
            String value = args[i + 1];
            switch (opt) {
            case "-m":
                // An unrecognised mode stops startup; setMode already printed why.
                if (!setMode(value)) {
                    return;
                }
                break;
            case "-a":
                address = value;
                break;
            case "-p":
                // A non-numeric port throws NumberFormatException; without -p the port stays 0.
                port = Integer.parseInt(value);
                break;
            case "-r":
                room = value;
                break;
            case "-f":
                CONFIG.setFileName(value);
                break;
            case "-map":
                roomConfig.setMap(value);
                break;
            case "-s":
                CONFIG.setUiScale(Double.parseDouble(value));
                break;
            case "-pub":
                // parseBoolean is true only for "true" in any case, so any other value gives
                // "private".
                roomConfig.setIsPublic(Boolean.parseBoolean(value) ? "public" : "private");
                break;
            case "-ssl":
                ssl = Boolean.parseBoolean(value);
                break;
            case "-certFile":
                certFile = value;
                break;
            case "-certPass":
                certPass = value.toCharArray();
                break;
            case "-os":
                // accepted but ignored
                break;
            default:
                // Stops before anything launches, although options read before it were already
                // applied.
                System.err.println("unknown option: '" + opt + "'");
                return;
            }
        }

        if (mode == null) {
            System.err.println("mode is not selected");
            return;
        }
        // These modes need a machine file name, from -f or already set on CONFIG.
        if ((mode == Mode.TEST || mode == Mode.PLAY || mode == Mode.JOIN || mode == Mode.HOST_PLAY || mode == Mode.EDIT || mode == Mode.PROGRAM) && CONFIG.getFileName() == null) {
            System.err.println("machine is not selected");
            return;
        }

        // Window path; useGL is false only for HOST, SERVER and HOST_SERVER.
        if (mode.useGL) {
            BufferedImage tex;
            try {
                // The texture is read from res/tex.png under APP_DIR; if it fails, a message is
                // printed and the process exits with status 0.
                tex = ImageIO.read(new File(FileUtils.APP_DIR + "res/tex.png"));
            } catch (IOException e) {
                System.err.println("テクスチャが読み込めませんでした");
                System.exit(0);
                return;
            }
            // The factories are set before launch, so menus and dialogs built later use these
            // images.
            MenuManager.setButtonFactory((display) -> new ButtonLayout(display, TextureEnum.UI_BUTTON.getAsInfo(), 24));
            DialogBuilder.setBGFactory((display) -> new NineSliceImage(display, TextureEnum.UI_WINDOW.getAsInfo(), 24, 0xAAAAFFFF));
            application.setTitle("Craftalos " + VERSION)
                       .setIcon(getIcon())
                       .setTexture(TextureLoader.load(tex, CONFIG.getFontName()))
                       .setALUnit(0.02f)
                       .setFirstMode(game -> {
                           // Sounds are registered before the start screen is created.
                           loadSounds(game.getAudioSystem());
                           game.setTextureUnitSize(0, 128);
                           // StartMode is the first screen, and it is created only after the
                           // sounds are registered.
                           return new StartMode(game);
                       })
                       .launch();
        } else {
            // HOST_SERVER runs both branches: first the lobby server, then a game server client
            // using the same port and ssl flag.
            if (mode == Mode.SERVER || mode == Mode.HOST_SERVER) {
                new LobbyServer(port, true, ssl);
            }
            if (mode == Mode.HOST || mode == Mode.HOST_SERVER) {
                new GameServerClient(roomConfig, address, port, ssl);
            }
        }
    }

    /**
     * Each SoundEnum receives the id returned by registerSound; getFile is resolved as a resource
     * relative to the enum's class.
     */
    private static void loadSounds(AudioSystem audioSystem) {
        for (SoundEnum sound : SoundEnum.values()) {
            sound.setId(audioSystem.registerSound(sound.getClass().getResourceAsStream(sound.getFile())));
        }
    }

    /**
     * Returns null on failure after printing the stack trace, so a missing icon does not stop
     * startup.
     */
    private static BufferedImage getIcon() {
        try {
            return ImageIO.read(new File(FileUtils.APP_DIR + "res/icon.png"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false for any other value and leaves mode unchanged.
     */
    private static boolean setMode(String value) {
        switch (value) {
        case "title":
            mode = Mode.TITLE;
            return true;
        case "host":
            mode = Mode.HOST;
            return true;
        case "server":
            mode = Mode.SERVER;
            return true;
        case "hostServer":
            mode = Mode.HOST_SERVER;
            return true;
        default:
            System.out.println("unknown mode: '" + value + "'");
            return false;
        }
    }

    /**
     * Only sets GLMain.shouldExit; nothing in this method stops the program itself.
     */
    public static void exit() {
        GLMain.shouldExit = true;
    }
}
