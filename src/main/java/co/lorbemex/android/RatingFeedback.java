/*
 * Pairs a rating with feedback text under the keys rating and feedback; the boxed Integer allows a
 * null rating.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class RatingFeedback {

    @SerializedName("rating")
    private Integer rating;
    @SerializedName("feedback")
    private String feedback;

    public RatingFeedback(Integer rating, String feedback) {
        this.rating = rating;
        this.feedback = feedback;
    }

    public RatingFeedback() {

    }
}
