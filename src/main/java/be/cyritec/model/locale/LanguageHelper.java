/*
 * Broadcasts locale changes. setLocale replaces the JVM default locale and then fires
 * "localeProperty" with the old and new locale to every registered listener. No event goes out
 * when the new locale equals the old one, since PropertyChangeSupport skips equal non-null values.
 */
package be.cyritec.model.locale;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Locale;

public final class LanguageHelper {

    private static final PropertyChangeSupport observers = new PropertyChangeSupport(LanguageHelper.class);

    public static void addLanguageHelperObserver(PropertyChangeListener observer) {
        observers.addPropertyChangeListener(observer);
    }

    /** Makes the locale the default one, which the bundles are read with. */
    public static void setLocale(Locale locale) {
        Locale old = Locale.getDefault();
        Locale.setDefault(locale);
        observers.firePropertyChange("localeProperty", old, locale);
    }
}
