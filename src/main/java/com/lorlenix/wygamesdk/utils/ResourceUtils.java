package com.lorlenix.wygamesdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Looks SDK resources up by name in the host app's package, and holds the checks on user input.
 */
public final class ResourceUtils {

    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z0-9]{6,20}");
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");
    /** A scheme: a letter, then letters, digits, "+", "-" or "."; a colon and a port is no scheme. */
    private static final Pattern SCHEME = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*:(?!\\d)");
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private ResourceUtils() {
    }

    public static void setContext(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("ResourceUtils.setContext has not been called");
        }
        return context;
    }

    /**
     * The id of the resource called name of the given type ("string", "id", "layout", ...), 0 when
     * there is none.
     */
    public static int getId(String name, String type) {
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }

    public static int getResId(String name, String type) {
        return getId(name, type);
    }

    public static int getResourceId(String name, String type) {
        return getId(name, type);
    }

    public static String getString(int id) {
        return getContext().getResources().getString(id);
    }

    public static int getInteger(int id) {
        return getContext().getResources().getInteger(id);
    }

    public static float getDimension(int id) {
        return getContext().getResources().getDimension(id);
    }

    /**
     * Trims the url and gives it http:// when it names no scheme ("h5.example.com/a" becomes
     * "http://h5.example.com/a", as does "h5.example.com:8081/a" with its port; "//h5.example.com/a"
     * becomes "http://h5.example.com/a").
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        String u = url.trim();
        if (u.isEmpty() || SCHEME.matcher(u).find()) {
            return u;
        }
        if (u.startsWith("//")) {
            return "http:" + u;
        }
        return "http://" + u;
    }

    /**
     * Digits with an optional decimal part, as in an amount: "6", "6.00".
     */
    public static boolean isNumber(String s) {
        return s != null && NUMBER.matcher(s).matches();
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    /**
     * 6 to 20 letters or digits.
     */
    public static boolean isValidAccount(String s) {
        return s != null && ACCOUNT.matcher(s).matches();
    }

    /**
     * An 18-character resident identity number: a valid birth date and the right check character.
     */
    public static boolean isValidIdCard(String s) {
        if (TextUtils.isEmpty(s) || !ID_CARD.matcher(s).matches()) {
            return false;
        }
        int year = Integer.parseInt(s.substring(6, 10));
        int month = Integer.parseInt(s.substring(10, 12));
        int day = Integer.parseInt(s.substring(12, 14));
        if (year < 1900 || month < 1 || month > 12 || day < 1 || day > 31) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return Character.toUpperCase(s.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }
}
