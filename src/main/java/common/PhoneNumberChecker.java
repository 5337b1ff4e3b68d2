package common;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Tells what kind of number a destination is, for the text shown when an SMS to it fails.
 */
public class PhoneNumberChecker {

    private final PhoneNumberUtil util;

    public PhoneNumberChecker(Context context) {
        this.util = PhoneNumberUtil.getInstance();
    }

    /**
     * The ordinal of the number's PhoneNumberUtil.PhoneNumberType in the given country (3 toll
     * free, 4 premium rate, ...); UNKNOWN's ordinal when the number cannot be parsed.
     */
    public int getNumberType(String number, String countryIso) {
        try {
            return util.getNumberType(util.parse(number, countryIso.toUpperCase(Locale.ROOT))).ordinal();
        } catch (NumberParseException e) {
            return PhoneNumberUtil.PhoneNumberType.UNKNOWN.ordinal();
        }
    }
}
