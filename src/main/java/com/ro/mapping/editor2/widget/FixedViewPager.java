/*
 * ViewPager subclass that overrides only touch interception, returning false so that touch
 * gestures are left to the child views of each page.
 */
package com.ro.mapping.editor2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FixedViewPager extends ViewPager {
    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Never intercepts touches, so pages cannot be swiped.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return false;
    }
}
