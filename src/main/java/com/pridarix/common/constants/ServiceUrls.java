/*
 * Holds the pieces of the server's web addresses: schemes, host names, the API root path, the
 * images path and one resource name per service, followed by a user name string and a password
 * string.
 */
package com.pridarix.common.constants;

public interface ServiceUrls {
    /**
     * The schemes end with two slashes and the root paths begin with one, so scheme, host,
     * PATH_API_ROOT and a resource join without extra separators; for example, PATH_HTTPS, the
     * host, "/pridarix/api/" and "login" form a full login address.
     */
    String PATH_HTTP = "http://";
    String PATH_HTTPS = "https://";
    String PATH_BASE_URL = "api.tableorder.example";
    /**
     * Image requests have their own host constant, which holds the same host as PATH_BASE_URL.
     */
    String PATH_IMAGE_URL = "api.tableorder.example";
    /**
     * PATH_API_ROOT ends with a slash but PATH_APP_IMAGES does not, so anything appended to the
     * images path needs its own leading slash.
     */
    String PATH_API_ROOT = "/pridarix/api/";
    String PATH_APP_IMAGES = "/appimages";

    //Resources
    String SERVICE_CHECK_CONNECTION = "checkconnection";
    /**
     * Resource names mix lowercase and camel case and must be kept exactly as written; where a
     * server treats paths as case-sensitive, a change of case names a different resource.
     */
    String SERVICE_GET_MENU = "menus";
    String SERVICE_GET_CATALOG = "categories";
    String SERVICE_GET_RESTAURANT_ORDERS = "getorderbystate";
    String SERVICE_GET_GALLERY = "galleries";
    String SERVICE_GET_APPLICATION_SUMMERY = "getapplicationsummery";
    String SERVICE_GET_LIVE_ORDERS = "GetUserLiveOrders";
    String SERVICE_GET_PAST_ORDERS = "GetUserPastOrders";
    String SERVICE_UPDATE_USER = "UpdateUser";
    String SERVICE_SIGN_UP = "signup";
    String SERVICE_VERIFY_OTP = "verifyotp";
    String SERVICE_FORGOT_PASSWORD = "forgotpassword";
    String SERVICE_SET_SUB_PAYMENTS = "SetSubPayments";
    String SERVICE_GET_MY_CREDITS = "GetMyCredits";
    String SERVICE_RESEND_OTP = "resendotp";
    String SERVICE_POS_LOGIN = "PosLogin";
    String SERVICE_CHANGE_ORDER_STATUS = "changeorderstatus";
    String SERVICE_LOGIN = "login";
    String SERVICE_GET_MENU_ITEMS = "getmenuitems";
    String SERVICE_GET_CATEGORIES_LIST = "getcategorieslist";
    String SERVICE_UPDATE_LICENSE = "renewlicense";
    String SERVICE_GET_OFFER_ZONE = "GetOfferZone";
    String SERVICE_GET_BUSINESS_BOUNDARIES = "GetBusinessBoundaries";
    String SERVICE_GET_DELIVERY_BOY = "GetDeliveryBoys";
    String SERVICE_REGISTER_GCM_ID = "RegisterGcmId";
    String SERVICE_GET_SITE = "sites";
    String SERVICE_GET_PROMOTIONS = "promotions";
    String SERVICE_TAXES = "taxes";
    String SERVICE_ADD_FEEDBACK = "feedback";
    String SERVICE_APPLY_COUPON = "applycoupon";
    String SERVICE_PLACE_ORDER = "placeorder";
    String SERVICE_GET_ADDRESS_LIST = "getaddress";
    String SERVICE_SAVE_ADDRESS = "saveaddress";
    String SERVICE_DELETE_ADDRESS = "deleteaddress";
    String SERVICE_UPDATE_CUSTOMER = "updatecustomer";
    String SERVICE_GET_CUSTOMER = "getcustomer";
    String SERVICE_UPDATE_SITE = "updatesite";
    String SERVICE_ADD_MENU_ITEM = "addmenuitem";
    String SERVICE_ADD_CATEGORY = "addcategory";
    String SERVICE_ADD_PROMOTION = "addpromotion";
    String SERVICE_ADD_TAX = "addtax";
    String SERVICE_DELETE_MENU_ITEM = "deletemenuitem";
    String SERVICE_DELETE_CATEGORY = "deletecategory";
    String SERVICE_DELETE_PROMOTION = "deletepromotion";
    String SERVICE_DELETE_TAX = "deletetax";
    String USER_NAME = "YOUR_USER_NAME";
    String USER_PASSWORD = "YOUR_PASSWORD";
}
