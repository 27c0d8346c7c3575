/*
 * Timer task that asks its GameScreen to repaint on each run.
 */
import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
    private GameScreen subject;

    public RepaintTask(GameScreen subject) {
        this.subject = subject;
    }
    
    public final void run() {
        subject.repaint();
    }
}
