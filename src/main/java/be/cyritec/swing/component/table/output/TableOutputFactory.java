package be.cyritec.swing.component.table.output;

import java.awt.Component;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public final class TableOutputFactory {

    /** Writes the column names and the rows shown to a CSV file that the user chooses. */
    public static void save(JTable table, String title, Component parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File(title + ".csv"));
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        StringBuilder csv = new StringBuilder();
        for (int row = -1; row < table.getRowCount(); row++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                Object value = row < 0 ? table.getColumnName(column) : table.getValueAt(row, column);
                csv.append(column > 0 ? ",\"" : "\"").append(value == null ? "" : value.toString().replace("\"", "\"\"")).append('"');
            }
            csv.append("\r\n");
        }
        try {
            Files.writeString(chooser.getSelectedFile().toPath(), csv);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parent, e.toString(), title, JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Prints the table, with the title as the page header. */
    public static void print(JTable table, String title, Component parent) {
        try {
            // quoted, so that MessageFormat keeps the title as it is
            table.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat("'" + title.replace("'", "''") + "'"), null);
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(parent, e.toString(), title, JOptionPane.ERROR_MESSAGE);
        }
    }
}
