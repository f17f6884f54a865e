/*
 * Runs the Dropbox OAuth2 PKCE sign-in in two halves. startOAuth2PKCE clears earlier state, saves
 * the redirect URI and app key in private SharedPreferences, builds an offline-access
 * authorization request and opens its URL in a browser. When the redirect arrives,
 * storeRedirectUri saves the returned URI. finishAuthAsync then exchanges it for tokens on a
 * background thread and reports a DbxCredential or an error on the main thread. The calls must
 * come in that order, and because webAuth is held only in a static field, finishing reports an
 * error if the process has started fresh since the authorize step.
 */
package com.pelromex.babytracker_android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxPKCEWebAuth;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxSessionStore;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.TokenAccessType;
import com.dropbox.core.oauth.DbxCredential;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DropboxAuthHelper {
    private static final String PREFS_NAME = "dropbox_auth_prefs";
    private static final String SESSION_KEY = "dropbox_session_state";
    private static final String PENDING_REDIRECT_URI_KEY = "dropbox_pending_redirect";
    private static final String REDIRECT_URI_KEY = "dropbox_redirect_uri";
    private static final String APP_KEY_KEY = "dropbox_app_key";

    /**
     * The instance that produced the authorize URL must also run finishFromRedirect, so it is kept
     * here between the two static calls; it stays null until startOAuth2PKCE runs.
     */
    private static DbxPKCEWebAuth webAuth;

    public interface FinishCallback {
        void onSuccess(DbxCredential credential);
        void onError();
    }

    // SharedPreferences-backed session store
    private static class SharedPrefsSessionStore implements DbxSessionStore {
        private final SharedPreferences prefs;
        private final String key;

        SharedPrefsSessionStore(SharedPreferences prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        @Override
        public String get() {
            return prefs.getString(key, null);
        }

        @Override
        public void set(String value) {
            prefs.edit().putString(key, value).apply();
        }

        @Override
        public void clear() {
            prefs.edit().remove(key).apply();
        }
    }

    public static void startOAuth2PKCE(Context context, String appKey, DbxRequestConfig requestConfig, Collection<String> scopes) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Clear any stale session state
        new SharedPrefsSessionStore(prefs, SESSION_KEY).clear();
        // Dropping any pending redirect keeps a URI from an earlier attempt from being finished
        // against this new session.
        prefs.edit().remove(PENDING_REDIRECT_URI_KEY).apply();

        String redirectUri = "db-" + appKey + "://2/auth";
        prefs.edit()
                .putString(REDIRECT_URI_KEY, redirectUri)
                .putString(APP_KEY_KEY, appKey)
                .apply();

        DbxAppInfo appInfo = new DbxAppInfo(appKey);
        webAuth = new DbxPKCEWebAuth(requestConfig, appInfo);

        DbxSessionStore sessionStore = new SharedPrefsSessionStore(prefs, SESSION_KEY);

        DbxWebAuth.Request request = DbxWebAuth.newRequestBuilder()
                .withRedirectUri(redirectUri, sessionStore)
                .withScope(scopes)
                .withTokenAccessType(TokenAccessType.OFFLINE)
                .build();

        // authorize records the session state through sessionStore and returns the URL to open.
        String authorizeUrl = webAuth.authorize(request);

        // Open the Dropbox authorization page
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorizeUrl));
        // NEW_TASK is needed because the given context may not be an Activity.
        openLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openLinkIntent);
    }

    // Stashes the redirect URI for finishAuthAsync
    public static void storeRedirectUri(Context context, Uri intentData) {
        // A null URI is ignored, so any previously stored redirect stays in place.
        if (intentData == null) return;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putString(PENDING_REDIRECT_URI_KEY, intentData.toString())
                .apply();
    }

    public static void finishAuthAsync(Context context, FinishCallback callback) {
        // The token exchange is network work, so it runs off the main thread; both outcomes are
        // posted back to the main looper.
        new Thread(() -> {
            DbxCredential credential = null;
            try {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String redirectUriStr = prefs.getString(PENDING_REDIRECT_URI_KEY, null);
                String redirectUri = prefs.getString(REDIRECT_URI_KEY, null);
                String appKey = prefs.getString(APP_KEY_KEY, null);

                // If any piece of the pending sign-in is missing, the flow cannot finish, so an
                // error is posted without calling the SDK.
                if (redirectUriStr == null || webAuth == null || redirectUri == null || appKey == null) {
                    postError(callback);
                    return;
                }

                // Parse query parameters from the redirect URI
                Uri redirectUri_parsed = Uri.parse(redirectUriStr);
                Map<String, String[]> parameters = new HashMap<>();
                // Each query parameter becomes a one-element array, the map shape
                // finishFromRedirect takes; getQueryParameter returns only the first value of a
                // repeated name.
                for (String name : redirectUri_parsed.getQueryParameterNames()) {
                    parameters.put(name, new String[]{redirectUri_parsed.getQueryParameter(name)});
                }

                DbxSessionStore sessionStore = new SharedPrefsSessionStore(prefs, SESSION_KEY);
                // This checks the returned state against the session store and trades the code for
                // tokens; any exception leaves credential null and becomes an error.
                DbxAuthFinish authFinish = webAuth.finishFromRedirect(redirectUri, sessionStore, parameters);

                // The app key is stored in the credential together with the refresh token, which
                // DbxCredential needs for later refreshes.
                credential = new DbxCredential(
                        authFinish.getAccessToken(),
                        authFinish.getExpiresAt(),
                        authFinish.getRefreshToken(),
                        appKey
                );
            } catch (Exception e) {
                // Will be reported as error below
            }

            final DbxCredential result = credential;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError();
                }
            });
        }).start();
    }

    /**
     * Posts onError to the main thread, matching how the success path is delivered.
     */
    private static void postError(FinishCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onError);
    }
}
