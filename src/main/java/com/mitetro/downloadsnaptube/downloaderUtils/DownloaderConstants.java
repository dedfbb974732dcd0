package com.mitetro.downloadsnaptube.downloaderUtils;

public class DownloaderConstants {

    /**
     * Not final, so any class can reassign this folder name at runtime.
     */
    public static String downloadpath = "Downloader";

}
