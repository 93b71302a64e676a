package com.a.a.h.a;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Animation applied when a resource of type R is shown through the adapter.
 */
public interface c_2<R> {
    boolean a(R current, a_2 adapter);

    /**
     * Gives access to the drawable currently shown, a way to replace it, and the view.
     */
    interface a_2 {
        Drawable b();

        void b(Drawable drawable);

        View a();
    }
}
