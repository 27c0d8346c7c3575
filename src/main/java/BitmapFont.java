/*
 * Draws text from a font asset made of 6-byte glyph records followed by a PNG that holds every
 * glyph. The constructor reads the records into charxy by character code and decodes the image.
 * drawString checks the anchor, gets the width from measureWidth, moves the origin and hands off
 * to drawGlyphs. drawGlyphs clips to each glyph's cell, draws the whole image shifted so only that
 * glyph shows, and restores the caller's clip at the end.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	private Image fontImage;
	/**
	 * Indexed by character code 0 to 255, and null for codes the asset does not define. Each entry
	 * holds the glyph's x and y in the image, its width, its height, and a vertical offset added
	 * to the drawing y.
	 */
	private int[][] charxy;
	/**
	 * Also serves as the line height for BOTTOM and VCENTER anchoring.
	 */
	private int spaceWidth;
	
	private int letterSpacing      = 1;
	
	private BitmapFont(String bitmapFontAsset, int spaceWidth) {
		try {
			this.spaceWidth = spaceWidth;
			int n = 0;
			InputStream is = getClass().getResourceAsStream(bitmapFontAsset);
			if (is == null) {
				throw new IOException();
			}

			// Read the whole font file, to the end of the stream
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			try {
				byte[] chunk = new byte[512];
				for (int got; (got = is.read(chunk)) != -1;)
					file.write(chunk, 0, got);
			} catch (IOException eIO) {
				eIO.printStackTrace();
			}
			byte[] data = file.toByteArray();
			int len = data.length;

			if (is != null)
				try {
					is.close();
				} catch (IOException eIO) {
					eIO.printStackTrace();
				}

			charxy = new int[256][];

			// 6-byte glyph entries precede the PNG signature
			while ((data[n] & 0xff) != 137 || (data[n+1] & 0xff) != 80 || (data[n+2] & 0xff) != 78 || (data[n+3] & 0xff) != 71) {
				// Record layout is code, x, y, width, height, offset; a code given twice keeps its
				// last record.
				int c = data[n] & 0xff;
				charxy[c] = new int[5];
				charxy[c][0] = data[n+1] & 0xff;
				charxy[c][1] = data[n+2] & 0xff;
				charxy[c][2] = data[n+3] & 0xff;
				charxy[c][3] = data[n+4] & 0xff;
				charxy[c][4] = data[n+5] & 0xff;
				n += 6;
			}

			byte[] pngData = new byte[len - n];
			System.arraycopy(data, n, pngData, 0, len - n);

			fontImage = Image.createImage(pngData, 0, pngData.length);
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	public static BitmapFont create(String bitmapFontAsset, int spaceWidth) {
	   return new BitmapFont(bitmapFontAsset, spaceWidth);
	}
	
	public final void drawString(Graphics g, String s, int x, int y, int anchor) {
	   try {
		   // construct anchor
		   final int hAnchor = anchor & (Graphics.RIGHT | Graphics.HCENTER | Graphics.LEFT);
		   final int vAnchor = anchor & (Graphics.BOTTOM | Graphics.VCENTER | Graphics.TOP);
			// Exactly one horizontal and one vertical bit must be set, so 0, LEFT|RIGHT or a
			// BASELINE anchor throws and nothing is drawn.
			switch (hAnchor) {
			case Graphics.LEFT:
			case Graphics.RIGHT:
			case Graphics.HCENTER:
				break;
			default:
				throw new IllegalArgumentException();
			}
			switch (vAnchor) {
			case Graphics.TOP:
			case Graphics.BOTTOM:
			case Graphics.VCENTER:
				break;
			default:
				throw new IllegalArgumentException();
			}
			
			int offsetX = 0;
			int strWidth = measureWidth(s);
			if ((anchor & Graphics.RIGHT) != 0)
				offsetX = -strWidth;
			else if ((anchor & Graphics.HCENTER) != 0)
				offsetX = -(strWidth >> 1);
			x += offsetX;

			int offsetY = 0;
			int lineHeight = spaceWidth;
			// With spaceWidth 8, BOTTOM lifts y by 8 and VCENTER by 4; HCENTER with a string width
			// of 41 moves x left by 20.
			if ((anchor & Graphics.BOTTOM) != 0)
				offsetY = - lineHeight;
			else if ((anchor & Graphics.VCENTER) != 0)
				offsetY = - (lineHeight >> 1);
			y += offsetY;
			drawGlyphs(g, s, x, y, letterSpacing);
		} catch (IllegalArgumentException e) {
			
			// Bad anchors and a null string end the call here with nothing drawn.
			return;
		} catch (NullPointerException e) {
			
			return;
		}
	}

	private void drawGlyphs(Graphics g, String s, int x, int y, int spacing) {
	   int tx = 0;
	 
	   final int[] prevClip = new int[4];
	   prevClip[0] = g.getClipX();
	   prevClip[1] = g.getClipY();
	   prevClip[2] = g.getClipWidth();
	   prevClip[3] = g.getClipHeight();
	   for (int i = 0; i < s.length(); i++) {
		   try {
			   int ch = s.charAt(i) & 0x7fffffff;
			   if (ch > 255) {
				   if (ch == 0x00002019)
					   ch = 0x00000027;
				   else if (ch == 8211)// 8211 is an en dash, drawn as a hyphen
					   ch = 0x0000002D;
				   else if (ch == 8220)
					   ch = 0x00000022;
				   else if (ch == 8221)
					   ch = 0x00000022;
				   else
					   continue;
			   }
			   final int clipX = prevClip[0];
			   final int clipY = prevClip[1];
			   final int clipWidth = prevClip[2];
			   final int clipHeight = prevClip[3];
			   final int glyphY = y + charxy[ch][4];
			   final int glyphWidth = charxy[ch][2];
			   final int glyphHeight = charxy[ch][3];
			   
				   // intersect the previous clip with the glyph's cell
				   final int[] newClip = new int[4];
				   final int clipRightX = clipX + clipWidth;
				   final int clipBottomY = clipY + clipHeight;
				   final int sliceRightX = x + tx + glyphWidth;
				   final int sliceBottomY = glyphY + glyphHeight;
				   // The new clip is the overlap of the glyph's cell and the caller's clip, so
				   // glyphs stay inside the area the caller limited.
				   newClip[0] = clipX > x + tx ? clipX : x + tx;
				   newClip[1] = clipY > glyphY ? clipY : glyphY;
				   newClip[2] = clipRightX < sliceRightX ? clipRightX : sliceRightX;
				   newClip[2] -= newClip[0];
				   newClip[3] = clipBottomY < sliceBottomY ? clipBottomY : sliceBottomY;
				   newClip[3] -= newClip[1];
				   
				   g.setClip(newClip[0], newClip[1], newClip[2], newClip[3]);
				   // Shifting by the glyph's image x and y puts its rectangle on the cell, and the
				   // rest of the image falls outside the clip.
				   g.drawImage(fontImage, x + tx - charxy[ch][0], y - charxy[ch][1] + charxy[ch][4], Graphics.TOP | Graphics.LEFT);
		
				// Move to next glyph X position
				tx += charxy[ch][2] + spacing;
				// Spaces advance 3 extra pixels beyond their glyph width.
				if (ch == 32)
					tx += 3;
		   }catch(NullPointerException eP)
		   {
			   // A code with no record makes charxy[ch] null, so the lookup throws; the character
			   // is reported and skipped, and tx stays put.
			   System.out.println("'" + s.charAt(i) + "'" + "(" + i + ")"+ " cannot be found in the font.");
		   }
	    }
		
	  
	    g.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
	}

	private int measureWidth(String text) {
		int width = 0;
		for (int k = 0; k < text.length(); k++) {
			try {
				int ch = text.charAt(k) & 0x7fffffff;
				// as drawGlyphs draws it: curly quotes and the en dash as their plain forms, other characters past 255 skipped
				if (ch > 255)
					ch = ch == 0x00002019 ? 0x00000027 : ch == 8211 ? 0x0000002D : ch == 8220 || ch == 8221 ? 0x00000022 : -1;
				if (ch < 0)
					continue;
				// A space counts 3 pixels here whatever its glyph width, and a missing glyph adds
				// nothing. Example: glyphs 5 and 6 wide with letterSpacing 1 give (5+1)+(6+1)-1 =
				// 12, and an empty string gives -1.
				if(ch == ' ')
					width += 3 + letterSpacing;
				else
					width += charxy[ch][2] + letterSpacing;
			}catch(NullPointerException ePo)
			{}
		}
		return width - letterSpacing;
	}

	// Lets checked exceptions from loading escape undeclared
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the cast is erased, so the
		// original throwable is thrown unchanged; the return type only lets callers write throw.
		throw (T) thrown;
	}

}
