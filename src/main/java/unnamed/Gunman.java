/*
 * Drives a player unit as a state machine keyed on the inherited numeric mode. Each input handler
 * (fire, moveUp, moveDown, moveSideways and stopMoving) reads the current mode and requests the
 * next one through tryMove or tryMoveTo, sometimes shifting the tile position first with placeAt.
 * think runs one falling step per call: it measures free space with scanFree, moves by the
 * distance found using the stepCosts entry for the current stage, and lands into another mode when
 * no room is left. Weapon state sits in static fields shared by every instance, and selectWeapon
 * keeps the inherited gun matching weaponIndex. isAtExit compares the tile position with the level
 * exit.
 */
package unnamed;

public final class Gunman extends Unit {

    /**
     * Selected weapon slot: 0 fist, 1 pistol, 2 gun. It is appended to animation names, so weapon
     * 1 in the stay_fire family becomes "stay_fire1". The field is static, so every Gunman shares
     * one selection.
     */
    public static int weaponIndex;

    /**
     * Ownership flags read only by selectWeapon; a request for a weapon whose flag is false leaves
     * the current weapon in place. initWeapons does not reset them.
     */
    public static boolean hasPistol = false;
    public static boolean hasGun = false;
    /**
     * Weapon objects built by initWeapons. They are static, so constructing another Gunman
     * replaces the items held for every instance.
     */
    public static WeaponItem pistolItem = null;
    public static WeaponItem gunItem = null;
    public static WeaponItem fistItem = null;

    /**
     * Read by stopMoving in modes 31 and 44 to choose between "stay_fire" and "stay_weapon". The
     * shown code only ever sets it to true: in fire's mode 0 path, and in stopMoving when the unit
     * is not locked.
     */
    public static boolean weaponReady = true;

    /**
     * Both constructors end in initWeapons, so a new unit always starts with full health and the
     * fist selected.
     */
    public Gunman() {
        initWeapons();
    }

    public Gunman(String imageName) {
        super(imageName);
        initWeapons();
    }

    /**
     * Health is reset to 100 of 100 and all three weapon items are created fresh, so any pistol or
     * gun state from an earlier unit is dropped. selectWeapon(0) cannot fail because the default
     * branch has no ownership check.
     */
    public final void initWeapons() {
        health = new Health(100, 100);
        pistolItem = new WeaponItem(40, 15, 300L, "i_pistol.png");
        gunItem = new WeaponItem(400, 15, 3000L, "i_gun.png");
        fistItem = new WeaponItem(10, 0, 1000L);
        selectWeapon(0);
    }

    /**
     * Any index other than 1 or 2, negative values included, falls to the fist. For example,
     * selectWeapon(2) while hasGun is false changes neither weaponIndex nor gun.
     */
    public final void selectWeapon(int i) {
        switch (i) {
            case 1:
                if (hasPistol) {
                    weaponIndex = i;
                    gun = pistolItem;
                }
                break;

            case 2:
                if (hasGun) {
                    weaponIndex = i;
                    gun = gunItem;
                }
                break;

            default:
                weaponIndex = 0;
                gun = fistItem;
                break;
        }
        // The HUD is marked for redraw on every call, even when an unowned weapon left
        // nothing changed.
        Hud.needsRedraw = true;
    }

    /**
     * In modes 22 and 23 the free-space scan reports 1 without asking the base class. In think,
     * both scans then give i = 1 and j = 0, and 0 > 0 is false, so i drops to 0. No fall step is
     * taken in these modes, and because the mode is not 1 nothing else happens either.
     */
    public final int scanFree(int maxSteps, int baseLevel) {
        if (mode == 22 || mode == 23) {
            return 1;
        }
        return super.scanFree(maxSteps, baseLevel);
    }

