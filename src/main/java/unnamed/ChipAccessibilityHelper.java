/*
 * Presents a Chip to accessibility services as virtual views: getVirtualViewIds lists the ids, and
 * the base helper then fills each through populateNodeForVirtualView. Id 1 is listed only when the
 * checks on chip.t, j0, i0 and chip.w pass. It gets a description, bounds, a click action and the
 * button class. Any other id gets an empty description and Chip.L bounds. setVirtualViewChecked
 * records the flag for id 1 in chip.B and pushes a matching state set into chip.t.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Button;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.chip.Chip;
import com.pelmezo.ludobestclub.R;

import java.util.ArrayList;

/**
 * Accessibility helper for {@link Chip}: virtual view 0 is the chip itself,
 * virtual view 1 is its close icon.
 */
public final class ChipAccessibilityHelper extends VirtualViewHelper {

    /**
     * The chip whose fields and drawable the helper reads and writes, held apart from the host
     * passed to the base class.
     */
    public final Chip chip;

    /**
     * Creates a new {@code ChipAccessibilityHelper} for {@code chip}
     *
     * @param chip the chip which virtual views belong to
     * @param host the view handed to the base helper
     */
    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    @Override
    public final void getVirtualViewIds(ArrayList virtualViewIds) {
        // Id 0 is added unconditionally, so the list is never empty.
        virtualViewIds.add(Integer.valueOf(0));

        ChipDrawable chipDrawable = chip.t;
        if (chipDrawable != null) {
            Drawable closeIcon = chipDrawable.j0;
            // Both j0 and its DrawableCompat.unwrap result must be non-null before id 1 is
            // considered.
            if ((closeIcon != null ? DrawableCompat.unwrap(closeIcon) : null) != null) {
                ChipDrawable current = chip.t;
                // The close icon is exposed only when it is visible and has a click listener.
                if (current != null && current.i0 && chip.w != null) {
                    virtualViewIds.add(Integer.valueOf(1));
                }
            }
        }
    }

    @Override
    public final void populateNodeForVirtualView(
            int virtualViewId, AccessibilityNodeInfoCompat node) {
        // Id 1 is filled in and returns early; every other id, including 0, falls through to the
        // empty defaults at the end.
        if (virtualViewId == 1) {
            CharSequence closeIconContentDescription =
                    chip.getCloseIconContentDescription();

            if (closeIconContentDescription != null) {
                node.setContentDescription(closeIconContentDescription);
            } else {
                // The fallback formats the string resource with the chip text, or "" when the text
                // is null or empty, and trims the result.
                CharSequence chipText = chip.getText();
                Context context = chip.getContext();
                node.setContentDescription(
                        context.getString(
                                        R.string.mtrl_chip_close_icon_content_description,
                                        TextUtils.isEmpty(chipText) ? "" : chipText)
                                .trim());
            }

            node.setBoundsInParent(Chip.a(chip));
            node.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
            node.setEnabled(chip.isEnabled());
            // Reporting the Button class makes services present the virtual node as a button.
            node.setClassName(Button.class.getName());
            return;
        }
        node.setContentDescription("");
        node.setBoundsInParent(Chip.L);
    }

    @Override
    public final void setVirtualViewChecked(int virtualViewId, boolean checked) {
        // Only id 1 updates chip.B; other ids leave it alone but still reapply the drawable state
        // below.
        if (virtualViewId == 1) {
            chip.B = checked;
        }

        ChipDrawable chipDrawable = chip.t;
        // With chip.B true the drawable gets the pressed and enabled states, otherwise
        // ChipDrawable.d1. U's result decides whether a refresh is needed, and no refresh happens
        // when j0 is null.
        boolean reded =
                chipDrawable.j0 != null
                        && chipDrawable.U(
                                chip.B
                                        ? new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}
                                        : ChipDrawable.d1);
        if (reded) {
            chip.refreshDrawableState();
        }
    }
}
