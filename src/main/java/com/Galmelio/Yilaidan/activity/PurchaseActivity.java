/*
 * Runs the screen where a user picks a VIP plan and pays for it through WeChat Pay or Alipay, then
 * extends the account's VIP expiry in Bmob. btnPayClick reads the selected row from rechargeList
 * and starts an order through PayClient. Alipay results come back through payHandler. WeChat
 * results come back through onResume, which queries the order using the stored payOrderId. Both
 * paths end in payOk, which records the payment, moves the user's vipDate forward from server
 * time, and posts the phone number on EventBus. selectedIndex, discountActive and vipExpired are
 * shared between the list, the pay buttons and the exit handling.
 */
package com.Galmelio.Yilaidan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.Bean.CloudConfig;
import com.Galmelio.Yilaidan.Bean.PayBean;
import com.Galmelio.Yilaidan.Bean.PayOrder;
import com.Galmelio.Yilaidan.Bean.RechargeBean;
import com.Galmelio.Yilaidan.Bean.User;
import com.Galmelio.Yilaidan.R;
import com.Galmelio.Yilaidan.pay.bean.PayChannelId;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import adapter.RechargeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import helper.FeedbackUtil;
import app.helper.ShareUtils;
import app.helper.TextFileUtil;
import app.helper.TimeUtils;

import app.dialog.LoadingDialog;

import payresult.PayResult;

import payclient.PayClient;
import payservice.DefaultPayService;
import paycallback.PayCallback;

import event.UserManager;
import dialogbase.DialogHandle;
import listener.OnDialogButtonClickListener;
import app.channel.ChannelUtil;
import dialog.MessageDialog;

/**
 * Implements OnCheckedChangeListener so it can keep the two payment radio buttons mutually
 * exclusive itself.
 */
