/* Stand-in for AutoLayout's AutoUtils (com.zhy:autolayout), not served here: converts design px to
 * screen px by screen size over the design size in the manifest's application meta-data
 * design_width / design_height. AutoRelativeLayout calls init; before that the factor is 1. */
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class AutoUtils {

    private static int designWidth;
    private static int designHeight;
    private static DisplayMetrics metrics;

    /** For AutoRelativeLayout's constructor only (public because it sits in the parent package);
     * reads the design size once. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        metrics = (app != null ? app : context).getResources().getDisplayMetrics();
        if (designWidth > 0 && designHeight > 0) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                designWidth = meta.getInt("design_width");
                designHeight = meta.getInt("design_height");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not initialised: factor 1
        }
    }

    public static int getPercentWidthSize(int val) {
        // Without design_width/design_height in the manifest this stub leaves sizes unscaled.
        // AutoLayout's own config throws in that case.
        if (metrics == null || designWidth <= 0) {
            return val;
        }
        return (int) ((long) val * metrics.widthPixels / designWidth);
    }

    public static int getPercentHeightSize(int val) {
        if (metrics == null || designHeight <= 0) {
            return val;
        }
        return (int) ((long) val * metrics.heightPixels / designHeight);
    }

    /** Scales the view's pixel width/height and margins from design px to screen px. */
    public static void auto(View view) {
        // Only width, height and margins are scaled here. AutoLayout's auto also scales padding
        // and text size.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (lp.width > 0) {
            lp.width = getPercentWidthSize(lp.width);
        }
        if (lp.height > 0) {
            lp.height = getPercentHeightSize(lp.height);
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = getPercentWidthSize(mlp.leftMargin);
            mlp.rightMargin = getPercentWidthSize(mlp.rightMargin);
            mlp.topMargin = getPercentHeightSize(mlp.topMargin);
            mlp.bottomMargin = getPercentHeightSize(mlp.bottomMargin);
        }
        view.setLayoutParams(lp);
    }
}
