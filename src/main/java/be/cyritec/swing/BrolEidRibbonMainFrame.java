/*
 * Starts the eID desktop application and supplies its main window. main first checks the running
 * JRE and stops with an error dialog if the check fails. Otherwise it installs a default uncaught
 * exception handler and registers every discovered Substance skin with UIManager, then applies the
 * user's look and feel and builds the frame on the event thread. The frame extends the shared
 * ribbon main frame, adds one ribbon task holding an eID band through the initSpecificRibbon hook,
 * and overrides setLanguage to retitle the window from the eid resource bundle.
 */
package be.cyritec.swing;

import be.cyritec.model.system.JavaChecker;
import be.cyritec.swing.action.AutoLocalizedAction;
import be.cyritec.swing.component.monitor.MemoryUsageAndHistoryMonitor;
import be.cyritec.swing.laf.LookAndFeelHelper;
import be.cyritec.swing.ribbon.BeidBand;
import be.cyritec.swing.ribbon.BrolRibbonMainFrame;
import be.cyritec.swing.utils.BrolSwingExceptionHandler;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.skin.SkinInfo;

/**
 * @see BrolRibbonMainFrame
 *
 */
public class BrolEidRibbonMainFrame extends BrolRibbonMainFrame {
    
    /**
     * Holds the single task this subclass adds to the ribbon.
     */
    private RibbonTask bibliobrolRibbonTask;
    private Log log = LogFactory.getLog(BrolEidRibbonMainFrame.class);
    
    /**
     * main always passes false here; the flag is handed unchanged to the parent frame.
     */
    public BrolEidRibbonMainFrame(boolean showRibbon) {
        super(showRibbon);
    }

    @Override
    protected void initSpecificRibbon() {
        // The task is labelled "Eid" and holds exactly one band; each call to getEIDBand builds a
        // new BeidBand.
        bibliobrolRibbonTask = new RibbonTask("Eid", getEIDBand());
        getRibbon().addTask(bibliobrolRibbonTask);
    }
    
    private JRibbonBand getEIDBand() {
        return new BeidBand();
    }
    
    /**
     * Main method to start the BrolEid application
     * @param args 
     */
    public static void main(String[] args) {
        // check JRE version
        try {
            // When the check throws, nothing else is initialized and no frame is created.
            JavaChecker.checkJREVersion();
        } catch (final UnsupportedClassVersionError e) {
            final String errorTitle = "Java version error";
            // The dialog is modal, so the five-second wait starts only after the user closes it;
            // the process then exits with status 0.
            SwingUtilities.invokeLater(new Runnable() { 
                public void run() {
                    JFrame parent = new JFrame();
                    JOptionPane.showMessageDialog(parent, e.getLocalizedMessage(), errorTitle, JOptionPane.ERROR_MESSAGE);
                    parent = null;
                    try {
                        Thread.sleep(5000);
                        System.exit(0);
                    } catch (InterruptedException ex) {
                    }
                }
            });
            // exit with fatal error
            return;
        }
        // Create a log writer
        Log log = LogFactory.getLog(BrolEidRibbonMainFrame.class);
        // Define BROL exception handler
        Thread.setDefaultUncaughtExceptionHandler(new BrolSwingExceptionHandler());
        // Get an collection of all installed (discovered) skins. Print skin names.
        Map<String, SkinInfo> substanceSkins = SubstanceLookAndFeel.getAllSkins();
        // Logs 0 when the skin map is null.
        log.info(((substanceSkins != null) ? substanceSkins.size() : 0) + " Substance skins found");
        // install the LookAndFeels to Swing
        for (SkinInfo laf : substanceSkins.values()) {
            // register LAF (not load)
            UIManager.installLookAndFeel("Substance "+laf.getDisplayName(), laf.getClassName());
        }
        // The runnable is queued after all skins are registered, so initLAF can choose any of
        // them.
        SwingUtilities.invokeLater(new Runnable() {
            
            @Override
            public void run() {                
                // Loading User LookAndFeel
                LookAndFeelHelper.initLAF();
                // Load main frame
                final BrolEidRibbonMainFrame frame = new BrolEidRibbonMainFrame(false);
                frame.getStatusBar().setMonitor(new AutoLocalizedAction() {

                    // The monitor window is created on the first click and reused afterwards, so
                    // later clicks only move and reshow the same window.
                    MemoryUsageAndHistoryMonitor monitor;

                    @Override
                    public void setLanguage() {
                        try {
                            // If the bundle or key is missing, the exception is caught and a fixed
                            // English label is used instead.
                            putValue(AutoLocalizedAction.NAME, ResourceBundle.getBundle("be.cyritec.language.brolMenuBar").getString("status.monitor.show"));
                        } catch (Exception e) {
                            putValue(AutoLocalizedAction.NAME, "Show graphical monitor");
                        }
                    }

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (monitor == null) {
                            monitor = new MemoryUsageAndHistoryMonitor();
                        }
                        // Opens the window at the status bar's screen position;
                        // getLocationOnScreen needs the bar to be showing, which holds when it is
                        // clicked.
                        monitor.setLocation(frame.getStatusBar().getLocationOnScreen());
                        monitor.setVisible(true);
                    }
                });

                frame.showAndCusomizeFrame("BrolEid");
            }
        });
    }
    
    /**
     * Runs the parent's localization first, then replaces the title with the one from the eid
     * bundle; on any exception the title falls back to a fixed string.
     */
    @Override
    protected void setLanguage() {
        // call super
        super.setLanguage();
        // bind title to current locale
        try {
            ResourceBundle lRB = ResourceBundle.getBundle("be.cyritec.language.eid.eid");
            if (lRB != null) {
                setTitle(lRB.getString("application.description")+" -©SampleDev-");
                repaint();
            } else {
                log.warn("Language file not found ("+"be.cyritec.language.eid.eid"+")");
            }
        } catch (Exception e) {
            log.warn("Language error", e);
            setTitle("BeID-©SampleDev-");
        }
    }
    
}
