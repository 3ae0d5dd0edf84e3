/*
 * A multipart HTTP entity that reports upload progress. writeTo wraps the output in a
 * CountingOutputStream, which forwards each write and then reports the running byte total to the
 * listener. Every write calls the listener, so it has to be non-null whenever the entity is
 * written.
 */
package com.melvovio.app.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public ProgressMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            // The total is cumulative, so two 4096-byte writes report 4096 and then 8192, not each
            // chunk's size.
            this.transferred += len;
            this.listener.onProgress(this.transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.onProgress(this.transferred);
        }
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each writeTo call makes a fresh counter, so writing the entity again starts the count
        // from 0.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static interface ProgressListener {
        void onProgress(long current);
    }

}
