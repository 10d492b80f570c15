package game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* A bitmap font: glyph characters and widths come from a resource, the glyphs are cut from one image strip. */
public final class BitmapFont {
	
    /** Font collection, stored as pairs of font ID string and font object. */
    private static Vector fonts = new Vector();
    
    /** Temporary buffer for the lines of a text being wrapped. */
    private static Vector wordBuffer = new Vector();

    /** Wrapped texts, stored as pairs of the source hash code string and the line array. */
    private static Vector wrapCache = new Vector();
        
	/** 
     * Font data.
     * 
     */
    private char glyphChars[] = null;
    private byte glyphWidths[] = null;
    /**
     * Shared by every font: the image strip holds the glyphs in the same order as glyphChars.
     */
    public static Image fontImage = null;

    /** Page arrow image. Its left and right halves hold the two arrows used for paged text. */
    private static Image arrowImage = null;
    
    /** Used index for the method. */
    private static short charIndex = 0;
    
    /** Used index for the method. */
    private static short glyphIndex = 0;

    /** Index of a glyph before the current one, while the current glyph's offset is summed. */
    private static short precedingGlyph = 0;

    /** X offset of the current glyph inside the font image. */
    private static short glyphOffset;

    /** Current position in the text being wrapped. */
    private static int wrapPos = 0;
    
    //First visible line of the current page
    private static short firstLine = 0;
    
    //Number of lines that should be shown on the current page (note that the last few pages may contain less then fixed number of lines).
    private static short noOfLines = 0;
    
    //Used index for the for loop in the method
    private static short lineIndex = 0;
    
    //Calculated number of pages for the "text to format and display" - will be set in the drawPagedText() method
    static short noOfPages = 0;
    
    //The current page: 0 means the first page
    private static short currentPage = 0;
    
    /** Storing a wrapped text (the last used) for better performance. */
    private static String[] wrappedText = null;
    
	/** Font ID for font buffering. */
	private static byte bufFID = -1;
	
	/** Font for buffering. */
	private static BitmapFont bufFont = null;    

    /** Loads a font. The resource holds the glyph count followed by each glyph's character and width;
     * the image holds all glyphs side by side. The font is registered under the ID 0.
     *
     * @return true if the font was loaded, false otherwise.
     */
 public static boolean loadFont(String ress, String btmp, byte fid) {
    
		 try 
		    {
		    // Resource lookup goes through the String class, so ress must be an absolute path
		    // starting with '/'.
		    InputStream in = ress.getClass().getResourceAsStream(ress);
    	    DataInputStream resources = new DataInputStream(in);		  

  		    // The count sizes both arrays; a truncated resource throws and the method returns
  		    // false with nothing registered.
  		    int charCount = resources.readInt();

   		    // Prepare font data
   		    BitmapFont f = new BitmapFont();
  		    f.glyphChars = new char[charCount];
   		    f.glyphWidths = new byte[charCount];

  		    // Load font glyphs
   		    for(int i = 0; i < charCount; i++)
   		    {
   		        f.glyphChars[i] = resources.readChar();
   		        f.glyphWidths[i] = resources.readByte();
   		    }
   		    resources.close();

 	        //Adding the font to our font collection
			fonts.addElement(0 + "");
            fonts.addElement(f);
            // Loading the image after registration means a missing image still leaves the font in
            // the collection, while the method reports false.
            fontImage = Image.createImage(btmp);

            return true;
		  }
		    catch (Exception ex) 
		    {
		    	return false;
		    }
    }

    /** Loads the arrow image used by the drawPagedText() method. Without it the page arrows are drawn as triangles.
     *
     * @param link - the resource of the image that should be used as the arrow image.
     */
    public static void loadArrowImage(String link) 
    {
        try
        {
           // Only the first successful load is kept; later calls with another link are ignored.
           if (arrowImage == null)
           {
                arrowImage = Image.createImage(link);
           }
        }
        catch (Exception e){}
    }
	
    /** Draws a text with the given font. Can only handle text without any linebreaks. The resource
     * for the font given as the font ID parameter must be created prior to calling this method.
     *
     * @param fid    - the font ID. Must match one of the available font IDs.
     * @param g - the graphics context on which the string is to be drawn.
     * @param text - the String that is to be drawn.
     * @param x - the x-coordinate of the drawn String.
     * @param y - the y-coordinate of the drawn String.
     */

