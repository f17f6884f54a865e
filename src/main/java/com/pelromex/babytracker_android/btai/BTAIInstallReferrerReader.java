/*
 * Reads the Play install referrer for one call and hands the outcome to the attribution engine,
 * either as referrer details or as an error code with a retryable flag. read builds a client and
 * starts a connection. The setup callback, the disconnect callback and a thrown exception share
 * one AtomicBoolean, so only the first of them records anything. A setup result is handled on a
 * new thread, which maps the response code to an outcome and always ends the connection. finish
 * records the outcome and runs the callback once the engine counts the referrer as resolved.
 */
package com.pelromex.babytracker_android.btai;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The Play-library shim around {@link BTAIInstallAttribution}: one InstallReferrer service
 * connection per call, classified into the engine's referrer/error states. The referrer values are
 * copied verbatim and never parsed here. The connection result arrives on Play's callback; a
 * short-lived worker thread reads and classifies it.
 */
final class BTAIInstallReferrerReader {

    static final XLogger log = XLoggerFactory.getXLogger(BTAIInstallReferrerReader.class);

    private BTAIInstallReferrerReader() {}

    /**
     * onResolved may be null, and it runs at most once per call, only after a read or a final
     * error.
     */
    static void read(Context context, BTAIInstallAttribution attribution, Runnable onResolved) {
        InstallReferrerClient client;
        try {
            client = InstallReferrerClient.newBuilder(context).build();
        } catch (Throwable t) {
            log.error("btai install: referrer client unavailable: " + t);
            finish(attribution, null, "CLIENT_ERROR", false, onResolved);
            return;
        }
        // Without this latch, a disconnect after setup could record a second failure and raise the
        // engine's retry count twice for one read.
        AtomicBoolean done = new AtomicBoolean(false);
        try {
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    if (done.getAndSet(true))
                        return;
                    // handle runs off the callback thread and does the getInstallReferrer call and
                    // the connection cleanup there.
                    new Thread(() -> handle(client, responseCode, attribution, onResolved), "btai-referrer").start();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    if (done.getAndSet(true))
                        return;
                    endQuietly(client);
                    finish(attribution, null, "SERVICE_DISCONNECTED", true, onResolved);
                }
            });
        } catch (Throwable t) {
            // A throw from startConnection after a callback has already claimed the latch is
            // ignored.
            if (done.getAndSet(true))
                return;
            log.error("btai install: referrer connection failed: " + t);
            endQuietly(client);
            finish(attribution, null, "SERVICE_UNAVAILABLE", true, onResolved);
        }
    }

    private static void handle(InstallReferrerClient client, int responseCode, BTAIInstallAttribution attribution,
            Runnable onResolved) {
        try {
            // Only the disconnected and unavailable codes are retryable; the rest are final. An
            // unlisted code such as 7 becomes the final error RESPONSE_7.
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                    finish(attribution, null, "SERVICE_DISCONNECTED", true, onResolved);
                    break;
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    ReferrerDetails details = client.getInstallReferrer();
                    finish(attribution, details, null, false, onResolved);
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    finish(attribution, null, "SERVICE_UNAVAILABLE", true, onResolved);
                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    finish(attribution, null, "FEATURE_NOT_SUPPORTED", false, onResolved);
                    break;
                case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                    finish(attribution, null, "DEVELOPER_ERROR", false, onResolved);
                    break;
                case InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR:
                    finish(attribution, null, "PERMISSION_ERROR", false, onResolved);
                    break;
                default:
                    finish(attribution, null, "RESPONSE_" + responseCode, false, onResolved);
                    break;
            }
        } catch (Throwable t) {
            // Any throw while reading the details counts as a retryable SERVICE_UNAVAILABLE.
            log.error("btai install: referrer read failed: " + t);
            finish(attribution, null, "SERVICE_UNAVAILABLE", true, onResolved);
        } finally {
            // The connection is ended on every path, including after OK.
            endQuietly(client);
        }
    }

    private static void finish(BTAIInstallAttribution attribution, ReferrerDetails details, String error, boolean retryable,
            Runnable onResolved) {
        if (details != null) {
            attribution.referrerRead(details.getInstallReferrer(), details.getReferrerClickTimestampSeconds(),
                    details.getInstallBeginTimestampSeconds(), details.getGooglePlayInstantParam());
            log.info("btai install: referrer read");
        } else {
            // For a retryable error, the engine stores it only on the third failure. So the first
            // two SERVICE_UNAVAILABLE results log "(will retry)" and the third logs "(final)".
            attribution.referrerFailed(error, retryable);
            log.warn("btai install: referrer " + error + (attribution.referrerResolved() ? " (final)" : " (will retry)"));
        }
        if (attribution.referrerResolved() && onResolved != null)
            onResolved.run();
    }

    /**
     * Errors from endConnection are swallowed, so cleanup can never stop finish from recording the
     * outcome.
     */
    private static void endQuietly(InstallReferrerClient client) {
        try {
            client.endConnection();
        } catch (Throwable ignored) {
        }
    }
}