public class PurchaseActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private RadioButton wxRadio;
    private RadioButton zfbRadio;
    private LinearLayout wxGroup;

    private LinearLayout zfbGroup;

    private RecyclerView purchaseList;
    private ImageView topRightMenu;
    private TextView topTitle;
    /**
     * Created and registered in onCreate, before any WeChat payment can be started.
     */
    private IWXAPI wxApi;
    /**
     * Static, so it is shared by every instance of this screen. It is set to 1 just before a
     * WeChat request is sent, and onResume resets it to 0 when it runs the order status check on
     * return.
     */
    public static int payPending = 0;

    private LoadingDialog loadingDialog;
    /**
     * Index into both rechargeList and the rows from buildPriceRows. It starts at 0 to match the
     * row that is preselected on first display.
     */
    private int selectedIndex;
    /**
     * Filled from the WeChat order response so that onResume can query that order's status.
     */
    private String payOrderId = "";
    /**
     * Set true when the server time shows the stored VIP date has passed, or when request code 81
     * returns. While true, leaving the screen shows the expiry dialog instead of just finishing.
     */
    private boolean vipExpired;
    /**
     * Amount in cents sent to the order service and saved with the payment record.
     */
    private double payAmount;
    private String orderTitle;
    private int vipDays;
    private String userPhone ;
    /**
     * Switched on 5 seconds after the share button in the discount dialog is tapped. It selects
     * discounted prices in both the displayed rows and the amount charged.
     */
    private boolean discountActive = false;

    private RechargeAdapter rechargeAdapter;
    private List<RechargeBean> rechargeList = new ArrayList<>();
    private LinearLayout helpLayout;

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // msg.obj holds the map returned by PayTask.payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.d("PurchaseActivity", "resultInfo: "+resultInfo);
                    Log.d("PurchaseActivity", "resultStatus: "+resultStatus);
                    Log.d("PurchaseActivity", "payResult: "+payResult);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PurchaseActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Passing null is fine because payOk takes all of its order data from
                        // fields and never reads its argument.
                        payOk(null);

                    } else {
                        Toast.makeText(PurchaseActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed in both the success and failure branches, so the spinner shown by
                    // btnPayClick always closes.
                    loadingDialog.dismissAllowingStateLoss();
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Reads the selected plan, converts its price to cents and sends the order to the checked
     * payment channel. The loading dialog shown here is dismissed later by whichever callback ends
     * the flow.
     */
    public void btnPayClick(View view) {
        loadingDialog = LoadingDialog.showDialog(this, "");

        orderTitle = "";

        // userPhone is set from preferences in initRechargeData, which onCreate runs before any
        // click can happen. An empty value means no logged-in phone, so the order is refused.
        if(userPhone.equals("")){
            loadingDialog.dismiss();
            Toast.makeText(this, "账号异常 请重新登录!", Toast.LENGTH_LONG).show();
            return ;
        }

        // Relies on rechargeList order matching the rows shown by the adapter: position 0 is the
        // 15-day plan, up to position 4, the permanent plan.
        RechargeBean rechargeBean = rechargeList.get(selectedIndex);
        orderTitle = rechargeBean.getTitle();
        vipDays = rechargeBean.getVipDate();
        // Price is in yuan and is multiplied to cents. For example, a 20 price with no discount
        // gives 2000.0, which the start methods cast to the int 2000.
        payAmount = (discountActive ? rechargeBean.getDiscountPrice() : rechargeBean.getPrice()) * 100;

        // When WeChat is not checked, Alipay is used, including the case where neither radio is
        // checked.
        if (wxRadio.isChecked()) {
            startWxPay(payAmount, orderTitle);
        } else {
            startAliPay(payAmount, orderTitle);
        }
    }

    /**
     * Asks the order service for a signed Alipay order string. It then runs the SDK payment on a
     * new thread, because payV2 blocks until the user finishes in the Alipay UI.
     */
    private void startAliPay(double payAmount, String orderTitle) {
        PayClient.create(new DefaultPayService()).createAliOrder(this, (int) payAmount, orderTitle, PayChannelId.AliPay, "易来单", new PayCallback() {
            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(PurchaseActivity.this, "订单获取失败！", Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String orderInfo) {
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PurchaseActivity.this);
                        // The second argument asks the SDK to show its own loading indicator while
                        // it starts.
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        // what = 1 is the only case payHandler handles.
                        msg.what = 1;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                };
                new Thread(payRunnable).start();
            }
        });
    }

    /**
     * Creates a WeChat order and hands the returned payment parameters to the WeChat app. The
     * result is checked later in onResume, not through a callback here.
     */
    private void startWxPay(double payAmount, String content) {
        PayClient.create(new DefaultPayService()).createWxOrder(this, (int) payAmount, content, PayChannelId.WxPay, "易来单", new PayCallback() {
            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(PurchaseActivity.this, "订单获取失败！", Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                Log.d("PurchaseActivity", "success() called with: response = [" + response + "]");

                try {
                    JSONObject resultJson = new JSONObject(response);
                    // Must be stored before sendReq, so that onResume has an id to query when the
                    // user comes back.
                    payOrderId = resultJson.optString("payOrderId");
                    // payParams arrives as a JSON string nested inside the response, so it is
                    // parsed a second time.
                    JSONObject payParams = new JSONObject(resultJson.optString("payParams"));
                    // A retcode key marks an error response whose retmsg is shown. Without it, the
                    // fields are copied into a PayReq using WeChat's lowercase key names.
                    if (!payParams.has("retcode")) {
                        PayReq req = new PayReq();
                        req.appId = payParams.optString("appid");
                        req.partnerId = payParams.optString("partnerid");
                        req.prepayId = payParams.optString("prepayid");
                        req.nonceStr = payParams.optString("noncestr");
                        req.timeStamp = payParams.optString("timestamp");
                        req.packageValue = payParams.optString("package");
                        req.sign = payParams.optString("sign");
                        req.extData = "app data";
                        // Set before switching to WeChat, so that the next onResume runs the
                        // status query.
                        payPending = 1;
                        wxApi.sendReq(req);
                    } else {
                        Log.d("PurchaseActivity", "返回错误" + payParams.getString("retmsg"));
                        Toast.makeText(PurchaseActivity.this, "返回错误" + payParams.getString("retmsg"), Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed right after handing off to WeChat. onResume shows its own loading
                    // dialog while it queries.
                    loadingDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    Toast.makeText(PurchaseActivity.this, "订单获取失败！", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 构建价格列表，第三列为 "1" 表示选中项
     */
    private List<String[]> buildPriceRows(int selectIndex) {
        List<String[]> result = new ArrayList<>();
        // Each row is {price text, duration text, selected flag}. The flag starts at "0" for every
        // row, and only the chosen row is set to "1" below.
        String index = "0" + "", title = discountActive ? "10元" : "20元", watermarkCount = "15天";
        result.add(new String[] { title, watermarkCount, index });

        index = "0" + "";
        title = !discountActive ? "40元" : "20元";
        watermarkCount = "60天";
        result.add(new String[] { title, watermarkCount, index });

        index = "0" + "";
        title = !discountActive ? "80元" : "40元";
        watermarkCount = "半年";
        result.add(new String[] { title, watermarkCount, index });

        index = "0" + "";
        title = discountActive ? "50元" : "100元";
        watermarkCount = "全年";
        result.add(new String[] { title, watermarkCount, index });

        index = "0" + "";
        title = discountActive ? "69元" : "138元" ;
        watermarkCount = "永久";
        result.add(new String[] { title, watermarkCount, index });

        // Only the row at selectIndex gets "1". For example, selectIndex 2 marks the half-year
        // row. An index outside 0..4 leaves every row unmarked.
        switch (selectIndex) {
            case 0:
                result.get(0)[2] = "1";
                break;
            case 1:
                result.get(1)[2] = "1";
                break;
            case 2:
                result.get(2)[2] = "1";
                break;
            case 3:
                result.get(3)[2] = "1";
                break;
            case 4:
                result.get(4)[2] = "1";
                break;
        }

        return result;
    }

    private void initRechargeData() {
        // These five plans must stay in the same order as the rows built in buildPriceRows,
        // because both are indexed by selectedIndex. The third argument is the number of VIP days
        // added on payment.
        RechargeBean rechargeBean1 = new RechargeBean("易来单VIP（15天）", 20, 15, 0.5);
        RechargeBean rechargeBean2 = new RechargeBean("易来单VIP（60天）", 40, 60, 0.5);
        RechargeBean rechargeBean3 = new RechargeBean("易来单VIP（半年）", 80, 180, 0.5);
        RechargeBean rechargeBean4 = new RechargeBean("易来单VIP（包年）", 100, 365, 0.5);
        RechargeBean rechargeBean5 = new RechargeBean("易来单VIP（永久）", 138, 9999, 0.5);
        rechargeList.add(rechargeBean1);
        rechargeList.add(rechargeBean2);
        rechargeList.add(rechargeBean3);
        rechargeList.add(rechargeBean4);
        rechargeList.add(rechargeBean5);

        SharedPreferences mSharedPreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Loaded here and used later by btnPayClick and payOk, so this method must run before any
        // payment.
        userPhone = mSharedPreference.getString("phone", "");
        String vipDate = mSharedPreference.getString("vipDate", "");

        // Compares server time, not the device clock, with the stored VIP date. The check is
        // asynchronous, and it can only set vipExpired to true, never clear it. Errors are
        // ignored, so the flag keeps its current value.
        TimeUtils.fetchServerTime(new TimeUtils.ServerTimeCallback() {
            @Override
            public void onSuccess(Long unixSeconds) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Server time comes in seconds and is turned into milliseconds, then into the same
                // text format that daysBetween compares against vipDate.
                String dateStr = sdf.format(new Date(unixSeconds * 1000L));
                int differenceDay = TimeUtils.daysBetween(dateStr, vipDate);
                Log.d("PurchaseActivity", "timeDifference: " + differenceDay);
                if (differenceDay < 0) {
                    vipExpired = true;
                }
            }
            @Override
            public void onError(Exception e) { }
        });


    }

    private void initViews() {
        topTitle = (TextView) this.findViewById(R.id.top_tx);
        topRightMenu = this.findViewById(R.id.top_right_menu);
        wxRadio = (RadioButton) this.findViewById(R.id.rbtn_wx);
        zfbRadio = (RadioButton) this.findViewById(R.id.rbtn_zfb);
        wxGroup = (LinearLayout) findViewById(R.id.ll_wx_group);
        zfbGroup = (LinearLayout) findViewById(R.id.ll_zfb_group);
        purchaseList = findViewById(R.id.purchase_rv);
        helpLayout = findViewById(R.id.help);
        TextView tv = findViewById(R.id.tv_user);
        SharedPreferences mSharedPreference1 = getSharedPreferences("UserInfo", MODE_PRIVATE);
        tv.setText("当前用户：" + mSharedPreference1.getString("phone", ""));

        // The first display always preselects row 0, matching the initial selectedIndex of 0.
        List<String[]> rows = buildPriceRows(0);
        rechargeAdapter = new RechargeAdapter(rows, this);
        rechargeAdapter.setOnItemClickListener(new RechargeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int positon) {
                // Rebuilds every row so that only the tapped position is flagged. It then stores
                // the position that btnPayClick will charge for.
                rechargeAdapter.setData(buildPriceRows(positon));
                selectedIndex = positon;
            }
        });
        purchaseList.setAdapter(rechargeAdapter);
        purchaseList.setLayoutManager(new GridLayoutManager(this, 2));

        // Tapping either whole row checks its radio button. onCheckedChanged then unchecks the
        // other one.
        wxGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxRadio.setChecked(true);
            }
        });
        zfbGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zfbRadio.setChecked(true);
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies a fixed account string to the clipboard before offering to open the
                // feedback screen.
                ClipData clip = ClipData.newPlainText("Label", "helpdesk_account01");
                clipboard.setPrimaryClip(clip);

                MessageDialog.build(PurchaseActivity.this).setTitle("提示").setMessage("客服微信已复制到剪辑版，是否前往微信？").setCancelButton("取消").setOkButton("前往", new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(DialogHandle dialog, View clickView) {
                        FeedbackUtil.INSTANCE.open(PurchaseActivity.this);
                        dialog.dismiss();
                        return true;
                    }
                }).show();
            }
        });

        topRightMenu.setVisibility(View.GONE);
        topTitle.setText("购买APP");
        wxRadio.setOnCheckedChangeListener(this);
        zfbRadio.setOnCheckedChangeListener(this);

        // Builds the discount offer dialog every time. It is shown only when the cloud config's
        // discount flag is on.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_share, null);
        ImageView share = view.findViewById(R.id.pay_share);
        ImageView close = view.findViewById(R.id.pay_share_close);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.shareFromServer(PurchaseActivity.this);

                // After sharing, waits 5 seconds, then turns on discount pricing and resets the
                // list and the selection to row 0. This keeps the displayed row and the charged
                // plan in step.
                payHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        discountActive = true;
                        rechargeAdapter.setData(buildPriceRows(0));
                        selectedIndex = 0;
                    }
                }, 5000);
            }
        });
        // A color of 0 is fully transparent, so only the inflated layout's own shapes are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        if(CloudConfig.Companion.getConfig().getDiscountDialog()) dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 81 marks the VIP as expired, whatever resultCode it carries.
        if(requestCode == 81){
            vipExpired = true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before initRechargeData. Both finish before any click, so rechargeList
        // and userPhone are ready when btnPayClick reads them.
        setContentView(R.layout.activity_purchase);
        initWindow();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Registered here and unregistered in onDestroy, so payOk only receives bus events while
        // this screen exists.
        EventBus.getDefault().register(this);
        initViews();
        initRechargeData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called directly after an Alipay success or a confirmed WeChat order. It also receives any
     * BaseResp posted on the default EventBus, on a background thread. It saves a payment record
     * and extends the user's VIP date by vipDays, using the orderTitle, payAmount, vipDays and
     * payment channel fields set by btnPayClick.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void payOk(BaseResp resp) {
        PayBean payBean = new PayBean(orderTitle, payAmount, vipDays, userPhone, ChannelUtil.getChannel(), wxRadio.isChecked() ? PayChannelId.WxPay : PayChannelId.AliPay);
        // The save result is ignored, so a failed record does not stop the VIP extension below.
        payBean.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {

            }
        });

        // Looks the user up by phone and updates only the first match.
        BmobQuery<User> query = new BmobQuery<>();
        query.addWhereEqualTo("phone", userPhone);
        query.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                if (e == null && list.size() > 0) {
                    User userFind = list.get(0);
                    String dateStr = userFind.getVipDate().getDate();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long TimeMillisecond;
                    try {
                        TimeMillisecond = sdf.parse(dateStr).getTime();
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                        MessageDialog.showMessage(PurchaseActivity.this, "异常", "截图当前页面，记住当前充值金额，时间，账号 联系客服处理！");
                        return;
                    }
                    // An expiry at or before 1 ms after the epoch is treated as invalid data, and
                    // the user is told to contact support instead of being updated.
                    if (TimeMillisecond <= 1) {
                        MessageDialog.showMessage(PurchaseActivity.this, "异常", "截图当前页面，记住当前充值金额，时间，账号 联系客服处理！");
                        return ;
                    }
                    TimeUtils.fetchServerTime(new TimeUtils.ServerTimeCallback() {
                        @Override
                        public void onSuccess(Long unixSeconds) {
                            long nowTime = unixSeconds * 1000;
                            // Extends from whichever is later, the current expiry or the server's
                            // now. For example, an expiry 10 days ahead plus a 15-day plan gives
                            // 25 days from now, while an already passed expiry plus 15 days gives
                            // 15 days from now.
                            long newTimeMillisecond = TimeMillisecond > nowTime ?
                                    TimeMillisecond + TimeUtils.daysToMillis(vipDays) :
                                    nowTime + TimeUtils.daysToMillis(vipDays) ;  //到期后再增加
                            
                            Log.d("PurchaseActivity", TimeMillisecond > nowTime  ? "续费: " : "开通: ");
                            Date newDate = new Date(newTimeMillisecond);

                            Log.d("PurchaseActivity", "开通结果时间: " + sdf.format(newDate));
                            BmobDate bmobDate = new BmobDate(newDate);
                            userFind.setVipDate(bmobDate);
                            userFind.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        // The restart notice is shown only when this screen had
                                        // seen the VIP as expired. The flag is then cleared, so
                                        // the back key finishes normally.
                                        if(vipExpired) {
                                            Toast.makeText(PurchaseActivity.this, "充值成功，请重启程序！", Toast.LENGTH_SHORT).show();
                                            vipExpired = false;
                                        }
                                        // Posts the phone string as an event so that other
                                        // subscribers on the bus can react to the updated VIP
                                        // date.
                                        EventBus.getDefault().post(userPhone);
                                    } else {
                                        MessageDialog.showMessage(PurchaseActivity.this, "异常", "截图当前页面，记住当前充值金额，时间，账号 联系客服处理！");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            MessageDialog.showMessage(PurchaseActivity.this, "异常", "截图当前页面，记住当前充值金额，时间，账号 联系客服处理！");
                        }
                    });


                } else {
                    MessageDialog.showMessage(PurchaseActivity.this, "异常", "截图当前页面，记住当前充值金额，时间，账号 联系客服处理！");
                }

            }
        });


    }

    /**
     * Volume keys adjust the music stream with the system volume UI. Back either shows the expiry
     * dialog or finishes. Every key code returns true, so this screen consumes all key presses.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //获取AudioManager对象
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                //音量加，调用 adjustStreamVolume()，其中 AudioManager.ADJUST_RAISE 为音量增加常量
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                //可以返回true表示不继续传播,也可以返回false表示继续传播
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                //音量减少，调用 adjustStreamVolume()，其中 AudioManager.ADJUST_LOWER 为音量降低常量
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_BACK:
                if(vipExpired) {
                    showExpiredDialog();
                }else{
                    finish();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("PurchaseActivity", "onResume() called");
        // Runs only once per WeChat request, because payPending is reset to 0 straight away. Any
        // resume before payment returns still triggers the query.
        if (payPending == 1 && payOrderId != "") {
            payPending = 0;
            loadingDialog = LoadingDialog.showDialog(PurchaseActivity.this, "");
            PayClient.create(new DefaultPayService()).queryOrder(PurchaseActivity.this, payOrderId, new PayCallback() {
                @Override
                public void onFailure(Throwable e) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onSuccess(String response) {
                    PayOrder payOrder = new Gson().fromJson(response, PayOrder.class);
                    try {
                        // Status 2 on the first order in the list is treated as paid. An empty
                        // list or missing data throws, and the exception is only printed, so
                        // neither toast appears.
                        if (payOrder.getList().get(0).getStatus() == 2) {
                            payOk(null);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PurchaseActivity.this, "支付成功!", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PurchaseActivity.this, "订单未支付!", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismissed whatever the status, including after a caught exception.
                    loadingDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        Log.d("PurchaseActivity", "onCheckedChanged() called with: compoundButton = [" + compoundButton + "], b = [" + b + "]");
        // When one button becomes checked, the other is unchecked. That second change arrives here
        // with b false and does nothing, so the calls do not loop.
        if (compoundButton.getId() == R.id.rbtn_wx) {
            if (b) {
                zfbRadio.setChecked(false);
            }
        } else if (compoundButton.getId() == R.id.rbtn_zfb) {
            if (b) {
                wxRadio.setChecked(false);
            }
        }
    }

    /**
     * Uses the same exit rule as the back key: show the expiry dialog when vipExpired is set,
     * otherwise finish.
     */
    public void me_img(View v) {
        if(vipExpired) {
            showExpiredDialog();
        }else{
            finish();
        }
    }

    /**
     * Offers only an exit button. Confirming it signs out of analytics, clears the saved UserInfo
     * preferences, deletes the per-phone file, finishes and ends the process.
     */
    public void showExpiredDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("本软件已经过期！确定退出吗？");
        builder.setPositiveButton("退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobclickAgent.onProfileSignOff();
                        // 清空信息！
                        SharedPreferences mySharedPreference = getSharedPreferences("UserInfo", MODE_PRIVATE);
                        mySharedPreference.edit().clear().commit();
                        // The path ends with UserManager's phone rather than the userPhone field
                        // read in initRechargeData.
                        TextFileUtil.deleteFile("/mnt/sdcard/Yilaidan/" + UserManager.getInstance().getPhone());
                        finish();
                        // Ends the whole process after finish, so no other screen stays running
                        // after the exit.
                        System.exit(0);
                    }
                });
        builder.show();
    }

}
