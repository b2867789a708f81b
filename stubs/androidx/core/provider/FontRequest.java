// Stand-in for androidx.core's FontRequest (outside code: androidx.core is an AAR): what to ask a font provider for.
package androidx.core.provider;

import java.util.List;

public final class FontRequest {
    public final String providerAuthority;
    public final String providerPackage;
    public final String query;
    public final List<List<byte[]>> certificates;
    public final String fallbackValue;
    public final String fallbackQuery;

    public FontRequest(String providerAuthority, String providerPackage, String query, List<List<byte[]>> certificates, String fallbackValue, String fallbackQuery) {
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
        this.fallbackValue = fallbackValue;
        this.fallbackQuery = fallbackQuery;
    }
}
