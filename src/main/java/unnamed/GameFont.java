/*
 * Draws text from one strip image that holds its glyphs side by side. configure maps each
 * character to a width and sets each glyph's x offset to the sum of the widths before it. load
 * sets a default layout of the 95 printable ASCII characters in equal cells. draw measures the
 * text first to apply the anchor, then copies each glyph's region of the strip.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A bitmap font: one strip image holding the glyphs of `chars` side by side
public final class GameFont {
    public int spacing;
    private final Image strip;
    private String chars;
    private int[] widths;
    private int[] offsets;

    private GameFont(Image strip) {
        this.strip = strip;
    }

    // The strip holds printable ASCII in cells of one width until configure says otherwise
    public static final GameFont load(String path) throws IOException {
        GameFont font = new GameFont(Image.createImage(path + ".png"));
        StringBuffer ascii = new StringBuffer();
        StringBuffer cells = new StringBuffer();
        // The cell width is the strip's width / 95, stored as an offset from '0'. A 760 px strip
        // gives 8, or '8'; a width of 10 becomes ':', which configure reads back the same way.
        char cell = (char) ('0' + font.strip.getWidth() / 95);
        for (char c = ' '; c <= '~'; ++c) {
            ascii.append(c);
            cells.append(cell);
        }
        font.configure(ascii.toString(), cells.toString());
        return font;
    }

    // widths: one character a glyph, its width in pixels as (char - '0')
    public final void configure(String chars, String widths) {
        this.chars = chars;
        // widths must be at least as long as chars, or charAt throws.
        this.widths = new int[chars.length()];
        this.offsets = new int[chars.length()];
        int offset = 0;
        for (int i = 0; i < chars.length(); ++i) {
            // For chars "AB" and widths "35", widths become 3, 5 and offsets 0, 3.
            this.widths[i] = widths.charAt(i) - '0';
            this.offsets[i] = offset;
            offset += this.widths[i];
        }
    }

    final void draw(Graphics graphics, String text, int x, int y, int anchor) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            int glyph = chars.indexOf(text.charAt(i));
            // Spacing is added after every character, the last included. Characters missing from
            // chars add only spacing.
            width += (glyph < 0 ? 0 : widths[glyph]) + spacing;
        }
        // Every glyph is as tall as the whole strip.
        int height = strip.getHeight();
        if ((anchor & Graphics.HCENTER) != 0) {
            // Horizontal anchoring uses HCENTER, then RIGHT, or else left; vertical uses VCENTER,
            // then BOTTOM, or else top.
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        for (int i = 0; i < text.length(); ++i) {
            int glyph = chars.indexOf(text.charAt(i));
            if (glyph >= 0) {
                graphics.drawRegion(strip, offsets[glyph], 0, widths[glyph], height, 0, x, y, Graphics.TOP | Graphics.LEFT);
                x += widths[glyph];
            }
            x += spacing;
        }
    }
}
