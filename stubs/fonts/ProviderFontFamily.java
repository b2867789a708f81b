// Stand-in for androidx.core's FontResourcesParserCompat.ProviderResourceEntry (outside code: androidx.core is an AAR): a family fetched from a font provider.
package fonts;

import java.util.List;

public final class ProviderFontFamily implements FontFamilyEntry {
    public final List requests;
    public final int fetchStrategy;
    public final int timeout;
    public final String systemFontFamilyName;

    public ProviderFontFamily(List requests, int fetchStrategy, int timeout, String systemFontFamilyName) {
        this.requests = requests;
        this.fetchStrategy = fetchStrategy;
        this.timeout = timeout;
        this.systemFontFamilyName = systemFontFamilyName;
    }
}
