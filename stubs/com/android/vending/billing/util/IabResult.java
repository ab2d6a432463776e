package com.android.vending.billing.util;

/**
 * Stand-in for the billing helper's result: a response code and its message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        // Keeps the message as given; the helper's IabResult adds the response's description.
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
