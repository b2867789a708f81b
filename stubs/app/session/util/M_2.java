// Stand-in for Play Billing's billing-event logger type (outside code, not rebuilt).
package app.session.util;

public interface M_2 {
}
