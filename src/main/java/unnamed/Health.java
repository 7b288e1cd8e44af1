/*
 * Tracks one entity's life points. Damage lowers them and flags the HUD for redraw, and once life
 * falls to zero or below it is pinned to -1, the only value isDead treats as dead.
 */
package unnamed;

public final class Health
{
//#region initialization
	public int maxLife;
	public int life;

	public Health(int life_, int maxLife_) {
		set(life_,maxLife_);
	}

	public final void set(int life_, int maxLife_) {
		maxLife = maxLife_;
		life = life_;
	}

//#region health managment
	public final void damage(int amount) {
		life-=amount;
		if (life <= 0)
			kill();	
		Hud.needsRedraw = true;
	}

	public final void kill() {
		life = -1;
	}
//#endregion

//#region health state
	public final boolean isDead() {
		if (life == -1)
			return true;
		return false;
	}

}
