/*
 * Contract for setting up launcher shortcuts from a list of specs.
 */
package shortcuts

import shortcuts2.ShortcutSpec

interface ShortcutsManager {
    suspend fun initialize(
        shortcuts: List<ShortcutSpec>
    )
}
