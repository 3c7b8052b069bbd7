/*
 * Stand-in for Play services' Api (com.google.android.gms:play-services-base): names an API that a
 * GoogleApiClient is built with, and the type of the options it takes.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    /** Options handed to {@link GoogleApiClient.Builder#addApi}. */
    public interface ApiOptions {
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
