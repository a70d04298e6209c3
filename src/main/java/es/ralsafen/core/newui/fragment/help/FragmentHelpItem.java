/*
 * Shows one help topic on its own screen: the header image, toolbar title and message text all
 * come from the IHelpItem in the fragment arguments under the key HELP_ITEM. Everything is set up
 * in onCreateView; the other lifecycle overrides only call through to the base class.
 */
package es.ralsafen.core.newui.fragment.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.newui.fragment.GenericFragment;
import es.ralsafen.core.newui.help.IHelpItem;

public class FragmentHelpItem extends GenericFragment {
    IHelpItem helpItem;
    Toolbar toolbar;
    ImageView bgheader;
    TextView message;
    TextView textViewTitle;

    public FragmentHelpItem() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_help_item, container, false);
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        message = view.findViewById(R.id.message);
        bgheader = view.findViewById(R.id.bgheader);
        AppBarLayout.ScrollingViewBehavior behavior = new AppBarLayout.ScrollingViewBehavior();
        Bundle args = getArguments();
        // Without the HELP_ITEM key, the views keep whatever the layout defines.
        if (args.containsKey("HELP_ITEM")){
            helpItem = args.getParcelable("HELP_ITEM");
            // The item holds resource ids instead of images and text, so each id is resolved here
            // against the fragment's resources and strings.
            bgheader.setImageDrawable(getResources().getDrawable(helpItem.getResourceImage()));
            toolbar.setTitle(helpItem.getResourceTitle());
            message.setText(getString(helpItem.getResourceMessage()));

        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
