/*
 * Static helpers: rounding a float to an int, converting radians to degrees, and summing view
 * offsets up the parent chain to get a view's left or top relative to an ancestor with a given id.
 */
package com.ixritec.stinkysmellingphone;

import android.view.View;

public class Utils {
	
	public static int fToInt(float f){
		return Math.round(f);
	}
	
	/**
	 * For example, PI/2 radians gives 90 degrees.
	 */
	public static float rToG(float r) {
		return 180 *r / (float)Math.PI;
	}
	
	/**
	 * Adds each view's own offset while climbing parents until the parent's id matches. A view at
	 * left 10 inside a child at left 30 of the target gives 40.
	 */
	public static int getRelativeLeft(View v, int relativeViewId) {
		   View parent = (View)v.getParent();
		    if(parent.getId() == relativeViewId)
		        return v.getLeft();
		    else
		        return v.getLeft() + getRelativeLeft(parent, relativeViewId);
		}

		public static int getRelativeTop(View v, int relativeViewId) {
		    View parent = (View)v.getParent();
		    if(parent.getId() == relativeViewId)
		        return v.getTop();
		    else
		        return v.getTop() + getRelativeTop(parent, relativeViewId);
		}
	
}
