package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import env.CEngine;

/** Exit ends the MIDlet for the rest of its JVM, so it has a class, and a JVM, of its own. */
public class ExitTest {
	@Test
	public void yesSavesTheProgressAndTheGameThreadEndsTheMidlet() throws Exception {
		level(3);
		tap(SOFT);
		GameController.pauseMenu.setSelected(4);
		tap(FIRE);
		assertEquals(11, GameController.renderMode);
		GameController.yesNoMenu.setSelected(0);
		int fire = CEngine.gameCanvas.getKeyCode(Canvas.FIRE);
		GameCanvas.paused = false;
		CEngine.gameCanvas.keyPressed(fire);
		CEngine.gameCanvas.keyReleased(fire);
		long end = System.currentTimeMillis() + 5000;
		while (CEngine.gameCanvas != null && System.currentTimeMillis() < end) Thread.sleep(50);
		assertTrue(CEngine.gameCanvas == null);
		RecordStore rs = RecordStore.openRecordStore("options", false);
		assertEquals(3, rs.getRecord(1)[2]);
		rs.closeRecordStore();
	}
}
