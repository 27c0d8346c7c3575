/*
 * Runs the tennis game's menus and match screen: a player picker and a court picker with sliding
 * carousels, a round intro, the in-match renderer that also referees each point, and a final
 * games-won screen. Key handlers move super.state between COURT_CHOICE, ROUND_INTRO, IN_GAME,
 * PAUSED, GAMES_WON and SUBMIT_SCORE_PROMPT, and the draw method for the current state paints it.
 * Each drawGameScene call reads and changes the shared gameLoop (positions, swing counters, ball)
 * and steps the static matchState through popups, point and game tallies, the scorecard and the
 * end of the match. Images load lazily behind menuLoaded and gameLoaded; startGame and
 * unloadGameImages release them, so each loader runs again after its matching release.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Most per-match data lives in instance fields, but matchState, round, the two wrap flags,
 * soundOn, loopStopped and tickPlayer are static, so every instance shares them.
 */
public final class TennisSetupScreen extends GameScreen {
    /**
     * Pixel shift of the carousel shared by the player and court pickers. It moves 40 per draw
     * toward +240 (next) or -240 (previous), then snaps back to 0 as the index changes, so one
     * slide takes six draws.
     */
    private int scrollOffset;
    /**
     * Sets which neighbour the carousel draws: 0 is the next player at +180, 1 the previous player
     * at -180, 3 the next court and 2 the previous court.
     */
    private int menuMode = 0;
    /**
     * Set by a RIGHT press and cleared when scrollOffset reaches 240. While it is set, only the
     * left arrow is drawn.
     */
    private boolean scrollingNext;
    /**
     * Mirror of scrollingNext for LEFT presses. It is cleared at -240, and while it is set only
     * the right arrow is drawn.
     */
    private boolean scrollingPrev;
    /**
     * Public and static. This class only ever sets it to true: at the end of a match and just
     * before a new game thread is created.
     */
    public static boolean loopStopped = false;
    /**
     * True when a RIGHT press wrapped the index from the last entry to 0 before the slide began.
     * It then keeps the slide's end from advancing the index a second time. The player and court
     * pickers share it.
     */
    private static boolean wrapNextPlayer;
    /**
     * LEFT-press counterpart of wrapNextPlayer, covering the wrap from 0 to the last entry.
     */
    private static boolean wrapPrevPlayer;
    /**
     * Checked when the match assets load; when false, no tick sound player is created.
     */
    public static boolean soundOn;
    /**
     * Tournament round, 0 to 2. opponentOrder holds 8 - round candidates, and a win in round 2
     * ends the run on the games-won screen instead of advancing.
     */
    public static int round = 0;
    /**
     * Player run-cycle frame. Masking with 0x3 keeps it in 0..3, and it indexes the four-frame run
     * rows directly.
     */
    private int playerRunFrame;
    /**
     * Opponent run-cycle counter, kept in 0..7. It is halved before indexing, so each of the four
     * frames shows for two draws.
     */
    private int opponentRunFrame;
    /**
     * Turned on when a serve swing reaches its contact value 3. It gates ball drawing and all
     * landing judgement, and only handleRoundIntroKey clears it.
     */
    private boolean ballInPlay;
    /**
     * Selects what drawPopup shows: 0 fault, 1 double fault, 3 out, 4 and 5 advantage with the
     * player's or the opponent's name, 6 deuce, 7 and 8 match point, 9 break point.
     */
    private int popupKind;
    /**
     * Point lead shown beside the match-point and break-point banners. It must be 1 to 3, because
     * drawPopup indexes popNumbers[popupCount - 1].
     */
    private int popupCount;
    /**
     * Menu-only images are loaded by drawBackground and released by startGame.
     */
    private Image vsImage;
    private Image menuBackground;
    private Image qtrImage;
    private Image semiImage;
    private Image finalImage;
    private Image arrowLeft;
    private Image arrowRight;
    /**
     * Ten name images indexed by player number. drawBackground and drawGameScene both load them,
     * because startGame releases them while drawScoreboard and drawRoundIntro still index them.
     */
    private Image[] playerNames;
    private Image[] courtCaptions;
    private Image[] courtLabels;
    private Image[] playerPhotos;
    private Image[] playerFaces;
    private Image[] countryFlags;
    /**
     * The fields from here to the sprite tables are match assets. drawGameScene loads them, and
     * unloadGameImages releases most of them.
     */
    private Image pluralImage;
    private Image breakPointImage;
    private Image matchPointImage;
    private Image bounceMarkImage;
    private Image ballShadowImage;
    private Image playerShadowImage;
    private Image courtImage;
    private Image ballImage;
    private Image scorecardImage;
    private Image winImage;
    private Image lostImage;
    private Image playerNameImage;
    private Image opponentNameImage;
    private Image popupBackground;
    private Image popAdvantage;
    private Image popDeuce;
    private Image popFault;
    private Image popDoubleFault;
    private Image popOut;
    /**
     * Count digits 1 to 3 for the point-lead popups, loaded from b1 to b3.
     */
    private Image[] popNumbers;
    /**
     * Digit images 0 to 9, used for composed 15/30/40 scores and for two-digit game counts.
     */
    private Image[] scoreDigits;
    /**
     * Index 0 shares the zero digit; indexes 4 and 5 are the two label images drawn side by side
     * for an advantage score.
     */
    private Image[] scoreLabels;
    /**
     * Jagged table of rows by animation: row 0 holds one standing frame, rows 1 to 4 hold three
     * swing frames each, and rows 5 and 6 hold four run frames each. playerSprites has the same
     * shape.
     */
    private Image[][] opponentSprites;
    private Image[][] playerSprites;
    /**
     * Static sound player created only when soundOn is true; unloadGameImages closes it and clears
     * it.
     */
    public static Player tickPlayer;
    /**
     * panelImage and dotsImage load with the match assets, but unloadGameImages does not release
     * them.
     */
    private Image panelImage;
    private Image dotsImage;
    /**
     * Guards the one-time load in drawBackground; startGame clears it.
     */
    private boolean menuLoaded;
    /**
     * Guards the one-time load in drawGameScene; unloadGameImages clears it.
     */
    private boolean gameLoaded;
    /**
     * Draw calls left before a popup in matchState 1 is dismissed.
     */
    private int popupTimer = 0;
    /**
     * Match phase: 0 point in play, 1 popup, 2 scorecard waiting for FIRE, 3 point and game tally,
     * 4 match over waiting for FIRE, 5 match-point and break-point check.
     */
    private static int matchState = 0;
    /**
     * Two-call handshake for matchState 3: the first call sets it and runs the tally, and the
     * second clears it and moves on to state 5.
     */
    private boolean stepPending;
    /**
     * The same handshake for matchState 5. While it is set, a popup that ends in state 1 leads to
     * the scorecard rather than back to the tally.
     */
    private boolean resetStepPending;
    /**
     * Thread running gameLoop. It is replaced in handleRoundIntroKey, which first waits for the
     * old one to finish.
     */
    private Thread gameThread;
    /**
     * Candidate opponent indices for the current round. They are built on player confirmation and
     * shrunk by one after each match win.
     */
    private int[] opponentOrder;
    /**
     * Chosen player, 0 to 9. It indexes faces, names, photos and flags.
     */
    private int playerIndex;
    /**
     * Chosen court, 0 to 2. It picks the gamebg image.
     */
    private int courtIndex;
    /**
     * Current opponent, drawn at random from opponentOrder.
     */
    private int opponentIndex;

    /**
     * Only passes the midlet to GameScreen; every image is loaded later by the draw methods.
     */
    public TennisSetupScreen(Tennis_N240_320 midlet) {
        super(midlet);
    }

    /**
     * Routes keys during a match by matchState. A pause key always frees the match assets and
     * pauses. While a point is live, movement and shot keys go to gameLoop. On the scorecard, FIRE
     * starts the next point. After the match, FIRE records a win and then either advances to the
     * next round against a new opponent or ends on the games-won screen.
     */
    @Override
    public final void handleGameKey(int key) {
        // Checked before matchState, so pausing works in every phase. Unloading resets gameLoaded,
        // so the next drawGameScene reloads every match image before drawing.
        if (key == -6 || key == KEY_STAR) {
            this.unloadGameImages();
            super.state = PAUSED;
            return;
        }
        if (matchState == 0) {
            // Only these game actions and number keys reach gameLoop.pressKey; any other key while
            // a point is live is dropped.
            if (key == UP || key == DOWN || key == FIRE || key == LEFT || key == RIGHT || key == GAME_A || key == GAME_B || key == KEY_NUM1 || key == KEY_NUM3) {
                super.gameLoop.pressKey(key);
                return;
            }
        } else if (matchState == 2) {
            // On the scorecard, FIRE lets gameLoop prepare the next point, and state 0 lets keys
            // reach the game loop again.
            if (key == FIRE) {
                super.gameLoop.nextPoint();
                matchState = 0;
                return;
            }
        } else if (matchState == 4 && key == FIRE) {
            // The match assets are released here because both exits leave the match screen, for
            // ROUND_INTRO or for GAMES_WON.
            this.unloadGameImages();
            // A lastWinner of 1 counts as a won match: the global tally rises, goes to the submit
            // screen and is saved.
            if (super.gameLoop.lastWinner == 1) {
                Tennis_N240_320.matchesWon++;
                super.subScreen.setSubmitState(false, Tennis_N240_320.matchesWon);
                super.subScreen.saveScore();
            }
            // Advances only after a win below the final. A loss (lastWinner 0) or a win in round 2
            // falls through to GAMES_WON.
            if (round != 2 && super.gameLoop.lastWinner != 0) {
                ++round;
                int[] previous = this.opponentOrder;
                this.opponentOrder = new int[8 - round];
                int skipped = 0;
                // Copies the old list minus the beaten opponent. For example, {0,1,2,4,5,6,7,8}
                // with opponentIndex 5 and round now 1 gives length 7: at i 4 the match bumps
                // skipped to 1, so the result is {0,1,2,4,6,7,8}. If the beaten opponent is last,
                // the shorter loop simply leaves that entry out.
                for (int i = 0; i < this.opponentOrder.length; ++i) {
                    if (previous[i] == this.opponentIndex) {
                        ++skipped;
                    }
                    this.opponentOrder[i] = previous[i + skipped];
                }
                // Picks the next opponent uniformly from the shortened list. Masking off the sign
                // bit keeps the remainder non-negative.
                this.opponentIndex = this.opponentOrder[(super.gameLoop.random.nextInt() & Integer.MAX_VALUE) % this.opponentOrder.length];
                super.state = ROUND_INTRO;
                return;
            }
            super.state = GAMES_WON;
        }
    }

    @Override
    public final void keyReleased(int n) {
        // Translates the key code with getGameAction before handing it to gameLoop.releaseKey.
        super.gameLoop.releaseKey(this.getGameAction(n));
    }

