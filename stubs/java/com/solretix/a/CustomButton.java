// Stand-in for the Cardinal 3-D Secure SDK's styled button of its challenge screen (not served).
package com.solretix.a;

import android.content.Context;
import android.widget.Button;

public class CustomButton extends Button {
    public CustomButton(Context context) {
        super(context);
    }
}
