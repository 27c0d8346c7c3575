/*
 * Calls GameLoop's methods directly on the screen's live loop once the menu is up. Each test
 * writes public fields into the wanted state, then reads back what a key, a point or a ball flight
 * changed. The numbers given to pressKey and releaseKey equal MIDP Canvas values, such as FIRE 8
 * and LEFT 2.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules a match rests on, through the running screen's own game loop and its ball. */
public class RulesTest extends MidletHarness {

    @Test
    public void serveTossesWithFireThenHitsWithFireOneOrThree() throws Exception {
        toMainMenu();
        GameLoop board = screen.gameLoop;
        // Each row pairs a hit key with the shotDirection it must give; 49 and 51 are the key
        // codes of 1 and 3.
        int[][] hits = {{8, 1}, {9, 0}, {49, 0}, {10, 2}, {51, 2}};
        for (int i = 0; i < hits.length; i++) {
            // The phase checks below show phase 0 as one in which the player serves, so setupServe
            // readies the player's serve again for each row.
            board.phase = 0;
            board.setupServe();
            board.playerSwing = 0;
            board.pressKey(2);
            assertEquals(0, board.inputFlags);
            board.pressKey(8);
            assertEquals(2, board.playerState);
            board.pressKey(hits[i][0]);
            assertEquals("no hit while the toss is under way", 2, board.playerState);
            // With playerSwing at 0 the hit key is ignored; at 1 the same key hits.
            board.playerSwing = 1;
            board.pressKey(hits[i][0]);
            assertEquals(4, board.playerState);
            assertEquals(hits[i][1], board.shotDirection);
            assertNotNull(board.playerHit);
        }
    }

    @Test
    public void arrowsSetMoveFlagsUntilReleased() throws Exception {
        toMainMenu();
        GameLoop board = screen.gameLoop;
        board.playerState = 4;
        board.opponentState = 16;
        board.playerSwing = 0;
        // Each row is a key and the single bit it sets in inputFlags; releasing it clears the
        // flags back to 0.
        int[][] moves = {{2, 1}, {5, 2}, {1, 4}, {6, 8}};
        for (int i = 0; i < moves.length; i++) {
            board.pressKey(moves[i][0]);
            assertEquals(moves[i][1], board.inputFlags);
            board.releaseKey(moves[i][0]);
            assertEquals(0, board.inputFlags);
        }
        board.opponentState = 1;
        board.pressKey(2);
        assertEquals("no move while the opponent serves", 0, board.inputFlags);
    }

    @Test
    public void pointsGamesAndServeChanges() throws Exception {
        toMainMenu();
        GameLoop board = screen.gameLoop;
        board.scorePoint(true);
        assertEquals(1, board.playerPoints);
        assertEquals(1, board.lastWinner);
        assertTrue(board.pointOver);
        board.scorePoint(false);
        assertEquals(1, board.opponentPoints);
        assertEquals(0, board.lastWinner);

        board.phase = 1;
        board.nextGame();
        assertEquals(0, board.playerPoints);
        assertEquals(0, board.opponentPoints);
        // After a game started in phase 1, the opponent serves phases 3 then 2. After the next
        // game the player serves phases 1 then 0, standing at x -20 and then 20.
        board.nextPoint();
        assertEquals("the opponent serves the next game", 3, board.phase);
        assertEquals(1, board.opponentState);
        assertEquals(2, board.servesLeft);
        board.nextPoint();
        assertEquals(2, board.phase);

        board.nextGame();
        board.nextPoint();
        assertEquals("the player serves the next game", 1, board.phase);
        assertEquals(1, board.playerState);
        assertEquals(-20, board.playerX);
        board.nextPoint();
        assertEquals("sides switch each point", 0, board.phase);
        assertEquals(20, board.playerX);
    }

    @Test
    public void ballFliesAlongItsLineAndBounces() throws Exception {
        toMainMenu();
        Trajectory flight = screen.gameLoop.ball;
        flight.setup(0, 100, 40, -100, 80, 650);
        long start = 1000000L;
        flight.setStartTime(start);
        int[] at = flight.positionAt(start);
        assertEquals(0, at[0]);
        assertEquals(100, at[1]);
        assertEquals(80, at[2]);

        // stepTimes[0] is the time from the start to the first bounce, where the ball meets the
        // target (40, -100) at height 0.
        at = flight.positionAt(start + flight.stepTimes[0]);
        assertEquals("first bounce at the target", 40, at[0], 1);
        assertEquals(-100, at[1], 1);
        assertEquals(0, at[2]);
        assertTrue("bounces follow", flight.stepTimes.length > 1);

        // The line from (0, 100) to (40, -100) crosses y = 0 at x = 20.
        at = flight.positionAt(start + flight.timeAtHeight(0));
        assertEquals(20, at[0], 1);
        assertEquals(0, at[1], 1);

        int[] point = flight.findPoint(20, 0);
        assertEquals(20, point[0], 1);
        assertEquals(0, point[1], 1);
        // A point off the line is expected near its foot on the line. From (0, 100) along (40,
        // -200), t = (60·40 + 100·200) / (40² + 200²) ≈ 0.54, which gives about (21.5, -7.7).
        point = flight.findPoint(60, 0);
        assertEquals(21, point[0], 1);
        assertEquals(-7, point[1], 1);
    }
}
