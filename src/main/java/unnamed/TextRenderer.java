/*
 * Draws text from three bitmap font strips, mapping each character to an {x offset, width} column
 * region in one image and copying that region onto the screen. loadFonts must run first: until all
 * three images load, the drawing methods return without drawing. Glyphs overlap by one pixel, so
 * each advances width − 1 and a final pixel is added, and measureWidth gives exactly the span that
 * drawText covers. countLines and drawWrappedClipped run the same word-wrapping loop, so the line
 * counts they produce agree.
 */
package unnamed;

import env.CEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Font text rendering
public final class TextRenderer
{
	// Font image resources
	private static Image digitFont = null;
	private static Image latinFont = null;
	private static Image cyrillicFont = null;
	private static boolean fontsLoaded = false;

	// Font metrics
	public static int charHeight;
	public static int lineHeight;
	public static int spaceWidth;

	// Character lookup strings
	private static String symbolChars = "0123456789!`#$%&'()*+,-./:;<=>?[`]{|}``@_";
	/**
	 * Each pair is {x offset, width} in digitFont, indexed in step with symbolChars; the latin and
	 * cyrillic tables work the same way for their images.
	 */
	private static short[][] symbolRegions =
	{
		{0,6},{6,5},{11,6},{17,6},{23,6},{29,6},{35,6},{41,6},{47,6},{53,6},
		{59,3},{62,5},{67,7},{74,6},{80,6},{86,7},{93,3},{96,4},{100,4},{104,8},
		{112,7},{119,4},{123,5},{128,3},{131,7},{138,3},{141,3},{144,5},{149,5},{154,5},
		{159,5},{164,4},{168,7},{175,4},{179,5},{184,3},{187,5},{192,6},{198,5},{203,7},{210,6}
	};

	private static String latinChars = "abcdefghijklmnopqrstuvwxyz";
	private static short[][] latinRegions =
	{
		{0,5},{5,5},{10,5},{15,5},{20,5},{25,5},{30,5},{35,5},{40,3},
		{43,5},{48,5},{53,5},{58,7},{65,5},{70,5},{75,5},{80,5},{85,5},
		{90,5},{95,5},{100,5},{105,5},{110,7},{117,7},{124,5},{129,6}
	};

	private static String cyrillicChars = "\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
	private static short[][] cyrillicRegions =
	{
		{0,5},{5,5},{10,6},{16,5},{21,7},{28,5},{33,7},{40,6},{46,5},
		{51,5},{56,5},{61,5},{66,7},{73,5},{78,5},{83,5},{88,5},
		{93,5},{98,7},{105,5},{110,7},{117,6},{123,5},{129,5},{134,7},
		{141,8},{149,6},{155,7},{162,5},{167,6},{173,7},{180,5}
	};

	// Load font images from resources
	public static final void loadFonts()
	{
		// The metrics are set before the images load, so measureWidth and countLines, which never
		// check fontsLoaded, still work after a load failure.
		charHeight = 8;
		lineHeight = charHeight + 1;
		spaceWidth = charHeight >> 1;

		try
		{
			System.out.print("Loading fonts... ");
			digitFont = ResManager.getImage("num.png");
			latinFont = ResManager.getImage("eng.png");
			cyrillicFont = ResManager.getImage("rus.png");
			System.out.println("success.");
			// This is set only after all three images have loaded; any exception reports an error
			// and leaves drawing switched off.
			fontsLoaded = true;
		}
		catch(Exception ex)
		{
			CEngine.showError("ERR: Load font: " + ex);
		}
	}

	// Search string for char, return index
	private static int indexOfChar(String s, char c)
	{
		return s.indexOf(c);
	}

	// Measure text width in pixels
	public static final int measureWidth(String text)
	{
		int width = 0;
		int len = text.length();

		while(--len >= 0)
		{
			int idx;
			// The search runs latin, then symbols, then cyrillic, and only lowercase Latin letters
			// are listed, so any character not found is counted as a blank spaceWidth wide.
			if((idx = indexOfChar(latinChars, text.charAt(len))) != -1)
				width += (latinRegions[idx][1] - 1);
			else if((idx = indexOfChar(symbolChars, text.charAt(len))) != -1)
				width += (symbolRegions[idx][1] - 1);
			else if((idx = indexOfChar(cyrillicChars, text.charAt(len))) != -1)
				width += (cyrillicRegions[idx][1] - 1);
			else
				width += spaceWidth - 1;
		}
		// Example: "ab" gives (5−1) + (5−1) + 1 = 9.
		return width + 1;
	}

