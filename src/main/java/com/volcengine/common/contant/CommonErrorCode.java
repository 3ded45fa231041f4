package com.volcengine.common.contant;

import android.util.Pair;

/**
 * Errors of the SDK runtime itself (code, message).
 */
public final class CommonErrorCode {
    private CommonErrorCode() {
    }

    /**
     * Matches an empty SDKContext.getAccountId(), set through the META_ACCOUNT_ID meta-data.
     */
    public static final Pair<Integer, String> ERROR_INIT_ACCOUNT_ID_ILLEGAL =
            new Pair<>(10001, "account id is empty: set it in the app's manifest meta-data");
}