    /**
     * Every path returns true; the result is chosen only by the current mode, and most branches
     * just request the next firing or stance animation.
     */
    public final boolean fire() {
        // The tile is captured before any move is requested, so every cyborg comparison below uses
        // the unit's position at the start of the call.
        int sx = getTileX(), sy = getTileY();
        // In mode 0 the cyborg array is scanned from the last index down to 0. The first living
        // cyborg on the same tile whose mode is neither 10 nor 11 is handled and the method
        // returns at once, so at most one cyborg is affected per call.
        if (mode == 0) {
            int i = GameScene.cyborgs.length;
            do {
                // The index is decremented before it is used, so an empty cyborg array leaves the
                // loop at once without touching any element.
                if (--i < 0) {
                    break;
                }
                if (sx == GameScene.cyborgs[i].getTileX()
                        && sy == GameScene.cyborgs[i].getTileY()
                        && !GameScene.cyborgs[i].health.isDead()
                        && GameScene.cyborgs[i].mode != 11
                        && GameScene.cyborgs[i].mode != 10)
                {
                    // The unit switches to mode 48 before the cyborg is damaged, so the next fire
                    // call takes the mode 48 branch below.
                    tryMove(0, 0, (byte) 48, true, true);
                    // The damage amount is the cyborg's own maxLife, whatever life it has left.
                    // Afterwards the cyborg is forced into mode 7.
                    GameScene.cyborgs[i].health.damage(GameScene.cyborgs[i].health.maxLife);
                    GameScene.cyborgs[i].tryMove(0, 0, (byte) 7, true, true);
                    return true;
                }
            } while (true);
            // Weapon 2 with an empty gun only raises the weapon ("stay_weapon2"). weaponReady
            // is left as it is in that case.
            if (weaponIndex == 2 && !gun.canFire()) {
                tryMoveTo(0, 0, "stay_weapon" + weaponIndex, false, false);
                return true;
            }
            // With no cyborg on the tile, the weapon is raised with the stay_fire_on animation;
            // weaponIndex 1 gives "stay_fire_on1". weaponReady is then set to true.
            tryMoveTo(0, 0, "stay_fire_on" + weaponIndex, true, false);
            weaponReady = true;
            return true;
        }

        // The pistol is requested before the sitting fire animation starts, but selectWeapon
        // ignores the request unless hasPistol is set, so without a pistol the current weapon
        // stays. Sitting animation names carry no weapon index.
        if (mode == 6) {
            selectWeapon(1);
            tryMoveTo(0, 0, "sit_fire_on", true, false);
            return true;
        }

        // Unlike mode 0, this scan also accepts cyborgs in modes 10 and 11 and stops at the first
        // living one on the tile. The unit goes to mode 20 whether or not any cyborg was found.
        if (mode == 48) {
             int i = GameScene.cyborgs.length;
             do {
                 if (--i < 0) break;
                 if (sx == GameScene.cyborgs[i].getTileX()
                     && sy == GameScene.cyborgs[i].getTileY()
                     && !GameScene.cyborgs[i].health.isDead())
                 {
                     GameScene.cyborgs[i].health.damage(GameScene.cyborgs[i].health.maxLife);
                     break;
                 }
             } while (true);
             tryMove(0, 0, (byte) 20, true, false);
             return true;
        } else {
            // Modes 31 and 44 go back to the stay_weapon animation for the current slot; since the
            // restart flag is false, that is the same value fire passes for an empty gun.
            if (mode == 31 || mode == 44) {
                tryMoveTo(0, 0, "stay_weapon" + weaponIndex, false, false);
                return true;
            }

            if (mode == 33 || mode == 47) {
                // Weapon 2 with an empty gun stays in this mode. Sound 2 plays at most once per
                // 500 ms, because markModeTime restarts the timer.
                if (weaponIndex == 2 && !gun.canFire()) {
                    if (isModeTimeout(500L)) {
                    	GameController.soundManager.play(2);
                        markModeTime();
                    }
                    return true;
                }
                // Coming from mode 31 or 44, the stay_fire request waits until isModeTimeout(0L)
                // holds. Both paths end in the same request and differ only in this timing gate.
                if (prevMode == 31 || prevMode == 44) {
                    if (!isModeTimeout(0L)) {
                        return true;
                    }
                    tryMoveTo(0, 0, "stay_fire" + weaponIndex, true, false);
                    return true;
                }
                tryMoveTo(0, 0, "stay_fire" + weaponIndex, true, false);
                return true;
            }

            // Modes 39, 41 and 40 are the sitting counterparts of the standing fire modes; each
            // one requests the unindexed "sit_fire" animation.
            if (mode == 39) {
                tryMoveTo(0, 0, "sit_fire", true, false);
                return true;
            }

            if (mode == 41) {
                tryMoveTo(0, 0, "sit_fire", true, false);
                return true;
            }

            if (mode == 32 || mode == 45) {
                tryMoveTo(0, 0, "stay_fire" + weaponIndex, true, false);
                return true;
            }

            if (mode == 40) {
                tryMoveTo(0, 0, "sit_fire", true, false);
                return true;
            }

            // Mode 35 always moves on to 36, and mode 36 makes no request, so a unit in mode 36
            // stays there for this handler.
            if (mode == 35) {
                tryMove(0, 0, (byte) 36, false, false);
                return true;
            }

            if (mode == 36) {
                return true;
            }

            // With nothing one tile below, the unit drops one tile in mode 30. With ground below
            // it settles in mode 15.
            if (mode == 19 || mode == 16) {
                if (!checkCollision(0, 1)) {
                    tryMove(0, 1, (byte) 30, false, false);
                    return true;
                } else {
                    tryMove(0, 0, (byte) 15, true, false);
                    return true;
                }
            }

            // The two-tile shift down is skipped while locked, but the one-tile move into mode 16
            // is still requested.
            if (mode == 18) {
                if (!locked) {
                    placeAt(getTileX(), getTileY() + 2);
                }
                tryMove(0, 1, (byte) 16, true, false);
                return true;
            }

            if (mode == 17) {
                tryMove(0, 0, (byte) 0, false, false);
                return true;
            }

            if (mode == 30) {
                if (!checkCollision(0, 1)) {
                    tryMove(0, 1, (byte) 30, false, false);
                    return true;
                } else {
                    tryMove(0, 0, (byte) 15, true, false);
                    return true;
                }
            }

            // stage is reset before the unit is moved back one tile against facing. The drop is 4
            // tiles when its own cell is clear and the cell behind it 5 down is blocked, and 5
            // tiles otherwise. Example: facing 1 at (10,20) with those conditions gives
            // placeAt(9,24).
            if (mode == 29) {
                stage = 0;
                if (!checkCollision(0, 0) && checkCollision(-facing, 5)) {
                    placeAt(getTileX() - facing, getTileY() + 4);
                } else {
                    placeAt(getTileX() - facing, getTileY() + 5);
                }
                tryMove(0, 0, (byte) 27, true, false);
                return true;
            }

            // With nothing below, the generic "fall" animation starts. With ground below, the unit
            // lands in mode 4.
            if (mode == 27) {
                stage = 0;
                if (!checkCollision(0, 1)) {
                    tryMoveTo(0, 0, "fall", false, true);
                    return true;
                } else {
                    tryMove(0, 0, (byte) 4, false, false);
                    return true;
                }
            }

            // Any mode not listed above raises the weapon with the stay_fire_on animation for the
            // current slot.
            tryMoveTo(0, 0, "stay_fire_on" + weaponIndex, true, false);
            return true;
        }
    }

