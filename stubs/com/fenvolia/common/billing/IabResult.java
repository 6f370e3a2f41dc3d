// Stand-in for the in-app billing helper's IabResult: success or failure of a billing call, with a
// message.
package com.fenvolia.common.billing;

public class IabResult {
    private final boolean success;
    private final String message;

    /**
     * No response code, unlike the library's IabResult.
     */
    IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    public String getMessage() {
        return message;
    }
}
