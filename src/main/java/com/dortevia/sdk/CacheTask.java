package com.dortevia.sdk;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes data's JSON text to a cache file off the main thread, in the form readFile reads back,
 * then hands the outcome to the callback.
 */
class CacheTask extends AsyncTask<Void, Void, Exception> {
    final Object data;
    final String fileName;
    final File dir;
    final FileCallback callback;

    CacheTask(Object data, String fileName, File dir, FileCallback callback) {
        this.data = data;
        this.fileName = fileName;
        this.dir = dir;
        this.callback = callback;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName)));
            try {
                os.writeObject(data.toString());
            } finally {
                os.close();
            }
            return null;
        } catch (IOException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        callback.onComplete(error);
    }
}
