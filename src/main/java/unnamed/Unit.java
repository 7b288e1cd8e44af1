package unnamed;

/**
 * Unit is a GameSprite that always owns a Weapon, created in both constructors. Its placeAt shifts
 * the sprite right by half a tile and, unlike the base version, marks no box cells.
 */
public class Unit extends GameSprite {
  // fields
  public int[] stepCosts = { 8, 10, 12, 12 };

  public boolean isPlayer = false;
  public Health health = null;
  public WeaponItem gun = null;
  public Weapon weapon = null;

  // constructor
  public Unit() {
    this.weapon = new Weapon();
  }

  // constructor
  public Unit(String filename) {
    super(filename);

    this.weapon = new Weapon();
  }

  public final void placeAt(int nx, int ny) {
    // calculate map coordinates
    this.mapX = nx / Level.mapWidth + 1;
    this.mapY = ny / Level.mapHeight + 1;

    // the hero scrolls the map to his screen
    if (this.isPlayer) GameScene.worldMap.scrollTo(this.mapX, this.mapY);

    // dismiss world position
    nx = (nx - Level.mapWidth * (this.mapX - 1)) * Level.tileSize;
    ny = (ny - Level.mapHeight * (this.mapY - 1)) * Level.tileSize;

    // place object
    this.targetX = nx / Level.tileSize + Level.mapWidth * (this.mapX - 1);
    this.targetY = ny / Level.tileSize + Level.mapHeight * (this.mapY - 1);
    this.setPixelPos(nx + (Level.tileSize >> 1), ny);
  }

  // returns the first blocked step below (or maxSteps + 1 when none is blocked)
  public int scanAhead(int maxSteps) {
    // Base offset 0 scans only the sprite's own column.
    return super.scanFree(maxSteps, 0);
  }

  // return false if TryMove failed
  public final boolean tryMoveTo(int nx, int ny, String nmode, boolean nlock,
      boolean nfirst) {
    return this.tryMove(nx, ny, getModeIndex(nmode), nlock, nfirst);
  }

  /**
   * Same as the base tryMove, except that it never clears start cells. For the player it also plays
   * sound 1 for the two listed modes.
   */
  public final boolean tryMove(int nx, int ny, byte nmode, boolean nlock,
      boolean nfirst) {
    // conditions
    // 1. not locked

    if (this.locked && !nfirst)
      return false;

    // play sounds
    if (this.isPlayer)
      if ((nmode == 32) || (nmode == 40)) {
        GameController.soundManager.play(1);
      }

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
    this.targetX = this.getTileX();
    this.targetY = this.getTileY();

    if (this.modes[this.mode].stepSize != 0) {
      // at least a movement desired
      this.targetX += this.dx;
      this.targetY += this.dy;
    }

    // store actual start
    this.startX = this.getPosX();
    this.startY = this.getPosY();
    this.step = this.modes[this.mode].stepSize;

    return true;
  }

  // update thinking/walking/moving
  public void think() {
    // Look-ahead grows with stage: stage 0 scans 3 cells and stage 3 scans 6.
    int lookAhead = this.stage + 3;

    // nx is the number of free cells below; 0 means the very next cell is blocked.
    int nx;

    // check persistance
    nx = this.scanAhead(lookAhead) - 1;

    // blocked check
    if (this.checkCollision(this.direction, nx)
        || this.checkCollision(this.direction, 0))
      this.direction = 0;

    // step forward
    if (nx != 0) {
      // direction is the horizontal delta and nx the vertical one. The step size comes from
      // stepCosts, and stage stops at its last index (3).
      if (this.tryMoveWithStep(this.direction, nx, (byte) 1, true,
          false, this.stepCosts[this.stage])) {
        if ((this.stage + 1) < this.stepCosts.length)
          this.stage++;
      }
    }
  }
}
