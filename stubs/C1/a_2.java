// Stand-in for a Kotlin stdlib internal (library internals): Android's SDK level, read by reflection, or null off Android.
package C1;

public final class a_2 {
    public static final Integer a = sdkInt();

    private static Integer sdkInt() {
        try {
            return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
