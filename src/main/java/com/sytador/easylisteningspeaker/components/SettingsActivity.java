/*
 * Shows the settings screen and binds its one switch to App.settings, so it relies on App.onCreate
 * having set that static field before any activity starts.
 */
package com.sytador.easylisteningspeaker.components;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.sytador.easylisteningspeaker.App;
import com.sytador.easylisteningspeaker.R;

/**
 * Settings screen with the booster switch.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        SwitchCompat boosterSwitch = findViewById(R.id.switch_booster_enabled);
        // The switch starts from the stored value, which is on by default, and each toggle is
        // written back at once through setBoosterEnabled.
        boosterSwitch.setChecked(App.settings.isBoosterEnabled());
        boosterSwitch.setOnCheckedChangeListener((button, isChecked) -> App.settings.setBoosterEnabled(isChecked));
    }
}
