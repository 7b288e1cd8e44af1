/*
 * Draws a fixed number of labels one line apart from an origin and marks the selected one with a
 * swaying ">" pointer. The blink fields are static, so all menus share one pointer animation, and
 * each constructor restarts it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Key indexed menu
 */
public final class Menu {

	private String[] labels;
	private int[] widths;
	public int selected;
	private int originX;
	private int originY;
	private static int blinkOffset = 0;
	private static int blinkStep;
	private static long blinkTime = 0;

	public Menu(int items) {
		labels = new String[items];
		widths = new int[items];
		selected = 0;
		blinkOffset = 0;
		blinkStep = 1;
		blinkTime = 0;
	}

	public final void setItem(int index, String item) {
		labels[index] = item;
		widths[index] = BitmapFont.measureWidth(item);
	}

	/**
	 * Any negative index becomes the last item and any index past the end becomes 0, so stepping
	 * wraps around.
	 */
	public final void setSelected(int index) {
		selected = index;
		if (selected < 0) {
			selected = labels.length - 1;
			return;
		}
		if (selected >= labels.length) {
			selected = 0;
		}
	}

	public final void selectNext() {
		setSelected(selected + 1);
	}

	public final void selectPrevious() {
		setSelected(selected - 1);
	}

	public final void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	public final void paint(Graphics g) {
		int id = labels.length;
		while (--id >= 0) {
			BitmapFont.drawString(g, labels[id], originX, originY + id * BitmapFont.lineHeight);
			if (id == selected) {
				// Steps the pointer once per 50 units of frameStart. blinkOffset bounces between 0
				// and 4: after reaching 4 the step becomes -1, and after reaching 0 it becomes 1
				// again.
				if (GameCanvas.frameStart - blinkTime > 50) {
					blinkTime = GameCanvas.frameStart;
					blinkOffset += blinkStep;
					if (blinkOffset > 3 || blinkOffset < 1) {
						blinkStep *= -1;
					}
				}
				// draw the pointer for highlighted menu item
				BitmapFont.drawString(g, ">", originX - BitmapFont.measureWidth(">") + 1 - blinkOffset, originY + id * BitmapFont.lineHeight);
			}
		}
	}
}
