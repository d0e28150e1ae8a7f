// Stand-in for the Cardinal 3-D Secure SDK's native challenge screen, which the tree does not hold and no
// registry serves: it keeps the views that the SDK's listeners and runnables (src/main/java/com/solretix/a)
// open, close, enable and focus, and hands them out through the package's static accessors.
package com.solretix.a;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ChallengeActivity extends Activity {
    View detailsContent;
    TextView detailsLabel;
    View expandableContent;
    TextView expandableLabel;
    CustomEditText inputField;
    View progressView;
    CustomButton secondaryButton;
    CustomButton submitButton;
    boolean secondaryButtonActive;
    /** The challenge's UI type code ("01" is a text challenge). */
    String uiType = "";
    final WeakReference<Context> contextReference = new WeakReference<>(this);

    static View getDetailsContent(ChallengeActivity activity) {
        return activity.detailsContent;
    }

    static TextView getDetailsLabel(ChallengeActivity activity) {
        return activity.detailsLabel;
    }

    static View getExpandableContent(ChallengeActivity activity) {
        return activity.expandableContent;
    }

    static TextView getExpandableLabel(ChallengeActivity activity) {
        return activity.expandableLabel;
    }

    static CustomEditText getInputField(ChallengeActivity activity) {
        return activity.inputField;
    }

    static View getProgressView(ChallengeActivity activity) {
        return activity.progressView;
    }

    static CustomButton getSecondaryButton(ChallengeActivity activity) {
        return activity.secondaryButton;
    }

    static CustomButton getSubmitButton(ChallengeActivity activity) {
        return activity.submitButton;
    }

    static boolean isSecondaryButtonActive(ChallengeActivity activity) {
        return activity.secondaryButtonActive;
    }

    static String getUiType(ChallengeActivity activity) {
        return activity.uiType;
    }

    static WeakReference<Context> getContextReference(ChallengeActivity activity) {
        return activity.contextReference;
    }
}
