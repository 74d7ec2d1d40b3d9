/*
 * Drives the floating ball under Robolectric: show puts the ball in the activity's content, and a
 * click on it attaches the menu and slides a panel in. An item click or a tap outside the panel
 * slides it out and detaches the menu. Animations run on the main looper, so each move is followed
 * by slide before positions or parents are read. Item clicks land in tapped, and red dots, counts
 * and balance text are checked on both panels and on the ball.
 */
package games.h365.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.menu.MenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final ViewGroup content = game.findViewById(android.R.id.content);
    /**
     * Item listener indexes in order, across every manager a test shows.
     */
    private final List<Integer> tapped = new ArrayList<>();

    private FloatBallManager show(boolean isLeft) {
        FloatBallManager manager = new FloatBallManager(game, new FloatBallConfig(48, isLeft));
        manager.setOnFloatItemClickListener((view, index) -> tapped.add(index));
        manager.show();
        return manager;
    }

    /**
     * Runs main-looper work due within one second, which the tests rely on to finish a slide.
     */
    private static void slide() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View ball() {
        // After show the ball is the only child, so tests that show twice clear content first.
        return content.getChildAt(0);
    }

    // On the left the right panel shows, on the right the left one
    private static View panel(FloatBallManager manager, boolean isLeft) {
        return manager.getMenuLayout().getChildAt(isLeft ? 1 : 0);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and up at one point with no move between reads as a tap; the idle runs what the
        // up posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ballOpensTheMenuAndAnItemClosesIt() {
        FloatBallManager left = show(true);
        assertEquals(1, content.getChildCount());
        ball().performClick();
        slide();
        View menu = (View) left.getMenuLayout().getParent();
        assertSame(content, menu.getParent());
        panel(left, true).findViewById(R.id.faq_item).performClick();
        slide();
        // Index 4 is the FAQ item's.
        assertEquals(List.of(4), tapped);
        assertNull(menu.getParent());

        content.removeAllViews();
        FloatBallManager right = show(false);
        ball().performClick();
        slide();
        menu = (View) right.getMenuLayout().getParent();
        // x 10 is far from a right-side ball's panel, which ends at the right edge, so the tap
        // falls outside it.
        tap(menu, 10, right.mScreenHeight / 2f);
        slide();
        assertNull(menu.getParent());
        // Still only 4: an outside tap closes without reporting an item.
        assertEquals(List.of(4), tapped);
    }

    @Test
    public void menuStateShowsInBothPanelsAndOnTheBall() {
        MenuLayout menu = show(true).getMenuLayout();
        View redPoint = game.findViewById(R.id.float_ball_red_point);
        assertEquals(View.GONE, redPoint.getVisibility());

        menu.setNoticeItemRedDot(true);
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        // A second, unshown manager also starts with the notice dot on, so the flag outlives the
        // manager that set it.
        MenuLayout restarted = new FloatBallManager(game, new FloatBallConfig(48, true)).getMenuLayout();
        for (MenuLayout layout : List.of(menu, restarted)) {
            for (int i = 0; i < 2; i++) {
                assertEquals(View.VISIBLE, layout.getChildAt(i).findViewById(R.id.notice_red_dot).getVisibility());
            }
        }

        menu.setNoticeItemRedDot(false);
        // With the notice off, an unread count alone keeps the ball's red point on.
        menu.setNotificationItemRedDot(120);
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        menu.setHCoinsBalanceText("1,234");
        menu.setFAQItemVisibility(false);
        for (int i = 0; i < 2; i++) {
            View panel = menu.getChildAt(i);
            // 120 unread shows as 99+.
            assertEquals("99+", ((TextView) panel.findViewById(R.id.notification_unread_text)).getText().toString());
            assertEquals(View.VISIBLE, panel.findViewById(R.id.notification_red_dot).getVisibility());
            assertEquals("1,234", ((TextView) panel.findViewById(R.id.h_coins_balance_text)).getText().toString());
            assertEquals(View.GONE, panel.findViewById(R.id.faq_item).getVisibility());
        }
        menu.setNotificationItemRedDot(5);
        assertEquals("5", ((TextView) menu.getChildAt(1).findViewById(R.id.notification_unread_text)).getText().toString());
        // Zero hides the notification dot and, with no notice, the ball's red point.
        menu.setNotificationItemRedDot(0);
        assertEquals(View.GONE, menu.getChildAt(0).findViewById(R.id.notification_red_dot).getVisibility());
        assertEquals(View.GONE, redPoint.getVisibility());
    }

    @Test
    public void panelSlidesFullyInAgainstTheBallsSideAndFullyOut() {
        for (boolean isLeft : new boolean[]{true, false}) {
            content.removeAllViews();
            FloatBallManager manager = show(isLeft);
            View panel = panel(manager, isLeft);
            ball().performClick();
            slide();
            // Opened: a left panel starts at x 0, a right one ends at the screen's right edge.
            assertEquals(isLeft ? 0 : manager.mScreenWidth - panel.getWidth(), panel.getLeft());
            assertEquals(View.VISIBLE, panel.getVisibility());

            panel.findViewById(R.id.cs_item).performClick();
            slide();
            // Closed: the left panel's right edge is at 0, the right panel's left edge at the
            // screen width.
            assertEquals(isLeft ? 0 : manager.mScreenWidth, isLeft ? panel.getRight() : panel.getLeft());
        }
    }
}
