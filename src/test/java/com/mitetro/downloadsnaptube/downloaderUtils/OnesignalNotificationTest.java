/*
 * Hands hand-built OneSignal results to the OnesignalNotification service, then counts the banner
 * views in a newly built LikeeDownloader. That count shows whether the static DownloaderCard.adsOn
 * flag, which the service and the screens share, was turned on.
 */
package com.mitetro.downloadsnaptube.downloaderUtils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mitetro.downloadsnaptube.R;
import com.mitetro.downloadsnaptube.downloaderActivities.LikeeDownloader;
import com.mitetro.downloadsnaptube.downloaderModels.DownloaderCard;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A push whose data says DownloaderAds is true switches the screens' ads on.
 */
@RunWith(RobolectricTestRunner.class)
public class OnesignalNotificationTest {

    @Before
    public void adsOff() {
        // Because the flag is static, it is reset before each test so that one test can't leave
        // ads on for the other.
        DownloaderCard.adsOn = false;
    }

    private static void push(String data) throws Exception {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = new OSNotificationPayload();
        // A null argument gives a payload with no additional data at all, which is a different
        // case from an empty JSON object.
        result.payload.additionalData = data == null ? null : new JSONObject(data);
        Robolectric.setupService(OnesignalNotification.class).onNotificationProcessing(result);
    }

    /**
     * A new screen is built on every call, so the count reflects the flag as it stands when that
     * screen is set up.
     */
    private static int banners() {
        Activity screen = Robolectric.buildActivity(LikeeDownloader.class).setup().get();
        return ((LinearLayout) screen.findViewById(R.id.banner_container)).getChildCount();
    }

    @Test
    public void bannerOnlyAfterAPushWithDownloaderAdsTrue() throws Exception {
        assertEquals(0, banners());
        // A missing payload, an empty object and an explicit false each leave the banner count at
        // zero.
        push(null);
        push("{}");
        push("{\"DownloaderAds\":false}");
        assertEquals(0, banners());
        push("{\"DownloaderAds\":true}");
        assertEquals(1, banners());
    }

    @Test
    public void theStringTrueSwitchesAdsOnToo() throws Exception {
        // The string "true" switches ads on just as the boolean true does.
        push("{\"DownloaderAds\":\"true\"}");
        assertEquals(1, banners());
    }
}
