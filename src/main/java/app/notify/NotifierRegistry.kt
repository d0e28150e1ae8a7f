/*
 * Contract for recording a FieldChangeNotifier under a field name, which may be null.
 */
package app.notify

import notifier.FieldChangeNotifier

interface NotifierRegistry {
    fun register(fieldName: String?, notifier: FieldChangeNotifier)
}
