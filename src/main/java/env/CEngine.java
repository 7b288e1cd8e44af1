/*
 * Entry point for the MIDlet. The first startApp builds the single GameCanvas, shows it and runs
 * it on its own thread. destroyApp stops the canvas and clears the shared static references.
 * Static helpers log text, show a fatal error alert and report memory use.
 */
package env;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.ResManager;

public class CEngine extends MIDlet {
	public static Display display = null;
	public static GameCanvas gameCanvas = null;
	
	public CEngine() {
		display = Display.getDisplay(this);
	}
	
	public final void startApp()	{
		// The null check means a later startApp does not build a second canvas or start another
		// game thread.
		if (gameCanvas == null) {
			gameCanvas = new GameCanvas();
			gameCanvas.resume(this);
			Display.getDisplay(this).setCurrent(gameCanvas);
			(new Thread(gameCanvas)).start();
		}
	}
	
	public final void destroyApp( boolean unconditional )	{
		gameCanvas.stop();
		gameCanvas = null;
		display = null;
		notifyDestroyed();
	}
	
	public final void pauseApp() { }
	
	public final void exit() {
		destroyApp(false);
	}
	
	public static final void log(String msg) {
		System.out.println(msg);
	}
	
	public static final void showError(String msg) {
		System.out.println(msg);
		final Alert alert = new Alert("Error", msg, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
		// The alert is polled every 2 s until it is dismissed, and then the VM exits with -1, so
		// the method never returns to its caller.
		while (true) {
			try { Thread.sleep(2000); } catch (Exception e) {}
			if (!alert.isShown()) break;
		}
		System.exit(-1);
	}

	public static final String memoryInfo() {
		final Runtime r = Runtime.getRuntime();
		return "JVM "+((r.totalMemory() - r.freeMemory())/1024)+"kb / "+(ResManager.getMemory()/1024)+"kb";
	}
}
