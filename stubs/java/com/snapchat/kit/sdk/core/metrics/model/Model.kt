// Stand-in for Snap Kit's metrics model (Snap Kit is not served): the event types and the
// builders the kit's code calls.
package com.snapchat.kit.sdk.core.metrics.model

/**
 * In this stub the events carry only the fields that the kit's code sets. Each Builder's build()
 * checks nothing, so a field that is never set stays null in the built event.
 */
enum class KitType { CORE, LOGIN_KIT, CREATIVE_KIT }

enum class KitPluginType { NO_PLUGIN, REACT_NATIVE }

enum class NorsaVelInitType { INIT_TYPE_EXPLICIT, INIT_TYPE_IMPLICIT }

class OpMetric(val name: String, val type: String, val value: Long)

class SkateEvent(val initType: NorsaVelInitType, val kitPluginType: KitPluginType)

class KitEventBase(val kitType: KitType, val kitVersion: String)

class CreativeKitEventBase(val kitEventBase: KitEventBase?) {
    class Builder {
        private var kitEventBase: KitEventBase? = null
        fun kit_event_base(value: KitEventBase) = apply { kitEventBase = value }
        fun build() = CreativeKitEventBase(kitEventBase)
    }
}

class CreativeKitShareStart(val creativeKitEventBase: CreativeKitEventBase?) {
    class Builder {
        private var base: CreativeKitEventBase? = null
        fun creative_kit_event_base(value: CreativeKitEventBase) = apply { base = value }
        fun build() = CreativeKitShareStart(base)
    }
}

class ServerEventData(val creativeKitShareStart: CreativeKitShareStart?) {
    class Builder {
        private var shareStart: CreativeKitShareStart? = null
        fun creative_kit_share_start(value: CreativeKitShareStart) = apply { shareStart = value }
        fun build() = ServerEventData(shareStart)
    }
}

class ServerEvent(val eventData: ServerEventData?) {
    class Builder {
        private var eventData: ServerEventData? = null
        fun event_data(value: ServerEventData) = apply { eventData = value }
        fun build() = ServerEvent(eventData)
    }
}
