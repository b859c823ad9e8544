/*
 * News screen for one column. It builds a NewsListFragment for each cached child of the parent id
 * from the intent and shows them in a ViewPager with a PagerSlidingTabStrip. If the column has no
 * children, it shows a single fragment for the column itself and hides the tab strip. Fragments
 * and titles go into parallel lists handed to NewsFragmentPagerAdapter, so index n of each
 * describes the same page. The covers of the FuncModel passed as coversList feed an auto-playing
 * banner, which is hidden when the list is empty.
 */
package com.bribemex.qzfederation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.bribemex.qzfederation.R;
import com.bribemex.qzfederation.adapter.NewsFragmentPagerAdapter;
import com.bribemex.qzfederation.model.CoverModel;
import com.bribemex.qzfederation.model.FuncModel;
import com.bribemex.qzfederation.util.ColumnDataUtil;
import com.bribemex.qzfederation.util.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 新闻页面
 */
public class ChildNewsActivity extends BaseActivity {

    private AutoRelativeLayout rl_back;
    /**
     * Child columns found for parentColumnId; only its size is used, to choose between tabbed mode
     * and single-page mode.
     */
    private List funcModelList = new ArrayList();
    private Banner banner;
    private String parentColumnId;
    private PagerSlidingTabStrip pagerTabs;
    private ViewPager mPager;

    /**
     * fragments and pagerTitles grow together, one entry per page, and must stay equal in length
     * for the adapter.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List pagerTitles = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_child_news);
        rl_back = (AutoRelativeLayout) findViewById(R.id.rl_back);
        TextView titleView = (TextView) findViewById(R.id.title);
        String titleStr = getIntent().getStringExtra("title");
        titleView.setText(titleStr);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChildNewsActivity.this.finish();
            }
        });


        pagerTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pagerTabs.setIndicatorColorResource(R.color.redLineColor);
        pagerTabs.setIndicatorHeight(4);
        pagerTabs.setUnderlineHeight(1);
        pagerTabs.setUnderlineColorResource(R.color.colorLineGray);
        mPager = (ViewPager) findViewById(R.id.mPager);

        // Must be present, because equals is called on it in the loop below.
        parentColumnId = getIntent().getStringExtra("parentId");


        ColumnDataUtil columnDataUtil = ColumnDataUtil.getInstance();

        //获取栏目id，
        for (int i = 0; i < columnDataUtil.getColumnDataList().size(); i++) {
            FuncModel childModel = (FuncModel) columnDataUtil.getColumnDataList().get(i);
            if (parentColumnId.equals(childModel.getParentId())) {
                funcModelList.add(childModel);
                NewsListFragment fragment = new NewsListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("columnId", childModel.getId());
                fragment.setArguments(bundle);
                fragments.add(fragment);
                pagerTitles.add(childModel.getName());
            }
        }

        //判断二级菜单是否为空，如果为空，则自己本身为viewpage
        if (funcModelList.size() > 0) {
            pagerTabs.setVisibility(View.VISIBLE);

        } else {
            pagerTabs.setVisibility(View.GONE);

            NewsListFragment fragment = new NewsListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("columnId", parentColumnId);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            pagerTitles.add(titleStr);
        }

        // Final because the banner click listener reads its covers.
        final FuncModel funcModel = (FuncModel) getIntent().getSerializableExtra("coversList");
        //显示焦点图
        List images = new ArrayList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < funcModel.getCovers().size(); i++) {
            CoverModel coverModel = (CoverModel) funcModel.getCovers().get(i);
            images.add(coverModel.getNewsPic());
            titles.add(coverModel.getNewsTitle());
        }
        banner = (Banner) findViewById(R.id.banner);
        // An empty covers list hides the banner and skips all its setup, so no click listener is
        // attached.
        if (images.size() == 0) {
            banner.setVisibility(View.GONE);
        } else {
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

                    Intent intent = new Intent(ChildNewsActivity.this, NewsDetailActivity.class);
                    intent.putExtra("newsId", newsId);
                    startActivity(intent);
                }
            });
        }

        /**
         * 使用PagerSlidingTabStrip控件
         */
        FragmentManager fm = getSupportFragmentManager();
        // The adapter gets both lists only after they are fully built; setViewPager has to follow
        // setAdapter so the strip can read the page titles.
        mPager.setAdapter(new NewsFragmentPagerAdapter(fm, fragments, pagerTitles));
        //绑定viewpage
        pagerTabs.setViewPager(mPager);
    }

}
