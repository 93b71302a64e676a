package com.a.a.h.b;

import android.graphics.drawable.Drawable;

/**
 * Target that receives the request lifecycle callbacks and the loaded resource.
 */
public interface j<R> extends com.a.a.e.h {
    void a(Drawable drawable);

    void a(h callback);

    void a(com.a.a.h.b_2 request);

    void a(Exception e, Drawable drawable);

    /**
     * Called with the loaded resource; the animation may be applied to show it.
     */
    void a(R resource, com.a.a.h.a.c_2<? super R> animation);

    com.a.a.h.b_2 c();

    void c(Drawable drawable);
}
