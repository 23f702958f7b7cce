/*
 * Collects device identity, network and location data for the SDK's login and device-report
 * payloads. Call init with an Activity first: it stores the Context that getLocation and
 * isNetAvailable use, and fills the carrier, IMEI, MAC, resolution and model fields that the
 * getters return. getNKLoginBaseJson and getDeviceInfo each build a cached object on their first
 * call, refresh only some fields on later calls, and convert the result to a JSONObject. The
 * device ID is shared with NKDataCenter under the key "deviceID", so getImei and init both read
 * and write that stored value.
 */
package com.miririx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.miririx.entity.DeviceInfo;
import com.miririx.entity.NKLoginBase;
import com.miririx.util.ScreenUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONObject;

public class NKDeviceUtil {

    private Context mCtx;
    /**
     * Created lazily on the first getInstance call and then shared by every caller, so fields set
     * by init stay visible to later callers.
     */
    private static NKDeviceUtil mInstance = null;

    private String carrier = "";
    private String imei = "";
    private String macAddress = "";
    /**
     * Stored as "height*width", for example "1920*1080".
     */
    private String resolution = "";//分辨率
    private String deviceModel = "";//设备型号

    private NKLoginBase loginBase = null;
    private DeviceInfo deviceInfo;

    String getCarrier() {
        return carrier;
    }

    /**
     * Returns the cached ID when init filled it. Otherwise it takes the stored "deviceID", or
     * makes a new one and stores it so later calls reuse it. The new ID is the current
     * milliseconds times 10000 plus a number from 1000 to 9999, so it ends in four random digits:
     * millis 5 with random 1234 gives 51234.
     */
    public String getImei() {
        if ("".equals(imei)) {
            if (NKDataCenter.getInstance().getStringData("deviceID").isEmpty()) {
                imei = Long.toString(System.currentTimeMillis() * 10000 + random());
                NKDataCenter.getInstance().putData("deviceID", imei);
            } else {
                imei = NKDataCenter.getInstance().getStringData("deviceID");
            }

        }
        return imei;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public static NKDeviceUtil getInstance() {
        if (mInstance == null) {
            mInstance = new NKDeviceUtil();
        }
        return mInstance;
    }

    public void init(Activity activity) {
        mCtx = activity;
        // Without the phone-state permission on Android 6.0 and later, carrier, IMEI and MAC keep
        // their empty defaults, and getImei falls back to the stored or generated ID.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            NKLog.MiriRix.d("无READ_PHONE_STATE权限");
        } else {
            try {
                TelephonyManager localTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (localTelephonyManager != null) {
                    this.carrier = localTelephonyManager.getNetworkOperatorName();
                    // A null device ID is kept as "". The value is still written to "deviceID",
                    // overwriting any ID that was stored or generated before.
                    this.imei = localTelephonyManager.getDeviceId() == null ? "" : localTelephonyManager.getDeviceId();
                    NKLog.MiriRix.d("imei : " + this.imei);
                    NKDataCenter.getInstance().putData("deviceID", imei);
                }

                WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // If this throws, the catch below keeps the carrier and IMEI already assigned and
                // leaves the MAC empty.
                this.macAddress = wifiManager.getConnectionInfo().getMacAddress() == null ? "" : wifiManager.getConnectionInfo().getMacAddress();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                // If no WindowManager is returned, dm keeps its zero sizes and the resolution
                // becomes "0*0".
                wm.getDefaultDisplay().getMetrics(dm);
            }
            this.resolution = String.valueOf(dm.heightPixels) + "*" + String.valueOf(dm.widthPixels);
        } catch (Exception e) {
            this.resolution = "unknown";
        }

        // Set on every init, whatever the permission outcome.
        this.deviceModel = android.os.Build.MODEL;
    }

