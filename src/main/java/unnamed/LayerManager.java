/*
 * Builds the scene from up to three TileLayers and the shared off-screen buffer. scrollTo redraws
 * the background and every layer into that buffer only when the target cell changes. paint blits
 * the buffer and draws the hazard layer over it every frame. ResManager.initBuffer must run before
 * construction, because the constructor captures its buffer and graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LayerManager {
	
	private Image background = null;
	private Graphics graphics = null;
	private TileLayer[] layers;
	
	public int count = 0;

	public LayerManager() {
		layers = new TileLayer[3];
		background = ResManager.buffer;
		graphics = ResManager.bufferGraphics;
	}
	
	public final void append(TileLayer layer) {
		// Capacity is three. Further layers are reported and dropped.
		if (count < 3) layers[count++] = layer;
		else System.out.println("ERR: LayerManager.append more than max layers = 3");
	}
	
	public final TileLayer getLayerAt(int index) {
		if (index < count) return layers[index];
		System.out.println("ERR: LayerManager.getLayerAt("+index+") more than num layers = "+count);
		return null;
	}
	
	public final void paint(Graphics g) {
		// Each frame blits the prebuilt buffer, then draws the hazard layer over it with
		// filtering set to true.
		g.drawImage(background, 0, 0, 0);
		layers[GameScene.hazardLayer].drawLayerFiltered(g, true);
	}
	
	public final void scrollTo(int x, int y) {
		Image image = null;
		// If the target cell is unchanged the method returns at once, so repeated calls do no
		// redrawing.
		if (GameScene.targetX == x && GameScene.targetY == y) return;
		System.gc();
		// With noClip set, drawClipped does not cut images at the bottom bar while it fills the
		// buffer.
		GameCanvas.noClip = true;
		GameScene.targetX = x;
		GameScene.targetY = y;
		// Targets are 1-based. For example, targetX 2 with a map width of 10 gives an offset of
		// 10.
		GameScene.mapOffsetX = (GameScene.targetX - 1) * Level.mapWidth;
		GameScene.mapOffsetY = (GameScene.targetY - 1) * Level.mapHeight;
		
		if (Level.backCount > 0 && x <= Level.backCount) {
			image = Level.backImages[x-1];
			GameCanvas.drawClipped(graphics, image, 0, 0, image.getWidth(), image.getHeight(),
				((GameCanvas.frameStart % 2) > 0) ? 2 : 0, 0, 0, 0);
		}
		
		// render layers into the buffer, the hazard layer filtered
		for (int i = count; --i >= 0;) {
			// Layers are drawn from the last index down to 0.
			if (i != GameScene.hazardLayer) layers[i].drawLayer(graphics);
			else layers[i].drawLayerFiltered(graphics, false);
		}
		
		GameCanvas.noClip = false;
		System.gc();
	}
}
