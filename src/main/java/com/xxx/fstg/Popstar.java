/*
 * Hosts the cocos2d-x game activity and connects game code to the EgamePay billing SDK. The static
 * entry points purchase and quitGame post messages to a static Handler. Message 1 starts
 * requestPay, and message 0 shows the SDK exit prompt. requestPay maps a one-based item code to a
 * TOOL alias and calls EgamePay.pay. The pay listener reports the result through purchaseSuccess
 * or purchaseFailed, which send the shared itemCode and price to native code through
 * AndroidNDKHelper. onCreate must set STATIC_REF before any message is handled, and m_isPay holds
 * back new payments while one is pending.
 */
package com.xxx.fstg;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager.LayoutParams;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.easyndk.classes.AndroidNDKHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class Popstar extends Cocos2dxActivity {		
	
	private static final String TAG = "lemiLog";
	/**
	 * Created in the static initializer, so it binds to the looper of the thread that initializes
	 * the class, and all payment and exit work runs there.
	 */
	private static Handler handle;
	/**
	 * Must be set by onCreate before the handler runs, because both handler cases and moreGame use
	 * it.
	 */
	public static Popstar STATIC_REF = null;
	private static JSONObject jo = null;
	private static String version = null;
	private static String phoneNumber = null;
	private static String crop = null;
	/**
	 * Written by handler case 1 and read by purchaseSuccess, purchaseFailed and getBuyItemIndex,
	 * so each report carries the most recently requested item.
	 */
	static String itemCode = null;
	static String price = null;
	
	
	private static String key =  "KEY_PLACEHOLDER"; 
	
	private static String channelId =  "CHANNEL_ID_PLACEHOLDER";
	private static String appId = "APP_ID_PLACEHOLDER";
	private static String appName =  "消灭星星之粉碎糖果";
	private static String appVersion =  "1000";
	private static String pricePointId =  "2585";
	private static String money =  "200";
	private static String pricePointName =   "兑换25钻石";
	private static String pricePointDec =  "立即获得20钻石并赠送5钻石，仅需X.XX元，即可拥有！";
	private static String qd =  "zyap1699_20281_100";
	private static String cpparam =  "eyJidXlUeXBlIjoyLCJ1aWQiOjg3";
	
	
	private static final String APPID = "PAY_APP_ID_PLACEHOLDER";
	private static final String APPKEY = "PAY_APP_KEY_PLACEHOLDER";
	private static Context context;
	private ProgressDialog mProgressDialog;
	private String tradeName = "快乐大酬宾钻石无限取";
	private Map<String, String> map = null;
	/**
	 * True from the EgamePay.pay call until one of its listener callbacks runs; while it is true,
	 * requestPay drops new requests.
	 */
	private boolean m_isPay = false;
	
	
	
	
	static{
		// Runs when the class initializes, so the native library is loaded before any native
		// method of this activity is used.
		System.loadLibrary("cocos2dcpp");
		
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				{
					Bundle data = msg.getData();
					itemCode = data.getString("itemCode");
					price = data.getString("price");
					String pointNum = data.getString("pointNum");
					// Integer.valueOf throws NumberFormatException when price is null or not a
					// whole number, and that exception leaves handleMessage before requestPay is
					// reached.
					int iprice = Integer.valueOf(price);
					Log.d(TAG, "itemCode = " + itemCode);
					Log.d(TAG, "price = " + price);
					Log.d(TAG, "pointNum = " + pointNum);

					// pointNum becomes payAlias, which requestPay does not read; the SDK alias
					// comes from itemCode alone.
					STATIC_REF.requestPay(itemCode, price, pointNum);
				}
				break;
			case 0:
			{	
				
				// Confirming the exit prompt finishes the activity and ends the process, while
				// cancelling leaves the game running.
				EgamePay.exit(Popstar.STATIC_REF, new EgameExitListener() {
					
					@Override
					public void exit() {
	       	             Popstar.STATIC_REF.finish();
	       	             System.exit(0); 
						
					}
					
					@Override
					public void cancel() {
						
					}
				});
			}
				break;
			default:
				break;
			}
			}

		};
	}

	public static native void nativeCloseApp();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		STATIC_REF = this;
		this.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Registers this activity with AndroidNDKHelper as the receiver of calls from native code.
		AndroidNDKHelper.SetNDKReciever(this);
		context = this;
		// Initializes the billing SDK here, before any handler message can lead to a pay or exit
		// call.
		EgamePay.init(this);
	    m_isPay = false;

	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// 16-bit depth buffer with an 8-bit stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
 
		return glSurfaceView;
	}



	
	public void requestPay(String itemCodeIndex, String itemPrice, String payAlias) {
		
		if (false){
			STATIC_REF.purchaseSuccess();
		}
		else
		{
	    if(!m_isPay){	
	        // Converts the one-based code to an array index, so code "3" selects TOOL3 at index 2.
	        // A non-numeric code throws here, before m_isPay is set.
	        int payCodeIndex = Integer.valueOf(itemCodeIndex)-1;
			      // Set before the SDK call so that a request arriving meanwhile is dropped; every
			      // listener callback clears it again.
			      m_isPay = true;
			      //首先得判断下payCodeIndex的取值范围	0-10
			      if (payCodeIndex < 0 || payCodeIndex > 10) {
			    	  // An out-of-range code such as "0" or "12" falls back to TOOL1 instead of
			    	  // failing.
			    	  payCodeIndex = 0;
			      }
			      String[] payCode = new String[]{"TOOL1","TOOL2","TOOL3","TOOL4","TOOL5","TOOL6","TOOL7","TOOL8","TOOL9","TOOL10","TOOL11"};
			      Map<String, String> mHashMap = new HashMap<String, String>();
			      mHashMap.put("toolsAlias", payCode[payCodeIndex]);
			      // The SDK reports the outcome through this listener, and a cancelled payment is
			      // reported to native code as a failure.
			      EgamePay.pay(this, mHashMap, new EgamePayListener(){
			        @Override
			        public void paySuccess(Map<String, String> param) {
	                  purchaseSuccess();
			          m_isPay = false;
			        }

			        @Override
			        public void payFailed(Map<String, String> param, int errorInt) {
	                  purchaseFailed();
			          m_isPay = false;
			        }

			        @Override
			        public void payCancel(Map<String, String> param) {
	                  purchaseFailed();
			          m_isPay = false;
			        }
			      });
	    }
		}
    }

    private void pay(String chargePoint) {	
		
    }
	
	/**
	 * Appends 20 characters, each drawn uniformly from the 62 letters and digits, so every result
	 * is exactly 20 characters long.
	 */
	public static final String genOrderId() {  
		String from = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";  
		Random random = new Random();  
		String orderId = "";  
		for (int i = 0; i < 20; i++) {  
			int index = random.nextInt(from.length());  
			orderId += from.charAt(index);  
		}  
		return orderId;  
	} 
	
	/**
	 * Posts message 0 so the exit prompt runs on the handler's thread rather than the caller's.
	 */
	public static void quitGame(){
			Message msg = new Message();
			msg.what = 0;
			handle.sendMessage(msg);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	static public String getSystemDate(){
		// The pattern yyyyMMdd gives an eight-digit date in the device's default time zone.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
		return dateformat.format(new Date());
	}

	static public String getSystemVersion(){
		// Returns the platform API level as a string.
		return Build.VERSION.SDK;
	}

	static public String getDeviceInf(){
		return Build.MODEL;
	}

	static public String getLocation(){
		// Both coordinates are constants, so the result is always "-1.0,-1.0".
		double latitude = -1;
		double longitude = -1;
		String latitudeStr = String.valueOf(latitude);
		String longitudeStr = String.valueOf(longitude);
		String location = latitudeStr+","+longitudeStr;
		
		Log.d("runCool", latitudeStr); 
		Log.d("runCool", longitudeStr); 

		return location;
	}

	static public String getUserId_2(){
		return "0";
	}

	/**
	 * This two-argument form puts no pointNum in the Bundle, so the handler logs null for it and
	 * passes null to requestPay.
	 */
	static public void purchase(String itemCode, String price) {
		Message msg = new Message();
		msg.what = 1;
		Bundle bun = new Bundle();
		bun.putString("itemCode", itemCode);
		bun.putString("price",price);
		msg.setData(bun);

		if(handle != null){
			handle.sendMessage(msg);
		}
	}


	/**
	 * getString throws JSONException if any of the three keys is missing, and in that case no
	 * message is posted.
	 */
	public void purchase(JSONObject prms) throws JSONException {
		Log.d("zanglengyu", "sfasfsfsfsfsf"); 
		String itemCode = prms.getString("itemCode");
		String price = prms.getString("price");
		String pointNum = prms.getString("pointNum");
		
		int debugFlags = 1;
		
	    // debugFlags is fixed at 1, so this branch posts a message for a real payment.
	    if (debugFlags == 1) {
	    	Message msg = new Message();
			msg.what = 1;
			Bundle bun = new Bundle();
			bun.putString("itemCode", itemCode);
			bun.putString("price",price);
			bun.putString("pointNum", pointNum);
			msg.setData(bun);
	
			if(handle != null){
				handle.sendMessage(msg);
			}
	    }else {
	    	Log.d(TAG, "itemCode = " + itemCode);
			Log.d(TAG, "price = " + price);
			Log.d(TAG, "pointNum = " + pointNum);
			
			jo = new JSONObject();
			jo.put("itemCode", itemCode);
			jo.put("price", price);
			
	    	
			AndroidNDKHelper.SendMessageWithParameters("purchaseSuccess", jo);
	    }
	}	
	


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext(){
		return STATIC_REF;
	}

  /**
   * Sends the shared itemCode and price to native code under the name purchaseSuccess. If building
   * the JSON fails, the exception is only printed and no message is sent.
   */
  public void purchaseSuccess() {  
      jo = new JSONObject(); 
      try {
				jo.put("itemCode", itemCode);
				jo.put("price", price);
        AndroidNDKHelper.SendMessageWithParameters("purchaseSuccess", jo);          
        
        Log.d(TAG, "itemCode = " + itemCode+"    sPrice = "+price);
        Log.d(TAG, "handleMessage +purchaseSuccess");
			} catch (JSONException e) {
				e.printStackTrace();
			}
  } 
  
  /**
   * Works the same way as purchaseSuccess but uses the name purchaseFailed; requestPay calls it
   * both on failure and on cancel.
   */
  public void purchaseFailed() {  
      jo = new JSONObject(); 
      try {
				jo.put("itemCode", itemCode);
				jo.put("price", price); 
        AndroidNDKHelper.SendMessageWithParameters("purchaseFailed", jo);
        Log.d(TAG, "handleMessage +purchaseFailed");
        Log.d(TAG, "itemCode = " + itemCode+"    sPrice = "+price);
			} catch (JSONException e) {
				e.printStackTrace();
			}
  } 
  
  /**
   * Returns the item code of the latest handled purchase message, or null if none has been handled
   * yet.
   */
  static public String getBuyItemIndex() {  
	  return itemCode;
  }
  
  /**
   * Creates the dialog once with the static context and reuses it afterwards; show is skipped
   * while the dialog is already visible.
   */
  private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍\ufffd?..");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Does nothing when the dialog was never created or is not showing.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
    
	/**
	 * Passes STATIC_REF to the SDK, so onCreate must have run first.
	 */
	static public void moreGame() {
		EgamePay.moreGame(STATIC_REF);
	  }
	

}