    public static void drawText(byte fid, Graphics g, String text, int x, int y) {
        try 
        {
        	//Getting the correct font
            BitmapFont f = getFont(fid);

            if (f != null)
           {
                //Drawing each character of the passed String.
                for (charIndex = 0; charIndex < text.length(); charIndex++) 
                { 
                    // Characters missing from the font are skipped without advancing x.
                    glyphIndex = glyphIndexOf(fid, text.charAt(charIndex));
                    if(glyphIndex != -1) //If character is in font then only draw it.
                    {
                        
                    	//Now x-coordinate for the n-th character is the sum of all the widths from 0 up to n element of the array
                        glyphOffset = 0;
                        // The glyph's x offset is the sum of the widths before it; for widths 4,
                        // 6, 5 the third glyph starts at 10.
                        for (precedingGlyph = 0; precedingGlyph < glyphIndex; precedingGlyph++) {
                            glyphOffset += f.glyphWidths[precedingGlyph];
                        }
                        // Each glyph is cut at full image height, so all glyphs share the image
                        // height.
                        g.drawRegion(fontImage, glyphOffset, 0, f.glyphWidths[glyphIndex], fontImage.getHeight(), 0, x, y, 0);

                        //Move x-coordinate so that next char is not drawn on top of the current one
                        x += f.glyphWidths[glyphIndex];
                    }
                }
            }
        }
        catch (Exception e) 
        {
        }
    }

    /** Draws a centered text with the font 0. Can only handle text without any linebreaks.
     *
     * @param fid    - the font ID (not used, font 0 is drawn).
     * @param g - the graphics context on which the string is to be drawn.
     * @param text - the String that is to be drawn.
     * @param w - the width of the area on which the text is to be centered.
     * @param y - the height of the area on which the text is to be centered.
     */
    public static void drawTextCentered(byte fid, Graphics g, String text, int w, int y) {
        try 
        {
            // The y argument is treated as the area height: with height 100 and font height 12,
            // text is drawn at y 44.
            drawText((byte) 0, g, text, (w - textWidth((byte) 0, text)) / 2, (y - fontHeight((byte) 0)) / 2);
        }
        catch (Exception e) 
        {
        }
    }

    
    /** Wraps a given String so that the lines are not wider than the given width. Lines are only broken at spaces,
     * so a word wider than the limit stays on one line.
     * @param fid - the ID of the font that should be used on writing to the graphics context.
     * @param src - the source string to be wrapped.
     * @param lim - the maximum width of a line.
     * @return the wrapped lines, or null if the font is not available.
     */
    private static String[] wrapText(byte fid, String src, short lim) 
    {
    	String[] wrap = null;
    	
        //Checking if the given text was already wrapped, relying on the hash code of the text.
        int hash = src.hashCode();
        
        // The cache holds hash strings at even indexes and line arrays at the odd ones; two texts
        // with equal hash codes share one entry, and the cache never shrinks.
        for (short i = 0; i < wrapCache.size(); i += 2)
        {
            if (Integer.parseInt(wrapCache.elementAt(i).toString()) == hash) 
            {
                wrap = (String[])wrapCache.elementAt(i + 1);
                break;
            }
        }
        
        //If there's no cached info on a passed string, then determine the wrapped text and cache it
        if (wrap == null) 
        {
            try 
            {           	
                BitmapFont f = getFont(fid);

                if (f != null)
                {
                    String line = "";
                    wrapPos = 0;
                    int lineWidth = 0;

                    //Empty temporary String buffer
                    wordBuffer.removeAllElements();
                    
                    //Wrapping the passed String and adding the result to the buffer.
                    while (src.indexOf(' ', wrapPos) != -1)
                    {
                        // The word includes its trailing space, so line widths count the spaces
                        // between words.
                        lineWidth += textWidth(fid, src.substring(wrapPos, src.indexOf(' ', wrapPos) + 1));

                        if (lineWidth > lim) 
                        {
                            // After a break the new line's width restarts at the width of the word
                            // that overflowed.
                            lineWidth = textWidth(fid, src.substring(wrapPos, src.indexOf(' ', wrapPos) + 1));
                            
                            //The line is full: store it and start a new one with the current word.
                            wordBuffer.addElement(line.toString());
                            line = "";
                        }
                        
                        //Appending the current word to the line.
                        line = line + src.substring(wrapPos, src.indexOf(' ', wrapPos) + 1);
                        
                        // Advancing past the space; a text without spaces skips the loop and
                        // becomes a single line.
                        wrapPos = src.indexOf(' ', wrapPos) + 1;
                    }

                    //Processing the last part after the last space
                    wrapPos = wrapPos - 1;
                    
                    lineWidth += textWidth(fid, src.substring(wrapPos + 1));
                    
                    // If the final word overflows, the pending line and the word go on separate
                    // lines.
                    if (lineWidth > lim) 
                    {
                        wordBuffer.addElement(line.toString());
                        wordBuffer.addElement(src.substring(wrapPos + 1));
                    }
                    else 
                    {
                        line = line + src.substring(wrapPos + 1);
                        wordBuffer.addElement(line.toString());
                    }
                    
                    //Building a string array from the wrapped strings in the buffer for easy access and storing them in the cache
                    wrap = new String[wordBuffer.size()];
                    
                    for (short i = 0; i < wordBuffer.size(); i++) 
                    {
                    	wrap[i] = wordBuffer.elementAt(i).toString();
                    }                                        
                    
                    //Storing the hashcode of the wrapped text (to relate it to the wrapped text)
                    wrapCache.addElement(src.hashCode() + "");
                    // The cached array is shared; callers must not change its elements.
                    wrapCache.addElement(wrap);
                    
                    //Deleting buffered texts
                    wordBuffer.removeAllElements();
                 }
            }
            catch (Exception e) {
            }
        }
         return wrap;
    } 
    
