/*
 * Keeps a 20-byte array as record 1 of the record store "bptstore", with the record field shared
 * by all methods. Each method opens the store, does one operation and closes it in finally, so no
 * handle stays open between calls. initStore should run before saveRecord, because setRecord needs
 * record 1 to exist. loadRecord replaces the array with the stored bytes and reports success.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {

    RecordStore store;
    byte[] record;

    public final void initStore() {
        // The array is reset to 20 zero bytes even when the store already holds data, so
        // loadRecord must follow to get saved values.
        record = new byte[20];
        try {
            store = RecordStore.openRecordStore("bptstore", true);
            if (store.getNumRecords() == 0) {
                // The first record added to a store gets ID 1, the ID the other methods use.
                store.addRecord(record, 0, record.length);
            }
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            closeStore();
        }
    }

    public final boolean loadRecord() {
        boolean result = false;
        try {
            store = RecordStore.openRecordStore("bptstore", true);
            // Any failure is swallowed and shows only as a false result; record then keeps its
            // previous contents.
            record = store.getRecord(1);
            result = true;
        } catch (Exception ex) {
        } finally {
            closeStore();
        }
        return result;
    }

    public final boolean saveRecord() {
        boolean result = false;
        try {
            store = RecordStore.openRecordStore("bptstore", true);
            store.setRecord(1, record, 0, record.length);
            result = true;
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            closeStore();
        }
        return result;
    }

    /**
     * Each open is paired with one close here, and a close error is ignored.
     */
    private void closeStore() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
        }
    }
}
