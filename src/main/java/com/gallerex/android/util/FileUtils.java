package com.gallerex.android.util;

import android.net.Uri;

import java.io.File;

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
}