    /**
     * Every path returns true. The branches map each mode to the next climbing or stance mode;
     * several share their position shifts with moveDown and stopMoving.
     */
    public final boolean moveUp() {
        // For modes 6, 8 and 9, the unit goes to mode 15 only when its own tile lacks terrain
        // value 0; otherwise it stays in mode 6.
        if (mode == 6 || mode == 8 || mode == 9) {
            if (!hasTerrain(0, 0, (byte) 0)) {
                tryMove(0, 0, (byte) 15, true, false);
                return true;
            } else {
                tryMove(0, 0, (byte) 6, false, false);
                return true;
            }
        }

        if (mode == 15) {
            tryMove(0, 0, (byte) 0, false, false);
            return true;
        }

        // The tests run in a fixed order, and the first match wins: a stair one tile up, a
        // crossbar four tiles up, a step up ahead, the mode 26 wall case, then mode 12 if the way
        // ahead is clear. Reordering them changes which move a given layout produces.
        if (mode ==  0 || mode == 37 || mode == 4) {
            if (hasTerrain(0, -1, Level.stairTile)) {
                tryMove(0, -1, (byte) 16, true, false);
            } else {
                if (!hasTerrain(0, -4, Level.crossbarTile)) {
                    // Step-up case: the cell ahead two rows up must be free and the cell ahead one
                    // row up must pass checkMove without being a stair. The position is shifted
                    // before the mode 10 request, so the move starts from the raised tile.
                    if (!checkCollision(facing, -2) && checkMove(facing, -1, true)
                        && !hasTerrain(facing, -1, Level.stairTile))
                    {
                        placeAt(getTileX() + facing, getTileY() - 2);
                        tryMove(0, 0, (byte) 10, true, true);
                        return true;
                    }
                    // Mode 26 requires the three checkMove tests on the upper cells to fail while
                    // the cell ahead three rows up passes checkMove(false). The call returns at
                    // once so the later tests are not reached.
                    if (!checkMove(facing, -4, true) && !checkMove(0, -4, true)
                        && !checkMove(0, -3, true) && checkMove(facing, -3, false))
                    {
                        tryMove(0, 0, (byte) 26, true, true);
                        return true;
                    }
                    if (hasTerrain(0, -1, Level.stairTile)) {
                        tryMove(0, -1, (byte) 16, true, false);
                        return true;
                    }
                    if (!hasTerrain(0, -4, Level.crossbarTile)) {
                        // When the cell ahead is blocked, the unit goes to mode 0 instead of mode
                        // 12.
                        if (!checkCollision(facing, 0)) {
                            // After mode 17 the unit must wait 1000 ms in the current mode before
                            // mode 12 is requested; until then this call requests nothing. stage
                            // is reset so a later fall starts at the first step cost.
                            if (prevMode == 17) {
                                if (isModeTimeout(1000L)) {
                                    stage = 0;
                                    tryMove(0, 0, (byte) 12, true, false);
                                }
                            } else {
                                stage = 0;
                                tryMove(0, 0, (byte) 12, true, false);
                            }
                        } else {
                            tryMove(0, 0, (byte) 0, false, false);
                        }
                    } else {
                        tryMove(0, -4, (byte) 24, true, false);
                    }
                } else {
                    tryMove(0, -4, (byte) 24, true, false);
                }
            }
            return true;
        }

        // While locked, nothing is requested in mode 12. Otherwise j starts at facing shifted left
        // by 2, which is 4 or -4, and each row from modes[mode].height - 1 down to 0 is scanned.
        // The result with the smallest magnitude is kept.
        if (mode == 12) {
            if (!locked) {
                int j, i, k;
                k = j = facing << 2;

                for (i = modes[mode].height; --i >= 0;) {
                	int l = scanDistance(k, -i);
                    if (Math.abs(l) < Math.abs(j)) {
                        j = l;
                    }
                }

                // The nearest distance minus facing gives the sideways move. Example: facing 1 and
                // row results 4, 2, 3 give j = 2, so i = 1 and the unit moves one across and one
                // up in mode 13. A nearest distance of 1 gives i = 0 and mode 14.
                if ((i = j - facing) != 0) {
                    tryMove(i, -1, (byte) 13, true, false);
                } else {
                    tryMove(0, 0, (byte) 14, true, false);
                }
            }
            return true;
        }

        if (mode == 13) {
            // With no collision two tiles below, stage and direction are cleared and the "fall"
            // animation starts. Otherwise the unit is nudged one tile down, unless locked, and
            // goes to mode 14.
            if (!checkCollision(0, 2)) {
            	stage = 0;
            	direction = 0;
                tryMoveTo(0, 0, "fall", false, false);
            } else {
                if (!locked) {
                    placeAt(getTileX(), getTileY() + 1);
                }
                tryMove(0, 0, (byte) 14, true, false);
            }
            return true;
        }

        if (mode == 14) {
            tryMove(0, 0, (byte) 0, false, false);
            return true;
        }

        if (mode == 10) {
            // Mode 10 walks on in mode 2 if the cell ahead is free, or stops in mode 0.
            if (!checkCollision(facing, 0))
            	tryMove(facing, 0, (byte) 2, true, false);
            else
                tryMove(0, 0, (byte) 0, false, false);
            return true;
        }

        // The unit shifts one tile forward and four up, unless locked, then goes to mode 29. In
        // this handler mode 29 leads on to 28, which walks forward when the cell ahead is free and
        // otherwise goes to mode 4.
        if (mode == 26) {
            if (!locked) {
                placeAt(getTileX() + facing, getTileY() - 4);
            }
            tryMove(0, 0, (byte) 29, false, false);
            return true;
        }

        if (mode == 29) {
            tryMove(0, 0, (byte) 28, true, false);
            return true;
        }

        if (mode == 28) {
            if (!checkCollision(facing, 0)) {
                tryMove(facing, 0, (byte) 2, true, false);
            } else {
                tryMove(0, 0, (byte) 4, false, false);
            }
            return true;
        }

        if (mode == 2) {
            // Mode 2 ends in mode 4 against an obstacle ahead, and in mode 0 otherwise.
            if (checkCollision(facing, 0)) {
                tryMove(0, 0, (byte) 4, false, false);
            } else {
                tryMove(0, 0, (byte) 0, false, false);
            }

            return true;
        }

        if (mode == 17) {
            tryMove(0, 0, (byte) 0, false, false);
            return true;
        }

        if (mode == 19) {
            // The unit is lifted two tiles and leaves the stair in mode 17 when no stair lies two
            // tiles up. If one lies there but none three up, and the previous mode was 19 or 16,
            // it is lifted three. Otherwise it climbs one more tile in mode 16.
            if (!hasTerrain(0, -2, Level.stairTile)) {
                // Unlike stopMoving, this step does not check locked before moving.
                placeAt(getTileX(), getTileY() - 2);
                tryMove(0, -1, (byte) 17, true, true);
            } else if (!hasTerrain(0, -3, Level.stairTile) && (prevMode == 19 || prevMode == 16)) {
                placeAt(getTileX(), getTileY() - 3);
                tryMove(0, -1, (byte) 17, true, true);
            } else {
                tryMove(0, -1, (byte) 16, true, false);
            }
            return true;
        }

        if (mode == 16) {
            // Same stair-top handling as mode 19, including placeAt running even while locked.
            if (!hasTerrain(0, -2, Level.stairTile)) {
                placeAt(getTileX(), getTileY() - 2);
                tryMove(0, -1, (byte) 17, true, true);
            } else if (!hasTerrain(0, -3, Level.stairTile) && (prevMode == 19 || prevMode == 16)) {
                placeAt(getTileX(), getTileY() - 3);
                tryMove(0, -1, (byte) 17, true, true);
            } else {
                tryMove(0, -1, (byte) 16, true, false);
            }

            return true;
        }

        if (mode == 18) {
            // The downward shift is skipped while locked, but the move into mode 16 is still
            // requested.
            if (!locked) {
                placeAt(getTileX(), getTileY() + 2);
            }
            tryMove(0, 1, (byte) 16, true, false);
            return true;
        }

        // Modes 23 and 22 ignore this input. Mode 24 returns to mode 23.
        if (mode == 23) {
            return true;
        }

        if (mode == 24) {
            tryMove(0, 0, (byte) 23, false, false);
            return true;
        }

        if (mode == 22) {
            return true;
        }

        // The standing fire modes leave through the "stay_fire_off" animation for the current
        // slot.
        if (mode == 31 || mode == 44) {
            tryMoveTo(0, 0, "stay_fire_off" + weaponIndex, true, false);
            return true;
        }

        // The sitting fire modes leave through the unindexed "sit_fire_off" animation.
        if (mode == 39) {
            tryMoveTo(0, 0, "sit_fire_off", true, false);
            return true;
        }

        if (mode == 33 || mode == 47 || mode == 32 || mode == 45) {
            tryMoveTo(0, 0, "stay_fire_off" + weaponIndex, true, false);
            return true;
        }

        if (mode == 40 || mode == 41) {
            tryMoveTo(0, 0, "sit_fire_off", true, false);
            return true;
        }

        // Modes 34 and 46, and any mode not handled above, go to mode 0; mode 42 goes to mode 6,
        // and modes 35 and 36 behave as they do in fire.
        if (mode != 34 && mode != 46) {
            if (mode == 42) {
                tryMove(0, 0, (byte) 6, false, false);
                return true;
            }

            if (mode == 35) {
                tryMove(0, 0, (byte) 36, false, false);
                return true;
            }

            if (mode == 36) {
                return true;
            }

            tryMove(0, 0, (byte) 0, false, false);
        } else {
            tryMove(0, 0, (byte) 0, false, false);
        }

        return true;
    }

