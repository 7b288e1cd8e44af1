package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Position is split into a 1-based map (mapX, mapY) plus a pixel position on that
 * screen. modes holds one motion entry per mode index.
 */
public class GameSprite {
  // fields
  public AnimatedSprite sprite = null;

  // sprite data
  public short width, height;

  // emulation state
  public int mapX, mapY;
  public int stage;

  public int[] speedTable = { 10, 10, 12, 12 };

  // timing
  public static int moveInterval = 1000 / 12;

  // properties
  public boolean loop = true;
  public boolean locked = false;

  // positioning
  public int dx, dy;
  public int targetX, targetY;
  public int startX, startY;
  public int step;

  // facing direction
  public int direction;

  /**
   * mode stays -1 until loadSprite calls setMode(0). Anything that indexes modes[mode] needs that
   * to have happened.
   */
  public byte mode = -1;
  public byte prevMode = -1;
  public int facing = 1;
  public long lastModeTime;

  // timer
  public long lastMoveTime;

  // properties of motions
  public short[][] frames;
  public Motion[] modes;

  // reset data
  public final void reset() {
    this.stage = 0;
    this.facing = 1;
    this.lastModeTime = 0;
    this.lastMoveTime = 0;
    this.locked = false;
    this.dx = 0;
    this.dy = 0;
    this.targetX = 0;
    this.targetY = 0;
    this.startX = 0;
    this.startY = 0;
    this.step = 0;
    this.direction = 0;
  }

  // constructor
  public GameSprite() {
    this.reset();
  }

  // constructor
  public GameSprite(String sprite_file) {
    this.reset();
    this.loadSprite(sprite_file);
  }

  /**
   * True when this sprite is on the same screen as the player.
   */
  public final boolean isOnPlayerMap() {
    if ((GameScene.targetX == this.mapX) && (GameScene.targetY == this.mapY))
      return true;
    return false;
  }

  /**
   * Only a horizontal neighbour one tile away counts; a diagonal or vertical neighbour does not.
   */
  public final boolean isOnMapBesidePlayer() {
    byte distX = (byte) Math.abs(GameScene.targetX - this.mapX);
    byte distY = (byte) Math.abs(GameScene.targetY - this.mapY);

    if ((distX == 1) && (distY == 0))
      return true;

    return false;
  }

  // returns world tile location
  public final int getTileX() {
    // A negative pixel x maps to one world column left of this screen. Plain division would
    // truncate toward zero, so -3/16 would give column 0.
    if (this.sprite.posX < 0)
      return Level.mapWidth * (this.mapX - 1) - 1;

    // Example: with tileSize 16, posX 40, mapX 2 and mapWidth 10, the result is 2 + 10 = 12.
    return this.sprite.posX / Level.tileSize + Level.mapWidth
        * (this.mapX - 1);
  }

  public final int getTileY() {
    if (this.sprite.posY < 0)
      return Level.mapHeight * (this.mapY - 1) - 1;

    return this.sprite.posY / Level.tileSize + Level.mapHeight
        * (this.mapY - 1);
  }

  public final int getPosX() {
    return this.sprite.posX;
  }

  public final int getPosY() {
    return this.sprite.posY;
  }

  /**
   * Besides snapping, this marks a 2x2 block of boxTile cells: the target and its left, upper and
   * upper-left neighbours. tryMove clears the same block at the start tile.
   */
  public void placeAt(int x, int y) {
    // calculate map coordinates
    this.mapX = x / Level.mapWidth + 1;
    this.mapY = y / Level.mapHeight + 1;

    // dismiss world position
    x = (x - Level.mapWidth * (this.mapX - 1)) * Level.tileSize;
    y = (y - Level.mapHeight * (this.mapY - 1)) * Level.tileSize;

    // place object
    this.targetX = x / Level.tileSize + Level.mapWidth * (this.mapX - 1);
    this.targetY = y / Level.tileSize + Level.mapHeight * (this.mapY - 1);
    this.setPixelPos(x, y);

    // mark the occupied tiles
    GameScene.setCell(this.targetX - 1, this.targetY - 1, Level.boxTile);
    GameScene.setCell(this.targetX, this.targetY - 1, Level.boxTile);

    GameScene.setCell(this.targetX, this.targetY, Level.boxTile);
    GameScene.setCell(this.targetX - 1, this.targetY, Level.boxTile);
  }

