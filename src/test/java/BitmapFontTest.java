import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A font draws a part of a longer line glyph by glyph, as the view is asked to show them.
 */
public class BitmapFontTest {

    @Test
    public void aPartOfALineDrawsItsOwnCharacters() {
        final StringBuffer drawn = new StringBuffer();
        ImageRenderer view = new ImageRenderer((short) 38) {
            public void drawClipped(int pos, int cx, int cy, int cw, int ch, int x, int y) {
                // Records each glyph's clip x and strip offset, so equal records mean the same
                // glyphs at the same places.
                drawn.append(cx).append(':').append(-x).append(' ');
            }

            public void resetClip() {
            }
        };
        BitmapFont font = new BitmapFont((short) 4, Menu.fontWidthsA, (byte) 9, Menu.fontCharsA);
        font.drawString(view, 10, 0, "12");
        String whole = drawn.toString();
        drawn.setLength(0);

        // Characters 6 and 7 of "LEVEL 12" are "12", drawn from the same x as drawString above.
        font.drawChars(view, 10, 0, "LEVEL 12".toCharArray(), 6, 2);
        assertEquals(whole, drawn.toString());
    }
}
