// Stand-in for GMS's connection result handed to a failed connection's callbacks (outside code, not rebuilt).
package E0;

import com.google.android.gms.common.api.Status;

public class c_2 {
    public final Status a;

    public c_2(Status status) {
        this.a = status;
    }
}
