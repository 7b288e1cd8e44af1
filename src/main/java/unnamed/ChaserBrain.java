/*
 * Chooses the next movement mode of an actor on a tile grid from its current modeIndex.
 * advanceState, planMovement, planEvade, planIdle and moveHorizontal (which stepRight and stepLeft
 * call with dx 1 and -1) are each a chain of modeIndex tests that query the surrounding tiles
 * through canMoveInMode, canMoveTo and isBlockedAt, then call startMove with an offset and a
 * target mode number. updateStepping runs the stepped movement of mode 1: it grows stepCount,
 * takes the next step size from MovingSprite.stepSizes and, once no free steps remain, ends in
 * mode 12, 13 or 17. The stance, canRun, runProfile, walkProfile and turnReady fields are static,
 * so every instance shares them. Several branches also depend on markTime and hasElapsed and on
 * prevModeIndex, so the outcome of a call depends on earlier calls as well as on the tiles.
 */
package unnamed;

/**
 * Declares no instance fields of its own; modeIndex, prevModeIndex, dirSign, stepCount, lastValue,
 * moving, movement and modes all come from Actor or its superclasses.
 */
public final class ChaserBrain extends Actor
{
    /**
     * Current stance, 0 or 1; only setStance writes it, and many branches use it to choose between
     * paired target modes such as 37/28, 40/30, 38/29 and 39/31.
     */
    public static byte stance;
    /**
     * Gate for stance 1: while false, setStance(1) leaves both stance and movement as they were.
     */
    public static boolean canRun = false;
    /**
     * Built by initProfiles and assigned to the inherited movement field when stance 1 is
     * accepted; it is null until the first ChaserBrain is constructed.
     */
    public static Threshold runProfile = null;
    /**
     * Built by initProfiles and assigned to movement by every setStance call that takes the
     * default branch.
     */
    public static Threshold walkProfile = null;
    /**
     * Set to true by advanceState in mode 0 and by planIdle in mode 28 when moving is false;
     * planIdle reads it in mode 28 to choose between target modes 38/29 and 40/30.
     */
    public static boolean turnReady = true;

    
    /**
     * Because the profiles are static, each new ChaserBrain replaces both Threshold objects and
     * resets stance to 0 for every existing instance too.
     */
    public ChaserBrain()
    {
        initProfiles();
    }
    
    /**
     * The Actor constructor gets dim and runs to completion before the profiles are built.
     */
    public ChaserBrain(String dim)
    {
        super(dim);
        initProfiles();
    }
    
    /**
     * Creates fresh Threshold objects on each call, replacing any earlier ones, and then forces
     * stance 0 so that movement points at the new walkProfile, not at a profile from an older
     * call.
     */
    public final void initProfiles()
    {
        runProfile = new Threshold(40, 15, 300L);
        walkProfile = new Threshold(10, 0, 1000L);
        // The value 0 takes the default branch of setStance, so stance becomes 0, movement becomes
        // walkProfile and Hud.needsRedraw is raised.
        setStance((byte)0);
    }
    
    /**
     * Any value other than 1 falls into the default branch and selects walking; for example
     * setStance(5) ends with stance 0.
     */
    public final void setStance(byte st)
    {
        switch(st)
        {
            case 1:
                // When canRun is false the case breaks with the previous stance and movement kept,
                // not reset to walking.
                if(canRun)
                {
                    stance = st;
                    movement = runProfile;
                }
                break;
                
            default:
                stance = 0;
                movement = walkProfile;
                break;

        }
        // Raised on every call, including a refused request for stance 1 that changed nothing.
        Hud.needsRedraw = true;
    }
    
    /**
     * In modes 19 and 20 it reports 1 for any xs and ys; updateStepping subtracts 1 from each
     * result, so in those modes it computes 0 steps and starts no stepping move.
     */
    public final int countFreeSteps(int xs, int ys)
    {
        if(modeIndex == 19 ||
             modeIndex == 20)
            return 1;
        
        return super.countFreeSteps(xs, ys);
    }
    
    /**
     * Each branch issues at most one startMove for the current modeIndex, and every path returns
     * true; modes 6 and 33 start nothing, and any mode not listed falls to the final branch.
     */
    public final boolean advanceState()
    {
        if(modeIndex == 0)
        {
            // Also re-arms turnReady, which planIdle checks in mode 28.
            startMove(0, 0, stance == 0? (byte)37 : (byte)28, true, false);
            turnReady = true;
        }
        else
        if(modeIndex == 6)
        {
        }
        else
        if(modeIndex == 28)
        {
            // Mode 28 moves on to 40 or 30 by stance, with the fourth argument false, unlike the
            // 38/29 moves below.
            startMove(0, 0, stance == 0? (byte)40 : (byte)30, false, false);
        }
        else
        if(modeIndex == 30)
        {
            // Coming from mode 28, the move to 38 or 29 waits until hasElapsed(0L) is true; from
            // any other previous mode it starts at once.
            if(prevModeIndex == 28)
            {
                if(hasElapsed(0L))
                    startMove(0, 0, stance == 0? (byte)38 : (byte)29, true, false);
            }
            else
                startMove(0, 0, stance == 0? (byte)38 : (byte)29, true, false);
        }
        else
        if(modeIndex == 29)
        {
            startMove(0, 0, stance == 0? (byte)38 : (byte)29, true, false);
        }
        else
        if(modeIndex == 32)
        {
            // Mode 32 always moves to 33, and mode 33 itself starts nothing here.
            startMove(0, 0, (byte)33, false, false);
        }
        else
        if(modeIndex == 33)
        {
        }
        else
        if(modeIndex == 17 ||
           modeIndex == 14)
        {
            // canMoveInMode(0, 1) false moves the actor one row in y and into mode 27; true keeps
            // the position and enters mode 13. The mode 27 branch below uses the same test, so
            // modes 17, 14 and 27 all lead to 27 or 13.
            if(!canMoveInMode(0, 1))
            {
                startMove(0, 1, (byte)27, false, false);
            }
            else
            {
                startMove(0, 0, (byte)13, true, false);
            }
        }
        else
        if(modeIndex == 16)
        {
            // The +2 offset in y goes through setTile only while moving is false; the startMove
            // into mode 14 with dy 1 is issued in both cases.
            if(!moving)
                setTile(getPixelX(), getPixelY() + 2);
                
            startMove(0, 1, (byte)14, true, false);
        }
        else
        if(modeIndex == 15)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 27)
        {
            if(!canMoveInMode(0, 1))
            {
                startMove(0, 1, (byte)27, false, false);
            }
            else
            {
                startMove(0, 0, (byte)13, true, false);
            }
        }
        else
        if(modeIndex == 26)
        {
            // Clearing stepCount here means the next stepping move in updateStepping takes its
            // size from stepSizes[0].
            stepCount = 0;

            // x moves by -dirSign, against the facing; y gets +4 only when canMoveInMode(0, 0) is
            // false and canMoveInMode(-dirSign, 5) is true, and +5 otherwise. With dirSign 1 at
            // pixel (10, 20) the tile becomes (9, 24) or (9, 25).
            if(!canMoveInMode(0, 0) && canMoveInMode(-dirSign, 5))
            {
                setTile(getPixelX() - dirSign, getPixelY() + 4);
            }
            else
            {
                setTile(getPixelX() - dirSign, getPixelY() + 5);
            }
            
            startMove(0, 0, (byte)24, true, false);
        }
        else
        if(modeIndex == 24)
        {
            stepCount = 0;
        
            // canMoveInMode(0, 1) true leads to mode 4; false leads to mode 1 with the last
            // argument true, the mode that updateStepping keeps stepping.
            if(canMoveInMode(0, 1))
            {
                startMove(0, 0, (byte)4, false, false);
            }
            else
            {
                startMove(0, 0, (byte)1, false, true);
            }
        }
        else
        {
            // Fallback for every mode not matched above; it starts the same move as mode 0 but
            // leaves turnReady unchanged.
            startMove(0, 0, stance == 0? (byte)37 : (byte)28, true, false);
        }
        
