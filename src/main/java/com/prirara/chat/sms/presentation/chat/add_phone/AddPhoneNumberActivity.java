/*
 * Shows a country-code picker and a number field, and formats the typed number for the chosen
 * country. On success it stores the number against the current SIM serial and closes; on failure
 * the screen stays open and a toast is shown. Callers may set a shared card colour through the
 * static setter before starting the activity, because onCreate reads it once while building the
 * view. The secondary button runs the save path and the primary button closes without saving.
 */
package com.prirara.chat.sms.presentation.chat.add_phone;

import app.messaging.SharedPreferenceManagerBase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.prirara.chat.sms.R;

import app.core.StringUtils;
import ui.binding.CountryCodeDialogBinding;

public class AddPhoneNumberActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Static, so every instance shares it; its default of 0 equals Color.TRANSPARENT, so the card
     * keeps its layout colour until the setter is called.
     */
    private static int cardBackgroundColor;
    private CountryCodeDialogBinding binding;

    public static Intent createIntent(Context context) {
        return new Intent(context, AddPhoneNumberActivity.class);
    }

    public AddPhoneNumberActivity() {
    }

    private void onSaveClicked(View view) {
        submitPhoneNumber();
    }

    private void onCancelClicked(View view) {
        finish();
    }

    /**
     * Writes version status 1, then passes the SIM serial from getSimSerial and the phone value to
     * setPhoneOrValue, then calls verifyCdmaSim with false.
     */
    private void savePhoneNumber(String phone) {
        SharedPreferenceManagerBase.getInstance(this).setVersionStatus(1);
        String simSerial = StringUtils.getSimSerial(this);
        SharedPreferenceManagerBase.getInstance(this).setPhoneOrValue(simSerial, phone);
        StringUtils.verifyCdmaSim(getApplicationContext(), false);
    }

    private void submitPhoneNumber() {

        String selectedCountry = binding.countryCodePicker.getSelectedCountryNameCode();

        String number = binding.inputField.getText().toString();

        String formattedValue = StringUtils.parsePhoneNumber(selectedCountry, number);

        // A null from parsePhoneNumber is the only failure signal checked here; any non-null value
        // is saved as it stands.
        if (formattedValue != null) {
            StringUtils.runOnMainOrSelf(() -> savePhoneNumber(formattedValue));
            finish();
        } else {
            Toast toast = Toast.makeText(this,
                    R.string.invalid_cdama_sim,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 100);
            // Any exception from show() is swallowed, so a failing toast leaves the activity open
            // instead of propagating.
            try {
                toast.show();
            } catch (Exception ignored) {
            }
        }
    }



    public static void setCardBackgroundColor(int color) {
        cardBackgroundColor = color;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids suppress the exit transition; the call follows super.finish() so it
        // applies to this close.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);

        binding = CountryCodeDialogBinding.inflate(getLayoutInflater());

        // Applied before setContentView; a colour set to exactly transparent (0) cannot be forced
        // onto the card this way.
        if(cardBackgroundColor != Color.TRANSPARENT) {
            binding.cardView.setCardBackgroundColor(cardBackgroundColor);
        }

        setContentView(binding.getRoot());

        binding.secondaryButton.setOnClickListener(this::onSaveClicked);
        binding.primaryButton.setOnClickListener(this::onCancelClicked);
    }



}
