/*
 * Keeps the send order of events and their SQLite copies in step. enqueue puts a record's
 * QueueEntry into a priority queue ordered by seq, can also place the record in EventLruCache, and
 * notes it in dirtyEntries when it needs writing. flushDirtyEntries writes those dirty records in
 * one transaction. trimPersistence drops the lowest-seq entries when persisted bits pass the
 * configured limit. initialize reloads stored events once and seeds the store's id generator. None
 * of these methods lock, and they share the queue, the set and the cache counters.
 */
package com.volcengine.vegame.common.sdkreporter.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.volcengine.vegame.common.sdkreporter.LogUtils;
import com.volcengine.vegame.common.sdkreporter.SDKReporter;
import com.volcengine.vegame.common.sdkreporter.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class EventQueueController {

    // 序列号生成器
    public final AtomicInteger sequenceGenerator = new AtomicInteger(1); // 从1开始递增

    /**
     * 待发送事件队列
     */
    public PriorityQueue<QueueEntry> pendingQueue = new PriorityQueue<>();

    /**
     * 缓存的事件数据
     */
    public EventLruCache eventCache;

    /**
     * 需要更新的事件
     */
    public HashSet dirtyEntries = new HashSet();

    /**
     * 当前未发送的字节
     */
    public long pendingBits = 0;

    /**
     * Set before any loading, so a second call returns at once even if the first one's reads
     * failed.
     */
    public boolean initialized = false;

    public long lastCleanupTime = 0;

    /**
     * Simple constructor of this class. Takes a reference to the context as it is required
     * when initializing the persistence layer. Also the Queue Controller needs to
     * be initialized before usage.
     *
     * @param ctx the application context.
     */
    public EventQueueController(Context ctx) {
        // The cache builds the EventRecordStore that every method here reaches through
        // eventCache.persistence.
        eventCache = new EventLruCache(ctx);
    }

    /**
     * 入队列
     */
    public final int enqueue(EventRecord record, boolean updateCache) {

        // getQueueEntry creates the entry on first use, with its size fixed at the payload bits at
        // that moment.
        QueueEntry newQueueEntry = record.getQueueEntry();

        // Returns -1 before anything is changed.
        if (pendingQueue == null) {
            return -1;
        }

        // PriorityQueue.add returns true for every element, even one equal to an entry already
        // queued, so enqueuing the same record twice queues it twice and counts its bits twice.
        if (pendingQueue.add(newQueueEntry)) {
            pendingBits += record.getPayloadBits();
        }

        // initialize passes false; such records are then loaded into the cache on demand by
        // EventLruCache.create.
        if (updateCache) {
            eventCache.put(newQueueEntry, record);
        }

        // dirtyEntries is a HashSet and QueueEntry equality is by event id, so an event is listed
        // at most once.
        if (record.needsWrite) {
            dirtyEntries.add(record.getQueueEntry());
        }

        return 0;
    }

    /**
     * Drops queued events, lowest seq first, until persisted bits fall to 90% of the limit. With
     * the limit at 80 MB (671088640 bits) and totalBits at 700000000, the target is 603979776, so
     * entries totalling at least 96020224 bits are polled.
     */
    public final void trimPersistence() {
        // With nothing queued there is nothing to drop, even when totalBits is over the limit.
        if (pendingQueue.isEmpty()) {
            return;
        }

        // sCurrentOption must already be set by SDKReporter.create, or this throws
        // NullPointerException.
        int maxPersistenceCacheSize = SDKReporter.sCurrentOption.maxPersistenceCacheSize;
        long maxSizeBits = maxPersistenceCacheSize * 8 * 1048576L;

        long persistenceEventDataBits = eventCache.totalBits;
        float currentPersistenceDataSize = Utils.convertBitsToMB(persistenceEventDataBits);
        LogUtils.i("EventDataQueueController", "the current size in persistence is " +
                currentPersistenceDataSize + "MB;");
        // At or below the limit nothing is dropped, and only the first size line is logged.
        if (persistenceEventDataBits <= maxSizeBits) {
            return;
        }

        int size = pendingQueue.size();
        LogUtils.d("EventDataQueueController", "start to trim the persistence data...");

        long startTime = System.currentTimeMillis();

        ArrayList<QueueEntry> deleteEntries = new ArrayList<>();
        // The cast truncates toward zero: 671088640 * 0.9 gives 603979776.
        long deleteTotalSize = eventCache.totalBits - (long) (maxSizeBits * 0.9);
        long deletedTotalSize = 0;
        if(deleteTotalSize > 0 && size > 0){
            QueueEntry entry;
            // Polling removes the lowest seq first. entry.size is in bits, so the last entry
            // polled can carry the total past the target.
            while (deletedTotalSize < deleteTotalSize && size > 0 && (entry = pendingQueue.poll()) != null ) {
                // 更新 pendingBits
                pendingBits -= entry.size;
                // Re-read on each pass so the loop ends once the queue is empty.
                size = pendingQueue.size();

                // 添加到删除列表
                deletedTotalSize += entry.size;
                deleteEntries.add(entry);
            }
        }
        long endTime1 = System.currentTimeMillis();
        LogUtils.d("EventDataQueueController", "the duration of collecting event data is " +
                (endTime1 - startTime) + "ms...");

        // 根据上面获取到的key，从持久化表中批量读取事件
        List<EventRecord> droppedRecords;
        // Only records returned by loadEvents are counted and deleted below; a polled entry that
        // is not returned just leaves the queue.
        if (eventCache.persistence != null && !deleteEntries.isEmpty()) {
            int count = deleteEntries.size();
            EventId[] queryIds = new EventId[count];
            for (int i = 0; i < count; i++) {
                QueueEntry deleteEntry = deleteEntries.get(i);
                if (deleteEntry != null) {
                    queryIds[i] = deleteEntry.eventId;
                }
            }
            droppedRecords = eventCache.persistence.loadEvents((Object[]) queryIds);
        } else {
            // An empty list makes every later step a no-op, apart from logging.
            droppedRecords = new ArrayList<>();
        }

        long endTime2 = System.currentTimeMillis();
        LogUtils.d("EventDataQueueController", "the duration of batch querying is " +
                (endTime2 - endTime1) + "ms...");
        if (!droppedRecords.isEmpty()) {
            // 批量删除缓存和 sqlite
            if(eventCache != null && !droppedRecords.isEmpty()){
                // remove passes evicted false to entryRemoved, so a dropped record is not written
                // back. The loaded record's entry equals the cached one because equality is by
                // event id.
                for(EventRecord dropRecord :  droppedRecords){
                    // 计数
                    eventCache.droppedCount++;
                    if (dropRecord.priority >= SDKReporter.PRIORITY_HIGH) {
                        eventCache.highPriorityDroppedCount++;
                    }

                    // 从缓存中删除
                    eventCache.remove(dropRecord.getQueueEntry());
                }

                // 从持久化层删除
                if (eventCache.persistence != null && !droppedRecords.isEmpty()) {
                    // Sums payload bits of the deleted records, so totalBits stays in bits.
                    int deletedSize = 0;
                    EventId[] eventIds = new EventId[droppedRecords.size()];
                    int idx = 0;
                    for(EventRecord dropRecord : droppedRecords){
                        eventIds[idx++] = dropRecord.getQueueEntry().eventId;
                        deletedSize += dropRecord.getPayloadBits();
                    }
                    eventCache.persistence.deleteEvents(eventIds);
                    eventCache.totalBits -= deletedSize;
                }
            }
        }

        long endTime3 = System.currentTimeMillis();
        LogUtils.d("EventDataQueueController", "the duration of deleting the persistence records is " +
                (endTime3 - endTime2) + "ms...");

        // Re-read after the deletion, only for the log lines.
        persistenceEventDataBits = eventCache.totalBits;
        currentPersistenceDataSize = Utils.convertBitsToMB(persistenceEventDataBits);

        LogUtils.d("EventDataQueueController", "the current size in persistence is " +
                currentPersistenceDataSize + "MB; the threshold is " + maxPersistenceCacheSize
                + "MB...");
        LogUtils.d("EventDataQueueController", "finish to trimming the persistence data, the num of the trimming event data is " + droppedRecords.size() + ", the duration is " + (System.currentTimeMillis() - startTime) + "ms...");
    }

    /**
     * Writes every cached record listed in dirtyEntries that still needs writing, all in one
     * SQLite transaction, then records the row ids.
     */
    public final void flushDirtyEntries() {

        if (eventCache != null && !dirtyEntries.isEmpty()) {

            long loadStartTime = System.currentTimeMillis();

            // Counted before filtering, so the logged number includes entries that are skipped.
            int num = dirtyEntries.size();

            // 从缓存中遍历，把需要更新的信息来
            Map<QueueEntry, EventRecord> eventCacheMap = eventCache.snapshot();
            long[] rowIds = null;
            List<EventRecord> dirtyEvents = null;

            // Reads from snapshot, a copy of the cache that neither reorders the LRU nor calls
            // create. Dirty entries no longer cached are skipped, since an eviction already wrote
            // them through entryRemoved.
            for (Iterator it = dirtyEntries.iterator(); it.hasNext(); ) {
                QueueEntry entry = (QueueEntry) it.next();
                EventRecord eventRecord = eventCacheMap.get(entry);
                if (eventRecord != null && eventRecord.needsWrite) {
                    // 框架内部事件
                    if(eventRecord.eventType == EventRecord.EventType.EventType_HandShake || eventRecord.eventType == EventRecord.EventType.EventType_UnSupport){
                        continue;
                    }

                    if(dirtyEvents == null){
                        dirtyEvents = new ArrayList<>();
                    }

                    dirtyEvents.add(eventRecord);
                }
            }

            long loadEndTime = System.currentTimeMillis();

            // dirtyEntries is cleared only inside this branch, when at least one record was
            // collected; otherwise it keeps its entries for the next call.
            if(dirtyEvents != null && !dirtyEvents.isEmpty()){
                // 这里的事件既有未具体发送的和发送失败的
                EventRecord[] records = dirtyEvents.toArray(new EventRecord[0]);
                EventRecordStore persistence = eventCache.persistence;
                if (persistence != null) {
                    if (records.length == 0) {
                        rowIds = new long[0];
                    } else {
                        // 在一个事务中批量写入持久化存储
                        SQLiteDatabase database = null;
                        try {
                            database = EventDatabaseHelper.getInstance(persistence.context).getWritableDatabase();
                            if (database != null) {
                                // If anything throws, setTransactionSuccessful is never reached,
                                // endTransaction rolls back, rowIds stays null and every record
                                // keeps needsWrite set.
                                database.beginTransaction();
                                long[] writtenIds = new long[records.length];
                                for (int i = 0; i < records.length; i++) {
                                    EventRecord record = records[i];
                                    if (record == null) {
                                        writtenIds[i] = -1L;
                                    } else {
                                        ContentValues values = persistence.buildContentValues(null, record);
                                        if (values == null) {
                                            writtenIds[i] = -1L;
                                        } else {
                                            // replace inserts, or overwrites a row that conflicts,
                                            // so a record already stored is rewritten rather than
                                            // duplicated.
                                            writtenIds[i] = database.replace(
                                                    EventDatabaseHelper.tableName(EventDatabaseHelper.getInstance(persistence.context).version),
                                                    null, values);
                                            if (writtenIds[i] != -1L) {
                                                // As with insert in EventLruCache, the id is taken
                                                // from the written "id" value.
                                                writtenIds[i] = values.getAsLong("id");
                                            }
                                        }
                                    }
                                }
                                database.setTransactionSuccessful();
                                rowIds = writtenIds;
                            }
                        } catch (Throwable e) {
                        } finally {
                            if (database != null) {
                                try {
                                    database.endTransaction();
                                } catch (Throwable ignored) {
                                }
                            }
                            EventDatabaseHelper.getInstance(persistence.context).releaseDatabase();
                        }
                    }

                    if (rowIds != null && rowIds.length != 0) {
                        for (int i = 0; i < rowIds.length; i++) {
                            EventRecord record = records[i];
                            if (record != null) {
                                long rowId = rowIds[i];
                                // totalBits grows only the first time a record gets a row, so a
                                // record rewritten many times is counted once.
                                if (record.rowId == -1L && rowId > 0L) {
                                    eventCache.totalBits += record.getPayloadBits();
                                }
                                record.rowId = rowId;
                                record.needsWrite = false;
                            }
                        }
                    }
                }
                // 清空需要更新的 Entry，待下次新上报时继续加入
                dirtyEntries.clear();
            }

            long endTime = System.currentTimeMillis();
            LogUtils.d("EventDataQueueController", "[updatePersistence] the duration of finishing collecting is " + (loadEndTime - loadStartTime) + "ms, the num of need be updated is " + num);
            LogUtils.d("EventDataQueueController", "[updatePersistence] the duration of finishing updating persistence is " + (endTime - loadEndTime) + "ms, the num of need be updated is " + num);

        }
    }

    /**
     * Runs its body once. It seeds persistence.idGenerator with one past the largest stored id,
     * reloads every stored event, deletes those not updated for 24 hours, and queues the rest with
     * fresh sequence numbers starting at 1.
     */
    public final void initialize() {

        if (initialized) {
            return;
        }
        initialized = true;

        // Find the latest primary key used in persistence layer.
        EventRecordStore persistence = eventCache.persistence;
        // Stays 1 if the table is empty or any read fails.
        long latestUnusedPrimaryKey = 1;
        try {
            SQLiteDatabase readableDatabase = EventDatabaseHelper.getInstance(persistence.context).getReadableDatabase();
            if (readableDatabase != null) {
                Cursor cursor = readableDatabase.rawQuery("select max(id) as id from "
                        + EventDatabaseHelper.tableName(EventDatabaseHelper.getInstance(persistence.context).version),
                        new String[0]);
                if (cursor != null && cursor.getCount() > 0) {
                    // For example, if the largest stored id is 41, the generator starts at 42.
                    long key = cursor.moveToNext() ? cursor.getLong(cursor.getColumnIndex("id")) + 1L : 1L;
                    cursor.close();
                    latestUnusedPrimaryKey = key;
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
        } finally {
            EventDatabaseHelper.getInstance(persistence.context).releaseDatabase();
        }

        LogUtils.d("SQLiteEventPersistence", "the latest primary key is " + latestUnusedPrimaryKey);
        persistence.idGenerator = new AtomicLong(latestUnusedPrimaryKey);

        long startTime = System.currentTimeMillis();

        // 读取持久化存储中的全部事件
        List<EventRecord> allEvents = new ArrayList<>();
        try {
            SQLiteDatabase readableDatabase = EventDatabaseHelper.getInstance(persistence.context).getReadableDatabase();
            if (readableDatabase != null) {
                // Every row is read; rows that readEvent cannot turn into a record are skipped.
                Cursor cursor = readableDatabase.rawQuery("select * from "
                        + EventDatabaseHelper.tableName(EventDatabaseHelper.getInstance(persistence.context).version),
                        new String[0]);
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<EventRecord> loadedEvents = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        EventRecord loaded = persistence.readEvent(cursor);
                        if (loaded == null) {
                            continue;
                        }
                        loadedEvents.add(loaded);
                    }
                    cursor.close();
                    allEvents = loadedEvents;
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
        } finally {
            EventDatabaseHelper.getInstance(persistence.context).releaseDatabase();
        }

        if (!allEvents.isEmpty()) {

            int totalSize = 0;
            for (EventRecord record : allEvents) {

                // 丢弃超过24小时未更新的事件
                if (System.currentTimeMillis() - record.lastUpdateTime > 24 * 60 * 60 * 1000) {

                    if (eventCache != null) {
                        eventCache.droppedCount++;
                        if (record.priority >= SDKReporter.PRIORITY_HIGH) {
                            eventCache.highPriorityDroppedCount++;
                        }

                        eventCache.remove(record.getQueueEntry());

                        EventRecordStore persistenceLocal = eventCache.persistence;

                        if (persistenceLocal != null) {
                            persistenceLocal.deleteById(record.rowId);
                            eventCache.totalBits -= record.getPayloadBits();
                        }

                    }
                    continue;
                }

                // Sequence numbers follow load order. setSequence also rewrites seq in the payload
                // JSON, and needsWrite is cleared so reloading alone does not queue a rewrite.
                int seq = sequenceGenerator.getAndIncrement();
                record.setSequence(seq, true);
                record.needsWrite = false;

                // Not put into the cache; EventLruCache.create loads it on first get.
                enqueue(record, false);
                totalSize += record.getPayloadBits();
            }
            // Overwrites totalBits with the bits of the kept records only, so the subtractions for
            // stale records above do not carry over.
            eventCache.totalBits = totalSize;
        }

        long endTime = System.currentTimeMillis();
        LogUtils.d("EventDataQueueController", "the duration of initializing the controller is " + (endTime - startTime) + "ms...");

        try {
            // Only asks the runtime for a collection after the large load; errors are ignored.
            System.gc();
        } catch (Throwable e) {
        }
    }
}
