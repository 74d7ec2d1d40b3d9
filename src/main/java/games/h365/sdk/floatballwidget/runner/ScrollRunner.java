package games.h365.sdk.floatballwidget.runner;

import android.widget.Scroller;

/**
 * Runs a Scroller on the carrier's frames: onMove gets the last and the current position, and
 * onDone follows once the scroll ends.
 */
public class ScrollRunner implements Runnable {
    private ICarrier mCarrier;
    private Scroller mScroller;
    private int mLastX, mLastY;

    public ScrollRunner(ICarrier carrier) {
        mCarrier = carrier;
        mScroller = new Scroller(carrier.getContext());
    }

    public void start(int fromX, int fromY, int dx, int dy, int duration) {
        mCarrier.removeCallbacks(this);
        mLastX = fromX;
        mLastY = fromY;
        mScroller.startScroll(fromX, fromY, dx, dy, duration);
        mCarrier.postOnAnimation(this);
    }

    @Override
    public void run() {
        if (mScroller.computeScrollOffset()) {
            int currentX = mScroller.getCurrX();
            int currentY = mScroller.getCurrY();
            mCarrier.onMove(mLastX, mLastY, currentX, currentY);
            mLastX = currentX;
            mLastY = currentY;
            mCarrier.postOnAnimation(this);
        } else {
            mCarrier.onDone();
        }
    }
}
