/*
 * Floating picker that lists the bundled config files in the app's assets whose package matches a
 * given app, and reports the user's choice through Callback. The host calls loadConfigsForPackage,
 * which reads and filters the assets on a worker thread and then installs a fresh
 * ConfigListAdapter. Tapping an item patches the gamepad with that config's id and reports the
 * config. The close button, a touch outside the centered panel, or a foreground app change all
 * report null instead. While attached, it holds a gamepad input listener and a foreground-app
 * receiver.
 */
package app.overlay;

import app.floating.FloatingLayoutProvider;

import app.callback.ServerCallback;

import util.AppNames;

import util.ScreenUtils;

import app.core.GamepadConfigManager;

import api.GamepadApi;

import gamepad.service.GamepadServiceManager;

import util.RomChecker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ro.gameassistant.R;
import com.ro.gameassistant.receiver.CurrentAppChangedReceiver;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.base.protocol.InputId;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ConfigPickerView extends FrameLayout
        implements FloatingLayoutProvider, View.OnClickListener,
        AdapterView.OnItemClickListener, CurrentAppChangedReceiver.ForegroundAppListener {
    private final CurrentAppChangedReceiver appChangeReceiver = new CurrentAppChangedReceiver(this);
    private View panel;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView loadingText;
    private TextView titleText;
    private TextView hintText;
    private Button closeButton;
    private Callback callback;
    private ServerCallback inputListener;

    public ConfigPickerView(@NonNull final Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Backdrop covering the whole window behind the panel. Touches on it are handled in
        // onTouchEvent.
        setBackgroundColor(Color.parseColor("#AA000000"));
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so it can be added with an explicit size: 70% of the screen
        // in each direction, centered. For example, 1920x1080 gives 1344x756.
        panel = inflater.inflate(R.layout.config_picker_view, this, false);
        Point screenSize = ScreenUtils.getScreenSize();
        final int width = (int) (0.7 * screenSize.x);
        final int height = (int) (0.7 * screenSize.y);
        addView(panel, new LayoutParams(width, height, Gravity.CENTER));
        // Looked up after addView, so findViewById can reach the panel's children.
        listView = findViewById(R.id.list_configs);
        progressBar = findViewById(R.id.progress_bar);
        loadingText = findViewById(R.id.text_loading);
        titleText = findViewById(R.id.text_title);
        hintText = findViewById(R.id.text_hint);
        closeButton = findViewById(R.id.button_close);

        if (RomChecker.isDarkMode()){
            titleText.setTextColor(Color.WHITE);
        }

        hintText.setText(R.string.text_picker_description);
        listView.setOnItemClickListener(this);
        // The list shows this view whenever its adapter is missing or has no items.
        listView.setEmptyView(findViewById(R.id.text_empty));
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onForegroundAppChanged() {
        // Goes through the close button, so the callback receives null.
        closeButton.performClick();
    }

    public void releaseInputListener() {
        if (inputListener != null) {
            GamepadServiceManager.getInstance().unregisterCallback(inputListener);
            inputListener = null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadConfigsForPackage(final String packageName) {
        new AsyncTask<Void, Void, List<GamepadConfig>>() {
            @Override
            protected List<GamepadConfig> doInBackground(Void... voids) {
                // Each file under assets/configs is parsed and kept only when its packageName
                // equals the requested package.
                final List<GamepadConfig> result = new ArrayList<>();
                final AssetManager assets = getContext().getAssets();
                // Any failure ends the scan, such as a missing configs listing (requireNonNull) or
                // a file that cannot be read. Configs matched before the failure are still
                // returned.
                try {
                    for (String f : Objects.requireNonNull(assets.list("configs"))) {
                        final GamepadConfig config = GamepadConfigManager.readConfig(assets.open("configs" + File.separator + f));
                        if (TextUtils.equals(config.packageName, packageName)) {
                            result.add(config);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            // A new adapter is made for each load. The list is never null here because
            // doInBackground returns its result list, which the adapter constructor requires.
            protected void onPostExecute(List<GamepadConfig> configs) {
                super.onPostExecute(configs);
                listView.setAdapter(new ConfigListAdapter(configs));
                progressBar.setVisibility(GONE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // With the adapter cleared, the list has no items to click during the reload.
                listView.setAdapter(null);
                progressBar.setVisibility(VISIBLE);
                loadingText.setVisibility(GONE);
            }
        }.execute();
    }

    @Override
    public WindowManager.LayoutParams getFloatingLayoutParams() {
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Full-screen, non-focusable window. FLAG_LAYOUT_NO_LIMITS lets its layout extend past the
        // screen bounds.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        return layoutParams;
    }

    @Override
    protected void onAttachedToWindow() {
        // The listener returns true for every event without acting on it.
        inputListener = new ServerCallback.Listener() {
            @Override
            public boolean onInputEvent(InputEvent ev) throws RemoteException {
                return true;
            }
        };
        // The home key and mouse button ids are left out of the ids passed to registerCallback,
        // and every other id in allIds is included.
        List<String> ids = new ArrayList<>(InputId.allIds);
        ids.remove("HOME");
        ids.remove("KBD_HOME");
        ids.remove("MOUSE_LEFT");
        ids.remove("MOUSE_MIDDLE");
        ids.remove("MOUSE_RIGHT");
        ids.remove("MOUSE_FORWARD");
        ids.remove("MOUSE_BACK");
        String[] rids = ids.toArray(new String[0]);
        GamepadServiceManager.getInstance().registerCallback(inputListener, rids);
        super.onAttachedToWindow();
        appChangeReceiver.register(getContext());
    }

    public void onClick(View v) {
        if (v == closeButton) {
            // null tells the host that nothing was picked.
            callback.onConfigPicked(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseInputListener();
        super.onDetachedFromWindow();
        appChangeReceiver.unregister(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ConfigListAdapter adapter = ((ConfigListAdapter) listView.getAdapter());
        // position indexes the current adapter's list, which was built by the last completed load.
        final GamepadConfig config = adapter.getItem(position);
        // The gamepad is patched with the picked config's id, with null as the second argument,
        // before the host is told.
        GamepadApi.patchGamepad(config.id, null);
        callback.onConfigPicked(config);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit-tests the raw screen point against the panel's on-screen bounds. For example, a
        // 1344x756 panel at (288,162) covers x from 288 up to 1632 and y from 162 up to 918.
        final int[] location = new int[2];
        panel.getLocationOnScreen(location);
        final Rect rect = new Rect(location[0], location[1], location[0] + panel.getMeasuredWidth(), location[1] + panel.getMeasuredHeight());
        // Touches inside the panel get default handling. Anything outside closes the picker and is
        // consumed.
        if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
            return super.onTouchEvent(event);
        }
        closeButton.performClick();
        return true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onConfigPicked(GamepadConfig config);
    }

    private static class ConfigItemHolder {
        /**
         * One formatter shared by every holder, used from getView when rows are bound.
         */
        private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        private final TextView titleView;
        private final TextView descriptionView;
        private final TextView dateView;


        public ConfigItemHolder(View view) {
            titleView = view.findViewById(R.id.text_title);
            descriptionView = view.findViewById(R.id.text_description);
            dateView = view.findViewById(R.id.text_date);
        }

        private void bind(GamepadConfig config) {
            final Context context = titleView.getContext();
            // Only dark mode changes colors. In other modes, the row layout's own colors stay.
            if (RomChecker.isDarkMode()){
                titleView.setTextColor(Color.WHITE);
                dateView.setTextColor(context.getResources().getColor(R.color.lightGrey));
                descriptionView.setTextColor(context.getResources().getColor(R.color.lightGrey));
            }
            titleView.setText(config.title());
            String description = config.description();
            // An empty or null description falls back to a default text naming the app for the
            // config's package. Otherwise, newlines are removed from the description.
            descriptionView.setText(TextUtils.isEmpty(description) ? context.getString(R.string.text_default_image_description, AppNames.getAppName(context, config.packageName)) : description.replaceAll("\n", ""));
            // Shows the last-modified date and the download count.
            dateView.setText(context.getString(R.string.text_config_date, dateFormat.format(config.lastModifiedTime), config.downloadCount));
        }
    }

    private static class ConfigListAdapter extends BaseAdapter {

        private final List<GamepadConfig> configs;

        public ConfigListAdapter(List<GamepadConfig> configs) {
            // A null list is rejected here, so getCount and getItem never see null.
            if (configs == null) {
                throw new IllegalStateException();
            }
            this.configs = configs;
        }

        @Override
        public GamepadConfig getItem(int position) {
            return configs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply the positions.
            return position;
        }

        @Override
        public int getCount() {
            return configs.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row stores its holder as the tag, and reused rows rebind
            // through that tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_item_picker, parent, false);
                convertView.setTag(new ConfigItemHolder(convertView));
            }
            ((ConfigItemHolder) convertView.getTag()).bind(configs.get(position));
            return convertView;
        }
    }
}
