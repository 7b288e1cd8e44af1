/*
 * A caption record: portrait image, optional overlay image, text, alignment and wrap metrics. Both
 * constructors run clear() before any setup(), so fields start from defaults.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Caption {
  public static final int ALIGN_RIGHT = 1;
  public static final int TEXT_LINES = 3;
  public int originX, originY;
  public Image image, overlayImage;
  public String imageName;
  public String overlayName;
  public String text;
  public int wrapWidth, textWidth;
  public int align;
  public boolean enabled;

  public final void clear() {
    image = overlayImage = null;
    imageName = overlayName = null;
    enabled = false;
    originX = originY = 0;
    align = 0;
    wrapWidth = 0;
    text = "n/a";
    textWidth = 0;
  }

  public Caption() {
    clear();
  }

  public Caption(String message, int x, int y, int align_mode, String picName, String iconName) {
    clear();
    setup(message, x, y, align_mode, picName, iconName);
  }

  public final void setup(String message, int x, int y, int align_mode, String picName, String iconName) {
    originX = x;
    originY = y;
    text = message;
    imageName = picName;
    image = ResManager.getImage(imageName);
    align = align_mode;
    // A null icon name leaves the overlay fields as they were.
    if (iconName != null) {
      overlayName = iconName;
      overlayImage = ResManager.getImage(overlayName);
    }
    // Width left for text beside the image, less three spaces; textWidth then holds the line count
    // countLines returns for that width, not pixels.
    wrapWidth = GameScreen.canvasWidth - image.getWidth() - TextRenderer.spaceWidth * 3;
    textWidth = TextRenderer.countLines(text, wrapWidth);
  }
}
