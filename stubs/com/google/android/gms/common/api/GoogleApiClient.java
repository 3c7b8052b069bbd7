/*
 * Stand-in for Play services' GoogleApiClient (com.google.android.gms:play-services-base). The
 * APIs it is built with run inside the app (see Auth.GoogleSignInApi), so there is no service to
 * connect to and no connection that can fail: the client only keeps its context and the options
 * each API was added with.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    /** Told when connecting fails; the stand-in never fails to connect. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Map<Api<?>, Api.ApiOptions> options;

    GoogleApiClient(Context context, Map<Api<?>, Api.ApiOptions> options) {
        this.context = context;
        this.options = options;
    }

    public Context getContext() {
        return context;
    }

    /** The options the given API was added with, or null if it was not added. */
    @SuppressWarnings("unchecked")
    public <O extends Api.ApiOptions> O getOptions(Api<O> api) {
        return (O) options.get(api);
    }

    public static final class Builder {

        private final Context context;
        private final Map<Api<?>, Api.ApiOptions> options = new HashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Ties the client to the activity's lifecycle; a client that never disconnects needs nothing more. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O extends Api.ApiOptions> Builder addApi(Api<O> api, O apiOptions) {
            if (apiOptions == null) {
                throw new NullPointerException("Null options are not permitted for this Api");
            }
            options.put(api, apiOptions);
            return this;
        }

        public GoogleApiClient build() {
            if (options.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(context, new HashMap<>(options));
        }
    }
}
