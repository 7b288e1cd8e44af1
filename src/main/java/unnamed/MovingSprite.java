/*
 * Moves and draws a sprite on a map of cells grouped into screens of Level.screenTilesW by
 * Level.screenTilesH cells; tileX and tileY pick the 1-based screen and sprite.x and sprite.y hold
 * the pixel position inside it. setTile places the sprite and marks its 2x2 block as boxTile,
 * while startMove clears that block and sets up a move. updateMove then advances the move on 83 ms
 * ticks until it snaps to the target cell. updateStepping moves the sprite toward higher y through
 * free cells with growing steps. Modes come from the loaded config, where param1 is the step in
 * pixels, param2 the height in cells and data the frame sequence.
 */
package unnamed;

import env.CEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MovingSprite
{
	public Sprite2 sprite;

	public int frameWidth;
	public int frameHeight;

	public int tileX, tileY;

	public short stepCount;
	/**
	 * Pixels per tick for each successive step in updateStepping; stepCount indexes it and stops
	 * at 3.
	 */
	public static final byte[] stepSizes = {10, 10, 12, 12};
	public boolean autoRun = true;

	public boolean moving = false;
	public int moveDx, moveDy;			//move vector (direction)
	public int startPixelX, startPixelY;
	public int startSpriteX, startSpriteY;
	public int stepDistance;			//set to 0 if not animated

	public int lastValue;
	/**
	 * -1 until loadObject calls setMode(0); moveSprite indexes modes with it, so nothing that
	 * places or moves the sprite may run before loading.
	 */
	public byte modeIndex = -1, prevModeIndex = -1;
	public byte dirSign = 1;

	public long moveStamp;
	public long animTime;

	public byte[][] spriteFrames = null;
	public SpriteData[] modes = null;


	public final void reset()
	{
		stepCount = 0;
		dirSign = 1;
		moveStamp = 0;
		animTime = 0;
		moving = false; moveDx = 0; moveDy = 0;	startPixelX = 0; startPixelY = 0;
		startSpriteX = 0; startSpriteY = 0;
		stepDistance = 0;
		lastValue = 0;
	}

	public MovingSprite(){reset();}
	public MovingSprite(String fileName){reset(); loadObject(fileName);}


	//check functions:
	public final boolean isOnTile(){return GameScene.lastCellX == tileX && GameScene.lastCellY == tileY;}
	public final boolean isNearTile(){return Math.abs(GameScene.lastCellX - tileX) <= 1 && Math.abs(GameScene.lastCellY - tileY) <= 1;}

	//get pos (in map cells):
	public final int getPixelX()
	{
		// Converts the in-screen pixel position to a map cell: with tileSize 16 and screenTilesW
		// 15, tileX 2 and sprite.x 40 give 40/16 + 15 = 17. A negative x maps to the last cell of
		// the previous screen, because integer division would otherwise round it toward zero into
		// this screen.
		return (sprite.x < 0 ? Level.screenTilesW*(tileX - 1) - 1 : (sprite.x/Level.tileSize + Level.screenTilesW*(tileX - 1)));
	}
	public final int getPixelY()
	{
		return (sprite.y < 0 ? Level.screenTilesH*(tileY - 1) - 1 : (sprite.y/Level.tileSize + Level.screenTilesH*(tileY - 1)));
	}

	public final int getSpriteX()
	{
		return sprite.x;
	}
	public final int getSpriteY()
	{
		return sprite.y;
	}

	//place on map cell cx, cy:
	public void setTile(final int cx, final int cy)
	{
		// Inverse of getPixelX: with screenTilesW 15 and tileSize 16, cx 17 gives tileX 2 and an
		// in-screen x of (17 - 15)*16 = 32.
		tileX = cx/Level.screenTilesW + 1;
		tileY = cy/Level.screenTilesH + 1;
		startPixelX = cx;
		startPixelY = cy;
		moveSprite((cx - (Level.screenTilesW*(tileX - 1)))*Level.tileSize, (cy - (Level.screenTilesH*(tileY - 1)))*Level.tileSize);
		// Marks the 2x2 block whose bottom-right cell is (cx, cy); startMove clears the same block
		// when the sprite leaves.
		GameScene.setTileAt(cx - 1, cy - 1, Level.boxTile);
		GameScene.setTileAt(cx, cy - 1, Level.boxTile);
		GameScene.setTileAt(cx, cy, Level.boxTile);
		GameScene.setTileAt(cx - 1, cy, Level.boxTile);
	}

	public final void moveSprite(final int cx, final int cy)
	{
		final byte frameIndex = sprite.frameIndex;
		// The offset comes from the spriteFrames entry for the current frame of the mode's
		// sequence, so it must be reapplied whenever the frame or mode changes.
		sprite.setOffset(spriteFrames[ modes[modeIndex].data[frameIndex] ][0], spriteFrames[ modes[modeIndex].data[frameIndex] ][1]);
		sprite.setPosition(cx, cy);
	}


	public final boolean canMoveTo(final int dx, final int dy, final boolean preventStairs)
	{
		return GameScene.isBlocked(getPixelX() + dx, getPixelY() + dy, preventStairs);
	}
	public final boolean canMoveInMode(final int dx, final int dy)
	{
		return canMoveStep(dx, dy, modeIndex);
	}
	//true if any cell of the mode's height is solid:
	public final boolean canMoveStep(final int dx, final int dy, final int modeType)
	{
		int x = getPixelX() + dx;
		int y = getPixelY() + dy;
		for(int h = modes[modeType].param2; --h >= 0; )
		{
			if(GameScene.isSolid(x, y - h))
			{
				return true;
			}
		}
		return false;
	}
	public final boolean isBlockedAt(final int px, final int py, final int tileType)
	{
		if(tileType == Level.crossbarTile)
		{
			int x = getPixelX() + px;
			int y = getPixelY() + py;
			if(GameScene.isTileAt(x, y, Level.crossbarTile))
			{
				return true;
			}
			if(GameScene.isTileAt(x, y, Level.crossbar2Tile))
			{
				return true;
			}
			return false;
		}
		else
		{
			return GameScene.isTileAt(getPixelX() + px, getPixelY() + py, tileType);
		}
	}

	/**
	 * Returns the distance to the first solid or stairway cell in column getPixelX()+horDx, or
	 * maxSteps + 1 when none is found. Example: maxSteps 3 with a solid cell 2 rows further
	 * returns 2.
	 */
	public int countFreeSteps(int maxSteps, int horDx)
	{
		int x = getPixelX() + horDx;
		int y = getPixelY();
		int stepsGot = 1;
		for(; stepsGot <= maxSteps; stepsGot++)
		{
			if(GameScene.isSolid(x, y + stepsGot) || GameScene.isTileAt(x, y + stepsGot, Level.stairwayTile))
			{
				break;
			}
		}
		return stepsGot;
	}

	//same as count free steps, but simplified:
	public final int stepToward(final int dx, final int dy)
	{
		int dist = Math.abs(dx);
		// dx must be nonzero, or this division throws ArithmeticException.
		int sign = dx/dist;
		int x = getPixelX();
		int y = getPixelY() + dy;
		int i = 1;
		for(; i <= dist; i++)
		{
			if(GameScene.isSolid(x + i*sign, y))
			{
				break;
			}
		}
		// Signed distance to the first solid cell, or sign*(|dx|+1) when the row is free for |dx|
		// cells.
		return sign*i;
	}

	/**
	 * Returns the matching mode's type field rather than its array position; scanning from the end
	 * lets the last duplicate label win.
	 */
	public final byte getModeIndex(final String modeName)
	{
		for(int id = modes.length; --id >= 0; )
		{
			if(modeName.equals(modes[id].label))
			{
				return modes[id].type;
			}
		}
		CEngine.log("GetModeIndex(" + modeName + ")==-1)");
		return -1;
	}

	public final boolean hasElapsed(final long timeoutMs)
	{
		if(GameScreen.frameStart - moveStamp > timeoutMs)
		{
			return true;
		}
		return false;
	}
	public final void markTime()
	{
		moveStamp = GameScreen.frameStart;
	}
	/**
	 * Setting the mode that is already active returns false and leaves the running animation
	 * untouched.
	 */
	public final boolean setMode(final byte modeIndex)
	{
		if(this.modeIndex != modeIndex)
		{
			prevModeIndex = this.modeIndex;
			this.modeIndex = modeIndex;
			sprite.setSequence(modes[this.modeIndex].data);
			moveSprite(sprite.x, sprite.y);
			markTime();
			return true;
		}
		return false;
	}

	public boolean startMove(final int dx, final int dy, final byte mode, final boolean startMoving, final boolean force)
	{
		// A move in progress blocks a new one unless force is set; a dx of 0 keeps the current
		// facing.
		if(moving == true && !force)
			return false;
		else if(dx > 0)
			dirSign = 1;
		else if(dx < 0)
			dirSign = -1;
		setMode(mode);
		moving = startMoving;
		moveDx = dx; moveDy = dy;

		final int cellX = startPixelX = getPixelX();
		final int cellY = startPixelY = getPixelY();

		// A zero-step mode keeps the target at the current cell, so the move only plays its
		// animation and then snaps back there.
		if(modes[modeIndex].param1 != 0)
		{
			startPixelX += moveDx;
			startPixelY += moveDy;
		}
		startSpriteX = sprite.x;
		startSpriteY = sprite.y;
		stepDistance = modes[modeIndex].param1;

		GameScene.setTileAt(cellX - 1, cellY - 1, 0); //topleftcorner
		GameScene.setTileAt(cellX, cellY - 1, 0); //toprightcorner
		GameScene.setTileAt(cellX, cellY, 0); //bottomrightcorner
		GameScene.setTileAt(cellX - 1, cellY, 0); //bottomleftcorner

		return true;
	}

	public final boolean startMoveWithStep(final int dx, final int dy, final byte mode, final boolean autocontrol, final boolean useTimed, final byte step)
	{
		// The step is written into the mode data, so it stays for later moves in that mode;
		// autocontrol is passed as startMoving and useTimed as force.
		modes[mode].param1 = step;
		return startMove(dx, dy, mode, autocontrol, useTimed);
	}


	public final void updateMove()
	{
		if(GameScreen.frameStart - animTime > 83)
		{
			animTime = GameScreen.frameStart;
			sprite.nextFrame();
			// Keeps stepping while the remaining distance exceeds one step, then snaps through
			// setTile. Example: tileSize 16, moveDx 1, step 10: the first tick moves from offset 0
			// to 10; on the next, 10 is not below 16 - 10 = 6, so the sprite snaps to the target
			// cell.
			if(stepDistance > 0
			&& (Math.abs(sprite.x - startSpriteX) < (Level.tileSize*Math.abs(moveDx) - stepDistance) || moveDx == 0)
			&& (Math.abs(sprite.y - startSpriteY) < (Level.tileSize*Math.abs(moveDy) - stepDistance) || moveDy == 0))
			{
				int dx = moveDx, dy = moveDy;
				if(dx != 0) dx /= Math.abs(dx);
				if(dy != 0) dy /= Math.abs(dy);
				moveSprite(sprite.x + stepDistance*dx, sprite.y + stepDistance*dy);
			}
			else
			{
				setTile(startPixelX, startPixelY);
				if(stepDistance == 0)
				{
					// In-place modes end on the second-to-last frame, or at once when the sequence
					// has fewer than two frames.
					if(sprite.frameIndex == sprite.getFrameCount() - 2 || sprite.getFrameCount() < 2)
					{
						moving = false;
					}
				}
				else
				{
					moving = false;
				}
			}
			if(dirSign > 0 || autoRun == false)
			{
				sprite.flip = 0;
			}
			else
			{
				sprite.flip = 2;
			}
		}
	}

	public final void draw(Graphics gc)
	{
		if(isNearTile())
		{
			updateMove();
			updateStepping();
		}

		if(isOnTile())
		{
			int tempX = sprite.x;
			int tempY = sprite.y;

			// Draws tileSize-1 pixels lower, then restores the position so the stored coordinates
			// stay unchanged.
			moveSprite(tempX, tempY + (Level.tileSize - 1));
			sprite.draw(gc);
			moveSprite(tempX, tempY);
		}
		if(Game.showObjectMarks)
		{
			drawStepInfo(gc);
		}
	}

	public final void drawStepInfo(Graphics gc)
	{
		if(isOnTile())
		{
			gc.setColor(255, 255, 0);
			int x = sprite.x;
			int y = sprite.y + (Level.tileSize - 1);
			int len = 20;
			gc.drawLine(x - len, y, x + len, y);
			gc.drawLine(x, y - len, x, y + len);
			gc.drawString("Step: " + modes[modeIndex].param1, x - sprite.frameWidth/2, y - sprite.frameHeight - 5, Graphics.TOP | Graphics.LEFT);
		}
	}

	//load sprite from file(s):
	public final void loadObject(final String fileName)
	{
		CEngine.log("Loading object '" + fileName + "':");
		ConfigReader z1 = ResManager.getSprite(fileName);
		frameWidth = z1.findInt("width", "params");
		frameHeight = z1.findInt("height", "params");

		String sourceName = z1.findValue("source", "params");
		CEngine.log("Building sprites from " + fileName + " & " + sourceName + "(size=" + frameWidth + "x" + frameHeight + ")");
		spriteFrames = z1.readSprites((byte)z1.findInt("spr_num", "params"));
		modes = z1.readMotions(z1.findInt("mot_num", "params"));

		CEngine.log("Creating sprite from '" + sourceName + "'... ");
		// A source such as "img/a.png-003" gives the count from its last three digits, the base
		// from all but its last 8 characters, and the suffix from the 4 characters before '-', so
		// img/a000.png, img/a001.png and img/a002.png are loaded.
		if(sourceName.charAt(sourceName.length() - 4) == '-')
		{ //claim of multiple sprite:
			int numSprites = Integer.parseInt(""+sourceName.substring(sourceName.length() - 3));
			String multiSpritesPath = sourceName.substring(0, sourceName.length() - 8);
			CEngine.log(" MULTI-SPRITE(" + numSprites + ")='" + multiSpritesPath + "'...");
			Image[] spriteFiles = new Image[numSprites];
			String contentFileName = null;
			for(int iImg = 0; iImg < numSprites; iImg++)
			{
				// Indices are zero-padded to three digits: 5 becomes 005 and 42 becomes 042.
				if(iImg < 10)
					contentFileName = ((iImg < 10) ? "00" : "0") + iImg;
				else if(iImg < 100)
					contentFileName = ((iImg < 10) ? "00" : "0") + iImg;
				else
					contentFileName = "" + iImg;
				spriteFiles[iImg] = ResManager.getImage(multiSpritesPath + contentFileName
					+ sourceName.substring(sourceName.length() - 8, sourceName.length() - 4));
			}
			sprite = new Sprite2(spriteFiles, frameWidth, frameHeight);
			byte numS0 = sprite.frameCount;
			CEngine.log("INF: Sprites in MULTI " + multiSpritesPath + " = " + numS0);
			CEngine.log("INF: Sprites in " + fileName + " = " + spriteFrames.length);
			if(numS0 != spriteFrames.length)
			{
				CEngine.log("WAR: not equal num of sprites!");
			}
			CEngine.log(" success.");
		}
		else
		{ //single sprite file:
			Image spriteFiles = ResManager.getImage(sourceName);
			CEngine.log("success.");
			if(spriteFiles.getWidth() % frameWidth != 0
			|| spriteFiles.getHeight() != frameHeight)
			{
				CEngine.log("WAR: Image size not right (size="
					+ spriteFiles.getWidth() + "x" + spriteFiles.getHeight() + "~"
					+ spriteFiles.getWidth() % frameWidth + ")");
			}
			sprite = new Sprite2(spriteFiles, frameWidth, frameHeight);
			byte numS1 = sprite.frameCount;
			CEngine.log("INF: Sprites in " + sourceName + " = " + numS1);
			CEngine.log("INF: Sprites in " + fileName + " = " + spriteFrames.length);
			if(numS1 != spriteFrames.length)
			{
				CEngine.log("WAR: not equal num of sprites!");
			}
		}
		setMode((byte)0);
	}

	/**
	 * Uses the shorter free run of the sprite's column and the one to its left, checking up to
	 * stepCount + 1 cells; stepResult is that run minus 1. Example: stepCount 0 with the next cell
	 * free in both columns gives 2 - 1 = 1 cell at 10 pixels per tick.
	 */
	public void updateStepping()
	{
		int stepResult = 0;
		boolean autocontrol = true;

		int nextStep = stepCount + 1;
		final int leftB = countFreeSteps(nextStep, -1);
		final int rightB = countFreeSteps(nextStep, 0);
		if(leftB < rightB)
		{
			stepResult = leftB - 1;
			autocontrol = false;
		}
		else
		{
			stepResult = rightB - 1;
		}
		if(stepResult != 0)
		{
			// An unaligned sprite, or one whose left column is shorter, starts without force, so a
			// move already in progress is kept.
			if(sprite.x % Level.tileSize != 0)
				autocontrol = false;
			// stepCount rises only when the move actually starts, and stops at 3, the last
			// stepSizes index.
			if(startMoveWithStep(0, stepResult, (byte)1, true, autocontrol, stepSizes[stepCount]) &&
				(stepCount + 1) < stepSizes.length)
			{
				++stepCount;
			}
		}
		else if(modeIndex == 1)
		{ //prev run mode
			// With no free cell left while in mode 1, it shakes with stepCount*100 and 1 below the
			// last step size, or stepCount*150 and 2 at it; both cases switch to mode 3 and play
			// sound 3.
			if(stepCount < (stepSizes.length - 1))
			{
				GameScene.shake(stepCount*100, 1);
				startMoveWithStep(0, 0, (byte)3, false, true, (byte)0);
				Game.sound.playSound(3);
			}
			else
			{
				GameScene.shake(stepCount*150, 2);
				startMoveWithStep(0, 0, (byte)3, false, true, (byte)0);
				Game.sound.playSound(3);
			}
			if(stepCount != 0)
			{
				// Snaps to the current cell and restarts the step sequence.
				setTile(getPixelX(), getPixelY());
				stepCount = 0;
			}
		}
	}

}
