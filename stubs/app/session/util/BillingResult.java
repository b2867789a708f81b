// Stand-in for Play Billing's BillingResult (outside code, not rebuilt): a response code, its debug
// message and the retry delay.
package app.session.util;

public class BillingResult {
    public int responseCode;
    public String debugMessage;
    public long retryAfter;
}
