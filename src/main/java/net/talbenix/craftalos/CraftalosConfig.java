/*
 * Holds the user settings (audio volumes, mouse sensitivity, language, chosen machine file, local
 * address and port, lobby host name and edit-mode key bindings) and turns them into key=value
 * lines for the GluiConfig base class. saveParams writes this class's section, then the key
 * bindings sorted by name, then hands the same builder to the superclass. loadParam matches each
 * name read back, sends names starting with "key_" to the shared EditModeKeyConfig and passes
 * anything else up. A setting that is never passed to loadParam keeps its field default.
 */
package net.talbenix.craftalos;

import java.util.Locale;

import net.talbenix.glui.system.GluiConfig;
import net.talbenix.glui.system.OperationEvent;

public class CraftalosConfig extends GluiConfig {

    public static final boolean PROTECT_SAMPLES = true;

    public static final int TEXTURE_UNIT_SIZE = 128;
    public static final String SERVER_NAME = "lobby.example";
    public static final int SERVER_PORT = 51525;

    public static final int MAX_WEIGHT = 750;

    /**
     * Volumes are saved with two decimals, so a value of 0.157 is written as "0.16" and reads back
     * as 0.16.
     */
    private float volumeBgm = 0.5f;
    private float volumeSe = 0.15f;
    private float volumeVoice = 0.5f;
    /**
     * Defaults to the JVM default locale's language code until a saved "language" line replaces
     * it.
     */
    private String language = Locale.getDefault().getLanguage();
    /**
     * Null means no machine is chosen; saveParams then omits the line, so a reload leaves it null.
     */
    private String fileName = null;
    private String localAddress = "";
    private int localPort = SERVER_PORT;
    /** The online lobby's host name; the port is SERVER_PORT. */
    private String serverName = SERVER_NAME;

    private float mouseSensitivity = 1.0f;

    /**
     * Final, and the same instance is filled by loadParam and returned by the getter, so any
     * holder of it sees loaded bindings.
     */
    private final EditModeKeyConfig editModeKeyConfig = new EditModeKeyConfig();

    @Override
    protected void saveParams(StringBuilder sb) {
        sb.append("[craftalos_config]\n");
        // Locale.ROOT forces '.' as the decimal mark so Float.parseFloat in loadParam can read it
        // back; under a comma locale "0,50" would throw NumberFormatException.
        sb.append(String.format(Locale.ROOT, "volume_bgm=%.2f\n", getVolumeBgm()));
        sb.append(String.format(Locale.ROOT, "volume_se=%.2f\n", getVolumeSe()));
        sb.append(String.format(Locale.ROOT, "volume_voice=%.2f\n", getVolumeVoice()));
        sb.append(String.format(Locale.ROOT, "mouse_sensitivity=%.2f\n", getMouseSensitivity()));
        // No Locale.ROOT here, but %s and %d (below) do not depend on a decimal separator.
        sb.append(String.format("language=%s\n", getLanguage()));
        if (getFileName() != null) {
            sb.append(String.format("fileName=%s\n", getFileName()));
        }
        sb.append(String.format("localAddress=%s\n", getLocalAddress()));
        sb.append(String.format("localPort=%d\n", getLocalPort()));
        sb.append(String.format("serverName=%s\n", getServerName()));
        sb.append("\n");
        // Sorting gives a stable line order, since HashMap iteration order is arbitrary; each
        // value is the enum constant name, which loadParam turns back into a KeyCode with valueOf.
        editModeKeyConfig.getKeySet().stream().sorted().forEach(
            name -> sb.append(String.format("%s=%s\n", name, editModeKeyConfig.getKey(name).name())));
        sb.append("\n");
        super.saveParams(sb);
    }

    @Override
    protected void loadParam(String param, String value) {
        // Each matched case returns, so a known name never reaches the "key_" check or the
        // superclass.
        switch (param) {
        case "volume_bgm":
            // A malformed number throws NumberFormatException out of loadParam.
            setVolumeBgm(Float.parseFloat(value));
            return;
        case "volume_se":
            setVolumeSe(Float.parseFloat(value));
            return;
        case "volume_voice":
            setVolumeVoice(Float.parseFloat(value));
            return;
        case "mouse_sensitivity":
            setMouseSensitivity(Float.parseFloat(value));
            return;
        case "language":
            setLanguage(value);
            return;
        case "fileName":
            setFileName(value);
            return;
        case "localAddress":
            setLocalAddress(value);
            return;
        case "localPort":
            setLocalPort(Integer.parseInt(value));
            return;
        case "serverName":
            setServerName(value);
            return;
        }
        // Any "key_" name is accepted, even one the constructor never set, and simply adds a
        // binding; a value that is not a KeyCode constant makes valueOf throw
        // IllegalArgumentException.
        if (param.startsWith("key_")) {
            editModeKeyConfig.setKey(param, OperationEvent.KeyCode.valueOf(value));
            return;
        }
        // Names not handled here go to GluiConfig, which is how base settings such as the UI scale
        // are read back.
        super.loadParam(param, value);
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public float getVolumeSe() {
        return volumeSe;
    }

    public void setVolumeSe(float volumeSe) {
        this.volumeSe = volumeSe;
    }

    public float getVolumeBgm() {
        return volumeBgm;
    }

    public void setVolumeBgm(float volumeBgm) {
        this.volumeBgm = volumeBgm;
    }

    public float getVolumeVoice() {
        return volumeVoice;
    }

    public void setVolumeVoice(float volumeVoice) {
        this.volumeVoice = volumeVoice;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public float getMouseSensitivity() {
        return mouseSensitivity;
    }

    public void setMouseSensitivity(float mouseSinsitivity) {
        this.mouseSensitivity = mouseSinsitivity;
    }

    public EditModeKeyConfig getEditModeKeyConfig() {
        return editModeKeyConfig;
    }
}
