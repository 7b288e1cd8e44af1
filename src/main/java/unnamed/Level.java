package unnamed;

import env.CEngine;

import javax.microedition.lcdui.Image;

public final class Level {

    public static byte tileSize;
    public static short mapWidth;
    public static short mapHeight;
    public static short screensW;
    public static short screensH;
    public static byte mapStride;
    public static byte[][] animTable = null;
    public static byte[][] hazardTable = null;
	public static int exitX;
	public static int exitY;
    public static TileLayer bgLayer = null;
    public static TileLayer bg2Layer = null;
    public static TileLayer obstLayer = null;
	public static byte stairTile;
    public static byte crossbarTile;
    public static byte crossbar2Tile;
	public static byte boxTile;
	public static byte mineTile;
	public static LevelLoader levelFile = null;
	public static QuestInfo[] quests = null;
	public static String tilesetName;
    public static Image[] backImages = null;
	public static int backCount;

    /**
     * Zero level data
     */
    public final void reset() {
    	// Level fields are static and shared, so reset clears all levels' state. animTable and
    	// hazardTable are left as they were.
    	tileSize = ResManager.tileSize;
    	mapWidth = ResManager.tilesWide;
    	mapHeight = ResManager.tilesHigh;
    	mapStride = ResManager.layerCount;
        screensW = 1;
        screensH = 1;
    	backCount = 0;
        bgLayer = null;
        bg2Layer = null;
        obstLayer = null;
        levelFile = null;
        quests = null;
        backImages = null;
        System.gc();
    }

    public Level() {
        System.out.println("CLevel()");
        reset();
    }

    /**
     * Load data & create navigation map
     *
     * @param levelName - name of level file
     */
    public final void load(String levelName) {
        System.out.println("CLevel.Init(" + levelName + ")");
        // clear old map
        reset();
        // load level data and build map layers
        buildLayers(loadLevelData(levelName));
    }

    /**
     * Reset level's quests & level data
     */
    public final void unloadAll() {
    	// quests must be loaded. reset sets it to null, so a second unloadAll with no load in
    	// between throws.
    	int cnt = quests.length;
        while (--cnt >= 0) {
        	quests[cnt].reset();
        }
    	reset();
    }

    /**
     * Load map for given level
     * Create level struct
     *
     * @param levelName
     * @return bytes of map layer
     * NOTE: bytes holder
     */
    private ByteHolder loadLevelData(String levelName) {
        System.out.print("Loading level '" + levelName + "'... ");
        levelFile = ResManager.getLevel(levelName);

        String mapName = levelFile.getString("map", "params");
        tilesetName = levelFile.getString("tileset", "params");
        screensW = (short) levelFile.getInt("num_screens_w", "params");
        screensH = (short) levelFile.getInt("num_screens_h", "params");
        exitX = levelFile.getInt("exit_x", "params");
        exitY = levelFile.getInt("exit_y", "params");

        stairTile = (byte) levelFile.getInt("TILE_STAIRWAY", "params");
        crossbarTile = (byte) levelFile.getInt("TILE_CROSSBAR", "params");
        crossbar2Tile = (byte) levelFile.getInt("TILE_CROSSBAR2", "params");
        boxTile = (byte) levelFile.getInt("TILE_BOX", "params");
        mineTile = (byte) levelFile.getInt("TILE_MINE", "params");

        // Background names are read from keys "0" to backCount - 1 in the "backs" section.
        backCount = levelFile.getInt("num", "backs");
        if (backCount > 0) {
            backImages = new Image[backCount];
            System.out.println("In level used " + backCount + " backs");
        	// count of screens in level
        	for (int i = 0; i < backCount; i++) {
        		// read screen's back
        		String imageName = levelFile.getString(Integer.toString(i), "backs");
        		System.out.println("Screen #" + i + " back: " + imageName);
        		backImages[i] = ResManager.getImage(imageName);
        	}
        }

        // load map
        System.out.println("Building map from " + levelName + " & "
                + mapName + "(size=" + mapWidth + "x" + mapHeight + ")");
        // calculate real screen width and height from game's matrix
        // show correct offsets
        GameCanvas.shakeAmpX = ((GameCanvas.screenWidth / tileSize + 1) * tileSize - GameCanvas.screenWidth) / 2;
        // Same centring as shakeAmpX, but over the height above bottomBar.
        GameCanvas.shakeAmpY = (((GameCanvas.screenHeight - GameCanvas.bottomBar) / tileSize + 1) * tileSize - (GameCanvas.screenHeight - GameCanvas.bottomBar)) / 2;
        System.out.println("SCN: offsets: x=" + GameCanvas.shakeAmpX + ", y=" + GameCanvas.shakeAmpY);
        // load level's quests table
        animTable = levelFile.loadAnimations();
        hazardTable = levelFile.loadHazards();
        // load level quests
        quests = levelFile.loadQuests(levelFile.getInt("num", "qwests"));
        return ResManager.getMap(mapName);
    }

