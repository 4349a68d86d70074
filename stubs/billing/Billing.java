// Stand-in for the store's billing service (not served here): nothing is ever bought, so every
// purchase answers unpaid.
package billing;

import java.util.function.Consumer;

public final class Billing {

    public static final String VIP = "vip";

    private Billing() {
    }

    public static boolean isPurchased(String product) {
        return false;
    }

    public static void purchase(String product, Consumer<Boolean> paid) {
        paid.accept(false);
    }
}
