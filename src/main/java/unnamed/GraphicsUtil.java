/*
 * Drawing and text helpers: a word-wrapping paginator, a frame drawer built from clipped redraws
 * of one image, center helpers for images, and a soft-key label drawer. Only drawLabels uses the
 * width and height passed to the constructor; every other member is static.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

    public GraphicsUtil(int displayWidth, int displayHeight) {
        width = displayWidth;
        height = displayHeight;
    }

    /**
     * wrapText walks the characters and measures each word as the text from the last space up to
     * the current space. A newline, or a line that grows past the width limit, adds one line
     * height (font height + lineDiff). When the next line would pass maxHeight, it cuts a page at
     * lastSpacePos and rescans the remaining text from its start. Empty text throws, because
     * charAt(0) runs before any length check.
     */
    public static String[] wrapText(int maxWidth, int maxHeight, int lineDiff, String text, Font f) {
        StringBuffer availableText = new StringBuffer();
        // Each measured segment starts at the previous space and so includes it; the limit allows
        // one extra space width for that.
        int maxLineWidth = maxWidth + f.charWidth(' ');
        int lineCounter = 0;
        int i = 0;
        int currLineWidth = 0;
        int lastSpacePos = 0;
        int fontHeight = f.getHeight();
        int targetLineHeight = fontHeight + lineDiff;
        System.out.println("Page Text->" + text);
        availableText.append(text);
        Vector textPages = new Vector();
        do {
            char currentChar = availableText.charAt(i);
            if (currentChar == '\n') {
                // lineCounter holds accumulated pixel height, not a count of lines.
                if (lineCounter + targetLineHeight > maxHeight) {
                    // Even at a newline, the cut falls at the last recorded space. The delete also
                    // removes that space, and i = -1 makes the next i++ restart at 0. If
                    // lastSpacePos is 0, the page is empty and only the first character is
                    // dropped.
                    textPages.addElement(new String(availableText.toString().substring(0, lastSpacePos)));
                    availableText.delete(0, lastSpacePos + 1);
                    lastSpacePos = 0;
                    i = -1;
                    lineCounter = 0;
                } else {
                    lineCounter += targetLineHeight;
                }
                currLineWidth = 0;
            } else if (currentChar == ' ') {
                // After an overflow lastSpacePos is not advanced, so the next cut still falls at
                // the earlier space.
                currLineWidth += f.stringWidth(availableText.toString().substring(lastSpacePos, i));
                if (currLineWidth > maxLineWidth) {
                    if (lineCounter + targetLineHeight > maxHeight) {
                        textPages.addElement(new String(availableText.toString().substring(0, lastSpacePos)));
                        availableText.delete(0, lastSpacePos + 1);
                        lastSpacePos = 0;
                        i = -1;
                        lineCounter = 0;
                    } else {
                        lineCounter += targetLineHeight;
                    }
                    currLineWidth = 0;
                } else {
                    lastSpacePos = i;
                }
            }
            i++;
        } while (i != availableText.length());
        // The text left after the last cut always becomes the final page, so the result has at
        // least one entry.
        textPages.addElement(new String(availableText.toString().substring(0, availableText.length())));
        Enumeration e = textPages.elements();
        String contents[] = new String[textPages.size()];
        for (i = 0; e.hasMoreElements(); i++) {
            contents[i] = (String) e.nextElement();
        }

        return contents;
    }

    /**
     * Builds a frame from one image. Example for a 9x9 source: the corners
     * are 4x4, taken from source columns and rows 0-3 and 5-8. Source row 4 and column 4 are
     * repeated one pixel at a time along the edges. The interior is filled with shadowColor.
     */
    public static void drawNineSlice(Graphics g2d, Image sourceImage, int targetX, int targetY, int targetWidth, int targetHeight, int shadowColor) {
        int sliceWidth = sourceImage.getWidth();
        int sliceHeight = sourceImage.getHeight();
        // Halving by shift makes the corners 4x4 for a 9x9 image, leaving the middle row and
        // column for the edges.
        int halfSliceWidth = sliceWidth >> 1;
        int halfSliceHeight = sliceHeight >> 1;
        g2d.setClip(targetX, targetY, halfSliceWidth, halfSliceHeight);
        g2d.drawImage(sourceImage, targetX, targetY, Graphics.TOP | Graphics.LEFT);
        g2d.setClip((targetX + targetWidth) - halfSliceWidth, targetY, halfSliceWidth, halfSliceHeight);
        // The image is drawn 2 * half + 1 left of the right edge R, so the clip starting at R - 4
        // shows source columns 5 to 8 for a 9-wide image.
        g2d.drawImage(sourceImage, ((targetX + targetWidth) - halfSliceWidth) - halfSliceWidth - 1, targetY, Graphics.TOP | Graphics.LEFT);
        g2d.setClip(targetX, (targetY + targetHeight) - halfSliceHeight, halfSliceWidth, halfSliceHeight);
        g2d.drawImage(sourceImage, targetX, ((targetY + targetHeight) - halfSliceHeight) - halfSliceHeight - 1, Graphics.TOP | Graphics.LEFT);
        g2d.setClip((targetX + targetWidth) - halfSliceWidth, (targetY + targetHeight) - halfSliceHeight, halfSliceWidth, halfSliceHeight);
        g2d.drawImage(sourceImage, ((targetX + targetWidth) - halfSliceWidth) - halfSliceWidth - 1, ((targetY + targetHeight) - halfSliceHeight) - halfSliceHeight - 1, Graphics.TOP | Graphics.LEFT);

        int i;
        // Each pass draws the image shifted up by half, so the one-pixel-high clip at row targetY
        // + half + i always shows source row half. If the target is shorter than two corners, this
        // loop does not run.
        for (i = 0; i < targetHeight - halfSliceHeight - halfSliceHeight; i++) {
            g2d.setClip(targetX, (targetY + halfSliceHeight) + i, halfSliceWidth, 1);
            g2d.drawImage(sourceImage, targetX, ((targetY + halfSliceHeight) + i) - halfSliceHeight, Graphics.TOP | Graphics.LEFT);
        }

        for (i = 0; i < targetHeight - halfSliceHeight - halfSliceHeight; i++) {
            g2d.setClip((targetX + targetWidth) - halfSliceWidth, (targetY + halfSliceHeight) + i, halfSliceWidth, 1);
            g2d.drawImage(sourceImage, ((targetX + targetWidth) - halfSliceWidth) - halfSliceWidth - 1, ((targetY + halfSliceHeight) + i) - halfSliceHeight, Graphics.TOP | Graphics.LEFT);
        }

        for (i = 0; i < targetWidth - halfSliceWidth - halfSliceWidth; i++) {
            g2d.setClip((targetX + halfSliceWidth) + i, targetY, 1, halfSliceHeight);
            g2d.drawImage(sourceImage, ((targetX + halfSliceWidth) + i) - halfSliceWidth, targetY, Graphics.TOP | Graphics.LEFT);
        }

        for (i = 0; i < targetWidth - halfSliceWidth - halfSliceWidth; i++) {
            g2d.setClip((targetX + halfSliceWidth) + i, (targetY + targetHeight) - halfSliceHeight, 1, halfSliceHeight);
            g2d.drawImage(sourceImage, ((targetX + halfSliceWidth) + i) - halfSliceWidth, ((targetY + targetHeight) - halfSliceHeight) - halfSliceHeight - 1, Graphics.TOP | Graphics.LEFT);
        }

        // The clip stays set to the interior after this method returns, so later drawing is
        // confined to it until the caller resets the clip.
        g2d.setColor(shadowColor);
        g2d.setClip(targetX + halfSliceWidth, targetY + halfSliceHeight, targetWidth - halfSliceWidth - halfSliceWidth, targetHeight - halfSliceHeight - halfSliceHeight);
        g2d.fillRect(targetX + halfSliceWidth, targetY + halfSliceHeight, targetWidth - halfSliceWidth - halfSliceWidth, targetHeight - halfSliceHeight - halfSliceHeight);
    }

    /**
     * For width 9 this gives 3, and for width 10 it gives 4.
     */
    public static int getCenterX(Image img) {
        return (img.getWidth() >> 1) - 1;
    }

    public static int getCenterY(Image img) {
        return (img.getHeight() >> 1) - 1;
    }

    /**
     * This returns the middle entry of the row-major pixel array. A 3x3 image gives index 4, its
     * center, but a 4x4 image gives index 8, which is row 2, column 0.
     */
    public static int getCenterPixel(Image img) {
        int pixels[] = new int[img.getWidth() * img.getHeight()];
        img.getRGB(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return pixels[pixels.length >> 1];
    }

    /**
     * labels needs two non-null entries; an empty entry skips that side. The shadow is drawn
     * first, one pixel right and down, then the text on top.
     */
    public final void drawLabels(Graphics g2d, int marginX, int marginY, Font bodyFont, int textColor, int shadowColor, String labels[]) {
        g2d.setFont(bodyFont);
        // Resetting the clip to the stored size undoes any narrower clip left by earlier drawing,
        // such as drawNineSlice.
        g2d.setClip(0, 0, width, height);
        g2d.setColor(shadowColor);
        if (labels[0].length() > 0) {
            // Text bottoms sit at height - marginY - 7, with the shadow one pixel lower; for
            // example, height 320 and marginY 0 give 313 for the text and 314 for the shadow. Left
            // labels start at marginX + 5; right labels end at width - marginX - 5.
            g2d.drawString(labels[0], (marginX + 1) + 5, ((height - marginY) + 1) - 2 - 5, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (labels[1].length() > 0) {
            g2d.drawString(labels[1], ((width - marginX) + 1) - 5, ((height - marginY) + 1) - 2 - 5, Graphics.RIGHT | Graphics.BOTTOM);
        }
        g2d.setColor(textColor);
        if (labels[0].length() > 0) {
            g2d.drawString(labels[0], marginX + 5, (height - marginY) - 2 - 5, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (labels[1].length() > 0) {
            g2d.drawString(labels[1], (width - marginX) - 5, (height - marginY) - 2 - 5, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    private int width;
    private int height;
}
