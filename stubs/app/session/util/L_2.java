// Stand-in for Play Billing's log-event factory (outside code, not rebuilt): it bundles the fields of one billing log event.
package app.session.util;

import com.google.android.gms.internal.play_billing.D1_2;
import java.util.Arrays;
import java.util.List;

public final class L_2 {
    public static final L_2 a = new L_2();

    public static List<Object> b(int responseCode, int eventType, BillingResult result, String detail, D1_2 action) {
        return Arrays.asList(responseCode, eventType, result, detail, action);
    }
}
