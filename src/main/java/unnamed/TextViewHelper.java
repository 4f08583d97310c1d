/*
 * Reads the all-caps attribute from a TextView's styled attributes and forwards settings to a
 * delegate held by an AnimationCacheManager built around the same view. loadFromAttributes
 * resolves the attribute and applies it through setAllCapsEnabled.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TextViewHelper
{
    public final TextView mTextView            ;
    public final AnimationCacheManager mAutoSizeHelper;

    public TextViewHelper(@NonNull TextView textView)
    {
        mTextView = textView;
        mAutoSizeHelper = new AnimationCacheManager(textView);
    }

    public final void loadFromAttributes(@Nullable AttributeSet attrs, int defStyleAttr)
    {
        Context   context = mTextView.getContext()                                                                ;
        // No default style resource is passed, so only the XML attributes and the theme style
        // named by defStyleAttr are consulted.
        TypedArray a       = context.obtainStyledAttributes(attrs, StyleableAttrs.TEXT_VIEW, defStyleAttr, 0);

        boolean allCaps ;

        try
        {
            // Attribute index 14 defaults to enabled when absent.
            allCaps = a.hasValue(14)  ? a.getBoolean(14, true) : true;
        }
        finally
        {
            // Recycling in finally returns the TypedArray even if reading throws, and happens
            // before the value is applied.
            a.recycle();
        }
        setAllCapsEnabled(allCaps);
    }

    /**
     * Casts the delegate to AutoSizeDelegate; any other delegate type throws ClassCastException.
     * This calls setAllCaps, unlike setAllCapsEnabled, which calls setEnabled.
     */
    public final void setAllCaps(boolean allCaps)
    {
        ((AutoSizeDelegate) mAutoSizeHelper.delegate).setAllCaps(allCaps);
    }

    public final void setAllCapsEnabled(boolean enabled)
    {
        ((AutoSizeDelegate) mAutoSizeHelper.delegate).setEnabled(enabled);
    }
}
