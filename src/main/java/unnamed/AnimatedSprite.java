/*
 * Draws one frame of a horizontal strip image. frames holds a sequence of frame numbers, and
 * nextFrame steps frameIndex through it, wrapping back to 0. draw takes the source column at frame
 * number times frameWidth and places it at the position minus the offset. The constructor counts
 * the frames from the image width and installs the sequence 0, 1, 2 and so on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
	private Image image = null;
	public short frameCount;
	public short frameIndex;
	public short frameHeight;
	public short frameWidth;
	private short dOffsetY;
	private short dOffsetX;
	public byte flipMode;
	public short[] frames;
	public short posX;
	public short posY;

	public final void reset() {
		this.frameHeight = this.frameIndex = this.frameCount = this.dOffsetY = this.dOffsetX = this.posY = this.posX = this.frameWidth = 0;
		this.flipMode = 0;
	}

	public AnimatedSprite(Image image, short frameWidth, short frameHeight) {
		this.reset();
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Integer division drops any partial frame, so a 100-wide image with 32-wide frames gives
		// 3 frames.
		this.frameCount = (short) (image.getWidth() / frameWidth);
		short[] frames = new short[this.frameCount];

		for (short i = 0; i < this.frameCount; ++i) {
			frames[i] = i;
		}

		this.setFrames(frames);
	}

	public final void setOffset(short offsetX, short offsetY) {
		this.dOffsetX = offsetX;
		this.dOffsetY = offsetY;
		// With flipMode 2 the x offset is taken from the far edge, so offset 10 in a 32-wide
		// frame becomes 22. Set flipMode before calling this.
		if (this.flipMode == 2) {
			this.dOffsetX = (short) (this.frameWidth - this.dOffsetX);
		}

	}

	public final void setFrames(short[] sequence) {
		// Restarting at 0 keeps frameIndex inside the new sequence even when it is shorter than
		// the old one.
		this.frames = sequence;
		this.frameIndex = 0;
	}

	public final void nextFrame() {
		++this.frameIndex;
		// With a 4-entry sequence, index 3 steps to 4 and wraps back to 0.
		if (this.frameIndex >= this.frames.length) {
			this.frameIndex = 0;
		}

	}

	public final void draw(Graphics g) {
		// Frame number 2 with 32-wide frames reads from source x 64. Subtracting the offset makes
		// the offset point of the frame land on posX, posY.
		GameCanvas.drawClipped(g, this.image, this.frames[this.frameIndex] * this.frameWidth, 0, this.frameWidth, this.frameHeight, this.flipMode, this.posX - this.dOffsetX, this.posY - this.dOffsetY, 0);
	}
}
