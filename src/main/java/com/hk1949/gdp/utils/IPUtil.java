package com.hk1949.gdp.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 本机 IP（支付下单时作为客户端 IP）。
 */
public class IPUtil {

    /**
     * @return 第一个非回环的 IPv4 地址；没有网络时为 127.0.0.1
     */
    public static String getIP(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The null check covers a device that reports no interfaces.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are skipped even when they are the only non-loopback ones,
                    // which then yields 127.0.0.1.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Logger.e("getIP failed: " + e);
        }
        return "127.0.0.1";
    }
}
