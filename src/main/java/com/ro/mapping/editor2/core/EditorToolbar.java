/*
 * Implements a floating editor toolbar that the user moves by its drag handle. Moving rewrites its
 * FrameLayout margins and stores the handle's center in lastLocation, which is reapplied after
 * each size change. The key and joystick icons start drag-and-drop operations labeled with tag
 * strings. While any drag runs, the toolbar's drag listener swaps the tool row for a delete area;
 * callers can test that area with isInDeleteArea and highlight it with setCanBeDeleteState. Tool
 * clicks go to an EditorToolbarCallback, which must be set first. The toolbar's parent must be a
 * FrameLayout, because its layout params are cast to that type.
 */
package com.ro.mapping.editor2.core;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.ResId;
import app.res.ResLayout;
import util.ScreenUtils;

public class EditorToolbar extends FrameLayout implements
        View.OnClickListener, View.OnDragListener, View.OnTouchListener {

    public interface EditorToolbarCallback {
        void onSave();
        void onEdit();
        void onSettings();
        void onCloud();
        void onClean();
    }

    private ImageView dragHandle;
    private LinearLayout toolsLayout;
    private LinearLayout deleteLayout;
    private TextView titleView;

    private ImageView editButton;
    private ImageView saveButton;
    private ImageView settingsButton;
    private ImageView cloudButton;
    private ImageView keyButton;
    private ImageView leftJoystickButton;
    private ImageView rightJoystickButton;
    private ImageView cleanButton;

    private EditorToolbarCallback callback;
    /**
     * Raw screen coordinates of the previous drag-handle event, used to compute the movement since
     * then.
     */
    private final PointF touchOffset = new PointF();
    /**
     * Handle-center position in the format of getLocation and setLocation; (-1, -1) means nothing
     * is stored yet.
     */
    private final Point lastLocation = new Point(-1, -1);

    public EditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResLayout.widget_editor_toolbar, this);

        dragHandle = findViewById(ResId.ivDrag);
        toolsLayout = findViewById(ResId.llTools);
        titleView = findViewById(ResId.tvTitle);

        editButton = findViewById(ResId.ivEdit);
        saveButton = findViewById(ResId.ivSave);
        settingsButton = findViewById(ResId.ivSettings);
        cloudButton = findViewById(ResId.ivCloud);
        keyButton = findViewById(ResId.toolbar_key);
        leftJoystickButton = findViewById(ResId.toolbar_left_joystick);
        rightJoystickButton = findViewById(ResId.toolbar_right_joystick);
        cleanButton = findViewById(ResId.toolbar_clean);

        deleteLayout = findViewById(ResId.llDelete);

        dragHandle.setOnTouchListener(this);
        keyButton.setOnTouchListener(this);
        leftJoystickButton.setOnTouchListener(this);
        rightJoystickButton.setOnTouchListener(this);

        cleanButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        cloudButton.setOnClickListener(this);
        this.setOnDragListener(this);
    }

    private void restoreLocation() {
        if (lastLocation.x != -1 && lastLocation.y != -1) {
            setLocation(lastLocation);
        }
    }

    /**
     * Places the handle's center under the finger. With a handle 60 wide at x 400 inside the
     * toolbar, rawX 1000 gives leftMargin 1000 - 30 - 400 = 570, so the handle spans 970 to 1030.
     * Bounds use the real display size, which includes system bars.
     */
    private void moveToPosition(int rawX, int rawY) {
        WindowManager windowManager = getContext().getSystemService(WindowManager.class);
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);

        int maxWidth = realSize.x;
        int maxHeight = realSize.y;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Moves horizontally only while the touch stays inside the screen minus the handle width
        // and right of the handle; otherwise the old margin is kept.
        if (rawX < maxWidth - dragHandle.getMeasuredWidth() && rawX > dragHandle.getX() + dragHandle.getMeasuredWidth()) {
            layoutParams.leftMargin = rawX - dragHandle.getMeasuredWidth() / 2 - (int) dragHandle.getX();
        }
        // The lower bound keeps the whole toolbar height above the bottom edge; touches beyond
        // either bound keep the old top margin.
        if (rawY < maxHeight - getMeasuredHeight() && rawY > dragHandle.getY() + dragHandle.getMeasuredHeight()) {
            layoutParams.topMargin = rawY - dragHandle.getMeasuredHeight() / 2 - (int) dragHandle.getY();
        }
        // START gravity makes the margins count from the parent's left edge rather than from any
        // earlier centering.
        layoutParams.gravity = Gravity.START;
        requestLayout();
    }

    /**
     * Same as moveToPosition, except the touch must lie right of the toolbar's full width instead
     * of right of the handle's right edge.
     */
    private void moveToPositionRotated(int rawX, int rawY) {
        WindowManager windowManager = getContext().getSystemService(WindowManager.class);
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);

        int maxWidth = realSize.x;
        int maxHeight = realSize.y;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        if (rawX < maxWidth - dragHandle.getMeasuredWidth() && rawX > getMeasuredWidth()) {
            layoutParams.leftMargin = rawX - dragHandle.getMeasuredWidth() / 2 - (int) dragHandle.getX();
        }
        if (rawY < maxHeight - getMeasuredHeight() && rawY > dragHandle.getY() + dragHandle.getMeasuredHeight()) {
            layoutParams.topMargin = rawY - dragHandle.getMeasuredHeight() / 2 - (int) dragHandle.getY();
        }
        layoutParams.gravity = Gravity.START;
        requestLayout();
    }

    private void startDragWithTag(View view, String tag) {
        // The tag serves as both the clip label and the plain-text item, so a drop target can tell
        // which tool was dragged.
        ClipData.Item dragItem = new ClipData.Item(tag);
        String[] clipDescription = { ClipDescription.MIMETYPE_TEXT_PLAIN };
        ClipData dragData = new ClipData(tag, clipDescription, dragItem);

        view.startDragAndDrop(
                dragData,
                new DragShadowBuilder(view),
                null,
                0);
    }

    //------------------------------------------------------------------------
    // Public
    //------------------------------------------------------------------------
    public boolean isInDeleteArea(Point rawPoint) {
        // Before initViews runs, there is no delete area yet, so no point counts as inside it.
        if (deleteLayout == null) return false;
        int[] screenLocation = new int[2];
        deleteLayout.getLocationOnScreen(screenLocation);
        Rect area = new Rect(
                screenLocation[0],
                screenLocation[1],
                screenLocation[0] + deleteLayout.getMeasuredWidth(),
                screenLocation[1] + deleteLayout.getMeasuredHeight());
        return area.contains(rawPoint.x, rawPoint.y);
    }

    public String getConfigTitle() {
        return titleView.getText().toString();
    }

    /**
     * Returns the handle's center, with x measured from the toolbar's right edge. For a toolbar
     * 500 wide at left 100 with a 60-wide handle, this gives 600 - 30 = 570, which setLocation
     * turns back into left 100.
     */
    public Point getLocation() {
        return new Point(
                getRight() - dragHandle.getMeasuredWidth() / 2,
                getTop() + dragHandle.getMeasuredHeight() / 2);
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            callback.onSave();
        } else if (v == cleanButton) {
            callback.onClean();
        } else if (v == editButton) {
            callback.onEdit();
        } else if (v == settingsButton) {
            callback.onSettings();
        } else if (v == cloudButton) {
            callback.onCloud();
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        Log.d("EditorToolbar", "currentTest-EditorToolbar onDrag: ");
        switch (event.getAction()) {
            // Returning true for DRAG_STARTED keeps this view receiving the rest of the drag's
            // events, including DRAG_ENDED, for drags started by any of the tool icons.
            case DragEvent.ACTION_DRAG_STARTED:
                setDeleteMode(true);
                break;
            case DragEvent.ACTION_DRAG_ENDED:       // Drag ended
                setDeleteMode(false);
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so that setLocation runs after the current layout pass, once the measured sizes
        // it relies on are valid.
        post(this::restoreLocation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v == dragHandle) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                // Movement since the previous event. Because touchOffset is also set on
                // ACTION_DOWN, the first move is measured from the press point.
                float dx = event.getRawX() - touchOffset.x;
                float dy = event.getRawY() - touchOffset.y;

                Point panelPoint = getLocation();
                panelPoint.offset((int) dx, (int) dy);
                lastLocation.set(panelPoint.x, panelPoint.y);

                // The rotated variant differs only in its horizontal lower bound.
                if (ScreenUtils.isRotated()) {
                    moveToPositionRotated((int) event.getRawX(), (int) event.getRawY());
                } else {
                    moveToPosition((int) event.getRawX(), (int) event.getRawY());
                }
            }
            // Saved for every action, so the next event's delta is always relative to the latest
            // position.
            touchOffset.set(event.getRawX(), event.getRawY());
        } else if (v == keyButton) {
            // The drag starts on press, so each press of an icon starts exactly one drag.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startDragWithTag(keyButton, "toolbarKey");
            }
        } else if (v == leftJoystickButton) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startDragWithTag(leftJoystickButton, "toolbarLeftJoystick");
            }
        } else if (v == rightJoystickButton) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startDragWithTag(rightJoystickButton, "toolbarRightJoystick");
            }
        }
        // Consuming every touch on these views means they never produce click events.
        return true;
    }

    public void setCanBeDeleteState(boolean value) {
        deleteLayout.setSelected(value);
    }

    public void setConfigTitle(String title) {
        titleView.setText(title);
        titleView.requestLayout();
    }

    /**
     * The tool row and the delete area are never shown at the same time.
     */
    public void setDeleteMode(boolean value) {
        toolsLayout.setVisibility(value ? View.GONE : View.VISIBLE);
        deleteLayout.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void setEditorToolbarCallback(EditorToolbarCallback callback) {
        this.callback = callback;
    }

    public void setLocation(Point location) {
        lastLocation.set(location.x, location.y);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Inverse of getLocation: the left edge is the handle center plus half the handle width,
        // minus the toolbar width.
        int startLeftMargin = location.x + dragHandle.getMeasuredWidth() / 2 - getMeasuredWidth();
        if (startLeftMargin < 0) {
            // Center horizontally when the toolbar would start off screen
            WindowManager windowManager = getContext().getSystemService(WindowManager.class);
            Display display = windowManager.getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);
            // For example, on a 1080-wide display, a 500-wide toolbar gets leftMargin 290.
            layoutParams.leftMargin = realSize.x / 2 - getMeasuredWidth() / 2;
        } else {
            layoutParams.leftMargin = startLeftMargin;
        }
        // The top edge sits half a handle height above the stored center point.
        layoutParams.topMargin = location.y - dragHandle.getMeasuredHeight() / 2;
        layoutParams.gravity = Gravity.START;
        requestLayout();
    }

}
