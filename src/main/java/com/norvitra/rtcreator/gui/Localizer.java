package com.norvitra.rtcreator.gui;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gives the program's texts in the chosen language, from the bundle
 * com/norvitra/rtcreator/gui/messages*.properties.
 */
public class Localizer {
    /**
     * Languages with a bundle; a new language adds its locale here and its
     * messages_xx.properties file.
     */
    private static final Locale[] LOCALES = {Locale.ENGLISH};

    private Locale currentLocale;
    private ResourceBundle bundle;

    public Localizer() {
        setCurrentLocale(LOCALES[0]);
    }

    public Locale getCurrentLocale() {
        return currentLocale;
    }

    public void setCurrentLocale(Locale locale) {
        currentLocale = locale;
        bundle = ResourceBundle.getBundle("com.norvitra.rtcreator.gui.messages", locale); //$NON-NLS-1$
    }

    public Locale[] getAvailableLocales() {
        return LOCALES;
    }

    /**
     * @return the English names of the languages, in the order of getAvailableLocales
     */
    public String[] getAvailableLanguages() {
        String[] languages = new String[LOCALES.length];
        for (int i = 0; i < LOCALES.length; i++) languages[i] = LOCALES[i].getDisplayLanguage(Locale.ENGLISH);
        return languages;
    }

    public String getString(String key) {
        return bundle.getString(key);
    }
}
