import java.util.Random;

public final class GameLoop implements Runnable {
	private long lastTickTime;
	public int inputFlags;
	public Random random = new Random();
	public int playerPoints;
	public int opponentPoints;
	public int bonus;
	public int idleTicks;
	public int swayX;
	public int lift;
	public int posX;
	public int posY;
	public int cooldown;
	public int animTimer;
	private int peakValue;
	public int pendingMoves;
	private long accumulatedTime;
	public int phase;
	public int mode;
	public int stateFlags;
	public Trajectory tracker = new Trajectory();
	public int[] targetPosition;
	public int[] playerPath;
	public int[] nextPath;
	int accelX;
	int accelY;
	public int[] sensorReadings;
	private int trackPhase;
	public int lastAction;
	public boolean needsRedraw;
	public int lastDirection;

	public final void run() {
		lastTickTime = System.currentTimeMillis();
		while (!TennisSetupScreen.resetPending) {
			try {
				this.applyInputs();
				Thread.sleep(20L);
			} catch (java.lang.InterruptedException ex) {
				InterruptedException caught = ex;
				ex.printStackTrace();
			}
			if ((System.currentTimeMillis() - lastTickTime) > 40) {
				GameLoop self = this;
				accumulatedTime += System.currentTimeMillis() - self.lastTickTime;
				if (self.tracker.launched) {
					self.sensorReadings = self.tracker.positionAt(System.currentTimeMillis());
				}
				self.applyInputs();
				self.steerTowardTarget();
				lastTickTime = System.currentTimeMillis();
			}
		}
	}

	public final void recordOutcome(boolean success) {
		if (success) {
			++this.playerPoints;
			this.lastDirection = 1;
		} else {
			++this.opponentPoints;
			this.lastDirection = 0;
		}

		this.needsRedraw = true;
	}

	private void steerTowardTarget() {
		if ((this.stateFlags & 16) != 0) {
			int oldX = this.posX;
			int oldY = this.posY;
			if (this.tracker.getDy() < 0 && this.tracker.launched && this.targetPosition == null) {
				this.trackPhase = 0;

				try {
					this.targetPosition = this.tracker.findPoint(this.posX, this.posY);
					this.targetPosition[0] = this.targetPosition[0] * 85 / 66;
					this.targetPosition[1] = this.targetPosition[1];
					this.stateFlags = 16;
				} catch (ArithmeticException ex) {
				}
			}

			if (this.targetPosition != null) {
				if (this.targetPosition[0] - this.posX > 2) {
					this.posX += TennisSetupScreen.setsPlayed + this.accelX;
					this.stateFlags |= 64;
				} else if (this.targetPosition[0] - this.posX < -2) {
					this.posX -= TennisSetupScreen.setsPlayed + this.accelX;
					this.stateFlags |= 32;
				} else if (this.targetPosition[0] - this.posX < 0) {
					this.posX = this.targetPosition[0];
					this.stateFlags |= 32;
				} else if (this.targetPosition[0] - this.posX > 0) {
					this.posX = this.targetPosition[0];
					this.stateFlags |= 64;
				}

				if (this.targetPosition[1] - this.posY > 2) {
					this.posY += TennisSetupScreen.setsPlayed + this.accelY;
					this.stateFlags |= 256;
				} else if (this.targetPosition[1] - this.posY < -2) {
					this.posY -= TennisSetupScreen.setsPlayed + this.accelY;
					this.stateFlags |= 128;
				} else {
					this.posY = this.targetPosition[1];
				}

				if ((this.stateFlags & 16) != 0 && !this.tracker.landed
						&& System.currentTimeMillis() - this.tracker.getStartTime() > this.tracker.timeAtHeight(this.targetPosition[1])
								- 120 && this.trackPhase == 0) {
					if (Math.abs(this.sensorReadings[0] * 85 / 66 - this.posX) < 25) {
						this.nextPath = this.tracker.positionAt(System.currentTimeMillis());
						this.animTimer = 6;
						this.trackPhase = 1;
					} else {
						this.trackPhase = 2;
					}
				}
			} else if (this.mode == 16 && this.tracker.getDy() > 0) {
				if (this.posX - 2 > 0) {
					this.posX -= this.accelX;
					this.stateFlags |= 32;
				} else if (this.posX + 1 < 0) {
					this.posX += this.accelX;
					this.stateFlags |= 64;
				} else {
					this.posX = 0;
				}
			}

			if ((this.stateFlags & 16) != 0 && oldX == this.posX && oldY == this.posY) {
				this.stateFlags = 16;
			}
		} else if (this.stateFlags == 2 && (this.animTimer == 0 || this.animTimer == 1) && this.tracker.getDy() == 0) {
			if (this.peakValue < this.sensorReadings[2]) {
				this.peakValue = this.sensorReadings[2];
			} else if (this.sensorReadings[2] < 140 && (this.random.nextInt() & 1) == 0) {
				this.nextPath = this.tracker.positionAt(System.currentTimeMillis());
				this.animTimer = 6;
				this.stateFlags = 4;
			}
		}

	}

	public final void releaseKey(int key) {
		if (key == 6) {
			this.inputFlags &= -9;
		} else if (key == 1) {
			this.inputFlags &= -5;
		} else if (key == 2) {
			this.inputFlags &= -2;
		} else if (key == 5) {
			this.inputFlags &= -3;
		}

	}

