package co.lorbemex.android;

/**
 * DeliveryStatus converts a delivery status value to its name.
 */
public final class DeliveryStatus {

    // 1 is delivered, 2 is failed
    public static String getStatusLabel(int status) {
        switch (status) {
            case 1:
                return "delivered";
            case 2:
                return "failed";
            default:
                // Any other value throws, so callers must pass only 1 or 2.
                throw new NullPointerException();
        }
    }
}
