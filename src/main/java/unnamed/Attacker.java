/*
 * Decides whether one Character can reach another and applies hits. Each check first requires both
 * to share a screen tile (tileX, tileY). Each check except boosted canAttackNow also requires a
 * living target. canAttackNow matches the rows covered by each side's mode height (param2) and
 * tests a forward reach against solid cells, while isBlocked and attackTarget leave horizontal
 * range to attacker.movement.isInRange. attackTarget throttles hits by lastAttackTime, then
 * damages the target and starts its reaction.
 */
package unnamed;

public final class Attacker
{
	public byte state;
	public int threshold;
	public int counter;
	public int limit;
	/**
	 * Frame time of the last accepted hit; it is kept per Attacker, so movement.delay spaces hits
	 * across all of its targets together.
	 */
	private long lastAttackTime = 0;
	
	public final void reset()
	{
		state = 0;
		threshold = 15;
		limit = 8;
		counter = 0;
	}
	
	public Attacker(){reset();}
	
	/**
	 * Returns false on every (limit+1)th call and restarts the count; with the reset limit of 8,
	 * calls 1 to 8 return true and the 9th returns false.
	 */
	public final boolean tick()
	{
		if(++counter > limit)
		{
			counter = 0;
			return false;
		}
		return true;
	}
	
	public final boolean canAttack(final Character attacker, final Character target)
	{
		return canAttackNow(attacker, target, false);
	}
	
	/**
	 * Example: attackerX 10, targetX 20 and dirSign 1 give reach 15 and width 10, so it passes
	 * when the first solid cell on a matching row lies more than 10 cells ahead. A dirSign
	 * pointing away from the target always fails the reach test.
	 */
	public final boolean canAttackNow(final Character attacker, final Character target, final boolean boosted)
	{
		int attackerX = attacker.getPixelX();
		int attackerY = attacker.getPixelY();
		int targetX = target.getPixelX();
		int targetY = target.getPixelY();

		int width = Math.abs(attackerX - targetX);
		int height = Math.abs(attackerY - targetY);

		if(attacker.tileX != target.tileX || attacker.tileY != target.tileY)
		{
			return false;
		}

		if(!boosted)
		{
			if(target.cooldown.isDead())
				return false;
		}

		int heightFix = 0;
		// A one-cell-tall attacker is also matched on the row at attackerY + 1 (h_attacker -1).
		if(attacker.modes[attacker.modeIndex].param2 == 1)
		{
			heightFix = 1;
		}
		
		for(int h_attacker = - heightFix; h_attacker < attacker.modes[attacker.modeIndex].param2; h_attacker++)
		{
			for(int h_target = target.modes[target.modeIndex].param2; --h_target >= 0; )
			{
				if(attackerY - h_attacker - (targetY - h_target) != 0)
				{
					continue;
				}
				int reach = attacker.dirSign * threshold; //only forward nearby
				int dist = Math.abs(attacker.stepToward(reach, - h_attacker));
				if(attackerX < targetX)
				{
					if(targetX - (attackerX + reach) < 0)
					{
						if(dist > width)
						{
							return true;
						}
					}
				}
				else
				{
					if(attackerX + reach - targetX < 0)
					{
						if(dist > width)
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Unlike canAttackNow, skips h_attacker 0 unless the attacker is one cell tall, and an
	 * attacker with tracksMap set ignores rows entirely.
	 */
	public final boolean isBlocked(final Character attacker, final Character target)
	{
		int attackerX = attacker.getPixelX();
		int attackerY = attacker.getPixelY();
		int targetX = target.getPixelX();
		int targetY = target.getPixelY();

		if(attacker.tileX != target.tileX || attacker.tileY != target.tileY)
		{
			return false;
		}

		if(target.cooldown.isDead())
			return false;

		if(attacker.tracksMap == false)
		{
			int heightFix = 1;
			if(attacker.modes[attacker.modeIndex].param2 == 1)
			{
				heightFix = 0;
			}
			for(int h_attacker = heightFix; h_attacker < attacker.modes[attacker.modeIndex].param2; h_attacker++)
			{
				for(int h_target = target.modes[target.modeIndex].param2; --h_target >= 0; )
				{
					if(
					(attackerY - h_attacker - (targetY - h_target) == 0)
					&&
					(attacker.movement.isInRange(attackerX, targetX, attacker.dirSign))
					){
						return true;
					}
				}
			}
		}
		else
		{
			if(attacker.movement.isInRange(attackerX, targetX, attacker.dirSign))
			{
				return true;
			}
		}
		return false;
	}
	
	public final void attackTarget(final Character attacker, final Character target)
	{
		if(attacker.tileX != target.tileX || attacker.tileY != target.tileY)
		{
			return;
		}

		if(target.cooldown.isDead())
			return;

		int attackerX = attacker.getPixelX();
		int targetX = target.getPixelX();

		if(attacker.movement.isInRange(attackerX, targetX, attacker.dirSign) == false)
		{
			return;
		}

		// A target at the same X counts as left, so hitting it needs dirSign -1.
		int dir = 1;
		if(targetX > attackerX)
			dir = 1;
		else
			dir = -1;

		if(target.cooldown.health > 0
		&& attacker.dirSign == dir
		&& GameScreen.frameStart - lastAttackTime > attacker.movement.delay)
		{
			// Stamped before the damage step, so a hit whose damage is skipped still uses up the
			// delay.
			lastAttackTime = GameScreen.frameStart;

			// Damage is skipped for a tracksMap target while Game.levelLoaded is true or while it
			// is in mode 1.
			if(target.tracksMap != true || Game.levelLoaded != true)
			{
				if(target.tracksMap == true && target.modeIndex == 1)
				{}
				else
				target.cooldown.takeDamage(attacker.movement.damage);
			}
			if(target.cooldown.isDead())
			{
				if(target.tracksMap && target.modeIndex != 32)
				{
					Game.sound.playSound(4);
				}
				target.moveTo(0, 0, "die", true, true);
			}
			else
			{
				if(target.tracksMap == false)
				{
					target.moveTo(0, 0, "got_bullet", true, true);
				}
				else
				{
					if(target.modeIndex == 14
					|| target.modeIndex == 17
					|| target.modeIndex == 27
					|| target.modeIndex == 15
					|| target.modeIndex == 16)
					{
					}
					else if(target.modeIndex == 1)
					{

					}
					else if(target.modeIndex != 34)
					{
						target.startMove(0, 0, (byte)34, true, true);
					}
				}
			}
		}
	}
}
