/*
 * Reads typed records out of the configuration text held by ConfigFile, looking each value up by
 * key and section through findValue and cutting it at fixed separator characters. readMotions and
 * readSprites walk keys numbered from zero in the "motions" and "sprites" sections, and readMotion
 * turns one motion entry into a SpriteData.
 */
package unnamed;

public final class ConfigReader extends ConfigFile
{
	public ConfigReader()
	{
		super();
	}

	public ConfigReader(byte arry[])
	{
		super(arry);
	}

	// Parses "label,param1-param2;count:v1,v2,..."
	public final SpriteData readMotion(String key, String section)
	{
		// Example: key "3" with value "walk,2-5;3:1,4,7" gives type 3, label "walk", param1 2,
		// param2 5 and data {1,4,7}.
		String value = findValue(key, section);
		int i = 0;
		int j = 0;
		SpriteData spritedata = new SpriteData();
		spritedata.type = (byte)Integer.parseInt(key);
		i = value.indexOf(',', 0);
		spritedata.label = value.substring(0, i);
		i++;
		j = value.indexOf('-', i);
		spritedata.param1 = (byte)Integer.parseInt(value.substring(i, j));
		j++;
		i = value.indexOf(';', j);
		spritedata.param2 = (byte)Integer.parseInt(value.substring(j, i));
		i++;
		j = value.indexOf(':', i);
		String countText = value.substring(i, j);
		int k = Integer.parseInt(countText);
		spritedata.data = new byte[k];
		// Each item starts one past the previous separator (the ':' for the first) and ends at the
		// next comma or at the string's end.
		for(int l = 0; l < k; l++)
		{
			i = j + 1;
			if((j = value.indexOf(',', i)) == -1)
				j = value.length();
			String item = value.substring(i, j);
			spritedata.data[l] = (byte)Integer.parseInt(item);
		}
		return spritedata;
	}

	public final byte[][] readSprites(byte count)
	{
		int i = 0;
		int j = 0;
		byte sprites[][] = new byte[count][2];
		for(int index = 0; index < count; index++)
		{
			// Each entry is "first,second"; anything after a second comma is ignored.
			String entry = findValue(String.valueOf(index), "sprites");
			i = entry.indexOf(',', 0);
			String first = entry.substring(0, i);
			sprites[index][0] = (byte)Integer.parseInt(first);
			i++;
			if((j = entry.indexOf(',', i)) == -1)
				j = entry.length();
			String second = entry.substring(i, j);
			sprites[index][1] = (byte)Integer.parseInt(second);
		}

		return sprites;
	}

	public final SpriteData[] readMotions(int i)
	{
		SpriteData motions[] = new SpriteData[i];
		for(int j = 0; j < i; j++)
			motions[j] = readMotion(String.valueOf(j), "motions");
		return motions;
	}
}
