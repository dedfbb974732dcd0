package com.mitetro.downloadsnaptube.downloaderUtils;

public class DownloaderConstants {

    /**
     * Not final, so any class can reassign this folder name at runtime.
     */
    public static String downloadpath = "Downloader";

    /**
     * Not final either: the lookup service that lists a page's video links, asked with the page
     * link appended.
     */
    public static String lookupurl = "https://videodown.example/system/apii.php?url=";

}
