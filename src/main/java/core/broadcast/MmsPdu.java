/*
 * composeSendReq writes an M-Send.req in one pass: the fixed header fields, Content-Type last,
 * then the multipart body. It uses the static helpers for text strings, value lengths and
 * uintvars. parse wraps the bytes in an instance whose single cursor pos every read helper
 * advances. readHeaders fills the public fields until it meets Content-Type, and readBody then
 * fills parts from the rest. Fields the reader does not know are passed over by skipValue, which
 * needs only each value's leading byte to find its end.
 */
package core.broadcast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The binary form of an MMS (OMA MMS encapsulation, WSP encoding) for what the app sends and
 * receives: it writes an M-Send.req and reads an M-Notification.ind or an M-Retrieve.conf. Only
 * the header fields and part headers the app uses are read; the others are skipped.
 */
public final class MmsPdu {

    /**
     * Message-Type values as they appear in messageType. MessageSender also stores SEND_REQ as the
     * type of the rows it inserts.
     */
    public static final int MESSAGE_TYPE_SEND_REQ = 0x80;
    public static final int MESSAGE_TYPE_NOTIFICATION_IND = 0x82;
    public static final int MESSAGE_TYPE_RETRIEVE_CONF = 0x84;

    // Header field numbers (the encoded octet has the high bit set)
    private static final int CC = 0x02;
    private static final int CONTENT_LOCATION = 0x03;
    private static final int CONTENT_TYPE = 0x04;
    private static final int DATE = 0x05;
    private static final int DELIVERY_REPORT = 0x06;
    private static final int FROM = 0x09;
    private static final int MESSAGE_ID = 0x0B;
    private static final int MESSAGE_TYPE = 0x0C;
    private static final int MMS_VERSION = 0x0D;
    private static final int MESSAGE_SIZE = 0x0E;
    private static final int SUBJECT = 0x16;
    private static final int TO = 0x17;
    private static final int TRANSACTION_ID = 0x18;

    // Part header and content type parameter numbers
    private static final int PART_CONTENT_LOCATION = 0x0E;
    private static final int PART_CONTENT_ID = 0x40;
    private static final int PARAM_CHARSET = 0x01;
    private static final int PARAM_NAME = 0x05;
    private static final int PARAM_NAME_V14 = 0x17;

    private static final int CHARSET_UTF8 = 106;
    private static final String MULTIPART_MIXED = "application/vnd.wap.multipart.mixed";

    /**
     * One part of the message body.
     */
    public static final class Part {
        /**
         * name is written both as the content type's name parameter and as Content-Location. On
         * reading, the name parameter wins over Content-Location.
         */
        public String contentType;
        public String name;
        /**
         * Kept without angle brackets: the writer adds them and the reader strips them.
         */
        public String contentId;
        /**
         * Stays UTF-8 unless a parsed charset parameter replaces it.
         */
        public int charset = CHARSET_UTF8;
        /**
         * May be null when writing; it is then sent as an empty body.
         */
        public byte[] data;

        public Part() {
        }

        public Part(String contentType, String name, String contentId, byte[] data) {
            this.contentType = contentType;
            this.name = name;
            this.contentId = contentId;
            this.data = data;
        }

        public boolean isText() {
            // Only text/plain counts as text; text/x-vCard and other text types are handled as
            // media.
            return contentType != null && contentType.startsWith("text/plain");
        }

        public String getText() {
            return data == null ? "" : new String(data, charsetOf(charset));
        }
    }

    /**
     * -1 until a Message-Type field is read.
     */
    public int messageType = -1;
    public String transactionId;
    public String contentLocation;
    public String messageId;
    public String from;
    public String subject;
    /**
     * Holds To and Cc addresses alike, each with any /TYPE= suffix cut off.
     */
    public final List<String> to = new ArrayList<>();
    /** Seconds since the epoch, 0 when absent. */
    public long date;
    public long messageSize;
    public String contentType;
    public final List<Part> parts = new ArrayList<>();

    private final byte[] data;
    /**
     * The read cursor shared by every read helper; each helper leaves it just past what it read.
     */
    private int pos;

    private MmsPdu(byte[] data) {
        this.data = data;
    }

    /**
     * Reads the headers and, for a message with a body, its parts. Throws on a truncated PDU.
     */
    public static MmsPdu parse(byte[] pdu) {
        MmsPdu result = new MmsPdu(pdu);
        result.readHeaders();
        return result;
    }

