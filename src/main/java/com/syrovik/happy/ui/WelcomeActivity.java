/*
 * Shows a splash screen that fades in an image, checks the app version with the server and, when
 * nothing blocks, fetches home data and opens VpContainerActivity. onCreate starts the fade and
 * checkVersion. A matching or lower server version, a declined optional update or a failed version
 * request all start LoadHomeDataTask. Its request stores the data in preferences and sends message
 * 0, and the handler then starts the container and finishes. onStart clears old home data and may
 * log in silently with saved credentials. flag records a matching version and stops onResume from
 * replaying the fade.
 */
package com.syrovik.happy.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectGetRequest;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.data.UpdateManager;
import com.syrovik.happy.interfaces.BackHandledListener;
import com.syrovik.happy.model.User;
import com.syrovik.happy.ui.fragment.BackHandledFragment;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends FragmentActivity implements
		Animation.AnimationListener, BackHandledListener {

	/**
	 * Set to the latest instance in onCreate and never cleared in this class.
	 */
	public static WelcomeActivity welcomeActivity;

	private ImageView image;
	
	/**
	 * Becomes true only when the server version equals the local one. It goes back to false when
	 * onAnimationEnd finds no connection, and onResume replays the fade while it is false.
	 */
	private boolean flag = false;

	private RotateAnimation rotateAnimation;
	private View mFanView;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 0:
				// Proceeds only with stored home data that is non-null and non-empty. onStart
				// clears that data, so only data fetched after this start can trigger the switch.
				if (SharePreferencesUtil.getHomeJsonData(WelcomeActivity.this) != null
						&& !"".equals(SharePreferencesUtil
								.getHomeJsonData(WelcomeActivity.this))) {
					Intent intent = new Intent(WelcomeActivity.this,
							VpContainerActivity.class);
					startActivity(intent);
					ToastUtil.showToast(WelcomeActivity.this, "正在为您加载数据！");
					
					finish();
				}
				break;
			}
		}
	};

	private String versionName;
	/**
	 * Holds PackageInfo's integer versionCode as a double so it can be compared with the server's
	 * parsed value. It stays 0.0 if the package lookup fails.
	 */
	private double versionCode;

	protected void onStart() {
		super.onStart();

		if (SharePreferencesUtil.getHomeJsonData(WelcomeActivity.this) != null) {
			SharePreferencesUtil.clearHomeJsonData(WelcomeActivity.this);
		}
	
		// If the stored click flag is "true", the code only logs it. If the flag is null or empty
		// and login info is saved, it logs in with the saved phone number and password and then
		// clears the click flag. Any other value does nothing.
		if (SharePreferencesUtil.getOutClickFlag(WelcomeActivity.this) != null
				&& "true".equals(SharePreferencesUtil
						.getOutClickFlag(WelcomeActivity.this))) {
			Log.e("getOutClickFlag", SharePreferencesUtil
					.getOutClickFlag(WelcomeActivity.this)
					+ "");

		} else{
		if ((SharePreferencesUtil.getOutClickFlag(WelcomeActivity.this) == null || "".equals(SharePreferencesUtil
				.getOutClickFlag(WelcomeActivity.this) )) && SharePreferencesUtil.getLoginInfo(this) != null) {
			LoginTask(SharePreferencesUtil.getLoginInfo(this).phoneNumber,
					SharePreferencesUtil.getLoginInfo(this).password);
			SharePreferencesUtil
			.clearClickFlag(WelcomeActivity.this);
		}
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Drops the stored user before the request goes out. On 200, it sets loginFlag and replaces
	 * the stored token, then saves the parsed User and its token. On 10006, it resets the logout
	 * flag, calls onResume (replaying the fade unless flag is true) and shows a password-changed
	 * toast. Other statuses toast the server message, and network errors are ignored.
	 */
	private void LoginTask(String userName, String passWord) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("password", passWord);
		map.put("phoneNumber", userName);
		if (SharePreferencesUtil.getUser(this) != null) {
			SharePreferencesUtil.clearUser(this);

		}

		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.service.example/Api/Public/login",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (Integer.parseInt(response.getString("status")) == 200) {
								JSONObject jsonData = response
										.getJSONObject("data");
								User user = JsonUtil.toObject(
										jsonData.toString(), User.class);
								HappyApp.loginFlag = true;
								if (SharePreferencesUtil.getPresiousToken(WelcomeActivity.this) != null) {
									SharePreferencesUtil.clearToken(WelcomeActivity.this);
										}
								SharePreferencesUtil.RememberUser(
										WelcomeActivity.this, user);
								SharePreferencesUtil.RemenberPresiousToken(WelcomeActivity.this, user);
							} else if (Integer.parseInt(response
									.getString("status")) == 10006) {
								HappyApp.setUserClickLogoutflag(false);
								onResume();
								ToastUtil.showToast(WelcomeActivity.this,
										"您已修改过密码，请核对后登陆");

							} else {
								ToastUtil.showToast(WelcomeActivity.this,
										response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map);

		Httphelper.getQueue().add(postRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spalash);
		image = (ImageView) this.findViewById(R.id.imagesp);
		welcomeActivity = this;
		// onResume also calls initWelcomePage whenever flag is false, so the fade can be started
		// more than once.
		initWelcomePage();
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		checkVersion();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (flag != true) {
			initWelcomePage();
		}

	}


	/**
	 * Fades the image from fully transparent to opaque over 3500 ms. The listener is attached
	 * after startAnimation but before the fade can end, so onAnimationEnd still fires.
	 */
	private void initWelcomePage() {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(3500);

		animationSet.addAnimation(alphaAnimation);

		image.startAnimation(animationSet);

		alphaAnimation.setAnimationListener(this);
	}

	/**
	 * doInBackground only enqueues the Volley request and returns at once. The network call and
	 * its response run on Volley's threads, not in this task.
	 */
	private class LoadHomeDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			
			fetchHomeJsonData();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
		}

	}

	/**
	 * Only status 200 stores the data and sends message 0 to move on; any other status leaves the
	 * splash showing. A network error opens the connectivity dialog.
	 */
	private void fetchHomeJsonData() {
		JsonObjectGetRequest getRequest = new JsonObjectGetRequest(
				"https://api.service.example/Api/Index/index", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (Integer.parseInt(response.getString("status")) == 200) {
								JSONObject jsonData = response
										.getJSONObject("data");
								SharePreferencesUtil.RememberHomeJsonData(
										WelcomeActivity.this,
										jsonData.toString());

								Message message = handler.obtainMessage();
								message.what = 0;
								handler.sendMessage(message);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ConnectivityUtil.setDailog(WelcomeActivity.this);
					}
				});
		Httphelper.getQueue().add(getRequest);

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		
		// The dialog appears only when all three connectivity checks fail.
		if (!ConnectivityUtil.isOnline(WelcomeActivity.this)
				&& !ConnectivityUtil.isWifiConnected(WelcomeActivity.this)
				&& !ConnectivityUtil.isMobileConnected(WelcomeActivity.this)) {
			flag = false;
			ConnectivityUtil.setDailog(this);

		}
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {

	}
	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Sends versionCode as a string; for example, an int code of 12 is sent as "12.0". If the
	 * server returns 12, home data loads and flag becomes true. If it returns 13 with
	 * "chooseUpdate", an optional dialog appears; with "mustUpdate", a mandatory one appears. With
	 * any other state, or a lower code, home data loads. A non-200 status does nothing, while a
	 * request error still loads home data.
	 */
	private void checkVersion() {
		Map<String, String> checkParams = new HashMap<String, String>();
		checkParams
				.put("versionCode", String.valueOf(versionCode));
		Log.e("versionCode", String.valueOf(versionCode));
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.service.example/Api/Public/versioncheck",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							if (Integer.parseInt(response.getString("status")) == 200) {
								JSONObject versionObject = response
										.getJSONObject("data");
								double newVersionCode = Double
										.parseDouble(versionObject
												.getString("newVersioncode"));
								String versionState = versionObject
										.getString("versionState");
							
								if (newVersionCode == versionCode) {
									new LoadHomeDataTask().execute();
									Log.e("newVersionCode", newVersionCode+"");
									flag=true;
								
								} else if (newVersionCode > versionCode
										&& "chooseUpdate".equals(versionState)) {
									doNewVersionUpdate(versionObject
											.getString("apkUrl"));
								} else if (newVersionCode > versionCode
										&& "mustUpdate".equals(versionState)) {
									doNewVersionMustUpdate(versionObject
											.getString("apkUrl"));
								} else {
									new LoadHomeDataTask().execute();
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						new LoadHomeDataTask().execute();
					}
				}, checkParams);
		Httphelper.getQueue().add(postRequest);
	}

	/**
	 * 发现新版本提示用户更新
	 */
	private void doNewVersionUpdate(final String apkurl) {

		// versionCode prints as a double, for example "12.0".
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(versionCode);
		sb.append(", 发现新版本");
		sb.append(", 是否更新?");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(sb.toString())// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 更新
								UpdateManager manager = new UpdateManager(
										WelcomeActivity.this, apkurl);
								manager.showDownloadDialog();
							}
						})
				.setNegativeButton("暂不更新",// 设置取消按钮
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								// Declining the optional update continues to the home-data load,
								// just as a matching version does.
								new LoadHomeDataTask().execute();
							}
						}).create();
		dialog.show();

	}

	/**
	 * 发现新版本提示用户更新
	 */
	private void doNewVersionMustUpdate(final String apkurl) {

		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(versionCode);
		sb.append(", 发现新版本");
		sb.append(",    需要更新才能使用");
		// This dialog has only an update button, so nothing in it leads to the home-data load.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(sb.toString())// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 更新
								UpdateManager manager = new UpdateManager(
										WelcomeActivity.this, apkurl);
								manager.showDownloadDialog();
							}
						}).create();
		dialog.show();

	}
}
