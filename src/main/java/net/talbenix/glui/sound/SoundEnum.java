package net.talbenix.glui.sound;

/**
 * The engine's own sounds, maps each to an .ogg resource path. SoundManager registers every
 * constant when the audio system starts and stores the buffer id here.
 */
public enum SoundEnum {
	CLICK("/glui/click.ogg");

	private final String file;
	private int id;

	private SoundEnum(String file) {
		this.file = file;
	}

	public String getFile() {
		return file;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
