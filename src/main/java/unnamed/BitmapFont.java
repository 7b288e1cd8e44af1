package unnamed;

import env.CEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One file font-engine
 */
public final class BitmapFont {

	// symbols height
	public static int glyphHeight;
	// line height
	public static int lineHeight;
	// space symbol width
	public static int spaceWidth;
	private static Image digitFont = null;
	/**
	 * Digits and punctuation
	 */
	private static String symbolChars = "0123456789!`#$%&'()*+,-./:;<=>?[`]{|}``@_";
	// {GLYPH_OFFSET (x), GLYPH_WIDTH (width)};
	private static short[][] symbolMetrics = {
		{ 0, 8}, // 0 
		{ 8, 5}, // 1 
		{13, 8}, // 2 
		{21, 8}, // 3 
		{29, 8}, // 4 
		{37, 8}, // 5 
		{45, 8}, // 6 
		{53, 7}, // 7 
		{60, 8}, // 8 
		{68, 8}, // 9 
		{76, 4}, // ! 
		{80, 7}, // ` 
		{87, 9}, // # 
		{95, 8}, // $ 
		{104, 8}, // % 
		{112, 9}, // & 
		{121, 4}, // ' 
		{125, 5}, // ( 
		{130, 5}, // ) 
		{135, 8}, // * 
		{143, 8}, // + 
		{151, 5}, // , 
		{156, 7}, // - 
		{163, 4}, // . 
		{167, 8}, // / 
		{175, 5}, // : 
		{180, 6}, // ; 
		{186, 6}, // < 
		{192, 7}, // = 
		{199, 6}, // > 
		{205, 7}, // ? 
		{212, 5}, // [ 
		{217, 8}, // ` <-> backslash
		{225, 5}, // ] 
		{230, 6}, // { 
		{236, 6}, // | 
		{242, 6}, // } 
		{248, 8}, // ` 
		{256, 7}, // ` 
		{263, 9}, // @ 
		{272, 9}, // _ 
	};

	// latin alphabet symbols
	private static String latinChars = "abcdefghijklmnopqrstuvwxyz";
	/**
	 * Row index is the position in latinChars. Only lowercase letters are found, because indexOf
	 * is case-sensitive.
	 */
	private static short[][] latinMetrics = {
		{ 0, 8}, // A 
		{ 8, 8}, // B 
		{16, 7}, // C 
		{23, 8}, // D 
		{31, 8}, // E 
		{39, 8}, // F 
		{47, 8}, // G 
		{55, 8}, // H 
		{63, 4}, // I 
		{67, 7}, // J 
		{74, 8}, // K 
		{82, 7}, // L 
		{89,10}, // M 
		{99, 8}, // N 
		{107, 8}, // O 
		{115, 8}, // P 
		{123, 8}, // Q 
		{131, 8}, // R 
		{139, 8}, // S 
		{147, 8}, // T 
		{155, 8}, // U 
		{163, 8}, // V 
		{171, 10}, // W 
		{181, 8}, // X 
		{189, 8}, // Y 
		{197, 8}, };
	private static boolean fontsLoaded = false;
	private static Image engFont = null;
	/**
	 * RUS
	 */
	private static String cyrillicChars = "\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
	// {GLYPH_OFFSET (x), GLYPH_WIDTH (width)};
	private static int[][] cyrillicMetrics = {
		{ 0, 8}, // А 
		{ 8, 8}, // Б 
		{16, 8}, // В 
		{24, 7}, // Г 
		{31, 9}, // Д 
		{40, 8}, // Е 
		{48,10}, // Ж 
		{58, 8}, // З 
		{66, 8}, // И 
		{74, 8}, // Й 		
		{82, 8}, // К 
		{90, 8}, // Л 
		{98, 9}, // М 
		{107, 8}, // Н 
		{115, 8}, // O 
		{123, 8}, // П 
		{131, 8}, // Р 
		{139, 7}, // С 
		{146, 8}, // Т 
		{154, 8}, // У 
		{162, 10}, // Ф 
		{172, 8}, // Х 
		{180, 9}, // Ц 
		{189, 8}, // Ч 
		{197,10}, // Ш 
		{207,11}, // Щ 
		{218, 9}, // Ъ 
		{227, 10}, // Ы 
		{237, 8}, // Ь 
		{245, 8}, // Э 
		{253, 11}, // Ю 
		{264, 8}, // Я 
	};
	private static Image rusFont = null;

