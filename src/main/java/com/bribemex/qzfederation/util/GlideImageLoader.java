/*
 * Supplies images to the banner library. When remote loading is on, path must be a URL String,
 * loaded through Universal Image Loader with a config built around ad_default. Otherwise path must
 * be an Integer drawable id, which is set as the view's background.
 */
package com.bribemex.qzfederation.util;

import android.content.Context;
import android.widget.ImageView;

import com.bribemex.qzfederation.AppApplication;
import com.bribemex.qzfederation.R;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图片加载
 */
public class GlideImageLoader extends ImageLoader {

    private boolean isLoadRemotePic = false;

    public GlideImageLoader(boolean isLoadRemotePic){
        this.isLoadRemotePic = isLoadRemotePic;
    }
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if(isLoadRemotePic){
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage((String) path,imageView, AppApplication.getInstance().initUILImageDisplayConfig(R.drawable.ad_default));
        }else{
            imageView.setBackgroundResource((Integer)path);
        }
    }
}
