/*
 * Implements a profile editing screen as a six-row list in the recycler view: avatar, nickname,
 * gender, region, birthday and bound mobile number. initData shows placeholder rows and starts two
 * requests. loadNetData rebuilds the rows from the server record, and getQiniuToken stores an
 * upload token in preferences for upload to read later. Each row click opens a picker, dialog or
 * activity; on a choice, the row at its fixed index is replaced, the adapter is notified, and
 * updateUserInfo posts only that field. The avatar path runs through onActivityResult, initUCrop,
 * onActivityResult again, upload, and finally updateUserInfo with the returned key.
 */
package com.taldator.weike.scene.personalcenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.custom.dialog.SweetAlertDialog;
import com.luck.custom.toast.T;
import com.taldator.weike.R;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.bean.JsonBean;
import com.taldator.weike.scene.bean.UploadBean;
import com.taldator.weike.scene.bean.UploadTokenBean;
import com.taldator.weike.scene.bean.UserInfoBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.model.SettingModel;
import com.taldator.weike.scene.ui.CustomDialog;
import com.taldator.weike.scene.ui.PickPopWindow;
import com.taldator.weike.util.GetJsonDataUtil;
import com.taldator.weike.util.Utility;
import com.vondear.rxui.tool.RxPhotoTool;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

public class UserInfoActivity extends SetBaseActivity {

    /**
     * Message codes handled by mHandler. MSG_LOAD_DATA starts the background parse thread,
     * MSG_LOAD_SUCCESS marks the region data as loaded, and MSG_LOAD_FAILED is sent by parseData
     * and has no effect.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    private SettingAdapter mAdapter;
    /**
     * Row models indexed by position: 0 avatar, 1 nickname, 2 gender, 3 region, 4 birthday, 5
     * mobile. The click switch, pickers and onActivityResult all write by these indices, so
     * initData and loadNetData must add rows in this order.
     */
    private List<SettingModel> mList;
    /**
     * Progress dialog created in onActivityResult just before upload runs; upload's callbacks
     * dismiss it, so it must be assigned before upload is called.
     */
    private SweetAlertDialog mDialog;

    /**
     * Background thread for initJsonData, created at most once by the MSG_LOAD_DATA case.
     */
    private Thread thread;
    /**
     * Region data filled by initJsonData: provinces, then city names per province, then area lists
     * per city. Index i of each outer list belongs to province i of options1Items.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private boolean isLoaded = false;
    /**
     * Full, unmasked mobile number, taken from the server record or returned by BindMobileActivity
     * under the extra "key1".
     */
    private String mPhone;

    @Override
    public void initView() {
        super.initView();
        button.setVisibility(View.GONE);
        button.setText(R.string.user_btn_save);
    }

