/*
 * Picks the asset URL of the privacy policy page for the default locale by comparing the file
 * names listed under privacy_policy with the language-region and language-only names, and falls
 * back to the English page.
 */
package com.example.commondataprivacy.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;

public class CommonUtil {

    /**
     * The privacy policy page in the assets for the current locale: language-region file first,
     * then the language file, else en.html. Latin American Spanish uses the MX file.
     */
    public static String getPrivacyPath(Context context) {
        String url = "file:///android_asset/privacy_policy/en.html";
        Locale currentLocale = Locale.getDefault();
        String country = currentLocale.getCountry();
        String language = currentLocale.getLanguage();
        // Any Spanish region outside the five listed, e.g. es-AR, is looked up as es-rMX. An empty
        // country is never mapped and gives a name like es-r.html, which finds no file.
        if (language.equals("es") && isLatinSpanish(country)) {
            country = "MX";
        }
        String requested_url = String.format("file:///android_asset/privacy_policy/%s-r%s.html", language, country);
        String requested_url_language_only = String.format("file:///android_asset/privacy_policy/%s.html", language);
        try {
            String[] fileList = context.getAssets().list("privacy_policy");
            for (String file : fileList) {
                String asset_url = "file:///android_asset/privacy_policy/" + file;
                // An exact language-region file wins at once and ends the scan.
                if (asset_url.equals(requested_url)) {
                    url = requested_url;
                    break;
                }
                // A language-only file is remembered, but the loop goes on so a later exact file
                // can still replace it. For example, with fr.html and fr-rCA.html listed, fr_CA
                // gets fr-rCA.html.
                if (asset_url.contains(requested_url_language_only)) {
                    url = requested_url_language_only;
                }
            }
        } catch (IOException e) {
            // If listing fails, the English default is returned.
            e.printStackTrace();
        }
        return url;
    }

    private static boolean isLatinSpanish(String country) {
        if (TextUtils.isEmpty(country)) {
            return false;
        }
        // Spain, Canary Islands, Ceuta and Melilla, Philippines, Equatorial Guinea
        return !("ES".equals(country) || "IC".equals(country) || "EA".equals(country)
                || "PH".equals(country) || "GQ".equals(country));
    }
}
