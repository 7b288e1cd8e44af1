/*
 * ConfigParser subclass that turns sprite text entries into Motion objects and frame pairs. Both
 * bulk methods read keys "0" to num-1 from a fixed section, motions or sprites, and build one
 * result per key in order.
 */
package unnamed;

public final class SpriteData extends ConfigParser {
	
	public SpriteData() { }
	
	public SpriteData(byte[] data) { super(data); }
	
	/**
	 * The value under key has the form "name,stepSize-height;size:v0,v1,...", e.g.
	 * "run,1-4;3:10,20,30" gives name "run", stepSize 1, height 4, sequence {10,20,30}. The key
	 * itself must be numeric, since it becomes the id. The byte casts wrap values above 127.
	 */
	public final Motion parseMotion(String key, String section) {
		String str = getString(key, section);
		int start = 0, end = 0;
		
		Motion frameData = new Motion();
		frameData.id = (byte) Integer.parseInt(key);
		
		end = str.indexOf(',', start);
		frameData.name = str.substring(start, end);
		
		start = end + 1;
		end = str.indexOf('-', start);
		frameData.stepSize = (byte) Integer.parseInt(str.substring(start, end));
		
		start = end + 1;
		end = str.indexOf(';', start);
		frameData.height = (byte) Integer.parseInt(str.substring(start, end));
		
		start = end + 1;
		end = str.indexOf(':', start);
		int size = Integer.parseInt( str.substring(start, end) );
		frameData.sequence = new short[size];
		
		for (int i = 0; i < size; i++) {
			start = end + 1;
			end = str.indexOf(',', start);
			// The last value has no trailing comma, so the end falls back to the string length.
			if (end == -1) end = str.length();
			frameData.sequence[i] = (short) Integer.parseInt( str.substring(start, end) );
		}
		return frameData;
	}
	
	/**
	 * Each sprites entry is "a,b", for example "12,34", which gives the pair {12, 34}. Text after
	 * a second comma is ignored. Values are narrowed to short.
	 */
	public final short[][] parseSprites(int num) {
		int start = 0, end = 0;
		short[][] sprites = new short[num][2];
		for (int i = 0; i < num; i++) {
			String str = getString( String.valueOf(i), "sprites" );
			end = str.indexOf(',', 0);
			sprites[i][0] = (short) Integer.parseInt( str.substring(0, end) );
			start = end + 1;
			end = str.indexOf(',', start);
			if (end == -1) end = str.length();
			sprites[i][1] = (short) Integer.parseInt( str.substring(start, end) );
		}
		return sprites;
	}
	
	/**
	 * Entry i of the result is the motion stored under key i, so each Motion's id equals its array
	 * index.
	 */
	public final Motion[] parseMotions(int num) {
		Motion[] motions = new Motion[num];
		for (int i = 0; i < num; i++)
			motions[i] = parseMotion( String.valueOf(i), "motions" );
		return motions;
	}
}
