/*
 * Drives the emulated MIDlet from its main menu through Emulator. Before each test, renderMode is
 * forced back to 5 and any loaded level is dropped. A test then sets a menu's selection directly,
 * taps FIRE, and checks renderMode, the static OptionsStore, Gunman and SoundManager fields, or
 * pixels of the shared screen image. All tests share one MIDlet and its statics, so the tests that
 * depend on settings first write them with save() or set them by hand. Saved progress is read back
 * from the single record of the record store named "options".
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The main menu, options, pause menu and saved progress, keys in through the canvas. */
public class MenuTest {
	/**
	 * Indices of the main menu items as setSelected takes them. UP from 0 landing on 5 shows that
	 * EXIT is the last item.
	 */
	private static final int CONTINUE = 0, NEW_GAME = 1, OPTIONS = 2, HELP = 3, ABOUT = 4, EXIT = 5;

	/**
	 * start() boots the MIDlet only once, so a level left by an earlier test is unloaded and
	 * renderMode is set back to the main menu. One frame is painted so that the menu is drawn
	 * before any key arrives.
	 */
	@Before
	public void mainMenu() throws Exception {
		start();
		if (GameScene.player != null) GameCanvas.game.unloadLevel();
		GameController.renderMode = 5;
		frames(1);
	}

	/**
	 * Selecting by index avoids walking the pointer with keys, which
	 * upAndDownMoveThePointerAndWrap tests on its own; FIRE then acts on the chosen item.
	 */
	private static void open(int item) {
		GameController.mainMenu.setSelected(item);
		tap(FIRE);
	}

	/** True when some pixel of the h rows from y is not the black background. */
	private static boolean drawn(int y, int h) {
		// Reads a full-width band of h rows from y. The alpha byte is masked off, so any pixel
		// that is not black counts as drawn.
		int[] row = new int[GameCanvas.screenWidth * h];
		screen.getRGB(row, 0, GameCanvas.screenWidth, 0, y, GameCanvas.screenWidth, h);
		for (int px : row) if ((px & 0xffffff) != 0) return true;
		return false;
	}

	/**
	 * Stores a saved level and pistol flag through saveOptions, which the continue tests then read
	 * back through the menu.
	 */
	private static void save(int level, boolean pistol) {
		GameCanvas.game.loadSettings();
		OptionsStore.level = (byte) level;
		OptionsStore.hasPistol = pistol;
		GameCanvas.game.settings.saveOptions();
	}

	@Test
	public void upAndDownMoveThePointerAndWrap() {
		// The pointer wraps at both ends: UP from 0 goes to 5, and DOWN from 5 goes back to 0.
		GameController.mainMenu.setSelected(0);
		tap(UP);
		assertEquals(5, GameController.mainMenu.selected);
		tap(DOWN);
		assertEquals(0, GameController.mainMenu.selected);
		tap(DOWN);
		assertEquals(1, GameController.mainMenu.selected);
	}

	@Test
	public void continueWithNoSavedLevelStartsANewGame() throws Exception {
		// A saved level of 0 counts as no progress. Continue shows the loading text, reaches play
		// within five frames at level 1, and drops the saved pistol flag.
		save(0, true);
		open(CONTINUE);
		assertEquals(ResManager.loadingText, GameController.message);
		assertTrue(until(() -> GameController.renderMode == 1, 5));
		assertEquals(1, GameCanvas.game.getCurrentLevel());
		assertFalse(Gunman.hasPistol);
	}

	@Test
	public void continueRestartsTheSavedLevelWithItsWeapons() throws Exception {
		// With level 3 and the pistol saved, play resumes at level 3 with the pistol already
		// selected as weapon index 1.
		save(3, true);
		open(CONTINUE);
		assertTrue(until(() -> GameController.renderMode == 1, 5));
		assertEquals(3, GameCanvas.game.getCurrentLevel());
		assertTrue(Gunman.hasPistol);
		assertEquals(1, Gunman.weaponIndex);
	}

	@Test
	public void newGameAsksFirst() throws Exception {
		// New game asks first (renderMode 10). Choosing 1 returns to the main menu; choosing 0
		// starts level 1 without the pistol, even though level 4 was saved.
		save(4, true);
		open(NEW_GAME);
		assertEquals(10, GameController.renderMode);
		GameController.yesNoMenu.setSelected(1);
		tap(FIRE);
		assertEquals(5, GameController.renderMode);
		open(NEW_GAME);
		GameController.yesNoMenu.setSelected(0);
		tap(FIRE);
		assertTrue(until(() -> GameController.renderMode == 1, 5));
		assertEquals(1, GameCanvas.game.getCurrentLevel());
		assertFalse(Gunman.hasPistol);
	}

