package net.valritor.video.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quaravex.android.util.log.LogUtil;

import java.io.File;

/**
 * File helpers for downloaded documents.
 */
public class FileUtils {

    /**
     * The last path segment of a URL or path ("a/b/doc.pdf" → "doc.pdf"); null for null.
     */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Opens a PDF file in a viewer app.
     */
    public static void openPDF(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no PDF viewer: " + e.getMessage());
        }
    }
}
