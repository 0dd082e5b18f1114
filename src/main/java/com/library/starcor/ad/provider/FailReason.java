package com.library.starcor.ad.provider;

/**
 * Contains information about reason of image loading fail
 */
public class FailReason {

    public static enum FailType {
        IO_ERROR,
        PARSE_ERROR,
        DECODING_ERROR,
        NETWORK_DENIED,
        OUT_OF_MEMORY,
        UNKNOWN
    }

    private final FailType type;
    private final Throwable cause;
    private int errorCode;

    /**
     * The code is stored as given; callers in this package pass an HTTP or worker response code
     * alongside the failure type and cause.
     */
    public FailReason(int code, FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
        errorCode = code;
    }

    /** @return {@link FailType Image loading failure type} */
    public FailType getType() {
        return type;
    }

    /**
     * error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /** @return Cause of image loading failure */
    public Throwable getCause() {
        return cause;
    }
}
