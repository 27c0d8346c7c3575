/*
 * Entry point of the MIDlet. The constructor loads the saved settings string and splits it into
 * the static matchesWon, playerName and playerEmail that ScoreSubmitForm and GameUtil use, and
 * startApp shows the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Tennis_N240_320 extends MIDlet {

    public GameScreen canvas = new TennisSetupScreen(this);
    public static String playerName = "", playerEmail = "";
    public static int matchesWon = 0;
    public BitmapFont plainFont, boldFont;

    public Tennis_N240_320() {
    	canvas.setFullScreenMode(true);
        ScoreSubmitForm.loadSettings();
        String settings = ScoreSubmitForm.scoreData;
        System.out.println("temp " + settings);
        try {
	        // Example: "3%P&e$" gives 3, "P" and "e", and the default "0%&$+" gives 0 and two
	        // empty strings; a parse failure keeps the fields already set.
	        matchesWon = Integer.parseInt(settings.substring(0, settings.indexOf('%')));
	        playerName = settings.substring(settings.indexOf('%') + 1, settings.indexOf('&'));
	        playerEmail = settings.substring(settings.indexOf('&') + 1, settings.indexOf('$'));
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
       
        // Only an unconditional destroy ends the MIDlet; otherwise the call returns without ending
        // it.
        if (unconditional) {
            notifyDestroyed();
        }
    }

    public final void showMainMenu() {
        canvas.state = 0;
    }
    
}