	public final void stop() {
		TennisSetupScreen.resetPending = true;
		GameLoop self = this;
		synchronized (self) {
			self.notify();
		}
	}

	public final void pressKey(int key) {
		if (this.cooldown == 0 || this.cooldown == 1) {
			switch (this.mode) {
			case 1:
				if (key == 8) {
					this.mode = 2;
					this.cooldown = 6;
				}
				break;
			case 2:
				if (key == 8) {
					this.playerPath = this.tracker.positionAt(System.currentTimeMillis());
					this.cooldown = 6;
					this.lastAction = 1;
					this.mode = 4;
					return;
				}

				if (key == 9 || key == 49) {
					this.playerPath = this.tracker.positionAt(System.currentTimeMillis());
					this.cooldown = 6;
					this.lastAction = 0;
					this.mode = 4;
					return;
				}

				if (key == 10 || key == 51) {
					this.playerPath = this.tracker.positionAt(System.currentTimeMillis());
					this.cooldown = 6;
					this.lastAction = 2;
					this.mode = 4;
					return;
				}
				break;
			case 4:
			case 16:
				if (this.stateFlags != 1 && this.stateFlags != 2) {
					if (key == 6) {
						this.inputFlags |= 8;
					} else if (key == 1) {
						this.inputFlags |= 4;
					} else if (key == 2) {
						this.inputFlags |= 1;
					} else if (key == 5) {
						this.inputFlags |= 2;
					} else if (key == 8) {
						this.playerPath = this.tracker.positionAt(System.currentTimeMillis());
						this.playerPath[0] += this.tracker.getDx() * 160 / 2000;
						this.cooldown = 6;
						this.lastAction = 1;
					} else if (key != 9 && key != 49) {
						if (key == 10 || key == 51) {
							this.playerPath = this.tracker.positionAt(System.currentTimeMillis());
							this.playerPath[0] += this.tracker.getDx() * 160 / 2000;
							this.cooldown = 6;
							this.lastAction = 2;
						}
					} else {
						this.playerPath = this.tracker.positionAt(System.currentTimeMillis());
						this.playerPath[0] += this.tracker.getDx() * 160 / 2000;
						this.cooldown = 6;
						this.lastAction = 0;
					}
				}
			}
		}
	}

	public final void resume() {
		this.lastTickTime = System.currentTimeMillis();
		TennisSetupScreen.resetPending = false;
		long savedAccumulated = this.accumulatedTime;
		this.accumulatedTime = 0L;
		this.phase = 2;
		this.resetRound();
		this.nextLevel();
	}

	private void applyInputs() {
		if ((this.inputFlags & 1) != 0 && this.swayX > -150) {
			this.swayX -= 3;
		}

		if ((this.inputFlags & 2) != 0 && this.swayX < 150) {
			this.swayX += 3;
		}

		if ((this.inputFlags & 4) != 0 && this.lift > 3) {
			this.lift -= 3;
		}

		if ((this.inputFlags & 8) != 0 && this.lift < 250) {
			this.lift += 3;
		}

	}

	public final void nextLevel() {
		if ((this.phase & 1) == 1) {
			--this.phase;
		} else {
			++this.phase;
		}

		this.setupLevel();
		this.pendingMoves = 2;
	}

	public final void setupLevel() {
		this.targetPosition = null;
		this.needsRedraw = false;
		if (this.phase == 0) {
			this.posX = -40;
			this.posY = -188;
			this.swayX = 20;
			this.lift = 188;
			this.tracker.setup(this.swayX, this.lift, this.swayX, this.lift, 80, 650);
			this.mode = 1;
		} else if (this.phase == 1) {
			this.posX = 40;
			this.posY = -188;
			this.swayX = -20;
			this.lift = 188;
			this.tracker.setup(this.swayX, this.lift, this.swayX, this.lift, 80, 650);
			this.mode = 1;
		} else if (this.phase == 2) {
			this.posX = 20;
			this.posY = -188;
			this.swayX = -40;
			this.lift = 188;
			this.tracker.setup(this.posX, this.posY, this.posX, this.posY, 80, 650);
			this.stateFlags = 1;
			this.animTimer = 20;
		} else {
			this.posX = -20;
			this.posY = -188;
			this.swayX = 40;
			this.lift = 188;
			this.tracker.setup(this.posX, this.posY, this.posX, this.posY, 80, 650);
			this.stateFlags = 1;
			this.animTimer = 20;
		}

	}

	public final void resetRound() {
		int prevFails = this.opponentPoints;
		this.opponentPoints = 0;
		int prevSuccess = this.playerPoints;
		this.playerPoints = 0;
		if ((this.phase & 2) != 0) {
			int prevPhase = this.phase;
			this.phase = 0;
			this.stateFlags = 16;
		} else {
			this.phase = 2;
			this.mode = 16;
			this.cooldown = 0;
		}

	}

	public final void countDown() {
		--this.pendingMoves;
		this.needsRedraw = true;
	}

	public static final int[][] frontPoses = new int[][] { { -77, -70 }, { -49, -70 }, { -25, -70 } };
	public static final int[][] backPoses = new int[][] { { -6, -70 }, { 17, -70 }, { 45, -70 } };
	public static final int[][] lowPoses = new int[][] { { -72, -50 }, { -16, -50 }, { 40, -50 } };
}
