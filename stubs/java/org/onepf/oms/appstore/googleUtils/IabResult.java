/* Stand-in for OpenIAB's IabResult: response 0 is success (-1005: the user cancelled). */
package org.onepf.oms.appstore.googleUtils;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + response + " " + message;
    }
}
