/*
 * Drives the whole program through its Swing windows. startProgram launches main once, and every
 * test shares that frame and its monitor button, so a test that switches the language or a system
 * property changes it back itself. Card tests rely on the system property stub.card, and showing
 * polls until an expected window appears.
 */
package be.cyritec.swing.ribbon;

import static javax.swing.SwingUtilities.invokeAndWait;
import static org.junit.Assert.*;

import be.cyritec.model.system.JavaChecker;
import be.cyritec.swing.BrolEidRibbonMainFrame;
import be.cyritec.swing.component.table.listeners.BrolTableMouseAdapter;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.Arrays;
import javax.smartcardio.CardException;
import javax.swing.*;
import org.jdesktop.swingx.JXTable;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.pushingpixels.flamingo.api.common.JCommandButton;

public class BrolEidRibbonMainFrameTest {

    private static BrolEidRibbonMainFrame frame;
    private static JButton monitorButton;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startProgram() throws Exception {
        BrolEidRibbonMainFrame.main(new String[0]);
        frame = (BrolEidRibbonMainFrame) showing(BrolEidRibbonMainFrame.class);
        // The status bar holds the language combo box at index 0, so the monitor button is at
        // index 1.
        monitorButton = (JButton) frame.getStatusBar().getComponent(1);
    }

    @Test
    public void opensTheFrameThenTheSameMonitorAgainAfterItIsClosed() throws Exception {
        assertEquals("Belgian eID viewer -©SampleDev-", frame.getTitle());
        assertEquals("Eid", frame.getRibbon().getTask(0).getTitle());
        invokeAndWait(monitorButton::doClick);
        Window monitor = showing(be.cyritec.swing.component.monitor.MemoryUsageAndHistoryMonitor.class);
        // Expects the monitor to open at the status bar's screen position.
        assertEquals(frame.getStatusBar().getLocationOnScreen(), monitor.getLocation());
        invokeAndWait(() -> monitor.setVisible(false));
        invokeAndWait(monitorButton::doClick);
        // The window found before hiding must be showing again, so the button is expected to reuse
        // it rather than build a new monitor.
        assertTrue(monitor.isShowing());
    }

    @Test
    public void readsTheCardThenExportsItsTableInTheChosenLanguageAndClearsIt() throws Exception {
        invokeAndWait(() -> frame.getRibbon().setMinimized(false));
        // An empty task lets pending events, such as the ribbon layout, run before the band's
        // button is taken.
        invokeAndWait(() -> { });
        invokeAndWait(((JCommandButton) frame.getRibbon().getTask(0).getBand(0).getControlPanel().getComponent(0))::doActionClick);
        // The card window is titled by the holder and holds a scroll pane around the table.
        JXTable table = (JXTable) ((JScrollPane) ((JFrame) showing(JFrame.class, "Jan Marie Peeters")).getContentPane().getComponent(0)).getViewport().getView();
        assertEquals(13, table.getRowCount());
        assertEquals("85073100123", table.getValueAt(3, 1));

        JComboBox<?> languages = (JComboBox<?>) frame.getStatusBar().getComponent(0);
        // Index 1 is French, following the order of LANGUAGES.
        invokeAndWait(() -> languages.setSelectedIndex(1));
        assertEquals("Lecteur de carte d'identité belge -©SampleDev-", frame.getTitle());
        assertEquals("Afficher le moniteur graphique", monitorButton.getText());
        assertEquals("Exporter...", menuItem(table, 1).getText());
        invokeAndWait(() -> languages.setSelectedIndex(0));
        assertEquals("Belgian eID viewer -©SampleDev-", frame.getTitle());

        File csv = new File(folder.getRoot(), "card.csv");
        // Runs later because the save dialog is modal; invokeAndWait would block until it closed.
        SwingUtilities.invokeLater(menuItem(table, 1)::doClick);
        JFileChooser chooser = (JFileChooser) ((JDialog) showing(JDialog.class)).getContentPane().getComponent(0);
        invokeAndWait(() -> {
            chooser.setSelectedFile(csv);
            chooser.approveSelection();
        });
        // Lets the save finish writing on the event thread before the file is read.
        invokeAndWait(() -> { });
        String[] lines = Files.readString(csv.toPath()).split("\r\n");
        // Expects 13 rows plus the header line.
        assertEquals(14, lines.length);
        assertEquals("\"National number\",\"85073100123\"", lines[4]);
        invokeAndWait(menuItem(table, 3)::doClick);
        // Expects menu item 3 to leave the table empty.
        assertEquals(0, table.getRowCount());
    }

    @Test
    public void readsACardMadeByHandAndTellsWhatIsMissing() throws Exception {
        String sample = System.getProperty("stub.card");
        // No folder named "none" exists, so no reader reports a card and readCard throws the
        // no-card message.
        System.setProperty("stub.card", "none");
        assertEquals("No card reader holds a card.", assertThrows(CardException.class, BeidBand::readCard).getMessage());
        Path card = folder.getRoot().toPath();
        System.setProperty("stub.card", card.toString());
        // a name longer than one READ BINARY block
        Files.writeString(card.resolve("3F00DF014031"), "\7\372" + "N".repeat(250) + "\10\3Ann", StandardCharsets.ISO_8859_1);
        // The address file is still missing, so readCard fails with status 6A82.
        assertEquals("The card answered with status 6A82.", assertThrows(CardException.class, BeidBand::readCard).getMessage());
        // An empty file answers 0x6B00 at offset 0, which adds no rows.
        Files.writeString(card.resolve("3F00DF014033"), "");
        String holder = BeidBand.readCard().holder;
        // Restored before the assertion, so a failed comparison still leaves the property as the
        // other tests need it.
        System.setProperty("stub.card", sample);
        assertEquals("Ann " + "N".repeat(250), holder);
    }

    @Test
    public void refusesAJavaOlderThanTheBuildRelease() {
        String running = System.getProperty("java.specification.version");
        // "1.8" parses as 8, which is below 17.
        System.setProperty("java.specification.version", "1.8");
        Throwable refusal = assertThrows(UnsupportedClassVersionError.class, JavaChecker::checkJREVersion);
        System.setProperty("java.specification.version", running);
        assertEquals("This program requires Java 17 or later, but runs on Java 1.8.", refusal.getMessage());
    }

    private static JMenuItem menuItem(JXTable table, int index) {
        // showCard adds the adapter after the table's own listeners, so it is the last one.
        BrolTableMouseAdapter adapter = (BrolTableMouseAdapter) table.getMouseListeners()[table.getMouseListeners().length - 1];
        return (JMenuItem) adapter.getMenu().getComponent(index);
    }

    /** Waits for a window of this type, and of this title if one is given, to show. */
    private static Window showing(Class<?> type, String... title) throws Exception {
        // Tries 100 times, sleeping 100 ms after each failed pass, for about ten seconds. Each
        // pass first flushes pending event-thread work.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            invokeAndWait(() -> { });
            for (Window window : Window.getWindows()) {
                // Title matching casts to JFrame, so only a frame can be looked up by title.
                if (type.isInstance(window) && window.isShowing() && (title.length == 0 || title[0].equals(((JFrame) window).getTitle()))) {
                    return window;
                }
            }
        }
        throw new AssertionError("No " + type);
    }
}