    @Override
    public void initData() {
        super.initData();
        mList = new ArrayList<>();
        mList.add(new SettingModel(1, getString(R.string.modify_the_picture), "", "http://"));
        mList.add(new SettingModel(1,getString(R.string.nickname), "", null));
        mList.add(new SettingModel(1, getString(R.string.gender) , getString(R.string.please_select_a_gender), null));
        mList.add(new SettingModel(1, getString(R.string.region), getString(R.string.please_select_a_region), null));
        mList.add(new SettingModel(1, getString(R.string.birthday), "1970.01.01", null));
        mList.add(new SettingModel(1, getString(R.string.binding_mobile_phone_number), getString(R.string.security_updates), null));

        mAdapter = new SettingAdapter(this, mList);
        LinearLayoutManager ll = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(ll);
        // The position received is the row index in mList, so each case matches one row of the
        // fixed order.
        SettingAdapter.OnItemClickListener listener = new SettingAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0: goUpdateHeadImg();      break;  //头像
                    case 1: goUpdateNickName();     break;  //昵称
                    case 2: goPickSex();            break;  //性别
                    case 3: goPickCity();           break;  //地区
                    case 4: goPickDate();           break;  //生日
                    case 5:
                        Intent intent = new Intent();
                        intent.setClass(UserInfoActivity.this, BindMobileActivity.class);
                        // BindMobileActivity receives the current number under "key1" and returns
                        // the new one under the same extra.
                        intent.putExtra("key1", mPhone);
                        // Request code 1012 is matched in onActivityResult to pick up the newly
                        // bound number.
                        startActivityForResult(intent, 1012);
                        break;
                    default:
                        break;
                }
            }
        };
        mAdapter.setOnItemClickListener(listener);
        recyclerView.setAdapter(mAdapter);

        // Both requests are asynchronous and not ordered against each other; upload later reads
        // the token saved by getQiniuToken through Utility.getUploadToken.
        loadNetData();

        getQiniuToken();
    }

    @NonNull
    @Override
    public String getTitleText() {
        return getResources().getText(R.string.user_updateinfo).toString();
    }

    @Override
    public int getActionButtonMode() {
        return ACTION_BOTTOM;
    }

    @Override
    public void onActionClick() {
    }
    @Override
    protected String getUmengPageName() {
        return "myselfSettingpage";
    }

    private void upload(String path) {
        // Client built per call with 10 s connect and write timeouts and a 20 s read timeout.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        File file = new File(path);
        // Multipart form with the stored upload token, the JPEG bytes, and an object key of
        // "wk_avatar/" plus the MD5 of the file name joined with the current time in milliseconds,
        // so uploading the same file twice gives two different keys.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", Utility.getUploadToken(getApplicationContext()))
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .addFormDataPart("key", "wk_avatar/" + Utility.getMd5(file.getName() + System.currentTimeMillis()))
                .build();
        Request request = new Request.Builder()
                .url("http://upload.qiniup.com")
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the main
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("upload failed");
                mDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("upload success:" + response.code());
                // The response body can be read only once, so the string is kept and reused for
                // logging and parsing.
                String result = response.body().string();
                LogUtil.d("upload success:" + result);
                // On HTTP 200, the key field of the JSON reply is saved as the user's avatarUrl
                // and cached under "user_login_headurl". loadNetData shows this key prefixed with
                // Urls.SERVER_PIC. Any other status just closes the dialog.
                if (response.code() == 200) {
                    Gson gson = new Gson();
                    UploadBean uploadBean = gson.fromJson(result, UploadBean.class);
                    updateUserInfo(0, "avatarUrl", uploadBean.getKey());
                    mDialog.dismiss();
                    Utility.setPreference(getApplicationContext(), "user_login_headurl", uploadBean.getKey());
                } else {
                    mDialog.dismiss();
                }
            }
        });
    }

    private void getQiniuToken() {
        // Fetches a token for avatar uploads; only a reply whose code field is 200 is stored,
        // under "user_upload_token".
        HttpRequest.get2(this, Urls.SERVER_ADDR + "/public/qiniu/token", Urls.NET_ID_GET_QINIU_TIKEN, new HttpRequest.HttpRequestListener() {
            @Override
            public void onSuccess(int id, String result) {
                Gson gson = new Gson();
                UploadTokenBean uploadTokenBean = gson.fromJson(result, UploadTokenBean.class);
                if (uploadTokenBean.getCode() == 200) {
                    Utility.setPreference(getApplicationContext(), "user_upload_token", uploadTokenBean.getData().getUpToken());
                }
            }

            @Override
            public void onFailed(int id, Exception ex) {
            }
        });
    }

    private void loadNetData() {

        // Fetches the user record and rebuilds all six rows from it.
        HttpRequest.get2(this, Urls.SERVER_ADDR + "/user", Urls.NET_ID_USER_GETUSERINFO, new HttpRequest.HttpRequestListener() {
            @Override
            public void onSuccess(final int id, final String result) {
                // Parsing and list updates run on the UI thread because the adapter must be
                // notified there.
                UserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        UserInfoBean userInfoBean = gson.fromJson(result, UserInfoBean.class);
                        if (userInfoBean.getCode() == 200) {
                            // The list is cleared and refilled in the same index order as
                            // initData.
                            mList.clear();
                            mList.add(new SettingModel(1, getString(R.string.modify_the_picture), "", Urls.SERVER_PIC + userInfoBean.getData().getAvatarUrl()));
                            mList.add(new SettingModel(1, getString(R.string.nickname), userInfoBean.getData().getNickName(), null));

                            String sex;
                            // Gender 0 means unset and shows the prompt, 1 shows man, and any
                            // other value shows woman. goPickSex sends its option index using the
                            // same scheme.
                            if (userInfoBean.getData().getGender() == 0) {
                                sex = getString(R.string.please_select_a_gender);
                            } else if (userInfoBean.getData().getGender() == 1) {
                                sex = getString(R.string.man);
                            } else {
                                sex = getString(R.string.woman);
                            }
                            mList.add(new SettingModel(1, getString(R.string.gender) , sex, null));

                            String country = userInfoBean.getData().getCountry();
                            String province = userInfoBean.getData().getProvince();
                            String city = userInfoBean.getData().getCity();
                            // With no province and no city, the row shows the country, or the
                            // prompt when the country is empty. When province equals city it shows
                            // once; otherwise the two are concatenated with no separator, e.g.
                            // "Hubei" and "Wuhan" give "HubeiWuhan". goPickCity instead joins them
                            // with "·".
                            if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
                                mList.add(new SettingModel(1, getString(R.string.region), country.isEmpty() ? getString(R.string.please_select_a_region) : country, null));
                            } else if (province.equals(city)) {
                                mList.add(new SettingModel(1, getString(R.string.region), province, null));
                            } else {
                                mList.add(new SettingModel(1, getString(R.string.region), province + city, null));
                            }
                            // Keeps the first 10 characters, the date part, e.g. "1990-05-01
                            // 00:00:00" becomes "1990-05-01". This matches the format goPickDate
                            // sends.
                            mList.add(new SettingModel(1, getString(R.string.birthday), userInfoBean.getData().getBirthday().isEmpty() ? getString(R.string.please_select_a_birthday) : userInfoBean.getData().getBirthday().substring(0, 10), null));

                            mPhone = userInfoBean.getData().getMobile();
                            // Masks the middle four digits: "13812345678" keeps indices 0–2 and 7
                            // onward, giving "138****5678".
                            mList.add(new SettingModel(1, getString(R.string.binding_mobile_phone_number), TextUtils.isEmpty(mPhone) ? getString(R.string.security_updates) : mPhone.substring(0, 3) + "****" + mPhone.substring(7), null));
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }

            @Override
            public void onFailed(int id, Exception ex) {
            }

        });
    }

    /**
     * Sends one field per request as a JSON body alongside appId. type selects the cast: 2
     * (gender) stores value as an int, and every other type as a String, so passing an Integer
     * with another type throws ClassCastException. The request carries an "Authentication: Token
     * …" header built from the stored VIP token.
     */
    private void updateUserInfo(final int type, String key, Object value) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appId", "YOUR_WECHAT_APP_ID");
        // 性别项提交整数，其余项提交字符串
        if (type == 2) {
            jsonObject.addProperty(key, (int)value);
        } else {
            jsonObject.addProperty(key, (String)value);
        }
        HttpRequest.post(HttpRequest.builder()
                        .addHeader("Authentication", "Token " + Utility.getVIPToken(this)),
                Urls.SERVER_ADDR + "/user", jsonObject, Urls.NET_ID_USER_UPDATEUSERINFO, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On error, only a toast is shown; the row already updated locally is not
                        // reverted.
                        LogUtil.i(e.getMessage());
                        toast(R.string.network_anomalies_please_try_again_later);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        // A successful reply is only logged; its content is not checked.
                        LogUtil.i(response);
                    }
                });
    }

    private void goPickDate() {
        // selectedDate is not passed to the builder.
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so (1970, 0, 1) is January 1. endDate takes its final
        // value from the last set call, today's date, so the allowed range runs from 1970-01-01 to
        // today.
        startDate.set(1970,0,1);
        endDate.set(2020,11,31);
        endDate.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Pattern uses the device's default locale. The full timestamp string is sent, and
                // only its date part is shown in the row.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String text = sdf.format(date);
                mList.set(4, new SettingModel(1,getString(R.string.birthday), text.substring(0, 10), null));
                mAdapter.notifyItemChanged(4);
                updateUserInfo(4, "birthday", text);
            }
        })
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                .setRangDate(startDate,endDate)//起始终止年月日设定
                .setTextXOffset(-50, 0, 50, 1, 1, 1)
                .build();
        pvTime.setTitleText(getString(R.string.select_a_birthday));
        pvTime.show();
    }

    private void goPickCity() {
        // Rebuilds the region lists from the asset on every open, synchronously on the UI thread.
        initJsonData();
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // option2 indexes the city list of the chosen province; the third index is not
                // read because only two levels are shown.
                String province = options1Items.get(options1).getPickerViewText();
                String city = options2Items.get(options1).get(option2);
                mList.set(3, new SettingModel(1,getString(R.string.region), province + "·" + city, null));
                mAdapter.notifyItemChanged(3);
                // Province and city are posted as two separate requests with String values.
                updateUserInfo(3, "province", province);
                updateUserInfo(3, "city", city);
            }
        })
                .setTextXOffset(30, -30, 0)
                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setTitleText(getString(R.string.select_a_region))
                .build();
        // Only provinces and cities are given to the picker, so it shows two wheels.
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();

    }

    /**
     * Reads province.json from assets, parses it with parseData, and turns each province's cities
     * and areas into the nested string lists the picker needs. It can be called here from
     * goPickCity or from the thread started by MSG_LOAD_DATA.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        // Each province adds exactly one city list and one area list, keeping the three outer
        // lists aligned by index.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    // A city with no areas gets a single empty string, so every city has a
                    // non-empty area list of its own.
                    City_AreaList.add("");
                } else {

                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

        // Reports completion through the handler, so isLoaded is set on the handler's thread.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * The Handler is created during field initialisation on the activity's thread and uses that
     * thread's Looper. The lint warning for an inner-class handler is suppressed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // A thread that was already created is reused, so repeated MSG_LOAD_DATA
                    // messages start no second parse.
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    break;
            }
        }
    };

    /**
     * Parses a JSON array and converts each element to a JsonBean with Gson. On any exception
     * (empty or malformed text, or a non-object element), it returns the items parsed so far and
     * sends MSG_LOAD_FAILED.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }
    private void goPickSex() {
        // Options come from one string resource split on "#".
        PickPopWindow pickPopWindow = new PickPopWindow(this, getString(R.string.man_end_woman).split("#"));
        pickPopWindow.setOnClickListener(new PickPopWindow.OnPopClickListener() {
            @Override
            public void onClick(int i) {
                String text;
                // Index 1 shows man and every other index shows woman. The raw index is sent as
                // the integer gender, which is why type 2 is passed.
                if (i == 1) {
                    text = getString(R.string.man);
                } else {
                    text = getString(R.string.woman);
                }
                mList.set(2, new SettingModel(1,getString(R.string.gender), text, null));
                mAdapter.notifyItemChanged(2);
                updateUserInfo(2, "gender", i);
            }
        });
        pickPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void goUpdateNickName() {
        final CustomDialog mCustomDialog = new CustomDialog(this, R.style.customdialogstyle);
        // The dialog's key listener does the nickname validation and saving itself.
        mCustomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back enables the dialog's back handling and closes it without saving.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mCustomDialog.setOnBackEnable(true);
                    dialog.dismiss();
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // 删除键不拦截
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter with fewer than 2 non-blank characters is consumed. The toast is shown
                    // only on ACTION_UP, so one key press, which sends both down and up, shows it
                    // once.
                    if (mCustomDialog.getEdit().getText().toString().trim().length() < 2) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            T.showToast(UserInfoActivity.this, getString(R.string.nickname_not_be_less_than_2));
                        }
                        return true;
                    } else {
                        // The row shows getEditText(), while the request and the cached
                        // "user_login_nickname" use the untrimmed text of the edit field.
                        mList.set(1, new SettingModel(1,getString(R.string.nickname), mCustomDialog.getEditText(), null));
                        mAdapter.notifyItemChanged(1);
                        LogUtil.d("update nickname:" + mCustomDialog.getEditText());
                        updateUserInfo(1, "nickName", mCustomDialog.getEdit().getText().toString());
                        Utility.setPreference(getApplicationContext(), "user_login_nickname", mCustomDialog.getEdit().getText().toString());
                        mCustomDialog.setEnterEnable(true);
                        dialog.dismiss();
                    }
                } else {
                    // Every key other than back, delete and enter is consumed here.
                    return true;
                }
                // Returning false leaves back, delete and accepted enter events to the default
                // handling.
                return false;
            }
        });
        mCustomDialog.show();
        mCustomDialog.getEdit().requestFocus();
    }

    private void goUpdateHeadImg() {
        // Option index 1 opens the camera and any other index opens the gallery. Both return
        // through onActivityResult.
        PickPopWindow pickPopWindow = new PickPopWindow(this, getString(R.string.take_photos_and_photo_album).split("#"));
        pickPopWindow.setOnClickListener(new PickPopWindow.OnPopClickListener() {
            @Override
            public void onClick(int i) {
                if (i == 1) {
                    RxPhotoTool.openCameraImage(UserInfoActivity.this);
                } else {
                    RxPhotoTool.openLocalImage(UserInfoActivity.this);
                }
            }
        });
        pickPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Routes four kinds of result: camera and gallery images go to initUCrop, request 1012 updates
     * the mobile row, and a successful crop starts the avatar upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //on take photo success - 拍照成功的返回
        if (requestCode == RxPhotoTool.GET_IMAGE_BY_CAMERA && resultCode == RESULT_OK) {
            // The camera result carries no data; RxPhotoTool keeps the capture Uri in its static
            // imageUriFromCamera field.
            initUCrop(RxPhotoTool.imageUriFromCamera);
        }
        //on pick photo success - 从相册选择成功的返回
        else if (requestCode == RxPhotoTool.GET_IMAGE_FROM_PHONE && resultCode == RESULT_OK) {
            initUCrop(data.getData());
        } else if (requestCode == 1012 && resultCode == RESULT_OK) {
            // A RESULT_OK with no intent leaves the row unchanged and skips
            // super.onActivityResult.
            if (data == null) {
                return;
            }
            mPhone = data.getStringExtra("key1");
            // The row is updated only for a non-empty number and only when the list holds at least
            // the six rows.
            if (!TextUtils.isEmpty(mPhone) && mList != null && mList.size() >= 6) {
                mList.set(5, new SettingModel(1,getString(R.string.binding_mobile_phone_number), TextUtils.isEmpty(mPhone) ? getString(R.string.security_updates) : mPhone.substring(0, 3) + "****" + mPhone.substring(7), null));
                mAdapter.notifyItemChanged(5);
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            String imgPath = UCrop.getOutput(data).toString().substring(7);
            LogUtil.w("##########" + imgPath);

            // The dialog is shown before upload starts because upload's callbacks dismiss it.
            mDialog = new SweetAlertDialog(this);
            mDialog.setTitleText(getString(R.string.head_on_the_cross));
            mDialog.show();
            upload(imgPath);
            // The row shows the local cropped file at once, without waiting for the upload to
            // finish.
            mList.set(0, new SettingModel(1, getString(R.string.modify_the_picture), "", imgPath));
            mAdapter.notifyItemChanged(0);
        } else if ((requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR)
                || requestCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
        // Reached for every branch except the early return on a missing intent for request 1012.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private File roadImageView(Uri uri, ImageView imageView) {
        // Converts the Uri to an absolute file path through RxPhotoTool.
        return new File(RxPhotoTool.getImageAbsolutePath(this, uri));
    }

    /**
     * Starts a square crop of the picked image, with output limited to 1000×1000. The result is
     * written to the cache directory as a JPEG named by the current time in yyyyMMdd_HHmmss form,
     * so two crops in the same second share one file name. The result returns to onActivityResult
     * with UCrop.REQUEST_CROP.
     */
    private void initUCrop(Uri uri) {
        SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        long time = System.currentTimeMillis();
        String imageName = timeFormatter.format(new Date(time));

        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), imageName + ".jpeg"));
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(1, 2, 3);
        options.setHideBottomControls(true);
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimaryDark));
        // Zoom is limited to five times the fitted scale, and the snap back to the crop bounds
        // animates over 666 ms.
        options.setMaxScaleMultiplier(5);
        options.setImageToCropBoundsAnimDuration(666);

        UCrop.of(uri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(options)
                .start(this);
    }
}
