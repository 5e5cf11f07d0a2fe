/*
 * An Android screen that creates a new consignee address or edits or deletes an existing one.
 * onCreate binds the views, then loadAddress picks new or edit mode from the "address" intent
 * extra, fills the fields and records a snapshot of the field values. Saving validates the input
 * and runs the "add" task, which sends the object from buildAddress through ApiClient2; deleting
 * asks for confirmation, then runs the "del" task. onAsyncTaskEnd shows the outcome and finishes
 * with RESULT_OK on success. Back navigation compares the current fields with the snapshot and
 * asks before discarding changes.
 */
package com.norterix.honor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.entity.EAddressMod;
import com.norterix.entity.Session;
import com.norterix.honor.popup.view.AnchorPopup;
import com.norterix.honor.base.BaseUI;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;
import com.norterix.honor.util.ColorUtils;
import com.norterix.net.ApiClient2;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.DialogHelper;
import com.norterix.utils.KeyboardHider;

/**
 * 我的地址编辑界面
 * 
 */
public class UISettlementAddressNewEdit extends BaseUI implements View.OnClickListener, ConfirmDialogBuilder.ConfirmDialogListener {
	/** 此收货人信息的ID */
	private String consigneeId = "";
	/** 地址信息 */
	private EAddressMod address;

	/** 收件人姓名 */
	private EditText consigneeEdit;
	/** 收件人手机号 */
	private EditText mobileEdit;
	/** 街道/楼门牌号 */
	private EditText roadEdit;
	/** 省/市/区 */
	private TextView regionText;
	/** 省/市/区布局 */
	private View regionLayout;
	/** 省/市/区ID */
	private String[] regionIds;
	/** 是否设为默认 */
	private CheckBox defaultCheck;
	/** 标题 */
	private TextView titleText;
	/** 后退按钮 */
	private ImageView backImage, setImage;
	/** 是否为新增收货人 */
	private boolean isNewAddress;
	/** 操作请求类型 */
	private String actionType;
	private TextView saveText;
	private TextView deleteText;
	/** 新增/更新中的"公司地址"或"家庭地址"标记 */
	String consigneeType = "0";
	/**
	 * Selection flag for change detection only, set to "1" by selectCompanyType and "0" by
	 * selectHomeType. It uses a different coding from consigneeType and is never submitted.
	 */
	private String selectedType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initViews must run first, because loadAddress writes into the views it looks up.
		initViews();
		loadAddress();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		KeyboardHider.setup(findViewById(R.id.screen), this);
		deleteText = (TextView) findViewById(R.id.delete_address);
		deleteText.setOnClickListener(this);
		// save
		saveText = (TextView) findViewById(R.id.txtview_set);
		saveText.setText("保存");
		saveText.setTextColor(ColorUtils.getColor(mActivity, R.color.CLR02));
		saveText.setVisibility(View.VISIBLE);
		saveText.setOnClickListener(this);
		
