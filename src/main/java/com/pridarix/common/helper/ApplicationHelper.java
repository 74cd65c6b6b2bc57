/*
 * Holds app-wide state in one lazily created shared instance. The user, customer and site are read
 * from PreferenceUtil on their first get and cached in memory. Their setters update both memory
 * and preferences under one lock. The application summary and order live only in memory, while
 * promotions and categories are passed straight to preferences keyed by site id.
 */
package com.pridarix.common.helper;

import android.content.Context;
import android.util.Log;

import com.pridarix.common.models.AppDetails;
import com.pridarix.common.models.ApplicationSummary;
import com.pridarix.common.models.Category;
import com.pridarix.common.models.Order;
import com.pridarix.common.models.Promotion;
import com.pridarix.common.models.Site;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.PreferenceUtil;

import java.util.List;

public class ApplicationHelper {

    private static String TAG = ApplicationHelper.class.getSimpleName();
    private static final Object _lock = new Object();
    private static ApplicationHelper _instance;
    private User user;
    private User customer;
    private ApplicationSummary applicationSummary;
    private Order order;
    private Site site;
    private AppDetails appDetails;

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized ApplicationHelper getInstance() {
        if (_instance == null) {
            _instance = new ApplicationHelper();
            Log.d(TAG, "instance of ActivityHelper created.");
        }

        return _instance;
    }

    /**
     * Only clears the static reference. A later getInstance builds a fresh instance whose caches
     * reload from preferences on first use.
     */
    public synchronized void destroy() {
        if (null != _instance) {
            _instance = null;
            Log.d(TAG, "ActivityHelper instance destroyed.");
        } else {
            Log.d(TAG, "nothing found to destroy.");
        }
    }

    /**
     * Each accessor reads and writes fields through the static _instance rather than this, so it
     * must be called after getInstance and before destroy. A missing AppDetails is replaced by a
     * default one.
     */
    public AppDetails getAppDetails() {
        if (_instance.appDetails == null) {
            _instance.appDetails = new AppDetails();
        }
        return _instance.appDetails;
    }

    /**
     * A null from PreferenceUtil is not cached, so the next call reads preferences again.
     */
    public User getUser(Context context) {
        if (_instance.user == null) {
            _instance.user = PreferenceUtil.getUser(context);
        }
        return _instance.user;
    }

    public void setUser(User user, Context context) {
        // The setters share _lock with each other, while the getters take no lock.
        synchronized (_lock) {
            _instance.user = user;
            PreferenceUtil.setUser(context, user);
        }
    }

    public User getCustomer(Context context) {
        if (_instance.customer == null) {
            _instance.customer = PreferenceUtil.getCustomer(context);
        }
        return _instance.customer;
    }

    public void setCustomer(User customer, Context context) {
        synchronized (_lock) {
            _instance.customer = customer;
            PreferenceUtil.setCustomer(context, customer);
        }
    }

    /**
     * Kept in memory only: it is null until set and is lost when destroy clears the instance.
     */
    public ApplicationSummary getApplicationSummary() {
        return _instance.applicationSummary;
    }

    public void setApplicationSummary(ApplicationSummary applicationSummary) {
        synchronized (_lock) {
            _instance.applicationSummary = applicationSummary;
        }
    }

    public Order getOrder() {
        return _instance.order;
    }

    public void setOrder(Order order) {
        synchronized (_lock) {
            _instance.order = order;
        }
    }

    public Site getSite(Context context) {
        if (_instance.site == null) {
            _instance.site = PreferenceUtil.getSite(context);
        }
        return _instance.site;
    }

    public void setSite(Site site, Context context) {
        synchronized (_lock) {
            _instance.site = site;
            PreferenceUtil.setSite(context, site);
        }
    }

    /**
     * There is no in-memory cache here, so each call reads preferences for the given site id.
     */
    public List<Promotion> getPromotions(Context context, String siteId) {
        return PreferenceUtil.getPromotions(context, siteId);
    }

    public void setPromotions(List<Promotion> promotions, Context context, String siteId) {
        PreferenceUtil.setPromotions(context, promotions, siteId);
    }

    public List<Category> getCategories(Context context, String siteId) {
        return PreferenceUtil.getCategories(context, siteId);
    }

    public void setCategories(List<Category> categories, Context context, String siteId) {
        PreferenceUtil.setCategories(context, categories, siteId);
    }
}
