// Stand-in for MicroEmulator 2.0.4's record enumeration, which breaks MIDP's RecordEnumeration contract:
// a fresh enumeration has no previous element there, so previousRecordId() cannot start from the last record
// as MIDP says it does ("if after creation the first call is to previousRecord(), the record data of the
// last element of the enumeration will be returned"). This one, compiled into target/classes, comes before
// microemu-midp on the class path and takes its place. Same records in the same order as MicroEmulator's
// (the store's records, filtered, sorted by the comparator if any); the position starts before the first
// and after the last: next gives the first, previous the last, then each steps from where it is.
package org.microemu.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordEnumerationImpl implements RecordEnumeration {
    private final RecordStoreImpl recordStoreImpl;
    private final RecordFilter filter;
    private final RecordComparator comparator;
    private boolean keepUpdated;
    private final Vector<Entry> entries = new Vector<>();
    /** Index of the record given last; -1 before any. */
    private int current = -1;

    private final RecordListener recordListener = new RecordListener() {
        public void recordAdded(RecordStore store, int id) {
            rebuild();
        }

        public void recordChanged(RecordStore store, int id) {
            rebuild();
        }

        public void recordDeleted(RecordStore store, int id) {
            rebuild();
        }
    };

    public RecordEnumerationImpl(RecordStoreImpl recordStoreImpl, RecordFilter filter, RecordComparator comparator,
            boolean keepUpdated) {
        this.recordStoreImpl = recordStoreImpl;
        this.filter = filter;
        this.comparator = comparator;
        this.keepUpdated = keepUpdated;
        rebuild();
        if (keepUpdated) {
            recordStoreImpl.addRecordListener(recordListener);
        }
    }

    public int numRecords() {
        return entries.size();
    }

    public byte[] nextRecord() throws RecordStoreException {
        checkOpen();
        return recordStoreImpl.getRecord(nextRecordId());
    }

    public int nextRecordId() throws InvalidRecordIDException {
        int next = current + 1;
        if (next >= entries.size()) {
            throw new InvalidRecordIDException();
        }
        current = next;
        return entries.elementAt(current).id;
    }

    public byte[] previousRecord() throws RecordStoreException {
        checkOpen();
        return recordStoreImpl.getRecord(previousRecordId());
    }

    public int previousRecordId() throws InvalidRecordIDException {
        int previous = (current < 0 ? entries.size() : current) - 1;
        if (previous < 0) {
            throw new InvalidRecordIDException();
        }
        current = previous;
        return entries.elementAt(current).id;
    }

    public boolean hasNextElement() {
        return current + 1 < entries.size();
    }

    public boolean hasPreviousElement() {
        return (current < 0 ? entries.size() : current) > 0;
    }

    public void reset() {
        current = -1;
    }

    public void rebuild() {
        entries.removeAllElements();
        for (Enumeration<?> e = recordStoreImpl.records.keys(); e.hasMoreElements();) {
            Integer id = (Integer) e.nextElement();
            byte[] value = (byte[]) recordStoreImpl.records.get(id);
            if (filter == null || filter.matches(value)) {
                entries.add(new Entry(id.intValue(), value));
            }
        }
        if (comparator != null) {
            Collections.sort(entries, new Comparator<Entry>() {
                public int compare(Entry a, Entry b) {
                    int order = comparator.compare(a.value, b.value);
                    return order == RecordComparator.EQUIVALENT ? 0 : order == RecordComparator.FOLLOWS ? 1 : -1;
                }
            });
        }
    }

    public void keepUpdated(boolean keepUpdated) {
        if (keepUpdated && !this.keepUpdated) {
            rebuild();
            recordStoreImpl.addRecordListener(recordListener);
        } else if (!keepUpdated) {
            recordStoreImpl.removeRecordListener(recordListener);
        }
        this.keepUpdated = keepUpdated;
    }

    public boolean isKeptUpdated() {
        return keepUpdated;
    }

    public void destroy() {
    }

    private void checkOpen() throws RecordStoreNotOpenException {
        if (!recordStoreImpl.isOpen()) {
            throw new RecordStoreNotOpenException();
        }
    }

    private static final class Entry {
        final int id;
        final byte[] value;

        Entry(int id, byte[] value) {
            this.id = id;
            this.value = value;
        }
    }
}
