package unnamed;

/**
 * Per-unit firing state. range is in world tiles and cooldown in calls to isCoolingDown.
 */
public final class Weapon {
  // parameters
  public byte state;
  public int range;
  public int counter;
  public int cooldown;

  // dynamic data
  private long lastShotTime = 0;

  public final void reset() {
    this.state = 0;
    this.range = 15;
    this.cooldown = 8;
    this.counter = 0;
  }

  // constructor
  public Weapon() {
    reset();
  }

  // returns true while counting
  public final boolean isCoolingDown() {
    // With cooldown 8, calls 1 to 8 return true; the 9th returns false and resets.
    if (++this.counter > this.cooldown) {
      this.counter = 0;
      return false; // good to shoot (and reset)
    }

    return true; // still counting/not good for shooting
  }

  public final boolean canShootAt(Unit shooter, Unit target) {
    return canShootAtWithin(shooter, target, false);
  }

  // if returns true, will shoot (but with no coordinate offset)
  // allows dead targets to scan for overlapping
  public final boolean canShootAtWithin(Unit shooter, Unit target,
      boolean deadVisible) {
    int sx = shooter.getTileX();
    int sy = shooter.getTileY();

    int ix = target.getTileX();
    int iy = target.getTileY();

    // Horizontal tile distance that the clear path must exceed.
    int rxd = Math.abs(sx - ix);

    // do not allow to shoot on world-borders
    if (shooter.mapX != target.mapX || shooter.mapY != target.mapY) {
      return false;
    }

    int ty, tax;

    // omit scanning for invisible targets (death)
    if (!deadVisible) {
      if (target.health.isDead())
        return false;
    }

    // single-line bodies also check the line above
    int nby = 0;

    // A single-line shooter also aims from the row above (ty starts at -1).
    if (shooter.modes[shooter.mode].height == 1)
      nby = -1;

    // reposition for every body line
    for (ty = nby; ty < shooter.modes[shooter.mode].height; ty++) {
      tax = target.modes[target.mode].height;

      // check aim on every target line
      while (--tax >= 0) {
        // check for vertic fire
        if ((sy - ty - (iy - tax)) == 0) {
          // Rows align when the shooter row sy - ty equals the target row iy - tax. scanDistance
          // then walks range * facing cells along that row; a range of 0 would throw.
          // testing weapon range and clear line
          int nmaxstep = Math.abs(shooter.scanDistance(shooter.facing
              * this.range, -ty));

          // Both branches need the shooter facing the target within range. Range 15, sx 2, ix
          // 10, facing 1 gives 10 - 17 < 0; sx 20, ix 10, facing -1 gives 20 - 15 - 10 < 0.
          if (sx < ix) {
            // check for visible overlap
            if ((ix - (sx + this.range * shooter.facing) < 0) && (nmaxstep > rxd))
              return true; // can shoot
          } else {
            // check for visible overlap
            if ((sx + this.range * shooter.facing - ix < 0) && (nmaxstep > rxd))
              return true; // can shoot
          }
        }
      }
    }

    return false; // do not shoot
  }

  public final boolean isInLineOfFire(Unit shooter, Unit target) {
    int sx = shooter.getTileX();
    int sy = shooter.getTileY();

    int ix = target.getTileX();
    int iy = target.getTileY();

    // do not allow to shoot on world-borders
    if (shooter.mapX != target.mapX || shooter.mapY != target.mapY) {
      return false;
    }

    // try to fire
    int ty, tax;

    if (target.health.isDead()) {
      return false;
    }

    // Other shooters skip body line 0 unless single-line. The player skips the row match
    // and tests range only.
    if (!shooter.isPlayer) {
      // draw shoot (omit overlap)
      int nby = 1;

      if (shooter.modes[shooter.mode].height == 1)
        nby = 0;

      // reposition for every body line
      for (ty = nby; ty < shooter.modes[shooter.mode].height; ty++) {
        tax = target.modes[target.mode].height;

        // change for every target line
        while (--tax >= 0) {
          // check for vertic fire
          if ((sy - ty - (iy - tax)) == 0) {
            // testing weapon range
            if ((shooter.gun.inRange(sx, ix, shooter.facing))) {
              return true; // can shoot
            }
          }
        }
      }
    } else {
      // testing weapon range

      if ((shooter.gun.inRange(sx, ix, shooter.facing))) {
        return true; // can shoot
      }
    }

    return false; // do not shoot
  }

  // aim and fire (set dead state, if killed)
  public final void fireAt(Unit shooter, Unit target) {
    // Checks in order: same screen, alive, gun range, facing, reload time. Equal x counts as face
    // -1. The damage amount is shooter.gun.damage.
    int ix, sx;

    // process shoot

    // do not allow to shoot on world-borders
    if (shooter.mapX != target.mapX || shooter.mapY != target.mapY) {
      return;
    }

    if (target.health.isDead()) {
      return;
    }

    sx = shooter.getTileX();
    ix = target.getTileX();

    if (!shooter.gun.inRange(sx, ix, shooter.facing)) {
      return;
    }

    // define face (for shooter)
    int face;

    if (ix > sx)
      face = 1;
    else
      face = -1;

    // omit hit on dead
    if (target.health.life <= 0) {
      return;
    }

    // hit only when the shooter faces the target and the gun has reloaded
    if (shooter.facing == face
        && (GameCanvas.frameStart - this.lastShotTime) > shooter.gun.reloadTime) {
      // allow to hit
      this.lastShotTime = GameCanvas.frameStart;

      // apply life drain
      if (!(target.isPlayer && GameController.devMode))
        if (!(target.isPlayer && (target.mode == 1)))
          target.health.damage(shooter.gun.damage);

      // check target health
      if (!target.health.isDead()) {
        // target injured
        if (!target.isPlayer) {
          // A target other than the player is hit-locked, with nfirst bypassing its current lock.
          target.tryMoveTo(0, 0, "got_bullet", true, true);
          return;
        }

        // special avoidance
        if ((target.mode == 16) || (target.mode == 19) || (target.mode == 30)
            || (target.mode == 17) || (target.mode == 18))
          return;

        // The player keeps the listed modes and mode 1; otherwise it switches to
        // mode 37 once.
        if (target.mode == 1)
          return;

        // immune action
        if (target.mode != 37) {
          target.tryMove(0, 0, (byte) 37, true, true);
          return;
        }
      } else {
        // target killed
        if (target.isPlayer && (target.mode != 35))
          GameController.soundManager.play(7);

        // Every killed target gets "die". Sound 7 plays only for the player not already in
        // mode 35.
        target.tryMoveTo(0, 0, "die", true, true);
      }
    }
  }
}
