/*
 * Stores app settings and cached server objects in the default SharedPreferences of the given
 * Context, with one string key per value. Objects and lists are turned into JSON with Gson when
 * written and parsed back when read. Object and list getters return null when their key is absent,
 * while flag, counter and string getters fall back to fixed defaults. Every write uses commit(),
 * so the value reaches disk before the call returns and a later getter sees it. The static methods
 * share no state beyond that preferences file.
 */
package com.pridarix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pridarix.common.models.Category;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.models.Printer;
import com.pridarix.common.models.Promotion;
import com.pridarix.common.models.Site;
import com.pridarix.common.models.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PreferenceUtil {

    /**
     * Returns null when the "user" key has never been written, and otherwise parses the stored
     * JSON into a User. A null passed to setUser is stored as the text "null", which Gson parses
     * back to null even though the key exists.
     */
    public static User getUser(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        User user = null;
        if (prefs.contains("user")) {
            String userString = prefs.getString("user", null);
            Gson gson = new Gson();
            user = gson.fromJson(userString, User.class);
        }
        return user;
    }

    /**
     * Overwrites the whole stored user with its Gson JSON, which is the only format getUser can
     * read back.
     */
    public static void setUser(Context context, User user) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("user", new Gson().toJson(user)).commit();
    }

    /**
     * Same round trip as getUser, but under the separate "customer" key, so a user and a customer
     * can be stored side by side.
     */
    public static User getCustomer(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        User user = null;
        if (prefs.contains("customer")) {
            String userString = prefs.getString("customer", null);
            Gson gson = new Gson();
            user = gson.fromJson(userString, User.class);
        }
        return user;
    }

    public static void setCustomer(Context context, User user) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("customer", new Gson().toJson(user)).commit();
    }

    /**
     * Returns null until setSite has stored a site, and otherwise parses the JSON under "site".
     */
    public static Site getSite(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Site site = null;
        if (prefs.contains("site")) {
            String siteString = prefs.getString("site", null);
            Gson gson = new Gson();
            site = gson.fromJson(siteString, Site.class);
        }
        return site;
    }

    public static void setSite(Context context, Site site) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("site", new Gson().toJson(site)).commit();
    }

    /**
     * Promotions are cached per restaurant under "promotion" plus the id, so id "42" gives the key
     * "promotion42" and a null id gives "promotionnull". The TypeToken keeps the element type, so
     * Gson builds Promotion objects rather than generic maps.
     */
    public static List<Promotion> getPromotions(Context context, String restaurantId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<Promotion> promotions = null;
        if (prefs.contains("promotion" + restaurantId)) {
            String promotionsString = prefs.getString("promotion" + restaurantId, null);
            Type listType = new TypeToken<List<Promotion>>() {
            }.getType();
            Gson gson = new Gson();
            promotions = gson.fromJson(promotionsString, listType);
        }
        return promotions;
    }

    /**
     * Replaces the entire stored list for that restaurant and does not merge it with what was
     * there before.
     */
    public static void setPromotions(Context context, List<Promotion> promotions, String restaurantId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("promotion" + restaurantId, new Gson().toJson(promotions)).commit();
    }

    /**
     * Categories use the same per-restaurant scheme with the prefix "category", so id "42" reads
     * the key "category42". The method returns null if nothing has been cached for that id.
     */
    public static List<Category> getCategories(Context context, String restaurantId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<Category> categories = null;
        if (prefs.contains("category" + restaurantId)) {
            String categoriesString = prefs.getString("category" + restaurantId, null);
            Type listType = new TypeToken<List<Category>>() {
            }.getType();
            Gson gson = new Gson();
            categories = gson.fromJson(categoriesString, listType);
        }
        return categories;
    }

    public static void setCategories(Context context, List<Category> categories, String restaurantId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("category" + restaurantId, new Gson().toJson(categories)).commit();
    }

    /**
     * Menu items use the restaurant id itself as the key, with no prefix. Id "42" is therefore
     * stored under "42", while its categories sit under "category42".
     */
    public static List<MenuItem> getMenuItems(Context context, String restaurantId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<MenuItem> menuItems = null;
        if (prefs.contains(restaurantId)) {
            String menuItemString = prefs.getString(restaurantId, null);
            Type listType = new TypeToken<List<MenuItem>>() {
            }.getType();
            Gson gson = new Gson();
            menuItems = gson.fromJson(menuItemString, listType);
        }
        return menuItems;
    }

    public static void setMenuItems(Context context, List<MenuItem> menuItems, String restaurantId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(restaurantId, new Gson().toJson(menuItems)).commit();
    }

    /**
     * Returns true on the first call ever and immediately records false, so every later call
     * returns false. For example, the first launch gets true and the second gets false. Calling it
     * only to check the value also uses up the flag.
     */
    public static boolean isFirstVisit(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean firstVisit = prefs.getBoolean("first_visit", true);
        if (firstVisit) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_visit", false);
            editor.commit();
        }
        return firstVisit;
    }

    /**
     * Same one-shot behaviour as isFirstVisit, but under "first_visit_menu", so each flag is used
     * up independently of the other.
     */
    public static boolean isFirstVisitMenu(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean firstVisit = prefs.getBoolean("first_visit_menu", true);
        if (firstVisit) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_visit_menu", false);
            editor.commit();
        }
        return firstVisit;
    }

    /**
     * Unread count, which is 0 when it has never been set.
     */
    public static Integer getNotifications(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("unread", 0);
    }

    /**
     * Reads, adds one and writes back: a stored 3 becomes 4. With no stored value it starts from 0
     * and writes 1.
     */
    public static void incrementNotifications(Context context) {
        Integer unread = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        unread = prefs.getInt("unread", 0);
        unread++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("unread", unread);
        editor.commit();
    }

    /**
     * Writes 0 instead of removing the key; getNotifications returns 0 in either case.
     */
    public static void clearNotifications(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("unread", 0);
        editor.commit();
    }

    /**
     * The sound, vibrate and notification toggles all default to true, so each stays on until its
     * setter stores false.
     */
    public static boolean getSound(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("sound", true);
    }

    public static void setSound(Context context, boolean sound) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("sound", sound).commit();
    }

    public static boolean getVibrate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("vibrate", true);
    }

    public static void setVibrate(Context context, boolean vibrate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("vibrate", vibrate).commit();
    }

    public static boolean getNotification(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("notifications", true);
    }

    public static void setNotification(Context context, boolean notification) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("notifications", notification).commit();
    }

    /**
     * Defaults to table "1" when nothing has been saved.
     */
    public static String getTable(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("table", "1");
    }

    public static void setTable(Context context, String table) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("table", table).commit();
    }

    /**
     * Returns null rather than an empty list when no user has been recorded yet.
     */
    public static List<String> getRecentUsers(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> users = null;
        Gson gson = new Gson();
        if (prefs.contains("users")) {
            String userString = prefs.getString("users", null);
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            users = gson.fromJson(userString, listType);
        }
        return users;
    }

    /**
     * Appends the user only if it is not already present, which keeps first-seen order with no
     * duplicates. For example, ["a"] plus "b" writes ["a","b"], while adding "a" again writes
     * nothing. When the key is missing, the list starts empty.
     */
    public static void setRecentUsers(Context context, String user) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        List<String> users = getRecentUsers(context);
        if (users == null) {
            users = new ArrayList<>();
        }
        if (!users.contains(user)) {
            users.add(user);
            editor.putString("users", gson.toJson(users));
            editor.commit();
        }
    }

    /**
     * Device lock defaults to false.
     */
    public static boolean getLock(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("lock_device", false);
    }

    /**
     * lock is a Boolean that is unboxed for putBoolean, so passing null throws a
     * NullPointerException.
     */
    public static void setLock(Context context, Boolean lock) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("lock_device", lock).commit();
    }

    /**
     * Returns null until setPrinter has stored a printer, and otherwise parses the JSON under
     * "printer".
     */
    public static Printer getPrinter(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Printer printer = null;
        if (prefs.contains("printer")) {
            String printerString = prefs.getString("printer", null);
            Gson gson = new Gson();
            printer = gson.fromJson(printerString, Printer.class);
        }
        return printer;
    }

    public static void setPrinter(Context context, Printer printer) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("printer", new Gson().toJson(printer)).commit();
    }

    /**
     * Mode defaults to "admin" when it has never been set.
     */
    public static String getDeviceMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("device_mode", "admin");
    }

    public static void setDeviceMode(Context context, String mode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("device_mode", mode).commit();
    }

    /**
     * Returns the time in milliseconds of the last setCacheInterval call, or 0 if it was never
     * called.
     */
    public static Long getCacheInterval(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("cache_interval", 0);
    }

    /**
     * Takes no value: it stores the current wall-clock time in milliseconds, so each call resets
     * the timestamp that getCacheInterval returns.
     */
    public static void setCacheInterval(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("cache_interval", System.currentTimeMillis()).commit();
    }
}
