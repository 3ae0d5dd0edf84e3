/*
 * Uploads a local picture in the background and reports the outcome to an UploadCallback.
 * onPreExecute signals the start, then doInBackground shrinks the image to fit within 1000x1000
 * and writes it as a temporary JPEG. It then posts that file with event id, login, hash and
 * timestamp fields to the image/upload endpoint and reads the image URL from the JSON reply. Every
 * failure becomes a null result, which onPostExecute turns into an error callback. Once the
 * temporary file has been created, the outer finally deletes it on every path.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import com.melvovio.app.callbacks.UploadCallback;
import com.melvovio.app.utils.ModuleFlags.UserSession;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * The Class PictureUploadTask.
 */
final class PictureUploadTask extends AsyncTask<Void, Void, String> {
        
        /** The context. */
        final Context context;
        
        /** The file path. */
        final String filePath;
        /**
         * Receives start, success and error notifications, all on the thread that runs
         * onPreExecute and onPostExecute.
         */
        final UploadCallback owner;

        /**
         * Instantiates a new picture upload task.
         *
         * @param owner
         *            the upload callback
         * @param context
         *            the context
         * @param filePath
         *            the file path
         */
        PictureUploadTask(final UploadCallback owner, final Context context, final String filePath) {
        	this.owner = owner;
                this.context = context;
                this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
                // Runs before doInBackground, so the callback sees the start before any success or
                // error.
                owner.onUploadStart();
        }

        @Override
        protected void onPostExecute(final String result) {
                super.onPostExecute(result);

                // Any non-empty string counts as the uploaded image URL; null and "" both lead to
                // the fixed error message.
                if ((result != null) && !result.equals("")) {

                	owner.onUploadSuccess(result);

                } else {
                	owner.onUploadError("Something went wrong uploading the picture");
                }

        }

        @Override
        protected String doInBackground(final Void... params) {
                // Declared outside the try so the outer finally can delete the file whichever path
                // exits.
                File tempFile = null;
                try {

                        Bitmap bitmap;
                        try {
                                final RequestCreator request = Picasso
                                                .get()
                                                .load(new File(filePath));
                                // The 1000x1000 box with centerInside keeps the aspect ratio, and
                                // onlyScaleDown leaves smaller images at their size. The
                                // synchronous get() is allowed because this runs off the main
                                // thread.
                                request.resize(1000, 1000);
                                request.centerInside();
                                request.onlyScaleDown();
                                bitmap = request.get();

                        } catch (final Exception e) {
                                // Fall back to decoding and scaling the file directly
                                bitmap = BitmapFactory.decodeFile(
                                                new File(filePath).getAbsolutePath(), null);

                                // If decoding also fails, bitmap stays null and compress below
                                // throws, which the catch there turns into a null result.
                                if (bitmap != null) {

                                        // Fallback scale fits the longer side to 1000, e.g.
                                        // 4000x3000 gives min(0.25, 0.333) = 0.25, so 1000x750;
                                        // unlike the Picasso path it also enlarges, e.g. 500x400
                                        // gives 2.0, so 1000x800.
                                        float scale = Math.min(
                                                        1000f / bitmap.getWidth(),
                                                        1000f / bitmap.getHeight());

                                        // Keeps the decoded original so its size can be read while
                                        // the scaled copy replaces bitmap.
                                        final Bitmap temp = bitmap;

                                        bitmap = Bitmap.createScaledBitmap(temp,
                                                        Math.round(temp.getWidth() * scale),
                                                        Math.round(temp.getHeight() * scale), true);
                                }
                        }

                        OutputStream out = null;
                        // The current-millisecond timestamp in the name keeps each task's
                        // temporary file distinct.
                        final String filename = FileUtil.getImageFile("tmp_"
                                        + System.currentTimeMillis() + ".jpg");
                        final File file = new File(filename);
                        tempFile = file;
                        try {

                                // JPEG at quality 100, so size reduction comes only from the
                                // resizing above.
                                out = new FileOutputStream(file);
                                // If writing fails, the error is printed and no upload is made.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();

                        } catch (final Exception e) {
                                e.printStackTrace();
                                // A null result makes onPostExecute report an error; the outer
                                // finally still deletes the partly written file.
                                return null;
                        } finally {
                                if (out != null) {
                                        // Closing an already closed FileOutputStream has no
                                        // effect; an IOException here reaches the outer catch and
                                        // yields null.
                                        out.close();
                                }
                        }

                        final MultipartEntity p = new MultipartEntity();
                        final String login = UserSession
                                        .getLogin(context);

                        // Fixed value sent as the hashversion field next to the hash.
                        final String hashversion = "2";

                        // One timestamp feeds both the hash and the currenttimestamp field, so the
                        // two always match.
                        final String currentTime = DateFormatter.currentTimeSeconds();

                        p.addPart("eventid", new StringBody(EventSession.getInstance().getEventId()));
                        p.addPart("login", new StringBody(login));

                        p.addPart("hashversion", new StringBody(hashversion));
                        p.addPart("hash", new StringBody(
                                        UserSession.getHash(context,
                                                        currentTime)));
                        p.addPart("currenttimestamp", new StringBody(currentTime));

                        // The file is sent by reference, which is why deletion waits until the
                        // outer finally after the post.
                        p.addPart("image", new FileBody(file));

                        final String url = UrlUtil.joinWithApiBaseUrl("image/upload");

                        Map<String, String> headers = new HashMap<String, String>(
                                        1);
                        // Asks the server for a plain-text reply; the body is still parsed as JSON
                        // below.
                        headers.put("Accept", "text/plain");
                        String response = WebApi.postMultipart(url, p, headers);
                        
                        AppConfig.Dev.logTagged("Internet", "Upload response : " + response);

                        // A blank reply is treated as failure before JSON parsing is attempted.
                        if (StringUtils.isBlank(response)) {
                                return null;
                        }
                        
                        // Non-JSON text throws JSONException, which the outer catch turns into
                        // null.
                        final JSONObject json = new JSONObject(response);

                        String imageUrl = null;
                        if (json.has("status")) {
                                final String status = json.getString("status");

                                // The status is compared as a string; org.json getString also
                                // converts a numeric 200 to "200", so both forms pass.
                                if (status.equals("200")) {
                                        if (json.has("data")) {
                                                final String data = json.getString("data");

                                                imageUrl = data;
                                        }
                                }
                        }

                        // Null unless status is "200" and a data field is present.
                        return imageUrl;

                } catch (final Exception ex) {
                        // Any exception from decoding, hashing, posting or parsing ends here with
                        // a logged message and a null result.
                        AppConfig.Dev.logTagged("Internet", "Error while uploading the file : " + ex.getMessage());

                        return null;
                } finally {
                        if (tempFile != null) {
                                // The result of delete is ignored; a file that cannot be removed
                                // is left in place.
                                tempFile.delete();
                        }
                }
        }
}
