/*
 * Pager adapter that shows one image per page from a list of image sources, with a spinner, an
 * optional click handler and a "n/total" counter on each cell. Each instantiateItem inflates a
 * cell and fills it in one of two ways. Local files are decoded at reduced size and turned upright
 * from their EXIF orientation; otherwise loading is handed to ImageUtil. The adapter also listens
 * for page changes and marks the matching child of an indicator layout as active. The context must
 * be an Activity, because inflation and display size both come from it.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public class DetailPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	Context context;
	/**
	 * Both constructors store the caller's list reference, not a copy, so getCount follows later
	 * changes to that list.
	 */
	List<String> imageUrls = new ArrayList<String>();
	LinearLayout indicatorLayout;
	/**
	 * Only the first constructor sets this; the ScaleType constructor leaves it false, so that
	 * path never decodes files itself.
	 */
	boolean scaleBitmaps = false;
	/**
	 * Only the second constructor changes this; the first keeps CENTER_CROP.
	 */
	ScaleType scaleType = ScaleType.CENTER_CROP;
	/**
	 * No shown code changes this, so every image gets a click listener.
	 */
	boolean clickable = true;

	public DetailPagerAdapter(final Context context, final List<String> imageurls, final LinearLayout indicatorlayout,
			final boolean scaleBitmaps) {
		this.context = context;
		imageUrls = imageurls;
		indicatorLayout = indicatorlayout;
		this.scaleBitmaps = scaleBitmaps;
		// The indicator starts hidden; onPageSelected still updates its children whenever the page
		// changes.
		if (indicatorlayout != null) {
			indicatorLayout.setVisibility(View.GONE);
		}
	}

	public DetailPagerAdapter(final Context context, final List<String> imageurls, final LinearLayout indicatorlayout,
			final ScaleType type) {
		this.context = context;
		imageUrls = imageurls;
		indicatorLayout = indicatorlayout;
		scaleType = type;
		if (indicatorlayout != null) {
			indicatorLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void destroyItem(final View container, final int position, final Object object) {
		ViewPager pager = (ViewPager) container;
		pager.removeView((View) object);
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object instantiateItem(final View container, final int position) {
		ViewPager pager = (ViewPager) container;
		// This runs on every instantiation and replaces the pager's single page-change listener
		// with this adapter each time.
		pager.setOnPageChangeListener(this);

		// The cast throws ClassCastException if the context is not an Activity. The cell is
		// inflated without a parent and added to the pager below.
		View pagerCell = ((Activity) context).getLayoutInflater().inflate(R.layout.detailviewpager_cell, null);
		View spinner = pagerCell.findViewById(R.id.spinner);
		spinner.setVisibility(View.VISIBLE);
		ImageView img = (ImageView) pagerCell.findViewById(R.id.icon);
		TextView count = (TextView) pagerCell.findViewById(R.id.count);
		img.setScaleType(scaleType);
		if (scaleBitmaps) {
			// The target height is 120dp in pixels; for example, 240 px at density 2.0. The target
			// width is the full display width.
			int deviceheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources()
					.getDisplayMetrics());
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			// This branch treats each entry as a local file path, since it is decoded with
			// BitmapFactory.decodeFile and read by ExifInterface.
			Bitmap scaledBitmap = decodeSampledBitmap(imageUrls.get(position), display.getWidth(), deviceheight);
			ExifInterface exif;
			try {
				exif = new ExifInterface(imageUrls.get(position));
				// The values 6, 3 and 8 are the EXIF codes for images stored rotated by 90, 180
				// and 270 degrees. Any other orientation leaves the bitmap as decoded.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				Matrix matrix = new Matrix();
				if (orientation == 6) {
					matrix.postRotate(90);
					scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
							scaledBitmap.getHeight(), matrix, true);
				} else if (orientation == 3) {
					matrix.postRotate(180);
					scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
							scaledBitmap.getHeight(), matrix, true);
				} else if (orientation == 8) {
					matrix.postRotate(270);
					scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
							scaledBitmap.getHeight(), matrix, true);
				}
			} catch (Exception e) {
				// If the EXIF read fails, the decoded bitmap is shown without rotation.
				e.printStackTrace();
			}
			spinner.setVisibility(View.GONE);
			img.setImageBitmap(scaledBitmap);
			// The scaled path always ends in CENTER_CROP, overriding the scale type set earlier.
			img.setScaleType(ScaleType.CENTER_CROP);
		} else {
			ImageUtil.showImage(img, imageUrls.get(position));
			spinner.setVisibility(View.GONE);
		}

		if (clickable) {
			img.setOnClickListener(new GalleryClickListener2(this, position));
		}

		// With a single image the counter is hidden, but its text is still set.
		if (imageUrls.size() == 1) {
			count.setVisibility(View.GONE);
		}

		// The counter is 1-based: position 0 of 5 images shows "1/5".
		int pos = position + 1;
		count.setText(pos + "/" + imageUrls.size());

		pager.addView(pagerCell);

		return pagerCell;
	}

	@Override
	public boolean isViewFromObject(final View view, final Object obj) {
		// Identity check works because instantiateItem returns the cell view itself as the page
		// key.
		return view == (View) obj;
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(final int position) {
		// Every child of the indicator layout must be an ImageView. Child i gets the active marker
		// only when i equals the selected position; all others get the inactive marker.
		if (indicatorLayout == null) {
			return;
		}
		int count = indicatorLayout.getChildCount();

		for (int i = 0; i < count; i++) {
			ImageView indicator = (ImageView) indicatorLayout.getChildAt(i);
			indicator.setBackgroundDrawable(context.getResources().getDrawable(
					i == position ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive));
		}
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager keeps no adapter state across saves.
		return null;
	}

	@Override
	public void restoreState(final Parcelable state, final ClassLoader loader) {
	}

	@Override
	public void startUpdate(final View container) {
	}

	@Override
	public void finishUpdate(final View container) {
	}

	/**
	 * The first pass reads only the bounds. The sample size is first chosen from the height ratio,
	 * then replaced by the width ratio if the image would still be too wide. For 4000x3000 with
	 * reqWidth 1080 and reqHeight 240, the height ratio rounds 12.5 to 13; 4000/13 = 307 fits, so
	 * 13 stays. For 4000x300, the height gives 1, but 4000 > 1080, so it becomes round(3.7) = 4.
	 * RGB_565 uses two bytes per pixel and drops alpha. The decoder may round the sample size down
	 * to a power of two.
	 */
	public static Bitmap decodeSampledBitmap(final String imagePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int height = options.outHeight;
		int width = options.outWidth;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		int inSampleSize = 1;

		if (height > reqHeight) {
			inSampleSize = Math.round((float) height / (float) reqHeight);
		}
		int expectedWidth = width / inSampleSize;

		if (expectedWidth > reqWidth) {
			inSampleSize = Math.round((float) width / (float) reqWidth);
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(imagePath, options);
	}
}
