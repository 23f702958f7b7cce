/*
 * Checks the device details NKDeviceUtil gathers after init: ip, os, an empty latitude without a
 * fix, screen width, and a device id that comes back the same after a new launch. It also checks
 * three location rules. Location stays null until fine location is granted, a GPS fix wins over a
 * network fix once both exist, and the latitude reaches both the device info and the login-base
 * JSON. Finally, with no active network, isNetAvailable becomes false.
 */
package com.tencent.tmgp.wstlyyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.miririx.NKDeviceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * A fix for one provider at the given latitude; the longitude is the same for every fix, so
     * only the latitude tells them apart.
     */
    private static Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(113.5);
        return location;
    }

    @Test
    public void deviceInfoHasTheOuterAddressFromThePlatformAndKeepsItsDeviceId() throws Exception {
        MainActivity start = AppRun.firstStart().setup().get();

        JSONObject info = NKDeviceUtil.getInstance().getDeviceInfo(start);

        // The platform answering this test runs on the same machine, so the address it reports is
        // the loopback one.
        assertEquals("127.0.0.1", info.getString("ip"));
        assertEquals("android", info.getString("os"));
        // With no location fix, latitude is an empty string rather than a missing key.
        assertEquals("", info.getString("latitude"));
        assertEquals(start.getResources().getDisplayMetrics().widthPixels, info.getInt("screen_width"));
        String deviceID = info.getString("device_id");
        assertFalse(deviceID.isEmpty());

        // newStart drops the singletons but keeps stored data, so an equal id shows it was read
        // back rather than made again.
        MainActivity next = AppRun.newStart().setup().get();
        assertEquals(deviceID, NKDeviceUtil.getInstance().getDeviceInfo(next).getString("device_id"));
    }

    @Test
    public void locationNeedsThePermissionAndPrefersGpsAndTheNetworkMustBeConnected() throws Exception {
        MainActivity start = AppRun.firstStart().setup().get();
        NKDeviceUtil device = NKDeviceUtil.getInstance();
        LocationManager locations = (LocationManager) start.getSystemService(Context.LOCATION_SERVICE);
        // A network fix exists, but without the permission getLocation still gives null.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 22.1));
        device.getDeviceInfo(start);
        assertNull(device.getLocation());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once fine location is granted, the existing network fix is returned.
        assertEquals(LocationManager.NETWORK_PROVIDER, device.getLocation().getProvider());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 22.3));
        // With a GPS fix also present, GPS wins, so 22.3 replaces 22.1 in later device info.
        assertEquals(LocationManager.GPS_PROVIDER, device.getLocation().getProvider());
        assertEquals("22.3", device.getDeviceInfo(start).getString("latitude"));
        JSONObject loginBase = device.getNKLoginBaseJson();
        // The login base carries channel "1" and the same imei that getImei answers.
        assertEquals("1", loginBase.getString("channel"));
        assertEquals("22.3", loginBase.getString("latitude"));
        assertEquals(device.getImei(), loginBase.getString("imei"));

        assertTrue(device.isNetAvailable());
        // Clearing the active network info is enough to make isNetAvailable answer false.
        shadowOf((ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(device.isNetAvailable());
    }
}
