/*
 * Shows and edits one baby's profile as a fragment: name, gender, birth day and time, due day and
 * a movable photo. Changes are saved through a bound database service. The Baby comes from the
 * host activity in onCreate. onResume binds BTDatabaseService and fills the views, and onPause
 * unbinds it, so onSave can only use dbService after onServiceConnected. Date pickers report back
 * through setNewDate with a request tag, and camera or gallery results arrive in onActivityResult
 * and mark the photo as adjusted. beforeReload stashes pending edits in savedBaby, which the next
 * onCreateView takes over.
 */
package com.pelromex.babytracker_android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.BTDayPicker;
import com.pelromex.babytracker_android.component.BTTimePicker;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.component.TouchImageView;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.google_play_bill.IabHelper;
import com.pelromex.babytracker_android.google_play_bill.IabResult;
import com.pelromex.babytracker_android.google_play_bill.Inventory;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.BitmapUtilities;
import com.pelromex.babytracker_android.utility.DownloadCallback;
import com.pelromex.babytracker_android.utility.DownloadTask;
import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The fragment is also its own service connection and the target of its pickers. The host activity
 * is cast without checks to FragmentParamInterface and MainActions, so it must implement both.
 */
public class BabyInfoActivity extends Fragment implements ServiceConnection, DatePickerCallbackInterface, NightModeChangedInterface {
    protected final static XLogger log = XLoggerFactory.getXLogger(BabyInfoActivity.class);

    /**
     * Request codes passed to setTargetFragment. setNewDate uses them to send a picked date to the
     * birth time, birth day or due day.
     */
    final static int BirthTimeTag = 1;
    final static int BirthDayTag = 2;
    final static int DueDayTag = 3;
    /**
     * Fragment-manager tags for the three picker dialogs. beforeReload looks them up by the same
     * literal strings to dismiss an open picker, so the two must stay in step.
     */
    private final String BirthTimeTagStr = "BabyInfoActivityBirthTimeTagStr";
    private final String BirthDayTagStr = "BabyInfoActivityBirthDayTagStr";
    private final String DueDayTagStr = "BabyInfoActivityDueDayTagStr";
    /**
     * Null until onServiceConnected, and reset to null at each onResume before binding. onSave
     * refuses to run while it is null.
     */
    private BTDatabaseService dbService = null;
    /**
     * Profile being edited, taken from the host in onCreate or restored from savedBaby. Every
     * handler returns early while it is null.
     */
    private Baby baby = null;
    //day and time parts of the date of birth
    private Date dobDay = null;
    /**
     * A part is held on its own only while baby has no dob. Once the other part is known,
     * setDobDay or setDobTime merges the two into baby's dob.
     */
    private Date dobTime = null;
    /**
     * Output file handed to the camera app in onCamera. onActivityResult shows it when the capture
     * returns OK.
     */
    private File tmpPhotoFile = null;
    /**
     * The baby stashed in beforeReload. onCreateView takes it over once and clears it.
     */
    private Baby savedBaby = null;
    /**
     * Request codes for startActivityForResult, which onActivityResult uses to tell a camera
     * capture from a gallery pick.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int REQUEST_GET_Gallery = 2;
    /**
     * True once the photo view shows a new, moved or zoomed picture. onSave and beforeReload
     * render and store the view's bitmap only when it is set. onResume skips reloading the stored
     * photo while it is set, so the change on screen is kept.
     */
    private boolean adjustedPhoto = false;
    /**
     * Add mode, set from outside. It shows the sync sign-in row, and after a successful save it
     * sends MainActionsTypeBabyAdded instead of MainActionsTypeInputBack.
     */
    public boolean forceAdd = false;

    /**
     * Parts of the billing public key. onCreateView joins them in the order key1, key4, key3, key2
     * to build the helper.
     */
    private final String key1 = "YOUR_BILLING_PUBLIC_KEY_PART1";
    private final String key2 = "YOUR_BILLING_PUBLIC_KEY_PART2";
    private final String key3 = "YOUR_BILLING_PUBLIC_KEY_PART3";
    private final String key4 = "YOUR_BILLING_PUBLIC_KEY_PART4";
    /**
     * Product id whose ownership in the queried inventory decides between full and trial mode.
     */
    private final String skuFullVersion = "full_version";
    /**
     * Created only when the configuration asks to restore a purchase. It is set to null when setup
     * throws, and disposed in onDestroy.
     */
    private IabHelper purchaseHelper = null;

