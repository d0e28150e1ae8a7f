/*
 * Defines a static Api named "ActivityRecognition.API". LocationClientFactory builds its clients,
 * and CLIENT_KEY identifies them. The class is used only through these two constants.
 */
package location;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import com.google.android.gms.common.api.internal.StatusExceptionMapper;

public final class ActivityRecognitionApi extends GoogleApi {

    public static final Api.ClientKey CLIENT_KEY = new Api.ClientKey<>();
    public static final Api API = new Api<>("ActivityRecognition.API", new LocationClientFactory(), ActivityRecognitionApi.CLIENT_KEY);

    protected ActivityRecognitionApi() {
        super((Context) null, (Api) null, (Api.ApiOptions) null, (StatusExceptionMapper) null);
    }
}
