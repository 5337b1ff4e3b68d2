package core.broadcast;

import java.util.ArrayList;
import java.util.List;

/**
 * One outgoing message as MessageSender takes it: the text, the recipients (one number, or several
 * separated by spaces), the media parts of an MMS and the delay before it goes out. The sender
 * sets the time at which it handed the message to the radio.
 */
public class MessageBody {

    private String text;
    private final String address;
    private final List<MmsPdu.Part> parts = new ArrayList<>();
    private int delay;
    private long timestamp;

    public MessageBody(String text, String address) {
        this.text = text;
        this.address = address;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The recipients, in the order given; empty entries are dropped.
     */
    public List<String> getAddresses() {
        List<String> addresses = new ArrayList<>();
        if (address != null) {
            for (String item : address.split("[ ,;]+")) {
                if (!item.trim().isEmpty()) {
                    addresses.add(item.trim());
                }
            }
        }
        return addresses;
    }

    /**
     * Adds a media part; bytes may be null when the media could not be encoded.
     */
    public void addPart(byte[] bytes, String mimeType, String contentId) {
        parts.add(new MmsPdu.Part(mimeType, contentId, contentId, bytes));
    }

    public List<MmsPdu.Part> getParts() {
        return parts;
    }

    /**
     * Milliseconds to wait before the message is handed to the radio.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * When the message was (or will be, after its delay) handed to the radio; 0 before sending.
     */
    public long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
