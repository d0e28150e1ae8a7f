/*
 * Turns a call-channel response into a stored wait time and expected connect time in the owner's
 * call repository. A failure, a non-200 status or a missing body all fall back to one day, 86400
 * seconds.
 */
package co.lorbemex.android;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

/**
 * Calculates agent availability using Call Channels.
 */
public final class CallWaitTimeCallback2 implements ResponseCallback<CallChannels> {

    public final MenuPresenter owner;

    public CallWaitTimeCallback2(MenuPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(HttpRequest request, Throwable error) {
        updateWaitTime((int) TimeUnit.DAYS.toSeconds(1)); //24 hours
    }

    @Override
    public final void onSuccess(HttpRequest request, HttpResponse2<CallChannels> result) {
        CallChannels channels = result.getBody();
        int wait = result.getStatusCode() == HttpURLConnection.HTTP_OK && channels != null
                ? channels.getVoiceCall() : (int) TimeUnit.DAYS.toSeconds(1);
        updateWaitTime(wait);
    }

    public final void updateWaitTime(int seconds) {
        long now = System.currentTimeMillis();
        // The connect time clamps the wait to at least 30 seconds while the raw seconds are saved;
        // for a 10 second wait it is now plus 30000 ms.
        long value = now + Math.max(30, seconds) * 1000L;
        owner.repository.getCallRepository().saveInt("call_wait_time", seconds);
        owner.repository.getCallRepository().saveExpectedConnectTime(value);
    }
}
