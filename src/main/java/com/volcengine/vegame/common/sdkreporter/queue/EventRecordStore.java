/*
 * Stores, loads and deletes event records in the table chosen by EventDatabaseHelper's version.
 * Each operation takes a connection from the shared helper, releases it at the end and swallows
 * database errors. Writes go through buildContentValues, which turns an EventRecord into column
 * values through a map of per-column suppliers rebuilt for each record. When given the stored
 * copy, it keeps only the columns that changed. Reads rebuild each row with readEvent, which also
 * deletes rows it cannot rebuild, and event ids sit in the uuid column as the text msb_lsb.
 */
package com.volcengine.vegame.common.sdkreporter.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.volcengine.vegame.common.sdkreporter.EventTransmissionResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class EventRecordStore {

    /**
     * Reads one field of the current record on demand; see buildFieldValueSuppliers.
     */
    public interface ValueSupplier {

        Object get();
    }

    /**
     * Gives row ids to records whose rowId is still -1; it must be set before buildContentValues
     * meets such a record.
     */
    public AtomicLong idGenerator;
    /**
     * Maps each column name to a ValueSupplier; buildFieldValueSuppliers replaces the whole map
     * for each record.
     */
    public final HashMap fieldSuppliers = new HashMap();
    public final Context context;

    public EventRecordStore(Context context) {
        this.context = context;
    }

    /**
     * Returns the column as the requested boxed type. It returns null when the name is empty, the
     * column is absent, the type is not Long, Integer, byte[] or String, or the cursor throws.
     */
    public static Serializable readColumn(Cursor cursor, String columnName, Class valueType) {
        if (!TextUtils.isEmpty(columnName)) {
            int index = cursor.getColumnIndex(columnName);
            if (index == -1) return null;

            try {
                if (valueType == Long.class) {
                    return cursor.getLong(index);
                }
                if (valueType == Integer.class) {
                    return cursor.getInt(index);
                }
                if (valueType == byte[].class) {
                    return cursor.getBlob(index);
                }
                if (valueType == String.class) {
                    return cursor.getString(index);
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Builds a parenthesised list for an SQL IN clause and skips invalid ids. Example: ids (1,2)
     * and (3,4) give ("1_2","3_4"), with the trailing comma cut before the closing parenthesis. It
     * returns an empty string when no id is valid, and callers treat that as nothing to do.
     */
    public static String buildUuidInClause(EventId[] eventIds) {
        StringBuffer idConcat = new StringBuffer();
        idConcat.append("(");
        boolean noneMatchedId = true;
        for (EventId eventId : eventIds) {
            if (!EventId.isInvalid(eventId)) {
                idConcat.append("\"")
                        .append(EventId.isInvalid(eventId) ? "" : eventId.mostSignificantBits
                                + "_"
                                + eventId.leastSignificantBits)
                        .append("\",");
                noneMatchedId = false;
            }
        }
        if (noneMatchedId) return "";
        idConcat.delete(idConcat.length() - 1, idConcat.length()).append(")");
        return idConcat.toString();
    }

    /**
     * Suppliers capture model and read it only when buildContentValues calls them. The map is
     * instance state, so each call replaces the suppliers of the previous record.
     */
    public final void buildFieldValueSuppliers(EventRecord model) {
        fieldSuppliers.clear();

        fieldSuppliers.put(EventDatabaseHelper.COLUMN_EVENT_UUID, new ValueSupplier() {
            @Override
            public Object get() {
                return model.getEventId();
            }
        });
        fieldSuppliers.put(EventDatabaseHelper.COLUMN_EVENT_NAME, new ValueSupplier() {
            @Override
            public Object get() {
                return model.getEventKey();
            }
        });
        fieldSuppliers.put(EventDatabaseHelper.COLUMN_EVENT_CONTENT, new ValueSupplier() {
            @Override
            public Object get() {
                return model.getPayload();
            }
        });
        fieldSuppliers.put(EventDatabaseHelper.COLUMN_EVENT_PRIORITY, new ValueSupplier() {
            @Override
            public Object get() {
                return model.getPriority();
            }
        });
        // 重试次数
        fieldSuppliers.put(EventDatabaseHelper.COLUMN_ATTEMPT_COUNT, new ValueSupplier() {
            @Override
            public Object get() {
                return model.getAttemptCount();
            }
        });
        // 失败原因,用","分割
        fieldSuppliers.put(EventDatabaseHelper.COLUMN_EVENT_FAILURE_REASON, new ValueSupplier() {
            @Override
            public Object get() {
                return model.getFailureCodes();
            }
        });
        fieldSuppliers.put(EventDatabaseHelper.COLUMN_EVENT_TYPE_ID, new ValueSupplier() {
            @Override
            public Object get() {
                return model.getEventType();
            }
        });
    }

    /**
     * Deletes every row whose uuid matches a valid id. The argument must really be an EventId[],
     * or the cast throws.
     */
    public final void deleteEvents(Object[] eventIds) {
        EventId[] ids = (EventId[]) eventIds;
        if (ids.length == 0) return;

        String idConcat = buildUuidInClause(ids);
        if (idConcat.isEmpty()) return;

        try {
            SQLiteDatabase database = EventDatabaseHelper.getInstance(context).getWritableDatabase();
            if (database == null) return;
            database.delete(EventDatabaseHelper.tableName(EventDatabaseHelper.getInstance(context).version), EventDatabaseHelper.COLUMN_EVENT_UUID + " IN " + idConcat, null);
        } catch (Throwable ignored) {
        }
        EventDatabaseHelper.getInstance(context).releaseDatabase();
    }

    /**
     * eventModel is the stored copy and model is the new state. With no stored copy every column
     * is written; otherwise only attempt count, failure codes and payload are compared, and the
     * other columns count as unchanged. Returns null when nothing differs.
     */
    public final ContentValues buildContentValues(EventRecord eventModel, EventRecord model) {
        buildFieldValueSuppliers(model);

        HashSet changedFields = new HashSet();
        if (eventModel == null) {
            changedFields.addAll(fieldSuppliers.keySet());
        } else {
            for (String key : (Set<String>) fieldSuppliers.keySet()) {
                boolean unchanged = true;
                switch (key) {
                    case EventDatabaseHelper.COLUMN_ATTEMPT_COUNT: {
                        unchanged = eventModel.attemptCount == model.attemptCount;
                        break;
                    }
                    case EventDatabaseHelper.COLUMN_EVENT_FAILURE_REASON: {
                        unchanged = TextUtils.equals(eventModel.getFailureCodes(), model.getFailureCodes());
                        break;
                    }
                    case EventDatabaseHelper.COLUMN_EVENT_CONTENT: {
                        byte[] oldBuffer = eventModel.payload;
                        byte[] newBuffer = model.payload;
                        // Null payloads match only each other; non-null ones must have the same
                        // length and equal bytes.
                        if (oldBuffer == null || newBuffer == null) {
                            unchanged = oldBuffer == null && newBuffer == null;
                            break;
                        }
                        unchanged = false;
                        if (oldBuffer.length != newBuffer.length) break;

                        unchanged = true;
                        for (int i = 0; i < oldBuffer.length; i++) {
                            if (oldBuffer[i] != newBuffer[i]) {
                                unchanged = false;
                                break;
                            }
                        }
                        break;
                    }
                }
                if (!unchanged) {
                    changedFields.add(key);
                }
            }
        }

        if (changedFields.isEmpty()) return null;

        ContentValues contentValues = new ContentValues();
        for (String key : (HashSet<? extends String>) changedFields) {
            ValueSupplier supplier = (ValueSupplier) fieldSuppliers.get(key);
            Object value = supplier == null ? null : supplier.get();
            if (value != null) {
                // Values are mapped by runtime type. An EventId becomes msb_lsb text, and an Enum
                // becomes its ordinal, which readEvent maps back through values(). Values of any
                // other type are left out of the result.
                if (value instanceof Long) {
                    contentValues.put(key, (Long) value);
                    continue;
                }

                if (value instanceof String) {
                    contentValues.put(key, (String) value);
                    continue;
                }

                if (value instanceof Integer) {
                    contentValues.put(key, (Integer) value);
                    continue;
                }

                if (value instanceof byte[]) {
                    contentValues.put(key, (byte[]) value);
                    continue;
                }

                if (value instanceof EventId) {
                    EventId eventId = ((EventId) value);
                    contentValues.put(key, EventId.isInvalid(eventId) ? ""
                            : eventId.mostSignificantBits + "_" + eventId.leastSignificantBits);
                    continue;
                }

                if (value instanceof Enum) {
                    contentValues.put(key, ((Enum) value).ordinal());
                }
            } else {
                // A supplier that returns null stores SQL NULL for that column.
                contentValues.putNull(key);
            }
        }
        // The id column is always added, and a new record with rowId -1 takes the next value from
        // idGenerator. Example: stored attemptCount 1 and new 2, with the same payload and codes,
        // yield only transmissionCount=2 plus id.
        contentValues.put("id", model.rowId == -1 ? idGenerator.getAndIncrement() : model.rowId);
        return contentValues;
    }

    /**
     * Looks up one event by its msb_lsb text and rebuilds the first matching row. Returns null for
     * an invalid id, no connection, no match, an error, or a row that readEvent discards.
     */
    public final EventRecord loadEvent(EventId uuid) {
        if (EventId.isInvalid(uuid)) return null;
        EventRecord model = null;
        try {
            SQLiteDatabase database = EventDatabaseHelper.getInstance(context).getReadableDatabase();
            if (database == null) {
                EventDatabaseHelper.getInstance(context).releaseDatabase();
                return null;
            }
            // The id is bound as a query parameter here, while deleteEvents and loadEvents put the
            // built IN list straight into the SQL.
            Cursor cursor = database.rawQuery("select * from " + EventDatabaseHelper.tableName(EventDatabaseHelper.getInstance(context).version) + " where " + EventDatabaseHelper.COLUMN_EVENT_UUID + "=?", new String[]{EventId.isInvalid(uuid) ? "" : uuid.mostSignificantBits + "_" + uuid.leastSignificantBits});
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) cursor.close();
                EventDatabaseHelper.getInstance(context).releaseDatabase();
                return null;
            }
            cursor.moveToFirst();
            model = readEvent(cursor);
            cursor.close();
        } catch (Throwable ignored) {
            EventDatabaseHelper.getInstance(context).releaseDatabase();
            return null;
        }
        EventDatabaseHelper.getInstance(context).releaseDatabase();
        return model;
    }

    /**
     * Loads every row whose uuid matches a valid id and skips rows that readEvent rejects. Returns
     * an empty list on empty input, no valid id, no connection or no rows; after an error it
     * returns whatever was read before it.
     */
    public final ArrayList loadEvents(Object[] eventIds) {
        EventId[] ids = (EventId[]) eventIds;
        ArrayList list = new ArrayList();
        if (ids.length == 0) return list;

        String idConcat = buildUuidInClause(ids);
        if (idConcat.isEmpty()) return list;

        try {
            SQLiteDatabase database = EventDatabaseHelper.getInstance(context).getReadableDatabase();
            if (database == null) {
                EventDatabaseHelper.getInstance(context).releaseDatabase();
                return list;
            }

            Cursor cursor = database.rawQuery("select * from " + EventDatabaseHelper.tableName(EventDatabaseHelper.getInstance(context).version) + " where " + EventDatabaseHelper.COLUMN_EVENT_UUID + " IN " + idConcat, null);
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) cursor.close();
                EventDatabaseHelper.getInstance(context).releaseDatabase();
                return list;
            }
            // moveToNext from the starting position before the first row visits each row once.
            while (cursor.moveToNext()) {
                EventRecord model = readEvent(cursor);
                if (model != null) {
                    list.add(model);
                }
            }
            cursor.close();
        } catch (Throwable ignored) {
        }
        EventDatabaseHelper.getInstance(context).releaseDatabase();
        return list;
    }

    public final EventRecord readEvent(Cursor cursor) {
        EventId uuid;

        Long id = (Long) readColumn(cursor, "id", Long.class);
        String uuidStr = (String) readColumn(cursor, EventDatabaseHelper.COLUMN_EVENT_UUID, String.class);
        // The uuid text must contain an underscore after its first character, and both parts must
        // parse as longs; otherwise the id is null and the row counts as invalid below.
        if (!TextUtils.isEmpty(uuidStr) && uuidStr.indexOf("_") > 0) {
            String[] uuidArray = uuidStr.split("_");
            if (uuidArray.length >= 2) {
                try {
                    uuid = new EventId(Long.parseLong(uuidArray[0]), Long.parseLong(uuidArray[1]));
                } catch (Throwable ignored) {
                    uuid = null;
                }
            } else {
                uuid = null;
            }
        } else {
            uuid = null;
        }
        String eventName = (String) readColumn(cursor, EventDatabaseHelper.COLUMN_EVENT_NAME, String.class);
        int typeId = (Integer) readColumn(cursor, EventDatabaseHelper.COLUMN_EVENT_TYPE_ID, Integer.class);
        EventRecord.EventType type = EventRecord.EventType.EventType_UnSupport;
        try {
            // typeId is the enum ordinal written by buildContentValues; an out-of-range value
            // leaves EventType_UnSupport.
            type = EventRecord.EventType.values()[typeId];
        } catch (Throwable ignored) {
        }
        byte[] payload = (byte[]) readColumn(cursor, EventDatabaseHelper.COLUMN_EVENT_CONTENT, byte[].class);
        // Rows missing a valid id, a name, a non-empty payload or a supported type are deleted.
        // The caller still holds a connection, so openCount is above zero: deleteById reuses the
        // same database, and its release only lowers the count.
        if (EventId.isInvalid(uuid) || TextUtils.isEmpty(eventName) || (payload == null || payload.length == 0) || type == EventRecord.EventType.EventType_UnSupport) {
            deleteById(id);
            return null;
        }

        EventRecord eventModel = new EventRecord(uuid, eventName, payload, type);
        if (id != null) {
            eventModel.rowId = id;
        }
        Integer transmissionCount = (Integer) readColumn(cursor, EventDatabaseHelper.COLUMN_ATTEMPT_COUNT, Integer.class);
        // A missing column gives 0 here, before the value is replaced below.
        eventModel.attemptCount = transmissionCount == null ? 0 : transmissionCount;
        String failOriginRec = (String) readColumn(cursor, EventDatabaseHelper.COLUMN_EVENT_FAILURE_REASON, String.class);
        if (TextUtils.isEmpty(failOriginRec)) {
            eventModel.failureCodes.clear();
        } else {
            // Failure codes are stored as comma-separated ResultCode ordinals. Example: "0, 2"
            // adds values()[0] and values()[2], while non-numeric or out-of-range entries are
            // skipped.
            String[] failOrigins = failOriginRec.split(",");
            for (String failOrigin : failOrigins) {
                if (!TextUtils.isEmpty(failOrigin)) {
                    failOrigin = failOrigin.trim();
                    try {
                        eventModel.failureCodes.add(EventTransmissionResult.ResultCode.values()[Integer.parseInt(failOrigin)]);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        // The count read from transmissionCount is replaced by the number of failure codes parsed.
        eventModel.attemptCount = eventModel.failureCodes.size();
        eventModel.priority = (Integer) readColumn(cursor, EventDatabaseHelper.COLUMN_EVENT_PRIORITY, Integer.class);
        return eventModel;
    }

    /**
     * -1 marks a record with no stored row, so there is nothing to delete.
     */
    public final void deleteById(long rowId) {
        if (rowId == -1) return;
        try {
            SQLiteDatabase database = EventDatabaseHelper.getInstance(context).getWritableDatabase();
            if (database == null) return;
            database.delete(EventDatabaseHelper.tableName(EventDatabaseHelper.getInstance(context).version), "id=?", new String[]{"" + rowId});
        } catch (Throwable ignored) {
        }
        EventDatabaseHelper.getInstance(context).releaseDatabase();
    }
}
