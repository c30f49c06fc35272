/*
 * Cancel button handler that closes the hosting activity and leaves the ad's saved state
 * unchanged.
 */
package com.drararo.ads;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	private AdDialog dialog;

	CancelClickListener(AdDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.activity.finish();
	}
}
