import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Tennis_N240_320 extends MIDlet {

    public GameScreen canvas = new TennisSetupScreen(this);
    public static String playerName = "", playerEmail = "";
    public static int level = 0;
    public BitmapFont smallFont, largeFont;

    public Tennis_N240_320() {
    	((GameScreen)canvas).setFullScreenMode(true);
        ScoreSubmitForm.loadSettings();
        String temp = ScoreSubmitForm.scoreData;
        System.out.println("temp " + temp);
        try {
	        level = Integer.parseInt(temp.substring(0, temp.indexOf('%')));
	        playerName = temp.substring(temp.indexOf('%') + 1, temp.indexOf('&'));
	        playerEmail = temp.substring(temp.indexOf('&') + 1, temp.indexOf('$'));
        } catch (Exception e) {
        	e.printStackTrace();
        	System.out.println("Here is an exception in reading Game settings" + e);
        }
        
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
       
        if (unconditional) {
            notifyDestroyed();
        }
    }

    public final void resetScore() {
        canvas.state = 0;
    }
    
}
