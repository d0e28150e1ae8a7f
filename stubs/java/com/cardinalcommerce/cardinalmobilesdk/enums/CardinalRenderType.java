// Stand-in for Cardinal's CardinalRenderType (Cardinal's SDK is not served).
package com.cardinalcommerce.cardinalmobilesdk.enums;

public enum CardinalRenderType { OTP, SINGLE_SELECT, MULTI_SELECT, OOB, HTML }
