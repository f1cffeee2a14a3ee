package com.lanvifen.app.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver kept by the login screen for incoming SMS. The code only holds and unregisters it;
 * nothing registers it or reads what it receives, so it acts on nothing.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
