/*
 * Hosts the floating ball's slide-out menu as a screen-sized ViewGroup holding two inflated copies
 * of the same menu panel, one shown when the ball sits on the left edge and the other on the
 * right. isLeft() reads the arc start angle set by setArc(), and computeChildFrame() picks the
 * visible panel and places it at a horizontal offset called translate. switchState() flips the
 * expanded flag and drives a ScrollRunner, whose onMove() callbacks re-place the panel frame by
 * frame while isMoving blocks ordinary layout; onDone() detaches the menu once it has collapsed.
 * Item clicks and red-dot flags go to FloatBallManager, and the red-dot flags are kept in SPUtils
 * storage.
 */
package games.h365.sdk.floatballwidget.menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import games.h365.sdk.R;
import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.runner.ICarrier;
import games.h365.sdk.floatballwidget.runner.ScrollRunner;
import games.h365.sdk.floatballwidget.utils.SPUtils;

public class MenuLayout extends ViewGroup implements ICarrier {

    /**
     * Storage keys for the two red-dot flags; isRedPointEnable() ORs them to decide whether the
     * ball itself shows a red point.
     */
    public static final String SP_IS_SHOW_NOTICE_RED = "isShowNoticeRed";
    public static final String SP_IS_SHOW_NOTIFICATION_RED = "isShowNotificationRed";
    private FloatBallManager mFloatBallManager;
    private FloatBallConfig floatBallConfig;
    private ScrollRunner mRunner;
    private View floatLeftView;
    private View floatRightView;
    /**
     * True while the menu is open or animating towards open; switchState() toggles it before the
     * animation starts.
     */
    private boolean mExpanded = false;
    /**
     * Set for the length of a ScrollRunner run; while true, requestLayout() and onLayout() do
     * nothing, so only onMove() positions the panel.
     */
    private boolean isMoving = false;
    /**
     * Edge code used by computeCenterXY(): 1 left, 2 middle, 3 right.
     */
    private int position = 1;
    private int centerX = 0, centerY = 0;
    /**
     * radius is the measured width of the left panel, taken in switchState() as the slide
     * distance.
     */
    private int radius, screenWidth, screenHeight;
    private float mFromDegrees, mToDegrees;

    /**
     * Only centerY is read by computeChildFrame(), so every handled position puts the panel at
     * mid-screen height; values other than 1 to 3 leave the previous center in place.
     */
    public void computeCenterXY(int position) {
        switch (position) {
            case 1:
                centerX = 0;
                centerY = screenHeight / 2;
                return;
            case 2:
                centerX = screenWidth / 2;
                centerY = screenHeight / 2;
                return;
            case 3:
                centerX = screenWidth;
                centerY = screenHeight / 2;
                return;
            default:

        }

    }

    public MenuLayout(Context context, FloatBallManager floatBallManager, FloatBallConfig config) {
        this(context, floatBallManager, config, null);
    }

