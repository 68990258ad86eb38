/**
 * Draws and measures text using glyphs from one image strip in an ImageRenderer, with each
 * character mapped to a glyph slot through charset. The constructor builds each glyph's x offset
 * in the strip and a table from char code to slot. drawChars either draws one image per glyph or
 * shows the glyph's slice of the strip, moving right by its width minus letterSpacing.
 * measureWidth and wrapText use the same widths and spacing, so alignment and line breaks follow
 * the drawn text.
 */
public class BitmapFont {

    private short firstGlyph;
    private byte[] widths;
    private short[] offsets;
    private int[] charIndex;
    private byte lineHeight;
    private char[] charset;
    private boolean useTiles;
    private int letterSpacing;

    public BitmapFont(short firstGlyph, byte[] widths, byte lineHeight, char[] charset) {
        // The table covers char codes 0 to 254, and codes not found in charset keep slot 0, so
        // they use the first glyph's width and image.
        charIndex = new int[255];
        this.firstGlyph = firstGlyph;
        this.widths = widths;
        this.lineHeight = lineHeight;
        this.charset = charset;
        offsets = new short[widths.length];

        // Each glyph starts where the ones before it end, e.g. widths {5,3,4} give offsets
        // {0,5,8}; offsets[i] is still 0 when it is read here.
        for (int i = 1; i < widths.length; ++i) {
            offsets[i] = (short) (offsets[i] + offsets[i - 1] + widths[i - 1]);
        }

        for (int i = 0; i < charIndex.length; ++i) {
            // If a char appears twice in charset, the first slot wins because of the break.
            for (int j = 0; j < charset.length; ++j) {
                if (i == charset[j]) {
                    charIndex[i] = j;
                    break;
                }
            }
        }
    }

    public void drawString(ImageRenderer view, int x, int y, String text) {
        drawChars(view, x, y, text.toCharArray(), 0, text.length());
    }

    public void drawChars(ImageRenderer view, int x, int y, char[] text,
            int start, int len) {
        view.resetClip();
        for (int i = start; i < start + len; ++i) {
            if (useTiles){
                view.drawImage(firstGlyph + charIndex[text[i]], x, y);
            } else {
                // The negated offset picks this glyph's slice of the strip, sized to its width by
                // lineHeight.
                view.drawClipped(firstGlyph,x,y, widths[charIndex[text[i]]], lineHeight,
                        -offsets[charIndex[text[i]]], 0);
            }

            // Positive spacing pulls glyphs closer, e.g. width 6 with spacing 1 moves x by 5.
            x += widths[charIndex[text[i]]] - letterSpacing;
        }
        view.resetClip();
    }

    public void drawAligned(ImageRenderer view, int x, int y, String text,
            byte align) {
        drawAlignedChars(view, x, y, text.toCharArray(), 0, text.length(), align);
    }

    public void drawAlignedChars(ImageRenderer view, int x, int y,
            char[] text, int start, int len, byte align) {
        // 1 centers the text on x and 2 ends it at x, e.g. width 40 with 1 starts at x-20; any
        // other value starts at x.
        switch (align) {
            case 1:
                x -= measureWidth(text, start, len) / 2;
                break;
            case 2:
                x -= measureWidth(text, start, len);
                break;
            default:
                // no action needed
        }
        drawChars(view, x, y, text, start, len);
    }

    public int getCharWidth(char ch) {
        return widths[charIndex[ch]];
    }

    public int measureWidth(char[] chars, int start, int len) {
        int width = 0;
        for (int pos = start; pos < len + start; ++pos) {
            final int charWidth = getCharWidth(chars[pos]);
            // Widths stored as -1 add nothing.
            if (charWidth != -1) {
                width += charWidth;
            }
        }
        // Only the n-1 gaps between n glyphs are narrowed, e.g. three glyphs of width 5 with
        // spacing 1 measure 13.
        if (len > 0)
            width -= (len - 1) * letterSpacing;
        return width;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Splits text into lines that fit width, breaking after the last space before the overflow, or
     * at the overflowing char if the line has no space; newlines in the caller's array are
     * overwritten with spaces.
     */
    public String[] wrapText(char[] text, int width) {
        int[] breakpoints = new int[text.length];
        int breakCount = 0;
        int oldX = 0;
        int countWidth = 0;
        int lastSpace = 0;

        while (oldX < text.length) {
            countWidth = 0;
            lastSpace = 0;

            int x;
            for (x = oldX; x < text.length; ++x) {
                if (text[x] == '\n') {
                    text[x] = ' ';
                    breakpoints[breakCount++] = x + 1;
                    oldX = x + 1;
                    break;
                }

                countWidth += getCharWidth(text[x]) - letterSpacing;

                if (countWidth > width) {
                    // A space at the line's first position is not used as a break.
                    if (lastSpace > oldX) {
                        breakpoints[breakCount++] = lastSpace + 1;
                        oldX = lastSpace + 1;
                    } else {
                        breakpoints[breakCount++] = x;
                        oldX = x;
                    }
                    break;
                } else if (text[x] == ' ') {
                    lastSpace = x;
                }
            }
            // The scan reached the end with no break, so the rest is the last line.
            if (x == text.length) {
                break;
            }
        }

        if (oldX != text.length) {
            breakpoints[breakCount++] = text.length;
        }

        // Retorna o array com as strings
        String[] result = new String[breakCount];
        int last = 0;
        for (int i = 0; i < breakCount; ++i) {
            int x = breakpoints[i];
            // Each line runs from the previous breakpoint to this one, so a space used for a break
            // stays at the end of its line.
            result[i] = new String(text, last, x - last);
            last = x;
        }
        return result;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }
}
