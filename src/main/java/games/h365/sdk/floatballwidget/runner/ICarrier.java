package games.h365.sdk.floatballwidget.runner;

import android.content.Context;

// What ScrollRunner moves: a view that follows each frame
public interface ICarrier {
    void onMove(int x, int y, int translateX, int translateY);

    void onDone();

    Context getContext();

    void postOnAnimation(Runnable action);

    boolean removeCallbacks(Runnable action);
}
