package app.chat.helpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Labels the month headers of the attachment grid, for example "March 2024".
 */
public class DateLabelFormatter {

    public String format(LocalDate date) {
        String label = date.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale.getDefault()));
        return label.isEmpty() ? label : Character.toUpperCase(label.charAt(0)) + label.substring(1);
    }
}