    /**
     * Every path returns true. Stances drop into crouch, ledge or stair modes, and several
     * transition modes are finished the same way they are in moveUp or stopMoving.
     */
    public final boolean moveDown() {
        // The order decides the result for modes 0, 37, 4 and 6: a stair below gives mode 18, the
        // first ledge pattern gives 11, the second gives 38, and otherwise crouching gives 21. A
        // unit already in mode 6, or one whose previous mode was 16, goes to mode 6 instead of 21.
        if (mode == 0 || mode == 37 || mode == 4 || mode == 6) {
            if (hasTerrain(0, 1, Level.stairTile)) {
                tryMove(0, 0, (byte) 18, true, false);
            } else if (!checkCollision(-facing, 2) && !checkMove(-facing, 1, true)
                    && checkMove(-facing, 3, true)) {
                // The ledge test looks behind the unit: the cell behind two down must be free, the
                // cell behind one down must fail checkMove, and the cell behind three down must
                // pass it.
                tryMove(0, 0, (byte) 11, true, false);
            } else if (!checkMove(-facing, 4, true) && !checkMove(-facing, 1, true)
                    && !checkMove(-facing, -1, true) && !hasTerrain(-facing, 4, Level.stairTile)) {
                // Mode 38 requires four checkMove failures and no stair behind four tiles down;
                // the next step from 38 is mode 29 in both moveDown and stopMoving.
                tryMove(0, 0, (byte) 38, true, false);
            } else if (prevMode != 16 && mode != 6) {
                tryMove(0, 0, (byte) 21, true, false);
            } else {
                tryMove(0, 0, (byte) 6, false, false);
            }
            return true;
        }

        // Modes 21 and 6 settle in mode 6; modes 8 and 9 go to the stair descent, mode 18, when a
        // stair lies below.
        if (mode == 21) {
            tryMove(0, 0, (byte) 6, false, false);
            return true;
        }

        if (mode == 8 || mode == 9) {
            if (hasTerrain(0, 1, Level.stairTile)) {
                tryMove(0, 0, (byte) 18, true, false);
            } else {
                tryMove(0, 0, (byte) 6, false, false);
            }
            return true;
        }

        if (mode == 11) {
            // The position moves one tile back and two down, unless locked, before the unit
            // settles in mode 4.
            if (!locked) {
                placeAt(getTileX() - facing, getTileY() + 2);
            }
            tryMove(0, 0, (byte) 4, false, false);
            return true;
        }

        if (mode == 38) {
            tryMove(0, 0, (byte) 29, false, false);
            return true;
        }

        if (mode == 29) {
            // This uses the same mode 29 placement as fire: one tile back and four or five down,
            // depending on collision.
            stage = 0;
            if (!checkCollision(0, 0) && checkCollision(-facing, 5)) {
                placeAt(getTileX() - facing, getTileY() + 4);
            } else {
                placeAt(getTileX() - facing, getTileY() + 5);
            }
            tryMove(0, 0, (byte) 27, true, false);
            return true;
        }

        if (mode == 27) {
            stage = 0;
            // With ground below the unit lands in mode 4. Otherwise it drops into mode 1 with the
            // last flag set to true.
            if (checkCollision(0, 1)) {
                tryMove(0, 0, (byte) 4, false, false);
            } else {
                tryMove(0, 0, (byte) 1, false, true);
            }
            return true;
        }

        if (mode == 18) {
            if (!locked) {
                placeAt(getTileX(), getTileY() + 2);
            }
            tryMove(0, 1, (byte) 16, true, false);
            return true;
        }

        if (mode == 30) {
            // Nothing is requested while still falling in mode 30. The unit goes to mode 0 only
            // once something is one tile below.
            if (checkCollision(0, 1)) {
                tryMove(0, 0, (byte) 0, false, false);
            }
            return true;
        }

        if (mode == 17) {
            tryMove(0, 0, (byte) 0, false, false);
            return true;
        }

        if (mode == 19) {
            // Mode 19 steps one tile down into 16, and mode 16 keeps descending until ground is
            // one tile below, then goes to mode 0.
            tryMove(0, 1, (byte) 16, true, false);
            return true;
        }

        if (mode == 16) {
            if (checkCollision(0, 1)) {
                tryMove(0, 0, (byte) 0, false, false);
            } else {
                tryMove(0, 1, (byte) 16, true, false);
            }
            return true;
        }

        if (mode == 23) {
            // stage is set after the request, so think's next step uses stepCosts[1] rather than
            // the first entry.
            if (!checkCollision(0, 1)) {
                tryMove(0, 0, (byte) 1, false, false);
                stage = 1;
            } else {
                tryMove(0, 0, (byte) 25, true, false);
            }
            return true;
        }

        // Firing modes leave through "stay_fire_off" or "sit_fire_off", the same way as in moveUp.
        if (mode == 31 || mode == 44) {
            tryMoveTo(0, 0, "stay_fire_off" + weaponIndex, true, false);
            return true;
        }

        if (mode == 39) {
            tryMoveTo(0, 0, "sit_fire_off", true, false);
            return true;
        }

        if (mode == 33 || mode == 47 || mode == 32 || mode == 45) {
            tryMoveTo(0, 0, "stay_fire_off" + weaponIndex, true, false);
            return true;
        }

        if (mode == 40 || mode == 41) {
            tryMoveTo(0, 0, "sit_fire_off", true, false);
            return true;
        }

        // As in moveUp, modes 34 and 46 and any unlisted mode go to mode 0, except 42, 35 and 36.
        if (mode != 34 && mode != 46) {
            if (mode == 42) {
                tryMove(0, 0, (byte) 6, false, false);
                return true;
            }

            if (mode == 35) {
                tryMove(0, 0, (byte) 36, false, false);
                return true;
            }

            if (mode == 36) {
                return true;
            }

            tryMove(0, 0, (byte) 0, false, false);
        } else {
            tryMove(0, 0, (byte) 0, false, false);
        }

        return true;
    }

    /**
     * Passes +1; moveSideways expects dir to be 1 or -1 because it compares dir with facing and
     * multiplies it by 3 for box checks.
     */
    public final boolean moveRight() {
        return moveSideways(1);
    }

    /**
     * Passes -1 to the same handler as moveRight.
     */
    public final boolean moveLeft() {
        return moveSideways(-1);
    }

