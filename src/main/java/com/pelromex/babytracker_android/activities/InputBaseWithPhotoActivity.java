/*
 * Adds one photo to an activity record on an input screen. The user takes the photo with the
 * camera or picks it from the gallery, pans and zooms it in a touch view, and can delete it after
 * a confirmation step. tmpPicture holds the picture on screen and adjustedPhoto marks that the
 * user changed it. A picked image goes through onActivityResult, which calls setNewPhoto, or on
 * the gallery path processPhoto first; setNewPhoto then calls showScrollPic. settlePhoto runs on
 * pause and before saving: it captures the on-screen view as the thumbnail. prepareActivity then
 * puts a new picture last in the activity's picture list.
 */
package com.pelromex.babytracker_android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.TouchImageView;
import com.pelromex.babytracker_android.data_objects.MediaType;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BitmapUtilities;
import com.pelromex.babytracker_android.utility.DownloadCallback;
import com.pelromex.babytracker_android.utility.DownloadTask;
import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class InputBaseWithPhotoActivity extends InputBaseActivity {

    static final XLogger log = XLoggerFactory.getXLogger(InputBaseWithPhotoActivity.class);

    /**
     * Each value is the request code for both the storage permission request in checkPermission
     * and the matching startActivityForResult, and onActivityResult compares against it.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int REQUEST_GET_Gallery = 2;
    /**
     * The camera app writes its output into this file, and onActivityResult reads it back after a
     * successful REQUEST_TAKE_PHOTO.
     */
    private File tmpPhotoFile = null;
    /**
     * True once the user picked a new photo or panned or zoomed it. While true, loadExtrDataFromDB
     * and showActivityInfo leave the screen alone, and settlePhoto captures the view. settlePhoto
     * clears it, and so does deleting a stored picture.
     */
    private boolean adjustedPhoto = false;
    /**
     * Null when there is no picture. Otherwise it is either the last entry of the activity's
     * picture list or a new, unsaved Picture made by setNewPhoto or settlePhoto.
     */
    private Picture tmpPicture = null;

    /**
     * Gallery result kept until the posted processPhoto runs; setNewPhoto clears it.
     */
    private Uri photoUri = null;

    // ***************** basic
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");

        // The base class inflates the layout, and each id looked up below must exist in it or the
        // setOnClickListener calls would hit null.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        ImageButton ib;

        ib = v.findViewById(R.id.PhotoIBCamera);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkPermission(true);
            }
        });

        ib = v.findViewById(R.id.PhotoIBPhoto);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkPermission(false);
            }
        });

        TouchImageView photo = v.findViewById(R.id.PhotoView);
        // Any pan or zoom counts as an adjustment: the thumbnail is hidden so the live view shows,
        // and in night mode the view is dimmed to 0.4 alpha instead of the 0.0 set below.
        photo.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                final Activity _this = getActivity();
                if (_this == null) {
                    return;
                }

                adjustedPhoto = true;

                ImageView thumbnail = _this.findViewById(R.id.PhotoThumbnail);
                thumbnail.setVisibility(View.GONE);
                if (BabyTrackerApplication.getInstance().getConfiguration().isNightModeTriggered(getActivity())) {
                    ((TouchImageView) _this.findViewById(R.id.PhotoView)).setAlpha(0.4f);
                }
            }
        });

        ib = v.findViewById(R.id.PhotoDeleteIB);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDeletePhoto();
            }
        });

        ib = v.findViewById(R.id.PhotoDeleteConfirmIB);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDeletePhotoConfirm();
            }
        });

        Button bt = v.findViewById(R.id.PhotoDeleteCancelBT);
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDeletePhotoCancel();
            }
        });

        // In night mode the view starts fully transparent; showScrollPic and onMove later set it
        // to 0.4 when no thumbnail covers it.
        if (BabyTrackerApplication.getInstance().getConfiguration().isNightModeTriggered(getActivity())) {
            photo.setAlpha(0.0f);
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Captures the current pan and zoom into the thumbnail before the screen goes away.
        settlePhoto();
    }

    @Override
    protected void showActivityInfo() {
        super.showActivityInfo();

        // An adjusted photo is not redisplayed, so reloading from file does not replace what the
        // user arranged.
        if (!adjustedPhoto && tmpPicture != null) {
            showScrollPic();
        }
    }

    // **************************** DB

    @Override
    protected void loadExtrDataFromDB() {
        super.loadExtrDataFromDB();

        log.entry("loadExtrDataFromDB");

        // Once the user has changed the photo, the in-memory picture wins over anything stored.
        if(adjustedPhoto) {
            return;
        }

        // No database load is needed for a new activity, one without pictures, or one whose
        // pictures are already loaded. Only the last case, and only while tmpPicture is unset,
        // picks the last list entry: with two loaded pictures, index 1 is shown.
        if(activity.isNew() || !activity.isHasPictureNote() || activity.isPictureLoaded()) {
            if(tmpPicture == null && !activity.isNew() && activity.isHasPictureNote() && activity.isPictureLoaded()) {
                if(activity.getPictureNote().size() > 0) {
                    tmpPicture = activity.getPictureNote().get(activity.getPictureNote().size() - 1);
                }else {
                    tmpPicture = null;
                }
                showScrollPic();
                return;
            }

            showScrollPic();
            return;
        }

        // Otherwise the pictures are loaded asynchronously, and the UI stays locked until the
        // callback unlocks it.
        lockUI(true);

        dbService.loadPictureNoteForActivityAsync(
                activity,
                new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult res) {

                        lockUI(false);

                        // On failure the activity gets an empty list before the shared
                        // last-picture step below.
                        if(res.resultCode != 0) {
                            log.error("can not load pictures");
                            activity.loadPictureNote(new ArrayList<Picture>());
                        }

                        if(activity.getPictureNote().size() > 0) {
                            tmpPicture = activity.getPictureNote().get(activity.getPictureNote().size() - 1);
                        }else {
                            tmpPicture = null;
                        }

                        showScrollPic();
                    }
                },
                null);
    }

    /**
     * Switches the photo area between two states. With no picture, or a deleted one, only the
     * camera and gallery buttons show. With a picture, the view, thumbnail, hint and delete button
     * show. In both states the confirm and cancel buttons are hidden.
     */
    protected void showScrollPic() {
        log.entry("showScrollPic");

        final Activity _this = getActivity();
        if (_this == null) {
            return;
        }

        ImageView thumbnail = _this.findViewById(R.id.PhotoThumbnail);
        TouchImageView photo = _this.findViewById(R.id.PhotoView);
        ImageButton camera = _this.findViewById(R.id.PhotoIBCamera);
        ImageButton photoIB = _this.findViewById(R.id.PhotoIBPhoto);
        ImageButton delete = _this.findViewById(R.id.PhotoDeleteIB);
        ImageButton confirm = _this.findViewById(R.id.PhotoDeleteConfirmIB);
        Button cancel = _this.findViewById(R.id.PhotoDeleteCancelBT);
        TextView hint = _this.findViewById(R.id.PhotoTVHint);

        if(tmpPicture == null || tmpPicture.isDeleted()) {
            photo.setVisibility(View.INVISIBLE);
            thumbnail.setVisibility(View.GONE);
            hint.setVisibility(View.INVISIBLE);
            camera.setVisibility(View.VISIBLE);
            camera.setEnabled(true);
            photoIB.setVisibility(View.VISIBLE);
            photoIB.setEnabled(true);
            delete.setEnabled(false);
            delete.setVisibility(View.GONE);
            cancel.setEnabled(false);
            cancel.setVisibility(View.GONE);
            confirm.setEnabled(false);
            confirm.setVisibility(View.GONE);
        }else {
            // A picture without a file leaves the view invisible, but the delete button still
            // appears.
            File file = tmpPicture.getPictureFile(getActivity());
            if (file != null) {
                photo.setVisibility(View.VISIBLE);
                photo.loadImageFile(file, false);
            }else {
                photo.setVisibility(View.INVISIBLE);
            }

            Bitmap bm = tmpPicture.getThumbnail(getActivity());
            // In night mode, a thumbnail hides the full view completely, and without a thumbnail
            // the view is dimmed to 0.4.
            if (bm != null) {
                thumbnail.setImageBitmap(bm);
                thumbnail.setVisibility(View.VISIBLE);
                if (BabyTrackerApplication.getInstance().getConfiguration().isNightModeTriggered(getActivity())) {
                    photo.setAlpha(0.0f);
                }
            } else {
                thumbnail.setVisibility(View.GONE);
                if (BabyTrackerApplication.getInstance().getConfiguration().isNightModeTriggered(getActivity())) {
                    photo.setAlpha(0.4f);
                }
            }

            camera.setVisibility(View.GONE);
            camera.setEnabled(false);
            photoIB.setVisibility(View.GONE);
            photoIB.setEnabled(false);
            delete.setEnabled(true);
            delete.setVisibility(View.VISIBLE);
            cancel.setEnabled(false);
            cancel.setVisibility(View.GONE);
            confirm.setEnabled(false);
            confirm.setVisibility(View.GONE);
            hint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the chosen picker right away when write storage permission is held; otherwise this
     * call only requests the permission, tagged with that picker's request code.
     */
    protected void checkPermission(boolean getFromCamera) {
        log.entry("checkPermission");

        final Activity _this = getActivity();
        if (_this == null) {
            return;
        }

        if (_this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission to access storage. Ask for permission.
            _this.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    getFromCamera ? REQUEST_TAKE_PHOTO : REQUEST_GET_Gallery);
        } else {
            // Permission already granted by the user.
            if (getFromCamera) {
                onCamera();
            } else {
                onGallery();
            }
        }
    }


    /**
     * Notifies the host, which must implement MainActions or the cast throws ClassCastException.
     * Nothing is launched when no camera app resolves the intent or the temporary file can't be
     * created.
     */
    public void onCamera() {
        log.entry("onCamera");

        final Activity _this = getActivity();
        if (_this == null) {
            return;
        }

        ((MainActions)_this).onMainActions(
                MainActions.MainActionsType.MainActionsTypeWidgetPhoto,
                null);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(_this.getPackageManager()) != null) {
            tmpPhotoFile = URLUtility.createCameraFile(getActivity());
            if (tmpPhotoFile == null) {
                log.error("Can not create tmp file for baby photo");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(getActivity(), "com.pelromex.babytracker_android.provider", tmpPhotoFile));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPhotoFile));
                }
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Asks for any image type through ACTION_GET_CONTENT; the chosen URI comes back in
     * onActivityResult.
     */
    public void onGallery() {
        log.entry("onGallery");

        final FragmentActivity _this = getActivity();
        if (_this == null) {
            return;
        }

        ((MainActions)_this).onMainActions(
                MainActions.MainActionsType.MainActionsTypeWidgetPhoto,
                null);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GET_Gallery);
    }

    protected void onDeletePhoto() {
        log.entry("onDeletePhoto");
        // Deletion takes two steps: this only swaps the delete button for confirm and cancel.
        showDeletionConfirm(true);
    }

    protected void onDeletePhotoConfirm() {
        log.entry("");

        showDeletionConfirm(false);
        // For a stored picture, deletePic flags every entry of the activity's list, and tmpPicture
        // comes from that list, so showScrollPic then shows the pick buttons.
        deletePic();
        showScrollPic();
    }

    protected void onDeletePhotoCancel() {
        log.entry("");

        showDeletionConfirm(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host is told about every result, including cancelled ones, before the request code
        // is checked.
        final Activity _this = getActivity();
        if (_this == null) {
            return;
        }

        ((MainActions)_this).onMainActions(
                MainActions.MainActionsType.MainActionsTypeWidgetGotPhoto,
                null);

        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            log.entry("onActivityResult REQUEST_TAKE_PHOTO");
            setNewPhoto(tmpPhotoFile);
        }else if (requestCode == REQUEST_GET_Gallery && resultCode == Activity.RESULT_OK && data != null) {
            log.entry("onActivityResult REQUEST_GET_Gallery");

            // The URI is stored in a field and processPhoto is posted to the main looper, so
            // processing runs on a later main-thread turn and not inside this callback.
            photoUri = data.getData();
            new Handler(_this.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    processPhoto();
                }
            });
        }
    }

    /**
     * A DownloadTask on a new thread turns the URI into a File and hands it to the callback. The
     * UI is locked after the thread starts and unlocked in the callback, after setNewPhoto.
     */
    private void processPhoto() {
        if (photoUri == null) {
            return;
        }

        FragmentActivity _this = getActivity();
        if (_this == null) {
            return;
        }

        DownloadTask downloadTask = new DownloadTask(
                _this,
                photoUri,
                new DownloadCallback() {
                    @Override
                    public void callback(File newFile) {
                        setNewPhoto(newFile);

                        lockUI(false);
                    }
                },
                false);
        Thread thread = new Thread(downloadTask);
        thread.start();

        lockUI(true);
    }

    /**
     * A null file is ignored. Otherwise the current picture is discarded, and a new Picture bound
     * to the activity gets a scaled copy of the file at its own path. adjustedPhoto is then set so
     * settlePhoto will capture it and a database load won't overwrite it.
     */
    private void setNewPhoto(File newFile) {
        log.entry("setNewPhoto");

        if (newFile == null) {
            return;
        }

        deletePic();

        tmpPicture = new Picture();
        tmpPicture.setActivityID(activity.getObjectID());
        tmpPicture.setMediaType(MediaType.MediaTypePicture);
        File photoTarget = tmpPicture.getPictureFile(getActivity());
        if(photoTarget != null) {
            BitmapUtilities.copyImageFileWithScale(newFile, photoTarget);
        }

        showScrollPic();

        adjustedPhoto = true;
        photoUri = null;
    }

    /**
     * A new picture has its file removed and tmpPicture is cleared. For a stored picture, every
     * entry in the activity's list is flagged deleted while tmpPicture stays set, and
     * adjustedPhoto is cleared so settlePhoto skips the capture.
     */
    protected void deletePic() {
        log.entry("deletePic");

        if(tmpPicture != null && tmpPicture.isNew()) {
            File f = tmpPicture.getPictureFile(getActivity());
            if (f != null) {
                f.delete();
            }
            tmpPicture = null;
        }else if(tmpPicture != null && !tmpPicture.isNew()) {
            // mark stored pictures as deleted
            ArrayList<Picture> objs = activity.getPictureNote();
            if(objs != null) {
                for(Picture p : objs) {
                    p.setDeleted(true);
                }
            }
            adjustedPhoto = false;
        }
    }

    /**
     * show=true hides delete and shows confirm and cancel; false reverses it.
     */
    protected void showDeletionConfirm(boolean show) {
        log.entry("showDeletionConfirm");

        Activity _this = getActivity();
        if (_this == null) {
            return;
        }

        ImageButton delete = _this.findViewById(R.id.PhotoDeleteIB);
        ImageButton confirm = _this.findViewById(R.id.PhotoDeleteConfirmIB);
        Button cancel = _this.findViewById(R.id.PhotoDeleteCancelBT);

        delete.setVisibility(show ? View.GONE : View.VISIBLE);
        delete.setEnabled(show ? false : true);
        cancel.setVisibility(show ? View.VISIBLE : View.GONE);
        cancel.setEnabled(show ? true : false);
        confirm.setVisibility(show ? View.VISIBLE : View.GONE);
        confirm.setEnabled(show ? true : false);
    }

    @Override
    protected boolean prepareActivity() {
        log.entry("prepareActivity");

        if(!super.prepareActivity()) {
            return false;
        }

        // Settling first makes tmpPicture final, since settlePhoto may replace a stored picture
        // with a new copy.
        settlePhoto();

        // A new picture is appended after every list entry not equal to it, so it is last, which
        // is where loadExtrDataFromDB looks. For a list [A flagged deleted] and new N, the result
        // is [A, N], and A keeps its deleted flag.
        if(tmpPicture != null && tmpPicture.isNew()) {
            ArrayList<Picture> p = new ArrayList<>();
            ArrayList<Picture> l = activity.getPictureNote();
            if (l != null && l.size() > 0) {
                for (Picture tp : l) {
                    if (!tp.isEqualToBCObject(tmpPicture)) {
                        p.add(tp);
                    }
                }
            }
            p.add(tmpPicture);
            activity.loadPictureNote(p);
        }

        return true;
    }

    @Override
    protected void onSaveDBCallBack(DatabaseResult res) {
        log.entry("onSaveDBCallBack");

        if(res.resultCode == 0) {
            boolean visible = this.visible;
        }

        super.onSaveDBCallBack(res);
    }

    /**
     * Works only when the photo was adjusted, and it always clears the flag. It renders the view
     * into a bitmap and uses that as the thumbnail. A stored picture is flagged deleted and
     * replaced by a new Picture with the same activity id and a copy of its file, so the adjusted
     * version is saved as a new record.
     */
    private void settlePhoto() {
        log.entry("settlePhoto");

        final Activity _this = getActivity();
        if (_this == null) {
            return;
        }

        if(adjustedPhoto) {
            // save photo to file
            if(tmpPicture == null) {
                log.error("tmp photo is null");
            }else {
                TouchImageView photo = _this.findViewById(R.id.PhotoView);
                Bitmap out = BitmapUtilities.getBitmapFromView(photo);
                tmpPicture.setThumbnail(out);

                if(!tmpPicture.isNew()) {
                    // flag the stored one as deleted and replace it with a new one
                    tmpPicture.setDeleted(true);
                    Picture original = tmpPicture;

                    // the new adjusted photo will be a new device only un-synced one..
                    tmpPicture = new Picture();
                    // The thumbnail captured just above on original is passed to the replacement.
                    tmpPicture.setThumbnail(original.getThumbnail(getActivity()));
                    tmpPicture.setActivityID(original.getActivityID());

                    if (!URLUtility.copyFile(original.getPictureFile(getActivity()), tmpPicture.getPictureFile(getActivity()))) {
                        // If the copy fails, the original stays as the current picture. It keeps
                        // the new thumbnail, and its deleted flag is cleared.
                        original.setDeleted(false);
                        tmpPicture = original;
                        log.error("can't copy picture");
                    }
                }
            }

            adjustedPhoto = false;
        }
    }
}
