package unnamed;

import javax.microedition.lcdui.Image;

public final class WeaponItem {

    public Image image = null;
    public int posX;
    public int posY;
    public int timer;
	public long lastTime;

    public WeaponItem(int x, int y, long time) {
        posX = x;
        posY = y;
		lastTime = time;
        timer = -1;
        image = null;
    }

    public WeaponItem(int x, int y, long time, String imgFile) {
        posX = x;
        posY = y;
		lastTime = time;
        timer = -1;
        image = ResManager.getImage(imgFile);
    }

    /**
     * Is entity active (no timer, or timer not expired)
     */
    public final boolean isActive() {
        // A timer of -1 means no timer, so the entity stays active. Any other value is active only
        // while above 0.
        if (timer != -1) {
            if (timer <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Is the directed distance between two coordinates within posY
     *
     * @param fromY - start coordinate
     * @param toY - end coordinate
     * @param direct - up or down
     * @return true = in range, or false 
     */
    public final boolean inRange(int fromY, int toY, int direct) {
        // direct sets the sign of the span. From 10 to 30 with direct 1 gives 20, which is in
        // range when posY is 20 or more.
        if ((toY - fromY) * direct <= posY) {
            return true;
        }
        return false;
    }
}