    public MenuLayout(Context context, FloatBallManager floatBallManager, FloatBallConfig config, AttributeSet attrs) {
        super(context, attrs);
        mFloatBallManager = floatBallManager;
        floatBallConfig = config;
        // Screen size is copied once here; onMeasure() and the right-side frame use these copies,
        // while onLayout() reads the manager's width directly.
        screenWidth = mFloatBallManager.mScreenWidth;
        screenHeight = mFloatBallManager.mScreenHeight;
        mRunner = new ScrollRunner(this);
        setChildrenDrawingOrderEnabled(true);

        // Inflated with attachToRoot false and then added with WRAP_CONTENT params; the left panel
        // becomes child 0 and the right panel child 1.
        floatLeftView = LayoutInflater.from(context).inflate(R.layout.view_float_left, this, false);
        addView(floatLeftView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        floatRightView = LayoutInflater.from(context).inflate(R.layout.view_float_right, this, false);
        addView(floatRightView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Must run after both panels are added, since it looks up items in each.
        setItemClickAction();
    }

    /**
     * Wires the same item in both panels to the same index, so a click reports one index whichever
     * side is visible: balance 0, coins 1, records 2, account 3, FAQ 4, support 5, notice 6,
     * notification 7.
     */
    private void setItemClickAction() {
        floatLeftView.findViewById(R.id.h_coins_balance_left).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 0);
        });
        floatRightView.findViewById(R.id.h_coins_balance_right).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 0);
        });
        floatLeftView.findViewById(R.id.h_coins_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 1);
        });
        floatRightView.findViewById(R.id.h_coins_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 1);
        });
        floatLeftView.findViewById(R.id.transaction_record_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 2);
        });
        floatRightView.findViewById(R.id.transaction_record_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 2);
        });
        floatLeftView.findViewById(R.id.account_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 3);
        });
        floatRightView.findViewById(R.id.account_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 3);
        });

        floatLeftView.findViewById(R.id.faq_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 4);
        });
        floatRightView.findViewById(R.id.faq_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 4);
        });

        floatLeftView.findViewById(R.id.cs_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 5);
        });
        floatRightView.findViewById(R.id.cs_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 5);
        });

        // Restores the saved notice dot; setNoticeItemRedDot() writes the flag back and calls
        // showRedPoint(), so building the layout already updates the ball.
        boolean isShowNoticeRed = (boolean) SPUtils.get(getContext(), SP_IS_SHOW_NOTICE_RED, false);
        setNoticeItemRedDot(isShowNoticeRed);

        floatLeftView.findViewById(R.id.notice_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 6);
        });
        floatRightView.findViewById(R.id.notice_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 6);
        });

        floatLeftView.findViewById(R.id.notification_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 7);
        });
        floatRightView.findViewById(R.id.notification_item).setOnClickListener((view) -> {
            mFloatBallManager.onFloatItemClick(view, 7);
        });
    }

    /**
     * The panel shown is the one facing into the screen, so the left side shows floatRightView.
     * With screenWidth 1080, panel 300 by 400 and centerY 960: on the left, translate 300 gives
     * (0, 760, 300, 1160) and translate 0 puts it wholly off-screen; on the right, translate 0
     * gives (780, 760, 1080, 1160) and translate 300 pushes it past the right edge.
     */
    private Rect computeChildFrame(int centerX, int centerY, int translate) {
        if (isLeft()) {
            floatRightView.setVisibility(VISIBLE);
            floatLeftView.setVisibility(GONE);
            int childHeight = floatRightView.getMeasuredHeight();
            int childWidth = floatRightView.getMeasuredWidth();
            int marginY = childHeight / 2;
            return new Rect(translate - childWidth, centerY - marginY, translate, centerY + marginY);
        } else {
            floatRightView.setVisibility(GONE);
            floatLeftView.setVisibility(VISIBLE);
            int childHeight = floatLeftView.getMeasuredHeight();
            int childWidth = floatLeftView.getMeasuredWidth();
            int marginY = childHeight / 2;
            return new Rect(screenWidth - childWidth + translate, centerY - marginY, screenWidth + translate, centerY + marginY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A spec of 0 is MeasureSpec UNSPECIFIED, so each panel reports its natural
            // wrap-content size.
            child.measure(0, 0);
        }
        // The layout always claims the full screen whatever the parent's specs, so frame offsets
        // are in screen coordinates.
        setMeasuredDimension(screenWidth, screenHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isMoving) { //未滑动时、即在点击事件显示menu时进行
            computeCenterXY(position);
            // Collapsed offsets leave the panel past the edge; the expanded left offset uses the
            // left panel's width, so the shown right panel starts exactly at x 0 only when both
            // panels are the same width.
            final int translate = isLeft() ? 0 : mFloatBallManager.mScreenWidth;
            layoutItem(isExpanded() ? isLeft() ? floatLeftView.getMeasuredWidth() : 0 : translate);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Left side draws children in index order; right side draws them reversed.
        if (isLeft()) {
            return i;
        }
        return childCount - i - 1;
    }

    private boolean isLeft() {
        // Truncation splits the start angle into quarters: 270 gives 3 and 45 gives 0 (left),
        // while 90 or 180 give 1 or 2 (right). Before setArc() the angle is 0, so the layout
        // starts as left.
        int quadrant = (int) (mFromDegrees / 90);
        return quadrant == 0 || quadrant == 3;
    }

    /**
     * Every child receives the same frame; computeChildFrame() hides the one not facing the
     * screen, so only one is seen.
     */
    private void layoutItem(int translate) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int childIndex = getChildDrawingOrder(count, i);
            View child = getChildAt(childIndex);
            Rect frame = computeChildFrame(centerX, centerY, translate);
            child.layout(frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    @Override
    public void requestLayout() {
        // Layout requests are dropped during a run; setArc() calls made then update the angles but
        // trigger no pass until a later request.
        if (!isMoving) {
            super.requestLayout();
        }
    }

    /**
     * start to run!
     *
     * @param position left or right
     * @param duration animation time
     */
    public void switchState(int position, int duration) {
        this.position = position;
        mExpanded = !mExpanded;
        isMoving = true;
        // The left panel is measured here rather than read from the last layout pass, so radius is
        // valid even before the first layout.
        floatLeftView.measure(0, 0);
        radius = floatLeftView.getMeasuredWidth();
        if (isLeft()) {
            // Start and delta pairs mirror each other. With radius 300 on the left, opening starts
            // at 0 with +300 and closing at 300 with -300; on the right, opening starts at 300
            // with -300 and closing at 0 with +300, so each run ends at 0 or radius, the offsets
            // that show or hide a panel of that width.
            int fromXDelta = mExpanded ? 0 : radius;
            int fromYDelta = 0;
            int toXDelta = mExpanded ? radius : -radius;
            int toYDelta = 0;
            mRunner.start(fromXDelta, fromYDelta, toXDelta, toYDelta, duration);
        } else {
            int fromXDelta = mExpanded ? radius : 0;
            int fromYDelta = 0;
            int toXDelta = mExpanded ? -radius : radius;
            int toYDelta = 0;
            mRunner.start(fromXDelta, fromYDelta, toXDelta, toYDelta, duration);
        }
    }


    /**
     * note that here the third argument stands for the translate!!!
     */
    @Override
    public void onMove(int x, int y, int translateX, int translateY) {
        layoutItem(translateX);
    }

    /**
     * when {@link ScrollRunner} has done !!
     */
    @Override
    public void onDone() {
        // Clearing isMoving first lets later layout requests go through again.
        isMoving = false;
        // A finished close detaches the whole menu; the parent must be a FloatMenu or the cast
        // throws.
        if (!mExpanded) {
            ((FloatMenu) getParent()).remove();
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * set the menu arc
     *
     * @param fromDegrees start angle
     * @param toDegrees   end angle
     * @param position    enter side
     */
    public void setArc(float fromDegrees, float toDegrees, int position) {
        // position is stored even when the angles repeat, so the next onLayout() uses it.
        this.position = position;
        //去除重复进入
        if (mFromDegrees != fromDegrees || mToDegrees != toDegrees) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            computeCenterXY(position);
            requestLayout();
        }

    }

    /**
     * Each visibility setter applies the same state to both panels, so the menu looks alike on
     * either side.
     */
    public void setHCoinsItemVisibility(boolean visible) {
        int target = visible ? View.VISIBLE : View.GONE;
        floatLeftView.findViewById(R.id.h_coins_item).setVisibility(target);
        floatRightView.findViewById(R.id.h_coins_item).setVisibility(target);
    }

    public void setAccountItemVisibility(boolean visible) {
        int target = visible ? View.VISIBLE : View.GONE;
        floatLeftView.findViewById(R.id.account_item).setVisibility(target);
        floatRightView.findViewById(R.id.account_item).setVisibility(target);
    }

    public void setFAQItemVisibility(boolean visible) {
        int target = visible ? View.VISIBLE : View.GONE;
        floatLeftView.findViewById(R.id.faq_item).setVisibility(target);
        floatRightView.findViewById(R.id.faq_item).setVisibility(target);
    }

    public void setCSItemVisibility(boolean visible) {
        int target = visible ? View.VISIBLE : View.GONE;
        floatLeftView.findViewById(R.id.cs_item).setVisibility(target);
        floatRightView.findViewById(R.id.cs_item).setVisibility(target);
    }

    public void setNoticeItemVisibility(boolean visible) {
        int target = visible ? View.VISIBLE : View.GONE;
        floatLeftView.findViewById(R.id.notice_item).setVisibility(target);
        floatRightView.findViewById(R.id.notice_item).setVisibility(target);
    }

    public void setNoticeItemRedDot(boolean visible) {
        int target = visible ? View.VISIBLE : View.GONE;
        floatLeftView.findViewById(R.id.notice_red_dot).setVisibility(target);
        floatRightView.findViewById(R.id.notice_red_dot).setVisibility(target);
        // The flag is saved before showRedPoint() reads both flags back through
        // isRedPointEnable().
        SPUtils.put(getContext(), SP_IS_SHOW_NOTICE_RED, visible);
        mFloatBallManager.showRedPoint(isRedPointEnable());
    }

    public void setNotificationItemVisibility(boolean visible) {
        int target = visible ? View.VISIBLE : View.GONE;
        floatLeftView.findViewById(R.id.notification_item).setVisibility(target);
        floatRightView.findViewById(R.id.notification_item).setVisibility(target);
    }

    /**
     * Counts up to 98 print as-is and 99 or more as 99+; a count of 0 or below hides the dot but
     * still writes the number into the text.
     */
    public void setNotificationItemRedDot(int count) {
        int target = count > 0 ? View.VISIBLE : View.GONE;
        floatLeftView.findViewById(R.id.notification_red_dot).setVisibility(target);
        floatRightView.findViewById(R.id.notification_red_dot).setVisibility(target);
        SPUtils.put(getContext(), SP_IS_SHOW_NOTIFICATION_RED, count > 0);
        mFloatBallManager.showRedPoint(isRedPointEnable());
        ((TextView) floatLeftView.findViewById(R.id.notification_unread_text)).setText(count < 99 ? String.valueOf(count) : "99+");
        ((TextView) floatRightView.findViewById(R.id.notification_unread_text)).setText(count < 99 ? String.valueOf(count) : "99+");
    }

    /**
     * Changes the state without animating or requesting layout; the next onLayout() applies it.
     */
    public void setExpand(boolean expand) {
        mExpanded = expand;
    }

    public void setHCoinsBalanceText(String hCoinsBalance) {
        ((TextView) floatLeftView.findViewById(R.id.h_coins_balance_text)).setText(hCoinsBalance);
        ((TextView) floatRightView.findViewById(R.id.h_coins_balance_text)).setText(hCoinsBalance);
    }

    /**
     * Missing keys default to false, so the ball shows no red point until a flag has been saved as
     * true.
     */
    public boolean isRedPointEnable() {
        return (boolean) SPUtils.get(getContext(), SP_IS_SHOW_NOTICE_RED, false) || (boolean) SPUtils.get(getContext(), SP_IS_SHOW_NOTIFICATION_RED, false);
    }
}