  // set real sprite position (in pixels)
  public final void setPixelPos(int x, int y) {
    // The draw offset comes from the current frame of the current mode. This requires mode >= 0
    // and frameIndex inside modes[mode].sequence.
    short frame = this.sprite.frameIndex;

    this.sprite.setOffset(this.frames[this.modes[this.mode].sequence[frame]][0],
        this.frames[this.modes[this.mode].sequence[frame]][1]);

    // Positions are stored as short, so values outside -32768..32767 wrap.
    this.sprite.posX = (short) x;
    this.sprite.posY = (short) y;
  }

  public final boolean checkMove(int nx, int ny, boolean nflag) {

    return GameScene.isSolid(this.getTileX() + nx, this.getTileY() + ny,
        nflag);
  }

  // returns true when there is a collision
  public final boolean checkCollision(int nx, int ny) {

    return this.collidesAt(nx, ny, this.mode);
  }

  /**
   * Tests count cells stacked upward from the target, that is rows nyy, nyy-1 and so on. The first
   * cell for which isBlocked is true ends the scan with true.
   */
  public final boolean collidesAt(int nx, int ny, int motion) {
    // scan each position

    int nxx = this.getTileX() + nx;
    int nyy = this.getTileY() + ny;
    int nn = this.modes[motion].height;

    // A motion with count 0 tests nothing and returns false.
    while (--nn >= 0) {
      if (GameScene.isBlocked(nxx, nyy - nn)) {
        return true;
      }
    }

    return false;
  }

  public final boolean hasTerrain(int nx, int ny, byte ntile) {

    // Asking for crossbarTile also matches crossbar2Tile.
    if (ntile == Level.crossbarTile) {
      if (GameScene.isCellOfType(this.getTileX() + nx, this.getTileY() + ny,
          Level.crossbarTile))
        return true;
      if (GameScene.isCellOfType(this.getTileX() + nx, this.getTileY() + ny,
          Level.crossbar2Tile))
        return true;
      return false;
    }

    // default result
    return GameScene.isCellOfType(this.getTileX() + nx, this.getTileY() + ny,
        ntile);
  }

  // returns the first blocked step below (or maxSteps + 1 when none is blocked)
  public int scanFree(int maxSteps, int baseLevel) {

    // Results: 1 if the first cell below blocks, maxSteps + 1 if none do, and 1 for maxSteps 0.
    // Stair tiles block as well.
    int nxx = this.getTileX() + baseLevel;
    int nyy = this.getTileY();
    int nn = 1;

    while (nn <= maxSteps) {
      // check current
      if (GameScene.isBlocked(nxx, nyy + nn)
          || GameScene.isCellOfType(nxx, nyy + nn, Level.stairTile))
        break; // blocked

      // for next
      ++nn;
    }

    return nn;
  }

  /**
   * The sign of nmaxsteps picks the direction. The result is signed, for example -3 or, with
   * nothing blocked, -(nmax + 1).
   */
  public final int scanDistance(int nmaxsteps, int baseLevel) {

    int nmax = Math.abs(nmaxsteps);
    // nmaxsteps must not be 0, or this division throws ArithmeticException.
    int nnn = nmaxsteps / nmax;

    int nxx = this.getTileX();
    int nyy = this.getTileY() + baseLevel;
    int nn = 1;

    while (nn <= nmax) {
      if (GameScene.isBlocked(nxx + nn * nnn, nyy))
        break; // blocked

      ++nn;
    }

    return nn * nnn;
  }

  /**
   * Matches on the type field, searching from the last entry, and returns "unknown" when no entry
   * matches.
   */
  public final String getModeName(byte index) {

    int i = this.modes.length;

    while (--i >= 0) {
      if (this.modes[i].id == index)
        return this.modes[i].name;
    }

    return "unknown";
  }

  public final String currentModeName() {
    return this.getModeName(this.mode);
  }

  /**
   * Returns -1 when no mode has this name. name must be non-null.
   */
  public final byte getModeIndex(String name) {

    int i = this.modes.length;

    while (--i >= 0) {
      // Scanning from the end means a duplicated name resolves to its last entry.
      if (name.equals(this.modes[i].name))
        return this.modes[i].id;
    }

    return (byte) -1;
  }

  public final boolean isModeTimeout(long howLong) {

    // Strictly greater, so exactly howLong has not yet timed out.
    if ((GameCanvas.frameStart - this.lastModeTime) > howLong)
      return true;

    return false;
  }

  public final void markModeTime() {
    this.lastModeTime = GameCanvas.frameStart;
  }

