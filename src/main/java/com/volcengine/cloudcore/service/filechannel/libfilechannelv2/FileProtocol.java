package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import com.volcengine.cloudcore.common.utils.Pair;

/**
 * Error codes of file transfers: the task's own (negative) codes with their messages, and the
 * pod's result codes turned into them.
 */
public final class FileProtocol {

    private FileProtocol() {
    }

    /**
     * Any code not listed, including a positive pod result, gets the generic message. The code
     * itself is passed back unchanged.
     */
    public static Pair<Integer, String> getErrorCode(int code) {
        String msg;
        switch (code) {
            case 0:
                msg = "success";
                break;
            case -1:
                msg = "source file not found";
                break;
            case -6:
                msg = "md5 of the file could not be computed";
                break;
            case -9:
                msg = "broken message from the pod";
                break;
            case -12:
                msg = "transfer timed out";
                break;
            case -14:
                msg = "download failed";
                break;
            case -16:
                msg = "no permission to write the target directory";
                break;
            default:
                msg = "file transfer failed";
                break;
        }
        return Pair.create(code, msg);
    }

    /**
     * The pod reports success as 0 and failures as positive results; a failure becomes the
     * negative task code of the same number.
     */
    public static int convertPodResultCode(int result) {
        // Example: a pod result of 6 becomes -6. Zero and negative values pass through unchanged.
        return result > 0 ? -result : result;
    }
}
