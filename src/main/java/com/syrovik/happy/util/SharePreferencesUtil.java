/*
 * Keeps small string values in private SharedPreferences files, one file per concern: user id,
 * token and type, a second token, category id and name, area id, a click flag, cached home JSON, a
 * money string and two login records. Each value has a Remember… writer that commits
 * synchronously, a get… reader and a clear… method that empties its whole file. A missing key
 * reads as null. When context is null, readers return their initial value ("" or null, or an
 * object whose fields are null). Keys are literals inside each method, so a reader and its writer
 * must spell them the same way.
 */
package com.syrovik.happy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syrovik.happy.model.LoginInfo;
import com.syrovik.happy.model.User;

public class SharePreferencesUtil {
	/**
	 * getUser reads userId, token and type from this file; XfRecordeFragment sends userId and
	 * token with every request.
	 */
	public static final String USER_INFO="user_info";
	/**
	 * Holds only a token in a separate file, so clearUser leaves it in place.
	 */
	public static final String USER_INFO2="user_info2";
	/**
	 * The file name shared by RememberBaoxiaoMoney, getXiaofeiMoney and clearBaoxiaoMoney.
	 */
	private static final String CODE="baoxiaoma";
	public static final String CATE_ENTITY="category";
	public static final String CLIK_INFO="click_out";
	public static final String CATE_ENTITY_ID="categoryId";
	public static final String JSON_DATA="json_data";
	private static final String JSON_DATA_BAOXIAO="baoxiao";
	public static final String LOGIN_INFO="login_info";
	public static final String LOGIN_INFO2="login_info2";
	public static final String CATE_ENTITY_AREAID = "areaId";
	public static final String BANNER_LIST = "banner_entify_list";
	public static final String PAGE = "page";
	/**
	 * All three fields are written in one commit, and user must be non-null. Passing null to
	 * putString removes that key, so getUser then reads null for it.
	 */
	public static void  RememberUser(Context context,User user){
		if(context!=null){
			SharedPreferences sp =context.getSharedPreferences(USER_INFO,Context.MODE_PRIVATE);
			if(sp!=null){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("userId", user.userId);
				editor.putString("token", user.token);
				editor.putString("type", user.type);
				if(user.userId!=null){
					Log.e("userId",user.userId);
				}
				// commit writes on the calling thread and returns whether it succeeded; that
				// result is not checked here.
				editor.commit();
			}
		}

	}
	
	public static void  RemenberPresiousToken(Context context,User user){
		if(context!=null){
			SharedPreferences sp =context.getSharedPreferences(USER_INFO2,Context.MODE_PRIVATE);
			if(sp!=null){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("token", user.token);
				editor.commit();
			}
		}
	}
		
	/**
	 * Always returns a new User. Its fields are null when nothing is stored or context is null,
	 * and callers then put those nulls into their request maps.
	 */
	public static User getUser(Context context){
		User user = new User();
		if(context!=null){
			SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
			if(sp!=null){
				String userId =sp.getString("userId", null);
				String token =sp.getString("token", null);
				String type =sp.getString("type", null);
				user.userId=userId;
				user.token=token;
				user.type=type;
			}
		}
		return user;
	}
	
	/**
	 * Reads only the token from USER_INFO2; the other fields of the returned User keep their
	 * defaults.
	 */
	public static User getPresiousToken(Context context){
		User user = new User();
		if(context!=null){
			SharedPreferences sp = context.getSharedPreferences(USER_INFO2, Context.MODE_PRIVATE);
			if(sp!=null){
				String token =sp.getString("token", null);
				user.token=token;
			}
		}
		return user;
	}

