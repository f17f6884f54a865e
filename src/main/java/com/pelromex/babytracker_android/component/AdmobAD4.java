/*
 * Shows an adaptive anchored banner ad at the bottom of a screen, with a clickable ad-free view
 * standing in while no ad is loaded. onCreateView sizes the root to the banner height, builds the
 * AdView and wires its listener. onViewCreated then runs the UMP consent update, and both its
 * success and failure paths call loadAdEngine. loadAdEngine initializes MobileFuse, Smaato and
 * Google Mobile Ads on a background thread, then posts loadAd back to the main thread. The static
 * adEngineReady flag is shared by every instance in the process, so later fragments skip
 * initialization and load at once. Lifecycle callbacks forward resume and pause, destroy the
 * AdView and record each ad state in crash keys.
 */
package com.pelromex.babytracker_android.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mobilefuse.sdk.MobileFuse;
import com.mobilefuse.sdk.SdkInitListener;
import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.MainActions;
import com.pelromex.babytracker_android.activities.MainActivity4;
import com.pelromex.babytracker_android.utility.BTCrashKeys;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Self-contained ad Fragment. SDK initialization, AdView creation and
 * resume/pause/destroy are handled in its own lifecycle callbacks.
 */
public class AdmobAD4 extends Fragment {

    /**
     * One static logger shared by all instances of this fragment.
     */
    final static XLogger log = XLoggerFactory.getXLogger(AdmobAD4.class);

    /**
     * Created in onCreateView and set back to null by destroyAdView. Null means "destroyed", which
     * loadAd and the post-initialization callback both check before touching it.
     */
    private AdView adView = null;
    /**
     * Shown and clickable while no ad is loaded, hidden once an ad loads; a tap asks the host to
     * start a purchase.
     */
    private View adFreeView = null;

    // Set once the ad SDKs have finished initializing in this process.
    private static volatile boolean adEngineReady = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with the container but without attaching lets the root pick up layout params
        // from the container. If the container is null, getLayoutParams returns null, hence the
        // check below.
        View v = inflater.inflate(R.layout.admob_ad4, container, false);

        // Computed first because the banner height drives the fragment's own height.
        AdSize adSize = getAdSize();
        float density = v.getResources().getDisplayMetrics().density;
        int sizInDps = adSize.getHeight();
        int bottomPadding = (int) v.getResources().getDimension(R.dimen.marginLR);
        ViewGroup.LayoutParams layout = v.getLayoutParams();
        if (layout != null) {
            // The height is the banner height in pixels plus the margin above and below. Example:
            // a 50 dp banner at density 2.75 gives Math.round(137.5) = 138 px; with a 16 px margin
            // the total is 138 + 32 = 170 px.
            layout.height = Math.round(sizInDps * density) + bottomPadding * 2;
            v.setLayoutParams(layout);
        }

