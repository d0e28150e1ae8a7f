// Stand-in for Google Pay's WalletConstants (play-services-wallet is not served): the values used.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int TOTAL_PRICE_STATUS_FINAL = 3;

    private WalletConstants() {
    }
}
