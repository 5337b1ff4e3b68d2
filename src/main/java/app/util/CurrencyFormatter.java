/*
 * Formats an amount in the default locale's currency style for the given ISO 4217 code, with at
 * most two decimals and a plain fallback.
 */
package app.util;

import java.text.NumberFormat;
import java.util.Currency;

public abstract class CurrencyFormatter {

    public static String formatCurrency(String currency, double amount) {
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setMaximumFractionDigits(2);
            format.setCurrency(Currency.getInstance(currency));
            return format.format(amount);
        } catch (Exception e) {
            // Unknown or null codes make Currency.getInstance throw. For example, (12.5, "ABCD")
            // returns "12.5 ABCD".
            return amount + " " + currency; // Fallback
        }
    }

}
