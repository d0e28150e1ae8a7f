/*
 * Wraps the given SharedPreferences in PrefixedPreferences under the "chat" prefix; the Uson
 * argument is ignored.
 */
package co.lorbemex.android;

import android.content.SharedPreferences;

import co.lorbemex.android.commons.libs.uson.Uson;

public final class ChatPreferences extends PrefixedPreferences {

    public ChatPreferences(SharedPreferences preferences, @SuppressWarnings("unused") Uson uson) {
        super(preferences, "chat");
    }

}
