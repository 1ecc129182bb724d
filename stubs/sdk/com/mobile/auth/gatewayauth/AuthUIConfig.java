// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth): the look of the
// authorization page, kept by name as the builder's setters give it.
package com.mobile.auth.gatewayauth;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each builder setting as a name-to-value entry in call order, with a repeated setter
 * replacing its earlier value and the two-argument setters storing an Object[] pair; create copies
 * the map into an unmodifiable one, so later builder calls leave a created config unchanged.
 */
public class AuthUIConfig {

    final Map<String, Object> settings;

    private AuthUIConfig(Map<String, Object> settings) {
        this.settings = Collections.unmodifiableMap(new LinkedHashMap<>(settings));
    }

    public static class Builder {
        private final Map<String, Object> settings = new LinkedHashMap<>();

        private Builder put(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        private Builder put(String name, Object first, Object second) {
            return put(name, new Object[]{first, second});
        }

        public Builder setAppPrivacyOne(String name, String url) { return put("appPrivacyOne", name, url); }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return put("appPrivacyColor", baseColor, linkColor); }
        public Builder setNavHidden(boolean hidden) { return put("navHidden", hidden); }
        public Builder setNavText(String text) { return put("navText", text); }
        public Builder setNavTextSize(int size) { return put("navTextSize", size); }
        public Builder setCheckboxHidden(boolean hidden) { return put("checkboxHidden", hidden); }
        public Builder setLogoHidden(boolean hidden) { return put("logoHidden", hidden); }
        public Builder setSloganHidden(boolean hidden) { return put("sloganHidden", hidden); }
        public Builder setSloganOffsetY(int offset) { return put("sloganOffsetY", offset); }
        public Builder setSloganTextSize(int size) { return put("sloganTextSize", size); }
        public Builder setSwitchAccHidden(boolean hidden) { return put("switchAccHidden", hidden); }
        public Builder setNumberFieldOffsetX(int offset) { return put("numberFieldOffsetX", offset); }
        public Builder setNumFieldOffsetY(int offset) { return put("numFieldOffsetY", offset); }
        public Builder setNumberLayoutGravity(int gravity) { return put("numberLayoutGravity", gravity); }
        public Builder setNumberSize(int size) { return put("numberSize", size); }
        public Builder setPrivacyOffsetY(int offset) { return put("privacyOffsetY", offset); }
        public Builder setPrivacyBefore(String text) { return put("privacyBefore", text); }
        public Builder setVendorPrivacyPrefix(String prefix) { return put("vendorPrivacyPrefix", prefix); }
        public Builder setVendorPrivacySuffix(String suffix) { return put("vendorPrivacySuffix", suffix); }
        public Builder setProtocolGravity(int gravity) { return put("protocolGravity", gravity); }
        public Builder setPageBackgroundPath(String path) { return put("pageBackgroundPath", path); }
        public Builder setLogBtnOffsetY(int offset) { return put("logBtnOffsetY", offset); }
        public Builder setLogBtnMarginLeftAndRight(int margin) { return put("logBtnMarginLeftAndRight", margin); }
        public Builder setLogBtnWidth(int width) { return put("logBtnWidth", width); }
        public Builder setLogBtnHeight(int height) { return put("logBtnHeight", height); }
        public Builder setLogBtnLayoutGravity(int gravity) { return put("logBtnLayoutGravity", gravity); }
        public Builder setLogBtnBackgroundPath(String path) { return put("logBtnBackgroundPath", path); }
        public Builder setDialogWidth(int width) { return put("dialogWidth", width); }
        public Builder setDialogHeight(int height) { return put("dialogHeight", height); }
        public Builder setDialogBottom(boolean bottom) { return put("dialogBottom", bottom); }
        public Builder setAuthPageActIn(String enter, String exit) { return put("authPageActIn", enter, exit); }
        public Builder setAuthPageActOut(String enter, String exit) { return put("authPageActOut", enter, exit); }
        public Builder setScreenOrientation(int orientation) { return put("screenOrientation", orientation); }

        public AuthUIConfig create() {
            return new AuthUIConfig(settings);
        }
    }
}
