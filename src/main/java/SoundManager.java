/*
 * Holds the sound, vibration and light flags, and an array of tone clips shared through static
 * methods. The constructor sizes that array and loads the saved flags, so it must run before
 * stopAll, which walks the array. Clips load lazily from a packed resource the first time
 * playSound needs them, and currentSound records the last one started. Flag changes are written to
 * the "GameEffect" record store, with record 1 for sound and record 2 for vibration.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;

public class SoundManager {
    private static boolean soundOn      = true;
    private static boolean vibrationOn  = false;
    private static boolean lightsOn     = false;
    private static Sound[]  sounds;
    private static int currentSound;

    protected SoundManager(short maxSounds) {
        sounds = new Sound[maxSounds];
        loadSettings();
    }

    /**
     * The resource starts with a count n, then n + 1 offsets; clip idx spans offsets[idx] to
     * offsets[idx + 1]. For example, with offsets {0, 120, 300}, clip 1 is 180 bytes. Any failure
     * is swallowed and leaves the slot null.
     */
    private static void loadSound(int idx) {
        DataInputStream dis = null;
        try {
            dis = RecordStorage.openResource("/sound.dat");
            int[] offsets = new int[dis.readInt() + 1];

            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = dis.readInt();
            }

            byte[] data = new byte[offsets[idx+1] - offsets[idx]];
            dis.skip(offsets[idx]);
            dis.readFully(data);
            sounds[idx] = new Sound(data, Sound.FORMAT_TONE);
            sounds[idx].init(data, Sound.FORMAT_TONE);
            sounds[idx].setGain(200);               //音量
        }
        catch (Exception ex) {
        }
        finally {
            try {
                dis.close();
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Does nothing while sound is off. A failed load leaves the slot null, and the catch then
     * absorbs the null call. play(0) repeats endlessly and play(1) plays once.
     */
    public static void playSound(int idx, boolean loop) {
        if (soundOn) {
            try {
                if (sounds[idx] == null)
                    loadSound(idx);

                if (loop)
                    sounds[idx].play(0);
                else
                    sounds[idx].play(1);

                currentSound = idx;
            }
            catch (Exception ex) {
            }
        }
    }

    public static void stopSound(int idx) {
        // Acts only on the clip last started, and drops it so the next playSound loads it again.
        if (currentSound == idx) {
            if (sounds[idx] != null) {
                sounds[idx].stop();
                sounds[idx] = null;
            }
        }
    }

    /**
     * Stops every loaded clip but keeps them loaded for reuse.
     */
    public static void stopAll() {
        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i] != null) {
                sounds[i].stop();
            }
        }
    }

    public static void vibrate() {
        if (vibrationOn) {
            try {
                DeviceControl.startVibra(100, 200);
            } catch (Exception ex) {}
        }
    }

    public static void lights() {
        if (lightsOn) {
            DeviceControl.setLights(0, 100);
        }
    }

    /**
     * On first run the store is created with sound on and vibration off. Those defaults are not
     * applied to the static flags, which already start the same way.
     */
    private static void loadSettings() {
        if (RecordStorage.storeExists("GameEffect")) {
            byte[] sound     = RecordStorage.readRecord("GameEffect",
                                                        1);
            byte[] vibration = RecordStorage.readRecord("GameEffect",
                                                        2);

            setSoundOn(sound[0] != 0);
            setVibrationOn(vibration[0] != 0);
        } else {
            RecordStorage.createStore("GameEffect");
            RecordStorage.appendRecord("GameEffect",
                                        new byte[] { 1 });
            RecordStorage.appendRecord("GameEffect",
                                       new byte[] { 0 });
        }
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static void setSoundOn(boolean flag) {
        // The setting is persisted before the flag changes. Turning sound off also stops the
        // current clip.
        RecordStorage.writeRecord("GameEffect",
                                   1,
                                   new byte[] { flag ? (byte)1 : 0 });
        soundOn = flag;

        if (!flag) {
            stopSound(currentSound);
        }
    }

    public static void setVibrationOn(boolean flag) {
        RecordStorage.writeRecord("GameEffect",
                                   2,
                                   new byte[] { flag ? (byte)1 : 0 });
        vibrationOn  = flag;
    }

    public static int getCurrentSound() {
        return currentSound;
    }
}
