/*
 * Unchecked exception that carries a message and the exception that caused it.
 */
package com.volcengine.tos.util;

public class TosClientRuntimeException extends RuntimeException {
    public TosClientRuntimeException(String msg, Exception cause) {
        super(msg, cause);
    }

    /**
     * Prints the cause before the message, inside TosClientRuntimeException{...}.
     */
    @Override
    public String toString() {
        return "TosClientRuntimeException{" +
                "cause=" + getCause() +
                ", message='" + getMessage() + '\'' +
                '}';
    }
}
