/*
 * Prepares the view's time slot choice. observeMenuAndLanguage starts lookups for the selected
 * menu and the language, and their callbacks are given this presenter. fetchTimeSlots then
 * requests the slots for that menu and language and passes the decoded string array to
 * StringArrayCallback. formatTimeSlots turns raw slots into display labels. showRatingIfNeeded
 * separately chooses between entering the survey state and scrolling to the rating.
 */
package co.lorbemex.android

import android.content.Context
import co.lorbemex.android.commons.util.TimeUtil
import co.lorbemex.android.data.LocalRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

internal class TimeSlotsPresenter(
    val context: Context,
    private val ujetContext: ContextStore,
    private val apiManager: UjetApi,
    private val localRepository: LocalRepository,
    val view: ChatHistoryView,
    private val useCaseHandler: TaskExecutor,
    private val getSelectedMenuId: LookupUseCase,
    private val chooseLanguage: LoadTextAction
) {

    /**
     * Zero means no menu is known yet; fetchTimeSlots sends no request until it is set.
     */
    var menuId = 0
    var language: String? = null

    var timeSlots: Array<String>? = null
    var timeSlotIndex = 0

    fun showRatingIfNeeded() {
        val rateRepository = localRepository.getRateRepository()

        if (!rateRepository.isRatePossible()) {
            return
        }

        val rating = rateRepository.getRating()
        // An enabled survey takes precedence: rating is turned off, the survey is marked
        // unanswered, and the shouldShowRating check is not reached.
        if (rating?.surveyEnabled == true) {
            rateRepository.setRatePossible(false)
            rateRepository.markSurveyUnanswered()
            view.hideProgress()
        } else if (rateRepository.shouldShowRating()) {
            view.scrollToBottom()
        }
    }

    fun observeMenuAndLanguage() {
        if (view.isAttached()) {
            view.hideTyping()
        }

        useCaseHandler.executeOnMain(
            getSelectedMenuId,
            LookupUseCase.LookupQuery(ujetContext.token),
            ResponseHandler(this)
        )
        useCaseHandler.executeWithCallback(
            chooseLanguage,
            LoadTextAction.TextRequest(),
            LanguageCallback(this)
        )
    }

    fun fetchTimeSlots() {
        // Without a language the call ends silently, while a zero menu id shows a snackbar if the
        // view is attached.
        val language = language ?: return
        val menuId = menuId
        if (menuId == 0) {
            if (view.isAttached()) {
                view.showSnackbar()
            }
            return
        }

        // With menuId 7 and language en, this resolves to the base URL followed by
        // menus/7/time_slots?lang=en.
        val request = HttpRequest.RequestBuilder(apiManager.baseUrl, "menus/{menuId}/time_slots", HttpMethod.Get)
            .addPathParam("menuId", menuId)
            .addQueryParam("lang", language)
            .build()
        apiManager.apiRunner.execute(request, Array<String>::class.java, StringArrayCallback(this))

    }

    companion object {

        /**
         * Formats time slots for display: the first slot with its offset in days,
         * the following ones as time of day only.
         */
        fun formatTimeSlots(
            presenter: TimeSlotsPresenter,
            slots: Array<String>
        ): Array<String?> {
            val formatted = arrayOfNulls<String>(slots.size)
            // An empty input yields a one-element array holding the no-available-time message
            // instead of an empty result.
            if (slots.isNotEmpty()) {
                for ((i, slot) in slots.withIndex()) {
                    // A slot that fails to parse stops the loop, so it and all later entries stay
                    // null in the returned array.
                    val time = TimeUtil.parseTime(slot) ?: break
                    val timeString: String
                    if (i == 0) {
                        val numberOfDays =
                            TimeFormatter.daysBetween(Date(), time)
                        val formattedTime = TimeFormatter.formatTime(time)
                        // Example: a slot today gives just the time, and one day ahead uses the
                        // tomorrow template. Three days gives 3, the days label, a space, then the
                        // time. Any other count, including a negative one, takes the last branch.
                        when (numberOfDays) {
                            0 -> timeString = formattedTime
                            1 -> timeString = String.format(
                                presenter.context.getString(R.string.ujet_schedule_time_tomorrow),
                                formattedTime
                            )
                            else -> {
                                // Locale.US keeps the day count in ASCII digits whatever the
                                // device locale.
                                val days = String.format(
                                    Locale.US, "%d %s ",
                                    numberOfDays, presenter.context.getString(R.string.ujet_time_days)
                                )
                                timeString = "%s%s".format(days, formattedTime)
                            }
                        }
                    } else {
                        // Later slots show only the clock time, such as 2:05 PM, in the device's
                        // default time zone.
                        timeString = SimpleDateFormat(
                            "h:mm a",
                            Locale.ENGLISH
                        ).apply {
                            timeZone = Calendar.getInstance().timeZone
                        }.format(time)
                    }
                    formatted[i] = timeString
                }
            } else {
                return arrayOf(
                    presenter.context.getString(R.string.ujet_schedule_time_no_available_time)
                )
            }
            return formatted
        }
    }
}