  // re/set movement (returns if there was a motion change)
  public final boolean setMode(byte nmode) {

    // Only a real change updates prevMode, frames and the mode timestamp. Frames are set before
    // setPixelPos because the offset reads the new mode's data.
    if (this.mode != nmode) {
      this.prevMode = this.mode;
      this.mode = nmode;

      // assign new set of frames
      this.sprite.setFrames(this.modes[this.mode].sequence);

      // make move
      this.setPixelPos(this.getPosX(), this.getPosY());

      // set mark
      this.markModeTime();

      return true;
    }

    return false;
  }

  public final boolean tryMoveWithStep(int nx, int ny, byte nmode, boolean nlock,
      boolean nfirst, int howMuch) {

    // The step size is written into the shared motion entry and persists for later uses of that
    // mode. Values above 127 wrap.
    this.modes[nmode].stepSize = (byte) howMuch;
    return this.tryMove(nx, ny, nmode, nlock, nfirst);
  }

  /**
   * Refused while locked unless nfirst is set. Facing changes only for nonzero nx. The target is
   * offset only when the mode's stepSize is nonzero. The 2x2 cells cleared afterwards use the start
   * tile captured before that offset.
   */
  public boolean tryMove(int nx, int ny, byte nmode, boolean nlock,
      boolean nfirst) {

    if (this.locked && !nfirst)
      return false;

    if (nx > 0)
      this.facing = 1;
    else if (nx < 0)
      this.facing = -1;

    // save current state and reset counter
    this.setMode(nmode);

    // reset flags
    this.locked = nlock;

    // store move desired parameters
    this.dx = nx;
    this.dy = ny;

    // find end tile
    int nsx = this.targetX = this.getTileX();
    int nsy = this.targetY = this.getTileY();

    if (this.modes[this.mode].stepSize != 0) {
      // at least a movement desired
      this.targetX += this.dx;
      this.targetY += this.dy;
    }

    // store actual start
    this.startX = this.getPosX();
    this.startY = this.getPosY();
    this.step = this.modes[this.mode].stepSize;

    // clear the tiles at the start position
    GameScene.setCell(nsx - 1, nsy - 1, (byte) 0);
    GameScene.setCell(nsx, nsy - 1, (byte) 0);

    GameScene.setCell(nsx, nsy, (byte) 0);
    GameScene.setCell(nsx - 1, nsy, (byte) 0);

    return true;
  }

  // animate and move, as necessary
  public final void updatePosition() {

    // Runs at most once per moveInterval (1000 / 12 = 83 ms).
    if ((GameCanvas.frameStart - this.lastMoveTime) > moveInterval) {
      this.lastMoveTime = GameCanvas.frameStart;

      // advance the animation
      this.sprite.nextFrame();

      int nx, ny;
      int newx, newy;

      nx = this.getPosX();
      ny = this.getPosY();

      // Moves on while travel is below tileSize * |d| - step on each moving axis. With tileSize
      // 16, dx 1 and step 8, 0 < 8 moves to 8; then 8 < 8 fails and the sprite snaps.
      if (this.step > 0
          && ((Math.abs(nx - this.startX) < (Level.tileSize * Math.abs(this.dx) - this.step)) || this.dx == 0)
          && ((Math.abs(ny - this.startY) < (Level.tileSize * Math.abs(this.dy) - this.step)) || this.dy == 0)) {
        // still moving
        newx = this.dx;
        newy = this.dy;

        // Reduces dx and dy to -1, 0 or 1.
        if (newx != 0)
          newx /= Math.abs(newx);
        if (newy != 0)
          newy /= Math.abs(newy);

        this.setPixelPos(nx + (this.step * newx), ny + (this.step * newy));
      } else {
        // finish and ask for next move
        this.placeAt(this.targetX, this.targetY);

        // One-shot motions (step 0) unlock on the second-to-last frame, or at once with fewer than
        // 2 frames. Moving motions unlock on arrival.
        if (this.step == 0) {
          // one-shot motions unlock near their last frame
          if (this.sprite.frameIndex == (this.sprite.frames.length - 2)
              || this.sprite.frames.length < 2)
            this.locked = false;
        } else
          this.locked = false;
      }

      // Non-looping sprites are never flipped.
      if (this.facing > 0 || !this.loop) {
        this.sprite.flipMode = 0;
      } else {
        this.sprite.flipMode = 2;
      }
    }
  }

