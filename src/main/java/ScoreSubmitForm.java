/*
 * Collects the player's name and email, then either stores the score on the phone or sends it to
 * an online score service before storing it. setSubmitState picks the mode and score and must be
 * called before OK is pressed. commandAction checks the fields, copies them into the static player
 * fields of Tennis_N240_320, then calls saveScore or starts submitOnline on a new thread. Settings
 * live as one string, score%name&email$, in record 1 of the "_Tennis" record store; loadSettings
 * reads it into scoreData at start-up, and closeRecordStore closes and clears the shared rs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements CommandListener {

    private Tennis_N240_320 midlet;
    private TextField nameField, emailField;// name and email input fields
    private int score; // score of the player
    private boolean submitMode;// whether it is save mode or submit mode
    private Command okCommand, cancelCommand;
    /**
     * Opened and closed only by submitOnline.
     */
    private HttpConnection hc;

    public ScoreSubmitForm(Tennis_N240_320 m) {
        super("Submit Your Score");
        this.midlet = m;
        // create Ok and Cancel commands for nameForm
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        nameField = new TextField("Your name:", "", 15, TextField.ANY);
        emailField = new TextField("Email:", "", 30, TextField.ANY);

        // Starts from the name and email parsed at start-up, so a returning player need not type
        // them again.
        nameField.setString(Tennis_N240_320.playerName);
        emailField.setString(Tennis_N240_320.playerEmail);
        //  Set up this Screen as the Listener
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);

        this.append(nameField);
        this.append(emailField);
        this.setCommandListener(this);
    }

    /**
     * A true flag makes OK submit online, and false makes it only save; score is the value both
     * paths store.
     */
    final void setSubmitState(boolean flag, int score) {
        this.submitMode = flag;
        this.score = score;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // If either field is empty, a 3-second error alert is shown and the form stays up.
            if (nameField.getString().length() != 0 && emailField.getString().length() != 0) {
                Tennis_N240_320.playerName = nameField.getString();
                Tennis_N240_320.playerEmail = emailField.getString();
                if (submitMode == false) {
                    // If we are in the save state, just save the score to RMS
                    // and go back to the main menu
                    saveScore();
                    midlet.showMainMenu();
                    Display.getDisplay(midlet).setCurrent(midlet.canvas);
                } else// If we are in submitMode, submiting the score online
                {
                    // Shows what will be sent, ahead of the wait message that submitOnline
                    // appends.
                    this.append("Name:" + Tennis_N240_320.playerName + "\n" + "Email: " + Tennis_N240_320.playerEmail + "\n" + "Score: " + score + "\n");
                    // off the event thread: the connection blocks, and the phone may ask the user first
                    new Thread() {
                        public void run() {
                            submitOnline();
                        }
                    }.start();
                }
            } else {
                Alert alert = new Alert("ERROR");
                alert.setString("Name and email can not be null");
                alert.setType(AlertType.ERROR);
                alert.setTimeout(3000);
                Display.getDisplay(midlet).setCurrent(alert);
            }
        } else if (c == cancelCommand) {
            // Cancel stores nothing and returns to the main menu.
            midlet.showMainMenu();
            Display.getDisplay(midlet).setCurrent(midlet.canvas);
        }
    }
    /**
     * Shared by saveScore, loadSettings and closeRecordStore; each method closes it and sets it
     * back to null when done.
     */
    private static RecordStore rs = null;
    /**
     * The last saved or loaded settings string, which Tennis_N240_320 parses at start-up.
     */
    public static String scoreData;

    public final void saveScore() {
        // Example: score 7, name P and email e give "7%P&e$".
        scoreData = String.valueOf(score) + "%" + Tennis_N240_320.playerName + "&" + Tennis_N240_320.playerEmail + "$";
        System.out.println(scoreData);
        try {
            // Gather up the data we want to save
            /*
             * ByteArrayOutputStream serves as a container to hold
             * output byte streams
             */
            ByteArrayOutputStream bas =
                    new ByteArrayOutputStream();

            byte[] record;

            try {
                /*
                 * DataOutputStream lets us write higher level data to the 
                 * ByteArrayOutputStream passed to its constructor
                 */
                DataOutputStream das =
                        new DataOutputStream(bas);
                // This method of DataOutputStream writes a Unicode string
                das.writeUTF(scoreData);

                record = bas.toByteArray();
                das.close();
            } catch (IOException e) {
                // If a problem occurs with the DataOutputStream, we'll
                // handle it as if it were a Record Store exception
                throw new RecordStoreException();
            }
            // Open a Record Store, it will be created if it does not exist
            rs = RecordStore.openRecordStore("_Tennis", true);
            // Overwrites record 1, which must already exist; loadSettings adds it on first run,
            // and the first record added to a new store gets ID 1. If anything fails, the store is
            // closed and the score is not kept.
            rs.setRecord(1, record, 0, record.length);
            closeRecordStore();
        } catch (RecordStoreException e) {
            closeRecordStore();
        	System.out.println("xxxxxxxxx");
        }
    }

    private void submitOnline() {
        this.append("Please wait while retrieving online scores...");
        try {
            hc = (HttpConnection) Connector.open("http://scores.example/backend/scoresubmission.asp?" +
                    "game=Tennis&" +
                    "name=" + GameUtil.encode(Tennis_N240_320.playerName.replace(' ', '_')) +
                    "&score=" + score +
                    "&series=N240_320" +
                    "&email=" + GameUtil.encode(Tennis_N240_320.playerEmail));

            // Blocks until the server answers.
            hc.getResponseCode();
            // On success the form is emptied, OK is removed and the main menu is shown.
            while (this.size() > 0) {
                    this.delete(this.size() - 1);
            }
            this.removeCommand(okCommand);
            
            midlet.showMainMenu();
            Display.getDisplay(midlet).setCurrent(midlet.canvas);


        } catch (Exception e) {
            e.printStackTrace();
            // On failure the form is emptied and replaced by a failure message, leaving only
            // Cancel to exit.
            while (this.size() >= 1) {
                    this.delete(this.size() - 1);
            }
            this.append("Connection Failed\n");
        } finally {
            try {
                if (hc != null) hc.close();
            } catch (IOException e) {
            }
        }
        // Runs after both success and failure, so the score is saved on the phone either way.
        saveScore();
    }

    /**
     * Called from the MIDlet constructor before the settings string is parsed.
     */
    public static void loadSettings() {
        try {
            rs = RecordStore.openRecordStore("_Tennis", true);
            if (rs.getNumRecords() == 0) {
                byte[] record;

                try {
                    ByteArrayOutputStream bas =
                            new ByteArrayOutputStream();
                    DataOutputStream das =
                            new DataOutputStream(bas);


                    try {
                        // Default for a new store: score 0 with empty name and email; the trailing
                        // + falls after '$', so the parser ignores it.
                        scoreData = "0%&$+";
                        das.writeUTF(scoreData);
                        record = bas.toByteArray();
                        das.close();
                    } catch (IOException e) {
                        System.out.println(e);
                        throw new RecordStoreException();
                    }
                    rs.addRecord(record, 0, record.length);
                } catch (RecordStoreException e) {
                    closeRecordStore();
                    System.out.println(e);
                }
            } else {
                // Record 1 holds the settings. An empty string falls back to the default, while a
                // null record or a read error leaves scoreData as it was.
                byte[] record = rs.getRecord(1);
                if (record != null) {
                    try {
                        ByteArrayInputStream bais =
                                new ByteArrayInputStream(record);
                        DataInputStream dais = new DataInputStream(bais);
                        String str = dais.readUTF();
                        scoreData = str;
                        dais.close();
                        if (str.equals("")) {
                            scoreData = "0%&$+";
                        }
                    } catch (IOException e) {
                    }
                }
            }
        } catch (RecordStoreException e) {
            System.out.println(e);

        }
        closeRecordStore();
    }

    private static void closeRecordStore() {

        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            // Cleared so that a second call does nothing.
            rs = null;
        }
    }
}
