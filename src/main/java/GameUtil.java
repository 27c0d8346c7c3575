/*
 * Static helpers for sound, maths and online scores. loadPlayer turns a bundled sound resource
 * into a realized, prefetched Player, and power raises a float to a whole-number exponent.
 * fetchGlobalHighScores requests the global score list over HTTP and splits it into entries.
 * encode prepares query values for that request and for the score submission, which reads the
 * player's name and email from the static fields of Tennis_N240_320.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameUtil {

    public static Player loadPlayer(String fileName) {
        Player player = null;
        Object s = new Object();
        InputStream instr = s.getClass().getResourceAsStream(fileName);

        try {
            // The media type comes from the last four characters: .mid is MIDI and .wav is WAV,
            // and only these two get a player.
            if (fileName.substring(fileName.length() - 4, fileName.length()).equals(".mid")) {
                player = Manager.createPlayer(instr, "audio/midi");
            } else if (fileName.substring(fileName.length() - 4, fileName.length()).equals(".wav")) {
                player = Manager.createPlayer(instr, "audio/x-wav");
            }
            player.realize();
            player.prefetch();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        return player;
    }

    public static float power(float x, int y) {
        // Repeated multiplication, so power(2, 3) is 8, and any y of 0 or less returns 1.
        float temp = 1;
        for (int i = 0; i < y; i++) {
            temp = temp * x;
        }
        return temp;
    }

    public static String[] fetchGlobalHighScores() {
        HttpConnection hc = null;
        InputStream is = null;
        String response = "";
        String[] scores = null;
        try {
            scores = new String[2000];
            String url = "http://scores.example/backend/globalhighscore1.asp?" +
                    "game=Tennis" +
                    "&name=" + encode(Tennis_N240_320.playerName) +
                    "&email=" + encode(Tennis_N240_320.playerEmail);
            System.out.println(url);
            hc = (HttpConnection) Connector.open(url);
            is = hc.openInputStream();
            hc.getResponseCode();

            byte b[] = new byte[512];
            int n;
            while ((n = is.read(b)) != -1) {
                for (int i = 0; i < n; i++) {
                    response += (char) b[i];
                }
            }
            System.out.println(response);
            // entries in the response are separated by "~~"
            int j = 0;
            // Example: "a~~b~~c" fills scores[0..2] with "a", "b" and "c". A single '~' stays in
            // the text, an empty entry stays null, and entries past the 2000th are dropped.
            for (int i = 0; i < response.length() && j < scores.length; i++) {
                if (response.charAt(i) == '~' && i + 1 < response.length() && response.charAt(i + 1) == '~') {
                    i++;
                    j++;
                } else {
                    if (scores[j] == null) {
                        scores[j] = String.valueOf(response.charAt(i));
                    } else {
                        scores[j] += String.valueOf(response.charAt(i));
                    }
                }
            }

        } catch (Exception ex) {
            // Any failure is printed and the array is returned as far as it got, so callers can
            // receive entries that are all null.
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                hc.close();
                System.gc();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return scores;
    }

    // A query value as the URL carries it: letters, digits and -_.~ as they are, every other byte of its UTF-8 form as %XX
    public static String encode(String value) {
        StringBuffer encoded = new StringBuffer();
        try {
            byte[] bytes = value.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i] & 0xff;
                if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0) {
                    encoded.append((char) b);
                } else {
                    // Example: "a b" becomes "a%20b", and é, whose UTF-8 bytes are C3 A9, becomes
                    // "%C3%A9".
                    encoded.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
                }
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return encoded.toString();
    }

    private static final String HEX = "0123456789ABCDEF";
}
