// Stand-in for Play Billing's QueryProductDetailsParams.Product (outside code, not rebuilt).
package app.session.util;

public class ProductRequest {
    public final String productId;
    public final String productType;

    public ProductRequest(PairBuilder builder) {
        this.productId = builder.first;
        this.productType = builder.second;
    }
}
