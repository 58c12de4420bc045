// Stands in for android-all's javax.microedition.khronos.egl.EGLContext (the phone's EGL driver).
// The original hands out com.google.android.gles_jni.EGLImpl, whose natives this JVM lacks; this
// one hands out an EGL10 with no display behind it: eglChooseConfig finds one config, every other
// call answers the type's default (false, 0, null). It sits on the test class path ahead of
// android-all; Robolectric loads javax.* outside its sandbox, so this copy is the one used.
package javax.microedition.khronos.egl;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglChooseConfig":
                        int[] numConfig = (int[]) args[4];
                        if (numConfig != null) numConfig[0] = 1;
                        return true;
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    case "toString": return "EGL stand-in";
                    default:
                        Class<?> type = method.getReturnType();
                        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