    /**
     * Every path returns true and ends by clearing direction. dir is the requested side, and a dir
     * different from facing usually turns the unit and restarts the mode timer instead of moving.
     */
    public final boolean moveSideways(int dir) {
        // Turning requests mode 0 with the new dir and restarts the timer. Holding the same side
        // then walks in mode 2 only after 300 ms in this mode; a blocked cell ahead gives mode 4.
        if (mode == 0 || mode == 37 || mode == 20) {
            if (dir != facing) {
                tryMove(dir, 0, (byte) 0, false, false);
                markModeTime();
            } else {
                if (!checkCollision(dir, 0)) {
                    if (isModeTimeout(300L))
                        tryMove(dir, 0, (byte) 2, true, false);
                    else
                        tryMove(0, 0, (byte) 0, false, false);
                } else {
                    tryMove(0, 0, (byte) 4, false, false);
                }
            }
        } else if (mode == 33 || mode == 47) {
            // A standing fire mode turns to the stay_weapon animation and restarts the timer;
            // holding the same side for 300 ms lowers the weapon with "stay_fire_off".
            if (dir != facing) {
                tryMoveTo(dir, 0, "stay_weapon" + weaponIndex, false, false);
                markModeTime();
            } else if (isModeTimeout(300L)) {
                tryMoveTo(dir, 0, "stay_fire_off" + weaponIndex, true, false);
            }
        } else if (mode == 41) {
            // Sitting counterpart of the previous branch, using the unindexed sit animations.
            if (dir != facing) {
                tryMoveTo(dir, 0, "sit_weapon", false, false);
                markModeTime();
            } else if (isModeTimeout(300L)) {
                tryMoveTo(dir, 0, "sit_fire_off", true, false);
            }
        } else if (mode != 34 && mode != 46) {
            // A chain of else-if branches; modes 34 and 46 skip it and reach the final
            // walk-or-stop branch.
            if (mode == 42) {
                if (!checkCollision(dir, 0))
                    tryMove(dir, 0, (byte) 8, true, false);
                else
                    tryMove(0, 0, (byte) 6, false, false);
            } else if (mode == 4) {
                // After a turn the checks below still run in the same call, just after the timer
                // restart.
                if (dir != facing) {
                    tryMove(dir, 0, (byte) 0, false, false);
                    markModeTime();
                }
                // Free space without a box tile ahead walks in mode 2 after 300 ms. The push
                // branch needs 200 ms, a box tile ahead, failing checkMove at three tiles ahead on
                // rows 0 and -1 and at one ahead two up, and no unit three tiles ahead.
                if (!checkCollision(dir, 0) && !hasTerrain(dir, 0, Level.boxTile)) {
                    if (isModeTimeout(300L)) {
                        tryMove(dir, 0, (byte) 2, false, false);
                    }
                } else if (isModeTimeout(200L)
                        && hasTerrain(dir, 0, Level.boxTile)
                        && !checkMove(dir * 3, 0, false)
                        && !checkMove(dir * 3, -1, false)
                        && !checkMove(dir, -2, false)
                        && !GameScene.isOccupied(getTileX() + dir * 3, getTileY()))
                {
                    // The box object moves in mode 2 and the unit follows in mode 5. A box already
                    // in mode 3 is not pushed, and nothing is requested for it.
                    GameSprite lifeObject = GameScene.boxAt(getTileX() + dir, getTileY());
                    if (lifeObject != null) {
                        if (lifeObject.mode != 3) {
                            lifeObject.tryMove(dir, 0, (byte) 2, true, false);
                            tryMove(dir, 0, (byte) 5, true, false);
                        }
                    } else {
                        // A box tile without a matching object is only logged; the unit keeps its
                        // mode.
                        System.out.println("ERR: CLifeObject.GetObject = null");
                    }
                } else {
                    // Facing is set directly here because no move with dir was requested.
                    facing = dir;
                    tryMove(0, 0, (byte) 4, false, false);
                }
            } else if (mode == 5) {
                // Continuing a push also needs checkMove(dir, 1, true). The unit follows in mode 5
                // only if the box's own tryMove succeeds.
                if (dir == facing) {
                    if (hasTerrain(dir, 0, Level.boxTile)
                        && !checkMove(dir * 3, 0, false)
                        && !checkMove(dir * 3, -1, false)
                        && !checkMove(dir, -2, false)
                        && checkMove(dir, 1, true)
                        && !GameScene.isOccupied(getTileX() + dir * 3, getTileY()))
                    {
                        GameSprite lifeObject = GameScene.boxAt(getTileX() + dir, getTileY());
                        if (lifeObject != null) {
                            if (lifeObject.mode != 3
                            	&& lifeObject.tryMove(dir, 0, (byte) 2, true, false))
                            {
                                tryMove(dir, 0, (byte) 5, true, true);
                            }
                        } else {
                            System.out.println("ERR: CLifeObject.GetObject = null");
                        }
                    } else {
                        // When the push cannot continue, the unit faces dir. It goes to mode 4
                        // with the last flag true if checkMove(dir, 1, true) fails, or without it
                        // if checkMove(dir * 3, 0, false) passes. Otherwise nothing is requested.
                        facing = dir;
                        if (!checkMove(dir, 1, true)) {
                            tryMove(0, 0, (byte) 4, false, true);
                        } else {
                            if (checkMove(dir * 3, 0, false))
                                tryMove(0, 0, (byte) 4, false, false);
                        }
                    }
                } else {
                    tryMove(0, 0, (byte) 4, false, false);
                }
            } else if (mode == 43) {
                // Crouched counterpart of mode 5: a successful push stays in mode 43 and every
                // fallback uses mode 6 instead of 4.
                if (dir == facing) {
                    if (hasTerrain(dir, 0, Level.boxTile)
                        && !checkMove(dir * 3, 0, false)
                        && !checkMove(dir * 3, -1, false)
                        && !checkMove(dir, -2, false)
                        && checkMove(dir, 1, true)
                        && !GameScene.isOccupied(getTileX() + dir * 3, getTileY()))
                    {
                        GameSprite lifeObject = GameScene.boxAt(getTileX() + dir, getTileY());
                        if (lifeObject != null) {
                            if (lifeObject.mode != 3
                            	&& lifeObject.tryMove(dir, 0, (byte) 2, true, false))
                            {
                                tryMove(dir, 0, (byte) 43, true, true);
                            }
                        } else {
                            System.out.println("ERR: CLifeObject.GetObject = null");
                        }
                    } else {
                        facing = dir;
                        if (!checkMove(dir, 1, true)) {
                            tryMove(0, 0, (byte) 6, false, true);
                        } else {
                            if (checkMove(dir * 3, 0, false))
                                tryMove(0, 0, (byte) 6, false, false);
                        }
                    }
                } else {
                    tryMove(0, 0, (byte) 6, false, false);
                }
            } else if (mode == 2) {
                // After 1000 ms in mode 2 the unit moves on to mode 3; before that it keeps
                // walking in mode 2. A blocked cell ahead gives mode 4 either way.
                if (isModeTimeout(1000L)) {
                    if (!checkCollision(dir, 0))
                        tryMove(dir, 0, (byte) 3, true, false);
                    else
                        tryMove(0, 0, (byte) 4, false, false);
                } else if (!checkCollision(dir, 0))
                    tryMove(dir, 0, (byte) 2, true, false);
                else
                    tryMove(0, 0, (byte) 4, false, false);
            } else if (mode == 3) {
                // Mode 3 keeps moving in mode 3 until blocked, then goes to mode 4. Mode 21
                // returns to mode 6.
                if (!checkCollision(dir, 0))
                    tryMove(dir, 0, (byte) 3, true, false);
                else
                    tryMove(0, 0, (byte) 4, false, false);
            } else if (mode == 21) {
                tryMove(0, 0, (byte) 6, false, false);
            } else if (mode == 6) {
                // Mode 6 has three outcomes: turning restarts the timer, a blocked cell may start
                // a crouched box push into mode 43, and free space leads to a dash or a crawl.
                if (dir != facing) {
                    tryMove(dir, 0, (byte) 6, false, false);
                    markModeTime();
                } else if (checkCollision(dir, 0)) {
                    // The push checks match mode 4, but the unit follows the box in mode 43.
                    if (isModeTimeout(200L)
                        && hasTerrain(dir, 0, Level.boxTile)
                        && !checkMove(dir * 3, 0, false)
                        && !checkMove(dir * 3, -1, false)
                        && !checkMove(dir, -2, false)
                        && !GameScene.isOccupied(getTileX() + dir * 3, getTileY()))
                    {
                        GameSprite lifeObject = GameScene.boxAt(getTileX() + dir, getTileY());
                        if (lifeObject != null) {
                            if (lifeObject.mode != 3) {
                                lifeObject.tryMove(dir, 0, (byte) 2, true, false);
                                tryMove(dir, 0, (byte) 43, true, false);
                            }
                        } else {
                            System.out.println("ERR: CLifeObject.GetObject = null");
                        }
                    } else {
                        facing = dir;
                        tryMove(0, 0, (byte) 6, false, false);
                    }
                } else {
                    if (GameController.doubleTap && dir == facing) {
                        int j;
                        // Example: dir 1 and a scan of 3 give j = 2, a 2-cell dash in mode 9.
                        // doubleTap is cleared when the dash succeeds or there is no room (j = 0),
                        // so one press gives at most one dash.
                        if ((j = scanDistance(3 * dir, 0) - 1 * dir) != 0) {
                            if (tryMove(j, 0, (byte) 9, true, false))
                                GameController.doubleTap = false;
                        } else {
                            GameController.doubleTap = false;
                        }
                    } else {
                        // Without doubleTap, crawling (mode 8) starts only after 300 ms in mode 6.
                        GameController.doubleTap = false;
                        if (isModeTimeout(300L))
                            tryMove(dir, 0, (byte) 8, true, false);
                        else
                            tryMove(0, 0, (byte) 6, false, false);
                    }
                }
            } else if (mode == 9) {
                // Any sideways input during mode 9 ends it back in mode 6 and clears doubleTap.
                GameController.doubleTap = false;
                tryMove(0, 0, (byte) 6, false, false);
            } else if (mode == 8) {
                if (!checkCollision(dir, 0)) {
                    // A double tap while crawling starts a dash the same way as in mode 6.
                    // Example: dir -1 and a scan of -3 give l = -2.
                    if (GameController.doubleTap) {
                        int l;
                        if ((l = scanDistance(3 * dir, 0) - 1 * dir) != 0) {
                            if (tryMove(l, 0, (byte) 9, true, false))
                                GameController.doubleTap = false;
                        } else
                            GameController.doubleTap = false;
                    } else {
                        tryMove(dir, 0, (byte) 8, true, false);
                    }
                } else {
                    tryMove(0, 0, (byte) 6, false, false);
                }
            } else if (mode == 21) {
                if (!checkCollision(dir, 0))
                    tryMove(dir, 0, (byte) 8, true, false);
            } else if (mode == 15) {
                // Mode 15 walks in mode 2 when free and stops in mode 0 when blocked.
                if (!checkCollision(dir, 0))
                    tryMove(dir, 0, (byte) 2, true, false);
                else
                    tryMove(0, 0, (byte) 0, false, false);
            } else if (mode == 12) {
                // Same nearest-row scan as in moveUp: j starts at plus or minus 4, and j - facing
                // decides between mode 13 and mode 14.
                if (!locked) {
                    int j, i, k;
                    k = j = facing << 2;

                    for (i = modes[mode].height; --i >= 0;) {
                    	int l = scanDistance(k, -i);
                        if (Math.abs(l) < Math.abs(j)) {
                            j = l;
                        }
                    }

                    if ((i = j - facing) != 0) {
                        tryMove(i, -1, (byte) 13, true, false);
                    } else {
                        tryMove(0, 0, (byte) 14, true, false);
                    }
                }
            } else if (mode == 13) {
                // Unlike moveUp, the drop from mode 13 requests mode 1 directly and sets stage to
                // 1, so think starts at stepCosts[1].
                if (!checkCollision(0, 2)) {
                	stage = 1;
                	direction = 0;
                    tryMove(0, 0, (byte) 1, false, false);
                } else {
                    if (!locked) {
                        placeAt(getTileX(), getTileY() + 1);
                    }
                    tryMove(0, 0, (byte) 14, true, false);
                }
            } else if (mode == 14) {
                tryMove(0, 0, (byte) 0, false, false);
            } else if (mode == 23) {
                // Turning stays in mode 23 and restarts the timer. Facing a crossbar four tiles up
                // in the next cell starts mode 22 after 300 ms. Without a crossbar nothing is
                // requested.
                if (dir != facing) {
                    tryMove(dir, 0, (byte) 23, false, false);
                    markModeTime();
                } else if (hasTerrain(dir, -4, Level.crossbarTile)) {
                    if (isModeTimeout(300L)) {
                        tryMove(dir, 0, (byte) 22, true, false);
                    }

                }
            } else if (mode == 22) {
                // Mode 22 keeps moving while each next cell has a crossbar four up, and drops back
                // to mode 23 when it runs out.
                if (hasTerrain(dir, -4, Level.crossbarTile)) {
                    tryMove(dir, 0, (byte) 22, true, false);
                } else {
                    tryMove(0, 0, (byte) 23, false, false);
                }
            } else if (mode == 29) {
            } else if (mode == 26) {
                // Same forward-and-up shift as moveUp, but this handler goes to mode 28 directly
                // instead of through 29.
                if (!locked) {
                    placeAt(getTileX() + facing, getTileY() - 4);
                }
                tryMove(0, 0, (byte) 28, true, false);
            } else if (mode == 28) {
                if (!checkCollision(dir, 0))
                    tryMove(dir, 0, (byte) 2, true, false);
                else
                    tryMove(0, 0, (byte) 4, false, false);
            } else if (mode == 27) {
                // Modes 27, 24 and 25 settle in modes 4, 23 and 0 respectively.
                tryMove(0, 0, (byte) 4, false, false);
            } else if (mode == 24) {
                tryMove(0, 0, (byte) 23, false, false);
            } else if (mode == 25) {
                tryMove(0, 0, (byte) 0, false, false);
            } else if (mode == 11) {
                // The back-and-down shift is skipped while locked; the walk-or-stop request still
                // follows.
                if (!locked) {
                    placeAt(getTileX() - facing, getTileY() + 2);
                }

                if (!checkCollision(dir, 0))
                    tryMove(dir, 0, (byte) 2, true, false);
                else
                    tryMove(0, 0, (byte) 4, false, false);
            } else if (mode == 10) {
                // Mode 10 walks on in mode 2 when free and stops in mode 0 when blocked.
                if (!checkCollision(dir, 0))
                	tryMove(dir, 0, (byte) 2, true, false);
                else
                    tryMove(0, 0, (byte) 0, false, false);
            } else if (mode == 19 || mode == 30) {
                // facing changes only when the unit falls; with ground below it settles in mode 15
                // and keeps its facing.
                if (!checkCollision(0, 1)) {
                    facing = dir;
                    tryMove(0, 1, (byte) 30, false, false);
                } else {
                    tryMove(0, 0, (byte) 15, true, false);
                }
            }
            else if (mode == 14) {
                tryMove(0, 0, (byte) 0, false, false);
            } else if (mode == 31 || mode == 44) {
                // Firing modes leave through the off animations, as in moveUp and moveDown.
                tryMoveTo(0, 0, "stay_fire_off" + weaponIndex, true, false);
            } else if (mode == 39) {
                tryMoveTo(0, 0, "sit_fire_off", true, false);
            } else if (mode == 33 || mode == 47 || mode == 32 || mode == 45) {
                tryMoveTo(0, 0, "stay_fire_off" + weaponIndex, true, false);
            } else if (mode == 40 || mode == 41) {
                tryMoveTo(0, 0, "sit_fire_off", true, false);
            } else if (mode == 34 || mode == 46) {
                // Modes 34 and 46 cannot reach this point, because the enclosing condition
                // excludes them.
                tryMove(0, 0, (byte) 0, false, false);
            } else if (mode == 42) {
                tryMove(0, 0, (byte) 6, false, false);
            } else {
                // Mode 35 moves on to 36, mode 36 is left as it is, and mode 18 repeats the stair
                // descent from moveDown.
                if (mode == 35) {
                    tryMove(0, 0, (byte) 36, false, false);
                } else {
                    if (mode != 36) {
                        if (mode == 18) {
                            if (!locked) {
                                placeAt(getTileX(), getTileY() + 2);
                            }
                            tryMove(0, 1, (byte) 16, true, false);
                        } else if (mode == 17) {
                            tryMove(0, 0, (byte) 0, false, false);
                        } else if (mode == 16) {
                            // Same stair-top lift as in moveUp, but here each placeAt is
                            // skipped while locked.
                            if (!hasTerrain(0, -2, Level.stairTile) && (prevMode == 19 || prevMode == 16)) {
                                if (!locked) {
                                    placeAt(getTileX(), getTileY() - 2);
                                }
                                tryMove(0, -1, (byte) 17, true, false);
                            } else if (!hasTerrain(0, -3, Level.stairTile) && (prevMode == 19 || prevMode == 16)) {
                                if (!locked) {
                                    placeAt(getTileX(), getTileY() - 3);
                                }
                                tryMove(0, -1, (byte) 17, true, false);
                            } else if (!hasTerrain(0, 1, Level.stairTile)) {
                                tryMove(0, 0, (byte) 0, false, false);
                            } else {
                                tryMove(0, 0, (byte) 19, false, false);
                            }
                        }
                    }
                }
            }
        } else if (!checkCollision(dir, 0)) {
            // Reached only in modes 34 and 46: walk in mode 2 if the cell ahead is free, else mode
            // 0.
            tryMove(dir, 0, (byte) 2, true, false);
        } else {
            tryMove(0, 0, (byte) 0, false, false);
        }
        // think passes direction to scanFree, so any sideways input clears the pending sideways
        // offset of the fall.
        direction = 0;
        return true;
    }

