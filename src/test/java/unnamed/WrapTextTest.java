package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import org.junit.Test;

public class WrapTextTest {

    @Test
    public void textLongerThanAPageSplitsAtSpacesIntoPages() {
        // Font needs MicroEmulator's device; the headless emulator with no MIDlet sets one up.
        org.microemu.app.Headless.main(new String[0]);
        Font f = Font.getDefaultFont();
        String text = "Connect four of your discs in a row, across, down or along a diagonal, before the phone does";
        // The + 2 matches the line step AdCanvas.paint draws with, so 2 * lineHeight gives room
        // for two drawn lines.
        int lineHeight = f.getHeight() + 2;
        // The width is exactly that of the text's first four words, so each line is short against
        // this long text.
        String[] pages = GraphicsUtil.wrapText(f.stringWidth("Connect four of your"), 2 * lineHeight, 2, text, f);
        assertTrue(pages.length > 1);
        // Pages are cut at spaces, and each cut space is dropped: joined back, they are the text.
        assertEquals(text, String.join(" ", pages));
        for (String page : pages) {
            assertFalse(page.isEmpty() || page.startsWith(" ") || page.endsWith(" "));
        }
    }
}
