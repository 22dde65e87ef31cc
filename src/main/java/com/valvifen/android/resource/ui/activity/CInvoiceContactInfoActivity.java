/*
 * Collects invoice title and delivery details for a set of orders and submits them as one invoice
 * request, or shows an existing invoice read-only. rend reads the order count, amount, order ids
 * and a view-mode flag from the launching Intent and builds the invoice-type list. post starts
 * background requests through ProviderConnector, one Listener each: the invoice types, then either
 * one invoice by id or the latest invoice, which prefills the form. The submit click validates the
 * form and passes sixteen values to execute_postInvoice, whose listener unpacks them in the same
 * order and posts them as JSON. titleType, invoiceTypeId, province, city, district and m_List are
 * shared state: UI handlers and listener render methods write them, and submission reads them.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshInvoiceEvent;
import com.valvifen.android.resource.persist.InvoiceType;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.InvoiceInfoData;
import com.valvifen.android.resource.ui.result.InvoiceInfoResult;
import com.valvifen.android.resource.ui.result.InvoiceTypesResult;
import com.valvifen.android.resource.ui.view.TitleBar;
import cc.zuv.android.wspace.widget.multiplelineslistview.MultipleLinesListView;
import com.lljjcoder.city_20170724.CityPickerView;
import com.lljjcoder.city_20170724.bean.CityBean;
import com.lljjcoder.city_20170724.bean.DistrictBean;
import com.lljjcoder.city_20170724.bean.ProvinceBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One screen serves two modes, chosen by the invoiceInfo extra: an editable request form for the
 * orders passed in, or a locked display of one stored invoice.
 */
public class CInvoiceContactInfoActivity extends CBaseCommonActivity {
    private Logger logger = LoggerFactory.getLogger(CInvoiceContactInfoActivity.class);
    private TitleBar tb_invoice_coninfo;
    private RadioGroup rg_invoice_cnature;
    private EditText et_invoice_comname;
    private EditText et_invoice_comcode;
    private EditText et_invoice_comaddr;
    private EditText et_invoice_comphone;
    private EditText et_invoice_bankname;
    private EditText et_invoice_bankacco;
    private LinearLayout ll_invoice_public;
    private LinearLayout ll_invoice_private;
    private EditText et_invoice_remark;
    private MultipleLinesListView lv_invoice_type;
    private EditText et_invoice_consignee;
    private EditText et_invoice_conphone;
    private EditText et_invoice_condetail;
    private TextView tv_invoice_area;
    private TextView tv_invoice_checknum;
    private TextView tv_invoice_money;
    private TextView tv_invoice_determine;
    private LinearLayout ll_invoice_popu;
    private RadioButton rb_invoice_single;
    private RadioButton rb_invoice_company;

    /**
     * Title kind sent as titletype: 1 for individual or non-enterprise, 2 for enterprise. The
     * radio group listener keeps it in step with the checked button.
     */
    private int titleType = 1;
    /**
     * Id of the chosen invoice type. 0 means nothing is chosen, and submission is refused while it
     * stays 0.
     */
    private long invoiceTypeId = 0;

    private InputMethodManager imm;
    /**
     * Used only for the "selected N orders" label.
     */
    private int selectedCnt = 0;// 订单数量
    /**
     * Total in hundredths of the display unit. rend scales it by 0.01 for the label, and the raw
     * value is sent unchanged as "amount".
     */
    private long amount = 0;// 总价款
    /**
     * Comes from the "myOrderIds" extra and is sent as "myorderids". getLongArrayExtra gives null
     * when the extra is absent.
     */
    private long[] myOrderIds;// 订单ids
    /**
     * True opens the read-only view of invoiceId; false opens the editable form prefilled from the
     * latest invoice.
     */
    private boolean invoiceInfo = false;
    private long invoiceId = 0;

    @Override
    public void prev(Bundle savedInstanceState) {
        // The keyboard service is fetched here so the area click can hide the soft keyboard before
        // the picker pops up.
        super.prev(savedInstanceState);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_invoice_contactinfo;
    }

