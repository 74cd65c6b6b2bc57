/*
 * Holds the messaging key string, topic names that each begin with an underscore, and lowercase
 * action names.
 */
package com.pridarix.common.constants;

public interface MessagingConstants {
    String API_KEY_PRIDARIX = "YOUR_FCM_SERVER_KEY";

    //Topics
    String TOPIC_SITE = "_site";
    String TOPIC_ASSIST = "_assist";
    String TOPIC_NOTIFICATION = "_notification";

    //Actions
    String ACTION_ORDER_STATUS = "order_status";
    String ACTION_ASSIST = "assist";
    String ACTION_CALL_WAITER = "call_waiter";
    String ACTION_PROMOTIONAL = "promotional";
    String ACTION_DEVICE_SYNC = "device_sync";
}
