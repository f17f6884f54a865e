/*
 * Shows and edits one baby's profile (name, gender, birth day and time, due day and photo) and
 * saves it through a bound database service. The Baby comes from the host activity in onCreate,
 * and a copy is kept to detect changes. onResume binds the service and fills the form, and onPause
 * unbinds it. Date and time pickers are dialogs that report back through setNewDate, and photos
 * arrive from the camera or a content picker through onActivityResult. onSave checks the form,
 * writes any new or moved photo to files and saves asynchronously with the UI locked. beforeReload
 * stashes the edits so onCreateView can restore them after a night-mode reload.
 */
package com.pelromex.babytracker_android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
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
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.btai.BTAIPlusManager;
import com.pelromex.babytracker_android.component.BTDayPicker;
import com.pelromex.babytracker_android.component.BTTimePicker;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.component.TouchImageView;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.BitmapUtilities;
import com.pelromex.babytracker_android.utility.DownloadCallback;
import com.pelromex.babytracker_android.utility.DownloadTask;
import com.pelromex.babytracker_android.utility.URLUtility;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Besides the fragment lifecycle it serves three callbacks: service binding, picker results
 * through setNewDate, and beforeReload/afterReload around a night-mode reload.
 */
public class BabyInfoActivity4 extends Fragment implements ServiceConnection, DatePickerCallbackInterface,
        NightModeChangedInterface {

    /**
     * Fragment-manager tags for the three picker dialogs; beforeReload looks them up by these tags
     * to dismiss an open picker.
     */
    private final String BirthTimeTagStr = "BabyInfoActivityBirthTimeTagStr";
    private final String BirthDayTagStr = "BabyInfoActivityBirthDayTagStr";
    private final String DueDayTagStr = "BabyInfoActivityDueDayTagStr";

    /**
     * Request codes for startActivityForResult. checkPermission passes the same values as the
     * storage permission request code, matching the button pressed.
     */
    static final int REQUEST_GET_Gallery = 2;
    static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * When true the screen is the required add-baby step: a join button replaces cancel, onCancel
     * does nothing, and a successful save reports a baby added instead of going back. onCreateView
     * reads it, so it must be set before the view is created.
     */
    public boolean forceAdd = false;

    /**
     * Set as the target request code when a picker is shown, and compared in setNewDate to decide
     * which date changed.
     */
    static final int BirthTimeTag = 1;
    static final int BirthDayTag = 2;
    static final int DueDayTag = 3;

    /**
     * Null until onServiceConnected, and reset to null on each onResume before binding; onSave
     * refuses to run while it is null.
     */
    private BTDatabaseService dbService = null;
    /**
     * baby is edited in place; origBaby is a copy taken in onCreate that hasChanges compares
     * against.
     */
    private Baby baby = null;
    private Baby origBaby = null;
    /**
     * Day and time picked while the baby has no dob yet; each is held here until both parts exist
     * and can be merged into the baby's dob.
     */
    private Date dobDay = null;
    private Date dobTime = null;

    private TextView imgTips;
    private EditText nameText;
    private Button buttonCamera;
    private Button buttonGallery;
    private Button buttonDueClear;
    private EditText textDay;
    private EditText textTime;
    private EditText textDue;
    private ConstraintLayout rootLayout;
    private RadioGroup radioGroup;
    /**
     * Camera output file created in onCamera and read back when the camera result arrives.
     */
    private File tmpPhotoFile = null;
    private TouchImageView imageView;
    /**
     * True when the image view shows a new or moved photo that has not yet been written to the
     * baby's picture files; onSave and beforeReload write the photo only when it is set.
     */
    private boolean adjustedPhoto = false;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Content uri from the gallery result, held until processPhoto runs on the main thread.
     */
    private Uri photoUri = null;

    /**
     * True between onResume and onPause; the save callback checks it before touching the screen.
     */
    protected boolean visible = false;

    /**
     * Edits stashed by beforeReload; onCreateView takes them back once the view is recreated.
     */
    private Baby savedBaby;

    static final XLogger log = XLoggerFactory.getXLogger(BabyInfoActivity4.class);

    public BabyInfoActivity4() {
        super();

        visible = false;
        photoUri = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // The host activity must implement FragmentParamInterface and hand over the Baby. A null
        // param leaves the form inert, since the handlers return early when baby is null.
        baby = (Baby) ((FragmentParamInterface)activity).getFragmentParam();

        dobDay = null;
        dobTime = null;

        if (baby != null) {
            // A separate copy that stays untouched while baby is edited, so onSave can tell
            // whether anything changed.
            origBaby = new Baby(baby);
        } else {
            origBaby = null;
        }
        // Cleared so that a fresh creation never picks up edits stashed earlier.
        savedBaby = null;

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");


        // After a reload, restore the stashed Baby. adjustedPhoto is cleared because beforeReload
        // already wrote the adjusted image under a new picture name, so onResume reloads it from
        // the baby's picture file.
        if (savedBaby != null) {
            baby = savedBaby;
            savedBaby = null;

            adjustedPhoto = false;
        }

        View view = inflater.inflate(R.layout.activity_baby_info4, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());

        buttonCamera = (Button) view.findViewById(R.id.baby_info_camera);
        // Both photo buttons go through checkPermission, which on older platforms may first ask
        // for storage permission instead of opening anything.
        buttonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission(true);
            }
        });

        buttonGallery = (Button) view.findViewById(R.id.baby_info_photo);
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission(false);
            }
        });

        Button buttonTime = (Button)view.findViewById(R.id.baby_info_time_button);
        buttonTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonTime click");

                if (baby == null)
                    return;

                showTimeWheel();
            }
        });

        Button buttonDOB = (Button)view.findViewById(R.id.baby_info_day_button);
        buttonDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonDOB click");

                if (baby == null)
                    return;

                showDOBWheel();
            }
        });

        Button buttonDue = (Button)view.findViewById(R.id.baby_info_due_button);
        buttonDue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonDue click");

                if (baby == null)
                    return;

                showDueWheel();
            }
        });

        buttonDueClear = (Button)view.findViewById(R.id.baby_info_due_clear);
        buttonDueClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonDueClear click");

                if (baby == null)
                    return;

                // Clearing the due day also hides this clear button again, through showDueDay.
                baby.setDueDay(null);
                showDueDay();
            }
        });

        textDay = (EditText)view.findViewById(R.id.baby_info_day);
        textTime = (EditText)view.findViewById(R.id.baby_info_time);
        textDue = (EditText)view.findViewById(R.id.baby_info_due);
        imageView = (TouchImageView)view.findViewById(R.id.baby_info_img);
        // Moving the image counts as an adjustment only when the baby already has a non-empty
        // picture name; dragging the empty placeholder does not mark the photo for saving.
        imageView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                if (baby != null && baby.getPictureName() != null && baby.getPictureName().length() > 0) { // a photo is already set
                    adjustedPhoto = true;
                }
            }
        });

        imgTips = (TextView)view.findViewById(R.id.baby_info_img_tips);

        Button buttonOK = (Button) view.findViewById(R.id.baby_info_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("buttonOK click");

                if (baby == null)
                    return;

                onSave();
            }
        });

        setupTouchHideKeyboard(view);

        Button cancelButton = view.findViewById(R.id.baby_info_cancel);
        Button joinButton = view.findViewById(R.id.baby_info_join);
        // With forceAdd the user cannot back out: cancel is hidden, and the join button leads to
        // sign-in instead.
        if (forceAdd) {
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSignIn();
                    }
                });
            cancelButton.setVisibility(View.GONE);
        } else {
            joinButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log.entry("buttonCancel click");

                    onCancel();
                }
            });
        }

        nameText = (EditText)view.findViewById(R.id.baby_info_name);
        // On the keyboard action, hide the keyboard and move focus to OK; returning false leaves
        // the editor's default handling in place.
        nameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                hideSoftKeyboard(getActivity());
                nameText.clearFocus();
                buttonOK.requestFocus();

                return false;
            }
        });

        radioGroup = (RadioGroup) view.findViewById(R.id.baby_info_gender);
        rootLayout = view.findViewById(R.id.ActivityBabyInfo4);

        // Devices without a camera keep the camera button disabled; the gallery button stays
        // usable.
        if (!view.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            buttonCamera.setEnabled(false);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        log.entry("onResume");

        // Logs a screen-view analytics event each time the screen becomes visible.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Baby Info");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        FragmentActivity morefragmentActivity = getActivity();
        if (morefragmentActivity != null) {
            MainActions action = (MainActions) morefragmentActivity;
            action.onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }

        // The service is bound anew on every resume and unbound in onPause, so dbService stays
        // null after each resume until onServiceConnected arrives.
        visible = true;
        dbService = null;
        if (morefragmentActivity != null) {
            Intent intent = new Intent(morefragmentActivity, BTDatabaseService.class);
            morefragmentActivity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } else {
             log.error("no activity");
        }

        if (baby != null && morefragmentActivity != null) {
            // The stored photo is not reloaded when the user has picked or moved one. A camera or
            // gallery result is delivered before onResume, so without this check the new image
            // would be replaced by the old file.
            if (!adjustedPhoto) {
                showBabyPhoto(baby.getPictureFile(morefragmentActivity.getApplicationContext()), false);
            }

            showName();
            showDob();
            showDueDay();
            showGender();
        }

        // Runs on every resume, with or without a baby, because the ratio depends only on screen
        // height.
        adjustImageHeight();
    }

    @Override
    public void onPause() {
        log.entry("onPause");

        // Cleared before unbinding so that a save callback arriving later only unlocks the UI.
        visible = false;

        FragmentActivity fragActivity = getActivity();
        if (fragActivity != null)
            fragActivity.unbindService(this);

        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        log.entry("onServiceConnected");
        // The binder is cast to BTDatabaseService.DatabaseBinder, so this works only with that
        // service's own in-process binder.
        dbService = ((BTDatabaseService.DatabaseBinder)service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");

        dbService = null;
    }

    @Override
    public void setNewDate(Date newDate, int tag) {
        log.entry("setNewDate");

        if (baby == null)
            return;

        if (tag == DueDayTag) {
            baby.setDueDay(newDate);
            showDueDay();
            return;
        }

        if (tag == BirthDayTag) {
            setDobDay(newDate);
        } else if (tag == BirthTimeTag) {
            setDobTime(newDate);
        }
        showDob();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera wrote its image into tmpPhotoFile through EXTRA_OUTPUT, so only the file is
        // read and the result intent is ignored.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            log.entry("onActivityResult REQUEST_TAKE_PHOTO");

            if (tmpPhotoFile != null) {
                showBabyPhoto(tmpPhotoFile, true);
                adjustedPhoto = true;
            }
        } else if (requestCode == REQUEST_GET_Gallery && resultCode == Activity.RESULT_OK && data != null) {
            log.entry("onActivityResult REQUEST_GET_Gallery");

            FragmentActivity fragActivity = getActivity();
            if (fragActivity != null) {
                // The gallery returns a content uri. processPhoto copies it to a file, posted to
                // the main looper so that it runs after this callback returns.
                photoUri = data.getData();

                Handler handler = new Handler(fragActivity.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        processPhoto();
                    }
                };
                handler.post(runnable);
            }
        }
    }

    /**
     * Copies the content at photoUri into a file on a new thread with DownloadTask and locks the
     * UI meanwhile. The callback shows the file, marks the photo as adjusted and unlocks; when the
     * task yields a null file the callback only unlocks.
     */
    private void processPhoto() {
        log.entry("processPhoto");

        if (photoUri != null) {
            FragmentActivity fragActivity = getActivity();
            if (fragActivity != null) {
                DownloadCallback callback = new DownloadCallback() {
                    @Override
                    public void callback(File file) {
                        if (file != null) {
                            showBabyPhoto(file, false);
                            adjustedPhoto = true;
                        }

                        lockUI(false);
                    }
                };

                DownloadTask task = new DownloadTask(fragActivity, photoUri, callback);

                Thread thread = new Thread(task);
                thread.start();

                lockUI(true);
            }

        }
    }

    /**
     * From Android 11 (API 30) on, no storage permission is asked and the camera or gallery opens
     * at once. Below that, WRITE_EXTERNAL_STORAGE is requested when missing and nothing opens from
     * this call; the camera or gallery opens here only when the permission is already granted.
     */
    protected void checkPermission(boolean takePhoto) {
        log.entry("checkPermission");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (takePhoto) {
                onCamera();
            } else {
                onGallery();
            }
        } else {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, takePhoto ? REQUEST_TAKE_PHOTO : REQUEST_GET_Gallery);
            } else {
                if (takePhoto) {
                    onCamera();
                } else {
                    onGallery();
                }
            }
        }
    }

    protected void onCamera() {
        log.entry("onCamera");

        if (baby == null)
            return;

        Activity activity = getActivity();
        if (activity == null)
            return;

        // Proceeds only if some app can handle image capture; otherwise nothing happens.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            tmpPhotoFile = URLUtility.createCameraFile(activity.getApplicationContext());
            if (tmpPhotoFile != null) {
                // The authority must match a FileProvider the app declares, so that the camera app
                // can write into the app's temp file through a content uri.
                String providerName = "com.pelromex.babytracker_android.provider";
                Uri photoUri = FileProvider.getUriForFile(getActivity(),
                                providerName,
                        tmpPhotoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } else {
                log.error("Can not create tmp file for baby photo");
            }
        }

    }

    protected void onGallery() {
        log.entry("onGallery");

        if (baby == null)
            return;

        // Any image type is accepted; the chosen uri comes back in onActivityResult under
        // REQUEST_GET_Gallery.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GET_Gallery);
    }

    /**
     * Asks the host to start sync login, passing true as the action's parameter.
     */
    private void onSignIn() {

        log.entry("onSignIn");

        FragmentActivity morefragmentActivity = getActivity();
        if (morefragmentActivity == null)
            return;

        MainActions action = (MainActions)morefragmentActivity;
        action.onMainActions(MainActions.MainActionsType.MainActionsTypeSyncLogin, true);
    }

    /**
     * Copies the form into baby and saves it. Checks run in order (name, gender, birth day), and
     * each failure stops with an alert. Then an adjusted photo is written, an existing baby with
     * no changes is closed through onCancel, and anything else goes to saveBabyAsync with the UI
     * locked.
     */
    private void onSave() {
        log.entry("onSave");
        if (dbService == null) {
            log.error("dbserver not ready");
            return;
        }

        if (baby == null)
            return;

        FragmentActivity morefragmentActivity = getActivity();
        if (morefragmentActivity == null)
            return;
        Activity activity = morefragmentActivity;

        if (nameText.getText() != null) {
            baby.setName(nameText.getText().toString());
        } else {
            baby.setName("");
        }

        if (baby.getName().length() == 0) {
            Utility.showErrorAlert(activity, R.string.what_is_babys_name);

            return;
        }

        // -1 means no radio button is checked.
        int id = radioGroup.getCheckedRadioButtonId();
        if (id == -1) {
            Utility.showErrorAlert(activity, R.string.is_it_a_boy_or_girl);

            return;
        }
        boolean isBoy = id == R.id.baby_info_boy;
        baby.setGender(isBoy);

        if (baby.getBirthDay() == null) {
            Utility.showErrorAlert(activity, R.string.when_was_baby_born);

            return;
        }

        // A new random picture name is assigned, so the adjusted image goes to a fresh file
        // instead of over the old one. The landscape path is taken under the old name first. If
        // that file exists it is copied to the new name's landscape path; otherwise the new
        // portrait image is copied there.
        if (adjustedPhoto) {
            // The bitmap is taken from the image view rather than from the source file.
            Bitmap bitmap = BitmapUtilities.getBitmapFromView(imageView);

            File photoFile = null;
            File photoFile2 = baby.getPictureLandscapeFile(activity.getApplicationContext());

            baby.setPictureName(UUID.randomUUID().toString());
            photoFile = baby.getPictureFile(activity.getApplicationContext());

            if (photoFile != null) {
                boolean ret = BitmapUtilities.writeBitmapToFile(bitmap, photoFile);
                log.debug("photo write return: {}", ret);
            }

            if (photoFile2.exists() && photoFile2.isFile()) {
                URLUtility.copyFile(photoFile2, baby.getPictureLandscapeFile(activity.getApplicationContext()));
            } else {
                URLUtility.copyFile(photoFile, baby.getPictureLandscapeFile(activity.getApplicationContext()));
            }
        }

        // A new baby is always saved; an existing one with no changes against origBaby is closed
        // without any database call.
        if (!baby.isNew() && !baby.hasChanges(origBaby)) {
            onCancel();

            return;
        }

        // Stays locked until the callback. If the fragment is paused first, the callback only
        // unlocks and skips onSaveCallback.
        lockUI(true);
        dbService.saveBabyAsync(baby, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // If the fragment was paused before the result arrived, only unlock: the form is
                // not touched and the host is not told to navigate.
                if (!visible) {
                    lockUI(false);
                    return;
                }

                onSaveCallback(result);
            }
        }, null);
    }

    /**
     * Goes back only when the screen is not forced. Under forceAdd, cancel does nothing, so the
     * user must save a baby or sign in.
     */
    private void onCancel() {
        log.entry("onCancel");

        if (!forceAdd) {
            FragmentActivity fragActivity = getActivity();
            if (fragActivity != null) {
                MainActions action = (MainActions) fragActivity;
                action.onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            }
        }
    }

    /**
     * Runs only while the fragment is visible. The UI is unlocked first, even if the activity is
     * gone. A result code of 0 means success: the saved baby's id becomes the current baby in the
     * configuration, and the host is told either that a baby was added (forceAdd) or to go back.
     * Any other code shows an error alert.
     */
    private void onSaveCallback(DatabaseResult result) {
        log.entry("onSaveCallback");

        lockUI(false);

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        if (result.resultCode == 0) {
            String currentBabyID = baby.getObjectID();

            SingletoneHolder configWrapper = SingletoneHolder.getInstance(getActivity());

            configWrapper.getConfiguration().setCurrentBabyID(currentBabyID);

            if (forceAdd) {
                MainActions action = (MainActions) activity;
                action.onMainActions(MainActions.MainActionsType.MainActionsTypeBabyAdded, null);
            } else {
                MainActions action = (MainActions) activity;
                action.onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
            }
        } else {
            // The baby's name is passed for both format arguments.
            Utility.showErrorAlert(activity,
                    String.format(
                            getString(R.string.cannot_add_baby_profile_for_you_may_already_have_one_for),
                            baby.getName(), baby.getName()
                    )
            );
        }
    }

    /**
     * Opens a day picker seeded with the due day, or with now when none is set, with this fragment
     * as target under DueDayTag. showNow adds the dialog at once, so beforeReload can find it by
     * tag straight away.
     */
    private void showDueWheel() {
        log.entry("showDueWheel");

        if (baby == null)
            return;
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        FragmentManager fm = getParentFragmentManager();
        BTDayPicker dueDayPicker = new BTDayPicker();

        Bundle bundle = new Bundle();
        Date date = baby.getDueDay();
        if (date == null) {
            date = new Date();
        }
        bundle.putLong(BTDayPicker.DatePickerInitDateKey, date.getTime());
        dueDayPicker.setArguments(bundle);
        dueDayPicker.setTargetFragment(this, DueDayTag);
        dueDayPicker.showNow(fm, DueDayTagStr);
    }

    /**
     * The birth-day picker starts from the dob, then from a day picked earlier but not yet merged,
     * then from now.
     */
    private void showDOBWheel() {
        log.entry("showDOBWheel");

        if (baby == null)
            return;

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        FragmentManager fm = getParentFragmentManager();
        BTDayPicker dobDayPicker = new BTDayPicker();
        Bundle bundle = new Bundle();
        Date date = getDobDay();
        if (date == null) {
            date = new Date();
        }
        bundle.putLong(BTDayPicker.DatePickerInitDateKey, date.getTime());
        dobDayPicker.setArguments(bundle);
        dobDayPicker.setTargetFragment(this, BirthDayTag);
        dobDayPicker.showNow(fm, BirthDayTagStr);
    }

    private void showTimeWheel() {
        log.entry("showTimeWheel");

        if (baby == null)
            return;

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        FragmentManager fm = getParentFragmentManager();
        BTTimePicker dobTimePicker = new BTTimePicker();
        Bundle bundle = new Bundle();

        Date date = getDobTime();
        if (date == null) {
            date = new Date();
        }
        // The time picker's start value is put under a literal key string rather than a constant
        // from BTTimePicker.
        bundle.putLong("TimePickerInitDateKey", date.getTime());
        dobTimePicker.setArguments(bundle);
        dobTimePicker.setTargetFragment(this, BirthTimeTag);
        dobTimePicker.showNow(fm, BirthTimeTagStr);
    }

    /**
     * Returns the full dob once it is set, and before that only the separately picked day.
     * getDobTime works the same way, so once a dob exists both fields show the same Date,
     * formatted as a date and as a time.
     */
    private Date getDobDay() {
        log.entry("getDobDay");

        if (baby != null && baby.getDob() != null) {
            return baby.getDob();
        }

        return dobDay;
    }

    /**
     * Worked case: with no dob and no time, picking 5 March only records dobDay, and the day field
     * shows it. Picking 08:30 afterwards makes setDobTime merge the two into a dob of 5 March
     * 08:30. Once a dob exists, a newly picked day replaces the dob with the picked Date as given,
     * without merging the stored time.
     */
    private void setDobDay(Date date) {
        log.entry("setDobDay");

        if (baby == null)
            return;

        // A null date clears both the baby's dob and the pending day.
        if (date == null) {
            baby.setDob(null);
            dobDay = null;

            return;
        }

        // Nothing to merge with yet: keep the day aside and leave the baby's dob unset.
        if (baby.getDob() == null && dobTime == null) {
            dobDay = new Date(date.getTime());

            return;
        }

        if (baby.getDob() == null) {
            if (dobTime == null) {
                baby.setDob(date);
                dobDay = new Date(date.getTime());

                return;
            } else {
                Date time = dobTime;
                // A time was picked first, so this day is combined with it to form the full dob,
                // and dobDay takes the merged value.
                Date newDob = BTDateTime.mergeDayandTime(date, time);
                baby.setDob(newDob);
                dobDay = new Date(newDob.getTime());

                return;
            }
        } else {
            if (dobTime == null) {
                baby.setDob(date);
                dobDay = new Date(date.getTime());

                return;
            } else {
                baby.setDob(date);
                dobDay = new Date(date.getTime());

                return;
            }
        }
    }

    private Date getDobTime() {
        log.entry("getDobTime");

        if (baby != null && baby.getDob() != null) {
            return baby.getDob();
        }

        return dobTime;
    }

    /**
     * Works like setDobDay with the roles swapped. A time picked first is held in dobTime, it is
     * merged with a pending dobDay once both exist, and once a dob is set a new time replaces the
     * dob as given.
     */
    private void setDobTime(Date date) {
        log.entry("setDobTime");

        if (baby == null)
            return;

        if (date == null) {
            baby.setDob(null);
            dobTime = null;

            return;
        }

        if (baby.getDob() == null && dobDay == null) {
            dobTime = new Date(date.getTime());

            return;
        }

        if (baby.getDob() == null) {
            if (dobDay == null) {
                baby.setDob(date);
                dobTime = new Date(date.getTime());

                return;
            } else {
                Date day = dobDay;
                // A day was picked first, so it is combined with this time, and dobTime takes the
                // merged value.
                Date newDob = BTDateTime.mergeDayandTime(day, date);
                baby.setDob(newDob);
                dobTime = new Date(newDob.getTime());

                return;
            }
        } else {
            if (dobDay == null) {
                baby.setDob(date);
                dobTime = new Date(date.getTime());

                return;
            } else {
                baby.setDob(date);
                dobTime = new Date(date.getTime());

                return;
            }
        }
    }

    /**
     * Fills the name field only while it is empty, so text the user has typed survives a resume.
     */
    private void showName() {
        log.entry("showName");

        if (baby == null) {
            return;
        }

        String name = nameText.getText().toString();
        if (name == null || name.length() == 0) {
            if (baby != null && baby.getName() != null) {
                nameText.setText(baby.getName());
            }
        }
    }

    /**
     * Each field is blank when its getter returns null, so with only a pending day the time field
     * stays blank.
     */
    private void showDob() {
        log.entry("showDob");

        if (baby == null)
            return;

        FragmentActivity fragActivity = getActivity();
        if (fragActivity == null) {
            return;
        }

        Date date = getDobDay();
        if (date == null) {
            textDay.setText("");
        } else {
            textDay.setText(BTDateTime.shortStringForDateOnly(fragActivity.getApplicationContext(), date));
        }

        date = getDobTime();
        if (date == null) {
            textTime.setText("");
        } else {
            textTime.setText(BTDateTime.shortStringForTimeOnly(fragActivity.getApplicationContext(), date));
        }
    }

    /**
     * The clear button is shown only when there is a due day to clear.
     */
    private void showDueDay() {
        log.entry("showDueDay");

        if (baby == null)
            return;

        FragmentActivity fragActivity = getActivity();
        if (fragActivity == null) {
            return;
        }

        if (baby.getDueDay() == null) {
            textDue.setText("");
            buttonDueClear.setVisibility(View.GONE);
        } else {
            textDue.setText(BTDateTime.shortStringForDateOnly(fragActivity.getApplicationContext(), baby.getDueDay()));
            buttonDueClear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The gender radio is checked only when the baby has a birthday; without one, both buttons are
     * cleared, whatever the stored gender.
     */
    private void showGender() {
        log.entry("showGender");

        if (baby == null)
            return;

        Date dob = baby.getBirthDay();
        if (dob != null) {
            radioGroup.check(baby.isGender() ? R.id.baby_info_boy : R.id.baby_info_girl);
        } else {
            radioGroup.clearCheck();
        }
    }

    /**
     * Loads the file into the image view, passing fromCamera through, then dims the camera and
     * gallery buttons to 30% opacity and shows the tip text. A null baby or file leaves the view
     * unchanged.
     */
    private void showBabyPhoto(File file, boolean fromCamera) {
        log.entry("showBabyPhoto");

        if (baby == null)
            return;

        if (file == null)
            return;

        imageView.loadImageFile(file, fromCamera);

        buttonCamera.setAlpha(.3f);
        buttonGallery.setAlpha(.3f);
        imgTips.setVisibility(View.VISIBLE);
    }

    /**
     * Walks the whole view tree depth first and gives every view except EditText fields a touch
     * listener that hides the keyboard on press. The listener returns false, so buttons and other
     * views still handle the touch.
     */
    private void setupTouchHideKeyboard(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        hideSoftKeyboard(getActivity());
                    }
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
     * Hides the keyboard for whichever view holds focus in the activity; it does nothing without
     * an activity or a focused view.
     */
    private void hideSoftKeyboard(Activity activity) {
        if (activity != null)  {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Asks the host to lock or unlock input. Any exception, such as one raised when the fragment
     * no longer has a MainActions activity, is logged with its stack trace and not rethrown, so
     * late callbacks only log.
     */
    private void lockUI(boolean isLocked) {
        try {
            MainActions action = (MainActions) getActivity();
            action.onMainActions(MainActions.MainActionsType.MainActionsTypeLockUI, isLocked);
        } catch (Exception ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));

            String errorMessage = ex.getMessage() + "\r\n" + errors.toString();
            log.error(errorMessage);
        }
    }

    /**
     * Narrows the photo area on short screens by changing the image view's width-to-height ratio
     * in the root ConstraintLayout. Example: 1920 pixels at density 3.5 is about 549 dp, so the
     * ratio becomes 3.5, or 2.5 when ad-free. Heights above 550 and up to 600 dp get 2.33, or 1.77
     * when ad-free, and taller screens keep the layout's own ratio.
     */
    private void adjustImageHeight() {
        log.entry("adjustImageHeight");

        float height = getScreenHeightDP();
        if (height <= 600 && height > 550) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                SingletoneHolder.getInstance(activity).getConfiguration();

                String ratio = "2.33";
                if (BTAIPlusManager.getShared().isAdFree()) {
                    ratio = "1.77";
                }
                ConstraintSet set = new ConstraintSet();
                set.clone(rootLayout);
                set.setDimensionRatio(imageView.getId(), ratio);
                set.applyTo(rootLayout);
            }
        } else if (height <= 550) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                SingletoneHolder.getInstance(activity).getConfiguration();

                String ratio = "3.5";
                if (BTAIPlusManager.getShared().isAdFree()) {
                    ratio = "2.5";
                }

                ConstraintSet set = new ConstraintSet();
                set.clone(rootLayout);
                set.setDimensionRatio(imageView.getId(), ratio);
                set.applyTo(rootLayout);
            }
        }
    }

    /**
     * Divides the display height in pixels by the resources' density. With no activity, or a
     * density of zero that would make the division meaningless, it returns 400, which
     * adjustImageHeight treats as a short screen.
     */
    private float getScreenHeightDP() {
        log.entry("getScreenHeightDP");

        Activity activity = getActivity();
        if (activity == null) {
            return 400f;
        }

        Display mdisp = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics mdispMetrics = new DisplayMetrics();
        mdisp.getMetrics(mdispMetrics);
        float density  = getResources().getDisplayMetrics().density;
        if (density == 0) {
            return 400f;
        }
        float dpHeight = mdispMetrics.heightPixels / density;

        return dpHeight;
    }

    /**
     * Called before a night-mode reload. It dismisses the first open picker found, checking birth
     * day, then due day, then birth time. It then copies the typed name, any checked gender and
     * any adjusted photo into the Baby and stashes it in savedBaby for onCreateView. The photo is
     * written as in onSave, under a new random picture name.
     */
    @Override
    public void beforeReload() {
        log.entry("beforeReload");

        hideSoftKeyboard(getActivity());

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fm = getParentFragmentManager();
        Fragment frg = fm.findFragmentByTag(BirthDayTagStr);
        if (frg != null) {
            ((BTDayPicker) frg).dismiss();
        } else {
            frg = fm.findFragmentByTag(DueDayTagStr);
            if (frg != null) {
                ((BTDayPicker) frg).dismiss();
            } else {
                frg = fm.findFragmentByTag(BirthTimeTagStr);
                if (frg != null) {
                    ((BTTimePicker) frg).dismiss();
                }
            }
        }

        // savedBaby refers to the same object as baby, so the edits below apply to baby as well.
        savedBaby = baby;

        Editable theNameText = nameText.getText();
        if (theNameText != null) {
            savedBaby.setName(nameText.getText().toString());
        } else {
            savedBaby.setName("");
        }

        int boyGenderId = radioGroup.getCheckedRadioButtonId();
        // With no button checked, the stored gender is left as it was.
        if (boyGenderId != -1) {
            savedBaby.setGender(boyGenderId == R.id.baby_info_boy);
        }

        if (adjustedPhoto) {
            Bitmap bitmap = BitmapUtilities.getBitmapFromView(imageView);

            File photoFile = null;
            File photoFile0 = savedBaby.getPictureLandscapeFile(activity.getApplicationContext());

            savedBaby.setPictureName(UUID.randomUUID().toString());
            photoFile = savedBaby.getPictureFile(activity.getApplicationContext());

            if (photoFile != null) {
                boolean ret = BitmapUtilities.writeBitmapToFile(bitmap, photoFile);
                log.debug("photo write return: {}", ret);
            }

            if (photoFile0.exists() && photoFile0.isFile()) {
                URLUtility.copyFile(photoFile0, savedBaby.getPictureLandscapeFile(activity.getApplicationContext()));
            } else {
                URLUtility.copyFile(photoFile, savedBaby.getPictureLandscapeFile(activity.getApplicationContext()));
            }
        }
    }

    /**
     * Nothing is done here; the state is restored by onCreateView and onResume when the view is
     * rebuilt.
     */
    @Override
    public void afterReload() {
        log.entry("afterReload");

    }
}
