/* Stand-in for ultra-ptr's PtrClassicFrameLayout (in.srain.cube.views.ptr), not served with
 * load-more here: the pull layout of PtrFrameLayout; it draws no header, so there is no
 * "last updated" text to relate to an object. */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastUpdateTimeRelateObject(Object object) {
    }
}
