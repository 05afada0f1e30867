/*
 * A fragment base that registers itself with its host activity each time it starts. This lets the
 * activity call onRotate on the current fragment, which reloads settings for that activity. The
 * host must implement OnRotateListenerInterface, which is checked in onCreate.
 */
package com.lorvilio.dguard_android.util.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorvilio.dguard_android.util.ReloaderSettings;

public class RotateFragmentListener extends Fragment {

	public OnRotateListenerInterface rotateInterface;

	
	public interface OnRotateListenerInterface {
		void setSelectedFragment(RotateFragmentListener selectedFragment);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!(getActivity() instanceof OnRotateListenerInterface)) {
			throw new ClassCastException("Hosting activity must implement OnRotateListenerInterface");
		} else {
			rotateInterface = (OnRotateListenerInterface) getActivity();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		rotateInterface.setSelectedFragment(this);
	}

	
	public void onRotate() {
		ReloaderSettings.reload(getActivity());
	}

	

	
}
