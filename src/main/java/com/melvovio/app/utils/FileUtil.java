/*
 * Gives file paths under an "images" folder in the app's private files directory, creating the
 * folder and an empty file as needed, and copies files byte for byte.
 */
package com.melvovio.app.utils;

import com.melvovio.app.TCApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static String textA = "VWuFWQ7/QtJpScLgWiZs";
    public static String textB = "QJZyDn";

    public static String getImageFile(String fileName) {
        String folderName = "/images";
        File destination = new File(TCApplication.getInstance().getFilesDir() + folderName);
        destination.mkdirs();
        File image = new File(destination, fileName);
        // An existing file is returned as is, so a repeated name reuses its earlier content rather
        // than clearing it. If creation fails, the empty string is returned instead of a path.
        if (image.exists()) {
            return image.getAbsolutePath();
        }
        try {
            image.createNewFile();
        } catch (IOException e1) {
            AppConfig.Dev.logTagged("FileUtil","Error while creating the file : " +  e1.getMessage());
            return "";
        }
        return image.getAbsolutePath();
    }

    public static boolean copyFile(File from, File to) throws IOException {
        // Copying a file onto itself returns true without opening streams, since opening a
        // FileOutputStream on the target would truncate the source first.
        if (from.getAbsolutePath().equals(to.getAbsolutePath())) {
            return true;
        } else {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);
            in.close();
            out.close();
            return true;
        }
    }
}
