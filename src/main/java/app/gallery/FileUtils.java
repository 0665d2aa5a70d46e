package app.gallery;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * The file chooser of the manual scan: the intent that opens it and the file path behind the
 * Uri it returns.
 */
public class FileUtils {

    private static final String DATA = "_data";

    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * A file:// Uri gives its path. A content:// Uri gives the file behind it when its provider
     * tells one (the _data column, or a storage, download or media document). Anything else gives
     * null, since the scan needs a real file. Called from API 19 on.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            return getDocumentPath(context, uri);
        }
        return getDataColumn(context, uri, null, null);
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String authority = uri.getAuthority();
        String docId = DocumentsContract.getDocumentId(uri);
        int colon = docId.indexOf(':');
        if ("com.android.externalstorage.documents".equals(authority)) {
            // "primary:Download/a.apk" is on the shared storage, "<volume id>:a.apk" on another volume
            if (colon < 0) {
                return null;
            }
            String volume = docId.substring(0, colon);
            File root = "primary".equalsIgnoreCase(volume)
                    ? Environment.getExternalStorageDirectory() : new File("/storage", volume);
            return new File(root, docId.substring(colon + 1)).getPath();
        }
        if ("com.android.providers.downloads.documents".equals(authority)) {
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            try {
                Uri downloads = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, downloads, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if ("com.android.providers.media.documents".equals(authority)) {
            if (colon < 0) {
                return null;
            }
            String type = docId.substring(0, colon);
            Uri contentUri;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }
            return getDataColumn(context, contentUri, "_id=?", new String[]{docId.substring(colon + 1)});
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // A provider without a _data column or without access to it: no file path
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
