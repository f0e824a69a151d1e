package com.ro.mapping.editor2.core;

import android.content.Context;
import android.util.AttributeSet;

import app.res.ResDrawable;
import util.ScreenUtils;

import com.ro.mapping.base.config.KeyConfig;

/**
 * A key button of the editor, labelled with its input id. Dropped from the toolbar it has no
 * config until a gamepad key is bound to it.
 */
public class KeyConfigView extends DraggableButtonView {

    public KeyConfigView(Context context) {
        super(context);
    }

    public KeyConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundResource(ResDrawable.bg_selector_config_button);
    }

    @Override
    public int getViewSize() {
        // A 48 dp square. GamepadConfigLayout centres the view by this size.
        return ScreenUtils.dpToPx(48);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getViewSize();
        // Ignores the parent's measure specs, so the button keeps this size whatever its text.
        setMeasuredDimension(size, size);
    }

    public void setKeyConfig(KeyConfig config) {
        setInputConfig(config);
        // Labelled with the input id, for example "A".
        setText(config.name);
    }

    @Override
    public KeyConfig getInputConfig() {
        // Null for a key dropped from the toolbar until setKeyConfig is called.
        return (KeyConfig) super.getInputConfig();
    }
}
