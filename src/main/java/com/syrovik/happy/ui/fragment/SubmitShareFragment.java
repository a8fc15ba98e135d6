/*
 * A form for posting a help request with text and up to four pictures, shown only to logged-in
 * users. Tapping a picture slot records which slot is active and opens the picker; the chosen path
 * arrives as a SelectPhotoEvent on an EventBus background thread and is handed to the handler. The
 * handler shrinks and saves the image as a JPEG, uploads it through UploadUtil, and puts the
 * server path from the reply into the active slot. Submitting posts the text, token, user id and
 * any filled slot paths in one request. The handler, the four picking flags, photookPath and the
 * static picPaths are the state these steps share.
 */
package com.syrovik.happy.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.syrovik.happy.R;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.data.RequestManager;
import com.syrovik.happy.interfaces.LogoutEvent;
import com.syrovik.happy.interfaces.SelectPhotoEvent;
import com.syrovik.happy.interfaces.ShareEvent;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.ui.SelectPicActivity;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.TextUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.UploadUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.CustomTopNavigationBarView;
import com.syrovik.happy.view.LoginCoverView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitShareFragment extends BackHandledFragment implements CustomTopNavigationBarView.TopNavitionButtonClickListener,
        UploadUtil.OnUploadProcessListener, android.view.View.OnClickListener {
    private static final String TAG = "uploadImage";

    /**
     * Set from a LogoutEvent on an EventBus background thread and read in onResume; the value
     * "logout" sends the user to the login screen.
     */
    private String msg;

    /**
     * Server-side paths of the uploaded pictures, one per slot; each stays null until an upload
     * for that slot finishes, and only non-empty ones are sent on submit.
     */
    private String mayUrl1;
    private String mayUrl2;
    private String mayUrl3;
    private String mayUrl4;

    /**
     * Path of the picture just picked, written by the SelectPhotoEvent handler and read by the
     * PHOTO_OK branch of the handler.
     */
    private String photookPath;

    /** 去上传图片 */
    protected static final int TO_UPLOAD_FILE = 1;
    /** 上传文件响应 */
    protected static final int UPLOAD_FILE_DONE = 2; // 上传文件响应
    /** 选择图片 */

    public static final int TO_SELECT_PHOTO = 3;

    private static final int UPLOAD_INIT_PROCESS = 4;

    private static final int UPLOAD_IN_PROCESS = 5;

    /**
     * Endpoint for the single-file picture upload done by toUploadFile.
     */
    private static String requestURL = "https://api.app.example/Api/Share/fileupload";

    @ViewInject(R.id.iv_shareImageOne)
    private NetworkImageView iv_shareImageOne;

    @ViewInject(R.id.iv_shareImageTwo)
    private NetworkImageView iv_shareImageTwo;

    @ViewInject(R.id.iv_shareImageThree)
    private NetworkImageView iv_shareImageThree;

    @ViewInject(R.id.iv_shareImageFour)
    private NetworkImageView iv_shareImageFour;

    @ViewInject(R.id.rb_shareSubmitbtn)
    private RadioButton rb_shareSubmitbtn;

    @ViewInject(R.id.edt_sharecontent)
    private EditText edt_sharecontent;

    @ViewInject(R.id.inputsharelist)
    private RelativeLayout inputsharelist;

    @ViewInject(R.id.logincoverview)
    private LoginCoverView logincoverview;

    private static final int PHOTO_OK_TEST = 0;
    /** 返回的图片 */
    protected static final int PHOTO_OK = PHOTO_OK_TEST+10;


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; callbacks from EventBus and UploadUtil post here so decoding, toasts and view
     * updates happen on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case PHOTO_OK:
                    Log.e("photookPath", photookPath);
                    // 为了加快速度，下面用了BitmapFactory.Options直接使用不进入内存
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;//true就对应不去分配内存空间了，只读一下图片的宽高范围，并不去真的解析图片
                    BitmapFactory.decodeFile(photookPath, opts);

                    //找到2的倍数
                    opts.inSampleSize = computeSampleSize(opts, -1, 512*1024);       //解码后的像素总数不超过512*1024
                    //如果小于inSampleSize的图片i，那么就原样取出
                    //如果大于inSampleSize的图片，那么就取多大1/inSampleSize的图片，即节省inSampleSize*inSampleSize倍的内存
                    opts.inJustDecodeBounds = false;
                    try{
                        //然后在获取一次如果真的分配内存的
                        Bitmap bmap = BitmapFactory.decodeFile(photookPath, opts);
                        // Stretches to exactly 500x700 whatever the aspect ratio, so the 500x375
                        // example is scaled 1.0 across and about 1.87 down.
                        Bitmap resize = zoomImg(bmap,500,700);
                        // On success this sets the static picPaths that toUploadFile reads next.
                        saveBitmapInExternalStorage(resize,getActivity());
                    }catch(OutOfMemoryError e ){

                    }

                    // picPaths is static and only ever assigned a new path, so this only tells
                    // whether some save has succeeded since the class was loaded.
                    if (picPaths != null) {
                        toUploadFile();
                    } else {
                        Toast.makeText(getActivity(), "上传的文件路径为空", Toast.LENGTH_LONG).show();
                    }
                    break;

                case TO_UPLOAD_FILE:
                    break;
                case UPLOAD_INIT_PROCESS:
                    break;
                case UPLOAD_IN_PROCESS:
                    if (getActivity() != null) {
                        ToastUtil.showToast(getActivity(), "正在上传");
                    }
                    break;
                case UPLOAD_FILE_DONE:
                    if (getActivity() != null) {
                        ToastUtil.showToast(getActivity(), "上传成功");
                    }
                    try {
                        // The upload reply is expected to be JSON with a "path" field; a missing
                        // field throws JSONException and no slot changes.
                        String result = (String) msg.obj;
                        JSONObject jobj = new JSONObject(result);
                        String image = jobj.getString("path");
                        Log.e("path", image);
                        if (image != null) {

                            // Exactly one flag is true, set by onClick when the slot was tapped,
                            // so the flags pick which slot gets the new path and image; each break
                            // leaves the switch and super.handleMessage still runs.
                            if (pickingImageOne&&!pickingImageTwo&&!pickingImageThree&&!pickingImageFour) {
                                mayUrl1 = image;
                                // The stored value is a relative path; it is shown from the
                                // temporary uploads folder on the same host.
                                iv_shareImageOne.setImageUrl("http://api.app.example/Uploadstemp/"+image, RequestManager.getImageLoader());
                                iv_shareImageOne.setBackgroundDrawable(null);
                                break;
                            } else if (!pickingImageOne&&pickingImageTwo&&!pickingImageThree&&!pickingImageFour) {
                                mayUrl2 = image;
                                iv_shareImageTwo.setImageUrl("http://api.app.example/Uploadstemp/"+image, RequestManager.getImageLoader());
                                iv_shareImageTwo.setBackgroundDrawable(null);
                                break;
                            } else if (!pickingImageOne&&!pickingImageTwo&&pickingImageThree&&!pickingImageFour) {
                                mayUrl3 = image;
                                iv_shareImageThree.setImageUrl("http://api.app.example/Uploadstemp/"+image, RequestManager.getImageLoader());
                                iv_shareImageThree.setBackgroundDrawable(null);
                                break;
                            } else if (!pickingImageOne&&!pickingImageTwo&&!pickingImageThree&&pickingImageFour) {
                                mayUrl4 = image;
                                iv_shareImageFour.setImageUrl("http://api.app.example/Uploadstemp/"+image, RequestManager.getImageLoader());
                                iv_shareImageFour.setBackgroundDrawable(null);
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Which picture slot the user last tapped; onClick always sets one and clears the other three.
     */
    boolean pickingImageOne = false;
    boolean pickingImageTwo = false;
    boolean pickingImageThree = false;
    boolean pickingImageFour = false;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not logged in: the form is hidden and the login cover is shown in its place, checked
        // again on every resume.
        if(!HappyApp.loginFlag){
            inputsharelist.setVisibility(View.GONE);
            logincoverview.setVisibility(View.VISIBLE);
            logincoverview.setActivity(getActivity());
        }else{
            inputsharelist.setVisibility(View.VISIBLE);
            logincoverview.setVisibility(View.GONE);
        }

        //收到退出登录的消息时跳转到登录页
        if("logout".equals(msg)){
            startActivity(new Intent(getActivity(),LoginActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inputshare, null);
        // Injection fills the @ViewInject fields, so it must come before any listener is set on
        // them.
        ViewUtils.inject(this, view);

        // Paired with unregister in onDestroyView so events stop reaching this fragment once its
        // views are gone.
        EventBus.getDefault().register(this);

        rb_shareSubmitbtn.setOnClickListener(this);

        iv_shareImageOne.setOnClickListener(this);
        iv_shareImageTwo.setOnClickListener(this);
        iv_shareImageThree.setOnClickListener(this);
        iv_shareImageFour.setOnClickListener(this);


        // Returning true consumes every touch on the root view, which keeps taps from reaching the
        // screen beneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        }); // 防止点击透传到下面的页面

        ViewHelper.setNavigationViewNoButton(view, "提交求助", getActivity(), 0);

        return view;
    }


    /**
     * EventBus calls this on a background thread; it only records the message, and onResume acts
     * on it.
     */
    public void onEventBackgroundThread(LogoutEvent event) {
        Log.e("harvic", "onEven收到了消息：" + event.getMsg());
        this.msg = event.getMsg();
    }

    /**
     * Does nothing without a network connection; the content is trimmed, and onClick has already
     * checked that it is not empty.
     */
    private void submitShare() {
        if (ConnectivityUtil.checkNetwork(getActivity())) {
            // 请求参数
            HashMap<String, String> map = new HashMap<String, String>();

            // Token and user id come from the saved user; the server answers 202 when the token
            // has expired.
            map.put("token", (SharePreferencesUtil.getUser(getActivity())).token);
            map.put("userId", (SharePreferencesUtil.getUser(getActivity())).userId);
            map.put("sharecontent", edt_sharecontent.getText().toString().trim());
            if (!"".equals(mayUrl1) && mayUrl1 != null) {
                map.put("sharePictrue1", mayUrl1);
            }
            if (!"".equals(mayUrl2) && mayUrl2 != null) {
                map.put("sharePictrue2", mayUrl2);
            }
            if (!"".equals(mayUrl3) && mayUrl3 != null) {
                map.put("sharePictrue3", mayUrl3);
            }
            if (!"".equals(mayUrl4) && mayUrl4 != null) {
                map.put("sharePictrue4", mayUrl4);
            }
            JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.app.example/Api/Share/insert",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // status arrives as a string and is parsed; 200 marks success,
                                // sets HappyApp.subOK, notifies listeners with a ShareEvent and
                                // leaves this screen by popping the back stack.
                                if (Integer.parseInt(response.getString("status")) == 200){
                                    if (getActivity() != null) {
                                        HappyApp.subOK = true;
                                        ToastUtil.showToast(getActivity(),"提交求助成功");
                                    }
                                    EventBus.getDefault().post(new ShareEvent("submitShare"));
                                    if (getFragmentManager() != null) {
                                        getFragmentManager().popBackStack();
                                    }
                                } else if (Integer.parseInt(response.getString("status")) == 202) {
                                    //token过期
                                    ConnectivityUtil.checkToken(getActivity());
                                } else {
                                    //其他错误
                                    ToastUtil.showToast(getActivity(),response.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e){
                                e.printStackTrace();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, map);
            // 将json post的request添加到网络请求的队列中
            Httphelper.getQueue().add(postRequest);
        }
    }

    /**
     * Runs on an EventBus background thread, so the decode and upload are handed to the handler as
     * a PHOTO_OK message instead of being done here.
     */
    public void onEventBackgroundThread(SelectPhotoEvent event) {
        Log.e("photook", "onEventAsync收到了消息：" + event.getMsg());
        // The event carries an Intent whose "photo_path" extra is the file chosen in the picker.
        photookPath = event.getMsg().getStringExtra("photo_path");
        Log.d("photookPath", photookPath);

        Message msg = handler.obtainMessage();
        msg.what = PHOTO_OK;
        handler.sendMessage(msg);
    }

    public void onEventAsync(SelectPhotoEvent event) {
        Message msg = handler.obtainMessage();
        msg.what = PHOTO_OK_TEST;
        msg.obj = event.getMsg().getStringExtra("photo_path");
        handler.sendMessage(msg);
    }

    @SuppressLint("NewApi")
    public long getBitmapsize(Bitmap bitmap) {
        // getByteCount exists only from API 12; older versions multiply bytes per row by the row
        // count.
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount(); // API 12
        }

        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Last JPEG written by saveBitmapInExternalStorage; static, so it outlives any single fragment
     * instance.
     */
    private static String picPaths = null;

    @SuppressLint("NewApi")
    public void saveBitmapInExternalStorage(Bitmap mbitmap, Context mContext) {
        String extStorageState = Environment.getExternalStorageState();
        try {
            // Without mounted external storage nothing is written, picPaths keeps its old value
            // and only a toast is shown.
            if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
                File mFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/baoxiao");
                if (!mFolder.exists()) {
                    mFolder.mkdirs();
                }
                long dataTake = System.currentTimeMillis();
                File mFile = new File(mFolder, dataTake + ".jpeg");
                // If opening or writing throws IOException, picPaths is not updated because the
                // assignment comes after the write.
                FileOutputStream fos = new FileOutputStream(mFile);
                // 以JPEG格式写入文件
                mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                picPaths = mFile.getPath();
            } else {
                ToastUtil.showToast(getActivity(), "存储设备读取异常，请确认插入状态!");
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    // 缩放图片到指定宽高
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    @Override
    public void onClick(View v) {
        // Every button, including the picture slots, is ignored without a network connection.
        if (ConnectivityUtil.checkNetwork(getActivity())) {
            switch (v.getId()) {
                case R.id.rb_shareSubmitbtn:
                    // Empty or whitespace-only text is refused with a toast and nothing is sent.
                    if (!TextUtil.isEmptyString((edt_sharecontent.getText().toString().trim()))) {
                        submitShare();
                    } else {
                        ToastUtil.showToast(getActivity(), "请输入求助内容");
                    }
                    break;
                case R.id.iv_shareImageOne:
                    // The slot flag is set before the picker starts, because the result comes back
                    // later through SelectPhotoEvent and the upload reply reads these flags to
                    // pick its slot.
                    pickingImageOne = true;
                    pickingImageTwo = false;
                    pickingImageThree = false;
                    pickingImageFour = false;
                    Intent intent1 = new Intent(getActivity(), SelectPicActivity.class);
                    startActivityForResult(intent1, TO_SELECT_PHOTO);
                    break;
                case R.id.iv_shareImageTwo:
                    pickingImageOne = false;
                    pickingImageTwo = true;
                    pickingImageThree = false;
                    pickingImageFour = false;
                    Intent intent2 = new Intent(getActivity(), SelectPicActivity.class);
                    startActivityForResult(intent2, TO_SELECT_PHOTO);
                    break;
                case R.id.iv_shareImageThree:
                    pickingImageOne = false;
                    pickingImageTwo = false;
                    pickingImageThree = true;
                    pickingImageFour = false;
                    Intent intent3 = new Intent(getActivity(), SelectPicActivity.class);
                    startActivityForResult(intent3, TO_SELECT_PHOTO);
                    break;
                case R.id.iv_shareImageFour:
                    pickingImageOne = false;
                    pickingImageTwo = false;
                    pickingImageThree = false;
                    pickingImageFour = true;
                    Intent intent4 = new Intent(getActivity(), SelectPicActivity.class);
                    startActivityForResult(intent4, TO_SELECT_PHOTO);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void requestBtnListener(String btnTitle) {

    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);

    }

    @Override
    public void onUploadProcess(int uploadSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    @Override
    public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }

    private void toUploadFile() {
        // The file is sent under the form field "pic", the name the upload endpoint reads.
        String fileKey = "pic";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // UploadUtil is shared, so the listener is set again on every upload to point callbacks at
        // this fragment.
        uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

        Map<String, String> params = new HashMap<String, String>();
        params.put("", "");
        uploadUtil.uploadFile(picPaths, fileKey, requestURL, params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rounds the initial estimate up to a power of two when it is 8 or less, and otherwise up to a
     * multiple of 8; for example 3 becomes 4 and 10 becomes 16.
     */
    public static int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,maxNumOfPixels);       //找到一个2的倍数
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Integer division drops the remainder, so adding 7 first rounds up: (10 + 7) / 8 * 8
            // = 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Reads the size from outWidth and outHeight, so the options must first have been filled by a
     * decode with inJustDecodeBounds set; -1 turns off either limit.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
        //Math.sqrt(w * h / maxNumOfPixels) 计算使像素总数不超过maxNumOfPixels所需的缩放倍数，w和h就是图片的宽和高
        double w = options.outWidth;
        double h = options.outHeight;
        // Smallest factor that keeps the pixel count within maxNumOfPixels: each side shrinks by
        // the factor, so the area shrinks by its square.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :(int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // Largest factor that keeps the shorter side at least minSideLength; with -1 the cap is
        // 128.
        int upperBound = (minSideLength == -1) ? 128 :(int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength));

        // When both limits cannot be met, the pixel limit wins and the lower bound is returned.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

}
