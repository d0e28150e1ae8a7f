/*
 * Maps the serialized key rating to a single int field.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class RatingResponse {

    @SerializedName("rating")
    private int rating;
}