        return true;
    }
    
    /**
     * Returns true on every path except the early returns of the mode 10 branch, which also return
     * true; modes 19, 20 and 33 start nothing, and any unmatched mode restarts mode 0.
     */
    public final boolean planMovement()
    {
        if(modeIndex == 6 ||
           modeIndex == 7)
        {
            // canMoveStep(0, 0, 0) false sends the actor to mode 13; true keeps it in mode 6 with
            // no offset.
            if(!canMoveStep(0, 0, 0))
            {
                startMove(0, 0, (byte)13, true, false);
            }
            else
            {
                startMove(0, 0, (byte)6, false, false);
            }
        }
        else
        if(modeIndex == 13)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 0 ||
           modeIndex == 34 ||
           modeIndex == 4)
        {
            // The tests run in priority order and the first that passes wins, so a ladder match at
            // (0, -1) beats a crossbar match at (0, -4), and both beat the edge checks that
            // follow.
            if(isBlockedAt(0, -1, Level.ladderTile))
            {
                startMove(0, -1, (byte)14, true, false);
            }
            else
            if(isBlockedAt(0, -4, Level.crossbarTile))
            {
                startMove(0, -4, (byte)21, true, false);
            }
            else
            if(!canMoveInMode(dirSign, -2) &&
                canMoveTo(dirSign, -1, true) &&
                !isBlockedAt(dirSign, -1, Level.ladderTile))
            {
                // Reached when canMoveInMode(dirSign, -2) is false, canMoveTo(dirSign, -1, true)
                // holds and no ladder matches at (dirSign, -1); the tile moves one column ahead
                // and up 2 before mode 8 starts, so dirSign 1 at (10, 20) gives (11, 18).
                setTile(getPixelX() + dirSign, getPixelY() - 2);
                startMove(0, 0, (byte)8, true, true);
            }
            else
            if(!canMoveTo(dirSign, -4, true) &&
               !canMoveTo(0, -4, true) &&
               !canMoveTo(0, -3, true) &&
                canMoveTo(dirSign, -3, false))
            {
                // Chosen when canMoveTo fails at (dirSign, -4), (0, -4) and (0, -3) but
                // canMoveTo(dirSign, -3, false) holds; the mode 23 branch below later moves the
                // tile by (dirSign, -4).
                startMove(0, 0, (byte)23, true, true);
            }
            else
            if(isBlockedAt(0, -1, Level.ladderTile))
            {
                startMove(0, -1, (byte)14, true, false);
            }
            else
            if(isBlockedAt(0, -4, Level.crossbarTile))
            {
                startMove(0, -4, (byte)21, true, false);
            }
            else
            if(!canMoveInMode(dirSign, 0))
            {
                // After mode 15 the switch to mode 10 waits until hasElapsed(1000L) is true, and
                // until then nothing starts; after any other mode it switches at once. Both paths
                // clear stepCount first.
                if(prevModeIndex == 15)
                {
                    if(hasElapsed(1000L))
                    {
                        stepCount = 0;
                        startMove(0, 0, (byte)10, true, false);
                    }
                }
                else
                {
                    stepCount = 0;
                    startMove(0, 0, (byte)10, true, false);
                }
            }
            else
            {
                // canMoveInMode(dirSign, 0) true restarts mode 0, even when the current mode was
                // 34 or 4.
                startMove(0, 0, (byte)0, false, false);
            }
        }
        else
        if(modeIndex == 10)
        {
            // The offset search runs only while moving is false; during a move this branch starts
            // nothing and the method returns true.
            if(!moving)
            {
                // pick the smallest horizontal offset over the rows of the current mode
                int reach;
                // reach is dirSign shifted left by 2, so 4 for dirSign 1 and -4 for dirSign -1,
                // and best starts there. Each row from frameCount - 1 down to 0 is probed at
                // height -row, and only a strictly smaller absolute offset replaces best, so a tie
                // keeps the earlier value.
                int best = reach = dirSign << 2;
                int row = modes[modeIndex].frameCount;
                
                while(--row >= 0)
                {
                    int candidate;
                    
                    if(Math.abs(candidate = probeOffset(reach, -row)) < Math.abs(best))
                    {
                        best = candidate;
                    }
                }
                
                int shift;
                
                // shift is best minus dirSign: with dirSign 1 and best 3, shift is 2 and the actor
                // moves by (2, -1) into mode 11; a best equal to dirSign gives 0 and mode 12 with
                // no offset.
                if((shift = best - dirSign) != 0)
                {
                    startMove(shift, -1, (byte)11, true, false);
                    return true;
                }
                
                startMove(0, 0, (byte)12, true, false);
                return true;
            }
        }
        else
        if(modeIndex == 11)
        {
            // canMoveInMode(0, 2) false clears stepCount and lastValue and starts mode 1, so
            // updateStepping's first step uses stepSizes[0]; otherwise y moves down 1 through
            // setTile (only while moving is false) and mode 12 starts.
            if(!canMoveInMode(0, 2))
            {
                stepCount = 0;
                lastValue = 0;
                startMove(0, 0, (byte)1, false, false);
            }
            else
            {
                if(!moving)
                    setTile(getPixelX(), getPixelY() + 1);
                
                startMove(0, 0, (byte)12, true, false);
            }
        }
        else
        if(modeIndex == 12)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 8)
        {
            // canMoveInMode(dirSign, 0) false steps one column ahead into mode 2; true returns to
            // mode 0 without moving.
            if(!canMoveInMode(dirSign, 0))
            {
                startMove(dirSign, 0, (byte)2, true, false);
            }
            else
            {
                startMove(0, 0, (byte)0, false, false);
            }
        }
        else
        if(modeIndex == 23)
        {
            // The (dirSign, -4) relocation happens only while moving is false; the actor then
            // waits in mode 26, which planMovement turns into 25, and 25 into 2 or 4.
            if(!moving)
                setTile(getPixelX() + dirSign, getPixelY() - 4);
            
            startMove(0, 0, (byte)26, false, false);
        }
        else
        if(modeIndex == 26)
        {
            startMove(0, 0, (byte)25, true, false);
        }
        else
        if(modeIndex == 25)
        {
            if(!canMoveInMode(dirSign, 0))
            {
                startMove(dirSign, 0, (byte)2, true, false);
            }
            else
            {
                startMove(0, 0, (byte)4, false, false);
            }
        }
        else
        if(modeIndex == 2)
        {
            if(canMoveInMode(dirSign, 0))
            {
                startMove(0, 0, (byte)4, false, false);
            }
            else
            {
                startMove(0, 0, (byte)0, false, false);
            }
        }
        else
        if(modeIndex == 15)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 17)
        {
            // When isBlockedAt(0, -2, Level.ladderTile) is false, y moves up 2 and mode 15 starts
            // with dy -1. Failing that, the -3 test applies only when the previous mode was 17 or
            // 14; otherwise climbing continues in mode 14 one row up. Here setTile runs even
            // during a move.
            if(!isBlockedAt(0, -2, Level.ladderTile))
            {
                setTile(getPixelX(), getPixelY() - 2);
                startMove(0, -1, (byte)15, true, true);
            }
            else
            if(!isBlockedAt(0, -3, Level.ladderTile) &&
               (prevModeIndex == 17 ||
                prevModeIndex == 14))
            {
                setTile(getPixelX(), getPixelY() - 3);
                startMove(0, -1, (byte)15, true, true);
            }
            else
            {
                startMove(0, -1, (byte)14, true, false);
            }
        }
        else
        if(modeIndex == 14)
        {
            // Same three-way choice as the mode 17 branch above, so 17 and 14 behave alike in
            // planMovement.
            if(!isBlockedAt(0, -2, Level.ladderTile))
            {
                setTile(getPixelX(), getPixelY() - 2);
                startMove(0, -1, (byte)15, true, true);
            }
            else
            if(!isBlockedAt(0, -3, Level.ladderTile) &&
               (prevModeIndex == 17 ||
                prevModeIndex == 14))
            {
                setTile(getPixelX(), getPixelY() - 3);
                startMove(0, -1, (byte)15, true, true);
            }
            else
            {
                startMove(0, -1, (byte)14, true, false);
            }
        }
        else
        if(modeIndex == 16)
        {
            if(!moving)
                setTile(getPixelX(), getPixelY() + 2);
                
            startMove(0, 1, (byte)14, true, false);
        }
        else
        if(modeIndex == 20)
        {
        }
        else
        if(modeIndex == 21)
        {
            // Mode 21 settles into mode 20, where planMovement then starts nothing.
            startMove(0, 0, (byte)20, false, false);
        }
        else
        if(modeIndex == 19)
        {
        }
        else
        if(modeIndex == 28)
        {
            // Modes 28, 29 and 30 all move on to 39 or 31 by stance, and mode 31 then returns to
            // mode 0.
            startMove(0, 0, stance == 0? (byte)39 : (byte)31, true, false);
        }
        else
        if(modeIndex == 29 ||
           modeIndex == 30)
        {
            startMove(0, 0, stance == 0? (byte)39 : (byte)31, true, false);
        }
        else
        if(modeIndex == 31)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 32)
        {
            // Mode 32 moves to 33, and 33 is left as it is.
            startMove(0, 0, (byte)33, false, false);
        }
        else
        if(modeIndex == 33)
        {
        }
        else
        {
            startMove(0, 0, (byte)0, false, false);
        }
        
        return true;
    }
    
    /**
     * Most tests here use positive y offsets or the column behind (-dirSign), unlike planMovement.
     * Every path returns true; mode 33 starts nothing, mode 27 starts nothing while
     * canMoveInMode(0, 1) is false, and unmatched modes restart mode 0.
     */
    public final boolean planEvade()
    {
        if(modeIndex == 0 ||
           modeIndex == 34 ||
           modeIndex == 4 ||
           modeIndex == 6)
        {
            // A ladder match at (0, 1) is checked first and starts mode 16, whose branch below
            // adds 2 to y and enters mode 14.
            if(isBlockedAt(0, 1, Level.ladderTile))
            {
                startMove(0, 0, (byte)16, true, false);
            }
            else
            if(!canMoveInMode(-dirSign, 2) &&
                !canMoveTo(-dirSign, 1, true) &&
                canMoveTo(-dirSign, 3, true))
            {
                // Taken when canMoveInMode(-dirSign, 2) and canMoveTo(-dirSign, 1, true) both fail
                // while canMoveTo(-dirSign, 3, true) holds; the mode 9 branch later moves the tile
                // by (-dirSign, 2).
                startMove(0, 0, (byte)9, true, false);
            }
            else
            if(!canMoveTo(-dirSign, 4, true) &&
               !canMoveTo(-dirSign, 1, true) &&
               !canMoveTo(-dirSign, -1, true) &&
               !isBlockedAt(-dirSign, 4, Level.ladderTile))
            {
                // Chosen when canMoveTo fails behind at y offsets 4, 1 and -1 and no ladder
                // matches at (-dirSign, 4); mode 35 leads to 26, whose branch relocates by
                // -dirSign and +4 or +5 in y.
                startMove(0, 0, (byte)35, true, false);
            }
            else
            if(prevModeIndex != 14 &&
               modeIndex != 6)
            {
                // Mode 18 is chosen unless the previous mode was 14 or the current one is 6, and
                // the next planEvade call turns 18 into 6; in those two cases mode 6 starts
                // directly.
                startMove(0, 0, (byte)18, true, false);
            }
            else
            {
                startMove(0, 0, (byte)6, false, false);
            }
        }
        else
        if(modeIndex == 18)
        {
            startMove(0, 0, (byte)6, false, false);
        }
        else
        if(modeIndex == 7)
        {
            if(isBlockedAt(0, 1, Level.ladderTile))
            {
                startMove(0, 0, (byte)16, true, false);
            }
            else
            {
                startMove(0, 0, (byte)6, false, false);
            }
        }
        else
        if(modeIndex == 9)
        {
            // Moves the tile one column against dirSign and 2 in y, only while moving is false,
            // then starts mode 4.
            if(!moving)
                setTile(getPixelX() - dirSign, getPixelY() + 2);
                
            startMove(0, 0, (byte)4, false, false);
        }
        else
        if(modeIndex == 35)
        {
            startMove(0, 0, (byte)26, false, false);
        }
        else
        if(modeIndex == 26)
        {
            stepCount = 0;

            if(!canMoveInMode(0, 0) && canMoveInMode(-dirSign, 5))
            {
                setTile(getPixelX() - dirSign, getPixelY() + 4);
            }
            else
            {
                setTile(getPixelX() - dirSign, getPixelY() + 5);
            }
        
            startMove(0, 0, (byte)24, true, false);
        }
        else
        if(modeIndex == 24)
        {
            stepCount = 0;
        
            if(canMoveInMode(0, 1))
            {
                startMove(0, 0, (byte)4, false, false);
            }
            else
            {
                startMove(0, 0, (byte)1, false, true);
            }
        }
        else
        if(modeIndex == 16)
        {
            if(!moving)
                setTile(getPixelX(), getPixelY() + 2);
                
            startMove(0, 1, (byte)14, true, false);
        }
        else
        if(modeIndex == 27)
        {
            // Only a true canMoveInMode(0, 1) returns the actor to mode 0; otherwise it stays in
            // mode 27 with nothing started.
            if(canMoveInMode(0, 1))
            {
                startMove(0, 0, (byte)0, false, false);
            }
        }
        else
        if(modeIndex == 15)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 17)
        {
            startMove(0, 1, (byte)14, true, false);
        }
        else
        if(modeIndex == 14)
        {
            // canMoveInMode(0, 1) true ends in mode 0; false continues mode 14 with dy 1, the
            // opposite of the dy -1 used by planMovement.
            if(canMoveInMode(0, 1))
            {
                startMove(0, 0, (byte)0, false, false);
            }
            else
            {
                startMove(0, 1, (byte)14, true, false);
            }
        }
        else
        if(modeIndex == 20)
        {
            // canMoveInMode(0, 1) false starts mode 1 and then sets stepCount to 1, after
            // startMove returns, so the next updateStepping takes its size from stepSizes[1]; true
            // starts mode 22.
            if(!canMoveInMode(0, 1))
            {
                startMove(0, 0, (byte)1, false, false);
                stepCount = 1;
            }
            else
            {
                startMove(0, 0, (byte)22, true, false);
            }
        }
        else
        if(modeIndex == 28)
        {
            startMove(0, 0, stance == 0? (byte)39 : (byte)31, true, false);
        }
        else
        if(modeIndex == 29 ||
           modeIndex == 30)
        {
            startMove(0, 0, stance == 0? (byte)39 : (byte)31, true, false);
        }
        else
        if(modeIndex == 31)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 32)
        {
            startMove(0, 0, (byte)33, false, false);
        }
        else
        if(modeIndex == 33)
        {
        }
        else
        {
            startMove(0, 0, (byte)0, false, false);
        }
        
        return true;
    }
    
    /**
     * Returns moveHorizontal's result, and moveHorizontal always returns true; stepLeft does the
     * same with -1.
     */
    public final boolean stepRight()
    {
        return moveHorizontal((byte)1);
    }
    
    public final boolean stepLeft()
    {
        return moveHorizontal((byte)-1);
    }
    
    /**
     * Reacts to a sideways request of dx in the current mode. In most modes a dx against dirSign
     * turns in place with offset dx and calls markTime, and the same dx only moves once a
     * hasElapsed wait passes. Every path clears lastValue and returns true at the end.
     */
    public final boolean moveHorizontal(byte dx)
    {
        if(modeIndex == 0 ||
           modeIndex == 34)
        {
            // The turn passes dx as the offset with target mode 0, then markTime; the
            // hasElapsed(300L) check below compares against that call.
            if(dx != dirSign)
            {
                startMove(dx, 0, (byte)0, false, false);
                markTime();
            }
            else
            if(!canMoveInMode(dx, 0))
            {
                // With the same direction and canMoveInMode(dx, 0) false, mode 2 starts only once
                // hasElapsed(300L) is true; before that the actor is held in mode 0 with no
                // offset.
                if(hasElapsed(300L))
                    startMove(dx, 0, (byte)2, true, false);
                else
                    startMove(0, 0, (byte)0, false, false);
            }
            else
            {
                // canMoveInMode(dx, 0) true enters mode 4 without an offset.
                startMove(0, 0, (byte)4, false, false);
            }
        }
        else
        if(modeIndex == 30)
        {
            // A turn restarts mode 40 or 30 by stance with offset dx; the same direction moves
            // into 39 or 31 once hasElapsed(300L) is true, and nothing starts before that.
            if(dx != dirSign)
            {
                startMove(dx, 0, stance == 0? (byte)40 : (byte)30, false, false);
                markTime();
            }
            else
            if(hasElapsed(300L))
            {
                startMove(dx, 0, stance == 0? (byte)39 : (byte)31, true, false);
            }
        }
        else
        if(modeIndex == 31)
        {
            if(!canMoveInMode(dx, 0))
            {
                startMove(dx, 0, (byte)2, true, false);
            }
            else
            {
                startMove(0, 0, (byte)0, false, false);
            }
        }
        else
        if(modeIndex == 4)
        {
            // Unlike mode 0, the turn does not end this branch: the obstacle and push checks below
            // still run in the same call with the same dx.
            if(dx != dirSign)
            { //player wants to walk back
                startMove(dx, 0, (byte)0, false, false);
                markTime();
            }
            
            // A box match at (dx, 0) skips this branch even when canMoveInMode(dx, 0) is false, so
            // that case goes to the push checks.
            if(!canMoveInMode(dx, 0) && !isBlockedAt(dx, 0, Level.boxTile))
            { //check if this is an obstacle
                if(hasElapsed(300L))
                    startMove(dx, 0, (byte)2, false, false);
            }
            else
            { //check if we can push something
                // A push needs hasElapsed(200L), a box match at (dx, 0), canMoveTo failing at
                // (3*dx, 0), (3*dx, -1) and (dx, -2), and GameScene.isCyborgAt finding nothing at
                // x + 3*dx; with dx 1 at (10, 20) that check looks at (13, 20).
                if(hasElapsed(200L) &&
                    isBlockedAt(dx, 0, Level.boxTile) &&
                    !canMoveTo(dx*3, 0, false) &&
                    !canMoveTo(dx*3, -1, false) &&
                    !canMoveTo(dx, -2, false) &&
                    !GameScene.isCyborgAt((getPixelX() + dx*3), getPixelY()))
                { //an item is obstructing the way
                    MovingSprite cball;
                    
                    // The item is looked up at the neighbouring cell (x + dx, y), and then it and
                    // the actor both start a move of dx, into modes 2 and 5; an item whose
                    // modeIndex is 3 blocks the push and nothing starts.
                    if((cball = GameScene.findItem(getPixelX() + dx, getPixelY())) != null)
                    {
                        if(cball.modeIndex != 3)
                        {
                            cball.startMove(dx, 0, (byte)2, true, false);
                            startMove(dx, 0, (byte)5, true, false);
                        }
                    }
                    else
                    {
                        // A box match with no item found there only prints this line; no move
                        // starts.
                        System.out.println("ERR: CLifeObject.GetObject = null");
                    }
                }
                else
                {
                    // Any failed push condition still sets dirSign to dx and keeps mode 4.
                    dirSign = dx;
                    startMove(0, 0, (byte)4, false, false);
                }
            }
        }
        else
        if(modeIndex == 5)
        {
            // Continuing a push in the same direction also needs canMoveTo(dx, 1, true), and the
            // actor's own move starts only when the item's startMove returned true, whereas the
            // first push in mode 4 ignores that result.
            if(dx == dirSign)
            {
                if(isBlockedAt(dx, 0, Level.boxTile) &&
                    !canMoveTo(dx*3, 0, false) &&
                    !canMoveTo(dx*3, -1, false) &&
                    !canMoveTo(dx, -2, false) &&
                    canMoveTo(dx, 1, true) &&
                    !GameScene.isCyborgAt((getPixelX() + dx*3), getPixelY()))
                { //an item is obstructing the way
                    MovingSprite cball;
                    
                    if((cball = GameScene.findItem(getPixelX() + dx, getPixelY())) != null)
                    {
                        if(cball.modeIndex != 3 &&
                            cball.startMove(dx, 0, (byte)2, true, false))
                        {
                            startMove(dx, 0, (byte)5, true, true);
                            
                        }
                    }
                    else
                    {
                        System.out.println("ERR: CLifeObject.GetObject = null");
                    }
                }
                else
                {
                    // Without a push: canMoveTo(dx, 1, true) false starts mode 4 with the last
                    // argument true; otherwise mode 4 starts only when canMoveTo(dx*3, 0, false)
                    // holds, and in the remaining case nothing starts.
                    dirSign = dx;
                    
                    if(!canMoveTo(dx, 1, true))
                    {
                        startMove(0, 0, (byte)4, false, true);
                    }
                    else
                    if(canMoveTo(dx*3, 0, false))
                    {
                        startMove(0, 0, (byte)4, false, false);
                    }
                }
            }
            else
            {
                // A dx against the facing drops out of pushing into mode 4 without turning.
                startMove(0, 0, (byte)4, false , false);
            }
        }
        else
        if(modeIndex == 36)
        {
            // Same push rules as mode 5, but the actor keeps mode 36 while pushing and falls back
            // to mode 6 instead of 4.
            if(dx == dirSign)
            {
                if(isBlockedAt(dx, 0, Level.boxTile) &&
                    !canMoveTo(dx*3, 0, false) &&
                    !canMoveTo(dx*3, -1, false) &&
                    !canMoveTo(dx, -2, false) &&
                    canMoveTo(dx, 1, true) &&
                    !GameScene.isCyborgAt((getPixelX() + dx*3), getPixelY()))
                { //an item is obstructing the way
                    MovingSprite cball;
                    
                    if((cball = GameScene.findItem(getPixelX() + dx, getPixelY())) != null)
                    {
                        if(cball.modeIndex != 3 &&
                            cball.startMove(dx, 0, (byte)2, true, false))
                        {
                            startMove(dx, 0, (byte)36, true, true);                            
                        }
                    }
                    else
                    {
                        System.out.println("ERR: CLifeObject.GetObject = null");
                    }
                }
                else
                {
                    dirSign = dx;
                    
                    if(!canMoveTo(dx, 1, true))
                    {
                        startMove(0, 0, (byte)6, false, true);
                    }
                    else
                    if(canMoveTo(dx*3, 0, false))
                    {
                        startMove(0, 0, (byte)6, false, false);
                    }
                }
            }
            else
            {
                startMove(0, 0, (byte)6, false , false);
            }
        }
        else
        if(modeIndex == 2)
        {
            // Once hasElapsed(1000L) is true a continued move uses mode 3 instead of 2, and mode 3
            // below keeps itself going; in both cases canMoveInMode(dx, 0) true ends in mode 4.
            if(hasElapsed(1000L))
            {
                if(!canMoveInMode(dx, 0))
                {
                    startMove(dx, 0, (byte)3, true, false);
                }
                else
                {
                    startMove(0, 0, (byte)4, false, false);
                }
            }
            else
            if(!canMoveInMode(dx, 0))
            {
                startMove(dx, 0, (byte)2, true, false);
            }
            else
            {
                startMove(0, 0, (byte)4, false, false);
            }
        }
        else
        if(modeIndex == 3)
        {
            if(!canMoveInMode(dx, 0))
            {
                startMove(dx, 0, (byte)3, true, false);
            }
            else
            {
                startMove(0, 0, (byte)4, false, false);
            }
        }
        else
        if(modeIndex == 18)
        {
            startMove(0, 0, (byte)6, false, false);
        }
        else
        if(modeIndex == 6)
        {
            // Same turn and wait pattern as mode 0 but with modes 6 and 7; the push checks run
            // only when canMoveInMode(dx, 0) is true, and a push moves the actor into mode 36.
            if(dx != dirSign)
            {
                startMove(dx, 0, (byte)6, false, false);
                markTime();
            }
            else
            if(!canMoveInMode(dx, 0))
            {
                if(hasElapsed(300L))
                    startMove(dx, 0, (byte)7, true, false);
                else
                    startMove(0, 0, (byte)6, false, false);
            }
            else
            if(hasElapsed(200L) &&
                isBlockedAt(dx, 0, Level.boxTile) &&
                !canMoveTo(dx*3, 0, false) &&
                !canMoveTo(dx*3, -1, false) &&
                !canMoveTo(dx, -2, false) &&
                !GameScene.isCyborgAt((getPixelX() + dx*3), getPixelY()))
            { //an item is obstructing the way
                MovingSprite cball;
                
                if((cball = GameScene.findItem(getPixelX() + dx, getPixelY())) != null)
                {
                    if(cball.modeIndex != 3)
                    {
                        cball.startMove(dx, 0, (byte)2, true, false);
                        startMove(dx, 0, (byte)36, true, false);
                    }
                }
                else
                {
                    System.out.println("ERR: CLifeObject.GetObject = null");
                }
            }
            else
            {
                dirSign = dx;
                startMove(0, 0, (byte)6, false, false);
            }
        }
        else
        if(modeIndex == 7)
        {
            if(!canMoveInMode(dx, 0))
            {
                startMove(dx, 0, (byte)7, true, false);
            }
            else
            {
                startMove(0, 0, (byte)6, false, false);
            }
        }
        else
        if(modeIndex == 18)
        {
            if(!canMoveInMode(dx, 0))
            {
                startMove(dx, 0, (byte)7, true, false);
            }
        }
        else
        if(modeIndex == 13)
        {
            if(!canMoveInMode(dx, 0))
            {
                startMove(dx, 0, (byte)2, true, false);
            }
            else
            {
                startMove(0, 0, (byte)0, false, false);
            }
        }
        else
        if(modeIndex == 10)
        {
            // Same offset search as in planMovement, but this branch does not return early, so
            // lastValue is still cleared at the end.
            if(!moving)
            {
                // pick the smallest horizontal offset over the rows of the current mode
                int reach;
                int best = reach = dirSign << 2;
                int row = modes[modeIndex].frameCount;
                
                while(--row >= 0)
                {
                    int candidate;
                    
                    if(Math.abs(candidate = probeOffset(reach, -row)) < Math.abs(best))
                    {
                        best = candidate;
                    }
                }
                
                int shift;
                
                if((shift = best - dirSign) != 0)
                {
                    startMove(shift, -1, (byte)11, true, false);
                }
                else
                {
                    startMove(0, 0, (byte)12, true, false);
                }
            }
        }
        else
        if(modeIndex == 11)
        {
            // Differs from planMovement's mode 11 by setting stepCount to 1, not 0, before mode 1,
            // so updateStepping's first step then reads stepSizes[1].
            if(!canMoveInMode(0, 2))
            {
                stepCount = 1;
                lastValue = 0;
                startMove(0, 0, (byte)1, false, false);
            }
            else
            {
                if(!moving)
                    setTile(getPixelX(), getPixelY() + 1);
                
                startMove(0, 0, (byte)12, true, false);
            }
        }
        else
        if(modeIndex == 12)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 20)
        {
            // A turn restarts mode 20 with offset dx and calls markTime; in the same direction
            // mode 19 starts only when a crossbar matches at (dx, -4) and hasElapsed(300L) is
            // true.
            if(dx != dirSign)
            {
                startMove(dx, 0, (byte)20, false, false);
                markTime();
            }
            else
            if(isBlockedAt(dx, -4, Level.crossbarTile) &&
               hasElapsed(300L))
            {
                startMove(dx, 0, (byte)19, true, false);
            }
        }
        else
        if(modeIndex == 19)
        {
            // Mode 19 continues while a crossbar matches at (dx, -4) and otherwise returns to mode
            // 20.
            if(isBlockedAt(dx, -4, Level.crossbarTile))
            {
                startMove(dx, 0, (byte)19, true, false);
            }
            else
            {
                startMove(0, 0, (byte)20, false, false);
            }
        }
        else
        if(modeIndex == 26)
        {
        }
        else
        if(modeIndex == 23)
        {
            // Here mode 23 goes straight to mode 25, while planMovement and planIdle send it to
            // 26.
            if(!moving)
                setTile(getPixelX() + dirSign, getPixelY() - 4);
            
            startMove(0, 0, (byte)25, true, false);
        }
        else
        if(modeIndex == 25)
        {
            if(!canMoveInMode(dx, 0))
            {
                startMove(dx, 0, (byte)2, true, false);
            }
            else
            {
                startMove(0, 0, (byte)4, false, false);
            }
        }
        else
        if(modeIndex == 24)
        {
            startMove(0, 0, (byte)4, false, false);
        }
        else
        if(modeIndex == 21)
        {
            startMove(0, 0, (byte)20, false, false);
        }
        else
        if(modeIndex == 20)
        {
        }
        else
        if(modeIndex == 22)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 9)
        {
            if(!moving)
                setTile(getPixelX() - dirSign, getPixelY() + 2);
            
            if(!canMoveInMode(dx, 0))
            {
                startMove(dx, 0, (byte)2, true, false);
            }
            else
            {
                startMove(0, 0, (byte)4, false, false);
            }
        }
        else
        if(modeIndex == 8)
        {
            if(!canMoveInMode(dx, 0))
            {
                startMove(dx, 0, (byte)2, true, false);
            }
            else
            {
                startMove(0, 0, (byte)0, false, false);
            }
        }
        else
        if(modeIndex == 17 ||
           modeIndex == 27)
        {
            // Only the branch that moves along y sets dirSign to dx first; entering mode 13 leaves
            // dirSign unchanged.
            if(!canMoveInMode(0, 1))
            {
                dirSign = dx;
                startMove(0, 1, (byte)27, false, false);
            }
            else
            {
                startMove(0, 0, (byte)13, true, false);
            }
        }
        else
        if(modeIndex == 12)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 28)
        {
            startMove(0, 0, stance == 0? (byte)39 : (byte)31, true, false);
        }
        else
        if(modeIndex == 29 ||
           modeIndex == 30)
        {
            startMove(0, 0, stance == 0? (byte)39 : (byte)31, true, false);
        }
        else
        if(modeIndex == 31)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 32)
        {
            startMove(0, 0, (byte)33, false, false);
        }
        else
        if(modeIndex == 33)
        {
        }
        else
        if(modeIndex == 16)
        {
            if(!moving)
                setTile(getPixelX(), getPixelY() + 2);
                
            startMove(0, 1, (byte)14, true, false);
        }
        else
        if(modeIndex == 15)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 14)
        {
            // Unlike planMovement, both lifts here require the previous mode to be 17 or 14, and
            // setTile runs only while moving is false; when neither applies, a ladder match at (0,
            // 1) leads to mode 17 and no match leads to mode 0.
            if(!isBlockedAt(0, -2, Level.ladderTile) &&
               (prevModeIndex == 17 ||
                prevModeIndex == 14))
            {
                if(!moving)
                    setTile(getPixelX(), getPixelY() - 2);
                
                startMove(0, -1, (byte)15, true, false);
            }
            else
            if(!isBlockedAt(0, -3, Level.ladderTile) &&
               (prevModeIndex == 17 ||
                prevModeIndex == 14))
            {
                if(!moving)
                    setTile(getPixelX(), getPixelY() - 3);
                
                startMove(0, -1, (byte)15, true, false);
            }
            else
            if(!isBlockedAt(0, 1, Level.ladderTile))
            {
                startMove(0, 0, (byte)0, false, false);
            }
            else
            {
                startMove(0, 0, (byte)17, false, false);
            }
        }

        // Runs after every branch, including those that started nothing.
        lastValue = 0;
        return true;
    }
    
    /**
     * Every path returns true, with an early return in the mode 10 branch; modes 17, 20, 26, 30
     * and 33 start nothing, and any mode not listed restarts mode 0.
     */
    public final boolean planIdle()
    {
        if(modeIndex == 2)
        {
            if(canMoveInMode(dirSign, 0))
            {
                startMove(0, 0, (byte)4, false, false);
            }
            else
            {
                startMove(0, 0, (byte)0, false, false);
            }
        }
        else
        if(modeIndex == 3)
        {
            if(canMoveInMode(dirSign, 0))
            {
                startMove(0, 0, (byte)4, false, false);
            }
            else
            {
                startMove(0, 0, (byte)0, false, false);
            }
        }
        else
        if(modeIndex == 0)
        {
            // In mode 0 a move starts only when Level.ladderTile matches at both (0, 0) and (0,
            // 1), entering mode 17; otherwise the actor stays as it is.
            if(isBlockedAt(0, 0, Level.ladderTile) &&
               isBlockedAt(0, 1, Level.ladderTile))
            {
                startMove(0, 0, (byte)17, false, false);
            }
            else
            if(modeIndex != 0)
            {
                startMove(0, 0, (byte)0, false, false);
            }
        }
        else
        if(modeIndex == 4)
        {
            // Mode 4 is kept while canMoveTo(dirSign, 0, false) holds and hasElapsed(1500L) is
            // still false; once either test fails the actor returns to mode 0.
            if(canMoveTo(dirSign, 0, false) &&
               !hasElapsed(1500L))
            {
                startMove(0, 0, (byte)4, false, false);
            }
            else
            {
                startMove(0, 0, (byte)0, false, false);
            }
        }
        else
        if(modeIndex == 13)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 10)
        {
            if(!moving)
            {
                // pick the smallest horizontal offset over the rows of the current mode
                int reach;
                int best = reach = dirSign << 2;
                int row = modes[modeIndex].frameCount;
                
                while(--row >= 0)
                {
                    int candidate;
                    
                    if(Math.abs(candidate = probeOffset(reach, -row)) < Math.abs(best))
                    {
                        best = candidate;
                    }
                }
                
                int shift;
                
                if((shift = best - dirSign) != 0)
                {
                    startMove(shift, -1, (byte)11, true, false);
                    return true;
                }
                
                startMove(0, 0, (byte)12, true, false);
                return true;
            }
        }
        else
        if(modeIndex == 11)
        {
            if(!canMoveInMode(0, 2))
            {
                stepCount = 0;
                lastValue = 0;
                startMove(0, 0, (byte)1, false, false);
            }
            else
            {
                if(!moving)
                    setTile(getPixelX(), getPixelY() + 1);
                
                startMove(0, 0, (byte)12, true, false);
            }
        }
        else
        if(modeIndex == 12)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 18)
        {
            startMove(0, 0, (byte)6, false, false);
        }
        else
        if(modeIndex == 7)
        {
            startMove(0, 0, (byte)6, false, false);
        }
        else
        if(modeIndex == 6)
        {
            if(modeIndex != 6)
            {
                startMove(0, 0, (byte)6, false, false);
            }
        }
        else
        if(modeIndex == 9)
        {
            if(!moving)
                setTile(getPixelX() - dirSign, getPixelY() + 2);
            
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 8)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 35)
        {
            startMove(0, 0, (byte)26, false, false);
        }
        else
        if(modeIndex == 16)
        {
            if(!moving)
                setTile(getPixelX(), getPixelY() + 2);
                
            startMove(0, 1, (byte)14, true, false);
        }
        else
        if(modeIndex == 15)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 14)
        {
            if(!isBlockedAt(0, -2, Level.ladderTile) &&
               (prevModeIndex == 17 ||
                prevModeIndex == 14))
            {
                if(!moving)
                    setTile(getPixelX(), getPixelY() - 2);
                
                startMove(0, -1, (byte)15, true, false);
            }
            else
            if(!isBlockedAt(0, -3, Level.ladderTile) &&
               (prevModeIndex == 17 ||
                prevModeIndex == 14))
            {
                if(!moving)
                    setTile(getPixelX(), getPixelY() - 3);
                
                startMove(0, -1, (byte)15, true, false);
            }
            else
            if(!isBlockedAt(0, 1, Level.ladderTile))
            {
                startMove(0, 0, (byte)0, false, false);
            }
            else
            {
                startMove(0, 0, (byte)17, false, false);
            }
        }
        else
        if(modeIndex == 17)
        {
        }
        else
        if(modeIndex == 27)
        {
            // When canMoveInMode(0, 1) becomes true, mode 13 starts and Game.sound plays sound 1;
            // while it is false, mode 27 continues one row in y.
            if(!canMoveInMode(0, 1))
            {
                startMove(0, 1, (byte)27, false, false);
            }
            else
            {
                startMove(0, 0, (byte)13, true, false);
                Game.sound.play(1);
            }
        }
        else
        if(modeIndex == 23)
        {
            if(!moving)
                setTile(getPixelX() + dirSign, getPixelY() - 4);
            
            startMove(0, 0, (byte)26, false, false);
        }
        else
        if(modeIndex == 26)
        {
        }
        else
        if(modeIndex == 25)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 24)
        {
            // stepCount is set to 1 before mode 1 here, while advanceState and planEvade clear it
            // to 0 in mode 24.
            if(canMoveInMode(0, 1))
            {
                startMove(0, 0, (byte)4, false, false);
            }
            else
            {
                stepCount = 1;
                startMove(0, 0, (byte)1, false, true);
            }
        }
        else
        if(modeIndex == 21)
        {
            startMove(0, 0, (byte)20, false, false);
        }
        else
        if(modeIndex == 20)
        {
        }
        else
        if(modeIndex == 19)
        {
            startMove(0, 0, (byte)20, false, false);
        }
        else
        if(modeIndex == 22)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 5)
        {
            startMove(0, 0, (byte)4, false, false);
        }
        else
        if(modeIndex == 36)
        {
            startMove(0, 0, (byte)6, false, false);
        }
        else
        if(modeIndex == 28)
        {
            // turnReady true moves on to 38 or 29; false holds 40 or 30 and, once moving is false,
            // sets turnReady so that a later call moves on.
            if(turnReady)
            {
                startMove(0, 0, stance == 0? (byte)38 : (byte)29, true, false);
            }
            else
            {
                if(!moving)
                    turnReady = true;
                
                startMove(0, 0, stance == 0? (byte)40 : (byte)30, false, false);
            }
        }
        else
        if(modeIndex == 31)
        {
            startMove(0, 0, (byte)0, false, false);
        }
        else
        if(modeIndex == 29)
        {
            startMove(0, 0, stance == 0? (byte)40 : (byte)30, false, false);
        }
        else
        if(modeIndex == 30)
        {
        }
        else
        if(modeIndex == 32)
        {
            startMove(0, 0, (byte)33, false, false);
        }
        else
        if(modeIndex == 33)
        {
        }
        else
        {
            startMove(0, 0, (byte)0, false, false);
        }
        
        return true;
    }    
    
    /**
     * Advances the stepped movement by one call: modes 10, 11, 12, 24 and 26 only clear stepCount,
     * mode 1 may relocate into mode 26, and otherwise countFreeSteps decides how far the next step
     * goes.
     */
    public final void updateStepping()
    {
        if(modeIndex == 10 ||
           modeIndex == 11 ||
           modeIndex == 12 ||
           modeIndex == 24 ||
           modeIndex == 26)
        {
            // No move starts for these modes; only the counter is reset.
            stepCount = 0;
        }
        else
        if(modeIndex == 1 &&
           !canMoveTo(dirSign, -3, true) &&
            canMoveTo(dirSign, -2, true) &&
           !canMoveTo(0, -3, true) &&
           !canMoveTo(0, -2, true) &&
           !canMoveTo(0, 0, true))
        {
            // From mode 1, when canMoveTo fails at (dirSign, -3), (0, -3), (0, -2) and (0, 0) but
            // holds at (dirSign, -2), the tile moves to (x + dirSign, y - 3) and mode 26 starts;
            // dirSign -1 at (10, 20) gives (9, 17).
            setTile(getPixelX() + dirSign, getPixelY() - 3);
            startMove(0, 0, (byte)26, false, true);
            stepCount = 0;
        }
        else
        {
            // countFreeSteps is asked twice for nextStep, once with the pending lastValue and once
            // with 0, and 1 is taken off each result.
            int nextStep = stepCount + 1;
            int maxSteps = countFreeSteps(nextStep, lastValue) - 1;
            int xsteps;
            int steps;
            
            // The zero query wins only when strictly larger, and then lastValue is dropped so the
            // move uses x offset 0. Results 3 and 5 give maxSteps 2 and xsteps 4, so steps is 4
            // and lastValue becomes 0; results 4 and 4 keep steps 3 and lastValue.
            if((xsteps = countFreeSteps(nextStep, 0) - 1) > maxSteps)
            {
                lastValue = 0;
                steps = xsteps;
            }
            else
            {
                steps = maxSteps;
            }
            
            if(steps != 0)
            {
                boolean goFar = false;
                                    
                if(modeIndex == 11)
                {
                    goFar = true;
                }

                int nextState;
                
                // ResettableState.isActive() selects target mode 33 instead of mode 1.
                if(ResettableState.isActive())
                {
                    nextState = 33;
                }
                else
                {
                    nextState = 1;
                }
                
                // The target mode's stepSize is set from stepSizes[stepCount] before startMove, so
                // stepCount 0 uses the first entry; the modes entry keeps that value after this
                // call.
                modes[nextState].stepSize = MovingSprite.stepSizes[stepCount];
                
                // Only a successful startMove advances stepCount, capped at stepSizes.length - 1
                // so the next lookup stays inside the array, and clears lastValue; a ladder match
                // at (0, 0) then starts mode 17.
                if(startMove(lastValue, steps, (byte)nextState, true, goFar))
                {
                    if(stepCount + 1 < MovingSprite.stepSizes.length)
                        stepCount++;
                    
                    lastValue = 0;
                    
                    if(isBlockedAt(0, 0, Level.ladderTile))
                        startMove(0, 0, (byte)17, false, true);
                }
            }
            else
            if(modeIndex == 1)
            {
                // With no steps left in mode 1, a stepCount at the last index of stepSizes ends
                // through mode 13 and plays sound 1, otherwise through mode 12, and a ladder match
                // at (0, 0) starts mode 17 instead; with 4 step sizes, stepCount 3 leads to mode
                // 13 and 2 to mode 12.
                if(stepCount >= MovingSprite.stepSizes.length - 1)
                {
                    if(isBlockedAt(0, 0, Level.ladderTile))
                        startMove(0, 0, (byte)17, false, true);
                    else
                    {
                        startMoveWithStep(0, 0, (byte)13, true, true, (byte)0);
                        Game.sound.play(1);
                    }
                }
                else
                {
                    if(isBlockedAt(0, 0, Level.ladderTile))
                        startMove(0, 0, (byte)17, false, true);
                    else
                        startMoveWithStep(0, 0, (byte)12, true, true, (byte)0);
                }
                
                stepCount = 0;
            }
        }
    }
    
    
    /**
     * True when both pixel coordinates are within 2 of Level.exitX and Level.exitY, because the
     * bound 3 is strict; for an exit at (50, 40), position (52, 38) qualifies and (53, 40) does
     * not.
     */
    public final boolean isNearTarget()
    {
        if(Math.abs(getPixelX() - Level.exitX) < 3 && Math.abs(getPixelY() - Level.exitY) < 3)
            return true;
        else
            return false;
    }
}
