// Stand-in for Play Billing's Purchase (outside code, not rebuilt): the purchase JSON and its signature.
package app.session.util;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayPurchase {
    public final String originalJson;
    public final String signature;
    public final JSONObject json;

    public PlayPurchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }
}
