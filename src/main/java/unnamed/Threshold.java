/*
 * Keeps a value, time and limit; withinLimit checks (to − from) × direction ≤ limit, e.g. 2→7,
 * direction 1, limit 4: 5 > 4, false.
 */
package unnamed;

public final class Threshold
{
	public int value;
	private int limit;
	public long time;

	public Threshold(int value, int limit, long time)
	{
		this.value = value;
		this.limit = limit;
		this.time = time;
	}

	public final boolean withinLimit(int from, int to, int direction)
	{
		if((to - from) * direction <= limit)
			return true;
		else
			return false;
	}
}
