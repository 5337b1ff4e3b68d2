package location;

import app.chat.helpers.DateLabelFormatter;

import javax.inject.Provider;

/**
 * Supplies the DateLabelFormatter that labels the attachment list by month; each get() builds a
 * new one.
 */
public final class LocationHelperFactory implements Provider<DateLabelFormatter> {

    public static LocationHelperFactory create() {
        return new LocationHelperFactory();
    }

    @Override
    public DateLabelFormatter get() {
        return new DateLabelFormatter();
    }
}
