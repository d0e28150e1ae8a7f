/*
 * Drives the call-creation screen: it picks a scheduled or in-app IVR strategy from the call type,
 * loads the end user, the saved phone number and the selected menu, and fills the phone entry from
 * them. The callbacks created in start() get this presenter, and the fields below hold what they
 * load. updatePhoneNumber() picks the country, dialing code and number, then shows the dialing
 * prefix, a sample number, the formatted number and whether it is valid. createCall() joins the
 * prefix and number into one string for the strategy. View calls are made only while the view is
 * attached.
 */
package co.lorbemex.android

import android.content.Context

import co.lorbemex.android.clean.entity.device.PhoneNumber
import co.lorbemex.android.data.LocalRepository

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType
import com.google.i18n.phonenumbers.Phonenumber

import java.util.Date
import java.util.Locale

internal class CallCreatePresenter(
    val context: Context,
    val ujetContext: SessionStore,
    val localRepository: LocalRepository,
    apiManager: UjetApi,
    val callCreateType: CallType,
    val callerId: String?,
    entryPoint: String?,
    val createdAt: Date?,
    val view: ChatView,
    val useCaseHandler: TaskExecutor,
    val savePhoneNumber: SavePhoneNumberUseCase,
    val getPhoneNumber: GetPhoneNumberRequest,
    getCompany: StateChangeHandler,
    getSelectedMenuId: LookupUseCase,
    val getSelectedMenu: MenuRequest,
    val getEndUser: EndUserLoader,
    chooseLanguage: LoadTextAction,
    informInAppIvrCall: SendMessageHandler
) {
    /**
     * A scheduled call and an in-app IVR call each get a strategy. Any other type leaves this null,
     * which start() treats as an invalid call type.
     */
    val callCreateStrategy: ScheduleCallListener? = when (callCreateType) {
        CallType.Scheduled -> CallStarter(
            context, ujetContext, apiManager, localRepository, view, useCaseHandler,
            chooseLanguage, getSelectedMenuId, entryPoint)
        CallType.InAppIvrCall ->  CallRequestPresenter(context, ujetContext, useCaseHandler,
            getCompany, getSelectedMenuId, informInAppIvrCall, chooseLanguage, view, entryPoint)
        else -> null
    }

    /**
     * These four hold the phone entry state that updatePhoneNumber() resolves and
     * onRecordingPermissionResult() passes to createCall().
     */
    var countryCode: String? = null
    var dialingCode: String? = null
    var phoneNumber: String? = null
    var fallbackPhoneNumber: String? = null

    var recordingPermissionGranted: Boolean = false
    var recordingPermissionAsked: Boolean = false

    var permissionRequested: Boolean = false
    var savedPhoneNumber: PhoneNumber? = null

    val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    /**
     * Shows the text for the permission outcome, then starts the call with the current dialing
     * code and number.
     */
    fun onRecordingPermissionResult(permissionGranted: Boolean) {
        if (view.isAttached) {
            val resourceText: String =
                if (permissionRequested && permissionGranted) {
                    "recording_permission_granted"
                } else if (permissionRequested) {
                    "recording_permission_denied"
                } else {
                    "recording_permission_not_asked"
                }
            view.showText(resourceText)
            // If the dialing code or the number is still null, the elvis returns exit before any
            // call is created.
            createCall(dialingCode ?: return, phoneNumber ?: return, callerId)
        }
    }

    /**
     * Does nothing unless rating is still possible; an enabled survey turns that off so that later
     * calls return at once.
     */
    fun checkRating() {
        val repository = localRepository.rateRepository
        if (!repository.isRatePossible) {
            return
        }

        val rating = repository.rating

        if (rating?.surveyEnabled == true) {
            repository.isRatePossible = false
            repository.markSurveyUnanswered()
            view.showEmpty()
            return
        }

        if (repository.shouldShowRating()) {
            view.showLoadingIndicator()
        }
    }

    /**
     * An unknown call type closes the view at once, so none of the loads below are started.
     */
    fun start() {
        if (callCreateStrategy == null) {
            Logger2.logWarning("Invalid call create type: %s", callCreateType)
            if (view.isAttached) {
                view.finish()
                checkRating()
            }
            return
        }
        // onCancel is called on the strategy before the end user, phone number and selected menu
        // requests are queued.
        callCreateStrategy.onCancel()

        useCaseHandler.executeWithCallback(
            getEndUser, EndUserLoader.EndUserRequest(), StateLoadCallback(this))

        useCaseHandler.executeOnMain(getPhoneNumber,
            GetPhoneNumberRequest.PhoneNumberRequestParams(), DataLoadCallback(this))

        useCaseHandler.executeOnMain(getSelectedMenu,
            MenuRequest.StringRequest(ujetContext.token),
            RecordingModeCallback(this))
    }

    /**
     * The precedence is a saved number whose region matches the current country, then the saved
     * number when no country is set, then the fallback number, then the device locale or US.
     */
    fun updatePhoneNumber() {
        // update PN from cached one
        if (savedPhoneNumber != null
            && countryCode != null
            && countryCode == savedPhoneNumber!!.regionCode) {
            phoneNumber = savedPhoneNumber?.phoneNumber
            // The dialing code comes from the region, for example region "US" gives "1".
            dialingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode)
                .toString()
        }
        // take country code and PN from the saved number if no country code is set yet
        if (countryCode == null && savedPhoneNumber != null) {
            countryCode = savedPhoneNumber?.regionCode
            phoneNumber = savedPhoneNumber?.phoneNumber
            dialingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode)
                .toString()
        }
        // The fallback number is used only when no number was found above.
        if (phoneNumber.isNullOrEmpty() && !fallbackPhoneNumber.isNullOrEmpty()) {
            phoneNumber = fallbackPhoneNumber
        }
        // An empty default locale country falls back to US, so a region is always set before the
        // dialing code is worked out.
        if (countryCode.isNullOrEmpty()) {
            countryCode = Locale.getDefault().country
            if (countryCode.isNullOrEmpty()) {
                countryCode = Locale.US.country
            }
            dialingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode)
                .toString()
        }
        if (!dialingCode.isNullOrEmpty() && view.isAttached) {
            view.showNotification("+$dialingCode")
        }
        // This one region code gets a fixed-line example number; every other region gets a mobile
        // example.
        val phoneNumberType: PhoneNumberType = if ("TA" == countryCode)
            PhoneNumberType.FIXED_LINE else PhoneNumberType.MOBILE
        // The placeholder is an example number with its prefix and separators removed, for example
        // "+1 201-555-0123" with dialing code "1" becomes "2015550123".
        var phoneNumberPlaceholder = phoneNumberUtil.format(
            phoneNumberUtil.getExampleNumberForType(countryCode, phoneNumberType),
            PhoneNumberFormat.INTERNATIONAL)
        phoneNumberPlaceholder = phoneNumberPlaceholder.replace("+$dialingCode", "")
        phoneNumberPlaceholder = "[- ]".toRegex().replace(phoneNumberPlaceholder, "")
        if (view.isAttached) {
            view.showHeader(phoneNumberPlaceholder)
        }
        // The number is parsed with the country as the default region and put into the same
        // digits-only form as the placeholder.
        try {
            val normalized: Phonenumber.PhoneNumber =
                phoneNumberUtil.parse(phoneNumber, countryCode)
            var number: String = phoneNumberUtil.format(
                normalized, PhoneNumberFormat.INTERNATIONAL)
            number = number.replace("+$dialingCode", "")
            number = "[- ]".toRegex().replace(number, "")
            phoneNumber = number
        } catch (ex: NumberParseException) {
            // keep the number as it is
        }
        val number: String = phoneNumber ?: ""
        if (view.isAttached) {
            view.showAttachment(number)
        }
        // Input is enabled only for a valid number; when parsing fails the input state is left as
        // it was.
        try {
            val parsed: Phonenumber.PhoneNumber = phoneNumberUtil.parse(number, countryCode)
            val isValid: Boolean = phoneNumberUtil.isValidNumber(parsed)
            if (view.isAttached) {
                view.setInputEnabled(isValid)
            }
        } catch (e: NumberParseException) {
            // the number can't be validated
        }
    }

    /**
     * Builds "+<dialingCode> <number>", for example "1" and "2015550123" give "+1 2015550123";
     * with no strategy nothing is sent.
     */
    fun createCall(dialingCode: String, number: String, callerId: String?) {
        val callbackParameter: String = String.format("+%s %s", dialingCode, number)
        callCreateStrategy?.onSchedule(callbackParameter, callerId, createdAt)
    }

    companion object {
        @JvmStatic
        fun notifyIfReady(callCreatePresenter: CallCreatePresenter) {
            // The number is refreshed only after permission has been both asked and granted.
            if (callCreatePresenter.recordingPermissionGranted && callCreatePresenter.recordingPermissionAsked) {
                callCreatePresenter.updatePhoneNumber()
            }
        }
    }

}
