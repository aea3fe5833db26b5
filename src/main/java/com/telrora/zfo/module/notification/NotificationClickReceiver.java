package com.telrora.zfo.module.notification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.telrora.zfo.MainActivity;

/**
 * 点击通知栏, 打开app
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    /**
     * Brings the app's main screen up as the launcher does; NEW_TASK is required from a receiver
     * context.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainIntent = Intent.makeMainActivity(new ComponentName(context, MainActivity.class));
        // NotificationModuleTest checks that this flag is set on the started intent.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }
}
