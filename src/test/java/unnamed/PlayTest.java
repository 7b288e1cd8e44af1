/*
 * Plays level 1 through Emulator. Before each test, a new game starts at level 1 with every quest
 * marked as seen. Each test puts the hero, and sometimes an enemy or a box, on cells listed in the
 * class comment. It then holds keys or paints frames until a condition holds and checks modes,
 * tile positions, health, weapon state or saved progress. until and holdUntil stop after a set
 * number of frames, so a test that never reaches its state fails instead of hanging. The last
 * group of tests checks the underlying rules directly: line of fire, fall height, quest range and
 * level wrapping.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Before;
import org.junit.Test;

import env.CEngine;

/**
 * Play on a level, keys in through the canvas, on level 1 of the pak: start (2,19), pistol
 * quest (7,19), ladder at x 12 up to row 12, crossbar over a spiked pit (18-20), a two-cell step
 * (28), cyborg (38), a raised floor (46-54) with a box (52,15), mines (56,19) and (70,19), gun
 * quest (62,19), dog (66), fly (76,17), turret (84) and the exit (86,19). Screens are 22 cells.
 */
public class PlayTest {
	private Gunman hero;

	/**
	 * showTips is forced on because another test can leave it off. Tests that load a level again
	 * read the hero again, as the mine test does.
	 */
	@Before
	public void newGame() throws Exception {
		OptionsStore.showTips = true;
		level(1);
		skipQuests();
		hero = GameScene.player;
	}

	private static int shakeMode() throws Exception {
		// shakeMode is a private static of GameScene, so it is read by reflection. The box test
		// only checks that it is not 0 after a landing.
		java.lang.reflect.Field f = GameScene.class.getDeclaredField("shakeMode");
		f.setAccessible(true);
		return f.getInt(null);
	}

	@Test
	public void heldRightTurnsThenWalksAndTheMapFollowsAcrossTheEdge() throws Exception {
		place(21, 19, -1);
		// The hero starts facing left, so one held frame only turns him. Reaching cell 23 crosses
		// the 22-cell screen edge, and the map offset becomes 22.
		hold(RIGHT, 1);
		assertEquals(1, hero.facing);
		assertEquals(21, hero.getTileX());
		assertTrue(holdUntil(RIGHT, () -> hero.getTileX() == 23, 40));
		assertEquals(2, GameScene.targetX);
		assertEquals(22, GameScene.mapOffsetX);
	}

	@Test
	public void upClimbsAStepAndALadder() throws Exception {
		place(27, 19, 1);
		// At 27, UP climbs the two-cell step at 28 onto row 17. At the ladder at x 12, UP climbs
		// to row 12 and ends in mode 0.
		assertTrue(holdUntil(UP, () -> hero.getTileX() == 28 && hero.getTileY() == 17, 10));
		place(12, 19, 1);
		assertTrue(holdUntil(UP, () -> hero.getTileY() == 12 && hero.mode == 0, 60));
	}

	@Test
	public void upJumpsForwardOnOpenGround() throws Exception {
		place(30, 19, 1);
		// Away from steps and ladders, UP jumps (mode 13) and lands further right on the same row.
		assertTrue(holdUntil(UP, () -> hero.mode == 13, 20));
		until(() -> hero.mode == 0, 40);
		assertTrue(hero.getTileX() > 31);
		assertEquals(19, hero.getTileY());
	}

	@Test
	public void downCrouchesAndTakesTheLadderDown() throws Exception {
		place(5, 19, 1);
		// DOWN on open floor crouches, with the mode's height cut to 2. At the top of the ladder,
		// DOWN climbs back down to row 19.
		assertTrue(holdUntil(DOWN, () -> hero.mode == 6, 10));
		assertEquals(2, hero.modes[hero.mode].height);
		place(12, 12, 1);
		assertTrue(holdUntil(DOWN, () -> hero.getTileY() == 19, 60));
	}

	@Test
	public void fireWithFistsPunchesACyborgOnTheSameCell() throws Exception {
		Cyborg cyborg = GameScene.cyborgs[0];
		cyborg.placeAt(33, 19);
		place(33, 19, 1);
		// With no weapon selected, one frame of FIRE on a shared cell punches (mode 48) and kills
		// the cyborg.
		hold(FIRE, 1);
		assertEquals(48, hero.mode);
		assertTrue(cyborg.health.isDead());
	}

