import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Base full-screen canvas that runs the game loop and dispatches to scenes.
 */
public abstract class FullGameCanvas extends FullCanvas implements Runnable {

    /** Index of the current scene */
    protected byte sceneIndex;
    /** The scenes, indexed by sceneIndex */
    protected Screen[] scenes;
    private ImageRenderer view;
    /** A shared Random instance */
    private static Random random;
    private int frameMillis = 100;
    private MIDlet midlet;
    protected boolean stopped;
    protected boolean paused;
    protected boolean resumePending;
    private boolean centered = true;
    private int extraUpdates;
    /** The default font to use when rendering text */
    protected static final Font font = Font.getFont(Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int offsetX, offsetY;
    private int backgroundColor;

    public FullGameCanvas(MIDlet midlet, short imageCount, short soundCount) {
        super();
        this.midlet = midlet;
        // The renderer is created before any scene exists; paint only runs once scenes and
        // sceneIndex are set by the subclass.
        view = new ImageRenderer(imageCount);

        new SoundManager(soundCount);
    }

    /** Starts the game thread */
    public void start() {
        // The loop thread starts before the canvas is shown, so update() may run before the first
        // showNotify sets the layout offsets.
        new Thread(this).start();
        Display display = Display.getDisplay(midlet);
        display.setCurrent(this);
    }

    protected synchronized void pauseGame() {
        scenes[sceneIndex].pause();
    }

    protected synchronized void resumeGame() {
        scenes[sceneIndex].resume();
    }

    /**
     * Dispatches graphics to the current scene, and paints any exceeding
     * pixels with the background color.
     */
    protected synchronized void paint(Graphics g) {
        g.setFont(font);
        view.setGraphics(g);
        view.translate(offsetX, offsetY);
        scenes[sceneIndex].paint(view);

        // The game area is a fixed 176x208 region; this restores untranslated coordinates so the
        // bars around it can be painted.
        if (offsetY > 0 || offsetX > 0) {
            view.translate(-offsetX, -offsetY);
            view.setClipRect(0, 0, getWidth(), getHeight());
            view.setColor(backgroundColor);
        }
        if (offsetY > 0) {
            view.fillRect(0, 0, getWidth(), offsetY);
            // The height is offsetY + 1 to cover the odd pixel left by halving. For example, a
            // screen height of 211 gives offsetY 1; this bar starts at row 209 and is 2 rows tall.
            view.fillRect(0, 208 + offsetY, getWidth(), offsetY + 1);
        }

        if (offsetX > 0) {
            view.fillRect(0, offsetY, offsetX, 208);
            // The width is offsetX + 1 for the same odd-pixel reason as the bottom bar.
            view.fillRect(offsetX + 176, offsetY, offsetX + 1, 208);
        }
        
    }

    /** Dispatches incoming key events to the current scene */
    protected synchronized void keyReleased(int keyCode) {
        scenes[sceneIndex].keyReleased(keyCode);
    }

    /** Dispatches incoming key events to the current scene */
    protected synchronized void keyPressed(int keyCode) {
        scenes[sceneIndex].keyPressed(keyCode);
    }

    /**
     * Calls update() on the current scene.
     */
    protected synchronized void update() {
        scenes[sceneIndex].update();
    }

    /**
     * A simple game loop.
     *
     * The state is updated (extraUpdates + 1) times, then the canvas is
     * repainted. After that the game sleeps for the rest of the frame time.
     */
    public void run() {
        while (!stopped) {
            // All extraUpdates + 1 updates share a single frame budget. For example, frameMillis
            // 100 with extraUpdates 1 gives 200 ms per iteration.
            int updateFrequency = 1 + extraUpdates;
            int thisSleep = frameMillis * updateFrequency;

            long beg = System.currentTimeMillis();

            if (!paused) {
                // The resume happens on the loop thread, not in showNotify, so the scene resumes
                // just before its next update.
                if (resumePending) {
                    resumeGame();
                    resumePending = false;
                }

                for (int i = 0; i <= extraUpdates; ++i) {
                    update();
                }
                repaint();
                // This forces the paint to finish inside the measured time, so the sleep only
                // covers the part of the frame that is left.
                serviceRepaints();
                
                SoundManager.lights();
            }

            long time = System.currentTimeMillis() - beg;
            // When a frame overruns its budget there is no sleep, and the next frame starts
            // immediately.
            if (time < thisSleep) {
                try {
                    Thread.sleep(thisSleep - time);
                } catch (Exception e) {
                }
            }
        }

        // The MIDlet is destroyed only after the loop sees stopped, so stop() ends the application
        // from the game thread.
        midlet.notifyDestroyed();
    }

    /** Returns the underlying ImageRenderer */
    public ImageRenderer getView() {
        return view;
    }

    /** Returns the index of the current scene */
    public int getSceneIndex() {
        return sceneIndex;
    }

    /** Returns a random int from 0 to range - 1 */
    public static int randomInt(int range) {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }

        int result;

        // A zero result is discarded and the rest are shifted down by one. For example, range 5
        // gives abs % 6 in 0..5; 0 is rejected, 1..5 remain, and the method returns 0..4.
        do {
            result = random.nextInt();

            result = Math.abs(result) % (range + 1);
        } while (result == 0);

        return result - 1;
    }

    /** Sets stopped to true */
    public void stop() {
        stopped = true;
    }

    protected void hideNotify() {
        paused = true;
        pauseGame();
    }

    protected void showNotify() {
        // A hide followed by a show only schedules a resume. The first show, with no pause before
        // it, computes the layout now that the screen size is known.
        if (paused) {
            paused = false;
            resumePending = true;
        } else {
            setLayout(centered, backgroundColor);
        }
    }

    /**
     * Defines whether the game should be centered or not. If not, it will start
     * at (0,0).
     *
     * @param centered
     * @param color
     */
    public void setLayout(boolean centered, int color) {
        this.centered = centered;
        if (this.centered) {
            // The 176x208 game area is centred. For example, a 240-pixel-wide screen gives offsetX
            // 32.
            offsetX = (getWidth() - 176) / 2;
            offsetY = (getHeight() - 208) / 2;
            this.backgroundColor = color;
        } else {
            offsetX = offsetY = 0;
        }
    }
}
