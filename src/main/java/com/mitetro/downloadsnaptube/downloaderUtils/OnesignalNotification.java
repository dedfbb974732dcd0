/*
 * Checks each incoming OneSignal push for a "DownloaderAds" flag in its extra data and, when the
 * flag reads "true", starts DownloaderCard's scheduling; pushes without extra data skip the check.
 */
package com.mitetro.downloadsnaptube.downloaderUtils;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.mitetro.downloadsnaptube.downloaderModels.DownloaderCard;

import org.json.JSONException;
import org.json.JSONObject;

public class OnesignalNotification extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {


        JSONObject data = receivedResult.payload.additionalData;
        String dynamicvalue;
        try {
            if (data != null) {
                // String.valueOf lets a JSON boolean true or the string "true" both match; a
                // missing key throws JSONException, which is only logged.
                dynamicvalue = String.valueOf(data.get("DownloaderAds"));
                if (dynamicvalue.equals("true")) {
                    DownloaderCard.scheduling();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returning true tells OneSignal the app handled the push, so OneSignal shows nothing
        // itself.
        return true;
    }
}
