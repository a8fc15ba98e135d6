/*
 * Lets the user bind a payout account. onCreateView injects views, starts initViewData to fetch
 * the bank types and the saved account, and installs a Handler. On message 0 that Handler makes
 * the pay-method row open a dropdown built by showWindow and shows the account. Picking a dropdown
 * entry sets the label, the payMethod id, the branch row's visibility and the account keyboard.
 * The verify button runs requestVertify, which checks the fields and posts them; on success it
 * marks the step indicator and pops the back stack. initViewData is called before handler is
 * assigned, but Volley delivers its response later on the main thread, after onCreateView has
 * returned.
 */
package com.syrovik.happy.ui.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.BankAdapter;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.BankVertifyData;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：银行验证页面
 */
public class BankVertifyFragment extends BackHandledFragment implements View.OnClickListener {
    private Context context;
    @ViewInject(R.id.rl_vertifybank)
    private RelativeLayout rl_vertifybank;
    @ViewInject(R.id.tv_paymethod)
    private TextView tv_paymethod;
    @ViewInject(R.id.rl_pay)
    private RelativeLayout rl_pay;
    @ViewInject(R.id.et_openbanknifo)
    private EditText et_openbankInfo;
    @ViewInject(R.id.rl_openbanknifo)
    private RelativeLayout rl_openbanknifo;
    @ViewInject(R.id.et_openbankUser)
    private EditText et_openbankUserName;
    @ViewInject(R.id.tv_userAccount)
    private TextView tv_userAccount;
    @ViewInject(R.id.et_account)
    private EditText et_account;
    @ViewInject(R.id.rl_payMethod)
    private RelativeLayout rl_payMethod;
    @ViewInject(R.id.vertifybtn)
    private RadioButton vertifyButton;
    /**
     * Rebuilt each time the dropdown opens, over the list captured from the last bank-type
     * response.
     */
    private BankAdapter groupAdapter;
    private String name;
    private String account;
    @ViewInject(R.id.bx_rate_num2)
    private TextView secondestep;
    /**
     * The id posted as payMethod. It is preset to "9" only when the layout's initial label matches
     * the label that hides the branch row; otherwise it stays null until an entry is picked.
     */
    private String payMethod;
    private ListView lv_group;
    //声明一个PopupWindow对象
    private PopupWindow popupWindow;
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_vertify,null);
        ViewHelper.setNavigationViewNoButton(view, "银行验证", getActivity(), 0);
        ViewUtils.inject(this,view);

        // Name and branch fields take plain text; the account field's type is chosen below from
        // the payment label.
        et_openbankUserName.setInputType(InputType.TYPE_CLASS_TEXT);
        et_openbankInfo.setInputType(InputType.TYPE_CLASS_TEXT);

        rl_vertifybank.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        initViewData();
        // This check reads the label as the layout set it, before any server data arrives. On a
        // match it hides the branch row, presets payMethod and allows email-style account text;
        // otherwise it uses a numeric keyboard.
        if ("支付宝".equals(tv_paymethod.getText().toString())){
            rl_openbanknifo.setVisibility(View.GONE);
            payMethod = "9";
            et_account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }else {
            et_account.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The cast runs before the switch, so only lists of BankVertifyData may be sent
                // here; initViewData sends what 0 only.
                final ArrayList<BankVertifyData> bankVertifyDatas = (ArrayList<BankVertifyData>) msg.obj;
                switch (msg.what){
                    case 0:
                        // The pay-method row gets its click listener only here, so tapping it does
                        // nothing until the bank list has loaded.
                        rl_payMethod.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showWindow(rl_pay,getActivity(),bankVertifyDatas);
                            }
                        });
                        // The literal is the receiver of equals, so a null account does not throw
                        // there; empty or null both clear the label.
                        if (!"".equals(account)&&account!=null){
                            tv_userAccount.setText(account);
                        }else {
                            tv_userAccount.setText("");
                        }
                        break;
                }
            }
        };
        vertifyButton.setOnClickListener(this);
        // The root consumes every touch, so taps do not reach views behind this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }
    /**
     * Runs only when the network check passes. Each call builds a new list view, adapter and
     * PopupWindow as wide as the measured width of parent, then shows it directly below parent.
     * The popup is focusable, and it dismisses after a selection.
     */
    private void showWindow(View parent, final Context context, final ArrayList<BankVertifyData> bankVertifyDatas){
        if (ConnectivityUtil.checkNetwork(getActivity())){
            View listview = ((LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_list,null);
            lv_group = (ListView) listview.findViewById(R.id.lv_area_group);
            groupAdapter = new BankAdapter(context,bankVertifyDatas);
            lv_group.setAdapter(groupAdapter);

            //创建一个PopuWidow对象
            popupWindow = new PopupWindow(listview,parent.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setFocusable(true);//可获得焦点
            popupWindow.setOutsideTouchable(true);
            //设置背景后可响应返回键和外部点击
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.showAsDropDown(parent,0,0);//相对于指定view左下

            lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // A null bankName keeps the previous label, yet payMethod below still takes
                    // the new entry's id.
                    if (bankVertifyDatas.get(position).bankName!=null){
                        tv_paymethod.setText(bankVertifyDatas.get(position).bankName);
                    }
                    payMethod = bankVertifyDatas.get(position).bankId;

                    // The branch row's visibility and the account's input type follow the label, and
                    // requestVertify decides from that visibility whether branch info is required and sent.
                    if ("支付宝".equals(tv_paymethod.getText().toString())){
                        rl_openbanknifo.setVisibility(View.GONE);
                        et_account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    }else {
                        rl_openbanknifo.setVisibility(View.VISIBLE);
                        et_account.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    // Closes the dropdown after the label, id and field setup have been applied
                    // for the chosen entry.
                    if (popupWindow!=null){
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private Handler handler;
    /**
     * Posts userId and token from the stored user. On status 200 it turns each element of
     * data.bankType into a BankVertifyData with bankId and bankName, stores data.account in the
     * account field, and sends the list as message 0. Status 202 triggers a token check; any other
     * status shows a fixed failure toast. A missing key throws JSONException, so no message is
     * sent and the pay-method row stays without a listener.
     */
    private void initViewData(){
        if (ConnectivityUtil.checkNetwork(getActivity())){
            // The list is created per call and captured by the listener, so each response fills a
            // fresh list that the handler then owns.
            final ArrayList<BankVertifyData> bankList = new ArrayList<>();
            HashMap<String,String> map = new HashMap<>();
            map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
            map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
            JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.app.example/Api/Member/bankindex", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        int status = Integer.parseInt(jsonObject.getString("status"));
                        if (status == 200){
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("bankType");
                            Log.e("jsonArray", jsonArray.toString());
                            for (int i = 0;i<jsonArray.length();i++){
                                JSONObject bankJson = jsonArray.getJSONObject(i);
                                BankVertifyData bankData = new BankVertifyData();
                                bankData.bankId = bankJson.getString("bankId");
                                bankData.bankName = bankJson.getString("bankName");
                                bankList.add(bankData);
                                // Indexing by i matches the entry just added because the list
                                // starts empty for each call.
                                Log.e("bankList", bankList.get(i).bankName.toString());
                            }
                            // The account is stored before the message is sent, because the
                            // handler reads the field when it shows the account.
                            account = data.getString("account");
                            Log.e("account",account);
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            message.obj = bankList;
                            handler.sendMessage(message);
                        }else if (status == 202){
                            ConnectivityUtil.checkToken(getActivity());
                        }else {
                            ToastUtil.showToast(getActivity(),"银行账户数据加载失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            },map);
            Httphelper.getQueue().add(postRequest);
        }
    }

    /**
     * Checks run in a fixed order: account, then branch info (only while the branch row is
     * visible), then real name. The first failure shows one toast and nothing is sent. Each field
     * also fails when its trimmed text equals the literal it is compared with, so input identical
     * to that text counts as empty.
     */
    private void requestVertify(){
        if ("".equals(et_account.getText().toString().trim())||"请正确输入帐号".equals(et_account.getText().toString().trim())){
            ToastUtil.showToast(getActivity(),"请填写支付账号");
        }else {
            if ((rl_openbanknifo.getVisibility()==View.VISIBLE)&&("".equals(et_openbankInfo.getText().toString().trim())||"如中国建设银行厦门鹭江支行".equals(et_openbankInfo.getText().toString().trim()))){
                ToastUtil.showToast(getActivity(),"请填写开户行信息");
            }else {
                if ("".equals(et_openbankUserName.getText().toString().trim())||"请填写真实姓名".equals(et_openbankUserName.getText().toString().trim())){
                    ToastUtil.showToast(getActivity(),"请填写真实姓名");
                }else {
                    Log.e("bankverif","test");
                    HashMap<String,String> map = new HashMap<>();
                    map.put("userId",SharePreferencesUtil.getUser(getActivity()).userId);
                    // The type is always "bank", whichever payment label is selected.
                    map.put("type","bank");
                    map.put("payMethod",payMethod);

                    map.put("token",SharePreferencesUtil.getUser(getActivity()).token);
                    map.put("payAccount",et_account.getText().toString().trim());
                    map.put("customerName",et_openbankUserName.getText().toString().trim());
                    // bankAddress is always present in the map; it is the empty string when the
                    // branch row is hidden. The branch checks above guarantee a visible row is
                    // non-empty here.
                    if ((rl_openbanknifo.getVisibility()==View.VISIBLE)&&!"".equals(et_openbankInfo.getText().toString().trim())&&!"如中国建设银行厦门鹭江支行".equals(et_openbankInfo.getText().toString().trim())){
                        map.put("bankAddress",et_openbankInfo.getText().toString().trim());
                    }else {
                        map.put("bankAddress","");
                    }
                    JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.app.example/Api/Member/bankverif", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("response",response.toString());
                            try {
                                // The status string is parsed as an int; non-numeric text throws
                                // NumberFormatException, which the empty catches absorb without
                                // any toast.
                                int status = Integer.parseInt(response.getString("status"));
                                if (status == 200){
                                    ToastUtil.showToast(getActivity(),response.getString("message"));
                                    // On success the second-step indicator gets the circle
                                    // drawable, then popBackStack returns to the previous screen.
                                    secondestep.setBackgroundDrawable(getResources().getDrawable(R.drawable.circleshape));
                                    getFragmentManager().popBackStack();
                                }else if (status == 202){
                                    ConnectivityUtil.checkToken(getActivity());
                                }else {
                                    ToastUtil.showToast(getActivity(),response.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }catch (NullPointerException e){

                            }catch (Exception e){

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A transport failure shows the VolleyError's message as a toast.
                            ToastUtil.showToast(getActivity(),volleyError.getMessage());
                        }
                    },map);
                    Httphelper.getQueue().add(postRequest);
                }
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only the verify button is handled; it runs requestVertify only when the network
            // check passes.
            case R.id.vertifybtn:
                if (ConnectivityUtil.checkNetwork(getActivity())){
                    requestVertify();
                }
                break;
        }
    }
}
