// Stand-in for the in-app-purchase plugin's product message (outside code, not rebuilt).
package purchases;

public class PlatformProduct {
    public enum ProductType {
        INAPP,
        SUBS
    }

    public final String productId;
    public final ProductType productType;

    public PlatformProduct(String productId, ProductType productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
