/*
 * Base fragment that finds its ServiceContainer, preferring a parent fragment that implements the
 * interface over the hosting activity. It also shows a short toast for an operation that cannot be
 * done right now.
 */
package com.selletra.pro.gui.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.selletra.pro.R;
import com.google.android.gms.common.api.GoogleApiClient;

public class ServiceFragment extends Fragment {
	public interface ServiceContainer{
		public GoogleApiClient getGoogleApiClient();
		public void onLogin();
		public void onLogout();
	}

	/**
	 * Throws IllegalStateException when neither the parent fragment nor the activity implements
	 * ServiceContainer, so subclasses may call it only under such a host.
	 */
	protected ServiceContainer getContainer(){
		if(getParentFragment()!=null && getParentFragment() instanceof ServiceContainer)
			return (ServiceContainer) getParentFragment();
		else if(getActivity() instanceof ServiceContainer)
			return (ServiceContainer) getActivity();
		throw new IllegalStateException("no ServiceContainer provided for this fragment");
	}

	protected void showErrorUnavailableOperation(){
		Toast.makeText(getActivity(), R.string.warn_unable_while_connected, Toast.LENGTH_SHORT).show();
	}
}
