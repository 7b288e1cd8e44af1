package unnamed;

/**
 * Plain data holder with no behaviour; fields are set directly.
 */
public final class FrameData {
	public byte frameDuration;
	public byte frameCount;
	public String spritePath;
	public byte flipStatus;
	public short[] frameSequence;
}
