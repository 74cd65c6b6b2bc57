/*
 * Keys for passing location and address data, with each result key starting with the PACKAGE_NAME
 * text, plus two result codes that tell success from failure.
 */
package com.pridarix.common.constants;

public interface LocationConstants {
    String CITY = "city";
    String PINCODE = "pincode";

    String LOCATION_DATA_EXTRA = "com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA";
    String RECEIVER = "com.google.android.gms.location.sample.locationaddress.RECEIVER";
    String RESULT_DATA_KEY = "com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY";
    int SUCCESS_RESULT = 0;
    int FAILURE_RESULT = 1;
    String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
}
