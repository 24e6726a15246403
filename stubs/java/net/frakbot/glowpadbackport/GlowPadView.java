/* Stand-in for GlowPadBackport's GlowPadView: a drag released far enough towards one of four targets
   (0 right, 1 up, 2 left, 3 down) triggers that target. It draws nothing. */
package net.frakbot.glowpadbackport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GlowPadView extends View {
    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    private OnTriggerListener listener;
    private float downX;
    private float downY;

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    /** Asks the user to drag; the real view pulses its rings. */
    public void ping() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                listener.onGrabbed(this, 0);
                return true;
            case MotionEvent.ACTION_UP:
                double dx = event.getX() - downX;
                double dy = downY - event.getY();
                listener.onReleased(this, 0);
                // A fixed 48 dp distance and four targets in this stub, unlike the real view,
                // which takes its targets and radii from layout attributes.
                if (Math.hypot(dx, dy) >= 48 * getResources().getDisplayMetrics().density) {
                    listener.onTrigger(this, (int) Math.round(Math.atan2(dy, dx) / (Math.PI / 2)) & 3);
                }
                listener.onFinishFinalAnimation();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
