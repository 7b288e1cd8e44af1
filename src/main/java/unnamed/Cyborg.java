/*
 * A Unit whose mode field is driven by three methods. updateState, handleInput and finishState
 * each map the current mode to a tryMove call that names the next mode, and each returns what
 * tryMove reports. handleInput resets direction to 0 after every key. think measures free cells
 * with scanFree and tries a step one shorter than that, moving stage on after each successful step
 * so later steps use later stepCosts entries. markTime and isExpired measure time against
 * GameCanvas.frameStart.
 */
package unnamed;

public class Cyborg extends Unit
{
    /**
     * Frame-start time captured by markTime; elapsed time is measured from it.
     */
    private long   timestamp;
    /**
     * Limit checked by isExpired and set together with timestamp.
     */
    private long   timeout;

    public Cyborg()
    {
    }

    public Cyborg(String id)
    {
        super(id);
    }

    public final void markTime(long timeout)
    {
        this.timeout = timeout;
        // Both this and isTimeUp read GameCanvas.frameStart, so elapsed time is counted in that
        // field's units.
        timestamp = GameCanvas.frameStart;
    }
    
    
    public final boolean isExpired()
    {
        return isTimeUp(timeout);
    }
    
    
    public final boolean isTimeUp(long t)
    {
        // The test is strictly greater: with t of 500, exactly 500 elapsed is not yet up.
        if (GameCanvas.frameStart - timestamp > t)
            return true;
        return false;
    }
    
    
    public final int freeDist(int maxSteps)
    {
        return super.scanFree(maxSteps, 0);
    }
    
    
    public boolean updateState()
    {
        boolean changed = false;
        
        // Modes 0 and 3 lead to 4, 4 leads to 5 and 5 leads to 6. Mode 7 leads to 8 and 10 leads
        // to 11. Mode 11 waits 4000 units through isModeTimeout before 12, and 12 returns to 0.
        // Any other mode also returns to 0.
        if (mode == 0 || mode == 3)
        {
            changed = tryMove(0, 0, (byte) 4, true, false);
        } 
        else if (mode == 4)
        {
            changed = tryMove(0, 0, (byte) 5, true, false);
        } 
        else if (mode == 5)
        {
            changed = tryMove(0, 0, (byte) 6, true, false);
        } 
        else if (mode == 7)
        {
            changed = tryMove(0, 0, (byte) 8, false, false);
        }
        else if (mode == 8)
        {
            // mode 8 is kept as it is
        }
        else if (mode == 10)
        {
            changed = tryMove(0, 0, (byte) 11, false, false);
        }
        else if (mode == 11)
        {
            // Until the 4000 timeout passes, mode 11 is kept and false is returned.
            if (isModeTimeout(4000))
                changed = tryMove(0, 0, (byte) 12, true, false);
        }
        else if (mode == 12)
        {
            changed = tryMove(0, 0, (byte) 0, false, false);
        }
        else 
            changed = tryMove(0, 0, (byte) 0, false, false);
        return changed;
    }
    
    
    
    public boolean handleInput(int keyAction)
    {
        boolean changed = false;
        
        // In mode 0 or 9, a key that collides or that checkMove rejects switches the unit to mode
        // 3. That tryMove result is dropped, so false is returned. Otherwise the key goes to
        // tryMove toward mode 2.
        if (mode == 0 || mode == 9)
        {
            if (checkCollision(keyAction, 0) || !checkMove(keyAction, 1 , true))
                tryMove(0, 0, (byte) 3, false, false);
            else
                changed = tryMove(keyAction, 0, (byte) 2, true, false);
            
        }        
        else if (mode == 2)       
        {
            // Mode 2 runs the same test, so a further accepted key keeps the unit in mode 2.
            if (checkCollision(keyAction, 0) || !checkMove(keyAction, 1, true))
            {
                tryMove(0, 0, (byte) 3, false, false);
            } 
            else 
            {
                changed = tryMove(keyAction, 0, (byte) 2, true, false);
            }
        } 
        else if (mode == 4)
        {
            // Here mode 4 jumps straight to 6, while updateState and finishState send 4 to 5.
            changed = tryMove(0, 0, (byte) 6, true, false);
        } 
        else if (mode == 5)
        {
            changed = tryMove(0, 0, (byte) 6, true, false);
        }
        else if (mode == 6)
        {
            changed = tryMove(0, 0, (byte) 0, false, false);
        }
        else if (mode == 7)
        {
            changed = tryMove(0, 0, (byte) 8, false, false);
        }
        else if (mode == 10)
        {
            changed = tryMove(0, 0, (byte) 11, false, false);
        } 
        else if (mode == 11)
        {
            // Same 4000-unit wait as in updateState before mode 11 moves on to 12.
            if (isModeTimeout(4000))
                changed = tryMove(0, 0, (byte) 12, true, false);
        }
        else if (mode == 12)
        {
            changed = tryMove(0, 0, (byte) 0, false, false);
        }
        
        // direction is cleared whatever the mode, after the key has been handled.
        direction = 0;
        
        return changed;
    }
    
    
    /**
     * Modes 0, 2 and 3 go to 3 when facing collides and to 0 otherwise. The other modes follow the
     * same chain as updateState, and unlisted modes fall back to 0.
     */
    public boolean finishState()
    {
        boolean changed = false;
        
        if (mode == 2)
        {
            if (checkCollision(facing, 0))
                changed = tryMove(0, 0, (byte) 3, false, false);
            else
                changed = tryMove(0, 0, (byte) 0, false, false);
            
        } 
        else if (mode == 0)
        {
            if (checkCollision(facing, 0))
                changed = tryMove(0, 0 , (byte) 3, false, false);
            else
                changed = tryMove(0, 0, (byte) 0, false, false);
            
        }
        else if (mode == 3)
        {
            if (checkCollision(facing, 0))
                changed = tryMove(0, 0, (byte) 3, false, false);
            else
                changed = tryMove(0, 0, (byte) 0, false, false);
            
        } 
        else if (mode == 4)
        {
            changed = tryMove(0, 0, (byte) 5, true, false);
        } 
        else if (mode == 5)
        {
            changed = tryMove(0, 0, (byte) 6, true, false);
        }
        else if (mode == 7)
        {
            changed = tryMove(0, 0, (byte) 8, false, false);
        } 
        else if (mode == 8)
        {
            // mode 8 is kept as it is
        } 
        else if (mode == 10)
        {
            changed = tryMove(0, 0, (byte) 11, false, false);
        } 
        else if (mode == 11)
        {
            if (isModeTimeout(4000))
                changed = tryMove(0, 0, (byte) 12, true, false);
        }
        else if (mode == 12)
        {
            changed = tryMove(0, 0, (byte) 0, false, false);
        }
        else
        {   
            changed = tryMove(0, 0, (byte) 0, false, false);
        }
        return changed;
    }
    
    
    public final void think()
    {
        // The scan depth grows with stage, so stage 0 scans 3 cells. One is taken off, so a free
        // distance of 1 gives 0 and no step is tried.
        int minDistance = freeDist(stage + 3);
        
        minDistance--;
        
        // A collision at the shortened distance or at distance 0 sets direction to 0 before the
        // step is tried.
        if (checkCollision(direction, minDistance) || checkCollision(direction, 0))
            direction = 0;
        
        // advance to the next step cost after a successful step
        if (minDistance != 0 && tryMoveWithStep(direction, minDistance, (byte) 1, false, false, stepCosts[stage]))
            if (stage + 1 < stepCosts.length)
                stage++;
    }
}
