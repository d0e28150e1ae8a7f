/*
 * Sends a chat message as a use case. execute unpacks a SendRequest and passes its chat id,
 * message, type, attachment URL and metadata to the primary view of the SessionPair2 holder,
 * together with a callback bound to this handler. SendResult carries no fields.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import java.util.Map;

public final class SendMessageHandler extends UseCase<UseCase.RequestModel, SendMessageHandler.SendResult> {
    public final SessionPair2 holder;

    public SendMessageHandler(@NonNull SessionPair2 holder) {
        this.holder = holder;
    }

    @Override
    public final void execute(UseCase.RequestModel requestModel) {
        // The cast requires every request passed here to be a SendRequest; any other RequestModel
        // throws ClassCastException.
        SendRequest request = (SendRequest) requestModel;
        SessionPair2 holder = this.holder;

        SendResultCallback sendResultCallback = new SendResultCallback(this);
        holder.primary.startCall(request.chatId, request.message, request.type, request.attachmentUrl, request.metadata, sendResultCallback);
    }

    public static final class SendRequest implements UseCase.RequestModel {
        @NonNull
        public final String chatId;

        public final int type;

        public final String message;

        /**
         * Unlike chatId, type and message, attachmentUrl and metadata are not final and can be
         * reassigned after construction.
         */
        public String attachmentUrl;

        public Map<String, Map<String, Object>> metadata;

        public SendRequest(@NonNull String chatId, String message, int type, String attachmentUrl, Map<String, Map<String, Object>> metadata) {
            this.chatId = chatId;
            this.message = message;
            this.type = type;
            this.attachmentUrl = attachmentUrl;
            this.metadata = metadata;
        }
    }

    public static final class SendResult implements UseCase.ResponseModel {
    }
}
