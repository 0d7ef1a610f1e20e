/*
 * Holds classpath resource paths of images; they start with a slash, so getIcon resolves them from
 * the classpath root.
 */
package be.cyritec.model.drawing;

public interface BrolImagesCore {

    String EXPORT_SAVE = "/be/cyritec/images/export_save.png";
    String PRINT = "/be/cyritec/images/print.png";
    String REMOVE = "/be/cyritec/images/remove.png";
    String CLEAN = "/be/cyritec/images/clean.png";
}
