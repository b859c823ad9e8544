/*
 * Builds one bottom-bar tab from an inflated layout: an icon above a text label, inside this
 * AutoRelativeLayout. The three-argument constructor reads the tabItem XML attributes once and
 * applies them in initView, passing sizes through AutoUtils scaling. The public setters change the
 * same values at run time. setSelected toggles the icon's selected state and swaps the label
 * between the focused and normal tab colors. The icon can come from a local drawable or be loaded
 * from a URL.
 */
package com.bribemex.qzfederation.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribemex.qzfederation.AppApplication;
import com.bribemex.qzfederation.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

/*
* 底部菜单栏的tab项
* */
public class TabItemWidget extends AutoRelativeLayout{
    private Context context;
    private ImageView iconView;
    private TextView textView;
    private int tabItemIconWidth ;
    private int tabItemIconHeight ;
    private int tabTextMarginTopSize;
    /**
     * Fallback pixel sizes for when the matching XML attribute is absent; they go through the same
     * AutoUtils scaling as values given in XML.
     */
    private final int DEF_ICON_WIDTH = 48;
    private final int DEF_ICON_HEIGHT = 48;
    private final int DEF_TEXT_SIZE = 18;
    private int tabItemTextSize;
    private int tabItemTextColor;
    /**
     * Instances created in code pass null attrs, so every attribute takes its default unless a
     * style supplies it.
     */
    public TabItemWidget(Context context) {
        this(context, null);
    }

    public TabItemWidget(Context context, AttributeSet attrs) {
        // Inflation from XML arrives here with defStyle 0.
        this(context, attrs, 0);
    }

    public TabItemWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The array is read only inside initView and recycled right after it, so no attribute may
        // be read from it once initView returns.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.tabItem, defStyle, 0);
        initView(typedArray);
        typedArray.recycle();
    }

    private void initView(TypedArray a) {
        // With attachToRoot true, the returned view is this widget, so the children are looked up
        // within it.
        View v = LayoutInflater.from(context).inflate(R.layout.widget_tab_item, this,true);
        iconView = (ImageView) v.findViewById(R.id.itemIcon);
        textView = (TextView) v.findViewById(R.id.itemText);
        //自定义属性
        String tabItemText = a.getString(R.styleable.tabItem_tabItemText);
        // A missing color falls back to the colorTextGray resource.
        tabItemTextColor = a.getColor(R.styleable.tabItem_tabItemTextColor,context.getResources().getColor(R.color.colorTextGray));
        // Dimensions are read as whole pixels. For example, an absent width gives 48, which is
        // then set as AutoUtils.getPercentWidthSize(48).
        tabItemIconWidth = a.getDimensionPixelSize(R.styleable.tabItem_tabItemIconWidth,DEF_ICON_WIDTH);
        tabItemIconHeight = a.getDimensionPixelSize(R.styleable.tabItem_tabItemIconHeight,DEF_ICON_HEIGHT);
        tabTextMarginTopSize = a.getDimensionPixelSize(R.styleable.tabItem_tabTextMarginTop,0);
        tabItemTextSize = a.getDimensionPixelSize(R.styleable.tabItem_tabItemTextSize,DEF_TEXT_SIZE);
        //处理通用属性
        AutoRelativeLayout.LayoutParams iconLayoutParam = (LayoutParams) iconView.getLayoutParams();
        iconLayoutParam.width = AutoUtils.getPercentWidthSize(tabItemIconWidth);
        iconLayoutParam.height = AutoUtils.getPercentHeightSize(tabItemIconHeight);
        // The icon is set as the background, not the image, so a state-list drawable placed there
        // follows iconView.setSelected.
        iconView.setBackgroundDrawable(a.getDrawable(R.styleable.tabItem_tabItemIcon));
        AutoRelativeLayout.LayoutParams textLayoutParam = (LayoutParams) textView.getLayoutParams();
        textLayoutParam.topMargin = AutoUtils.getPercentHeightSize(tabTextMarginTopSize);
        textView.setText(tabItemText);
        // The unit is PX because the value is already in pixels after scaling; text size is scaled
        // by width, like the icon width.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(tabItemTextSize));
        textView.setTextColor(tabItemTextColor);
    }

    /**
     * 设置tab图标尺寸
     * @param width
     * @param height
     */
    public void setTabIconSize(int width,int height) {
        tabItemIconWidth = width;
        tabItemIconHeight = height;
        AutoRelativeLayout.LayoutParams iconLayoutParam = (LayoutParams) iconView.getLayoutParams();
        iconLayoutParam.width = AutoUtils.getPercentWidthSize(tabItemIconWidth);
        iconLayoutParam.height = AutoUtils.getPercentHeightSize(tabItemIconHeight);
        // setLayoutParams is needed here because the widget may already be laid out; it requests a
        // new layout with the new size.
        iconView.setLayoutParams(iconLayoutParam);
    }

    /**
     * 设置tab中文字的尺寸
     * @param textSize
     */
    public void setTabItemTextSize(int textSize) {
        // The field keeps the unscaled size; only the TextView receives the scaled pixels.
        tabItemTextSize = textSize;
        int size = AutoUtils.getPercentWidthSize(tabItemTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 设置tab中文字和上边的图标的间隔
     * @param marginTopSize
     */
    public void setTabTextMarginTopSize(int marginTopSize) {
        tabTextMarginTopSize = marginTopSize;
        AutoRelativeLayout.LayoutParams textLayoutParam = (LayoutParams) textView.getLayoutParams();
        textLayoutParam.topMargin = AutoUtils.getPercentHeightSize(tabTextMarginTopSize);
        // Reassigning the params triggers a relayout, so the new gap shows on a tab that is
        // already displayed.
        textView.setLayoutParams(textLayoutParam);
    }

    /**
     * 设置tab中文字颜色
     * @param colorRes
     */
    public void setTextColor(int colorRes){
        // Expects a color resource id, not a color value; the id is resolved through
        // getResources() on each call.
        textView.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * 设置文字
     * @param text
     */
    public void setText(String text){
        textView.setText(text);
    }

    /**
     * 设置图标
     * @param iconRes 本地资源
     */
    public void setIcon(int iconRes){
        // Uses the background, as initView does, so selected-state drawables keep working.
        iconView.setBackgroundResource(iconRes);
    }

    /**
     * 设置网络图标
     * @param iconUrl 网络路径
     */
    public void setIconUrl(String iconUrl) {
        // Loads asynchronously into iconView through Universal Image Loader, using a display
        // config built around the icon_default_column drawable.
        ImageLoader.getInstance().displayImage(iconUrl,iconView, AppApplication.getInstance().initUILImageDisplayConfig(R.drawable.icon_default_column));
    }

    @Override
    public void setSelected(boolean isSelected){
        // Only the icon's selected state and the label color change; both color ids go through
        // setTextColor above.
        if(isSelected){
            iconView.setSelected(true);
            setTextColor(R.color.colorTextTabFocused);
        }else{
            iconView.setSelected(false);
            setTextColor(R.color.colorTextTabNormal);
        }
    }
}
