package com.bradaza.cywjavalib;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base activity of the game. It hands itself to CYWUtil as the shared context, sets up the
 * target store's billing when CYWUtil billing was enabled before onCreate, and passes the
 * lifecycle on to billing and Flurry.
 */
public abstract class CYWActivity extends Cocos2dxActivity {

	public static CYWActivity _activity;

	public abstract void HideSystemUI();

	public abstract String HexKey(String dgtl);

	public abstract String LoadText(int layout_id);

	public static void QuitGame() {
		_activity.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_activity = this;
		CYWUtil.GetInstance().SetContext(this);
		super.onCreate(savedInstanceState);

		if (CYWUtil.GetInstance().IsBillingEnabled()) {
			if (CYWUtil.GetInstance().GetTargetStore() == CYWUtil.BILLING_STORE.GOOGLE) {
				CYWInAppBilling.SetupInappBilling();
			} else if (CYWUtil.GetInstance().GetTargetStore() == CYWUtil.BILLING_STORE.AMAZON) {
				AmazonInAppBilling.SetupInappBilling();
				ADMMessageHandler.RegisterADM(this);
			}
		}
	}

	/**
	 * Google Play billing is set up only for the GOOGLE store with billing enabled.
	 */
	private static boolean IsGoogleBilling() {
		return CYWUtil.GetInstance().IsBillingEnabled()
				&& CYWUtil.GetInstance().GetTargetStore() == CYWUtil.BILLING_STORE.GOOGLE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase flow ends here; results the billing helper did not handle go on.
		if (!IsGoogleBilling() || CYWInAppBilling.OnActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		RSFlurryManager.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (IsGoogleBilling()) {
			CYWInAppBilling.ReconnectOnResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		RSFlurryManager.onStop();
	}

	@Override
	protected void onDestroy() {
		if (IsGoogleBilling()) {
			CYWInAppBilling.DisposeBilling();
		}
		super.onDestroy();
	}
}
