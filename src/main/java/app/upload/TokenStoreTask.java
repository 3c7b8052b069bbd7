package app.upload;

import app.ui.EnumSpinnerAdapter;

import app.callbacks.ExportItemSelectedListenerAlt;

import auth.User;

import com.google.firebase.auth.FirebaseAuth;

import datepicker.DateRangePickerDialog;

import java.util.concurrent.ExecutorService;

import logging.AppLog;

import net.garvotec.android.apps.focustimer.messaging.WebCommunicationFirebaseInstanceIDService;

import sync.SynchronizationGuard;

import tasks.CompleteListener;
import tasks.Task;

import tokens.TokenRequest;

import transport.TransportContext;

import userdata.UserKeys;

/**
 * What owner and value hold depends on the constructor. call expects an Uploader and a
 * TransportContext, and onComplete expects a FirebaseAuth and a token string. Any other pairing
 * fails its cast.
 */
public final class TokenStoreTask implements SynchronizationGuard.CriticalSection, DateRangePickerDialog.OnDateRangeSetListener, CompleteListener {

    @Override
    public Object call() {
        // Returns the loaded batch for this transport context.
        return ((Uploader) owner).eventStore.loadBatch((TransportContext) this.value);
    }

    @Override
    public void onComplete(Task task) {
        // The task's outcome is not read. The token is saved only when a user is present;
        // otherwise a warning is logged and the token is dropped.
        FirebaseAuth auth = (FirebaseAuth) owner;
        String token = (String) value;
        int marker = WebCommunicationFirebaseInstanceIDService.initMarker;
        User user = auth.f;
        if (user == null) {
            AppLog.warn("Unable to authenticate to store token into DB");
        } else {
            WebCommunicationFirebaseInstanceIDService.saveToken(UserKeys.forUser(user), token);
        }
    }

    public final Object value;
    public final Object owner;

    public TokenStoreTask(Uploader uploader, TransportContext transportContext) {
        this.owner = uploader;
        this.value = transportContext;
    }

    public TokenStoreTask(ExecutorService executor, TokenRequest.Operation task) {
        this.owner = executor;
        this.value = task;
    }

    public TokenStoreTask(ExportItemSelectedListenerAlt listener, EnumSpinnerAdapter adapter) {
        this.owner = listener;
        this.value = adapter;
    }

    public TokenStoreTask(FirebaseAuth auth, String token) {
        this.owner = auth;
        this.value = token;
    }
}
