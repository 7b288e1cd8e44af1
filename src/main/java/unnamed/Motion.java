package unnamed;

/**
 * Plain data holder with no behaviour; fields are set directly.
 */
public final class Motion {
	public byte flags;
	public byte count;
	public String name;
	public byte type;
	public short[] data;
}
