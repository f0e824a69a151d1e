/*
 * Imports a gamepad configuration file for one package. The caller supplies the package through
 * createIntent, the activity opens the system file picker, and the chosen file is then read,
 * validated and saved through GamepadConfigManager. A config for another package fails, and one
 * whose version differs from the server's asks for confirmation first; a matching one is saved
 * straight away. Every path ends in finish, either directly or when a result dialog is dismissed.
 */
package com.ro.gameassistant.activity;

import app.core.GamepadConfigManager;

import app.system.ToastUtil;

import gamepad.service.GamepadServiceManager;

import util.AppNames;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ro.gameassistant.R;
import com.ro.mapping.base.config.GamepadConfig;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImportConfigActivity extends AppCompatActivity {

    /**
     * Target package from the package_name extra. onCreate finishes at once when it is missing or
     * empty, so later code can rely on it.
     */
    private String packageName;

    /**
     * Any exception while reading is reported as an unreadable file, the same as a config rejected
     * by isInvalidConfig.
     */
    private void importConfig(InputStream in) {
        try {
            GamepadConfig config = GamepadConfigManager.readConfig(in);
            if (isInvalidConfig(config)) {
                showResult(null, false);
            } else {
                config.id = String.valueOf(System.currentTimeMillis()); // 使用唯一id
                // Example: a file made for package a, imported for package b, reaches
                // showResult(config, false), which names b's app in the failure message.
                if (!TextUtils.equals(config.packageName, packageName)) {
                    showResult(config, false);
                } else if (config.version != GamepadServiceManager.getInstance().getServerVersion()) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.confirm_import_config)
                            .setPositiveButton(R.string.continue_import, (dialog, which) -> onImportConfirmed(config, dialog, which))
                            .setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which))
                            .setCancelable(false)
                            .show();
                } else {
                    GamepadConfigManager.getInstance().saveConfig(config);
                    showResult(config, true); // 导入成功
                }
            }
        } catch (Exception e) {
            showResult(null, false);
        }
    }

    private static boolean isInvalidConfig(GamepadConfig config) {
        if (config == null) return true;
        for (var entry : config.titles.entrySet()) {
            return TextUtils.isEmpty(entry.getKey())
                    || TextUtils.isEmpty(entry.getValue())
                    || entry.getValue().length() > 40;
        }
        return false;
    }

    private void onImportConfirmed(GamepadConfig config, DialogInterface dialog, int which) {
        GamepadConfigManager.getInstance().saveConfig(config);
        showResult(config, true); // 导入成功
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        finish();
    }

    private void onResultDismissed(DialogInterface dialog) {
        finish();
    }

    public static Intent createIntent(Context context, String packageName) {
        return new Intent(context, ImportConfigActivity.class).putExtra("package_name", packageName);
    }

    /**
     * Success shows the success text. Otherwise, a null config means the file could not be read,
     * and a non-null config means it was read but refused, with the target app named in the
     * message.
     */
    private void showResult(GamepadConfig config, boolean success) {
        var builder = new AlertDialog.Builder(this)
                .setTitle(success ? R.string.message_success : R.string.message_failure);
        String message = success ? getString(R.string.import_config_success)
                : config == null ? getString(R.string.read_config_file_failure)
                : getString(R.string.import_config_failure, AppNames.getAppName(this, this.packageName));
        // Dismissing the dialog in any way, OK included, finishes the activity.
        builder.setMessage(message)
                .setNegativeButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> onResultDismissed(dialog))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent intent) {
        super.onActivityResult(requestCode, result, intent);
        // Request code 42 matches the picker started in onCreate; a cancelled pick or any other
        // code finishes without a message.
        if (requestCode == 42 && result == RESULT_OK) {
            if (intent != null) {
                Uri uri = intent.getData();
                try {
                    importConfig(getContentResolver().openInputStream(uri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    showResult(null, false);
                }
            } else {
                // A successful pick that returns no intent is shown as an unreadable file, and
                // closing this dialog also finishes.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.read_config_file_failure)
                        .setNegativeButton(android.R.string.ok, null)
                        .setOnDismissListener(dialog -> onResultDismissed(dialog))
                        .show();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra("package_name");
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 42);
        ToastUtil.showResourceAt(R.string.select_config_file, Toast.LENGTH_LONG,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
