package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import env.CEngine;

/**
 * Test helper: starts the MIDlet once per test JVM in MicroEmulator's headless host, as the
 * README's headless command does, waits for the main menu, then holds the game thread so that
 * each test presses keys on the canvas and paints its frames itself, 60 ms apart.
 */
final class Emulator {
	static final int LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, UP = Canvas.UP, DOWN = Canvas.DOWN,
		FIRE = Canvas.FIRE, ZERO = -Canvas.KEY_NUM0, STAR = -Canvas.KEY_STAR, HASH = -Canvas.KEY_POUND, SOFT = 0;
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	static Image screen = null;

	static synchronized void start() throws Exception {
		if (screen != null) return;
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (log) { log.write(b); }
			}
		}, true));
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "env.CEngine" });
		long end = System.currentTimeMillis() + 60000;
		while (GameController.renderMode != 5 || GameCanvas.game == null) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no main menu:\n" + log());
			Thread.sleep(50);
		}
		GameCanvas.paused = true;
		Thread.sleep(1200);
		screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	static String log() {
		synchronized (log) { return log.toString(); }
	}

	/** Paints n frames as the game thread does, each 60 ms after the last. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			GameCanvas.frameStart += 60;
			CEngine.gameCanvas.paint(screen.getGraphics());
		}
	}

	private static int code(int key) {
		if (key == SOFT) return GameCanvas.softkey2;
		return key < 0 ? -key : CEngine.gameCanvas.getKeyCode(key);
	}

	/** Holds a key down for n frames, then lets it go and paints one more frame. */
	static void hold(int key, int n) {
		CEngine.gameCanvas.keyPressed(code(key));
		frames(n);
		CEngine.gameCanvas.keyReleased(code(key));
		frames(1);
	}

	/** Holds a key until the condition holds, at most max frames; true when it held. */
	static boolean holdUntil(int key, java.util.function.BooleanSupplier condition, int max) {
		CEngine.gameCanvas.keyPressed(code(key));
		boolean met = until(condition, max);
		CEngine.gameCanvas.keyReleased(code(key));
		frames(1);
		return met;
	}

	/** Paints frames until the condition holds, at most max frames; true when it held. */
	static boolean until(java.util.function.BooleanSupplier condition, int max) {
		for (int i = 0; i < max && !condition.getAsBoolean(); i++) frames(1);
		return condition.getAsBoolean();
	}

	static void tap(int key) {
		hold(key, 1);
	}

	/** Leaves any level and starts a new game at level n, as the loading message does. */
	static void level(int n) throws Exception {
		start();
		GameController game = GameCanvas.game;
		if (GameScene.player != null) game.unloadLevel();
		game.startNewGame();
		game.loadLevel(n);
		GameController.renderMode = 1;
		frames(1);
	}

	/** Puts the hero on a cell, standing, facing 1 (right) or -1 (left). */
	static Gunman place(int x, int y, int facing) {
		Gunman hero = GameScene.player;
		hero.placeAt(x, y);
		hero.tryMove(0, 0, (byte) 0, false, true);
		hero.facing = facing;
		return hero;
	}

	/** Marks every quest of the level as seen, so that none opens its story. */
	static void skipQuests() {
		for (int i = 0; i < Level.quests.length; i++) Level.quests[i].triggered = true;
	}
}
