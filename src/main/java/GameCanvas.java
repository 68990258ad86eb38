/*
 * Builds one shared Menu score object and a twelve-slot scene table, then switches scenes on
 * request: slots 0 to 10 each get a new MenuScreen and slot 11 a GameLogic, all given the same
 * Menu. The mode byte steers each switch, so a scene can be kept alive or reused across a trip
 * through the menus.
 */
import javax.microedition.midlet.MIDlet;

/**
 *
 * 引擎模块
 * 保存了所有当前的场景对象并绑定最初的场景对象
 * <p>
 */

public class GameCanvas extends FullGameCanvas {
    private Menu  scores;
    private byte mode = 0;


    public GameCanvas(MIDlet mid, byte screen, short imageCount, short soundCount) {
        super(mid, imageCount, soundCount);

        scores = new Menu();
        scenes      = new Screen[12];
        setScreen(screen);
        setLayout(true, 0);
    }

    /**
     * Unless mode is 1, the outgoing scene is dropped. Only mode 2 reuses a cached target. Every
     * switch ends with start, then processEngineState.
     */
    public synchronized void setScreen(byte screen) {
        if (mode != 1) {
            scenes[sceneIndex] = null;
            System.gc();
        }

        sceneIndex = screen;

        if (mode != 2 || scenes[screen] == null) {
            switch (screen) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    scenes[screen] = new MenuScreen(this, scores);
                    break;

                case 11:
                    scenes[screen] = new GameLogic(this, scores);
                    break;

                default:
                    break;
            }
        }

        scenes[screen].start();
        scenes[screen].processEngineState();
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