	/**
	 * Returns "" only when context is null; with a context and nothing stored, it returns null.
	 */
	public static String getCateId(Context context) {
		String cateId = "";
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(CATE_ENTITY_ID, Context.MODE_PRIVATE);
			//因为键值对都是字符串
			cateId = sp.getString("cateId", null);
		}
		return cateId;
	}
	public static String getCateName(Context context) {
		String cateName = "";
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(CATE_ENTITY, Context.MODE_PRIVATE);
			if(sp!=null){
				cateName = sp.getString("cateName", null);
			}
		}
		return cateName;
	}
	public static void  RememberCateName(Context context,String cateName){
		if(context!=null){
			SharedPreferences sp =context.getSharedPreferences(CATE_ENTITY,Context.MODE_PRIVATE);
			if(sp!=null){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("cateName", cateName);
				editor.commit();
			}
		}
	}
	/**
	 * A single "flag" string. getOutClickFlag returns null until one is written, and
	 * clearClickFlag empties the file again.
	 */
	public static void  RememberClickFlag(Context context,String flag){
		if(context!=null){
			SharedPreferences sp =context.getSharedPreferences(CLIK_INFO,Context.MODE_PRIVATE);
			if(sp!=null){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("flag", flag);
				editor.commit();
			}
		}
	}
	public static String getOutClickFlag(Context context){
		String flag = null;
		if(context!=null){
			SharedPreferences sp =context.getSharedPreferences(CLIK_INFO,Context.MODE_PRIVATE);
			if(sp!=null){
				 flag = sp.getString("flag", null);
			}
		}
		return flag;
	}
	
	/**
	 * Unlike the other writers, there is no context check, so context must be non-null.
	 */
	public static void RememberAreaId(Context context,String areaId){
		SharedPreferences sp =context.getSharedPreferences(CATE_ENTITY_AREAID,Context.MODE_PRIVATE);
		if(sp!=null){
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("areaId", areaId);
			editor.commit();
		}
	}
	
	public static String getAreaId(Context context){
		String areaId = "";
		if(context != null){
			SharedPreferences sp =context.getSharedPreferences(CATE_ENTITY_AREAID,Context.MODE_PRIVATE);
			if(sp!=null){
				areaId = sp.getString("areaId", null);
			}
		}
		return areaId;
	}
	
	public static void  RememberCateId(Context context,String cateId){
		if(context!=null){
			SharedPreferences sp =context.getSharedPreferences(CATE_ENTITY_ID,Context.MODE_PRIVATE);
			if(sp!=null){
				SharedPreferences.Editor editor = sp.edit();
				//因为键值对都是字符串
				editor.putString("cateId", cateId);
				editor.commit();
			}
		}
	}
	
	/**
	 * The whole response string is replaced on each call under the key "response", which
	 * getHomeJsonData reads back.
	 */
	public static void RememberHomeJsonData(Context context,String response){
		if(context!=null){
			SharedPreferences sp =context.getSharedPreferences(JSON_DATA,Context.MODE_PRIVATE);
			if(sp!=null){
				SharedPreferences.Editor editor = sp.edit();
				//因为键值对都是字符串
				editor.putString("response", response);
				editor.commit();
			}
		}
	}

	public static String getHomeJsonData(Context context) {
		String homeJsonData= "";
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(JSON_DATA, Context.MODE_PRIVATE);
			if(sp!=null){
				homeJsonData= sp.getString("response", null);
			}
		}
		return homeJsonData;
	}
	
	public static void  RememberBaoxiaoMoney(Context context, String codemoney){
		if(context!=null){
			SharedPreferences sp =context.getSharedPreferences(CODE,Context.MODE_PRIVATE);
			if(sp!=null){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("codemoney", codemoney);
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the "codemoney" value that RememberBaoxiaoMoney writes to the CODE file.
	 */
	public static String getXiaofeiMoney(Context context){
		String codeMoney="";
		if(context!=null){
			SharedPreferences sp = context.getSharedPreferences(CODE, Context.MODE_PRIVATE);
			if(sp!=null){
				codeMoney = sp.getString("codemoney", null);
			}
		}
		return codeMoney;

	}
	
	/**
	 * Removes userId, token and type together; the token in USER_INFO2 is a separate file and
	 * stays.
	 */
	public static void clearUser(Context context){
		if(context!=null){
			SharedPreferences sp=context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
			sp.edit().clear().commit();
		}
	}

	public static void clearClickFlag(Context context){
		if(context!=null){
			SharedPreferences sp=context.getSharedPreferences(CLIK_INFO, Context.MODE_PRIVATE);
			sp.edit().clear().commit();
		}
	}
	
	/**
	 * This method and the clear methods for money, category id, category name and area id call
	 * getSharedPreferences directly, so context must be non-null.
	 */
	public static void clearToken(Context context){
			SharedPreferences sp=context.getSharedPreferences(USER_INFO2, Context.MODE_PRIVATE);
			sp.edit().clear().commit();
	}
	public static void clearBaoxiaoMoney(Context context){
			SharedPreferences sp=context.getSharedPreferences(CODE, Context.MODE_PRIVATE);
			sp.edit().clear().commit();
		
	}
	public static void clearHomeJsonData(Context context){
		if(context!=null){
			SharedPreferences sp=context.getSharedPreferences(JSON_DATA, Context.MODE_PRIVATE);
			sp.edit().clear().commit();
		}
	}
	public static void clearCateId(Context context){
			SharedPreferences sp=context.getSharedPreferences(CATE_ENTITY_ID, Context.MODE_PRIVATE);
			sp.edit().clear().commit();
	}

	public static void clearCateName(Context context){
			SharedPreferences sp=context.getSharedPreferences(CATE_ENTITY, Context.MODE_PRIVATE);
			sp.edit().clear().commit();
	}
	
	public static void clearAreaId(Context context){
			SharedPreferences sp=context.getSharedPreferences(CATE_ENTITY_AREAID, Context.MODE_PRIVATE);
			sp.edit().clear().commit();
	}
	
	//记录用户登录信息
	public static void  RememberLoginInfo(Context context,String phoneNumber,String password){
		// Both fields are replaced in one commit; getLoginInfo reads them back from the same file.
		if(context!=null){
			SharedPreferences sp =context.getSharedPreferences(LOGIN_INFO,Context.MODE_PRIVATE);
			if(sp!=null){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("phoneNumber", phoneNumber);
				editor.putString("password", password);
				editor.commit();
			}
		}
	}
	/**
	 * Same layout as RememberLoginInfo but in LOGIN_INFO2, so the two records are stored and read
	 * independently; getLoginInfo2 reads this one.
	 */
	public static void  RememberLoginInfo2(Context context,String phoneNumber,String password){
		if(context!=null){
			SharedPreferences sp =context.getSharedPreferences(LOGIN_INFO2,Context.MODE_PRIVATE);
			if(sp!=null){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("phoneNumber", phoneNumber);
				editor.putString("password", password);
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns a new LoginInfo whose fields are null when nothing is stored or context is null.
	 */
	public static LoginInfo getLoginInfo(Context context){
		LoginInfo loginInfo = new LoginInfo();
		if(context!=null){
			SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
			if(sp!=null){
				String phoneNumber = sp.getString("phoneNumber", null);
				String password = sp.getString("password", null);
				loginInfo.phoneNumber = phoneNumber;
				loginInfo.password = password;
			}
		}
		return loginInfo;
	}
	public static LoginInfo getLoginInfo2(Context context){
		LoginInfo loginInfo = new LoginInfo();
		if(context!=null){
			SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO2, Context.MODE_PRIVATE);
			if(sp!=null){
				String phoneNumber = sp.getString("phoneNumber", null);
				String password = sp.getString("password", null);
				loginInfo.phoneNumber = phoneNumber;
				loginInfo.password = password;
			}
		}
		return loginInfo;
	}

}
