/*
 * Plays a short animation cut from one image: the constructor splits it into four frames and shows
 * it, update steps frames and hides the effect once frameIndex returns to 0, draw paints only
 * while shown, and show re-enables it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageEffect {
 public AnimatedSprite sprite;
 public boolean hidden;
 
 public ImageEffect(String inputName) {
  Image spriteImage = ResManager.getImage(inputName);
  
  System.out.println("Boom's tiling: " + spriteImage.getWidth() / 4 + "x" + spriteImage.getHeight());
  // A 64-pixel-wide image gives four 16-pixel frames at full image height.
  sprite = new AnimatedSprite(spriteImage, (short)(spriteImage.getWidth() / 4), (short)spriteImage.getHeight());
  // The offset is half a frame, centring the sprite on setPosition's point.
  sprite.setOffset((short)(sprite.frameWidth >> 1), (short)(sprite.frameHeight >> 1));
  
  short[] frameIndices = new short[] {0, 1, 2, 1, 2, 3};
  sprite.setFrames(frameIndices);
  
  show();
 } //ImageEffect()
 
 public final void setPosition(int posX, int posY) {
  sprite.posX = (short)posX;
  sprite.posY = (short)posY;
 }
 
 public final void draw(Graphics _gr) {
  if (!hidden) {
   sprite.draw(_gr);
  }
 } //draw()
 
 public final void update() {
  sprite.nextFrame();
  if (sprite.frameIndex == 0) {
   hidden = true;
  }
 } //update()
 
 public final void show() {
  hidden = false;
 } //show()
} //ImageEffect.java
