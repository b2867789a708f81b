// Stand-in for androidx.core's FontsContractCompat (outside code: androidx.core is an AAR): FontInfo is one font a provider offers.
package androidx.core.provider;

public final class FontsContractCompat {
    private FontsContractCompat() {}

    public static final class FontInfo {
        public final int weight;
        public final boolean italic;

        public FontInfo(int weight, boolean italic) {
            this.weight = weight;
            this.italic = italic;
        }
    }
}
