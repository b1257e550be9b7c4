/* Stand-in for Play Billing's QueryProductDetailsParams (not served here): the product ids to look up. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {

    public static final class Product {
        private final String productId;

        private Product(String productId) {
            this.productId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        String productId() {
            return productId;
        }

        public static final class Builder {
            private String productId;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            /**
             * The type is dropped, and build() accepts a missing id or type, both of which Play
             * Billing's Product builder rejects.
             */
            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product(productId);
            }
        }
    }

    public static final class Builder {
        private final List<Product> products = new ArrayList<>();

        private Builder() {
        }

        public Builder setProductList(List<Product> productList) {
            products.clear();
            products.addAll(productList);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    private final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = new ArrayList<>(products);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> products() {
        return products;
    }
}
