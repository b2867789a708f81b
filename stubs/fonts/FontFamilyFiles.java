// Stand-in for androidx.core's FontResourcesParserCompat.FontFamilyFilesResourceEntry (outside code: androidx.core is an AAR): a family of font files.
package fonts;

public final class FontFamilyFiles implements FontFamilyEntry {
    public final FontFile[] entries;

    public FontFamilyFiles(FontFile[] entries) {
        this.entries = entries;
    }
}
