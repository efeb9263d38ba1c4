/*
 * Checked exception for an operation that was not carried out.
 */
package cn.briletia.common.rx.exception;

public class NotPerformedException extends Exception {
    public NotPerformedException() {
    }

    public NotPerformedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Copies the cause's message, so a null cause throws NullPointerException here.
     */
    public NotPerformedException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public NotPerformedException(String message) {
        super(message);
    }
}