    /**
     * Renders one match frame and runs the match logic in the same call. It loads assets once,
     * draws the court, animates and counts down the opponent's and the player's swing counters
     * (launching the ball when a swing reaches 3), and judges where the ball lands to call faults,
     * outs and points. It then draws the scoreboard and steps matchState. The counters and states
     * in gameLoop are decremented here, so the call rate sets both the animation and the rule
     * timing.
     */
    @Override
    public final void drawGameScene(Graphics graphics) {
        // Runs after construction and again after each unloadGameImages. The sprite rows are sized
        // here before the frames are loaded into them.
        if (!this.gameLoaded) {
            this.scoreDigits = new Image[10];
            this.scoreLabels = new Image[6];
            this.opponentSprites = new Image[7][];
            this.playerSprites = new Image[7][];
            this.opponentSprites[0] = new Image[1];
            this.playerSprites[0] = new Image[1];
            this.opponentSprites[1] = new Image[3];
            this.playerSprites[1] = new Image[3];
            this.opponentSprites[2] = new Image[3];
            this.playerSprites[2] = new Image[3];
            this.opponentSprites[3] = new Image[3];
            this.playerSprites[3] = new Image[3];
            this.opponentSprites[4] = new Image[3];
            this.playerSprites[4] = new Image[3];
            this.opponentSprites[5] = new Image[4];
            this.playerSprites[5] = new Image[4];
            this.opponentSprites[6] = new Image[4];
            this.playerSprites[6] = new Image[4];
            this.popNumbers = new Image[3];
            // Names and faces are reloaded here because startGame clears playerNames before a
            // match, and drawScoreboard indexes both arrays by playerIndex and opponentIndex.
            this.playerNames = new Image[10];
            this.playerFaces = new Image[10];
            // All loads share one try, so the first missing resource skips every load after it and
            // leaves those fields null. gameLoaded is still set afterwards, so nothing is retried.
            try {
                this.pluralImage = Image.createImage("/graphics/s.png");
                this.breakPointImage = Image.createImage("/graphics/breakpoint.png");
                this.matchPointImage = Image.createImage("/graphics/pop_matchpoint.png");
                this.bounceMarkImage = Image.createImage("/graphics/ps.png");
                // The two chosen names are kept in their own fields for the popups and the
                // scorecard, apart from the playerNames array.
                this.playerNameImage = Image.createImage("/graphics/name/" + this.playerIndex + ".png");
                this.opponentNameImage = Image.createImage("/graphics/name/" + this.opponentIndex + ".png");
                Image.createImage("/graphics/nos/dash.png");
                this.dotsImage = Image.createImage("/graphics/nos/dots.png");
                this.scorecardImage = Image.createImage("/graphics/scorecard.png");
                this.panelImage = Image.createImage("/graphics/panel.png");
                this.winImage = Image.createImage("/graphics/win.png");
                this.lostImage = Image.createImage("/graphics/lost.png");
                this.popupBackground = Image.createImage("/graphics/popbg.png");
                this.popAdvantage = Image.createImage("/graphics/pop_advantage.png");
                this.popDeuce = Image.createImage("/graphics/pop_deuce.png");
                this.popFault = Image.createImage("/graphics/pop_fault.png");
                this.popDoubleFault = Image.createImage("/graphics/pop_dfault.png");
                this.popOut = Image.createImage("/graphics/pop_out.png");
                this.playerShadowImage = Image.createImage("/graphics/pshawoder.png");
                // courtIndex 0 to 2 from the court picker selects the background file.
                this.courtImage = Image.createImage("/graphics/gamebg" + this.courtIndex + ".png");
                this.ballImage = Image.createImage("/graphics/ball.png");
                this.ballShadowImage = Image.createImage("/graphics/bshawoder.png");
                this.opponentSprites[0][0] = Image.createImage("/graphics/ostand.png");
                this.playerSprites[0][0] = Image.createImage("/graphics/pstand.png");
                // Rows 1 to 4 all have three frames, so one loop fills them for both sides. The
                // player's rows 3 and 4 come from the pb and pf files, while the opponent's come
                // from of and ob.
                for (int i = 0; i < this.opponentSprites[1].length; ++i) {
                    this.opponentSprites[1][i] = Image.createImage("/graphics/os" + i + ".png");
                    this.playerSprites[1][i] = Image.createImage("/graphics/ps" + i + ".png");
                    this.opponentSprites[2][i] = Image.createImage("/graphics/oa" + i + ".png");
                    this.playerSprites[2][i] = Image.createImage("/graphics/pa" + i + ".png");
                    this.opponentSprites[3][i] = Image.createImage("/graphics/of" + i + ".png");
                    this.playerSprites[3][i] = Image.createImage("/graphics/pb" + i + ".png");
                    this.opponentSprites[4][i] = Image.createImage("/graphics/ob" + i + ".png");
                    this.playerSprites[4][i] = Image.createImage("/graphics/pf" + i + ".png");
                }
                for (int i = 0; i < this.scoreDigits.length; ++i) {
                    this.scoreDigits[i] = Image.createImage("/graphics/nos/0" + i + ".png");
                }
                // Index 0 reuses the zero digit instead of loading a file.
                this.scoreLabels[0] = this.scoreDigits[0];
                this.scoreLabels[1] = Image.createImage("/graphics/nos/15.png");
                this.scoreLabels[2] = Image.createImage("/graphics/nos/30.png");
                this.scoreLabels[3] = Image.createImage("/graphics/nos/40.png");
                this.scoreLabels[4] = Image.createImage("/graphics/nos/a.png");
                this.scoreLabels[5] = Image.createImage("/graphics/nos/d.png");
                for (int i = 0; i < this.opponentSprites[5].length; ++i) {
                    this.opponentSprites[5][i] = Image.createImage("/graphics/ogr" + i + ".png");
                    this.playerSprites[5][i] = Image.createImage("/graphics/pgl" + i + ".png");
                    this.opponentSprites[6][i] = Image.createImage("/graphics/ogl" + i + ".png");
                    this.playerSprites[6][i] = Image.createImage("/graphics/pgr" + i + ".png");
                }
                for (int i = 0; i < this.popNumbers.length; ++i) {
                    this.popNumbers[i] = Image.createImage("/graphics/b" + (i + 1) + ".png");
                }
                for (int i = 0; i < this.playerNames.length; ++i) {
                    this.playerNames[i] = Image.createImage("/graphics/name/" + i + ".png");
                }
                for (int i = 0; i < this.playerFaces.length; ++i) {
                    this.playerFaces[i] = Image.createImage("/graphics/players/f" + i + ".png");
                }
            }
            catch (IOException ex) {
                System.out.println("content fail!!!!!!!!!!!!!!!!!!!!!!!!!!!111");
                ex.printStackTrace();
            }
            // The tick player is only created when sound is on; unloadGameImages closes it.
            if (soundOn) {
                tickPlayer = GameUtil.loadPlayer("/sound/tick.mid");
            }
            this.gameLoaded = true;
        }
        // Anchor 20 is TOP|LEFT in MIDP Graphics, so the court is drawn from the screen origin.
        graphics.drawImage(this.courtImage, 0, 0, 20);
        // court width shrinks from 226 at the near baseline to 163 at the far one
        final int opponentScreenX = super.gameLoop.opponentX * ((588 - (306 + super.gameLoop.opponentY)) * 163 / 588 + (306 + super.gameLoop.opponentY) * 226 / 588) / 226;
        // Court coordinates become screen pixels: X scales by the row width at that depth over
        // 226, and Y by 196/375. At opponentY 0 the row width is 282*163/588 + 306*226/588 = 78 +
        // 117 = 195, so opponentX 66 lands 66*195/226 = 56 pixels right of centre. opponentY -150
        // lands -150*196/375 = -78 after truncation toward zero.
        final int opponentScreenY = super.gameLoop.opponentY * 196 / 375;
        // State 2 is the serve swing. The frame index (6 - swing) >> 1 shifts the difference,
        // because subtraction binds tighter: swing 6 and 5 give frame 0, 4 and 3 give frame 1, and
        // 2 and 1 give frame 2.
        if (super.gameLoop.opponentState == 2) {
            graphics.drawImage(this.playerShadowImage, 120 + opponentScreenX, 161 + opponentScreenY, 33);
            // Anchor 40 is BOTTOM|RIGHT, so adding half the sprite width centres the sprite
            // horizontally on the shadow's x.
            graphics.drawImage(this.opponentSprites[1][6 - super.gameLoop.opponentSwing >> 1], 120 + opponentScreenX + (this.opponentSprites[1][0].getWidth() >> 1), 163 + opponentScreenY, 40);
            // Swing 3 is the contact value: the ball's clock restarts, and ballInPlay switches on
            // the landing checks below.
            if (super.gameLoop.opponentSwing == 3) {
                super.gameLoop.ball.setStartTime(System.currentTimeMillis());
                this.ballInPlay = true;
            }
            // The counter stops at 1, not 0, so the last serve frame stays on screen until
            // opponentState is changed elsewhere.
            if (super.gameLoop.opponentSwing > 1) {
                --super.gameLoop.opponentSwing;
            }
        }
        else if ((super.gameLoop.opponentState & 0x4) != 0x0) {
            // Bit 0x4 with a swing under way is a stroke. opponentHit[2] above 80 selects row 2;
            // otherwise, whether opponentHit[0] lies left of opponentX picks row 3, and the
            // remaining case uses row 4.
            if (super.gameLoop.opponentSwing > 0) {
                if (super.gameLoop.opponentHit[2] > 80) {
                    graphics.drawImage(this.playerShadowImage, 120 + opponentScreenX, 161 + opponentScreenY, 33);
                    graphics.drawImage(this.opponentSprites[2][6 - super.gameLoop.opponentSwing >> 1], 120 + opponentScreenX + 10 - (this.opponentSprites[2][0].getWidth() >> 1), 163 + opponentScreenY, 33);
                }
                else if (super.gameLoop.opponentHit[0] < super.gameLoop.opponentX) {
                    graphics.drawImage(this.playerShadowImage, 120 + opponentScreenX, 161 + opponentScreenY, 33);
                    graphics.drawImage(this.opponentSprites[3][6 - super.gameLoop.opponentSwing >> 1], 120 + opponentScreenX + 10 - (this.opponentSprites[3][0].getWidth() >> 1), 163 + opponentScreenY, 33);
                }
                else {
                    graphics.drawImage(this.playerShadowImage, 120 + opponentScreenX, 161 + opponentScreenY, 33);
                    // Row 4 switches from HCENTER|BOTTOM (33) to BOTTOM|RIGHT (40) for swing
                    // values below 5, so those frames hang left of x + 10 instead of centring on
                    // it.
                    if (super.gameLoop.opponentSwing < 5) {
                        graphics.drawImage(this.opponentSprites[4][6 - super.gameLoop.opponentSwing >> 1], 120 + opponentScreenX + 10, 163 + opponentScreenY, 40);
                    }
                    else {
                        graphics.drawImage(this.opponentSprites[4][6 - super.gameLoop.opponentSwing >> 1], 120 + opponentScreenX + 10, 163 + opponentScreenY, 33);
                    }
                }
                // The counter is decremented after drawing, so the contact check fires when the
                // swing moves from 4 to 3, on the same call that drew frame 1.
                --super.gameLoop.opponentSwing;
                if (super.gameLoop.opponentSwing == 3) {
                    // Random target slot 0 to 2, one per entry of the pose tables.
                    final int spot = (super.gameLoop.random.nextInt() & Integer.MAX_VALUE) % 3;
                    if (super.gameLoop.opponentHit[2] > 80) {
                        // Reach test for a high ball: the horizontal gap, with both sides scaled
                        // by 85/66, must be under 20, and the depth gap under 60. For example,
                        // ball x 30 and opponent x 20 give 38 - 25 = 13, which is inside.
                        if (Math.abs(super.gameLoop.ballPosition[0] * 85 / 66 - super.gameLoop.opponentX * 85 / 66) < 20 && Math.abs(super.gameLoop.ballPosition[1] - super.gameLoop.opponentY) < 60) {
                            // Phase 2 aims from frontPoses and any other phase from backPoses. The
                            // pose's y is negated, the mirror of the player's shots, which use it
                            // as is; 0 to 31 of random jitter is added on each axis, and the
                            // strength is a fixed 40.
                            if (super.gameLoop.phase == 2) {
                                super.gameLoop.ball.launchAt(GameLoop.frontPoses[spot][0] + (super.gameLoop.random.nextInt() & 0x1F), -GameLoop.frontPoses[spot][1] + (super.gameLoop.random.nextInt() & 0x1F), 40, System.currentTimeMillis());
                            }
                            else {
                                super.gameLoop.ball.launchAt(GameLoop.backPoses[spot][0] + (super.gameLoop.random.nextInt() & 0x1F), -GameLoop.backPoses[spot][1] + (super.gameLoop.random.nextInt() & 0x1F), 40, System.currentTimeMillis());
                            }
                            super.gameLoop.ball.setStartTime(System.currentTimeMillis());
                        }
                    }
                    else if (super.gameLoop.opponentHit[2] > 10 && Math.abs(super.gameLoop.ballPosition[0] * 85 / 66 - super.gameLoop.opponentX * 85 / 66) < 40 && Math.abs(super.gameLoop.ballPosition[1] - super.gameLoop.opponentY) < 60) {
                        // A lower ball (opponentHit[2] above 10) gets a wider 40-pixel reach. Here
                        // phase 3 selects backPoses, and the strength is 0 to 127 at random plus
                        // twice |opponentY|, so opponentY -100 gives 200 to 327.
                        if (super.gameLoop.phase == 3) {
                            super.gameLoop.ball.launchAt(GameLoop.backPoses[spot][0] + (super.gameLoop.random.nextInt() & 0x1F), -GameLoop.backPoses[spot][1] + (super.gameLoop.random.nextInt() & 0x1F), (super.gameLoop.random.nextInt() & 0x7F) + Math.abs(super.gameLoop.opponentY << 1), System.currentTimeMillis());
                        }
                        else {
                            super.gameLoop.ball.launchAt(GameLoop.frontPoses[spot][0] + (super.gameLoop.random.nextInt() & 0x1F), -GameLoop.frontPoses[spot][1] + (super.gameLoop.random.nextInt() & 0x1F), (super.gameLoop.random.nextInt() & 0x7F) + Math.abs(super.gameLoop.opponentY << 1), System.currentTimeMillis());
                        }
                        super.gameLoop.ball.setStartTime(System.currentTimeMillis());
                    }
                }
            }
            else {
                // Bit 0x4 with the swing spent shows the standing frame.
                graphics.drawImage(this.playerShadowImage, 120 + opponentScreenX, 161 + opponentScreenY, 33);
                graphics.drawImage(this.opponentSprites[0][0], 120 + opponentScreenX, 163 + opponentScreenY, 33);
            }
        }
        else if ((super.gameLoop.opponentState & 0x10) != 0x0) {
            // Bit 0x10 with a swing uses the same row choice, but contact always launches toward
            // lowPoses, with no reach test and up to 127 of y jitter.
            if (super.gameLoop.opponentSwing > 0) {
                if (super.gameLoop.opponentHit[2] > 80) {
                    graphics.drawImage(this.playerShadowImage, 120 + opponentScreenX, 161 + opponentScreenY, 33);
                    graphics.drawImage(this.opponentSprites[2][6 - super.gameLoop.opponentSwing >> 1], 120 + opponentScreenX + 10 - (this.opponentSprites[2][0].getWidth() >> 1), 163 + opponentScreenY, 33);
                }
                else if (super.gameLoop.opponentHit[0] < super.gameLoop.opponentX) {
                    // In this branch the row 3 frame and its shadow sit 2 and 8 pixels lower than
                    // in the 0x4 branch.
                    graphics.drawImage(this.playerShadowImage, 120 + opponentScreenX, 169 + opponentScreenY, 33);
                    graphics.drawImage(this.opponentSprites[3][6 - super.gameLoop.opponentSwing >> 1], 120 + opponentScreenX + 10 - (this.opponentSprites[3][0].getWidth() >> 1), 165 + opponentScreenY, 33);
                }
                else {
                    graphics.drawImage(this.playerShadowImage, 120 + opponentScreenX, 161 + opponentScreenY, 33);
                    if (super.gameLoop.opponentSwing < 5) {
                        graphics.drawImage(this.opponentSprites[4][6 - super.gameLoop.opponentSwing >> 1], 120 + opponentScreenX + 10, 163 + opponentScreenY, 40);
                    }
                    else {
                        graphics.drawImage(this.opponentSprites[4][6 - super.gameLoop.opponentSwing >> 1], 120 + opponentScreenX + 10, 163 + opponentScreenY, 33);
                    }
                }
                --super.gameLoop.opponentSwing;
                if (super.gameLoop.opponentSwing == 3) {
                    final int spot = (super.gameLoop.random.nextInt() & Integer.MAX_VALUE) % 3;
                    if (super.gameLoop.opponentHit[2] > 80) {
                        super.gameLoop.ball.launchAt(GameLoop.lowPoses[spot][0] + (super.gameLoop.random.nextInt() & 0x1F), -GameLoop.lowPoses[spot][1] + (super.gameLoop.random.nextInt() & 0x7F), 40, System.currentTimeMillis());
                    }
                    else {
                        super.gameLoop.ball.launchAt(GameLoop.lowPoses[spot][0] + (super.gameLoop.random.nextInt() & 0x1F), -GameLoop.lowPoses[spot][1] + (super.gameLoop.random.nextInt() & 0x7F), (super.gameLoop.random.nextInt() & 0x7F) + Math.abs(super.gameLoop.opponentY << 1), System.currentTimeMillis());
                    }
                    super.gameLoop.ball.setStartTime(System.currentTimeMillis());
                    // After this launch the player is forced into state 16. When the swing runs
                    // out, the opponent returns to state 16 with its target cleared.
                    super.gameLoop.playerState = 16;
                }
                else if (super.gameLoop.opponentSwing == 0) {
                    super.gameLoop.opponentTarget = null;
                    super.gameLoop.opponentState = 16;
                }
            }
            else if (super.gameLoop.opponentState > 31) {
                // States above 31 draw a run. Bit 0x20 picks row 5, anchored TOP|RIGHT with the
                // shadow 4 pixels left; otherwise row 6, anchored TOP|LEFT with the shadow 4
                // pixels right.
                if ((super.gameLoop.opponentState & 0x20) != 0x0) {
                    graphics.drawImage(this.playerShadowImage, 120 - 4 + opponentScreenX, 161 + opponentScreenY, 33);
                    graphics.drawImage(this.opponentSprites[5][this.opponentRunFrame >> 1], 120 + 4 + opponentScreenX, 121 + opponentScreenY, 24);
                }
                else {
                    graphics.drawImage(this.playerShadowImage, 120 + 4 + opponentScreenX, 161 + opponentScreenY, 33);
                    graphics.drawImage(this.opponentSprites[6][this.opponentRunFrame >> 1], 120 - 4 + opponentScreenX, 121 + opponentScreenY, 20);
                }
                // For example, opponentRunFrame 5 draws frame 2 and becomes 6; after 7 it wraps to
                // 0.
                this.opponentRunFrame += 1;
                this.opponentRunFrame &= 0x7;
            }
            else {
                // With bit 0x10 and neither swing nor run, only the exact value 16 draws anything;
                // values 17 to 31 leave the opponent undrawn on this call.
                switch (super.gameLoop.opponentState) {
                    case 16: {
                        graphics.drawImage(this.playerShadowImage, 120 + opponentScreenX, 161 + opponentScreenY, 33);
                        graphics.drawImage(this.opponentSprites[0][0], 120 + opponentScreenX, 163 + opponentScreenY, 33);
                        break;
                    }
                }
            }
        }
        else if (super.gameLoop.opponentState == 1) {
            // State 1 is a countdown showing frame 0 of row 1. When the swing reaches 0 it becomes
            // state 2 with swing 6, so the serve animation starts on the next call.
            graphics.drawImage(this.playerShadowImage, 120 + opponentScreenX, 161 + opponentScreenY, 33);
            graphics.drawImage(this.opponentSprites[1][0], 120 + opponentScreenX, 163 + opponentScreenY, 33);
            if (super.gameLoop.opponentSwing > 0) {
                --super.gameLoop.opponentSwing;
            }
            else {
                super.gameLoop.opponentState = 2;
                super.gameLoop.opponentSwing = 6;
            }
        }
        // Ball logic runs only after a serve swing has reached contact and the ball reports
        // launched.
        if (this.ballInPlay && super.gameLoop.ball.launched) {
            // Until stepTimes[0] has passed since the ball's start time, nothing is judged and the
            // ball is only drawn.
            if (System.currentTimeMillis() - super.gameLoop.ball.getStartTime() > super.gameLoop.ball.stepTimes[0]) {
                if (!super.gameLoop.ball.landed) {
                    // Row width at the target's depth places the bounce mark the same way players
                    // are placed, including the 85/66 factor. The division runs left to right:
                    // targetX * width * 85 / 226 / 66.
                    final int targetRowWidth = (588 - (306 + super.gameLoop.ball.getTargetY())) * 163 / 588 + (306 + super.gameLoop.ball.getTargetY()) * 226 / 588;
                    graphics.drawImage(this.bounceMarkImage, 120 + super.gameLoop.ball.getTargetX() * targetRowWidth * 85 / 226 / 66, 160 + super.gameLoop.ball.getTargetY() * 196 / 375, 3);
                    // No judgement is made once gameLoop.pointOver is set.
                    if (!super.gameLoop.pointOver) {
                        // Negative dy with player bit 0x4 judges the player's serve. With phase
                        // bit 0x1 set, the target must lie in x -3..69; otherwise in -69..3. In
                        // both cases y must not go below -106.
                        if (super.gameLoop.ball.getDy() < 0) {
                            if ((super.gameLoop.playerState & 0x4) != 0x0) {
                                if ((super.gameLoop.phase & 0x1) != 0x0) {
                                    if (super.gameLoop.ball.getTargetX() < -3 || super.gameLoop.ball.getTargetX() > 69 || super.gameLoop.ball.getTargetY() < -106) {
                                        // servesLeft 2 marks a first fault: gameLoop.fault() runs
                                        // and popup 0 shows. Otherwise the point is scored and
                                        // popup 1 shows.
                                        if (super.gameLoop.servesLeft == 2) {
                                            super.gameLoop.fault();
                                            this.popupKind = 0;
                                        }
                                        else {
                                            super.gameLoop.scorePoint(false);
                                            this.popupKind = 1;
                                        }
                                        this.setMatchState(1);
                                    }
                                }
                                else if (super.gameLoop.ball.getTargetX() > 3 || super.gameLoop.ball.getTargetX() < -69 || super.gameLoop.ball.getTargetY() < -106) {
                                    if (super.gameLoop.servesLeft == 2) {
                                        super.gameLoop.fault();
                                        this.popupKind = 0;
                                    }
                                    else {
                                        super.gameLoop.scorePoint(false);
                                        this.popupKind = 1;
                                    }
                                    this.setMatchState(1);
                                }
                                // If the point is still open once stepTimes[1] has passed since
                                // the ball's start, scorePoint(true) is called, and matchState 3
                                // starts the tally.
                                if (!super.gameLoop.pointOver && System.currentTimeMillis() - super.gameLoop.ball.getStartTime() > super.gameLoop.ball.stepTimes[1]) {
                                    super.gameLoop.scorePoint(true);
                                    this.setMatchState(3);
                                }
                            }
                            else if ((super.gameLoop.playerState & 0x10) != 0x0) {
                                // Player bit 0x10 is judged against the wider box x -69..69 with y
                                // down to -180. Outside it, scorePoint(false) is called and the
                                // out popup (3) shows.
                                if (super.gameLoop.ball.getTargetX() < -69 || super.gameLoop.ball.getTargetX() > 69 || super.gameLoop.ball.getTargetY() < -180) {
                                    super.gameLoop.scorePoint(false);
                                    this.popupKind = 3;
                                    this.setMatchState(1);
                                }
                                else if (System.currentTimeMillis() - super.gameLoop.ball.getStartTime() > super.gameLoop.ball.stepTimes[1]) {
                                    super.gameLoop.scorePoint(true);
                                    this.setMatchState(3);
                                }
                            }
                        }
                        else if (super.gameLoop.ball.getDy() <= 0) {
                            // Reached only when dy is exactly 0, since negative dy was handled
                            // above. Phase bit 0x2 decides which argument scorePoint gets on a
                            // second-serve miss.
                            if ((super.gameLoop.phase & 0x2) == 0x2) {
                                if (super.gameLoop.servesLeft == 2) {
                                    super.gameLoop.fault();
                                    this.popupKind = 0;
                                }
                                else {
                                    super.gameLoop.scorePoint(true);
                                    this.popupKind = 1;
                                }
                                this.setMatchState(1);
                            }
                            else {
                                if (super.gameLoop.servesLeft == 2) {
                                    super.gameLoop.fault();
                                    this.popupKind = 0;
                                }
                                else {
                                    super.gameLoop.scorePoint(false);
                                    this.popupKind = 1;
                                }
                                this.setMatchState(1);
                            }
                        }
                        else if ((super.gameLoop.opponentState & 0x4) != 0x0) {
                            // The opponent's shots mirror the player's: the same x bounds chosen
                            // by phase bit 0x1, but a y limit of +106, and every scorePoint
                            // argument is inverted.
                            if (!super.gameLoop.pointOver) {
                                if ((super.gameLoop.phase & 0x1) != 0x0) {
                                    if (super.gameLoop.ball.getTargetX() < -3 || super.gameLoop.ball.getTargetX() > 69 || super.gameLoop.ball.getTargetY() > 106) {
                                        if (super.gameLoop.servesLeft == 2) {
                                            super.gameLoop.fault();
                                            this.popupKind = 0;
                                        }
                                        else {
                                            super.gameLoop.scorePoint(true);
                                            this.popupKind = 1;
                                        }
                                        this.setMatchState(1);
                                    }
                                }
                                else if (super.gameLoop.ball.getTargetX() > 3 || super.gameLoop.ball.getTargetX() < -69 || super.gameLoop.ball.getTargetY() > 106) {
                                    if (super.gameLoop.servesLeft == 2) {
                                        super.gameLoop.fault();
                                        this.popupKind = 0;
                                    }
                                    else {
                                        super.gameLoop.scorePoint(true);
                                        this.popupKind = 1;
                                    }
                                    this.setMatchState(1);
                                }
                            }
                            // The mirror of the player's timeout: an open point after stepTimes[1]
                            // scores false.
                            if (!super.gameLoop.pointOver && System.currentTimeMillis() - super.gameLoop.ball.getStartTime() > super.gameLoop.ball.stepTimes[1]) {
                                super.gameLoop.scorePoint(false);
                                this.setMatchState(3);
                            }
                        }
                        else if ((super.gameLoop.playerState & 0x10) != 0x0) {
                            // The mirror of the player's rally box, y up to +180: out scores true
                            // with popup 3, and a timeout scores false.
                            if (super.gameLoop.ball.getTargetX() < -69 || super.gameLoop.ball.getTargetX() > 69 || super.gameLoop.ball.getTargetY() > 180) {
                                super.gameLoop.scorePoint(true);
                                this.popupKind = 3;
                                this.setMatchState(1);
                            }
                            else if (System.currentTimeMillis() - super.gameLoop.ball.getStartTime() > super.gameLoop.ball.stepTimes[1]) {
                                super.gameLoop.scorePoint(false);
                                this.setMatchState(3);
                            }
                        }
                    }
                }
                else if (!super.gameLoop.pointOver) {
                    // After landing with the point still open, the sign of dy picks the branch.
                    // Positive dy with opponentState exactly 4 is a serve fault or double fault,
                    // and other positive cases score true. Non-positive dy mirrors this, using
                    // playerState 4 and scoring false.
                    if (super.gameLoop.ball.getDy() > 0) {
                        if (super.gameLoop.opponentState == 4) {
                            if (super.gameLoop.servesLeft == 2) {
                                super.gameLoop.fault();
                                this.popupKind = 0;
                            }
                            else {
                                super.gameLoop.scorePoint(true);
                                this.popupKind = 1;
                            }
                            this.setMatchState(1);
                        }
                        else {
                            super.gameLoop.scorePoint(true);
                            this.setMatchState(3);
                        }
                    }
                    else if (super.gameLoop.playerState == 4) {
                        if (super.gameLoop.servesLeft == 2) {
                            super.gameLoop.fault();
                            this.popupKind = 0;
                        }
                        else {
                            super.gameLoop.scorePoint(false);
                            this.popupKind = 1;
                        }
                        this.setMatchState(1);
                    }
                    else {
                        super.gameLoop.scorePoint(false);
                        this.setMatchState(3);
                    }
                }
            }
            if (super.gameLoop.ball.launched) {
                // For ballPosition {66, 0, 40}, the row width is 195*85/66 = 251 and x = 120 +
                // 66*251/226 = 193. The height term 40*251/226 = 44 lifts the ball to y = 158 + (0
                // - 44)*196/375 = 136, while the shadow stays at 160.
                final int ballRowWidth = ((588 - (306 + super.gameLoop.ballPosition[1])) * 163 / 588 + (306 + super.gameLoop.ballPosition[1]) * 226 / 588) * 85 / 66;
                graphics.drawImage(this.ballShadowImage, 120 + super.gameLoop.ballPosition[0] * ballRowWidth / 226, 160 + super.gameLoop.ballPosition[1] * 196 / 375, 3);
                graphics.drawImage(this.ballImage, 120 + super.gameLoop.ballPosition[0] * ballRowWidth / 226, 158 + (super.gameLoop.ballPosition[1] - super.gameLoop.ballPosition[2] * ballRowWidth / 226) * 196 / 375, 3);
            }
        }
        // The player's projection applies the extra 85/66 after row scaling. At playerY 282 the
        // row width is 226, so playerX 66 lands 66*85/66 = 85 pixels right of centre.
        final int playerScreenX = super.gameLoop.playerX * ((588 - (306 + super.gameLoop.playerY)) * 163 / 588 + (306 + super.gameLoop.playerY) * 226 / 588) / 226 * 85 / 66;
        final int playerScreenY = super.gameLoop.playerY * 196 / 375;
        // Switches on exact values, so the player is drawn only in states 1, 2, 4 and 16.
        switch (super.gameLoop.playerState) {
            // Anchor 36 is BOTTOM|LEFT, so subtracting half the width centres the sprite. The
            // swing handling matches the opponent's serve, including holding at swing 1.
            case 2: {
                graphics.drawImage(this.playerShadowImage, 120 + playerScreenX, 169 + playerScreenY, 33);
                graphics.drawImage(this.playerSprites[1][6 - super.gameLoop.playerSwing >> 1], 120 + playerScreenX - (this.playerSprites[1][0].getWidth() >> 1), 165 + playerScreenY, 36);
                if (super.gameLoop.playerSwing == 3) {
                    super.gameLoop.ball.setStartTime(System.currentTimeMillis());
                    this.ballInPlay = true;
                }
                if (super.gameLoop.playerSwing > 1) {
                    --super.gameLoop.playerSwing;
                    break;
                }
                break;
            }
            case 1: {
                // State 1 pins the swing at 0 on every call and shows frame 0 of row 1.
                super.gameLoop.playerSwing = 0;
                graphics.drawImage(this.playerShadowImage, 120 + playerScreenX, 169 + playerScreenY, 33);
                graphics.drawImage(this.playerSprites[1][0], 120 + playerScreenX, 165 + playerScreenY, 33);
                break;
            }
            case 4: {
                // Works like the opponent's stroke but aims with the player's shotDirection
                // instead of a random slot, and the lower-ball threshold is only 2.
                if (super.gameLoop.playerSwing > 0) {
                    if (super.gameLoop.playerHit[2] > 80) {
                        graphics.drawImage(this.playerShadowImage, 120 + playerScreenX, 169 + playerScreenY, 33);
                        graphics.drawImage(this.playerSprites[2][6 - super.gameLoop.playerSwing >> 1], 120 + playerScreenX + 10 - (this.playerSprites[2][0].getWidth() >> 1), 165 + playerScreenY, 33);
                    }
                    else if (super.gameLoop.playerHit[0] < super.gameLoop.playerX) {
                        graphics.drawImage(this.playerShadowImage, 120 + playerScreenX, 169 + playerScreenY, 33);
                        graphics.drawImage(this.playerSprites[3][6 - super.gameLoop.playerSwing >> 1], 120 + playerScreenX + 10 - (this.playerSprites[3][0].getWidth() >> 1), 165 + playerScreenY, 33);
                    }
                    else {
                        graphics.drawImage(this.playerShadowImage, 120 + playerScreenX, 169 + playerScreenY, 33);
                        if (super.gameLoop.playerSwing < 5) {
                            graphics.drawImage(this.playerSprites[4][6 - super.gameLoop.playerSwing >> 1], 120 + playerScreenX + 10, 165 + playerScreenY, 40);
                        }
                        else {
                            graphics.drawImage(this.playerSprites[4][6 - super.gameLoop.playerSwing >> 1], 120 + playerScreenX + 10, 165 + playerScreenY, 33);
                        }
                    }
                    --super.gameLoop.playerSwing;
                    if (super.gameLoop.playerSwing == 3) {
                        if (super.gameLoop.playerHit[2] > 80) {
                            // Phase 0 aims at frontPoses and any other phase at backPoses. Here
                            // the y jitter is subtracted from the pose, not added to its negation.
                            if (Math.abs(super.gameLoop.ballPosition[0] * 85 / 66 - super.gameLoop.playerX * 85 / 66) < 20 && Math.abs(super.gameLoop.ballPosition[1] - super.gameLoop.playerY) < 60) {
                                if (super.gameLoop.phase == 0) {
                                    super.gameLoop.ball.launchAt(GameLoop.frontPoses[super.gameLoop.shotDirection][0] + (super.gameLoop.random.nextInt() & 0x1F), GameLoop.frontPoses[super.gameLoop.shotDirection][1] - (super.gameLoop.random.nextInt() & 0x1F), 40, System.currentTimeMillis());
                                }
                                else {
                                    super.gameLoop.ball.launchAt(GameLoop.backPoses[super.gameLoop.shotDirection][0] + (super.gameLoop.random.nextInt() & 0x1F), GameLoop.backPoses[super.gameLoop.shotDirection][1] - (super.gameLoop.random.nextInt() & 0x1F), 40, System.currentTimeMillis());
                                }
                                super.gameLoop.ball.setStartTime(System.currentTimeMillis());
                            }
                        }
                        else if (super.gameLoop.playerHit[2] > 2 && Math.abs(super.gameLoop.ballPosition[0] * 85 / 66 - super.gameLoop.playerX * 85 / 66) < 40 && Math.abs(super.gameLoop.ballPosition[1] - super.gameLoop.playerY) < 60) {
                            if (super.gameLoop.phase == 0) {
                                super.gameLoop.ball.launchAt(GameLoop.frontPoses[super.gameLoop.shotDirection][0] + (super.gameLoop.random.nextInt() & 0x1F), GameLoop.frontPoses[super.gameLoop.shotDirection][1] - (super.gameLoop.random.nextInt() & 0x1F), (super.gameLoop.random.nextInt() & 0x7F) + Math.abs(super.gameLoop.playerY << 1), System.currentTimeMillis());
                            }
                            else {
                                super.gameLoop.ball.launchAt(GameLoop.backPoses[super.gameLoop.shotDirection][0] + (super.gameLoop.random.nextInt() & 0x1F), GameLoop.backPoses[super.gameLoop.shotDirection][1] - (super.gameLoop.random.nextInt() & 0x1F), (super.gameLoop.random.nextInt() & 0x7F) + Math.abs(super.gameLoop.playerY << 1), System.currentTimeMillis());
                            }
                            super.gameLoop.ball.setStartTime(System.currentTimeMillis());
                        }
                        break;
                    }
                    break;
                }
                else if (super.gameLoop.inputFlags != 0) {
                    // With no swing but some movement input, bit 0x1 of inputFlags picks run row
                    // 5, else row 6. playerRunFrame indexes directly, so this cycle advances every
                    // call, twice as fast as the opponent's.
                    if ((super.gameLoop.inputFlags & 0x1) != 0x0) {
                        graphics.drawImage(this.playerShadowImage, 120 - 4 + playerScreenX, 169 + playerScreenY, 33);
                        graphics.drawImage(this.playerSprites[5][this.playerRunFrame], 120 + 4 + playerScreenX, 121 + playerScreenY, 24);
                    }
                    else {
                        graphics.drawImage(this.playerShadowImage, 120 + 4 + playerScreenX, 169 + playerScreenY, 33);
                        graphics.drawImage(this.playerSprites[6][this.playerRunFrame], 120 - 4 + playerScreenX, 121 + playerScreenY, 20);
                    }
                    ++this.playerRunFrame;
                    this.playerRunFrame &= 0x3;
                    break;
                }
                // With no swing and no input, the standing frame is drawn.
                graphics.drawImage(this.playerShadowImage, 120 + playerScreenX, 169 + playerScreenY, 33);
                graphics.drawImage(this.playerSprites[0][0], 120 + playerScreenX, 165 + playerScreenY, 33);
                break;
            }
            case 16: {
                // State 16 returns aim at lowPoses and compare unscaled x distances, unlike state
                // 4's 85/66-scaled test. The lower-ball threshold here is 8.
                if (super.gameLoop.playerSwing > 0) {
                    if (super.gameLoop.playerHit[2] > 80) {
                        graphics.drawImage(this.playerShadowImage, 120 + playerScreenX, 169 + playerScreenY, 33);
                        graphics.drawImage(this.playerSprites[2][6 - super.gameLoop.playerSwing >> 1], 120 + playerScreenX + 10 - (this.playerSprites[2][0].getWidth() >> 1), 165 + playerScreenY, 33);
                    }
                    else if (super.gameLoop.playerHit[0] < super.gameLoop.playerX) {
                        graphics.drawImage(this.playerShadowImage, 120 + playerScreenX, 169 + playerScreenY, 33);
                        graphics.drawImage(this.playerSprites[3][6 - super.gameLoop.playerSwing >> 1], 120 + playerScreenX + 10 - (this.playerSprites[3][0].getWidth() >> 1), 165 + playerScreenY, 33);
                    }
                    else {
                        graphics.drawImage(this.playerShadowImage, 120 + playerScreenX, 169 + playerScreenY, 33);
                        if (super.gameLoop.playerSwing < 5) {
                            graphics.drawImage(this.playerSprites[4][6 - super.gameLoop.playerSwing >> 1], 120 + playerScreenX + 10, 165 + playerScreenY, 40);
                        }
                        else {
                            graphics.drawImage(this.playerSprites[4][6 - super.gameLoop.playerSwing >> 1], 120 + playerScreenX + 10, 165 + playerScreenY, 33);
                        }
                    }
                    --super.gameLoop.playerSwing;
                    if (super.gameLoop.playerSwing == 3) {
                        if (super.gameLoop.playerHit[2] > 80) {
                            if (Math.abs(super.gameLoop.ballPosition[0] - super.gameLoop.playerX) < 20 && Math.abs(super.gameLoop.ballPosition[1] - super.gameLoop.playerY) < 60) {
                                // If the opponent is in state 4 and stepTimes[0] has not yet
                                // passed since the ball's start, the point is scored false and the
                                // tally begins, yet the ball is still launched below.
                                if (super.gameLoop.opponentState == 4 && System.currentTimeMillis() - super.gameLoop.ball.getStartTime() < super.gameLoop.ball.stepTimes[0]) {
                                    super.gameLoop.scorePoint(false);
                                    this.setMatchState(3);
                                }
                                super.gameLoop.ball.launchAt(GameLoop.lowPoses[super.gameLoop.shotDirection][0] + (super.gameLoop.random.nextInt() & 0x1F), GameLoop.lowPoses[super.gameLoop.shotDirection][1] - (super.gameLoop.random.nextInt() & 0x7F), 40, System.currentTimeMillis());
                                super.gameLoop.ball.setStartTime(System.currentTimeMillis());
                                // Setting the opponent to 16 sends its next stroke through the
                                // 0x10 branch.
                                super.gameLoop.opponentState = 16;
                            }
                        }
                        else if (super.gameLoop.playerHit[2] > 8 && Math.abs(super.gameLoop.ballPosition[0] - super.gameLoop.playerX) < 40 && Math.abs(super.gameLoop.ballPosition[1] - super.gameLoop.playerY) < 60) {
                            if (super.gameLoop.opponentState == 4 && System.currentTimeMillis() - super.gameLoop.ball.getStartTime() < super.gameLoop.ball.stepTimes[0]) {
                                super.gameLoop.scorePoint(false);
                                this.setMatchState(3);
                            }
                            super.gameLoop.ball.launchAt(GameLoop.lowPoses[super.gameLoop.shotDirection][0] + (super.gameLoop.random.nextInt() & 0x1F), GameLoop.lowPoses[super.gameLoop.shotDirection][1] - (super.gameLoop.random.nextInt() & 0x7F), (super.gameLoop.random.nextInt() & 0x7F) + Math.abs(super.gameLoop.playerY << 1), System.currentTimeMillis());
                            super.gameLoop.ball.setStartTime(System.currentTimeMillis());
                            super.gameLoop.opponentState = 16;
                        }
                        break;
                    }
                    break;
                }
                else if (super.gameLoop.inputFlags != 0) {
                    if ((super.gameLoop.inputFlags & 0x1) != 0x0) {
                        graphics.drawImage(this.playerShadowImage, 120 - 4 + playerScreenX, 169 + playerScreenY, 33);
                        graphics.drawImage(this.playerSprites[5][this.playerRunFrame], 120 + 4 + playerScreenX, 121 + playerScreenY, 24);
                    }
                    else {
                        graphics.drawImage(this.playerShadowImage, 120 + 4 + playerScreenX, 169 + playerScreenY, 33);
                        graphics.drawImage(this.playerSprites[6][this.playerRunFrame], 120 - 4 + playerScreenX, 121 + playerScreenY, 20);
                    }
                    ++this.playerRunFrame;
                    this.playerRunFrame &= 0x3;
                    break;
                }
                graphics.drawImage(this.playerShadowImage, 120 + playerScreenX, 169 + playerScreenY, 33);
                graphics.drawImage(this.playerSprites[0][0], 120 + playerScreenX, 165 + playerScreenY, 33);
                break;
            }
        }
        // The scoreboard is drawn after the scene and before the matchState overlay.
        this.drawScoreboard(graphics);
        switch (matchState) {
            // State 1 shows a popup for popupTimer calls. When it runs out, a first-serve fault
            // (kind 0) sets up the second serve and resumes play; a popup raised from state 5
            // (resetStepPending set) goes to the scorecard; any other goes to the tally in state
            // 3.
            case 1: {
                this.drawPopup(graphics, this.popupKind);
                if (this.popupTimer > 0) {
                    --this.popupTimer;
                    break;
                }
                if (this.popupKind == 0) {
                    super.gameLoop.setupServe();
                    matchState = 0;
                    break;
                }
                if (this.resetStepPending) {
                    this.popupKind = 0;
                    this.resetStepPending = false;
                    this.setMatchState(2);
                    break;
                }
                this.setMatchState(3);
                break;
            }
            case 2: {
                this.drawMatchResult(graphics);
                break;
            }
            // State 3 spans two calls. The first sets stepPending and checks for deuce, advantage
            // or a won game; the second clears it and moves to state 5. While neither side has
            // more than 3 points, the first call only sets the flag.
            case 3: {
                if (this.stepPending) {
                    this.stepPending = false;
                    this.setMatchState(5);
                    break;
                }
                this.stepPending = true;
                // Within one point and past 3 points on a side: equal scores show deuce (6);
                // otherwise advantage shows kind 4 for a player lead or 5 for an opponent lead.
                // For example, 4-3 shows kind 4.
                if (Math.abs(super.gameLoop.opponentPoints - super.gameLoop.playerPoints) < 2) {
                    if (super.gameLoop.playerPoints <= 3 && super.gameLoop.opponentPoints <= 3) {
                        break;
                    }
                    if (super.gameLoop.playerPoints == super.gameLoop.opponentPoints) {
                        this.popupKind = 6;
                    }
                    else if (super.gameLoop.playerPoints < super.gameLoop.opponentPoints) {
                        this.popupKind = 5;
                    }
                    else {
                        this.popupKind = 4;
                    }
                    this.setMatchState(1);
                    break;
                }
                else {
                    if (super.gameLoop.playerPoints <= 3 && super.gameLoop.opponentPoints <= 3) {
                        break;
                    }
                    // A lead of two or more with a side above 3 points wins the game, as in 4-2 or
                    // 5-3.
                    if (super.gameLoop.playerPoints > super.gameLoop.opponentPoints) {
                        ++super.gameLoop.playerGames;
                    }
                    else {
                        ++super.gameLoop.opponentGames;
                    }
                    // The match continues while games differ by at most one or neither side has
                    // passed 2. So 3-1 and 4-2 end it, but 3-2 and 2-0 do not. matchState stays 3,
                    // and the next call reaches state 5.
                    if (Math.abs(super.gameLoop.playerGames - super.gameLoop.opponentGames) <= 1 || (super.gameLoop.playerGames <= 2 && super.gameLoop.opponentGames <= 2)) {
                        super.gameLoop.nextGame();
                        break;
                    }
                    // The match is over. State 4 shows the result until FIRE in handleGameKey;
                    // matchState is set directly because no popup timer is needed.
                    matchState = 4;
                    loopStopped = true;
                    break;
                }
            }
            // lastWinner 0 shows the lost image; any other value shows the win image.
            case 4: {
                if (super.gameLoop.lastWinner == 0) {
                    graphics.drawImage(this.lostImage, 120, 160, 3);
                    break;
                }
                graphics.drawImage(this.winImage, 120, 160, 3);
                break;
            }
            // State 5 also spans two calls. The first looks for a match point or break point and
            // raises its popup; the second call, or the end of that popup, moves to the scorecard
            // in state 2.
            case 5: {
                if (this.resetStepPending) {
                    this.resetStepPending = false;
                    this.setMatchState(2);
                    break;
                }
                this.resetStepPending = true;
                // A match point needs the leader ahead in games with at least 2 of them, and ahead
                // on points with at least 3. popupCount is the point lead: 3-1 gives 2, which
                // drawPopup shows as popNumbers[1] plus the plural image. 3-0 gives the maximum of
                // 3, since 4-0 would already have ended the game.
                if (Math.abs(super.gameLoop.playerGames - super.gameLoop.opponentGames) >= 1 && (super.gameLoop.playerGames >= 2 || super.gameLoop.opponentGames >= 2)) {
                    if (super.gameLoop.playerGames > super.gameLoop.opponentGames) {
                        if (super.gameLoop.playerPoints >= 3 && super.gameLoop.playerPoints > super.gameLoop.opponentPoints) {
                            this.popupCount = super.gameLoop.playerPoints - super.gameLoop.opponentPoints;
                            this.popupKind = 8;
                        }
                    }
                    else if (super.gameLoop.playerGames < super.gameLoop.opponentGames && super.gameLoop.opponentPoints >= 3 && super.gameLoop.playerPoints < super.gameLoop.opponentPoints) {
                        this.popupCount = super.gameLoop.opponentPoints - super.gameLoop.playerPoints;
                        this.popupKind = 7;
                    }
                }
                if (this.popupKind == 7 || this.popupKind == 8) {
                    this.setMatchState(1);
                }
                else {
                    // Otherwise it is a break point: the player ahead on points with phase bit 0x2
                    // set, or the opponent ahead with it clear, counted the same way.
                    if (super.gameLoop.playerPoints >= 3 && super.gameLoop.playerPoints > super.gameLoop.opponentPoints && (super.gameLoop.phase & 0x2) != 0x0) {
                        this.popupCount = super.gameLoop.playerPoints - super.gameLoop.opponentPoints;
                        this.popupKind = 9;
                    }
                    if (super.gameLoop.opponentPoints >= 3 && super.gameLoop.playerPoints < super.gameLoop.opponentPoints && (super.gameLoop.phase & 0x2) == 0x0) {
                        this.popupCount = super.gameLoop.opponentPoints - super.gameLoop.playerPoints;
                        this.popupKind = 9;
                    }
                }
                // With no kind 9 raised, matchState stays 5, and the next call moves to the
                // scorecard.
                if (this.popupKind == 9) {
                    this.setMatchState(1);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Drops the references to the match images and closes the tick sound so their memory can be
     * reclaimed. Clearing gameLoaded makes drawGameScene reload everything on its next call.
     * panelImage, dotsImage, playerNames and playerFaces stay referenced.
     */
    private void unloadGameImages() {
        this.ballShadowImage = null;
        this.ballImage = null;
        this.courtImage = null;
        this.playerShadowImage = null;
        this.popOut = null;
        this.popDoubleFault = null;
        this.popFault = null;
        this.popDeuce = null;
        this.popAdvantage = null;
        this.popupBackground = null;
        this.lostImage = null;
        this.winImage = null;
        this.scorecardImage = null;
        this.opponentNameImage = null;
        this.playerNameImage = null;
        this.bounceMarkImage = null;
        this.breakPointImage = null;
        this.matchPointImage = null;
        this.pluralImage = null;
        this.scoreLabels = null;
        this.scoreDigits = null;
        this.popNumbers = null;
        this.opponentSprites = null;
        this.playerSprites = null;
        // Player.close releases the sound resources. Clearing the static reference means a later
        // load creates a fresh player.
        if (tickPlayer != null) {
            tickPlayer.close();
            tickPlayer = null;
        }
        this.gameLoaded = false;
    }

    /**
     * Releases the menu images, including the font, header, hint, text and back images held in
     * GameScreen, and clears menuLoaded so the next menu draw reloads them through drawBackground.
     * It starts no match itself; handleRoundIntroKey calls it before doing so.
     */
    @Override
    public final void startGame() {
        this.courtCaptions = null;
        this.playerNames = null;
        this.finalImage = null;
        this.semiImage = null;
        this.qtrImage = null;
        this.vsImage = null;
        super.backImage = null;
        super.textImage = null;
        super.headerImage = null;
        super.hintImage = null;
        super.fontImage = null;
        this.menuBackground = null;
        this.menuLoaded = false;
    }

    /**
     * Draws the options as a centred column from y 140, 25 pixels apart, so index 2 sits at y 190.
     * The selected row uses plainFont and the others boldFont.
     */
    @Override
    public final void drawMenu(Graphics graphics, final String[] options, final int selectedIndex) {
        for (int i = 0; i < options.length; ++i) {
            if (i == selectedIndex) {
                super.midlet.plainFont.drawString(graphics, options[i], 120, 140 + i * 25, 3);
            }
            else {
                super.midlet.boldFont.drawString(graphics, options[i], 120, 140 + i * 25, 3);
            }
        }
    }

    /**
     * Frame draws show only the menu background, loading it on the first use.
     */
    @Override
    public final void drawFrame(Graphics graphics) {
        this.drawBackground(graphics);
    }

    /**
     * Loads every menu asset on first use, then paints the menu background. The pickers and the
     * round intro call it before drawing their own parts.
     */
    @Override
    public final void drawBackground(Graphics graphics) {
        if (!this.menuLoaded) {
            this.playerFaces = new Image[10];
            this.playerNames = new Image[10];
            this.playerPhotos = new Image[10];
            this.courtCaptions = new Image[3];
            this.courtLabels = new Image[3];
            this.countryFlags = new Image[10];
            // A failure skips the remaining loads. menuLoaded is set anyway, so the missing images
            // are not retried until startGame clears the flag.
            try {
                this.menuBackground = Image.createImage("/graphics/menubg.png");
                this.arrowLeft = Image.createImage("/graphics/arr_l.png");
                this.arrowRight = Image.createImage("/graphics/arr_r.png");
                super.fontImage = Image.createImage("/text/sMenu.png");
                super.hintImage = Image.createImage("/text/stext.png");
                super.headerImage = Image.createImage("/text/nsMenu.png");
                super.textImage = Image.createImage("/text/nstext.png");
                super.backImage = Image.createImage("/graphics/joystick.png");
                Image.createImage("/graphics/select.png");
                this.vsImage = Image.createImage("/graphics/vs.png");
                this.qtrImage = Image.createImage("/graphics/qtr.png");
                this.semiImage = Image.createImage("/graphics/semi.png");
                this.finalImage = Image.createImage("/graphics/final.png");
                for (int i = 0; i < this.playerFaces.length; ++i) {
                    this.playerFaces[i] = Image.createImage("/graphics/players/f" + i + ".png");
                }
                for (int j = 0; j < this.playerNames.length; ++j) {
                    this.playerNames[j] = Image.createImage("/graphics/name/" + j + ".png");
                }
                for (int k = 0; k < this.countryFlags.length; ++k) {
                    this.countryFlags[k] = Image.createImage("/graphics/country/" + k + ".png");
                }
                for (int l = 0; l < this.playerPhotos.length; ++l) {
                    this.playerPhotos[l] = Image.createImage("/graphics/players/" + l + ".png");
                }
                for (int n = 0; n < this.courtCaptions.length; ++n) {
                    this.courtCaptions[n] = Image.createImage("/graphics/s" + (n + 1) + ".png");
                }
                for (int n2 = 0; n2 < this.courtLabels.length; ++n2) {
                    this.courtLabels[n2] = Image.createImage("/graphics/" + n2 + ".png");
                }
            }
            catch (IOException ex) {
                System.out.println("fail");
                ex.printStackTrace();
            }
            this.menuLoaded = true;
        }
        // Anchor 20 (TOP|LEFT) at the origin.
        graphics.drawImage(this.menuBackground, 0, 0, 20);
    }

    @Override
    public final void stopGame() {
        super.gameLoop.stop();
    }

    /**
     * Draws the bottom panel with both faces and names, then the current game score: 40-40 for
     * deuce, the two label images beside a 40 for advantage, or ordinary scores through
     * drawScoreDigits.
     */
    private void drawScoreboard(Graphics graphics) {
        // Anchor 36 is BOTTOM|LEFT, so the panel's bottom edge sits at y 320.
        graphics.drawImage(this.panelImage, 0, 320, 36);
        graphics.drawImage(this.playerFaces[this.playerIndex], 45, 295, 33);
        graphics.drawImage(this.playerFaces[this.opponentIndex], 195, 295, 33);
        graphics.drawImage(this.playerNames[this.playerIndex], 45, 308, 33);
        graphics.drawImage(this.playerNames[this.opponentIndex], 195, 308, 33);
        graphics.drawImage(this.dotsImage, 120, 305, 3);
        // The deuce and advantage layout applies when points differ by less than two and a side
        // has more than 3, as in 4-4 or 5-4.
        if (Math.abs(super.gameLoop.opponentPoints - super.gameLoop.playerPoints) < 2 && (super.gameLoop.playerPoints > 3 || super.gameLoop.opponentPoints > 3)) {
            if (super.gameLoop.playerPoints == super.gameLoop.opponentPoints) {
                this.drawScoreDigits(graphics, 100, 303, 3);
                this.drawScoreDigits(graphics, 130, 303, 3);
                return;
            }
            // With the opponent ahead, the labels go on the opponent's side at x 130 and 140, and
            // the player keeps 40.
            if (super.gameLoop.playerPoints < super.gameLoop.opponentPoints) {
                graphics.drawImage(this.scoreLabels[4], 130, 303, 3);
                graphics.drawImage(this.scoreLabels[5], 140, 303, 3);
                this.drawScoreDigits(graphics, 100, 303, 3);
                return;
            }
            graphics.drawImage(this.scoreLabels[5], 110, 303, 3);
            graphics.drawImage(this.scoreLabels[4], 100, 303, 3);
            this.drawScoreDigits(graphics, 130, 303, 3);
        }
        else {
            // Outside deuce, a side with more than 3 points (a game just won) draws nothing. A
            // player score of 0 is a single zero at x 110, and an opponent's single zero sits at x
            // 130.
            if (super.gameLoop.playerPoints < 4) {
                if (super.gameLoop.playerPoints == 0) {
                    graphics.drawImage(this.scoreDigits[0], 110, 303, 3);
                }
                else {
                    this.drawScoreDigits(graphics, 100, 303, super.gameLoop.playerPoints);
                }
            }
            if (super.gameLoop.opponentPoints < 4) {
                if (super.gameLoop.opponentPoints == 0) {
                    graphics.drawImage(this.scoreDigits[0], 130, 303, 3);
                    return;
                }
                this.drawScoreDigits(graphics, 130, 303, super.gameLoop.opponentPoints);
            }
        }
    }

    /**
     * Every entry to state 1 restarts the popup countdown at 15 calls of drawGameScene; other
     * states leave popupTimer as it is.
     */
    private void setMatchState(final int newState) {
        matchState = newState;
        if (newState == 1) {
            this.popupTimer = 15;
        }
    }

    /**
     * Centres every popup at x 120. Kinds 7 to 9 are assembled from a count digit left of the
     * banner (anchor 10, VCENTER|RIGHT), the banner itself, and, when the count exceeds 1, the
     * plural image to its right (anchor 6, VCENTER|LEFT). Kind 2 and values above 9 draw nothing.
     */
    private void drawPopup(Graphics graphics, int kind) {
        switch (kind) {
            case 0: {
                graphics.drawImage(this.popFault, 120, 135, 3);
                break;
            }
            case 1: {
                graphics.drawImage(this.popDoubleFault, 120, 135, 3);
                break;
            }
            case 3: {
                graphics.drawImage(this.popOut, 120, 135, 3);
                break;
            }
            case 6: {
                graphics.drawImage(this.popDeuce, 120, 135, 3);
                break;
            }
            case 7: {
                // popupCount must be 1 to 3 for popNumbers. The digit's right edge sits 2 pixels
                // left of the banner's left edge.
                graphics.drawImage(this.popNumbers[this.popupCount - 1], 120 - (this.matchPointImage.getWidth() >> 1) - 2, 135, 10);
                graphics.drawImage(this.matchPointImage, 120, 135, 3);
                graphics.drawImage(this.opponentNameImage, 120, 170, 3);
                if (this.popupCount > 1) {
                    graphics.drawImage(this.pluralImage, 120 + (this.matchPointImage.getWidth() >> 1), 142, 6);
                    break;
                }
                break;
            }
            case 8: {
                graphics.drawImage(this.popNumbers[this.popupCount - 1], 120 - (this.matchPointImage.getWidth() >> 1) - 2, 135, 10);
                graphics.drawImage(this.matchPointImage, 120, 135, 3);
                graphics.drawImage(this.playerNameImage, 120, 170, 3);
                if (this.popupCount > 1) {
                    graphics.drawImage(this.pluralImage, 120 + (this.matchPointImage.getWidth() >> 1), 142, 6);
                    break;
                }
                break;
            }
            case 9: {
                graphics.drawImage(this.popupBackground, 120, 140, 3);
                graphics.drawImage(this.popNumbers[this.popupCount - 1], 120 - (this.breakPointImage.getWidth() >> 1) - 2, 135, 10);
                graphics.drawImage(this.breakPointImage, 120, 142, 3);
                if (this.popupCount > 1) {
                    graphics.drawImage(this.pluralImage, 120 + (this.breakPointImage.getWidth() >> 1), 142, 6);
                    break;
                }
                break;
            }
            case 4: {
                graphics.drawImage(this.popAdvantage, 120, 135, 3);
                graphics.drawImage(this.playerNameImage, 120, 170, 3);
                break;
            }
            case 5: {
                graphics.drawImage(this.popAdvantage, 120, 135, 3);
                graphics.drawImage(this.opponentNameImage, 120, 170, 3);
                break;
            }
        }
    }

    /**
     * Draws the scorecard used in matchState 2: both names at x 90, game counts as two digits, the
     * winner's name near the card's top, and the current point score in the 164 to 179 columns.
     */
    private void drawMatchResult(Graphics graphics) {
        graphics.drawImage(this.scorecardImage, 120, 160, 3);
        graphics.drawImage(this.playerNameImage, 90, 165, 3);
        graphics.drawImage(this.opponentNameImage, 90, 190, 3);
        // Game counts split into tens and units, so 12 games draws 1 at x 132 and 2 at x 144.
        // scoreDigits has ten entries, so counts must stay below 100.
        graphics.drawImage(this.scoreDigits[super.gameLoop.playerGames % 10], 144, 165, 3);
        graphics.drawImage(this.scoreDigits[super.gameLoop.playerGames / 10], 132, 165, 3);
        graphics.drawImage(this.scoreDigits[super.gameLoop.opponentGames % 10], 144, 190, 3);
        graphics.drawImage(this.scoreDigits[super.gameLoop.opponentGames / 10], 132, 190, 3);
        if (super.gameLoop.lastWinner == 0) {
            // (240 - width) >> 1 is the left edge of a card centred in 240 pixels. For a
            // 200-pixel-wide card the winner's name starts at 115 + 20 = 135, anchored TOP|LEFT.
            graphics.drawImage(this.opponentNameImage, 115 + (240 - this.scorecardImage.getWidth() >> 1), 42 + (320 - this.scorecardImage.getHeight() >> 1), 20);
        }
        else {
            graphics.drawImage(this.playerNameImage, 115 + (240 - this.scorecardImage.getWidth() >> 1), 42 + (320 - this.scorecardImage.getHeight() >> 1), 20);
        }
        if (Math.abs(super.gameLoop.opponentPoints - super.gameLoop.playerPoints) < 2 && (super.gameLoop.playerPoints > 3 || super.gameLoop.opponentPoints > 3)) {
            if (super.gameLoop.playerPoints == super.gameLoop.opponentPoints) {
                this.drawScoreDigits(graphics, 167, 165, 3);
                this.drawScoreDigits(graphics, 167, 190, 3);
                return;
            }
            if (super.gameLoop.playerPoints < super.gameLoop.opponentPoints) {
                graphics.drawImage(this.scoreLabels[4], 167, 190, 3);
                graphics.drawImage(this.scoreLabels[5], 179, 190, 3);
                this.drawScoreDigits(graphics, 167, 165, 3);
                return;
            }
            graphics.drawImage(this.scoreLabels[5], 179, 165, 3);
            graphics.drawImage(this.scoreLabels[4], 167, 165, 3);
            this.drawScoreDigits(graphics, 167, 190, 3);
        }
        else {
            // Here a zero score goes through drawScoreDigits and draws two zeros, unlike the
            // scoreboard's single zero.
            if (super.gameLoop.playerPoints < 4) {
                this.drawScoreDigits(graphics, 164, 165, super.gameLoop.playerPoints);
            }
            if (super.gameLoop.opponentPoints < 4) {
                this.drawScoreDigits(graphics, 164, 190, super.gameLoop.opponentPoints);
            }
        }
    }

    /**
     * Composes a score from two digit images, one at x and one 12 pixels to the right: 0 draws 00,
     * 1 draws 15, 2 draws 30 and 3 draws 40; any other value draws nothing. Callers pass 3 to show
     * 40 for deuce.
     */
    private void drawScoreDigits(final Graphics graphics, final int x, final int y, final int points) {
        switch (points) {
            case 0: {
                graphics.drawImage(this.scoreDigits[0], x + 12, y, 3);
                graphics.drawImage(this.scoreDigits[0], x, y, 3);
                break;
            }
            case 1: {
                graphics.drawImage(this.scoreDigits[5], x + 12, y, 3);
                graphics.drawImage(this.scoreDigits[1], x, y, 3);
                break;
            }
            case 2: {
                graphics.drawImage(this.scoreDigits[0], x + 12, y, 3);
                graphics.drawImage(this.scoreDigits[3], x, y, 3);
                break;
            }
            case 3: {
                graphics.drawImage(this.scoreDigits[0], x + 12, y, 3);
                graphics.drawImage(this.scoreDigits[4], x, y, 3);
                break;
            }
        }
    }

    /**
     * Draws the player picker. The current player's photo, name and flag slide by scrollOffset,
     * and the neighbour in the direction of travel trails 180 pixels behind. The offset advances
     * after drawing, so the index changes only once a slide reaches ±240.
     */
    @Override
    protected final void drawPlayerChoice(Graphics graphics) {
        this.drawBackground(graphics);
        WrappedText.drawCenteredText(graphics, "O'yinchini tanla", 120, 125, super.headerImage);
        // Only the arrow opposite the direction of travel shows during a slide; both show when
        // idle.
        if (this.scrollingPrev) {
            graphics.drawImage(this.arrowRight, 200, 195, 17);
        }
        else if (this.scrollingNext) {
            graphics.drawImage(this.arrowLeft, 40, 195, 17);
        }
        else if (!this.scrollingPrev && !this.scrollingNext) {
            graphics.drawImage(this.arrowRight, 200, 195, 17);
            graphics.drawImage(this.arrowLeft, 40, 195, 17);
        }
        if (this.menuMode == 0) {
            if (this.playerIndex < 9) {
                graphics.drawImage(this.playerPhotos[this.playerIndex], 120 - this.scrollOffset, 265, 33);
                graphics.drawImage(this.playerNames[this.playerIndex], 120 - this.scrollOffset, 285, 17);
                graphics.drawImage(this.countryFlags[this.playerIndex], 120 - this.scrollOffset, 295, 17);
                // A normal forward slide draws the current player at 120 - offset and the next at
                // 300 - offset. At offset 200, the next player is at x 100 and the current one at
                // -80.
                if (!wrapNextPlayer) {
                    graphics.drawImage(this.playerPhotos[this.playerIndex + 1], 120 - this.scrollOffset + 180, 265, 33);
                    graphics.drawImage(this.playerNames[this.playerIndex + 1], 120 - this.scrollOffset + 180, 285, 17);
                    graphics.drawImage(this.countryFlags[this.playerIndex + 1], 120 - this.scrollOffset + 180, 295, 17);
                }
                else {
                    // After a wrap the index is already 0, so player 9 is drawn as the outgoing
                    // item and the new index as the incoming one.
                    if (this.scrollingNext) {
                        graphics.drawImage(this.playerPhotos[9], 120 - this.scrollOffset, 265, 33);
                        graphics.drawImage(this.playerNames[9], 120 - this.scrollOffset, 285, 17);
                        graphics.drawImage(this.countryFlags[9], 120 - this.scrollOffset, 295, 17);
                    }
                    graphics.drawImage(this.playerPhotos[this.playerIndex], 120 - this.scrollOffset + 180, 265, 33);
                    graphics.drawImage(this.playerNames[this.playerIndex], 120 - this.scrollOffset + 180, 285, 17);
                    graphics.drawImage(this.countryFlags[this.playerIndex], 120 - this.scrollOffset + 180, 295, 17);
                }
            }
            else if (this.playerIndex == 9) {
                // Index 9 without a wrap has no next entry, so only the current player is drawn.
                System.out.println("2");
                graphics.drawImage(this.playerPhotos[9], 120 - this.scrollOffset, 265, 33);
                graphics.drawImage(this.playerNames[9], 120 - this.scrollOffset, 285, 17);
                graphics.drawImage(this.countryFlags[9], 120 - this.scrollOffset, 295, 17);
            }
        }
        else if (this.menuMode == 1) {
            // Backward mode mirrors the forward one, with the neighbour 180 pixels to the left and
            // player 0 as the wrap source.
            if (this.playerIndex > 0) {
                graphics.drawImage(this.playerPhotos[this.playerIndex], 120 - this.scrollOffset, 265, 33);
                graphics.drawImage(this.playerNames[this.playerIndex], 120 - this.scrollOffset, 285, 17);
                graphics.drawImage(this.countryFlags[this.playerIndex], 120 - this.scrollOffset, 295, 17);
                if (!wrapPrevPlayer) {
                    graphics.drawImage(this.playerPhotos[this.playerIndex - 1], 120 - this.scrollOffset - 180, 265, 33);
                    graphics.drawImage(this.playerNames[this.playerIndex - 1], 120 - this.scrollOffset - 180, 285, 17);
                    graphics.drawImage(this.countryFlags[this.playerIndex - 1], 120 - this.scrollOffset - 180, 295, 17);
                }
                else {
                    if (this.scrollingPrev) {
                        graphics.drawImage(this.playerPhotos[0], 120 - this.scrollOffset, 265, 33);
                        graphics.drawImage(this.playerNames[0], 120 - this.scrollOffset, 285, 17);
                        graphics.drawImage(this.countryFlags[0], 120 - this.scrollOffset, 295, 17);
                    }
                    graphics.drawImage(this.playerPhotos[this.playerIndex], 120 - this.scrollOffset - 180, 265, 33);
                    graphics.drawImage(this.playerNames[this.playerIndex], 120 - this.scrollOffset - 180, 285, 17);
                    graphics.drawImage(this.countryFlags[this.playerIndex], 120 - this.scrollOffset - 180, 295, 17);
                }
            }
            else if (this.playerIndex == 0) {
                graphics.drawImage(this.playerPhotos[0], 120 - this.scrollOffset, 265, 33);
                graphics.drawImage(this.playerNames[0], 120 - this.scrollOffset, 285, 17);
                graphics.drawImage(this.countryFlags[0], 120 - this.scrollOffset, 295, 17);
            }
        }
        // Six steps of 40 complete a slide. Without a wrap the index steps here, so 4 becomes 5; a
        // wrapped press has already set it.
        if (this.scrollingNext) {
            this.scrollOffset += 40;
            if (this.scrollOffset >= 240) {
                this.scrollOffset = 0;
                if (!wrapNextPlayer) {
                    ++this.playerIndex;
                }
                this.scrollingNext = false;
            }
        }
        else if (this.scrollingPrev) {
            this.scrollOffset -= 40;
            if (this.scrollOffset <= -240) {
                this.scrollOffset = 0;
                if (!wrapPrevPlayer) {
                    --this.playerIndex;
                }
                this.scrollingPrev = false;
            }
        }
    }

    /**
     * FIRE confirms the player, resets the round, builds the opponent pool and draws a random
     * opponent before court choice. LEFT and RIGHT start a slide, wrapping 0 to 9 and 9 to 0 at
     * once.
     */
    @Override
    protected final void handlePlayerChoiceKey(final int action) {
        if (action == FIRE) {
            wrapPrevPlayer = false;
            wrapNextPlayer = false;
            this.menuMode = 3;
            TennisSetupScreen.round = 0;
            // Builds eight consecutive indices with playerIndex skipped, so playerIndex 3 gives
            // {0,1,2,4,5,6,7,8}. For playerIndex 8 or 9 the skip never triggers, and the pool is 0
            // to 7.
            this.opponentOrder = new int[8];
            int skipped = 0;
            for (int i = 0; i < this.opponentOrder.length; ++i) {
                if (i == this.playerIndex) {
                    ++skipped;
                }
                this.opponentOrder[i] = i + skipped;
            }
            // The sign-masked remainder picks any of the eight entries.
            this.opponentIndex = this.opponentOrder[(super.gameLoop.random.nextInt() & Integer.MAX_VALUE) % this.opponentOrder.length];
            super.state = COURT_CHOICE;
            return;
        }
        if (action == LEFT) {
            this.scrollingPrev = true;
            // Away from the first player, the index changes only when drawPlayerChoice finishes
            // the slide.
            if (this.playerIndex > 0) {
                wrapPrevPlayer = false;
                this.menuMode = 1;
                return;
            }
            // At player 0 the index jumps to 9 at once, and the wrap flag keeps drawPlayerChoice
            // from decrementing it again.
            wrapPrevPlayer = true;
            this.playerIndex = 9;
            if (wrapPrevPlayer) {
                this.menuMode = 1;
            }
        }
        else if (action == RIGHT) {
            this.scrollingNext = true;
            if (this.playerIndex < 9) {
                wrapNextPlayer = false;
                this.menuMode = 0;
                return;
            }
            // At player 9 the index jumps to 0 at once, and the wrap flag keeps drawPlayerChoice
            // from incrementing it again.
            wrapNextPlayer = true;
            this.playerIndex = 0;
            if (wrapNextPlayer) {
                this.menuMode = 0;
            }
        }
    }

    /**
     * Court picking follows the player picker's scheme for courts 0 to 2, using menuMode 2 and 3
     * and the shared wrap flags. FIRE resets them and moves to the round intro.
     */
    @Override
    protected final void handleCourtChoiceKey(final int action) {
        if (action == FIRE) {
            this.menuMode = 0;
            wrapPrevPlayer = false;
            wrapNextPlayer = false;
            super.state = ROUND_INTRO;
            return;
        }
        if (action == LEFT) {
            this.scrollingPrev = true;
            if (this.courtIndex > 0) {
                wrapPrevPlayer = false;
                this.menuMode = 2;
                return;
            }
            // At court 0 the index jumps to 2 immediately, and the wrap flag keeps drawCourtChoice
            // from decrementing it.
            wrapPrevPlayer = true;
            this.courtIndex = 2;
            if (wrapPrevPlayer) {
                this.menuMode = 2;
            }
        }
        else if (action == RIGHT) {
            this.scrollingNext = true;
            if (this.courtIndex < 2) {
                wrapNextPlayer = false;
                this.menuMode = 3;
                return;
            }
            // At court 2 the index jumps to 0 immediately, and the wrap flag keeps drawCourtChoice
            // from incrementing it.
            wrapNextPlayer = true;
            this.courtIndex = 0;
            if (wrapNextPlayer) {
                this.menuMode = 3;
            }
        }
    }

    /**
     * Draws the court picker. Unlike drawPlayerChoice, it advances the offset before drawing, so
     * the first drawn frame of a slide is already 40 pixels along.
     */
    @Override
    protected final void drawCourtChoice(Graphics graphics) {
        this.drawBackground(graphics);
        WrappedText.drawCenteredText(graphics, "Kortni tanla", 120, 125, super.headerImage);
        if (this.scrollingNext) {
            this.scrollOffset += 40;
            if (this.scrollOffset >= 240) {
                this.scrollOffset = 0;
                if (!wrapNextPlayer) {
                    ++this.courtIndex;
                }
                this.scrollingNext = false;
            }
        }
        else if (this.scrollingPrev) {
            this.scrollOffset -= 40;
            if (this.scrollOffset <= -240) {
                this.scrollOffset = 0;
                if (!wrapPrevPlayer) {
                    --this.courtIndex;
                }
                this.scrollingPrev = false;
            }
        }
        if (this.scrollingPrev) {
            graphics.drawImage(this.arrowRight, 200, 195, 17);
        }
        else if (this.scrollingNext) {
            graphics.drawImage(this.arrowLeft, 40, 195, 17);
        }
        else if (!this.scrollingPrev && !this.scrollingNext) {
            graphics.drawImage(this.arrowRight, 200, 195, 17);
            graphics.drawImage(this.arrowLeft, 40, 195, 17);
        }
        if (this.menuMode == 3) {
            // Court 2 in forward mode without a wrap has no next court, so only it is drawn.
            if (this.courtIndex < 2) {
                graphics.drawImage(this.courtLabels[this.courtIndex], 120 - this.scrollOffset, 140, 17);
                graphics.drawImage(this.courtCaptions[this.courtIndex], 120 - this.scrollOffset, 295, 17);
                if (!wrapNextPlayer) {
                    graphics.drawImage(this.courtLabels[this.courtIndex + 1], 120 - this.scrollOffset + 180, 140, 17);
                    graphics.drawImage(this.courtCaptions[this.courtIndex + 1], 120 - this.scrollOffset + 180, 295, 17);
                }
                else {
                    if (this.scrollingNext) {
                        graphics.drawImage(this.courtLabels[2], 120 - this.scrollOffset, 140, 17);
                        graphics.drawImage(this.courtCaptions[2], 120 - this.scrollOffset, 295, 17);
                    }
                    graphics.drawImage(this.courtLabels[this.courtIndex], 120 - this.scrollOffset + 180, 140, 17);
                    graphics.drawImage(this.courtCaptions[this.courtIndex], 120 - this.scrollOffset + 180, 295, 17);
                }
            }
            else {
                graphics.drawImage(this.courtLabels[2], 120 - this.scrollOffset, 140, 17);
                graphics.drawImage(this.courtCaptions[2], 120 - this.scrollOffset, 295, 17);
            }
        }
        else if (this.menuMode == 2) {
            // Backward mode mirrors forward mode, with the neighbour at -180 and court 0 as the
            // wrap source.
            if (this.courtIndex > 0) {
                graphics.drawImage(this.courtLabels[this.courtIndex], 120 - this.scrollOffset, 140, 17);
                graphics.drawImage(this.courtCaptions[this.courtIndex], 120 - this.scrollOffset, 295, 17);
                if (!wrapPrevPlayer) {
                    graphics.drawImage(this.courtLabels[this.courtIndex - 1], 120 - this.scrollOffset - 180, 140, 17);
                    graphics.drawImage(this.courtCaptions[this.courtIndex - 1], 120 - this.scrollOffset - 180, 295, 17);
                }
                else {
                    if (this.scrollingPrev) {
                        graphics.drawImage(this.courtLabels[0], 120 - this.scrollOffset, 140, 17);
                        graphics.drawImage(this.courtCaptions[0], 120 - this.scrollOffset, 295, 17);
                    }
                    graphics.drawImage(this.courtLabels[this.courtIndex], 120 - this.scrollOffset - 180, 140, 17);
                    graphics.drawImage(this.courtCaptions[this.courtIndex], 120 - this.scrollOffset - 180, 295, 17);
                }
            }
            else {
                graphics.drawImage(this.courtLabels[0], 120 - this.scrollOffset, 140, 17);
                graphics.drawImage(this.courtCaptions[0], 120 - this.scrollOffset, 295, 17);
            }
        }
    }

    /**
     * FIRE starts a match: the menu assets are released, game counts and match flags reset, any
     * previous game thread is waited on, and then a fresh thread runs gameLoop after startMatch
     * before the screen enters IN_GAME.
     */
    @Override
    protected final void handleRoundIntroKey(final int action) {
        if (action == FIRE) {
            this.startGame();
            super.gameLoop.playerGames = 0;
            super.gameLoop.opponentGames = 0;
            this.ballInPlay = false;
            this.popupTimer = 0;
            matchState = 0;
            loopStopped = true;
            if (this.gameThread != null) {
                // Busy-waits on the calling thread until the previous game thread's run returns,
                // so the old thread has finished before a new one is created.
                while (this.gameThread.isAlive()) {}
                this.gameThread = null;
            }
            this.gameThread = new Thread(super.gameLoop);
            // startMatch runs before start(), and Thread.start makes those writes visible to the
            // new thread.
            super.gameLoop.startMatch();
            this.gameThread.start();
            super.state = IN_GAME;
        }
    }

    /**
     * Shows the round title, both faces and names, and the vs image. On each call it also sets the
     * opponent's speeds: 3 horizontally in round 0 and 2 in rounds 1 and 2, with 1 vertically in
     * all three.
     */
    @Override
    protected final void drawRoundIntro(Graphics graphics) {
        this.drawBackground(graphics);
        switch (round) {
            case 0: {
                // The titles for rounds 0 and 1 are two images meeting near the centre, the first
                // anchored TOP|RIGHT (24) and the second TOP|LEFT (20). Round 2 centres a single
                // image (17, TOP|HCENTER).
                graphics.drawImage(this.qtrImage, 122, 140, 24);
                graphics.drawImage(this.finalImage, 129, 140, 20);
                super.gameLoop.opponentSpeedX = 3;
                super.gameLoop.opponentSpeedY = 1;
                break;
            }
            case 1: {
                graphics.drawImage(this.semiImage, 115, 140, 24);
                graphics.drawImage(this.finalImage, 125, 140, 20);
                super.gameLoop.opponentSpeedX = 2;
                super.gameLoop.opponentSpeedY = 1;
                break;
            }
            case 2: {
                graphics.drawImage(this.finalImage, 120, 140, 17);
                super.gameLoop.opponentSpeedX = 2;
                super.gameLoop.opponentSpeedY = 1;
                break;
            }
        }
        graphics.drawImage(this.vsImage, 120, 215, 17);
        graphics.drawImage(this.playerNames[this.playerIndex], 120, 195, 17);
        graphics.drawImage(this.playerNames[this.opponentIndex], 120, 275, 17);
        graphics.drawImage(this.playerFaces[this.playerIndex], 120, 155, 17);
        graphics.drawImage(this.playerFaces[this.opponentIndex], 120, 235, 17);
    }

    /**
     * FIRE on the games-won screen moves on to the score-submission prompt.
     */
    @Override
    protected final void handleGamesWonKey(final int action) {
        if (action == FIRE) {
            super.state = SUBMIT_SCORE_PROMPT;
        }
    }

    @Override
    protected final void drawGamesWon(Graphics graphics) {
        this.drawBackground(graphics);
        WrappedText.drawCenteredText(graphics, "Yutgan o'yinlar", 120, 125, super.headerImage);
        // The total matchesWon is drawn as text with the header image, centred below the title.
        WrappedText.drawCenteredText(graphics, String.valueOf(Tennis_N240_320.matchesWon), 120, 205, super.headerImage);
    }
}
