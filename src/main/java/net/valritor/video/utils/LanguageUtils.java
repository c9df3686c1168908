package net.valritor.video.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import net.valritor.video.Constant;

/**
 * Switches the app language and the backend address with it.
 */
public class LanguageUtils {

    /**
     * Sets the locale of the context's resources and the default locale; English uses Constant.URL_EN,
     * any other language Constant.URL_CN.
     */
    public static void setLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        Locale.setDefault(locale);
        if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            Constant.URL = Constant.URL_EN;
        } else {
            Constant.URL = Constant.URL_CN;
        }
    }
}