	@Test
	public void starAndHashSelectOnlyTheWeaponsOwned() throws Exception {
		place(5, 19, 1);
		// Neither STAR nor HASH changes the weapon while none is owned. With only the pistol
		// owned, HASH stays on index 1.
		tap(STAR);
		tap(HASH);
		assertEquals(0, Gunman.weaponIndex);
		Gunman.hasPistol = true;
		tap(STAR);
		assertEquals(1, Gunman.weaponIndex);
		tap(HASH);
		assertEquals(1, Gunman.weaponIndex);
		Gunman.hasGun = true;
		frames(10);
		tap(HASH);
		assertEquals(2, Gunman.weaponIndex);
		assertTrue(Hud.needsRedraw);
	}

	@Test
	public void zeroTogglesTheReadyStance() throws Exception {
		Gunman.hasPistol = true;
		place(5, 19, 1);
		hero.selectWeapon(1);
		tap(ZERO);
		// ZERO first plays the named "on" mode and then settles in 33. A second tap plays "off"
		// and settles in 0.
		assertEquals(hero.getModeIndex("stay_fire_on1"), hero.mode);
		assertTrue(until(() -> hero.mode == 33, 10));
		tap(ZERO);
		assertEquals(hero.getModeIndex("stay_fire_off1"), hero.mode);
		assertTrue(until(() -> hero.mode == 0, 10));
	}

	@Test
	public void rightSoftKeyOpensThePauseMenu() throws Exception {
		tap(SOFT);
		assertEquals(7, GameController.renderMode);
		tap(SOFT);
		assertEquals(1, GameController.renderMode);
	}

	@Test
	public void hudShowsLifeWeaponIconAndReadyDot() throws Exception {
		Gunman.hasPistol = true;
		hero.selectWeapon(1);
		hero.health.damage(50);
		frames(1);
		int[] px = new int[1];
		// Pixels at fixed spots in the bottom bar. After 50 damage, x 150 of the life row is black
		// while x 115 is not. The dot at (6, 32) is green while the weapon can fire and turns red
		// once the gun has 0 shots, which is when canFire returns false.
		int bar = GameCanvas.screenHeight - GameCanvas.bottomBar;
		screen.getRGB(px, 0, 1, 150, bar + 17, 1, 1);
		assertEquals(0x000000, px[0] & 0xffffff);
		screen.getRGB(px, 0, 1, 115, bar + 17, 1, 1);
		assertNotEquals(0x000000, px[0] & 0xffffff);
		screen.getRGB(px, 0, 1, 25, bar + 15, 1, 1);
		assertEquals(0xc8c800, px[0] & 0xffffff);
		screen.getRGB(px, 0, 1, 6, bar + 32, 1, 1);
		assertEquals(0x00ff00, px[0] & 0xffffff);
		Gunman.hasGun = true;
		hero.selectWeapon(2);
		Gunman.gunItem.shots = 0;
		frames(1);
		screen.getRGB(px, 0, 1, 6, bar + 32, 1, 1);
		assertEquals(0xff0000, px[0] & 0xffffff);
	}

	@Test
	public void cyborgPatrolsThenNoticesAndShoots() throws Exception {
		Cyborg cyborg = GameScene.cyborgs[0];
		place(5, 19, 1);
		int x = cyborg.getTileX();
		// With the hero far away, the cyborg moves within 60 frames without its weapon leaving
		// state 0.
		frames(60);
		assertNotEquals(x, cyborg.getTileX());
		assertEquals(0, cyborg.weapon.state);
		// Facing the hero six cells away, the cyborg must hurt him within 120 frames with its
		// weapon in state 2.
		cyborg.placeAt(36, 19);
		cyborg.facing = -1;
		place(30, 19, 1);
		assertTrue(until(() -> hero.health.life < 100, 120));
		assertEquals(2, cyborg.weapon.state);
	}

	@Test
	public void dogRunsUpAndBites() throws Exception {
		Dog dog = GameScene.dogs[0];
		// From 58, the dog at 66 must reach weapon state 2 and then bite.
		place(58, 19, 1);
		assertTrue(until(() -> dog.weapon.state == 2, 100));
		assertTrue(until(() -> hero.health.life < 100, 60));
	}

	@Test
	public void flyCrashesIntoTheHero() throws Exception {
		Fly fly = GameScene.flys[0];
		// The fly starts two rows up and two cells right, facing the hero. Hitting him kills it
		// and costs the hero at least 20.
		place(73, 19, 1);
		fly.placeAt(75, 17);
		fly.facing = -1;
		assertTrue(until(() -> fly.health.isDead(), 60));
		assertTrue(hero.health.life <= 80);
	}