    /**
     * An M-Send.req to the recipients, its From left for the network to insert.
     */
    public static byte[] composeSendReq(List<String> recipients, String subject, List<Part> parts,
                                        String transactionId, boolean deliveryReport) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Message-Type, Transaction-ID and MMS-Version come first and in this order, as the MMS
        // encapsulation requires.
        out.write(0x80 | MESSAGE_TYPE);
        out.write(MESSAGE_TYPE_SEND_REQ);
        out.write(0x80 | TRANSACTION_ID);
        writeText(out, transactionId);
        out.write(0x80 | MMS_VERSION);
        out.write(0x92); // 1.2
        out.write(0x80 | FROM);
        // From is a value length of 1 followed by the single token byte.
        out.write(1);
        out.write(0x81); // insert-address token
        for (String recipient : recipients) {
            out.write(0x80 | TO);
            // Phone numbers get the /TYPE=PLMN suffix; anything with @ goes out as is.
            // stripAddressType removes the suffix when reading.
            writeText(out, recipient.contains("@") ? recipient : recipient + "/TYPE=PLMN");
        }
        if (subject != null && !subject.isEmpty()) {
            out.write(0x80 | SUBJECT);
            writeEncodedString(out, subject);
        }
        out.write(0x80 | DELIVERY_REPORT);
        // 0x80 asks for a delivery report, 0x81 does not.
        out.write(deliveryReport ? 0x80 : 0x81);
        // Content-Type must be the last header: the reader treats it as the end of the headers and
        // reads the body straight after it.
        out.write(0x80 | CONTENT_TYPE);
        writeText(out, MULTIPART_MIXED);

