/*
 * Holds web address constants and the two locale codes; both getters pass the locale to
 * String.format over the same address constant and return the result.
 */
package com.selletra.pro.data;

public final class UrlContract  {
    public static final String FORUM_BASE_URL = "https://www.amazon.com/dp/B07G525XK6/ref=dp_cerb_2";
    public static final String AMAZON_ADAPTER_URL = "https://www.amazon.com/dp/B07G525XK6/ref=dp_cerb_2";

    /**
     * These two values are the only ones UrlLocale accepts.
     */
    public final class Locale {
        public static final String EN = "en-us";
        public static final String RU = "ru-ru";
    }

    public static String getTranslationForumUrl(@UrlLocale String locale) {
        return String.format(UrlContract.AMAZON_ADAPTER_URL, locale);
    }

    public static String getDeviceShopUrl(@UrlLocale String locale) {
        return String.format(UrlContract.AMAZON_ADAPTER_URL, locale);
    }
}
