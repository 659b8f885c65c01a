/*
 * Robolectric tests that launch the Popstar activity and drive its static entry points: device
 * info, purchases, the quit prompt and the more-games link. The EgamePay and AndroidNDKHelper
 * classes on the test classpath log each call under their own tag, so most checks compare the last
 * message for a tag, read by lastLog(). A purchase goes from Popstar to EgamePay.pay, and Popstar
 * passes the listener's answer on to AndroidNDKHelper as purchaseFailed or purchaseSuccess. By
 * default that answer is unpaid; PaidEgamePay turns it into paid. Tests idle the main looper
 * before asserting, so that work posted there has run.
 */
package com.xxx;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.xxx.fstg.MyApplication;
import com.xxx.fstg.Popstar;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// Kept outside com.xxx.fstg, which Robolectric instruments (see robolectric.properties).
@RunWith(RobolectricTestRunner.class)
public class PopstarTest {

	/**
	 * Runs the activity through create, start and resume, then returns that instance.
	 */
	private static Popstar launch() {
		return Robolectric.buildActivity(Popstar.class).setup().get();
	}

	/**
	 * Gives null when nothing was logged under the tag, so a test can also assert that no call
	 * happened.
	 */
	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void launchStartsPopstarAfterMyApplication() {
		// Robolectric builds the application before any activity, so this already holds before
		// launch().
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		Popstar popstar = launch();
		// Both static handles must point at the instance just created, not at one left over from
		// an earlier test.
		assertSame(popstar, Popstar.STATIC_REF);
		assertSame(popstar, Popstar.getContext());
		assertTrue((popstar.getWindow().getAttributes().flags & LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ViewGroup content = popstar.findViewById(android.R.id.content);
		// The view that onCreateView() returns must be the first child of the content frame.
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void infoCallsDescribeTheDevice() {
		// Both sides use the pattern yyyyMMdd: eight digits, year then month then day.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), Popstar.getSystemDate());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), Popstar.getSystemVersion());
		assertEquals(Build.MODEL, Popstar.getDeviceInf());
		assertEquals("-1.0,-1.0", Popstar.getLocation());
		assertEquals("0", Popstar.getUserId_2());
		String orderId = Popstar.genOrderId();
		// Twenty letters or digits, and two calls in a row must not repeat the id.
		assertTrue(orderId.matches("[a-zA-Z0-9]{20}"));
		assertNotEquals(orderId, Popstar.genOrderId());
	}

	@Test
	public void purchaseAsksForTheItemAndReportsTheUnpaidAnswer() {
		launch();
		// Item 3 is sent to EgamePay as alias TOOL3, and the unpaid answer comes back with
		// itemCode and price as JSON.
		Popstar.purchase("3", "200");
		ShadowLooper.idleMainLooper();
		assertEquals("pay {toolsAlias=TOOL3}", lastLog("EgamePay"));
		assertEquals("purchaseFailed {\"itemCode\":\"3\",\"price\":\"200\"}", lastLog("AndroidNDKHelper"));
		// The last requested item is kept even though the payment failed.
		assertEquals("3", Popstar.getBuyItemIndex());

		// The failure cleared the pending flag, so the next request goes through; 12 is out of range.
		Popstar.purchase("12", "600");
		ShadowLooper.idleMainLooper();
		// Worked case: item 12 is sent as TOOL1, not TOOL12.
		assertEquals("pay {toolsAlias=TOOL1}", lastLog("EgamePay"));
		assertEquals("purchaseFailed {\"itemCode\":\"12\",\"price\":\"600\"}", lastLog("AndroidNDKHelper"));
	}

	@Test
	public void bridgePurchaseTakesTheSamePathAndNeedsAllThreeKeys() throws JSONException {
		Popstar popstar = launch();
		// pointNum is required here, yet it never reaches the pay request or the reported JSON.
		popstar.purchase(new JSONObject("{\"itemCode\":\"5\",\"price\":\"400\",\"pointNum\":\"9\"}"));
		ShadowLooper.idleMainLooper();
		assertEquals("pay {toolsAlias=TOOL5}", lastLog("EgamePay"));
		assertEquals("purchaseFailed {\"itemCode\":\"5\",\"price\":\"400\"}", lastLog("AndroidNDKHelper"));

		// Clears the first half's entries, so the null checks below see only what the failed call
		// logged.
		ShadowLog.reset();
		assertThrows(JSONException.class,
				() -> popstar.purchase(new JSONObject("{\"itemCode\":\"6\",\"price\":\"400\"}")));
		ShadowLooper.idleMainLooper();
		assertNull(lastLog("EgamePay"));
		assertNull(lastLog("AndroidNDKHelper"));
	}

	/** Test-only: the pay SDK answers paid. */
	@Implements(EgamePay.class)
	public static class PaidEgamePay {
		/**
		 * Replaces the static pay for the tests that list this shadow, and hands the same params
		 * to paySuccess.
		 */
		@Implementation
		protected static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
			listener.paySuccess(params);
		}
	}

	@Test
	@Config(shadows = PaidEgamePay.class)
	public void paidPurchaseReportsSuccess() {
		launch();
		Popstar.purchase("2", "100");
		ShadowLooper.idleMainLooper();
		// A success reports the same JSON shape as a failure, under purchaseSuccess.
		assertEquals("purchaseSuccess {\"itemCode\":\"2\",\"price\":\"100\"}", lastLog("AndroidNDKHelper"));
	}

	@Test
	public void quitCancelKeepsRunningAndExitEndsTheGame() {
		Popstar popstar = launch();
		Popstar.quitGame();
		ShadowLooper.idleMainLooper();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Cancel goes to the exit listener's cancel(), and the activity keeps running.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(popstar.isFinishing());

		Popstar.quitGame();
		ShadowLooper.idleMainLooper();
		AlertDialog exitPrompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Each quitGame() builds a new dialog, so the second prompt must be fetched again.
		assertNotSame(prompt, exitPrompt);
		SecurityManager previous = System.getSecurityManager();
		// Turns System.exit into an exception so the test JVM survives. The empty checkPermission
		// lets everything else pass, including the reset in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exitPrompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The exit runs only when the looper is idled, and "exit 0" shows that status 0 was
			// requested.
			SecurityException exit = assertThrows(SecurityException.class, ShadowLooper::idleMainLooper);
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// finish() must have run before System.exit, since the exit threw and stopped anything
		// after it.
		assertTrue(popstar.isFinishing());
	}

	@Test
	public void moreGameReachesTheSdkWithTheLiveActivity() {
		Popstar popstar = launch();
		// No looper idle is needed here: the call reaches EgamePay.moreGame at once, and the log
		// names the live activity.
		Popstar.moreGame();
		assertEquals("moreGame " + popstar, lastLog("EgamePay"));
	}
}
