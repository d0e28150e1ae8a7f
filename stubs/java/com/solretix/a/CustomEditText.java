// Stand-in for the Cardinal 3-D Secure SDK's styled text field of its challenge screen (not served).
package com.solretix.a;

import android.content.Context;
import android.widget.EditText;

public class CustomEditText extends EditText {
    public CustomEditText(Context context) {
        super(context);
    }
}
