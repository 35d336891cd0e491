import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the score server at the JAD's Score-URL. Mode 0 fetches the best ten for the hall of
 * fame and hands them to MenuScreen.parseScores; mode 1 posts the player's name and score, in the
 * same "field~|" form.
 */
final class ScoreLoader extends Thread {

    /**
     * Raised by reset(); a loader started before the last reset drops its answer.
     */
    private static int generation;
    private final int mode;
    private final int startedIn;

    ScoreLoader(int mode) {
        this.mode = mode;
        startedIn = generation;
    }

    static void reset() {
        generation++;
    }

    public void run() {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(GameMain.scoreUrl);
            if (mode == 1) {
                connection.setRequestMethod(HttpConnection.POST);
                OutputStream out = connection.openOutputStream();
                out.write((MenuScreen.playerName + "~|" + MenuScreen.playerSlot + "~|").getBytes());
                out.close();
            }
            InputStream in = connection.openInputStream();
            StringBuffer answer = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                answer.append((char) c);
            }
            in.close();
            if (mode == 0 && startedIn == generation) {
                MenuScreen.parseScores(answer.toString());
            }
        } catch (Exception e) {
            System.out.println("error in score connection " + e);
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
