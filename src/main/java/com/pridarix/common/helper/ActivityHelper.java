/*
 * Downloads a user's data and images into local storage, and checks delivery addresses against
 * site geofences. syncDevice logs in again with the stored credentials and saves the returned
 * user. Then, for each site, it fetches categories and promotions, saves them under the site id
 * and walks the category tree. Each childless category triggers syncMenu, which fetches and saves
 * that category's menu items. Every image path met along the way goes through loadImage. The
 * geofence methods turn a site's JSON point list into a polygon with getPolygonOptions and test
 * whether the address coordinates fall inside it.
 */
package com.pridarix.common.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pridarix.common.R;
import com.pridarix.common.bitmap.ImageHelper;
import com.pridarix.common.entity.Message;
import com.pridarix.common.models.Address;
import com.pridarix.common.models.Category;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.models.Organization;
import com.pridarix.common.models.Promotion;
import com.pridarix.common.models.Site;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.PreferenceUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHelper {

    /**
     * Shows the message title and text in a long custom toast, centered vertically. A null title
     * or text leaves the layout's own text in place.
     */
    public static void showPromotionAlert(Message message, Activity activity) {

        View view = activity.getLayoutInflater().inflate(R.layout.layout_promotion_alert, (ViewGroup) activity.findViewById(R.id.custom_toast_container));
        TextView txtTitle = view.findViewById(R.id.txt_title);
        TextView txtMessage = view.findViewById(R.id.txt_message);

        if (message.getTitle() != null) {
            txtTitle.setText(message.getTitle());
        }

        if (message.getMessage() != null) {
            txtMessage.setText(message.getMessage());
        }

        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Makes every request in sequence on the calling thread, so the call lasts until all
     * categories, menus, promotions and images have been handled. Each IOException is printed and
     * swallowed rather than thrown, so the method never reports a failure to its caller.
     */
    public static void syncDevice(Context context) {
        HttpInvoker invoker = new HttpInvoker();
        Gson gson = new Gson();
        ApplicationHelper helper = ApplicationHelper.getInstance();
        String imageBasePath = "http://" + helper.getAppDetails().getImageIp(context) + "/appimages";

        User user = null;
        try {
            User appUser = helper.getUser(context);
            // Only the email and password are copied into the login request, so the stored user's
            // other fields are not sent.
            User loginUser = new User();
            loginUser.setEmail(appUser.getEmail());
            loginUser.setPassword(appUser.getPassword());

            Common common = new Common();
            common.setApi("login");
            common.setMethod("POST");
            common.setRequest(gson.toJson(loginUser));
            String jsonContent = invoker.loadFromNetwork(common, context);
            if (jsonContent != null) {
                if (ApplicationUtil.isValidJSON(jsonContent)) {
                    user = gson.fromJson(jsonContent, User.class);
                    // The new user is saved only when status equals valid user. Otherwise user
                    // still stays non-null, so the image and site sync below runs with the
                    // returned data anyway.
                    if (user.getStatus() != null && user.getStatus().equals("valid user")) {
                        helper.setUser(user, context);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Organization images are fetched first, then each site's logo and background before that
        // site's categories.
        if (user != null) {
            Organization organization = user.getOrganization();
            if (organization != null) {
                if (organization.getLogo() != null) {
                    loadImage(imageBasePath + organization.getLogo());
                }
                if (organization.getBackgroundImage() != null) {
                    loadImage(imageBasePath + organization.getBackgroundImage());
                }
            }

            if (user.getSites() != null && user.getSites().size() > 0) {
                for (Site site : user.getSites()) {

                    if (site.getLogo() != null) {
                        loadImage(imageBasePath + site.getLogo());
                    }
                    if (site.getBackgroundImage() != null) {
                        loadImage(imageBasePath + site.getBackgroundImage());
                    }

                    // Categories and promotions have separate try blocks, so an IOException while
                    // fetching categories still lets this site's promotions load.
                    try {
                        Common categoryRequest = new Common();
                        categoryRequest.setApi("categories");
                        categoryRequest.setMethod("POST");
                        Category category = new Category();
                        category.setSiteId(site.getId());
                        category.setOrgId(site.getOrgId());
                        categoryRequest.setRequest(gson.toJson(category));
                        String jsonCatContent = invoker.loadFromNetwork(categoryRequest, context);
                        if (jsonCatContent != null) {
                            if (ApplicationUtil.isValidJSONArray(jsonCatContent)) {
                                // The anonymous TypeToken subclass keeps the List<Category> type,
                                // so Gson builds Category objects rather than generic maps.
                                List<Category> categories = gson.fromJson(jsonCatContent, new TypeToken<List<Category>>() {
                                }.getType());
                                if (categories != null && categories.size() > 0) {
                                    // Stored under the site id as text; for example, site 4 is
                                    // saved with the key argument 4.
                                    helper.setCategories(categories, context, String.valueOf(site.getId()));

                                    // Walks at most three levels, and a menu is fetched only where
                                    // a branch ends, with level 0, 1 or 2 by depth. Example:
                                    // Drinks with child Hot with child Tea gives one syncMenu call
                                    // for Tea at level 2, while a childless Desserts gets level 0.
                                    for (Category categoryDetail : categories) {
                                        if (categoryDetail.getBackgroundImage() != null) {
                                            loadImage(imageBasePath + categoryDetail.getBackgroundImage());
                                        }

                                        if (categoryDetail.getCategories() != null && categoryDetail.getCategories().size() > 0) {
                                            for (Category subCategory : categoryDetail.getCategories()) {
                                                if (subCategory.getBackgroundImage() != null) {
                                                    loadImage(imageBasePath + subCategory.getBackgroundImage());
                                                }

                                                if (subCategory.getCategories() != null && subCategory.getCategories().size() > 0) {
                                                    // Third-level categories always sync at level 2; any
                                                    // children they have are not looked at.
                                                    for (Category subCategoryDetail : subCategory.getCategories()) {
                                                        if (subCategoryDetail.getBackgroundImage() != null) {
                                                            loadImage(imageBasePath + subCategoryDetail.getBackgroundImage());
                                                        }
                                                        // Organization >> Site >> Category >> Menu Item.
                                                        syncMenu(context, 2, subCategoryDetail, site);
                                                    }
                                                } else {
                                                    // Organization >> Site >> Category >> Menu Item.
                                                    syncMenu(context, 1, subCategory, site);
                                                }
                                            }
                                        } else {
                                            // Organization >> Site >> Category >> Menu Item.
                                            syncMenu(context, 0, categoryDetail, site);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Common promotionRequest = new Common();
                    promotionRequest.setApi("promotions");
                    promotionRequest.setMethod("POST");
                    Promotion promotion = new Promotion();
                    promotion.setSiteId(site.getId());
                    promotion.setOrgId(site.getOrgId());
                    promotionRequest.setRequest(gson.toJson(promotion));
                    try {
                        String jsonPromoContent = invoker.loadFromNetwork(promotionRequest, context);
                        if (jsonPromoContent != null) {
                            if (ApplicationUtil.isValidJSONArray(jsonPromoContent)) {
                                List<Promotion> promotions = gson.fromJson(jsonPromoContent, new TypeToken<List<Promotion>>() {
                                }.getType());
                                // Promotions are stored per site id, like categories. An empty or
                                // invalid response leaves the stored promotions untouched.
                                if (promotions != null && promotions.size() > 0) {
                                    helper.setPromotions(promotions, context, String.valueOf(site.getId()));
                                    for (Promotion promotionDetail : promotions) {
                                        if (promotionDetail.getBackgroundImage() != null) {
                                            loadImage(imageBasePath + promotionDetail.getBackgroundImage());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Skips null or blank URLs and encodes only spaces; for example, /img/my logo.png becomes
     * /img/my%20logo.png. The outcome is only logged, never returned.
     */
    private static void loadImage(String imageUrl) {
        if (imageUrl != null && imageUrl.trim().length() > 0) {
            if (ImageHelper.loadImageFromNetwork(imageUrl.replaceAll(" ", "%20"))) {
                Log.d("sync_debug", "Image download success");
            } else {
                Log.d("sync_debug", "Image download fail");
            }
        }
    }

    /**
     * Fetches menu items for one category of a site. level picks the field that carries the
     * category id: 0 sets catId, 1 sets subCatId and 2 sets subSubCatId. Any other value sends no
     * category id at all.
     */
    private static void syncMenu(Context context, int level, Category category, Site site) {
        Gson gson = new Gson();
        ApplicationHelper helper = ApplicationHelper.getInstance();
        String imageBasePath = "http://" + helper.getAppDetails().getImageIp(context) + "/appimages";

        try {
            Common menuRequest = new Common();
            menuRequest.setApi("menus");
            menuRequest.setMethod("POST");
            MenuItem menuItem = new MenuItem();
            menuItem.setSiteId(site.getId());
            menuItem.setOrgId(site.getOrgId());
            if (level == 0) {
                menuItem.setCatId(category.getId());
            } else if (level == 1) {
                menuItem.setSubCatId(category.getId());
            } else if (level == 2) {
                menuItem.setSubSubCatId(category.getId());
            }
            menuRequest.setRequest(gson.toJson(menuItem));
            HttpInvoker invoker = new HttpInvoker();
            String jsonMenuContent = invoker.loadFromNetwork(menuRequest, context);
            if (jsonMenuContent != null) {
                if (ApplicationUtil.isValidJSONArray(jsonMenuContent)) {
                    List<MenuItem> menuItems = gson.fromJson(jsonMenuContent, new TypeToken<List<MenuItem>>() {
                    }.getType());
                    if (menuItems != null && menuItems.size() > 0) {
                        // The key is the category id followed by the site id as text; for example,
                        // category 12 at site 3 gives 123.
                        PreferenceUtil.setMenuItems(context, menuItems, category.getId() + "" + site.getId());

                        for (MenuItem menuItemDetail : menuItems) {
                            if (menuItemDetail.getBackgroundImage() != null) {
                                loadImage(imageBasePath + menuItemDetail.getBackgroundImage());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The address latitude and longitude are strings parsed with Double.parseDouble, which throws
     * on null or non-numeric text. The containment test is geodesic. A polygon with no points, as
     * from a null or unparsable geofence, gives false.
     */
    public static boolean isAddressServiceable(Address address, Site site) {

        PolygonOptions polygonOptions = getPolygonOptions(site.getGeoFencing());
        if (polygonOptions != null) {
            if (PolyUtil.containsLocation(new LatLng(Double.parseDouble(address.getLatitude()), Double.parseDouble(address.getLongitude())), polygonOptions.getPoints(), true)) {
                Log.d("sync_debug", "Got restaurant id : " + site.getId() + " having restaurant name : " + site.getName());
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first site in list order whose geofence contains the address, or null if none
     * does. Sites with a null or blank geofence are skipped without being parsed.
     */
    public static Site getServiceableRestaurant(Address address, List<Site> sites) {

        for (Site site : sites) {

            if (site.getGeoFencing() != null && site.getGeoFencing().trim().length() > 0) {
                PolygonOptions polygonOptions = getPolygonOptions(site.getGeoFencing());
                if (polygonOptions != null) {
                    if (PolyUtil.containsLocation(new LatLng(Double.parseDouble(address.getLatitude()), Double.parseDouble(address.getLongitude())), polygonOptions.getPoints(), true)) {
                        Log.d("sync_debug", "Got restaurant id : " + site.getId() + " having restaurant name : " + site.getName());
                        return site;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Always returns a PolygonOptions, never null. Entries lacking lat or lng are skipped, and a
     * JSONException ends the loop while keeping the points added so far. Example:
     * [{lat:1,lng:2},{lat:3}] yields one point.
     */
    public static PolygonOptions getPolygonOptions(String geoFencing) {

        PolygonOptions polygonOptions = new PolygonOptions();
        if (geoFencing != null) {
            if (ApplicationUtil.isValidJSONArray(geoFencing)) {
                try {
                    JSONArray jsonArray = new JSONArray(geoFencing);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.has("lat") && jsonObject.has("lng")) {
                            polygonOptions.add(new LatLng(jsonObject.getDouble("lat"), jsonObject.getDouble("lng")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return polygonOptions;
    }
}
