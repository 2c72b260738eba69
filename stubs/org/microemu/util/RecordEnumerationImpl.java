// Stand-in for MicroEmulator 2.0.4's record enumeration, which breaks MIDP's RecordEnumeration contract:
// a fresh enumeration has no previous element there, so previousRecordId() cannot start from the last record
// as MIDP says it does ("if after creation the first call is to previousRecord(), the record data of the
// last element of the enumeration will be returned"). This one, compiled into target/classes, comes before
// microemu-midp on the class path and takes its place. Its one caller here (RecordStoreWrapper) asks for every
// record, unsorted and not kept updated, so it keeps only the store's record ids, in MicroEmulator's order, and
// the MIDP position: before the first and after the last, so next gives the first, previous the last, then each
// steps from where it is.
package org.microemu.util;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStoreException;

public class RecordEnumerationImpl implements RecordEnumeration {
    private final RecordStoreImpl recordStoreImpl;
    private final Vector<Integer> ids = new Vector<>();
    /** Index of the record given last; -1 before any. */
    private int current = -1;

    public RecordEnumerationImpl(RecordStoreImpl recordStoreImpl, RecordFilter filter, RecordComparator comparator,
            boolean keepUpdated) {
        this.recordStoreImpl = recordStoreImpl;
        rebuild();
    }

    public int numRecords() {
        return ids.size();
    }

    public byte[] nextRecord() throws RecordStoreException {
        return recordStoreImpl.getRecord(nextRecordId());
    }

    public int nextRecordId() throws InvalidRecordIDException {
        if (current + 1 >= ids.size()) {
            throw new InvalidRecordIDException();
        }
        return ids.elementAt(++current);
    }

    public byte[] previousRecord() throws RecordStoreException {
        return recordStoreImpl.getRecord(previousRecordId());
    }

    public int previousRecordId() throws InvalidRecordIDException {
        if (!hasPreviousElement()) {
            throw new InvalidRecordIDException();
        }
        current = (current < 0 ? ids.size() : current) - 1;
        return ids.elementAt(current);
    }

    public boolean hasNextElement() {
        return current + 1 < ids.size();
    }

    public boolean hasPreviousElement() {
        return (current < 0 ? ids.size() : current) > 0;
    }

    public void reset() {
        current = -1;
    }

    public void rebuild() {
        ids.removeAllElements();
        for (Enumeration<?> e = recordStoreImpl.records.keys(); e.hasMoreElements();) {
            ids.add((Integer) e.nextElement());
        }
    }

    public void keepUpdated(boolean keepUpdated) {
    }

    public boolean isKeptUpdated() {
        return false;
    }

    public void destroy() {
    }
}
