// Stand-in for androidx.core's FontResourcesParserCompat.FamilyResourceEntry (outside code: androidx.core is an AAR): a parsed font-family resource.
package fonts;

public interface FontFamilyEntry {
}
