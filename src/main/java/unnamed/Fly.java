/*
 * A Unit with a short mode chain and an empty think. updateState, handleInput and finishState each
 * map the current mode to a tryMove call naming the next mode. Both constructors build deathEffect
 * from boom1.png.
 */
package unnamed;

public final class Fly extends Unit
{
    public ImageEffect deathEffect = null;
    
	public Fly()
	{
        super();
        
        deathEffect = new ImageEffect("boom1.png");
	}
	public Fly(String id)
	{
		super(id);
        
        deathEffect = new ImageEffect("boom1.png");
	}
    
    
	public final int freeDist(int maxSteps)
	{
		return super.scanFree(maxSteps, 0);
	}
    
    
	public final boolean updateState()
	{
        boolean changed = false;
        
        // Mode 0 goes to 3 and 3 goes back to 0. Mode 4 goes to 5, and 5 is kept. Any other mode
        // returns to 0.
        if (mode == 0)
        {
            changed = tryMove(0, 0, (byte) 3, true, false);         
        } 
        else if (mode == 3)
        {
        	changed = tryMove(0, 0, (byte) 0, false, false);
        } 
        else if (mode == 4)
        {
            changed = tryMove(0, 0, (byte) 5, false, false);
        } 
        else if (mode == 5)
        {
            // mode 5 is kept as it is
        }
        else 
            changed = tryMove(0, 0, (byte) 0, false, false);
        
        return changed;
	}
    
    
	public final boolean handleInput(int key)
	{
        boolean changed = false;
        
        // In modes 0, 6 and 2, a colliding key sends the unit to mode 0 without reporting a
        // change. Otherwise the key goes to tryMove toward mode 2.
        if (mode == 0 || mode == 6)
        {
            if (checkCollision(key, 0))
                tryMove(0, 0, (byte) 0, false, false);
            else
                changed = tryMove(key, 0, (byte) 2, true, false);
        }
        else if (mode == 2)
        {
            if (checkCollision(key, 0))
                tryMove(0, 0, (byte) 0, false, false);
            else
                changed = tryMove(key, 0, (byte) 2, true, false);
        }
        else if (mode == 3)
        {
            // Modes 3 and 4 ignore the key and move on just as they do in updateState.
            changed = tryMove(0, 0, (byte) 0, false, false);
        } 
        else if (mode == 4)
        {
            changed = tryMove(0, 0, (byte) 5, false, false);
        } 
        
        // direction keeps the key only when mode is 1 after the calls above; in every other mode
        // it is cleared.
        if (mode == 1)
            direction = key;
        else
            direction = 0;
        
        return changed;
	}
    
    
	public final boolean finishState()
	{
        boolean changed = false;
        
        // Modes 0, 2 and 3 all end at 0. Mode 4 goes to 5, 5 is kept, and any other mode ends at
        // 0.
        if (mode == 2)
        {
            changed = tryMove(0, 0, (byte) 0, false, false);
        } 
        else if (mode == 0)
        {
            changed = tryMove(0, 0, (byte) 0, false, false);
        }
        else if (mode == 3)
        {
            changed = tryMove(0, 0, (byte) 0, false, false);
        }
        else if (mode == 4)
        {
            changed = tryMove(0, 0, (byte) 5, false, false);
        } 
        else if (mode == 5)
        {
            // mode 5 is kept as it is
        }
        else
        {   
            changed = tryMove(0, 0, (byte) 0, false, false);
        }
        return changed;
	}
    
    
	/**
	 * Empty, so this unit does nothing of its own on each think call.
	 */
	public final void think()
	{
	}
}
