/*
 * Prepares a fresh Quest stage before each test and runs Doki over it one move at a time, checking
 * moves, turns, collisions, collecting, units, the item placement, stage and level changes,
 * continues and the stage clock. Because level, stage, score and the continues in Progress are
 * static, setting Progress.lives to -1 before prepareLevel is what gives each test a new game.
 * Board and unit state that the tests need is set through reflection on GameBoard's private
 * fields.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * Doki's run on a stage prepared in GameLogic's order, one move at a time as GameLogic.update
 * makes it, with the path drawn before each move as GameLogic.paint draws it.
 */
public class ProgressTest {
    private Progress progress;
    private GameBoard engine;
    /**
     * Draws nothing, so the path can be drawn with no screen behind it.
     */
    private ImageRenderer view = new ImageRenderer((short) 38) {
        public void drawClipped(int pos, int cx, int cy, int cw, int ch, int x, int y) {
        }
    };

    @Before
    public void prepareStage() {
        GameLogic.variant = 0;
        // Without this, prepareLevel would carry on from the static level, stage and score that
        // the previous test left.
        Progress.lives = -1;
        progress = new Progress();
        engine = new GameBoard();
        progress.prepareLevel();
        engine.initLevel(progress.getLevelData());
        engine.generateBoard(progress.getLevel(), progress.getStage(), progress.getDirection());
        engine.allocateUnits();
        engine.resetUnits();
        engine.resetFirstUnit();
        engine.allocateItems();
        engine.resetItems();
        progress.targetCount = (byte) engine.foodCount;
    }

    /** One move; false where the run ends */
    private boolean step() {
        // The path is drawn before the move, as in the game's order; collides also reads
        // engine.getPathSteps().
        engine.drawPath(view, progress.getX(), progress.getY(), progress.getDirection(), progress.getLevel());
        progress.move();
        // The run ends once Doki leaves the 168-pixel board of seven 24-pixel cells, or on a
        // collision.
        if (progress.isStuck() || progress.collides(engine)) {
            return false;
        }
        // collect acts only on the exact middle of a cell and applyMove only right after a cell
        // change, so at most one of them does anything on a given move.
        progress.collect(engine);
        progress.applyMove(engine);
        return true;
    }

    /** Moves until Doki is in another cell; false where the run ends first */
    private boolean stepToNextCell() {
        // x gives the row and y the column, as in Progress.
        int row = progress.getX() / 24, col = progress.getY() / 24;
        while (progress.getX() / 24 == row && progress.getY() / 24 == col) {
            if (!step()) {
                return false;
            }
        }
        return true;
    }

    /** Moves until Doki is on the middle of a cell */
    private void stepToMiddle() {
        // Doki starts on pixel 84, 84, which is 3 * 24 + 12, the middle of cell (3,3).
        while (progress.getX() % 24 != 12 || progress.getY() % 24 != 12) {
            assertTrue(step());
        }
    }

    /** A step in each direction, as {row, col} */
    private static final int[][] AHEAD = {{0, -1}, {-1, 0}, {0, 1}, {1, 0}};

