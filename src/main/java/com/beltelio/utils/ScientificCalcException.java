package com.beltelio.utils;

/**
 * Thrown by the expression parser when an expression cannot be evaluated; the message says why.
 */
public class ScientificCalcException extends Exception {

    /**
     * The message text reaches the user, as the status line shows it after an "ERROR: " prefix.
     */
    public ScientificCalcException(String message) {
        super(message);
    }
}
