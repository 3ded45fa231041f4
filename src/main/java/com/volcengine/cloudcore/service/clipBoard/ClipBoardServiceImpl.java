/*
 * Syncs text both ways between the device clipboard and the pod's clipboard for one session. Pod
 * clips reach onPodClip, either through the data channel subscription or through handleMessage.
 * There the items are URL-decoded, joined and set on the local clipboard on the main thread. Local
 * changes reach onLocalClipChanged and go out on the data channel. mLastFromPod keeps the last pod
 * text so that setting it locally does not send it back.
 */
package com.volcengine.cloudcore.service.clipBoard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudphone.apiservice.IClipBoardServiceManager;
import com.volcengine.common.SDKContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import cg.protocol.CgProtocolMsgBusiness.BusinessClipboard;

/**
 * Keeps the device's clipboard and the pod's in step during a session: a local copy goes to the
 * pod, and the pod's clipboard (URL-encoded items) becomes the local one. A clip that came from
 * the pod is not sent back.
 */
public class ClipBoardServiceImpl extends AbsService implements IClipBoardServiceManager {
    private static final String TAG = "ClipBoardService";

    private ClipboardManager mClipboardManager;
    /**
     * Written by whatever thread delivers a pod clip and read by the clipboard listener on the
     * main thread, so it is volatile.
     */
    private volatile String mLastFromPod;

    /**
     * Kept in one final field so that the instance added in init is the same one removed in
     * release.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener mClipListener = this::onLocalClipChanged;

    @Override
    public void init(CloudContext context) {
        super.init(context);
        getDataChannel().subscribe(DCCons.ID_MsgBusinessClipboard,
                (BusinessClipboard clipboard, String uid) -> onPodClip(clipboard.getMimeType(), clipboard.getClipDataList()));
        // The clipboard manager is fetched and the listener is added on the main thread. If init
        // runs off the main thread, this happens later through the session handler.
        runOnMain(requireHandler(), () -> {
            mClipboardManager = (ClipboardManager) SDKContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (mClipboardManager != null) {
                mClipboardManager.addPrimaryClipChangedListener(mClipListener);
            }
        });
    }

    @Override
    public void release() {
        ClipboardManager manager = mClipboardManager;
        mClipboardManager = null;
        if (manager != null) {
            // Not the session's handler: super.release drops what is posted there.
            runOnMain(new Handler(Looper.getMainLooper()), () -> manager.removePrimaryClipChangedListener(mClipListener));
        }
        super.release();
    }

    /**
     * The pod's clipboard as JSON (command 16): mimeType and the clipData array, in "data" or at
     * the top level.
     */
    public void handleMessage(JSONObject cmdJson) {
        JSONObject data = cmdJson.optJSONObject("data");
        if (data == null) data = cmdJson;
        JSONArray array = data.optJSONArray("clipData");
        List<String> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                items.add(array.optString(i));
            }
        }
        onPodClip(data.optString("mimeType", ClipDescription.MIMETYPE_TEXT_PLAIN), items);
    }

    private void onPodClip(String mimeType, List<String> encodedItems) {
        // A message with no items leaves both the local clipboard and mLastFromPod as they are.
        if (encodedItems.isEmpty()) return;
        StringBuilder text = new StringBuilder();
        for (String item : encodedItems) {
            // Each item is decoded on its own and the results are joined with no separator. For
            // example, ["a%20b", "c"] becomes "a bc". An item that fails to decode is added as it
            // is.
            try {
                text.append(URLDecoder.decode(item, "UTF-8"));
            } catch (Exception e) {
                text.append(item);
            }
        }
        String clipText = text.toString();
        // This is set before the clip is posted, so the change event that setPrimaryClip causes
        // finds the same text and does not send it back.
        mLastFromPod = clipText;
        runOnMain(requireHandler(), () -> {
            ClipboardManager manager = mClipboardManager;
            if (manager != null) {
                manager.setPrimaryClip(ClipData.newPlainText("cloud", clipText));
            }
        });
    }

    private void onLocalClipChanged() {
        ClipboardManager manager = mClipboardManager;
        DataChannel dataChannel = getDataChannel();
        // Nothing is sent after release, when there is no clipboard manager, or when there is no
        // session.
        if (manager == null || dataChannel == null || !manager.hasPrimaryClip()) return;
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return;
        CharSequence text = clip.getItemAt(0).coerceToText(SDKContext.getContext());
        // Only the first item is compared. If the text equals the last pod clip, this change came
        // from the pod, so it is not sent back.
        if (text != null && text.toString().equals(mLastFromPod)) {
            return;
        }
        AcLog.d(TAG, "local clip to pod");
        dataChannel.sendMsgBusinessClipboard(clip);
    }

    /** Runs now on the main thread, else posts to the handler; a null handler (released) drops it. */
    private static void runOnMain(Handler handler, Runnable runnable) {
        // On the main thread the work runs at once. Otherwise it is posted, which means its order
        // relative to other posted work follows the handler's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else if (handler != null) {
            handler.post(runnable);
        }
    }
}
