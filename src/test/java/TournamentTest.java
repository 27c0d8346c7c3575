/*
 * Plays the tournament through real key presses on the running game thread: the player and court
 * choices, the round intro, the serve, the pause menu, each match's end and the saved progress.
 * Long play is skipped by writing GameLoop's public scores and letting a double fault decide the
 * point, so each match ends within a few presses. The static TennisSetupScreen.loopStopped turns
 * true when a match ends or is left from pause, and the harness sets it after every test.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class TournamentTest extends MidletHarness {

    /** Waits for the choice screen's slide to end on the given player or court. */
    private void waitForChoice(final String choice, final int index) throws Exception {
        // Both scrolling flags must also be false, so the next key is not sent while the choice is
        // still sliding.
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return intField(choice) == index && !((Boolean) field(screen, "scrollingNext"))
                        && !((Boolean) field(screen, "scrollingPrev"));
            }
        });
    }

    /** Main menu, first player, first court, quarter-final: the match starts with the player to serve. */
    private void startMatch() throws Exception {
        toMainMenu();
        // Item 0 opens the player choice, and three FIREs take the first player, the first court
        // and the round intro.
        choose(0);
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        waitForState(GameScreen.IN_GAME);
        waitForServe();
    }

    private void waitForServe() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                // playerState 1 is the player's serve, as the point checks in RulesTest show.
                return screen.gameLoop.playerState == 1;
            }
        });
    }

    @Test
    public void choosesPlayerAndCourtThenStartsTheMatch() throws Exception {
        toMainMenu();
        choose(0);
        assertEquals(GameScreen.PLAYER_CHOICE, screen.state);
        // Ten players wrap between 0 and 9, and each wrap is crossed in both directions; courts
        // wrap the same way between 0 and 2.
        action(Canvas.RIGHT);
        waitForChoice("playerIndex", 1);
        action(Canvas.LEFT);
        waitForChoice("playerIndex", 0);
        action(Canvas.LEFT);
        waitForChoice("playerIndex", 9);
        action(Canvas.RIGHT);
        waitForChoice("playerIndex", 0);
        action(Canvas.LEFT);
        waitForChoice("playerIndex", 9);
        action(Canvas.FIRE);
        assertEquals(GameScreen.COURT_CHOICE, screen.state);
        action(Canvas.RIGHT);
        waitForChoice("courtIndex", 1);
        action(Canvas.LEFT);
        waitForChoice("courtIndex", 0);
        action(Canvas.LEFT);
        waitForChoice("courtIndex", 2);
        action(Canvas.RIGHT);
        waitForChoice("courtIndex", 0);
        action(Canvas.LEFT);
        waitForChoice("courtIndex", 2);
        action(Canvas.FIRE);
        assertEquals(GameScreen.ROUND_INTRO, screen.state);
        // Round 0 is the quarter-final. The drawn opponent must not be the chosen player 9, and
        // the opponent's side speed is 3 here against 2 in round 1.
        assertEquals(0, TennisSetupScreen.round);
        assertNotEquals(9, intField("opponentIndex"));
        assertEquals(3, screen.gameLoop.opponentSpeedX);
        action(Canvas.FIRE);
        assertEquals(GameScreen.IN_GAME, screen.state);
        assertFalse(TennisSetupScreen.loopStopped);
        assertTrue(((Thread) field(screen, "gameThread")).isAlive());
        waitForServe();
        // FIRE tosses (state 2). The hit must wait until playerSwing is 1 or less, and FIRE then
        // gives direction 1, as in RulesTest.
        action(Canvas.FIRE);
        assertEquals(2, screen.gameLoop.playerState);
        waitFor(new Condition() {
            public boolean holds() {
                return screen.gameLoop.playerSwing <= 1;
            }
        });
        action(Canvas.FIRE);
        assertEquals(4, screen.gameLoop.playerState);
        assertEquals(1, screen.gameLoop.shotDirection);
    }

    @Test
    public void pauseMenuContinuesOrGoesToTheMainMenu() throws Exception {
        startMatch();
        // Star and key code -6 both pause, and FIRE on the first item resumes.
        press(Canvas.KEY_STAR);
        assertEquals(GameScreen.PAUSED, screen.state);
        action(Canvas.FIRE);
        assertEquals(GameScreen.IN_GAME, screen.state);
        press(-6);
        assertEquals(GameScreen.PAUSED, screen.state);
        // The second item leaves for the menu and stops the loop; the thread gets 100 ms to
        // finish.
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertEquals(GameScreen.MAIN_MENU, screen.state);
        assertTrue(TennisSetupScreen.loopStopped);
        Thread.sleep(100);
        assertFalse(((Thread) field(screen, "gameThread")).isAlive());
    }

    @Test
    public void pauseMenuExitDestroysTheMidlet() throws Exception {
        startMatch();
        press(Canvas.KEY_STAR);
        // UP from the first pause item wraps to the last one, which exits.
        action(Canvas.UP);
        action(Canvas.FIRE);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Sets the match at the given games and points with the player to serve a second ball, then
     * tosses without hitting: the double fault gives the opponent the point that ends the match.
     * The first point of a later match ends on the score card, so a second one is served then.
     */
    private void endMatch(int playerGames, int opponentGames, int playerPoints, int opponentPoints) throws Exception {
        final GameLoop board = screen.gameLoop;
        board.playerGames = playerGames;
        board.opponentGames = opponentGames;
        board.playerPoints = playerPoints;
        board.opponentPoints = opponentPoints;
        for (int serve = 0; serve < 2 && !TennisSetupScreen.loopStopped; serve++) {
            waitForServe();
            // With one serve left, the toss that FIRE starts is not hit, so it ends as a double
            // fault.
            board.servesLeft = 1;
            action(Canvas.FIRE);
            waitFor(new Condition() {
                public boolean holds() throws Exception {
                    // The point either ends the match, which stops the loop, or stops at the score
                    // card, where FIRE resumes play.
                    return TennisSetupScreen.loopStopped || intField("matchState") == 2;
                }
            });
            if (!TennisSetupScreen.loopStopped) {
                action(Canvas.FIRE);
            }
        }
        assertTrue(TennisSetupScreen.loopStopped);
    }

    @Test
    public void gameLostOnTheTossGoesOnToTheScoreCard() throws Exception {
        startMatch();
        screen.gameLoop.opponentPoints = 3;
        // With the opponent on 3 points and the player on a last serve, the double fault gives the
        // opponent the game, and the score card follows.
        screen.gameLoop.servesLeft = 1;
        action(Canvas.FIRE);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return intField("matchState") == 2;
            }
        });
        assertEquals("the opponent took the game", 1, screen.gameLoop.opponentGames);
        assertEquals("and serves the next", 16, screen.gameLoop.playerState);
    }

    /** Two games up and a game point the double fault can't take away: the player won the last point. */
    private void winMatch() throws Exception {
        endMatch(2, 0, 4, 0);
        // The double fault left lastWinner at 0. Setting it to 1 before the FIRE makes the match
        // count as won, while lostMatchShowsMatchesWon shows 0 taking the lost path.
        screen.gameLoop.lastWinner = 1;
        action(Canvas.FIRE);
    }

    @Test
    public void wonMatchesLeadThroughSemiFinalAndFinal() throws Exception {
        startMatch();
        int beaten = intField("opponentIndex");
        winMatch();
        assertEquals(1, Tennis_N240_320.matchesWon);
        // Progress is saved after a win: one match won, with an empty name and email.
        assertEquals("1%&$", savedRecord());
        assertEquals(GameScreen.ROUND_INTRO, screen.state);
        assertEquals(1, TennisSetupScreen.round);
        // The draw leaves out the chosen player 0 and the beaten opponent and is one shorter each
        // round: 7 after the quarter-final, 6 after the semi-final.
        int[] draw = (int[]) field(screen, "opponentOrder");
        assertEquals(7, draw.length);
        for (int i = 0; i < draw.length; i++) {
            assertNotEquals(0, draw[i]);
            assertNotEquals(beaten, draw[i]);
        }
        int opponent = intField("opponentIndex");
        assertNotEquals(beaten, opponent);
        waitFor(new Condition() {
            public boolean holds() {
                return screen.gameLoop.opponentSpeedX == 2;
            }
        });
        action(Canvas.FIRE);
        assertEquals(GameScreen.IN_GAME, screen.state);
        waitForServe();
        winMatch();
        assertEquals(2, TennisSetupScreen.round);
        draw = (int[]) field(screen, "opponentOrder");
        assertEquals(6, draw.length);
        for (int i = 0; i < draw.length; i++) {
            assertNotEquals(opponent, draw[i]);
        }
        action(Canvas.FIRE);
        waitForServe();
        winMatch();
        assertEquals(3, Tennis_N240_320.matchesWon);
        assertEquals(GameScreen.GAMES_WON, screen.state);
        action(Canvas.FIRE);
        assertEquals(GameScreen.SUBMIT_SCORE_PROMPT, screen.state);
    }

    @Test
    public void lostMatchShowsMatchesWon() throws Exception {
        startMatch();
        // With the opponent two games up and on 3 points, the double fault ends the match against
        // the player.
        endMatch(0, 2, 0, 3);
        assertEquals(0, screen.gameLoop.lastWinner);
        action(Canvas.FIRE);
        assertEquals(GameScreen.GAMES_WON, screen.state);
        assertEquals(0, Tennis_N240_320.matchesWon);
        action(Canvas.FIRE);
        assertEquals(GameScreen.SUBMIT_SCORE_PROMPT, screen.state);
    }

    @Test
    public void progressIsSavedAndReadAtTheNextStart() throws Exception {
        // The harness's start already created the record with no wins, name or email.
        assertEquals("first start creates the record", "0%&$+", savedRecord());
        Tennis_N240_320.playerName = "Ali";
        Tennis_N240_320.playerEmail = "ali@mail.uz";
        // saveScore writes the count set by setSubmitState together with the static name and
        // email.
        screen.subScreen.setSubmitState(false, 4);
        screen.subScreen.saveScore();
        assertEquals("4%Ali&ali@mail.uz$", savedRecord());
        Tennis_N240_320.matchesWon = 0;
        Tennis_N240_320.playerName = "";
        Tennis_N240_320.playerEmail = "";
        // A new MIDlet object reads the record back into the statics, which were cleared just
        // before.
        new Tennis_N240_320();
        assertEquals(4, Tennis_N240_320.matchesWon);
        assertEquals("Ali", Tennis_N240_320.playerName);
        assertEquals("ali@mail.uz", Tennis_N240_320.playerEmail);
    }
}
