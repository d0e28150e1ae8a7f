/*
 * Holds a map from integer keys to answer strings, serialized under the name "answers"; the
 * no-argument constructor leaves the map null.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

import java.util.HashMap;
import java.util.Map;

public final class Answers {

    @SerializedName("answers")
    private Map<Integer, String> answers;

    public Answers(HashMap<Integer, String> answers) {
        this.answers = answers;
    }

    public final Map<Integer, String> getAnswers() {
        return answers;
    }

    public Answers() {
    }
}
