/*
 * Configures and starts a windowed application. Chained setters gather the title, icon, texture,
 * first mode and close callback, and launch runs the window with an OpenAL audio system, then
 * exits the JVM.
 */
package net.talbenix.glui.system;

import java.awt.image.BufferedImage;
import java.util.function.Function;

import lombok.SneakyThrows;
import net.talbenix.glui.display_lwjgl.GLMain;
import net.talbenix.glui.sound_lwjgl.ALAudioSystem;
import net.talbenix.glui.ui.Background;
import net.talbenix.ui.layout.ScrollLayout;

public class GluiApplication {
	private final GluiConfig config;
	private String title = "glui window";
	private BufferedImage icon;
	private BufferedImage texture;
	private Function<Game, GameMode> firstMode = game -> new GameMode(game, 60) {
		@Override
		protected void onFrame() {}
	};
	private Runnable onClose = () -> {};
	
	public GluiApplication(GluiConfig config) {
		this.config = config;
		// config.ini is read here, so its values apply before launch, and a parse error propagates
		// out of the constructor.
		config.load();
		ScrollLayout.setDefaultScrollBar(disp -> new Background(disp, 0x22));
	}
	
	@SneakyThrows
	public void launch() {
		try (ALAudioSystem as = new ALAudioSystem(config, false)) {
			// onClose runs after run returns, while the audio system is still open; System.exit
			// below ends the process even if other threads remain.
			new GLMain(config, title, icon, texture, as).run(firstMode);
			onClose.run();
		}
		System.exit(0);
	}
	
	public GluiApplication setTitle(String title) {
		this.title = title;
		return this;
	}
	
	public GluiApplication setIcon(BufferedImage icon) {
		this.icon = icon;
		return this;
	}
	
	public GluiApplication setTexture(BufferedImage texture) {
		this.texture = texture;
		return this;
	}
	
	public GluiApplication setALUnit(float unit) {
		config.setAlUnit(unit);
		return this;
	}
	
	public GluiApplication setFirstMode(Function<Game, GameMode> mode) {
		this.firstMode = mode;
		return this;
	}
	
	public GluiApplication setOnClose(Runnable onClose) {
		this.onClose = onClose;
		return this;
	}
	
}
