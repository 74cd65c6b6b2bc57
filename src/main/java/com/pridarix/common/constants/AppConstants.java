/*
 * Gathers string and number constants used across the app: network timeouts and HTTP methods,
 * fragment tags, result and status strings, payment, order, delivery and role names, and language
 * codes. Fields of an interface are implicitly public, static and final, so they are read through
 * the interface name or inherited by implementing classes.
 */
package com.pridarix.common.constants;

public interface AppConstants {
    String STATUS_CONNECTED = "connected";
    /**
     * Held as a boxed Integer in milliseconds; it unboxes wherever an int timeout is expected.
     */
    Integer CONNECTION_TIME_OUT = 60000; // 60 seconds, service connection timeout
    /**
     * Aliases the connection timeout, so changing that value changes both.
     */
    Integer READ_TIME_OUT = CONNECTION_TIME_OUT; // 60 seconds, service read timeout
    String REQUEST_METHOD_POST = "POST";
    String REQUEST_METHOD_GET = "GET";
    String REQUEST_METHOD_DELETE = "DELETE";
    String REQUEST_METHOD_PUT = "PUT";
    /**
     * Fragment tags are matched as exact strings, so each value must be reproduced character for
     * character, spaces included.
     */
    String FRAGMENT_SIGN_IN = "fragment_sign _in";
    String FRAGMENT_SIGN_IN_HOME = "fragment_sign _in_home";
    String FRAGMENT_SIGN_UP = "fragment_sign _up";
    String FRAGMENT_FORGOT_PASSWORD = "fragment_forgot_password";
    String FRAGMENT_VERIFY_SIGN_IN = "fragment_verify_sign _in";
    String FRAGMENT_VERIFY_SIGN_UP = "fragment_verify_sign_up";
    String FRAGMENT_REGISTRATION = "fragment_registration";
    String FRAGMENT_PROFILE = "fragment_profile";
    String FRAGMENT_EDIT_PROFILE = "fragment_edit_profile";
    String FRAGMENT_RESET_PASSWORD = "fragment_reset_password";
    String FRAGMENT_VERIFY_CUSTOMER = "fragment_verify_customer";
    String FRAGMENT_CONTACT_US = "fragment_contact_us";
    String FRAGMENT_GET_CUSTOMER = "fragment_get_customer";
    String FRAGMENT_ADDRESS_LIST = "fragment_address_list";
    String FRAGMENT_ADD_ADDRESS = "fragment_add_address";
    String FRAGMENT_NO_LOCATION = "fragment_no_location";
    String FRAGMENT_ABOUT_PRIDARIX = "fragment_about_pridarix";
    String FRAGMENT_ABOUT_US = "fragment_about_us";
    String FRAGMENT_ABOUT_US_HOME = "fragment_about_us_home";
    String FRAGMENT_TERMS_AND_CONDITIONS = "fragment_terms_and_conditions";
    String FRAGMENT_MENU_HOME = "fragment_menu_home";
    String FRAGMENT_CATEGORY = "fragment_category";
    String FRAGMENT_CATEGORY_LIST = "fragment_category_list";
    String FRAGMENT_SUB_CATEGORY = "fragment_sub_category";
    String FRAGMENT_SUB_SUB_CATEGORY = "fragment_sub_sub_category";
    String FRAGMENT_MENU_ITEM_LIST = "fragment_menu_iem_list";
    String FRAGMENT_PROMOTION_LIST = "fragment_promotion_list";
    String FRAGMENT_TAX_LIST = "fragment_tax_list";
    String FRAGMENT_ADD_MENU_ITEM = "fragment_add_menu_item";
    String FRAGMENT_ADD_CATEGORY = "fragment_add_category";
    String FRAGMENT_ADD_PROMOTION = "fragment_add_promotion";
    String FRAGMENT_ADD_TAX = "fragment_add_tax";
    String FRAGMENT_TRACK_ORDER = "fragment_track_order";
    String FRAGMENT_ORDER_DETAILS = "fragment_order_details";
    String DEVICE_SOURCE_ANDROID = "android";
    /**
     * These message values match only identical text, including case and spaces.
     */
    String LOGIN_SUCCESS = "login success";
    String INVALID_PASSWORD = "invalid password";
    String INVALID_USER = "invalid user";
    String VALID_COUPON = "valid coupon";
    String RESULT_SUCCESS = "success";
    /**
     * The basic license type is the string for an expired user, and the prime type is the string
     * for an active user.
     */
    String LICENSE_TYPE_BASIC = "expired user";
    String LICENSE_TYPE_PRIME = "active user";
    String COUPON_FLAT = "flat";
    String COUPON_PERCENTAGE = "percentage";
    String SMS_ORIGIN = "-DELZYO";
    String REFER_STATUS_PENDING = "pending";
    String REFER_STATUS_UN_USED = "unused";
    String REFER_STATUS_USED = "used";
    /**
     * SOURCE_B2B and ORDER_SOURCE_B2B hold the same text, as do the B2C pair, so a value alone
     * cannot tell which constant produced it.
     */
    String SOURCE_B2B = "B2B";
    String SOURCE_B2C = "B2C";
    String OTP_DELIMITER = ":";
    String LICENSE_1_MONTH = "1 Month";
    String LICENSE_6_MONTH = "6 Month";
    String LICENSE_12_MONTH = "12 Month";
    String PATH_DOCUMENTS = "pridaRix";
    /**
     * PAYMENT_TYPE_ONLINE equals PAYMENT_MODE_ONLINE and the OTHER values match too, so type and
     * mode must be kept in separate fields to be told apart.
     */
    String PAYMENT_TYPE_COUPON = "Coupon";
    String PAYMENT_TYPE_COD = "COD";
    String PAYMENT_TYPE_ONLINE = "Online";
    String PAYMENT_TYPE_WALLET = "Wallet";
    String PAYMENT_TYPE_GOOGLE = "Google Pay";
    String PAYMENT_TYPE_OTHER = "Other";
    String PAYMENT_MODE_ONLINE = "Online";
    String PAYMENT_MODE_ON_DELIVERY = "On Delivery";
    String PAYMENT_MODE_OTHER = "Other";
    String ORDER_SOURCE_WEB = "Web";
    String ORDER_SOURCE_B2B = "B2B";
    String ORDER_SOURCE_B2C = "B2C";
    String DELIVERY_TYPE_HOME_DELIVERY = "Home Delivery";
    String DELIVERY_TYPE_CUSTOMER_TAKEAWAY = "Customer Takeaway";
    String DELIVERY_TYPE_DINE_IN = "Dine In";
    /**
     * Two-letter ISO 639-1 language codes.
     */
    String LANGUAGE_ARABIC = "ar";
    String LANGUAGE_CHINESE = "zh";
    String LANGUAGE_ENGLISH = "en";
    String LANGUAGE_FRENCH = "fr";
    String LANGUAGE_GERMAN = "de";
    String LANGUAGE_HINDI = "hi";
    String LANGUAGE_JAPANESE = "ja";
    String LANGUAGE_MALAY = "ms";
    String LANGUAGE_PORTUGUESE = "pt";
    String LANGUAGE_RUSSIAN = "ru";
    String LANGUAGE_SPANISH = "es";
    /**
     * Role names contain spaces and capitals and must match exactly.
     */
    String USER_ROLE_ORGANIZATION_ADMIN = "Organization Admin";
    String USER_ROLE_OUTLET_ADMIN = "Outlet Admin";
    String USER_ROLE_ASSIST_ADMIN = "Assist Admin";
    String USER_ROLE_DM_ORGANIZATION_ADMIN = "DM Organization Admin";
    String USER_ROLE_DM_OUTLET_ADMIN = "DM Outlet Admin";
}
