/*
 * Static resource store. loadConfig reads tile and screen settings, and initBuffer resets the
 * cache and makes the shared 180×180 off-screen buffer. loadNext is then called repeatedly to
 * stream data-pack entries into a cache keyed by file name, choosing the stored type from the
 * extension. Typed getters return cached entries and raise a fatal alert when a name is absent. A
 * byte tally feeds the memory report. reset requires loadConfig to have run first.
 */
package unnamed;

import env.CEngine;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResManager
{
	/**
	 * Loader state: 0 means the pack is not yet opened, 1 means entries are being read, and 2
	 * means the pack is exhausted.
	 */
	private static byte state = 0;

	public static PackReader pak  = null;
	private static Hashtable cache = null;

	public static byte tileSize  = 0;
	public static short tilesWide = 0;
	public static short tilesHigh = 0;
	public static byte layerCount = 0;

	public static String continueText = null;
	public static String  newGameText = null;
	public static String   optionsText = null;
	public static String   helpText    = null;
	public static String   aboutText   = null;
	public static String   exitText    = null;
	public static String   loadingText = null;
	public static String   theEndText  = null;
	public static String   gameOverText = null;
	public static String  resumeText   = null;
	public static String restartText   = null;
	public static String menuText      = null;
	public static String  soundText     = null;
	public static String musicText      = null;
	public static String dialogText     = null;
	public static String limFpsText   = null;
	public static String backText      = null;
	public static String yesText       = null;
	public static String  noText        = null;
	public static String onText        = null;
	public static String offText       = null;
	public static String naText        = null;
	public static String helpTextBody  = null;
	public static String[] aboutLines   = null;

	public static Image      buffer = null;
	public static Graphics bufferGraphics = null;
	
	public static Gunman kate = null;
	
	private static int loadedBytes = 0;
	public static final void addMemory(int mem) { loadedBytes += mem; }
	public static final int getMemory() { return loadedBytes + reservedBytes; }
	
	private static int reservedBytes = 0;

	public static final void reset() {
		System.gc();
		loadedBytes = 0;
		reservedBytes = 0;
		// Only loadConfig sets tileSize, so 0 here means the config was never read. showError does
		// not return.
		if (tileSize == 0) CEngine.showError("CResManager.Zero called BEFORE LoadConfig!");
		cache = new Hashtable();
		state = 0;
	}

	public static final void release() {
		pak  = null;
		cache = null;
		loadedBytes = 0;
		reservedBytes = 0;
		System.gc();
	}

	public static final void clearCache() { if (cache != null) { cache.clear(); } System.gc(); }
	
	public static final void loadConfig(String confName) {
		System.out.print("Loading config... ");
		// Config names are resolved under /res/. Each value is read from the config section and
		// narrowed to the field's type.
		ConfigParser cfg = new ConfigParser("/res/"+confName);
		tileSize = (byte) cfg.getInt("tile_size", "config");
		tilesWide = (short) cfg.getInt("tiles_w", "config");
		tilesHigh = (short) cfg.getInt("tiles_h", "config");
		layerCount = (byte) cfg.getInt("layers_num", "config");
		GameCanvas.screenWidth = cfg.getInt("screen_width", "config");
		GameCanvas.screenHeight = cfg.getInt("screen_height", "config");
		cfg.getInt("softkey_1", "config");
		GameCanvas.softkey2 = cfg.getInt("softkey_2", "config");
		System.gc();
		System.out.println("TILE: "+tileSize+", SCREEN: "+tilesWide+"x"+tilesHigh+"@"+layerCount);
	}

	/**
	 * Besides the texts section, the about section holds num and then keys "0" to num-1, one per
	 * about line.
	 */
	public static final void loadTexts(byte[] data) {
		System.out.print("Parsing texts... ");
		ConfigParser cfg = new ConfigParser( data );
		continueText = cfg.getString( "continue", "texts" );
		newGameText = cfg.getString( "new_game", "texts" );
		optionsText = cfg.getString( "options", "texts" );
		helpText = cfg.getString( "help", "texts" );
		aboutText = cfg.getString( "about", "texts" );
		exitText = cfg.getString( "exit", "texts" );
		loadingText = cfg.getString( "loading", "texts" );
		theEndText = cfg.getString( "the_end", "texts" );
		gameOverText = cfg.getString( "game_over", "texts" );
		resumeText = cfg.getString( "resume", "texts" );
		restartText = cfg.getString( "restart", "texts" );
		menuText = cfg.getString( "menu", "texts" );
		soundText = cfg.getString( "sound", "texts" );
		musicText = cfg.getString( "music", "texts" );
		cfg.getString( "vibra", "texts" );
		dialogText = cfg.getString( "dialog", "texts" );
		limFpsText = cfg.getString( "lim_fps", "texts" );
		backText = cfg.getString( "back", "texts" );
		yesText = cfg.getString( "yes", "texts" );
		noText = cfg.getString( "no", "texts" );
		onText = cfg.getString( "on", "texts" );
		offText = cfg.getString( "off", "texts" );
		naText = cfg.getString( "na", "texts" );
		helpTextBody = cfg.getString( "help_text", "texts" );
		int aboutNum = cfg.getInt( "num", "about" );
		aboutLines = new String[ aboutNum ];
		for (int i = 0; i < aboutNum; i++) aboutLines[i] = cfg.getString( ""+i, "about" );
		System.gc();
		System.out.println("ok");
	}
	
	public static final void initBuffer() {
		reset();
		buffer = Image.createImage(180, 180);
		bufferGraphics = buffer.getGraphics();
		// 64800 equals 180 × 180 × 2, so the buffer is counted at two bytes per pixel.
		addMemory(64800);
	}

	public static final void loadKate() {
		System.gc();
		kate = new Gunman("kate.spr");
		kate.isPlayer = true;
		// Once the player Gunman is built, the kate.spr entry is removed from the cache.
		cache.remove("kate.spr");
		System.gc();
	}
	
	public static final int loadProgress() {
		// Percentage of pack entries read so far. For example, index 30 of 120 files gives 25.
		if (pak != null) return (pak.index * 100) / pak.fileCount;
		return 0;
	}
	
	/**
	 * Protocol: call until it returns false. The first call only opens the pack. Each following
	 * call reads and stores one entry. When readNext reports the end, state becomes 2, and the
	 * next call closes the pack and returns false. A PNG that fails to decode raises the fatal
	 * alert.
	 */
	public static final boolean loadNext() {
		Object obj = null;
		if (state == 0) {
			pak = new PackReader("/res/data.pak");
			state = 1;
			return true;
		}
		else if (state == 2) {
			pak.close();
			pak = null;
			System.gc();
			return false;
		}
		System.gc();
		if (pak.readNext()) {
			String name = pak.name;
			// Language files are parsed into the text fields at once and are not cached. Entries
			// with any other extension are read and skipped.
			if (name.endsWith(".lng")) { loadTexts(pak.data); }
			else if (name.endsWith(".spr")) { cache.put(name, new SpriteData(pak.data)); }
			else if (name.endsWith(".lvl")) { cache.put(name, new LevelLoader(pak.data)); }
			else if (name.endsWith(".map")) { cache.put(name, new ByteHolder(pak.data)); }
			else if (name.endsWith("."+SoundManager.soundExt)) { cache.put(name, new SoundPlayer(pak.data)); }
			else if (name.endsWith("."+SoundManager.musicExt)) { cache.put(name, new SoundPlayer(pak.data, (byte)1)); }
			else if (name.endsWith(".png")) {
				// Only the first pak.dataLen bytes of pak.data are decoded.
				try { cache.put(name, Image.createImage(pak.data, 0, pak.dataLen)); }
				catch (Exception e) { CEngine.showError("Can't createImage from '"+name+"': "+e); return false; }
			}
		}
		else { state = 2; }
		System.gc();
		return true;
	}

	public static final Image getImage(String name) {
		// A cache entry of another type under this name would throw ClassCastException rather than
		// reach the not-found alert.
		Image img = (Image) cache.get(name);
		if (img == null) CEngine.showError("Not found: "+name);
		return img;
	}

	public static final SpriteData getSprite(String name) {
		SpriteData obj = (SpriteData) cache.get(name);
		if (obj == null) CEngine.showError("Not found: "+name);
		return obj;
	}

	public static final LevelLoader getLevel(String name) {
		LevelLoader obj = (LevelLoader) cache.get(name);
		if (obj == null) CEngine.showError("Not found: "+name);
		return obj;
	}

	public static final ByteHolder getMap(String name) {
		ByteHolder obj = (ByteHolder) cache.get(name);
		if (obj == null) CEngine.showError("Not found: "+name);
		return obj;
	}

	/**
	 * getSound returns the SoundPlayer cached under name.
	 */
	public static final SoundPlayer getSound(String name) {
		SoundPlayer obj = (SoundPlayer) cache.get(name);
		if (obj == null) CEngine.showError("Not found: "+name);
		return obj;
	}

	public static final Image loadImage(String path) { return createImage( path, true ); }

	/**
	 * With reportError false a failed load returns null quietly. paint uses this to detect the
	 * last logo.
	 */
	public static final Image createImage(String path, boolean reportError) {
		try {
			System.gc();
			return Image.createImage("/res/"+path);
		} catch(Exception e) { if (reportError) CEngine.showError("ERR: LoadImage('"+path+"'): "+e); }
		return null;
	}
}
