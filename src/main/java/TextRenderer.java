/*
 * Draws strings from bitmap font sheets one glyph at a time. It clips to a single cell and shifts
 * the whole sheet image so that the wanted glyph falls inside that cell. Font 1 selects the small
 * sheet, 2 the medium one, and any other number the large one. charWidth gives each character's
 * advance, and charIndex gives its cell in a sheet laid out ten cells per row. drawText measures
 * the string first so it can align it, then draws it and restores the caller's clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    public static Image smallFont;
    public static Image mediumFont;
    public static Image largeFont;

    /**
     * Cell sizes in pixels. A glyph's sheet position is its column times the width and its row
     * times the height.
     */
    public static int smallCharWidth = 7, smallCharHeight = 9;
    public static int mediumCharWidth = 9, mediumCharHeight = 12;
    public static int largeCharWidth = 15, largeCharHeight = 13;

    static {
        // A failed load leaves that sheet, and every sheet loaded after it, null.
        try {
            smallFont = Image.createImage("/Chars/SmallChars.png");
            mediumFont = Image.createImage("/Chars/MediumChars.png");
            largeFont = Image.createImage("/Chars/LargeChars.png");
        } catch (Exception e) {
        }
    }
    public static void drawText(Graphics g, String text, int x, int y, int font, int align) {
        // Right alignment moves the anchor one pixel left, so right-aligned text ends at x - 1.
        if(align == 2)
            x--;

        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        int offset = 0, cx = g.getClipX(), cy = g.getClipY(), rows, charW;
        int tempSX = x, tempEX = x;

        // tempEX ends at x plus the total advance. For example, "Hi" in font 1 measures 5 + 4 = 9
        // pixels.
        for(int c = 0; c < text.length(); c++) {
            tempEX += charWidth(text.charAt(c), font);
        }

        // Align 0 is left, 1 centres the text on x, and any other value right-aligns it. With
        // width 9, centring starts at x - 4 because of integer division.
        if(align == 0)
            tempSX = x;
        else if(align == 1)
            tempSX = (x - ((tempEX - x) / 2));
        else
            tempSX = (x - (tempEX - x));

        x = tempSX;

        for(int c = 0; c < text.length(); c++) {
            offset = charIndex(text.charAt(c));

            charW = charWidth(text.charAt(c), font);

            // The clip is the full cell even where the advance is narrower, and it confines the
            // sheet drawing to that one cell.
            if(font == 1)
                g.setClip(x,y,smallCharWidth,smallCharHeight);
            else if(font == 2)
                g.setClip(x,y,mediumCharWidth,mediumCharHeight);
            else
                g.setClip(x,y,largeCharWidth,largeCharHeight);

            // The cell index splits into row offset / 10 and column offset % 10. For example, 'Z'
            // has index 25, which is row 2, column 5, so the small sheet is drawn at x - 35, y -
            // 18.
            rows = offset / 10;
            if(font == 1)
                g.drawImage(smallFont,x - ((offset - 10 * rows) * smallCharWidth),y - (rows * smallCharHeight),Graphics.TOP|Graphics.LEFT);
            else if(font == 2)
                g.drawImage(mediumFont,x - ((offset - 10 * rows) * mediumCharWidth),y - (rows * mediumCharHeight),Graphics.TOP|Graphics.LEFT);
            else
                g.drawImage(largeFont,x - ((offset - 10 * rows) * largeCharWidth),y - (rows * largeCharHeight),Graphics.TOP|Graphics.LEFT);

            // The pen advances by the character's own width rather than the cell width, which
            // gives proportional spacing.
            x += charW;
        }

        // Restores the clip read before drawing.
        g.setClip(cx,cy,cw,ch);
    }

    /**
     * Each font has its own width table with a default for unlisted characters, and letters are
     * listed in both cases. A font number outside 1 to 3 returns 0, so such text measures as zero
     * width and every glyph lands at the same x.
     */
    private static int charWidth(char c, int font) {
        int len = 0;
        if(font == 1) {
            switch(c) {
                case 'i':
                case 'I':
                case 'j':
                case 'J':
                case '1':
                case ' ':
                    len = 4;
                    break;
                case '\"':
                case '.':
                case ':':
                case '\'':
                case '!':
                    len = 2;
                    break;
                case '/':
                case 'w':
                case 'W':
                case 'm':
                case 'M':
                case 't':
                case 'T':
                case '*':
                case '#':
                case '&':
                case '@':
                    len = 6;
                    break;
                case '(':
                case ')':
                case ',':
                    len = 3;
                    break;
                default:
                    len = 5;
            }
        }
        else if(font == 2) {
            switch(c) {
                case 'i':
                case 'I':
                    len = 6;
                    break;
                case '1':
                case ' ':
                case '(':
                    len = 5;
                    break;
                case ')':
                    len = 3;
                    break;
                case '.':
                case ',':
                case '\"':
                case '\'':
                case '!':
                case ';':
                    len = 4;
                    break;
                case '?':
                    len = 7;
                    break;
                case 'w':
                case 'W':
                case '#':
                case '*':
                case '&':
                    len = 9;
                    break;
                default:
                    len = 8;
                    break;
            }
        }
        else if(font == 3) {
            switch(c) {
                case '1':
                case 'I':
                case 'i':
                case 'T':
                case 't':
                    len = 10;
                    break;
                case ',':
                case '.':
                case ';':
                case '!':
                    len = 6;
                    break;
                case '/':
                    len = 9;
                    break;
                case 'E':
                case 'e':
                case 'F':
                case 'f':
                case 'L':
                case 'l':
                case 'S':
                case 's':
                case 'U':
                case 'u':
                case 'Y':
                case 'y':
                case 'Z':
                case 'z':
                case '2':
                case '3':
                case '4':
                case '5':
                case '7':
                case '?':
                    len = 11;
                    break;
                case '\"':
                case '\'':
                    len = 5;
                    break;
                case '(':
                case ')':
                case ' ':
                    len = 8;
                    break;
                case 'M':
                case 'm':
                case 'Q':
                case 'q':
                case '&':
                    len = 15;
                    break;
                case 'W':
                case 'w':
                case '#':
                    len = 15;
                    break;
                default:
                    len = 12;
                    break;
            }
        }
        return len;
    }

    /**
     * Letters map to 0-25 regardless of case, digits 1-9 to 26-34, and 0 to 35. Punctuation takes
     * 36-49, with double and single quotes sharing 43. Every other character, space included, uses
     * cell 50. For example, '3' gives 28, which is row 2, column 8.
     */
    private static int charIndex(char c) {
        int index = 0;

        if(c >= 'A' && c <= 'Z')
            index = c - 'A';
        else if(c >= 'a' && c <= 'z')
            index = c - 'a';
		else if(c >= '1' && c <= '9')
			index = (c - '1') + 26;
        else if(c == '0')
            index = 35;
        else if(c == ':')
            index = 36;
        else if(c == '-')
            index = 37;
        else if(c == '(')
            index = 38;
        else if(c == ')')
            index = 39;
        else if(c == '.')
            index = 40;
        else if(c == '/')
            index = 41;
        else if(c == '&')
            index = 42;
        else if(c == '\"' || c == '\'')
            index = 43;
        else if(c == '@')
            index = 44;
        else if(c == '!')
            index = 45;
        else if(c == ',')
            index = 46;
        else if(c == '?')
            index = 47;
        else if(c == '*')
            index = 48;
        else if(c == '#')
            index = 49;
        else
            index = 50;


        return index;
    }

}
