/*
 * Routes incoming protobuf payloads from the data channel to subscribers, keyed by a (main type,
 * sub-type) pair. Subclasses fill a converter map in onCreate, which the base constructor calls,
 * registering one Convert per pair; callers add EventListeners per pair with subscribe. convert
 * then looks up the converter, parses the bytes into a message object and hands it with the sender
 * uid to each listener for that pair. Converters and listeners live in separate maps, so clear
 * drops subscriptions while the registered parsers stay.
 */
package com.volcengine.cloudcore.engine.coreengine.datachannel;

import com.google.protobuf.InvalidProtocolBufferException;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.DataChannel.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PbHelper {

    public final static String TAG = "PbHelper";

    /**
     * One converter per pair; the first registration wins and later ones for the same pair are
     * ignored.
     */
    private final Map<Pair<Integer, Integer>, WrapItem> callBackMap = new HashMap<>();

    /**
     * Listeners per pair in subscription order; a list is created on first subscribe and only
     * clear removes it.
     */
    private final HashMap<Pair<Integer, Integer>, List<EventListener>> mPairListHashMap = new HashMap<>();

    /**
     * convert byte[] to protobuf
     * @param uid
     * @param mainType MainType in MsgType
     * @param subType SubType in <type>SubType
     * @param data protobuf's byte[] data
     */
    public void convert(String uid, int mainType, int subType, byte[] data) {
        // Looks up with a new Pair, so this relies on Pair equality by value; a pair with no
        // converter is logged and dropped even if listeners were subscribed for it.
        WrapItem callback = callBackMap.get(new Pair<>(mainType, subType));
        if (callback == null) {
            AcLog.d(TAG, " it is unknown protobuf , mainType" + mainType + ", subType:" + subType);
            return;
        }
        try {
            List<EventListener> listeners = mPairListHashMap.get(Pair.create(mainType, subType));
            // Parsing happens before the listener check, so a registered pair is still parsed and
            // logged when nobody listens; if parsing throws InvalidProtocolBufferException no
            // listener is called.
            Object obj = callback.mConvert.convert(data);
            AcLog.d(TAG, "convertData : " + obj);
            // a registered type may have no subscribers, e.g. after clear()
            if (listeners != null) {
                for (EventListener listener : listeners) {
                    // Each listener gets the same parsed object; a runtime exception from a
                    // listener is not caught here and stops the remaining ones.
                    listener.onChange(obj, uid);
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            AcLog.d(TAG, mainType + "," + subType + ":  convert fail ");
        }
    }

    /**
     * subscribe data in protobuf
     * @param mainType
     * @param subType
     * @param listener
     */
    public void subscribe(int mainType, int subType, EventListener listener) {
        List<EventListener> listeners = mPairListHashMap.get(Pair.create(mainType, subType));
        if (listeners == null) {
            listeners = new ArrayList<>();
            mPairListHashMap.put(Pair.create(mainType, subType), listeners);
        }

        // Duplicates are not filtered: a listener subscribed twice for the same pair is called
        // twice per message.
        listeners.add(listener);
    }

    public void clear(){
        // Removes every subscription but keeps the converters, so later messages are still parsed
        // and then reach no one.
        mPairListHashMap.clear();
    }


    /**
     * register protobuf type
     * @param mainType
     * @param subType
     * @param callback
     * @param <T> protobuf type
     */
    protected <T> void register(int mainType, int subType, Convert<T> callback) {
        // A repeat registration for a pair is logged and ignored, keeping the first converter.
        WrapItem wrapItem = callBackMap.get(new Pair<>(mainType, subType));
        if (wrapItem != null) {
            AcLog.d(TAG, mainType + "," + subType + " has register");
            return;
        }
        WrapItem<T> item = new WrapItem<T>(callback);
        callBackMap.put(new Pair<>(mainType, subType), item);
    }

    /**
     * Same as the int overload but takes a ready key, such as those in DCCons.
     */
    protected <T> void register(Pair<Integer, Integer> pair, Convert<T> callback) {
        WrapItem wrapItem = callBackMap.get(pair);
        if (wrapItem != null) {
            AcLog.d(TAG, pair.first + "," + pair.second + " has register");
            return;
        }
        WrapItem<T> item = new WrapItem<T>(callback);
        callBackMap.put(pair, item);
    }

    protected abstract void onCreate();

    private static class WrapItem<T> {
        protected Convert<T> mConvert;

        public WrapItem(Convert<T> callBack) {
            this.mConvert = callBack;
        }
    }

    public interface Convert<T> {
        T convert(byte[] data) throws InvalidProtocolBufferException;
    }

    public interface RegisterCallBack<T> {
        void onLoad(T pb);
    }

    public PbHelper() {
       // Runs before the subclass constructor body and its field initialisers, so onCreate must
       // not rely on subclass fields; the base maps already exist because this class's field
       // initialisers run before this line.
       onCreate();
    }



}
