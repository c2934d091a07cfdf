/*
 * Shows a two-option setting screen for the boolean stored under "IFDISTURB". Tapping either row
 * hands this fragment to that row's click listener, saveSetting runs a SaveNightDisturbTask on it,
 * and onResume re-reads the stored value so that exactly one of the two indicators is visible.
 */
package com.zenronex.ikk.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.util.prefs.SettingsStore;

public class NightDisturbSettingFragment extends ToolBarFragment {

	private View enableOption;
	private View disableOption;

	View enabledIndicator;
	View disabledIndicator;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.uc_nightdisturb_setting_layout, null);
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is read again on every resume and defaults to false when it was never saved, so
		// the indicator matches storage after returning from elsewhere. This relies on initViews
		// having already set both indicators.
		if (SettingsStore.getBoolean(getActivity(), "IFDISTURB", false)) {
			enabledIndicator.setVisibility(View.VISIBLE);
			disabledIndicator.setVisibility(View.GONE);
		} else {
			enabledIndicator.setVisibility(View.GONE);
			disabledIndicator.setVisibility(View.VISIBLE);
		}
	}

	protected void initViews(View rootView) {
		setActionBarTitle(R.string.set_message_notconfortable);
		enableOption = rootView.findViewById(R.id.ll_diturb);
		disableOption = rootView.findViewById(R.id.ll_nodiurb);
		enabledIndicator = rootView.findViewById(R.id.diturbstate);
		disabledIndicator = rootView.findViewById(R.id.nodiurbstate);

		// Listeners are bound only after all four views are found, because bindListeners
		// dereferences the two option rows.
		bindListeners();
	}

	final void saveSetting() {
		new SaveNightDisturbTask(NightDisturbSettingFragment.this).execute();
	}

	protected void bindListeners() {
		enableOption.setOnClickListener(new EnableDisturbClickListener(NightDisturbSettingFragment.this));
		disableOption.setOnClickListener(new DisableDisturbClickListener(NightDisturbSettingFragment.this));
	}
}
