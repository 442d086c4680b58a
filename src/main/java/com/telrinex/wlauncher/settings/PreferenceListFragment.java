package com.telrinex.wlauncher.settings;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belmetor.wlauncher.R;

/**
 * One settings page: the preference screen of an XML resource, shown in a list and saved to the
 * default SharedPreferences.
 */
public class PreferenceListFragment extends Fragment {

	/**
	 * Told, by the activity that implements it, when a page's preference screen is built.
	 */
	public interface OnPreferenceAttachedListener {
		void onPreferenceAttached(PreferenceScreen root, int xmlId);
	}

	private static final String XML_ID = "xml";

	public PreferenceListFragment() {
	}

	public PreferenceListFragment(int xmlId) {
		Bundle b = new Bundle();
		b.putInt(XML_ID, xmlId);
		setArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		int xmlId = getArguments().getInt(XML_ID);
		View view = inflater.inflate(R.layout.preference_list_content, container, false);
		PreferenceManager manager = new PreferenceManager(getActivity(), 100);
		PreferenceScreen root = manager.inflateFromResource(getActivity(), xmlId, null);
		root.bind((ListView) view.findViewById(android.R.id.list));
		if (getActivity() instanceof OnPreferenceAttachedListener) {
			((OnPreferenceAttachedListener) getActivity()).onPreferenceAttached(root, xmlId);
		}
		return view;
	}
}
