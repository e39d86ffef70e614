/*
 * Opens the named record store, creating it when absent, and gives callers its records by id. A
 * RecordStoreException is printed and not rethrown, so a failed read returns null.
 */
package app.screen;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The record store the menu reads and writes. A new store gets record 1 = "[0][1]": code "0",
 * level "1".
 */
public class ResourceSource {

    private RecordStore store;

    public ResourceSource(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
            // Seeding only an empty store keeps saved data across launches; record ids start at 1,
            // so this first record becomes the one the menu reads.
            if (store.getNumRecords() == 0) {
                byte[] data = "[0][1]".getBytes();
                store.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public byte[] readRecord(int id) {
        try {
            return store.getRecord(id);
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void writeRecord(int id, byte[] data, int offset, int length) {
        try {
            store.setRecord(id, data, offset, length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
