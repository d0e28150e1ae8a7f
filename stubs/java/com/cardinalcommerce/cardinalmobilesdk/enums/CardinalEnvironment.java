// Stand-in for Cardinal's CardinalEnvironment (Cardinal's SDK is not served).
package com.cardinalcommerce.cardinalmobilesdk.enums;

public enum CardinalEnvironment { STAGING, PRODUCTION }
