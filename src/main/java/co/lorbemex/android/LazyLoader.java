/*
 * Loads company settings from two SettingsRepository instances named remote and local. Normally
 * remote is asked first, and an empty reply falls back to local; when loading is true the remote
 * step is skipped. A result from local is saved into remote via saveSettings before it reaches the
 * caller, and loading is then reset to false. An empty reply from local reaches the caller as
 * onEmpty.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public final class LazyLoader implements ListenerMarker
{
    /**
     * Weak reference, so holding it does not keep a loader from being garbage collected.
     */
    public static WeakReference<LazyLoader> instanceRef;

    @NonNull
    public SettingsRepository remote;

    @NonNull
    public SettingsRepository local;

    /**
     * When true, load goes straight to local; only a non-empty local result clears it.
     */
    public boolean loading;

    public LazyLoader(@NonNull SettingsRepository remote, @NonNull SettingsRepository local)
    {
        this.remote = remote;
        this.local = local;
    }

    public final void load(@NonNull final ResultCallback<CompanySettings> callback)
    {
        if (loading)
        {
            loadFromRemote(callback);
        }
        else
        {
            // Only a remote result is passed straight through; it is not saved anywhere.
            remote.requestSettings(new ResultCallback<CompanySettings>()
            {
                @Override
                public void onResult(@NonNull CompanySettings companySettings)
                {
                    callback.onResult(companySettings);
                }

                @Override
                public void onEmpty()
                {
                    loadFromRemote(callback);
                }
            });
        }
    }

    /**
     * Queries the local repository and lets LoaderCallback relay the reply.
     */
    public final void loadFromRemote(@NonNull final ResultCallback<CompanySettings> callback)
    {
        local.requestSettings(new LoaderCallback(this, callback));
    }

    public static final class LoaderCallback implements ResultCallback<CompanySettings>
    {
        public final LazyLoader outer;
        public final ResultCallback<CompanySettings> callback;

        public LoaderCallback(LazyLoader outer, ResultCallback<CompanySettings> callback)
        {
            this.outer = outer;
            this.callback = callback;
        }

        @Override
        public final void onEmpty()
        {
            callback.onEmpty();
        }

        @Override
        public final void onResult(@NonNull CompanySettings companySettings)
        {
            // Saving happens before the callback, so remote already holds the settings when the
            // caller reacts; loading stays unchanged on an empty reply.
            outer.remote.saveSettings(companySettings);
            callback.onResult(companySettings);
            outer.loading = false;
        }
    }
}
