/*
 * In-memory LRU store of event records keyed by their queue entries and bounded by payload bytes.
 * On a lookup miss it reloads the record from its EventRecordStore. When a record that still needs
 * writing and is not fully sent is evicted, it inserts or updates that record in SQLite. It also
 * keeps the running count of persisted bits and the drop counters that EventQueueController reads
 * and adjusts.
 */
package com.volcengine.vegame.common.sdkreporter.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.LruCache;

public final class EventLruCache extends LruCache<QueueEntry, EventRecord> {

    // 已持久化事件的总大小，单位为bit
    public long totalBits = 0;
    /**
     * Raised by EventQueueController for each record dropped by trimming or as stale at startup;
     * highPriorityDroppedCount counts those with priority at or above PRIORITY_HIGH.
     */
    public int droppedCount = 0;
    public int highPriorityDroppedCount = 0;

    public EventRecordStore persistence;

    public EventLruCache(Context context) {
        // Same unit as sizeOf, so about 512000 bytes of payload are held before the least recently
        // used record is evicted.
        super(512000);
        persistence = new EventRecordStore(context);
    }

    @Override
    public int sizeOf(QueueEntry key, EventRecord record) {
        // Bits back to bytes, e.g. a 100-byte payload gives 800 bits and a size of 100.
        return record.getPayloadBits() / 8;
    }

    @Override
    public EventRecord create(QueueEntry key) {
        // LruCache calls this on a get miss; returning null makes that get return null. A loaded
        // record gets the entry's seq written into its payload, and needsWrite is cleared because
        // it came from storage.
        if (persistence == null) {
            return null;
        }
        EventRecord eventRecord = persistence.loadEvent(key.eventId);
        if (eventRecord != null) {
            eventRecord.setSequence(key.seq, true);
            eventRecord.needsWrite = false;
        }
        return eventRecord;
    }

    @Override
    public void entryRemoved(
            boolean evicted,
            QueueEntry key,
            EventRecord oldRecord,
            EventRecord newRecord) {
        // Only real evictions count here; explicit remove and put replacement pass evicted false
        // and write nothing. Records with status 3, which are fully sent, are not saved either.
        if (evicted &&
                oldRecord != null &&
                oldRecord.needsWrite &&
                oldRecord.status != 3 &&
            persistence != null) {

            EventId eventId = oldRecord.eventId;
            EventRecord storedRecord;
            boolean isInsert;
            // 已有行Id时先查询持久化存储，存在则更新，否则插入
            if (oldRecord.rowId != -1L) {
                storedRecord = persistence.loadEvent(eventId);
                isInsert = storedRecord == null;
            } else {
                storedRecord = null;
                isInsert = true;
            }

            // A null result means there is nothing to write, so the old row id is kept.
            ContentValues values = persistence.buildContentValues(storedRecord, oldRecord);
            long rowId;
            if (values == null) {
                rowId = oldRecord.rowId;
            } else {
                try {
                    SQLiteDatabase writableDatabase = EventDatabaseHelper.getInstance(persistence.context).getWritableDatabase();
                    if (writableDatabase == null) {
                        rowId = oldRecord.rowId;
                    } else if (isInsert) {
                        rowId = writableDatabase.insert(
                                EventDatabaseHelper.tableName(EventDatabaseHelper.getInstance(persistence.context).version),
                                null, values);
                        if (rowId != -1L) {
                            // After a successful insert, the row id is taken from the "id" value
                            // that was written, not from the SQLite rowid that insert returns.
                            rowId = values.getAsLong("id");
                        }
                    } else {
                        writableDatabase.update(
                                EventDatabaseHelper.tableName(EventDatabaseHelper.getInstance(persistence.context).version),
                                values, "id=?", new String[]{"" + oldRecord.rowId});
                        rowId = oldRecord.rowId;
                    }
                } catch (Throwable e) {
                    // A failed write leaves rowId at -1, so the record counts as unpersisted and a
                    // later successful write adds its bits to totalBits.
                    rowId = -1L;
                } finally {
                    EventDatabaseHelper.getInstance(persistence.context).releaseDatabase();
                }
            }

            // totalBits is counted in bits and grows only the first time a record gets a row, so
            // updates do not count it twice.
            if (oldRecord.rowId == -1L && rowId > 0L) {
                totalBits += oldRecord.getPayloadBits();
            }
            oldRecord.rowId = rowId;
            // Cleared whatever the outcome, so the record is written again only if something sets
            // needsWrite again.
            oldRecord.needsWrite = false;
        }
    }
}
