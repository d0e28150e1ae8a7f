/*
 * Listens for in-process smart action broadcasts and forwards them to the HTTP API, the media
 * uploader and an optional listener. It also replays finished pre-session smart action results
 * once a communication starts. Call registerReceiver before broadcasts are expected and
 * unregisterReceiver to stop them. Text sending, verification and media uploads need
 * ongoingCommunication, which only onCommunicationStarted sets. The chat preferences hold the
 * chat-channel flag and any held text; the text broadcast writes them and onCommunicationStarted
 * reads the flag.
 */
package co.lorbemex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.lorbemex.android.commons.domain.MediaFile;
import co.lorbemex.android.data.LocalRepository;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class SmartActionController {

    @NonNull
    public final Context context;

    @NonNull
    public final UjetApi requestExecutor;

    @NonNull
    public final LocalRepository localRepository;

    @NonNull
    public final MediaUploader mediaSender;

    /**
     * May be null; every use in the receiver checks it first.
     */
    public final MediaCallback listener;

    /**
     * A single receiver instance, so unregisterReceiver removes the same object that
     * registerReceiver added.
     */
    public final SmartActionReceiver smartActionReceiver = new SmartActionReceiver();

    /**
     * Null until onCommunicationStarted. While it is null, requestVerification, sendText and the
     * upload branch all skip their request.
     */
    public InitConfig ongoingCommunication;

    /**
     * Chat preferences file that holds the is_chat_channel_selected and input_text keys written by
     * the receiver.
     */
    public SharedPreferences preferences;

    /**
     * Timer of the latest screenshot request; each new screenshot broadcast cancels it and
     * replaces it.
     */
    public Timer screenshotTimer;

    public SmartActionController(@NonNull Context context,
                                 @NonNull UjetApi requestExecutor,
                                 @NonNull MediaUploader mediaSender,
                                 MediaCallback presenter,
                                 @NonNull LocalRepository localRepository) {
        // Keeping the application context means the controller holds no reference to a
        // shorter-lived caller context.
        this.context = context.getApplicationContext();
        this.requestExecutor = requestExecutor;
        this.mediaSender = mediaSender;
        this.listener = presenter;
        this.localRepository = localRepository;

        preferences = context.getApplicationContext().getSharedPreferences(
                "co.lorbemex.android.preferences.chat", Context.MODE_PRIVATE);
    }

    /**
     * Registers through LocalBroadcastManager, so only broadcasts sent inside this process with
     * one of these five actions reach the receiver.
     */
    public final void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("co.lorbemex.broadcast.smart_action.text");
        filter.addAction("co.lorbemex.broadcast.smart_action.verify");
        filter.addAction("co.lorbemex.broadcast.smart_action.upload_medias");
        filter.addAction("co.lorbemex.broadcast.smart_action.screenshot");
        filter.addAction("co.lorbemex.broadcast.smart_action.update_media_state");
        LocalBroadcastManager.getInstance(context).registerReceiver(smartActionReceiver, filter);
    }

    public final void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(smartActionReceiver);
    }

    public class SmartActionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action matches no branch and is ignored.
            if (action == null) {
                return;
            }
            if ("co.lorbemex.broadcast.smart_action.upload_medias".equals(action)) {
                String type = intent.getStringExtra("media_type");
                MediaFile.Type mediaType = MediaFile.Type.valueOf(type);
                // Without a communication the upload is dropped with a warning, but the listener
                // below is still told the media type.
                if (ongoingCommunication != null) {
                    mediaSender.upload(ongoingCommunication, mediaType,
                            localRepository.getOngoingSmartActionId());
                } else {
                    Logger.logWarning("No ongoing communication but tried to send %s", mediaType);
                }
                if (listener != null) {
                    listener.onMediaSelected(mediaType);
                }

            } else if ("co.lorbemex.broadcast.smart_action.screenshot".equals(action)) {
                // Canceling the previous timer means broadcasts less than 1000 ms apart run the
                // task once, 1000 ms after the last one. For example, with broadcasts at 0 ms and
                // 600 ms, only the second is kept, and it runs at 1600 ms.
                if (screenshotTimer != null) {
                    screenshotTimer.cancel();
                    screenshotTimer = null;
                }
                final Timer timer = new Timer();
                screenshotTimer = timer;
                final StartUjetActivityTask startTask = new StartUjetActivityTask();
                // StartUjetActivityTask runs on the Timer's own thread about 1000 ms later, and the
                // Timer's thread is then ended.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            startTask.run();
                        } finally {
                            timer.cancel();
                        }
                    }
                }, 1000L);

            } else if ("co.lorbemex.broadcast.smart_action.verify".equals(action)) {
                // Verification is requested before listener.onMediaDismissed. With no
                // communication the request is skipped, but onMediaDismissed still runs.
                requestVerification();
                if (listener != null) {
                    listener.onMediaDismissed();
                }

            } else if ("co.lorbemex.broadcast.smart_action.text".equals(action)) {
                // A text broadcast without a text extra stores nothing, not even the chat-channel
                // flag.
                if (!intent.hasExtra("text")) {
                    return;
                }

                String question = intent.getStringExtra("text");
                boolean chatChannelSelected = false;

                if (intent.hasExtra("chatChannelSelected")) {
                    chatChannelSelected = intent.getBooleanExtra("chatChannelSelected", false);
                }

                // The flag is stored before the empty-text check, so an empty text still updates
                // it; onCommunicationStarted reads it later.
                storeChatChannelSelected(chatChannelSelected);

                if (TextUtils.isEmpty(question)) {
                    return;
                }

                // With no chat channel selected the text goes to the API now; with one selected it
                // is kept under input_text and not sent.
                if (!chatChannelSelected) {
                    sendText(question);
                } else {
                    storeInputText(question);
                }

                if (listener != null) {
                    listener.onMediaError(question);
                }

            } else if ("co.lorbemex.broadcast.smart_action.update_media_state".equals(action)) {
                if (listener != null) {
                    listener.onMediaCancelled();
                }
            }
        }
    }

    /**
     * Sends a verification request for the current communication. When the HTTP call completes, it
     * reports failed or finished as the verification status through reportStatus.
     */
    public final void requestVerification() {

        if (ongoingCommunication == null) {
            return;
        }

        // Only a positive smart action id is sent. For id 5 the payload holds 5, and for id 0 or
        // below it holds null.
        SmartActionPayload smartActionPayload = new SmartActionPayload(
                (localRepository.getOngoingSmartActionId() > 0)
                        ? Integer.valueOf(localRepository.getOngoingSmartActionId()) : null);
        requestExecutor.verifyCommunication(
                ongoingCommunication.getType(),
                ongoingCommunication.getId(),
                smartActionPayload,
                new ResultHandler<VerificationResponse>() {
                    @Override
                    public final void onFailure(@NonNull HttpRequest request,
                                                @NonNull Throwable cause) {
                        reportStatus("verification", "failed");
                    }

                    @Override
                    public final void onResponse(@NonNull HttpRequest request,
                                                 @NonNull HttpResponse2<VerificationResponse> response) {
                        reportStatus("verification", "finished");
                    }
                }
        );
    }

    /**
     * Sends the text with the same id rule as requestVerification: a positive id, or null
     * otherwise. The outcome is reported as the text status.
     */
    public final void sendText(@NonNull String text) {

        if (ongoingCommunication == null) {
            return;
        }

        SmartActionRequest smartActionRequest = new SmartActionRequest(text,
                (localRepository.getOngoingSmartActionId() > 0)
                        ? Integer.valueOf(localRepository.getOngoingSmartActionId()) : null);
        requestExecutor.sendText(
                ongoingCommunication.getType(),
                ongoingCommunication.getId(),
                smartActionRequest,
                new ResultHandler<Map<?, ?>>() {
                    @Override
                    public final void onFailure(@NonNull HttpRequest request,
                                                @NonNull Throwable cause) {
                        reportStatus("text", "failed");
                    }

                    @Override
                    public final void onResponse(@NonNull HttpRequest request,
                                                 @NonNull HttpResponse2<Map<?, ?>> response) {
                        reportStatus("text", "finished");
                    }
                }
        );
    }

    /**
     * Every status report goes through the pre-session helper, with the repository and a fixed
     * last argument of 0.
     */
    public final void reportStatus(String type, String status) {

        SmartActionHelper.sendPreSessionSmartActionStatus(requestExecutor,
                localRepository, type, status, 0);
    }

    private void storeChatChannelSelected(boolean isChatChannelSelected) {
        if (preferences == null) {
            return;
        }

        preferences.edit()
                .putBoolean("is_chat_channel_selected", isChatChannelSelected)
                .apply();
    }

    private void storeInputText(String text) {
        if (preferences == null) {
            return;
        }

        PreferenceUtils.putString(preferences,
                "input_text", text);
    }

    /**
     * Replays pre-session smart action results for a newly started communication. Verification,
     * photo, video and text are each handled the same way: if its cache is completed the result is
     * sent or uploaded, if not but its status is non-null that status is reported, and otherwise
     * nothing is sent.
     */
    public final void onCommunicationStarted(@NonNull InitConfig ongoingCommunication) {
        // Stored before the early return, so later broadcasts can use this communication even when
        // the replay is skipped.
        this.ongoingCommunication = ongoingCommunication;
        // No replay happens while an agent request is ongoing or once the results were marked as
        // sent.
        if (localRepository.isOngoingSmartActionAgentRequest()
                || localRepository.isPendingPsaResultsSent()) {
            return;
        }

        SmartActionsFactory smartActionsFactory = SmartActionsFactory.INSTANCE;
        VerificationCache verificationCache = smartActionsFactory.get(VerificationCache.class);
        if (verificationCache.isCompleted()) {
            requestVerification();
        } else if (verificationCache.getStatus() != null) {
            reportStatus("verification", verificationCache.getStatus());
        }

        AttachPhotosState photoNavigator = smartActionsFactory.get(AttachPhotosState.class);
        if (photoNavigator.isCompleted()) {
            if (this.ongoingCommunication != null) {
                mediaSender.upload(this.ongoingCommunication, MediaFile.Type.Photo,
                        localRepository.getOngoingSmartActionId());
            }
        } else if (photoNavigator.getStatus() != null) {
            reportStatus("photo", photoNavigator.getStatus());
        }

        AttachVideosCache attachVideosCache = smartActionsFactory.get(AttachVideosCache.class);
        if (attachVideosCache.isCompleted()) {
            if (this.ongoingCommunication != null) {
                mediaSender.upload(this.ongoingCommunication,
                        MediaFile.Type.Video, localRepository.getOngoingSmartActionId());
            }
        } else if (attachVideosCache.getStatus() != null) {
            reportStatus("video", attachVideosCache.getStatus());
        }

        AttachTextCache attachTextCache = smartActionsFactory.get(AttachTextCache.class);
        if (attachTextCache.isCompleted()) {
            // The flag written by the text broadcast decides the path: when it is true, no text is
            // sent and the text status is reported as finished.
            boolean isChatChannelSelected = preferences != null
                    ? preferences.getBoolean("is_chat_channel_selected", false) : false;
            if (!isChatChannelSelected) {
                sendText(attachTextCache.getText());
            } else {
                reportStatus("text", "finished");
            }
        } else if (attachTextCache.getStatus() != null) {
            reportStatus("text", attachTextCache.getStatus());
        }

        // Setting this flag makes any later call return at the check above while it stays set, so
        // the replay happens only once.
        localRepository.setPendingPsaResultsSent(true);
    }
}
