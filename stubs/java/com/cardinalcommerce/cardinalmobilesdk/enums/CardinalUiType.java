// Stand-in for Cardinal's CardinalUiType (Cardinal's SDK is not served).
package com.cardinalcommerce.cardinalmobilesdk.enums;

public enum CardinalUiType { NATIVE, HTML, BOTH }
