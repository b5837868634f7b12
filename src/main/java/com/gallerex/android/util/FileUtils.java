package com.gallerex.android.util;

import android.Manifest;
import android.content.Context;
import android.net.Uri;

import com.galberio.eventapp.BuildConfig;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class FileUtils {

    /**
     * True for pre-signed Amazon S3 URLs, which carry their own credentials in the query and must
     * go out without an auth header.
     */
    public static boolean isAmazonSignedUrl(String url) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("X-Amz-Signature") != null || uri.getQueryParameter("X-Amz-Algorithm") != null
                || (uri.getQueryParameter("AWSAccessKeyId") != null && uri.getQueryParameter("Signature") != null);
    }

    /**
     * Deletes the file or directory at path with everything under it. Nothing happens when it is
     * absent.
     */
    public static boolean deleteDirectory(String path) {
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The API host and the asset buckets whose files are kept under getFilesDir() by their path
     * below the prefix: the prefixes that DownloadService rewrites to file://<filesDir>/.
     */
    private static final String[] LOCAL_URL_PREFIXES = {
            BuildConfig.BASE_URL, BuildConfig.HTTPS_URL, BuildConfig.GCP_URL,
            BuildConfig.HTTP_ASSETS_URL, BuildConfig.HTTPS_ASSETS_URL,
            BuildConfig.HTTP_ASSETS_URL_ALT, BuildConfig.HTTPS_ASSETS_URL_ALT,
            BuildConfig.HTTP_ASSETS_PUBLIC_URL, BuildConfig.HTTPS_ASSETS_PUBLIC_URL,
            BuildConfig.HTTP_ASSETS_PUBLIC_URL_ALT, BuildConfig.HTTPS_ASSETS_PUBLIC_URL_ALT
    };

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "svg");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "m4v", "mov", "3gp", "webm", "mkv", "avi");

    /**
     * The URL's path below its host or bucket, without the query: "https://<api host>/events/42/css/a.css"
     * gives "events/42/css/a.css". Other hosts keep their whole path.
     */
    private static String localPathFromUrl(String url) {
        String path = url.split(Pattern.quote("?"))[0];
        for (String prefix : LOCAL_URL_PREFIXES) {
            if (path.startsWith(prefix + "/")) {
                return path.substring(prefix.length() + 1);
            }
        }
        int hostStart = path.indexOf("://");
        int pathStart = path.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return pathStart < 0 ? "" : path.substring(pathStart + 1);
    }

    /**
     * Creates the folders of the URL's path under getFilesDir() and returns the innermost one:
     * ".../events/42/css/a.css" gives "<filesDir>/events/42/css".
     */
    public static String getPathDirectoriesCreatedFromUrl(Context context, String url, String eventId) {
        String path = localPathFromUrl(url);
        File directory = new File(context.getFilesDir(), path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "");
        directory.mkdirs();
        return directory.getAbsolutePath();
    }

    /**
     * The URL's last path segment without the query; a page (no extension) gets ".html", the name
     * the web view loads it by: ".../events/42/agenda?x=1" gives "agenda.html".
     */
    public static String getFileNameFromPath(String url, String eventId) {
        String path = localPathFromUrl(url);
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.contains(".") ? name : name + ".html";
    }

    /**
     * True for an image file, or a file under the event's own folder (e.g. its navigation icons).
     */
    public static boolean fileWithExtensionInUrl(String url, String eventId) {
        return isImageFile(url) || url.contains("/" + eventId + "/");
    }

    public static boolean isImageFile(String url) {
        return IMAGE_EXTENSIONS.contains(extension(url));
    }

    public static boolean isVideoFile(String url) {
        return VIDEO_EXTENSIONS.contains(extension(url));
    }

    private static String extension(String url) {
        String name = url.split(Pattern.quote("?"))[0];
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
    }
}
