/*
 * Loads the title screen's shipped layout XML, menu pages and mission data and checks them against
 * what the views expect. assertLayout parses a layout with GluiXMLLayoutParser and checks the type
 * of each named component. open builds a MenuManager whose getters all report 0.5 before the page
 * loads, so every form and slider should show that value. Both menu directories are checked the
 * same way. The mission test clears saved progress, then checks which missions open and when.
 */
package net.talbenix.craftalos.system.title;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.talbenix.craftalos.EditModeKeyConfig;
import net.talbenix.craftalos.mission.Mission;
import net.talbenix.craftalos.mission.MissionData;
import net.talbenix.glui.system.utils.GluiXMLLayoutParser;
import net.talbenix.glui.system.utils.MenuManager;
import net.talbenix.glui.system.utils.TextureLoader;
import net.talbenix.glui.ui.ButtonLayout;
import net.talbenix.glui.ui.Label;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.GridLayout;
import net.talbenix.ui.layout.ScrollLayout;
import net.talbenix.ui.layout.TileLayout;

/** The title screen's shipped files hold what its views look up. */
public class TitleResourcesTest {
	/**
	 * A fixed 1280 by 720 display at scale 1, public so other tests can share it.
	 */
	public static final DisplayInfo DISPLAY = new DisplayInfo() {
		public int getWidth() { return 1280; }
		public int getHeight() { return 720; }
		public double getScale() { return 1; }
	};

	/** Labels need the glyph table, which the atlas build fills. */
	@BeforeAll
	public static void loadFont() {
		// The image is blank, so only the build's side effects matter here, not any picture.
		TextureLoader.load(new BufferedImage(1024, 1024, BufferedImage.TYPE_INT_ARGB), null);
	}

	public static void assertLayout(Class<?> of, String file, Map<String, Class<?>> names) {
		// parseOrElse turns any parse failure into null, which assertNotNull then reports with the
		// file name.
		Component root = new GluiXMLLayoutParser().parseOrElse(DISPLAY, of.getResourceAsStream(file), () -> null);
		assertNotNull(root, file);
		// assertInstanceOf also fails on null, so a missing name fails as well as a wrong type.
		names.forEach((name, type) -> assertInstanceOf(type, root.getComponentByName(name), file + ": " + name));
	}

	@Test
	void eachTitleLayoutHoldsTheNamesItsViewCasts() {
		// Map.ofEntries because this check has twelve names, more than the ten pairs Map.of
		// accepts.
		assertLayout(TitleMode.class, "title_mode_layout.xml", Map.ofEntries(Map.entry("title-label", Label.class),
				Map.entry("content-frame", Layout.class), Map.entry("garage-label", Label.class),
				Map.entry("mission-label", Label.class), Map.entry("free-label", Label.class),
				Map.entry("setting-label", Label.class), Map.entry("quit-label", Label.class),
				Map.entry("garage-button", ButtonLayout.class), Map.entry("mission-button", ButtonLayout.class),
				Map.entry("free-button", ButtonLayout.class), Map.entry("setting-button", ButtonLayout.class),
				Map.entry("quit-button", ButtonLayout.class)));
		assertLayout(TitleMode.class, "garage_view_layout.xml", Map.of("machine-scroll", ScrollLayout.class,
				"machine-grid", GridLayout.class, "edit-label", Label.class, "program-label", Label.class,
				"test-label", Label.class, "edit-button", ButtonLayout.class, "program-button", ButtonLayout.class,
				"test-button", ButtonLayout.class));
		assertLayout(TitleMode.class, "mission_map_view_layout.xml", Map.of("machine-name-label", Label.class,
				"mission-detail-frame", Layout.class, "mission-map-tiles", TileLayout.class));
		assertLayout(TitleMode.class, "mission_detail_layout.xml", Map.of("title-label", Label.class,
				"map-label", Label.class, "description-label", Label.class, "clear-image-frame", Layout.class));
		assertLayout(TitleMode.class, "free_play_view_layout.xml",
				Map.of("free-play-frame", Layout.class, "machine-name-label", Label.class));
		assertLayout(TitleMode.class, "setting_view_layout.xml", Map.of("setting-frame", Layout.class));
	}

