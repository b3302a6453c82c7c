/*
 * Shows an about screen whose app-name text view reads the app name string, a space, then the
 * version string.
 */
package com.JaldeRo.interpals;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		View view=inflater.inflate(R.layout.about_layout, container, false);
		
		updateView(view);
		
		return view;
	}
	
	
	private void updateView(View view)
	{
		TextView app_name=(TextView) view.findViewById(R.id.app_name);
		String appName=new StringBuilder(getResources().getString(R.string.app_name)).append(" ").append(getResources().getString(R.string.app_version)).toString();
		app_name.setText(appName);
		
		
	}
}
