/*
 * Builds its own FrameLayout container in code and puts one child fragment in it: the sign-in form
 * while signed out, the account view while signed in. The child reports sign-in and sign-out
 * through the ServiceContainer callbacks, and each callback swaps in the other child. The page
 * also builds one GoogleApiClient on demand and shares it with whichever child asks.
 */
package com.selletra.pro.gui.fragment.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.ServiceActivity;
import com.selletra.pro.gui.fragment.LoginFragment;
import com.selletra.pro.gui.fragment.LogoutFragment;
import com.selletra.pro.gui.fragment.ServiceFragment;
import com.selletra.pro.share.account.Account;

/**
 * The wizard's sign-in page: it hosts the sign-in form of LoginFragment while signed out and the
 * account of LogoutFragment while signed in, as the account screen does.
 */
public class LoginWizardFragment extends WizardFragment implements ServiceFragment.ServiceContainer {

    /**
     * Built on the first getGoogleApiClient call and reused after that.
     */
    private GoogleApiClient googleApiClient;

    public static LoginWizardFragment newInstance() {
        LoginWizardFragment fragment = new LoginWizardFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        // The fixed id lets replace() find this frame and lets the child fragment manager put a
        // restored child back into it.
        frame.setId(R.id.login_wizard_container);
        // Only on first creation. After recreation the child fragment manager restores the
        // existing child, and replacing it would throw away its state.
        if (savedInstanceState == null) {
            showFragment(Account.getInstance(getActivity()).isSignedIn() ? new LogoutFragment() : new LoginFragment());
        }
        return frame;
    }

    private void showFragment(Fragment fragment) {
        // Allows the swap even after the state has been saved, for example when a sign-in result
        // arrives late. The swap is then lost if the state is restored.
        getChildFragmentManager().beginTransaction().replace(R.id.login_wizard_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = ServiceActivity.buildGoogleApiClient(getActivity());
        }
        return googleApiClient;
    }

    @Override
    public void onLogin() {
        showFragment(new LogoutFragment());
    }

    @Override
    public void onLogout() {
        showFragment(new LoginFragment());
    }
}
