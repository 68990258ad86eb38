/*
 * Starts the game once in MicroEmulator's headless host, waits until its GameCanvas is current,
 * and drives it by calling keyPressed directly. The tests run in name order and share that one
 * MIDlet, so each test starts in the scene the last one left: a and b always return to the title,
 * scene 3, and c ends the MIDlet. The last test then works on Menu alone, against the record
 * stores left in the emulator.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the real game in MicroEmulator's headless host (in-memory record stores), in the order
 * a player goes: the sound prompt, the title menu's screens, then the exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Static, because JUnit makes a new test instance per method while the game must outlive them
     * all.
     */
    private static MIDlet midlet;
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        // Polls up to 100 times at 100 ms, about ten seconds; if no display ever becomes current,
        // game stays null and every test fails on it.
        for (int i = 0; i < 100 && game == null; i++) {
            Thread.sleep(100);
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                game = (GameCanvas) Display.getDisplay(midlet).getCurrent();
            }
        }
    }

    /**
     * Each press is one keyPressed call on the test thread, with no matching release.
     */
    private static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            game.keyPressed(keyCode);
        }
    }

    private static void waitForScene(int scene) throws InterruptedException {
        // Waits up to about five seconds, then asserts anyway, so a timeout reports the scene
        // actually reached.
        for (int i = 0; i < 50 && game.getSceneIndex() != scene; i++) {
            Thread.sleep(100);
        }
        assertEquals(scene, game.getSceneIndex());
    }

    @Test
    public void a_soundAnswerIsKeptForTheNextStart() throws Exception {
        assertEquals(0, game.getSceneIndex());
        // A new SoundManager reads the answer back, so the assertion checks what was kept rather
        // than the live setting.
        press(-7, 1); //no sound
        assertFalse(new SoundManager((short) 8).isSoundOn());
        waitForScene(2);
        press(53, 1);
        waitForScene(3);

        press(54, 4); //Settings
        press(53, 2); //open it, then Sound On
        press(-7, 1);
        waitForScene(3);
        assertTrue(new SoundManager((short) 8).isSoundOn());
    }

    @Test
    public void b_titleItemsOpenTheirScreens() throws Exception {
        // The right soft key, -7, leaves each of these screens back to the title before the next
        // item is tried.
        int[][] screens = {{3, 7}, {4, 4}, {5, 8}, {6, 9}}; //item, screen
        for (int i = 0; i < screens.length; i++) {
            press(54, screens[i][0]);
            press(53, 1);
            waitForScene(screens[i][1]);
            press(-7, 1);
            waitForScene(3);
        }

        // Quest Mode, then, with Resume Game on top of the title, Free Mode and Continue
        int[][] games = {{0, 0}, {2, 2}, {3, 2}}; //item, variant
        // After the first game the title gains Resume Game on top, so Free Mode and Continue sit
        // one item lower; Continue is expected to keep the variant 2 that Free Mode set.
        for (int i = 0; i < games.length; i++) {
            press(54, games[i][0]);
            press(53, 1);
            waitForScene(11);
            assertEquals(games[i][1], GameLogic.variant);
            // The right soft key in a game, scene 11, leads to scene 6, where two presses of 54
            // reach Back To Title.
            press(-7, 1);
            waitForScene(6);
            press(54, 2); //Back To Title
            press(53, 1);
            waitForScene(3);
        }

        // a resume with no scene kept for the screen makes one
        game.setMode((byte) 2);
        game.setScreen((byte) 7);
        assertEquals(7, game.getSceneIndex());
        // Mode goes back to 0 before leaving, so the title that follows is the usual one.
        game.setMode((byte) 0);
        press(-7, 1);
        waitForScene(3);
    }

    @Test
    public void c_rightSoftKeyOnTheTitleEndsTheGame() throws Exception {
        press(-7, 1);
        // The MIDlet context turns null once the MIDlet has been destroyed.
        for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            Thread.sleep(100);
        }
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void d_highScoreIsPlacedNamedAndKept() {
        GameLogic.variant = 0;
        Menu menu = new Menu();
        short[] before = (short[]) menu.getScores().clone();
        // With the default Quest table of 50, 40, 30, 20, 10, the score is 41: it takes entry 1,
        // 40 moves to entry 2, and 10 drops out.
        menu.submitScore(before[1] + 1);
        assertTrue(menu.isNewHighScore());
        menu.saveName("ALICE");

        // A second Menu reads the store again, so this shows that saveName wrote the table.
        Menu again = new Menu();
        assertEquals("ALICE", again.getNames()[1]);
        assertArrayEquals(new short[] {before[0], (short) (before[1] + 1), before[1], before[2], before[3]},
                copy(again.getScores(), 0));
        assertArrayEquals(copy(before, 5), copy(again.getScores(), 5));

        GameLogic.variant = 2;
        again.submitScore(before[9]);
        // Free Mode uses entries 5 to 9, and a score only equal to the lowest one is not greater,
        // so no entry is taken.
        assertFalse(again.isNewHighScore());
    }

    /**
     * Copies one mode's five entries, starting at first.
     */
    private static short[] copy(short[] scores, int first) {
        short[] table = new short[5];
        System.arraycopy(scores, first, table, 0, 5);
        return table;
    }
}
