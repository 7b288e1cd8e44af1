package unnamed;

/**
 * Plain data holder with no behaviour; fields are set directly.
 */
public final class FrameData {
	public byte flags;
	public byte count;
	public String name;
	public byte type;
	public short[] data;
}
