/* Stand-in for Banner's Transformer (com.youth.banner), not served here: names the page
 * animation; only Default is used, and the stand-in Banner keeps the ViewPager's own. */
package com.youth.banner;

public enum Transformer {
    Default
}
