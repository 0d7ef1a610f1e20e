/*
 * Builds a right-click popup menu for a JXTable with export, print, clear and reset-preferences
 * entries, and shows it wherever the platform popup trigger fires. The constructor relies on a
 * fixed order: actions first, then menu items built from them, then components copied from an
 * optional JMenu, and finally registration with LanguageHelper followed by the first labelling
 * pass. Item labels are stored on the actions, so a "localeProperty" change renames every entry at
 * once. The clear entry is added only when the table model implements IClearable, and clearing
 * calls that model's clear method.
 */
package be.cyritec.swing.component.table.listeners;

import be.cyritec.model.IClearable;
import be.cyritec.model.drawing.BrolImageUtils;
import be.cyritec.model.drawing.BrolImagesCore;
import be.cyritec.model.locale.LanguageHelper;
import be.cyritec.swing.component.table.output.TableOutputFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableModel;

import org.apache.commons.logging.LogFactory;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTitledSeparator;

public class BrolTableMouseAdapter extends MouseAdapter implements PropertyChangeListener {

    private JMenuItem tableSaveMenuItem;
    private JMenuItem tableClearMenuItem;
    private JMenuItem tableResetPrefsMenuItem;
    private JMenuItem tablePrintMenuItem;
    private JXTitledSeparator tableTitledSeparator;
    private JPopupMenu menu;
    private JXTable table;
    private ExportAction exportAction;
    private PrintAction printAction;
    private ClearAction clearAction;
    private ResetPreferencesAction resetPreferencesAction;
    /**
     * The document title handed to export and print; the constructor turns null into "".
     */
    private String title;
    // Language
    private ResourceBundle languageResourceBundle;

    /**
     * Create a popup menu that will appear when the user triggers a popup on the table
     *
     */
    public BrolTableMouseAdapter(JXTable table) {
        // Same as passing a null menu and a null title.
        this(table, null);
    }

    public BrolTableMouseAdapter(JXTable table, JMenu menu) {
        this(table, menu, null);
    }

    /**
     * Create a popup menu that will appear when the user triggers a popup on the table
     *
     */
    public BrolTableMouseAdapter(JXTable table, JMenu menu, String exportDocumentTitle) {
        super();
        this.table = table;
        this.title = exportDocumentTitle == null ? "" : exportDocumentTitle;
        // initGUI builds its menu items from these actions, so they must exist first.
        this.initActions();
        this.initGUI();
        if (menu != null) {
            // Runs after initGUI because the copied components are added to the popup created
            // there.
            addMenuComponents(menu);
        }
        // Registers before the first setLanguage call, so later locale changes arrive through
        // propertyChange.
        LanguageHelper.addLanguageHelperObserver(this);
        setLanguage();
    }

    private void initActions() {
        exportAction = new ExportAction();
        printAction = new PrintAction();
        clearAction = new ClearAction();
        // Enabled only for an IClearable model; the check runs once, so swapping the model later
        // does not update it.
        clearAction.setEnabled((table.getModel() != null) && table.getModel() instanceof IClearable);
        resetPreferencesAction = new ResetPreferencesAction();
        resetPreferencesAction.setEnabled(false);
    }

    private class ExportAction extends AbstractAction {
        {
            // The icon is set here; the name comes later from setLanguage.
            this.putValue(SMALL_ICON, BrolImageUtils.getIcon(BrolImagesCore.EXPORT_SAVE));
        }

        public void actionPerformed(ActionEvent evt) {
            // Reads title when clicked, so a setTitle call affects the next export.
            TableOutputFactory.save(table, title, table);
        }
    }

    private class PrintAction extends AbstractAction {
        {
            this.putValue(SMALL_ICON, BrolImageUtils.getIcon(BrolImagesCore.PRINT));
        }

        public void actionPerformed(ActionEvent evt) {
            TableOutputFactory.print(table, title, table);
        }
    }

    private class ClearAction extends AbstractAction {

        {
            this.putValue(SMALL_ICON, BrolImageUtils.getIcon(BrolImagesCore.REMOVE));
        }

        public void actionPerformed(ActionEvent evt) {
            ((IClearable) table.getModel()).clear();
            // Turns off horizontal scrolling after the rows are cleared.
            table.setHorizontalScrollEnabled(false);
        }
    }

