package com.veldevel.ocp.core.i18n;

/**
 * Errors a request can be refused with; the message takes the arguments in order.
 */
public enum ErrorCodes {

    ASH_REPORT_EXCEED_MAX_ANALYSE_RANGE("The report window exceeds the maximum analyse range of %s minutes"),
    ASH_REPORT_EXCEED_EARLIEST_ANALYSE_TIME("The report window starts more than %s days ago"),
    ASH_REPORT_LESS_THAN_MIN_ANALYSE_RANGE("The report window is shorter than the minimum analyse range of %s seconds");

    private final String message;

    ErrorCodes(String message) {
        this.message = message;
    }

    /**
     * Returns the exception and does not throw it. Surplus arguments are ignored, and a missing
     * one makes String.format throw.
     */
    public IllegalArgumentException exception(Object... args) {
        return new IllegalArgumentException(String.format(message, args));
    }
}
