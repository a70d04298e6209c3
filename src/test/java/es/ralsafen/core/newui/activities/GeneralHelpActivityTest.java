/*
 * Drives GeneralHelpActivity by clicking rows of its RecyclerView and reading the titles of the
 * rows on screen. It checks each level of help and that Back climbs one level per press, also
 * after the activity is recreated. The helpers titles and click both work on the activity field,
 * so every test sets it first, and again after recreate. A subclass with a plain AppCompat theme
 * checks the legal page's fallback text.
 */
package es.ralsafen.core.newui.activities;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import es.ralsafen.core.R;
import es.ralsafen.core.TestSupport;

/**
 * Help: the topic list, a topic's sub-list, a page, and Back one level at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralHelpActivityTest {

	private GeneralHelpActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshCore(RuntimeEnvironment.getApplication());
	}

	@Test
	public void topicsLeadToTheFirewallTopicsAndAPageAndBackReturns() {
		activity = Robolectric.buildActivity(GeneralHelpActivity.class).setup().get();
		List<String> topics = Arrays.asList(activity.getString(R.string.new_help_item_tips),
				activity.getString(R.string.new_help_item_file_manager_screens), activity.getString(R.string.new_help_item_firewall_screens),
				activity.getString(R.string.new_help_item_settings_screens), activity.getString(R.string.new_help_item_legal_agreement));
		assertEquals(topics, titles());

		// Position 2 is the third topic, the firewall screens.
		click(2);
		List<String> firewallTopics = Arrays.asList(activity.getString(R.string.new_help_item_firewall_general),
				activity.getString(R.string.new_help_item_firewall_remote_device));
		assertEquals(firewallTopics, titles());

		// Position 1 of the firewall sub-list is the remote device page, whose title goes in the
		// toolbar and whose text goes in the message view.
		click(1);
		assertEquals(activity.getString(R.string.new_help_item_firewall_remote_device),
				((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
		assertEquals(activity.getString(R.string.new_help_message_remote_device),
				((TextView) activity.findViewById(R.id.message)).getText().toString());

		// Each Back is followed by idling, so the screen change is applied before the titles are
		// read.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(firewallTopics, titles());
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(topics, titles());
	}

	@Test
	public void aSubScreenShownAtRecreationStaysAndBackReturnsToTheTopics() {
		ActivityController<GeneralHelpActivity> controller = Robolectric.buildActivity(GeneralHelpActivity.class).setup();
		activity = controller.get();
		click(2);

		// recreate returns a new instance, and the old one is no longer shown.
		activity = controller.recreate().get();
		ShadowLooper.idleMainLooper();
		// The first row still being the firewall sub-list's first item shows that the sub-screen
		// was kept.
		assertEquals(activity.getString(R.string.new_help_item_firewall_general), titles().get(0));
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.new_help_item_tips), titles().get(0));
	}

	@Test
	public void theLegalPageShowsTheBuiltInTermsWhenTheThemeHasNone() {
		activity = Robolectric.buildActivity(PlainThemeHelpActivity.class).setup().get();
		// Position 4 is the fifth topic, the legal agreement.
		click(4);
		assertEquals(activity.getString(R.string.new_help_message_legal_agreement),
				((TextView) activity.findViewById(R.id.message)).getText().toString());
	}

	/** A host whose theme defines neither the theme version nor the terms. */
	public static class PlainThemeHelpActivity extends GeneralHelpActivity {
		private Resources.Theme theme;

		@Override
		public Resources.Theme getTheme() {
			// The theme is built once and then reused, so every call gives the same object.
			if (theme == null) {
				theme = getResources().newTheme();
				theme.applyStyle(R.style.Theme_AppCompat_Light_NoActionBar, true);
			}
			return theme;
		}
	}

	private List<String> titles() {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
		List<String> titles = new ArrayList<String>();
		// Only attached children are read, so rows not laid out are not included.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	private void click(int position) {
		((RecyclerView) activity.findViewById(R.id.my_recycler_view)).findViewHolderForAdapterPosition(position).itemView.performClick();
		ShadowLooper.idleMainLooper();
	}
}
