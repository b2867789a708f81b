// Stand-in for the in-app-purchase plugin's response-code enum (outside code, not rebuilt).
package purchases;

public enum BillingStatus {
    SERVICE_DISCONNECTED,
    OK,
    USER_CANCELED,
    SERVICE_UNAVAILABLE,
    BILLING_UNAVAILABLE,
    ITEM_UNAVAILABLE,
    DEVELOPER_ERROR,
    ERROR,
    ITEM_ALREADY_OWNED,
    ITEM_NOT_OWNED,
    NETWORK_ERROR,
    FEATURE_NOT_SUPPORTED
}
