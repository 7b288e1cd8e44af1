package unnamed;

public abstract class ActorBase {
	public boolean active = false;
    public byte phase = 0;
    public byte state = 0;

    /**
     * Returns to the inactive start values; the constructor relies on this.
     */
    public final void reset() {
        this.active = false;
        this.phase = 0;
        this.state = 0;
    }
    
    public ActorBase() {
        reset();
    }
}
