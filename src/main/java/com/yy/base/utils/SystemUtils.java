package com.yy.base.utils;

import java.util.Locale;

public class SystemUtils {

    /**
     * The default locale's language and country, e.g. zh_CN.
     */
    public static String getLangAndCountry() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
