/*
 * Shows a static screen that explains sync, built on the shared header layout. The header gets its
 * title plus background and back-button images from SystemHelper, and its confirm button is
 * hidden. The back button and the action-bar home item both just finish without setting a result.
 * The resume and pause hooks report the screen to the analytics agent.
 */
package com.melviro.maydiary.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.SystemHelper;
import com.umeng.analytics.MobclickAgent;

public class WhatIsSyncActivity extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must follow requestWindowFeature, since features can't be requested after content is
        // set.
        setContentView(R.layout.what_is_sync);

        TextView title = (TextView) findViewById(R.id.header_title_text);
        title.setText(R.string.what_is_sync_title);
        int imageId = SystemHelper.getHeaderImage();
        ImageView img = (ImageView) findViewById(R.id.header_bg_image);
        img.setBackgroundResource(imageId);

        int backId = SystemHelper.getbackImage();
        Button goBack = (Button) findViewById(R.id.header_goback_button);
        goBack.setBackgroundResource(backId);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        Button confirm = (Button) findViewById(R.id.header_confirm_button);
        // GONE rather than INVISIBLE, so the unused confirm button also gives up its space in the
        // header.
        confirm.setVisibility(View.GONE);

    }

    /**
     * No setResult call, so the caller receives the default result.
     */
    private void goback() {
        finish();
    }

    /**
     * The home item finishes the screen, and other items fall through to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void onResume() {
        // Paired with onPause so the analytics agent records this screen's visible time.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
