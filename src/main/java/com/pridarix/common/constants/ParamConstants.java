/*
 * Names the keys for stored settings and request parameters, and fixes the code values for device
 * modes, printer widths, payment and order states, gallery types, food labels and address types.
 */
package com.pridarix.common.constants;

public interface ParamConstants {
    String PARAM_DEVICE_MODE = "device_mode";
    String PARAM_CACHE_INTERVAL = "cache_interval";
    String PARAM_TABLE = "table";
    String PARAM_SITE = "site";
    String PARAM_IP = "ip";
    String PARAM_IMAGE_IP = "image_ip";
    String PARAM_USERS = "users";
    String PARAM_USER = "user";
    String PARAM_IS_LOGIN = "is_login";
    String PARAM_IS_FINGER_PRINT = "is_finger_print";
    String PARAM_LOCK_DEVICE = "lock_device";
    String PARAM_IS_FIRST_VISIT = "first_visit";
    String PARAM_IS_FIRST_VISIT_MENU = "first_visit_menu";
    String PRINTER_80_MM = "80mm";
    String PRINTER_58_MM = "58mm";
    /**
     * PAYMENT_SUCCESS shares the text "1" with ORDER_STATE_UNDER_PROCESS, so the key a value came
     * from decides what it means.
     */
    String PAYMENT_SUCCESS = "1";
    String PAYMENT_FAILED = "2";
    /**
     * Category levels are consecutive boxed Integers; Integer.valueOf caches values from -128 to
     * 127, so == happens to work for these, but equals is the reliable comparison.
     */
    Integer TYPE_CAT = 26;
    Integer TYPE_SUB_CAT = 27;
    Integer TYPE_SUB_SUB_CAT = 28;
    String DEVICE_MODE_ADMIN = "admin";
    String DEVICE_MODE_QSR = "qsr";
    String DEVICE_MODE_TABLE = "table";
    String DEVICE_MODE_POS = "pos";
    String PARAM_LANGUAGE = "lang";
    String PARAM_PRINTER = "printer";
    String PARAM_SOUND = "sound";
    String PARAM_VIBRATE = "vibrate";
    String PARAM_NOTIFICATIONS = "notifications";
    String PARAM_UNREAD_NOTIFICATIONS = "unread";
    String PARAM_CATEGORY = "category";
    String PARAM_PROMOTION = "promotion";
    String PARAM_CUSTOMER = "customer";
    String PARAM_FROM = "from";
    String PARAM_TO = "to";
    /**
     * Order states are digit strings, so they sort as text: ORDER_STATE_ALL, "10", comes before
     * "2" in string order, and they must be parsed to compare as numbers.
     */
    String ORDER_STATE_UNDER_PROCESS = "1";
    String ORDER_STATE_PLACED = "2";
    String ORDER_STATE_ACCEPTED = "3";
    String ORDER_STATE_PACKED = "4";
    String ORDER_STATE_DISPATCHED = "5";
    String ORDER_STATE_DELIVERED = "6";
    String ORDER_STATE_RETURNED = "7";
    String ORDER_STATE_SUCCESS = "8";
    String ORDER_STATE_CANCELED = "9";
    String ORDER_STATE_ALL = "10";
    //Gallery Type
    String GALLERY_TYPE_PHOTO = "photo";
    String GALLERY_TYPE_VIDEO = "video";
    String GALLERY_TYPE_PDF = "pdf";
    String GALLERY_TYPE_MUSIC = "music";

    String VEG = "Veg";
    String NON_VEG = "Non Veg";
    String CHEF_RECOMMENDED = "Chef Recommended";
    String SPICY = "Spicy";
    String VERY_SPICY = "Very Spicy";
    String ADDRESS_TYPE_HOME = "Home";
    String ADDRESS_TYPE_OFFICE = "Office";
    String ADDRESS_TYPE_OTHER = "Other";
}
