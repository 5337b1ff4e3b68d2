// Small replacement for the country code picker library (com.rilixtech, not served): a text view
// that shows the selected country's region code and calling code ("US +1"), read from
// libphonenumber. It starts on the device's country.
package com.rilixtech;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class CountryCodePicker extends AppCompatTextView {
    private String selectedNameCode;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String country = Locale.getDefault().getCountry();
        select(country.isEmpty() ? "US" : country);
    }

    public void setDefaultCountryUsingNameCode(String nameCode) {
        select(nameCode.toUpperCase(Locale.ROOT));
    }

    public String getSelectedCountryNameCode() {
        return selectedNameCode;
    }

    private void select(String nameCode) {
        selectedNameCode = nameCode;
        int callingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(nameCode);
        setText(callingCode == 0 ? nameCode : nameCode + " +" + callingCode);
    }
}
