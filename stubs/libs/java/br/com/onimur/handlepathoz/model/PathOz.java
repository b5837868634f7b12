/*
 * Stand-in for the HandlePathOz library (br.com.onimur.handlepathoz), written for this project.
 * A picked Uri and the file path it was resolved to.
 */
package br.com.onimur.handlepathoz.model;

import android.net.Uri;

public final class PathOz {

    private final Uri uri;
    private final String path;

    public PathOz(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }
}
