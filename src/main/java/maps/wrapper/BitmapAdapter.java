/*
 * Forwards bitmap-ready events from BitmapStub to a MapWrapper.BitmapCallback. The plain Bitmap
 * variant and the IObjectWrapper variant both end in the same onBitmap call.
 */
package maps.wrapper;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.IObjectWrapper;
import internal.BitmapStub;

public final class BitmapAdapter extends BitmapStub {
    public final MapWrapper.BitmapCallback callback;
    public BitmapAdapter(MapWrapper mapWrapper, MapWrapper.BitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onBitmapReady(Bitmap callback) throws RemoteException {
        this.callback.onBitmap(callback);
    }

    @Override
    public final void onWrappedBitmapReady(IObjectWrapper callback) throws RemoteException {
        // The wrapped object is unwrapped and cast to Bitmap, so any other wrapped type throws
        // ClassCastException here.
        this.callback.onBitmap((Bitmap) ObjectWrapper.unwrap(callback));
    }
}
