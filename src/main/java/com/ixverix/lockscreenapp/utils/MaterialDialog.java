package com.ixverix.lockscreenapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A plain dialog without a title that shows the view it is given.
 */
public class MaterialDialog extends Dialog {

    public MaterialDialog(Context context) {
        super(context);
        // A window feature has to be requested before any content is set, so it is done here,
        // ahead of any setView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setView(View view) {
        setContentView(view);
    }
}
