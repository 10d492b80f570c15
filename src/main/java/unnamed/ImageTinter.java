/*
 * Recolours an image by turning each pixel's RGB into HSL in 16.16 fixed point, adding hue,
 * saturation and lightness offsets, and turning the result back into RGB while keeping the pixel's
 * alpha byte. applyTint scales the offsets once, then does both conversions per pixel, calling
 * interpolate for each channel on the way back; the kept FixedMath instance supplies fullCircle.
 * clearWhitePixels is a separate static step that makes opaque white pixels fully transparent.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// Colour values are 16.16 fixed point: 65536 stands for 1.0, 32768 for 0.5.
public final class ImageTinter {
	
	private FixedMath math = null;
	
	/**
	 * A null helper is replaced by a fresh FixedMath, so math is never null after construction.
	 */
	public ImageTinter(FixedMath math) {
		this.math = math;
		if (this.math == null) {
			this.math = new FixedMath();
		}
	}
	
	public final Image applyTint(Image src, int deltaHue, int deltaLightness, int deltaSaturation) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] rgb = new int[width * height];
		// The scan length equals the width, so pixel (x, y) lands at index y * width + x.
		src.getRGB(rgb, 0, width, 0, 0, width, height);		
	  
		int backgroundRed = 0;
		int backgroundGreen = 0;
		int backgroundBlue = 0;
		
		// The hue shift comes in degrees, lightness and saturation in percent: a saturation of 15 is
		// 15 / 100 = 0.15, which is about 9830 in fixed point.
		deltaHue = FixedMath.divide(FixedMath.toFixed(deltaHue), math.fullCircle);
		deltaLightness = FixedMath.divide(FixedMath.toFixed(deltaLightness), FixedMath.toFixed(100));
		deltaSaturation = FixedMath.divide(FixedMath.toFixed(deltaSaturation), FixedMath.toFixed(100));
		
		// Pixels equal to 0x00000000 are skipped and keep that value.
		for (int i = rgb.length; --i >= 0; ) {
			if (rgb[i] != 0x00000000) {
				int[] hsl = new int[3];
				
				final int channelMax = FixedMath.toFixed(255);
				// Each 8-bit channel becomes a fraction of 1.0, so 255 maps to 65536.
				int fixedRed = FixedMath.divide(FixedMath.toFixed((rgb[i] >> 16) & 0xff), channelMax);
				int fixedGreen = FixedMath.divide(FixedMath.toFixed((rgb[i] >> 8) & 0xff), channelMax);
				int fixedBlue = FixedMath.divide(FixedMath.toFixed((rgb[i] >> 00) & 0xff), channelMax);
				// Only the alpha byte is kept here; the new colour bits are OR-ed in at the end.
				rgb[i] = (rgb[i] & 0xff000000);

        // rgb to hsl
        int h, s, l;
        
        int r = fixedRed;
        int g = fixedGreen;
        int b = fixedBlue;
        
        int max = FixedMath.max(r, FixedMath.max(g, b));
        int min = FixedMath.min(r, FixedMath.min(g, b));
        h = 0;
        
        int c = max - min;
        // For pure red, max is 65536 and min is 0, so l = 32768.
        l = (max + min) >> 1;
        if (c == 0) {
        	s = 0;
          h = 0;
        } else {
        	// The divisor depends on whether l is below one half. Pure red has l = 32768, so it
        	// takes the second branch: s = 65536 / (131072 - 65536) = 1.0.
        	if (l < 32768) {
        		s = FixedMath.divide(c, max + min);
        	} else {
        		s = FixedMath.divide(c, FixedMath.toFixed(2) - max - min);
          }
          int fixedSix = FixedMath.toFixed(6);
          // Each value is that channel's distance from max, divided by six and by c, plus one
          // half. The half cancels in the differences below, which leaves the hue offset in sixths
          // of a turn; for pure red gc equals bc, so h = 0.
          int rc = FixedMath.divide(FixedMath.divide((max - r) , fixedSix) + (c >> 1), c);
          int gc = FixedMath.divide(FixedMath.divide((max - g) , fixedSix) + (c >> 1), c);
          int bc = FixedMath.divide(FixedMath.divide((max - b) , fixedSix) + (c >> 1), c);
          if (r == max) {
          	h = bc - gc;
          } else if (g == max) {
          	h = FixedMath.divide(65536, FixedMath.toFixed(3)) + rc - bc;
          } else if (b == max) {
          	h = FixedMath.divide(FixedMath.toFixed(2), FixedMath.toFixed(3)) + gc - rc;  
          }
          if (h < 0) {
          	h += 65536;
          }
          if (h > 65536) {
          	h -= 65536;
          }
        }
        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;
        // end of rgb to hsl
        
        // add to hue, saturation and lightness
        hsl[0] += deltaHue;
        hsl[1] += deltaSaturation;
        hsl[2] += deltaLightness;
        
        // wrap the hue and clamp saturation and lightness to 0..1
        if (hsl[0] > 65536) {
        	hsl[0] -= 65536;
        }
        if (hsl[0] < 0) {
        	hsl[0] += 65536;
        }
        
        if (hsl[1] > 65536) {
        	hsl[1] = 65536;
        }
        if (hsl[1] < 0) {
        	hsl[1] = 0;
        }
        
        if (hsl[2] > 65536) {
        	hsl[2] = 65536;
        }
        if (hsl[2] < 0) {
        	hsl[2] = 0;
        }
      	// end of wrapping and clamping
        
        // hsl to rgb
        if (hsl[2] == 0) {
        	
        	// Zero lightness gives black whatever the hue and saturation.
        	fixedRed = hsl[2];
        	fixedGreen = hsl[2];
        	fixedBlue = hsl[2];
        	
        } else {
          int temp1;
          
          if (hsl[2] < 32768) {
          	// temp1 is the upper helper value and temp2 = 2l - temp1 the lower one. For pure red,
          	// temp1 = 0.5 + 1 - 0.5 = 65536 and temp2 = 0.
          	temp1 = FixedMath.multiply(hsl[2], 65536 + hsl[1]);
          } else {
          	temp1 = (hsl[2] + hsl[1]) - FixedMath.multiply(hsl[2], hsl[1]);
          }
          int temp2 = (hsl[2] << 1) - temp1;
          
          int hk = hsl[0];
          int fixedThird = FixedMath.divide(65536, FixedMath.toFixed(3));
          
          // The channels sample the hue circle a third of a turn apart; interpolate wraps samples
          // that fall outside 0..1.
          int temp3r = hk + fixedThird;
          int temp3g = hk;
          int temp3b = hk - fixedThird;
          
          fixedRed = interpolate(temp2, temp1, temp3r);
          fixedGreen = interpolate(temp2, temp1, temp3g);
          fixedBlue = interpolate(temp2, temp1, temp3b);
        }
        
        // For pure red, fixedRed = 65536 becomes 255 in bits 16 to 23, while green and blue become
        // 0.
        rgb[i] |= (FixedMath.toInt(FixedMath.multiply(channelMax, fixedRed)) << 16 & 0xff0000 | 
        		       FixedMath.toInt(FixedMath.multiply(channelMax, fixedGreen)) <<  8 & 0x00ff00 | 
        		       FixedMath.toInt(FixedMath.multiply(channelMax, fixedBlue)) & 0x0000ff);
      }
    }
		
		// Alpha processing is on, so the kept alpha bytes take effect.
		return Image.createRGBImage(rgb, width, height, true);
	}
	
	// One RGB component from the HSL helper values t1 and t2 and the shifted hue t3.
	private final int interpolate(int t1, int t2, int t3) {
		if (t3 < 0) {
    	t3 += 65536;
    }
    
    if (t3 > 65536) {
    	t3 -= 65536;
    }
    
    int fixedSix = FixedMath.toFixed(6);
    
    // Four hue ranges: below 1/6 the value rises from t1 to t2, below 1/2 it stays at t2, below
    // 2/3 it falls back, and otherwise it is t1. The red sample of pure red, t3 = 1/3, lands in
    // the flat range and returns t2 = 65536.
    if (FixedMath.multiply(fixedSix, t3) < 65536) {
    	return t1 + FixedMath.multiply(FixedMath.multiply(t2 - t1, fixedSix), t3);
    }
    
    if ((t3 << 1) < 65536) {
    	return t2;
    }
    
    if (FixedMath.multiply(FixedMath.toFixed(3), t3) < FixedMath.toFixed(2)) {
    	return t1 + FixedMath.multiply(t2 - t1, FixedMath.multiply(FixedMath.divide(FixedMath.toFixed(2), FixedMath.toFixed(3)) - t3, fixedSix));
    }
    
    return t1;
	}
	
	public final static Image clearWhitePixels(Image src, int width, int height) {
		
		// The width and height arguments are replaced by the image's own size.
		width = src.getWidth();
		height = src.getHeight();
		
		int rgb[] = new int[width * height];
		
		src.getRGB(rgb, 0, width, 0, 0, width, height);
		
		for(int i = rgb.length; --i >= 0; ){
			// Only exactly opaque white becomes transparent; near-white pixels are left unchanged.
			if(rgb[i] == 0xffffffff)
				rgb[i] = 0x00000000;
		}
		
		return Image.createRGBImage(rgb, width, height, true);
	}
}