        adFreeView = v.findViewById(R.id.ad_free);
        adFreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that arrive after the fragment is detached are ignored. Otherwise the
                // host must implement MainActions, or the cast throws.
                Activity activity = getActivity();
                if (activity == null) return;
                ((MainActions) activity).onMainActions(MainActions.MainActionsType.MainActionsTypePurchase, null);
            }
        });

        // SDK is initialized in onViewCreated, after the consent check.

        adView = new AdView(v.getContext());
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(adSize);
        // A generated id is needed so the ConstraintSet below can refer to this view.
        adView.setId(View.generateViewId());

        // The cast requires the root of admob_ad4 to be a ConstraintLayout.
        ConstraintLayout adLayout = (ConstraintLayout) v;
        adLayout.addView(adView);
        adLayout.setClipChildren(true);
        adLayout.setClipToPadding(true);

        // Cloning first keeps the constraints already set on the other children. All four sides
        // are pinned with MATCH_CONSTRAINT, so the banner fills the parent, and clipping keeps it
        // inside the padded area.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(adLayout);
        constraintSet.connect(adView.getId(), ConstraintSet.TOP, adLayout.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(adView.getId(), ConstraintSet.BOTTOM, adLayout.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(adView.getId(), ConstraintSet.LEFT, adLayout.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(adView.getId(), ConstraintSet.RIGHT, adLayout.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainWidth(adView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(adView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.applyTo(adLayout);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // On failure the network crash key is reset to "none" and the ad-free view is
                // brought back, so the slot is never left blank.
                String errmsg = loadAdError.getMessage();
                int errorCode = loadAdError.getCode();
                log.info("admob onAdFailedToLoad, error message: " + errmsg + ", code: " + errorCode);
                super.onAdFailedToLoad(loadAdError);
                BTCrashKeys.adNetwork("none");
                BTCrashKeys.adState("failed");
                adFreeView.setVisibility(View.VISIBLE);
                adFreeView.setClickable(true);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // The mediation adapter class name is taken from the last response, or "unknown"
                // when there is no view or no response.
                String adapter = (adView != null && adView.getResponseInfo() != null)
                        ? adView.getResponseInfo().getMediationAdapterClassName()
                        : "unknown";
                log.warn("onAdOpened adapter: " + adapter);

                Activity activity = getActivity();
                // The blocked flag and URL are read from the host only when it is a MainActivity4;
                // any other host gives false and an empty URL.
                boolean wasBlocked = (activity instanceof MainActivity4)
                        && ((MainActivity4) activity).lastAdWasBlocked;
                String adUrl = (activity instanceof MainActivity4)
                        ? ((MainActivity4) activity).lastAdUrl : "";
                log.warn("onAdOpened url: " + adUrl + " blocked=" + wasBlocked);

                // A Firebase event is logged only for blocked ads. The URL is cut to its first 100
                // characters (a 250-character URL sends characters 0–99), and any exception is
                // caught so the ad callback never throws.
                if (wasBlocked) {
                    try {
                        Context ctx = adView != null ? adView.getContext() : null;
                        if (ctx != null) {
                            Bundle params = new Bundle();
                            params.putString("adapter", adapter);
                            params.putString("url", adUrl.length() > 100 ? adUrl.substring(0, 100) : adUrl);
                            FirebaseAnalytics.getInstance(ctx).logEvent("ad_opened_blocked", params);
                        }
                    } catch (Exception e) {
                        log.error("ad_opened_blocked firebase event failed: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onAdLoaded() {
                // Records which mediation adapter served the ad, when it loaded and the "loaded"
                // state, then hides the ad-free view so the banner shows.
                log.entry("onAdLoaded");
                super.onAdLoaded();
                BTCrashKeys.adNetwork(
                    adView != null && adView.getResponseInfo() != null
                        ? adView.getResponseInfo().getMediationAdapterClassName()
                        : null
                );
                BTCrashKeys.adLoadedAt(System.currentTimeMillis());
                BTCrashKeys.adState("loaded");
                adFreeView.setClickable(false);
                adFreeView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireActivity throws if the fragment is not attached. The consent check starts here,
        // after onCreateView, so adView already exists by the time loading begins.
        Activity activity = requireActivity();
        checkConsent(activity);
    }

    /**
     * Request UMP consent, load the form if required, then initialize the SDK.
     */
    private void checkConsent(Activity act) {
        log.entry("checkConsent");
        // Every time the view is created, the consent status is requested again, with users marked
        // as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(act);
        // Consent does not gate ads. After the form is dismissed, with or without an error, and
        // also when the update itself fails, the flow still reaches loadAdEngine.
        consentInformation.requestConsentInfoUpdate(
                act,
                params,
            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public void onConsentInfoUpdateSuccess() {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(act, new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(@Nullable FormError formError) {
                            log.entry("onConsentFormDismissed");
                            if (formError != null) {
                                // Consent has issues, no need to show a message to the user.
                                log.error("checkConsent load UMP form error: " + formError.getMessage());
                            }

                            // Now initialize the ad SDKs.
                            loadAdEngine(act);
                        }
                    });

                }
            }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                @Override
                public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                    // The engine is still loaded when the consent update fails.
                    log.error("checkConsent onConsentInfoUpdateFailure " + formError.getMessage());
                    loadAdEngine(act);
                }
            });

    }

    private void loadAdEngine(Activity act) {
        // MobileFuse privacy settings and init run on every call, before the adEngineReady
        // shortcut; its callbacks only log.
        log.entry("loadAdEngine");

        MobileFusePrivacyPreferences privacyPrefs = new MobileFusePrivacyPreferences.Builder()
                .setSubjectToCoppa(false)
                .build();
        MobileFuse.setPrivacyPreferences(privacyPrefs);
        MobileFuse.init(new SdkInitListener() {
            @Override
            public void onInitSuccess() {
                log.info("admob MobileFuse init success");
            }
            @Override
            public void onInitError() {
                log.info("admob MobileFuse init error");
            }
        });

        // This shortcut relies on adEngineReady having been set by a Mobile Ads initialization
        // callback earlier in the process.
        if (adEngineReady) {
            // Engine already initialized earlier in this process; the init
            // callback won't fire again, so load now.
            loadAd();
            return;
        }

        Config smaatoConfig = Config.builder()
                .setHttpsOnly(true) // allows only secure traffic
                .build();
        // The application, its context and a main-looper handler are captured here so the
        // background thread does not need the activity.
        Application app = act.getApplication();

        Context actContext = act.getApplicationContext();
        // Posts back to the main thread for AdView.loadAd().
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Run the SDK initialization off the main thread.
        new Thread(() -> {
            log.info("admob engine init on " + Thread.currentThread().getName());
            // Smaato is initialized only when the activity still has an application.
            if (app != null) SmaatoSdk.init(app, smaatoConfig, "SMAATO_PUBLISHER_ID");

            // The completion callback sets the shared flag first, so other fragments take the fast
            // path. It then posts to the main thread, because loadAd touches the view.
            MobileAds.initialize(actContext, initializationStatus -> {
                adEngineReady = true;
                log.info("admob initialized");
                mainHandler.post(() -> {
                    // The view may have been destroyed while initialization ran, for example
                    // through onDestroyView or onLowMemory. In that case nothing is loaded.
                    if (adView == null) {
                        log.info("admob initialized after the ad view was destroyed");
                        return;
                    }
                    loadAd();
                });
            });
        }, "admob-init").start();
    }

    private void loadAd() {
        log.entry("loadAd");
        if (adView == null) {
            log.error("loadAd with adView == null");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // The state is set to "loading" before the request; the listener later moves it to
        // "loaded" or "failed".
        BTCrashKeys.adState("loading");
        adView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded only while an AdView exists, and the paused crash key
        // tracks them.
        if (adView != null) {
            adView.resume();
            BTCrashKeys.adPaused(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
            BTCrashKeys.adPaused(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The AdView is destroyed with the view, which also makes any later initialization
        // callback skip loading.
        destroyAdView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        log.warn("onLowMemory, destroying adView to free memory");
        // After this the banner stays gone until onCreateView builds a new AdView; later loadAd
        // calls hit the null guard.
        destroyAdView();
    }

    private void destroyAdView() {
        // The null check makes repeated calls harmless. The crash keys are reset to "none", 0 and
        // "destroyed".
        if (adView != null) {
            adView.destroy();
            adView = null;
            BTCrashKeys.adNetwork("none");
            BTCrashKeys.adLoadedAt(0L);
            BTCrashKeys.adState("destroyed");
        }
    }

    private AdSize getAdSize() {
        log.entry("getAdSize");
        Activity activity = getActivity();
        // Falls back to the fixed BANNER size when the fragment has no activity.
        if (activity == null) return AdSize.BANNER;

        int widthPixels;
        // From API 30 the current window bounds are used; older versions read the default display
        // metrics.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            widthPixels = activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            widthPixels = displayMetrics.widthPixels;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        // The width is converted from pixels to dp and truncated. Example: 1080 px at density
        // 2.625 is 411.43, so 411 dp is passed to the adaptive size call.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    @SuppressWarnings("unused")
    public void unloadAd() {
        // The view is paused before it is destroyed.
        if (adView != null) adView.pause();
        destroyAdView();
    }
}
