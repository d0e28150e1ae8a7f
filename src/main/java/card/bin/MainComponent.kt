package card.bin

import com.main.mirobex.data.source.manager.MiroBexFirebaseMessagingService
import com.main.mirobex.data.source.schedule.BrazeRegisterGaidWorker
import com.main.mirobex.updates.UpdatesWorker

/**
 * The application's component as the entry points that Android creates on its own (workers, the
 * push service) see it: they inject themselves through it.
 */
interface MainComponent {
    fun inject(brazeRegisterGaidWorker: BrazeRegisterGaidWorker)

    fun inject(updatesWorker: UpdatesWorker)

    fun inject(miroBexFirebaseMessagingService: MiroBexFirebaseMessagingService)
}
