/*
 * Finishes Gallery.copyImage once the image has loaded. It saves the bitmap as a JPEG in
 * app-private storage and puts a URI to that file on the system clipboard.
 */
package com.melvovio.app.modules;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.melvovio.app.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class CopyImageListener implements ImageUtil.BitmapListener {

	final Gallery gallery;

	CopyImageListener(Gallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		String photoPath = null;
		try
		{
			// Files go under filesDir/images with a fixed name, so each copy overwrites the
			// previous one.
			String folder = gallery.getApplicationContext().getFilesDir()+"/images";
			File directory = new File(folder);
			directory.mkdirs();

			File file = new File(directory,"CopyImage.jpeg");
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				photoPath = file.getAbsolutePath();
			}
			catch (IOException ignored) {}
			finally {try {if (fOut != null) fOut.close();}catch (IOException ex){}}

		}
		catch (Exception ignored) {}

		// Any failure while writing leaves photoPath null, and the copy is silently dropped.
		if (photoPath == null) return;
		File file = new File(photoPath);
		Uri attachment;
		// From API 22 a FileProvider content URI with authority packageName + ".fileprovider" is
		// used; getUriForFile throws if the file lies outside that provider's configured paths.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
			attachment = FileProvider.getUriForFile(gallery.getApplicationContext(), gallery.getApplicationContext().getPackageName() + ".fileprovider", file);
		}
		else{
			attachment = Uri.fromFile(file);
		}

		ClipboardManager clipboard = (ClipboardManager) gallery.getSystemService(Context.CLIPBOARD_SERVICE);
		// The content resolver lets ClipData record the URI's MIME type alongside it.
		ClipData clip = ClipData.newUri(gallery.getContentResolver(), "Image", attachment);
		clipboard.setPrimaryClip(clip);
	}
}