    /**
     * First create and fill map cells,
     * than show map
     */
    private void buildLayers(ByteHolder bh) {
        // create tiled layers
        System.out.print("Building level's map... ");

        // get tileset object for layer
        final Image tileset = ResManager.getImage(tilesetName);
        // create first layer
        try {
        	// Each layer is built in its own try, so one failure still leaves the other layers
        	// built.
        	bgLayer = new TileLayer(mapWidth * screensW, mapHeight * screensH, tileset, tileSize, tileSize, bh.data, 0);
        } catch (Exception e) {
        	CEngine.showError("ERR: Build->TiledLayer(BG)" + e);
        }

        // create second layer
        try {
            // showing & hiding boxes
            byte[] cellsList = null;
            int cellOffset = 0;
            int i = 0;

            // get second layer & good mappings for screens
            cellsList = bh.data;
            // The map bytes hold mapStride layers back to back. Layer k starts at k * length /
            // mapStride, so 1200 bytes over 3 layers puts layer 2 at 800.
            cellOffset = ((cellsList.length / mapStride) * 1);
            i = (cellsList.length / mapStride);

            // map cell # = screen cell #
            while (--i >= 0) {
                // if find box
                if (cellsList[cellOffset + i] == boxTile) {
                    // replace it by mine
                    cellsList[cellOffset + i] = mineTile;
                }
            }
            bg2Layer = new TileLayer(mapWidth * screensW, mapHeight * screensH,
                    tileset, tileSize, tileSize, bh.data, 1);
        } catch (Exception e) {
        	CEngine.showError("ERR: Build->TiledLayer(BG2)" + e);
        }

        // create third layer
        try {
            // showing & hiding boxes
            byte[] cellsList = null;
            int cellOffset = 0;
            int i = 0;

            // get third layer & good mappings for screens
            cellsList = bh.data;
            cellOffset = ((cellsList.length / mapStride) * 2);
            i = (cellsList.length / mapStride);

            // map cell # = screen cell #
            while (--i >= 0) {
                // if find box
                if (cellsList[cellOffset + i] == boxTile) {
                    // erase it
                    cellsList[cellOffset + i] = 0;
                }
            }
        	obstLayer = new TileLayer(mapWidth * screensW, mapHeight * screensH,
        			tileset, tileSize, tileSize, bh.data, 2);
        } catch (Exception e) {
        	CEngine.showError("ERR: Build->TiledLayer(OBST)" + e);
        }
        System.out.println("success.");
    }

	/**
	 * Level has quest ?
	 * 
	 * @param questId
	 * @return true = has (false otherwise)
	 */
	public static final boolean isAnimated(int questId) {

		// Requires a loaded level. Matches questId against column 0 of each animTable row.
		int i = animTable.length;

		while (--i >= 0) {
			if (animTable[i][0] == questId) {
				return true;
			}
		}
		return false;
	}
}
