package app.callbacks;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import c4.q0_2;
import c4.s0_2;
import c4.y0_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.internal.f_2;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import net.garvotec.android.apps.focustimer.R;

import o4.tn1;

import app.focustimer.auth.SignInCompleteLogger;
import app.focustimer.auth.SignInFailureLogger;
import app.focustimer.core.CommonUtils;
import app.focustimer.core.PreferencesHelper;
import app.focustimer.core.SignInPrefs;
import app.focustimer.logging.AppLog;
import app.callbacks2.CallbackAdapter;
import app.focustimer.tasks.SignInResultRunnable;
import app.focustimer.util.AnalyticsLogger;
import app.focustimer.util.StatusCodeNames;

/**
 * Base screen that connects Google sign-in to Firebase Auth. Subclasses supply the sign-in form,
 * the preparation step, the signed-in callback and the error display. The Google client is built
 * in onCreate, sign-in is attempted in onStart, and the auth listener is detached in onStop.
 */
public abstract class GoogleSignInActivity extends BaseThemedActivity implements com.google.android.gms.common.api.c_2.b_2, SessionHolder {

    public static final String CURRENT_FRAGMENT_TAG = GoogleSignInActivity.class.getName() + ".fragment.CURRENT_FRAGMENT";

    public com.google.android.gms.common.api.c_2 apiClient;
    public FirebaseAuth firebaseAuth;
    public FirebaseAuth.a_2 authStateListener;

    public final Handler handler = new Handler();

    public abstract void showSignInForm();

    public abstract void prepareSignIn();

    /**
     * Called when the user is signed in.
     *
     * @param user     current Firebase user
     */
    public abstract void onSignedIn(x6.q_2 user);

    @Override
    public x6.q_2 getState() {
        x6.q_2 u = firebaseAuth.f;
        return u;
    }

    public abstract void showSignInError(String errorMessage);


    /**
     * Exchanges a Google token for a Firebase sign-in. Only the first 20 characters are logged, so
     * callers must pass a token of at least 20 characters or substring throws
     * StringIndexOutOfBoundsException.
     */
    public final void firebaseAuthWithGoogle(String token) {
        AppLog.d("firebaseAuthWithGoogle: %s...", token.substring(0, 20));
        x6.t_2 credential = new x6.t_2(token, null);
        h5.i_2<x6.d_2> signInTask = firebaseAuth.c(credential);
        h5.v_2 task = (h5.v_2) signInTask;
        Executor executor = h5.k_2.a;
        // each listener is bound to this activity's lifecycle
        h5.p_2 callbackListener = new h5.p_2<>(executor, new CallbackAdapter(this));
        task.b.b(callbackListener);
        h5.v_2.a_2.i(this).j(callbackListener);
        task.v();
        h5.r_2 failureLogListener = new h5.r_2<>(executor, SignInFailureLogger.INSTANCE);
        task.b.b(failureLogListener);
        h5.v_2.a_2.i(this).j(failureLogListener);
        task.v();
        h5.q_2 completeLogListener = new h5.q_2<>(executor, SignInCompleteLogger.INSTANCE);
        task.b.b(completeLogListener);
        h5.v_2.a_2.i(this).j(completeLogListener);
        task.v();
    }