		consigneeEdit = (EditText) findViewById(R.id.edtConsignee_orderaddress_newedit);
		mobileEdit = (EditText) findViewById(R.id.edtMobile_orderaddress_newedit);
		roadEdit = (EditText) findViewById(R.id.edtRoad_orderaddress_newedit);
		regionText = (TextView) findViewById(R.id.setmnt_txt_ring);
		regionLayout = findViewById(R.id.v_layout_ring);
		consigneeType = "0";
		titleText = (TextView) findViewById(R.id.txt_titmain);
		backImage = (ImageView) findViewById(R.id.imgview_back);
		setImage = (ImageView) findViewById(R.id.imgview_set);
		defaultCheck = (CheckBox) findViewById(R.id.cbDefault_orderaddress_newedit);
		regionLayout.setOnClickListener(this);
		setImage.setVisibility(View.GONE);
		backImage.setOnClickListener(this);
		// 公司地址和家庭地址
		findViewById(R.id.btn_setment_compy).setOnClickListener(this);
		findViewById(R.id.btn_setment_home).setOnClickListener(this);
	}
	
	/**
	 * 加载欲编辑的地址信息
	 */
	public void loadAddress() {
		// New mode means the intent carries no "address" extra.
		isNewAddress = getIntent().getSerializableExtra("address") == null;
		if (isNewAddress)// 是否为新添加收货人
		{
			titleText.setText(R.string.title_address_new);
			// actionType becomes the request's action code: "1" for add, "2" for update; delete
			// requests use "3" instead.
			actionType = "1";
			deleteText.setVisibility(View.GONE);
		} else {// 编辑收货人

			// The extra defaults to true, so in edit mode the delete button is hidden only when
			// the caller passes false explicitly.
			if (getIntent().getBooleanExtra("IsNewAddress", true)) {
				deleteText.setVisibility(View.VISIBLE);
			} else {
				deleteText.setVisibility(View.GONE);
			}
			titleText.setText(R.string.title_address_edit);
			actionType = "2";
		}
		// In new mode this blank object stays in place, and it is what the delete dialog receives
		// as its data.
		address = new EAddressMod();
		// 设置地址信息
		if (!isNewAddress) {
			address = (EAddressMod) getIntent().getSerializableExtra("address");
			// 保留此三者地区ID
			regionIds = new String[] { address.getProvinceId(), address.getCityId(), address.getRegionId() };
			// 地址
			regionText.setText(address.getProvince() + "  " + address.getCity() + "  " + address.getRegion());
			// 收货人
			consigneeEdit.setText(address.getConsignee());
			// 电话
			mobileEdit.setText(address.getConsigneeMobile());
			// 详细地址
			roadEdit.setText(address.getConsigneeAddress());
			// ID
			consigneeId = address.getConsigneeId();
			// 是否为默认地址
			defaultCheck.setChecked(address.IsDefault());

			// If the stored code is not "0", "1" or "2", neither selection method runs, and
			// selectedType stays null. Both the snapshot and the later comparison then contain the
			// text "null".
			consigneeType = address.getConsigneeType();
			// A stored type of "0" is rewritten to company ("1"). The early return matters:
			// falling through would run selectCompanyType again and call snapshotState a second
			// time. Because snapshotState appends, the snapshot would then be doubled, and
			// isChanged would report a change even when nothing was edited.
			if ("0".equals(consigneeType)) {
				address.setConsigneeType("1");
				consigneeType = address.getConsigneeType();
				selectCompanyType();
				snapshotState(consigneeEdit.getText().toString(), mobileEdit.getText().toString(), regionText.getText().toString(), roadEdit.getText().toString(), selectedType, defaultCheck.isChecked() ? "1" : "0");
				return;
			}

			if ("1".equals(consigneeType))
				selectCompanyType();

			if ("2".equals(consigneeType))
				selectHomeType();

		} else {
			// 默认选中公司
			address.setConsigneeType("1");
			consigneeType = address.getConsigneeType();
			selectCompanyType();
		}

		// Reached exactly once per loadAddress call on every path that does not return early, so
		// the snapshot holds one copy of the values.
		snapshotState(consigneeEdit.getText().toString(), mobileEdit.getText().toString(), regionText.getText().toString(), roadEdit.getText().toString(), selectedType, defaultCheck.isChecked() ? "1" : "0");

	}

	/**
	 * 选择家庭地址
	 */
	private void selectHomeType() {
		ImageView compyImageView = (ImageView) findViewById(R.id.setmnt_img_compy);
		ImageView homeImageView = (ImageView) findViewById(R.id.setmnt_img_home);
		TextView compyTextView = (TextView) findViewById(R.id.setmnt_txt_compy);
		TextView homeTextView = (TextView) findViewById(R.id.setmnt_txt_home);
		compyImageView.setImageResource(R.mipmap.cart_checkbox_normal);
		homeImageView.setImageResource(R.mipmap.cart_checkbox_checked);
		compyTextView.setTextColor(ColorUtils.getColor(UISettlementAddressNewEdit.this, R.color.ui_color_cancel_txt_4_1_0));
		homeTextView.setTextColor(Color.argb(255, 51, 51, 51));
		selectedType = "0";
	}

	/**
	 * 选择公司地址
	 */
	private void selectCompanyType() {
		ImageView compyImageView = (ImageView) findViewById(R.id.setmnt_img_compy);
		ImageView homeImageView = (ImageView) findViewById(R.id.setmnt_img_home);
		TextView compyTextView = (TextView) findViewById(R.id.setmnt_txt_compy);
		TextView homeTextView = (TextView) findViewById(R.id.setmnt_txt_home);
		compyImageView.setImageResource(R.mipmap.cart_checkbox_checked);
		homeImageView.setImageResource(R.mipmap.cart_checkbox_normal);
		compyTextView.setTextColor(Color.argb(255, 51, 51, 51));
		homeTextView.setTextColor(ColorUtils.getColor(UISettlementAddressNewEdit.this, R.color.ui_color_cancel_txt_4_1_0));
		selectedType = "1";
	}

	/**
	 * 检测输入及合法性
	 * 
	 * @return 输入是否合法
	 */
	private boolean validateInput() {
		// 检测收货人合法性
		if (TextUtils.isEmpty(consigneeEdit.getText().toString().trim())) {
			showShortText("你没有填写收货人");
			return false;
		}
		// 检测手机号合法性
		if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
			showShortText("你没有填写手机号码");
			return false;
		}
		// The length is counted after trim only, so inner spaces count. For example, "138 0000
		// 0000" has 13 characters and is rejected.
		if (mobileEdit.getText().toString().trim().length() != 11) {
			showShortText("手机格式有误，请重新输入");
			return false;
		}
		// 检测是否选择地区
		if (regionIds == null) {
			showShortText("请选择区域");
			new AnchorPopup().setAnchor(regionLayout).show();
			return false;
		}
		// 检测是否填写详细地址
		if (TextUtils.isEmpty(roadEdit.getText().toString().trim())) {
			showShortText("你没有填写详细地址");
			return false;
		}

		if ("0".equals(consigneeType)) {
			showShortText("请选择地址类型(公司或家庭)");
			return false;
		}
		return true;
	}
	
	/**
	 * 执行提交地址
	 */
	private void submit() {
		if (validateInput())
			executeAsyncTask("add");
	}


	@Override
	public void onAsyncTaskStart(String taskName, Object[] params) {
		if (taskName.equals("add")){
			DialogHelper.getInstance().showLoading(this,
					getString(R.string.dialog_uploading));
		}else if (taskName.equals("del")) {
			DialogHelper.getInstance().showLoading(this,
					getString(R.string.dialog_uploading));
		}
	}

	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] params) {
		if (taskName.equals("add")){
			// buildAddress reads the current field values at the moment this background step runs.
			return ApiClient2.send(buildAddress());
		}else if (taskName.equals("del")) {
			return ApiClient2.send(buildDeleteRequest(consigneeId));
		}
		return null;
	}

	@Override
	public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params, Object result) {
		DialogHelper.getInstance().dismiss();
		// For a null or unexpected result, the loading dialog is closed and nothing else is shown.
		if (result == null || !(result instanceof ApiResponse))
			return;
		if (taskName.equals("add")) {
			ApiResponse resp = (ApiResponse)result;
			if (resp.getHead() != null && "1".equals(resp.getHead().getCode())) {
				// This local consigneeId shadows the field; it is the ID the server returned,
				// which is needed for a newly added address.
				final String consigneeId = resp.getBody().optString("ConsigneeId");
				DialogHelper.getInstance().showDialog(UISettlementAddressNewEdit.this,"提示",getString(R.string.dialog_uploading_success), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The extra defaults to true, so the session order is updated only when a
						// caller passes false. For a new address ("1"), the server's ID is used;
						// for an edit, the existing field is used.
						if (!getIntent().getBooleanExtra("IsAddressManager", true)) {
							EAddressMod eAddressMod = new EAddressMod();
							if ("1".equals(actionType)) {
								eAddressMod.setConsigneeId(consigneeId);
							} else {
								eAddressMod.setConsigneeId(UISettlementAddressNewEdit.this.consigneeId);
							}
							// The order info is changed only if one exists. The reload flag "1" is
							// set together with the new consignee.
							if (Session.getInstance().getOrderInfo() != null ) {
								Session.getInstance().getOrderInfo().setConsigneeInfo(eAddressMod);
								Session.getInstance().getOrderInfo().setIsReloadAddress("1");
							}
						}
						setResult(RESULT_OK);
						UISettlementAddressNewEdit.this.finish();
					}
				},false);
			} else if (resp.getHead() != null) {
				showShortText(resp.getHead().getMessage());
			} else {
				showShortText(R.string.dialog_uploading_failed);
			}
		}
		// Unlike the add branch, a failed delete always shows the generic failure text, even when
		// the response head has a message.
		if (taskName.equals("del")) {
			ApiResponse resp = (ApiResponse) result;
			if (resp.getHead() != null && "1".equals(resp.getHead().getCode())) {
				DialogHelper.getInstance().showAlert(this,
						getString(R.string.dialog_tips),
						getString(R.string.dialog_del_success),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								setResult(RESULT_OK);
								finish();
							}
						});
			} else {
				showShortText(R.string.dialog_del_failed);
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		setContentView(R.layout.settlement_address_new_edit);
		return 0;
	}

	/**
	 * 创建地址对象以提交
	 * @return 待提交的地址对象
	 */
	public EAddressMod buildAddress() {
		EAddressMod address = new EAddressMod();
		address.setAction(actionType);
		address.setConsigneeMobile(mobileEdit.getText().toString().trim());// 电话
		address.setConsigneeAddress(roadEdit.getText().toString().trim());// 详细地址
		address.setConsigneeId(consigneeId);// 收货人ID
		address.setConsignee(consigneeEdit.getText().toString().trim());// 收货人名称
		// This assumes regionIds has at least three entries, in province, city, district order.
		// validateInput checks only that the array is not null.
		address.setProvinceId(regionIds[0]);// 省ID
		address.setCityId(regionIds[1]);// 城市ID
		address.setRegionId(regionIds[2]);// 区域ID
		address.setDefault(defaultCheck.isChecked());// 是否设为默认
		// The submitted type comes from consigneeType, not from selectedType.
		address.setConsigneeType(consigneeType);
		return address;
	}

	/**
	 * 构建删除地址请求对象， 设定删除动作类型，以及当前收货人ID 构建完成后，即可传递到网络接口执行删除操作
	 * 
	 * @param consigneeId
	 *            收货人ID
	 * @return 删除请求对象
	 */
	public EAddressMod buildDeleteRequest(String consigneeId) {
		EAddressMod mod = new EAddressMod();
		mod.setAction("3");
		mod.setConsigneeId(consigneeId);

		return mod;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back with changes asks for confirmation; without changes it finishes directly. Every
		// key, including back, returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChanged(consigneeEdit.getText().toString(), mobileEdit.getText().toString(), regionText.getText().toString(), roadEdit.getText().toString(), selectedType, defaultCheck.isChecked() ? "1" : "0")) {
				confirmExit();
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgview_back:// 返回
			if (isChanged(consigneeEdit.getText().toString(), mobileEdit.getText().toString(), regionText.getText().toString(), roadEdit.getText().toString(), selectedType, defaultCheck.isChecked() ? "1" : "0")) {
				confirmExit();
			} else {
				finish();
			}
			break;

		case R.id.txtview_set:// 保存
			// Spaces are removed before the 5 to 60 character check. For example, "12 Main"
			// becomes "12Main" (6 characters) and passes, while "A B C" becomes "ABC" (3) and
			// fails. This check runs before validateInput, so an empty road shows this message
			// rather than the one for a missing detail.
			String roadStr = roadEdit.getText().toString();
			roadStr = roadStr.replace(" ","");
			if (roadStr.length() < 5 || roadStr.length() > 60) {
				showLongText("详细地址至少5个字，最多不能超过60个字");
				return;
			}
			submit();
			break;

		case R.id.v_layout_ring:// 地址选择
			Intent intent = new Intent(getApplicationContext(), UILocationSelector.class);
			// The current IDs are passed so the selector can preselect them; 257 is the request
			// code checked in onActivityResult.
			if (regionIds != null) {
				intent.putExtra("SELECTED_LOCATION", regionIds);
			}
			startActivityForResult(intent, 257);
			break;
		case R.id.btn_setment_compy:// 公司地址
			// Each button sets the submitted code and the display flag together: company gives
			// "1"/"1", home gives "2"/"0".
			consigneeType = "1";
			selectCompanyType();
			break;
		case R.id.btn_setment_home:// 家庭地址
			consigneeType = "2";
			selectHomeType();
			break;
		case R.id.delete_address:
			// The dialog gets the address object as its data, but onConfirm ignores it and deletes
			// by the consigneeId field.
			new ConfirmDialogBuilder(this)
					.setData(this.address)
					.setConfirmText(getString(R.string.all_button_ok))
					.setCancelText(getString(R.string.all_button_cancel))
					.setTitle(getString(R.string.all_hint))
					.setMessage(getString(R.string.address_list_deletewarning))
					.setType(5)
					.setListener(this).create().show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBindView(View view, Object data) {

	}

	@Override
	public void onConfirm(Object data) {
		// In edit mode consigneeId comes from the loaded address; in new mode it is still the
		// initial empty string.
		executeAsyncTask("del");
	}

	@Override
	public void onCancel(Object data) {

	}

	@Override
	public void onClose(Object data) {

	}

	@Override
	public void onDismiss(Object data) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results from the region selector are handled. In that case data is
		// expected to be non-null and to carry both extras.
		if ((resultCode == RESULT_OK) && (requestCode == 257)) {
			// 地址选择结束
			// 取出所选择的地址名
			String selectedNames = data.getStringExtra("SELECTED_LOCATION_NAMES");
			// 往视图中填入值
			regionText.setText(selectedNames);
			// 取出并保存所选择的ID
			regionIds = data.getStringArrayExtra("SELECTED_LOCATION");
		}
	}

	/**
	 * 快照数据状态
	 *
	 * @param values 需记录的输入值
	 */
	private void snapshotState(String... values) {
		// Values are appended to originalState without clearing it first, so it must be called
		// only once per screen load.
		for (String value : values) {
			originalState += value;
		}
	}

	/**
	 * 判断状态是否有改变
	 *
	 * @param values 当前的输入值
	 * @return 是否有改变
	 */
	private boolean isChanged(String... values) {
		// currentState is rebuilt from empty on each call. Values are joined without separators,
		// so text shifted between adjacent fields reads as unchanged. For example, name "AB" with
		// mobile "C" matches name "A" with mobile "BC", since both give "ABC".
		currentState = "";
		for (String value : values) {
			currentState += value;
		}
		return !originalState.equals(currentState);
	}

	/**
	 * Both strings start empty. originalState is filled once by snapshotState; currentState is
	 * overwritten by every isChanged call.
	 */
	private String originalState = "";
	private String currentState = "";

	/**
	 * Confirming leaves without saving; cancelling keeps the screen open with the edits intact.
	 */
	private void confirmExit() {
		new ConfirmDialogBuilder(mActivity)
				.setMessage("信息未保存，确定离开？")
				.setConfirmText("确定")
				.setCancelText("取消")
				.setTitle("提示")
				.setType(5)
				.setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
					@Override
					public void onBindView(View view, Object data) {

					}

					@Override
					public void onConfirm(Object data) {
						finish();
					}

					@Override
					public void onCancel(Object data) {

					}

					@Override
					public void onClose(Object data) {

					}

					@Override
					public void onDismiss(Object data) {

					}
				})
				.create().show();
	}
}
