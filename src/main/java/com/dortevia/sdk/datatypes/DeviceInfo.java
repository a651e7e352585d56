/*
 * Builds a key/value snapshot of the host app and device for the SDK. The constructor reads
 * package metadata and display metrics once and keeps them in final fields. getInfo merges those
 * fields with values it reads on each call: Build fields, the default Locale, telephony,
 * connectivity, the device identifier chain and the current ConfigManager state. appendInfoTo
 * writes that same map into a StringBuilder through MiscUtils. Every map key comes from
 * StringDecoder.decrypt, so key names cannot be read from this code.
 */
package com.dortevia.sdk.datatypes;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;
import com.dortevia.sdk.utils.MiscUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private final Context context;
    private final String appName;
    private final String processName;
    private final String versionName;
    /**
     * Boxed so that null can mean the package lookup failed, which lets getInfo leave the entry
     * out.
     */
    private final Integer versionCode;
    /**
     * Filled once in the constructor and never refreshed, so later rotation or display changes do
     * not reach getInfo.
     */
    private final DisplayMetrics displayMetrics;

    /**
     * Looks up this app's own PackageInfo and ApplicationInfo. If NameNotFoundException is thrown,
     * all four package fields stay null and only a warning is logged. The display metrics step
     * runs either way, because it sits outside the try block.
     */
    public DeviceInfo(Context context) {
        this.context = context;

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        ApplicationInfo ai = null;

        String appName = null, process = null, versionName = null;
        Integer versionCode = null;

        try {
            // Flags 0 request only the basic package record, which is enough for the version
            // fields read below.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            ai = pm.getApplicationInfo(context.getPackageName(), 0);

            if(ai != null) {
                appName = (String) pm.getApplicationLabel(ai);
                process = ai.processName;
            } else {
                process = ai.processName;
                appName = ai.processName;
            }


            versionName = pi.versionName;
            // The int versionCode is autoboxed into the Integer field.
            versionCode = pi.versionCode;
        } catch (NameNotFoundException e) {
            Log.w(StringDecoder.decrypt(""), StringDecoder.decrypt("") + e.toString());
        }

        this.appName = appName;
        this.processName = process;
        this.versionName = versionName;
        this.versionCode = versionCode;

        // getMetrics fills this object in place, so it must exist before the call on the next
        // line.
        this.displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(StringDecoder.decrypt("")))
                .getDefaultDisplay().getMetrics(displayMetrics);
    }

    public void appendInfoTo(StringBuilder builder) {
        MiscUtils.appendMap(getInfo(), builder);
    }

    /**
     * Returns a new HashMap on each call, so callers may change it freely. Optional values (app
     * key, package fields, carrier, phone type, identifiers, config entries) are put only when
     * they are non-null. Null Build fields are replaced by decrypted fallback strings instead of
     * being dropped.
     */
    public Map<String, Object> getInfo() {
        Map<String, Object> info = new HashMap<String, Object>();

        ConfigManager appState = ConfigManager.getInstance();
        // The dev mode flag selects one of two decrypted values rather than storing a boolean.
        info.put(StringDecoder.decrypt(""), appState.isDevMode() ? StringDecoder.decrypt("") : StringDecoder.decrypt(""));

        if(appState.getAppKey() != null) {
            info.put(StringDecoder.decrypt(""), ConfigManager.getInstance().getAppKey());
        }

        if(appName != null) {
            info.put(StringDecoder.decrypt(""), appName);
        }

        if(versionName != null) {
            info.put(StringDecoder.decrypt(""), versionName);
        }

        if(versionCode != null) {
            info.put(StringDecoder.decrypt(""), versionCode);
        }

        info.put(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        info.put(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        info.put(StringDecoder.decrypt(""), Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : StringDecoder.decrypt(""));
        info.put(StringDecoder.decrypt(""), Build.MANUFACTURER == null ? StringDecoder.decrypt("") : Build.MANUFACTURER);
        info.put(StringDecoder.decrypt(""), Build.BRAND == null ? StringDecoder.decrypt("") : Build.BRAND);
        info.put(StringDecoder.decrypt(""), Build.MODEL == null ? StringDecoder.decrypt("") : Build.MODEL);
        // Two-letter language and country codes are stored next to their three-letter ISO forms.
        info.put(StringDecoder.decrypt(""), Locale.getDefault().getLanguage());
        info.put(StringDecoder.decrypt(""), Locale.getDefault().getISO3Language());
        info.put(StringDecoder.decrypt(""), Locale.getDefault().getCountry());
        info.put(StringDecoder.decrypt(""), Locale.getDefault().getISO3Country());
        // Density in dots per inch, then raw pixel height and width, taken from the metrics
        // captured at construction.
        info.put(StringDecoder.decrypt(""), displayMetrics.densityDpi);
        info.put(StringDecoder.decrypt(""), displayMetrics.heightPixels);
        info.put(StringDecoder.decrypt(""), displayMetrics.widthPixels);

        String carrierName = getCarrierName();
        if(carrierName != null)
            info.put(StringDecoder.decrypt(""), carrierName);
        String network = getPhoneType();
        if(network != null)
            info.put(StringDecoder.decrypt(""), network);

        // When the map is present, it supplies two values: the identifier and the name of the
        // source that produced it.
        Map<String, String> uniqueIds = getDeviceIdentifiers();
        if(uniqueIds != null) {
            info.put(StringDecoder.decrypt(""), uniqueIds.get(StringDecoder.decrypt("")));
            info.put(StringDecoder.decrypt(""), uniqueIds.get(StringDecoder.decrypt("")));
        }

        // Always put, because getConnectionType starts from a default value instead of null.
        info.put(StringDecoder.decrypt(""), getConnectionType());

        // Config entries are added only while ConfigManager has a current config. Each JSON lookup
        // is first checked with has(); a JSONException is logged and that single entry is skipped,
        // so the rest of the map is unaffected.
        ConfigData config = appState.getCurrentConfig();
        if (config != null) {
            JSONObject settings = config.getSettings(), extras = config.getExtras();
            String name = config.getName();

            if(settings != null && settings.has(StringDecoder.decrypt(""))) {
                try {
                    info.put(StringDecoder.decrypt(""), settings.getString(StringDecoder.decrypt("")));
                } catch (JSONException e) {
                    Logger.errorWithException(StringDecoder.decrypt(""), e);
                }
            }
            if(extras != null && extras.has(StringDecoder.decrypt(""))) {
                try {
                    info.put(StringDecoder.decrypt(""), extras.getString(StringDecoder.decrypt("")));
                } catch (JSONException e) {
                    Logger.errorWithException(StringDecoder.decrypt(""), e);
                }
            }
            if(name != null) {
                info.put(StringDecoder.decrypt(""), name);
            }
        }

        return info;
    }

    /**
     * Tries three identifier sources in order, and each one runs only if the earlier ones produced
     * null. First is the telephony device id, when the permission is held. Next is Build.SERIAL on
     * Gingerbread or later, rejected when it equals a decrypted placeholder. Last is the Secure
     * settings id. The source variable records which step succeeded. The method returns null when
     * every step fails, otherwise a new two-entry map.
     */
    public Map<String, String> getDeviceIdentifiers() {
        Map<String, String> deviceUniqueIDs = new HashMap<String, String>();
        String device_id = null;
        String source = null;

        if(MiscUtils.hasPermission(context, StringDecoder.decrypt(""))) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decrypt(""));
            device_id = tm.getDeviceId();
            source = StringDecoder.decrypt("");
        }

        if (device_id == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            device_id = getSerial();

            // The source is set before the placeholder check; if the serial is rejected, the
            // fallback below overwrites it.
            source = StringDecoder.decrypt("");
            if(device_id.equalsIgnoreCase(StringDecoder.decrypt(""))) {
                device_id = null;
            }
        }

        if (device_id == null) {
            device_id = Secure.getString(context.getContentResolver(), StringDecoder.decrypt(""));
            source = StringDecoder.decrypt("");
        }

        if (device_id != null) {
            deviceUniqueIDs.put(StringDecoder.decrypt(""), device_id);
            deviceUniqueIDs.put(StringDecoder.decrypt(""), source);
            return deviceUniqueIDs;
        }
        return null;
    }

    /**
     * Build.SERIAL exists only from Gingerbread on, so callers must check SDK_INT first, as
     * getDeviceIdentifiers does.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String getSerial() {
        return Build.SERIAL;
    }

    /**
     * Maps the four listed phone type constants to decrypted labels. Any other value leaves null,
     * and getInfo then omits the entry.
     */
    public String getPhoneType() {
        String phoneType = null;
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(StringDecoder.decrypt(""));
        if (null != telephonyManager) {
            switch (telephonyManager.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_CDMA:
                    phoneType = StringDecoder.decrypt("");
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    phoneType = StringDecoder.decrypt("");
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    phoneType = StringDecoder.decrypt("");
                    break;
                case TelephonyManager.PHONE_TYPE_NONE:
                    phoneType = StringDecoder.decrypt("");
                    break;
            }
        }
        return phoneType;
    }

    /**
     * Returns null only when the telephony service is unavailable; otherwise it returns whatever
     * the operator name call returns.
     */
    public String getCarrierName() {
        String carrierName = null;
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(StringDecoder.decrypt(""));
        if (null != telephonyManager) {
            carrierName = telephonyManager.getNetworkOperatorName();
        }
        return carrierName;
    }

    /**
     * Starts from a decrypted default. The default is replaced only when the permission is held
     * and the active network is connected or connecting and is Wi-Fi or mobile. Other network
     * types, no active network, or a missing permission all keep the default, and a missing
     * permission also logs an error.
     */
    public String getConnectionType() {
        String result = StringDecoder.decrypt("");
        if(MiscUtils.hasPermission(context, StringDecoder.decrypt(""))) {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(StringDecoder.decrypt(""));
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

            if(netInfo != null) {
                if(netInfo.isConnectedOrConnecting()) {
                    if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        result = StringDecoder.decrypt("");
                    } else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        result = StringDecoder.decrypt("");
                    }
                }
            }
        } else {
            Log.e(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        }
        return result;
    }
}
