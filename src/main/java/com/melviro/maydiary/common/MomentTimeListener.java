package com.melviro.maydiary.common;

import android.app.Dialog;

/**
 * Receives the picked "yyyy-MM-dd HH:mm" text, or an empty string on cancel, along with the
 * dialog.
 */
public interface MomentTimeListener {
    public void refreshActivity(String currDate,Dialog dialog);
}
