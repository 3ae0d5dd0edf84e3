/*
 * Finishes Gallery.shareByMail by writing the loaded bitmap to a JPEG in app-private storage. It
 * then opens a chooser for an email send with the image attached, the event name as subject and
 * the page's caption as body when one exists. The chooser is started for result with code 454,
 * which Gallery.onActivityResult handles.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class MailImageListener implements ImageUtil.BitmapListener {

	final Gallery gallery;

	MailImageListener(Gallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		String photoPath = null;
		try
		{
			// Uses the fixed name ShareImage.jpeg under filesDir/images, so each share overwrites
			// it; it is kept apart from the clipboard's CopyImage.jpeg.
			String folder = gallery.getApplicationContext().getFilesDir()+"/images";
			File directory = new File(folder);
			directory.mkdirs();

			File file = new File(directory,"ShareImage.jpeg");
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				photoPath = file.getAbsolutePath();
			}
			catch (IOException ignored) {
			}
			finally {
				try {fOut.close();}catch (IOException ex){}
			}
		}
		catch (Exception ignored) {}

		// Nothing is sent if the image could not be written.
		if (photoPath == null) {
			return;
		}
		File file = new File(photoPath);
		Uri attachment;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
			attachment = FileProvider.getUriForFile(gallery.getApplicationContext(), gallery.getApplicationContext().getPackageName() + ".fileprovider", file);
		}
		else{
			attachment = Uri.fromFile(file);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.putExtra(Intent.EXTRA_SUBJECT, EventSession.getInstance().getEventName(gallery.getApplicationContext()));

		// The index must fall inside messages; pages without a caption send no body.
		if (gallery.messages.length > 0 && gallery.index < gallery.messages.length) {
			intent.putExtra(Intent.EXTRA_TEXT, gallery.messages[gallery.index]);
		}

		// An empty recipient list opens the mail app with no address filled in.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
		// The message/rfc822 type steers the chooser toward email apps.
		intent.setType("message/rfc822");
		// Grants the chosen app read access to the attachment's content URI.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.putExtra(Intent.EXTRA_STREAM, attachment);

		// 454 must match Gallery's requestCode field for the result to be handled.
		gallery.startActivityForResult(Intent.createChooser(intent, "Mail:"), 454);
	}
}
