/*
 * Loads an image icon from a classpath resource path resolved against this class.
 */
package be.cyritec.model.drawing;

import javax.swing.ImageIcon;

public final class BrolImageUtils {

    public static ImageIcon getIcon(String path) {
        return new ImageIcon(BrolImageUtils.class.getResource(path));
    }
}
