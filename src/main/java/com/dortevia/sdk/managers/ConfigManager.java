/*
 * Configuration and experiment hub for the whole process, held as one eagerly built singleton.
 * initialize must run first because it sets appContext and creates the network client, device
 * storage and event queue that the later methods use. It then requests remote configuration, and
 * ConfigResponseHandler installs a matching result into currentConfig. Variation requests that
 * arrive before any configuration is stored are queued in pendingExperiments and replayed by
 * flushPendingExperiments. In dev mode, a resume or a shake posts a DevModeTask to the main
 * thread, and the three dialog fields stop a resume from starting it while one of them is showing.
 */
package com.dortevia.sdk.managers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dortevia.sdk.ActivityTracker;
import com.dortevia.sdk.EventCache;
import com.dortevia.sdk.DorteviaCodeExperimentListener;
import com.dortevia.sdk.analytics.EventQueue;
import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.datatypes.DataBlock;
import com.dortevia.sdk.datatypes.DeviceInfo;
import com.dortevia.sdk.network.NetworkManager;
import com.dortevia.sdk.network.RequestMode;
import com.dortevia.sdk.network.StringDecoder;
import com.dortevia.sdk.utils.UiUtils;
import com.dortevia.sdk.utils.Logger;
import com.dortevia.sdk.utils.MiscUtils;
import com.dortevia.sdk.utils.promises.Promise;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SdkListener so the shake detector registered in initialize can call onShake, and
 * onResume can start the dev-mode UI.
 */
