// Stand-in for Play Billing's small builders of two strings (outside code, not rebuilt).
package app.session.util;

public class PairBuilder {
    public String first;
    public String second;
}
