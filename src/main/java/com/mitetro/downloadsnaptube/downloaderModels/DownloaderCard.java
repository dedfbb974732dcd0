package com.mitetro.downloadsnaptube.downloaderModels;

/**
 * Whether ads are shown. Off until a push notification switches them on.
 */
public class DownloaderCard {

    public static boolean adsOn = false;

    public static void scheduling() {
        adsOn = true;
    }
}
