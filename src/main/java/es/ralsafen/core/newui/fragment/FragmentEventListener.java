package es.ralsafen.core.newui.fragment;

import android.os.Bundle;

import es.ralsafen.core.features.FeatureManager;

/**
 * What the newer screens' fragments tell their host activity.
 */
public interface FragmentEventListener {

	/** The fragment is done; the host closes. */
	void onFinish(Bundle bundle);

	/** The user reached a feature that this version of the app leaves out. */
	void onFeatureDisabled(FeatureManager.Features feature);
}
