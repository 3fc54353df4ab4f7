/*
 * Stand-in for the support library's FileProvider, which no registry serves: it maps files in the
 * app's files folder to content://AUTHORITY/files/PATH URIs and opens them read-only.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {
   private static final String ROOT = "files";

   public static Uri getUriForFile(Context context, String authority, File file) {
      String root = canonical(context.getFilesDir()) + File.separator;
      String path = canonical(file);
      if (!path.startsWith(root)) {
         throw new IllegalArgumentException("Not in the files folder: " + path);
      }
      return new Uri.Builder().scheme("content").authority(authority)
            .appendPath(ROOT).appendEncodedPath(Uri.encode(path.substring(root.length()), "/")).build();
   }

   private static String canonical(File file) {
      try {
         return file.getCanonicalPath();
      } catch (IOException e) {
         throw new IllegalArgumentException(e);
      }
   }

   private File fileFor(Uri uri) throws FileNotFoundException {
      File root = getContext().getFilesDir();
      File file = new File(root, uri.getPath().substring(ROOT.length() + 2));
      if (!ROOT.equals(uri.getPathSegments().get(0))
            || !canonical(file).startsWith(canonical(root) + File.separator)) {
         throw new FileNotFoundException(uri.toString());
      }
      return file;
   }

   @Override
   public boolean onCreate() {
      return true;
   }

   @Override
   public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      // Always opens read-only and ignores mode, unlike the library's FileProvider, which opens in
      // the requested mode.
      return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
   }

   @Override
   public String getType(Uri uri) {
      String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
      String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      return type != null ? type : "application/octet-stream";
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      File file;
      try {
         file = fileFor(uri);
      } catch (FileNotFoundException e) {
         return null;
      }
      // Always returns both columns whatever the projection, unlike the library's FileProvider,
      // which returns only the requested ones.
      MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
      cursor.addRow(new Object[] {file.getName(), file.length()});
      return cursor;
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) {
      throw new UnsupportedOperationException("Read-only");
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      throw new UnsupportedOperationException("Read-only");
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      // Throws, unlike the library's FileProvider, whose delete removes the file and returns 1 or
      // 0.
      throw new UnsupportedOperationException("Read-only");
   }
}