    /**
     * Settles the unit from each mode; every path returns true and some modes request nothing.
     */
    public final boolean stopMoving() {
        // Modes 2 and 3 end in mode 4 against an obstacle ahead, and in mode 0 otherwise.
        if (mode == 2) {
            if (checkCollision(facing, 0)) {
                tryMove(0, 0, (byte) 4, false, false);
            } else {
                tryMove(0, 0, (byte) 0, false, false);
            }
        } else if (mode == 3) {
            if (checkCollision(facing, 0)) {
                tryMove(0, 0, (byte) 4, false, false);
            } else {
                tryMove(0, 0, (byte) 0, false, false);
            }
        } else if (mode == 0) {
            // Mode 0 standing on a stair tile with another stair below goes to mode 19. Otherwise,
            // after 30000 ms in mode 0 the unit goes to mode 20; mode 20 returns to 0 on the next
            // call.
            if (hasTerrain(0, 0, Level.stairTile) && hasTerrain(0, 1, Level.stairTile)) {
                tryMove(0, 0, (byte) 19, false, false);
            } else if (mode == 0 || mode == 20) {
                if (isModeTimeout(30000L) && mode != 20) {
                    tryMove(0, 0, (byte) 20, true, false);
                }
            } else {
                tryMove(0, 0, (byte) 0, false, false);
            }
        } else if (mode == 20) {
            tryMove(0, 0, (byte) 0, false, false);
        } else if (mode == 4) {
            // Mode 4 is held while checkMove(facing, 0, false) passes and less than 1500 ms have
            // passed in this mode; otherwise the unit goes to mode 0.
            if (checkMove(facing, 0, false) && !isModeTimeout(1500L)) {
                tryMove(0, 0, (byte) 4, false, false);
            } else {
                tryMove(0, 0, (byte) 0, false, false);
            }
        } else if (mode == 15) {
            tryMove(0, 0, (byte) 0, false, false);
        } else if (mode == 12) {
            // Same nearest-row scan as moveUp's mode 12, skipped entirely while locked.
            if (!locked) {
                int j, i, k;
                k = j = facing << 2;

                for (i = modes[mode].height; --i >= 0;) {
                    int l = scanDistance(k, -i);
                    if (Math.abs(l) < Math.abs(j)) {
                        j = l;
                    }
                }

                if ((i = j - facing) != 0) {
                    tryMove(i, -1, (byte) 13, true, false);
                } else {
                    tryMove(0, 0, (byte) 14, true, false);
                }
            }
        } else if (mode == 13) {
            // Here the drop requests mode 1 with stage 0, so think starts at stepCosts[0].
            if (!checkCollision(0, 2)) {
                stage = 0;
                direction = 0;
                tryMove(0, 0, (byte) 1, false, false);
            } else {
                if (!locked) {
                    placeAt(getTileX(), getTileY() + 1);
                }
                tryMove(0, 0, (byte) 14, true, false);
            }
        } else if (mode == 14) {
            tryMove(0, 0, (byte) 0, false, false);
        } else if (mode == 21) {
            tryMove(0, 0, (byte) 6, false, false);
        } else if (mode == 8) {
            tryMove(0, 0, (byte) 6, false, false);
        } else if (mode == 9) {
            // Ending a dash clears doubleTap so the next double tap is needed for another dash.
            GameController.doubleTap = false;
            tryMove(0, 0, (byte) 6, false, false);
        } else if (mode == 6) {
            // In mode 6, after 30000 ms the unit goes to mode 7; mode 7 returns to mode 6 on the
            // next call.
            if (mode == 6 || mode == 7) {
                if (isModeTimeout(30000L)) {
                    tryMove(0, 0, (byte) 7, true, false);
                }
            } else {
                tryMove(0, 0, (byte) 6, false, false);
            }
        } else if (mode == 7) {
            tryMove(0, 0, (byte) 6, false, false);
        } else if (mode == 11) {
            // The back-and-down shift is skipped while locked, then the unit stands in mode 0.
            if (!locked) {
                placeAt(getTileX() - facing, getTileY() + 2);
            }
            tryMove(0, 0, (byte) 0, false, false);
        } else if (mode == 10) {
            tryMove(0, 0, (byte) 0, false, false);
        } else if (mode == 38) {
            tryMove(0, 0, (byte) 29, false, false);
        } else if (mode == 18) {
            if (!locked) {
                placeAt(getTileX(), getTileY() + 2);
            }
            tryMove(0, 1, (byte) 16, true, false);
        } else if (mode == 17) {
            tryMove(0, 0, (byte) 0, false, false);
        } else if (mode == 16) {
            // Same stair-top lift as in moveSideways. A unit in mode 16 with nothing to lift
            // settles in 0 with no stair below, or in 19 otherwise. Mode 19 makes no request.
            if (!hasTerrain(0, -2, Level.stairTile) && (prevMode == 19 || prevMode == 16)) {
                if (!locked) {
                    placeAt(getTileX(), getTileY() - 2);
                }
                tryMove(0, -1, (byte) 17, true, false);
            } else if (!hasTerrain(0, -3, Level.stairTile) && (prevMode == 19 || prevMode == 16)) {
                if (!locked) {
                    placeAt(getTileX(), getTileY() - 3);
                }
                tryMove(0, -1, (byte) 17, true, false);
            } else {
                if (!hasTerrain(0, 1, Level.stairTile))
                    tryMove(0, 0, (byte) 0, false, false);
                else
                    tryMove(0, 0, (byte) 19, false, false);
            }
        } else if (mode != 19) {
            // A unit falling in mode 30 keeps dropping a tile at a time and lands in mode 15,
            // playing sound 3 as think does on its last-stage landing.
            if (mode == 30) {
                if (!checkCollision(0, 1)) {
                    tryMove(0, 1, (byte) 30, false, false);
                } else {
                    tryMove(0, 0, (byte) 15, true, false);
                    GameController.soundManager.play(3);
                }

            } else if (mode == 26) {
                // Unlike moveUp, stopMoving applies the mode 26 shift only when not locked before
                // going to mode 29, and mode 29 itself makes no request here.
                if (!locked) {
                    placeAt(getTileX() + facing, getTileY() - 4);
                }
                tryMove(0, 0, (byte) 29, false, false);
            } else if (mode != 29) {
                if (mode == 28) {
                    tryMove(0, 0, (byte) 0, false, false);
                } else if (mode == 27) {
                    // With ground below the unit lands in mode 4. Otherwise it falls in mode 1
                    // with stage already set to 1.
                    if (checkCollision(0, 1)) {
                        tryMove(0, 0, (byte) 4, false, false);
                    } else {
                    	stage = 1;
                        tryMove(0, 0, (byte) 1, false, true);
                    }
                } else if (mode == 24) {
                    // Mode 24 and mode 22 return to 23, mode 23 stays as it is, mode 25 stands in
                    // 0, and the push modes 5 and 43 settle back in 4 and 6.
                    tryMove(0, 0, (byte) 23, false, false);
                } else if (mode == 23) {
                } else if (mode == 22) {
                    tryMove(0, 0, (byte) 23, false, false);
                } else if (mode == 25) {
                    tryMove(0, 0, (byte) 0, false, false);
                } else if (mode == 5) {
                    tryMove(0, 0, (byte) 4, false, false);
                } else if (mode == 43) {
                    tryMove(0, 0, (byte) 6, false, false);
                } else if (mode == 31 || mode == 44) {
                    // With weaponReady set, the standing fire animation resumes. Otherwise
                    // weaponReady is set again unless locked, and the weapon is held in
                    // "stay_weapon".
                    if (weaponReady) {
                        tryMoveTo(0, 0, "stay_fire" + weaponIndex, true, false);

                    } else {
                        if (!locked) {
                            weaponReady = true;
                        }
                        tryMoveTo(0, 0, "stay_weapon" + weaponIndex, false, false);
                    }
                } else if (mode == 39) {
                    tryMoveTo(0, 0, "sit_fire", true, false);
                } else if (mode == 34 || mode == 46) {
                    tryMove(0, 0, (byte) 0, false, false);
                } else if (mode == 42) {
                    tryMove(0, 0, (byte) 6, false, false);
                } else if (mode == 32 || mode == 45) {
                    tryMoveTo(0, 0, "stay_weapon" + weaponIndex, false, false);
                } else if (mode == 40) {
                    tryMoveTo(0, 0, "sit_weapon", false, false);
                } else if (mode == 35) {
                    tryMove(0, 0, (byte) 36, false, false);
                } else if (mode != 36 && mode != 33 && mode != 47 && mode != 41) {

                    tryMove(0, 0, (byte) 0, false, false);
                }
            }
        }

        return true;
    }

