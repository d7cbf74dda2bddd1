// Stand-in for Vitamio's LibsChecker: Vitamio is a native player that no registry serves. The
// stand-in has no native libraries to unpack, so they are always ready.
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