@SuppressWarnings("unused")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ConfigManager implements SdkListener {

    //Application wide configuration options.
    private static final ConfigManager instance = new ConfigManager();
    private NetworkManager apiClient = null;
    private DeviceInfo dataStore = null;
    private EventQueue analyticsTracker = null;
    private String appKey = null;
    /**
     * Follows the app's debuggable flag through updateDevMode unless a developer option has set it
     * explicitly.
     */
    boolean devMode = false;
    private boolean trackingDisabled = false;
    /**
     * Makes the first initialize call the only one that runs updateDevMode with initializing set
     * to true.
     */
    private boolean initialRefreshDone = false;
    /**
     * While false, initialize stops before network setup, requestConfig does nothing and
     * getExperimentVariation answers with a null baseline.
     */
    private boolean sdkEnabled = true;
    /**
     * When true, onResume does not start the dev-mode UI; getExperimentVariation has a parameter
     * of the same name that shadows this field.
     */
    private boolean forceRefresh = false;
    /**
     * Once a developer option sets devMode, this flag stops updateDevMode from changing it again.
     */
    private boolean devModeOverridden = false;
    private Date expiryDate = null;
    /**
     * Stays null until ConfigResponseHandler stores a config whose app key matches; while it is
     * null, variation requests are queued.
     */
    ConfigData currentConfig = null;
    private Context appContext = null;
    Activity currentActivity = null;
    private ShakeDetector shakeDetector;
    private FragmentManager fragmentManager = null;

    public static ConfigManager getInstance() {
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isDevMode() {
        return devMode;
    }

    public void setTrackingDisabled(final boolean trackingDisabled) {
        this.trackingDisabled = trackingDisabled;
    }

    public boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public ConfigData getCurrentConfig() {
        return currentConfig;
    }

    public NetworkManager getApiClient() {
        return apiClient;
    }

    public DeviceInfo getDataStore() {
        return dataStore;
    }

    public EventQueue getAnalyticsTracker() {
        return analyticsTracker;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(final Activity newValue) {
        if (newValue != currentActivity) {
            currentActivity = newValue;
        }
    }

    private ConfigManager() {
        // Private constructor to enforce usage of singleton object.
    }

@SuppressWarnings({"RedundantIfStatement"})
    public void initialize(final Context c, final String key, final Map<String, Object> developerOptions) {
        Log.d(StringDecoder.decode(""), StringDecoder.decode(""));

        // Returns before any field is set, so the getters keep returning null and later calls that
        // rely on appContext or apiClient cannot work.
        if (c == null || key == null) {
            Log.d(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }

        // A missing permission also returns early, so no collaborators are created.
        if (!MiscUtils.hasPermission(c, StringDecoder.decode(""))) {
            Log.w(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }

        Logger.debug(StringDecoder.decode("")
                + key);

        appKey = key;

        appContext = c;

        // New collaborators are created on every call, so a second initialize replaces the
        // previous ones.
        dataStore = new DeviceInfo(appContext);
        apiClient = new NetworkManager(appContext);
        analyticsTracker = new EventQueue(c);

        // setTrackingDisabled only takes effect if it is called before initialize, because this is
        // the only place the flag is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !trackingDisabled) {
            ActivityTracker.register(appContext);
        }

        if (!initialRefreshDone) {
            // Passing true keeps a debuggable-flag change from calling requestConfig before
            // apiClient's mode has been set below; the call reads appContext, so it must come
            // after that field is assigned.
            updateDevMode(true, null);
            initialRefreshDone = true;
        }

        // Stays PRODUCTION unless the network-mode option matches one of the recognised strings.
        RequestMode mode = RequestMode.PRODUCTION;

        if (developerOptions != null) {
            Object debug = developerOptions.get(StringDecoder.decode(""));
            Object devModeSet = developerOptions.get(StringDecoder.decode(""));
            Object expiryDateSet = developerOptions.get(StringDecoder.decode(""));
            Object forceRefreshSet = developerOptions.get(StringDecoder.decode(""));
            Object networkMode = developerOptions.get(StringDecoder.decode(""));

            // Each option is applied only when it has the expected type, and values of any other
            // type are ignored; because this runs after updateDevMode, an explicit devMode value
            // takes precedence.
            if (devModeSet != null && devModeSet instanceof Boolean) {
                devMode = (Boolean) devModeSet;
                devModeOverridden = true;
            }
            if (debug != null && debug instanceof Boolean) {
                Logger.getInstance().setDebugEnabled((Boolean) debug);
            }

            if (expiryDateSet != null && expiryDateSet instanceof Date) {
                this.expiryDate = (Date) expiryDateSet;
            }

            if (forceRefreshSet != null && forceRefreshSet instanceof Boolean) {
                this.forceRefresh = (Boolean) forceRefreshSet;
            }

            // Two of the compared strings select LOCAL; any string that matches none of them
            // leaves PRODUCTION.
            if (networkMode != null && networkMode instanceof String) {
                String mS = (String) networkMode;
                if (mS.equals(StringDecoder.decode("")) || mS.equals(StringDecoder.decode(""))) {
                    mode = RequestMode.LOCAL;
                } else if (mS.equals(StringDecoder.decode(""))) {
                    mode = RequestMode.STAGING;
                } else if (mS.equals(StringDecoder.decode(""))) {
                    mode = RequestMode.DEVELOPMENT;
                }
            }
        }

        // Make sure the sdk is enabled before proceeding
        if (!sdkEnabled) {
            return;
        }

        // The mode is set before loadEvents and requestConfig, so the first request already uses
        // it.
        apiClient.setState(mode);

        // A separate copy of the key is given to the handler, which compares it with the app key
        // inside the loaded config.
        final String restoreKey = new String(appKey);

        analyticsTracker.loadEvents();

        // The handler adopts the loaded config only if its key matches; otherwise it clears the
        // EventCache.
        EventCache.getInstance().loadEvents(new ConfigResponseHandler(this, restoreKey));

        // A plain refresh with no extra parameters and no promise.
        requestConfig(null, null);
        getAnalyticsTracker().addEvent(StringDecoder.decode(""));

        // Started last, with this object as listener, so shakes reach onShake only after
        // everything else is set up.
        shakeDetector = new ShakeDetector();
        shakeDetector.setListener(this);
        shakeDetector.start(appContext);
    }

    /**
     * The promise may be null; ConfigRequestListener receives both this manager and the promise
     * and handles the response.
     */
    public void requestConfig(final Map<String, Object> params, final Promise<?> promise) {
        if (!sdkEnabled) {
            return;
        }

        apiClient.sendData(params, new ConfigRequestListener(this, promise));
    }

    public void updateDevMode(final boolean initializing, final ConfigData data) {
        // Check if we're in debug mode, and change the devMode variable.
        final boolean appDebuggable = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (!devModeOverridden) {
            boolean needsRefresh = devMode != appDebuggable;
            devMode = appDebuggable;
            if (needsRefresh && !initializing) {
                requestConfig(null, null);
            }
        }
    }

    public void clearPending() {
        // Drops queued requests without calling their listeners.
        pendingExperiments.clear();
    }

    /**
     * Each entry is a two-key map holding a section key and its listener, written by
     * getExperimentVariation.
     */
    List<Map<String, Object>> pendingExperiments = new ArrayList<Map<String, Object>>();

    /**
     * ConfigResponseHandler calls this right after setting currentConfig, so the replayed calls
     * resolve against that config instead of being queued again.
     */
    final void flushPendingExperiments() {
        if (pendingExperiments.size() > 0) {
            for (Map<String, Object> pendingExperimentItem : pendingExperiments) {
                getExperimentVariation((String)pendingExperimentItem.get(StringDecoder.decode("")), false, (DorteviaCodeExperimentListener)pendingExperimentItem.get(StringDecoder.decode("")));
            }
            pendingExperiments.clear();
        }
    }

    /**
     * The listener gets exactly one of experimentVariation or baselineVariation. The first
     * assigned option wins; otherwise the baseline is used, or null when the experiment or its
     * baseline is missing.
     */
    public void getExperimentVariation(final String sectionKey, final boolean forceRefresh, final DorteviaCodeExperimentListener listener) {
        if (!sdkEnabled) {
            if (listener != null) {
                listener.baselineVariation(null);
            }
            return;
        }

        if (sectionKey == null) {
            Logger.error(StringDecoder.decode(""));
            if (listener != null) {
                listener.baselineVariation(null);
            }
            return;
        }

        // Without a listener there is nothing to answer, so no event is recorded.
        if (listener == null) {
            Logger.error(StringDecoder.decode(""));
            return;
        }

        // Calls made with forceRefresh and no config skip the queue and end in the finally block
        // with a null baseline.
        if (currentConfig == null && !forceRefresh) {
            Map<String, Object> pendingItem = new HashMap<String, Object>();
            pendingItem.put(StringDecoder.decode(""), sectionKey);
            pendingItem.put(StringDecoder.decode(""), listener);
            pendingExperiments.add(pendingItem);
            return;
        }

        boolean found = false;
        Map<String, Object> baseline = null;

        DataBlock experiment = null;
        DataBlock optionObj = null;
        String hash = null;
        // Starts as a decoded default rather than null, so the non-null checks on optionId further
        // down always pass.
        String optionId = StringDecoder.decode("");

        JSONArray dependencies = new JSONArray();

        try {
            {
                //we'll only look for the experiment if:
                //	currentConfig isn't null && exists
                //	currentConfig.getExperiments() isn't null &&
                //	currentConfig.getExperiments() has sectionKey
                //Otherwise we'll use the baseline variation
                if (currentConfig != null && currentConfig.getExperiments() != null) {
                    // A section key missing from the experiments leaves experiment null, which
                    // leads to the baseline answer.
                    experiment = currentConfig.getExperiments().hasNonNull(sectionKey) ? currentConfig
                            .getExperiments().getBlock(sectionKey) : null;
                }

                // Without an assigned-options list, no option can be chosen; the code only logs
                // and falls through to the baseline.
                if (experiment != null && currentConfig.getAssignedOptions() != null) {
                    hash = experiment.getString(StringDecoder.decode(""));
                    if (experiment.has(StringDecoder.decode(""))) {
                        dependencies = experiment
                                .getJSONArray(StringDecoder.decode(""));
                    }
                    DataBlock baselineOption = experiment
                            .getBlock(StringDecoder.decode(""));
                    // The baseline parameters are built in advance so the finally block can pass
                    // them on when no assigned option matches.
                    if (baselineOption != null && baselineOption.hasNonNull(StringDecoder.decode(""))) {
                        baseline = buildExperimentParams(
                                baselineOption
                                        .getJSONObject(StringDecoder.decode("")),
                                dependencies);
                    }

                    JSONArray options = experiment
                            .hasNonNull(StringDecoder.decode(""))
                            ? experiment
                            .getJSONArray(StringDecoder.decode(""))
                            : null;

                    if (options != null) {
                        // The first option whose id appears in assignedOptions is chosen; for
                        // example, options [A, B] with assigned [B, A] choose A.
                        for (int i = 0; i < options.length(); i++) {
                            DataBlock option = new DataBlock(
                                    options.getJSONObject(i));
                            if (option != null && option.hasNonNull(StringDecoder.decode("")) && MiscUtils
                                    .jsonArrayContains(currentConfig.getAssignedOptions(),
                                            option.getString(StringDecoder.decode("")))) {
                                optionObj = option;
                                optionId = optionObj.getString(StringDecoder.decode(""));
                                break;
                            }
                        }
                    }

                } else if (experiment != null) {
                    Logger.debug(StringDecoder.decode("")
                            + sectionKey
                            + StringDecoder.decode(""));
                }

                if (optionObj != null) {
                    DataBlock options = optionObj.hasNonNull(StringDecoder.decode("")
                    ) ? optionObj
                            .getBlock(StringDecoder.decode("")) : null;

                    String optionName = optionObj
                            .getString(StringDecoder.decode(""));

                    if (optionName != null) {
                        Logger.debug(StringDecoder.decode("")

                                + optionName
                                + StringDecoder.decode("")
                                + sectionKey);
                        // found is set right after delivery, so the finally block does not also
                        // send a baseline.
                        listener.experimentVariation(
                                optionName,
                                buildExperimentParams(options, dependencies));
                        found = true;
                        if(hash != null && optionId != null) {
                            analyticsTracker.addStringEvent(hash, optionId);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            // After a parse failure the finally block still answers with the baseline built so
            // far, which may be null.
            Logger.errorWithException(
                    StringDecoder.decode(""), e);
        } finally {
            if (!found) {
                Logger.debug(StringDecoder.decode("")
                        + sectionKey);
                listener.baselineVariation(baseline);
                // On the baseline path, the recorded optionId is the decoded default unless a
                // chosen option had no name.
                if(hash != null && optionId != null) {
                    analyticsTracker.addStringEvent(hash, optionId);
                }
            }
        }
    }


    /**
     * Copies values from data into a new map under renamed keys. Each dependency gives a source
     * key and a target key. For example, source "color" and target "tint" with data
     * {"color":"red"} give {"tint":"red"}. Incomplete pairs, keys missing from data, or null data
     * add nothing.
     */
    private Map<String, Object> buildExperimentParams(JSONObject data,
                                                      JSONArray dependencies) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        for (int i = 0; i < dependencies.length(); i++) {
            DataBlock d = new DataBlock(dependencies.getJSONObject(i));

            String from = d.hasNonNull(StringDecoder.decode("")) ? d.getString(
                    StringDecoder.decode("")) : null;
            String to = d.hasNonNull(StringDecoder.decode("")) ? d.getString(StringDecoder.decode("")) : null;

            if (from != null && to != null && data != null && data.has(from)) {
                map.put(to, data.get(from));
            }
        }

        return map;
    }

    /**
     * Puts both URIs into the request parameters and attaches an AsyncConfigCallback that receives
     * the callback name and the method string.
     */
    public void requestConfigAsync(String uri, String parseResponseUri, final String callback, final String getOrPost) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put(StringDecoder.decode(""), uri);
        params.put(StringDecoder.decode(""), parseResponseUri);

        Promise<ConfigData> promise = new Promise<ConfigData>();

        promise.addCallback(new AsyncConfigCallback(this, callback, getOrPost));

        getInstance().requestConfig(params, promise);
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        Logger.debug(StringDecoder.decode(""));
        // A dialog that is already showing, or a forced refresh, stops the dev-mode UI from being
        // started again on each resume.
        if (!anyDialogShowing() && !forceRefresh && isDevMode()) {
            runOnMainThread();
        }
    }

    @Override
    public void onShake() {
        if (isDevMode()) {
            runOnMainThread();
        }
    }

    public void runOnMainThread() {
        // Posting to the main looper runs DevModeTask on the UI thread, whatever thread the resume
        // or shake arrived on.
        new Handler(Looper.getMainLooper()).post(new DevModeTask(this));
    }

    /**
     * Package-private, so they can be assigned outside this class; anyDialogShowing and
     * dismissDialogs check all three.
     */
    AlertDialog primaryDialog, secondaryDialog, tertiaryDialog;

    public void dismissDialogs() {
        if (primaryDialog != null && primaryDialog.isShowing()) {
            primaryDialog.dismiss();
        }

        if (secondaryDialog != null && secondaryDialog.isShowing()) {
            secondaryDialog.dismiss();
        }

        if (tertiaryDialog != null && tertiaryDialog.isShowing()) {
            tertiaryDialog.dismiss();
        }
    }

    @SuppressLint("NewApi")
    private boolean anyDialogShowing() {
        return UiUtils.isDialogShowing(primaryDialog) || UiUtils.isDialogShowing(secondaryDialog) || UiUtils.isDialogShowing(tertiaryDialog);
    }
}
