// Stand-in for a Kotlin stdlib internal (library internals): Throwable.addSuppressed found by reflection, or null where it is missing.
package B1;

import java.lang.reflect.Method;

public final class a_2 {
    public static final Method a = addSuppressed();

    private static Method addSuppressed() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (Throwable e) {
            return null;
        }
    }
}
