/*
 * Use case that sends an email with form fields and file attachments through the API service of
 * its gateway. EmailSendRequest turns the inputs into the field map and names the attachment
 * field, and EmailSendResponse wraps the returned AttachmentStatus.
 */
package co.lorbemex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.domain.MediaFile;

import java.util.HashMap;

/**
 * Sends email
 */
public final class SendEmailInteractor
        extends UseCase<SendEmailInteractor.EmailSendRequest, SendEmailInteractor.EmailSendResponse> {

    public final EmptyMarker gateway;

    public SendEmailInteractor(@NonNull EmptyMarker gateway) {
        this.gateway = gateway;
    }

    @Override
    public final void execute(EmailSendRequest requestModel) {
        // The cast throws ClassCastException unless the gateway is an EmailGateway. The outcome goes
        // to SendEmailCallback and TaskCallbackAdapter3, which holds this interactor.
        EmailGateway emailGateway = (EmailGateway) gateway;
        emailGateway.apiService.sendEmail(requestModel.fields,
                requestModel.attachments,
                requestModel.attachmentField,
                new SendEmailCallback(new TaskCallbackAdapter3(this)));
    }

    public static final class EmailSendRequest implements RequestModel {
        @NonNull
        public HashMap<String, String> fields;
        @NonNull
        public MediaFile[] attachments;
        public String attachmentField;

        public EmailSendRequest(@NonNull String email, @NonNull String emailBody,
                                String name, @NonNull String menuId, @NonNull String lang,
                                @NonNull MediaFile[] attachments) {
            // The keys are the form field names sent to the service; end_user_name is added only
            // for a non-empty name, so a null or empty name leaves it out.
            fields = new HashMap<>();
            fields.put("end_user_email", email);
            fields.put("email_body", emailBody);
            fields.put("menu_id", menuId);
            fields.put("lang", lang);
            if (!TextUtils.isEmpty(name)) {
                fields.put("end_user_name", name);
            }
            // The attachments array is stored as passed, not copied.
            this.attachments = attachments;
            attachmentField = "email_attachments[]";
        }
    }

    public static final class EmailSendResponse implements ResponseModel {
        public final AttachmentStatus response;

        public EmailSendResponse(AttachmentStatus response) {
            this.response = response;
        }
    }
}
