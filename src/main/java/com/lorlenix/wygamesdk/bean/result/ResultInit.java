/*
 * Holds the init answer as one flat body on top of ResultBase's status and errmsg. Each field name
 * mirrors a snake_case JSON key so the parser can fill it directly, and each getter exposes it
 * under a camel-case name, with an is- prefix for the three flags. Nothing here checks status, so
 * the reader must look at it before trusting the other fields.
 */
package com.lorlenix.wygamesdk.bean.result;

/**
 * Answer of the init request. With status "redirect" only url is set: the base URL to send init to
 * instead. With "ok" the other fields carry the app's settings that fill AppConfig.
 */
public final class ResultInit {

    private ResultInit() {
    }

    public static class ResultInitBody extends ResultBase {
        private String url;
        private String channel_num;
        private String environment;
        private String wx_app_id;
        private String fast_login_key;
        /**
         * A boolean defaults to false, so an answer that leaves out fast_login_enabled reads as
         * disabled; the same holds for float_ball_disabled and fire_init_callback_from_web.
         */
        private boolean fast_login_enabled;
        private String mqtt_url;
        private boolean float_ball_disabled;
        /**
         * A string, not a boolean; AppConfig treats "1" as the on value, so "true" would not
         * count.
         */
        private String show_game_icon;
        private String logo_url;
        private String default_game_url;
        private String fallback_game_url;
        private boolean fire_init_callback_from_web;
        private String user_agreement_url;
        private String user_privacy_url;

        public String getUrl() {
            return url;
        }

        public String getChannelNum() {
            return channel_num;
        }

        public String getEnvironment() {
            return environment;
        }

        public String getWxAppId() {
            return wx_app_id;
        }

        public String getFastLoginKey() {
            return fast_login_key;
        }

        public boolean isFastLoginEnabled() {
            return fast_login_enabled;
        }

        public String getMqttUrl() {
            return mqtt_url;
        }

        public boolean isFloatBallDisabled() {
            return float_ball_disabled;
        }

        public String getShowGameIcon() {
            return show_game_icon;
        }

        public String getLogoUrl() {
            return logo_url;
        }

        public String getDefaultGameUrl() {
            return default_game_url;
        }

        public String getFallbackGameUrl() {
            return fallback_game_url;
        }

        public boolean isFireInitCallbackFromWeb() {
            return fire_init_callback_from_web;
        }

        public String getUserAgreementUrl() {
            return user_agreement_url;
        }

        public String getUserPrivacyUrl() {
            return user_privacy_url;
        }
    }
}
