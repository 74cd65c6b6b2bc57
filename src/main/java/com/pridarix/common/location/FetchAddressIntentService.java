package com.pridarix.common.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.pridarix.common.R;
import com.pridarix.common.constants.LocationConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asynchronously handles an intent using a worker thread. Receives a ResultReceiver object and a
 * location through an intent. Tries to fetch the address for the location using a Geocoder, and
 * sends the result to the ResultReceiver.
 */
public class FetchAddressIntentService extends IntentService {

    /**
     * Also the name of the worker thread created in the constructor.
     */
    private static final String TAG = "FetchAddressIS";
    /**
     * The receiver where results are forwarded from this service.
     */
    protected ResultReceiver mReceiver;

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public FetchAddressIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    /**
     * Tries to get the location address using a Geocoder. If successful, sends an address to a
     * result receiver. If unsuccessful, sends an error message instead.
     *
     * This service calls this method from the default worker thread with the intent that started
     * the service. When this method returns, the service automatically stops.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        /**
         * Gets the ResultReceiver that will process the result.
         */
        mReceiver = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER");

        // Check if receiver was properly registered.
        if (mReceiver == null) {

            // We wtf out because theres nowhere to send the result.
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
            // With no receiver the result cannot be delivered, not even an error.
            return;
        }

        /**
         * Gets location data from the intent.
         */
        Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA");

        // Check if location is empty. If it is empty, we cant do work - so we error out.
        if (location == null) {
            // Result code 1 marks failure and 0 success; the receiver tells them apart by this
            // code.
            String errorMessage = getString(R.string.no_location_data_provided);
            Log.wtf(TAG, errorMessage);

            /**
             * Sends an error code to the receiver with a error message.
             */
            deliverResultToReceiver(LocationConstants.FAILURE_RESULT, errorMessage, "", "");
            // The location is needed for the lookup, so the service stops after reporting the
            // error.
            return;
        }

        // Variables to hold the results.
        String pincode = "";
        // Empty defaults are what the receiver gets for pincode and city on every failure path.
        String city = "";

        // Create a geocoder instance to attempt to fetch the address.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Variable to hold the locations.
        List<Address> addresses = null;

        // Variable to hold any error messages.
        String errorMessage = "";

        // The geocoder may throw, or return an empty or null list; each of these ends in a code 1
        // result below.
        try {
            // Try to get 1 address for the location, where we feed the lat long into the geocoder.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // This is the maximum number of addresses the geocoder will return.
                    1
            );} catch (IOException e) {
            // Catch network or other I/O problems
            errorMessage = getString(R.string.service_not_available);
            Log.e(TAG, errorMessage, e);
        } catch (IllegalArgumentException e) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_long_used);
            // The coordinates are logged so the rejected values can be seen.
            Log.e(TAG, errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " +location.getLongitude(), e);
        }

        // Handle the case where no address was found.
        if (addresses == null || addresses.size() == 0) {

            // Update the error message if no address was found.
            if(errorMessage.isEmpty()) {
                // Set only when no exception message was recorded, so the more specific error is
                // the one sent.
                errorMessage = getString(R.string.no_address_found);
                Log.e(TAG, errorMessage);
            }
            deliverResultToReceiver(LocationConstants.FAILURE_RESULT, errorMessage, pincode, city);

        } else {

            // If we have a result.
            Address address = addresses.get(0); // Holds the first address.
            // Address lines are joined with the platform line separator into the message.
            ArrayList<String> addressFragments = new ArrayList<>(); // Holds the address string.

            /**
             * Fetch the address lines and add them.
             */
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            Log.i(TAG, getString(R.string.address_found));
            // Postal code and locality can be null when the geocoder does not provide them.
            deliverResultToReceiver(LocationConstants.SUCCESS_RESULT, TextUtils.join(System.getProperty("line.separator"), addressFragments), address.getPostalCode(),address.getLocality());
        }
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void deliverResultToReceiver(int resultCode, String message, String pincode, String city) {
        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY", message);
        bundle.putString("pincode",pincode);
        bundle.putString("city",city);
        // mReceiver is set by onHandleIntent before any call here, which only happens after the
        // null check.
        mReceiver.send(resultCode, bundle);
    }
}
