/*
 * Static helpers shared across the app: reading the device's network addresses (Wi-Fi DHCP info or
 * interface enumeration), showing toasts and opening a browser, describing the device and a
 * language tag, choosing the fresher last-known location, de-duplicating a list in place, scaling
 * an image to a view's aspect ratio, sizing a ListView to its full content, and closing streams
 * without throwing. The methods hold no shared state and can be called in any order.
 * getDeviceSource is the only one built from others: it joins getDeviceName with
 * getIPAddress(true).
 */
package com.cyrero.movebond.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class CommonUtil {

    /**
     * Log tag for the error logs in the location and bitmap helpers.
     */
    private static final String TAG = "CommonUtil";

    private static ArrayList<String> mArrIdentity = null;


    /**
     * Gets the host device ip in wifi network.
     */
    public static String getHostDeviceIp(Context  context) {

        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = manager.getDhcpInfo();

        int myIpAddress = dhcpInfo.ipAddress;

        return Formatter.formatIpAddress(myIpAddress);

    }

    /**
     * @param context
     * @param urlstring : String value of the web address
     * @Description : called to open a webbrowser.
     */
    public static  void openWebPage(Context context, String urlstring) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so callers should pass an Activity context; if no
        // app can view the URI, startActivity throws ActivityNotFoundException to the caller.
        Uri uri = Uri.parse(urlstring);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * The resource id is resolved before the toast is built, so an unknown id throws
     * Resources.NotFoundException.
     */
    public static void showMessage(Context context, int id) {
        Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show();
    }
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The raw offset ignores daylight saving, and integer division truncates toward zero: UTC+5:30
     * (19,800,000 ms) gives 5, and UTC-3:30 gives -3.
     */
    public static int getTimezone() {
        TimeZone tz = TimeZone.getDefault();
        int timeZone = tz.getRawOffset() / (1000 * 60 * 60);
        return timeZone;
    }

    /**
     * Get IP address from first non-localhost interface
     *
     * @param useIPv4 true=return ipv4, false=return ipv6
     * @return address or "0.0.0.0"
     */
    public static String getIPAddress(boolean useIPv4) {

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(":") < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        }
                        else {
                            if (!isIPv4) {
                                // For example, "fe80::1%wlan0" becomes "FE80::1".
                                int delim = sAddr.indexOf("%"); // drop ipv6 scope id suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim)
                                        .toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "0.0.0.0";
    }

    /**
     * Get MAC address from all NetworkInterface
     *
     * @param interfaceName eth0, wlan0 or NULL=use first interface
     * @return address or empty string
     */
    public static String getMacAddress(String interfaceName) {
        // With a null name the first enumerated interface is used. The loop returns at the first
        // interface it accepts, so one with no hardware address yields "" without later interfaces
        // being tried.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName))
                        continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null)
                    return "";
                StringBuilder buf = new StringBuilder();
                // %02X on a byte adds 256 to negative values, so {0x00, 0x1A, (byte) 0xFF} gives
                // "00:1A:FF:", and the trailing colon is removed below; an empty array gives "".
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
        } // for now eat exceptions
        return "";
    }

    public static String getDeviceName() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive: manufacturer "M" with model "M1" gives "M1", while
        // model "Z2" gives "M Z2".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static String getDeviceSource() {
        return new StringBuilder().append(getDeviceName()).append(",Android ")
                .append(android.os.Build.VERSION.RELEASE).append(",").append(CommonUtil.getIPAddress(true))
                .toString()
                ;
    }

    public static String getLanguageDisplayName(String language) {
        // Null or empty input returns "" instead of building a Locale.
        if (null == language || language.isEmpty())
            return "";
        // Only the first hyphen splits: "en-US" gives "English (United States)", shown in the
        // locale's own language, while "zh-Hant-TW" passes "Hant-TW" as the country.
        int idx = language.indexOf('-');
        Locale l;
        if (idx != -1) {
            l = new Locale(language.substring(0, idx), language.substring(idx + 1));
        } else {
            l = new Locale(language);
        }
        return l.getDisplayName(l);
    }

    public static LatLng getAppHostDeviceLocation(Context ctx) {

        // Both providers need location permission; a SecurityException is logged and null is
        // returned, as it is when neither provider has a fix.
        try {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if ( gpsLocation == null && networkLocation == null ) {
                return null ;
            } else if ( gpsLocation == null && networkLocation != null ) {
                return new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude());
            }  else if ( networkLocation== null && gpsLocation != null) {
                return new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
            } else {
                // The newer fix wins, and a tie goes to the network fix: GPS at 1000 ms and
                // network at 1500 ms give delta -500, so the network position is returned.
                long deltaTime = gpsLocation.getTime() - networkLocation.getTime();
                if ( 0L < deltaTime ) {
                    return new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
                }  else {
                    return new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude());
                }
            }

        } catch ( SecurityException e) {
            Log.e(TAG, "can not get the permission for lbs service.") ;
        }

        return null;


    }


    /**
     * Keeps the first occurrence of each element, judged by equals and hashCode: [a, b, a, c, b]
     * becomes [a, b, c], and the first null is kept. The list must support clear and addAll, so a
     * fixed-size list throws UnsupportedOperationException.
     */
    public static void removeDuplicateWithOrder(List list)
    {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Object element : list) {
            if (set.add(element)) {
                newList.add(element);
            }
        }
        list.clear();
        list.addAll(newList);
    }


    /**
     * Enlarges one requested side to match the image's aspect ratio, so the result covers at least
     * width by height. A 1000x500 image for a 400x300 view becomes 600x300; for a 400x100 view it
     * becomes 400x200. Any failure returns null.
     */
    public static Bitmap getBitmapByViewSize(ContentResolver cr, Uri uri, int width, int height )
    {
        Bitmap resultmap = null ;
        float viewWidth = width;
        float viewHeight = height ;


        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
            if (null != bitmap) {

                float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                float viewRatio = viewWidth / viewHeight;

                if (viewRatio > bitmapRatio) { // 按照bitmap的宽高比例缩放试图高度 ==>防止显示图片有拉伸
                    viewHeight = (int) (viewWidth / bitmapRatio);
                } else {
                    // When both sizes are 0, the NaN ratio fails the comparison and width becomes
                    // 0, so createScaledBitmap throws and the catch below leaves the result null.
                    viewWidth = (int) (viewHeight * bitmapRatio);

                }

                resultmap = Bitmap.createScaledBitmap(bitmap, (int) viewWidth, (int) viewHeight, true);

                // createScaledBitmap can return the same instance when the size is unchanged, so
                // recycling only a distinct source keeps the returned bitmap usable.
                if (bitmap != resultmap) {
                    bitmap.recycle();
                }

            }
            else {
                Log.e(TAG, "MediaStore return null raw by uri " + uri ) ;
                return null ;
            }
        } catch ( Exception  e ) {
            Log.e(TAG, "getBitmapByViewSize occur exception : " + e ) ;
            e.printStackTrace();
        } catch (OutOfMemoryError oom ) {
            Log.e(TAG, "getBitmapByViewSize occur OOM : " + oom ) ;
            oom.printStackTrace();
        }


        return resultmap ;
    }

    /**
     * Calculate listview high dynamic,call the adapter of must access
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // get  listview of adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height; rows
            // whose height depends on their width may measure differently once laid out.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n - 1 dividers: three 48 px rows with a 2 px divider give 148, and an empty
        // adapter gives 0. The ListView must already have layout params, or this line throws.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Closes a stream, if there is one; a failure to close is only printed.
     */
    public static void closeQuietly(Closeable c) {
        // A null argument does nothing; only IOException is caught, so other exceptions still
        // reach the caller.
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
