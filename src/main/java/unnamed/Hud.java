package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so every Hud instance shares one target and one redraw flag.
 */
public final class Hud {
  // fields
  public static boolean needsRedraw = true;
  private static Image hudImage = null;
  private static Gunman target = null;

  public final void reset() {
    // safe/full reset
    Hud.target = null;
    Hud.needsRedraw = false;

    // release memory right away
    System.gc();
  }

  // constructor
  public Hud() {
    this.reset();

    // load values
    this.loadImage("hud.png");
  }

  public final void loadImage(String new_hud_image) {

    // load image
    System.out.print("Loading HUD '" + new_hud_image + "'... ");
    Hud.hudImage = ResManager.getImage(new_hud_image);

    System.out.println("success.");
  }

  public final void setTarget(Gunman ntarget) {

    // set
    Hud.target = ntarget;
    Hud.needsRedraw = true;
  }

  public final void clear() {

    // set
    Hud.target = null;
    Hud.needsRedraw = false;

    // release memory right away
    System.gc();
  }

  public final void draw(Graphics g) {

    // Draws only once per setTarget, because needsRedraw is cleared at the end. The target must be set
    // and have health and gun. The clip is left covering the area above the bottom bar.
    if (Hud.needsRedraw) {
      // bar offset
      int ny = 0, nw, nh, ncw, nch;

      // set clip
      g.setClip(0, GameCanvas.screenHeight - GameCanvas.bottomBar,
          GameCanvas.screenWidth, GameCanvas.bottomBar);

      // draw score bar
      g.drawImage(Hud.hudImage, 0, GameCanvas.screenHeight
          - GameCanvas.bottomBar, 0);

      // life bar
      switch (GameCanvas.screenHeight) {
        // 220-pixel-tall screens use their own offsets.
        case 220:
          ny = 16;
          nw = 20;
          ncw = 12;
          nch = 30;
          break;
        default:
          ny = 10;
          nw = 22;
          ncw = 7;
          nch = 24;
          break;
      }

      g.setColor(0, 0, 0);

      // draw life bar
      nh = Hud.target.health.maxLife - Hud.target.health.life;
      // The life bar is 47 px wide and black covers the lost part. maxLife 100, life 60: width 19
      // (18 + 1) at x 139, ending at 158 = 111 + 47. maxLife must be nonzero.
      nh = nh * 47 / Hud.target.health.maxLife;

      // The extra pixel closes the rounding gap left by the two separate divisions.
      if (nh > 0)
        nh++;

      g.fillRect(111 + Hud.target.health.life * 47 / Hud.target.health.maxLife,
          GameCanvas.screenHeight - GameCanvas.bottomBar + ny, nh, 5);

      if (Hud.target.gun.image != null) {
        g.drawImage(Hud.target.gun.image, nw,
            GameCanvas.screenHeight - GameCanvas.bottomBar + ncw, 0);
      }

      // weapon ready/locked (colored dot/point)
      if (Hud.target.gun.canFire()) {
        g.setColor(0, 255, 0); // green if active
      } else {
        g.setColor(255, 0, 0); // red if deactive
      }

      g.fillArc(4, GameCanvas.screenHeight - GameCanvas.bottomBar + nch, 5, 5,
          0, 360);

      // release clip
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight
          - GameCanvas.bottomBar);

      // draw once only
      Hud.needsRedraw = false;
    }
  }
}
