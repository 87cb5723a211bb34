/*
 * Saves settings while the default locale writes decimals with a comma, then loads them into a new
 * config and expects the same numbers; the user's config file and locale are restored afterwards.
 */
package net.talbenix.craftalos;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import net.talbenix.glui.system.utils.FileUtils;

class CraftalosConfigTest {
	@Test
	void settingsSavedWhereCommasMarkDecimalsLoadBack() throws Exception {
		Path file = Path.of(FileUtils.APP_DIR, "config.ini");
		// Read first so the finally block can put the file back byte for byte, or delete it if
		// this test created it.
		byte[] before = Files.exists(file) ? Files.readAllBytes(file) : null;
		Locale locale = Locale.getDefault();
		// Under the German locale, locale-sensitive formatting writes 1.5 as 1,5.
		Locale.setDefault(Locale.GERMANY);
		try {
			CraftalosConfig config = new CraftalosConfig();
			config.setVolumeBgm(0.25f);
			config.setUiScale(1.5);
			config.save();
			CraftalosConfig loaded = new CraftalosConfig();
			loaded.load();
			assertEquals(0.25f, loaded.getVolumeBgm());
			assertEquals(1.5, loaded.getUiScale());
		} finally {
			Locale.setDefault(locale);
			if (before == null) Files.delete(file);
			else Files.write(file, before);
		}
	}
}
