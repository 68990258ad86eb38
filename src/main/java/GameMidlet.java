/*
 * Builds and starts the GameCanvas only on the first startApp, so later calls to startApp do
 * nothing.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet{

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }
    private static boolean started;

    public void startApp() {
        if (!started) {
            GameCanvas gc = new GameCanvas(this, (byte) 0, (short) 38, (short) 8);
            gc.start();
            started = true;
        }
    }

    
}
