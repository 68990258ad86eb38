/**
 * Doki's run through the pipes and the player's progress. Level, stage, score and the continues
 * are static, so that Continue (a new GameLogic) goes on from them. Directions are those of
 * GameBoard.exitDirs: 0 up, 1 left, 2 down, 3 right on the screen.
 */
public class Progress {

	public static int lives = -1; //continues left, -1 when there is no game to continue
	public static String[] levelNames = {"LAKE", "WOODS", "SANDS"};
	private static int level, stage, score;

	public byte targetCount; //pieces to collect
	public int interval; //substeps between two moves
	public byte penalty; //the stage clock, one point every 1,200 substeps
	public int penaltyTimer;

	private int x, y; //Doki's pixel position on the board
	private short heading; //the direction Doki leaves its cell by
	private short entry; //the direction Doki came in with
	private int collected; //pieces collected
	private boolean fast; //turbo
	private boolean entered; //the last move stepped into another cell
	private boolean completed; //this stage was completed

	/**
	 * Starts a new game, the next stage after a completed one, or the same stage again on a
	 * Continue; then puts Doki on the middle of the source cell
	 */
	public void prepareLevel() {
		// A new Progress keeps the static level, stage and score but starts with completed false,
		// so a Continue replays the stage it ended on.
		if (lives == -1) {
			level = 0;
			stage = 0;
			score = 0;
			lives = 3;
		} else if (completed) {
			// Five stages per level: after stage 4 comes stage 0 of the next level. getLevelData
			// then gives level * 5 + stage, e.g. 7 for level 1, stage 2.
			if (++stage > 4) {
				stage = 0;
				level++;
			}
		}
		completed = false;
		collected = 0;
		fast = false;
		penalty = 0;
		penaltyTimer = 0;
		refresh();
		// 84 = 3 * 24 + 12, the middle of cell (3, 3) on the 7 by 7 board of 24-pixel cells.
		x = 84;
		y = 84;
		heading = (short)FullGameCanvas.randomInt(4);
		// With entry equal to heading, the first moves run straight on.
		entry = heading;
		entered = false;
	}

	public int getLevelData() {
		return level * 5 + stage;
	}

	public void refresh() {
		// One substep less per level: 4 on level 0, 2 on level 2.
		interval = 4 - level;
	}

	/**
	 * Runs the stage clock by one substep
	 */
	public void advance() {
		// Ten points end the stage, so a stage lasts 12,000 substeps.
		if (++penaltyTimer >= 1200) {
			penaltyTimer = 0;
			penalty++;
		}
	}

	public boolean isTimeUp() {
		return penalty >= 10;
	}

	/**
	 * Moves Doki one pixel: up to the middle of its cell in the direction it came in with, then
	 * on in its heading
	 */
	public void move() {
		// Here x gives the row and y the column, as in every cell index of this class.
		int row = x / 24, col = y / 24;
		// Up to the middle, the step keeps the entry direction; from the middle on, it takes the
		// heading. E.g. with entry 0 and y % 24 at 14, y goes to 13, then 12.
		switch (approaches(entry) ? entry : heading) {
			case 0: y--; break;
			case 1: x--; break;
			case 2: y++; break;
			case 3: x++; break;
		}
		entered = x / 24 != row || y / 24 != col;
	}

	/**
	 * Whether a step in the given direction brings Doki nearer to the middle of its cell
	 */
	private boolean approaches(int dir) {
		switch (dir) {
			// At 12 no direction approaches, so Doki turns exactly on the middle pixel.
			case 0: return y % 24 > 12;
			case 1: return x % 24 > 12;
			case 2: return y % 24 < 12;
			default: return x % 24 < 12;
		}
	}

	public boolean isStuck() {
		// Seven cells of 24 pixels span 0 to 167.
		return x < 0 || y < 0 || x > 167 || y > 167;
	}

	/**
	 * Whether Doki has just stepped into a cell that does not take its heading, or into the cell
	 * where the path drawn from its last cell ended (a gagged pipe)
	 */
	public boolean collides(GameBoard engine) {
		// Checked only on the move that crosses into the cell.
		return entered && (!engine.canConnect(heading, x / 24, y / 24) || engine.getPathSteps() < 2);
	}

