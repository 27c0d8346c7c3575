import java.io.IOException;
import java.io.InputStream;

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
        float temp = 1;
        for (int i = 0; i < y; i++) {
            temp = temp * x;
        }
        return temp;
    }

    public static String[] fetchGlobalHighScores() {
        HttpConnection hc = null;
        InputStream is = null;
        String temp = "";
        String[] scores = null;
        try {
            scores = new String[2000];
            String url = "http://scores.example/backend/globalhighscore1.asp?" +
                    "game=Tennis" +
                    "&name=" + Tennis_N240_320.playerName +
                    "&email=" + Tennis_N240_320.playerEmail;
            System.out.println(url);
            hc = (HttpConnection) Connector.open(url);
            is = hc.openInputStream();
            hc.getResponseCode();

            byte b[] = new byte[512];
            int n;
            while ((n = is.read(b)) != -1) {
                for (int i = 0; i < n; i++) {
                    temp += (char) b[i];
                }
            }
            System.out.println(temp);
            // entries in the response are separated by "~~"
            int j = 0;
            for (int i = 0; i < temp.length() && j < scores.length; i++) {
                if (temp.charAt(i) == '~' && i + 1 < temp.length() && temp.charAt(i + 1) == '~') {
                    i++;
                    j++;
                } else {
                    if (scores[j] == null) {
                        scores[j] = String.valueOf(temp.charAt(i));
                    } else {
                        scores[j] += String.valueOf(temp.charAt(i));
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {

                hc.close();
                System.gc();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return scores;
    }
}
