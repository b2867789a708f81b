// Stand-in for the in-app-purchase plugin's account identifiers message (outside code, not rebuilt).
package purchases;

public class ObfuscatedIds {
    public final String accountId;
    public final String profileId;

    public ObfuscatedIds(String accountId, String profileId) {
        this.accountId = accountId;
        this.profileId = profileId;
    }
}
