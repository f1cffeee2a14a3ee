/*
 * Helpers that read phone, location, device and SIM details from Android system services and
 * reformat phone numbers and SMS text. Each lookup obtains its service from the passed Activity or
 * Context on every call and keeps no state between calls. Most lookups swallow exceptions and
 * return a fallback instead: null, -1 or an empty string. Two separate regex paths exist: a fixed
 * digit-grouping pattern for formatting, and a pattern from Constants for extracting codes from
 * SMS text.
 */
package com.lanvifen.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import com.lanvifen.app.core.model.Sim;

import java.util.regex.Matcher;

public class PhoneUtils {

    /**
     * Optional leading "+" and one digit, then 3-3-2-2 digit groups; an 11-digit input such as
     * "12345678901" puts "1" in group 1.
     */
    private static String pattern = "(\\+?\\d?)?(\\d{3})(\\d{3})(\\d{2})(\\d{2})";
    /**
     * With the groups above, "12345678901" becomes "1(234) 567-89-01", and a 10-digit input leaves
     * group 1 empty, giving "(234) 567-89-01".
     */
    private static String replacement = "$1($2) $3-$4-$5";

    /**
     * The input must not be null; text that does not match the pattern is returned unchanged.
     */
    public static String formatPhone(String phone) {
        return phone.replaceAll(pattern, replacement);
    }

    /**
     * Null input is returned as null; for example, "+1 (234) 567-89-01" becomes "12345678901",
     * then is cut to "2345678901".
     */
    public static String getDigitString(String phoneNumber) {
        String phone = phoneNumber;
        if (phone != null) {
            phone = phone.replaceAll("[^0-9]", "");
            if (phone.length() > 10) {
                // keep only the last 10 digits
                phone = phone.substring(phone.length() - 10, phone.length());
            }
        }
        return phone;
    }

    public static String getPhoneNumber(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = "";
        // A SecurityException leaves the empty string; any other exception returns the raw,
        // unfiltered line number.
        try {
            phoneNumber = getDigitString(telephonyManager.getLine1Number());
        } catch (SecurityException e){

        } catch (Exception e) {
            phoneNumber = telephonyManager.getLine1Number();
        }
        return phoneNumber;
    }

    public static int getPhoneType(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getPhoneType();
    }

    /**
     * Asks for the best enabled provider matching fine accuracy and low power; the result is null
     * when there is no last fix or any step throws.
     */
    public static Location getLocation(Activity activity) {
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, true));
        } catch (Exception e) {

        }
        return location;
    }

    public static String getDeviceName(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The comparison is case-sensitive, so a manufacturer "Acme" with model "Acme X1" gives
        // "Acme X1", and model "X1" gives "Acme X1" too.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static String getAndroidVersion(){
        return "Android " + Build.VERSION.RELEASE;
    }

    public static int getNetworkType(Context context){
        // -1 is returned when the service call throws.
        int networkType = -1;
        try{
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkType = telephonyManager.getNetworkType();
        }catch(Exception ignored){

        }
        return networkType;
    }

    public static boolean isBetweenAndroidVersions(int min, int max){
        // Both bounds are inclusive.
        return (Build.VERSION.SDK_INT >= min) && (Build.VERSION.SDK_INT <= max);
    }


    public static Sim getSimInfo(Activity activity){
        Sim sim = null;
        try{
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            sim = new Sim(telephonyManager);
        }catch(Exception ignored){

        }
        return sim;
    }

    public static CellLocation gsmCellLocation(Activity activity){
        CellLocation location = null;
        try{
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            location = telephonyManager.getCellLocation();
        }catch(Exception ignored){

        }
        return location;
    }

    /**
     * Only the first match is examined, and its group 1 must contain "CODE"; in every other case
     * the result is null.
     */
    public static String getSmsCode(String msg) {
        Matcher m = Constants.pattern.matcher(msg);
        if (m.find() && m.group(1).contains("CODE")) {
            return m.group(2);
        }
        return null;
    }

}