    /** Draws a given text with the font 0 on a given canvas, with paging if needed.
     * The page is changed with the changePage() method.
     *
     * @param g - the graphics context on which the string is to be drawn.
     * @param fid - the font ID (not used, font 0 is drawn).
     * @param t - the source text to be drawn
     * @param x - the x-coordinate of the leftmost point where the column is to be drawn.
     * @param y - the y-coordinate of the topmost point where the column is to be drawn.
     * @param w - the width of the column.
     * @param h - the height of the column.
     * 
     */
    public static void drawPagedText(Graphics g, byte fid, String t, short x, short y, short w, short h) 
    {
        //Wraps the given text; another text than the last one starts on its first page
        String[] previousText = wrappedText;
        wrappedText = wrapText((byte) 0, t, w);
        if (wrappedText != previousText)
            currentPage = 0;
        
        //Calculate the number of lines that should be shown on a page (due to the given constraints)
        noOfLines = (short) (h / fontHeight((byte) 0));
        
        //Checking to be sure that we don't have less lines on the text than what would fill the drawn area.
        noOfLines = noOfLines <= wrappedText.length ? noOfLines : (short) wrappedText.length;

        //Calculate number of pages for the "text to format and display"
        noOfPages = (short) (wrappedText.length / noOfLines + (wrappedText.length % noOfLines != 0 ? 1 : 0));
        
        //A shorter last page shows only the lines that remain
        if (currentPage == noOfPages - 1 && wrappedText.length % noOfLines != 0) 
        {
        	// For 10 lines and 4 per page the last page starts at line 8 and shows lines 8 and 9.
        	noOfLines += (short) (wrappedText.length - noOfLines * (currentPage + 1));
        	firstLine = (short) (wrappedText.length - noOfLines);
        }
        else 
        {
            // currentPage persists across calls while the same text is shown.
            firstLine = (short) (currentPage * noOfLines);
        }

        //Size of the triangle arrows
        byte dL = 5;
        
        //If there is only one page we do not need to draw the arrow
        if (noOfPages != 1) {
            g.setColor(255, 0, 0);

            //Drawing the arrow that navigates the pages. Uses the arrow image if loaded, otherwise draws triangles.
            if (arrowImage != null) 
            {
                //First page: the right half at the top; last page: the left half at the bottom; otherwise both.
                if (currentPage == 0) 
                {
                	// The arrow is centred vertically on the column, and the block starts at the
                	// centre minus half the block height.
                	g.drawRegion(arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, x + w - arrowImage.getWidth() / 2, y + arrowImage.getHeight() / 2, 0);
                }
                else if (currentPage == noOfPages - 1)
                {
                	g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, x + w - arrowImage.getWidth() / 2, y + h - arrowImage.getHeight(), 0);
                }
                else 
                {
                	g.drawRegion(arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, x + w - arrowImage.getWidth() / 2, y + arrowImage.getHeight() / 2, 0);
                	g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, x + w - arrowImage.getWidth() / 2, y + h - arrowImage.getHeight(), 0);
                }
            }
            else {
                //since image was not available, we were drawing the page-navigating arrow as a triangle
                if (currentPage == 0) 
                {
                	// Down-pointing triangle near the top right, outside the column by up to dL
                	// pixels.
                	g.fillTriangle(x + w + dL * 2 - dL - dL, y + dL * 2, x + w + dL * 2 - dL, y + dL, x + w + dL * 2 - dL - dL - dL, y + dL);
                }
                else if (currentPage == noOfPages - 1) 
                {
                	g.fillTriangle(x + w + dL * 2 - dL - dL, y + h - dL - dL, x + dL * 2 + w - dL, y + h - dL, x + w + dL * 2 - dL - dL - dL, y + h - dL);
                }
                else {
                	g.fillTriangle(x + w + dL * 2 - dL - dL, y + h - dL - dL, x + w + dL * 2 - dL, y + h - dL, x + w + dL * 2 - dL - dL - dL, y + h - dL);
                	g.fillTriangle(x + w + dL * 2 - dL - dL, y + dL * 2, x + w + dL * 2 - dL, y + dL, x + w + dL * 2 - dL - dL - dL, y + dL);
                }
            }
        }
        
        //Setting y-coordinate of the first line in the drawing page.
        short top = (short) (y + (short) (h / 2 - noOfLines * fontHeight((byte) 0) / 2));

        //Drawing each line on the current page of the given Text at correct position on the graphics.
        for (lineIndex = firstLine; lineIndex < firstLine + noOfLines; lineIndex++)
        {
            String line = wrappedText[lineIndex];
            int lineY = top + fontHeight((byte) 0) * (lineIndex - firstLine);
            try 
            {
            	// Each line is centred horizontally within the column width.
            	drawText((byte) 0, g, line, x + (w - textWidth((byte) 0, line)) / 2, lineY);
            }
            catch (Exception e) 
            {
            }
        }
    }

    /** Returns the width of the given string for the given font id.
     *
     * @param fid    - the font ID. Must match one of the available font IDs.
     * @param str - the String that is to be measured.
     * @return - the width of the passed String, or -1 if the method
     *            cannot proceed, otherwise if exception occurred -2
     */
    public static short textWidth(byte fid, String str) {
        try {
            BitmapFont f = getFont(fid);

            if (f == null)
                return -1;
            else {
                short width = 0;

                // Characters missing from the font add no width; the inner loop exits on the first
                // match.
                for (int i = 0; i < str.length(); i++) {
                    for (int j = 0; j < f.glyphChars.length; j++) {
                        if (str.charAt(i) == f.glyphChars[j]) {
                            // The sum is kept in a short, so very long texts can overflow it.
                            width += f.glyphWidths[j];
                            j = f.glyphChars.length;
                        }
                    }
                }

                return width;
            }
        }
        catch (Exception e) 
        {
            return -2;
        }
    }

    /** Returns the height of the font with the given font ID.
     *
     * @param fid - the font ID. Must match one of the available font IDs.
     *
     * @return - The height of the font with the given font ID, or -1 if the method
     *            cannot proceed, -2 if exception occurred
     */
    public static short fontHeight(byte fid) {
        try {

            BitmapFont f = getFont(fid);

            if (f == null)
                return -1;
            else {

            	// Every font uses the shared image height.
            	return (short) fontImage.getHeight();
            }
        }
        catch (Exception e) 
        {
            return -2;
        }
    }

    /** A method to determine the index in the glyphChars array, its corresponding glyph is required.
     *
     * @param fid - the font ID. Must match one of the available font IDs.
     * @param chr - the character whose glyph is required.
     * @return the index of the required glyph, or -1 if a problem occurred.
     */
    private static short glyphIndexOf(byte fid, char chr) {
    	
        try 
        {
            BitmapFont f = getFont(fid);

            if (f != null) 
            {
                for (short i = 0; i < f.glyphChars.length; i++)
                {
                    if (chr == f.glyphChars[i])
                    	return i;
                }
                return -1;
            }
            return -1;
        }
        catch (Exception e) 
        {
            return -1;
        }
    }

    /** Returns a font object by a given font ID.
     *
     * @param fid - the font ID that is needed to be found.
     * @return the font object if any found with the given id or null if the method cannot proceed.
     */
    private static BitmapFont getFont(byte fid) {
    	
        try {
            // The last looked-up ID is cached, including a miss, so a lookup before loading caches
            // null until another ID is queried.
            if (bufFID == fid) {
                return bufFont;
            }
            else {
                BitmapFont f = null;

                for (int i = 0; i < fonts.size() / 2; i++)
                {
                    // IDs sit at even indexes and fonts at the following odd ones.
                    if (Byte.parseByte(fonts.elementAt(i << 1).toString()) == fid) 
                    {
                        f = (BitmapFont)fonts.elementAt((i << 1) + 1);
                        i = fonts.size() / 2;
                    }
                }

                bufFID = fid;
                bufFont = f;
                return f;
            }
        }
        catch (Exception e) 
        {
            return null;
        }
    }
    
    /** Changes the page of the paged text.
     * 
     * @param dir - 1 for the next page (does nothing on the last page), 2 for the previous page
     *              (does nothing on the first page); any other value does nothing.
     */
    public static void changePage(byte dir) 
    {
    	switch (dir) 
    	{
    		case 1:
    		if (currentPage < noOfPages - 1) 
    		{
    			currentPage++;
    		}
    		break;
    		
    		case 2:
    		if (currentPage != 0) 
    		{
    			currentPage--;
    		}
    		break;
    	}
    }
}
