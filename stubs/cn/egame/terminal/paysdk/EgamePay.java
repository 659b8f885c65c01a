// Stand-in for the carrier pay SDK, a billing service that no registry serves and that is not
// rebuilt: every purchase is answered unpaid, the exit prompt is a plain AlertDialog and
// moreGame only logs the request.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.util.Map;

public class EgamePay {
	private static final String TAG = "EgamePay";
	private static final int NOT_PAID = -1;
	private static Activity activity;

	public static void init(Activity activity) {
		EgamePay.activity = activity;
		Log.d(TAG, "init " + activity);
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		Log.d(TAG, "pay " + params);
		listener.payFailed(params, NOT_PAID);
	}

	public static void exit(Activity activity, EgameExitListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage("Exit?")
				.setPositiveButton("Exit", (dialog, which) -> listener.exit())
				.setNegativeButton("Cancel", (dialog, which) -> listener.cancel())
				.show();
	}

	public static void moreGame(Activity activity) {
		Log.d(TAG, "moreGame " + activity);
	}
}
