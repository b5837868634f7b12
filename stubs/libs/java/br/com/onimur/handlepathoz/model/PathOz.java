/*
 * Stand-in for the HandlePathOz library (br.com.onimur.handlepathoz), written for this project.
 * The file path a picked Uri was resolved to.
 */
package br.com.onimur.handlepathoz.model;

public final class PathOz {

    private final String path;

    public PathOz(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
