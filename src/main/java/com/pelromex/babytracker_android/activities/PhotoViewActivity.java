/*
 * Shows a list of pictures full-screen, one at a time; the list arrives as a JSON-serialized
 * PhotoViewParam in an intent extra. Swiping left or right steps through the list and wraps at
 * both ends, a tap closes the screen, and the share button copies the current file to a public
 * folder and sends it with ACTION_SEND. The current index is saved across recreation and takes
 * priority over param.startIndex. The picture is drawn in onResume through showPhoto, which every
 * swipe also calls.
 */
package com.pelromex.babytracker_android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.gson.Gson;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.OnSwipeTouchListener;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.URLUtility;
import com.pelromex.babytracker_android.utility.Utility;

import java.io.File;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class PhotoViewActivity extends AppCompatActivity {

	static final XLogger log = XLoggerFactory.getXLogger(PhotoViewActivity.class);

	public static final String PhotoViewActivityParam = "PhotoViewActivityParam";
	public static final String IndexSaved = "IndexSaved";

	private PhotoViewParam param;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window draws behind the system bars; the insets listener below pushes the share
		// button down so it stays clear of the status bar.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		// The theme is chosen before super.onCreate and setContentView, because a theme set later
		// does not apply to views that are already inflated.
		if(SingletoneHolder.getInstance(getApplicationContext()).getConfiguration().isNightModeTriggered(getApplicationContext()))
			setTheme(R.style.AppThemeNight);
		else
			setTheme(R.style.AppTheme);

		super.onCreate(savedInstanceState);

		// -1 marks "no saved index", so the start index from the parameter is used instead.
		int startIndex = -1;
		if(savedInstanceState != null)
			startIndex = savedInstanceState.getInt(IndexSaved, -1);

		// Light status-bar icons are chosen exactly when night mode is not triggered.
		final boolean lightTheme = SingletoneHolder.getInstance(getApplicationContext()).getConfiguration().isNightModeTriggered(getApplicationContext()) == false;
		setContentView(R.layout.photo_view);

		FrameLayout contentMain = findViewById(R.id.photo_view_root);
		final ImageButton shareButton = findViewById(R.id.PhotoViewShare);
		// The layout margin is captured once, so each insets pass adds the status bar to the
		// original value instead of piling up: a 16px margin with a 72px bar gives 88px every
		// time, not 160px on the second pass.
		final int initialTopMargin = ((ViewGroup.MarginLayoutParams) shareButton.getLayoutParams()).topMargin;
		ViewCompat.setOnApplyWindowInsetsListener(contentMain, (v, insets) -> {
			WindowInsetsControllerCompat windowInsetsCompat = WindowCompat.getInsetsController(getWindow(), v);
			windowInsetsCompat.setAppearanceLightStatusBars(lightTheme);
			Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) shareButton.getLayoutParams();
			params.topMargin = initialTopMargin + systemInsets.top;
			shareButton.setLayoutParams(params);

			// Returning CONSUMED stops these insets from being sent on to child views.
			return WindowInsetsCompat.CONSUMED;
		});

		Intent intent = getIntent();

		String serializedString = intent.getStringExtra(PhotoViewActivityParam);
		Gson gson = new Gson();
		// A missing or malformed extra, or JSON that parses to null, closes the screen at once;
		// Gson returns null for a null string.
		try {
			this.param = gson.fromJson(serializedString, PhotoViewParam.class);
			if(this.param == null) {
				finish();
				return;
			}
		} catch (Exception e) {
			finish();
			return;
		}
		// A saved index wins, so a rotated screen keeps showing the same photo instead of jumping
		// back to the start index.
		if(startIndex != -1)
			this.index = startIndex;
		else
			this.index = this.param.startIndex;

		ImageView imageView = findViewById(R.id.PhotoViewPhoto);
		imageView.setOnTouchListener(new OnSwipeTouchListener(this) {

			@Override
			public void onSwipeLeft() {
				// Wraps forward: with 3 pictures, index 2 becomes 3, which is reset to 0.
				index++;
				if(index >= param.pictureList.size())
					index = 0;
				showPhoto();
			}

			@Override
			public void onSwipeRight() {
				// Wraps backward: with 3 pictures, index 0 becomes -1, which is reset to 2.
				index--;
				if(index < 0)
					index = param.pictureList.size() - 1;
				showPhoto();
			}

			@Override
			public void onClick() {
				finish();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShare();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showPhoto();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(IndexSaved, index);
		super.onSaveInstanceState(outState);
	}

	private void showPhoto() {
		// An empty list or an index out of range leaves the view as it is instead of throwing.
		if(param == null || param.pictureList == null || param.pictureList.size() == 0 || index < 0 || index >= param.pictureList.size()) {
			return;
		}

		ImageView imageView = findViewById(R.id.PhotoViewPhoto);
		Picture pic = param.pictureList.get(index);
		if(pic != null) {
			// The full display size is passed to getFullSizeImage as the target width and height;
			// a null bitmap leaves the current image in place.
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			Bitmap bitmap = pic.getFullSizeImage(getApplicationContext(), width, height);
			if(bitmap != null)
				imageView.setImageBitmap(bitmap);
		}
	}

	private void onShare() {
		Picture pic = param.pictureList.get(index);
		if(pic == null)
			return;

		// Before Android 11, writing to shared storage needs WRITE_EXTERNAL_STORAGE. If it is
		// missing, this only requests it (request code 100) and returns, so the user has to tap
		// share again.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Permission is not granted
				this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
				return;
			}
		}

		File path = pic.getPictureFile(getApplicationContext());
		File destFile = URLUtility.copyToPublicFolder(getApplicationContext(), path);
		if(destFile == null) {
			Utility.showErrorAlert(this, R.string.unexpected_error);
			return;
		}
        // The authority string has to match a FileProvider declared for the app, or getUriForFile
        // throws.
        startSendEmailIntent(FileProvider.getUriForFile(this, "com.pelromex.babytracker_android.provider", destFile));
    }

    private void startSendEmailIntent(Uri attachURL) {
        // The JPEG send intent is started directly, without a chooser.
        Intent emailSelectorIntent = new Intent(Intent.ACTION_SEND);
        emailSelectorIntent.setType("image/jpeg");

        emailSelectorIntent.putExtra(Intent.EXTRA_SUBJECT, "Baby Tracker Photo Share");
		emailSelectorIntent.putExtra(Intent.EXTRA_STREAM, attachURL);
		// The date and the time come from two separate new Date() calls.
		emailSelectorIntent.putExtra(Intent.EXTRA_TEXT, "Baby Tracker Photo Share, created on " + BTDateTime.shortStringForDateOnly(getApplicationContext(), new Date()) + " at " + BTDateTime.shortStringForTimeOnly(getApplicationContext(), new Date()));

        startActivity(emailSelectorIntent);
    }

}
