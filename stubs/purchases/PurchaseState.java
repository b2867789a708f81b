// Stand-in for the in-app-purchase plugin's purchase-state enum (outside code, not rebuilt).
package purchases;

public enum PurchaseState {
    UNSPECIFIED,
    PURCHASED,
    PENDING
}
