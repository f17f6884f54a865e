/*
 * Lets an input screen attach one photo to the record it edits, taken with the camera or picked
 * from the gallery. The camera and gallery buttons go through checkPermission to onCamera or
 * onGallery. Their results come back in onActivityResult, which hands a file to setNewPhoto;
 * gallery picks first pass through processPhoto's background DownloadTask. setNewPhoto copies a
 * scaled image into a fresh Picture kept in tmpPicture, and showScrollPic redraws the screen from
 * it. Panning the image sets adjustedPhoto, and settlePhoto (run on pause and in prepareActivity)
 * then stores the visible framing as the thumbnail. prepareActivity finally writes a new
 * tmpPicture into the record's picture list.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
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

public abstract class InputBaseWithPhotoActivity4 extends InputBaseActivity4 {
    static final XLogger log = XLoggerFactory.getXLogger(InputBaseWithPhotoActivity4.class);
    /**
     * Both request codes also serve as permission request codes in checkPermission, so each
     * request matches the button that started it.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int REQUEST_GET_Gallery = 2;

    protected Button buttonCamera;
    protected Button buttonGallery;
    protected Button deleteButton;
    protected Button deleteConfirmButton;
    protected Button deleteCancelButton;
    protected TouchImageView imageView;
    protected ImageView photoThumbnail;
    protected TextView textTip;
    /**
     * Target file for the camera app, created in onCamera and read back in onActivityResult; it
     * must survive in a field because the camera app writes to it between those two calls.
     */
    private File tmpPhotoFile=null;
    /**
     * Set when a new photo is placed or the user pans it, and cleared by settlePhoto or by
     * deleting a stored picture. While set, the picture is not reloaded from the database and
     * showActivityInfo does not redraw it, and settlePhoto knows to capture a thumbnail.
     */
    private boolean adjustedPhoto=false;
    /**
     * Gallery content Uri held from onActivityResult until processPhoto extracts it; setNewPhoto
     * clears it.
     */
    private Uri photoUri=null;


    /**
     * The single picture this screen shows and edits; null shows the camera and gallery buttons
     * instead of an image.
     */
    private Picture tmpPicture=null;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        buttonCamera = (Button) rootView.findViewById(R.id.input_image_camera);

        buttonCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkPermission(true);
            }
        });
        buttonGallery = (Button) rootView.findViewById(R.id.input_image_photo);
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkPermission(false);
            }
        });
        imageView = (TouchImageView)rootView.findViewById(R.id.input_image);
        imageView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                // Panning marks the photo as adjusted and dirty and hides the thumbnail so the
                // live image shows; in night mode the image is dimmed to 0.4 alpha.
                Activity activity = getActivity();
                if (activity==null) return;
                adjustedPhoto=true;
                picDirty=true;
                ImageView thumb=(ImageView) activity.findViewById(R.id.input_image_thumbnail);
                thumb.setVisibility(View.GONE);
                if (SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isNightModeTriggered(activity.getApplicationContext())) {
                    imageView.setAlpha(0.4f);
                }
            }
        });
        deleteButton = (Button) rootView.findViewById(R.id.input_image_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDeletePhoto();
            }
        });
        deleteConfirmButton = (Button) rootView.findViewById(R.id.input_image_delete_confirm);
        deleteConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDeletePhotoConfirm();
            }
        });
        deleteCancelButton = (Button) rootView.findViewById(R.id.input_image_delete_cancel);
        deleteCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDeletePhotoCancel();
            }
        });
        photoThumbnail=(ImageView)rootView.findViewById(R.id.input_image_thumbnail);
        textTip=(TextView)rootView.findViewById(R.id.input_image_tips);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Settling on pause turns the current pan into the stored thumbnail before the screen goes
        // away.
        settlePhoto();
    }

    @Override
    protected void showActivityInfo() {
        super.showActivityInfo();
        // An adjusted photo is not redrawn here, so the user's unsaved framing is not reset.
        if (!adjustedPhoto && tmpPicture!=null ) {
            showScrollPic();
        }
    }

    @Override
    protected void loadExtrDataFromDB() {
        super.loadExtrDataFromDB();
        log.entry("loadExtrDataFromDB");
        if (dbService ==null) return;
        // An adjusted photo is kept as is rather than replaced by the stored one.
        if (adjustedPhoto) return;
        // Stored record whose pictures are not loaded yet: the UI is locked during the async load.
        // On failure an empty list is loaded, so tmpPicture becomes null and the empty state is
        // shown. Otherwise the last picture in the list is the one displayed.
        if (!activity.isNew() && activity.isHasPictureNote() && !activity.isPictureLoaded()) {
            lockUI(true);
            dbService.loadPictureNoteForActivityAsync(activity, new DatabaseCallback() {
                @Override
                public void DatabaseDone(DatabaseResult pack) {
                    lockUI(false);
                    if (pack.resultCode != 0) {
                        log.error("can not load pictures");
                        activity.loadPictureNote(new ArrayList<Picture>());
                    }
                    if (activity.getPictureNote().size() > 0) {
                        tmpPicture = activity.getPictureNote().get(activity.getPictureNote().size() - 1);
                    } else
                        tmpPicture = null;
                    showScrollPic();
                }
            }, null);
            // Returns here because the callback does the redraw once loading ends.
            return;
        }
        // Pictures are already loaded and none is chosen yet, so the last one is taken without a
        // database call.
        if (tmpPicture==null && !activity.isNew() && activity.isHasPictureNote() && activity.isPictureLoaded()) {
            if (activity.getPictureNote().size() > 0) {
                tmpPicture = activity.getPictureNote().get(activity.getPictureNote().size() - 1);
            } else
                tmpPicture = null;
            showScrollPic();
            return;
        }
        showScrollPic();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            log.entry("onActivityResult REQUEST_TAKE_PHOTO");
            // The camera wrote into tmpPhotoFile, prepared in onCamera.
            picDirty=true;
            setNewPhoto(tmpPhotoFile);
        } else if (requestCode == REQUEST_GET_Gallery && resultCode == Activity.RESULT_OK ) {
            if (resultData!=null) {
                log.entry("onActivityResult REQUEST_GET_Gallery");
                picDirty=true;
                Activity activity=getActivity();
                if (activity==null) return;
                photoUri=resultData.getData();
                // Posting to the main looper runs processPhoto on a later turn of the UI thread
                // rather than inside this callback.
                Handler msgQueue = new Handler(activity.getMainLooper());
                msgQueue.post(new Runnable() {
                    @Override
                    public void run() {
                        processPhoto();
                    }
                });
            }
        }
    }

    @Override
    protected boolean prepareActivity(boolean validate){
        log.entry("prepareActivity");
        boolean result = super.prepareActivity(validate);
        // A failed validation stops before the photo is touched; without validation the photo is
        // still settled whatever the base returned.
        if (!result && validate) return false;
        // Settling first may swap tmpPicture for a new copy, which the block below then stores.
        settlePhoto();
        // Only a new picture is written back. Any stored picture that is equal by
        // isEqualToBCObject is dropped, and the new one goes last. Example: [A, B] with tmpPicture
        // equal to B gives [A, tmpPicture]; an empty or null list gives [tmpPicture].
        if (tmpPicture!=null && tmpPicture.isNew()) {
            ArrayList<Picture> newPhotoList=new ArrayList<Picture>();
            ArrayList<Picture> originalList=activity.getPictureNote();
            if (originalList!=null && originalList.size()>0 ) {
                for (Picture pic:originalList) {
                    if (!pic.isEqualToBCObject(tmpPicture))
                        newPhotoList.add (pic);
                }
            }
            newPhotoList.add(tmpPicture);
            activity.loadPictureNote(newPhotoList);
        }
        return result;
    }

    protected void processPhoto(){
        log.entry("processPhoto");
        if (photoUri==null) return;
        FragmentActivity activity=getActivity();
        if (activity==null) return;

        // DownloadTask runs on its own thread to extract the Uri content into a file. Its callback
        // sets the photo and unlocks the UI that was locked just after the thread started.
        DownloadTask task=new DownloadTask(activity, photoUri, new DownloadCallback() {
            @Override
            public void callback(File extractedFile) {
                setNewPhoto(extractedFile);
                lockUI(false);
            }
        });
        Thread thread=new Thread(task);
        thread.start();
        lockUI(true);
    }

    protected void showScrollPic() {
        log.entry("showScrollPic");
        Activity activity=getActivity();
        if (activity==null) return;
        // A picture marked deleted is shown as no photo at all.
        if ( tmpPicture!=null && !tmpPicture.isDeleted()) {
            File picFile = tmpPicture.getPictureFile(activity.getApplicationContext());
            if (picFile != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.loadImageFile(picFile, false);
            } else
                imageView.setVisibility(View.INVISIBLE);
            Bitmap thumbnail = tmpPicture.getThumbnail(activity.getApplicationContext());
            if (thumbnail != null) {
                photoThumbnail.setImageBitmap(thumbnail);
                photoThumbnail.setVisibility(View.VISIBLE);
                // In night mode the full image is made fully transparent when a thumbnail exists,
                // so only the thumbnail shows; without one, the image is dimmed to 0.4.
                if (SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isNightModeTriggered(activity.getApplicationContext())) {
                    imageView.setAlpha(0.0f);
                }
            } else {
                photoThumbnail.setVisibility(View.GONE);
                if (SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isNightModeTriggered(activity.getApplicationContext())) {
                    imageView.setAlpha(0.4f);
                }
            }
            // With a photo present only delete is offered, so the screen holds one photo at a
            // time.
            buttonCamera.setVisibility(View.GONE);
            buttonCamera.setEnabled(false);
            buttonGallery.setVisibility(View.GONE);
            buttonGallery.setEnabled(false);
            deleteButton.setEnabled(true);
            deleteButton.setVisibility(View.VISIBLE);
            deleteCancelButton.setEnabled(false);
            deleteCancelButton.setVisibility(View.GONE);
            deleteConfirmButton.setEnabled(false);
            deleteConfirmButton.setVisibility(View.GONE);
            textTip.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
            photoThumbnail.setVisibility(View.GONE);
            textTip.setVisibility(View.INVISIBLE);
            buttonCamera.setVisibility(View.VISIBLE);
            buttonCamera.setEnabled(true);
            buttonGallery.setVisibility(View.VISIBLE);
            buttonGallery.setEnabled(true);
            deleteButton.setEnabled(false);
            deleteButton.setVisibility(View.GONE);
            deleteCancelButton.setEnabled(false);
            deleteCancelButton.setVisibility(View.GONE);
            deleteConfirmButton.setEnabled(false);
            deleteConfirmButton.setVisibility(View.GONE);
        }
    }

    protected void checkPermission (boolean isCamera) {
        log.entry("checkPermission");
        // Below API level 30 (R), WRITE_EXTERNAL_STORAGE must be granted before the camera or
        // gallery opens. If it is missing, this method only requests it and opens nothing. From R
        // onward it goes straight to the chosen source.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
            Activity activity=getActivity();
            if (activity==null) return;
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},isCamera?REQUEST_TAKE_PHOTO:REQUEST_GET_Gallery);
            } else {
                if (isCamera) {
                    onCamera();
                } else {
                    onGallery();
                }
            }
        } else {
            if (isCamera) {
                onCamera();
            } else {
                onGallery();
            }
        }
    }

    protected void onCamera() {
        log.entry("onCamera");
        Activity activity=getActivity();
        if (activity==null) return;
        Intent intentTakePictureA = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed app can handle image capture.
        if (intentTakePictureA.resolveActivity(activity.getPackageManager()) != null) {
            tmpPhotoFile = URLUtility.createCameraFile(activity.getApplicationContext());
            if (tmpPhotoFile == null) {
                log.error("Can not create tmp file for baby photo");
                return;
            }
            // The FileProvider content Uri lets the camera app write into this app's temp file.
            Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.pelromex.babytracker_android.provider", tmpPhotoFile);
            intentTakePictureA.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intentTakePictureA, REQUEST_TAKE_PHOTO);
        }
    }

    protected void onGallery() {
        log.entry("onGallery");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GET_Gallery);
    }

    protected void onDeletePhoto() {
        log.entry("onDeletePhoto");
        showDeletionConfirm(true);
    }

    protected void onDeletePhotoConfirm() {
        log.entry("");
        picDirty=true;
        showDeletionConfirm(false);
        // Deleting, then redrawing, brings back the camera and gallery buttons.
        deletePic();
        showScrollPic();
    }

    protected void onDeletePhotoCancel() {
        log.entry("");
        showDeletionConfirm(false);
    }

    private void setNewPhoto(File inFile){
        log.entry("setNewPhoto");
        if (inFile==null) return;
        Activity activity=getActivity();
        if (activity==null) return;
        // The previous photo is removed first: a new unsaved one loses its file, while a stored
        // one is marked deleted.
        deletePic();
        tmpPicture=new Picture();
        tmpPicture.setActivityID(this.activity.getObjectID());
        tmpPicture.setMediaType(MediaType.MediaTypePicture);
        // If the picture yields no file, tmpPicture still exists but has no image, and
        // showScrollPic hides the image view.
        File bigFile = tmpPicture.getPictureFile(activity.getApplicationContext());
        if (bigFile!=null)
            BitmapUtilities.copyImageFileWithScale(activity.getApplicationContext(), inFile, bigFile);
        showScrollPic();
        // Marked as adjusted so the next settlePhoto captures a thumbnail for the new photo.
        adjustedPhoto=true;
        photoUri=null;
    }

    /**
     * true swaps the delete button for confirm and cancel; false restores the delete button alone.
     */
    protected void showDeletionConfirm(boolean confirm) {
        log.entry("showDeletionConfirm");
        deleteButton.setVisibility(confirm ? View.GONE : View.VISIBLE);
        deleteButton.setEnabled(!confirm);
        deleteCancelButton.setVisibility(confirm ? View.VISIBLE : View.GONE);
        deleteCancelButton.setEnabled(confirm);
        deleteConfirmButton.setVisibility(confirm ? View.VISIBLE : View.GONE);
        deleteConfirmButton.setEnabled(confirm);
    }

    protected void deletePic() {
        log.entry("deletePic");
        Activity activity=getActivity();
        if (activity==null) return;
        // A new, unsaved picture has only a local file, so its file is deleted and the reference
        // dropped.
        if ( tmpPicture!=null && tmpPicture.isNew()) {
            File picFile=tmpPicture.getPictureFile(activity.getApplicationContext());
            if (picFile!=null) picFile.delete();
            tmpPicture=null;
            return;
        }
        if ( tmpPicture==null || tmpPicture.isNew()) return;
        // For a stored picture, every picture in the record's list is marked deleted, not only
        // tmpPicture. When tmpPicture came from that list, it stays set but is drawn as no photo.
        ArrayList<Picture> allPics=this.activity.getPictureNote();
        if (allPics!=null) {
            for (Picture pic : allPics) {
                pic.setDeleted(true);
            }
        }
        adjustedPhoto=false;
    }

    private void settlePhoto() {
        log.entry("settlePhoto");
        Activity activity=getActivity();
        if (activity==null) return;
        if (!adjustedPhoto) return;
        if (tmpPicture==null) {
            log.error("tmp photo is null");
            adjustedPhoto=false;
            return;
        }
        // Renders the view as it stands now, including pan and zoom, so the thumbnail matches what
        // the user framed.
        Bitmap thumb= BitmapUtilities.getBitmapFromView(imageView);
        tmpPicture.setThumbnail(thumb);
        // A stored picture is replaced by a new copy that carries the adjusted thumbnail
        if (!tmpPicture.isNew()) {
            tmpPicture.setDeleted(true);
            Picture old=tmpPicture;
            tmpPicture=new Picture();
            // The copy takes the old thumbnail and activity ID, and its picture file is copied
            // from the old one.
            tmpPicture.setThumbnail(old.getThumbnail(activity.getApplicationContext()));
            tmpPicture.setActivityID(old.getActivityID());
            if (!URLUtility.copyFile(old.getPictureFile(activity.getApplicationContext()), tmpPicture.getPictureFile(activity.getApplicationContext()))) {
                // If the copy fails the stored picture is kept and no longer marked deleted, so
                // it is not lost in a half-built copy.
                old.setDeleted(false);
                tmpPicture=old;
                log.error("can't copy picture");
            }
        }
        adjustedPhoto=false;
    }
}