	/**
	 * Load bitmap fonts
	 */
	public static final void loadFonts() {

		// With 9 the line height is 10 and the space width is 5.
		glyphHeight = 9;
		lineHeight = glyphHeight + 1;
		spaceWidth = lineHeight / 2;

		// If any image fails to load, fontsLoaded stays false and every draw call returns without
		// drawing.
		try {
			System.out.print("Loading fonts... ");
			digitFont = ResManager.getImage("num.png");
			engFont = ResManager.getImage("eng.png");
			rusFont = ResManager.getImage("rus.png");
			System.out.println("success.");
			fontsLoaded = true;
		} catch (Exception e) {
			CEngine.showError("ERR: Load font: " + e);
		}
	}

	/**
	 * Symbol finder
	 * 
	 * @param string
	 * @param c
	 * @return
	 */
	private static int indexOfChar(String string, char c) {
		// Returns the first match or -1. Callers try latin, then symbol, then cyrillic tables, and
		// the first hit decides the glyph.
		return string.indexOf(c);
	}

	/**
	 * Calculate full given  string width
	 * 
	 * @param text - string (one-line)
	 * @return string width
	 */
	public static final int measureWidth(String text) {
		int idx;
		int width = 0;

		// length loop
		int i = text.length();

		// Each glyph adds its width minus 1 because neighbours share one column, and the final +1
		// restores the last column: "ab" gives (8-1)+(8-1)+1 = 15. An empty string measures 1.
		while (--i >= 0) {
			if ((idx = indexOfChar(latinChars, text.charAt(i))) != -1) {
				width += latinMetrics[idx][1] - 1;
			} else if ((idx = indexOfChar(symbolChars, text.charAt(i))) != -1) {
				width += symbolMetrics[idx][1] - 1;
			} else if ((idx = indexOfChar(cyrillicChars, text.charAt(i))) != -1) {
				width += cyrillicMetrics[idx][1] - 1;
			} else {
				// space char
				width += spaceWidth - 1;
			}
		}
		return width + 1;
	}

	/**
	 * Calculate lines of text
	 * 
	 * @param str
	 * @param maxWidth
	 * @return
	 */
	public static final int countLines(String str, int maxWidth) {

		int width, nextSpace, lastSpace;
		int len = 0;
		// Number of current line
		int line = 1;
		// Width of current line
		int curlen = 0;
		// Number of words in current line
		int words = 0;

		// Words are split on single spaces, so two spaces in a row make an empty word 1 pixel
		// wide. An empty string still counts as one line.
		do {
			// If there is no further space
			if ((nextSpace = str.indexOf(" ", len)) == -1) {
				// Single word
				nextSpace = str.length();
			}
			width = measureWidth(str.substring(len, nextSpace));
			words++;
			lastSpace = nextSpace;
			len = lastSpace + 1;

			// If no line,  or currently fit
			if (curlen + width < maxWidth - (spaceWidth - 1)) {
				curlen += width + (spaceWidth - 1);

			} else {
				// no room,  look for next line
				if (words == 1) {
					// only one word
					line++;
					curlen = 0;
					words = 0;
				} else {
					// the word starts the new line
					curlen = width + (spaceWidth - 1);
					words = 1;
					// Create a new line
					line++;
				}
			}
			// Read next word
		} while (len < str.length());

		return line;
	}

	/**
	 * Wrap and draw text
	 * 
	 * @param g - graphics
	 * @param text - text to print
	 * @param x - text x position
	 * @param y - text y position
	 * @param maxWidth - width for drawn text line
	 */
	public static final void drawText(Graphics g, String text, int x, int y, int maxWidth) {
		if (!fontsLoaded) {
			return;
		}
		drawTextWrapped(g, text, x, y, maxWidth, 0, 0);
	}

