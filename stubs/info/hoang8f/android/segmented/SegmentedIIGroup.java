// Stand-in for a segmented-control widget: a RadioGroup whose radio buttons show as segments,
// side by side, the checked one filled, with no radio circles.
package info.hoang8f.android.segmented;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SegmentedIIGroup extends RadioGroup {

    private static final int CHECKED = Color.parseColor("#F07090");

    public SegmentedIIGroup(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet only reaches RadioGroup here; the library's segmented group also reads its
     * own tint, border and corner-radius attributes from it, which this stub ignores in favour of
     * the fixed CHECKED colour.
     */
    public SegmentedIIGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RadioButton) {
            RadioButton segment = (RadioButton) child;
            segment.setButtonDrawable(null);
            segment.setGravity(Gravity.CENTER);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(CHECKED));
            background.addState(new int[0], new ColorDrawable(Color.WHITE));
            segment.setBackground(background);
            segment.setTextColor(new android.content.res.ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {}}, new int[]{Color.WHITE, CHECKED}));
        }
    }
}
