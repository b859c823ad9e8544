/*
 * Second-level column screen. It reads the title, the parent column id and a serialized FuncModel
 * from the launching intent. The model's covers become an auto-playing banner, and tapping an
 * image opens NewsDetailActivity for that cover's news. The scroll view is filled with the
 * child-column grid that BaseActivity.refreshFuncUI builds, and autoplay runs from onStart to
 * onStop.
 */
package com.bribemex.qzfederation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.model.CoverModel;
import com.bribemex.qzfederation.model.FuncModel;
import com.bribemex.qzfederation.util.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明:二级栏目界面
 */

public class ChildColumnActivity extends BaseActivity {

    /**
     * Key of the boolean extra that BaseActivity.refreshFuncUI sets to true on every launch intent
     * it builds.
     */
    public static final String INTENT_DATA_KEY_ISSECONDLEVEL = "isSecondLevel";



    private AutoRelativeLayout rl_back;
    private ScrollView childFuncScroll;
    private FuncModel funcModel;
    private Banner banner;
    private String parentColumnId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_child_column);
        rl_back = (AutoRelativeLayout) findViewById(R.id.rl_back);
        TextView titleView = (TextView) findViewById(R.id.title);
        String titleStr = getIntent().getStringExtra("title");
        titleView.setText(titleStr);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChildColumnActivity.this.finish();
            }
        });

        childFuncScroll = (ScrollView) findViewById(R.id.childFuncScroll);

        // coversList must be present and hold a FuncModel, because its covers are iterated
        // directly below.
        funcModel = (FuncModel) getIntent().getSerializableExtra("coversList");

        //显示焦点图
        List images = new ArrayList();
        List<String> titles = new ArrayList<>();
        // images and titles are filled in the same order, so banner position n matches cover n;
        // OnBannerClick relies on this to look up the news id.
        for (int i = 0; i < funcModel.getCovers().size(); i++) {
            CoverModel coverModel = (CoverModel) funcModel.getCovers().get(i);
            images.add(coverModel.getNewsPic());
            titles.add(coverModel.getNewsTitle());
        }
        banner = (Banner) findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(5);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader(true));
        //设置图片集合
        banner.setImages(images);
        //设置标题集合
        banner.setBannerTitles(titles);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(2000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                CoverModel coverModel = (CoverModel) funcModel.getCovers().get(position);
                String newsId = coverModel.getNewsId();

                Intent intent = new Intent(ChildColumnActivity.this, NewsDetailActivity.class);
                intent.putExtra("newsId", newsId);
                startActivity(intent);
            }
        });

        // parentId is the id of the column that opened this screen; refreshFuncUI shows the cached
        // columns whose parentId equals it.
        parentColumnId = getIntent().getStringExtra("parentId");
        refreshFuncUI(childFuncScroll, parentColumnId);
    }

    @Override
    protected void onStart() {
        // Paired with stopAutoPlay in onStop, so the banner scrolls only while the screen is
        // visible.
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }
}