    /**
     * True between onResume and onPause. The save callback checks it, so a result that arrives
     * after the fragment paused only unlocks the UI.
     */
    protected boolean visible = false;


    /**
     * Takes the baby from the host and resets the split birth parts and any stash. Without an
     * activity it returns early and keeps whatever baby it had.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity a = getActivity();
        if (a == null)
            return;
        // The cast fails with ClassCastException if the host lacks FragmentParamInterface or the
        // parameter is not a Baby.
        baby = (Baby) ((FragmentParamInterface) a).getFragmentParam();
        dobDay = null;
        dobTime = null;
        savedBaby = null;
    }

    /**
     * Builds the form, wires each button to its handler, starts the optional purchase restore, and
     * shows the sync row only in add mode. Field values are filled later, in onResume.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        // Restores edits stashed by beforeReload. adjustedPhoto is cleared because beforeReload
        // already wrote any adjusted bitmap under a new picture name, so onResume can load that
        // file normally.
        if (savedBaby != null) {
            baby = savedBaby;
            savedBaby = null;
            adjustedPhoto = false;
        }
        View view = inflater.inflate(R.layout.activity_baby_info, container, false);

        // The camera and gallery buttons both go through checkPermission, which opens the source
        // only when storage write access is already granted.
        ImageButton ib = (ImageButton) view.findViewById(R.id.BabyInfoIBCamera);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BabyInfoActivity.this.checkPermission(true);
            }
        });
        ib = (ImageButton) view.findViewById(R.id.BabyInfoIBPhoto);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BabyInfoActivity.this.checkPermission(false);
            }
        });
        Button b = (Button) view.findViewById(R.id.BabyInfoBTime);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                log.entry("buttonTime click");
                if (baby == null)
                    return ;
                BabyInfoActivity.this.showTimeWheel();
            }
        });
        b = (Button) view.findViewById(R.id.BabyInfoBDay);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                log.entry("buttonDOB click");
                if (baby == null)
                    return;
                BabyInfoActivity.this.showDOBWheel();
            }
        });
        b = (Button) view.findViewById(R.id.BabyInfoBDue);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                log.entry("buttonDue click");
                if (baby == null)
                    return ;
                BabyInfoActivity.this.showDueWheel();
            }
        });
        ib = (ImageButton) view.findViewById(R.id.BabyInfoTitleIBOK);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BabyInfoActivity.log.entry("buttonOK click");
                if (baby == null) {
                    return;
                }
                BabyInfoActivity.this.onSave();
            }
        });
        ib = (ImageButton) view.findViewById(R.id.DayIBDelete);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                log.entry("buttonDayClear click");
                if (baby == null)
                    return;
                // Clearing the day or the time also clears baby's whole dob. See setDobDay and
                // setDobTime for which part survives.
                BabyInfoActivity.this.setDobDay(null);
                BabyInfoActivity.this.showDob();
            }
        });
        ib = (ImageButton) view.findViewById(R.id.TimeIBDeleteBabyInfo);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                log.entry("buttonTimeClear click");
                if (baby == null)
                    return;
                BabyInfoActivity.this.setDobTime(null);
                BabyInfoActivity.this.showDob();
            }
        });
        ib = (ImageButton) view.findViewById(R.id.DueIBDelete);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                log.entry("buttonDueClear click");
                if (baby == null)
                    return ;
                baby.setDueDay(null);
                BabyInfoActivity.this.showDueDay();
            }
        });

        // Any pan or zoom counts as an adjustment only when the baby already has a stored picture
        // name. Moving an empty view marks nothing.
        TouchImageView v = (TouchImageView) view.findViewById(R.id.BabyInfoPhoto);
        v.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                if (baby == null)
                    return ;
                if (baby.getPictureName() != null && baby.getPictureName().length() > 0)
                    adjustedPhoto = true;
            }
        });


        // Touching anywhere outside an edit field closes the soft keyboard.
        setupTouchHideKeyboard(view);
        // Purchase restore runs only while the configuration flag is set. updateFeatures clears
        // the flag after a successful query, so the restore is tried again on later views until
        // one query succeeds.
        if (BabyTrackerApplication.getInstance().getConfiguration().isRestorePurchase()) {
            try {
                // The constructor and startSetup may throw. Any exception is caught below and
                // leaves purchaseHelper null, which onPurchaseHelperReady and onDestroy both
                // check.
                purchaseHelper = new IabHelper(view.getContext(), key1 + key4 + key3 + key2);
                purchaseHelper.enableDebugLogging(true, "purchaseHelper");
                purchaseHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            log.error("onIabSetupFinished failed");
                        } else {
                            onPurchaseHelperReady();
                        }
                    }
                });
            } catch (Exception e) {
                log.error("can't create purchase handler");
                if (purchaseHelper != null)
                    purchaseHelper.dispose();
                purchaseHelper = null;
            }
        }

        // The sync row is visible only when adding a baby. Its sign-in text hands off to onSignIn.
        LinearLayout layout = view.findViewById(R.id.LLSync);
        if (forceAdd) {
            layout.setVisibility(View.VISIBLE);
            TextView tv = view.findViewById(R.id.tvSignIn);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSignIn();
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Releases the billing helper. Setting the field to null keeps a late setup callback from
     * querying a disposed helper.
     */
    public void onDestroy() {
        super.onDestroy();
        if (purchaseHelper != null) {
            purchaseHelper.dispose();
            purchaseHelper = null;
        }
    }

