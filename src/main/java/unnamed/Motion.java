/*
 * Plain data holder for one motion: a name, an id, a step size, a height and a frame sequence.
 */
package unnamed;

public final class Motion {
	public byte stepSize;
	public byte height;
	public String name;
	public byte id;
	public short[] sequence;
}
