// Stand-in for Play Billing's product details, read from one JSON product (outside code, not rebuilt).
package l0;

import org.json.JSONObject;

public class r_2 {
    public r_2(JSONObject json) {
    }
}
