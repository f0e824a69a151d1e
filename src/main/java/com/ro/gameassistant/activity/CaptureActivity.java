/*
 * Gets screen-capture permission and passes it to the recording service. onCreate goes full screen
 * and opens the system consent screen, and onActivityResult hands a granted result to
 * VideoRecordService, started as a foreground service. The activity has no layout of its own. It
 * finishes after the first result, whether that result was granted, refused or came from an
 * unexpected request.
 */
package com.ro.gameassistant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ro.gameassistant.R;
import com.ro.gameassistant.service.VideoRecordService;

public class CaptureActivity extends AppCompatActivity {

    /**
     * Set in onCreate, used there only to build the consent intent, and cleared in onDestroy.
     */
    private MediaProjectionManager projectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        // Request code 1000 is the only code onActivityResult accepts; any other code is treated
        // as a failure.
        startActivityForResult(captureIntent, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        projectionManager=null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1000) {
            Toast.makeText(this, getString(R.string.capture_failure_notice), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (resultCode != RESULT_OK) {
            Toast.makeText(this, getString(R.string.capture_rejected_notice), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = new Intent(this, VideoRecordService.class);
        // The result code and the returned data intent are forwarded unchanged under the keys
        // resultCode and data, for the service to read.
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("data", data);
        startForegroundService(intent);
        finish();
    }

    private void hideSystemUi() {
        //隐藏状态栏
        View decorView = getWindow().getDecorView();
        // Lays the content out behind the status and navigation bars and hides the status bar;
        // sticky immersive mode lets a swipe show the bars briefly without dropping these flags.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }
}
