/*
 * Stores byte arrays under string keys using two MIDP record stores: one holds the data, the other
 * holds text index entries that map each key to its data record id. Reads scan the index for the
 * key and then fetch the record. Writes add or overwrite the data record first to learn its id,
 * then write the index entry. Every call opens and closes the stores itself, and failures are
 * swallowed, turning into null or −1 results.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final public class RecordStorage {

	private String dataStoreName = "lq_3d_d";
	private String indexStoreName = "lq_3d_t";

	private static RecordStorage instance = new RecordStorage();

	private RecordStorage() {
	}
	public static RecordStorage getInstance() {
		return instance;
	}

	// Index entries have the form "store~key~recordId".
	private static String buildIndexEntry(String name, String key, int id) {
		StringBuffer res = new StringBuffer();
		res.append("");
		res.append(name);
		res.append("~");
		res.append(key);
		res.append("~");
		res.append(id);
		return res.toString();
	}
	/**
	 * Returns the text between the first and second '~', so "lq_3d_t~log~3" gives "log".
	 */
	private static String extractKey(String o) {
		int i = o.indexOf('~') + 1;
		return o.substring(i, o.indexOf('~', i));
	}
	/**
	 * Parses everything after the last '~'; the same example gives 3.
	 */
	private static int extractId(String o) {
		return Integer.parseInt(o.substring(o.lastIndexOf('~') + 1, o.length()));
	}

	/**
	 * The finally block closes the store even on the early return. Any failure returns null.
	 */
	public final byte[] readRecord(String key) {
		int id = findRecordId(key);
		byte[] res = null;
		RecordStore rs = null;
		try {
			if (id != -1) {
				rs = RecordStore.openRecordStore(this.dataStoreName, true);
				return rs.getRecord(id);
			}
		} catch (Exception ex) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex2) {
				}
				rs = null;
			}
		}
		return res;
	}
	/**
	 * A linear scan of every index entry that returns the first matching key's id, or −1 when none
	 * matches or an error occurs.
	 */
	private int findRecordId(String key) {
		int index = 0;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(indexStoreName, true);
			RecordEnumeration en = rs.enumerateRecords(null, null, true);
			while (en.hasNextElement()) {
				index = en.nextRecordId();
				byte[] data = rs.getRecord(index);
				String line = new String(data);
				
				String _key = extractKey(line);
				boolean f = _key.equals(key);
				if (f) {
					return extractId(line);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex2) {
				}
				rs = null;
			}
		}
		return -1;
	}
	/**
	 * The data is written first, because a new record's id is needed for the index entry. If that
	 * write fails, the index is never touched.
	 */
	public final void writeRecord(String key, byte[] data) {
		RecordStore rs = null;
		int id = findRecordId(key);
		boolean updated = false;
		try {
			rs = RecordStore.openRecordStore(this.dataStoreName, true);
			if (id == -1) {
				id = rs.addRecord(data, 0, data.length);
			} else {
				updated = true;
				rs.setRecord(id, data, 0, data.length);
			}
		} catch (Exception ex) {
			DebugOverlay.logError(ex);
			return;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex2) {
				}
				rs = null;
			}
		}
		try {
			rs = RecordStore.openRecordStore(this.indexStoreName, true);
			key = buildIndexEntry(indexStoreName, key, id);
			if (updated) {
				rs.setRecord(id, key.getBytes(), 0, key.getBytes().length);
			} else {
				rs.addRecord(key.getBytes(), 0, key.getBytes().length);
			}
		} catch (Exception ex) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex2) {
				}
				rs = null;
			}
		}
	}

}
