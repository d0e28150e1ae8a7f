/*
 * Delivers fetched time slot strings to a TimeSlotsPresenter, storing them, formatting them
 * through formatTimeSlots and showing them only while the view is attached, with a snackbar on
 * failure or a null body.
 */
package co.lorbemex.android

internal class StringArrayCallback(private val owner: TimeSlotsPresenter) : ResultHandler<Array<String>> {
    override fun onFailure(httpRequest: Request, throwable: Throwable) {
        if (owner.view.isAttached()) {
            owner.view.showSnackbar()
        }
    }

    override fun onResponse(httpRequest: Request, response: HttpResponse2<Array<String>>) {
        // Stored before the null check, so a null body also clears any earlier slots.
        owner.timeSlots = response.body
        if (response.body == null) {
            if (owner.view.isAttached()) {
                owner.view.showSnackbar()
            }
            return
        }
        val timeSlots = TimeSlotsPresenter.formatTimeSlots(owner, response.body!!)
        if (!owner.view.isAttached()) {
            return
        }
        owner.view.showTimeSlots(timeSlots, owner.timeSlotIndex)
        // Next is enabled only for a non-empty list. An empty array is still shown.
        if ((owner.timeSlots?.size ?: 0) > 0) {
            owner.view.clearInput()
        }
    }
}