	// Count lines after word-wrapping
	public static final int countLines(String text, int width)
	{
		int curr = 0;
		int str_x = 0;
		int word_x = 0;
		int word_len = 0;
		int word_w = 0;
		int num_words = 0;
		int spaces = spaceWidth - 1;
		int lines = 1;

		int total_len = text.length();

		do
		{
			if((curr = text.indexOf(" ", word_x)) == -1)
				curr = text.length();

			word_len = measureWidth(text.substring(word_x, curr));
			num_words++;
			word_x = curr + 1;

			if(str_x + word_len < width - spaces)
				str_x += word_len + spaces;
			else
			{
				// num_words is 1 only when the word is the first on its line; a word too wide even
				// for an empty line stays there alone, and the next word starts a fresh line.
				if(num_words == 1)
				{
					lines++;
					str_x = 0;
					num_words = 0;
				}
				else
				{
					str_x = word_len + spaces;
					num_words = 1;
					lines++;
				}
			}
		} while(word_x < total_len);

		return lines;
	}

	// Draw text with word-wrapping (no clipping)
	public static final void drawWrapped(Graphics g, String text, int x, int y, int width)
	{
		if(!fontsLoaded) return;
		// Passing zero for clip_start and clip_num makes every line visible.
		drawWrappedClipped(g, text, x, y, width, 0, 0);
	}

	// Draw text with word-wrapping, only lines clip_start .. clip_start+clip_num-1 (all lines if either is 0)
	public static final void drawWrappedClipped(Graphics g, String text, int x, int y, int width, int clip_start, int clip_num)
	{
		if(!fontsLoaded) return;

		int curr = 0;
		int str_x = 0;
		int str_y = 0;
		int word_x = 0;
		int word_len = 0;
		int word_w = 0;
		int num_words = 0;
		int spaces = spaceWidth - 1;
		int lines = 1;
		// Holds the left edge that x returns to at each new line.
		int sx = x;

		int total_len = text.length();

		do
		{
			if((curr = text.indexOf(" ", word_x)) == -1)
				curr = text.length();

			String word = text.substring(word_x, curr);
			word_len = measureWidth(word);
			num_words++;
			word_x = curr + 1;

			if(str_x + word_len < width - spaces)
			{
				str_x += word_len + spaces;
				if(clip_start == 0 || clip_num == 0 || (lines >= clip_start && (lines - clip_start) < clip_num))
					drawText(g, word, x, y);
				x += word_len + spaces;
			}
			else
			{
				if(num_words == 1)
				{
					// x is already at the left edge here, because this branch runs only for the
					// first word of the text or after another overlong word.
					if(clip_start == 0 || clip_num == 0 || (lines >= clip_start && (lines - clip_start) < clip_num))
						drawText(g, word, x, y);
					if(clip_start == 0 || clip_num == 0 || (lines >= clip_start && (lines - clip_start) < clip_num))
						y += lineHeight;
					lines++;
					str_x = 0;
					num_words = 0;
				}
				else
				{
					x = sx;
					// lines still holds the line just finished, so y advances only if that line
					// was drawn.
					if(clip_start == 0 || clip_num == 0 || (lines >= clip_start && (lines - clip_start) < clip_num))
						y += lineHeight;
					lines++;
					if(clip_start == 0 || clip_num == 0 || (lines >= clip_start && (lines - clip_start) < clip_num))
						drawText(g, word, x, y);
					x += word_len + spaces;
					str_x = word_len + spaces;
					num_words = 1;
				}
			}
		} while(word_x < total_len);
	}

	// Draw single-line text at position, return end X
	public static final int drawText(Graphics g, String text, int text_x, int text_y)
	{
		if(!fontsLoaded) return 0;

		int i = text_x;
		int len = text.length();

		for(int j = 0; j < len; j++)
		{
			int idx;
			int src_x;
			int width;
			Image img;

			if((idx = indexOfChar(latinChars, text.charAt(j))) != -1)
			{
				img = latinFont;
				src_x = latinRegions[idx][0];
				width = latinRegions[idx][1];
			}
			else if((idx = indexOfChar(symbolChars, text.charAt(j))) != -1)
			{
				img = digitFont;
				src_x = symbolRegions[idx][0];
				width = symbolRegions[idx][1];
			}
			else if((idx = indexOfChar(cyrillicChars, text.charAt(j))) != -1)
			{
				img = cyrillicFont;
				src_x = cyrillicRegions[idx][0];
				width = cyrillicRegions[idx][1];
			}
			else
			{
				img = null;
				src_x = 0;
				width = spaceWidth;
			}

			try
			{
				if(img != null)
					g.drawRegion(img, src_x, 0, width, charHeight, 0, i, text_y, 0);
			}
			catch(IllegalArgumentException ex)
			{
				CEngine.showError("ERR: CText.Print ex: " + ex);
			}

			// Unknown characters advance too, by spaceWidth − 1, which matches measureWidth; a
			// drawRegion failure is reported and the advance still happens.
			i += (width - 1);
		}

		return i + 1;
	}
}
