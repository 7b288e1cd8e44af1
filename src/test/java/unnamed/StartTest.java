/*
 * Boots the game through Emulator.start, then checks its log, the texts read into ResManager and
 * the main menu's wrap-around. A second test feeds ConfigParser mixed CRLF and LF lines.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class StartTest {
	@Test
	public void loadsEveryPakEntryAndReachesTheMainMenu() throws Exception {
		Emulator.start();
		String log = Emulator.log();
		// Counts the files in src/main/pak, so the pack line must report exactly that many.
		int entries = new File("src/main/pak").list().length;
		assertTrue(log, log.contains("Logo 0 showed"));
		assertTrue(log, log.contains("Opening pack... ok: " + entries + " files"));
		assertTrue(log, log.contains("Closing pack... ok."));
		assertTrue(log, log.contains("MEMORY USAGE > "));
		// Any "Not found" text in the log fails the test, whatever printed it.
		assertTrue(log, !log.contains("Not found"));
		assertEquals("continue", ResManager.continueText);
		assertEquals("exit", ResManager.exitText);
		assertTrue(ResManager.kate.isPlayer);
		// six items from the texts: the pointer wraps from the sixth to the first
		GameController.mainMenu.setSelected(5);
		GameController.mainMenu.selectNext();
		assertEquals(0, GameController.mainMenu.selected);
	}

	@Test
	public void configValuesKeepTheirLastCharacterWithAnyLineEnd() {
		// The last value, last=8, has no line end after it.
		ConfigParser cfg = new ConfigParser("[a]\r\nsize=16\r\n[b]\nname=kate\nlast=8".getBytes());
		assertEquals(16, cfg.getInt("size", "a"));
		assertEquals("kate", cfg.getString("name", "b"));
		assertEquals(8, cfg.getInt("last", "b"));
	}
}
