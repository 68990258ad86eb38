import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The tables of the three bitmap fonts (images 4, 5 and 6) and the high-score table: ten entries
 * best first, 0-4 Quest Mode and 5-9 Free Mode, kept in the record store "GameScore".
 */
public class Menu {
    /** The characters of each glyph strip, in strip order; one charset serves all three fonts */
    public static final char[] fontCharsA = (" ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
                                             + "0123456789.,:!?-()'/").toCharArray();
    /**
     * One array serves all three fonts; only the widths differ, index for index with these
     * characters.
     */
    public static final char[] fontCharsB = fontCharsA;
    public static final char[] fontCharsC = fontCharsA;
    public static final byte[] fontWidthsA = {3,7,7,7,7,7,7,7,7,3,7,7,7,8,7,7,7,7,7,7,7,7,7,8,7,7,7,6,6,6,6,6,3,6,6,2,3,6,2,8,6,6,6,6,6,6,3,6,6,8,6,6,6,6,4,6,6,6,6,6,6,6,6,2,2,2,2,6,4,3,3,2,5};
    /**
     * Each width is one more than in fontWidthsA at the same index (space 3 to 4, A 7 to 8).
     */
    public static final byte[] fontWidthsB = {4,8,8,8,8,8,8,8,8,4,8,8,8,9,8,8,8,8,8,8,8,8,8,9,8,8,8,7,7,7,7,7,4,7,7,3,4,7,3,9,7,7,7,7,7,7,4,7,7,9,7,7,7,7,5,7,7,7,7,7,7,7,7,3,3,3,3,7,5,4,4,3,6};
    public static final byte[] fontWidthsC = {2,5,5,5,5,5,5,5,5,2,5,5,5,6,5,5,5,5,5,5,5,5,5,6,5,5,5,4,4,4,4,4,2,4,4,1,2,4,1,6,4,4,4,4,4,4,2,4,4,6,4,4,4,4,3,4,4,4,4,4,4,4,4,2,2,2,2,4,3,2,2,2,3};

    private String[] names  = new String[10];
    private short[]  scores = new short[10];
    /** The entry that the last submitted score took, or -1 */
    private int      newEntry = -1;

    /**
     * Reads the table back from its store; the first run creates the store with default entries.
     */
    public Menu() {
        // Defaults for both tables: i % 5 * 10 gives 50, 40, 30, 20, 10 from entry 0, and again
        // from entry 5.
        for (int i = 0; i < 10; i++) {
            names[i]  = "DOKI";
            scores[i] = (short)(50 - i % 5 * 10);
        }

        // A read that fails partway keeps the entries read before it and these defaults after it.
        if (RecordStorage.storeExists("GameScore")) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
                        RecordStorage.readRecord("GameScore", 1)));

                for (int i = 0; i < 10; i++) {
                    names[i]  = dis.readUTF();
                    scores[i] = dis.readShort();
                }
            }
            catch (Exception ex) {
            }
        }
        else {
            // readRecord and writeRecord use record 1, so this first record must get that id.
            RecordStorage.createStore("GameScore");
            RecordStorage.appendRecord("GameScore", toBytes());
        }
    }

    /**
     * Enters the score into the table of the mode played, where it beats an entry: the lower
     * entries move down and the last one drops out.
     */
    public void submitScore(int score) {
        int first = GameLogic.variant == 0 ? 0 : 5;
        newEntry = -1;

        for (int i = first; i < first + 5; i++) {
            // Strictly greater: a score equal to an entry goes below it, and one equal to the last
            // entry does not enter.
            if (score > scores[i]) {
                // Copies from the bottom up, so each entry moves before it is overwritten; the
                // entry at first + 4 is lost.
                for (int j = first + 4; j > i; j--) {
                    names[j]  = names[j - 1];
                    scores[j] = scores[j - 1];
                }

                // Left empty until saveName fills it.
                names[i]  = "";
                // The table holds shorts: a score above 32,767 wraps, e.g. 40,000 is kept as
                // -25,536.
                scores[i] = (short)score;
                newEntry  = i;
                return;
            }
        }
    }

    public boolean isNewHighScore() {
        return newEntry != -1;
    }

    /** Names the entry of the last score and stores the table */
    public void saveName(String name) {
        // Only after submitScore placed a score: with newEntry at -1 this index throws. newEntry
        // is kept, so a second call renames the same entry.
        names[newEntry] = name;
        RecordStorage.writeRecord("GameScore", 1, toBytes());
    }

    /**
     * The table's own array; a write through it changes the table.
     */
    public String[] getNames() {
        return names;
    }

    public short[] getScores() {
        return scores;
    }

    private byte[] toBytes() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            for (int i = 0; i < 10; i++) {
                dos.writeUTF(names[i]);
                dos.writeShort(scores[i]);
            }
        }
        catch (Exception ex) {
        }

        // If a write fails, the bytes written before it are returned.
        return bos.toByteArray();
    }
}
