// Stands in for the phone's GPU: one object that is both libGDX's GL20 and khronos' GL10. It draws
// nothing; it names itself "OpenGL ES 2.0", hands out a new name for each shader and program, and
// says that shaders compile and programs link. Every other call answers the type's default.
package com.elratec.halloweenzombie;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import javax.microedition.khronos.opengles.GL10;

final class Gpu {
    private Gpu() {
    }

    static Object create() {
        int[] lastName = {0};
        return Proxy.newProxyInstance(Gpu.class.getClassLoader(), new Class<?>[] {GL20.class, GL10.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glGetString":
                            int name = (Integer) args[0];
                            return name == GL20.GL_VERSION ? "OpenGL ES 2.0"
                                    : name == GL20.GL_EXTENSIONS ? "" : "stand-in";
                        case "glCreateShader":
                        case "glCreateProgram":
                            return ++lastName[0];
                        case "glGetShaderiv":
                        case "glGetProgramiv":
                            int pname = (Integer) args[1];
                            if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) {
                                ((IntBuffer) args[2]).put(0, 1);
                            }
                            return null;
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return "GPU stand-in";
                        default:
                            Class<?> type = method.getReturnType();
                            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                    }
                });
    }
}
