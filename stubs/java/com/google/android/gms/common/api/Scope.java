/* Stand-in for Google Play services' Scope: an OAuth scope handed to GoogleApiClient.Builder. */
package com.google.android.gms.common.api;

public class Scope {
    private final String uri;

    /**
     * A null or empty uri is kept here; Play services' Scope throws for it.
     */
    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