	/**
	 * Takes the unit on the middle of Doki's cell, and lets it act
	 */
	public void collect(GameBoard engine) {
		// Units are taken only on the exact middle; one-pixel moves never skip over it.
		if (x % 24 != 12 || y % 24 != 12) {
			return;
		}
		int unit = engine.findUnitAt(x, y);
		if (unit == -1) {
			return;
		}
		int kind = engine.getUnitKind(unit);
		engine.restartUnit(unit);
		if (kind == 7) {
			//random fate
			kind = 4 + FullGameCanvas.randomInt(3);
		}
		switch (kind) {
			case 4: fast = false; break;
			case 5: fast = true; break;
			case 6:
				//U-turn: back out the way Doki came in
				short old = heading;
				// E.g. in by 3 (right) and out by 0 (up): Doki now leaves by 1 and counts as in by
				// 2, so it runs back along the same pipe.
				heading = (short)((entry + 2) % 4);
				entry = (short)((old + 2) % 4);
				break;
			case 8:
				score += 10;
				// A bonus counts towards the target only in Free Mode.
				if (GameLogic.variant != 0) {
					collected++;
				}
				break;
			default:
				//the stage's food
				score += 10;
				collected++;
				break;
		}
	}

	/**
	 * Turns Doki by the tile of the cell it has just stepped into
	 */
	public void applyMove(GameBoard engine) {
		if (entered) {
			// entry takes the heading Doki arrived by before the tile gives the new one.
			entry = heading;
			heading = engine.exitDirection(heading, x / 24, y / 24);
		}
	}

	/**
	 * Whether the pieces to collect are in; Free Mode then counts the next ten from 0
	 */
	public boolean isLevelComplete() {
		if (collected < targetCount) {
			return false;
		}
		// Quest Mode marks the stage, so prepareLevel moves on; Free Mode stays on its stage and
		// counts again.
		if (GameLogic.variant == 0) {
			completed = true;
		} else {
			collected = 0;
		}
		return true;
	}

	public boolean isGameComplete() {
		// Level 2, stage 4 is the last stage; unlike isLevelComplete, this marks nothing.
		return GameLogic.variant == 0 && level == 2 && stage == 4 && collected >= targetCount;
	}

	/**
	 * Doki's own cell does not turn, since its heading must stay open
	 */
	public boolean isCellLocked(int row, int col) {
		return row == x / 24 && col == y / 24;
	}

	/**
	 * Starts Doki's running tune
	 */
	public void playRunTune() {
		SoundManager.playSound(fast ? 5 : 4, true);
	}

	/**
	 * Paints the foods collected this stage in the bottom buttons
	 * @param g The graphics
	 */
	public void drawStatus(ImageRenderer g) {
		for (int i = 0; i < collected; i++) {
			// Each food sits 33 pixels right of the one before and shows its own frame, e.g. the
			// third at x 78 with offset -36.
			g.drawClipped(25 + level, 12 + i * 33, 190, 18, 18, -i * 18, 0);
		}
	}

	/**
	 * Paints Doki; while the pipe ahead is gagged it blinks
	 * @param g The graphics
	 * @param steps The cells the path ahead crosses
	 * @param flip The animation frame, 0 or 1
	 */
	public void drawDoki(ImageRenderer g, int steps, int flip) {
		// Skipping frame 0 while the pipe is gagged makes Doki blink.
		if (steps < 2 && flip == 0) {
			return;
		}
		// Centres the 18-pixel frame on (x + 4, y + 18); the heading picks the column and flip
		// picks the row.
		g.drawClipped(29, x + 4 - 9, y + 18 - 9, 18, 18, -heading * 18, -flip * 18);
	}

	public int getLevel() {
		return level;
	}

	public int getStage() {
		return stage;
	}

	public short getDirection() {
		return heading;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getCollected() {
		return collected;
	}

	public boolean isFast() {
		return fast;
	}

	public void toggleFast() {
		fast = !fast;
	}

	public int getScore() {
		return score;
	}

	public void addScore(int points) {
		score += points;
	}
}
