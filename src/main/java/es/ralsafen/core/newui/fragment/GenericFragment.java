package es.ralsafen.core.newui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the newer screens' fragments: it holds the host activity as its event listener while
 * attached.
 */
public class GenericFragment extends Fragment {

	/**
	 * Null when the host does not implement FragmentEventListener, and again once detached.
	 * Subclasses must check before use.
	 */
	protected FragmentEventListener fragmentEventListener = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentEventListener)
			fragmentEventListener = (FragmentEventListener) context;
	}

	@Override
	public void onDetach() {
		// Cleared before the base detach runs, so no event is sent to an activity that is being
		// left.
		fragmentEventListener = null;
		super.onDetach();
	}
}
