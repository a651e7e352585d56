/*
 * On the positive button, dismisses the alert through its AlertRunnable's client, then asks
 * ConfigManager for a config with both arguments null.
 */
package com.dortevia.sdk.network;

import android.content.DialogInterface;

import com.dortevia.sdk.managers.ConfigManager;

class AlertPositiveClickListener implements DialogInterface.OnClickListener {

    final AlertRunnable alert;

    AlertPositiveClickListener(AlertRunnable alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        alert.client.dismissAlert();
        ConfigManager.getInstance().requestConfig(null, null);
    }
}
