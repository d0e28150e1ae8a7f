// Stand-in for Cardinal's CardinalActionCode (Cardinal's SDK is not served).
package com.cardinalcommerce.cardinalmobilesdk.models;

public enum CardinalActionCode { SUCCESS, NOACTION, FAILURE, ERROR, CANCEL, TIMEOUT }
