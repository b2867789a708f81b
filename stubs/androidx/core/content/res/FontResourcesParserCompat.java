// Stand-in for androidx.core's FontResourcesParserCompat entries (outside code: androidx.core is an AAR):
// a parsed font-family resource, either a family of font files or a family fetched from a font provider.
package androidx.core.content.res;

import java.util.List;

public final class FontResourcesParserCompat {
    private FontResourcesParserCompat() {}

    public interface FamilyResourceEntry {
    }

    public static final class FontFamilyFilesResourceEntry implements FamilyResourceEntry {
        public final FontFileResourceEntry[] entries;

        public FontFamilyFilesResourceEntry(FontFileResourceEntry[] entries) {
            this.entries = entries;
        }
    }

    /** One <font> of a family. */
    public static final class FontFileResourceEntry {
        public final int weight;
        public final int ttcIndex;
        public final int resourceId;
        public final String fileName;
        public final String variationSettings;
        public final boolean italic;

        /**
         * Takes its arguments in another order than androidx.core's constructor, which starts with
         * the file name, weight and italic flag.
         */
        public FontFileResourceEntry(int weight, int ttcIndex, int resourceId, String fileName, String variationSettings, boolean italic) {
            this.weight = weight;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
            this.fileName = fileName;
            this.variationSettings = variationSettings;
            this.italic = italic;
        }
    }

    public static final class ProviderResourceEntry implements FamilyResourceEntry {
        public final List requests;
        public final int fetchStrategy;
        public final int timeout;
        public final String systemFontFamilyName;

        public ProviderResourceEntry(List requests, int fetchStrategy, int timeout, String systemFontFamilyName) {
            this.requests = requests;
            this.fetchStrategy = fetchStrategy;
            this.timeout = timeout;
            this.systemFontFamilyName = systemFontFamilyName;
        }
    }
}