    private class ResetPreferencesAction extends AbstractAction {

        {
            this.putValue(SMALL_ICON, BrolImageUtils.getIcon(BrolImagesCore.CLEAN));
        }

        public void actionPerformed(ActionEvent evt) {
            LogFactory.getLog(BrolTableMouseAdapter.class).debug("NOT IMPLEMENTED...#tableResetPrefsMenuItem.actionPerformed, event=" + evt);
        }
    }

    // Method for built-in menu...
    public void addMenuComponents(JMenu menu) {
        // Copies the children of the given menu, not the menu itself.
        addMenuComponents(menu.getMenuComponents());
    }

    // Method for built-in menu...
    public void addMenuComponents(Component[] menuComponents) {
        for (Component component : menuComponents) {
            // Adds to the popup built by initGUI; AWT removes a component from its old parent when
            // it is added, so each item leaves the source menu.
            menu.add(component);
        }
    }

    public JPopupMenu getMenu() {
        return menu;
    }

    public ExportAction getExportAction() {
        return exportAction;
    }

    public void setExportAction(ExportAction exportAction) {
        // Menu items keep the action they were built with, so a replacement changes the getter and
        // the labelling, not the existing item.
        this.exportAction = exportAction;
    }

    public PrintAction getPrintAction() {
        return printAction;
    }

    public void setPrintAction(PrintAction printAction) {
        this.printAction = printAction;
    }

    public ClearAction getClearAction() {
        return clearAction;
    }

    public void setClearAction(ClearAction clearAction) {
        this.clearAction = clearAction;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Takes effect on the next export or print; null is not replaced here as it is in the
     * constructor.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    private void initGUI() {
        try {
            menu = new JPopupMenu();
            // Table
            tableTitledSeparator = new JXTitledSeparator();
            menu.add(tableTitledSeparator);
            tableSaveMenuItem = new JMenuItem(exportAction);
            menu.add(tableSaveMenuItem);
            tablePrintMenuItem = new JMenuItem(printAction);
            menu.add(tablePrintMenuItem);
            TableModel model = table.getModel();
            // This check decides whether the clear entry appears at all, independent of the
            // action's enabled flag.
            if (model instanceof IClearable) {
                tableClearMenuItem = new JMenuItem(clearAction);
                menu.add(tableClearMenuItem);
            }
            tableResetPrefsMenuItem = new JMenuItem(resetPreferencesAction);
            menu.add(tableResetPrefsMenuItem);
        } catch (Exception e) {
            // A failure is only logged at debug level and may leave the menu partly built.
            LogFactory.getLog(this.getClass()).debug(e.getMessage(), e);
        }
    }

    /**
     * Show the popup menu if the click is a trigger one
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Checked on both press and release because platforms differ on which of the two is the
        // popup trigger.
        if (e.isPopupTrigger()) {
            menu.show(table, e.getX(), e.getY());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            menu.show(table, e.getX(), e.getY());
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Other property names are ignored.
        if ("localeProperty".equals(evt.getPropertyName())) {
            setLanguage();
            // Marks the menu for relayout, since the new labels may change its width.
            menu.invalidate();
        }
    }

    protected void setLanguage() {
        try {
            // getBundle uses the current default locale, so this picks up a locale change. A
            // missing key throws and leaves the later labels unchanged. The clear action is named
            // even when it is not in the menu.
            languageResourceBundle = ResourceBundle.getBundle("be.cyritec.language.layout.tableOutput");
            this.tableTitledSeparator.setTitle(languageResourceBundle.getString("table"));
            this.exportAction.putValue(Action.NAME, languageResourceBundle.getString("menu.export"));
            this.printAction.putValue(Action.NAME, languageResourceBundle.getString("menu.print"));
            this.clearAction.putValue(Action.NAME, languageResourceBundle.getString("menu.clear"));
            this.resetPreferencesAction.putValue(Action.NAME, languageResourceBundle.getString("menu.prefs.clean"));
        } catch (Exception e) {
            LogFactory.getLog(this.getClass()).debug(e.getMessage(), e);
        }
    }
}