	@Test
	public void optionsToggleAndBackSavesAndReturnsToTheMenuThatOpenedIt() throws Exception {
		open(OPTIONS);
		// Options (renderMode 6) is opened here from the main menu and later from the pause menu.
		// Back, item 4, returns to whichever menu opened it: 5 or 7.
		assertEquals(6, GameController.renderMode);
		boolean tips = OptionsStore.showTips;
		GameController.optionsMenu.setSelected(2);
		tap(FIRE);
		assertEquals(!tips, OptionsStore.showTips);
		GameController.optionsMenu.setSelected(4);
		tap(FIRE);
		assertEquals(5, GameController.renderMode);
		// A fresh store loads the record again, which shows that the toggle was saved and not only
		// changed in memory.
		new OptionsStore().loadOptions();
		assertEquals(!tips, OptionsStore.showTips);

		level(2);
		tap(SOFT);
		GameController.pauseMenu.setSelected(1);
		tap(FIRE);
		assertEquals(6, GameController.renderMode);
		boolean limit = OptionsStore.limitFps;
		GameController.optionsMenu.setSelected(3);
		tap(FIRE);
		GameController.optionsMenu.setSelected(4);
		tap(FIRE);
		assertEquals(7, GameController.renderMode);
		// Item 3 flips limitFps, so the target is checked against the value from before the flip:
		// an old value of false gives 18, and true gives 0.
		assertEquals(limit ? 0 : 18, GameCanvas.targetFps);
	}

	@Test
	public void savedRecordHoldsTheSevenSettingsInOrder() throws Exception {
		OptionsStore store = GameCanvas.game.settings;
		OptionsStore.soundOn = true;
		OptionsStore.musicOn = false;
		OptionsStore.level = 5;
		OptionsStore.hasGun = true;
		OptionsStore.hasPistol = false;
		OptionsStore.showTips = false;
		OptionsStore.limitFps = true;
		store.saveOptions();
		// Saving twice must still leave one record, which shows that saveOptions overwrites record
		// 1.
		store.saveOptions();
		RecordStore rs = RecordStore.openRecordStore("options", false);
		assertEquals(1, rs.getNumRecords());
		// Byte order is sound, music, level, gun, pistol, tips, fps limit, with each boolean
		// stored as 1 or 0.
		assertArrayEquals(new byte[] { 1, 0, 5, 1, 0, 0, 1 }, rs.getRecord(1));
		rs.closeRecordStore();
		// resetDefaults runs before loading, so the values checked next can only come from the
		// record.
		store.resetDefaults();
		store.loadOptions();
		assertTrue(OptionsStore.soundOn && OptionsStore.hasGun && OptionsStore.limitFps);
		assertFalse(OptionsStore.musicOn || OptionsStore.hasPistol || OptionsStore.showTips);
		assertEquals(5, OptionsStore.level);

		RecordStore.deleteRecordStore("options");
		// With no store at all, loading falls back to level 0 with tips on.
		store.loadOptions();
		assertEquals(0, OptionsStore.level);
		assertTrue(OptionsStore.showTips);
	}

	@Test
	public void helpShowsUntilFire() {
		open(HELP);
		assertEquals(9, GameController.renderMode);
		frames(3);
		// Help stays up over painted frames and leaves only on FIRE.
		assertEquals(9, GameController.renderMode);
		assertTrue("title", drawn(BitmapFont.lineHeight, BitmapFont.glyphHeight));
		assertTrue("body", drawn(BitmapFont.lineHeight * 3, BitmapFont.glyphHeight));
		// the body is drawn from x glyphHeight, wrapped at screenWidth - 4 glyphHeight
		int right = GameCanvas.screenWidth - 3 * BitmapFont.glyphHeight, top = BitmapFont.lineHeight * 3;
		// Body text ends no further right than screenWidth - 3 glyphHeight, so everything from
		// there to the right edge, below the body top, must be black.
		int[] px = new int[(GameCanvas.screenWidth - right) * (GameCanvas.screenHeight - top)];
		screen.getRGB(px, 0, GameCanvas.screenWidth - right, right, top, GameCanvas.screenWidth - right, GameCanvas.screenHeight - top);
		for (int p : px) assertEquals("the body keeps within its wrap width", 0, p & 0xffffff);
		tap(FIRE);
		assertEquals(5, GameController.renderMode);
	}

