package phone;

/**
 * Tells phone numbers from names.
 */
public final class PhoneNumberUtils2 {

    private PhoneNumberUtils2() {
    }

    /**
     * True for a number with its separators already removed: digits only, with an optional
     * leading "+", at least three digits (short codes) and at most fifteen (the E.164 limit).
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("\\+?\\d{3,15}");
    }
}
