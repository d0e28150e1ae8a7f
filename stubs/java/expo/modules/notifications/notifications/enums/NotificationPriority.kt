// Stand-in for expo-notifications' NotificationPriority (expo-notifications is not served): maps
// Android's notification priorities (-2..2) to the names JS uses.
package expo.modules.notifications.notifications.enums

enum class NotificationPriority(val nativeValue: Int, val enumValue: String) {
    MIN(-2, "min"),
    LOW(-1, "low"),
    DEFAULT(0, "default"),
    HIGH(1, "high"),
    MAX(2, "max");

    companion object {
        @JvmStatic
        fun fromNativeValue(value: Int): NotificationPriority? = values().firstOrNull { it.nativeValue == value }

        @JvmStatic
        fun fromEnumValue(value: String): NotificationPriority? = values().firstOrNull { it.enumValue == value }
    }
}
