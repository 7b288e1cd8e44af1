package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
	private Image path = null;
	public short totalFrames;
	public short frameSequence;
	public short frameHeight;
	public short frameWidth;
	private short dOffsetY;
	private short dOffsetX;
	public byte animationFrame;
	public short[] animationSequence;
	public short desiredX;
	public short desiredY;

	public final void reset() {
		this.frameHeight = this.frameSequence = this.totalFrames = this.dOffsetY = this.dOffsetX = this.desiredY = this.desiredX = this.frameSequence = this.frameWidth = this.frameHeight = 0;
		this.animationFrame = this.animationFrame = this.animationFrame = 0;
	}

	public AnimatedSprite(Image image, short frameWidth, short frameHeight) {
		this.reset();
		this.path = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Frames sit side by side in one strip. A 100-pixel image with 32-pixel frames gives 3
		// frames, and the last 4 pixels go unused. A frameWidth of 0 throws.
		this.totalFrames = (short) (image.getWidth() / frameWidth);
		short[] frames = new short[this.totalFrames];

		for (short i = 0; i < this.totalFrames; ++i) {
			frames[i] = i;
		}

		this.setFrames(frames);
	}

	public final void setOffset(short offsetX, short offsetY) {
		this.dOffsetX = offsetX;
		this.dOffsetY = offsetY;
		// With animationFrame 2 the x offset is taken from the far edge, so offset 10 in a 32-wide
		// frame becomes 22. Set animationFrame before calling this.
		if (this.animationFrame == 2) {
			this.dOffsetX = (short) (this.frameWidth - this.dOffsetX);
		}

	}

	/**
	 * The array is held, not copied, and draw needs it non-empty.
	 */
	public final void setFrames(short[] sequence) {
		this.animationSequence = sequence;
		this.frameSequence = 0;
	}

	public final void nextFrame() {
		++this.frameSequence;
		if (this.frameSequence >= this.animationSequence.length) {
			this.frameSequence = 0;
		}

	}

	public final void draw(Graphics g) {
		GameCanvas.drawClipped(g, this.path, this.animationSequence[this.frameSequence] * this.frameWidth, 0, this.frameWidth, this.frameHeight, this.animationFrame, this.desiredX - this.dOffsetX, this.desiredY - this.dOffsetY, 0);
	}
}
