// Stand-in for Snap Kit's kit event base factory (Snap Kit is not served).
package kitmetrics

import com.snapchat.kit.sdk.core.metrics.model.KitEventBase
import com.snapchat.kit.sdk.core.metrics.model.KitType

class KitEventBaseFactory {
    fun createKitEventBase(kitType: KitType, kitVersion: String) = KitEventBase(kitType, kitVersion)
}