    /**
     * Needs stepCosts to have at least one entry, since stage indexes it, and stage never grows
     * past its last index. Modes 12, 13, 14, 27 and 29 reset stage and skip the step.
     */
    public final void think() {
        if (mode == 12 || mode == 13 || mode == 14 || mode == 27 || mode == 29) {
            stage = 0;
            return;
        }
        // A unit falling in mode 1 grabs a ledge when the cell ahead three up fails checkMove, the
        // cell ahead two up passes it, and its own cells at rows -3, -2 and 0 fail it. It then
        // shifts one forward and three up into mode 29.
        if (mode == 1 && !checkMove(facing, -3, true) && checkMove(facing, -2, true)
            && !checkMove(0, -3, true) && !checkMove(0, -2, true) && !checkMove(0, 0, true))
        {
            placeAt(getTileX() + facing, getTileY() - 3);
            tryMove(0, 0, (byte) 29, false, true);
            stage = 0;
            return;
        }
        // Both scans are bounded by stage + 1. The straight-down result minus one replaces the
        // sideways one only when it is strictly larger. Example: a sideways scan of 2 and a
        // straight scan of 3 give j = 2 > 1, so direction is cleared and i = 2. Two scans of 2
        // keep direction with i = 1.
        int i = scanFree(stage + 1, direction);
        int j;
        if ((j = scanFree(stage + 1, 0) - 1) > i - 1) {
            direction = 0;
            i = j;
        } else {
            i--;
        }
        if (i != 0) {
            boolean flag = false;
            // The last tryMove flag is true only for steps taken from mode 13 or mode 9.
            if (mode == 13 || mode == 9) {
                flag = true;
            }
            int k;
            if (health.isDead()) {
                k = 36;
            } else {
                k = 1;
            }
            // The step mode is 36 for a dead unit and 1 otherwise, and its stepSize is taken from
            // stepCosts at the current stage before the move.
            modes[k].stepSize = (byte) stepCosts[stage];
            if (tryMove(direction, i, (byte) k, true, flag)) {
                // stage only grows after a successful move and stops at stepCosts.length - 1; for
                // a table of 5 entries it stops at 4.
                if (stage + 1 < stepCosts.length) {
                    stage++;
                }
                direction = 0;
                // Landing on a stair tile after a step switches to the stair mode 19 at once.
                if (hasTerrain(0, 0, Level.stairTile)) {
                    tryMove(0, 0, (byte) 19, false, true);
                }
            }
        } else if (mode == 1) {
            // With no room left in mode 1, a fall that reached the last stage lands in mode 15
            // with sound 3, and a shorter one lands in mode 14. A stair tile gives mode 19 either
            // way. stage is then reset; in other modes nothing happens.
            if (stage >= stepCosts.length - 1) {
                if (hasTerrain(0, 0, Level.stairTile)) {
                    tryMove(0, 0, (byte) 19, false, true);
                } else {
                    tryMoveWithStep(0, 0, (byte) 15, true, true, 0);
                    GameController.soundManager.play(3);
                }
            } else if (hasTerrain(0, 0, Level.stairTile)) {
                tryMove(0, 0, (byte) 19, false, true);
            } else {
                tryMoveWithStep(0, 0, (byte) 14, true, true, 0);
            }
            stage = 0;
        }
    }

    /**
     * Within 2 tiles on both axes counts as at the exit. Example: exit (10,5) accepts tile (12,7)
     * but not (13,5).
     */
    public final boolean isAtExit() {
        if (Math.abs(getTileX() - Level.exitX) < 3 && Math.abs(getTileY() - Level.exitY) < 3) {
            return true;
        }
        return false;
    }



}
