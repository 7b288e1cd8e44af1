/*
 * Full-screen canvas that owns the game thread. run loads the config, then shows numbered logo
 * images until one is missing. It then creates the GameController and repaints at a target rate
 * until running turns false, and finally frees resources and asks the midlet to exit. Key
 * callbacks set static flags for keys held, pressed this frame and released this frame. paint
 * folds these into three action codes for renderFrame and then clears the per-frame flags.
 * Visibility callbacks pause and resume the loop.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import env.CEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
	public static boolean running = true, paintOk = true, paused = false;
	public static CEngine midlet = null;
	public static SystemInfo sysInfo = null;
	public static GameController game = null;
	
	public static int screenWidth = 176, screenHeight = 208, bottomBar = 0, shakeAmpX = 0, shakeAmpY = 0, softkey2 = 0;
	
	public static long frameStart = 0;
	private static long lastFps = 0;
	public static String fps = "?";
	public static long frameCount = 0, targetFps = 18;

	// k* = held, vk_* = pressed this frame, vr_* = released this frame
	private static boolean
		ku = false, vk_up    = ku, vr_up    = ku,
		kd = ku, vk_down  = kd, vr_down  = kd,
		kl = ku, vk_left  = kl, vr_left  = kl,
		kr = ku, vk_right = kr, vr_right = kr,
		kf = ku, vk_fire  = kf, vr_fire  = kf,
		k0 = ku, vk_zero  = k0, vr_zero  = k0,
		vk_star = ku, vk_hash = ku,
		vk_softkey2 = ku;
	
	public static boolean noClip = ku;
	
	private static boolean showingLogo = true;
	private static int logoNum = 0;
	
	public GameCanvas() {
		super();
	}
	
	public final void hideNotify() {
		pause();
	}
	
	public final void showNotify() {
		resume(midlet);
	}
	
	private void clearAllKeys() {
		ku=kd=kl=kr=kf=k0 = false;
		vk_up=vk_down=vk_left=vk_right=vk_fire=vk_zero = false;
		vr_up=vr_down=vr_left=vr_right=vr_fire=vr_zero = false;
		vk_star = vk_hash = vk_softkey2 = false;
	}
	
	private final void clearHeldKeys() {
		ku=kd=kl=kr=kf=k0 = false;
	}
	
	private void init() {
		System.gc();
		System.out.println("============");
		System.out.println("Game started");
		System.out.println("============");
		ResManager.loadConfig("config.cfg");
		
		// This must run after loadConfig, since it reads the configured height: 220 gives a bar of
		// 43, and any other height gives 31.
		switch (GameCanvas.screenHeight) {
		case 220: bottomBar = 43; break;
		default: bottomBar = 31;
		}
		sysInfo = new SystemInfo();
		System.out.println("env: "+sysInfo.getPlatform());
		System.out.println("mem: "+sysInfo.getMemoryInfo());
		System.out.println("scr: "+GameCanvas.screenWidth+"x"+GameCanvas.screenHeight);
		System.out.println("============");
	}
	
	public final void pause() {
		if (game != null && GameController.renderMode == 1) {
			// Pausing during render mode 1 switches the controller to mode 7. Any other mode is
			// left as it is.
			GameController.renderMode = 7;
		}
		paused = true;
		clearAllKeys();
		System.gc();
	}
	
	public final void resume( CEngine parent ) {
		System.gc();
		midlet = parent;
		running = true;
		paused = false;
		clearAllKeys();
	}
	
	public final void stop() {
		running = false;
		System.gc();
	}
	
	public final void run() {
		init();
		while (true) {
			if (!showingLogo) {
				break;
			}
			// Each repaint draws logo number logoNum and then advances it. From the second pass
			// on, the thread first sleeps 2.5 s, so each shown logo stays up that long. When paint
			// finds no image it clears showingLogo and the loop ends.
			if (logoNum > 0) {
				try { Thread.sleep(2500); } catch (Exception e) { }
			}
			repaint();
			serviceRepaints();
		}
		System.out.println("Running...");
		game = new GameController();
		while (true) {
			if ( !paused ) {
				frameStart = System.currentTimeMillis();
				
				repaint();
				serviceRepaints();
				
				long time = frameStart;
				// Once at least 1000 ms have passed since lastFps, the current frameCount becomes
				// the fps text and the count restarts at zero.
				if ( time - lastFps >= 1000 ) {
					fps = String.valueOf(frameCount);
					lastFps = frameStart;
					frameCount = 0;
				}
				long frameTime = System.currentTimeMillis() - time;
				try {
					if (targetFps > 0) {
						// Example: targetFps 18 gives a budget of 1000/18 = 55 ms, so a 30 ms
						// frame sleeps 25 ms. Any remainder of 20 ms or less, including a negative
						// one after an overrun, sleeps 20 ms, so every frame waits at least 20 ms.
						frameTime = 1000/targetFps - frameTime;
						if (frameTime > 20) { Thread.sleep(frameTime); }
						else { Thread.sleep(20); }
					}
					else { Thread.sleep(20); }
				} catch (Exception e) {
					System.out.println("ERR: thread.sleep: "+e);
				}
				Thread.yield();
			}
			else {
				// While paused the loop polls every 500 ms. running is still checked below, so
				// stop ends the thread even when paused.
				try { Thread.sleep(500); }
				catch (Exception e) { }
			}
			if (!running) break;
		}
		// Teardown runs in this order: drop the controller, empty the cache, release the pack and
		// cache, then call exit, which runs destroyApp.
		game = null;
		ResManager.clearCache();
		ResManager.release();
		midlet.exit();
	}
	
	public final void paint(Graphics g) {
		if (showingLogo) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, screenWidth, screenHeight);
			Image img;
			// reportError is false, so a missing logo gives null and ends the logo phase.
			// Numbering starts at logo0.png.
			if ((img = ResManager.createImage("logo"+logoNum+".png", false)) != null) {
				g.drawImage(img, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER|Graphics.VCENTER);
				System.gc();
				System.out.println("Logo "+logoNum+" showed");
			} else {
				showingLogo = false;
				return;
			}
			logoNum++;
			return;
		}
		// Codes: 1 left, 2 right, 3 up, 4 down, 5 fire, 6 zero. In npmove only, 7 is star, 8 hash
		// and 9 the second soft key. 0 means none. The if-else order sets priority, so each code
		// carries a single key even when several are active.
		int move = 0, pmove = move, npmove = pmove;
		if (kl) move = 1;
		else if (kr) move = 2;
		else if (ku) move = 3;
		else if (kd) move = 4;
		else if (kf) move = 5;
		else if (k0) move = 6;
		if (vk_left == true) pmove = 1;
		else if (vk_right == true) pmove = 2;
		else if (vk_up == true) pmove = 3;
		else if (vk_down == true) pmove = 4;
		else if (vk_fire == true) pmove = 5;
		else if (vk_zero == true) pmove = 6;
		if (vr_left) npmove = 1;
		else if (vr_right) npmove = 2;
		else if (vr_up) npmove = 3;
		else if (vr_down) npmove = 4;
		else if (vr_fire) npmove = 5;
		else if (vr_zero) npmove = 6;
		else if (vk_star) npmove = 7;
		else if (vk_hash) npmove = 8;
		else if (vk_softkey2) npmove = 9;
		if (game != null) paintOk = game.renderFrame(g, move, pmove, npmove);
		// A false result from renderFrame makes the main loop stop at its next running check.
		if (!paintOk) running = false;
		// Clearing after every paint means a press or release reaches exactly one rendered frame.
		vk_up = vk_down = vk_left = vk_right = vk_fire = vk_zero = false;
		vr_up = vr_down = vr_left = vr_right = vr_fire = vr_zero = false;
		vk_hash = vk_softkey2 = vk_star = false;
	}
	
	public final void keyPressed(int key) {
		int act = getGameAction(key);
		if (act == UP) { ku = vk_up = true; }
		else if (act == DOWN) { kd = vk_down = true; }
		else if (act == LEFT) { kl = vk_left = true; }
		else if (act == RIGHT) { kr = vk_right = true; }
		else if (act == FIRE) { kf = vk_fire = true; }
		else if (key == KEY_NUM0) { k0 = vk_zero = true; }
	}
	
	public final void keyReleased(int key) {
		// Any release clears every held flag, not only the one for the released key.
		clearHeldKeys();
		int act = getGameAction(key);
		if (act == UP) { ku = false; vr_up = true; }
		else if (act == DOWN) { kd = false; vr_down = true; }
		else if (act == LEFT) { kl = false; vr_left = true; }
		else if (act == RIGHT) { kr = false; vr_right = true; }
		else if (act == FIRE) { kf = false; vr_fire = true; }
		else if (key == KEY_NUM0) { k0 = false; vr_zero = true; }
		else if (key == KEY_STAR) vk_star = true;
		else if (key == KEY_POUND) vk_hash = true;
		else if (key == softkey2) {
			// A softkey2 of 0 means no soft key is configured, so a key code of 0 is not treated
			// as that soft key.
			if (softkey2 != 0) vk_softkey2 = true;
		}
	}
	
	public static final void drawClipped(Graphics g, Image img, int x, int y, int w, int h, int f, int dx, int dy, int ax) {
		// Flipping mirrors the source column. For example, image width 100, x 10 and w 20 give x
		// 70, which is the same strip seen from the right edge.
		if (f != 0) x = img.getWidth() - x - w;
		
		if (noClip == false) {
			// crop image to draw only topmost visible part of it
			if ((dy+h) > (screenHeight-bottomBar)) h = (screenHeight-bottomBar) - dy;
		}
		
		g.setClip(dx, dy, w, h);
		g.clipRect(dx, dy, w, h);
		
		if (f != 0) {
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(img, dx - x, dy - y, 0, DirectGraphics.FLIP_HORIZONTAL);
		}
		else g.drawImage(img, dx - x, dy - y, 0);
	}
}
