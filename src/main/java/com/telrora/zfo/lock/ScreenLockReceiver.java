/*
 * Opens LockedScreenActivity for every broadcast received, whatever the intent.
 * FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
 */
package com.telrora.zfo.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * launch lock screen activity
 */

public class ScreenLockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent lockIntent = new Intent(context,LockedScreenActivity.class);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(lockIntent);
    }
}
