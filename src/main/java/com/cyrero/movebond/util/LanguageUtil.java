/*
 * Language helpers built around a table of supported display languages. Each row holds a native
 * name, an English name, a code string and an ISO language tag. initCurrentLanguage caches the
 * default locale's language, and the isArabic, isRussian and isChinese checks read that cached
 * value. changeLanguageBySync maps a synced tag to a Locale, makes it the JVM default and pushes
 * it into the app resources. The name and code lookups scan the table in order and fall back to
 * English values.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil {
    private static final String TAG = "LanguageUtil";

    /**
     * Filled only by initCurrentLanguage; it stays null until then and is not refreshed when
     * changeLanguageBySync changes the default locale.
     */
    private static String currentLanguage;

    // [Native language name, English name, code, language]
    public static final String[][] LANGUAGE_LIST = {
            {"العربية", "Arabic", "*#0966#", "ar"},
            {"Български", "Bulgarian", "*#0359#", "bg"},
            {"中文简体", "Chinese (Simplified)", "*#0086#", "zh"},
            {"Hrvatski", "Croatian", "*#0385#", "hr"},
            {"čeština", "Czech", "*#0420#", "cs"},
            {"Nederlands", "Dutch", "*#0031#", "nl"},
            {"English", "English", "*#0044#", "en"},
            {"English (United States)", "English (United States)", "*#0001#", "en"},
            {"Français", "French", "*#0033#", "fr"},
            {"Français (Canada)", "French (Canada)", "*#0011#", "fr"},
            {"Deutsch", "German", "*#0049#", "de"},
            {"Ελληνικά", "Greek", "*#0030#", "el"},
            {"magyar", "Hungarian", "*#0036#", "hu"},
            {"Italiano", "Italian", "*#0039#", "it"},
            {"polski", "Polish", "*#0048#", "pl"},
            {"Português", "Portuguese", "*#0351#", "pt"},
            {"Português (Brasil)", "Portuguese", "*#0055#", "pt"},
            {"română", "Romanian", "*#0040#", "ro"},
            {"P\u0443\u0441\u0441\u043a\u0438\u0439", "Russian", "*#0007#", "ru"},
            {"slovenčina", "Slovak", "*#0421#", "sk"},
            {"Español", "Spanish", "*#0034#", "es"},
            {"Español (Latam.)", "Spanish(Mexico)", "*#0054#", "es"},
            {"Türkçe", "Turkish", "*#0090#", "tr"}
    };

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private LanguageUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Must run before the is* checks, or they all report false.
     */
    public static void initCurrentLanguage() {
        Locale locale = Locale.getDefault();
        currentLanguage = locale.getLanguage();
        LogUtil.i(TAG, "currentLanguage = " + currentLanguage + " " + isArabic());
    }

    /**
     * A null cached language raises NullPointerException, which is caught so the check returns
     * false instead of failing; isRussian and isChinese below follow the same pattern.
     */
    public static boolean isArabic() {
        try {
            return currentLanguage.equals("ar");
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static boolean isRussian() {
        try {
            return currentLanguage.equals("ru");
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static boolean isChinese() {
        try {
            return currentLanguage.equals("zh");
        } catch (NullPointerException e) {
            return false;
        }

    }

    /**
     * Logs every available locale and returns the Khmer-script label as soon as any locale has
     * language "km"; otherwise it returns the English label "Khmer (Cambodia)".
     */
    public static String checkSupportLanguage() {
        Locale[] locales = Locale.getAvailableLocales();
        for (int i = 0; i < locales.length; i++) {
            LogUtil.d(TAG, String.format(locales[i].getLanguage()
                    + " - " + locales[i].getCountry()));
            if (locales[i].getLanguage().equals("km")) {
                return "ខ្មែរ (កម្ពុជា)";
            }
        }
        return "Khmer (Cambodia)";
    }

    /**
     * Matches against the native-name column and returns the code column of the first matching
     * row. For example, "Deutsch" gives "*#0049#". An unknown name gives the English row's code,
     * and a null name throws.
     */
    public static String getLanguageCode(String language) {
        // language to code ,default English
        for (int i = 0; i < LANGUAGE_LIST.length; i++) {
            if (language.equals(LANGUAGE_LIST[i][0])) {
                return LANGUAGE_LIST[i][2];
            }
        }
        return "*#0044#";
    }

    /**
     * Reverse lookup from the code column to the native name. Codes in the table are unique, so at
     * most one row matches. An unknown code returns "English (U.K)", which is not one of the
     * table's native names.
     */
    public static String getLanguagefromcode(String code) {
        // code to language
        for (int i = 0; i < LANGUAGE_LIST.length; i++) {
            if (code.equals(LANGUAGE_LIST[i][2])) {
                return LANGUAGE_LIST[i][0];
            }
        }
        return "English (U.K)";
    }

    /**
     * Special tags get an explicit country: "us" becomes en-US, "es-419" becomes es-MX, "he"
     * becomes iw-IL, and plain "en" becomes en-GB. "nn-NO" becomes language "no". Any other tag is
     * used as a bare language. Each branch also changes the JVM default through getLocale.
     */
    public static void changeLanguageBySync(Context context, String languageSync) {
        Configuration config = new Configuration();
        if (languageSync.equals("us")) {
            config.locale = LanguageUtil.getLocale("en", "US");
        } else if (languageSync.equals("es-419")) {
            config.locale = LanguageUtil.getLocale("es", "MX");
        } else if (languageSync.equals("nn-NO")) {
            config.locale = LanguageUtil.getLocale("no", null);
        } else if (languageSync.equals("he")) {
            config.locale = LanguageUtil.getLocale("iw", "IL");
        } else if (languageSync.equals("en")) {
            config.locale = LanguageUtil.getLocale("en", "GB");
        } else {
            config.locale = LanguageUtil.getLocale(languageSync, null);
        }

        LogUtil.i(TAG, "language:" + config.locale.getLanguage()
                + ",contray:" + config.locale.getCountry());
        context.getResources()
                .updateConfiguration(
                        config,
                        context.getResources().getDisplayMetrics());
    }

    /**
     * Side effect: besides building the locale, it sets it as the JVM-wide default. An empty or
     * null country yields a language-only locale.
     */
    private static Locale getLocale(String language, String country) {
        Locale locale;
        if (TextUtils.isEmpty(country)) {
            locale = new Locale(language);
        } else {
            locale = new Locale(language, country);
        }
        Locale.setDefault(locale);
        return locale;
    }

    /**
     * True for any non-empty country code outside the listed Spain-related and other
     * Spanish-speaking regions. For example, "MX" gives true, "ES" gives false, and null or ""
     * gives false. The comparison is case-sensitive, so "es" counts as Latin.
     */
    public static boolean isLatinSpanish(String country) {
        return !TextUtils.isEmpty(country)
                && !"ES".equals(country)
                && !"IC".equals(country)
                && !"EA".equals(country)
                && !"PH".equals(country)
                && !"GQ".equals(country)
                ;
    }
}
