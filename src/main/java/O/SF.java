package O;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 ** Raster font system; draws strings of characters with a Graphics instance 
 ** by drawing the glyphs from a font image, falling back to a system Font
 ** when the font image resources cannot be loaded.
 **/
final class SF 
{ 
    /** Accesor of the owner. */
        private final ML midlet;
    /** The image of the font glyphs. */
        private Image fontImage;
    /** Fallback font. */
        private Font systemFont;
	
    /** Cumulative glyph offsets within the font image. */
        private short[] glyphOffsets;
    /** The spacing between drawn characters. */
        private int spacing, lastPosition, lastHash;
    /** The height of each glyph row. */
        private byte height; 

        private int peekedStyle, peekedSize;

    /** Characters mapped after the ASCII glyphs. */
        private final String extraChars = "\u00A0\u040E\u045E\u0408"+
                                          "\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404"+
                                          "\u00AB\u00AC\u00AD\u00AE\u0407"+
                                          "\u00B0\u00B1\u0406\u0456\u0491"+
                                          "\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB"+
                                          "\u0458\u0405\u0455\u0457"; 

    /** Style of the currently loaded font. */
	private byte currentStyle = 127;
	private int /* Clipping coordinates. */
		clipX, clipY, clipHeight, clipWidth;
        private int[] indexes, counts;
        private Font[] font;
	private Image[] image;
    /** The total number of glyphs. */
        private final int glyphCount;

public SF(ML midlet, int clipX, int clipY, int clipWidth, int clipHeight)
{
    this.glyphCount = 226;
	this.midlet = midlet;
    this.spacing = (I.letterSpacing >> 20) & 0xF;
    // The nibble taken from I.letterSpacing maps 0..9 to a spacing of 1..10 and 10..15 to -5..0. For example,
    // a nibble of 3 gives 4 and a nibble of 14 gives -1.
    this.spacing = (this.spacing < 10) ? this.spacing + 1: this.spacing - 15;
    this.clipX = clipX;
    this.clipY = clipY;
    this.clipHeight = clipHeight;
	this.clipWidth = clipWidth;
		// Load specified styles.
		setSize();
	}

public void setClip(int x, int y, int width, int height) 
{ 
    this.clipX = x; 
    this.clipY = y; 
    this.clipHeight = height; 
    this.clipWidth = width; 
}

private int glyphIndex(final char character)
{
    if (character >= 32 && character <= 126)
        return character - 32;
    if (character >= I.firstCyrillic && character <= I.lastCyrillic)
        return 127 + (character - I.firstCyrillic);
    if (character < 32) return 224;
    int a;
    return ((a = extraChars.indexOf(character)) >= 0) ? a + 95: 224;
}

public byte getHeight() {
	return height;
}

public void readStyles(final InputStream stream) { }

/** Loads the font for the current size setting if it changed. */
public void setSize() 
{ 
    final byte size = (byte)(I.flags & 0x7);
	int style = currentStyle & 0x7;
	// The initial currentStyle of 127 has low bits 7. The first call loads a font unless the
	// requested size is also 7.
	if (style == size) return;
    systemFont = null; fontImage = null;
    glyphOffsets = new short[glyphCount];
    this.currentStyle = loadFont(size, 0);
}

private boolean ready(final byte style, final int lastStyle)
{
    return true;
}

private byte loadFont(final byte style, final int poffset)
// Loads the font image and glyph widths for the given style, or builds
// the widths from a system font when the image resources are missing.
{
	final int dex = poffset * glyphCount, offset = dex + 224;
    glyphOffsets[dex] = 0;
    glyphOffsets[dex + glyphCount-2] = 0;
    glyphOffsets[dex + glyphCount-1] = 0;

	try {
        /* Load the image file and widths of the font size. */
		final String path = "/Images/Font" + style;
		fontImage = Image.createImage(path + ".png");
		final InputStream widthStream = getClass().getResourceAsStream(path + ".width");

        int total;
        // 194 width bytes fill cumulative offsets 1..194. Offsets 0, 224 and 225 stay zero.
        byte[] widths = new byte[total = 194];
		widthStream.read(widths);
		widthStream.close();

		for (int k = 0; k < total; ++k)
            glyphOffsets[dex + k + 1] = (short)(glyphOffsets[dex + k] + widths[k]);

        // The font image holds five glyph rows, so each row is a fifth of its height.
        if (poffset == 0) this.height = (byte)(fontImage.getHeight() / 5);
        // The high bit marks an image font. The low three bits still hold the size, so setSize can
        // compare against them.
        return (byte)(style | 0x80);
    } catch (final Exception defaultsE) { 
        /* Use the default fonts since image font resources were not found. */
        final byte size = (byte)(style & 0x3);
        fontImage = null;
        // Style bit 2 selects bold. Sizes 3, 2 and the others pick large, medium and small.
        systemFont = Font.getFont(Font.FACE_PROPORTIONAL, ((style & 0x4) != 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN),
            ((size == 3) ? Font.SIZE_LARGE : ((size == 2) ? Font.SIZE_MEDIUM : Font.SIZE_SMALL)));

        if (poffset == 0) this.height = (byte)(systemFont.getHeight() - ((size == 1) ? 0: 1));
		
		/* Autogenerate the font width data. */
		int p;
		for (int k = ' '; k <= 255; ++k) {
            int c = k;
            // Codes from 192 map into the I.firstCyrillic..I.lastCyrillic range, and codes 160..191 map onto extraChars.
            // This mirrors the index layout of glyphIndex.
            if (c >= 192) c = c - 192 + I.firstCyrillic;
            else if (c >= 160) c = extraChars.charAt(c - 160);
			// Only indexes below 224 are written, so the 224 fallback glyph keeps a zero width.
			if ((p = glyphIndex((char)c) + dex) < offset) glyphOffsets[p+1] = (short)
				(glyphOffsets[p] + systemFont.charWidth((char)c));
        }
        return style;
	}
}

private void drawRun(final Graphics graphics, String value, int x, int y, 
	final boolean placeholder, final int poffset)
// Renders a simple run of characters with the specified poffset,
// useful to draw a word without concern for additional padding.
{
    if (fontImage != null) {
		final int valueLength = value.length();
		int glyph, yJump;
            for (int k = 0; k < valueLength; ++k) {
                glyph = glyphIndex(value.charAt(k));
                final int actualGlyph = glyph + poffset;
                int xJump = glyphOffsets[actualGlyph];
                final int glyphWidth = glyphOffsets[actualGlyph + 1] - xJump;
                // Glyph 0, the space, only advances x and draws nothing.
                if (glyph > 0) {
                    // First glyph index of each row of the font image.
                    final int[] rowStarts = { 0, 44, 84, 127, 155 };
                    // This finds the image row of the glyph and rebases x to that row's first
                    // glyph. For example, glyph 50 is in row 1, so offsets[44] is subtracted.
                    // Glyphs below 44 stay in row 0 unchanged.
                    for (yJump = 4; yJump > 0; --yJump) {
                        if (glyph >= rowStarts[yJump]) {
                            xJump -= glyphOffsets[rowStarts[yJump] + poffset];
                            break;
                        }
                    }
                    // The clip exposes a single glyph cell of the shared image. It is restored to
                    // the stored clip after the run.
                    graphics.setClip(x, y, glyphWidth, height);
					graphics.drawImage(fontImage, x - xJump, y - yJump * height, 
						Graphics.LEFT | Graphics.TOP);
				}
                x += (glyphWidth + spacing);
            }
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    } else {
		graphics.setFont(systemFont);
        graphics.drawString(value, x, y, Graphics.LEFT | Graphics.TOP);
    }
}

private void drawPlaceholder(Graphics gx, String value, int x, int y,
    int poffset) {
}

public void drawString(final Graphics graphics, String value, int x, int y, 
	final boolean spread, final int poffset)
// Draws the specified string at the coordinates.
// When the spread parameter is enabled and the value has several words,
// the words are spread over the width of the clip region.
{
    if (spread) {
		int rc = 0, tc = 0,
            valueLength = value.length();
		// Trailing spaces are stripped so they do not count as a final gap.
		for (; valueLength - rc > 0 &&
			value.charAt(valueLength - 1 - rc) == ' '; ++rc) { }

		if (rc > 0)
            value = value.substring(0, valueLength - rc);

		int offset = value.indexOf(' ');
		int w;
		// Words are spread only when the string has a space and its natural width fits inside the
		// clip, less the x margin on both sides.
		if (offset >= 0 && stringWidth(value, poffset) < (clipWidth - (x * 2)) - 1)
        {
			final Vector indexes = new Vector();
			/* Compress the string into groups of characters. */
            int ni = 0, vw = 0;
            boolean text = offset > 0;
            final int endIndex = value.length();
			for (int k = 0; k < endIndex; ++k) {
                final char c = value.charAt(k);
				if (c == ' ') {
					if (text) { text = false;
						// Each word adds three entries: start index, end index and pixel width.
						indexes.addElement(new Integer(ni));
						indexes.addElement(new Integer(k));
                        indexes.addElement(new Integer(vw));
						tc += vw;
                        vw = 0;
                    }
                } else {
					if (!text) { text = true; ni = k;
                        // Leading spaces before the first word are folded into its width, so the
                        // first word's width includes those spaces.
                        if (tc == 0 && vw == 0) {
                            ni = 0; vw = k * charWidth(' ', poffset);
                        }
                    }
                    vw += charWidth(c, poffset + k);
                }
            }

            if (text) {
				indexes.addElement(new Integer(ni));
				indexes.addElement(new Integer(endIndex));
                indexes.addElement(new Integer(vw));
				tc += vw;
            }
			
			final int ic = indexes.size() / 3;
			if (ic > 1) {
				// This is the free width left to share between the gaps.
				w = clipWidth - (x * 2) - 1 - tc;
				int indexa, indexb, wc;
				for (int k = 0; k < ic; ++k) {
					indexa = ((Integer)indexes.elementAt(k * 3)).intValue();
					indexb = ((Integer)indexes.elementAt(k * 3 + 1)).intValue();
					drawRun(graphics, value.substring(indexa, indexb), x, y, false, 0);
					if (k + 1 < ic) {
						// The remaining free width is split evenly over the gaps still to come.
						// For example, 10 pixels over three words gives 10/2 = 5, then 5/1 = 5.
						wc = w / ((ic - k) - 1);
						tc = ((Integer)indexes.elementAt(k * 3 + 2)).intValue();
						x += tc + wc;
                        w -= wc;
                    }
                }
				return;
            }
        }
    }
	drawRun(graphics, value, x, y, false, 0);
}

private void setPlaceholder(final int tw) {
}

public int charWidth(char character, int index)
// The width information of a character.
{
    final int glyph = glyphIndex(character);
    // The result includes the spacing, and so does stringWidth for every character.
    return ((glyphOffsets[glyph + 1] - glyphOffsets[glyph]) + spacing);
}

public int stringWidth(final String value, final int index)
// The width information of a string, with spacing included.
{
	int tc = 0;
	for (int k = 0; k < value.length(); ++k) {
		tc += charWidth(value.charAt(k), index + k);
	}
	return tc;
}

}
