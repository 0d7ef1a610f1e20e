package be.cyritec.swing.laf;

import java.util.prefs.Preferences;

import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

import org.apache.commons.logging.LogFactory;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

public final class LookAndFeelHelper {

    /**
     * Applies the Substance skin installed under the name that the user preferences of this
     * package keep as "lookAndFeel", "Substance Business" by default.
     */
    public static void initLAF() {
        String name = Preferences.userNodeForPackage(LookAndFeelHelper.class).get("lookAndFeel", "Substance Business");
        for (LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            if (info.getName().equals(name) && SubstanceLookAndFeel.setSkin(info.getClassName())) {
                return;
            }
        }
        LogFactory.getLog(LookAndFeelHelper.class).warn("Look and feel not applied: " + name);
    }
}
