import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules a match rests on, through the running screen's own scoreBoard and its tracker. */
public class RulesTest extends MidletHarness {

    @Test
    public void serveTossesWithFireThenHitsWithFireOneOrThree() throws Exception {
        toMainMenu();
        GameLoop board = screen.scoreBoard;
        int[][] hits = {{8, 1}, {9, 0}, {49, 0}, {10, 2}, {51, 2}};
        for (int i = 0; i < hits.length; i++) {
            board.phase = 0;
            board.setupLevel();
            board.cooldown = 0;
            board.pressKey(2);
            assertEquals(0, board.inputFlags);
            board.pressKey(8);
            assertEquals(2, board.mode);
            board.pressKey(hits[i][0]);
            assertEquals("no hit while the toss is under way", 2, board.mode);
            board.cooldown = 1;
            board.pressKey(hits[i][0]);
            assertEquals(4, board.mode);
            assertEquals(hits[i][1], board.lastAction);
            assertNotNull(board.playerPath);
        }
    }

    @Test
    public void arrowsSetMoveFlagsUntilReleased() throws Exception {
        toMainMenu();
        GameLoop board = screen.scoreBoard;
        board.mode = 4;
        board.stateFlags = 16;
        board.cooldown = 0;
        int[][] moves = {{2, 1}, {5, 2}, {1, 4}, {6, 8}};
        for (int i = 0; i < moves.length; i++) {
            board.pressKey(moves[i][0]);
            assertEquals(moves[i][1], board.inputFlags);
            board.releaseKey(moves[i][0]);
            assertEquals(0, board.inputFlags);
        }
        board.stateFlags = 1;
        board.pressKey(2);
        assertEquals("no move while the opponent serves", 0, board.inputFlags);
    }

    @Test
    public void pointsGamesAndServeChanges() throws Exception {
        toMainMenu();
        GameLoop board = screen.scoreBoard;
        board.recordOutcome(true);
        assertEquals(1, board.playerPoints);
        assertEquals(1, board.lastDirection);
        assertTrue(board.needsRedraw);
        board.recordOutcome(false);
        assertEquals(1, board.opponentPoints);
        assertEquals(0, board.lastDirection);

        board.phase = 1;
        board.resetRound();
        assertEquals(0, board.playerPoints);
        assertEquals(0, board.opponentPoints);
        board.nextLevel();
        assertEquals("the opponent serves the next game", 3, board.phase);
        assertEquals(1, board.stateFlags);
        assertEquals(2, board.pendingMoves);
        board.nextLevel();
        assertEquals(2, board.phase);

        board.resetRound();
        board.nextLevel();
        assertEquals("the player serves the next game", 1, board.phase);
        assertEquals(1, board.mode);
        assertEquals(-20, board.swayX);
        board.nextLevel();
        assertEquals("sides switch each point", 0, board.phase);
        assertEquals(20, board.swayX);
    }

    @Test
    public void ballFliesAlongItsLineAndBounces() throws Exception {
        toMainMenu();
        Trajectory flight = screen.scoreBoard.tracker;
        flight.setup(0, 100, 40, -100, 80, 650);
        long start = 1000000L;
        flight.setStartTime(start);
        int[] at = flight.positionAt(start);
        assertEquals(0, at[0]);
        assertEquals(100, at[1]);
        assertEquals(80, at[2]);

        at = flight.positionAt(start + flight.stepTimes[0]);
        assertEquals("first bounce at the target", 40, at[0], 1);
        assertEquals(-100, at[1], 1);
        assertEquals(0, at[2]);
        assertTrue("bounces follow", flight.stepTimes.length > 1);

        at = flight.positionAt(start + flight.timeAtHeight(0));
        assertEquals(20, at[0], 1);
        assertEquals(0, at[1], 1);

        int[] point = flight.findPoint(20, 0);
        assertEquals(20, point[0], 1);
        assertEquals(0, point[1], 1);
        point = flight.findPoint(60, 0);
        assertEquals(21, point[0], 1);
        assertEquals(-7, point[1], 1);
    }
}
