/*
 * Subclasses pass one string resource per tab and build each tab's fragment by position.
 * onCreateView inflates the tab layout, gives the pager an adapter drawn from both, and ties the
 * tab strip to the pager, so the titles and the tab count both come from the array.
 */
package es.ralsafen.core.newui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.ralsafen.core.R;

/**
 * A screen of tabs, each holding a fragment of its own.
 */
public abstract class TabsFragment extends GenericFragment {

	private final int[] mTitles;

	protected TabsFragment(int[] titles) {
		mTitles = titles;
	}

	/**
	 * Called with positions from zero to one less than the title count; FragmentPagerAdapter calls
	 * it only when the child manager holds no fragment for that position yet.
	 */
	protected abstract Fragment createTab(int position);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_fragment_tabs, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		// The child fragment manager is used because the tabs are nested inside this fragment.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return createTab(position);
			}

			@Override
			public int getCount() {
				return mTitles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(mTitles[position]);
			}
		});
		((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(pager);
		return view;
	}
}
