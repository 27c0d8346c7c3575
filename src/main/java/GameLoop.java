/*
 * Runs the per-tick simulation of a tennis match on its own thread. run polls about every 20 ms to
 * apply held direction keys, and roughly every 40 ms it samples the ball's Trajectory, moves the
 * player again and steers the opponent. pressKey and releaseKey turn key events into bit flags and
 * into swing and state values that the loop reads. scorePoint, fault, nextPoint and nextGame
 * update the score and the serve phase, and setupServe places both players and the ball for that
 * phase. All state is shared through fields with no locking, and run exits at once while
 * TennisSetupScreen.loopStopped is set, a flag that startMatch clears.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameLoop implements Runnable {
	private long lastTickTime;
	/**
	 * Direction bits: 1 left, 2 right, 4 up, 8 down. pressKey sets them, releaseKey clears them
	 * and applyInputs reads them.
	 */
	public int inputFlags;
	public Random random = new Random();
	public int playerPoints;
	public int opponentPoints;
	public int playerGames;
	public int opponentGames;
	public int playerX;
	public int playerY;
	public int opponentX;
	public int opponentY;
	public int playerSwing;
	public int opponentSwing;
	/**
	 * Highest ball height seen during the opponent's toss; the opponent swings only after the
	 * height stops rising.
	 */
	private int tossPeak;
	public int servesLeft;
	private long accumulatedTime;
	/**
	 * Values 0 and 1 mean the player serves and 2 and 3 mean the opponent serves. The low bit
	 * alternates the serving side each point.
	 */
	public int phase;
	/**
	 * 1 is ready to serve, 2 is tossed, 4 is served and 16 is rallying. The opponent ORs movement
	 * bits 32, 64, 128 and 256 onto its own state.
	 */
	public int playerState;
	public int opponentState;
	public Trajectory ball = new Trajectory();
	public int[] opponentTarget;
	public int[] playerHit;
	public int[] opponentHit;
	int opponentSpeedX;
	int opponentSpeedY;
	public int[] ballPosition;
	/**
	 * 0 means no swing decision yet for this shot, 1 means the opponent swung and 2 means the ball
	 * was out of reach.
	 */
	private int opponentReturn;
	public int shotDirection;
	public boolean pointOver;
	public int lastWinner;

	public final void run() {
		lastTickTime = System.currentTimeMillis();
		while (!TennisSetupScreen.loopStopped) {
			try {
				this.applyInputs();
				// applyInputs also runs here on every 20 ms pass, so a held key moves the player
				// more often than once per tick.
				Thread.sleep(20L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			if ((System.currentTimeMillis() - lastTickTime) > 40) {
				accumulatedTime += System.currentTimeMillis() - lastTickTime;
				if (ball.launched) {
					// ballPosition is refreshed only while the ball is launched; steerTowardTarget
					// reads it.
					ballPosition = ball.positionAt(System.currentTimeMillis());
				}
				applyInputs();
				steerTowardTarget();
				lastTickTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * lastWinner is 1 for the player and 0 for the opponent.
	 */
	public final void scorePoint(boolean playerWon) {
		if (playerWon) {
			++this.playerPoints;
			this.lastWinner = 1;
		} else {
			++this.opponentPoints;
			this.lastWinner = 0;
		}

		this.pointOver = true;
	}

	private void steerTowardTarget() {
		if ((this.opponentState & 16) != 0) {
			int oldX = this.opponentX;
			int oldY = this.opponentY;
			// Negative dy means the ball travels toward the opponent's half at y -188. The target
			// is computed once per shot, while it is still null.
			if (this.ball.getDy() < 0 && this.ball.launched && this.opponentTarget == null) {
				this.opponentReturn = 0;

				try {
					this.opponentTarget = this.ball.findPoint(this.opponentX, this.opponentY);
					this.opponentTarget[0] = this.opponentTarget[0] * 85 / 66;
					this.opponentState = 16;
				} catch (ArithmeticException ex) {
				}
			}

			if (this.opponentTarget != null) {
				// Steps round+speed when more than 2 away, otherwise snaps to the target. For
				// example, with target 50, x 40, round 3 and speed 2, x becomes 45.
				if (this.opponentTarget[0] - this.opponentX > 2) {
					this.opponentX += TennisSetupScreen.round + this.opponentSpeedX;
					this.opponentState |= 64;
				} else if (this.opponentTarget[0] - this.opponentX < -2) {
					this.opponentX -= TennisSetupScreen.round + this.opponentSpeedX;
					this.opponentState |= 32;
				} else if (this.opponentTarget[0] - this.opponentX < 0) {
					this.opponentX = this.opponentTarget[0];
					this.opponentState |= 32;
				} else if (this.opponentTarget[0] - this.opponentX > 0) {
					this.opponentX = this.opponentTarget[0];
					this.opponentState |= 64;
				}

				if (this.opponentTarget[1] - this.opponentY > 2) {
					this.opponentY += TennisSetupScreen.round + this.opponentSpeedY;
					this.opponentState |= 256;
				} else if (this.opponentTarget[1] - this.opponentY < -2) {
					this.opponentY -= TennisSetupScreen.round + this.opponentSpeedY;
					this.opponentState |= 128;
				} else {
					this.opponentY = this.opponentTarget[1];
				}

				// Fires once per shot, when the flight time passes the time the ball reaches the
				// target's y minus 120 ms. The swing hits only if the scaled ball x is within 25
				// of the opponent.
				if ((this.opponentState & 16) != 0 && !this.ball.landed
						&& System.currentTimeMillis() - this.ball.getStartTime() > this.ball.timeAtHeight(this.opponentTarget[1])
								- 120 && this.opponentReturn == 0) {
					if (Math.abs(this.ballPosition[0] * 85 / 66 - this.opponentX) < 25) {
						this.opponentHit = this.ball.positionAt(System.currentTimeMillis());
						this.opponentSwing = 6;
						this.opponentReturn = 1;
					} else {
						this.opponentReturn = 2;
					}
				}
			} else if (this.playerState == 16 && this.ball.getDy() > 0) {
				if (this.opponentX - 2 > 0) {
					this.opponentX -= this.opponentSpeedX;
					this.opponentState |= 32;
				} else if (this.opponentX + 1 < 0) {
					this.opponentX += this.opponentSpeedX;
					this.opponentState |= 64;
				} else {
					this.opponentX = 0;
				}
			}

			// Clears the movement bits when the opponent did not move this tick.
			if ((this.opponentState & 16) != 0 && oldX == this.opponentX && oldY == this.opponentY) {
				this.opponentState = 16;
			}
		} else if (this.opponentState == 2 && (this.opponentSwing == 0 || this.opponentSwing == 1) && this.ball.getDy() == 0) {
			if (this.tossPeak < this.ballPosition[2]) {
				this.tossPeak = this.ballPosition[2];
			} else if (this.ballPosition[2] < 140 && (this.random.nextInt() & 1) == 0) {
				this.opponentHit = this.ball.positionAt(System.currentTimeMillis());
				this.opponentSwing = 6;
				this.opponentState = 4;
			}
		}

	}

	public final void releaseKey(int key) {
		if (key == Canvas.DOWN) {
			// -9 is ~8, so only the down bit is cleared; -5, -2 and -3 clear 4, 1 and 2 in the
			// same way.
			this.inputFlags &= -9;
		} else if (key == Canvas.UP) {
			this.inputFlags &= -5;
		} else if (key == Canvas.LEFT) {
			this.inputFlags &= -2;
		} else if (key == Canvas.RIGHT) {
			this.inputFlags &= -3;
		}

	}

	public final void stop() {
		TennisSetupScreen.loopStopped = true;
		synchronized (this) {
			// Wakes any thread waiting on this object; run itself stops at its next check of the
			// flag.
			this.notify();
		}
	}

	public final void pressKey(int key) {
		// Input is accepted only while playerSwing is 0 or 1, so a swing that is in progress
		// blocks new presses.
		if (this.playerSwing == 0 || this.playerSwing == 1) {
			switch (this.playerState) {
			case 1:
				if (key == Canvas.FIRE) {
					this.playerState = 2;
					this.playerSwing = 6;
				}
				break;
			// Serve hit: FIRE gives direction 1, GAME_A or KEY_NUM1 gives 0, and GAME_B or
			// KEY_NUM3 gives 2.
			case 2:
				if (key == Canvas.FIRE) {
					this.playerHit = this.ball.positionAt(System.currentTimeMillis());
					this.playerSwing = 6;
					this.shotDirection = 1;
					this.playerState = 4;
					return;
				}

				if (key == Canvas.GAME_A || key == Canvas.KEY_NUM1) {
					this.playerHit = this.ball.positionAt(System.currentTimeMillis());
					this.playerSwing = 6;
					this.shotDirection = 0;
					this.playerState = 4;
					return;
				}

				if (key == Canvas.GAME_B || key == Canvas.KEY_NUM3) {
					this.playerHit = this.ball.positionAt(System.currentTimeMillis());
					this.playerSwing = 6;
					this.shotDirection = 2;
					this.playerState = 4;
					return;
				}
				break;
			case 4:
			case 16:
				// Rally input is ignored while the opponent is serving (state 1 or 2).
				if (this.opponentState != 1 && this.opponentState != 2) {
					if (key == Canvas.DOWN) {
						this.inputFlags |= 8;
					} else if (key == Canvas.UP) {
						this.inputFlags |= 4;
					} else if (key == Canvas.LEFT) {
						this.inputFlags |= 1;
					} else if (key == Canvas.RIGHT) {
						this.inputFlags |= 2;
					} else if (key == Canvas.FIRE) {
						this.playerHit = this.ball.positionAt(System.currentTimeMillis());
						// Shifts the hit x by dx*160/2000, truncated, so a dx of 500 adds 40.
						this.playerHit[0] += this.ball.getDx() * 160 / 2000;
						this.playerSwing = 6;
						this.shotDirection = 1;
					} else if (key != Canvas.GAME_A && key != Canvas.KEY_NUM1) {
						if (key == Canvas.GAME_B || key == Canvas.KEY_NUM3) {
							this.playerHit = this.ball.positionAt(System.currentTimeMillis());
							this.playerHit[0] += this.ball.getDx() * 160 / 2000;
							this.playerSwing = 6;
							this.shotDirection = 2;
						}
					} else {
						this.playerHit = this.ball.positionAt(System.currentTimeMillis());
						this.playerHit[0] += this.ball.getDx() * 160 / 2000;
						this.playerSwing = 6;
						this.shotDirection = 0;
					}
				}
			}
		}
	}

	public final void startMatch() {
		this.lastTickTime = System.currentTimeMillis();
		TennisSetupScreen.loopStopped = false;
		this.accumulatedTime = 0L;
		// Trace: phase 2, then nextGame sets it to 0, then nextPoint sets it to 1, so the player
		// serves the first point from x -20.
		this.phase = 2;
		this.nextGame();
		this.nextPoint();
	}

	private void applyInputs() {
		// Bounds are checked before each 3-unit step, so a position can overshoot a limit by up to
		// 2.
		if ((this.inputFlags & 1) != 0 && this.playerX > -150) {
			this.playerX -= 3;
		}

		if ((this.inputFlags & 2) != 0 && this.playerX < 150) {
			this.playerX += 3;
		}

		if ((this.inputFlags & 4) != 0 && this.playerY > 3) {
			this.playerY -= 3;
		}

		if ((this.inputFlags & 8) != 0 && this.playerY < 250) {
			this.playerY += 3;
		}

	}

	public final void nextPoint() {
		// Flips 0↔1 and 2↔3, keeping the same server on the other side.
		if ((this.phase & 1) == 1) {
			--this.phase;
		} else {
			++this.phase;
		}

		this.setupServe();
		this.servesLeft = 2;
	}

	public final void setupServe() {
		this.opponentTarget = null;
		this.pointOver = false;
		// The ball is placed at the server's feet; the player stands at y 188 and the opponent at
		// -188.
		if (this.phase == 0) {
			this.opponentX = -40;
			this.opponentY = -188;
			this.playerX = 20;
			this.playerY = 188;
			this.ball.setup(this.playerX, this.playerY, this.playerX, this.playerY, 80, 650);
			this.playerState = 1;
		} else if (this.phase == 1) {
			this.opponentX = 40;
			this.opponentY = -188;
			this.playerX = -20;
			this.playerY = 188;
			this.ball.setup(this.playerX, this.playerY, this.playerX, this.playerY, 80, 650);
			this.playerState = 1;
		} else if (this.phase == 2) {
			this.opponentX = 20;
			this.opponentY = -188;
			this.playerX = -40;
			this.playerY = 188;
			this.ball.setup(this.opponentX, this.opponentY, this.opponentX, this.opponentY, 80, 650);
			this.opponentState = 1;
			// A value of 20 keeps the toss check in steerTowardTarget, which needs 0 or 1, from
			// firing yet.
			this.opponentSwing = 20;
		} else {
			this.opponentX = -20;
			this.opponentY = -188;
			this.playerX = 40;
			this.playerY = 188;
			this.ball.setup(this.opponentX, this.opponentY, this.opponentX, this.opponentY, 80, 650);
			this.opponentState = 1;
			this.opponentSwing = 20;
		}

	}

	public final void nextGame() {
		this.opponentPoints = 0;
		this.playerPoints = 0;
		// Swaps the server: after phase 2 or 3, phase becomes 0 and the opponent rallies;
		// otherwise phase becomes 2 and the player rallies. Games are not counted here.
		if ((this.phase & 2) != 0) {
			this.phase = 0;
			this.opponentState = 16;
		} else {
			this.phase = 2;
			this.playerState = 16;
			this.playerSwing = 0;
		}

	}

	public final void fault() {
		// Uses one of the serves and ends the point without changing positions.
		--this.servesLeft;
		this.pointOver = true;
	}

	public static final int[][] frontPoses = new int[][] { { -77, -70 }, { -49, -70 }, { -25, -70 } };
	public static final int[][] backPoses = new int[][] { { -6, -70 }, { 17, -70 }, { 45, -70 } };
	public static final int[][] lowPoses = new int[][] { { -72, -50 }, { -16, -50 }, { 40, -50 } };
}
