/*
 * Starts the camera or the gallery picker for a result, reads a photo's EXIF rotation, rotates a
 * bitmap and saves a bitmap as PNG; readPictureDegree returns angles in the form rotaingImageView
 * takes, so one can be passed to the other to turn a photo upright.
 */
package com.quaravex.android.util.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera, album and bitmap helpers.
 */
public class ImageUtils {

    /**
     * 拍照 into the file out; the result comes back with request code 1.
     */
    public static void toCamera(Activity activity, File out, String dir) {
        // Creates dir and any missing parents before the camera starts; mkdirs just returns false
        // when the folder already exists.
        new File(dir).mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full-size photo to out, so the caller reads that
        // file on request code 1.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 从相册选择; the result comes back with request code 0.
     */
    public static void toAlbum(Activity activity, String dir) {
        new File(dir).mkdirs();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 图片的旋转角度 from its EXIF data: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag counts as normal, and flipped or transposed values fall to
            // the default of 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is treated as unrotated.
            return 0;
        }
    }

    /**
     * 旋转图片 by angle degrees.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // filter true smooths the result; for 90 or 270 the new bitmap's width and height swap,
        // e.g. 400x300 becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to the file as PNG, making its folder first.
     */
    public static void compressBmpToFile(Bitmap bmp, File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            // Closing in finally releases the file even when compress or flush throws.
            out.close();
        }
    }
}
