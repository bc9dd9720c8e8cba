/*
 * Helpers for moving media data: read a whole file into memory as Base64 text, turn Base64 text
 * back into a Bitmap, and build a timestamped path for a new photo or video under the shared
 * Pictures directory. The methods are static and share no state. Encoding and decoding both use
 * Base64.DEFAULT, so text from encodeFileToBase64 can be passed to decodeBase64ToBitmap.
 */
package com.brirerix.optimotion.tv.index.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileTransferUtils {

    /**
     * Reads the file in 1024-byte chunks into a memory buffer, so the whole file is held in memory
     * as raw bytes and again as encoded text. Returns null if the file cannot be opened or a read
     * fails; once opened, the stream is closed whether or not reading succeeds.
     */
    public static String encodeFileToBase64(String filePath) {

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int bytesRead;
        try {
            while ((bytesRead = fis.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] bytes = bos.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks every 76 characters.
        String img = Base64.encodeToString(bytes, Base64.DEFAULT);
        return img;
    }

    public static Bitmap decodeBase64ToBitmap(String imgBase64) {
        byte[] bitmapArray = Base64.decode(imgBase64, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image, so non-image data
        // yields null rather than an exception.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        return bitmap;
    }

    /**
     * Only builds the path; the file itself is not created. Returns null when the folder cannot be
     * made or when mediaType is neither image nor video. Names have one-second resolution
     * (IMG_yyyyMMdd_HHmmss.jpg), so two calls for the same type within one second give the same
     * path.
     */
    public static File createMediaFile(int mediaType) {

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES), "MyCameraApp");

        if (!folder.exists()) {
            boolean isSuccess = folder.mkdirs();
            if (!isSuccess) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        String timeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            mediaFile = new File(folder.getPath() + File.separator + "IMG_" + timeFormat + ".jpg");
        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            mediaFile = new File(folder.getPath() + File.separator + "VID_" + timeFormat + ".mp4");
        }
        return mediaFile;

    }
}
