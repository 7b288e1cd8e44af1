package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per test JVM in MicroEmulator's headless host, as the
 * README's headless command does, waits for the main menu, then holds the game thread so that
 * each test hands frames to GameController itself, as GameCanvas.paint does.
 */
final class Emulator {
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private static Graphics graphics = null;

	static synchronized void start() throws Exception {
		if (graphics != null) return;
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
			if (System.currentTimeMillis() > end) throw new AssertionError("no main menu:\n" + log);
			Thread.sleep(50);
		}
		GameCanvas.paused = true;
		Thread.sleep(1200);
		graphics = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
	}

	/** One frame 60 ms after the last, with the held, pressed and released key codes. */
	static boolean frame(int held, int pressed, int released) {
		GameCanvas.frameStart += 60;
		return GameCanvas.game.renderFrame(graphics, held, pressed, released);
	}

	static String log() {
		synchronized (log) { return log.toString(); }
	}
}
