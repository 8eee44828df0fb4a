// Stand-in for the android-wheel picker: told when a drag of the wheel starts and when it ends.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
