package com.android.bc.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeSel;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: the app's shared preferences, resources, unit
 * conversions, network state, files, dates and a few view tricks. Resources and preferences are
 * read through the application, so callers need no context of their own.
 */
public class Utility {

    private static final String TAG = "Utility";

    /** One preference file holds every SHARE_FILE_KEY_* value of the app. */
    private static final String SHARE_FILE_NAME = "BCSharedPreferences";

    private static final int FAST_CLICK_INTERVAL = 500;

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private static long sLastClickTime;

    private Utility() {
    }

    public static Context getApplicationContext() {
        return GlobalApplication.getInstance().getApplicationContext();
    }

    public static SharedPreferences getBCSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores value under key; its type (Boolean, String, Integer, Long or Float) decides how. A
     * null value removes the key, so the next read gives the caller's default.
     */
    public static void setShareFileData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getBCSharedPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Reads key with the type of defaultValue, which is returned when the key is unset. A value
     * stored under another type also gives the default instead of throwing.
     */
    public static Object getShareFileData(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getBCSharedPreferences(context);
        try {
            if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            }
            return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
        } catch (ClassCastException e) {
            Log.e(TAG, "(getShareFileData) --- wrong type for " + key);
            return defaultValue;
        }
    }

    public static String getResString(int resId) {
        return getApplicationContext().getResources().getString(resId);
    }

    public static int getResColor(int resId) {
        return getApplicationContext().getResources().getColor(resId);
    }

    public static float getResDimention(int resId) {
        return getApplicationContext().getResources().getDimension(resId);
    }

    public static boolean getResBoolean(int resId) {
        return getApplicationContext().getResources().getBoolean(resId);
    }

    /**
     * Toasts may be asked for from any thread; they are shown from the main one.
     */
    public static void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(getResString(resId));
    }

    public static float dip2px(float dipValue) {
        return dipValue * getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Whole pixels for a dp length, for offsets that take ints.
     */
    public static int dip2sp(float dipValue) {
        return (int) (dip2px(dipValue) + 0.5f);
    }

    public static float sp2px(float spValue) {
        return spValue * getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    /**
     * Adds to the view's current margins instead of replacing them.
     */
    public static void addMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            setMargins(view, params.leftMargin + left, params.topMargin + top,
                    params.rightMargin + right, params.bottomMargin + bottom);
        }
    }

    /**
     * While the soft keyboard covers more than keyHeight pixels of root, root is scrolled up so
     * that the bottom of scrollToView stays visible; it scrolls back when the keyboard hides.
     */
    public static void controlKeyboardLayout(final View root, final View scrollToView, final int keyHeight) {
        if (root == null || scrollToView == null) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                int invisibleHeight = root.getRootView().getHeight() - rect.bottom;
                if (invisibleHeight > keyHeight) {
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);
                    int scrollHeight = location[1] + scrollToView.getHeight() + root.getScrollY() - rect.bottom;
                    if (scrollHeight > 0) {
                        root.scrollTo(0, scrollHeight);
                    }
                } else if (root.getScrollY() != 0) {
                    root.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Shows text with its first occurrence of linkText coloured and clickable.
     */
    public static void buildLinkTextView(TextView textView, String text, String linkText, final int colorResId,
                                         final View.OnClickListener listener) {
        if (textView == null || text == null) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int start = TextUtils.isEmpty(linkText) ? -1 : text.indexOf(linkText);
        if (start >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResColor(colorResId));
                }
            }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void boldPartOfTextView(SpannableStringBuilder spannable, String wholeStr, String boldStr) {
        int start = wholeStr.indexOf(boldStr);
        if (start >= 0 && !TextUtils.isEmpty(boldStr)) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + boldStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A spinning animation for progress icons, one turn a second until cleared.
     */
    public static RotateAnimation getRotateProgressAnimation() {
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * True for a second click within FAST_CLICK_INTERVAL ms of the last accepted one.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * True when index is a valid position in a list of size items.
     */
    public static boolean isInList(int index, int size) {
        return index >= 0 && index < size;
    }

    /**
     * The ability whose main stream has the picture size of the selected main stream, or null.
     */
    public static EncodeProfile getCurAbility(List<EncodeProfile> profiles, EncodeCurrentSel encodeSel) {
        if (profiles == null || encodeSel == null || encodeSel.getMainEncodeSel() == null) {
            return null;
        }
        EncodeSel mainSel = encodeSel.getMainEncodeSel();
        for (EncodeProfile profile : profiles) {
            EncodeProfile.StreamProfile main = profile.getMainProfile();
            if (main != null && main.getWidth() == mainSel.getWidth() && main.getHeight() == mainSel.getHeight()) {
                return profile;
            }
        }
        return null;
    }

    /**
     * 0 when the device pushes no alarms, 1 when it pushes motion alarms, 2 when an RF (PIR)
     * sensor's alarms are pushed as well.
     */
    public static int getDeviceAlarmType(int pushAlarm, boolean isSupportRf, boolean isSupportPush) {
        if (pushAlarm == 0 || !isSupportPush) {
            return 0;
        }
        return isSupportRf ? 2 : 1;
    }

    public static boolean isEmailAddress(String address) {
        return address != null && EMAIL_PATTERN.matcher(address.trim()).matches();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text; "" if the digest is unavailable.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            Log.e(TAG, "(getMD5) --- " + e.getMessage());
            return "";
        }
    }

    /**
     * A size given in MB, as one decimal in the largest unit that keeps it at 1 or more, e.g.
     * 4096 gives "4.0GB".
     */
    public static String convertCapacity(long sizeInMB) {
        String[] units = {"MB", "GB", "TB"};
        double size = sizeInMB;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    /**
     * The language and region of the phone, lower case, as the servers key them, e.g. "en-us".
     */
    public static String getCurrentLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage().toLowerCase()
                : (locale.getLanguage() + "-" + country).toLowerCase();
    }

    /**
     * The region of the phone's locale, lower case, e.g. "us".
     */
    public static String getUserCountry() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    /**
     * The country of the SIM card, lower case, or "" without one.
     */
    public static String getUserSimCountry() {
        TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager == null ? null : manager.getSimCountryIso();
        return country == null ? "" : country.toLowerCase();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Any connected network other than Wi-Fi or Ethernet is mobile data.
     */
    public static BC_NET_TYPE getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return BC_NET_TYPE.BCSDK_NET_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return BC_NET_TYPE.BCSDK_NET_TYPE_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return BC_NET_TYPE.BCSDK_NET_TYPE_ETHER;
        }
        return BC_NET_TYPE.BCSDK_NET_TYPE_3G4G;
    }

    /**
     * Network name for the diagnose report: "WIFI", "ETHER", "3G4G" or "NONE".
     */
    public static String getNetworkState(Context context) {
        return getNetworkType(context).name().replace("BCSDK_NET_TYPE_", "");
    }

    /**
     * Current time in UTC as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getUTCTimeStr() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Milliseconds since the epoch (UTC) of a local calendar time.
     */
    public static Long getUTC(Calendar calendar) {
        return calendar.getTimeInMillis();
    }

    /**
     * A calendar in the phone's time zone for a UTC time in milliseconds.
     */
    public static Calendar getLocalTime(Long utcMillis) {
        Calendar calendar = Calendar.getInstance();
        if (utcMillis != null) {
            calendar.setTimeInMillis(utcMillis);
        }
        return calendar;
    }

    public static boolean ensureDirectoryExist(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean removeFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * Replaces the characters a file name may not hold.
     */
    public static String formatFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /**
     * The extension of the file a URL names, without query or fragment, or "" if it has none.
     */
    public static String parseSuffix(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = Uri.parse(url).getLastPathSegment();
        if (path == null || path.lastIndexOf('.') < 0) {
            return "";
        }
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /**
     * Asks the media scanner to index a new file so galleries show it.
     */
    public static void notifyFileSysUpdate(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(fileName)));
        context.sendBroadcast(intent);
    }
}
