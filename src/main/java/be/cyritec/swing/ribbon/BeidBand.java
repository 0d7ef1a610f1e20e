/*
 * Provides a ribbon band with one button that reads a Belgian eID card and opens a window holding
 * a two-column table of its fields. showCard calls readCard, which connects to the first reader
 * that reports a card. readCard then passes one CardTableModel through readFile, first for the
 * identity file and then for the address file, so identity rows come first. readFile selects a
 * file, reads it block by block and splits the bytes into tag-length-value fields. Any
 * CardException, including a status other than 0x9000 raised by check, ends in a message dialog.
 */
package be.cyritec.swing.ribbon;

import be.cyritec.model.IClearable;
import be.cyritec.swing.component.table.listeners.BrolTableMouseAdapter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.ResourceBundle;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;

/**
 * Reads a Belgian eID card and shows its identity and address fields.
 */
public class BeidBand extends JRibbonBand {

    private static final String BUNDLE = "be.cyritec.language.eid.eid";
    private static final byte[] IDENTITY_FILE = { 0x3F, 0x00, (byte) 0xDF, 0x01, 0x40, 0x31 };
    private static final byte[] ADDRESS_FILE = { 0x3F, 0x00, (byte) 0xDF, 0x01, 0x40, 0x33 };
    private static final int NAME = 7;
    private static final int FIRST_NAMES = 8;
    /** The bytes asked for by one READ BINARY. */
    private static final int BLOCK = 0xF8;

    public BeidBand() {
        // The bundle is read once here, so the band title keeps the locale in effect when the band
        // was built.
        super(ResourceBundle.getBundle(BUNDLE).getString("band.title"), null);
        JCommandButton readButton = new JCommandButton(ResourceBundle.getBundle(BUNDLE).getString("read"), new EmptyResizableIcon(32));
        readButton.addActionListener(e -> showCard());
        addCommandButton(readButton, RibbonElementPriority.TOP);
        setResizePolicies(CoreRibbonResizePolicies.getCorePoliciesNone(this));
    }

    private void showCard() {
        try {
            CardTableModel model = readCard();
            JXTable table = new JXTable(model);
            table.packAll();
            table.addMouseListener(new BrolTableMouseAdapter(table, null, model.holder));
            JFrame window = new JFrame(model.holder);
            window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            window.add(new JScrollPane(table));
            window.pack();
            // Centres the card window over the band.
            window.setLocationRelativeTo(this);
            window.setVisible(true);
        } catch (CardException e) {
            // Shows the localized text from readCard, such as the no-card message, or the message
            // of an exception thrown by connect or transmit.
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    /** Reads the card in the first reader that holds one. */
    static CardTableModel readCard() throws CardException {
        ResourceBundle labels = ResourceBundle.getBundle(BUNDLE);
        List<CardTerminal> readers = TerminalFactory.getDefault().terminals().list(CardTerminals.State.CARD_PRESENT);
        if (readers.isEmpty()) {
            throw new CardException(labels.getString("error.noCard"));
        }
        // The "*" asks for any protocol the card offers.
        Card card = readers.get(0).connect("*");
        try {
            CardTableModel model = new CardTableModel(labels);
            String[] identity = readFile(card.getBasicChannel(), IDENTITY_FILE, model, labels, "id.");
            readFile(card.getBasicChannel(), ADDRESS_FILE, model, labels, "address.");
            // A tag missing from the identity file leaves null in that slot, and string
            // concatenation writes it as the text "null".
            model.holder = identity[FIRST_NAMES] + " " + identity[NAME];
            return model;
        } finally {
            // Runs even when a read throws, and leaves the card without a reset.
            card.disconnect(false);
        }
    }

    /**
     * Reads the file at this path, adds a row for each of its TLV fields labelled as "prefix" +
     * tag, and returns the fields by tag.
     */
    private static String[] readFile(CardChannel channel, byte[] path, CardTableModel model, ResourceBundle labels, String prefix) throws CardException {
        // The path goes as command data, and check throws unless the answer is 0x9000.
        check(channel.transmit(new CommandAPDU(0x00, 0xA4, 0x08, 0x0C, path)));
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        int length = BLOCK;
        while (true) {
            // The offset so far is split into a high byte and a low byte; for example, offset 248
            // is sent as 0x00, 0xF8.
            ResponseAPDU response = channel.transmit(new CommandAPDU(0x00, 0xB0, content.size() >> 8, content.size() & 0xFF, length));
            if (response.getSW() == 0x6B00) {
                // at the end of the file
                break;
            }
            if (response.getSW1() == 0x6C) {
                // fewer bytes left than asked
                length = response.getSW2();
                // Retries at the same offset with the smaller length. In a 257-byte file, the
                // second read at 248 gets 0x6C09 and then asks for 9 bytes.
                continue;
            }
            check(response);
            content.writeBytes(response.getData());
            // A short block, including one shortened after 0x6C, ends the loop. A file of an exact
            // multiple of 248 bytes instead ends on 0x6B00.
            if (response.getNr() < BLOCK) {
                break;
            }
        }
        byte[] data = content.toByteArray();
        // Has one slot per unsigned tag value from 0 to 255, and a repeated tag keeps its last
        // value.
        String[] fields = new String[256];
        // Each field is a tag byte, a length byte from 0 to 255 and that many UTF-8 bytes. The
        // next field starts 2 + length further on, and the loop stops once no tag and length pair
        // fits.
        for (int i = 0; i + 1 < data.length; i += 2 + (data[i + 1] & 0xFF)) {
            String value = new String(data, i + 2, data[i + 1] & 0xFF, StandardCharsets.UTF_8);
            fields[data[i] & 0xFF] = value;
            // Every field is returned, but only tags with a label under this prefix become table
            // rows.
            if (labels.containsKey(prefix + data[i])) {
                model.addRow(new Object[] { labels.getString(prefix + data[i]), value });
            }
        }
        return fields;
    }

    private static void check(ResponseAPDU response) throws CardException {
        if (response.getSW() != 0x9000) {
            // Puts the status word into the bundle's pattern, which gives, for example, "The card
            // answered with status 6A82."
            throw new CardException(String.format(ResourceBundle.getBundle(BUNDLE).getString("error.status"), response.getSW()));
        }
    }

    /**
     * Has two localized columns and starts with no rows. readCard fills it and sets holder after
     * both files are read, and clear removes every row.
     */
    static class CardTableModel extends DefaultTableModel implements IClearable {

        /** The holder's first names and name. */
        String holder;

        CardTableModel(ResourceBundle labels) {
            super(new Object[] { labels.getString("column.field"), labels.getString("column.value") }, 0);
        }

        @Override
        public void clear() {
            setRowCount(0);
        }
    }
}
