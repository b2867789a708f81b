// Stand-in for the in-app-purchase plugin's purchase message (outside code, not rebuilt).
package purchases;

import java.util.List;

/**
 * Stores every argument as given, with no null checks, unlike the plugin's message class, whose
 * setters throw when a non-null field is given null.
 */
public class PlatformPurchase {
    public final String orderId;
    public final String packageName;
    public final long purchaseTime;
    public final String purchaseToken;
    public final String signature;
    public final List productIds;
    public final boolean autoRenewing;
    public final String originalJson;
    public final String developerPayload;
    public final boolean acknowledged;
    public final long quantity;
    public final PurchaseState purchaseState;
    public final ObfuscatedIds obfuscatedIds;
    public final PendingPurchaseUpdate pendingPurchaseUpdate;

    public PlatformPurchase(String orderId, String packageName, long purchaseTime, String purchaseToken, String signature, List productIds, boolean autoRenewing, String originalJson, String developerPayload, boolean acknowledged, long quantity, PurchaseState purchaseState, ObfuscatedIds obfuscatedIds, PendingPurchaseUpdate pendingPurchaseUpdate) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.productIds = productIds;
        this.autoRenewing = autoRenewing;
        this.originalJson = originalJson;
        this.developerPayload = developerPayload;
        this.acknowledged = acknowledged;
        this.quantity = quantity;
        this.purchaseState = purchaseState;
        this.obfuscatedIds = obfuscatedIds;
        this.pendingPurchaseUpdate = pendingPurchaseUpdate;
    }
}
