/*
 * Full-screen floating panel that shows the gamepad configs for the foreground app as a
 * three-column grid, followed by one trailing tile for creating a new config. Configs are loaded
 * off the main thread whenever the view attaches or the config manager reports an add, delete or
 * update, and a progress bar replaces the grid while loading. Each config tile can preview, apply,
 * export or delete its config. Navigation (close, create, open a config) is handed to the Callback
 * set by the host. While attached, it holds a gamepad input listener and a foreground-app
 * receiver, and it closes itself when the foreground app changes.
 */
package app.overlay;

import app.floating.FloatingLayoutProvider;

import app.callback.ServerCallback;

import app.core.GamepadConfigManager;

import app.export.MappingExporter;

import app.system.ToastUtil;

import gamepad.service.GamepadServiceManager;

import settings.AppSettingKeys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ro.gameassistant.R;
import com.ro.gameassistant.activity.ImportConfigActivity;
import com.ro.gameassistant.receiver.CurrentAppChangedReceiver;
import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.protocol.InputEvent;
import com.ro.mapping.base.protocol.InputId;
import com.ro.mapping.editor2.core.GamepadConfigLayout;

import java.util.ArrayList;
import java.util.List;

public class ConfigListView extends FrameLayout
        implements FloatingLayoutProvider,
        View.OnClickListener,
        GamepadConfigManager.ConfigListener,
        CurrentAppChangedReceiver.ForegroundAppListener {
    /**
     * Configs exported while this panel is shown. It is cleared on each attach, so tiles show the
     * exported state only for exports made since the panel opened. Matching uses contains, so
     * GamepadConfig equality decides what counts as the same config.
     */
    private final List<GamepadConfig> exportedConfigs = new ArrayList<>();
    private ImageView closeButton;
    private LinearLayout importLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Callback callback;
    /**
     * Registered with the gamepad service in onAttachedToWindow and unregistered in
     * releaseInputListener. It is null while nothing is registered.
     */
    private ServerCallback inputListener;

    /**
     * Calls back onForegroundAppChanged. It is registered on attach and unregistered on detach.
     */
    private final CurrentAppChangedReceiver appChangeReceiver = new CurrentAppChangedReceiver(this);

    public ConfigListView(@NonNull final Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
            final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.config_list_view, this);
        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        importLayout = findViewById(R.id.layout_import);
        importLayout.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.recycler_view);
        // Three columns. The adapter puts the create tile after the last config, so it fills the
        // next free cell.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        final ConfigAdapter adapter = new ConfigAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadConfigs() {
        // Uses whatever package the foreground monitor reports at the moment of the call, not a
        // stored package.
        loadPackage(ForegroundAppMonitorV4Service.getCurrentPackage());
    }

    @SuppressLint("StaticFieldLeak")
    public void loadPackage(final String packageName) {
        // Captured before the task starts, so the UI callbacks update the adapter that was current
        // at launch.
        final ConfigAdapter adapter = ((ConfigAdapter) recyclerView.getAdapter());
        new AsyncTask<Void, Void, List<GamepadConfig>>() {
            @Override
            protected List<GamepadConfig> doInBackground(Void... voids) {
                // Runs on a worker thread. Its result is handed to onPostExecute on the main
                // thread.
                return GamepadConfigManager.getInstance().getConfigList(packageName);

            }

            @Override
            protected void onPostExecute(List<GamepadConfig> configs) {
                super.onPostExecute(configs);
                // setConfigs replaces the list, so a reload never duplicates tiles.
                // notifyDataSetChanged rebinds every tile, which also refreshes the applied and
                // exported labels.
                adapter.setConfigs(configs);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(GONE);
                recyclerView.setVisibility(VISIBLE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown before the background work starts. onPostExecute reverses both
                // visibilities.
                progressBar.setVisibility(VISIBLE);
                recyclerView.setVisibility(GONE);
            }
        }.execute();
    }

    @Override
    public void onForegroundAppChanged() {
        // Closing goes through the close button, so the same Callback.onHome path runs as for a
        // user tap.
        closeButton.performClick();
    }

    @Override
    public void onPackageChanged(String packageName) {

    }

    @Override
    public void onConfigAdded(GamepadConfig config) {
        // Any config change reloads the whole list rather than patching one tile.
        loadConfigs();
    }

    @Override
    public void onConfigDeleted(GamepadConfig config) {
        loadConfigs();
    }

    @Override
    public void onConfigUpdated(GamepadConfig config) {
        loadConfigs();
    }

    @Override
    public WindowManager.LayoutParams getFloatingLayoutParams() {
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // A full-screen overlay window. FLAG_NOT_FOCUSABLE means this window does not take key
        // focus.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        return layoutParams;
    }

    public void releaseInputListener() {
        // A second call does nothing, because the field is null after the first release.
        if (inputListener != null) {
            GamepadServiceManager.getInstance().unregisterCallback(inputListener);
            inputListener = null;
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        // The listener only logs the input id and returns true for every event.
        inputListener = new ServerCallback.Listener() {
            @Override
            public boolean onInputEvent(InputEvent ev) throws RemoteException {
                Log.i(" System.out", "onInputEvent: " + ev.id);
                return true;
            }
        };
        // Copies allIds so the removals leave the shared list untouched. The home key and mouse
        // button ids are left out of the ids passed to registerCallback, and every other id is
        // included.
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
        // Config change notifications arrive only between this call and removeListener in
        // onDetachedFromWindow.
        GamepadConfigManager.getInstance().addListener(this);
        loadConfigs();
        appChangeReceiver.register(getContext());
        // Resets the export marks each time the panel is shown. This happens before the
        // asynchronous load binds any tile.
        exportedConfigs.clear();
    }

    public void onClick(View v) {
        if (v == closeButton) {
            // When no callback is set, the tap does nothing.
            if (callback != null) {
                callback.onHome();
            }
        } else if (v == importLayout) {
            // The panel is closed first, then the import screen opens for the package the monitor
            // reports at tap time. FLAG_ACTIVITY_NEW_TASK is required when startActivity is called
            // from a context that is not an Activity.
            final Context context = getContext();
            // 退出悬浮窗
            closeButton.performClick();
            // 跳转至导入页面
            final Intent intent = ImportConfigActivity.createIntent(context, ForegroundAppMonitorV4Service.getCurrentPackage())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases what onAttachedToWindow registered: the input listener, the config listener and
        // the app receiver.
        releaseInputListener();
        super.onDetachedFromWindow();
        GamepadConfigManager.getInstance().removeListener(this);
        appChangeReceiver.unregister(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Trailing grid tile. Tapping it asks the host to create a new config.
     */
    private class AddTileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AddTileHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * Sizes the tile from the real display size at 30% of the width and 40% of the height. For
         * example, a 2400x1080 display gives a 720x432 tile.
         */
        public void updateSize() {
            Point screenSize = new Point();
            WindowManager windowManager = getContext().getSystemService(WindowManager.class);
            windowManager.getDefaultDisplay().getRealSize(screenSize);
            final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            Log.d("GameAssistant","setSize() -> screenSize.width = "+screenSize.x
                    +" screenSize.height = "+ screenSize.y);
            layoutParams.width =(int)(screenSize.x * 0.30);
            layoutParams.height = (int)(screenSize.y * 0.40);
            itemView.setLayoutParams(layoutParams);
            itemView.requestLayout();
            itemView.postInvalidate();
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onCreateConfig();
            }
        }
    }

    /**
     * Tile for one config. It shows a scaled, read-only preview, apply and export actions, an
     * action menu toggled by the more button, and delete and cancel buttons.
     */
    private class ConfigHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final GamepadConfigLayout layout;
        private final FrameLayout frame;
        private final View moreButton;
        private final TextView exportText;
        private final TextView applyText;
        private final LinearLayout actionMenu;
        private final Button deleteButton;
        private final Button cancelButton;
        /**
         * The config bound last. Every click handler acts on this config.
         */
        private GamepadConfig currentConfig;

        public ConfigHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_title);
            frame = itemView.findViewById(R.id.button_canvas_container);
            layout = itemView.findViewById(R.id.layout_gamepad_config);
            moreButton = itemView.findViewById(R.id.button_more);
            exportText = itemView.findViewById(R.id.text_export);
            applyText = itemView.findViewById(R.id.text_apply);
            actionMenu = itemView.findViewById(R.id.action_menu);
            deleteButton = itemView.findViewById(R.id.button_delete);
            cancelButton = itemView.findViewById(R.id.button_cancel);

            // Preview only: not editable, and scaled to 0.3 around the top-left corner so the
            // layout shrinks into the frame's corner.
            layout.setEditable(false);

            layout.setPivotX(0);
            layout.setPivotY(0);
            layout.setScaleX(0.3f);
            layout.setScaleY(0.3f);

            layout.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            exportText.setOnClickListener(this);
            actionMenu.setOnClickListener(this);
            applyText.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        private void resizeFrame() {
            Point screenSize = new Point();
            WindowManager windowManager = getContext().getSystemService(WindowManager.class);
            windowManager.getDefaultDisplay().getRealSize(screenSize);
            final ViewGroup.LayoutParams layoutParams = frame.getLayoutParams();
            // The frame is 30% of the real screen in each direction, matching the 0.3 preview
            // scale, so a screen-sized layout fills it. For example, 2400x1080 gives 720x324.
            layoutParams.width =(int)(screenSize.x * 0.3);
            layoutParams.height = (int)(screenSize.y * 0.3);
            frame.setLayoutParams(layoutParams);
            frame.requestLayout();
            frame.postInvalidate();
        }

        public void bind(GamepadConfig config) {
            currentConfig = config;
            titleView.setText(config.title());
            resizeFrame();
            layout.setConfig(config);
            // 更新应用状态
            GamepadConfig current = GamepadServiceManager.getInstance().getConfig();
            // A config counts as applied when its id equals the id of the config the gamepad
            // service holds now. With no service config, nothing shows as applied.
            boolean applied = current != null && TextUtils.equals(config.id, current.id);
            applyText.setText(applied ? R.string.text_applied : R.string.text_apply);
            applyText.setTextColor(applyText.getResources().getColor(
                    applied ? R.color.colorPrimary : android.R.color.darker_gray,
                    null));
            // Disabled once applied, so the active config cannot be applied again from its tile.
            applyText.setEnabled(!applied);
            // 更新导出状态
            boolean exported = exportedConfigs.contains(config);
            exportText.setText(exported ? R.string.text_exported : R.string.text_export);
            exportText.setEnabled(!exported);
            // 隐藏更多选项
            actionMenu.setVisibility(GONE);
        }

        @Override
        public void onClick(View v) {
            if (v == moreButton) {
                // Toggles the menu: it hides when currently shown and shows otherwise.
                actionMenu.setVisibility(actionMenu.isShown() ? GONE : VISIBLE);
            } else if (v == exportText) {
                actionMenu.setVisibility(GONE);
                // Export is started by config id. The tile is marked exported at once, without
                // waiting for the export to finish.
                new MappingExporter(getContext()).execute(currentConfig.id);
                exportedConfigs.add(currentConfig);
                exportText.setText(R.string.text_exported);
                exportText.setEnabled(false);
            } else if (v == applyText) {
                // When the adapter setting is enabled, the config is pushed to the gamepad service
                // and recorded in the manager for its package. Otherwise, a toast explains that
                // the adapter is not running. In both cases the panel then closes.
                if (AppSettingKeys.keyAdapterEnable.getValue()) {
                    GamepadServiceManager.getInstance().applyConfig(currentConfig);
                    GamepadConfigManager.getInstance().applyConfig(currentConfig.packageName, currentConfig);
                } else {
                    ToastUtil.showResource(R.string.text_adapter_not_running);
                }
                closeButton.performClick();
            } else if (v == layout) {
                if (callback != null) {
                    callback.onConfigSelected(currentConfig);
                }
            } else if (v == deleteButton) {
                // Nothing is removed locally. The grid changes only through a reload, such as the
                // one onConfigDeleted starts.
                GamepadConfigManager.getInstance().deleteConfig(currentConfig);
            } else if (v == cancelButton || v == actionMenu) {
                actionMenu.setVisibility(GONE);
            }
        }
    }

    /**
     * Two view types: 0 for each config and 1 for the single create tile at position items.size().
     * For example, with three configs, positions 0 to 2 are configs and position 3 is the create
     * tile.
     */
    private class ConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<GamepadConfig> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            // The extra item is the create tile, so the count is 1 even when there are no configs.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < items.size() ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                ((ConfigHolder) holder).bind(items.get(position));
            } else {
                ((AddTileHolder) holder).updateSize();
            }
        }

        @NonNull @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0) {
                return new ConfigHolder(inflater.inflate(R.layout.list_item_configs, parent, false));
            }
            return new AddTileHolder(inflater.inflate(R.layout.list_item_add, parent, false));
        }

        public void setConfigs(List<GamepadConfig> configs) {
            items.clear();
            items.addAll(configs);
        }
    }

    /**
     * Host actions: create a new config, leave the panel, or open the chosen config.
     */
    public interface Callback {
        void onCreateConfig();

        void onHome();

        void onConfigSelected(GamepadConfig config);
    }
}
