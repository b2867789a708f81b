// Stand-in for Play Billing's event logger over the datatransport runtime (outside code, not rebuilt):
// a marks the transport unavailable, b is the transport; logged events go nowhere. a(handled) is the
// reply of a key event.
package G0;

import com.google.android.gms.internal.play_billing.P1_2;

public class B_2 {
    public boolean a;
    public b_2 b;

    public void a(boolean handled) {
    }

    public void b(P1_2 event) {
    }
}
