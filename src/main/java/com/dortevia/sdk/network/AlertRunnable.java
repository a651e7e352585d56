/*
 * Builds and shows a cancelable dialog from a JSON payload, attached to the activity ConfigManager
 * reports as current. The message text comes from one field of the payload, and both buttons get
 * listeners that hold this runnable, so they can reach its client and payload. run() creates and
 * shows views, so it has to run on a thread Android lets show dialogs.
 */
package com.dortevia.sdk.network;

import android.app.AlertDialog;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class AlertRunnable implements Runnable {

    final JSONObject json;
    final SocketClient client;

    AlertRunnable(SocketClient client, JSONObject json) {
        this.client = client;
        this.json = json;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfigManager.getInstance().getCurrentActivity());
        builder.setTitle(StringDecoder.decode(""));
        String message = null;
        try {
            message = json.getString(StringDecoder.decode(""));
        } catch (JSONException e) {
            Logger.errorWithException(StringDecoder.decode(""), e);
        }
        if (message != null) {
            builder.setMessage(StringDecoder.decode("") + message);
        }
        builder.setCancelable(true);
        builder.setPositiveButton(StringDecoder.decode(""), new AlertPositiveClickListener(this));
        builder.setNegativeButton(StringDecoder.decode(""), new AlertNegativeClickListener(this));
        // The dialog is stored on the client before it is shown, so the client keeps a reference
        // to the open dialog.
        client.dialog = builder.create();
        client.dialog.show();
    }
}
