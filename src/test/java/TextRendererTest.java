/*
 * Checks TextRenderer's alignment by drawing "ab" into an off-screen image and finding the first
 * column on row 4 that is not white.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {

    @BeforeClass
    public static void loadTheGlyphSheets() {
        Phone.start();
    }

    /** Draws "ab" in the small font on white and answers the first column it darkens. */
    private static int firstColumn(int x, int align) {
        Image image = Image.createImage(176, 9);
        Graphics g = image.getGraphics();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 176, 9);
        TextRenderer.drawText(g, "ab", x, 0, 1, align);
        // drawText must leave the clip as wide as the image.
        assertEquals(176, g.getClipWidth());
        int[] row = new int[176];
        image.getRGB(row, 0, 176, 0, 4, 176, 1);
        for (int i = 0; i < row.length; i++) {
            if ((row[i] & 0xFFFFFF) != 0xFFFFFF) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void textStartsAtCentresOnOrEndsBeforeItsX() {
        // Align 0 starts the ink at x, align 1 starts it 5 pixels left of x, and align 2 starts it
        // 11 pixels left.
        assertEquals(50, firstColumn(50, 0));
        assertEquals(45, firstColumn(50, 1));
        assertEquals(39, firstColumn(50, 2));
    }
}
