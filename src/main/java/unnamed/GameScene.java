package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScene {
	
	public static LayerManager worldMap = null;
	private static long lastTileUpdate;
	
	public static ImageEffect explosion = null;
	
	public static int wallLayer;
	public static int hazardLayer;
	
	private static int shakeMode;
	private static int shakeX;
	private static int shakeY;
	private static long shakeDuration;
	private static long shakeStart;
	
	public static Level level = null;
	
	public static Gunman player = null;
	public static Cyborg[] cyborgs = null;
	public static Dog[] dogs = null;
	public static Fly[] flys = null;
	public static Gun[] guns = null;
	public static GameSprite[] boxes = null;

	public static int targetX;
	public static int targetY;
	public static int mapOffsetX;
	public static int mapOffsetY;
	public static boolean mineExploding;
	
	/**
	 * All fields are static and shared. Those not reset here, worldMap, level and explosion, keep
	 * their values until replaced.
	 */
	public final void reset() {
		shakeMode = 0;
		shakeX = shakeY = 0;
		shakeDuration = shakeStart = 0L;
		lastTileUpdate = 0L;
		targetX = targetY = -1;
		mineExploding = false;
		player = null;
		cyborgs = null;
		dogs = null;
		flys = null;
		guns = null;
		boxes = null;
		System.gc();	
	}
	
	public GameScene() {
		reset();
		level = new Level();
	}
	
	// unload a scene
	public final void unload() {
		level.unloadAll();
		reset();
	}

	// load and init a scene to gameplay...
	public final void loadScene(String sceneName) {
		reset();
		level.load(sceneName);
		initScene();
	}
	
	// sets all the object info into the scene
	// map info and objects have already been loaded in
	private void initScene() {
		initMap();
		// render indexes every actor array without null checks, so the loaders must return arrays,
		// even empty ones.
		loadPlayer(level.levelFile);
		loadSprites(level.levelFile);
		loadBoxes(level.levelFile);
		explosion = new ImageEffect("boom2.png");
	}
	
	public final void loadPlayer(LevelLoader loader) {
		player = loader.loadHero();
	}
	
	public final void loadSprites(LevelLoader loader) {
		System.out.print("Loading cyborgs... ");
		cyborgs = loader.loadCyborgs();
		System.out.print("Loading dogs... ");
		dogs = loader.loadDogs();
		System.out.print("Loading flys... ");
		flys = loader.loadFlys();
		System.out.print("Loading guns... ");
		guns = loader.loadGuns();
	}

	public final void loadBoxes(LevelLoader loader) {
		boxes = loader.loadObjects();
	}

	// a public method to search boxes for anything at x, y
	public static final GameSprite boxAt(int x, int y) {
		// Unlike the loops in render, this check allows a scene with no boxes loaded.
		if (boxes == null) return null;
		for (int i = boxes.length; --i >= 0;) {
			// Matches the box's own cell or the one to its left.
			if (boxes[i].getTileY() == y && (boxes[i].getTileX() - 1 == x || boxes[i].getTileX() == x)) return boxes[i];
		}
		return null;
	}
	
	// set shaking on
	public static final void startShake(int time, int mode) {
		shakeStart = GameCanvas.frameStart;
		shakeDuration = time;
		setShakeMode(mode);
	}
	
	public static final void setShakeMode(int mode) {
		shakeMode = mode;
	}
	
	// position the map and set layers to draw
	public final void initMap() {
		worldMap = new LayerManager();
		// wallLayer and hazardLayer are the positions of these appends, so reordering the
		// appends must update both.
		worldMap.append(level.obstLayer);
		wallLayer = 0;
		worldMap.append(level.bg2Layer);
		hazardLayer = 1;
		worldMap.append(level.bgLayer);
		worldMap.scrollTo(1, 1);
	}
	
	// render the scene to the passed graphics context
	public final void render(Graphics g) {
		updateInteractions();
		// A shake ends once more than shakeDuration ms have passed since startShake. After reset
		// both values are 0, so any later clock time leaves the screen still.
		if (GameCanvas.frameStart - shakeStart > shakeDuration) {
			shakeMode = 0;
		}
		
		// Each frame toggles the offset between 0 and minus the amplitude, so the screen jitters.
		// Mode 2 doubles it: with amplitude 3, mode 1 gives 0, -3, 0, -3 and mode 2 gives 0, -6,
		// 0, -6.
		switch (shakeMode) {
			case 1:
				if (shakeX == -GameCanvas.shakeAmpX) shakeX = 0;
				else shakeX = -GameCanvas.shakeAmpX;
				if (shakeY == -GameCanvas.shakeAmpY) shakeY = 0;
				else shakeY = -GameCanvas.shakeAmpY;
				break;
			case 2:
				if (shakeX == -GameCanvas.shakeAmpX*2) shakeX = 0;
				else shakeX = -GameCanvas.shakeAmpX*2;
				if (shakeY == -GameCanvas.shakeAmpY*2) shakeY = 0;
				else shakeY = -GameCanvas.shakeAmpY*2;
				break;
			default:
				shakeX = shakeY = 0;
		}
		// translate the screen
		if (shakeX != 0 || shakeY != 0) g.translate(shakeX, shakeY);
		
		// draw each layer in order
		worldMap.paint(g);
		
		// trigger a quest when the player comes within range of it
		{
		QuestInfo quest = null;
		// The |d| < 2 tests cover a 3 by 3 tile square around the quest. The first matching quest
		// in array order wins.
		for (int a = 0, i = Level.quests.length; a < i; a++) {
			quest = Level.quests[a];
			// now check player visibility
			if (!quest.triggered && Math.abs(player.getTileX() - quest.posX) < 2 && Math.abs(player.getTileY() - quest.posY) < 2) {
				GameController.renderMode = 2;
				GameController.needRefresh = false;
				GameController.questInfo = quest;
				Level.quests[a].triggered = true;
				GameController.progress = 1;
				if (GameController.questInfo.overlayPath != null) {
					// The first substring that matches decides which weapon is unlocked.
					if (GameController.questInfo.overlayPath.indexOf("pistol") != -1) {
						Gunman.hasPistol = true;
						player.selectWeapon(1);
					}
					else if (GameController.questInfo.overlayPath.indexOf("gun") != -1) {
						Gunman.hasGun = true;
					}
				}
				// only one quest is triggered at a time
				break;
			}
		}
		}

		// draw the overlays of untriggered quests in the player's current map
		{
		QuestInfo quest;
		for (int a = Level.quests.length; --a >= 0;) {
			quest = Level.quests[a];
			if (!quest.triggered && quest.overlayImage != null) {
				// Map coordinates are 1-based: with posX 25 and mapWidth 10, mapToX is 25 / 10 + 1
				// = 3.
				int mapToX = quest.posX / level.mapWidth + 1;
				int mapToY = quest.posY / level.mapHeight + 1;
				if (mapToX == player.mapX && mapToY == player.mapY) {
					int oWidth = quest.overlayImage.getWidth();
					int oHeight = quest.overlayImage.getHeight();
					// The position is local to the player's current map. With posX 25, mapX 3,
					// mapWidth 10 and tileSize 16, oX = (25 - 20) * 16 - oWidth / 2 = 80 - oWidth
					// / 2, which centres the overlay horizontally on the tile.
					int oX = (quest.posX - (level.mapWidth*(player.mapX-1))) * level.tileSize - (oWidth/2);
					int oY = (quest.posY - (level.mapHeight*(player.mapY-1))) * level.tileSize;
					g.setClip(oX, oY, oWidth, oHeight);
					g.clipRect(oX, oY, oWidth, oHeight);
					g.drawImage(quest.overlayImage, oX, oY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		}
		
		for (int i = cyborgs.length; --i >= 0;) {
			if (cyborgs[i].isOnPlayerMap() || cyborgs[i].isOnMapBesidePlayer()) {
				updateCyborg(cyborgs[i]);
				cyborgs[i].render(g);
			}
		}

		for (int i = dogs.length; --i >= 0;) {
			if (dogs[i].isOnPlayerMap() || dogs[i].isOnMapBesidePlayer()) {
				updateDog(dogs[i]);
				dogs[i].render(g);
			}
		}
		
		for (int i = flys.length; --i >= 0;) {
			if (flys[i].isOnPlayerMap() || flys[i].isOnMapBesidePlayer()) {
				if (flys[i].health.isDead()) {
					if (!flys[i].deathEffect.hidden) {
						flys[i].deathEffect.setPosition(flys[i].getPosX(), flys[i].getPosY() + (level.tileSize >> 1));
						flys[i].deathEffect.draw(g);
						flys[i].deathEffect.update();
					}
				}
				else {
					updateFly(flys[i]);
					flys[i].render(g);
				}
			}
		}

		for (int i = guns.length; --i >= 0;) {
			if (guns[i].isOnPlayerMap() || guns[i].isOnMapBesidePlayer()) {
				updateGun(guns[i]);
				guns[i].render(g);
				if (guns[i].health.isDead() && !guns[i].deathEffect.hidden) {
					// debris explosions around the gun
					guns[i].deathEffect.setPosition(guns[i].getPosX()-(level.tileSize>>1), guns[i].getPosY()+(level.tileSize>>1));
					guns[i].deathEffect.draw(g);
					guns[i].deathEffect.setPosition(guns[i].getPosX()+(level.tileSize>>1), guns[i].getPosY());
					guns[i].deathEffect.draw(g);
					// big explosion on last level
					if (guns[i].mapX == 2 && guns[i].mapY == 3 && GameController.currentLevel == GameController.maxLevel) {
						guns[i].deathEffect.setPosition(5*level.tileSize, 7*level.tileSize-(level.tileSize>>1));
						guns[i].deathEffect.draw(g);
						guns[i].deathEffect.setPosition(13*level.tileSize, 7*level.tileSize);
						guns[i].deathEffect.draw(g);
						// startShake runs again on every frame the death effect is visible, which
						// keeps the shake going. The shakeMode check means the sound plays only on
						// the first of those frames.
						if (shakeMode == 0) GameController.soundManager.play(5);
						startShake(2000, 2);
					}
					else {
						if (shakeMode == 0) GameController.soundManager.play(5);
						startShake(150, 1);
					}
					guns[i].deathEffect.update();
				}
			}
		}
		
		// the player stepped on a mine
		if (!mineExploding && getCell(player.getTileX(), player.getTileY(), hazardLayer) == level.mineTile) {
			mineExploding = true;
			// remove the mine
			setCellOnLayer(player.getTileX(), player.getTileY(), hazardLayer, level.boxTile);
			explosion.setPosition(player.getPosX(), player.getPosY() - level.tileSize);
			player.health.damage(1000);
			GameController.soundManager.play(5);
			startShake(800, 2);
		}
		
		if (mineExploding) {
			if (!explosion.hidden) {
				// The explosion plays until it hides itself. Then mineExploding is cleared and
				// show() re-arms the effect, so the next mine can reuse it.
				explosion.draw(g);
				explosion.update();
			}
			else {
				mineExploding = false;
				explosion.show();
			}
		}
		
		handlePlayerAction();
		
		player.render(g);
		
		for (int i = boxes.length; --i >= 0;) {
			if (boxes[i].isOnPlayerMap() || boxes[i].isOnMapBesidePlayer()) {
				// check for mine collisions
				int tx = boxes[i].getTileX();
				// ty is one row above the box, so ty + 1 below is the box's own row.
				int ty = boxes[i].getTileY()-1;
				
				// a box covers its own cell and the one to its left
				byte it1 = getCell(tx, ty+1, hazardLayer);
				byte it2 = getCell(tx-1, ty+1, hazardLayer);
				
				if (it1 == level.mineTile || it2 == level.mineTile) {
					boxes[i].tryMove(0, 0, (byte) 3, false, true);
					player.tryMove(0, 0, (byte) 4, false, true);
					mineExploding = true;
					if (it1 == level.mineTile) {
						explosion.setPosition(boxes[i].getPosX(), boxes[i].getPosY() - level.tileSize);
						setCellOnLayer(tx, ty+1, hazardLayer, level.boxTile);
					}
					else {
						explosion.setPosition(boxes[i].getPosX() - level.tileSize, boxes[i].getPosY() - level.tileSize);
						setCellOnLayer(tx - 1, ty + 1, hazardLayer, level.boxTile);
					}
					GameController.soundManager.play(5);
					startShake(800, 1);
				}
				
				boxes[i].render(g);
			}
		}
		
		// Reverses the translate made before the layers were painted. Only the switch above writes
		// shakeX and shakeY, so the same offsets are undone even if startShake ran during this
		// frame.
		if (shakeX != 0 || shakeY != 0) g.translate(-shakeX, -shakeY);
		
		if (GameController.sceneMarksVisible) drawDebugGrid(g);
	}

	// generic way to process dangers and traps
	public final void updateInteractions() {
		// The tiles are animated before the hazard lookup, so the lookup sees this tick's tile.
		updateTiles();
		int x = player.getTileX();
		int y = player.getTileY();
		// some tiles hurt the player standing on them
		byte type;
		// The value from hazardTable is the damage per call. Zero means harmless, and a dead player
		// takes no further damage.
		if ((type = lookupTileType(x, y)) != 0 && !player.health.isDead()) {
			player.health.damage(type);
		}
		
		int x2, y2;
		int x3, y3;
		for (int i = boxes.length; --i >= 0;) {
			// only boxes on the player's map collide
			if (!boxes[i].isOnPlayerMap()) continue;
			x2 = boxes[i].getTileX();
			y2 = boxes[i].getTileY();
			
			for (int a = flys.length; --a >= 0;) {
				// A box covers its own cell and the one to its left, on its own row only.
				if (y2 == flys[a].getTileY() && ((x2-1 == flys[a].getTileX()) || (x2 == flys[a].getTileX()))) {
					// colliding with a fly kills both
					if (!flys[a].health.isDead()) {
						startShake(249, 1);
						flys[a].health.kill();
						flys[a].tryMove(0, 0, (byte) 4, true, true);
						boxes[i].tryMove(0, 0, (byte) 3, false, true);
					}
				}
			}
			
			for (int a = cyborgs.length; --a >= 0;) {
				x3 = cyborgs[a].getTileX();
				y3 = cyborgs[a].getTileY();
				// a cyborg right below the player takes damage
				if (x == x3 && y + 1 == y3) {
					// Modes 10 and 11 are skipped so a cyborg that was just hit takes no more
					// damage while updateCyborg finishes those states.
					if (!cyborgs[a].health.isDead() && cyborgs[a].mode != 10 && cyborgs[a].mode != 11) {
						cyborgs[a].health.damage(50);
						cyborgs[a].tryMove(0, 0, (byte) 10, true, true);
					}
				}
				if (cyborgs[a].health.isDead()) cyborgs[a].tryMove(0, 0, (byte) 8, true, true);
				// A cyborg collides if it is in the box's column or the one to its left and
				// within rows y2 to y2 + 3. Dogs below use y2 to y2 + 4.
				if ((x2-1 == x3 || x2 == x3) && (y2+3 == y3 || y2+2 == y3 || y2+1 == y3 || y2 == y3)) {
					if (!cyborgs[a].health.isDead()) {
						cyborgs[a].health.kill();
						cyborgs[a].tryMove(0, 0, (byte) 7, true, true);
						boxes[i].tryMove(0, 0, (byte) 3, false, true);
					}
				}
			}
			
			for (int a = dogs.length; --a >= 0;) {
				x3 = dogs[a].getTileX();
				y3 = dogs[a].getTileY();
				if ((x2-1 == x3 || x2 == x3) && (y2+4 == y3 || y2+3 == y3 || y2+2 == y3 || y2+1 == y3 || y2 == y3)) {
					if (!dogs[a].health.isDead()) {
						dogs[a].health.kill();
						dogs[a].tryMove(0, 0, (byte) 7, true, true);
						boxes[i].tryMove(0, 0, (byte) 3, false, true);
					}
				}
			}
		}
	}
	
	// standard access functions
	public static final void setCell(int x, int y, byte type) {
		// Writes outside the layer are dropped.
		try { worldMap.getLayerAt(wallLayer).setCell(x, y, type); }
		catch (IndexOutOfBoundsException e) { }
	}
	
	public static final void setCellOnLayer(int x, int y, int layer, byte type) {
		try { worldMap.getLayerAt(layer).setCell(x, y, type); }
		catch (IndexOutOfBoundsException e) { }
	}

	// return the cell type at a location
	public static final byte getCell(int x, int y, int layer) {
		// Reads outside the layer return 0, the same as an empty cell, so mine and hazard checks
		// see nothing past the edges.
		try { return worldMap.getLayerAt(layer).getCell(x, y); }
		catch (IndexOutOfBoundsException e) { return 0; }
	}
	
	public static final boolean isOccupied(int x, int y) {
		for (int i = cyborgs.length; --i >= 0;) {
			if (cyborgs[i].getTileX() == x && cyborgs[i].getTileY() == y && !cyborgs[i].health.isDead()) return true;
		}
		for (int i = dogs.length; --i >= 0;) {
			// dogs block every cell within two tiles of them
			if ((Math.abs(dogs[i].getTileX()-x) < 3) && (Math.abs(dogs[i].getTileY()-y) < 3) && !dogs[i].health.isDead()){
				return true;
			}
		}
		return false;
	}

	// same as isSolid with the special tiles treated as free
	public static final boolean isBlocked(int x, int y) {
		return isSolid(x, y, false);
	}
	
	// an extended version for checking pooled tile types in the working layer
	public static final boolean isSolid(int x, int y, boolean doBlockChecks) {
		try {
			byte type = worldMap.getLayerAt(wallLayer).getCell(x, y);
			// stairs and crossbars only count when the flag is set
			if (!doBlockChecks && (type == Level.stairTile || type == Level.crossbarTile || type == Level.crossbar2Tile)) return false;
			// ignore empty cells
			if (type == 0) return false;
		}
		catch (IndexOutOfBoundsException e) { return true; }
		return true;
	}
	
	// is the base layer cell at x, y of the given type?
	public static final boolean isCellOfType(int x, int y, byte type) {
		try {
			if (worldMap.getLayerAt(wallLayer).getCell(x, y) == type) return true;
		}
		catch (IndexOutOfBoundsException e) { return false; }
		return false;
	}
	
	// put a grid on the background to help with debugging
	public final void drawDebugGrid(Graphics g) {
		// red color
		g.setColor(255, 0, 0);
		for (int i = level.mapHeight; --i >= 0;) {
			for (int a = level.mapWidth; --a >= 0;) {
				try {
					if (worldMap.getLayerAt(wallLayer).getCell(a+mapOffsetX, i+mapOffsetY) != 0) {
						// Each marked cell gets a 1-pixel inset: with tileSize 16 the square is 14
						// by 14, starting one pixel in.
						g.drawRect(a*level.tileSize+1, i*level.tileSize+1, level.tileSize-2, level.tileSize-2);
					}
				}
				catch (IndexOutOfBoundsException e) { }
			}
		}
	}
	
	// resolve the player's shooting and screen clearing actions
	public final void handlePlayerAction() {
		// The target is the closest by horizontal tile distance only. The strict < keeps the
		// earlier candidate on a tie, so cyborgs win over dogs, dogs over guns, and guns over
		// flys.
		if (player.mode == 32 || player.mode == 40) {
			// aim at the nearest target in the line of fire
			int playerX = player.getTileX();
			Unit target = null;
			for (int i = cyborgs.length; --i >= 0;) {
				if (player.weapon.canShootAt(player, cyborgs[i]) && player.weapon.isInLineOfFire(player, cyborgs[i])) {
					if (target != null) {
						if (Math.abs(cyborgs[i].getTileX() - playerX) < Math.abs(target.getTileX() - playerX)) target = cyborgs[i];
					}
					else target = cyborgs[i];
				}
			}
			for (int i = dogs.length; --i >= 0;) {
				if (player.weapon.canShootAt(player, dogs[i]) && player.weapon.isInLineOfFire(player, dogs[i])) {
					if (target != null) {
						if (Math.abs(dogs[i].getTileX() - playerX) < Math.abs(target.getTileX() - playerX)) target = dogs[i];
					} 
					else target = dogs[i];
				}
			}
			for (int i = guns.length; --i >= 0;) {
				if (player.weapon.canShootAt(player, guns[i]) && player.weapon.isInLineOfFire(player, guns[i])) {
					if (target != null) {
						if (Math.abs(guns[i].getTileX() - playerX) < Math.abs(target.getTileX() - playerX)) target = guns[i];
					}
					else target = guns[i];
				}
			}
			// The sound and shake fire each time a fly becomes the current target, so they can run
			// more than once in one call.
			for (int i = flys.length; --i >= 0;) {
				if (player.weapon.canShootAt(player, flys[i]) && player.weapon.isInLineOfFire(player, flys[i])) {
					if (target != null) {
						if (Math.abs(flys[i].getTileX() - playerX) < Math.abs(target.getTileX() - playerX)) {
							target = flys[i];
							GameController.soundManager.stopSounds();
							GameController.soundManager.play(5);
							startShake(249, 1);
						}
					}
					else {
						target = flys[i];
						GameController.soundManager.stopSounds();
						GameController.soundManager.play(5);
						startShake(249, 1);
					}
				}
			}
			// hit anyone?
			if (target != null) player.weapon.fireAt(player, target);
		}
		else if (player.mode == 45) {
			// Emptying the gun's shots and marking the HUD for redraw happen before the
			// sweep. Only actors whose map equals targetX/targetY are hit.
			if (player.gun.canFire()) {
				player.gun.shots = 0;
				Hud.needsRedraw = true;
				startShake(1000, 1);
				// kill everything in the targeted map
				for (int i = cyborgs.length; --i >= 0;) {
					if (cyborgs[i].mapX == targetX && cyborgs[i].mapY == targetY
						&& !cyborgs[i].health.isDead()) {
						cyborgs[i].health.kill();
						cyborgs[i].tryMove(0, 0, (byte) 7, true, true);
					}
				}
				for (int i = flys.length; --i >= 0;) {
					if (flys[i].mapX == targetX && flys[i].mapY == targetY
						&& !flys[i].health.isDead()) {
						flys[i].health.kill();
						flys[i].tryMove(0, 0, (byte) 4, true, true);
					}
				}
				
				for (int i = dogs.length; --i >= 0;) {
					if (dogs[i].mapX == targetX && dogs[i].mapY == targetY
						&& !dogs[i].health.isDead()) {
						dogs[i].health.kill();
						dogs[i].tryMove(0, 0, (byte) 7, true, true);
					}
				}

				for (int i = guns.length; --i >= 0;) {
					if (guns[i].mapX == targetX && guns[i].mapY == targetY
						&& !guns[i].health.isDead() && guns[i].health.life < 10000) {
						guns[i].health.kill();
						guns[i].tryMoveTo(0, 0, "die", true, true);
					}
				}

				// The sound plays only when the gun's shots are used up.
				if (player.gun.shots == 0) {
					GameController.soundManager.play(0);
					System.out.println("Playing sound gun");
				}
			}
		}
	}
	
	// each actor has its own update routine
	public final void updateCyborg(Cyborg cyborg) {
		if (cyborg.health.isDead()) {
			cyborg.finishState();
			return;
		}
		if (cyborg.mode == 11 || cyborg.mode == 10) {
			cyborg.finishState();
			return;
		}
		if (cyborg.weapon.canShootAt(cyborg, player)) {
			if (cyborg.weapon.isInLineOfFire(cyborg, player)) cyborg.weapon.state = 2;
			else {
				cyborg.weapon.state = 1;
				cyborg.markTime(5000L);
			}
		}
		else if (cyborg.weapon.state == 2) {
			cyborg.weapon.state = 1;
			cyborg.markTime(5000L);
		}
		else if (cyborg.weapon.state == 1) {
			// turn around when the way back is free
			if (!cyborg.checkCollision(cyborg.facing*-1, 0)) {
				if (cyborg.isModeTimeout(1500L)) {
					cyborg.facing *= -1;
					cyborg.markModeTime();
				}
			}
			if (cyborg.isExpired()) {
				cyborg.weapon.state = 0;
				// take a breather
				cyborg.weapon.counter = cyborg.weapon.cooldown>>1;
			}
		}
		// shaking in the cyborg's map stuns it for a bit
		else if (shakeMode != 0 && player.mapX == cyborg.mapX && player.mapY == cyborg.mapY) {
			cyborg.markModeTime();
			cyborg.markTime(5000L);
			cyborg.weapon.state = 1;
		}
		else cyborg.weapon.state = 0;
		
		if (cyborg.weapon.state == 0) {
			if (cyborg.mode == 3) {
				if (!cyborg.checkCollision(-cyborg.facing, 0) && cyborg.checkMove(-cyborg.facing, 1, true)) {
					// adds a slide motion
					cyborg.tryMove(-cyborg.facing, 0, (byte) 2, true, true);
				}
				else cyborg.tryMove(0, 0, (byte) 0, false, true);
			}
			else if (cyborg.handleInput(cyborg.facing) && !cyborg.weapon.isCoolingDown()) {
				// try the opposite direction
				int back = -cyborg.facing;
				if (!cyborg.checkCollision(back, 0) && cyborg.checkMove(back, 1, true)) {
					if (cyborg.tryMove(back, 0, (byte) 2, true, true)) {
						// start going in this dir
						cyborg.facing = back;
					}
					else {
						// go in the other dir
						cyborg.facing = -back;
						if (!cyborg.checkCollision(back, 0) && cyborg.checkMove(back, 1, true)) {
							cyborg.tryMove(back, 0, (byte) 2, true, true);
						}
					}
				}
				return;
			}
		}
		else if (cyborg.weapon.state == 1) {
			cyborg.finishState();
		}
		else if (cyborg.weapon.state == 2) {
			// A cyborg shoots only after 500 ms in its mode and only on the update that leaves it
			// in mode 5.
			if (cyborg.isModeTimeout(500L)) {
				cyborg.updateState();
				// cause the shot to fire here
				if (cyborg.mode == 5) {
					cyborg.weapon.fireAt(cyborg, player);
					GameController.soundManager.play(1);
				}
			}
		}
		else cyborg.finishState();
	}

	public final void updateDog(Dog dog) {
		if (dog.health.isDead()) {
			dog.finishState();
			return;
		}

		boolean letsGo = false;
		if ((letsGo = dog.weapon.canShootAtWithin(dog, player, true))) {
			if (dog.weapon.isInLineOfFire(dog, player)) {
				dog.weapon.state = 2;
			}
			else {
				// The 3000 ms mark is set only when the dog enters state 1, so it counts from when
				// the dog first lost line of fire. Cyborgs instead refresh their 5000 ms mark on
				// every such frame.
				if (dog.weapon.state != 1) dog.markTime(3000L);
				dog.weapon.state = 1;
			}
		}
		else if (dog.weapon.state == 1) {
			if (dog.isExpired()) dog.weapon.state = 0;
		}
		else dog.weapon.state = 0;
		
		if (dog.weapon.state == 0) {
			if (dog.mode == 3) {
				if (!dog.checkCollision(-dog.facing, 0) && dog.checkMove(-dog.facing, 1, true) &&
					!dog.checkCollision(-(dog.facing << 1), 0) && dog.checkMove(-(dog.facing << 1), 1, true)) {
					// adds a slide motion
					dog.tryMove(-dog.facing, 0, (byte) 2, true, true);
				}
				else if (!dog.checkCollision(dog.facing, 0) && dog.checkMove(dog.facing, 1, true) &&
					!dog.checkCollision(dog.facing << 1, 0) && dog.checkMove(dog.facing << 1, 1, true)) {
					// adds a slide motion
					dog.tryMove(dog.facing, 0, (byte) 2, true, true);
				}
				else dog.tryMove(0, 0, (byte) 0, false, true);
			}
			else if (dog.handleInput(dog.facing) && !dog.weapon.isCoolingDown()) {
				// try the opposite direction
				int back = -dog.facing;
				if (!dog.checkCollision(back, 0) && dog.checkMove(back, 1, true) &&
					!dog.checkCollision(back << 1, 0) && dog.checkMove(back << 1, 1, true)) {
					if (dog.tryMove(back, 0, (byte) 2, true, true)) {
						// start going in this dir
						dog.facing = back;
					}
					else {
						// go in the other dir
						dog.facing = -back;
						if (!dog.checkCollision(back, 0) && dog.checkMove(back, 1, true) &&
							!dog.checkCollision(back << 1, 0) && dog.checkMove(back << 1, 1, true)) {
							dog.tryMove(back, 0, (byte) 2, true, true);
						}
					}
				}
				return;
			}
		}
		else if (dog.weapon.state == 1) {
			if (!letsGo) {
				dog.tryMove(0, 0, (byte) 9, true, false);
			}
			else if (player.health.isDead()) {
				dog.tryMove(0, 0, (byte) 5, true, false);
			}
			else if (!dog.handleInput(dog.facing)) {
				dog.tryMove(0, 0, (byte) 9, true, false);
			}
		}
		else if (dog.weapon.state == 2) {
			dog.updateState();
			if (dog.mode == 4) {
				dog.weapon.fireAt(dog, player);
				GameController.soundManager.play(4);
			}
		}
		else dog.finishState();
	}

	// flies attack by crashing into the player
	public final void updateFly(Fly fly) {
		if (fly.health.isDead()) {
			fly.finishState();
			return;
		}
		if (fly.weapon.canShootAt(fly, player)) {
			if (fly.weapon.isInLineOfFire(fly, player)) fly.weapon.state = 2;
			else {
				fly.weapon.state = 1;
				// take a breather
				fly.weapon.counter = fly.weapon.cooldown>>1;
			}
		}
		else {
			// turn around after losing the player
			if (fly.weapon.state == 2 || fly.weapon.state == 1) fly.facing *= -1;
			fly.weapon.state = 0;
		}
		if (fly.weapon.state == 0) {
			// go back and forth
			if (!fly.handleInput(fly.facing) && !fly.weapon.isCoolingDown()) {
				fly.handleInput(-fly.facing);
			}
			else return;
		}
		// just keep going
		else if (fly.weapon.state == 1) {
			fly.handleInput(fly.facing);
		}
		// suicide attack
		else if (fly.weapon.state == 2) {
			fly.updateState();
			if (fly.mode == 3) {
				GameController.soundManager.play(5);
				startShake(249, 1);
				// Killing the fly right after fireAt makes each fly attack only once.
				fly.weapon.fireAt(fly, player);
				fly.health.kill();
				fly.tryMove(0, 0, (byte) 4, true, true);				
			}
		}
		else fly.finishState();
	}

	// turrets, fixtures -- only updates in facing...
	public final void updateGun(Gun gun) {
		if (gun.weapon.canShootAt(gun, player)) {
			if (gun.weapon.isInLineOfFire(gun, player)) {
				// The timer restarts only on entering state 2, so the first shot waits a full aim
				// cooldown after the player comes into line of fire.
				if (gun.weapon.state != 2) gun.markModeTime();
				gun.weapon.state = 2;
			}
			else gun.weapon.state = 1;
		}
		else gun.weapon.state = 0;
		
		if (gun.weapon.state == 0) {
			// finish frame
			gun.finishState();
			return;
		}
		else if (gun.weapon.state == 1) {
			// wait
			gun.finishState();
			return;
		}
		else if (gun.weapon.state == 2) {
			// shoot once per cooldown period
			if (!gun.isModeTimeout(gun.gun.reloadTime) || gun.mode != 0) {
				gun.finishState();
				return;
			}
			gun.updateState();
			if (gun.mode == 2) {
				GameController.soundManager.play(1);
				gun.weapon.fireAt(gun, player);
			}
		}
		else gun.finishState();
	}
	
	// what type is at location x, y
	public static final byte lookupTileType(int x, int y) {
		byte type = getCell(x, y, hazardLayer);
		// hazardTable rows are pairs of collision-layer tile and value. The scan runs from the end,
		// so a later duplicate row wins, and an unlisted tile gives 0.
		for (int i = level.hazardTable.length; --i >= 0;) {
			if (level.hazardTable[i][0] == type) return level.hazardTable[i][1];
		}
		return 0;
	}
	
	// animates the visible map tiles by swapping them through a table
	public final void updateTiles() {
		// Tile animation advances at most once per 200 ms of frame time and only over the
		// visible window starting at mapOffsetX/mapOffsetY. The break makes each cell swap at most
		// once per tick, so chained table rows such as A to B and B to C advance one step per tick
		// instead of jumping straight to C.
		if (GameCanvas.frameStart - lastTileUpdate > 200L) {
			lastTileUpdate = GameCanvas.frameStart;
			TileLayer work = worldMap.getLayerAt(hazardLayer);
			for (int i2 = level.mapHeight; --i2 >= 0;) {
				for (int i3 = level.mapWidth; --i3 >= 0;) {
					for (int i4 = level.animTable.length; --i4 >= 0;) {
						try {
							if (work.getCell(mapOffsetX + i3, mapOffsetY + i2) == level.animTable[i4][0]) {
								// if so, swap for the result
								work.setCell(mapOffsetX + i3, mapOffsetY + i2, level.animTable[i4][1]);
								break;
							}
						}
						catch (IndexOutOfBoundsException e) { }
					}
				}
			}
		}
	}

}
