/*
 * Runs end-user authentication as numbered attempts. authenticate starts an attempt and asks the
 * host app's request listener to sign a payload. The signed JWT is checked and turned into an end
 * user, and requestAuthToken posts it with device details to auth/token. The response is parsed on
 * the main thread, and the new token is kept in memory and in private shared preferences.
 * Listeners learn the outcome through the main-thread handler. requestCount and completedCount let
 * only the newest attempt proceed and report, and a nonce set by setNonce is sent along until an
 * attempt fails with it.
 */
package co.lorbemex.android

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.lorbemex.android.api.lib.AuthToken
import co.lorbemex.android.clean.entity.auth.AuthTokenRequestPayload
import co.lorbemex.android.clean.entity.enduser.EndUser
import co.lorbemex.android.commons.libs.uson.Serializer
import co.lorbemex.android.commons.libs.uson.Uson
import co.lorbemex.android.internal.UjetInternal
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.common.UjetModule
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.locks.ReentrantReadWriteLock

class AuthManager(
        private val config: ApiConfig,
        context: Context,
        private val executors: AppExecutors,
        private val serializer: Serializer,
        private val eventBus: TaskExecutor,
        private val userEvents: EndUserUpdateTask,
        private val authEvents: GetPhoneNumberRequest
) {

    companion object {

        var instance: AuthManager? = null

    }

    /**
     * Receives the outcome of an attempt. Calls arrive on the main thread while the manager's
     * monitor is held, and only for the newest attempt.
     */
    interface AuthListener {

        fun onAuthSuccess(authToken: AuthToken)

        fun onAuthFailure(throwable: Throwable)

    }

    /**
     * Holds the persisted token, the device uuid and the generated user name.
     */
    @JvmField val preferences: SharedPreferences = context.getSharedPreferences("co.lorbemex.android.data.auth", Context.MODE_PRIVATE)

    @JvmField val broadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

    private val uson = Uson()

    /**
     * Guards replacing authToken together with its persisted copy; both writers in this class take
     * the write lock.
     */
    internal val tokenLock = ReentrantReadWriteLock()

    /**
     * Guarded by this object's monitor: it is added to in addAuthListener and iterated in the
     * notify methods, all of which are synchronized.
     */
    private val listeners = ArrayList<AuthListener>()

    /**
     * Restored from preferences at construction, so a token stored by an earlier run is available
     * before any new authentication.
     */
    internal var authToken: AuthToken? = uson.deserialize(preferences.getString("auth_token", null), AuthToken::class.java)

    /**
     * Number of attempts started. The newest attempt's call id equals this value, and any lower id
     * is stale.
     */
    private var requestCount = 0

    /**
     * Highest call id whose outcome reached a notify method. While this is below requestCount an
     * attempt is outstanding, and authenticate will not start another.
     */
    @JvmField var completedCount = 0

    val uuid: String
        get() {
            // The id is generated once and persisted, so the same value is sent as device_uuid on
            // later requests until the preferences are cleared.
            var uuid = preferences.getString("uuid", null)
            if (uuid == null) {
                uuid = UUID.randomUUID().toString()
                PreferenceUtils.putString(preferences, "uuid", uuid)
            }
            return uuid
        }

    val userName: String
        get() {
            // When no name is stored, this builds "Mobile User - " plus month, day, hour and
            // minute in the default time zone. It stores the name so later reads return the same
            // one.
            var userName = preferences.getString("user_name", null)
            if (userName == null) {
                val format = SimpleDateFormat("MM/dd HH:mm", Locale.US)
                format.timeZone = TimeZone.getDefault()
                var formattedDate = format.format(Date())
                formattedDate = String.format("Mobile User - %s", formattedDate)
                userName = formattedDate
                PreferenceUtils.putString(preferences, "user_name", userName)
            }
            return userName
        }

    /**
     * Together with nonce, comes from setNonce and is sent with auth/token while the nonce is
     * present. Both are reset by invalidateAuthToken or by a failed attempt in handleAuthResponse.
     */
    private var callId = 0

    private var nonce: String? = null

    @Synchronized
    fun setNonce(callId: Int, nonce: String?) {
        // An empty nonce is stored as null, so the checks in authenticate and requestAuthToken
        // treat it as absent.
        this.nonce = if (TextUtils.isEmpty(nonce)) null else nonce
        this.callId = callId
    }

    fun invalidateAuthToken() {
        // The token and its stored copy are cleared under the write lock, and the nonce state
        // afterwards under the monitor; this method never holds both locks at once.
        tokenLock.writeLock().lock()
        try {
            this.authToken = null
            preferences.edit().remove("auth_token").apply()
        } finally {
            tokenLock.writeLock().unlock()
        }
        synchronized(this) {
            this.callId = 0
            this.nonce = null
        }
        Logger2.logDebug("Invalidated auth token")
    }

    /**
     * Add an auth listener to receive authentication result
     *
     * @param listener Auth listener
     */
    @Synchronized
    fun addAuthListener(listener: AuthListener) {
        listeners.add(listener)
    }

    @Synchronized
    private fun notifyAuthSuccess(callId: Int, authToken: AuthToken) {
        // Only the newest attempt reaches listeners. With requestCount 3, an outcome for call 2
        // raises completedCount to 2 and is dropped; call 3 raises it to 3 and notifies.
        completedCount = Math.max(completedCount, callId)
        if (completedCount < requestCount) {
            return
        }

        for (listener in listeners) {
            listener.onAuthSuccess(authToken)
        }
    }

    @Synchronized
    private fun notifyAuthFailure(callId: Int, throwable: Throwable) {
        // Follows the same rule as notifyAuthSuccess: completedCount advances, but listeners hear
        // only once it has caught up with requestCount.
        completedCount = Math.max(completedCount, callId)
        if (completedCount < requestCount) {
            return
        }

        for (listener in listeners) {
            listener.onAuthFailure(throwable)
        }
    }

    @Synchronized
    fun isStale(callId: Int): Boolean {
        // An id becomes stale once a later attempt has started; the steps below check this before
        // doing any work.
        return callId < requestCount
    }

    @Synchronized
    private fun clearNonceIfSet(): Boolean {
        // Returns true at most once per nonce, so handleAuthResponse retries once without it and
        // reports the next failure normally.
        if (nonce.isNullOrEmpty()) return false
        this.callId = 0
        this.nonce = null
        return true
    }


    /**
     * Receives the signed JWT for attempt callId and decodes its middle, base64 segment into a
     * request payload. A missing or invalid JWT and an unparseable payload both end in a
     * JwtException posted to listeners.
     */
    fun authenticateWithJwt(callId: Int, jwt: String?) {
        if (isStale(callId)) {
            return
        }

        val authException: JwtException
        if (jwt == null || jwt.isEmpty() || !JwtUtils.isValid(jwt)) {
            Logger2.logWarning("JWT of auth token is invalid")
            authException = JwtException("JWT doesn't have a payload")
        } else {
            val base64Payload = jwt.split("\\.".toRegex())[1]
            val payloadText = JwtUtils.decode(base64Payload)
            val payload = serializer.deserialize(payloadText, AuthTokenRequestPayload::class.java)
            if (payload != null) {
                // A payload without a name falls back to the generated user name.
                val userName = payload.name ?: this.userName

                val endUser = EndUser(payload.identifier, userName, payload.email, payload.phoneNumber)
                eventBus.execute(userEvents, EndUserUpdateTask.EndUserParams(endUser))
                // Without an identifier the stored generated name is removed, so the next userName
                // read creates a new one.
                if (TextUtils.isEmpty(endUser.identifier)) {
                    preferences.edit().remove("user_name").apply()
                }
                // The attempt continues in PhoneNumberCallback, which is given the call id, the
                // JWT and the end user.
                eventBus.executeWithCallback(authEvents, GetPhoneNumberRequest.PhoneNumberRequestParams(), PhoneNumberCallback(this, callId, jwt, endUser))
                return
            }
            Logger2.logWarning("Auth token request payload doesn't exist")
            authException = JwtException("JWT doesn't have a payload")
        }
        dispatchFailure(callId, authException)
    }

    fun handleAuthResponse(callId: Int, statusCode: Int, responseText: String, endUser: EndUser, jwt: String?, phone: String?) {
        if (isStale(callId)) {
            return
        }

        val success: Boolean
        val message: String?
        if (statusCode < 400) {
            val sessionCredentials: SessionCredentials? = serializer.deserialize(responseText, SessionCredentials::class.java)
            val token: String? = sessionCredentials?.authToken
            // The run block executes only for a non-null, valid token. It swaps in the new token
            // and persists it under the write lock before yielding true.
            success = token != null &&
                    JwtUtils.isValid(token) && run{
                val base64Payload = token.split("\\.".toRegex())[1]
                val payloadText = JwtUtils.decode(base64Payload)
                val authPayload = serializer.deserialize(payloadText, TokenPayload::class.java)
                if (authPayload != null) {
                    tokenLock.writeLock().lock()
                    try {
                        val authToken = AuthToken(token, authPayload)
                        this.authToken = authToken
                        preferences.edit().putString("auth_token", uson.serialize(authToken)).apply()
                    } finally {
                        tokenLock.writeLock().unlock()
                    }
                    true
                } else {
                    false
                }
            }
            // This path has no server message, so a status below 400 with an unusable token fails
            // as an AuthException with a null message.
            message = null

            val oteUrl = sessionCredentials?.logProxyUrl
            val oteToken = sessionCredentials?.logProxyAuthToken
            // The let chain yields a SetLogProxyAction when both the proxy URL and its token are
            // present; if either is null, the elvis turns logging on instead.
            oteUrl?.let { url->
                oteToken?.let {token->
                    SetLogProxyAction(url, token)
                }
            } ?: Logger2.instance.setLogEnabled(true)
        } else {
            Logger2.instance.setLogEnabled(true)

            val errorResponse: ErrorResponse? = serializer.deserialize(responseText, ErrorResponse::class.java)
            success = false
            // A body that does not parse still produces a message, "unknown reason".
            message = errorResponse?.reason ?: "unknown reason"

            Logger2.logWarning("Failed to authenticate by %s", message)
        }
        Logger2.remoteLogger?.sending = false

        // The field is read back, so a success uses the token that was just stored.
        val authToken = this.authToken
        if (success && authToken != null) {
            val endUserId = authToken.payload?.endUserId ?: 0
            val authFinalizedUser = EndUser(endUserId, endUser.identifier, endUser.name, endUser.email, endUser.phoneNumber)
            eventBus.execute(userEvents, EndUserUpdateTask.EndUserParams(authFinalizedUser))
            applyAuthToken(callId, authToken)
            Logger2.logDebug("Authenticated")
        } else if (clearNonceIfSet()) {
            requestAuthToken(callId, jwt, endUser, phone)
            Logger2.logDebug("Failed to authenticate may be caused by InAppIvr nonce expiration")
        } else {
            // Reasons containing "token is invalid" are reported as JwtException; every other
            // failure is reported as AuthException.
            if (message?.contains("token is invalid") == true) {
                dispatchFailure(callId, JwtException(message))
            } else {
                dispatchFailure(callId, AuthException(message))
            }
        }
    }

    /**
     * Authenticate the user, callbacks will be posted to the main thread.
     */
    fun authenticate() {
        synchronized(this) {
            // A new attempt starts only when none is outstanding. With requestCount 2 and
            // completedCount 1 this returns; once completedCount reaches 2, the next call id
            // becomes 3.
            if (completedCount < requestCount) {
                return
            }
            val callId = ++requestCount
            // The request is posted rather than called, so the host listener runs on the main
            // thread after the monitor is released.
            executors.mainExecutor.handler.post { requestSignedPayload(callId) }
            val id = this.callId
            if (!TextUtils.isEmpty(nonce) && id != 0) {
                Logger2.logDebug("Begin to authenticate with call id: %d, nonce: %s", id, nonce)
            } else {
                Logger2.logDebug("Begin to authenticate")
            }
        }
    }

    /*
        Make a request to the client app to provide authentication
     */
    private fun requestSignedPayload(callId: Int) {
        val payload: MutableMap<String, Any> = HashMap()
        payload["name"] = userName

        // The host app must have registered a request listener, or !! throws. The listener is
        // given the payload and a CloseSdkTokenCallback carrying this call id.
        UjetInternal.getUjetRequestListener()!!
                .onSignPayloadRequest(payload, UjetPayloadType.AuthToken, CloseSdkTokenCallback(this, callId))
    }

    fun dispatchFailure(callId: Int, e: Throwable) {
        // Failures always reach notifyAuthFailure through the main-thread handler, where the
        // staleness rule is applied.
        executors.mainExecutor.handler.post { notifyAuthFailure(callId, e) }
    }


    fun applyAuthToken(callId: Int, authToken: AuthToken) {
        // A token without a payload returns here and notifies no listener.
        val payload = authToken.payload ?: return

        val endUserId = payload.endUserId ?: 0
        // An end user id of 0 means none and is not passed to the remote logger.
        if (endUserId != 0) {
            Logger2.remoteLogger?.endUserId = endUserId.toString()
        }

        val subdomain = payload.subdomain
        if (subdomain != null) {
            Logger2.remoteLogger?.let { remoteLogger ->
                remoteLogger.company = subdomain
                remoteLogger.localRepository.setSubdomain(subdomain)
            }
        }

        // Listeners are notified on the main thread after the remote logger has been updated.
        executors.mainExecutor.handler.post { notifyAuthSuccess(callId, authToken) }
    }

    /**
     * Builds the auth/token body and sends it on the background executor. The response body is
     * read there and handled on the main thread.
     */
    fun requestAuthToken(callId: Int, jwt: String?, endUser: EndUser, phoneNumber: String?) {
        if (isStale(callId)) {
            return
        }

        val companyId = config.companyKey
        val deviceToken = UjetInternal.getUjetRequestListener()!!.onRequestPushToken()
        val deviceUuid = uuid
        val appIdentifier = ServiceProvider.provideConfiguration().appIdentifier
        // These are snapshots of the nonce state, read when the body is built.
        val currentCallId: Int? = this.callId
        val nonce = this.nonce

        val modules = JSONArray()
        // The name of every registered UjetModule entry point is sent under device.modules.
        val entryPoints = EntryPointFactory.provideEntryPoints(UjetModule::class.java)
        for (entryPoint in entryPoints) {
            modules.put(entryPoint.moduleName)
        }

        var sessionJson: String?
        try {
            val json = JSONObject()
                    .put("end_user", JSONObject()
                            .put("company_id", companyId)
                            .put("token", jwt)
                            .put("device", JSONObject()
                                    .put("device_type", "android")
                                    .put("device_token", deviceToken)
                                    .put("device_uuid", deviceUuid)
                                    .put("app_identifier", appIdentifier)
                                    .putOpt("phone_number", phoneNumber)
                                    .put("modules", modules)))

            // nonce and call_id are added at the top level, next to end_user, and only when a
            // nonce is set.
            if (nonce != null && currentCallId != null) {
                json
                        .putOpt("nonce", nonce)
                        .putOpt("call_id", currentCallId)
            }

            sessionJson = json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            // If building the JSON fails, the request is built with a null body.
            sessionJson = null
        }

        val request = HttpRequest.RequestBuilder(config.endpointUrl, "auth/token", HttpMethod.Post)
                .addHeader("Ujet-Sdk-Version", "2.1.0")
                .contentType(sessionJson).build()

        executors.backgroundExecutor.execute(HttpRequestTask(request, true, object : HttpCallback {
            override fun onFailure(httpRequest: HttpRequest, exception: IOException) {
                dispatchFailure(callId, exception)
                Logger2.logDebug(exception, "Failed to authenticate")
            }

            override fun onResponse(httpRequest: HttpRequest, httpResponse: HttpResponse) {
                val statusCode = httpResponse.statusCode
                val responseText = StreamUtil.read(httpResponse.inputStream)

                // The stream is read on the background thread; only parsing and state changes move
                // to the main thread.
                MainThread.post { handleAuthResponse(callId, statusCode, responseText, endUser, jwt, phoneNumber) }
            }
        }))
    }

}
