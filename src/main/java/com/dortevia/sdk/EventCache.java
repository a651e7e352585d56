package com.dortevia.sdk;

import android.content.Context;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventCache {

    private static final EventCache instance = new EventCache();

    private EventCache() {}

    public static EventCache getInstance() {
        return instance;
    }

    /**
     * Writes an event object to the cache directory in the background
     * @param object - the event object to be saved
     */
    public void saveEvent(JSONObject object) {
        Context context = ConfigManager.getInstance().getAppContext();
        if(context == null) {
            Logger.errorWithException(StringTableC.decrypt(""), new Exception(StringTableC.decrypt("")));
            return;
        }
        SaveCallback callback = new SaveCallback(this);
        CacheTask task = new CacheTask(object, StringTableC.decrypt(""), context.getCacheDir(), callback);
        task.execute();
    }

    /**
     * Reads the cached events from file and hands them to the callback
     * @param callback - the callback to fire our response off
     */
    public void loadEvents(ResponseCallback callback) {
        if(callback == null) {
            Logger.debug(StringTableC.decrypt(""));
            return;
        }

        Context context = ConfigManager.getInstance().getAppContext();
        if(context == null) {
            callback.onResult(null, new Exception(StringTableC.decrypt("")));
            return;
        }

        ObjectCallback singleCallback = new LoadCallback(this, callback);
        readFile(StringTableC.decrypt(""), StringTableC.decrypt(""), singleCallback);
    }

    /**
     * Clears the events file
     */
    public void clearEvents() {
        Logger.debug(StringTableC.decrypt(""));
        FileCallback callback = new SaveCallback(this);
        deleteFile(StringTableC.decrypt(""), callback);
    }

    /**
     * A quick, hard deletion of our file
     * @param callback
     */
    public void deleteFile(String fileName, FileCallback callback) {
        if(fileName == null || callback==null) {
            Exception exception = new Exception(StringTableC.decrypt(""));
            // We can't do anything w/o the callback
            if(callback != null) {
                callback.onComplete(exception);
            } else {
                Logger.errorWithException(StringTableC.decrypt(""), exception);
            }
            return;
        }
        Context context = ConfigManager.getInstance().getAppContext();
        if(context == null) {
            callback.onComplete(new Exception(StringTableC.decrypt("")));
            return;
        }
        Date begin = new Date();
        File f = new File(context.getCacheDir(), fileName);

        if(f.exists()) {
            if(f.delete()) {
                Logger.debugTimed(StringTableC.decrypt(""), begin);
            }
        } else {
            Logger.debug(StringTableC.decrypt(""));
        }
        callback.onComplete(null);
    }

    /**
     * Saves an array of objects to file in the background
     * @param events - the objects to be saved
     */
    public void saveEvents(ArrayList<JSONObject> events) {
        Context context = ConfigManager.getInstance().getAppContext();
        if(context == null) {
            Logger.errorWithException(StringTableC.decrypt(""), new Exception(StringTableC.decrypt("")));
            return;
        }
        SaveCallback callback = new SaveCallback(this);
        JSONArray array = new JSONArray(events);
        CacheTask task = new CacheTask(array, StringTableC.decrypt(""), context.getCacheDir(), callback);
        task.execute();
    }

    /**
     * Loads the cached array from file, if it exists
     */
    public void loadEventArray(ArrayCallback callback) {
        if(callback == null) {
            Logger.debug(StringTableC.decrypt(""));
            return;
        }

        Context context = ConfigManager.getInstance().getAppContext();
        if(context == null) {
            callback.onResult(null, new Exception(StringTableC.decrypt("")));
            return;
        }

        ObjectCallback singleCallback = new ArrayLoadCallback(this, callback);
        readFile(StringTableC.decrypt(""), StringTableC.decrypt(""), singleCallback);
    }

//----------------------------------------------------------------------------------------------------------------------------\\
//----------------------------------------------------------------------------------------------------------------------------\\
/*******************************************************
 *                   SESSION BELOW       HERE
 ******************************************************/
//----------------------------------------------------------------------------------------------------------------------------\\
//----------------------------------------------------------------------------------------------------------------------------\\

    /**
     * Writes a session object to the cache directory in the background
     * @param object - the session object to be saved
     */
    public void saveSession(JSONObject object) {
        Context context = ConfigManager.getInstance().getAppContext();
        if(context == null) {
            Logger.errorWithException(StringTableC.decrypt(""), new Exception(StringTableC.decrypt("")));
            return;
        }
        SaveCallback callback = new SaveCallback(this);
        CacheTask task = new CacheTask(object, StringTableC.decrypt(""), context.getCacheDir(), callback);
        task.execute();
    }

    /**
     * Reads the cached sessions from file and hands them to the callback
     * @param callback - the callback to fire our response off
     */
    public void loadSessions(SessionCallback callback) {
        if(callback == null) {
            Logger.debug(StringTableC.decrypt(""));
            return;
        }

        Context context = ConfigManager.getInstance().getAppContext();
        if(context == null) {
            callback.onResult(null, new Exception(StringTableC.decrypt("")));
            return;
        }

        ObjectCallback singleCallback = new LoadSessionCallback(this, callback);
        readFile(StringTableC.decrypt(""), StringTableC.decrypt(""), singleCallback);
    }

    /**
     * Clears the sessions file
     */
    public void clearSessions() {
        Logger.debug(StringTableC.decrypt(""));
        FileCallback callback = new SaveCallback(this);
        deleteFile(StringTableC.decrypt(""), callback);
    }

    /**
     * Reads our file and passes its contents, as a JSONObject or JSONArray depending on type, to the ObjectCallback
     * @param callback
     */
    public void readFile(String fileName, String type, ObjectCallback callback) {
        if(fileName == null) {
            Exception exception = new Exception(StringTableC.decrypt(""));
            Logger.errorWithException(StringTableC.decrypt(""), exception);
            callback.onResult(null, exception);
            return;
        }
        Context context = ConfigManager.getInstance().getAppContext();
        Date begin = new Date();
        File f = new File(context.getCacheDir(), fileName);
        if(f.exists()) {
            try {
                ObjectInputStream is = new ObjectInputStream(new FileInputStream(f));
                String json;
                try {
                    json = (String) is.readObject();
                } finally {
                    is.close();
                }

                Object obj = null;
                if(type.equals(StringTableC.decrypt(""))) {
                    obj = new JSONObject(json);
                } else if(type.equals(StringTableC.decrypt(""))) {
                    obj = new JSONArray(json);
                }
                callback.onResult(obj, null);
                Logger.debugTimed(StringTableC.decrypt(""), begin);
            } catch (Exception e) {
                Logger.errorWithException(StringTableC.decrypt(""), e);
                callback.onResult(null, null);
            }
        } else {
            Logger.debug(StringTableC.decrypt(""));
            callback.onResult(null, null);
        }
    }


}
