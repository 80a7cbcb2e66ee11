package unnamed;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Plays the game's native plugin: sets ctx on a TOSNativeMiscAndroid and calls its private
 * native* methods by name, as JNI does.
 */
public class NativePlugin {
    private final TOSNativeMiscAndroid misc = new TOSNativeMiscAndroid();

    public NativePlugin(Context ctx) {
        misc.ctx = ctx;
    }

    /**
     * Runs the first declared method with that name, so overloads are not told apart. Errors
     * thrown inside arrive wrapped in IllegalStateException.
     */
    public Object call(String method, Object... args) {
        for (Method m : TOSNativeMiscAndroid.class.getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                try {
                    return m.invoke(misc, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(method);
    }
}