	private static MenuManager open(String path, List<String> getters) {
		MenuManager menu = new MenuManager(DISPLAY);
		// Getters are registered before set loads the page, since the checks below expect forms
		// and sliders to show 0.5.
		getters.forEach(g -> menu.setGetter(g, e -> "0.5"));
		menu.set(path);
		return menu;
	}

	@Test
	void bothMenuTreesHoldEveryFormAndSliderTheViewsUse() {
		// Each key name gets a $ prefix, the form name looked up on the keys page.
		List<String> keys = new EditModeKeyConfig().getKeySet().stream().map(k -> "$" + k).collect(Collectors.toList());
		for (String dir : List.of("/net/talbenix/craftalos/system/title/menu/", "/net/talbenix/craftalos/system/title/menu_jp/")) {
			List<String> volumes = List.of("$volume_bgm", "$volume_se", "$volume_ui", "$volume_voice");
			MenuManager sound = open(dir + "sound.md", volumes);
			volumes.forEach(v -> assertNotNull(sound.getSlider(v), dir + v));
			// The getter's "0.5" should become slider position 0.5.
			assertEquals(0.5, sound.getSlider("$volume_se").getPos(), 1e-9, "sliders show the current value");
			assertEquals("0.5", open(dir + "display.md", List.of("$ui_scale")).getForm("$ui_scale").getText());
			// The keys page gets a getter for every key form plus one for the mouse sensitivity
			// slider.
			MenuManager keyPage = open(dir + "keys.md", java.util.stream.Stream.concat(keys.stream(),
					java.util.stream.Stream.of("$mouse_sensitivity")).collect(Collectors.toList()));
			keys.forEach(k -> assertNotNull(keyPage.getForm(k), dir + k));
			assertNotNull(keyPage.getSlider("$mouse_sensitivity"));
			MenuManager lan = open(dir + "play_lan.md", List.of("$addr", "$port"));
			// $room must exist as a form even though no getter is set for it.
			List.of("$addr", "$port", "$room").forEach(f -> assertNotNull(lan.getForm(f), dir + f));
			List<String> room = List.of("$mode", "$player_num", "$map", "$damage", "$aircraft", "$is_public");
			MenuManager create = open(dir + "play_room_create.md", room);
			room.forEach(f -> assertNotNull(create.getForm(f), dir + f));
			assertNotNull(open(dir + "play_room_id_join.md", List.of()).getForm("$room_id"));
			// the first pages only link to the others, so they parse before any getter exists
			open(dir + "settings.md", List.of());
			open(dir + "play.md", List.of());
			// the editor's rename menu needs its form (EditMode reads it)
			String game = dir.replace("system/title/menu", "game/system/menu");
			assertEquals("0.5", open(game + "rename.md", List.of("$name")).getForm("$name").getText());
		}
	}

	@Test
	void theShippedMissionsUnlockInOrder() {
		// progress saved by an earlier run beside the build is set aside
		List.of("mt1", "m1").forEach(id -> MissionData.getMission(id).orElseThrow().setState(false));
		// With progress cleared, getMissions is expected to list only the tutorial.
		List<Mission> open = MissionData.getMissions().collect(Collectors.toList());
		assertEquals(1, open.size(), "only the tutorial is open at first");
		assertTrue(open.get(0).isTutorial());
		assertTrue(MissionData.isTutorialRemains());
		Mission next = MissionData.getMission("m1").orElseThrow();
		assertFalse(next.isPremiseAcceptable());
		// Clearing the tutorial should make m1 acceptable, end the tutorial, and give 50 percent
		// completion.
		open.get(0).setState(true);
		try {
			assertTrue(next.isPremiseAcceptable());
			assertFalse(MissionData.isTutorialRemains());
			assertEquals(50, MissionData.getCompletePercent());
		} finally {
			// Reset in finally so this run leaves no tutorial progress set.
			open.get(0).setState(false);
		}
	}
}