	@Test
	public void turretShootsAlongItsLine() throws Exception {
		Gun turret = GameScene.guns[0];
		// The dog is killed first, so only the turret can hurt the hero, and life must fall to
		// exactly 90.
		GameScene.dogs[0].health.kill();
		place(79, 19, -1);
		assertTrue(until(() -> turret.weapon.state == 2, 10));
		assertTrue(until(() -> hero.health.life == 90, 60));
	}

	@Test
	public void pistolShotKillsAndTheGunClearsTheScreenOnce() throws Exception {
		Gunman.hasPistol = true;
		Cyborg cyborg = GameScene.cyborgs[0];
		// The cyborg stands six cells right on the same screen, so the pistol reaches it once the
		// ready mode 33 is up.
		cyborg.placeAt(36, 19);
		place(30, 19, 1);
		tap(STAR);
		until(() -> hero.mode == 33, 10);
		assertTrue(holdUntil(FIRE, () -> cyborg.health.isDead(), 10));

		Gunman.hasGun = true;
		place(5, 19, 1);
		tap(HASH);
		assertTrue(until(() -> hero.mode == 47, 10));
		// Cells 74 to 84 lie on one screen (66 to 87), so a single gun blast kills the dog, the
		// fly and the turret. It also empties the gun's shots, so holding FIRE again keeps mode
		// 47.
		hero.placeAt(74, 19);
		GameScene.dogs[0].placeAt(78, 19);
		GameScene.flys[0].placeAt(82, 17);
		hold(FIRE, 2);
		assertTrue(GameScene.dogs[0].health.isDead());
		assertTrue(GameScene.flys[0].health.isDead());
		assertTrue(GameScene.guns[0].health.isDead());
		assertFalse(Gunman.gunItem.canFire());
		until(() -> hero.mode == 47, 20);
		hold(FIRE, 5);
		assertEquals(47, hero.mode);
	}

	@Test
	public void pushedBoxFallsAndLandsWithAShake() throws Exception {
		GameSprite box = GameScene.boxes[0];
		// Pushing right against the box at (52,15) sets it moving (mode 1). It then falls off the
		// raised floor to row 19, lands in mode 3 and starts a shake.
		place(50, 15, 1);
		assertTrue(holdUntil(RIGHT, () -> box.mode == 1, 80));
		assertTrue(until(() -> box.mode == 3, 20));
		assertEquals(19, box.getTileY());
		assertNotEquals(0, shakeMode());
	}

	@Test
	public void boxCrushesAnEnemyUnderIt() throws Exception {
		place(47, 15, 1);
		Dog dog = GameScene.dogs[0];
		dog.placeAt(60, 19);
		// A box placed on a dog's cell kills the dog in one frame and ends in mode 3.
		GameScene.boxes[0].placeAt(60, 19);
		frames(1);
		assertTrue(dog.health.isDead());
		assertEquals(3, GameScene.boxes[0].mode);
	}

	@Test
	public void mineExplodesUnderTheHeroAndUnderABox() throws Exception {
		place(70, 19, 1);
		// Standing on the mine at 70 kills the hero in one frame, and the mine cell becomes the
		// box tile in the hazard layer.
		frames(1);
		assertTrue(hero.health.isDead());
		assertEquals(Level.boxTile, GameScene.getCell(70, 19, GameScene.hazardLayer));

		// The level is loaded again to restore the mine and the hero. A box dropped on the mine at
		// 56 sets it off and leaves the hero at (47,15) unharmed.
		level(1);
		hero = place(47, 15, 1);
		GameScene.boxes[0].placeAt(56, 19);
		frames(1);
		assertEquals(3, GameScene.boxes[0].mode);
		assertEquals(Level.boxTile, GameScene.getCell(56, 19, GameScene.hazardLayer));
		assertFalse(hero.health.isDead());
	}

	@Test
	public void hazardTilesHurtEveryFrame() throws Exception {
		place(19, 21, 1);
		// The pit cell costs 1 life per frame: 10 frames leave 90.
		frames(10);
		assertEquals(90, hero.health.life);
	}

	@Test
	public void questShowsItsStoryPagesAndHandsOutThePistol() throws Exception {
		// Loading the level again clears the quest flags that the setup marked as seen.
		level(1);
		place(4, 19, 1);
		assertTrue(holdUntil(RIGHT, () -> GameController.renderMode == 2, 40));
		assertTrue(GameController.questInfo.overlayPath.indexOf("pistol") != -1);
		assertTrue(Gunman.hasPistol);
		assertEquals(1, GameController.progress);
		assertTrue(until(() -> GameController.needRefresh, 2));
		int pages = 0;
		while (GameController.renderMode == 2 && pages < 10) {
			tap(FIRE);
			pages++;
		}
		assertEquals(1, GameController.renderMode);
		// Each FIRE turns a page of three lines, so 7 lines take (7 - 1) / 3 + 1 = 3 taps.
		assertEquals((GameController.questInfo.lineCount - 1) / 3 + 1, pages);
	}

