/*
 * Sets a view's layout height, creating match-parent-width params when the view has none, and
 * reapplies the params so the change takes effect.
 */
package it.drabevan.libs.midahelpers;

import android.view.View;
import android.view.ViewGroup;

public class ViewHelper
{
	public static void setViewHeight(View v, int h) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null)
        	lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        else
        	lp.height = h;
        
        v.setLayoutParams(lp);
	}
}