    /** The cell next to the source in Doki's first heading, as {row, col} */
    private int[] nextCell() {
        // The source is cell (3,3), since Doki starts on its middle.
        int dir = progress.getDirection();
        return new int[] {3 + AHEAD[dir][0], 3 + AHEAD[dir][1]};
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Puts a unit of the given kind on the board, on show */
    private void placeUnit(int unit, int kind, int[] cell) throws Exception {
        ((int[]) field(engine, "unitKinds"))[unit] = kind;
        ((int[]) field(engine, "unitRows"))[unit] = cell[0];
        ((int[]) field(engine, "unitCols"))[unit] = cell[1];
        ((short[]) field(engine, "unitStates"))[unit] = 2;
    }

    @Test
    public void dokiCrossesIntoTheNextCellAndTurnsByItsTile() {
        // Kept, because applyMove replaces the heading as soon as Doki enters the next cell.
        short heading = progress.getDirection();
        int[] next = nextCell();
        assertTrue(stepToNextCell());
        assertEquals(next[0], progress.getX() / 24);
        assertEquals(next[1], progress.getY() / 24);
        short tile = engine.getTile(next[0], next[1]);
        short turned = GameBoard.exitDirs[tile][heading];
        assertEquals(turned, progress.getDirection());
        engine.moveCursor(heading);
        // rotateTile gets progress so that isCellLocked can refuse the cell Doki stands in; the
        // tile is expected to stay as it was.
        engine.rotateTile(progress); //Doki's own cell does not turn
        assertEquals(tile, engine.getTile(next[0], next[1]));

        stepToMiddle();
        int x = progress.getX(), y = progress.getY();
        // From the middle, approaches(entry) is false, so the step follows the new heading: with
        // turned = 3, x grows by one and y stays.
        assertTrue(step());
        assertEquals(AHEAD[turned][0], progress.getX() - x);
        assertEquals(AHEAD[turned][1], progress.getY() - y);
    }

    @Test
    public void gaggedPipeSinkingCellAndBoardEdgeEndTheRun() throws Exception {
        short[][] tiles = (short[][]) field(engine, "tiles");
        int[] next = nextCell();
        // The block cannot take Doki's heading, so collides stops the run right on the first pixel
        // inside that cell.
        tiles[next[0]][next[1]] = 9; //a block
        assertFalse(stepToNextCell());
        assertEquals(next[0], progress.getX() / 24);
        assertEquals(next[1], progress.getY() / 24);

        prepareStage();
        next = nextCell();
        ((byte[][]) field(engine, "fillLevel"))[next[0]][next[1]] = 3;
        // A cell with fill level 3 must end the run as well.
        assertFalse(stepToNextCell());

        prepareStage();
        tiles = (short[][]) field(engine, "tiles");
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {
                // With every tile crossing straight, the heading never changes: from cell 3, three
                // cell changes reach the edge cell, and the fourth move leaves the board.
                tiles[i][j] = 8; //crosses all the way
            }
        }
        for (int cell = 0; cell < 3; cell++) {
            assertTrue(stepToNextCell());
        }
        assertFalse(stepToNextCell());
        assertTrue(progress.isStuck());
    }

    @Test
    public void foodIsCollectedAndScoresWhileABonusOnlyScores() throws Exception {
        int[] next = nextCell();
        // The food kind for this level and collected count, placed in the next cell.
        placeUnit(0, 9 + progress.getLevel() * 5 + progress.getCollected(), next);
        placeUnit(1, 8, new int[] {3, 3});
        // Doki already stands on the middle of the source, so the bonus is taken: ten points, and
        // in Quest Mode no piece counted.
        progress.collect(engine);
        assertEquals(0, progress.getCollected());
        assertEquals(10, progress.getScore());

        assertTrue(stepToNextCell());
        stepToMiddle();
        assertEquals(1, progress.getCollected());
        assertEquals(20, progress.getScore());
        // The unit is restarted once taken, so the assertion expects none to be left on that cell.
        assertEquals(-1, engine.findUnitAt(progress.getX(), progress.getY()));
    }

    @Test
    public void uTurnSendsDokiBackTheWayItCame() throws Exception {
        short heading = progress.getDirection();
        placeUnit(1, 6, nextCell());
        // At the middle of the next cell the U-turn swaps heading and entry, reversed, so the
        // second cell change leads back into the source.
        assertTrue(stepToNextCell());
        assertTrue(stepToNextCell());
        assertEquals(3, progress.getX() / 24);
        assertEquals(3, progress.getY() / 24);
        assertEquals((heading + 2) % 4, progress.getDirection());
    }

