/*
 * Handles connection state changes as a use case. It casts the marker to LazyLoader and sets its
 * loading flag when connected. Then, with a LoadCallback bound to this handler, it either asks the
 * loader's remote for settings when reconnecting or calls the loader's load. ResultPayload wraps
 * the resulting CompanySettings.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public final class StateChangeHandler extends UseCase<UseCase.RequestModel, StateChangeHandler.ResultPayload> {
    @NonNull
    public final ListenerMarker marker;

    public StateChangeHandler(@NonNull ListenerMarker marker) {
        this.marker = marker;
    }

    @Override
    public final void execute(UseCase.RequestModel requestModel) {
        // A request that is not a StateChange, or a marker that is not a LazyLoader, throws
        // ClassCastException.
        StateChange stateChange = (StateChange) requestModel;
        if (stateChange.connected) {
            ((LazyLoader) marker).loading = true;
        }
        // The one-argument StateChange constructor sets reconnecting to false, so such requests
        // always take the load path.
        if (stateChange.reconnecting) {
            ((LazyLoader) marker).remote.requestSettings(new LoadCallback(this));
        } else {
            LoadCallback loadCallback = new LoadCallback(this);
            ((LazyLoader) marker).load(loadCallback);
        }
    }

    public static final class StateChange implements UseCase.RequestModel {
        public final boolean connected;
        public final boolean reconnecting;

        public StateChange(boolean connected) {
            this.connected = connected;
            this.reconnecting = false;
        }

        public StateChange(boolean connected, boolean reconnecting) {
            this.connected = connected;
            this.reconnecting = reconnecting;
        }
    }

    public static final class ResultPayload implements UseCase.ResponseModel {
        public final CompanySettings result;

        public ResultPayload(CompanySettings settings) {
            this.result = settings;
        }
    }
}
