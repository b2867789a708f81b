// Stand-in for androidx.core's FontsContractCompat.FontInfo (outside code: androidx.core is an AAR): one font a provider offers.
package fontprovider;

public final class FontInfo {
    public final int weight;
    public final boolean italic;

    public FontInfo(int weight, boolean italic) {
        this.weight = weight;
        this.italic = italic;
    }
}
