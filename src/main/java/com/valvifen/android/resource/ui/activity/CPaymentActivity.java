/*
 * Shows a purchase screen for one resource and charges for it in points or in cash through WeChat
 * or Alipay, or hands bundle purchases to a separate group screen. The intent extras read in prev
 * fill the fields that find, bind and rend then display, and prev closes the screen at once when
 * those extras describe nothing payable. Each payment runs as a background task whose listener
 * checks and unpacks its arguments in preload, posts a JSON request in loading and reacts to the
 * reply in render. A point payment closes the screen itself, while a cash payment hands the
 * server's order data to the WeChat or Alipay helper and the screen closes only when a successful
 * PayResultEvent arrives.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.PayResultEvent;
import com.valvifen.android.resource.event.PaymentApprovalSucessEvent;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.PaymentResult;
import com.valvifen.android.resource.ui.result.ResourcePaymentResult;
import com.valvifen.android.resource.ui.view.CMessageToast;
import com.valvifen.android.resource.ui.view.EllipsizeTextView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.payment.AliPayUtils;
import com.valvifen.android.resource.utility.payment.WXPayUtils;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 支付界面
 */
public class CPaymentActivity extends CBaseCommonActivity {

    /**
     * Of these channel names, only CHANNEL_WECHAT and CHANNEL_ALIPAY are sent by the payment
     * dialog and compared in the cash listener's render.
     */
    public static final String CHANNEL_ALIPAY_PC = "alipay_pc_direct";
    public static final String CHANNEL_ALIPAY_WAP = "alipay_wap";
    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_WECHAT = "wx";
    public static final int PAY_CANCEL = 1;// 取消支付
    public static final int PAY_ERROR = 2;// 支付失败


    private static final int REQUEST_GROUPBUY_CODE = 0x0001;

    private static final Logger logger = LoggerFactory.getLogger(CPaymentActivity.class);

    /**
     * Each task is kept so that _destroy and cancel_loaddata can cancel it; a field stays null
     * until its payment is first started.
     */
    AsyncTask<Object, Void, Result> task_score_payment;
    AsyncTask<Object, Void, ResourcePaymentResult> task_cash_payment;
    AsyncTask<Object, Void, Result> task_cancel_payment;
    private TitleBar _titlebar_;
    private CMessageToast _message_;
    private Button btn_exec_spay;
    private Button btn_exec_gpay;
    private ImageView iv_image;
    private EllipsizeTextView tv_title;
    private TextView tv_author;
    private TextView tv_brief;
    private TextView tv_price;
    private AlertDialog dialog;
    /**
     * Bit 0x01 selects point payment and bit 0x02 selects cash payment; when both are set, the
     * click handler and rend give points priority.
     */
    private int chargeflag = 0;//资源支付方式标记
    private int creditprice = 0;//支付金额
    /**
     * Held in hundredths of the displayed currency unit, so rend divides it by 100 to show a
     * price.
     */
    private long rmbprice = 0;//支付金额
    /**
     * Any positive value makes prev close the screen.
     */
    private int buyid = 0;
    private long resid = 0;//资源id
    private int restype = 1;//资源类型 6表示组合捆绑
    private String title;
    private String brief;
    private String author;
    private String image;
    /**
     * Chooses which group screen the group button opens, and is updated by
     * PaymentApprovalSucessEvent.
     */
    private boolean isApproval = false;




    /**
     * 界面控件事件监听初始化处理
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both pay buttons are ignored until the user is logged in, either normally or through
            // a third party; otherwise a login prompt is shown.
            switch (v.getId()) {
                case R.id.btn_exec_spay:
                    if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                        // With chargeflag 3, both bits are set and this branch runs, so the cash
                        // dialog only appears when the 0x01 bit is clear.
                        if ((chargeflag & 0x01) == 0x01) {// 积分支付
                            execute_score_payment(creditprice, resid);
                        } else if ((chargeflag & 0x02) == 0x02) {// 现金支付
                            showPayDialog();
                        }
                    } else {// 用户未登录
                        UserLogonShow();
                    }
                    break;
                case R.id.btn_exec_gpay:
                    if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                        // A prior approval event sends the user to the approval screen with only
                        // display data; otherwise the group screen also gets resid and restype to
                        // place the order.
                        if (isApproval) {
                            Intent intent = new Intent(_context_, CPaymentGroupApprovalActivity.class);
                            intent.putExtra("image", image);
                            intent.putExtra("title", title);
                            intent.putExtra("author", author);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(_context_, CPaymentGroupActivity.class);
                            intent.putExtra("resid",resid);
                            intent.putExtra("restype",restype);
                            intent.putExtra("image", image);
                            intent.putExtra("title", title);
                            intent.putExtra("author", author);
                            startActivity(intent);
                        }
                    } else {// 用户未登录
                        UserLogonShow();
                    }
                    break;
                case R.id.title_left_btn:// 返回按钮
                    action_exec_back();
                    break;
            }
        }
    };

    /**
     * 积分支付监听
     */
    private Listener<Result> lstn_score_payment = new Listener<Result>() {

        // These fields hide the activity's fields of the same name and hold the values from the
        // latest execute call, so they are only valid between preload and loading.
        private int amount;
        private long resid;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Checked again inside the task because the login state may change between the click
            // and the background call.
            if (mapp.getUser_2() == null) {
                throw new ZuvException("用户尚未登录.", 20737);
            }

            // The two values must arrive in the order execute_score_payment passes them: an int
            // amount, then a long resid; other types would fail the casts below.
            if (params == null || params.length != 2) {
                throw new ZuvException("参数错误.", 16);
            }

            amount = (int) params[0];
            resid = (long) params[1];
        }

