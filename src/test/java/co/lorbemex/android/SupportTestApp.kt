package co.lorbemex.android

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.app.call.incall.UjetCallActivity
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import signing.PayloadSigningServer
import java.time.Duration

/**
 * The host application as the SDK requires it (UjetRequestListener, as MiroBexApplication is): it
 * has the end user's payload signed by the signing-server stand-in.
 */
class SupportTestApp : Application(), UjetRequestListener {
    private val signer = PayloadSigningServer()

    override fun onRequestPushToken(): String? = "push-token"

    override fun onSignPayloadRequest(payload: Map<String, Any>, type: UjetPayloadType, callback: UjetTokenCallback) {
        val claims = if (type == UjetPayloadType.AuthToken) {
            mapOf("identifier" to "user-1", "name" to "Dana", "email" to "dana@example.com", "phone" to "+12015550123")
        } else {
            payload.mapValues { it.value.toString() }
        }
        callback.onToken(signer.sign(JsonObject(claims.mapValues { JsonPrimitive(it.value) })))
    }
}

/** Starts the SDK against [server], as the app's start does (Ujet.init). */
fun startSdk(app: Application, server: SupportServer) {
    server.pointSdkAt(app)
    Ujet.init(app)
}

/** The server's menus become sub-menus of one top-level menu (Groceries), as a deeper menu tree has them. */
fun asSubMenus(server: SupportServer) {
    val groceries = com.google.gson.JsonParser.parseString("""{"id":30,"key":"groceries","name":"Groceries","position":0,
        "settings":[],"children":[]}""").asJsonObject
    while (server.state.menus.size() > 0) groceries.getAsJsonArray("children").add(server.state.menus.remove(0))
    server.state.menus.add(groceries)
}

/** Opens support as the app does (Ujet.start): the SDK's screen, as Android launches it. */
fun openSupport(app: Application): UjetActivity {
    Ujet.start()
    return Robolectric.buildActivity(UjetActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
}

/** A voice call on menu 1 from the channel choice (ChannelFragment.startCallForMenu): the call service as Android starts it. */
internal fun placeVoipCall(app: Application, deflection: String? = null): ServiceController<UjetCallService> {
    UjetCallService.start(app, 1, deflection, false)
    return Robolectric.buildService(UjetCallService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
}

/** The in-call screen that the call service of [calling] opens, bound to that service. */
internal fun openCallScreen(app: Application, calling: ServiceController<UjetCallService>): UjetCallActivity {
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, UjetCallService::class.java), calling.get().onBind(calling.intent))
    return Robolectric.buildActivity(UjetCallActivity::class.java, started(app, UjetCallActivity::class.java)).setup().get()
}

/**
 * A VoIP call from the channel choice on its in-call screen: the agent answers, [connected] gets
 * the call's id, and the agent ends the call. Returns the screen the in-call screen opens then.
 */
internal fun <A : Activity> endedCall(app: Application, server: SupportServer, next: Class<A>, connected: (Int) -> Unit = {}): A {
    val calling = placeVoipCall(app)
    openCallScreen(app, calling)
    val callId = waitFor { CallEndpoints.calls(server).firstOrNull() }.get("id").asInt
    CallEndpoints.agentAnswers(server, callId)
    waitFor { calling.get().callController?.call?.takeIf { it.callStatus == CallStatus.Connected } }
    connected(callId)
    CallEndpoints.agentEnds(server, callId)
    return Robolectric.buildActivity(next, started(app, next)).setup().get()
}

/** The next activity of [type] that was started, as Android would launch it. */
fun started(app: Application, type: Class<out Activity>): Intent = waitFor {
    generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
}

/** Robolectric's ActivityManager lists only the services it is told of: [service] runs, as a device reports it. */
fun reportRunning(app: Application, service: Class<out Service>) {
    shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
        ActivityManager.RunningServiceInfo().apply { this.service = ComponentName(app, service) }))
}

/** The SDK's fragment of type [F] that is on screen. */
inline fun <reified F : Fragment> UjetActivity.shown(): F? =
    supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isResumed }

/** Runs the main looper and its clock until [value] gives non-null (background requests finish meanwhile). */
fun <T> waitFor(timeoutMs: Long = 20_000, value: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        value()?.let { return it }
        Thread.sleep(20)
    }
    error("timed out")
}
