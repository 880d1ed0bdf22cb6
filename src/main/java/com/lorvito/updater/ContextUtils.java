/*
 * Returns a context whose resources use the language picked in the pref_language preference. A
 * value that is not a number, or is 0 or less, returns the passed context itself, and numbers
 * above 4 fall back to en.
 */
package com.lorvito.updater;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class ContextUtils {
    private static final String[] LANGUAGES = {"en", "ru", "es", "et"};

    // Returns a context with the interface language from the preference pref_language
    public static Context setLocale(Context context) {
        int choice;
        try {
            // The preference is stored as a string, so text such as ru fails parsing here.
            choice = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_language", "0"));
        } catch (NumberFormatException nfe) {
            return context;
        }
        if (choice <= 0)
            return context;

        // pref_language: 1 - en, 2 - ru, 3 - es, 4 - et
        String lang = choice <= LANGUAGES.length ? LANGUAGES[choice - 1] : "en";
        // Copies the configuration so the passed context keeps its own locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(lang));
        return context.createConfigurationContext(config);
    }
}
