/*
 * Dismisses the alert through its AlertRunnable's client when the negative button is pressed, and
 * does nothing else.
 */
package com.dortevia.sdk.network;

import android.content.DialogInterface;

class AlertNegativeClickListener implements DialogInterface.OnClickListener {

    final AlertRunnable alert;

    AlertNegativeClickListener(AlertRunnable alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        alert.client.dismissAlert();
    }
}
