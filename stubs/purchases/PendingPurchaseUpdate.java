// Stand-in for the in-app-purchase plugin's pending-update message (outside code, not rebuilt).
package purchases;

import java.util.List;

public class PendingPurchaseUpdate {
    public final String purchaseToken;
    public final List productIds;

    public PendingPurchaseUpdate(String purchaseToken, List productIds) {
        this.purchaseToken = purchaseToken;
        this.productIds = productIds;
    }
}
