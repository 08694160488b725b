package com.melviro.maydiary.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TixingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
