/*
 * Exposes the scroller's current fling velocity through a static call marked for API level 14.
 */
package me.quanerex.goddess.bulletnoid.android.widget.StaggeredGridView;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerCompatIcs {

    @TargetApi(14)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
