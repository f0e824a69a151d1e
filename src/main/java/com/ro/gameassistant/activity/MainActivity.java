/*
 * Home screen with a settings button that opens a ProgressPopupView, whose slider writes straight
 * into AppSettings.alphaFloatingIcon.
 */
package com.ro.gameassistant.activity;

import app.overlay.ProgressPopupView;

import app.settings.AppSettings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ro.gameassistant.R;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.settings).setOnClickListener(this::showSettingsPanel);
    }

    private void showSettingsPanel(View anchor) {
        var dialog = new ProgressPopupView(this);
        dialog.setOnSeekBarChangeListener(MainActivity::applySliderValue);
        dialog.show();
    }

    /**
     * Stores every slider value, whether or not the user moved it.
     */
    private static void applySliderValue(int value, boolean fromUser) {
        AppSettings.alphaFloatingIcon.setValue(value);
    }

}