    @Override
    public void find() {
        // Each cast must match the widget type in activity_invoice_contactinfo, or the cast fails
        // at runtime.
        tb_invoice_coninfo = (TitleBar) getView(R.id.title_bar);
        rg_invoice_cnature = (RadioGroup) getView(R.id.rg_invoice_cnature);
        et_invoice_comname = (EditText) getView(R.id.et_invoice_comname);
        et_invoice_comcode = (EditText) getView(R.id.et_invoice_comcode);
        et_invoice_comaddr = (EditText) getView(R.id.et_invoice_comaddr);
        et_invoice_comphone = (EditText) getView(R.id.et_invoice_comphone);
        et_invoice_bankname = (EditText) getView(R.id.et_invoice_bankname);
        et_invoice_bankacco = (EditText) getView(R.id.et_invoice_bankacco);
        ll_invoice_public = (LinearLayout) getView(R.id.ll_invoice_public);
        ll_invoice_private = (LinearLayout) getView(R.id.ll_invoice_private);
        et_invoice_remark = (EditText) getView(R.id.et_invoice_remark);
        lv_invoice_type = (MultipleLinesListView) getView(R.id.lv_invoice_type);
        et_invoice_consignee = (EditText) getView(R.id.et_invoice_consignee);
        et_invoice_conphone = (EditText) getView(R.id.et_invoice_conphone);
        et_invoice_condetail = (EditText) getView(R.id.et_invoice_condetail);
        tv_invoice_area = (TextView) getView(R.id.tv_invoice_area);
        tv_invoice_checknum = (TextView) getView(R.id.tv_invoice_checknum);
        tv_invoice_money = (TextView) getView(R.id.tv_invoice_money);
        tv_invoice_determine = (TextView) getView(R.id.tv_invoice_determine);
        ll_invoice_popu = (LinearLayout) getView(R.id.ll_invoice_popu);
        rb_invoice_single = (RadioButton) getView(R.id.rb_invoice_single);
        rb_invoice_company = (RadioButton) getView(R.id.rb_invoice_company);
    }

    @Override
    public void bind() {
        // The submit button and the area text share one click listener, which tells them apart by
        // view id.
        rg_invoice_cnature.setOnCheckedChangeListener(onCheckedChangeListener);
        lv_invoice_type.setOnItemClickListener(onItemClickListener);
        tv_invoice_determine.setOnClickListener(onClickListener);
        tv_invoice_area.setOnClickListener(onClickListener);
    }

