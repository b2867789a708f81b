// Stand-in for androidx.core's font styleables (outside code: androidx.core is an AAR): the attributes read from <font-family>, <font> and <fallback>; the platform's id where it has one, else 0 (absent).
package fontres;

import android.R;

public final class FontStyleable {
    public static final int[] FAMILY = {
        R.attr.fontProviderAuthority, 0, 0, 0, 0, R.attr.fontProviderPackage, R.attr.fontProviderQuery, 0
    };
    public static final int[] FONT = {
        R.attr.font, R.attr.fontWeight, R.attr.fontStyle, R.attr.ttcIndex, R.attr.fontVariationSettings, 0, 0, 0, 0, 0
    };
    public static final int[] FALLBACK = {0, 0, 0};

    private FontStyleable() {}
}