        @Override
        public Result loading() throws ZuvException {
            String _url = mapp.getAuthURL("/pay/creditpay");
            Map<String, Object> _params = new TreeMap<>();
            _params.put("amount", amount);
            _params.put("resid", resid);
            // restype is not a task argument; it is read from the activity field set in prev.
            _params.put("restype", restype);

            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.post_json(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            loading_hide();

            // A null reply produces no message and leaves the screen open.
            if (result != null) {
                // The logout runs only when the token is rejected and UserLogonShow returns true;
                // if it returns false, the reply goes on to the success check below.
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                    return;
                }

                if (!result.isSuccess()) {
                    message(result.getDescription());
                    return;
                }
                message("支付成功");
                // 设置返回结果
                setResult(65);
                // Uses the same result code 65 that a successful PayResultEvent sets, so the
                // caller sees one success code for both payment kinds.
                finish();
            }
        }
    };

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        logger.trace("prev");

        // 获取参数
        chargeflag = getIntent().getIntExtra("chargeflag", 0);
        creditprice = getIntent().getIntExtra("creditprice", 0);
        // The value is read as an int extra and widened into the long field.
        rmbprice = getIntent().getIntExtra("rmbprice", 0);
        buyid = getIntent().getIntExtra("buyid", 0);
        resid = getIntent().getLongExtra("resid", 0);
        restype = getIntent().getIntExtra("restype", 1);
        title = getIntent().getStringExtra("title");
        author = getIntent().getStringExtra("author");
        brief = getIntent().getStringExtra("brief");
        image = getIntent().getStringExtra("image");
        isApproval = getIntent().getBooleanExtra("approval",false);

        // For example, chargeflag 2, buyid 0, resid 15, creditprice 0 and rmbprice 990 passes, but
        // the same extras with rmbprice 0 close the screen, because at least one price must be
        // positive.
        if (chargeflag == 0 || buyid > 0 || resid <= 0
                || (creditprice <= 0 && rmbprice <= 0)) {
            // finish here only schedules the close; the screen may still be built and shown once
            // from these same values.
            setResult(1);
            finish();
        }
    }

    /**
     * 设置页面视图
     */
    protected int layoutResourceId() {
        return R.layout.activity_payment;
    }

    /**
     * 查找视图控件
     */
    public void find() {
        _titlebar_ = (TitleBar) getView(R.id.title_bar);
        _message_ = new CMessageToast(_context_);
        tv_title = (EllipsizeTextView) getView(R.id.tv_title);
        tv_author = (TextView) getView(R.id.tv_author);
        tv_price = (TextView) getView(R.id.tv_price);
        tv_brief = (TextView) getView(R.id.tv_brief);
        iv_image = (ImageView) getView(R.id.iv_image);
        btn_exec_spay = (Button) getView(R.id.btn_exec_spay);
        btn_exec_gpay = (Button) getView(R.id.btn_exec_gpay);
    }

    /**
     * 绑定控制事件监听
     */
    public void bind() {
        _titlebar_.setBtnLeftOnclickListener(onClickListener);
        btn_exec_spay.setOnClickListener(onClickListener);
        btn_exec_gpay.setOnClickListener(onClickListener);

    }

    /**
     * 显示数据
     */
    public void rend() {
        _titlebar_.setVisibility(View.VISIBLE, View.GONE);
        _titlebar_.setTitleText(R.string.label_title_buy);
        _titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
        // Only bundles (restype 6) show the group purchase button, and the single-pay button is
        // relabelled for individual users.
        if (restype == 6) {
            btn_exec_gpay.setVisibility(View.VISIBLE);
            btn_exec_spay.setText("个人用户");
        }

        // Empty titles and authors are replaced before display, and the replacements are also what
        // the group buttons pass on.
        if (StringUtils.IsEmpty(title)) {
            title = "未知";
        }
        if (StringUtils.IsEmpty(author)) {
            author = getString(R.string.app_name);
        }

        tv_title.setText(title);
        tv_author.setText(author);


        // For example, chargeflag 1 with creditprice 200 shows "200 积分"; if neither bit is set,
        // the price text is left as the layout defines it.
        if ((chargeflag & 0x01) == 0x01) {
            tv_price.setText(String.format("%d 积分", creditprice));
        } else if ((chargeflag & 0x02) == 0x02) {
            // For example, rmbprice 1990 becomes 19.90 and is shown as "19.90 元".
            tv_price.setText(String.format("%.2f 元", rmbprice / 100.0F));
        }

        tv_brief.setText(brief);

        // The image is requested from the server at the square pixel size of the image dimension;
        // the default icon is shown while loading and on error.
        if (StringUtils.NotEmpty(image)) {
            int width_height = getResources().getDimensionPixelSize(R.dimen.payment_image_width_height);
            String url = mapp.getImageURL(image, 1, width_height, width_height);
            Glide.with(_container_).load(url)
                    .placeholder(R.mipmap.icon_res_default)
                    .error(R.mipmap.icon_res_default).into(iv_image);
        }
    }

    /**
     * 显示后处理
     */
    public void post() {
    }

    @Override
    public void _destroy() {
        super._destroy();
        // All three tasks are cancelled so that no listener renders into a screen that is being
        // destroyed.
        destroy_score_payment();
        destroy_cash_payment();
        destroy_cancel_payment();
    }


    @Override
    public void cancel_loaddata() {
        destroy_score_payment();
        destroy_cash_payment();
        destroy_cancel_payment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // The back key is always consumed here so it returns through action_exec_back with result
        // code 67 rather than the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            action_exec_back();
        }
        else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void action_exec_back() {
        setResult(67);
        this.finish();
    }


    /**
     * 显示支付界面
     */
    private void showPayDialog() {
        // A new dialog is built on every click and stored in the field so the option handlers can
        // close it.
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_payment, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        builder.setCancelable(true);
        dialog = builder.create();

        LinearLayout ll_pay_weixin = (LinearLayout) getView(dialogLayout, R.id.ll_pay_weixin);
        LinearLayout ll_pay_alipay = (LinearLayout) getView(dialogLayout, R.id.ll_pay_alipay);

        ll_pay_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cash bit is checked again before starting a charge; the dialog closes after
                // either choice even if nothing was started.
                if ((chargeflag & 0x02) == 0x02) {// 现金支付
                    execute_cash_payment(CPaymentActivity.CHANNEL_WECHAT, rmbprice, resid, restype);
                }
                dialog.cancel();
            }
        });
        ll_pay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((chargeflag & 0x02) == 0x02) {// 现金支付
                    execute_cash_payment(CPaymentActivity.CHANNEL_ALIPAY, rmbprice, resid, restype);
                }
                dialog.cancel();
            }
        });

        dialog.show();
    }


    /**
     * 现金支付请求
     *
     * @param channel
     * @param amount
     * @param resid
     * @param restype
     */
    protected void execute_cash_payment(String channel, long amount, long resid, int restype) {
        // Each call starts a new task and replaces the stored reference, so only the latest cash
        // task can be cancelled.
        lstn_cash_payment.setMessageView(_message_);
        task_cash_payment = new ProviderConnector<ResourcePaymentResult>(_context_,
                lstn_cash_payment).execute(channel, amount, resid, restype);
    }

    protected void destroy_cash_payment() {
        if (task_cash_payment != null) {
            task_cash_payment.cancel(true);
        }
    }

    /**
     * 积分支付请求
     *
     * @param amount 金额
     * @param resid  资源id
     */
    protected void execute_score_payment(int amount, long resid) {
        lstn_score_payment.setMessageView(_message_);
        task_score_payment = new ProviderConnector<Result>(_context_, lstn_score_payment).execute(amount, resid);
    }

    protected void destroy_score_payment() {
        if (task_score_payment != null) {
            task_score_payment.cancel(true);
        }
    }

    /**
     * 取消支付
     *
     * @param orderno 订单号
     * @param reason
     */
    protected void execute_cancel_payment(String orderno, int reason) {
        // The order number and reason are passed in this order and unpacked by position in the
        // cancel listener's preload.
        lstn_cancel_payment.setMessageView(_message_);
        task_cancel_payment = new ProviderConnector<Result>(
                _context_, lstn_cancel_payment).execute(orderno, reason);
    }

    protected void destroy_cancel_payment() {
        if (task_cancel_payment != null) {
            task_cancel_payment.cancel(true);
        }
    }

    /**
     * Handles a cash payment request: the reply carries channel-specific order data that is handed
     * to the matching payment helper.
     */
    private Listener<ResourcePaymentResult> lstn_cash_payment = new Listener<ResourcePaymentResult>() {

        private String channel;
        private long amount;
        private long resid;
        private int restype;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (mapp.getUser_2() == null) {
                throw new ZuvException("用户尚未登录.", 20737);
            }

            // Expects exactly channel, amount, resid and restype, as execute_cash_payment passes
            // them, with the types cast below.
            if (params == null || params.length != 4) {
                throw new ZuvException("参数错误.", 16);
            }

            channel = (String) params[0];
            amount = (long) params[1];
            resid = (long) params[2];
            restype = (int) params[3];
        }

        @Override
        public ResourcePaymentResult loading() throws ZuvException {
            // The request sends the amount as stored, in hundredths of the displayed unit, with
            // the channel chosen in the dialog.
            String _url = mapp.getAuthURL("/thirdpay/resources/pay");
            Map<String, Object> _params = new TreeMap<>();
            _params.put("channel", channel);
            _params.put("amount", amount);
            _params.put("resid", resid);
            _params.put("restype", restype);

            ProviderCaller<ResourcePaymentResult> caller = mapp.getCaller();
            return caller.post_json(_url, _params, ResourcePaymentResult.class);
        }

        @Override
        public void render(ResourcePaymentResult result) {
            loading_hide();

            // A null reply is ignored without any message to the user.
            if (result == null) {
                return;
            }

            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
                return;
            }

            // A successful reply without data is treated as a failure and shows the server's
            // description.
            if (!result.isSuccess() || result.getData() == null) {
                message(result.getDescription());
                return;
            }

            // The channel saved in preload decides which helper is used; any other channel value
            // does nothing after a successful reply.
            if (CHANNEL_WECHAT.equals(channel)) {
                //微信支付
                PaymentResult.WxPay pay = result.getData().getWxpay();
                if (pay == null) {
                    return;
                }
                String appId = pay.getAppid();
                String partnerId = pay.getPartnerid();
                String prepayId = pay.getPrepayid();
                String packageValue = pay.getStr_package();
                String nonceStr = pay.getNoncestr();
                String timeStamp = pay.getStr_timestamp();
                String sign = pay.getSign();

                WXPayUtils.WXPayBuilder builder = new WXPayUtils.WXPayBuilder();
                // Every field comes unchanged from the server's reply, signature included, and is
                // passed to the WeChat helper.
                builder.setAppId(appId).setPartnerId(partnerId).setPrepayId(prepayId).setPackageValue(packageValue).setNonceStr(nonceStr).setTimeStamp(timeStamp).setSign(sign).build().toWXPayNotSign(CPaymentActivity.this);

            }
            if (CHANNEL_ALIPAY.equals(channel)) {
                //支付宝支付
                String orderInfo = result.getData().getAlipay();
                // An empty Alipay order string is skipped silently; otherwise the helper receives
                // it unchanged.
                if (StringUtils.NotEmpty(orderInfo)) {
                    AliPayUtils.ALiPayBuilder aLiPayBuilder = new AliPayUtils.ALiPayBuilder();
                    aLiPayBuilder.build().toALiPay(CPaymentActivity.this, orderInfo);
                }
            }
        }
    };


    /**
     * 取消支付
     */
    private Listener<Result> lstn_cancel_payment = new Listener<Result>() {

        // Filled in preload from the execute arguments and read by loading on the same task.
        private String myorderno;
        private int reason;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (CPaymentActivity.this.mapp.getUser_2() == null) {
                throw new ZuvException("用户尚未登录.", 20737);
            }

            if (params == null || params.length != 2) {
                throw new ZuvException("参数错误.", 16);
            }

            myorderno = (String) params[0];
            reason = (int) params[1];
        }

        @Override
        public Result loading() throws ZuvException {
            // Reports a failed or cancelled payment for the given order number and reason.
            String _url = CPaymentActivity.this.mapp.getAuthURL("/pay/payfailorcancel");
            Map<String, Object> _params = new TreeMap<>();
            _params.put("myorderno", myorderno);
            _params.put("reason", reason);

            ProviderCaller<Result> caller = CPaymentActivity.this.mapp.getCaller();
            return caller.post_json(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            loading_hide();

            if (result == null) {
                return;
            }

            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
                return;
            }

            // Only failures are shown; a successful cancel reply changes nothing on screen.
            if (!result.isSuccess()) {
                message(result.getDescription());
            }
        }
    };


    /**
     * Once received, later taps on the group button open the approval screen instead of the group
     * purchase screen.
     */
    public void onEventMainThread(PaymentApprovalSucessEvent event) {
        if (event != null) {
            isApproval = event.isApproval();
        }
    }

    /**
     * Closes the screen with the success code 65 only on a successful result; failed results leave
     * it open so the user can try again.
     */
    public void onEventMainThread(PayResultEvent event) {
        if (event != null && event.isSuccess()) {
            setResult(65);
            finish();
        }
    }

}
