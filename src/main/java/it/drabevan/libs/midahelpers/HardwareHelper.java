/*
 * Static helpers for device-level view tasks: putting a view on a software layer, showing or
 * hiding the soft keyboard through the InputMethodManager, and reading the default display's size
 * in pixels. The width and height getters each query the display again.
 */
package it.drabevan.libs.midahelpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

public class HardwareHelper {

	// Switches the view to a software layer (LAYER_TYPE_SOFTWARE) via reflection
	public static void forceDisableHwAcceleration(View view) {
		// Below Ice Cream Sandwich the method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				Method setLayerTypeMethod = view.getClass().getMethod("setLayerType",
						new Class[] { int.class, Paint.class });
				// The null Paint means default layer paint. Any reflection failure is ignored, so
				// hardware acceleration may stay on.
				setLayerTypeMethod.invoke(view, new Object[] { View.LAYER_TYPE_SOFTWARE, null });
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * SHOW_FORCED keeps the keyboard open until it is explicitly hidden, for example by
	 * closeKeyboard.
	 */
	public static void openKeyboard(View v){
		   ((InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	
	public static void closeKeyboard(View v) {
		InputMethodManager in = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token identifies the window whose keyboard is hidden, so the view
		// should be attached.
		in.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	/**
	 * Display.getSize fills the Point with the usable display area in pixels, which can exclude
	 * system decorations.
	 */
	@SuppressLint("NewApi")
	public static Point getDisplaySize(Context ctx){
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size=new Point();
		display.getSize(size);
		return size;
	}
	public static int getDisplayWidth(Context ctx){
		return getDisplaySize(ctx).x;
	}
	public static int getDisplayHeight(Context ctx){
		return getDisplaySize(ctx).y;
	}
}
