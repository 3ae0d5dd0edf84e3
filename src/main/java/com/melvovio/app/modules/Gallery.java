/*
 * Full-screen image pager opened with intent extras: comma-separated image URLs, optional
 * ";;"-separated captions, a start index, and flags for share and close buttons. onCreate parses
 * these into urls and messages, and GalleryAdapter reads them to build one page per URL. A page's
 * share button stores its position in index and opens a list dialog, whose choice reaches
 * performMenuAction. Save, copy and mail load the bitmap of urls[index] asynchronously and finish
 * in listener classes. The two social shares copy the cached file and start the target app
 * directly.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.FileUtil;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.IntentLauncher;
import com.melvovio.app.utils.ListItem2;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.deutschepostag36783.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Gallery extends TCActivity {

	private ViewPager viewPager;

	/**
	 * Image URLs from the comma-split "urls" extra; this stays null if that extra is missing, and
	 * then no adapter is set.
	 */
	String[] urls;
	/**
	 * Captions from the ";;"-split "messages" extra, empty by default; entry i belongs to urls[i],
	 * and URLs past its end have no caption.
	 */
	String[] messages;

	private String moduleTypeId;

	/**
	 * Page the menu actions work on, 0 by default; ShareClickListener sets it when a page's share
	 * button is tapped, and each share, save and copy action reads urls[index].
	 */
	int index;

	/**
	 * Must equal the request code MailImageListener passes to startActivityForResult, so that
	 * onActivityResult recognises the mail chooser's result.
	 */
	private final int requestCode = 454;

	/**
	 * Gallery adapter
	 */
	public class GalleryAdapter extends PagerAdapter {
		/**
		 * One page per URL; onCreate only sets this adapter when urls is non-null and non-empty.
		 */
		public int getCount() {
			return urls.length;
		}
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own cell view, which instantiateItem returns.
			return arg0==(View)arg1;
		}
		/**
		 * Builds the page for a position. The image is loaded by a task posted to the icon view.
		 * The caption and menu appear only when a message exists for that position. The share
		 * button appears only when the "share" extra is set and sharing is allowed for the module.
		 */
		public Object instantiateItem(final ViewGroup container, final int position) {
			final View cell = inflater.inflate(R.layout.gallery_cell, null);
			final TextView textView = (TextView)cell.findViewById(R.id.message);

			// The posted task runs later on the UI thread and receives this cell and position;
			// CellIconListener later reads the cell from it to fill the icon and hide the spinner.
			cell.findViewById(R.id.icon).post(new BeaconFoundListener(this,cell,position));
			ViewHelper.applyTextFont(textView);

			// Example: with two messages, pages 0 and 1 show captions and page 2 keeps the
			// layout's default text.
			if (messages.length > position) {
				textView.setText(messages[position]);
				cell.findViewById(R.id.menu).setVisibility(View.VISIBLE);
				Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
				textView.setLinkTextColor(Color.BLUE);
			}
			if (getIntent().getBooleanExtra("share", false)) {
				// A blank moduleTypeId skips the per-module check, so the share button shows
				// whenever the extra is set; otherwise the module must allow social sharing for
				// the current event.
				if (StringUtils.isBlank(moduleTypeId) || LauncherUtil.hasSocialShare(moduleTypeId, EventSession.getInstance().getEventId())) {
					cell.findViewById(R.id.share).setVisibility(View.VISIBLE);
					cell.findViewById(R.id.share).setContentDescription(Localization.ThemeColors.getString("place_action_share"));
					cell.findViewById(R.id.share).setOnClickListener(new ShareClickListener(this, position));
				}
				// The menu container is shown whenever sharing was requested, even if the share
				// button itself stayed hidden.
				cell.findViewById(R.id.menu).setVisibility(View.VISIBLE);
			}
			// The pager expects instantiateItem to add the view to the container itself.
			container.addView(cell);
			return cell;
		}
		/**
		 * These field initializers run when onCreate constructs the adapter, before any page is
		 * instantiated, even though they are declared after the methods.
		 */
		LayoutInflater inflater = Gallery.this.getLayoutInflater();
		/**
		 * ShareClickListener reaches the activity through this field.
		 */
		final Gallery gallery = Gallery.this;
		public void startUpdate(View arg0) {}
		public void finishUpdate(View arg0) {}
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}
		/**
		 * Removes the page view that instantiateItem added; arg2 is that view.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View)arg2);
		}

		// Decodes the file scaled down to roughly the requested width
		public Bitmap decodeSampledBitmap(String path, int reqWidth)
		{

			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only reads the image dimensions into options and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			final int height = options.outHeight;
			final int width = options.outWidth;
			// RGB_565 uses two bytes per pixel and no alpha, half the memory of the default
			// ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// Example: a file 2000 pixels wide with reqWidth 500 gives round(4.0) = 4. A width of
			// 1300 gives round(2.6) = 3, which the decoder rounds down to the power of two 2.
			// Files no wider than reqWidth decode at full size.
			int inSampleSize = 1;
			if (width/inSampleSize > reqWidth) {
				inSampleSize = Math.round((float) width / reqWidth);
			}

			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;

			return BitmapFactory.decodeFile(path, options);
		}

		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across restores.
			return null;
		}

	}


	/**
	 * Builds the share choices. Email is always listed. Twitter and Facebook are listed only when
	 * IntentLauncher reports a plain-text ACTION_SEND bound to that app's package as available.
	 * The tapped row goes through MenuItemListener to performMenuAction.
	 */
	final void showShareDialog() {

		List<ListItem2> items = new ArrayList<>();
		items.add(new ListItem2(2, Localization.ThemeColors.getString("general_label_email")));

		final Intent twitterShareIntent=new Intent(Intent.ACTION_SEND);
		twitterShareIntent.setPackage("com.twitter.android");
		twitterShareIntent.setType("text/plain");
		if (IntentLauncher.isIntentAvailable(this, twitterShareIntent)) {
			items.add(new ListItem2(3, Localization.ThemeColors.getString("activityfeed_label_share_on_twitter")));
		}

		final Intent facebookShareIntent=new Intent(Intent.ACTION_SEND);
		facebookShareIntent.setPackage("com.facebook.katana");
		facebookShareIntent.setType("text/plain");
		if (IntentLauncher.isIntentAvailable(this, facebookShareIntent)) {
			items.add(new ListItem2(4, Localization.ThemeColors.getString("activityfeed_label_share_on_facebook")));
		}

		DialogUtils.showListDialog(Gallery.this, items, new MenuItemListener(this));
	}

	/**
	 * Codes are 0 save, 1 copy, 2 mail, 3 Twitter and 4 Facebook; any other value does nothing,
	 * and every action works on urls[index].
	 */
	final void performMenuAction(int which) {
		switch (which) {
			case 0:
				saveToGallery();
				break;
			case 1:
				copyImage();
				break;
			case 2:
				shareByMail();
				break;
			case 3:
				shareToTwitter();
				break;
			case 4:
				shareToFacebook();
				break;
		}
	}

	public void copyImage() {
		ImageUtil.loadBitmapAsync(urls[index], new CopyImageListener(this));
	}

	/**
	 * Prefers sharing the image file: the cached copy of urls[index] is copied into the public
	 * Pictures directory and sent as a stream. If no cached path comes back, the URL is shared as
	 * plain text instead. A failed copy shows a toast and starts nothing.
	 */
	public void shareToFacebook() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setPackage("com.facebook.katana");
		String path = ImageUtil.cacheImageFile(urls[index]);

		if (!StringUtils.isBlank(path)) {
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, EventSession.getInstance().getEventName(getApplicationContext()));


			File source = new File(path);

			boolean result = false;

			// The fixed name means each share overwrites the previous copy.
			String localFilePath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES) + "/TCShare.jpeg";
			File localFile = new File(localFilePath);

			try {
				result = FileUtil.copyFile(source, localFile);
			} catch (IOException e) {
				Log.e("TC : Share", "Error while copying file : " + e.getMessage());
			}
			if (!result) {
				Toast.makeText(this, Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
				return;
			}
			Uri uri;
			if (Build.VERSION.SDK_INT >= 24) {
				uri = FileProvider.getUriForFile(
						getApplicationContext(),
						getApplicationContext().getPackageName() + ".fileprovider",
						localFile);
			}
			else {
				uri = Uri.fromFile(localFile);
			}
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			// Lets the receiving app read the content URI.
			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, EventSession.getInstance().getEventName(getApplicationContext()));
			shareIntent.putExtra(Intent.EXTRA_TEXT, urls[index]);
		}
		startActivity(shareIntent);

		// Reached only after the intent is started; the copy-failure path has already returned.
		AnalyticsTracker.INSTANCE.trackAction("facebookshare", "image", urls[index]);
	}

	public void shareByMail() {
		ImageUtil.loadBitmapAsync(urls[index], new MailImageListener(this));
	}

	public void saveToGallery() {
		ImageUtil.loadBitmapAsync(urls[index], new SaveToGalleryListener(this));
	}

	/**
	 * Uses the same file copy and text fallback as shareToFacebook. It also adds the page's
	 * caption as text when one exists, and it records no analytics.
	 */
	public void shareToTwitter() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setPackage("com.twitter.android");
		String path = ImageUtil.cacheImageFile(urls[index]);

		if (!StringUtils.isBlank(path)) {
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, EventSession.getInstance().getEventName(getApplicationContext()));


			File source = new File(path);

			boolean result = false;

			String localFilePath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES) + "/TCShare.jpeg";
			File localFile = new File(localFilePath);

			try {
				result = FileUtil.copyFile(source, localFile);
			} catch (IOException e) {
				Log.e("TC : Share", "Error while copying file : " + e.getMessage());
			}
			if (!result) {
				Toast.makeText(this, Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
				return;
			}
			Uri uri;
			if (Build.VERSION.SDK_INT >= 24) {
				uri = FileProvider.getUriForFile(
						getApplicationContext(),
						getApplicationContext().getPackageName() + ".fileprovider",
						localFile);
			}
			else {
				uri = Uri.fromFile(localFile);
			}
			// Pages without a caption send only the image.
			if (index < messages.length) {
				shareIntent.putExtra(Intent.EXTRA_TEXT, messages[index]);
			}
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, urls[index]);
		}
		startActivity(shareIntent);
	}


	/**
	 * Handles the mail chooser started with code 454. It builds a file named after the last path
	 * segment of urls[index], in the cached file's directory, and renames that file onto the
	 * cached path.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == this.requestCode) {
			String path = ImageUtil.cacheImageFile(urls[index]);

			File f = new File(path);

			// Example: for "a/b/photo.jpg" the last '/' yields fileName "photo.jpg"; with no '/',
			// lastIndexOf returns -1 and the whole URL is used.
			int last = urls[index].lastIndexOf('/');
			String fileName = urls[index].substring(last + 1);

			File newfile = new File(f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf(File.separator)), fileName);
			newfile.renameTo(f);
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{

        setContentView(R.layout.gallery);
		super.onCreate(savedInstanceState);

		findViewById(R.id.title).setVisibility(View.GONE);
		// The empty default keeps later messages.length checks working when no captions are
		// passed.
		messages = new String[0];
		viewPager = (ViewPager) findViewById(R.id.ga);

		// A missing "urls" extra throws on split and the exception is swallowed, leaving urls null
		// so the pager gets no adapter.
		try {
			urls = getIntent().getStringExtra("urls").split(",");
		} catch (Exception e) { }

		int index = getIntent().getIntExtra("index", 0);

		if (getIntent().hasExtra("messages")) {
			messages = getIntent().getStringExtra("messages").split(";;");
		}

		if (getIntent().hasExtra("moduleTypeId")) {
			moduleTypeId = getIntent().getStringExtra("moduleTypeId");
		}

		if (urls != null) {
			if (urls.length > 0) {
				GalleryAdapter adapter = new GalleryAdapter();
				viewPager.setAdapter(adapter);
				// Clamps an out-of-range start index; example: 3 URLs and index 5 start on page 2.
				if (urls.length <= index) {
					index = urls.length-1;
				}
				viewPager.setCurrentItem(index);
			}
			else {
				// An empty URL list hides the pager.
				viewPager.setVisibility(View.GONE);
			}
		}

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			// Fullscreen is requested only for a 90-degree rotation; other rotations keep the
			// status bar.
			if (display.getOrientation()==Surface.ROTATION_90) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}

		// The close button stays hidden unless the caller asks for it; tapping it finishes the
		// activity.
		if (getIntent().getBooleanExtra("showClose", false)) {
			findViewById(R.id.close).setVisibility(View.VISIBLE);
			findViewById(R.id.close).setContentDescription(Localization.ThemeColors.getString("general_alert_button_close"));
			findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));
		}
	}
}
