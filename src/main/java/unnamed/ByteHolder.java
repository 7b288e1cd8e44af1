/*
 * Holds one byte array; the constructor keeps the given reference as is.
 */
package unnamed;

public final class ByteHolder {

  // raw data
  public byte[] data = null;

  // constructor
  public ByteHolder(byte[] ndata) {
    this.data = ndata;
  }
}
