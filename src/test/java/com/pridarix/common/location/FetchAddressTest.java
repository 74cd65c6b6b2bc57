/*
 * Runs the address lookup intent service directly under Robolectric and records what it sends to
 * the ResultReceiver placed in the intent. A Geocoder shadow, switched by a static flag, either
 * returns one fixed address or throws IOException. Without that shadow the lookup finds no
 * address, as the second test asserts. Success is checked as code 0 with the joined address lines
 * plus pincode and city extras. Each failure is checked as code 1 with the text of its own string
 * resource.
 */
package com.pridarix.common.location;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.pridarix.common.R;
import com.pridarix.common.constants.LocationConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Job 25: the address lookup service, started with a Location and a ResultReceiver. */
@RunWith(RobolectricTestRunner.class)
public class FetchAddressTest {

    /** Robolectric's ShadowGeocoder keeps addresses per Geocoder; the service makes its own. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAnAddress {
        /**
         * Static because Robolectric creates the shadow instance itself, so the test can only
         * reach it this way; the flag outlives a test, so each test sets it before use.
         */
        static boolean offline;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            if (offline) {
                throw new IOException("no network");
            }
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "12 MG Road");
            address.setAddressLine(1, "Bengaluru 560001");
            address.setPostalCode("560001");
            address.setLocality("Bengaluru");
            return Collections.singletonList(address);
        }
    }

    private int code;
    private Bundle answer;

    private void lookUp(Double latitude) {
        Intent intent = new Intent().putExtra(
                LocationConstants.RECEIVER, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        code = resultCode;
                        answer = resultData;
                    }
                });
        // A null latitude leaves the location extra out to reach the missing-location case.
        if (latitude != null) {
            Location location = new Location("gps");
            location.setLatitude(latitude);
            // Longitude stays fixed; only latitude varies, and 100.0 is outside the valid range of
            // −90 to 90.
            location.setLongitude(77.6);
            intent.putExtra(LocationConstants.LOCATION_DATA_EXTRA, location);
        }
        // onHandleIntent is called directly on the test thread after create(), so the whole lookup
        // finishes within this call.
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    /** The result code and message the receiver got. */
    private String result() {
        return code + " " + answer.getString(LocationConstants.RESULT_DATA_KEY);
    }

    private static String error(int id) {
        // Failures are expected as code 1 followed by the resource's text.
        return "1 " + RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    @Config(shadows = GeocoderWithAnAddress.class)
    public void answersWithTheAddressPincodeAndCityElseTheServiceIsNotAvailable() {
        GeocoderWithAnAddress.offline = false;
        lookUp(12.97);
        // The two address lines come back joined with the platform line separator.
        assertEquals("0 12 MG Road" + System.lineSeparator() + "Bengaluru 560001", result());
        assertEquals("560001", answer.getString("pincode"));
        assertEquals("Bengaluru", answer.getString("city"));
        // With the flag set, the geocoder's IOException is reported as service_not_available.
        GeocoderWithAnAddress.offline = true;
        lookUp(12.97);
        assertEquals(error(R.string.service_not_available), result());
    }

    @Test
    public void noLocationNoAddressOrABadLatitudeAnswerWithTheirErrors() {
        lookUp(null);
        assertEquals(error(R.string.no_location_data_provided), result());
        lookUp(12.97);
        assertEquals(error(R.string.no_address_found), result());
        // The pincode extra is still sent, but empty, when no address is found.
        assertEquals("", answer.getString("pincode"));
        lookUp(100.0);
        assertEquals(error(R.string.invalid_lat_long_used), result());
    }
}
