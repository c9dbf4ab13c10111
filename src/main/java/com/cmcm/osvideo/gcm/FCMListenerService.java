/*
 * Turns an incoming Firebase data message into a system notification. The payload's "msg" entry is
 * parsed as JSON, and the code goes on only when it has a non-empty n_title and n_message and
 * PushParser returns a push. It reports action "1" through FCMRegistrar, then builds two intents:
 * a tap intent that opens OSVideoActivity with the push attached, and a delete intent that
 * broadcasts the push id to ActiveReportReceiver. After posting the notification it reports action
 * "5".
 */
package com.cmcm.osvideo.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.push.BasePush;
import com.cmcm.osvideo.push.PushParser;
import com.cmcm.osvideo.sdk.service.ActiveReportReceiver;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.videome.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class FCMListenerService extends FirebaseMessagingService {
    private static final int BASE_ID = 20160809;
    private static final String TAG = "FCMListenerService";

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> extras = remoteMessage.getData();
        if (extras != null) {
            JSONObject msg = null;
            // A missing "msg" entry gives null here, and it is logged before parsing.
            String data = extras.get("msg");
            Logger2.logDebug(TAG, "onMessageReceived:" + data);
            try {
                // Any exception while parsing, such as on malformed JSON, leaves msg null, so the
                // message is dropped without a notification or report.
                msg = new JSONObject(data);
            } catch (Exception e) {
            }
            if (msg != null) {
                // The raw string in data is no longer needed, so the variable is reused for the
                // title.
                data = msg.optString("n_title");
                String message = msg.optString("n_message");
                if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(message)) {
                    BasePush basePush = PushParser.parse(msg);
                    if (basePush != null) {
                        // Sent before the notification is built, so "1" marks receipt even if
                        // posting later fails; "5" follows only after notify returns.
                        FCMRegistrar.reportTaskAction(basePush.getPushId(), "1");
                        Intent intent = new Intent(this, OSVideoActivity.class);
                        intent.setAction("com.cmcm.osvideo.action.PUSH");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("data", basePush);
                        // One request code per notification slot, so each notification keeps its own push.
                        PendingIntent contentIntent = PendingIntent.getActivity(this, basePush.getType(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Intent deleteIntent = new Intent(this, ActiveReportReceiver.class);
                        deleteIntent.setAction("com.cmcm.osvideo.sdk.action.PUSH.DELETE");
                        deleteIntent.putExtra("pushid", basePush.getPushId());
                        // Shares the content intent's request code but targets a different
                        // component, so the two pending intents do not replace each other.
                        // FLAG_UPDATE_CURRENT makes a newer push of the same type overwrite the
                        // stored push id.
                        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, basePush.getType(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        // Auto-cancel removes the notification when it is tapped, firing contentIntent
                        // into OSVideoActivity.
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(data).setContentText(message).setAutoCancel(true).setSound(defaultUri).setContentIntent(contentIntent).setDeleteIntent(deletePendingIntent);
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // One notification slot per push type
                        int notificationId = basePush.getType() + BASE_ID;
                        Logger2.logDebug(TAG, "notificationId: " + notificationId);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        FCMRegistrar.reportTaskAction(basePush.getPushId(), "5");
                    }
                }
            }
        }
    }
}
