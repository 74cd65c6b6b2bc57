package com.pridarix.common.location;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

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

    /**
     * Robolectric's ShadowGeocoder keeps its addresses per Geocoder and the service makes its own,
     * so the lookups that find an address (or fail on the network) run against this one.
     */
    @Implements(Geocoder.class)
    public static class GeocoderWithAnAddress {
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
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, FetchAddressIntentService.class).putExtra(
                "com.google.android.gms.location.sample.locationaddress.RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        code = resultCode;
                        answer = resultData;
                    }
                });
        if (latitude != null) {
            Location location = new Location("gps");
            location.setLatitude(latitude);
            location.setLongitude(77.6);
            intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", location);
        }
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private String message() {
        return answer.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
    }

    @Test
    @Config(shadows = GeocoderWithAnAddress.class)
    public void answersWithTheAddressPincodeAndCityElseTheServiceIsNotAvailable() {
        GeocoderWithAnAddress.offline = false;
        lookUp(12.97);
        assertEquals(0, code);
        assertEquals("12 MG Road" + System.lineSeparator() + "Bengaluru 560001", message());
        assertEquals("560001", answer.getString("pincode"));
        assertEquals("Bengaluru", answer.getString("city"));
        GeocoderWithAnAddress.offline = true;
        lookUp(12.97);
        assertEquals(1, code);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.pridarix.common.R.string.service_not_available), message());
    }

    @Test
    public void noLocationNoAddressOrABadLatitudeAnswerWithTheirErrors() {
        Context context = RuntimeEnvironment.getApplication();
        lookUp(null);
        assertEquals(1, code);
        assertEquals(context.getString(com.pridarix.common.R.string.no_location_data_provided), message());
        lookUp(12.97);
        assertEquals(1, code);
        assertEquals(context.getString(com.pridarix.common.R.string.no_address_found), message());
        assertEquals("", answer.getString("pincode"));
        lookUp(100.0);
        assertEquals(context.getString(com.pridarix.common.R.string.invalid_lat_long_used), message());
    }
}
