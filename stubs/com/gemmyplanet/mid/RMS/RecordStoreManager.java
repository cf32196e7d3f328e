package com.gemmyplanet.mid.RMS;

import javax.microedition.rms.RecordStore;

/**
 * Stand-in: a small working replacement of the maker's record store helper, whose library is not
 * available. Each call opens the named RecordStore, does one thing and closes it again. Texts are
 * stored as UTF-8.
 */
public class RecordStoreManager {
	/** Touches nothing, so it cannot fail while the MIDlet is built. */
	public RecordStoreManager() {
	}

	/** The record's text, or the literal "" when the store or record is missing or on any error. */
	public synchronized String readRecord(String storeName, int recordId) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			byte[] b = rs.getRecord(recordId);
			if (b != null && b.length > 0) {
				return new String(b, "UTF-8");
			}
		} catch (Exception e) {
		} finally {
			close(rs);
		}
		return "";
	}

	/** Replaces the text of an existing record. */
	public synchronized void setRecord(String storeName, int recordId, String data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			byte[] b = data.getBytes("UTF-8");
			rs.setRecord(recordId, b, 0, b.length);
		} catch (Exception e) {
			System.out.println("set record err " + e);
		} finally {
			close(rs);
		}
	}

	/** Adds a record and returns its id (the first record of a new store is 1), or -1 on error. */
	public synchronized int addRecord(String storeName, String data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			byte[] b = data.getBytes("UTF-8");
			return rs.addRecord(b, 0, b.length);
		} catch (Exception e) {
			System.out.println("add record err " + e);
			return -1;
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
