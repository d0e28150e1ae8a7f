/*
 * Implements Configurable with a configure step that ignores the map it is given.
 */
package co.lorbemex.android.commons.api

import androidx.annotation.Keep
import co.lorbemex.android.modulemanager.Configurable

@Keep
class CommonsConfigurator : Configurable {

    override fun configure(configurationsMap: Map<String, Any>) {
        // nothing to configure.
    }
}
