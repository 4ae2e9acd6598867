/*
 * Static helpers that replace the fragment in one placeholder container with a shared transition,
 * with or without a back-stack entry, and that pop entries. swapCurrentFragment pops the top entry
 * first, so the new fragment takes the current one's place instead of stacking.
 */
package it.drabevan.libs.midahelpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelpers {
	/**
	 * Mutable statics read on every call, so changing either affects all later transactions.
	 */
	public static int trans = FragmentTransaction.TRANSIT_FRAGMENT_FADE;
	public static int fragmentPlaceholder = R.id.fragmentPlaceholder;

	public static void changeFragment(FragmentManager mgr, Fragment newFrg) {
		mgr.beginTransaction().setTransition(trans)
				.replace(fragmentPlaceholder, newFrg).commit();
	}

	public static void changeFragmentWithBack(FragmentManager mgr,
			Fragment newFrg) {
		mgr.beginTransaction().setTransition(trans).addToBackStack(null)
				.replace(fragmentPlaceholder, newFrg).commit();
	}

	public static void swapCurrentFragment(FragmentManager mgr, Fragment newFrg) {
		mgr.popBackStackImmediate();
		FragmentHelpers.changeFragmentWithBack(mgr, newFrg);
	}

	public static void clearBackStack(FragmentManager mgr) {
		mgr.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

}
