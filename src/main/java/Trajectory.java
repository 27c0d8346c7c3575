/*
 * Models a ball flight in fixed point: ground motion in a straight line from a start to a target,
 * and a height that follows a launch arc and then a run of shorter bounces. setup scales the
 * inputs, builds stepTimes through extendStepTimes, and derives the ground velocity from the first
 * arc. positionAt, timeAtHeight and findPoint read this state. Times count from startTime, which
 * only setStartTime sets, so a caller runs setup or launchAt and then setStartTime.
 */
import javax.microedition.media.MediaException;

public final class Trajectory {
    // Positions are kept in fixed point, scaled by 2500, with the y axis inverted.
    private int dx;
    private int dy;
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    private int startHeight;
    private int verticalSpeed;
    private long startTime;
    /**
     * Cumulative end time of each arc, relative to startTime; entry 0 is the first landing.
     */
    public int[] stepTimes;
    public boolean landed;
    public boolean launched;

    public final void setStartTime(long time) {
        startTime = time;
        launched = true;
    }

    /**
     * Restarts the flight from the ball's position at that time, keeping its current height as the
     * start height; startTime is left unchanged.
     */
    public final void launchAt(int toX, int toY, int speed, long time) {
        int[] position = this.positionAt(time);
        this.setup(position[0], position[1], toX, toY, position[2], speed);
    }

    public final void setup(int fromX, int fromY, int toX, int toY, int height, int speed) {
        launched = false;
        landed = false;
        stepTimes = null;
        startX = fromX * 2500;
        startY = fromY * -2500;
        targetX = toX * 2500;
        targetY = toY * -2500;
        startHeight = height * 2500;
        verticalSpeed = speed;
        // stepTimes must exist first, because dx and dy spread the whole ground distance over the
        // first arc; a zero first arc makes these divisions throw.
        this.extendStepTimes();
        this.dx = (targetX - startX) / stepTimes[0];
        this.dy = (targetY - startY) / stepTimes[0];
        if (dy != 0) {
            if (TennisSetupScreen.soundOn) {
                if (TennisSetupScreen.tickPlayer != null) {
                    try {
                        TennisSetupScreen.tickPlayer.start();
                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // Only the offset from startTime matters here, so the old startTime gives the
                // right result.
                landed = this.positionAt(this.startTime + this.timeAtHeight(0))[2] <= 10;
            } catch (ArithmeticException e) {
                landed = false;
            }
        }
    }

    public final int[] positionAt(long time) {
        int[] position = new int[3];
        int elapsed = (int) (time - this.startTime);
        position[0] = dx * elapsed + startX;
        position[1] = dy * elapsed + startY;

        // Height follows the first arc, then each following bounce with decaying speed.
        for (int step = 0; step < stepTimes.length; ++step) {
            if (elapsed > stepTimes[step]) {
                continue;
            }
            if (step == 0) {
                // First arc: h + v·t − t²/2.
                position[2] = startHeight + elapsed * verticalSpeed - elapsed * elapsed / 2;
            } else {
                int sinceBounce = elapsed - stepTimes[step - 1];
                // Bounce n starts from zero height with speed (stepTimes[0] − verticalSpeed) /
                // GameUtil.power(1.4F, n). Once elapsed passes the last entry, the height stays 0.
                position[2] = (int) ((stepTimes[0] - verticalSpeed) / GameUtil.power(1.4F, step) * sinceBounce - sinceBounce * sinceBounce / 2);
            }
            break;
        }

        for (int i = 0; i < position.length; ++i) {
            if (i == 1) {
                position[i] = position[i] / -2500;
            } else {
                position[i] = position[i] / 2500;
            }
        }

        return position;
    }

    public final int timeAtHeight(int height) {
        try {
            // Solves dy·t + startY = −height·2500, giving the time at which the unscaled y equals
            // the argument; a zero dy returns 0.
            return (-height * 2500 - startY) / dy;
        } catch (ArithmeticException e) {
            return 0;
        }
    }

    public final long getStartTime() {
        return startTime;
    }

    private void extendStepTimes() {
        int[] times;
        if (stepTimes == null) {
            times = new int[1];
        } else {
            times = new int[stepTimes.length + 1];
        }

        if (stepTimes == null) {
            // Positive root of h + v·t − t²/2 = 0; e.g. v = 100, h = 0 gives 200.
            times[0] = (int) -(-verticalSpeed - Math.sqrt(verticalSpeed * verticalSpeed + 2 * startHeight));
        } else {
            System.arraycopy(stepTimes, 0, times, 0, stepTimes.length);
            times[stepTimes.length] = (int) (times[stepTimes.length - 1] + (2 * times[0] - 2 * verticalSpeed) / GameUtil.power(1.4F, stepTimes.length));
        }

        stepTimes = times;

        // Keep adding bounces until they become too short.
        if ((2 * times[0] - 2 * verticalSpeed) / (int) GameUtil.power(1.4F, stepTimes.length) > 5) {
            // The recursion stops once the next bounce length, computed with the power truncated
            // to int, is 5 or less.
            this.extendStepTimes();
        }
    }

    public final int[] findPoint(int x, int y) {
        int scaledY = y * -2500;
        int scaledX = x * 2500;

        float[] point;
        if (dx != 0) {
            // Project the given point onto the line of flight.
            long intercept = startY - (long) startX * dy / dx;
            // intercept is the scaled y of the flight line at x = 0; point[0] is the x of the foot
            // of the perpendicular from the given point.
            point = new float[2];
            point[0] = (scaledX - intercept * dy / dx + scaledY * dy / dx) * dx * dx / (dx * dx + dy * dy);
            point[1] = point[0] * dy / dx + intercept;
            point[1] = -point[1];

            for (int i = 0; i < point.length; ++i) {
                point[i] = point[i] / 2500.0F;
            }
        } else {
            point = new float[2];
            // A flight with no x motion returns the start x and the given y.
            point[0] = startX / 2500;
            point[1] = -scaledY / 2500;
        }

        return new int[]{(int) point[0], (int) point[1]};
    }

    public final int getDx() {
        return dx;
    }

    public final int getDy() {
        // Negated so the sign matches the unscaled y direction.
        return -dy;
    }

    public final int getTargetX() {
        return targetX / 2500;
    }

    public final int getTargetY() {
        return -targetY / 2500;
    }
}
