/*
 * Draws text centred on x from a bitmap font image by clipping the Graphics to one glyph cell at a
 * time and drawing the whole image shifted so the wanted glyph lands in that cell. drawUpperText
 * uppercases its input and looks glyphs up in the upperWidths/upperOffsets tables. drawLowerText
 * combines the lowerWidths/lowerOffsets tables with a fixed 6-pixel grid and per-symbol columns.
 * Both methods first measure the string to find the left edge, then walk it again to draw, and
 * finally restore the caller's clip. The shared metric fields stay zero until resetMetrics runs,
 * so it has to be called before drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont2 {
    /**
     * Advance that drawUpperText uses for any character without a glyph, space included;
     * measurement also uses it for every non-letter.
     */
    private static int spaceWidth;
    /**
     * Height of the clip cell for upper-case glyphs; while it is zero the cell is empty and no
     * glyph shows.
     */
    private static int glyphHeight;
    /**
     * Gap added after every character in drawUpperText, and counted (length − 1) times when either
     * method measures.
     */
    private static int letterSpacing;

    // Widths of the capitals A-Z, followed by digits and symbols
    private static int[] upperWidths = new int[]{6, 6, 6, 6, 6, 6, 6, 6, 5, 3, 5, 5, 7, 5, 6, 6, 6, 6, 6, 5, 6, 6, 7, 7, 7, 7, 5, 1, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};

    // Horizontal positions of the glyphs in the font image
    private static int[] upperOffsets = {
            0,
            6,
            12,
            18,
            24,
            30,
            36,
            42,
            48,
            53,
            56,
            61,
            66,
            73,
            78,
            84,
            90,
            96,
            102,
            108,
            113,
            119,
            125,
            132,
            139,
            146,
            0,
            5,
            6,
            11,
            16,
            21,
            26,
            31,
            36,
            41,
            46,
            51,
            56,
            61,
            66,
            71,
            76
    };

    /**
     * Left column of each lower-case glyph a–z in the band drawn at y − 30, indexed by c − 97;
     * e.g. 'c' starts at column 12.
     */
    private static int[] lowerOffsets = new int[]{0, 6, 12, 18, 24, 30, 34, 40, 46, 49, 52, 58, 62, 69, 74, 80, 86, 92, 96, 101, 105, 110, 116, 123, 129, 135};
    /**
     * Serves as both the clip width and the advance; each lowerOffsets[i] + lowerWidths[i] equals
     * lowerOffsets[i + 1], so the glyphs sit edge to edge in the image.
     */
    private static int[] lowerWidths = new int[]{6, 6, 6, 6, 6, 4, 6, 6, 3, 3, 6, 4, 7, 5, 6, 6, 6, 4, 5, 4, 5, 6, 7, 6, 6, 6};


    /**
     * Values read by drawUpperText on every call; drawLowerText reads only letterSpacing.
     */
    static void resetMetrics() {
        spaceWidth = 6;
        glyphHeight = 7;
        letterSpacing = 1;
    }

    static void drawUpperText(Graphics gr, String s, int x, int y, int w, int h, Image image) {
        // Save the caller's clip so each glyph clip can be intersected with it, and so it can be
        // restored at the end.
        int cx = gr.getClipX();
        int cy = gr.getClipY();
        int cw = gr.getClipWidth();
        int ch = gr.getClipHeight();
        int textWidth = 0;
        // Measurement gives only A–Z their table widths; digits and symbols count as spaceWidth
        // here, although the drawing loop advances them by their table widths.
        String measured = s.toUpperCase();
        for (int i = 0; i < measured.length(); ++i) {
            char c = measured.charAt(i);
            if (c >= 65 && c <= 90) {
                textWidth += upperWidths[c - 65];
                continue;
            }
            textWidth += spaceWidth;
        }
        // An empty string adds −1 here, and −1 / 2 is 0 in integer division, so sx is just x and
        // the loop draws nothing.
        textWidth += (measured.length() - 1) * letterSpacing;
        int sx = x - textWidth / 2;
        String upper = s.toUpperCase();
        for (int i = 0; i < upper.length(); ++i) {
            char c = upper.charAt(i);
            if (c >= 65 && c <= 90) {
                int index = c - 65;
                // The cell spans sx to sx + width and is glyphHeight rows tall; drawing the image
                // at sx − offset puts the glyph's first column on sx. E.g. 'C' is index 2, offset
                // 12, width 6, so columns 12–17 of the image show.
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, upperWidths[index], glyphHeight));
                gr.drawImage(image, sx - upperOffsets[index], y, Graphics.TOP | Graphics.LEFT);
                sx += upperWidths[index];
            } else if (c > 47 && c < 58) {
                // '0'..'9' (48..57) map to entries 26..35, where the offsets restart at 0; e.g.
                // '1' gives index 27, offset 5, width 1. Raising the image by 8 puts the rows that
                // start 8 down in the image into the cell.
                int index = c - 22;
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, upperWidths[index], glyphHeight));
                gr.drawImage(image, sx - upperOffsets[index], y - 8, Graphics.TOP | Graphics.LEFT);
                sx += upperWidths[index];
            } else if (c == 37) {
                // The symbols use fixed entries after the digits: 36 for %, then 38–42 for . + - ?
                // !, all drawn at y like the letters.
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, upperWidths[36], glyphHeight));
                gr.drawImage(image, sx - upperOffsets[36], y, Graphics.TOP | Graphics.LEFT);
                sx += upperWidths[36];
            } else if (c == 46) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, upperWidths[38], glyphHeight));
                gr.drawImage(image, sx - upperOffsets[38], y, Graphics.TOP | Graphics.LEFT);
                sx += upperWidths[38];
            } else if (c == 43) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, upperWidths[39], glyphHeight));
                gr.drawImage(image, sx - upperOffsets[39], y, Graphics.TOP | Graphics.LEFT);
                sx += upperWidths[39];
            } else if (c == 45) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, upperWidths[40], glyphHeight));
                gr.drawImage(image, sx - upperOffsets[40], y, Graphics.TOP | Graphics.LEFT);
                sx += upperWidths[40];
            } else if (c == 63) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, upperWidths[41], glyphHeight));
                gr.drawImage(image, sx - upperOffsets[41], y, Graphics.TOP | Graphics.LEFT);
                sx += upperWidths[41];
            } else if (c == 33) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, upperWidths[42], glyphHeight));
                gr.drawImage(image, sx - upperOffsets[42], y, Graphics.TOP | Graphics.LEFT);
                sx += upperWidths[42];
            } else {
                sx += spaceWidth;
            }
            // The spacing follows every character, including those that draw nothing.
            sx += letterSpacing;
        }
        // Each glyph step narrowed the clip, so put the saved one back.
        gr.setClip(cx, cy, cw, ch);
    }

    /**
     * Centres s on x without changing its case. Digits and capitals come from a 6-pixel grid
     * (glyph n at column 6n), lower case from the tables, and each listed symbol from its own
     * column in the band 20 rows down.
     */
    static void drawLowerText(Graphics gr, String s, int x, int y, int w, Image image) {
        int cx = gr.getClipX();
        int cy = gr.getClipY();
        int cw = gr.getClipWidth();
        int ch = gr.getClipHeight();
        int textWidth = 0;
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            // The measured width is the table width for lower case, 3 for a space and 5 for
            // anything else. The drawing loop advances most digits, capitals and symbols by 6.
            if (c >= 97 && c <= 122) {
                textWidth += lowerWidths[c - 97];
                continue;
            }
            if (c == 32) {
                textWidth += 3;
                continue;
            }
            textWidth += 5;
        }
        textWidth += (s.length() - 1) * letterSpacing;
        int sx = x - textWidth / 2;
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            // The digit '0' + n sits at column 6n of the band 10 rows down; e.g. '3' draws the
            // image at sx − 18, y − 10. Anchor 0 is treated as TOP | LEFT.
            if (c < 58 && c > 47) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - (c - 48) * 6, y - 10, 0);
                sx += 6;
            } else if (c > 64 && c < 91) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                // Capitals use the same grid in the top band; e.g. 'B' draws the image at sx − 6.
                gr.drawImage(image, sx - (c - 65) * 6, y, 0);
                sx += 6;
            } else if (c > 96 && c < 123) {
                int index = c - 97;
                // Lower-case cells are 12 rows tall, and the pen moves by width plus
                // letterSpacing; no other branch in this loop adds letterSpacing.
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, lowerWidths[index], 12));
                gr.drawImage(image, sx - lowerOffsets[index], y - 30, Graphics.TOP | Graphics.LEFT);
                sx += lowerWidths[index] + letterSpacing;
            } else if (c == 33) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                // Each symbol in the band 20 rows down has its own column, a 5×9 cell and a
                // 6-pixel advance unless the branch sets another.
                gr.drawImage(image, sx - 18, y - 20, 0);
                sx += 6;
            } else if (c == 35) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 90, y - 20, 0);
                sx += 6;
            } else if (c == 36) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 126, y - 20, 0);
                sx += 6;
            } else if (c == 37) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 78, y - 20, 0);
                sx += 6;
            } else if (c == 38) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 132, y - 20, 0);
                sx += 6;
            } else if (c == 39) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 30, y - 20, 0);
                // The apostrophe advances only 4.
                sx += 4;
            } else if (c == 40) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 48, y - 20, 0);
                sx += 6;
            } else if (c == 41) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 54, y - 20, 0);
                sx += 6;
            } else if (c == 42) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 84, y - 20, 0);
                sx += 6;
            } else if (c == 43) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 96, y - 20, 0);
                sx += 6;
            } else if (c == 44) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 6, y - 20, 0);
                sx += 6;
            } else if (c == 45) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 36, y - 20, 0);
                sx += 6;
            } else if (c == 46) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                // The period's glyph is at column 0 and advances only 2.
                gr.drawImage(image, sx, y - 20, 0);
                sx += 2;
            } else if (c == 47) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 72, y - 20, 0);
                sx += 6;
            } else if (c == 58) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 60, y - 20, 0);
                sx += 6;
            } else if (c == 59) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 66, y - 20, 0);
                sx += 6;
            } else if (c == 60) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 102, y - 20, 0);
                sx += 6;
            } else if (c == 61) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 108, y - 20, 0);
                sx += 6;
            } else if (c == 62) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 114, y - 20, 0);
                sx += 6;
            } else if (c == 63) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 12, y - 20, 0);
                sx += 6;
            } else if (c == 64) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 24, y - 20, 0);
                sx += 6;
            } else if (c == 94) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 138, y - 20, 0);
                sx += 6;
            } else if (c == 95) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 42, y - 20, 0);
                sx += 6;
            } else if (c == 123) {
                // '{' and '}' share column 143 with an 8×4 cell, but '{' raises the image 25 rows
                // and '}' 20, so they show different rows.
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 8, 4));
                gr.drawImage(image, sx - 143, y - 25, 0);
                sx += 6;
            } else if (c == 124) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 5, 9));
                gr.drawImage(image, sx - 120, y - 20, 0);
                sx += 6;
            } else if (c == 125) {
                applyClip(gr, intersect(cx, cy, cw, ch, sx, y, 8, 4));
                gr.drawImage(image, sx - 143, y - 20, 0);
                sx += 6;
            } else {
                // Unlisted characters, space included, move the pen by 5 and draw nothing.
                sx += 5;
            }
        }
        gr.setClip(cx, cy, cw, ch);
        // After the clip is restored, the saved clip rectangle is printed to standard output.
        System.out.println("cx     " + cx);
        System.out.println("cy     " + cy);
        System.out.println("cw     " + cw);
        System.out.println("ch     " + ch);
    }

    // Intersection of the clip rectangle with the glyph rectangle, as x, y, width, height.
    private static int[] intersect(int clipX, int clipY, int clipWidth, int clipHeight, int x, int y, int w, int h) {
        // Left and top are the larger of the two starts, right and bottom the smaller of the two
        // ends. E.g. clip (0, 0, 100, 50) and glyph (95, 10, 6, 7) give (95, 10, 5, 7). If the
        // rectangles don't overlap, the width or height comes out as zero or negative.
        int[] rect = new int[4];
        rect[0] = clipX > x ? clipX : x;
        rect[1] = clipY > y ? clipY : y;
        int clipRight = clipX + clipWidth;
        int right = x + w;
        rect[2] = (clipRight < right ? clipRight : right) - rect[0];
        int clipBottom = clipY + clipHeight;
        int bottom = y + h;
        rect[3] = (clipBottom < bottom ? clipBottom : bottom) - rect[1];
        return rect;
    }

    private static void applyClip(Graphics gr, int[] rect) {
        gr.setClip(rect[0], rect[1], rect[2], rect[3]);
    }
}
