/*
 * Runs the settings list. A RecyclerView adapter renders the rows and reports taps as
 * SettingItemType values, and click() routes each one either to the host through MainActions or to
 * a local handler that opens an email, share, store or web intent. While resumed, the fragment
 * binds to BTDatabaseService. Exports need that binding; they run asynchronously with the UI
 * locked and then send the result as an email attachment through a FileProvider URI. Each resume
 * also logs a screen view, signals the host that the page loaded, and requests a consent info
 * update that redraws the list.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.MainActions.MainActionsType;
import com.pelromex.babytracker_android.component.SettingsActivityAdapter4;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.URLUtility;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SettingsActivity4 extends Fragment implements ServiceConnection {

	static final XLogger log = XLoggerFactory.getXLogger(SettingsActivity4.class);
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Row kinds the adapter reports on tap. The names ending in Head have no case in click(), so
     * tapping them does nothing.
     */
    public enum SettingItemType {
    	PreferencesHead,
    	Preferences,
    	BackupHead,
    	DataBackup,
    	Sync,
    	ExportHead,
    	ExportDataClone,
    	ExportCSV,
    	SupportHead,
    	IconLegend,
    	FAQ,
    	EmailSupport,
        PrivacyOptions,
    	RateHead,
    	RateUS,
    	ShareWithFriend,
    	LikeUS,
    	VersionHead,
    	About,
    	ExplorePlus,
    	Upgrade
    }
    
    private SettingsActivityAdapter4 adapter;
    /**
     * Cached so that values set before onCreateView, while adapter is still null, reach the
     * adapter once it is built.
     */
    private boolean purchaseReady = false;
    private String price;

    /**
     * Stores the value and forwards it at once if the list already exists; otherwise onCreateView
     * applies it.
     */
    public void setPrice(String price) {
        this.price = price;
        if (adapter != null) {
            adapter.setPrice(price);
        }
    }

    public void setPurchaseReady(boolean purchaseReady) {
        this.purchaseReady = purchaseReady;
        if (adapter != null) {
            adapter.setPurchaseReady(purchaseReady);
        }
    }

    /**
     * Set only in onServiceConnected and cleared on disconnect and on each resume. The export
     * handlers return without doing anything while it is null.
     */
    private BTDatabaseService dbService = null;

    @Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		log.entry("onCreateView");
        View view = inflater.inflate(R.layout.settings_activity4, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());

        RecyclerView recyclerView = view.findViewById(R.id.settings_list);
        adapter = new SettingsActivityAdapter4(view.getContext());
        // Row taps reported by the adapter go to click(), which ignores them once the fragment is
        // detached.
        adapter.callback = new SettingsActivityAdapter4.ItemCallback() {
            @Override
            public void clickOnItem(SettingItemType item) {
                click(item);
            }
        };
        // Applies values that arrived through setPrice or setPurchaseReady before the view
        // existed.
        adapter.setPrice(price);
        adapter.setPurchaseReady(purchaseReady);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);

        Button ok = view.findViewById(R.id.input_ok);
		// Returns via the host only while attached; a click after detaching is dropped.
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if(activity == null){
					return;
				}
				((MainActions)activity).onMainActions(MainActionsType.MainActionsTypeInputBack, null);
			}
		});
        
		return view;
	}

    public void onResume() {
    	super.onResume();
		log.entry("onResume");

        Bundle bundle = new Bundle();
        // A screen view is logged on every resume, not only on first creation.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        Activity activity = getActivity();
        if(activity != null) {
            ((MainActions)activity).onMainActions(MainActionsType.MainActionsTypePageLoaded, null);
        }

        // Cleared before rebinding, so no service reference from an earlier binding is used until
        // onServiceConnected supplies a new one.
        dbService = null;

        if (activity != null) {
            Intent intent = new Intent(activity, BTDatabaseService.class);
            // BIND_AUTO_CREATE starts the service if needed. The connection is released in
            // onPause, so the binding lasts only while the fragment is resumed.
            activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } else {
            log.error("no activity");
        }


        if (activity != null) {
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            // Requests are sent with the under-age tag off. On success the list is redrawn; on
            // failure the error callback does nothing and the old rows stay.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
            consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                },
                (FormError error) -> {
                });

        }

    }

    public void onPause() {
        log.entry("onPause");
        Activity activity = getActivity();
        if(activity != null) {
            // Unbinds before the superclass pause, pairing with the bind made in onResume.
            activity.unbindService(this);
        }

    	super.onPause();
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        log.entry("onServiceConnected");

        // The binder is taken to be the service's DatabaseBinder; the cast fails for any other
        // binder type.
        BTDatabaseService.DatabaseBinder binder = (BTDatabaseService.DatabaseBinder)service;
        dbService = binder.getService();
    }

    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");

        dbService = null;
    }

    /**
     * Each case either asks the host to navigate with a MainActionsType or calls a local handler.
     * Types without a case, such as the headers, pass through the switch with no effect.
     */
    private void click(SettingItemType item){
        log.entry("onClick");
        Activity activity = getActivity();
        if(activity == null){
            return;
        }
        switch (item) {
            case Preferences:
                ((MainActions) activity).onMainActions(MainActionsType.MainActionsTypePreferences, null);
                break;
            case DataBackup:
                Configuration config = SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration();
                // With no cloud backend chosen yet, the user is sent to pick one first; otherwise
                // they go straight to the backup screen.
                if (config.getCloudType() == Configuration.CloudBackendType.CloudBackendTypeNone) {
                    ((MainActions) activity).onMainActions(MainActionsType.MainActionsTypeSettingsBackupCloudSelect, null);
                } else {
                    ((MainActions) activity).onMainActions(MainActionsType.MainActionsTypeSettingsBackup, null);
                }
                break;
            case Sync:
                Configuration config2 = SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration();
                // The login screen is reached with false passed as its argument, while the info
                // screen gets null.
                if (config2.isSync()) {
                    // sync info screen
                    ((MainActions) activity).onMainActions(MainActionsType.MainActionsTypeSyncSyncInfo, null);
                } else {
                    // sync login screen
                    ((MainActions) activity).onMainActions(MainActionsType.MainActionsTypeSyncLogin, false);
                }
                break;
            case ExportDataClone:
                onDataClone();
                break;
            case ExportCSV:
                onCSV();
                break;
            case FAQ:
                onFAQ();
                break;
            case EmailSupport:
                onEmailSupport();
                break;
            case PrivacyOptions:
                // The form's completion callback ignores any error.
                UserMessagingPlatform.showPrivacyOptionsForm(activity, (FormError formError) -> {
                });
                break;
            case RateUS:
                onRateUs();
                break;
            case ShareWithFriend:
                onShareFriend();
                break;
            case LikeUS:
                onLikeUS();
                break;
            case IconLegend:
                ((MainActions) activity).onMainActions(MainActionsType.MainActionsTypeSettingsIconLegend, null);
                break;
            case About:
                ((MainActions) activity).onMainActions(MainActionsType.MainActionsTypeSettingsAbout, null);
                break;
            case Upgrade:
                onBuyClick();
                break;
            case ExplorePlus:
                // Trial users are tagged with source "settings" and others with
                // "settings_full_version", so the paywall receives where it was opened from.
                Configuration config3 = SingletoneHolder.getInstance(getContext()).getConfiguration();
                String source = "settings_full_version";
                if (config3.isTrialVersion()) {
                    source = "settings";
                }
                ((MainActions) activity).onMainActions(MainActionsType.MainActionsTypeWhatsNextPaywall, source);
                break;
        }
    }

    /**
     * Exports a CSV through the bound service. The UI is locked before the async call and unlocked
     * first thing in the callback, so every callback outcome releases it. A nonzero resultCode, a
     * null file, a detached fragment or a failed copy to the public folder ends silently;
     * otherwise the copy is shared as an email attachment.
     */
    private void onCSV(){
    	log.entry("onCSV");

        if(dbService == null){
            return;
        }

        lockUI(true);
    	dbService.exportCSVAsync(new DatabaseCallback() {

			public void DatabaseDone(DatabaseResult result) {
				lockUI(false);
				Activity activity = getActivity();
		    	if(activity == null || result.resultCode != 0){
		    		return;
		    	}
		    	
	    		File file = (File)result.resultValue;
	    		if(file == null){
	    			return;
	    		}
	
	    		File destinationFile = URLUtility.copyToPublicFolder(activity.getApplicationContext(), file);
	    		if(destinationFile == null) {
	    			return;
	    		}
	    		
	    		// The file is exposed through the FileProvider authority, which has to match the
	    		// provider declared for the app, so the receiving mail app can read it.
	    		Uri uri = FileProvider.getUriForFile(activity, "com.pelromex.babytracker_android.provider", destinationFile);
		        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		        emailIntent.setType("message/rfc822");
		        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Baby Tracker CSV Export");
		        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		        // The body notes when the export was made, as "on <date> at <time>" formatted by
		        // BTDateTime.
		        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "on "
						+ BTDateTime.shortStringForDateOnly(activity.getApplicationContext(), new Date()) + " at "
						+ BTDateTime.shortStringForTimeOnly(activity.getApplicationContext(), new Date()) + "\n\n");
		        startActivity(emailIntent);
			}
    	}, null);
    }
    
    /**
     * Same flow as onCSV for the data clone, except that failures after the fragment check show an
     * unexpected-error alert instead of ending silently.
     */
    private void onDataClone() {
        log.entry("onDataClone");
        
        if(dbService == null){
            return;
        }

        lockUI(true);
        dbService.exportDataCloneAsync(new DatabaseCallback() {
			public void DatabaseDone(DatabaseResult result) {
				lockUI(false);
				Activity activity = getActivity();
			if (activity == null) {
			    return;
			}

				if (result.resultCode == 0) {
					File file = (File)result.resultValue;

                    File destinationFile = URLUtility.copyToPublicFolder(activity.getApplicationContext(), file);
                    if (destinationFile == null) {
                        Utility.showErrorAlert(activity, R.string.unexpected_error);
                        return;
                    }
                    Uri uri = FileProvider.getUriForFile(getActivity(), "com.pelromex.babytracker_android.provider", destinationFile);

					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Baby Tracker Data Clone");
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
									"on " + BTDateTime.shortStringForDateOnly(activity.getApplicationContext(), new Date()) + " at "
									+ BTDateTime.shortStringForTimeOnly(activity.getApplicationContext(), new Date())
									+ "\n\n");
					startActivity(emailIntent);

				} else {
					Utility.showErrorAlert(activity, R.string.unexpected_error);
				}
			}
    	}, null);
    }
    
    private void onRateUs() {
    	log.entry("onRateUs");
        // Final so the dialog listeners can still use it after this method returns.
        final Activity act = getActivity();
        if(act == null) {
            return;
        }

    	// The positive button opens the store listing; the negative listener does nothing and the
    	// dialog just closes.
    	Utility.showWarringAlert(
    			act, 
    			getString(R.string.love_baby_tracker), 
    			getString(R.string.a_five_star_rating), 
    			getString(R.string.five_stars), 
    			getString(R.string.no_thanks), 
    			new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // With no app to handle the market: scheme, the same listing is opened as
                        // a web page instead.
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + act.getPackageName())));
                        }

        		        // Reached only after one of the two starts succeeds, and then it sets the
        		        // do-not-rate flag in the shared configuration.
        		        SingletoneHolder.getInstance(act.getApplicationContext()).getConfiguration().setDonotRate(true);
					}
				}, 
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				});
    }
        
    /**
     * Zips the files in the log folder into log.zip inside an emptied prepare folder, copies the
     * archive to the public folder and hands it to doEmailSupport. A missing log or prepare folder
     * sends the mail with no attachment. A failed zip or copy does the same, since logPublicFile
     * then stays null.
     */
    private void onEmailSupport() {
    	log.entry("onEmailSupport");

        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

    	File logFolder = URLUtility.getLogFolder(activity.getApplicationContext());
    	if (logFolder == null) {
    		doEmailSupport(null);
    		return;
    	}

		log.info("prepare file list");
    	ArrayList<File> fileList;
        // listFiles returns null when the path is not a readable directory, so an empty list is
        // zipped instead.
        File[] files = logFolder.listFiles();
        if (files != null) {
            fileList = new ArrayList<>(Arrays.asList(files));
        } else {
            log.info("null fileList");
            fileList = new ArrayList<>();
        }

    	File targetFolder = URLUtility.getEmptyLogPrepareFolder(activity.getApplicationContext());
    	if(targetFolder == null){
    		doEmailSupport(null);
    		return;
    	}
		
    	File targetArchiveFile = new File(targetFolder, "log.zip");
    	boolean ok = URLUtility.zipFiles(fileList, targetArchiveFile);
    	File logPublicFile = null;
    	if(ok){
    		logPublicFile = URLUtility.copyToPublicFolder(activity.getApplicationContext(), targetArchiveFile);
    	}
    	doEmailSupport(logPublicFile);
    }
    
    /**
     * Builds the support email to a fixed address. A null attachment only logs an error, and the
     * mail still goes out without a log. The body lists the device name, SDK level and app
     * version, then the date and time.
     */
    private void doEmailSupport(File attachement){
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_SUBJECT, "Baby Tracker Support - Android");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		if(attachement != null) {
			i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.pelromex.babytracker_android.provider", attachement));
		}else {
			log.error("no log to attach");
		}
		String message = "Hardware: " + getDeviceName()
				 + "\nOS version: " + Build.VERSION.SDK_INT
				 + "\nApp version: " + getAppVersion() + "\n";
		
		i.putExtra(Intent.EXTRA_TEXT,
				message + "on " + BTDateTime.shortStringForDateOnly(activity.getApplicationContext(), new Date()) + " at "
						+ BTDateTime.shortStringForTimeOnly(activity.getApplicationContext(), new Date())
						+ "\n\n");
		
		startActivity(i);
    }
    
    /**
     * If the model already starts with the manufacturer, the model is returned alone. For example,
     * manufacturer "Maker" with model "Maker 5" gives "Maker 5", while model "Five" gives "Maker
     * Five".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
          return model;
        } else {
          return manufacturer + " " + model;
        }
    }

    /**
     * Returns versionName, or "0" when the lookup throws, which also happens when the fragment has
     * no activity; the stack trace is logged.
     */
    private String getAppVersion() {
        Activity activity = getActivity();
    	String result = "0";
    	try {
			result = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
	    	StringWriter sw = new StringWriter();
	    	e.printStackTrace(new PrintWriter(sw));
	    	String exceptionAsString = sw.toString();
	    	String logMessage = "";
	    	logMessage += e.getMessage() + "\r\n";
	    	logMessage += exceptionAsString;
	    	log.error(logMessage);
		}
    	return result;
    }
    
    /**
     * Purchase handling is left entirely to the host.
     */
    private void onBuyClick() {
    	log.entry("onBuyClick");

    	FragmentActivity activity = getActivity();
    	if(activity == null){
    		return;
    	}
    	((MainActions)activity).onMainActions(MainActionsType.MainActionsTypePurchase, null);
    }

    private void onFAQ(){
    	log.entry("onFAQ");
    	
    	FragmentActivity activity = getActivity();
    	if(activity == null){
    		return;
    	}
    	((MainActions)activity).onMainActions(MainActionsType.MainActionsTypeFAQs, null);
    }
    
    private void onLikeUS(){
    	log.entry("onLikeUS");
        // Opens a fixed page with ACTION_VIEW, left to whatever app handles the link.
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        facebookIntent.setData(Uri.parse("https://www.facebook.com/example.page"));
        startActivity(facebookIntent);
    }
    
    private void onShareFriend(){
    	log.entry("onShareFriend");
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

	    // The subject comes from a resource, and the body is a format string with the home address
	    // substituted for its placeholder.
	    Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/html");
		share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.wonderful_app_to_track_your_babys_activities));
		String shareMessage = String.format(getString(R.string.we_absolutely_love_the_baby_tracker_app_the_easy_to_use_features_and_functions_were_life_savers_chec), 
				"http://app.example/home");
		
		share.putExtra(Intent.EXTRA_TEXT, shareMessage);
		
		startActivity(share);
    }
    
    /**
     * Asks the host to lock or unlock input. Any exception, such as a null or non-MainActions
     * activity, is logged with its stack trace and not rethrown, so an export callback still
     * continues after unlocking fails.
     */
    private void lockUI(final boolean value){
    	try {
			MainActions activity = (MainActions)getActivity();
			activity.onMainActions(MainActionsType.MainActionsTypeLockUI, value);
		} catch (Exception e) {
	    	StringWriter sw = new StringWriter();
	    	e.printStackTrace(new PrintWriter(sw));
	    	String exceptionAsString = sw.toString();
	    	String logMessage = "";
	    	logMessage += e.getMessage() + "\r\n";
	    	logMessage += exceptionAsString;
	    	log.error(logMessage);
		}
    }

    /**
     * Redraws all rows from the adapter's current data; before onCreateView has built the adapter,
     * it does nothing.
     */
    public void reload() {
        log.entry("reload");

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
