/*
 * Receives batches of incoming chat messages from the Hyphenate SDK and groups them by sender in a
 * map that keeps growing across batches until clearOldMessage empties it. For each grouped message
 * it caches the sender's avatar and nickname, then posts one summary notification and badge count
 * for everything held, and forwards the batch's last grouped message to the OnIMListener. A
 * message whose "em_apns_ext" push extension has an extern type of 5000 skips grouping; instead
 * its conversation is marked read and a separate notification shows the push title. Both
 * notification methods read sound and vibrate flags from the preferences that onMessageReceived
 * loads first.
 */
package com.hk1949.gdp.im.easemob;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.hk1949.gdp.R;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineActivity;
import com.hk1949.gdp.im.OnIMListener;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class HKEaseMobMessageListener implements EMMessageListener {

    private Context applicationContext;
    private SharedPreferences sharedPreferences;
    /**
     * Counter shared by single-title notifications; each call uses it twice, once as the
     * PendingIntent request code and once as the notification id, so the first call uses 1 and 2
     * and the next uses 3 and 4.
     */
    int notifyID = 1;
    private OnIMListener onIMListener;
    /**
     * Keyed by sender id; holds every grouped message since the last clearOldMessage, not just the
     * current batch.
     */
    private Map<String, List<EMMessage>> fromMessages;// from to List<EMMessage>

    public HKEaseMobMessageListener(Context applicationContext, OnIMListener onIMListener) {
        this.applicationContext = applicationContext;
        this.onIMListener = onIMListener;
        fromMessages = new HashMap<>();
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        Log.e("O_O", "onMessageReceived ");
        // Loaded before any notification is built; if this field were still null, both
        // notification methods would fall back to DEFAULT_ALL.
        sharedPreferences = applicationContext.getSharedPreferences(
                "msgSet", Context.MODE_PRIVATE);

        // An empty batch has nothing to group, notify or forward.
        if (list == null || list.isEmpty()) {
            return;
        }

        EMMessage lastChat = null;
        for (int i = 0; i < list.size(); i++) {
            EMMessage emMessage = list.get(i);
            Map<String, Object> maps = emMessage.ext();// 推送扩展数据
            if (maps.size() > 0) {
                String apnsExt = (String) maps.get("em_apns_ext");
                if (!StringUtil.isNull(apnsExt)) {
                    try {
                        JSONObject jsonObject = new JSONObject(apnsExt);
                        // A missing "extern" object or "type" key throws JSONException, which is
                        // caught below, so that message falls through to normal grouping.
                        JSONObject externObject = jsonObject.getJSONObject("extern");
                        if (externObject != null) {
                            int type = externObject.getInt("type");
                            // This message is handled here and skipped; later messages in the same
                            // batch are still grouped.
                            if (type == 5000) {
                                // 将该会话的消息设置为已读
                                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(emMessage.getFrom());
                                conversation.markAllMessagesAsRead();
                                String title = jsonObject.getString("em_push_title");
                                sendNotification(title);
                                continue;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            // Only text bodies are read here; other body types are grouped without it.
            if (emMessage.getBody() instanceof EMTextMessageBody) {
                EMTextMessageBody body = (EMTextMessageBody) emMessage.getBody();
                body.getMessage();
            }

            // Cached per sender id through IMEaseMobImpl; a message without the attribute leaves
            // any earlier cached value untouched.
            String avatar = emMessage.getStringAttribute("avatar", null);
            if (null != avatar) {
                IMEaseMobImpl.getInstance(applicationContext).putAvatar(emMessage.getFrom(), avatar);
            }
            String nickname = emMessage.getStringAttribute("nickname", null);
            if (null != nickname) {
                IMEaseMobImpl.getInstance(applicationContext).putNickname(emMessage.getFrom(), nickname);
            }

            // The first message from a sender creates its list; later ones, in this or later
            // batches, append to it.
            List<EMMessage> message = fromMessages.get(emMessage.getFrom());
            if (message == null) {
                message = new ArrayList<>();
                fromMessages.put(emMessage.getFrom(), message);
            }
            message.add(emMessage);
            lastChat = emMessage;
        }
        // Null only when every message in the batch took the type-5000 path, so no summary
        // notification or listener callback happens.
        if (lastChat == null) {
            return;
        }
        Logger.e("O_O", "fromMessages.size()  " + fromMessages.size());
        // The count covers the whole map, so earlier uncleared batches are included: two messages
        // from A and one from B give two contacts, three messages, and a badge of 3.
        sendNotification(fromMessages);


        // 回调监听者
        if (null != onIMListener) {
            Log.e("O_O", "onIMListener.onReceiveMessage");
            // Only the last chat message of the batch is forwarded; earlier ones reach the listener
            // only through the grouped counts.
            onIMListener.onReceiveMessage(IMEaseMobImpl.getInstance(applicationContext).createMessage(lastChat));
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        Log.e("O_O", "onCmdMessageReceived ");
    }

    @Override
    public void onMessageRead(List<EMMessage> list) {
        Log.e("O_O", "onMessageRead ");
    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {
        Log.e("O_O", "onMessageDelivered ");
    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {
        Log.e("O_O", "onMessageChanged ");
    }

    private void sendNotification(String msg) {
        // Sound and vibrate both default to true when unset. Sound off and vibrate off gives
        // DEFAULT_LIGHTS, sound off only gives DEFAULT_VIBRATE, vibrate off only gives
        // DEFAULT_SOUND, and otherwise DEFAULT_ALL.
        int defaultVal;
        if (sharedPreferences != null &&
                !sharedPreferences.getBoolean("sound", true)) {// 无声音
            if (sharedPreferences != null &&
                    !sharedPreferences.getBoolean("vibrate", true)) {// 无声音，无震动
                defaultVal = NotificationCompat.DEFAULT_LIGHTS;
            } else {// 无声音，有震动
                defaultVal = NotificationCompat.DEFAULT_VIBRATE;
            }
        } else {
            if (sharedPreferences != null &&
                    !sharedPreferences.getBoolean("vibrate", true)) {// 有声音，无震动
                defaultVal = NotificationCompat.DEFAULT_SOUND;
            } else {// 默认音效和震动
                defaultVal = NotificationCompat.DEFAULT_ALL;
            }
        }
        NotificationCompat.Builder notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(applicationContext)
                .setSmallIcon(R.mipmap.ic_app_icon)
                .setDefaults(defaultVal)
                .setAutoCancel(true).setContentTitle(applicationContext.getResources().getString(R.string.app_name_hk))
                .setContentText(msg);

        // Tapping this notification opens MedicineActivity; NEW_TASK is needed because it starts
        // from an application context.
        Intent intent = new Intent(applicationContext, MedicineActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                applicationContext,
                notifyID++,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        // The badge is set to 1 regardless of how many messages are pending.
        ShortcutBadger.applyCount(applicationContext, 1);//设置icon上的数字
        ShortcutBadger.applyNotification(applicationContext, notification, 1);
        notificationManager.notify(
                notifyID++,
                notification
        );
    }

    /**
     * 发送通知，并在应用图标上显示未读消息数
     */
    private void sendNotification(Map<String, List<EMMessage>> emMessages) {
        Log.e("O_O", "sendNotificationsendNotificationsendNotification ");
        // Sums list sizes over all senders; null or empty lists add nothing.
        int size = 0;
        for (Map.Entry<String, List<EMMessage>> entry : emMessages.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                size += entry.getValue().size();
            }

        }

        int defaultVal;
        if (sharedPreferences != null &&
                !sharedPreferences.getBoolean("sound", true)) {// 无声音
            if (sharedPreferences != null &&
                    !sharedPreferences.getBoolean("vibrate", true)) {// 无声音，无震动
                defaultVal = NotificationCompat.DEFAULT_LIGHTS;
            } else {// 无声音，有震动
                defaultVal = NotificationCompat.DEFAULT_VIBRATE;
            }
        } else {
            if (sharedPreferences != null &&
                    !sharedPreferences.getBoolean("vibrate", true)) {// 有声音，无震动
                defaultVal = NotificationCompat.DEFAULT_SOUND;
            } else {// 默认音效和震动
                defaultVal = NotificationCompat.DEFAULT_ALL;
            }
        }

        Log.e("WR", "NOTIFICATION:" + defaultVal);

        NotificationCompat.Builder notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(applicationContext)
                .setSmallIcon(R.mipmap.ic_app_icon)
                .setDefaults(defaultVal)
                .setAutoCancel(true).setContentTitle(applicationContext.getResources().getString(R.string.app_name_hk))
                .setContentText(emMessages.size() + "个联系人发来" + size + "条消息");
        Intent intent = new Intent(applicationContext, MainActivity.class);
        // Launch page 2 is passed to MainActivity to pick the screen it shows.
        intent.putExtra("key_launch_page", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each summary reuse the same PendingIntent,
        // updating its extras instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                applicationContext,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        ShortcutBadger.applyCount(applicationContext, size);//设置icon上的数字
        ShortcutBadger.applyNotification(applicationContext, notification, size);
        // The id is the hash of the app name string, which stays the same between calls, so each
        // summary replaces the previous one rather than stacking.
        notificationManager.notify(
                applicationContext.getResources().getString(R.string.app_name_hk).hashCode(),
                notification
        );
    }


    /**
     * Replaces the listener that receives the last message of later batches; null disables the
     * callback.
     */
    public void setOnIMListener(OnIMListener onIMListener) {
        this.onIMListener = onIMListener;
    }

    /**
     * Resets the per-sender groups so the next summary and badge count start from zero.
     */
    public void clearOldMessage() {
        fromMessages.clear();
    }
}
