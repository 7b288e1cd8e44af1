package unnamed;

import javax.microedition.lcdui.Image;

/**
* QuestInfo.java - quest info frames store
*/
public final class QuestInfo {
 /** content icon */
 public Image icon = null;
 /** content overlay image (optional) */
 public Image overlayImage = null;
 /** active overlay name */
 public String overlayPath;
 /** icon resource */
 public String iconPath;
 
 /** visible flag */
 public boolean triggered;
 /** map screen X position */
 public int posX;
 /** map screen Y position */
 public int posY;
 
 /** width of the text area */
 public int textWidth;
 /** icon alignment: 1 - right, otherwise left */
 public int alignment;
 /** level description text */
 public String label;
 
 /**
  * Number of wrapped lines in label; story paging ends once progress passes it.
  */
 public int lineCount;
 
 public final void reset() {
  icon = null;
  overlayImage = null;
  overlayPath = null;
  iconPath = null;
  
  triggered = false;
  posX = 0;
  posY = 0;
  alignment = 0;
  textWidth = 0;

  label = "n/a";
  lineCount = 0;
 }
 
 public QuestInfo() {
  reset();
 }
 
 public QuestInfo(String inputText, int mapX, int mapY, int bodyAlign, String text, String overlay) {
  reset();
  setup(inputText, mapX, mapY, bodyAlign, text, overlay);
 }
 
 /**
  * Update level info for specific content and scene position
  * @param inputText level information text 
  * @param mapX map X position
  * @param mapY map Y position
  * @param bodyAlign 1-right, otherwise left
  * @param iconName icon image resource
  * @param path overlay image resource (optional)
  */
 public final void setup(String inputText, int mapX, int mapY, int bodyAlign, String iconName, String path) {
  posX = mapX;
  posY = mapY;
  
  label = inputText;
  iconPath = iconName;
  icon = ResManager.getImage(iconPath);
  
  alignment = bodyAlign;
  
  // Without a path the previous overlay is kept.
  if (path != null) {
   overlayPath = path;
   overlayImage = ResManager.getImage(overlayPath);
  }
  
  // icon must be loaded by now; e.g. a 176-pixel screen, 40-pixel icon and 4-pixel space leave 128
  // for text.
  textWidth = GameCanvas.screenWidth - icon.getWidth() - (2 * BitmapFont.spaceWidth);
  lineCount = BitmapFont.countLines(inputText, textWidth);
 } //setup()
} //QuestInfo.java
