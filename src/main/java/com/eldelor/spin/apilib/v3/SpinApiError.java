/*
 * Integer error codes carried by SpinApiException; Ok is the exception's default code, and
 * ConfError marks configuration failures.
 */
package com.eldelor.spin.apilib.v3;

public final class SpinApiError {

    public static final int Ok = 0;
    public static final int Unknown = 1;
    public static final int Internal = 2;
    public static final int NotInitialized = 100;
    public static final int BlockPinDisabled = 200;
    public static final int BlockPinInitFail = 300;
    public static final int ConfError = 10;   
 
}
