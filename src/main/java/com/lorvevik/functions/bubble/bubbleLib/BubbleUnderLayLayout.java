/*
 * Subclass of BubbleBaseLayout that only forwards the three standard View constructors to its
 * parent, adding no state.
 */
package com.lorvevik.functions.bubble.bubbleLib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A {@link BubbleBaseLayout} that adds no behavior of its own.
 */
public class BubbleUnderLayLayout extends BubbleBaseLayout {
    public BubbleUnderLayLayout(@NonNull Context context) {
        super(context);
    }

    /**
     * This two-argument form is the one Android's layout inflation calls when the view is declared
     * in XML.
     */
    public BubbleUnderLayLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleUnderLayLayout(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