        // The body starts with the part count. Each part then has its header length and data
        // length as uintvars, followed by its headers and its data.
        writeUintvar(out, parts.size());
        for (Part part : parts) {
            // Two side buffers are needed because the content type and the whole header block are
            // each preceded by their length, which is known only once they are written.
            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            ByteArrayOutputStream type = new ByteArrayOutputStream();
            writeText(type, part.contentType);
            if (part.isText()) {
                type.write(0x80 | PARAM_CHARSET);
                // Only text parts get the charset parameter, as 0x80|106, the short-integer form
                // of UTF-8.
                type.write(0x80 | CHARSET_UTF8);
            }
            if (part.name != null) {
                type.write(0x80 | PARAM_NAME);
                writeText(type, part.name);
            }
            // Example: type "image/jpeg" with name "a.jpg" takes 11 + 7 = 18 bytes, so one length
            // byte 18 goes before it.
            writeValueLength(headers, type.size());
            headers.write(type.toByteArray(), 0, type.size());
            if (part.name != null) {
                headers.write(0x80 | PART_CONTENT_LOCATION);
                writeText(headers, part.name);
            }
            if (part.contentId != null) {
                headers.write(0x80 | PART_CONTENT_ID);
                // The Content-ID value is a quoted string, with a '"' byte before the text;
                // readText skips that byte again.
                headers.write('"');
                writeText(headers, "<" + part.contentId + ">");
            }
            byte[] body = part.data == null ? new byte[0] : part.data;
            writeUintvar(out, headers.size());
            writeUintvar(out, body.length);
            out.write(headers.toByteArray(), 0, headers.size());
            out.write(body, 0, body.length);
        }
        return out.toByteArray();
    }

    // ---- reading ----

    private void readHeaders() {
        // Headers are read until the data ends or until Content-Type hands over to the body.
        while (pos < data.length) {
            int b = data[pos] & 0xFF;
            if (b < 0x80) {
                // an application header: name and value as text
                readText();
                readText();
                continue;
            }
            pos++;
            // The field number is the octet without its high bit, so DATE 0x05 arrives as 0x85.
            switch (b & 0x7F) {
                case MESSAGE_TYPE:
                    messageType = data[pos++] & 0xFF;
                    break;
                case TRANSACTION_ID:
                    transactionId = readText();
                    break;
                case CONTENT_LOCATION:
                    contentLocation = readText();
                    break;
                case MESSAGE_ID:
                    messageId = readText();
                    break;
                case DATE:
                    date = readLongInteger();
                    break;
                case MESSAGE_SIZE:
                    messageSize = readLongInteger();
                    break;
                case FROM:
                    from = readFrom();
                    break;
                case TO:
                case CC:
                    to.add(stripAddressType(readEncodedString()));
                    break;
                case SUBJECT:
                    subject = readEncodedString();
                    break;
                case CONTENT_TYPE:
                    Part type = new Part();
                    readContentType(type);
                    contentType = type.contentType;
                    readBody();
                    return;
                default:
                    skipValue();
            }
        }
    }

    private void readBody() {
        if (contentType != null && contentType.contains("multipart")) {
            int count = (int) readUintvar();
            for (int i = 0; i < count; i++) {
                int headersLength = (int) readUintvar();
                int dataLength = (int) readUintvar();
                // headersEnd is fixed before the headers are read, and pos is set back to it
                // afterwards, so a misjudged header does not shift where the part's data starts.
                int headersEnd = pos + headersLength;
                Part part = new Part();
                readContentType(part);
                while (pos < headersEnd) {
                    int b = data[pos] & 0xFF;
                    if (b >= 0x80) {
                        pos++;
                        if ((b & 0x7F) == PART_CONTENT_LOCATION) {
                            String location = readText();
                            // Content-Location fills name only when the content type gave no name
                            // parameter.
                            if (part.name == null) {
                                part.name = location;
                            }
                        } else if ((b & 0x7F) == PART_CONTENT_ID) {
                            // Angle brackets are stripped so that contentId matches the form Part
                            // holds when writing.
                            part.contentId = readText().replace("<", "").replace(">", "");
                        } else {
                            skipValue();
                        }
                    } else {
                        // A byte below 0x80 starts an application header, read as a name text and
                        // a value text.
                        readText();
                        readText();
                    }
                }
                pos = headersEnd;
                part.data = copy(pos, dataLength);
                pos += dataLength;
                parts.add(part);
            }
        } else if (pos < data.length) {
            // A body that is not multipart becomes one part holding all remaining bytes, with the
            // message's content type.
            Part part = new Part(contentType, null, null, copy(pos, data.length - pos));
            parts.add(part);
            pos = data.length;
        }
    }

    private void readContentType(Part part) {
        // There are three forms. A high-bit octet is a well-known type number. An octet from 32 up
        // starts a type name as text. A lower octet starts a value length that wraps a type and
        // its parameters.
        int b = data[pos] & 0xFF;
        if (b >= 0x80) {
            pos++;
            part.contentType = wellKnownType(b & 0x7F);
            return;
        }
        if (b >= 32) {
            part.contentType = readText();
            return;
        }
        int end = readValueLength();
        // end marks where the parameters stop; setting pos to end after the loop skips anything
        // left unread.
        end += pos;
        if ((data[pos] & 0xFF) >= 0x80) {
            part.contentType = wellKnownType(data[pos++] & 0x7F);
        } else {
            part.contentType = readText();
        }
        while (pos < end) {
            int param = data[pos] & 0xFF;
            if (param >= 0x80) {
                pos++;
                int number = param & 0x7F;
                if (number == PARAM_CHARSET) {
                    part.charset = (int) readInteger();
                } else if (number == PARAM_NAME || number == PARAM_NAME_V14) {
                    part.name = readText();
                } else {
                    skipValue();
                }
            } else {
                readText();
                skipValue();
            }
        }
        pos = end;
    }

    private String readFrom() {
        int end = readValueLength();
        end += pos;
        String address = null;
        // 0x80 marks an address as present; any other token leaves the address null. pos = end
        // skips the rest either way.
        if ((data[pos] & 0xFF) == 0x80) {
            pos++;
            address = stripAddressType(readEncodedString());
        }
        pos = end;
        return address;
    }

    private String readEncodedString() {
        int b = data[pos] & 0xFF;
        if (b > 31) {
            return readText();
        }
        int end = readValueLength();
        end += pos;
        // An encoded string is a value length, a charset integer, then the text. The text stops at
        // a NUL or at the value's end.
        int charset = (int) readInteger();
        int start = pos;
        // A 0x7F quote byte before the text is skipped.
        if ((data[pos] & 0xFF) == 0x7F) {
            start++;
        }
        int nul = start;
        while (nul < end && data[nul] != 0) {
            nul++;
        }
        String text = new String(data, start, nul - start, charsetOf(charset));
        pos = end;
        return text;
    }

    private String readText() {
        // A leading 0x7F quote or '"' is skipped. The text runs to the next NUL, which is
        // consumed.
        if ((data[pos] & 0xFF) == 0x7F || data[pos] == '"') {
            pos++;
        }
        int start = pos;
        while (data[pos] != 0) {
            pos++;
        }
        String text = new String(data, start, pos - start, StandardCharsets.UTF_8);
        pos++;
        return text;
    }

    private long readInteger() {
        int b = data[pos] & 0xFF;
        // Example: 0xEA is a short integer, 0xEA & 0x7F = 106. The bytes 0x02 0x01 0x00 are a long
        // integer, 256.
        if (b >= 0x80) {
            pos++;
            return b & 0x7F;
        }
        return readLongInteger();
    }

    private long readLongInteger() {
        // The first byte counts the value bytes that follow, most significant first.
        int length = data[pos++] & 0xFF;
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[pos++] & 0xFF);
        }
        return value;
    }

    private int readValueLength() {
        int b = data[pos++] & 0xFF;
        // 0 to 30 are the length itself; 31 is followed by a uintvar that holds the length.
        return b < 31 ? b : (int) readUintvar();
    }

    private long readUintvar() {
        long value = 0;
        int b;
        // Each byte gives 7 bits, most significant first, and a set high bit means another byte
        // follows. Example: 0x82 0x2C is 2·128 + 44 = 300.
        do {
            b = data[pos++] & 0xFF;
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    private void skipValue() {
        int b = data[pos] & 0xFF;
        // A value is passed over by its first byte: up to 31 it is a length-prefixed value, from
        // 32 to 127 a NUL-ended text, and from 128 a single-octet short value.
        if (b <= 31) {
            int length = readValueLength();
            pos += length;
        } else if (b < 0x80) {
            readText();
        } else {
            pos++;
        }
    }

    private byte[] copy(int from, int length) {
        byte[] bytes = new byte[length];
        // arraycopy throws when the PDU holds fewer bytes than the stated length.
        System.arraycopy(data, from, bytes, 0, length);
        return bytes;
    }

    private static String stripAddressType(String address) {
        // Example: "12345/TYPE=PLMN" becomes "12345"; null stays null.
        int slash = address == null ? -1 : address.indexOf("/TYPE=");
        return slash >= 0 ? address.substring(0, slash) : address;
    }

    private static String wellKnownType(int number) {
        switch (number) {
            case 0x03:
                return "text/plain";
            case 0x06:
                return "text/x-vCalendar";
            case 0x07:
                return "text/x-vCard";
            case 0x1D:
                return "image/gif";
            case 0x1E:
                return "image/jpeg";
            case 0x20:
                return "image/png";
            case 0x21:
                return "image/vnd.wap.wbmp";
            case 0x23:
                return MULTIPART_MIXED;
            case 0x26:
                return "application/vnd.wap.multipart.alternative";
            case 0x33:
                return "application/vnd.wap.multipart.related";
            default:
                // Unknown type numbers fall back to application/octet-stream.
                return "application/octet-stream";
        }
    }

    private static Charset charsetOf(int charset) {
        // Maps the charset numbers the reader may meet to a Charset; any other number decodes as
        // UTF-8.
        switch (charset) {
            case 3:
                return StandardCharsets.US_ASCII;
            case 4:
                return StandardCharsets.ISO_8859_1;
            case 1015:
                return StandardCharsets.UTF_16;
            default:
                return StandardCharsets.UTF_8;
        }
    }

    // ---- writing ----

    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // A first byte of 0x80 or more would be read as a short integer, so a 0x7F quote goes
        // before it. Only non-ASCII text starts that way.
        if (bytes.length > 0 && (bytes[0] & 0xFF) >= 0x80) {
            out.write(0x7F);
        }
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    private static void writeEncodedString(ByteArrayOutputStream out, String text) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        // Written as a value length, UTF-8 as a short integer, then the text: the layout
        // readEncodedString reads.
        value.write(0x80 | CHARSET_UTF8);
        writeText(value, text);
        writeValueLength(out, value.size());
        out.write(value.toByteArray(), 0, value.size());
    }

    private static void writeValueLength(ByteArrayOutputStream out, int length) {
        // Lengths under 31 fit in one byte; from 31 on, the byte 31 announces a uintvar. Example:
        // 40 is written as 31 then 40.
        if (length < 31) {
            out.write(length);
        } else {
            out.write(31);
            writeUintvar(out, length);
        }
    }

    private static void writeUintvar(ByteArrayOutputStream out, long value) {
        // groups counts the 7-bit groups the value needs, at least one, so 0 is written as a
        // single zero byte. 300 needs two groups and is written 0x82 0x2C.
        int groups = 1;
        while ((value >>> (7 * groups)) != 0) {
            groups++;
        }
        for (int i = groups - 1; i >= 0; i--) {
            int b = (int) ((value >>> (7 * i)) & 0x7F);
            out.write(i > 0 ? (b | 0x80) : b);
        }
    }
}