    /**
     * Needs init to have run, because mCtx is used here. Only the fine-location permission is
     * checked. The last known GPS fix is preferred, then the network provider's fix. It returns
     * null when permission is missing, neither provider has a fix, or a call throws.
     */
    public Location getLocation() {
        Location localLocation = null;
        try {
            LocationManager localLocationManager = (LocationManager) mCtx.getSystemService(mCtx.LOCATION_SERVICE);
            String provider = null;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && mCtx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                NKLog.MiriRix.d("无ACCESS_FINE_LOCATION权限");
            } else {
                provider = LocationManager.GPS_PROVIDER;
                localLocation = localLocationManager.getLastKnownLocation(provider);
                if (localLocation != null) {
                    return localLocation;
                }

                provider = LocationManager.NETWORK_PROVIDER;
                localLocation = localLocationManager.getLastKnownLocation(provider);
                if (localLocation != null) {
                    return localLocation;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localLocation;
    }

    /**
     * True only when there is an active network and its state is CONNECTED; a network that is
     * still CONNECTING gives false.
     */
    public boolean isNetAvailable() {
        boolean available = false;
        ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(mCtx.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (cm != null) {
            info = cm.getActiveNetworkInfo();
        }

        if (info != null) {
            NetworkInfo.State state = info.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                available = true;
            }
        }
        return available;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
     * there is none or the lookup throws.
     */
    public String getIPv4() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface inferf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = inferf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like getIPv4, but it also skips link-local addresses, and it returns "" rather than null
     * when nothing matches.
     */
    public String getIPv6() {
        String ipv6 = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface inferf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = inferf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet6Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipv6;
    }

    public String getOuterWebIp4() {
        NKLog.MiriRix.e("start get ip v4");
        String ip = "0.0.0.0";
        try {
            URL url = new URL(NKConfig.getInstatnce().getPlatformUrl() + "nik");
            BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuilder sb = new StringBuilder("");
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    // Adds line breaks between lines; they do not affect the JSON parsing below.
                    sb.append(line).append("\r\n");
                }
            } finally {
                br.close();
            }
            String webContent = sb.toString();
            JSONObject json = new JSONObject(webContent);
            JSONObject ipObject = new JSONObject(json.getString("result"));
            ip = ipObject.getString("ip");
            NKLog.MiriRix.d("ip : " + ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 生成1000到9999之间的随机数
     */
    private int random() {
        return (int) (Math.random() * 9000) + 1000;
    }

    public JSONObject getNKLoginBaseJson() {
        NKLog.MiriRix.d("NKLoginRemoteAPI getNKLoginBaseJson");
        // The first call fills every field. Later calls refresh only the IMEI, addresses and
        // location; channel, device type, game ID, MAC and OS keep their first values.
        if (loginBase == null) {
            NKLog.MiriRix.d("NKLoginRemoteAPI login base is null");
            loginBase = new NKLoginBase();
            loginBase.setChannel(String.valueOf(NKBaseSDK.getInstance().getPlatformID()));
            loginBase.setDevice_type(NKDeviceUtil.getInstance().getDeviceModel());
            loginBase.setGameid(NKBaseSDK.getInstance().getGameID());
            loginBase.setImei(NKDeviceUtil.getInstance().getImei());
            loginBase.setIpv4(NKDeviceUtil.getInstance().getIPv4());
            loginBase.setIpv6(NKDeviceUtil.getInstance().getIPv6());
            loginBase.setMac(NKDeviceUtil.getInstance().getMacAddress());
            loginBase.setOs("android");
            Location location = NKDeviceUtil.getInstance().getLocation();
            // When no location is found, the coordinates stay unset on the first call, and on
            // later calls they keep the last values found.
            if (location != null) {
                loginBase.setLatitude(String.valueOf(location.getLatitude()));
                loginBase.setLongitude(String.valueOf(location.getLongitude()));
            }

        } else {
            NKLog.MiriRix.d("NKLoginRemoteAPI login base is not null");
            loginBase.setImei(NKDeviceUtil.getInstance().getImei());
            loginBase.setIpv4(NKDeviceUtil.getInstance().getIPv4());
            loginBase.setIpv6(NKDeviceUtil.getInstance().getIPv6());
            Location location = NKDeviceUtil.getInstance().getLocation();
            if (location != null) {
                loginBase.setLatitude(String.valueOf(location.getLatitude()));
                loginBase.setLongitude(String.valueOf(location.getLongitude()));
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", loginBase.getChannel());
            jsonObject.put("device_type", loginBase.getDevice_type());
            jsonObject.put("gameid", loginBase.getGameid());
            jsonObject.put("imei", loginBase.getImei());
            // Putting a null value removes the key, so "ipv4" is absent when getIPv4 found no
            // address.
            jsonObject.put("ipv4", loginBase.getIpv4());
            jsonObject.put("ipv6", loginBase.getIpv6());
            jsonObject.put("latitude", loginBase.getLatitude());
            jsonObject.put("longitude", loginBase.getLongitude());
            jsonObject.put("mac", loginBase.getMac());
            jsonObject.put("os", loginBase.getOs());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }


    /**
     * The first call builds the whole DeviceInfo, and the activity is used only then, for the
     * screen size. Later calls refresh only the location, outer IP and inner IP. It calls
     * getOuterWebIp4, so it blocks on the network.
     */
    public JSONObject getDeviceInfo(Activity activity) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            deviceInfo.setDevice_id(getImei());
            deviceInfo.setDevice_model(getDeviceModel());
            deviceInfo.setIp(getOuterWebIp4());
            String ipv4 = getIPv4();
            NKLog.MiriRix.d("get ipv4===========" + ipv4);
            // The inner IP falls back to IPv6 when there is no IPv4; if neither exists it becomes
            // "".
            if (!TextUtils.isEmpty(ipv4)) {
                deviceInfo.setIp_inner(ipv4);
            } else {
                deviceInfo.setIp_inner(getIPv6());
            }
            deviceInfo.setOs("android");
            deviceInfo.setOs_version(getOsVersion());
            deviceInfo.setExtra("");
            Location location = getLocation();
            if (location != null) {
                deviceInfo.setLatitude("" + location.getLatitude());
                deviceInfo.setLongitude("" + location.getLongitude());
            } else {
                // Unlike the login payload, a missing location clears the coordinates to "".
                deviceInfo.setLatitude("");
                deviceInfo.setLongitude("");
            }

            deviceInfo.setScreen_width(ScreenUtil.getScreenWidth(activity));
            deviceInfo.setScreen_height(ScreenUtil.getScreenHeight(activity));
        } else {
            Location location = getLocation();
            if (location != null) {
                deviceInfo.setLatitude("" + location.getLatitude());
                deviceInfo.setLongitude("" + location.getLongitude());
            } else {
                deviceInfo.setLatitude("");
                deviceInfo.setLongitude("");
            }
            deviceInfo.setIp(getOuterWebIp4());
            String ipv4 = getIPv4();
            NKLog.MiriRix.d("get ipv4===========" + ipv4);
            if (!TextUtils.isEmpty(ipv4)) {
                deviceInfo.setIp_inner(ipv4);
            } else {
                deviceInfo.setIp_inner(getIPv6());
            }

        }

        Gson gson = new Gson();
        JSONObject object;
        // Serialized with Gson and parsed again into a JSONObject; if parsing fails, an empty
        // object is returned.
        String jsonStr = gson.toJson(deviceInfo);
        try {
            object = new JSONObject(jsonStr);
        } catch (Exception e) {
            object = new JSONObject();
        }
        return object;
    }

}