    /**
     * A successful result stores the token and continues with Firebase. A failure can reuse the
     * stored token, be ignored silently, or sign out and show an optional error.
     */
    public final void handleSignInResult(w3.c_2 result, boolean onConnected) {

        AppLog.d("handleSignInResult: %s", result);

        String signInToken;

        if (result.s.X()) {
            AppLog.d("sign in is successful");
            GoogleSignInAccount acct = result.t;
            signInToken = acct.u;
            // The stored token lets a later failure with code 7 retry Firebase without a fresh
            // Google result.
            PreferencesHelper.putStringPreference(this, R.string.preferences_key_sign_in_token, signInToken);
        } else {
            Status status = result.s;
            int code = status.t;
            AppLog.d("status.code=%d (%s), status.isCanceled()=%b, status.isInterrupted()=%b, status.isSuccess()=%b",
                    code, StatusCodeNames.getName(code), status.t == 16, status.t == 14, status
                            .X());
            signInToken = PreferencesHelper.getStringPreferenceByKey(this, getString(R.string.preferences_key_sign_in_token));
            // Code 7 retries with the stored token unless the preference still holds the
            // "TOKEN_NOT_SET" marker.
            if (code == 7 && !signInToken.equals("TOKEN_NOT_SET")) {
                firebaseAuthWithGoogle(signInToken);
                return;
            }
            // Code 8 returns without signing out and without showing anything to the user.
            if (code == 8) {
                AppLog.e(new tn1(), "SignIn error code %d ignored, silent signIn: %b", code, onConnected);
                return;
            }
            String errorMessage = null;

            boolean logError = true;

            // Codes 4 and 12501 leave errorMessage null, so showSignInError is called with null.
            // The exception is 12501 with no network, which is reported.
            if (code == 4 || code == 12501) {
                logError = false;
            }
            if (code == 12501 && !CommonUtils.isNetworkAvailable(this)) {
                logError = true;
            }
            if (logError) {
                AppLog.e(new tn1(), "SignIn error code displayed to user: %d, signInToken=%s, package name: %s, fingerprint: %s",
                        code, CommonUtils.maskString(signInToken), getPackageName(), SignInPrefs.getFingerprint(this));
                errorMessage = getString(R.string.main_activity_sign_in_error, code);
            }
            // Signing out comes before the error display, so the form appears with no session left
            // behind.
            signOut();
            showSignInError(errorMessage);
            return;
        }
        firebaseAuthWithGoogle(signInToken);
    }

    @Override
    public void a0(a4.b_2 connectionResult) {
        AppLog.w("onConnectionFailed: %s", connectionResult);
        // Only result 13 closes the activity; any other connection failure is just logged.
        if (connectionResult.t == 13) {
            finish();
        }
    }

