package com.lorlenix.wygamesdk.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's settings for this process: the game's credentials, the signed-in user, and what the
 * init answer configures.
 */
public final class AppConfig {

    private AppConfig() {
    }

    // Given by the game at init
    public static String appId = "";
    public static String appSecret = "";

    // The signed-in user
    public static String uid = "";
    public static String token = "";
    public static String account = "";
    public static boolean sessionValid = false;
    /** Account names saved on this device, offered by the account login screen. */
    public static List<String> accountList = new ArrayList<>();

    // From the init answer
    public static boolean isSubscribe = false;
    public static String mqttUrl = "";
    public static boolean fireInitCallbackFromWeb = false;
    public static String fastLoginKey = "";
    public static boolean fastLoginEnabled = false;
    public static String defaultGameUrl = "";
    public static String fallbackGameUrl = "";
    /** "test" shows the test frame and keeps the last role reported. */
    public static String environment = "";
    public static boolean floatBallDisabled = false;
    public static String logoUrl = "";
    public static String redirectUrl = "";
    /** "1" shows the game icon on the bind-phone screen. */
    public static String showGameIcon = "";
    public static String userAgreementUrl = "";
    public static String userPrivacyUrl = "";
    public static String wxAppId = "";

    /** The last role reported in the test environment. */
    public static String testRoleInfo = "";
}
