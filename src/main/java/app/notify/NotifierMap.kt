/*
 * Keeps one FieldChangeNotifier per field name in a public mutable map.
 */
package app.notify

import notifier.FieldChangeNotifier

class NotifierMap : NotifierRegistry {
    val notifiers = mutableMapOf<String, FieldChangeNotifier>()

    /**
     * A null name is ignored, and registering a name again replaces its earlier notifier.
     */
    override fun register(fieldName: String?, notifier: FieldChangeNotifier) {
        if (fieldName != null) {
            notifiers[fieldName] = notifier
        }
    }
}
