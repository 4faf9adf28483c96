/*
 * Reads the IPv4 address of the current Wi-Fi connection from the system WifiManager and returns
 * it as dotted decimal text.
 */
package com.dalnolor.leaf.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkUtilsKt {
    public static final String getWifiIpv4Address(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Formatter.formatIpAddress turns the int from getIpAddress into four dot-separated
        // decimal parts.
        String ip = Formatter.formatIpAddress(context.getSystemService(WifiManager.class).getConnectionInfo().getIpAddress());
        Intrinsics.checkNotNullExpressionValue(ip, "formatIpAddress(...)");
        return ip;
    }
}
