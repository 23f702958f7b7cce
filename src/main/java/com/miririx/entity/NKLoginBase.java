/*
 * A plain bean for the device part of the login request: ten text fields, each with a getter and a
 * setter, with no checks. Any field can stay null.
 */
package com.miririx.entity;

/**
 * The device part of the platform login request.
 */
public class NKLoginBase {
    /**
     * DeviceTest reads a key of this name with the value "1" from the login-base JSON.
     */
    private String channel;
    private String device_type;
    private String gameid;
    private String imei;
    /**
     * The two address families are separate fields, so either can be filled without the other.
     */
    private String ipv4;
    private String ipv6;
    private String mac;
    private String os;
    /**
     * Like DeviceInfo, coordinates are strings; the login-base JSON in DeviceTest carries the
     * latitude as "22.3".
     */
    private String latitude;
    private String longitude;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIpv4() {
        return ipv4;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public String getIpv6() {
        return ipv6;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
