/*
 * Loads a text resource or byte array into text, moving bytes 0xC0 to 0xFF up by 0x350 and keeping
 * all others as Latin-1, then answers INI-style lookups on it. findSection locates a [name]
 * header, findValue finds a key=value line after it and before the next header, and findInt parses
 * that value. A load must run before any lookup, since the lookups call methods on text without a
 * null check.
 */
package unnamed;

import env.CEngine;

import java.io.DataInputStream;

public class ConfigFile
{
	public String text = null;
	/**
	 * Line separator shared by every instance; findValue uses it both to anchor keys at a line
	 * start and to end values.
	 */
	public static int delimiter = 0x0A;

	public final void reset()
	{
		text = null;
	}

	public ConfigFile()
	{
		reset();
	}

	public ConfigFile(final String fileName)
	{
		reset();
		loadResource(fileName);
	}

	public ConfigFile(final byte[] fileBytes)
	{
		reset();
		loadBytes(fileBytes);
	}

	public final void loadBytes(final byte[] fileBytes)
	{
		StringBuffer te = new StringBuffer("");
		for(int i = 0; i < fileBytes.length; i++)
		{
			int ch = fileBytes[i]&0x0FF;
			// Bytes 0xC0 to 0xFF are shifted by 0x350, so 0xC0 becomes 0x410. All other bytes stay
			// as their Latin-1 code points.
			if((ch >= 0x0C0) && (ch <= 0x0FF))
			{ //russian in CP-1251
				ch += 0x0350;
			}
			te.append((char)ch);
		}
		text = te.toString();
		System.gc();
	}

	public final void loadResource(final String fileName)
	{
		System.gc();
		StringBuffer te = new StringBuffer("");

		try
		{
			DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(fileName));
			int ch;
			while((ch = dis.read()) != -1)
			{
				if(ch >= 0xC0 && ch <= 0xFF)
				{//russian in CP-1251
					ch += 0x0350;
				}
				te.append((char)ch);
			}
			dis.close();
		}
		catch(Exception ex)
		{
			// Any exception while opening or reading is logged, and text still receives the
			// characters read before it.
			CEngine.showError("ERR: CParser." + "Load(" + fileName + "): " + ex);
			ex.printStackTrace();
		}
		text = te.toString();
		System.gc();
	}

	/**
	 * Returns the index just past the closing ']', or -1 when the header is absent.
	 */
	public final int findSection(final String sectionName)
	{
		String sectionBase = "[" + sectionName + "]";
		int sectionStart = text.indexOf(sectionBase);
		if(sectionStart == -1)
		{
			CEngine.log("WAR: section '" + sectionName + "' not found!");
			return -1;
		}
		else
			sectionStart += sectionBase.length();
		return sectionStart;
	}

	public final String findValue(final String valueName, final String sectionName)
	{
		int valueStart = -1;
		int valueEnd = 0;
		int sectionStart = -1;
		String valueBase = valueName + "=";

		sectionStart = findSection(sectionName);
		if(sectionStart != -1)
		{
			// A key counts only at a line start, before the next section.
			valueStart = text.indexOf((char) delimiter + valueBase, sectionStart);
			int nextSection = text.indexOf((char) delimiter + "[", sectionStart);
			// The +1 steps over the delimiter. Example: in "[params]\nwidth=16\n" the section
			// starts at 8 and the key match is at 8, so valueStart becomes 9, then 15 after
			// "width=", and the value is "16".
			valueStart = (valueStart != -1 && (nextSection == -1 || valueStart < nextSection)) ? valueStart + 1 : -1;
		}
		if(valueStart == -1 || sectionStart == -1)
		{
			CEngine.log("WAR: value '" + valueBase + "' not found!");
			return null;
		}
		else
			valueStart += valueBase.length();
		valueEnd = valueStart;

		int len = text.length();
		while(valueEnd < len && text.charAt(valueEnd) != delimiter)
		{
			++valueEnd;
		}
		// Drops the '\r' of a CRLF line end, so "16\r\n" yields "16".
		return text.substring(valueStart, valueEnd > valueStart && text.charAt(valueEnd - 1) == '\r' ? valueEnd - 1 : valueEnd);
	}

	/**
	 * Returns 0 when the key or section is missing; a value that is not a plain integer, such as
	 * one with spaces, makes Integer.parseInt throw NumberFormatException.
	 */
	public final int findInt(final String valueName, final String sectionName)
	{
		String result = findValue(valueName, sectionName);
		if(result != null)
			return Integer.parseInt(result);
		else
			return 0;
	}
}
