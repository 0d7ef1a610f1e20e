/*
 * Serves as the base for ribbon frames. Its constructor first calls initSpecificRibbon, before any
 * subclass field initializers have run, then adds the status bar and calls setLanguage once and
 * again on every LanguageHelper change. The status bar's combo box sets the locale through
 * LanguageHelper, which in turn triggers setLanguage.
 */
package be.cyritec.swing.ribbon;

import be.cyritec.model.locale.LanguageHelper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;

public abstract class BrolRibbonMainFrame extends JRibbonFrame {

    /** The languages that the resource bundles ship. */
    private static final Locale[] LANGUAGES = { Locale.ENGLISH, Locale.FRENCH };
    private final StatusBar statusBar = new StatusBar();
    private final boolean showRibbon;

    public BrolRibbonMainFrame(boolean showRibbon) {
        this.showRibbon = showRibbon;
        initSpecificRibbon();
        add(statusBar, BorderLayout.SOUTH);
        setLanguage();
        LanguageHelper.addLanguageHelperObserver(evt -> setLanguage());
    }

    protected abstract void initSpecificRibbon();

    protected void setLanguage() {
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public void showAndCusomizeFrame(String name) {
        setName(name);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(800, 600);
        setLocationRelativeTo(null);
        // The frame must be shown before the ribbon's minimized state is set.
        setVisible(true);
        // minimized once shown, or its first popup cuts the bands
        getRibbon().setMinimized(!showRibbon);
    }

    public static class StatusBar extends JPanel {

        StatusBar() {
            super(new FlowLayout(FlowLayout.RIGHT));
            JComboBox<String> languages = new JComboBox<>();
            for (Locale language : LANGUAGES) {
                // Shows each language in its own language, and preselects the one that matches the
                // default locale.
                languages.addItem(language.getDisplayLanguage(language));
                if (language.getLanguage().equals(Locale.getDefault().getLanguage())) {
                    languages.setSelectedIndex(languages.getItemCount() - 1);
                }
            }
            // The selected index maps back to LANGUAGES because items were added in the same
            // order.
            languages.addActionListener(e -> LanguageHelper.setLocale(LANGUAGES[languages.getSelectedIndex()]));
            add(languages);
        }

        public void setMonitor(Action monitor) {
            // Buttons are added after the combo box, so the first monitor button is the bar's
            // component 1.
            add(new JButton(monitor));
        }
    }
}