    /**
     * Called after billing setup succeeds. It queries owned items and maps the result to full or
     * trial mode.
     */
    private void onPurchaseHelperReady() {
        log.entry("onPurchaseHelperReady");
        if (purchaseHelper == null)
            return;
        purchaseHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // Both branches require a successful query, so a failed query changes nothing and
                // leaves the restore flag set.
                if (result.isSuccess() && inventory.hasPurchase(skuFullVersion)) {
                    updateFeatures(true);
                } else if (result.isSuccess() && !inventory.hasPurchase(skuFullVersion)) {
                    updateFeatures(false);
                }
            }
        });
    }

    /**
     * Records trial mode as the inverse of fullVersion and clears the restore flag. Only the full
     * version asks the host to hide ads. The trial case sends the host nothing.
     */
    private void updateFeatures(boolean fullVersion) {
        //Hide ads
        if (fullVersion) {
            Activity a = getActivity();
            if (a != null)
                ((MainActions) a).onMainActions(MainActions.MainActionsType.MainActionsTypeHideAd, null);
        }
        BabyTrackerApplication.getInstance().getConfiguration().setTrialVersion(!fullVersion);
        BabyTrackerApplication.getInstance().getConfiguration().setRestorePurchase(false);
    }

    /**
     * Walks the view tree depth first and gives every view except EditText a touch listener that
     * hides the keyboard. The listener returns false, so the touch still reaches the view's own
     * handling. A view holds one touch listener, so this replaces any listener set on it earlier.
     */
    private void setupTouchHideKeyboard(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchHideKeyboard(innerView);
            }
        }
    }

    /**
     * Hides the keyboard of whichever view holds focus. Nothing happens when there is no activity
     * or no focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Opens the day picker at the current due day, or at now when none is set. Because this
     * fragment is the target, the picker reports back through setNewDate with DueDayTag.
     */
    private void showDueWheel() {
        log.entry("showDueWheel");
        if (baby == null)
            return ;
        FragmentManager fm = getFragmentManager();
        if (fm == null)
            return;
        BTDayPicker bsp = new BTDayPicker();
        Bundle b = new Bundle();
        Date m = baby.getDueDay();
        if (m == null)
            m = new Date();
        // The start date is passed as epoch milliseconds under the picker's own argument key.
        b.putLong(BTDayPicker.DatePickerInitDateKey, m.getTime());
        bsp.setArguments(b);
        bsp.setTargetFragment(this, DueDayTag);
        bsp.show(fm, DueDayTagStr);
    }

    /**
     * Starts from getDobDay, which gives the full dob when one exists, otherwise the day picked
     * alone, otherwise now.
     */
    private void showDOBWheel() {
        log.entry("showDOBWheel");
        if (baby == null)
            return ;
        FragmentManager fm = getFragmentManager();
        if (fm == null)
            return;
        BTDayPicker bsp = new BTDayPicker();
        Bundle b = new Bundle();
        Date m = getDobDay();
        if (m == null)
            m = new Date();
        b.putLong(BTDayPicker.DatePickerInitDateKey, m.getTime());
        bsp.setArguments(b);
        bsp.setTargetFragment(this, BirthDayTag);
        bsp.show(fm, BirthDayTagStr);
    }

    /**
     * Starts from getDobTime, which gives the full dob when one exists, otherwise the time picked
     * alone, otherwise now. The value goes in under the literal key TimePickerInitDateKey.
     */
    private void showTimeWheel() {
        log.entry("showTimeWheel");
        if (baby == null)
            return ;
        FragmentManager fm = getFragmentManager();
        if (fm == null)
            return;
        BTTimePicker bsp = new BTTimePicker();
        Bundle b = new Bundle();
        Date m = getDobTime();
        if (m == null)
            m = new Date();
        b.putLong("TimePickerInitDateKey", m.getTime());
        bsp.setArguments(b);
        bsp.setTargetFragment(this, BirthTimeTag);
        bsp.show(fm, BirthTimeTagStr);
    }

    /**
     * Reports the page as loaded, binds the database service, disables the camera button when the
     * device has no camera feature, and fills every field from baby.
     */
    public void onResume() {
        super.onResume();
        log.entry("onResume");
        Activity a = getActivity();
        if (a != null)
            ((MainActions) a).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);

        visible = true;
        // Cleared before binding, so onSave waits for the new connection instead of using a
        // reference kept from before onPause.
        dbService = null;
        if (a != null) {
            a.bindService(new Intent(a, BTDatabaseService.class), this, Context.BIND_AUTO_CREATE);
        } else {
            log.error("no activity");
        }

        //Disable the camera button if there is no camera hardware
        if (a != null && !a.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            ImageButton ib = (ImageButton) a.findViewById(R.id.BabyInfoIBCamera);
            ib.setEnabled(false);
        }

        if (baby != null) {
            // The stored photo is reloaded only when no adjustment is pending. A camera result,
            // handled before this resume, therefore stays on screen.
            if (!adjustedPhoto)
                showBabyPhoto(baby.getPictureFile(getActivity()), false);
            showName();
            showDob();
            showDueDay();
            showGender();
        }
    }

    /**
     * Unbinding pairs with the bind in onResume. A normal unbind does not call
     * onServiceDisconnected, so dbService keeps its reference until onResume resets it.
     */
    public void onPause() {
        log.entry("onPause");
        visible = false;
        Activity a = getActivity();
        if (a != null)
            a.unbindService(this);
        super.onPause();
    }

    /**
     * The binder must be BTDatabaseService.DatabaseBinder. From here on, onSave can save.
     */
    public void onServiceConnected(ComponentName cn, IBinder b) {
        log.entry("onServiceConnected");
        BTDatabaseService.DatabaseBinder l = (BTDatabaseService.DatabaseBinder) b;
        dbService = l.getService();
    }

    /**
     * Called when the service connection is lost. onSave then refuses until the service connects
     * again.
     */
    public void onServiceDisconnected(ComponentName componentName) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    /**
     * A camera result carries no data because the image is already written to tmpPhotoFile. A
     * gallery result carries the picked content Uri, which processPhoto copies. Cancelled results
     * and unknown codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            BabyInfoActivity.log.entry("onActivityResult REQUEST_TAKE_PHOTO");
            if (tmpPhotoFile != null) {
                showBabyPhoto(tmpPhotoFile, true);
                adjustedPhoto = true;
            }
        } else if (requestCode == REQUEST_GET_Gallery && resultCode == Activity.RESULT_OK && data != null) {
            BabyInfoActivity.log.entry("onActivityResult REQUEST_GET_Gallery");
            final Activity a = getActivity();
            if (a == null)
                return ;
            photoUri = data.getData();
            // Runs processPhoto on a later turn of the main thread instead of inside this result
            // callback.
            Handler handler = new Handler(a.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BabyInfoActivity.this.processPhoto();
                }
            });
        }
    }

    /**
     * Content Uri picked from the gallery, kept until processPhoto reads it.
     */
    private Uri photoUri = null;

    /**
     * Copies the picked image to a file through DownloadTask on a new thread, and locks the UI
     * while it runs. The callback shows the file, marks the photo adjusted and unlocks. A null
     * file only unlocks.
     */
    private void processPhoto() {
        log.entry("processPhoto");
        if (photoUri == null)
            return ;
        FragmentActivity a = getActivity();
        if (a == null)
            return ;
        DownloadTask downloader = new DownloadTask(a, photoUri, new DownloadCallback() {
            @Override
            public void callback(File f) {
                if (f != null) {
                    showBabyPhoto(f, false);
                    adjustedPhoto = true;
                }
                lockUI(false);
            }
        });
        Thread th = new Thread(downloader);
        th.start();
        lockUI(true);
    }

    /**
     * Asks the host to lock or unlock input. Any failure, such as a null activity once the
     * fragment is detached, is logged with its stack trace instead of thrown.
     */
    private void lockUI(boolean lock) {
        try {
            ((MainActions) getActivity()).onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, lock);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString(); // stack trace as a string
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
        }
    }

    /**
     * Loads the file into the movable photo view, then dims both photo buttons and shows the note
     * once a picture is present. fromCamera is passed through to loadImageFile. A null baby, file
     * or activity does nothing.
     */
    private void showBabyPhoto(File photoFile, boolean fromCamera) {
        log.entry("showBabyPhoto");
        if (baby == null)
            return ;
        if (photoFile == null)
            return ;
        Activity a = getActivity();
        if (a == null)
            return;

        TouchImageView iv = (TouchImageView) a.findViewById(R.id.BabyInfoPhoto);
        iv.loadImageFile(photoFile, fromCamera);

        //Dim photo buttons
        ImageButton ib = (ImageButton) a.findViewById(R.id.BabyInfoIBCamera);
        ib.setAlpha(.3f);
        ib = (ImageButton) a.findViewById(R.id.BabyInfoIBPhoto);
        ib.setAlpha(.3f);
        TextView tv = (TextView) a.findViewById(R.id.BabyInfoPhotoTVNote);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Picker callback. DueDayTag sets the due day directly, and the two birth tags each update one
     * part of the dob before both dob buttons are redrawn. Any other tag only redraws the dob.
     */
    public void setNewDate(Date d, int tag) {
        log.entry("setNewDate");
        if (baby == null)
            return ;
        if (tag == DueDayTag) {
            baby.setDueDay(d);
            showDueDay();
        } else {
            if (tag == BirthDayTag) {
                setDobDay(d);
            } else if (tag == BirthTimeTag) {
                setDobTime(d);
            }
            showDob();
        }
    }

    /**
     * Returns baby's full dob when it exists, otherwise the day picked alone. Once a dob is set,
     * this getter and getDobTime return the same Date, and each button formats only its own part.
     */
    private Date getDobDay() {
        log.entry("getDobDay");
        if (baby == null || baby.getDob() == null)
            return dobDay;
        return baby.getDob();
    }

    /**
     * Keeps a picked day on its own until a time is also known, then merges the two into baby's
     * dob. Example: with no dob and dobTime holding 14:30, picking a day sets dob to
     * mergeDayandTime of that day and 14:30. When a dob already exists, the picked date replaces
     * it as given. Passing null drops the whole dob and the day part, but any dobTime stays.
     */
    private void setDobDay(Date d) {
        log.entry("setDobDay");
        if (baby == null)
            return ;
        if (d == null) {
            baby.setDob(null);
            dobDay = null;
        } else if (baby.getDob() == null && dobTime == null) {
            dobDay = new Date(d.getTime());
        } else if (baby.getDob() == null) {
            Date nd = BTDateTime.mergeDayandTime(d, dobTime);
            baby.setDob(nd);
            dobDay = new Date(nd.getTime());
        } else if (dobTime == null) {
            baby.setDob(d);
            dobDay = new Date(d.getTime());
        } else {
            baby.setDob(d);
            dobDay = new Date(d.getTime());
        }
    }

    /**
     * Returns baby's full dob when it exists, otherwise the time picked alone, otherwise null.
     */
    private Date getDobTime() {
        log.entry("getDobTime");
        if (baby == null || baby.getDob() == null)
            return dobTime;
        return baby.getDob();
    }

    /**
     * Mirrors setDobDay with the roles swapped. A time alone is held in dobTime, and a time with a
     * day already held is merged into dob. Passing null drops the whole dob and the time part, but
     * keeps dobDay.
     */
    private void setDobTime(Date d) {
        log.entry("setDobTime");
        if (baby == null)
            return ;
        if (d == null) {
            baby.setDob(null);
            dobTime = null;
        } else if (baby.getDob() == null && dobDay == null) {
            dobTime = new Date(d.getTime());
        } else if (baby.getDob() == null) {
            Date nd = BTDateTime.mergeDayandTime(dobDay, d);
            baby.setDob(nd);
            dobTime = new Date(nd.getTime());
        } else if (dobDay == null) {
            baby.setDob(d);
            dobTime = new Date(d.getTime());
        } else {
            baby.setDob(d);
            dobTime = new Date(d.getTime());
        }
    }

    /**
     * Fills the name field only while it is empty, so text typed before a resume or reload is not
     * overwritten by the stored name.
     */
    private void showName() {
        log.entry("showName");
        if (baby == null)
            return ;
        Activity a = getActivity();
        if (a == null)
            return ;
        EditText et = (EditText) a.findViewById(R.id.BabyInfoETName);
        String s = et.getText().toString();
        if (s == null || s.length() == 0) {
            if (baby != null && baby.getName() != null)
                et.setText(baby.getName());
        }
    }

    /**
     * Fills the day and time buttons from the getters and shows each clear button only when its
     * part has a value. A missing part shows blank text and hides its clear button.
     */
    private void showDob() {
        log.entry("showDob");
        if (baby == null)
            return ;
        Activity a = getActivity();
        if (a == null)
            return ;
        Button b = (Button) a.findViewById(R.id.BabyInfoBDay);
        ImageButton ib = (ImageButton) a.findViewById(R.id.DayIBDelete);

        Button t = (Button) a.findViewById(R.id.BabyInfoBTime);
        ImageButton it = (ImageButton) a.findViewById(R.id.TimeIBDeleteBabyInfo);

        Date d = getDobDay();
        if (d == null) {
            b.setText("");
            ib.setVisibility(View.GONE);
        } else {
            b.setText(BTDateTime.shortStringForDateOnly(getActivity(), d));
            ib.setVisibility(View.VISIBLE);
        }

        Date dt = getDobTime();
        if (dt == null) {
            t.setText("");
            it.setVisibility(View.GONE);
        } else {
            t.setText(BTDateTime.shortStringForTimeOnly(getActivity(), dt));
            it.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern for the due day: formatted date plus a visible clear button, or blank text with
     * the clear button hidden.
     */
    private void showDueDay() {
        log.entry("showDueDay");
        if (baby == null)
            return ;
        Activity a = getActivity();
        if (a == null)
            return ;

        Button b = (Button) a.findViewById(R.id.BabyInfoBDue);
        ImageButton ib = (ImageButton) a.findViewById(R.id.DueIBDelete);

        if (baby.getDueDay() == null) {
            b.setText("");
            ib.setVisibility(View.GONE);
        } else {
            b.setText(BTDateTime.shortStringForDateOnly(getActivity(), baby.getDueDay()));
            ib.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks boy or girl from baby.isGender(), where true means boy, matching onSave. This happens
     * only when baby has a birth day. Otherwise the choice is cleared, so onSave will ask for it.
     */
    private void showGender() {
        log.entry("showGender");
        if (baby == null)
            return ;
        Activity a = getActivity();
        if (a == null)
            return ;

        RadioGroup rg = (RadioGroup) a.findViewById(R.id.BabyInfoRG);
        if (baby.getBirthDay() != null) {
            int id = baby.isGender() ? R.id.BabyInfoRBBoy : R.id.BabyInfoRBGirl;
            rg.check(id);
        } else {
            rg.clearCheck();
        }
    }

    /**
     * Needs a bound service, a baby and an activity. It validates name, gender and birth day in
     * that order and stops at the first missing one with an error dialog. Then it stores any
     * adjusted photo and starts the asynchronous save.
     */
    private void onSave() {
        log.entry("onSave");
        if (dbService == null) {
            log.error("dbserver not ready");
            return ;
        }
        if (baby == null)
            return ;
        final Activity a = getActivity();
        if (a == null)
            return ;
        EditText et = (EditText) a.findViewById(R.id.BabyInfoETName);
        // The field is written into baby before validation, so an empty name is kept in baby even
        // when the save stops here.
        baby.setName(et.getText().toString());
        if (baby.getName().length() == 0) {
            final AlertDialog ad = new AlertDialog.Builder(a)
                    .setCancelable(true)
                    .setMessage(R.string.what_is_babys_name)
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
            return ;
        }
        RadioGroup rg = (RadioGroup) a.findViewById(R.id.BabyInfoRG);
        int id = rg.getCheckedRadioButtonId();
        // -1 is RadioGroup's value for no checked button.
        if (id == -1) {
            AlertDialog ad = new AlertDialog.Builder(a)
                    .setCancelable(true)
                    .setMessage(R.string.is_it_a_boy_or_girl)
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
            return ;
        }
        baby.setGender(id == R.id.BabyInfoRBBoy);
        // A missing birth day blocks the save with its own message. The gender set just above
        // stays in baby.
        if (baby.getBirthDay() == null) {
            AlertDialog ad = new AlertDialog.Builder(a)
                    .setCancelable(true)
                    .setMessage(R.string.when_was_baby_born)
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
            return ;
        }
        // Renders the view's current crop to a bitmap and writes it under a new random picture
        // name, so the previous picture file is not overwritten. pf is read before the rename, so
        // it still names the old landscape file. That file is copied to the new landscape name,
        // or, when it does not exist, the new picture is copied there instead.
        if (adjustedPhoto) {
            TouchImageView iv = (TouchImageView) a.findViewById(R.id.BabyInfoPhoto);
            Bitmap bitmap = BitmapUtilities.getBitmapFromView(iv);
            File pf = baby.getPictureLandscapeFile(getActivity());
            baby.setPictureName(UUID.randomUUID().toString());
            File f = baby.getPictureFile(getActivity());
            if (f != null) {
                boolean success = BitmapUtilities.writeBitmapToFile(bitmap, f);
                log.debug("photo write return: {}", success);
            }

            if (pf.exists() && pf.isFile()) {
                URLUtility.copyFile(pf, baby.getPictureLandscapeFile(getActivity()));
            } else {
                URLUtility.copyFile(f, baby.getPictureLandscapeFile(getActivity()));
            }
        }

        // The UI stays locked until onSaveCallback. If the fragment is hidden first, the callback
        // only unlocks the UI and returns early.
        lockUI(true);
        dbService.saveBabyAsync(baby, new DatabaseCallback() {
            public void DatabaseDone(DatabaseResult result) {
                if (!visible) {
                    lockUI(false);
                    return ;
                }
                onSaveCallback(result);
            }
        }, null);
    }

    /**
     * Unlocks first, so every outcome leaves input usable. Result code 0 means success: the baby
     * becomes the current one, and the host is told either that a baby was added (add mode) or to
     * go back. Any other code shows an error dialog whose format string receives the name twice.
     */
    private void onSaveCallback(DatabaseResult result) {
        log.entry("onSaveCallback");

        lockUI(false);
        Activity a = getActivity();
        if (a == null)
            return;
        if (result.resultCode == 0) {
            BabyTrackerApplication.getInstance().getConfiguration().setCurrentBabyID(baby.getObjectID());
            MainActions mainActions = (MainActions) a;
            if (forceAdd) {
                mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeBabyAdded, null);
            } else {
                mainActions.onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            }
        } else {
            AlertDialog ad = new AlertDialog.Builder(a)
                    .setCancelable(true)
                    .setMessage(String.format(getString(R.string.cannot_add_baby_profile_for_you_may_already_have_one_for), baby.getName(), baby.getName()))
                    .setTitle(R.string.Error)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks the host to start the sync sign-in, passing true as the action's argument.
     */
    private void onSignIn() {
        log.entry("onSignIn");
        Activity a = getActivity();
        if (a == null)
            return ;
        ((MainActions) a).onMainActions(MainActions.MainActionsType.MainActionsTypeSyncLogin, true);
    }

    /**
     * Storage write access must be granted before either photo source opens, and in that case it
     * goes straight to the camera or the gallery. Otherwise it only requests access, using request
     * code 1 for camera and 2 for gallery, and opens nothing here.
     */
    protected void checkPermission(boolean camera) {
        log.entry("checkPermission");
        Activity a = getActivity();
        if (a == null)
            return ;
        int check = a.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (check != PackageManager.PERMISSION_GRANTED) {
            a.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, camera ? 1 : 2);
        } else {
            if (camera)
                onCamera();
            else
                onGallery();
        }
    }

    /**
     * Proceeds only when some app can handle image capture and a temporary file can be created.
     * The camera writes into that file through EXTRA_OUTPUT, and the result comes back as
     * REQUEST_TAKE_PHOTO.
     */
    protected void onCamera() {
        log.entry("onCamera");
        if (baby == null)
            return ;
        Activity a = getActivity();
        if (a == null)
            return ;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(a.getPackageManager()) != null) {
            tmpPhotoFile = URLUtility.createCameraFile(getActivity());
            if (tmpPhotoFile == null) {
                log.error("Can not create tmp file for baby photo");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.pelromex.babytracker_android.provider", tmpPhotoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPhotoFile));
                }
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Lets any content picker return an image. The picked Uri comes back as REQUEST_GET_Gallery.
     */
    protected void onGallery() {
        log.entry("onGallery");
        if (baby == null)
            return ;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GET_Gallery);
    }

    /**
     * Prepares for the view being rebuilt. It hides the keyboard and dismisses an open picker,
     * checking the day, due and time tags in that order and dismissing at most one. It then
     * stashes baby with the current name, gender and any adjusted photo in savedBaby for
     * onCreateView.
     */
    @Override
    public void beforeReload() {
        log.entry("beforeReload");

        hideSoftKeyboard(getActivity());
        Fragment f = getFragmentManager().findFragmentByTag("BabyInfoActivityBirthDayTagStr");
        if (f != null) {
            ((BTDayPicker) f).dismiss();
        } else {
            f = getFragmentManager().findFragmentByTag("BabyInfoActivityDueDayTagStr");
            if (f != null) {
                ((BTDayPicker) f).dismiss();
            } else {
                f = getFragmentManager().findFragmentByTag("BabyInfoActivityBirthTimeTagStr");
                if (f != null) {
                    ((BTTimePicker) f).dismiss();
                }
            }
        }

        // savedBaby refers to the same Baby object as baby, so the name, gender and picture
        // changes below also apply to baby.
        savedBaby = baby;
        Activity a = getActivity();
        if (a == null)
            return;
        EditText et = (EditText) a.findViewById(R.id.BabyInfoETName);
        savedBaby.setName(et.getText().toString());

        RadioGroup rg = (RadioGroup) a.findViewById(R.id.BabyInfoRG);
        int id = rg.getCheckedRadioButtonId();
        // Gender is copied only when a button is checked, so an unchosen gender keeps the stored
        // value.
        if (id != -1)
            savedBaby.setGender(id == R.id.BabyInfoRBBoy);

        // Same photo storing as in onSave. The new picture name goes into the stash, which lets
        // onCreateView clear adjustedPhoto and onResume load the stored file.
        if (adjustedPhoto) {
            TouchImageView iv = (TouchImageView) a.findViewById(R.id.BabyInfoPhoto);
            Bitmap bitmap = BitmapUtilities.getBitmapFromView(iv);
            File pf = savedBaby.getPictureLandscapeFile(getActivity());
            savedBaby.setPictureName(UUID.randomUUID().toString());
            File f1 = savedBaby.getPictureFile(getActivity());
            if (f1 != null) {
                boolean success = BitmapUtilities.writeBitmapToFile(bitmap, f1);
                log.debug("photo write return: {}", success);
            }

            if (pf.exists() && pf.isFile()) {
                URLUtility.copyFile(pf, savedBaby.getPictureLandscapeFile(getActivity()));
            } else {
                URLUtility.copyFile(f1, savedBaby.getPictureLandscapeFile(getActivity()));
            }
        }
    }

    /**
     * Only logs. Restoring happens in onCreateView through savedBaby.
     */
    @Override
    public void afterReload() {
        log.entry("afterReload");
    }

}
