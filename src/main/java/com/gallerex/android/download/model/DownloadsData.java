/*
 * Plain mutable holder for a download listing: a main URL, an update time kept as a string, and a
 * list of FileLinks entries. Nothing is validated, and every field starts null until its setter
 * runs.
 */
package com.gallerex.android.download.model;

import java.util.List;

public class DownloadsData {

    private String mainURL;

    private String updatedAt;

    private List<FileLinks> filesList;

    public String getMainURL() {
        return mainURL;
    }

    public void setMainURL(String mainURL) {
        this.mainURL = mainURL;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<FileLinks> getFilesList() {
        return filesList;
    }

    public void setFilesList(List<FileLinks> filesList) {
        this.filesList = filesList;
    }
}
