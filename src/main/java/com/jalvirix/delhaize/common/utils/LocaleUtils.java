package com.jalvirix.delhaize.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Constant for Serbian language short code in Latin alphabet.
     */
    private static final String SERBIAN_LATIN_LANGUAGE_SHORT = "sr";

    /**
     * Constant for ZZ region. It's used to differentiate Latin Serbian
     * language from the local combination.
     */
    private static final String REGION_FOR_SERBIAN_LATIN_LANGUAGE = "ZZ";

    /**
     * Constant for Serbian language short code in Cyrillic alphabet.
     */
    private static final String SERBIAN_CYRILLIC_LANGUAGE_SHORT = "cp";

    /**
     * Constant for RS region. It's used to differentiate Cyrillic Serbian
     * language from the local combination.
     */
    private static final String REGION_FOR_SERBIAN_CYRILLIC_LANGUAGE = "RS";

    private LocaleUtils() {
    }

    /**
     * Constructs a Locale object from string. In case that the language is not
     * Serbian it will construct Locale object from just language. Make sure to
     * set default language indicator if no localization is available.
     *
     * @param language the language which will be used.
     * @return Locale object based on the language.
     */
    public static Locale localeFromLanguage(@NonNull final String language) {

        // "cp" maps to sr_RS and "sr" to sr_ZZ, and the region selects the matching resources. The
        // comparison lowercases, so "CP" also matches. Any other code becomes a language-only
        // locale.
        if (language.toLowerCase().equals(SERBIAN_CYRILLIC_LANGUAGE_SHORT)) {
            return new Locale(SERBIAN_LATIN_LANGUAGE_SHORT,
                    REGION_FOR_SERBIAN_CYRILLIC_LANGUAGE);
        } else if (language.toLowerCase().equals(SERBIAN_LATIN_LANGUAGE_SHORT)) {
            return new Locale(SERBIAN_LATIN_LANGUAGE_SHORT,
                    REGION_FOR_SERBIAN_LATIN_LANGUAGE);
        } else {
            return new Locale(language);
        }
    }

    /**
     * Get currently used language
     */
    public static String getCurrentLanguage(final Context context) {

        BaseDelhaizeApplication application = (BaseDelhaizeApplication) context
                .getApplicationContext();

        String currentLanguage = application.getLanguageUsed();

        // The default_locale value is swapped for default_language_code. A null language throws
        // here.
        if (currentLanguage
                .equalsIgnoreCase(context.getString(R.string.default_locale))) {

            currentLanguage = context.getString(R.string.default_language_code);
        }

        return currentLanguage;
    }
}
