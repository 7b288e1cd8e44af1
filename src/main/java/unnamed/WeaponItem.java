package unnamed;

import javax.microedition.lcdui.Image;

public final class WeaponItem {

    public Image image = null;
    public int damage;
    public int range;
    public int shots;
	public long reloadTime;

    public WeaponItem(int x, int y, long time) {
        damage = x;
        range = y;
		reloadTime = time;
        shots = -1;
        image = null;
    }

    public WeaponItem(int x, int y, long time, String imgFile) {
        damage = x;
        range = y;
		reloadTime = time;
        shots = -1;
        image = ResManager.getImage(imgFile);
    }

    /**
     * Can the weapon fire (no shot count, or shots left)
     */
    public final boolean canFire() {
        // A shot count of -1 means no count, so the weapon can always fire. Any other value allows
        // firing only while above 0.
        if (shots != -1) {
            if (shots <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Is the directed distance between two coordinates within range
     *
     * @param fromX - start coordinate
     * @param toX - end coordinate
     * @param direct - facing, 1 or -1
     * @return true = in range, or false 
     */
    public final boolean inRange(int fromX, int toX, int direct) {
        // direct sets the sign of the span. From 10 to 30 with direct 1 gives 20, which is in
        // range when range is 20 or more.
        if ((toX - fromX) * direct <= range) {
            return true;
        }
        return false;
    }
}
