/*
 * Builds one image page per baby for a ViewPager. When there is more than one baby, it pads the
 * pages with a copy of the last baby at the front and a copy of the first baby at the end. Every
 * view is created once in the constructor and starts with the default picture. An async task then
 * replaces that picture for each baby that has a picture file. virtualPageFor converts a baby
 * index into its page index within the padded layout.
 */
package com.pelromex.babytracker_android.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.utility.LoadMainBabyPhotoTask4;

import java.io.File;
import java.util.List;

public class HomeBabyImagePagerAdapter extends PagerAdapter {
	private final List<Baby> babies;
	private final ImageView[] imageViews;

	public HomeBabyImagePagerAdapter(Context ctx, List<Baby> babies) {
		this.babies = babies;
		int babySize = babies.size();
		if (babySize == 1) {
			imageViews = new ImageView[babySize];
			imageViews[0] = makeImageView(ctx, babies.get(0));
		} else {
			// With three babies the array holds pages for babies 2, 0, 1, 2 and 0, so its length
			// is 5. A single baby gets one page and no padding.
			imageViews = new ImageView[babySize+2];
			imageViews[0] = makeImageView(ctx, babies.get(babySize-1));
			for (int i = 0; i < babySize; i++) {
				imageViews[i + 1] = makeImageView(ctx, babies.get(i));
			}
			imageViews[babySize+1] = makeImageView(ctx, babies.get(0));
		}

	}

	private static ImageView makeImageView(Context ctx, Baby baby) {
		ImageView imageView = new ImageView(ctx);
 		ViewGroup.LayoutParams viewLayLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
 		imageView.setLayoutParams(viewLayLP);
		// CENTER scaling shows the small default drawable at its own size rather than stretched to
		// the page.
		imageView.setScaleType(ImageView.ScaleType.CENTER);
 		imageView.setImageResource(R.drawable.default_baby_photo50x60);
 		File imageFile = baby.getPictureFile(ctx);
 		if (imageFile != null) {
 			LoadMainBabyPhotoTask4 task = new LoadMainBabyPhotoTask4(imageView, null);
 			task.execute(imageFile);
		}
 		return imageView;
	}

	/**
	 * With padding, baby i sits at page i + 1, so baby 0 maps to page 1. A single baby always maps
	 * to page 0.
	 */
	public int virtualPageFor(int position) {
		if (babies.size() == 1) {
			return 0;
		}
		return position + 1;
	}

	@Override
	public int getCount() {
		return imageViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		// The same pre-built ImageView is added and returned as the page key, so isViewFromObject
		// can match views by identity.
		container.addView(imageViews[position]);
		return imageViews[position];
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	/**
	 * Out-of-range positions return null instead of throwing.
	 */
	public ImageView getImageView(int position) {
		if (position < 0 || position >= imageViews.length) {
			return null;
		}
		return imageViews[position];
	}
}
