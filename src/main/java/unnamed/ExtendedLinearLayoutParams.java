/*
 * LinearLayout.LayoutParams subclass that adds nothing of its own. Each constructor forwards to
 * the matching super constructor, so instances can be built from an explicit width and height,
 * from XML attributes, or by copying existing generic, margin or linear params.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class ExtendedLinearLayoutParams extends LinearLayout.LayoutParams {
    public ExtendedLinearLayoutParams(int width, int height) {
        super(width, height);
    }

    public ExtendedLinearLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedLinearLayoutParams(ViewGroup.LayoutParams params) {
        super(params);
    }

    public ExtendedLinearLayoutParams(ViewGroup.MarginLayoutParams params) {
        super(params);
    }

    public ExtendedLinearLayoutParams(LinearLayout.LayoutParams params) {
        super(params);
    }
}
