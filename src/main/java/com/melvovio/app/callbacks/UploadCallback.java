package com.melvovio.app.callbacks;

/**
 * Receives the progress of a picture upload (PictureUploadTask) on the main thread: start, then
 * either the uploaded image URL or an error message.
 */
public interface UploadCallback {

    void onUploadStart();

    void onUploadSuccess(String imageUrl);

    void onUploadError(String message);
}
