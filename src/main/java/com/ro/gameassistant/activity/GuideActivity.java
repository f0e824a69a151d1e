/*
 * Lists guide topics and plays the chosen one: each of five rows opens PlayVideoActivity with a
 * relative video path under guide/ in the filename extra. The action bar's up arrow closes the
 * screen. onResume switches the window to full screen before the base class resumes.
 */
package com.ro.gameassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ro.gameassistant.R;

/**
 * 引导界面
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each row is compared by identity in onClick to choose its video.
     */
    private LinearLayout customGuideView;
    private LinearLayout transparencyGuideView;
    private LinearLayout deleteButtonGuideView;
    private LinearLayout ieSchemeGuideView;
    private LinearLayout deleteSchemeGuideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_guide_setting);
        customGuideView = findViewById(R.id.custom_guide);
        transparencyGuideView = findViewById(R.id.transparency_guide);
        deleteButtonGuideView = findViewById(R.id.delete_button_guide);
        ieSchemeGuideView = findViewById(R.id.ie_scheme_guide);
        deleteSchemeGuideView = findViewById(R.id.delete_scheme_guide);

        customGuideView.setOnClickListener(this);
        transparencyGuideView.setOnClickListener(this);
        deleteButtonGuideView.setOnClickListener(this);
        ieSchemeGuideView.setOnClickListener(this);
        deleteSchemeGuideView.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the up arrow (android.R.id.home) has an
        // effect.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The paths are relative; PlayVideoActivity looks each one up first as a vendor file and
        // then as an APK asset.
        if (v == customGuideView) {
            intent = new Intent(this, PlayVideoActivity.class);
            intent.putExtra("filename", "guide/custom.mp4");
            startActivity(intent);
        } else if (v == transparencyGuideView) {
            intent = new Intent(this, PlayVideoActivity.class);
            intent.putExtra("filename", "guide/transparency.mp4");
            startActivity(intent);
        } else if (v == deleteButtonGuideView) {
            intent = new Intent(this, PlayVideoActivity.class);
            intent.putExtra("filename", "guide/delete_btn.mp4");
            startActivity(intent);
        } else if (v == ieSchemeGuideView) {
            intent = new Intent(this, PlayVideoActivity.class);
            intent.putExtra("filename", "guide/ie_scheme.mp4");
            startActivity(intent);
        }else if (v == deleteSchemeGuideView) {
            intent = new Intent(this, PlayVideoActivity.class);
            intent.putExtra("filename", "guide/delete_scheme.mp4");
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // The full-screen window flag and the immersive system-UI flags are reapplied on every
        // resume, including on return from a video.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        super.onResume();
    }
}
