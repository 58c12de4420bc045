// Stands in for android-all's com.google.android.gles_jni.EGLContextImpl (an EGL context handle).
// The original builds a GLImpl, whose class initializer calls natives this JVM lacks; EGL10's
// EGL_NO_CONTEXT is one of these, so loading EGL10 needs this class. No GL driver sits behind it.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
