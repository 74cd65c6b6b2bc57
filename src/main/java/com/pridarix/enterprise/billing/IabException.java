package com.pridarix.enterprise.billing;

/**
 * Exception thrown when something went wrong with in-app billing process.
 */
public class IabException extends Exception {
    /**
     * The result describing the failure; set once in the constructor.
     */
    IabResult mResult;
    
    public IabException(IabResult r) {
        this(r, null);
    }
    /**
     * Wraps a response code and message in an IabResult with no cause.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        // The exception message is taken from the result, so getMessage matches
        // getResult().getMessage().
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IABResult (result) representing the failure. */
    public IabResult getResult() { return mResult; }
}
