/*
 * A settings panel with one tab per page, four pages held in a fixed array and shown through a
 * pager. setConfig hands the config to every page and opens the first page that accepts it. Save
 * asks only the page on screen to write its fields into the config, then notifies the listener;
 * both buttons hide the panel first. setConfig and setOnActionListener must be called before
 * either button is pressed.
 */
package com.ro.mapping.editor2.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.res.ResId;
import app.res.ResLayout;

import com.ro.mapping.base.config.InputConfig;
import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.base.config.KeyConfig;
import com.ro.mapping.editor2.subsettings.ClickModeSettings;
import com.ro.mapping.editor2.subsettings.MoveModeSettings;
import com.ro.mapping.editor2.subsettings.SettingsScrollView;
import com.ro.mapping.editor2.subsettings.ViewMapSettings;
import com.ro.mapping.editor2.subsettings.VirtualJoystickSettings;
import com.ro.mapping.editor2.widget.FixedViewPager;

/**
 * The per-button settings: a tab for each settings page, opened on the page that accepts the
 * config. Save writes the shown page's fields into the config, cancel leaves it; both close.
 */
public class InputConfigSettingsView extends FrameLayout implements View.OnClickListener {

    public interface SettingsListener {
        void onSave(InputConfig config);

        void onCancel();
    }

    /**
     * The four page instances are made once and reused; tab index, pager position and array index
     * all match.
     */
    private final SettingsScrollView[] pages;
    private final LinearLayout tabs;
    private final FixedViewPager pager;
    private final View saveButton;
    private SettingsListener listener;
    private InputConfig config;

    public InputConfigSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResLayout.widget_input_config_settings, this);
        tabs = findViewById(ResId.tlTabs);
        pager = findViewById(ResId.vpSettings);
        saveButton = findViewById(ResId.btnSave);
        saveButton.setOnClickListener(this);
        findViewById(ResId.btnCancel).setOnClickListener(this);

        // This order sets the tab order and which page opens when several accept a config.
        pages = new SettingsScrollView[]{new ClickModeSettings(context), new MoveModeSettings(context),
                new ViewMapSettings(context), new VirtualJoystickSettings(context)};
        for (int i = 0; i < pages.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(pages[i].getTitle());
            tab.setTextColor(Color.WHITE);
            tab.setGravity(Gravity.CENTER);
            // Padding is in pixels, 24 above and below.
            tab.setPadding(0, 24, 0, 24);
            final int index = i;
            tab.setOnClickListener(v -> showPage(index));
            // Zero width with weight 1 makes the tabs share the row equally.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The existing page instance is added rather than built anew, so a page keeps its
                // fields while it is off screen. destroyItem detaches it so it can be added again.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    private void showPage(int index) {
        // Switches without animation, then shows the chosen tab at full opacity and the others at
        // half.
        pager.setCurrentItem(index, false);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setAlpha(i == index ? 1f : 0.5f);
        }
    }

    private SettingsScrollView getCurrentPage() {
        return pages[pager.getCurrentItem()];
    }

    @Override
    public void onClick(View v) {
        // The panel hides before either action, so the listener runs with the panel already gone.
        setVisibility(GONE);
        if (v == saveButton) {
            // Only the page on screen applies its fields; edits made on other pages are dropped.
            if (config instanceof KeyConfig keyConfig) {
                getCurrentPage().applyToKeyConfig(keyConfig);
            } else {
                // A config that is not a KeyConfig is cast to JoystickConfig.
                getCurrentPage().applyToJoystickConfig((JoystickConfig) config);
            }
            // The listener is not null-checked, so setOnActionListener must have been called.
            listener.onSave(config);
        } else {
            listener.onCancel();
        }
    }

    public void setConfig(InputConfig config) {
        this.config = config;
        int shown = 0;
        // Walking from the last page to the first leaves the lowest accepting index in shown. If
        // pages 1 and 3 accept, page 1 opens; if none accept, page 0 opens.
        for (int i = pages.length - 1; i >= 0; i--) {
            if (config instanceof KeyConfig keyConfig) {
                // Every page receives the config, including pages that do not accept it.
                pages[i].setConfig(keyConfig);
            } else {
                pages[i].setConfig((JoystickConfig) config);
            }
            if (pages[i].acceptsConfig(config)) {
                shown = i;
            }
        }
        showPage(shown);
    }

    public void setOnActionListener(SettingsListener listener) {
        this.listener = listener;
    }
}
