/*
 * Reads and writes single records of a named MIDP record store. Each call opens the store,
 * creating it if absent, does one operation and closes it. Caught failures turn into an empty
 * array, false or a dropped write, with close releasing any store left open.
 */
package app.game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage {
	public static final byte[] readRecord(String storeName, int index) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			// Record IDs start at 1, so an index equal to the count is still read. A larger one
			// returns an empty array, and index 0 makes getRecord throw, which also ends in an
			// empty array.
			if (index > recordStore.getNumRecords()) {
				recordStore.closeRecordStore();
				return new byte[0];
			}
			byte[] record = recordStore.getRecord(index);
			recordStore.closeRecordStore();
			return record;
		} catch (RecordStoreFullException e) {
	    } catch (RecordStoreNotFoundException e) {
	    } catch (RecordStoreException e) {
	    }
		close(recordStore);
		return new byte[0];
	}

	public static final boolean readRecordInto(String storeName, int index, byte[] buffer, int start) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			if (index > recordStore.getNumRecords()) {
				recordStore.closeRecordStore();
				return false;
			}
			// A record longer than the space left in buffer after start throws, which yields
			// false.
			recordStore.getRecord(index, buffer, start);
			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			close(recordStore);
			return false;
		}
	}

	public static final void writeRecord(String storeName, int index, byte[] data, int start, int length) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			// Past the current count the data is appended, and the store picks its ID, which need
			// not equal index.
			if (recordStore.getNumRecords() < index) {
				recordStore.addRecord(data, start, length);
			} else {
				recordStore.setRecord(index, data, start, length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			close(recordStore);
		}
	}

	/** Closes a store that a failed call left open. */
	private static void close(RecordStore recordStore) {
		try {
			if (recordStore != null) recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