	@Test
	public void dialogsOffHandOutTheWeaponWithNoStoryPage() throws Exception {
		level(1);
		OptionsStore.showTips = false;
		place(4, 19, 1);
		// With tips off, the pistol is still handed out, but no story opens and the hero walks on
		// past the quest.
		assertTrue(holdUntil(RIGHT, () -> Gunman.hasPistol, 40));
		assertEquals(1, GameController.renderMode);
		int x = hero.getTileX();
		assertTrue(holdUntil(RIGHT, () -> hero.getTileX() > x + 1, 40));
	}

	@Test
	public void gunQuestHandsOutTheGunAndHashSelectsIt() throws Exception {
		Gunman.hasPistol = true;
		// Only the gun quest is armed again, and the dog is killed so it cannot interrupt the
		// walk.
		Level.quests[1].triggered = false;
		GameScene.dogs[0].health.kill();
		place(59, 19, 1);
		assertTrue(holdUntil(RIGHT, () -> GameController.renderMode == 2, 40));
		assertTrue(Gunman.hasGun);
		// The condition taps FIRE itself, so pages are turned until play resumes, with at most 10
		// taps.
		assertTrue(until(() -> { tap(FIRE); return GameController.renderMode == 1; }, 10));
		tap(HASH);
		assertEquals(2, Gunman.weaponIndex);
	}

	@Test
	public void crossbarCarriesTheHeroOverTheSpikedPit() throws Exception {
		place(17, 19, 1);
		// UP under the crossbar grabs it (mode 23) and RIGHT carries the hero to 21. DOWN then
		// drops him onto row 19 with full life, so the spikes at 18 to 20 were never touched.
		assertTrue(holdUntil(UP, () -> hero.mode == 23, 20));
		assertTrue(holdUntil(RIGHT, () -> hero.getTileX() == 21, 60));
		assertTrue(until(() -> hero.mode == 23, 10));
		assertTrue(holdUntil(DOWN, () -> hero.mode == 25, 10));
		assertTrue(until(() -> hero.mode == 0, 30));
		assertEquals(21, hero.getTileX());
		assertEquals(19, hero.getTileY());
		assertEquals(100, hero.health.life);
	}

	@Test
	public void levelExitSavesTheFinishedLevelWithTheWeaponsWon() throws Exception {
		Gunman.hasPistol = true;
		place(Level.exitX - 1, Level.exitY, 1);
		frames(3);
		assertEquals(2, GameCanvas.game.getCurrentLevel());
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("options", false);
		byte[] record = rs.getRecord(1);
		rs.closeRecordStore();
		// Record bytes follow the order of the saved settings: byte 2 is the level and byte 4 the
		// pistol.
		assertEquals("the level just finished", 1, record[2]);
		assertEquals("the pistol", 1, record[4]);
	}

	@Test
	public void phoneCallPausesThePlayUntilThePlayerResumes() throws Exception {
		place(5, 19, 1);
		// hideNotify pauses the game. After showNotify the game thread runs briefly, and the pause
		// menu must still be up. paused is then set again, so only the test paints frames.
		CEngine.gameCanvas.hideNotify();
		assertEquals(7, GameController.renderMode);
		CEngine.gameCanvas.showNotify();
		Thread.sleep(400);
		GameCanvas.paused = true;
		Thread.sleep(200);
		assertEquals(7, GameController.renderMode);
		GameController.pauseMenu.setSelected(0);
		tap(FIRE);
		assertEquals(1, GameController.renderMode);
	}

	@Test
	public void exitShowsTheLoadingMessageAndLoadsTheNextLevel() throws Exception {
		// Levels 1 to 5 each show the loading message (renderMode 3) at their exit, and two frames
		// later the next level is playing.
		for (int n = 1; n < 6; n++) {
			level(n);
			skipQuests();
			place(Level.exitX - 1, Level.exitY, 1);
			frames(1);
			assertEquals(3, GameController.renderMode);
			assertEquals(ResManager.loadingText, GameController.message);
			frames(2);
			assertEquals(1, GameController.renderMode);
			assertEquals(n + 1, GameCanvas.game.getCurrentLevel());
		}
	}

