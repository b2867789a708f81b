// Stand-in for a Flutter embedding settings table (outside code): the manifest meta-data keys that readAppMetadata looks up.
package c1;

public final class f_2 {
    public static final Key a = new Key("ags.library_path");
    public static final Key b = new Key("ags.library_path.fallback");
    public static final Key c = new Key("ags.throttle_threshold");
    public static final Key d = new Key("ags.throttle_threshold.fallback");
    public static final Key f = new Key("ags.log_level");
    public static final Key g = new Key("ags.optimization_threshold");

    public static final class Key {
        public final String b;

        Key(String b) {
            this.b = b;
        }
    }
}
