/*
 * A FrameLayout holding the MenuLayout, so the menu is added to and taken off the content as one
 * view.
 */
package games.h365.sdk.floatballwidget.menu;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// The MenuLayout's parent over the activity's content
public class FloatMenu extends FrameLayout {
    public FloatMenu(Context context, MenuLayout menuLayout) {
        super(context);
        addView(menuLayout);
    }

    /**
     * Only call while attached; with no parent, getParent returns null and the call fails.
     */
    public void remove() {
        ((ViewGroup) getParent()).removeView(this);
    }
}
