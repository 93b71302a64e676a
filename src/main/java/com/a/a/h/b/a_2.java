package com.a.a.h.b;

import android.graphics.drawable.Drawable;

/**
 * Target base that only stores the request; every other callback does nothing, so subclasses
 * override just the ones they need.
 */
public abstract class a_2<Z> implements j<Z> {
    private com.a.a.h.b_2 a;

    @Override
    public void a(Drawable drawable) {
        // Nothing to do here.
    }

    @Override
    public void a(com.a.a.h.b_2 request) {
        this.a = request;
    }

    @Override
    public void a(Exception e, Drawable drawable) {
        // Nothing to do here.
    }

    /**
     * Returns null until a request has been set.
     */
    @Override
    public com.a.a.h.b_2 c() {
        return a;
    }

    @Override
    public void c(Drawable drawable) {
        // Nothing to do here.
    }

    @Override
    public void d() {
        // Nothing to do here.
    }

    @Override
    public void e() {
        // Nothing to do here.
    }

    @Override
    public void f() {
        // Nothing to do here.
    }
}
