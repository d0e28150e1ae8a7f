/*
 * Links geofence calls to the location manager service. Dispatcher2 is the GmsClient that binds
 * the service through its start action and descriptor. It uses the in-process implementation when
 * queryLocalInterface finds one, and a LocationManagerProxy over the binder otherwise.
 * AddGeofencesMethod and RemoveGeofencesMethod are the API calls of the GoogleApiClient path:
 * doExecute casts the connected client to LocationServiceClient and passes it a task built by
 * GeofencingApiImpl.createResultTask. PhotoNavigator turns a finished Task back into the Status
 * that a call's PendingResult delivers.
 */
package location

import android.app.PendingIntent
import android.content.Context
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BaseImplementation
import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.internal.ClientSettings
import com.google.android.gms.common.internal.GmsClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/** A connected location client that runs geofence operations, each completing [TaskCompletionSource]. */
interface LocationServiceClient {
    @Throws(RemoteException::class)
    fun addGeofences(request: GeofencingRequest, intent: PendingIntent, task: TaskCompletionSource<*>)

    /**
     * There are two forms of removal: by the PendingIntent the geofences were added with, or by
     * request ids. RemoveGeofencesMethod uses the ids form.
     */
    @Throws(RemoteException::class)
    fun removeGeofences(intent: PendingIntent, task: TaskCompletionSource<*>)

    @Throws(RemoteException::class)
    fun removeGeofences(requestIds: List<String>, task: TaskCompletionSource<*>)
}

/** The location API's client: it binds the location manager service and reaches it through [LocationManagerProxy]. */
class Dispatcher2(
    context: Context,
    looper: Looper,
    clientSettings: ClientSettings,
    connectionCallbacks: ConnectionCallbacks,
    connectionFailedListener: OnConnectionFailedListener,
) : GmsClient<LocationManagerService>(context, looper, 23, clientSettings, connectionCallbacks, connectionFailedListener) {

    /**
     * queryLocalInterface returns the service object itself when it lives in this process. A
     * remote binder, or an object that is not a LocationManagerService, falls back to the proxy
     * that marshals each call.
     */
    override fun createServiceInterface(binder: IBinder): LocationManagerService =
        binder.queryLocalInterface(SERVICE_DESCRIPTOR) as? LocationManagerService ?: LocationManagerProxy(binder)

    override fun getServiceDescriptor(): String = SERVICE_DESCRIPTOR

    override fun getStartServiceAction(): String = "com.google.android.location.internal.GoogleLocationManagerService.START"

    private companion object {
        const val SERVICE_DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService"
    }
}

/** Passes the outcome of a geofence task to the pending result of the call that started it. */
class PhotoNavigator(private val call: BaseImplementation.ResultHolder<Status>) : OnCompleteListener<Void> {
    /**
     * A successful task gives RESULT_SUCCESS. A failure carrying an ApiException passes on that
     * exception's Status. Any other exception, or none at all (as with a cancelled task), becomes
     * RESULT_INTERNAL_ERROR.
     */
    override fun onComplete(task: Task<Void>) {
        call.setResult(
            if (task.isSuccessful) Status.RESULT_SUCCESS
            else (task.exception as? ApiException)?.status ?: Status.RESULT_INTERNAL_ERROR
        )
    }
}

/** Adds geofences through a GoogleApiClient. */
class AddGeofencesMethod(
    api: GeofencingApiImpl,
    client: GoogleApiClient,
    private val request: GeofencingRequest,
    private val intent: PendingIntent,
) : BaseImplementation.ApiMethodImpl<Status, Api.AnyClient>(LocationServices.API, client) {

    /**
     * When the call fails without a service answer, the failure Status itself becomes the result,
     * because the result type is Status.
     */
    override fun createFailedResult(status: Status): Status = status

    /**
     * Requires the client registered for LocationServices.API to implement LocationServiceClient;
     * otherwise the cast throws ClassCastException. This call is passed to createResultTask, and
     * the resulting task goes to the service.
     */
    @Throws(RemoteException::class)
    override fun doExecute(client: Api.AnyClient) {
        (client as LocationServiceClient).addGeofences(request, intent, GeofencingApiImpl.createResultTask(this))
    }
}

/** Removes the geofences with the given request ids through a GoogleApiClient. */
class RemoveGeofencesMethod(
    api: GeofencingApiImpl,
    client: GoogleApiClient,
    private val requestIds: List<String>,
) : BaseImplementation.ApiMethodImpl<Status, Api.AnyClient>(LocationServices.API, client) {

    override fun createFailedResult(status: Status): Status = status

    /**
     * Uses the same cast and task hand-off as AddGeofencesMethod, but removes only by the stored
     * request ids.
     */
    @Throws(RemoteException::class)
    override fun doExecute(client: Api.AnyClient) {
        (client as LocationServiceClient).removeGeofences(requestIds, GeofencingApiImpl.createResultTask(this))
    }
}
