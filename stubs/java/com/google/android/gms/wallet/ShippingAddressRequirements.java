// Stand-in for Google Pay's ShippingAddressRequirements (play-services-wallet is not served).
package com.google.android.gms.wallet;

import java.util.ArrayList;

public final class ShippingAddressRequirements {
    private final ArrayList<String> allowedCountryCodes = new ArrayList<>();

    public ArrayList<String> getAllowedCountryCodes() {
        return allowedCountryCodes;
    }
}
