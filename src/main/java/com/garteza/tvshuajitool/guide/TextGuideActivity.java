/*
 * Shows a text guide received in the "content" extra, rendering it with RichText into a single
 * TextView.
 */
package com.garteza.tvshuajitool.guide;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.base.BaseActivity;
import com.zzhoujay.richtext.RichText;

public class TextGuideActivity extends BaseActivity {


    private String defaultBrand = "KONKA";
    private String contentText = "未找到相关教程";
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_guide);
        contentView = findViewById(R.id.jc_tv);
        enableFullscreen(false);
        // The RichText cache directory is set up before from(...).into(...) renders the content.
        RichText.initCacheDir(this.context);
        Intent intent = getIntent();
        // The extra replaces the default text held in contentText.
        contentText = intent.getStringExtra("content");
        RichText.from(contentText).into(contentView);

    }
}
