/*
 * Stand-in for the device's media store (MediaStore.Images, authority "media"), which Robolectric lacks: a
 * provider that answers image queries by listing the image files under external storage, as the media scanner
 * would have indexed them (bucket = the file's folder, date taken = its last change), newest first; a Uri with an
 * id answers that one file, and the scanner's call hands out such Uris.
 * Registered by the tests and the start: Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<File> files = new ArrayList<>();
        list(Environment.getExternalStorageDirectory(), files);
        if (uri.getLastPathSegment().matches("\\d+")) files.removeIf(f -> id(f) != ContentUris.parseId(uri));
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File f : files) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                row.add(column.equals(Media._ID) ? id(f)
                        : column.equals(Media.BUCKET_ID) ? f.getParent().toLowerCase().hashCode()
                        : column.equals(Media.BUCKET_DISPLAY_NAME) ? f.getParentFile().getName()
                        : column.equals(Media.DATA) ? f.getAbsolutePath()
                        : column.equals(Media.DATE_TAKEN) ? f.lastModified() : (Object) 0);
            }
        }
        return cursor;
    }

    /** The scanner's call (MediaStore.scanFile, made when a file:// output Uri goes to the camera): the file's content Uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id(new File(arg))));
        return out;
    }

    private static int id(File f) {
        return f.getAbsolutePath().hashCode() & 0x7fffffff;
    }

    private static void list(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) list(f, files);
            else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif)")) files.add(f);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
