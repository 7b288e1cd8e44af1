package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A view onto a shared cell array. Cell 0 is empty, and value n draws tileset column n - 1.
 */
public final class TileLayer {
  // layer data
  private int width, height;
  private int cellSize;

  // image source
  private Image tileset;

  // in-build data support
  private byte[] cells;
  private int dataOffset;

  // constructor
  public TileLayer(int nw, int nh, Image nres, int ntsize, int nmsize, byte[] nmap, int nlayer) {
    System.out.print("Building tiled layer (pointer)... ");

    // fill fields
    this.width = nw;
    this.height = nh;
    this.cellSize = ntsize;
    this.tileset = nres;
    this.cells = nmap;
    // The array is not copied, so writes reach every layer sharing it. For example, length 600,
    // mapStride 3 and layer 2 give offset 400.
    this.dataOffset = (nmap.length / Level.mapStride) * nlayer;

    System.out.println("success");
  }

  // set world tile
  public final void setCell(int column, int row, byte value) {
    // Out-of-range writes are only logged and otherwise ignored.
    if ((column < this.width) && (row < this.height) && (column >= 0)
        && (row >= 0))
      this.cells[this.dataOffset + (row * this.width) + column] = value;
    else
      System.out.println("ERR: setCell out: " + column + ", " + row);
  }

  // get world tile (0=empty, otherwise tile#)
  public final byte getCell(int column, int row)
      throws IndexOutOfBoundsException {
    if ((column < this.width) && (row < this.height) && (column >= 0)
        && (row >= 0))
      return this.cells[this.dataOffset + (row * this.width) + column];

    // Unlike setCell, an out-of-range read throws.
    throw (new IndexOutOfBoundsException("handmade IndexOutOfBoundsException"));
  }

  /**
   * Draws a mapWidth x mapHeight window starting at GameScene.mapOffsetX/Y. The window has no
   * bounds check, so the offsets must keep it inside the layer. 0 and boxTile cells are skipped;
   * cell 3 with cellSize 16 reads source x 32.
   */
  public final void drawLayer(Graphics g) {
    int nnz = Level.mapHeight;

    while (--nnz >= 0) {
      // dest Y
      int ny = nnz * this.cellSize;

      // src row filter
      int nind = this.dataOffset + (GameScene.mapOffsetY + nnz) * this.width
          + GameScene.mapOffsetX;
      byte ncell;

      // render each X
      int nnx = Level.mapWidth;

      while (--nnx >= 0) {
        // get cell
        ncell = this.cells[nind + nnx];

        // check and draw tile
        if (ncell != 0 && ncell != Level.boxTile) {
          // draw tile
          GameCanvas.drawClipped(g, this.tileset, (ncell - 1) * this.cellSize,
              0, this.cellSize, this.cellSize, 0, nnx * this.cellSize, ny, 0);
        }
      }
    }
  }

  /**
   * Foreground draws only tiles where isAnimated is true, background the rest. The two passes
   * together cover what drawLayer draws.
   */
  public final void drawLayerFiltered(Graphics g, boolean foreground) {
    boolean visible;
    int nnz = Level.mapHeight;

    while (--nnz >= 0) {
      // dest Y
      int ny = nnz * this.cellSize;

      // src row filter
      int nind = this.dataOffset + (GameScene.mapOffsetY + nnz) * this.width
          + GameScene.mapOffsetX;
      byte ncell;

      // render each X
      int nnx = Level.mapWidth;

      while (--nnx >= 0) {
        // get cell
        ncell = this.cells[nind + nnx];

        // check and draw tile
        if (ncell != 0 && ncell != Level.boxTile) {
          // filter
          visible = Level.isAnimated(ncell);

          // draw tile
          if ((foreground && visible) || (!foreground && !visible))
            GameCanvas.drawClipped(g, this.tileset,
                (ncell - 1) * this.cellSize, 0, this.cellSize, this.cellSize,
                0, nnx * this.cellSize, ny, 0);
        }
      }
    }
  }
}
