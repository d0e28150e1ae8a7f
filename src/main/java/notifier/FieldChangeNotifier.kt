package notifier

/**
 * Tells about changes of one form field; NotifierRegistry keeps one per field name.
 */
interface FieldChangeNotifier