    /**
     * Firebase is signed out first, then Google access is revoked through apiClient. That means
     * apiClient must already be built, which happens in onCreate.
     */
    public void signOut() {
        try {
            // Firebase sign out
            FirebaseAuth.getInstance().d();

            // Google revoke access
            com.google.android.gms.common.api.c_2 client = apiClient;
            Objects.requireNonNull((x3.f_2) u3.a_2.b);
            x3.o_2.b(client, client.i(), false).c(new SignOutCallback(this));
        } catch (IllegalStateException e) {
            showSignInError(getString(R.string.authentication_signed_out_successfully));
            AppLog.e(e, "Error logging out");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7010 is the request code for the Google sign-in result; every other code goes to the
        // superclass.
        if (requestCode == 7010) {
            Objects.requireNonNull((x3.f_2) u3.a_2.b);
            w3.c_2 parseResult;
            if (data != null) {
                Status status = data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount signInAccount = data.getParcelableExtra("googleSignInAccount");
                // A returned account counts as success no matter what status extra accompanies it.
                if (signInAccount != null) {
                    parseResult = new w3.c_2(signInAccount, Status.x);
                } else {
                    if (status == null) {
                        // A missing status, or missing data altogether, is turned into the
                        // Status.z failure. This means handleSignInResult always gets a non-null
                        // status.
                        status = Status.z;
                    }
                    parseResult = new w3.c_2(null, status);
                }
            } else {
                parseResult = new w3.c_2(null, Status.z);
            }
            if (parseResult.s.X()) {
                // user has just signed in
                AnalyticsLogger.logEvent(this, "logged_in_successfully");
            }

            // Posting to the handler defers handling until after onActivityResult has returned.
            handler.post(new SignInResultRunnable(this, parseResult));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the default sign-in options, then rebuilds them with this app's web client id as
        // the server client id.
        GoogleSignInOptions options = GoogleSignInOptions.I;

        Objects.requireNonNull(options, "null reference");
        HashSet<Scope> hashSet = new HashSet<>(options.t);
        boolean serverAuthCodeRequested = options.w;
        boolean forceCodeForRefreshToken = options.x;
        String serverClientId = options.y;
        Account account = options.u;
        String hostedDomain = options.z;
        Map<Integer, x3.a_2> extensions = GoogleSignInOptions.Z(options.A);
        String logSessionId = options.B;
        String string = this.getString(R.string.default_web_client_id);
        f_2.f(string);
        // Rejects options that already carry a different server client id.
        f_2.b(serverClientId == null || serverClientId.equals(string), "two different server client ids provided");
        hashSet.add(GoogleSignInOptions.E);
        // When scope H is present, scope G is dropped.
        if (hashSet.contains(GoogleSignInOptions.H)) {
            Scope scope = GoogleSignInOptions.G;
            if (hashSet.contains(scope)) {
                hashSet.remove(scope);
            }
        }
        if (account == null || !hashSet.isEmpty()) {
            hashSet.add(GoogleSignInOptions.F);
        }
        GoogleSignInOptions signInOptions = new GoogleSignInOptions(3, new ArrayList<Scope>(hashSet), account, true,
                serverAuthCodeRequested, forceCodeForRefreshToken, string, hostedDomain, extensions, logSessionId);


        Set<Scope> s = new HashSet<>();
        Set<Scope> s2 = new HashSet<>();
        w.a_2 apiMap = new w.a_2<>();
        Map<com.google.android.gms.common.api.a_2<?>, Object> clientList = new w.a_2<>();

        a4.e_2 gmsGoogleApiInstance = a4.e_2.d;

        com.google.android.gms.common.api.a_2.a_3<f5.a_2, e5.a_2> abstractClientBuilder = e5.c_2.a;

        ArrayList<com.google.android.gms.common.api.c_2.a_2> connectionCallbacks = new ArrayList<>();
        ArrayList<com.google.android.gms.common.api.c_2.b_2> connectionFailureCallbacks = new ArrayList<>();

        Looper mainLooper = this.getMainLooper();
        String packageName = this.getPackageName();
        String className = this.getClass().getName();

        c4.d_2 lifecycleActivity = new c4.d_2(this);
        // The client id used below is 0, so this non-negative check always holds.
        f_2.b(true, "clientId must be non-negative");

        com.google.android.gms.common.api.a_2 googleSignInApi = u3.a_2.a;
        f_2.j(googleSignInApi, "Api must not be null");
        f_2.j(signInOptions, "Null options are not permitted for this Api");
        clientList.put(googleSignInApi, signInOptions);

        com.google.android.gms.common.api.a_2.e_2 baseClientBuilder = googleSignInApi.a;
        f_2.j(baseClientBuilder, "Base client builder must not be null");

        List<Scope> list = baseClientBuilder.a(signInOptions);
        s2.addAll(list);
        s.addAll(list);

        // This always passes because the sign-in API was put into clientList just above.
        f_2.b(!clientList.isEmpty(), "must call addApi() to add at least one API");

        com.google.android.gms.common.api.a_2<e5.a_2> api = e5.c_2.b;
        e5.a_2 pOptions = clientList.containsKey(api) ? (e5.a_2) clientList.get(api) : e5.a_2.s;


        com.google.android.gms.common.internal.b_2 clientSettings = new com.google.android.gms.common.internal.b_2(
                // account
                null,
                // scopes
                s,
                apiMap,
                // gravity
                0,
                null,
                // pkgname
                packageName,
                // fullclassname
                className,
                // clientoptions
                pOptions
        );


        Map optionalApis = clientSettings.d;
        w.a_2 map2 = new w.a_2<>();
        w.a_2 clients = new w.a_2<>();
        List<y0_2> list2 = new ArrayList<>();

        com.google.android.gms.common.api.a_2 signInRequiredApi = null;

        // Builds one client per API. Each client gets a y0_2 adapter that serves as both its
        // connection callback and its failure listener.
        for (com.google.android.gms.common.api.a_2<?> clientApi : clientList.keySet()) {
            Object obj = clientList.get(clientApi);
            boolean monkey = optionalApis.get(clientApi) != null;
            map2.put(clientApi, monkey);

            y0_2 callbackAdapter = new y0_2(clientApi, monkey);
            list2.add(callbackAdapter);

            com.google.android.gms.common.api.a_2.a_3 clientBuilder = clientApi.a;
            Objects.requireNonNull(clientBuilder, "null reference");

            com.google.android.gms.common.api.a_2.f_2 buildClient = clientBuilder.c(
                // context
                this,
                // mainloop
                mainLooper,
                clientSettings,
                // clientoptions
                obj,
                // connection callbacks
                callbackAdapter,
                // connection failed listener
                callbackAdapter
            );

            clients.put(clientApi.b, buildClient);
            // only one API whose client needs sign-in may be added
            if (buildClient.d()) {
                if (signInRequiredApi != null) {
                    String name = clientApi.c;
                    String name2 = signInRequiredApi.c;
                    throw new IllegalStateException(new StringBuilder(String.valueOf(name).length() + 21 + String.valueOf(name2).length()).append(
                            name).append(" cannot be used with ").append(name2).toString());
                }
                signInRequiredApi = clientApi;
            }

        }
        // When an API requires sign-in, the builder scopes must match those taken from the sign-in
        // options.
        if (signInRequiredApi != null) {
            boolean scopesEqual = s2.equals(s);
            String apiName = signInRequiredApi.c;
            if (!scopesEqual) {
                throw new IllegalStateException(String.format("Must not set scopes in GoogleApiClient.Builder when using %s. Set account in" +
                        " GoogleSignInOptions.Builder instead.", apiName));
            }
        }

        int signInMode = com.google.android.gms.common.api.internal.k_2.p(clients.values(), true);
        com.google.android.gms.common.api.internal.k_2 client = new com.google.android.gms.common.api.internal.k_2(this,
                // lock
                new ReentrantLock(),
                // loop
                mainLooper, clientSettings, gmsGoogleApiInstance, abstractClientBuilder, map2,
                // callbacks
                connectionCallbacks,
                // failed
                connectionFailureCallbacks, clients, 0, signInMode, list2);

        Set<com.google.android.gms.common.api.c_2> set = com.google.android.gms.common.api.c_2.s;
        // The shared client set is guarded by its own monitor, because other instances can add to
        // it.
        synchronized (set) {
            set.add(client);

        }

        com.google.android.gms.common.api.internal.k_2 googleApiClient = client;

            // Reuses the AutoManageHelper already attached to this activity's lifecycle fragment,
            // if there is one, so a recreated activity does not create a second helper.
            c4.e_2 lifecycleFragment = LifecycleCallback.c(lifecycleActivity);
            q0_2 autoManageHelper = lifecycleFragment.m("AutoManageHelper", q0_2.class);
            if (autoManageHelper == null) {
                autoManageHelper = new q0_2(lifecycleFragment);
            }

        int id = 0;
            f_2.j(googleApiClient, "GoogleApiClient instance cannot be null");
            // Each helper can manage id 0 only once; registering it again fails this check.
            f_2.l(autoManageHelper.x.indexOfKey(id) < 0, new StringBuilder(54).append("Already managing a GoogleApiClient with id ").append(id).toString());
            s0_2 failedConnection = autoManageHelper.u.get();
            boolean started = autoManageHelper.t;
            String failedConnectionText = String.valueOf(failedConnection);
            Log.d("AutoManageHelper", new StringBuilder(failedConnectionText.length() + 49).append("starting AutoManage for client ").append(id).append(" ").append(started).append(" ").append(failedConnectionText).toString());
            q0_2.a_2 clientInfo = autoManageHelper.new a_2(id, googleApiClient, this);
            googleApiClient.o(clientInfo);
            autoManageHelper.x.put(id, clientInfo);
            // Connects right away only when the helper has started and has no failed connection
            // waiting.
            if (autoManageHelper.t && failedConnection == null) {
                String clientText = String.valueOf(googleApiClient);
                Log.d("AutoManageHelper", new StringBuilder(clientText.length() + 11).append("connecting ").append(clientText).toString());
                googleApiClient.b();
            }

        apiClient = googleApiClient;

        firebaseAuth = FirebaseAuth.getInstance();
        authStateListener = new AuthStateListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.i("onStart called");
        AppLog.d("checkPlayServices called");
        a4.e_2 apiAvailability;
        int size;
        int resultCode;
        boolean booleanValue;
        apiAvailability = a4.e_2.d;
        size = a4.f_2.a;
        // Any result other than 0 blocks sign-in and falls through to showSignInForm below.
        if ((resultCode = apiAvailability.c(this, size)) != 0) {
            AppLog.d("Play Services problem, result code: %d", resultCode);
            if (apiAvailability.f(resultCode)) {
                AppLog.d("Problem is resolvable.");
                // 5612 is the request code passed with the resolution dialog.
                apiAvailability.d(this, resultCode, 5612).show();
                AppLog.d("Dialog shown.");
            } else {
                // the problem cannot be resolved by the user
                AppLog.e("This device is not supported.");
                finish();
            }
            booleanValue = false;
        } else {
            AppLog.d("Play Services are OK");
            booleanValue = true;
        }
        if (booleanValue) {
            prepareSignIn();
            // add auth state listener to firebase
            firebaseAuth.d.add(authStateListener);
            firebaseAuth.m.s.post(
                    new com.google.firebase.auth.b_2(
                            firebaseAuth,
                            authStateListener));

            w3.c_2 savedSignInResult = null;
            Objects.requireNonNull((x3.f_2) u3.a_2.b);
            com.google.android.gms.common.api.c_2 gOpt = apiClient;
            Context context = gOpt.i();
            GoogleSignInOptions opt = gOpt.h(u3.a_2.c).Y;
            g4.a_2 logger = x3.o_2.a;
            logger.a("silentSignIn()");
            logger.a("getEligibleSavedSignInResult()");

            Objects.requireNonNull(opt, "null reference");
            GoogleSignInOptions currentOpt = null;

            GoogleSignInOptions offline;
            x3.p_2 storage = x3.p_2.a(context);
            synchronized (storage) {
                offline = storage.c;
            }
            currentOpt = offline;

            GoogleSignInAccount acct = null;
            if (currentOpt != null) {
                Account acct2 = currentOpt.u;
                Account optAcct = opt.u;
                // A saved result is eligible only if both options name the same account or both
                // name none. The request must also not ask for a server auth code (w).
                boolean isEligible = acct2 == null ? optAcct == null : acct2.equals(optAcct);
                if (isEligible && !opt.w) {
                    // If the request sets v, the saved options must set v too and have an equal
                    // server client id y.
                    if (!opt.v || (currentOpt.v && d4.j_2.a(opt.y, currentOpt.y))) {
                        Set<Scope> requestedScopes = new HashSet<>(currentOpt.X());
                        Set<Scope> scopes2 = new HashSet<>(opt.X());

                        // The saved scopes must cover every requested scope.
                        if (requestedScopes.containsAll(scopes2)) {
                            savedSignInResult = null;

                            GoogleSignInAccount prefs = null;
                            storage = x3.p_2.a(context);
                            synchronized (storage) {
                                prefs = storage.b;
                            }
                            acct = prefs;
                            // the saved account is used only if it expires in more than five minutes
                            if (acct == null || System.currentTimeMillis() / 1000 >= acct.z - 300) {
                                savedSignInResult = null;
                            } else {
                                savedSignInResult = new w3.c_2(acct, Status.x);
                            }

                        }
                    }
                }
            }
            c4.h_2 pRes = null;

            if (savedSignInResult != null) {
                logger.a("Eligible saved sign in result found");
                BasePendingResult pendingResult = new b4.d_2<>(gOpt);
                pendingResult.i(savedSignInResult);
                pRes = new c4.h_2<>(pendingResult);
            } else {
                logger.a("trySilentSignIn()");
                com.google.android.gms.common.api.internal.b_2 pendingResult = gOpt.f(new x3.i_2(gOpt, context, opt));
                pRes = new c4.h_2<>(pendingResult);
            }
            // A result that is already done is handled synchronously with a zero timeout.
            // Otherwise SilentSignInCallback receives it later.
            if (pRes.a.h()) {
                AppLog.d("Got cached sign-in");
                if (!pRes.a.h()) {
                    throw new IllegalStateException("Result is not available. Check that isDone() returns true before calling get().");
                } else {
                    handleSignInResult((w3.c_2) pRes.b(0L, TimeUnit.MILLISECONDS), false);
                    return;
                }
            } else {
                pRes.a.c(new SilentSignInCallback(this));
            }

        } else {
            showSignInForm();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null) {
            firebaseAuth.d.remove(authStateListener);
        }
    }


}
