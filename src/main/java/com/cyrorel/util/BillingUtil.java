/*
 * Static helpers that read device and app details through the Android context held by
 * MyEngine.getEngine(): a stored device identifier, network state, the first IPv4 address, the
 * Wi-Fi MAC, the app version name, the IMEI and a carrier code taken from the subscriber ID. Every
 * method except getUUID and getDeviceID catches any exception, prints its stack trace and falls
 * back to false or an empty string. getDeviceID saves its result through BillingConfiguration, so
 * later calls return the same identifier.
 */
package com.cyrorel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyrorel.os.MyEngine;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

public class BillingUtil {

       /**
        * Alias that returns whatever getDeviceID resolves.
        */
       public static String getUUID() {
              return getDeviceID();
       }

       /**
        * Resolution order: a value already stored in BillingConfiguration wins; otherwise
        * Build.SERIAL is used if it is longer than four characters; otherwise a random UUID is
        * generated. Both fallbacks are saved, so a serial of "abc" (length 3) is rejected, and the
        * random UUID made instead is returned on every later call.
        */
       public static String getDeviceID() {
              BillingConfiguration conf = new BillingConfiguration(
                           MyEngine.getEngine().getContext());
              String serial = conf.getUUID();
              if (TextUtils.isEmpty(serial)) {
                     serial = Build.SERIAL;
                     // Serials of length four or less count as unusable, as do null and empty
                     // ones.
                     if (!TextUtils.isEmpty(serial) && serial.length() > 4) {
                           conf.setUUID(serial);
                     } else {
                           serial = UUID.randomUUID().toString();
                           conf.setUUID(serial);
                     }
              }
              return serial;
       }

       public static boolean isNetworkAvailable() {
        try{
              ConnectivityManager c = (ConnectivityManager) MyEngine
                           .getEngine().getContext()
                           .getSystemService(Context.CONNECTIVITY_SERVICE);
              NetworkInfo n = c.getActiveNetworkInfo();
              // getActiveNetworkInfo returns null when there is no active network, so the null
              // check must come first; the network must be both available and connected to count.
              if (n != null && n.isAvailable() && n.isConnected()) {
                     return true;
              }
        }catch(Exception e){
               e.printStackTrace();
        }
              return false;
       }

       /**
        * Returns the host address of the first non-IPv6 address on an interface that is up, not
        * loopback, not virtual and not named ppp0; when several qualify, the enumeration order
        * decides which one wins.
        */
       public static String getLocalIp() {
              try {
                     Enumeration en = NetworkInterface.getNetworkInterfaces();
                     while (en.hasMoreElements()) {
                           NetworkInterface networkInterface = (NetworkInterface) en
                                       .nextElement();
                           if (!networkInterface.isLoopback()
                                        && !networkInterface.isVirtual()
                                        && networkInterface.isUp()
                                        && !networkInterface.getName().equals("ppp0")) {
                                  Enumeration inetAddresses = networkInterface
                                               .getInetAddresses();
                                  while (inetAddresses.hasMoreElements()) {
                                        InetAddress inetAddress = (InetAddress) inetAddresses
                                                     .nextElement();
                                        // IPv6 addresses are skipped, so only IPv4 addresses reach
                                        // the return.
                                        if (inetAddress instanceof Inet6Address) {
                                               continue;
                                        }
                                        return inetAddress.getHostAddress();
                                  }
                           }
                     }
              } catch (Exception e) {
                     e.printStackTrace();
              }
              // Empty when no interface qualifies or the enumeration throws.
              return "";
       }

       public static String getLocalMac() {
              try {
                     WifiManager w = (WifiManager) MyEngine.getEngine()
                                  .getContext()
                                  .getSystemService(Context.WIFI_SERVICE);
                     // A null connection info yields the empty string; otherwise the MAC is
                     // returned as WifiInfo reports it.
                     WifiInfo wi = w.getConnectionInfo();
                     if (wi != null) {
                           return wi.getMacAddress();
                     }
              } catch (Exception e) {
                     e.printStackTrace();
              }
              return "";
       }

       public static String getAppVersion() {
              String versionName = "";
              try {
                     Context context = MyEngine.getEngine().getContext();
                     PackageManager pm = context.getPackageManager();
                     PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                     // If the package lookup throws, versionName keeps its empty-string start
                     // value.
                     versionName = pi.versionName;
              } catch (Exception e) {
                     e.printStackTrace();
              }
              return versionName;
       }

       public static String getIMEICode() {
              String id = "";
              try {
                     TelephonyManager t = (TelephonyManager) MyEngine.getEngine()
                                  .getContext().getSystemService(Context.TELEPHONY_SERVICE);
                     // Only an exception yields the empty string; a null returned by getDeviceId
                     // is passed through unchanged.
                     id = t.getDeviceId();
              } catch (Exception e) {
                     e.printStackTrace();
              }
              return id;
       }

       public static String getProviderName() {
              try {
                     TelephonyManager t = (TelephonyManager) MyEngine.getEngine()
                                  .getContext().getSystemService(Context.TELEPHONY_SERVICE);
                     // The first five digits of the subscriber ID select the code: 46000 or 46002
                     // give "2", 46001 gives "1", 46003 gives "3". For example "460021234567890"
                     // gives "2"; any other prefix, an empty ID or an exception gives "".
                     String l = t.getSubscriberId();
                     if (!TextUtils.isEmpty(l)) {
                           if (l.startsWith("46000") || l.startsWith("46002")) {
                                  return "2";
                           } else if (l.startsWith("46001")) {
                                  return "1";
                           } else if (l.startsWith("46003")) {
                                  return "3";
                           }
                     }
              } catch (Exception e) {
                     e.printStackTrace();
              }
              return "";
       }
}
