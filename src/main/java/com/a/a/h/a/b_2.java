package com.a.a.h.a;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Cross fades from the drawable currently shown by the view to the new one. When the view shows
 * nothing yet, the wrapped animation is used instead.
 */
public class b_2<T extends Drawable> implements c_2<T> {
    private final int b;
    private final c_2<T> a;

    public b_2(c_2<T> fallback, int duration) {
        this.a = fallback;
        this.b = duration;
    }

    /**
     * Returns true only when a cross fade was started; when the fallback animation runs, false is
     * returned whatever that animation did.
     */
    @Override
    public boolean a(T current, c_2.a_2 adapter) {
        boolean animated = false;

        Drawable previous = adapter.b();
        // With no previous drawable there is nothing to fade from, so the fallback animation is
        // used.
        if (previous != null) {
            TransitionDrawable transitionDraw = new TransitionDrawable(new Drawable[]{previous, current});
            // Cross fade makes the previous drawable fade out while the new one fades in, instead
            // of drawing the new one over it.
            transitionDraw.setCrossFadeEnabled(true);
            // The duration is in milliseconds and is fixed when the object is built.
            transitionDraw.startTransition(b);
            adapter.b(transitionDraw);
            animated = true;

        } else
            a.a(current, adapter);

        return animated;
    }
}
