package com.zenredex.ignition;

import android.os.Bundle;

/**
 * Tab information.
 */
final class FragmentInfo {
	/**
	 * The class to create by an adapter.
	 */
	final Class fragmentClass;

	/**
	 * A properly formed bundle for the Fragment class to use.
	 */
	final Bundle args;

	/**
	 * Class constructor.
	 * 
	 * @param clazz Tab fragment class to create.
	 * @param args Bundle for the new fragment.
	 */
	FragmentInfo (Class clazz, Bundle args) {
		// The class is expected to be a Fragment subclass, since the adapter instantiates it by
		// name.
		fragmentClass = clazz;
		this.args = args;
	}
}
