/*
 * A Unit with the same layout as Fly but without a handleInput of its own. updateState moves mode
 * 0 to 2 and back to 0, moves 3 to 4, keeps 4 and sends any other mode to 0. finishState does the
 * same, except that 0 stays at 0. Both constructors build deathEffect from boom1.png, and think is
 * empty.
 */
package unnamed;

public final class Gun extends Unit
{
    public ImageEffect deathEffect = null;
    
	public Gun()
	{
        super();
        
        deathEffect = new ImageEffect("boom1.png");
	}
	public Gun(String id)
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
        
        if (mode == 0)
        {
            // The true flag is passed only on this step from 0 to 2.
            changed = tryMove(0, 0, (byte) 2, true, false);         
        } 
        else if (mode == 2)
        {
        	changed = tryMove(0, 0, (byte) 0, false, false);
        } 
        else if (mode == 3)
        {
            changed = tryMove(0, 0, (byte) 4, false, false);
        } 
        else if (mode == 4)
        {
            // mode 4 is kept as it is
        }
        else 
            changed = tryMove(0, 0, (byte) 0, false, false);
        
        return changed;
	}
    
    
	public final boolean finishState()
	{
        boolean changed = false;
        
        if (mode == 0)
        {
            changed = tryMove(0, 0, (byte) 0, false, false);
        }
        else if (mode == 2)
        {
            changed = tryMove(0, 0, (byte) 0, false, false);
        }
        else if (mode == 3)
        {
            changed = tryMove(0, 0, (byte) 4, false, false);
        }
        else if (mode == 4)
        {
            // mode 4 is kept as it is
        }
        else
        {   
            changed = tryMove(0, 0, (byte) 0, false, false);
        }
        return changed;
	}
    
    
	public final void think()
	{
	}
}
