/*
 * Detail screen for an uploaded video. It reads a NewsModel from the launching intent under
 * INTENT_DATA_NEWSMODEL and writes its title, upload time, uploader with area, location and
 * summary into labelled text views. Tapping the cover image opens WebViewPlayerActivity with the
 * model's attachment as videoUrl, and the back bar finishes the activity.
 */
package com.bribemex.qzfederation.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.model.NewsModel;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * @Description: 上传视频详情界面
 */

public class GarbageDetailActivity extends BaseActivity {
    /**
     * Callers put a Serializable NewsModel under this key; onCreate reads fields from it directly,
     * so it must be present.
     */
    public static final String INTENT_DATA_NEWSMODEL = "newsModel";

    private AutoRelativeLayout rl_back;

    private TextView videoTitle;
    private TextView createDate;
    private TextView authorInfo;
    private TextView address;
    private TextView summary;
    private ImageView videoCover;

    //视频数据
    private NewsModel videoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_garbage_detail);
        rl_back = (AutoRelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GarbageDetailActivity.this.finish();
            }
        });

        videoModel = (NewsModel) getIntent().getSerializableExtra(INTENT_DATA_NEWSMODEL);

        videoTitle = (TextView) findViewById(R.id.videoTitle);
        createDate = (TextView) findViewById(R.id.createDate);
        authorInfo = (TextView) findViewById(R.id.author);
        address = (TextView) findViewById(R.id.address);
        videoCover = (ImageView) findViewById(R.id.videoCover);
        summary = (TextView) findViewById(R.id.summary);

        // Each line is a fixed Chinese label followed by the model value. The author line joins
        // name and area, so name A in area B shows as 上传人:A(B).
        videoTitle.setText("视频标题:"+videoModel.getTitle());
        createDate.setText("上传时间:"+videoModel.getCreateTime());
        authorInfo.setText("上传人:"+videoModel.getAuthorName()+"("+videoModel.getAreaname()+")");
        address.setText("上传位置:"+videoModel.getAddress());
        summary.setText("视频简介:"+videoModel.getSummary());


        //点击封面跳转至播放页
        videoCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GarbageDetailActivity.this, WebViewPlayerActivity.class);
                // The model's attachment is passed under the videoUrl key; playback itself happens
                // in WebViewPlayerActivity.
                intent.putExtra("videoUrl", videoModel.getAttachment());
                startActivity(intent);
            }
        });
    }

    private void videoPlay(){

    }

    /**
     * 播放完成响应方法
     *
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Toast.makeText(GarbageDetailActivity.this,"播放完成.",Toast.LENGTH_SHORT).show();
        }
    }

}
