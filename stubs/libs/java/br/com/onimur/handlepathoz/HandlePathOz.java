/*
 * Stand-in for the HandlePathOz library (br.com.onimur.handlepathoz), written for this project.
 * Turns a picked (content://) Uri into a file path: its bytes are copied through the ContentResolver
 * into a new file in the app cache dir. The work
 * runs off the main thread and the result is reported to the listener on the main thread.
 */
package br.com.onimur.handlepathoz;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import br.com.onimur.handlepathoz.model.PathOz;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandlePathOz {

    private final Context context;
    private final HandlePathOzListener.SingleUri listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HandlePathOz(Context context, HandlePathOzListener.SingleUri listener) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.listener = listener;
    }

    /** Resolves the Uri in the background; the listener hears the result on the main thread. */
    public void getRealPath(final Uri uri) {
        Thread worker = new Thread(() -> {
            String path;
            Throwable error = null;
            try {
                path = resolve(uri);
            } catch (Exception e) {
                path = "";
                error = e;
            }
            final PathOz result = new PathOz(path);
            final Throwable reported = error;
            mainHandler.post(() -> listener.onRequestHandlePathOz(result, reported));
        }, "HandlePathOz");
        worker.setDaemon(true);
        worker.start();
    }

    private String resolve(Uri uri) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("No Uri given");
        }
        ContentResolver resolver = context.getContentResolver();
        File dir = new File(context.getCacheDir(), "handlepathoz");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File target = new File(dir, System.currentTimeMillis() + "_" + fileName(resolver, uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + uri);
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | RuntimeException e) {
            target.delete();
            throw e;
        }
        return target.getAbsolutePath();
    }

    /** The provider's display name, else "file" with an extension from the MIME type. */
    private static String fileName(ContentResolver resolver, Uri uri) {
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (column >= 0) {
                    name = cursor.getString(column);
                }
            }
        } catch (RuntimeException ignored) {
            // Some providers reject the query; the fallback name below is used instead.
        }
        if (name == null || name.isEmpty()) {
            String extension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(resolver.getType(uri));
            name = extension != null ? "file." + extension : "file";
        }
        return name;
    }
}
