// Stand-in for a card reader: a javax.smartcardio provider, type "Stub", of one reader whose card is
// the folder named by the property "stub.card", a file per card file named by its path in hex.

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Provider;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import javax.smartcardio.*;

public class CardReaderStub extends Provider {

    public CardReaderStub() {
        super("CardReaderStub", "1", "Card reader stand-in");
        put("TerminalFactory.Stub", Factory.class.getName());
    }

    static Path card() {
        return Path.of(System.getProperty("stub.card", ""));
    }

    public static class Factory extends TerminalFactorySpi {
        protected CardTerminals engineTerminals() {
            return new CardTerminals() {
                public List<CardTerminal> list(State state) {
                    boolean present = Files.isDirectory(card());
                    boolean listed = state == State.ALL || state == State.CARD_PRESENT && present || state == State.CARD_ABSENT && !present;
                    return listed ? List.of(READER) : List.of();
                }

                // Throws here, whereas a real CardTerminals implementation waits until a reader's
                // card state changes or the timeout passes.
                public boolean waitForChange(long timeout) { throw new UnsupportedOperationException(); }
            };
        }
    }

    static final CardTerminal READER = new CardTerminal() {
        public String getName() { return "Card reader stand-in"; }
        public boolean isCardPresent() { return Files.isDirectory(card()); }
        public Card connect(String protocol) throws CardException {
            if (!isCardPresent()) {
                throw new CardNotPresentException("No card");
            }
            return new StubCard();
        }

        public boolean waitForCardPresent(long timeout) { throw new UnsupportedOperationException(); }
        public boolean waitForCardAbsent(long timeout) { throw new UnsupportedOperationException(); }
    };

    static class StubCard extends Card {
        final CardChannel channel = new CardChannel() {
            byte[] file;

            public ResponseAPDU transmit(CommandAPDU command) {
                if (command.getINS() == 0xA4) {
                    try {
                        file = Files.readAllBytes(card().resolve(HexFormat.of().withUpperCase().formatHex(command.getData())));
                        return status(0x9000);
                    } catch (IOException e) {
                        return status(0x6A82);
                    }
                }
                // READ BINARY
                int offset = command.getP1() << 8 | command.getP2();
                int left = file.length - offset;
                if (left <= 0 || command.getNe() > left) {
                    return status(left <= 0 ? 0x6B00 : 0x6C00 | left);
                }
                byte[] response = Arrays.copyOf(Arrays.copyOfRange(file, offset, offset + command.getNe()), command.getNe() + 2);
                response[command.getNe()] = (byte) 0x90;
                return new ResponseAPDU(response);
            }

            ResponseAPDU status(int sw) { return new ResponseAPDU(new byte[] { (byte) (sw >> 8), (byte) sw }); }
            public Card getCard() { return StubCard.this; }
            public int getChannelNumber() { return 0; }
            public int transmit(ByteBuffer command, ByteBuffer response) { throw new UnsupportedOperationException(); }
            public void close() { }
        };

        public CardChannel getBasicChannel() { return channel; }
        /**
         * Throws, whereas Card.getATR on a real card returns the answer-to-reset received at
         * connect.
         */
        public ATR getATR() { throw new UnsupportedOperationException(); }
        public String getProtocol() { return "T=0"; }
        public CardChannel openLogicalChannel() { throw new UnsupportedOperationException(); }
        public void beginExclusive() { }
        public void endExclusive() { }
        public byte[] transmitControlCommand(int code, byte[] command) { throw new UnsupportedOperationException(); }
        /**
         * Does nothing and ignores reset, whereas a real Card ends the connection and resets the
         * card when reset is true.
         */
        public void disconnect(boolean reset) { }
    }
}
