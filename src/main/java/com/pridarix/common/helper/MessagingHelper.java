/*
 * Builds push messages and sends each one through GCMInvoker to a topic on an AsyncTask background
 * thread, so callers return at once and get no result. Each message gets an action tag and a
 * timestamp formatted in the default locale's date-time style.
 */
package com.pridarix.common.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.pridarix.common.entity.Message;
import com.pridarix.common.fcm.GCMInvoker;
import com.pridarix.common.models.Order;
import com.pridarix.common.utils.ApplicationUtil;

import java.text.DateFormat;
import java.util.Date;

public class MessagingHelper implements HelperInterface {

    /**
     * Needs a site and an order already held by ApplicationHelper. The topic is the site id plus
     * _site; for example, site 7 gives 7_site.
     */
    public void sendOrderStatus(Context context) {
        final Message message = new Message();
        message.setTopic(getHelper().getSite(context).getId() + "_site");
        Order order = getHelper().getOrder();
        message.setTitle("New Order Allocated");
        // The amount is formatted by ApplicationUtil.toAmount; a null customer name or phone
        // prints as null.
        message.setMessage("Order ID : " + order.getId() + "  Order value : " + ApplicationUtil.toAmount(order.getTotalPayable()) + "  Customer : " + order.getCustomerName() + "  Contact : " + order.getCustomerPhone());
        message.setAction("order_status");
        message.setTimeStamp(DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())));

        new AsyncTask <Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                GCMInvoker invoker = new GCMInvoker();
                invoker.send(true, message, null, message.getTopic(), "YOUR_FCM_SERVER_KEY");
                return null;
            }
        }.execute();
    }

    /**
     * Overwrites the caller's message action and timestamp. The message topic must already be set,
     * because it is the send target.
     */
    public void sendNotification(Message message) {
        message.setAction("promotional");
        message.setTimeStamp(DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())));

        new AsyncTask <Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                GCMInvoker invoker = new GCMInvoker();
                invoker.send(true, message, null, message.getTopic(), "YOUR_FCM_SERVER_KEY");
                return null;
            }
        }.execute();
    }

    /**
     * Follows the same flow as sendNotification, but tags the message call_waiter.
     */
    public void sendCallWaiter(Message message) {
        message.setAction("call_waiter");
        message.setTimeStamp(DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())));

        new AsyncTask <Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                GCMInvoker invoker = new GCMInvoker();
                invoker.send(true, message, null, message.getTopic(), "YOUR_FCM_SERVER_KEY");
                return null;
            }
        }.execute();
    }

    /**
     * Returns the shared singleton, which is created on first use.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
