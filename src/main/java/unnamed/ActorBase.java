/*
 * Base actor state: an active flag, a type and a priority, all cleared by reset(), which the
 * constructor calls.
 */
package unnamed;

public abstract class ActorBase {
	public boolean active = false;
    public byte type = 0;
    public byte priority = 0;

    public final void reset() {
        this.active = false;
        this.type = 0;
        this.priority = 0;
    }
    
    public ActorBase() {
        reset();
    }
}