	@Test
	public void lastLevelExitShowsTheEndThenTheCredits() throws Exception {
		level(6);
		// On level 6, cell 18 is the exit. The end text shows, the saved level goes back to 1, and
		// FIRE opens the credits (8).
		place(18, 19, 1);
		frames(1);
		assertEquals(ResManager.theEndText, GameController.message);
		assertEquals(1, OptionsStore.level);
		frames(1);
		tap(FIRE);
		assertEquals(8, GameController.renderMode);
	}

	@Test
	public void deathShowsGameOverAndReturnsToTheMenuWithProgressSaved() throws Exception {
		level(3);
		hero = GameScene.player;
		// 1000 damage kills outright. Game over must show within 80 frames, and FIRE returns to
		// the main menu with level 3 still saved.
		hero.health.damage(1000);
		assertTrue(until(() -> GameController.renderMode == 3, 80));
		assertEquals(ResManager.gameOverText, GameController.message);
		frames(1);
		tap(FIRE);
		assertEquals(5, GameController.renderMode);
		new OptionsStore().loadOptions();
		assertEquals(3, OptionsStore.level);
	}

	// the rules that play rests on

	@Test
	public void lineOfFireNeedsFacingAClearRowOnTheSameScreen() throws Exception {
		Gunman.hasPistol = true;
		hero.selectWeapon(1);
		Cyborg cyborg = GameScene.cyborgs[0];
		cyborg.placeAt(36, 19);
		place(30, 19, 1);
		assertTrue(hero.weapon.canShootAt(hero, cyborg));
		assertTrue(hero.weapon.isInLineOfFire(hero, cyborg));
		hero.facing = -1;
		assertFalse(hero.weapon.canShootAt(hero, cyborg));
		cyborg.placeAt(66, 19);
		// Facing left from 81, a target 15 cells away is out of range and one 14 cells away is in
		// range.
		place(81, 19, -1);
		assertFalse("facing left, as far as the range", hero.weapon.canShootAt(hero, cyborg));
		cyborg.placeAt(67, 19);
		assertTrue("facing left, within the range", hero.weapon.canShootAt(hero, cyborg));
		cyborg.placeAt(57, 19);
		// The raised floor from 46 to 54 blocks the row between 45 and 57.
		place(45, 19, 1);
		assertFalse("the raised floor stands between", hero.weapon.canShootAt(hero, cyborg));
		cyborg.placeAt(24, 19);
		// Cells 21 and 24 lie on the first and second screens, so neither side can shoot the
		// other.
		place(21, 19, 1);
		assertFalse("another screen", hero.weapon.canShootAt(hero, cyborg));
		cyborg.placeAt(36, 19);
		place(30, 19, 1);
		cyborg.health.kill();
		assertFalse(hero.weapon.canShootAt(hero, cyborg));
	}

	@Test
	public void aLongFallLandsHardAndAShortOneSoftly() throws Exception {
		// A drop from row 8 to 19 lands in mode 15. A drop of two rows, from 17 to 19, lands in
		// mode 14.
		place(5, 8, 1);
		assertTrue(until(() -> hero.mode == 15, 40));
		assertEquals(19, hero.getTileY());
		until(() -> hero.mode == 0, 20);
		place(27, 17, 1);
		hero.placeAt(30, 17);
		assertTrue(until(() -> hero.mode == 14, 20));
		assertEquals(19, hero.getTileY());
	}

	@Test
	public void questTriggersOnceWithinOneCell() throws Exception {
		level(1);
		QuestInfo pistol = Level.quests[0];
		// At 5, two cells short of the quest at 7, nothing triggers. At 6, one cell away, the
		// story opens.
		place(5, 19, 1);
		frames(1);
		assertFalse(pistol.triggered);
		place(6, 19, 1);
		frames(1);
		assertTrue(pistol.triggered);
		assertEquals(2, GameController.renderMode);
		// With play forced back on, another frame must not open the story again.
		GameController.renderMode = 1;
		frames(1);
		assertEquals(1, GameController.renderMode);
	}

	@Test
	public void levelsWrapToTheFirstAfterTheSixth() throws Exception {
		GameCanvas.game.unloadLevel();
		// Level 7 wraps to level 1, and the file named by the level data is level1.map.
		GameCanvas.game.loadLevel(7);
		assertEquals(1, GameCanvas.game.getCurrentLevel());
		assertEquals("level1.map", Level.levelFile.getString("map", "params"));
	}
}
