package com.baofoo.sdk.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Baofoo payment SDK's pay screen (no registry serves the SDK). No payment can be
 * made here: it answers unpaid (PAY_RESULT "-1", pay_result "cancel"), unless a test's own call to
 * setPaid(true) has said the next payment went through. Only tests call setPaid.
 */
public class BaofooPayActivity extends Activity {
	private static boolean paid;

	public static void setPaid(boolean paid) {
		BaofooPayActivity.paid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("PAY_RESULT", paid ? "1" : "-1");
		data.putExtra("PAY_MESSAGE", paid ? "支付成功" : "支付未完成");
		data.putExtra("pay_result", paid ? "success" : "cancel");
		paid = false;
		setResult(RESULT_OK, data);
		finish();
	}
}
