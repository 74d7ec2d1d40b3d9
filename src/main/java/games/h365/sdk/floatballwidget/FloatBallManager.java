/*
 * Puts a floating ball over the activity's content and toggles a menu of items beside it. The
 * constructor builds the ball, plus the MenuLayout inside its FloatMenu wrapper, but attaches
 * nothing. show attaches the ball, and the first switchMenu attaches the menu. Taps on the ball,
 * on the FloatMenu around the panel, and on an item all go through switchMenu. An item tap then
 * reaches the game's listener through onFloatItemClick.
 */
package games.h365.sdk.floatballwidget;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import games.h365.sdk.R;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.menu.FloatMenu;
import games.h365.sdk.floatballwidget.menu.MenuLayout;

public class FloatBallManager {
    private static final int DURATION = 250;

    public int mScreenWidth, mScreenHeight;
    private FloatBallConfig mConfig;
    private ViewGroup mContent;
    private View mFloatBall;
    private View mRedPoint;
    private FloatMenu mFloatMenu;
    private MenuLayout mMenuLayout;
    private OnFloatItemClickListener mListener;

    public interface OnFloatItemClickListener {
        void onFloatItemClick(View view, int index);
    }

    public FloatBallManager(Activity activity, FloatBallConfig config) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mConfig = config;
        mContent = activity.findViewById(android.R.id.content);

        // The config gives dp; density converts it to pixels and the cast truncates, so 48 dp at
        // density 1.5 is 72 px and at 2.625 is 126 px.
        int size = (int) (config.getSize() * metrics.density);
        // Inflating with the parent but false gives layout params of the right type without
        // attaching; show does the attaching.
        mFloatBall = LayoutInflater.from(activity).inflate(R.layout.view_float_ball, mContent, false);
        mFloatBall.setLayoutParams(new FrameLayout.LayoutParams(size, size,
                (config.isLeft() ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
        mFloatBall.setOnClickListener((view) -> switchMenu());
        mRedPoint = mFloatBall.findViewById(R.id.float_ball_red_point);

        mMenuLayout = new MenuLayout(activity, this, config);
        mFloatMenu = new FloatMenu(activity, mMenuLayout);
        // A tap that no panel takes lies outside it and slides the menu out
        mFloatMenu.setOnClickListener((view) -> switchMenu());
    }

    public void show() {
        // Call once: adding the same view again while it still has a parent throws
        // IllegalStateException.
        mContent.addView(mFloatBall);
    }

    public void setOnFloatItemClickListener(OnFloatItemClickListener listener) {
        mListener = listener;
    }

    public MenuLayout getMenuLayout() {
        return mMenuLayout;
    }

    public void onFloatItemClick(View view, int index) {
        // The menu toggles first, so it slides away before the listener sees the tap.
        switchMenu();
        if (mListener != null) {
            mListener.onFloatItemClick(view, index);
        }
    }

    public void showRedPoint(boolean show) {
        mRedPoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds the menu when it is off the window, then slides it in or out on the ball's side.
     */
    private void switchMenu() {
        boolean isLeft = mConfig.isLeft();
        int position = isLeft ? 1 : 3;
        // Attaches the menu on first use only, since a view that already has a parent can't be
        // added again.
        if (mFloatMenu.getParent() == null) {
            mContent.addView(mFloatMenu);
        }
        // The arc runs from 270 to 90 for a left ball and from 90 to 270 for a right one, and the
        // same position, 1 or 3, goes to both calls.
        mMenuLayout.setArc(isLeft ? 270 : 90, isLeft ? 90 : 270, position);
        mMenuLayout.switchState(position, DURATION);
    }
}