  // update, think and render
  public final void render(Graphics g) {
    // update and think
    this.updatePosition();
    // think is virtual, so a Unit runs its own version.
    this.think();

    // render only when on the player's screen
    if (GameScene.targetX == this.mapX && GameScene.targetY == this.mapY) {
      // The sprite is drawn tileSize - 1 pixels lower, then its stored position is restored.
      int nx = this.getPosX();
      int ny = this.getPosY();

      this.setPixelPos(nx, ny + (Level.tileSize - 1));
      this.sprite.draw(g);
      this.setPixelPos(nx, ny);
    }

    if (GameController.objectMarksVisible)
      this.renderDebug(g);
  }

  public final void renderDebug(Graphics g) {
    if (this.isOnPlayerMap()) {
      // draw positioning cross
      g.setColor(255, 255, 0);
      int nx, ny;
      nx = this.sprite.posX;
      ny = this.sprite.posY + (Level.tileSize - 1);

      g.drawLine(nx - 20, ny, nx + 20, ny);
      g.drawLine(nx, ny - 20, nx, ny + 20);

      g.drawString((this.locked ? "+'" : "'") + this.currentModeName() + "'", nx
          - (this.sprite.frameWidth >> 1), ny - this.sprite.frameHeight - 15,
          Graphics.TOP | Graphics.LEFT);

      g.drawString("Step: " + this.modes[this.mode].stepSize, nx
          - (this.sprite.frameWidth >> 1), ny - this.sprite.frameHeight - 5,
          Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Must run before any method that uses sprite, frames or modes. It ends in mode 0. width must be
   * nonzero, since the image is cut into frames of that width.
   */
  public final void loadSprite(String sprite_file) {
    // load sprite description
    SpriteData sf = ResManager.getSprite(sprite_file);

    // sizing
    this.width = (short) sf.getInt("width", "params");
    this.height = (short) sf.getInt("height", "params");
    String filename = sf.getString("source", "params");

    // 1) build sprite frames
    this.frames = sf.parseSprites((short) sf.getInt("spr_num", "params"));

    // 2) build motions
    this.modes = sf.parseMotions((short) sf.getInt("mot_num", "params"));

    // 3) build sprite out of image
    Image aSprites = ResManager.getImage(filename);
    this.sprite = new AnimatedSprite(aSprites, this.width, this.height);

    // set initial motion state
    this.setMode((byte) 0);
  }

  /**
   * Compares free cells below the own column and the column to the left, then falls by the smaller
   * count; ties use the own column. dx is always 0.
   */
  public void think() {
    // look-ahead distance
    int checkThroughDist = 1;

    // scan outward
    int nxf = this.stage + checkThroughDist;
    int nxx = 0;
    boolean flipped = true;

    int fleftb = -1;
    int nleftb = -1;

    int frightb = 0;
    int nrightb = 1;

    // check blocked steps
    nrightb = this.scanFree(nxf, frightb);
    nleftb = this.scanFree(nxf, fleftb);

    // find least blocked spot
    if (nleftb < nrightb) {
      // Choosing the left count makes the move non-forced, so an existing lock refuses it.
      flipped = false;
      nxx = nleftb - 1;
    } else
      nxx = nrightb - 1;

    // nxx 0 means the cell below is blocked: landing.
    if (nxx != 0) {
      // step forward, only as a fresh move when aligned to the tile grid
      if ((this.getPosX() % Level.tileSize) != 0)
        flipped = false;

      // stage advances only when the move is accepted, up to the last speedTable index (3).
      if (this.tryMoveWithStep(0, nxx, (byte) 1, true, flipped,
          this.speedTable[this.stage]))
        if ((this.stage + 1) < this.speedTable.length)
          this.stage++;
    } else {
      // Landing in mode 1 shakes with 100 * stage (stage 2 gives 200). At the last stage it uses a
      // stronger 150 * stage (stage 3 gives 450).
      if (this.mode == 1) {
        if (this.stage < this.speedTable.length - 1) {
          // short shake
          GameScene.startShake(100 * this.stage, 1);
          this.tryMoveWithStep(0, 0, (byte) 3, false, true, 0);
          GameController.soundManager.play(6);
        } else {
          // strong shake
          GameScene.startShake(150 * this.stage, 2);

          this.tryMoveWithStep(0, 0, (byte) 3, false, true, 0);
          GameController.soundManager.play(6);
        }

        // realign on the step
        if (this.stage != 0) {
          // Snaps to the current tile and restarts the fall speed.
          this.placeAt(this.getTileX(), this.getTileY());
          this.stage = 0;
        }
      }
    }
  }
}
