package com.mitetro.downloadsnaptube.downloaderModels;

import android.net.Uri;

/**
 * One saved file in the grid: its label, file name, file URI and absolute path.
 */
public class DownloaderSavedModel {
    private String name;
    private String filename;
    private Uri uri;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
