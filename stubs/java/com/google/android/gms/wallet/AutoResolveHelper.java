// Stand-in for Google Pay's AutoResolveHelper (play-services-wallet is not served). There is no
// payment sheet to resolve here: the task's outcome is handed back as the activity's result.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    /**
     * This stub ignores requestCode: it sets the outcome as the activity's own result and finishes
     * the activity. Google Play services instead delivers the outcome to that activity's
     * onActivityResult under requestCode.
     */
    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(activity, done -> {
            Intent data = new Intent();
            if (done.isSuccessful()) {
                data.putExtra(PaymentData.EXTRA, done.getResult().toJson());
                activity.setResult(Activity.RESULT_OK, data);
            } else {
                Exception error = done.getException();
                Status status = error instanceof ApiException
                        ? ((ApiException) error).getStatus()
                        : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(error));
                data.putExtra(EXTRA_STATUS, status);
                activity.setResult(RESULT_ERROR, data);
            }
            activity.finish();
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }
}
