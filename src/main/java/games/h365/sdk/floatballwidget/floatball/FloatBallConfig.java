package games.h365.sdk.floatballwidget.floatball;

public class FloatBallConfig {
    private int size;
    private boolean isLeft;

    /**
     * @param size   the ball's width and height in dp
     * @param isLeft true for a ball on the screen's left edge, false for the right
     */
    public FloatBallConfig(int size, boolean isLeft) {
        this.size = size;
        this.isLeft = isLeft;
    }

    public int getSize() {
        return size;
    }

    public boolean isLeft() {
        return isLeft;
    }
}
