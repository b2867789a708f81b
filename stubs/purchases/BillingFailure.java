// Stand-in for the in-app-purchase plugin's billing-result message (outside code, not rebuilt).
package purchases;

public class BillingFailure {
    public final BillingStatus status;
    public final String debugMessage;
    public final long retryAfter;

    public BillingFailure(BillingStatus status, String debugMessage, long retryAfter) {
        this.status = status;
        this.debugMessage = debugMessage;
        this.retryAfter = retryAfter;
    }
}
