/*
 * Resolves an image Uri to a file path: documents Uris are split by provider authority, content
 * Uris and download or media document rows are looked up through getDataColumn, and file Uris give
 * their path directly.
 */
package com.quaravex.android.util.device;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Storage helpers.
 */
public class SDCardUtil {

    /**
     * The file path of an image picked from the album (file://, content:// or a documents Uri); null when
     * it can't be found.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Storage and media document ids have the form "type:rest" and are split at the colon.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0])) {
                    // For example "primary:DCIM/a.jpg" gives the external storage directory plus
                    // "/DCIM/a.jpg"; other volumes fall through to null.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Here the whole document id is a numeric row id, appended to the public downloads
                // Uri.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // An id such as "image:42" selects the media row whose _ID is 42.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the _data column is requested; a null cursor means the provider could not run the
        // query.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            // Closed in finally, so the cursor is released whether or not reading succeeds.
            cursor.close();
        }
    }
}
