/*
 * Gives fragments a way to take part in back-button handling: each time one starts, it registers
 * itself with its hosting activity as the selected fragment. Subclasses then answer onBackPressed
 * themselves.
 */
package com.lorvilio.dguard_android.util.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BackHandledFragment extends Fragment {

	protected BackHandlerInterface backHandlerInterface;
	
	public interface BackHandlerInterface {
		void setSelectedFragment(BackHandledFragment selectedFragment);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host check runs in onCreate, so a wrong host fails when the fragment is created
		// rather than later in onStart.
		if(!(getActivity() instanceof BackHandlerInterface)) {
			throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
		} else {
			backHandlerInterface = (BackHandlerInterface) getActivity();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		backHandlerInterface.setSelectedFragment(this);
	}

	public abstract boolean onBackPressed();
}