    @Test
    public void anItemDoesNotComeOutOnAUnit() throws Exception {
        placeUnit(1, 4, new int[] {2, 2});
        // Runs out the item's wait before it can come out.
        for (int i = 0; i < 100; i++) {
            engine.updateItems(3, 3); //the item's wait
        }
        Field random = FullGameCanvas.class.getDeclaredField("random");
        random.setAccessible(true);
        // Only nextInt is scripted; one more call than the four rolls would run off the array.
        random.set(null, new Random() {
            private int[] rolls = {3, 3, 5, 5}; //cell (2,2), then (4,4)
            private int next;

            public int nextInt() {
                return rolls[next++];
            }
        });
        try {
            // The first roll pair gives the cell that holds unit 1, so a second pair is drawn.
            engine.updateItems(3, 3);
        } finally {
            // Put back in finally, so a failure here does not leave the scripted generator for
            // other tests.
            random.set(null, null);
        }
        assertEquals(4, ((int[]) field(engine, "itemRows"))[0]);
        assertEquals(4, ((int[]) field(engine, "itemCols"))[0]);
    }

    @Test
    public void speedUnitsSwitchTurbo() throws Exception {
        // Doki is on the middle of (3,3), so each collect takes the unit at once; kind 5 sets
        // turbo and kind 4 clears it.
        placeUnit(1, 5, new int[] {3, 3});
        progress.collect(engine);
        assertTrue(progress.isFast());
        placeUnit(1, 4, new int[] {3, 3});
        progress.collect(engine);
        assertFalse(progress.isFast());
    }

    @Test
    public void stagesLevelsContinuesAndTheEnd() {
        // A target of 0 makes isLevelComplete true at once, marking the stage completed so that
        // prepareLevel moves on; for example i = 5 gives level 1, stage 0, level data 5.
        progress.targetCount = 0;
        for (int i = 1; i < 14; i++) {
            assertTrue(progress.isLevelComplete());
            assertFalse(progress.isGameComplete());
            progress.addScore(50);
            progress.prepareLevel();
            assertEquals(i / 5, progress.getLevel());
            assertEquals(i % 5, progress.getStage());
            assertEquals(i, progress.getLevelData());
        }

        // a game over, then Continue: a new GameLogic, one continue less, the same stage
        for (int lives = 2; lives >= 0; lives--) {
            // A new Progress has completed false, so prepareLevel repeats stage 3 of level 2 with
            // the static score of 13 * 50 = 650, while lives falls 3, 2, 1, 0.
            progress = new Progress();
            Progress.lives--;
            progress.prepareLevel();
            assertEquals(lives, Progress.lives);
            assertEquals(2, progress.getLevel());
            assertEquals(3, progress.getStage());
            assertEquals(650, progress.getScore());
        }
        progress.targetCount = 0;
        assertTrue(progress.isLevelComplete());
        progress.prepareLevel();
        // Completing stage 3 moves to stage 4 of level 2, and with 0 collected against a target of
        // 0 the game counts as complete.
        assertTrue(progress.isGameComplete());

        progress = new Progress();
        Progress.lives--;
        // Lives drop from 0 to -1, so prepareLevel starts a new game: level 0, score 0, three
        // continues.
        progress.prepareLevel();
        assertEquals(0, progress.getLevelData());
        assertEquals(0, progress.getScore());
        assertEquals(3, Progress.lives);
    }

    @Test
    public void theStageClockRunsOut() {
        // One penalty point every 1,200 substeps, so 11,999 substeps give 9 points and the
        // 12,000th gives the tenth.
        for (int i = 1; i < 12000; i++) {
            progress.advance();
        }
        assertFalse(progress.isTimeUp());
        progress.advance();
        assertTrue(progress.isTimeUp());
    }

    @Test
    public void freeModeCountsTenAndStartsAgain() throws Exception {
        // In Free Mode kind 8 also counts as a piece.
        GameLogic.variant = 2;
        progress.targetCount = 10;
        for (int i = 0; i < 10; i++) {
            assertFalse(progress.isLevelComplete());
            placeUnit(0, 8, new int[] {3, 3});
            progress.collect(engine);
        }
        // Reaching ten resets the count without marking the stage completed, so prepareLevel keeps
        // level data 0.
        assertTrue(progress.isLevelComplete());
        assertEquals(0, progress.getCollected());
        progress.prepareLevel();
        assertEquals(0, progress.getLevelData());
    }
}
