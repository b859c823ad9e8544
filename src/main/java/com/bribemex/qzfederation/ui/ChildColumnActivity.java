package com.bribemex.qzfederation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.model.CoverModel;
import com.bribemex.qzfederation.model.FuncModel;
import com.bribemex.qzfederation.ui.widgets.TabItemWidget;
import com.bribemex.qzfederation.util.ColumnDataUtil;
import com.bribemex.qzfederation.util.GlideImageLoader;
import com.bribemex.qzfederation.util.SysUtils;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明:二级栏目界面
 */

public class ChildColumnActivity extends BaseActivity {

    public static final String INTENT_DATA_KEY_ISSECONDLEVEL = "isSecondLevel";



    private AutoRelativeLayout rl_back;
    private ScrollView childFuncScroll;
    private List funcModelList = new ArrayList();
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

        funcModel = (FuncModel) getIntent().getSerializableExtra("coversList");

        //显示焦点图
        List images = new ArrayList();
        List<String> titles = new ArrayList<>();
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

        parentColumnId = getIntent().getStringExtra("parentId");
        refreshFuncUI();
    }

    //刷新二级栏目列表
    private void refreshFuncUI() {
        ColumnDataUtil columnDataUtil = ColumnDataUtil.getInstance();

        //本地缓存中所有的二级栏目中过滤出parentId=parentColumnId的记录,这种二级栏目点击后进入的是一个新的二级栏目界面
        for (int i = 0; i < columnDataUtil.getColumnDataList().size(); i++) {
            FuncModel childModel = (FuncModel) columnDataUtil.getColumnDataList().get(i);
            if (parentColumnId.equals(childModel.getParentId())) {
                funcModelList.add(childModel);
            }
        }

        //显示模块图标
        AutoRelativeLayout layout = new AutoRelativeLayout(this);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(param);
        for (int i = 0; i < funcModelList.size(); i++) {
            final FuncModel model = (FuncModel) funcModelList.get(i);
            TabItemWidget item = new TabItemWidget(this);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            //按屏幕宽度计算每个view的宽度，每行4个
            DisplayMetrics metrics = new DisplayMetrics();
            int columnSize = 4;
            int gridItemWidth  = getResources().getDisplayMetrics().widthPixels / columnSize;
            int gridItemHeight = AutoUtils.getPercentHeightSize(200);
            AutoRelativeLayout.LayoutParams param1 = new AutoRelativeLayout.LayoutParams(gridItemWidth, gridItemHeight);
            int topTemp = (i / columnSize)*gridItemHeight;
            int leftTemp = (i % columnSize)*gridItemWidth;
            param1.leftMargin = leftTemp;
            param1.topMargin = topTemp;
            item.setLayoutParams(param1);


            item.setTabIconSize(130, 130);
            item.setIconUrl(model.getPic());
            item.setTabItemTextSize(28);
            item.setTabTextMarginTopSize(15);
            item.setText(model.getName());

            layout.addView(item);

            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //判断是否登录
                    if(!SysUtils.isLogined()){
                        String url = model.getUrl();
                        //判断要启动的Activity进行判断
                        if("com.bribemex.qzfederation.ui.JFJXActivity".equals(url)){
                            Intent intent = new Intent(ChildColumnActivity.this, LoginActivity.class);
                            intent.putExtra("flag", 5);
                            startActivity(intent);
                            return;
                        }

                        if("com.bribemex.qzfederation.ui.MySuggestActivity".equals(url)){
                            //意见反馈菜单
                            Intent intent = new Intent(ChildColumnActivity.this, LoginActivity.class);
                            intent.putExtra("flag", 3);
                            startActivity(intent);
                            return;
                        }

                        if("com.bribemex.qzfederation.ui.WomanBBSActivity".equals(url)){
                            //妇联BBS菜单
                            Intent intent = new Intent(ChildColumnActivity.this, LoginActivity.class);
                            intent.putExtra("flag", 4);
                            startActivity(intent);
                            return;
                        }
                    }

                    Intent intent = new Intent();
                    try{
                        Class<?> classTemp = Class.forName(model.getUrl());
                        intent.setClass(ChildColumnActivity.this, classTemp);
                    }catch (ClassNotFoundException ex){
                        ex.printStackTrace();
                    }
                    intent.putExtra("parentId", model.getId());
                    intent.putExtra("title", model.getName());
                    intent.putExtra("coversList", model);
                    intent.putExtra(INTENT_DATA_KEY_ISSECONDLEVEL, true);

                    startActivity(intent);
                }
            });
        }

        childFuncScroll.addView(layout);
    }



    @Override
    protected void onStart() {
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
