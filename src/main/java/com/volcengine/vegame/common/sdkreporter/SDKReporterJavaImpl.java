package com.volcengine.vegame.common.sdkreporter;

import org.json.JSONObject;

public class SDKReporterJavaImpl {

    private static final Object INSTANCE_LOCK = new Object();

    private static volatile EventTransmissionController sEventTransmissionController;

    /**
     * Double-checked locking on a volatile field: only the first successful call builds the
     * controller, and later calls return 0 without looking at their options.
     */
    public static int create(SDKReporter.Options options) {
        if (sEventTransmissionController == null) {
            synchronized (INSTANCE_LOCK) {
                if (sEventTransmissionController == null) {
                    EventTransmissionController controller = new EventTransmissionController();
                    int result = controller.init(options.context);

                    // A failed init leaves the field unset so a later create can try again, and the
                    // controller's non-zero code is passed back to the caller.
                    if (result != 0) {
                        return result;
                    }
                    sEventTransmissionController = controller;
                }
            }
        }

        return 0;
    }

    public static int destroy() {
        synchronized (INSTANCE_LOCK) {
            if (sEventTransmissionController == null) {
                return 0;
            }

            sEventTransmissionController.destroy();
            sEventTransmissionController = null;
        }

        return 0;
    }

    /**
     * Reads the volatile field once into a local, so a destroy running at the same moment cannot
     * clear it between the check and the call.
     */
    public static int pushEvent(String key, String value, int priority) {
        EventTransmissionController controller = sEventTransmissionController;
        if (controller == null) {
            return SDKReporter.RESULT_ERR;
        }

        return controller.pushEvent(key, value, priority);
    }

    public static int pushEvent(String key, JSONObject value, int priority) {
        EventTransmissionController controller = sEventTransmissionController;
        if (controller == null) {
            return SDKReporter.RESULT_ERR;
        }

        return controller.pushEvent(key, value, priority);
    }
}
