/* Stand-in for Play Billing's ProductDetails (not served here): title, description and price are made from the product id. */
package com.android.billingclient.api;

import java.util.Locale;

public final class ProductDetails {

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    private final String productId;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails offer;

    /** The stand-in catalogue: "hints_50" is "50 hints (Crossword)" at $0.99, one cent less per 50. */
    ProductDetails(String productId) {
        this.productId = productId;
        int count = leadingNumber(productId);
        if (productId.startsWith("hints_") && count > 0) {
            title = count + " hints (Crossword)";
            description = "A pack of " + count + " hints";
        } else {
            title = words(productId) + " (Crossword)";
            description = words(productId);
        }
        // For example, "hints_250" costs 250 / 50 - 0.01 = $4.99, "hints_10" is raised from $0.19
        // to the $0.99 floor, and an id with no digits costs $1.99.
        double price = count > 0 ? Math.max(0.99, count / 50.0 - 0.01) : 1.99;
        offer = new OneTimePurchaseOfferDetails(String.format(Locale.US, "$%.2f", price));
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    private static int leadingNumber(String id) {
        // The first run of digits anywhere in the id counts, so "pack2_x" gives 2, and a run too
        // long for an int gives 0.
        String digits = id.replaceAll("\\D+", " ").trim();
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(digits.split(" ")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String words(String id) {
        String text = id.replace('_', ' ').trim();
        if (text.isEmpty()) {
            return id;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