    /**
     * Shows the enterprise-only sections (ll_invoice_public and ll_invoice_private) for the
     * enterprise button, hides them for the individual one, and records titleType. Calling
     * setChecked on either button, as the invoice listeners do, also runs this listener, so
     * prefilled data switches the layout too.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_invoice_single:// 个人/非企业单位
                    // The visibility checks make a repeated selection a no-op.
                    if (ll_invoice_public.getVisibility() == View.VISIBLE) {
                        ll_invoice_public.setVisibility(View.GONE);
                    }
                    if (ll_invoice_private.getVisibility() == View.VISIBLE) {
                        ll_invoice_private.setVisibility(View.GONE);
                    }
                    titleType = 1;
                    break;
                case R.id.rb_invoice_company:// 企业单位
                    if (ll_invoice_public.getVisibility() == View.GONE) {
                        ll_invoice_public.setVisibility(View.VISIBLE);
                    }
                    if (ll_invoice_private.getVisibility() == View.GONE) {
                        ll_invoice_private.setVisibility(View.VISIBLE);
                    }
                    titleType = 2;
                    break;

            }
        }
    };

    // 发票种类点击事件；
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = parent.getItemAtPosition(position);
            // A null item at the position is ignored, so invoiceTypeId keeps its previous value.
            if (obj != null) {
                InvoiceType itemType = (InvoiceType) obj;
                invoiceTypeId = itemType.getId();
                for (InvoiceType type : m_List) {
                    type.setIschecked(invoiceTypeId == type.getId());
                }
                m_adapter.notifyDataSetChanged();
            }
        }
    };

    // 点击事件；
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.title_left_btn:// 后退
                    finish();
                    break;
                case R.id.tv_invoice_area: // 区域选择
                    // The keyboard is hidden first so it does not stay open over the picker.
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                    // A new picker is built on each click, opening on preset province, city and
                    // district names. The selection only reaches the activity through the listener
                    // set below.
                    CityPickerView cityPicker = new CityPickerView.Builder(_container_).textSize(15).title("选择地区").backgroundPop(0xA0000000).titleBackgroundColor("#F8F8F8").titleTextColor("#000000").backgroundPop(0xA0000000).confirTextColor("#000000").cancelTextColor("#000000").province("北京市").city("北京市").district("东城区").textColor(Color.parseColor("#000000"))
                            .provinceCyclic(false).cityCyclic(false).districtCyclic(false).visibleItemsCount(7).itemPadding(10)
                            .onlyShowProvinceAndCity(false).build();

                    cityPicker.show();
                    cityPicker.setOnCityItemClickListener(new CityPickerView.OnCityItemClickListener() {
                        @Override
                        public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                            // The picked names are stored in the activity fields, not in the view.
                            // Submission reads these fields, so the label text alone would not
                            // satisfy the area check.
                            CInvoiceContactInfoActivity.this.province = province.getName();
                            CInvoiceContactInfoActivity.this.city = city.getName();
                            CInvoiceContactInfoActivity.this.district = district.getName();
                            tv_invoice_area.setText(CInvoiceContactInfoActivity.this.province + " - " + CInvoiceContactInfoActivity.this.city + " - " + CInvoiceContactInfoActivity.this.district);
                            tv_invoice_area.setTextColor(getResources().getColor(R.color.invoice_area_textcolor));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                // Checks run in screen order and stop at the first failure with a toast.
                // Enterprise titles must also have a name and taxpayer code; the other enterprise
                // fields may be empty.
                case R.id.tv_invoice_determine: // 提交按钮
                    switch (titleType) {
                        case 2:
                            if (StringUtils.IsEmpty(et_invoice_comname.getText().toString())) {
                                toast("请填写 单位抬头名称");
                                return;
                            }
                            if (StringUtils.IsEmpty(et_invoice_comcode.getText().toString())) {
                                toast("请填写 纳税人识别码");
                                return;
                            }
                            break;
                    }
                    if (StringUtils.IsEmpty(et_invoice_consignee.getText().toString())) {
                        toast("请填写 收货人姓名");
                        return;
                    }
                    if (StringUtils.IsEmpty(et_invoice_conphone.getText().toString())) {
                        toast("请填写 收货人电话");
                        return;
                    }
                    // province, city and district start with non-empty defaults declared at the
                    // end of the class. The picker or the latest-invoice prefill overwrites them.
                    if (StringUtils.IsEmpty(province) || StringUtils.IsEmpty(city) || StringUtils.IsEmpty(district)) {
                        toast("请选择 收货地区");
                        return;
                    }
                    if (StringUtils.IsEmpty(et_invoice_condetail.getText().toString())) {
                        toast("请填写 详细地址");
                        return;
                    }
                    if (invoiceTypeId == 0) {
                        toast("请选择发票类型");
                        return;
                    }

                    // The enterprise fields stay empty strings for an individual title, so text
                    // left in the hidden enterprise inputs is never sent.
                    String orgname = "";
                    String taxercode = "";
                    String orgaddress = "";
                    String orgphone = "";
                    String bankname = "";
                    String bankaccount = "";
                    if (titleType == 2) {
                        orgname = et_invoice_comname.getText().toString();
                        taxercode = et_invoice_comcode.getText().toString();
                        orgaddress = et_invoice_comaddr.getText().toString();
                        orgphone = et_invoice_comphone.getText().toString();
                        bankname = et_invoice_bankname.getText().toString();
                        bankaccount = et_invoice_bankacco.getText().toString();
                    }
                    String remark = et_invoice_remark.getText().toString();
                    String recvname = et_invoice_consignee.getText().toString();
                    String recvphone = et_invoice_conphone.getText().toString();
                    String detail = et_invoice_condetail.getText().toString();
                    // Argument order must match the index order that invoice_listener.preload
                    // reads. Changing either side alone shifts every value after the change.
                    execute_postInvoice(titleType, invoiceTypeId, orgname, taxercode, orgaddress, orgphone, bankname, bankaccount, remark, recvname, recvphone, province, city, district, detail, amount);
                    break;
            }
        }
    };

    @Override
    public void rend() {
        // A missing extra falls back to the default given: 0, false, or null for the order id
        // array.
        Intent intent = getIntent();
        selectedCnt = intent.getIntExtra("selectedCount", 0);
        amount = intent.getLongExtra("amount", 0);
        myOrderIds = intent.getLongArrayExtra("myOrderIds");
        invoiceInfo = intent.getBooleanExtra("invoiceInfo", false);
        invoiceId = intent.getLongExtra("invoiceId", 0);

        // ll_invoice_popu is hidden in read-only mode.
        ll_invoice_popu.setVisibility(invoiceInfo ? View.GONE : View.VISIBLE);

        tb_invoice_coninfo.setTitleText("发票与报销");
        tb_invoice_coninfo.setBtnLeftOnclickListener(onClickListener);

        tv_invoice_checknum.setText("选中了" + selectedCnt + "个订单");
        // Example: amount 12345 becomes 0.01 × 12345 = 123.45 and shows as "共 123.45 元". Any
        // amount of 0 or less shows "0".
        tv_invoice_money.setText("共 " + (amount > 0 ? new DecimalFormat("#.00").format(0.01 * amount) : "0") + " 元");

        // 发票种类
        m_List = new ArrayList<InvoiceType>();
        // m_List and m_adapter are created here and read by the item click handler and by every
        // listener render method, so those depend on rend having run. Each row shows the type name
        // and a check box bound to the item's checked flag.
        m_adapter = new ZuvAdapter<InvoiceType>(_context_, m_List, R.layout.item_invoicetype) {
            @Override
            public void convert(ZuvViewHolder holder, final InvoiceType item) {
                holder.setText(R.id.tv_invoice_iname, item.getName());
                holder.setChecked(R.id.cb_invoice_type, item.ischecked());
            }
        };
        lv_invoice_type.setAdapter(m_adapter);
    }

    @Override
    public void post() {
        // The type list always loads. Then exactly one invoice request runs: by id in read-only
        // mode, or the latest one otherwise. An id of 0 in read-only mode only shows a toast, and
        // the form stays empty.
        execute_getInvoiceTypes();
        if (invoiceInfo) {
            if (invoiceId == 0) {
                toast("无效的发票ID");
            } else {
                execute_getInvoiceInfo(invoiceId);
            }
        } else {
            execute_getLastInvoiceInfo();
        }
    }

    @Override
    public void _destroy() {
        // On teardown all four background tasks are cancelled. Each cancel method skips a task
        // that was never started.
        super._destroy();
        destory_getInvoiceTypes();
        destory_postInvoice();
        destory_getInvoiceInfo();
        destory_getLastInvoiceInfo();
    }

    @Override
    public void cancel_loaddata() {
        // Same cancellation as _destroy, so an interrupted load leaves no task running.
        super.cancel_loaddata();
        destory_getInvoiceTypes();
        destory_postInvoice();
        destory_getInvoiceInfo();
        destory_getLastInvoiceInfo();
    }

    // 发票类型；
    private Listener<InvoiceTypesResult> listener = new Listener<InvoiceTypesResult>() {
        @Override
        public void preload(Object... params) throws ZuvException {
        }

        @Override
        public InvoiceTypesResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/invoice/types");
            Map<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<InvoiceTypesResult> caller = mapp.getCaller();
            return caller.get(_url, _params, InvoiceTypesResult.class);
        }

        @Override
        public void render(InvoiceTypesResult result) {
            if (result != null) {
                if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    // An empty result (null data or a total count of 0) leaves the current list
                    // untouched, and so does a failure, which only shows its description.
                    if (result.getData() != null && result.getData().getTotalcnt() != 0) {
                        // The adapter's items are replaced. m_List is marked checked elsewhere, so
                        // a prefill that finishes before this reply has nothing to mark until the
                        // user clicks a row.
                        m_adapter.replaceAll(result.getData().getItems());
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    // 提交按钮
    private Listener<Result> invoice_listener = new Listener<Result>() {
        private int _titletype;
        private long _invoicetypeid;
        private String _orgname;// 单位名称
        private String _taxercode;// 纳税人识别码
        private String _orgaddress;// 企业地址
        private String _orgphone;// 企业电话
        private String _bankname;// 开户行名称
        private String _bankaccount;// 银行帐号
        private String _remark;// 抬头备注信息
        private String _recvname;// 收货人姓名
        private String _recvphone;// 手机/电话
        private String _province;// 联系地址省份
        private String _city;// 城市
        private String _district;// 城区
        private String _detail;// 详细地址
        private long _amount;// 总价款

        @Override
        public void preload(Object... params) throws ZuvException {
            // Exactly sixteen values are required, in the order execute_postInvoice passes them.
            // Otherwise a ZuvException with code 16 is thrown.
            if (params == null || params.length != 16) {
                throw new ZuvException("参数错误.", 16);
            }
            // The boxed Integer and Long arguments are unboxed by these casts. A value of another
            // boxed type would throw ClassCastException.
            _titletype = (int) params[0];
            _invoicetypeid = (long) params[1];
            _orgname = (String) params[2];
            _taxercode = (String) params[3];
            _orgaddress = (String) params[4];
            _orgphone = (String) params[5];
            _bankname = (String) params[6];
            _bankaccount = (String) params[7];
            _remark = (String) params[8];
            _recvname = (String) params[9];
            _recvphone = (String) params[10];
            _province = (String) params[11];
            _city = (String) params[12];
            _district = (String) params[13];
            _detail = (String) params[14];
            _amount = (long) params[15];
        }

        @Override
        public Result loading() throws ZuvException {
            String _url = mapp.getApisURL("/invoice");
            // A TreeMap keeps the keys in alphabetical order when the map is iterated.
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("titletype", _titletype);
            _params.put("invoicetypeid", _invoicetypeid);
            _params.put("orgname", _orgname);
            _params.put("taxercode", _taxercode);
            _params.put("orgaddress", _orgaddress);
            _params.put("orgphone", _orgphone);
            _params.put("bankname", _bankname);
            _params.put("bankaccount", _bankaccount);
            _params.put("remark", _remark);
            _params.put("recvname", _recvname);
            _params.put("recvphone", _recvphone);
            _params.put("province", _province);
            _params.put("city", _city);
            _params.put("district", _district);
            _params.put("detail", _detail);
            _params.put("amount", _amount);
            // Besides the form values, the body carries the current time in epoch milliseconds,
            // the user id from the application object, and the order ids read from the activity
            // field when the request is built.
            _params.put("createtime", new Date().getTime());
            _params.put("ownuserid", mapp.getUserId_2());
            _params.put("myorderids", myOrderIds);
            ProviderCaller<InvoiceTypesResult> caller = mapp.getCaller();
            return caller.post_json(_url, _params, InvoiceTypesResult.class);
        }

        @Override
        public void render(Result result) {
            if (result != null) {
                // An invalid token logs the user out only when UserLogonShow also returns true.
                // Otherwise the result falls through to the success and failure branches.
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (result.isSuccess() && StringUtils.NotEmpty(result.getDescription())) {
                    toast(result.getDescription());
                    postEvent(new RefreshInvoiceEvent());
                    Intent intent = new Intent(_container_, CInvoiceAppliedActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (!result.isSuccess() && StringUtils.NotEmpty(result.getDescription())) {
                    toast(result.getDescription());
                }
            }
        }
    };

    // 主动获取发票信息
    private Listener<InvoiceInfoResult> info_listener = new Listener<InvoiceInfoResult>() {
        private long _invoiceId;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Exactly one value, the invoice id as a Long, is required. Otherwise it throws code
            // 16.
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            _invoiceId = (long) params[0];
        }

        @Override
        public InvoiceInfoResult loading() throws ZuvException {
            // The id goes into the path, so invoice 42 is requested at the apis URL for
            // "/invoice/42".
            String _url = mapp.getApisURL("/invoice/" + _invoiceId);
            Map<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<InvoiceInfoResult> caller = mapp.getCaller();
            return caller.get(_url, _params, InvoiceInfoResult.class);
        }

        @Override
        public void render(InvoiceInfoResult result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (!result.isSuccess() && StringUtils.NotEmpty(result.getDescription())) {
                    toast(result.getDescription());
                } else {
                    InvoiceInfoData infoData = result.getData();
                    if (infoData == null) {
                        return;
                    }
                    // setChecked runs the radio group listener, which sets titleType and the
                    // section visibility before the buttons are disabled.
                    if (infoData.getTitletype() == 1) {
                        rb_invoice_single.setChecked(true);
                    }
                    if (infoData.getTitletype() == 2) {
                        rb_invoice_company.setChecked(true);
                    }
                    rb_invoice_single.setEnabled(false);
                    rb_invoice_company.setEnabled(false);

                    // Enterprise fields are filled and locked only for title type 2. For other
                    // types they are left as they are.
                    if (infoData.getTitletype() == 2) {
                        if (StringUtils.NotEmpty(infoData.getOrgname())) {
                            et_invoice_comname.setText(infoData.getOrgname());
                        }
                        // Clearing both focus flags blocks typing while the text stays visible.
                        // Each field is locked even when the stored value is empty.
                        et_invoice_comname.setFocusable(false);
                        et_invoice_comname.setFocusableInTouchMode(false);

                        if (StringUtils.NotEmpty(infoData.getTaxercode())) {
                            et_invoice_comcode.setText(infoData.getTaxercode());
                        }
                        et_invoice_comcode.setFocusable(false);
                        et_invoice_comcode.setFocusableInTouchMode(false);

                        if (StringUtils.NotEmpty(infoData.getOrgaddress())) {
                            et_invoice_comaddr.setText(infoData.getOrgaddress());
                        }
                        et_invoice_comaddr.setFocusable(false);
                        et_invoice_comaddr.setFocusableInTouchMode(false);

                        if (StringUtils.NotEmpty(infoData.getOrgphone())) {
                            et_invoice_comphone.setText(infoData.getOrgphone());
                        }
                        et_invoice_comphone.setFocusable(false);
                        et_invoice_comphone.setFocusableInTouchMode(false);

                        if (StringUtils.NotEmpty(infoData.getBankname())) {
                            et_invoice_bankname.setText(infoData.getBankname());
                        }
                        et_invoice_bankname.setFocusable(false);
                        et_invoice_bankname.setFocusableInTouchMode(false);

                        if (StringUtils.NotEmpty(infoData.getBankaccount())) {
                            et_invoice_bankacco.setText(infoData.getBankaccount());
                        }
                        et_invoice_bankacco.setFocusable(false);
                        et_invoice_bankacco.setFocusableInTouchMode(false);
                    }
                    if (StringUtils.NotEmpty(infoData.getRemark())) {
                        et_invoice_remark.setText(infoData.getRemark());
                    }
                    et_invoice_remark.setFocusable(false);
                    et_invoice_remark.setFocusableInTouchMode(false);

                    if (StringUtils.NotEmpty(infoData.getRecvname())) {
                        et_invoice_consignee.setText(infoData.getRecvname());
                    }
                    et_invoice_consignee.setFocusable(false);
                    et_invoice_consignee.setFocusableInTouchMode(false);

                    if (StringUtils.NotEmpty(infoData.getRecvphone())) {
                        et_invoice_conphone.setText(infoData.getRecvphone());
                    }
                    et_invoice_conphone.setFocusable(false);
                    et_invoice_conphone.setFocusableInTouchMode(false);

                    // Only the label is set here. The province, city and district fields keep
                    // their defaults, because nothing is submitted in this mode.
                    if (StringUtils.NotEmpty(infoData.getProvince()) && StringUtils.NotEmpty(infoData.getCity()) && StringUtils.NotEmpty(infoData.getDistrict())) {
                        tv_invoice_area.setText(infoData.getProvince() + " - " + infoData.getCity() + " - " + infoData.getDistrict());
                        tv_invoice_area.setTextColor(getResources().getColor(R.color.invoice_area_textcolor));
                    }
                    tv_invoice_area.setEnabled(false);
                    if (StringUtils.NotEmpty(infoData.getDetail())) {
                        et_invoice_condetail.setText(infoData.getDetail());
                    }
                    et_invoice_condetail.setFocusable(false);
                    et_invoice_condetail.setFocusableInTouchMode(false);

                    // The stored type is marked against whatever m_List holds when this runs. The
                    // list is then disabled, but only when a type id is present.
                    if (infoData.getInvoicetypeid() != 0) {
                        for (InvoiceType type : m_List) {
                            type.setIschecked(infoData.getInvoicetypeid() == type.getId());
                        }
                        m_adapter.notifyDataSetChanged();
                        lv_invoice_type.setEnabled(false);
                    }
                }
            }
        }
    };

    // 自动填充最后一次数据
    private Listener<InvoiceInfoResult> lastInfo_listener = new Listener<InvoiceInfoResult>() {
        @Override
        public void preload(Object... params) throws ZuvException {
        }

        @Override
        public InvoiceInfoResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/invoice/latest");
            Map<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<InvoiceInfoResult> caller = mapp.getCaller();
            return caller.get(_url, _params, InvoiceInfoResult.class);
        }

        @Override
        public void render(InvoiceInfoResult result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (result.isSuccess() && result.getData() != null) {
                    InvoiceInfoData infoData = result.getData();
                    if (infoData.getTitletype() == 1) {
                        rb_invoice_single.setChecked(true);
                    }
                    if (infoData.getTitletype() == 2) {
                        rb_invoice_company.setChecked(true);
                    }
                    // Enterprise fields are copied only for title type 2, which matches the
                    // sections the radio listener has just made visible.
                    if (infoData.getTitletype() == 2) {
                        if (StringUtils.NotEmpty(infoData.getOrgname())) {
                            et_invoice_comname.setText(infoData.getOrgname());
                        }
                        if (StringUtils.NotEmpty(infoData.getTaxercode())) {
                            et_invoice_comcode.setText(infoData.getTaxercode());
                        }
                        if (StringUtils.NotEmpty(infoData.getOrgaddress())) {
                            et_invoice_comaddr.setText(infoData.getOrgaddress());
                        }
                        if (StringUtils.NotEmpty(infoData.getOrgphone())) {
                            et_invoice_comphone.setText(infoData.getOrgphone());
                        }
                        if (StringUtils.NotEmpty(infoData.getBankname())) {
                            et_invoice_bankname.setText(infoData.getBankname());
                        }
                        if (StringUtils.NotEmpty(infoData.getBankaccount())) {
                            et_invoice_bankacco.setText(infoData.getBankaccount());
                        }
                    }
                    if (StringUtils.NotEmpty(infoData.getRemark())) {
                        et_invoice_remark.setText(infoData.getRemark());
                    }
                    if (StringUtils.NotEmpty(infoData.getRecvname())) {
                        et_invoice_consignee.setText(infoData.getRecvname());
                    }
                    if (StringUtils.NotEmpty(infoData.getRecvphone())) {
                        et_invoice_conphone.setText(infoData.getRecvphone());
                    }
                    // All three parts must be present. They are then stored in the fields
                    // submission reads, so the area check passes without opening the picker.
                    if (StringUtils.NotEmpty(infoData.getProvince()) && StringUtils.NotEmpty(infoData.getCity()) && StringUtils.NotEmpty(infoData.getDistrict())) {
                        province = infoData.getProvince();
                        city = infoData.getCity();
                        district = infoData.getDistrict();
                        tv_invoice_area.setText(infoData.getProvince() + " - " + infoData.getCity() + " - " + infoData.getDistrict());
                        tv_invoice_area.setTextColor(getResources().getColor(R.color.invoice_area_textcolor));
                    }
                    if (StringUtils.NotEmpty(infoData.getDetail())) {
                        et_invoice_condetail.setText(infoData.getDetail());
                    }
                    // The stored type id is copied even when it is 0, which resets any choice the
                    // user clicked before this reply arrived.
                    invoiceTypeId = infoData.getInvoicetypeid();
                    if (infoData.getInvoicetypeid() != 0) {
                        for (InvoiceType type : m_List) {
                            type.setIschecked(infoData.getInvoicetypeid() == type.getId());
                        }
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Set only when execute_getInvoiceTypes runs. Stays null until then, and the cancel method
     * checks for that.
     */
    AsyncTask<Object, Void, InvoiceTypesResult> task_getInvoiceTypes;

