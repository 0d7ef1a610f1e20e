/*
 * Logs any uncaught exception with its thread's name, then queues an error dialog on the event
 * thread, so it can be called from any thread.
 */
package be.cyritec.swing.utils;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.LogFactory;

public class BrolSwingExceptionHandler implements Thread.UncaughtExceptionHandler {

    public void uncaughtException(Thread thread, Throwable e) {
        LogFactory.getLog(BrolSwingExceptionHandler.class).error("Uncaught exception in " + thread.getName(), e);
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE));
    }
}
