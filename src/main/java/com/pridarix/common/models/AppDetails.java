/*
 * Holds device and app settings, most of them read lazily: the MAC and IP addresses come from
 * NetworkUtil, the device id from Settings.Secure, and the language, API host, image host, login
 * flag and fingerprint flag from the default SharedPreferences. Getters that cache keep the first
 * non-null value in a field. Their setters commit to preferences synchronously and then update
 * that field, so reads through the same instance agree with what was stored. Logging out through
 * setLogin(false) also clears the stored user, site and per-site catalog data, both in preferences
 * and in ApplicationHelper.
 */
package com.pridarix.common.models;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.utils.NetworkUtil;

public class AppDetails {

    private String macAddress;
    private String ipAddress;
    private String deviceId;
    private String language;
    private String ip;
    private String imageIp;
    private String location;
    private String latitude;
    private String longitude;


    /**
     * The null check is the only cache test, so if NetworkUtil returns null it is asked again on
     * every call.
     */
    public String getMacAddress(Context context) {
        if (macAddress == null) {
            macAddress = NetworkUtil.getMACAddress(context);
        }

        return macAddress;
    }

    public String getIpAddress(Context context) {
        if (ipAddress == null) {
            ipAddress = NetworkUtil.getIPAddress(context);
        }
        return ipAddress;
    }

    /**
     * True only when the configured host equals one fixed host string; the default host from
     * getIp, or any other stored value, gives false.
     */
    public boolean isLive(Context context) {
        String domain = getIp(context);
        if (domain != null) {
            return domain.equals("203.0.113.10:8851");
        }
        return false;
    }

    public String getDeviceId(Context context) {
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public String getLanguage(Context context) {
        // If "lang" was never stored, the field stays null and preferences are read again on each
        // call until setLanguage runs.
        if (language == null) {
            language = PreferenceManager.getDefaultSharedPreferences(context).getString("lang", null);
        }
        return language;
    }

    public void setLanguage(String lang, Context context) {
        // commit writes synchronously before the field changes, so a new instance reading "lang"
        // afterwards gets the same value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lang", lang).commit();
        language = lang;
    }

    public boolean isLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_login", false);
    }

    public void setLogin(boolean isLogin, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_login", isLogin).commit();
        // Per-site data is cleared first because the site id comes from ApplicationHelper.getSite,
        // and the site is set to null a few steps later.
        if (!isLogin) {

            ApplicationHelper instance = ApplicationHelper.getInstance();

            if(instance.getSite(context)!=null){
                String siteId = String.valueOf(instance.getSite(context).getId());

                // Keys are a prefix plus the site id; for example, site 7 gives "category7" and
                // "promotion7".
                PreferenceManager.getDefaultSharedPreferences(context).edit().remove("category" + siteId).commit();
                PreferenceManager.getDefaultSharedPreferences(context).edit().remove("promotion" + siteId).commit();

                ApplicationHelper.getInstance().setCategories(null, context, siteId);
                ApplicationHelper.getInstance().setPromotions(null, context, siteId);
            }

            PreferenceManager.getDefaultSharedPreferences(context).edit().remove("user").commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove("site").commit();

            ApplicationHelper.getInstance().setUser(null, context);
            ApplicationHelper.getInstance().setSite(null, context);
            ApplicationHelper.getInstance().setOrder(null);
        }
    }

    public String getIp(Context context) {
        // Once cached, a value written to "ip" by other code is not seen by this instance; setIp
        // is the path that keeps the field and the preference in step.
        if (ip == null) {
            ip = PreferenceManager.getDefaultSharedPreferences(context).getString("ip", "api.vendor.example");
        }
        return ip;
    }

    public void setIp(String ip_val, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ip", ip_val).commit();
        ip = ip_val;
    }


    public String getImageIp(Context context) {
        if (imageIp == null) {
            imageIp = PreferenceManager.getDefaultSharedPreferences(context).getString("image_ip", "api.vendor.example");
        }
        return imageIp;
    }

    public void setImageIp(String imageIp, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("image_ip", imageIp).commit();
        this.imageIp = imageIp;
    }

    public boolean isFingerPrint(Context context) {
        // Not cached: this reads preferences on each call, and setFingerPrint writes only there.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_finger_print", false);
    }

    public void setFingerPrint(boolean isFingerPrint, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_finger_print", isFingerPrint).commit();
    }

    /**
     * Location, latitude and longitude live only in this instance's fields and are never written
     * to preferences.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean isLog() {
        return true;
    }
}
