/*
 * Splits text into words on single spaces and packs them greedily into lines of at most a given
 * character count. It draws the result through BitmapFont2, centered on a 240-pixel width. setText
 * must run before drawLines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WrappedText {
    private int     lineWidth;
    private String  lines[];
    private int     scrollOffset = 1;

    public WrappedText(int screenWidth, int screenHeight) {
        lineWidth = 240;
		BitmapFont2.resetMetrics();
    }

    
    public static final void drawCenteredText(Graphics g, String text, int x, int y, Image fontImage) {
        BitmapFont2.drawUpperText(g, text, x, y, Graphics.TOP | Graphics.LEFT, 0, fontImage);
    }
    
	 public static final void drawText(Graphics g, String text, int x, int y, Image fontImage) {
        BitmapFont2.drawLowerText(g, text, x, y, Graphics.TOP | Graphics.LEFT, fontImage);
    }

	
	/**
	 * The title sits at y, and body line i, counted from 1, sits at y + 10 + i * lineHeight, so y
	 * 125 with lineHeight 15 puts the first line at 150. Setting i to 999 ends the loop when lines
	 * run out.
	 */
	public final void drawLines(Graphics g, int y, int maxLines, int lineHeight, Image titleImage, Image lineImage)
	{
		drawCenteredText(g, lines[0], (lineWidth / 2), y, titleImage);
		int size = lines.length;
		scrollOffset = 1;
		for (int i = scrollOffset; i < (scrollOffset + maxLines); ++i)
		{
			if (i >= size){
                // past the last line, end the loop
                i = 999;
            }
			else {
                drawText(g, lines[i], (lineWidth / 2), (y +(10+ i * lineHeight)), lineImage);
            }
		}
	}

    public final void setText(String title, String text, int width) {
        String delim = " ";
        int    lastIndex = 0;
        Vector words = new Vector();
        String wordList[] = null;
        int    pos = text.indexOf(delim);
        
        while(pos < text.length() && pos != -1) {
            String s = text.substring(lastIndex, pos);
            words.addElement(s);
            lastIndex = pos + delim.length();
            pos = text.indexOf(delim, pos + delim.length());
        }
        
        // delim has length 1, so this takes the text after the last space, or all of it when there
        // is none; empty text yields one empty word.
        words.addElement(text.substring(lastIndex + 1 - delim.length()));
        wordList = new String[words.size()];
        
        for (int i = 0; i < words.size(); ++i) {
            wordList[i] = (String)words.elementAt(i);
        }
        
        lines = wrapLines(title, wordList, width);
    }
    
    /**
     * Each word is appended after a space, and the line is flushed when the result exceeds width.
     * With width 4, words ab and cd give " ab" and "cd". Slot 0 holds the title.
     */
    private static final String[] wrapLines(String title, String[] wordList, int width) {
        String lineBuf = "";
        String testLine = "";
        Vector lines = new Vector();
        
        for (int i = 0; i < wordList.length; ++i) {
            testLine = lineBuf + " " + wordList[i];
            
            if (testLine.length() > width) {
                lines.addElement(lineBuf);
                testLine = wordList[i];
            }

            lineBuf = testLine;
        }

        lines.addElement(testLine);

        String linesList[] = new String[lines.size() + 1];
        linesList[0] = title;

        for (int i = 0; i < lines.size(); ++i) {
            linesList[i + 1] = (String)lines.elementAt(i);
        }

        return linesList;
    }

}