    protected void execute_getInvoiceTypes() {
        task_getInvoiceTypes = new ProviderConnector<InvoiceTypesResult>(_context_, listener).execute();
    }

    protected void destory_getInvoiceTypes() {
        if (task_getInvoiceTypes != null) {
            logger.debug("runing : {}", (task_getInvoiceTypes.getStatus() == AsyncTask.Status.RUNNING));
            // cancel(true) also interrupts the worker thread if the task is running. The debug
            // line before it logs whether it was.
            task_getInvoiceTypes.cancel(true);
        }
    }

    /**
     * Reassigned on each submit, so only the latest submission can be cancelled.
     */
    AsyncTask<Object, Void, Result> task_postInvoice;

    /**
     * Each primitive argument is boxed into the Object varargs of execute in this order, which
     * preload relies on.
     */
    protected void execute_postInvoice(int titletype, long invoicetypeid, String orgname, String taxercode, String orgaddress, String orgphone, String bankname, String bankaccount, String remark, String recvname, String recvphone, String province, String city, String district, String detail, long amount) {
        task_postInvoice = new ProviderConnector<Result>(_context_, invoice_listener).execute(titletype, invoicetypeid, orgname, taxercode, orgaddress, orgphone, bankname, bankaccount, remark, recvname, recvphone, province, city, district, detail, amount);
    }