	/**
	 * Wrap and draw visual line of text
	 * 
	 * @param g - graphics
	 * @param text - text to print
	 * @param x - text x position
	 * @param y - text y position
	 * @param maxLineWidth - width for drawn text line
	 * @param visLineStart - number of visual text line to start drawing 
	 * @param maxVisLines - 0 or count of visual text lines to display
	 */
	public static final void drawTextWrapped(Graphics g, String text, int x, int y,
	   int maxLineWidth, int visLineStart, int maxVisLines) {
		if (!fontsLoaded) {
			return;
		}

		int width, len, nextSpace, lastSpace;
		int curx;
		// Width of current line
		int curlen = 0;
		curx = x;
		// Number of current line
		int line = 1;
		// Number of words in current line
		int words = 0;

		len = 0;
		do {
			if ((nextSpace = text.indexOf(" ", len)) == -1) {
				// no more spaces,  the rest is one word
				nextSpace = text.length();
			}
			// width of current word
			final String word = text.substring(len, nextSpace);
			width = measureWidth(word);
			words++;
			lastSpace = nextSpace;
			len = lastSpace + 1;

			// If no line,  or currently fit
			if (curlen + width < maxLineWidth - (spaceWidth - 1)) {
				curlen += width + (spaceWidth - 1);
				// draw visible visual lines of text
				if ((visLineStart == 0 || maxVisLines == 0) || (line >= visLineStart && line < visLineStart + maxVisLines)) {
					drawString(g, word, curx, y);
				}
				// After each word the pen moves on by the word plus a gap of spaceWidth - 1.
				curx += width + (spaceWidth - 1);
			} else {
				// no room,  look for next line
				if (words == 1) {
					// only one word
					if ((visLineStart == 0 || maxVisLines == 0) || (line >= visLineStart && line < visLineStart + maxVisLines)) {
						// An overlong first word is drawn anyway and runs past maxLineWidth.
						drawString(g, word, curx, y);
					}
					if ((visLineStart == 0 || maxVisLines == 0) || (line >= visLineStart && line < visLineStart + maxVisLines)) {
						y += lineHeight;
					}
					line++;
					curlen = 0;
					words = 0;
				} else {
					// the word starts the new line
					curlen = width + (spaceWidth - 1);
					curx = x;
					// Create a new line
					if ((visLineStart == 0 || maxVisLines == 0) || (line >= visLineStart && line < visLineStart + maxVisLines)) {
						y += lineHeight;
					}
					line++;

					if ((visLineStart == 0 || maxVisLines == 0) || (line >= visLineStart && line < visLineStart + maxVisLines)) {
						drawString(g, word, curx, y);
					}
					curx += width + (spaceWidth - 1);
					words = 1;
				}
			}
			// Read next word
		} while (len < text.length());
	}

	/**
	 * Draw line of symbols
	 * 
	 * @param g - graphics
	 * @param text - text to print
	 * @param x - sprite x
	 * @param y - sprite y
	 */
	public static final int drawString(Graphics g, String text, int x, int y) {
		if (!fontsLoaded) {
			return 0;
		}

		int curx = x;
		int sx = 0;
		int swidth = 0;
		Image ss = null;
		int idx;

		int i = 0;
		while (i < text.length()) {
			// symbol from  latin alphabet
			if (((idx = indexOfChar(latinChars, text.charAt(i))) != -1)) {
				sx = latinMetrics[idx][0];
				swidth = latinMetrics[idx][1];
				ss = engFont;
			// digit or punctuation symbol
			} else if ((idx = indexOfChar(symbolChars, text.charAt(i))) != -1) {
				sx = symbolMetrics[idx][0];
				swidth = symbolMetrics[idx][1];
				ss = digitFont;
			// cyrillic symbol
			} else if ((idx = indexOfChar(cyrillicChars, text.charAt(i))) != -1) {
				sx = cyrillicMetrics[idx][0];
				swidth = cyrillicMetrics[idx][1];
				ss = rusFont;
			} else {
				// Characters found in no table, including space and uppercase Latin, draw nothing
				// and advance spaceWidth - 1.
				sx = 0;
				swidth = spaceWidth;
				// skip unknown symbols
				ss = null;
			}

			try {
				if (ss != null) {
					// Each font image is one glyph row tall. The glyph is cut at source x sx, y 0,
					// swidth by glyphHeight.
					GameCanvas.drawClipped(g, ss, sx, 0, swidth, glyphHeight, 0, curx, y, 0);
				}
			} catch (final IllegalArgumentException iae) {
				// A failed glyph is reported, and drawing goes on with the next character.
				CEngine.showError("ERR: CText.Print ex: " + iae);
			}
			curx += swidth - 1;
			i++;
		}
		// Returns x + measureWidth(text), since the advance per character matches measureWidth.
		// Returns 0 when fonts are not loaded.
		return curx + 1;
	}
}