	@Test
	public void aboutScrollsUpWrapsAndSpeedsUp() {
		open(ABOUT);
		assertEquals(8, GameController.renderMode);
		int start = GameController.scrollOffset;
		frames(4);
		int slow = GameController.scrollOffset;
		// With no key held, the credits scroll one pixel per frame.
		assertEquals(start + 4, slow);
		assertTrue(holdUntil(UP, () -> GameController.scrollOffset >= slow + 7, 3));
		assertEquals(1, GameController.scrollSpeed);
		// An offset that places the last line past the top must restart at 0 on the next frame.
		GameController.scrollOffset = GameCanvas.screenHeight + ResManager.aboutLines.length * BitmapFont.lineHeight;
		frames(1);
		assertEquals(0, GameController.scrollOffset);
		tap(FIRE);
		assertEquals(5, GameController.renderMode);
	}

	@Test
	public void musicOptionStartsAndStopsTheMenuTune() {
		// Music is forced off first, so the first FIRE on item 1 starts the tune and the second
		// stops it.
		OptionsStore.musicOn = false;
		open(OPTIONS);
		GameController.optionsMenu.setSelected(1);
		tap(FIRE);
		assertTrue(SoundManager.music.isPlaying());
		tap(FIRE);
		assertFalse(SoundManager.music.isPlaying());
	}

	@Test
	public void exitAsksAndNoGoesBack() throws Exception {
		// Only the No path is tested here. Yes ends the MIDlet, which is why ExitTest runs in a
		// JVM of its own.
		open(EXIT);
		assertEquals(11, GameController.renderMode);
		GameController.yesNoMenu.setSelected(1);
		tap(FIRE);
		assertEquals(5, GameController.renderMode);
	}

	@Test
	public void continueWithLevelOneSavedClearsTheWeapons() throws Exception {
		// A saved level of 1 also restarts without the pistol, like level 0, even though the flag
		// was saved as true.
		save(1, true);
		open(CONTINUE);
		assertTrue(until(() -> GameController.renderMode == 1, 5));
		assertEquals(1, GameCanvas.game.getCurrentLevel());
		assertFalse(Gunman.hasPistol);
	}

	@Test
	public void pauseMenuResumesRestartsLeavesAndAsksBeforeExit() throws Exception {
		level(1);
		skipQuests();
		place(30, 19, 1);
		tap(SOFT);
		// SOFT opens the pause menu and FIRE on its first item resumes play.
		assertEquals(7, GameController.renderMode);
		tap(FIRE);
		assertEquals(1, GameController.renderMode);

		tap(SOFT);
		GameController.pauseMenu.setSelected(2);
		tap(FIRE);
		assertTrue(until(() -> GameController.renderMode == 1, 5));
		// Item 2 restarts the level, which puts the hero back on the start column 2.
		assertEquals(2, GameScene.player.getTileX());

		tap(SOFT);
		GameController.pauseMenu.setSelected(4);
		tap(FIRE);
		assertEquals(11, GameController.renderMode);
		GameController.yesNoMenu.setSelected(1);
		tap(FIRE);
		// Answering No to exit from the pause menu returns to the pause menu, not to the main
		// menu.
		assertEquals(7, GameController.renderMode);

		GameController.pauseMenu.setSelected(3);
		tap(FIRE);
		assertEquals(5, GameController.renderMode);
		// Item 3 leaves the level, so the player is unloaded.
		assertNull(GameScene.player);
	}

	@Test
	public void soundEffectsPlayOnlyWithTheirToggle() {
		SoundManager.currentSound = null;
		OptionsStore.soundOn = false;
		GameController.soundManager.play(1);
		assertNull(SoundManager.currentSound);
		OptionsStore.soundOn = true;
		GameController.soundManager.play(1);
		assertEquals(SoundManager.sounds[1], SoundManager.currentSound);
		GameController.soundManager.stopSounds();
		assertNull(SoundManager.currentSound);
		// Sound is left off, so later tests in the same JVM play no effects.
		OptionsStore.soundOn = false;
	}
}
