/*
 * Stand-in for the camera preview of the augmented-reality library com.renralin.android: the
 * camera is a device, so this is a plain dark view where the preview would be.
 */
package com.renralin.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class CameraView extends View {

	public CameraView(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
	}

	public void stopCamera() {
	}
}