    protected void destory_postInvoice() {
        if (task_postInvoice != null) {
            logger.debug("runing : {}", (task_postInvoice.getStatus() == AsyncTask.Status.RUNNING));
            task_postInvoice.cancel(true);
        }
    }

    AsyncTask<Object, Void, InvoiceInfoResult> task_getInvoiceInfo;

    /**
     * The long id is boxed to Long, the type info_listener.preload casts it back to.
     */
    protected void execute_getInvoiceInfo(long invoiceId) {
        task_getInvoiceInfo = new ProviderConnector<InvoiceInfoResult>(_context_, info_listener).execute(invoiceId);
    }

    protected void destory_getInvoiceInfo() {
        if (task_getInvoiceInfo != null) {
            logger.debug("runing : {}", (task_getInvoiceInfo.getStatus() == AsyncTask.Status.RUNNING));
            task_getInvoiceInfo.cancel(true);
        }
    }

    AsyncTask<Object, Void, InvoiceInfoResult> task_getLastInvoiceInfo;

    protected void execute_getLastInvoiceInfo() {
        // Runs with no arguments. lastInfo_listener.preload accepts any.
        task_getLastInvoiceInfo = new ProviderConnector<InvoiceInfoResult>(_context_, lastInfo_listener).execute();
    }

    protected void destory_getLastInvoiceInfo() {
        if (task_getLastInvoiceInfo != null) {
            logger.debug("runing : {}", (task_getLastInvoiceInfo.getStatus() == AsyncTask.Status.RUNNING));
            task_getLastInvoiceInfo.cancel(true);
        }
    }

    /**
     * Created in rend and shared by the adapter, the item click handler and the two invoice
     * renderers that mark the checked type.
     */
    private ArrayList<InvoiceType> m_List;
    private ZuvAdapter<InvoiceType> m_adapter;
    /**
     * Defaults for the area fields. They pass the area check on submit until the picker or the
     * latest-invoice prefill replaces them.
     */
    private String province = "北京";
    private String city = "北京";
    private String district = "东城区";
}
