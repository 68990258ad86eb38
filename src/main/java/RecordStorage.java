/*
 * Static helpers around the MIDP RecordStore: each opens the named store, does one operation,
 * closes it again, and reports failure through its return value instead of throwing. createStore
 * is the only method that creates a missing store; the other store methods open with create set to
 * false, so they fail until it has run. openResource reads a bundled resource file.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public class RecordStorage {
    public static boolean createStore(final String storeName) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            store.closeRecordStore();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
    
    public static boolean storeExists(final String storeName) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            store.closeRecordStore();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
    
    public static int appendRecord(final String storeName,final byte[] data) {
        int recordId = -1;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            // Returns the id that addRecord assigned, or -1 if opening or adding failed.
            recordId = store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            // If opening failed, store is still null, and the inner catch absorbs the exception
            // the close then raises.
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
            return recordId;
        }
        return recordId;
    }
    
    public static boolean writeRecord(final String storeName,final int recordId,final byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            // Replaces the whole content of the existing record recordId.
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
            return true;
        } catch (Exception ex) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
            return false;
        }
    }
    
    public static byte[] readRecord(final String storeName,final int recordId) {
        byte[] data = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            // Sizes the buffer to the record, so getRecord fills it exactly.
            data = new byte[store.getRecordSize(recordId)];
            store.getRecord(recordId, data, 0);
            store.closeRecordStore();
            return data;
        } catch (Exception ex) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
            // Failure gives a one-byte array holding -1 rather than null.
            return new byte[]{-1};
        }
    }
    
    public static DataInputStream openResource(final String resourcepath) {
        try {
            // getClass() on the path string resolves through String's class, so a path without a
            // leading '/' is looked up relative to that class's package.
            return new DataInputStream(resourcepath.getClass().getResourceAsStream(resourcepath));
        } catch (Exception ex) {
            return null;
        }
    }
}
