/*
 * Runs a bottom navigation bar whose slots are indexed 0, 1, 3 and 4, each with an image and
 * label, plus a cart badge and an account indicator. Inflation starts a background fetch of icon
 * settings, binds the views, and applies any icon set cached in SharedPreferences. A fetched set
 * can replace the colours, icons and background. Two rendering paths share selectedIndex. While
 * mIsInitIcons is true, slots use the fetched icon URLs. Otherwise they use the drawable ids
 * stored as view tags in initViews. Clicks are passed on to a ButtonClickListener by slot index.
 */
package com.norterix.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.yglibary.base.AsyncTaskListener;
import com.yglibary.base.AsyncTaskManager;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Session;
import com.norterix.entity.model.BottomIcons;
import com.norterix.entity.model.EPlus;
import com.norterix.honor.R;
import com.norterix.honor.util.ColorUtils;
import com.norterix.net.ApiClient2;
import com.norterix.utils.CartManager;
import com.norterix.utils.Logger;

public class CstBottomBar extends LinearLayout implements OnClickListener,
		AsyncTaskListener {
	/**
	 * Receives the slot index from onClick. It is called there without a null check.
	 */
	private ButtonClickListener listener;// 按鈕的點擊事件
	private LinearLayout layoutHome;
	private LinearLayout layoutCategory;
	private LinearLayout layoutCart;
	private LinearLayout layoutAccount;
	private SimpleDraweeView imgHome;
	private SimpleDraweeView imgCategory;
	private SimpleDraweeView imgIndex2;
	private SimpleDraweeView imgCart;
	private SimpleDraweeView imgAccount;
	private TextView tvHome;
	private TextView tvCategory;
	private TextView tvIndex2;
	private TextView tvCart;
	private TextView tvAccount;
	/**
	 * Badge over the cart slot. setCartCount hides it when given an empty string.
	 */
	private TextView cartCountText;// 購物車的禮品number
	/**
	 * Slot currently highlighted. Both switching paths treat it as the previous slot, un-highlight
	 * it, then overwrite it.
	 */
	private int selectedIndex = 0;// 初始為Home超市頁面
	private AsyncTaskManager taskManager;
	private BottomIcons mBottomIcons;
	/**
	 * True while a five-entry icon list is in use. It routes selection changes to the URL path and
	 * guards the posted applyIcons.
	 */
	private boolean mIsInitIcons = false;
	private View mBottomBarView;
	private SimpleDraweeView mBackGroundImg;
	private View mImgCart;
	/**
	 * Field initialisers run after the LinearLayout constructor returns, so getContext() is
	 * already usable here. Both colours may be replaced by applyIconColors.
	 */
	private int mDefaultTextColor = ColorUtils.getColor(getContext().getResources(), R.color.base_gray);
	private int mSelectedTextColor = ColorUtils.getColor(getContext().getResources(), R.color.v4_base_blue);

	public CstBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CstBottomBar(Context context) {
		super(context);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only starts the icon fetch. Its result arrives later in onAsyncTaskEnd.
		getTaskName();
		initViews();
		setCartCount(CartManager.getInstance().getCartBadgeText());
	}

	/**
	 * 獲取當前的選擇的按鈕對象index
	 * 
	 * @return
	 */
	public int getCurrentSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * 添加按鈕的點擊事件
	 * 
	 * @param listener
	 */
	public void setOnButtonClickListener(ButtonClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 購物車Number的顯示
	 * 
	 * @param count
	 */
	public void setCartCount(String count) {
		// An empty string hides the badge, and any other text, e.g. "3", shows it as is. A null
		// count throws here.
		if (count.equals("")) {
			cartCountText.setVisibility(View.GONE);
		} else {
			cartCountText.setVisibility(View.VISIBLE);
			cartCountText.setText(count);
		}
	}

	/**
	 * 設置底部導航的顯示
	 * 
	 * @param index
	 */
	public void setSelectIndexStatePro(int index) {

		// Picks the rendering path that matches what initViews or onAsyncTaskEnd last applied.
		if (mIsInitIcons){
			//底部icon加载之后
			switchIconSelection(index);
		}else {
			//底部icon没加载之前
			setSelectIndexState(index);
		}
	}

	/**
	 * 設置底部Nomal狀態
	 */
	private void setNormalState(int Num) {
		// Puts one slot back to its grey drawable tag and default text colour. Index 2 and unknown
		// values do nothing here.
		switch (Num) {
		case 0: // 開啟nm狀態的home
			imgHome.setImageResource((Integer) imgHome.getTag(R.id.KEY_BACKGROUND_NM));
			tvHome.setTextColor(mDefaultTextColor);
			break;
		case 1: // 開啟nm狀態的Category

			imgCategory.setImageResource((Integer) imgCategory.getTag(R.id.KEY_BACKGROUND_NM));
			tvCategory.setTextColor(mDefaultTextColor);
			break;
		case 3: // 開啟nm狀態的cart

			imgCart.setImageResource((Integer) imgCart.getTag(R.id.KEY_BACKGROUND_NM));
			tvCart.setTextColor(mDefaultTextColor);
			break;
		case 4: // 開啟nm狀態的account

			imgAccount.setImageResource(((Integer) imgAccount
					.getTag(R.id.KEY_BACKGROUND_NM)));
			tvAccount.setTextColor(mDefaultTextColor);
			break;
		default:
			break;
		}
	}

	/**
	 * 設置底部選中狀態
	 * 
	 * @param Num
	 */
	private void setSelectedState(int Num) {
		// Counterpart of setNormalState: the selected drawable tag and selected text colour for
		// one slot.
		switch (Num) {
			case 0: // 開啟dw狀態的home

				imgHome.setImageResource((Integer) imgHome.getTag(R.id.KEY_BACKGROUND_DW));
				tvHome.setTextColor(mSelectedTextColor);
				break;
			case 1: // 開啟dw狀態的Category

				imgCategory.setImageResource((Integer) imgCategory.getTag(R.id.KEY_BACKGROUND_DW));
				tvCategory.setTextColor(mSelectedTextColor);
				break;
			case 2: // 開啟dw狀態的index2

				imgIndex2.setImageResource((Integer) imgIndex2.getTag(R.id.KEY_BACKGROUND_DW));
				tvIndex2.setTextColor(mSelectedTextColor);
				break;
			case 3: // 開啟dw狀態的cart
				imgCart.setImageResource((Integer) imgCart.getTag(R.id.KEY_BACKGROUND_DW));
				tvCart.setTextColor(mSelectedTextColor);
				break;
			case 4: // 開啟dw狀態的account

				imgAccount.setImageResource((Integer) imgAccount
						.getTag(R.id.KEY_BACKGROUND_DW));
				tvAccount.setTextColor(mSelectedTextColor);

				break;
			default:
				break;
		}

	}

	/**
	 * Drawable path: greys the old selectedIndex, highlights index, then stores it. Example: from
	 * 0 to 3, Home turns grey, Cart turns selected, and selectedIndex becomes 3. The tags it casts
	 * are set in initViews, so this must not run before initViews.
	 */
	private void setSelectIndexState(int index) {
		switch (selectedIndex) {
		case 0: // 開啟nm狀態的home

			imgHome.setImageResource((Integer) imgHome.getTag(R.id.KEY_BACKGROUND_NM));
			tvHome.setTextColor(mDefaultTextColor);
			break;
		case 1: // 開啟nm狀態的Category

			imgCategory.setImageResource((Integer) imgCategory.getTag(R.id.KEY_BACKGROUND_NM));
			tvCategory.setTextColor(mDefaultTextColor);
			break;
		case 2: // 開啟nm狀態的index2

			imgIndex2.setImageResource((Integer) imgIndex2.getTag(R.id.KEY_BACKGROUND_NM));
			tvIndex2.setTextColor(mDefaultTextColor);
			break;
		case 3: // 開啟nm狀態的cart

			imgCart.setImageResource((Integer) imgCart.getTag(R.id.KEY_BACKGROUND_NM));
			tvCart.setTextColor(mDefaultTextColor);
			break;
		case 4: // 開啟nm狀態的account

			imgAccount.setImageResource(((Integer) imgAccount
					.getTag(R.id.KEY_BACKGROUND_NM)));
			tvAccount.setTextColor(mDefaultTextColor);
			break;
		default:
			break;
		}

		switch (index) {
		case 0: // 開啟dw狀態的home

			imgHome.setImageResource((Integer) imgHome.getTag(R.id.KEY_BACKGROUND_DW));
			tvHome.setTextColor(mSelectedTextColor);
			break;
		case 1: // 開啟dw狀態的Category

			imgCategory.setImageResource((Integer) imgCategory.getTag(R.id.KEY_BACKGROUND_DW));
			tvCategory.setTextColor(mSelectedTextColor);
			break;
		case 2: // 開啟dw狀態的index2

			imgIndex2.setImageResource((Integer) imgIndex2.getTag(R.id.KEY_BACKGROUND_DW));
			tvIndex2.setTextColor(mSelectedTextColor);
			break;
		case 3: // 開啟dw狀態的cart
			imgCart.setImageResource((Integer) imgCart.getTag(R.id.KEY_BACKGROUND_DW));
			tvCart.setTextColor(mSelectedTextColor);
			break;

		case 4: // 開啟dw狀態的account

			imgAccount.setImageResource((Integer) imgAccount
					.getTag(R.id.KEY_BACKGROUND_DW));
			tvAccount.setTextColor(mSelectedTextColor);
			break;
		default:
			break;
		}
		selectedIndex = index ;
	}

	private void initViews() {
		mBottomBarView = findViewById(R.id.home_bottom_bar_linear);
		mBackGroundImg = (SimpleDraweeView) findViewById(R.id.home_bottom_bar_linear_img);
		//底部字体view
		tvHome = (TextView) findViewById(R.id.bottom_bar_tv1);
		tvCategory = (TextView) findViewById(R.id.bottom_bar_tv2);

		// 购物车的View的设定位置
		tvCart = (TextView) findViewById(R.id.bottom_bar_tv4);

		tvAccount = (TextView) findViewById(R.id.bottom_bar_tv5);
		//底部内容view
		layoutHome = (LinearLayout) findViewById(R.id.bottom_bar_linear1);
		layoutCategory = (LinearLayout) findViewById(R.id.bottom_bar_linear2);
		layoutCart = (LinearLayout) findViewById(R.id.bottom_bar_linear4);
		layoutAccount = (LinearLayout) findViewById(R.id.bottom_bar_linear5);

		// Home的图片
		imgHome = (SimpleDraweeView) findViewById(R.id.img1Home_bottom_bar);
		layoutHome.setOnClickListener(this);
		// Each slot layout carries its index under KEY_INDEX for onClick. Each image carries its
		// grey and selected drawable ids for the drawable path.
		layoutHome.setTag(R.id.KEY_INDEX, 0);
		imgHome.setTag(R.id.KEY_BACKGROUND_NM, R.drawable.v4_home_gray);
		imgHome.setTag(R.id.KEY_BACKGROUND_DW, R.drawable.v4_home);

		// 分類的图片

		imgCategory = (SimpleDraweeView) findViewById(R.id.img2Category_bottom_bar);
		layoutCategory.setOnClickListener(this);
		layoutCategory.setTag(R.id.KEY_INDEX, 1);
		imgCategory.setTag(R.id.KEY_BACKGROUND_NM, R.drawable.v4_cate_gray);
		imgCategory.setTag(R.id.KEY_BACKGROUND_DW, R.drawable.v4_cate);
		// 购物车的图标
		imgCart = (SimpleDraweeView) findViewById(R.id.imageivew_cart);
		mImgCart = findViewById(R.id.img5Cart_bottom_bar);
		layoutCart.setOnClickListener(this);
		// The cart slot is index 3. No layout is tagged 2, so indices jump from 1 to 3.
		layoutCart.setTag(R.id.KEY_INDEX, 3);
		imgCart.setTag(R.id.KEY_BACKGROUND_NM, R.drawable.v4_cart_gray);
		imgCart.setTag(R.id.KEY_BACKGROUND_DW, R.drawable.v4_cart);

		cartCountText = (TextView) findViewById(R.id.txt5CartNum_bottom_bar);

		// 账户的图标
		imgAccount = (SimpleDraweeView) findViewById(R.id.img6Account_bottom_bar);

		layoutAccount.setOnClickListener(this);
		layoutAccount.setTag(R.id.KEY_INDEX, 4);

		imgAccount.setTag(R.id.KEY_BACKGROUND_NM, R.drawable.v4_usercenter_gray);
		imgAccount.setTag(R.id.KEY_BACKGROUND_DW, R.drawable.v4_usercenter);

		// Cart items are restored before the badge text is read, so the badge reflects stored
		// items.
		CartManager.getInstance().restoreCommodities();
		setCartCount(CartManager.getInstance().getCartBadgeText());
		mBottomIcons = getIconInfo();
		// Exactly five entries are required because applyIcons and switchIconSelection read
		// positions 0 to 4 directly.
		if (mBottomIcons != null && mBottomIcons.getIcons() != null && mBottomIcons.getIcons().size() == 5){
			mIsInitIcons = true;
			applyIconColors(mBottomIcons);
			// Applied once the bar is laid out: an icon without a name takes its slot's height
			post(new Runnable() {
				@Override
				public void run() {
					// The flag is checked again because a fetch result may have cleared it between
					// posting and running.
					if (mIsInitIcons) {
						applyIcons();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		// The tag was stored as an Integer. It is turned to text and parsed back to choose the
		// case. Slot 2 also sends a tracking event before forwarding.
		switch (Integer.valueOf(v.getTag(R.id.KEY_INDEX).toString())) {
		case 0:
			listener.onIndexClick(0);
			break;
		case 1:
			listener.onIndexClick(1);
			break;
		case 2:
			{
				EPlus mEplus = new EPlus();
		        mEplus.setYgm_action_page("ygm.bottombar").setYgm_action_code("ygm.bottombar.click");
		        EPlusTracker.track(mEplus);
			}
			listener.onIndexClick(2);
			break;
		case 3:
			listener.onIndexClick(3);
			break;
		case 4:
			listener.onIndexClick(4);
			break;
		case 5:
			listener.onIndexClick(5);
			break;
		default:
			break;
		}
	}

	public interface ButtonClickListener {
		public void onIndexClick(int index);
	}

	public AsyncTaskManager getTaskManager() {
		// Created lazily with this bar as its listener, so all task callbacks come back to the
		// methods below.
		if (taskManager == null)
			taskManager = new AsyncTaskManager(this);
		return taskManager;
	}

	@Override
	public void onAsyncTaskStart(String taskName, Object[] args) {

	}

	@Override
	public void onAsyncTaskError(String resultCode, String taskName, Exception ex) {

	}

	@Override
	public void onAsyncTaskCancelled(String taskName) {

	}

	/**
	 * First pass: each of slots 0, 1, 3 and 4 with a non-empty active URL gets its inactive URL
	 * and default colour. Otherwise it falls back to its grey drawable. A slot with no name hides
	 * its label and sizes the image to a square of the slot's height. That is why this runs after
	 * layout. Second pass: only selectedIndex is switched to its active image. Example: with
	 * selectedIndex 3, Cart ends on its active URL and the rest stay inactive.
	 */
	private void applyIcons(){
		for (int i = 0; i < 5  ; i++) {
			switch (i){
				case 0:
					if (!mBottomIcons.getIcons().get(0).getActiveIconUrl().equals("")){
						imgHome.setImageURI(Uri.parse(mBottomIcons.getIcons().get(0).getUnActiveIconUrl()));
						tvHome.setTextColor(mDefaultTextColor);
						if (mBottomIcons.getIcons().get(i).getIconName() != null && !mBottomIcons.getIcons().get(i).getIconName().equals("")){
							tvHome.setText(mBottomIcons.getIcons().get(i).getIconName());
						}else {
							//文字隐藏
							tvHome.setVisibility(View.GONE);
							ViewGroup.LayoutParams params = imgHome.getLayoutParams();
							params.height = layoutHome.getHeight();
							params.width = layoutHome.getHeight();
							imgHome.setLayoutParams(params);
						}
					}else {
						setNormalState(i);
					}

					break;
				case 1:
					if (!mBottomIcons.getIcons().get(1).getActiveIconUrl().equals("")){
						imgCategory.setImageURI(Uri.parse(mBottomIcons.getIcons().get(1).getUnActiveIconUrl()));
						tvCategory.setTextColor(mDefaultTextColor);
						if (mBottomIcons.getIcons().get(i).getIconName() != null && !mBottomIcons.getIcons().get(i).getIconName().equals("")){
							tvCategory.setText(mBottomIcons.getIcons().get(i).getIconName());
						}else {
							//文字隐藏
							tvCategory.setVisibility(View.GONE);
							ViewGroup.LayoutParams params = imgCategory.getLayoutParams();
							params.height = layoutCategory.getHeight();
							params.width = layoutCategory.getHeight();
							imgCategory.setLayoutParams(params);
						}
					}else {
						setNormalState(i);
					}
					break;
				case 3:
					if (!mBottomIcons.getIcons().get(3).getActiveIconUrl().equals("")){
						tvCart.setTextColor(mDefaultTextColor);
						imgCart.setImageURI(Uri.parse(mBottomIcons.getIcons().get(3).getUnActiveIconUrl()));
						if (mBottomIcons.getIcons().get(i).getIconName() != null && !mBottomIcons.getIcons().get(i).getIconName().equals("")){
							tvCart.setText(mBottomIcons.getIcons().get(i).getIconName());
						}else {
							//文字隐藏
							tvCart.setVisibility(View.GONE);
							ViewGroup.LayoutParams params = imgCart.getLayoutParams();
							params.height = layoutCart.getHeight();
							params.width = layoutCart.getHeight();
							imgCart.setLayoutParams(params);
						}
					}else {
						setNormalState(i);
					}
					break;
				case 4:
					if (!mBottomIcons.getIcons().get(4).getActiveIconUrl().equals("")){
						imgAccount.setImageURI(Uri.parse(mBottomIcons.getIcons().get(4).getUnActiveIconUrl()));
						tvAccount.setTextColor(mDefaultTextColor);
						if (mBottomIcons.getIcons().get(i).getIconName() != null && !mBottomIcons.getIcons().get(i).getIconName().equals("")){
							tvAccount.setText(mBottomIcons.getIcons().get(i).getIconName());
						}else {
							//文字隐藏
							tvAccount.setVisibility(View.GONE);
							ViewGroup.LayoutParams params = imgAccount.getLayoutParams();
							params.height = layoutAccount.getHeight();
							params.width = layoutAccount.getHeight();
							imgAccount.setLayoutParams(params);
						}
					}else {
						setNormalState(i);
					}
					break;
			}
		}
		// No case for 2, so a selectedIndex of 2 leaves every slot in its inactive state.
		switch (selectedIndex){
			case 0:
				if (!mBottomIcons.getIcons().get(0).getActiveIconUrl().equals("")){
					imgHome.setImageURI(Uri.parse(mBottomIcons.getIcons().get(0).getActiveIconUrl()));
					tvHome.setTextColor(mSelectedTextColor);
				}else {
					setSelectedState(selectedIndex);
				}
				break;
			case 1:
				if (!mBottomIcons.getIcons().get(1).getActiveIconUrl().equals("")){
					imgCategory.setImageURI(Uri.parse(mBottomIcons.getIcons().get(1).getActiveIconUrl()));
					tvCategory.setTextColor(mSelectedTextColor);
				}else {
					setSelectedState(selectedIndex);
				}
				break;
			case 3:
				if (!mBottomIcons.getIcons().get(3).getActiveIconUrl().equals("")){
					imgCart.setImageURI(Uri.parse(mBottomIcons.getIcons().get(3).getActiveIconUrl()));
					tvCart.setTextColor(mSelectedTextColor);
				}else {
					setSelectedState(selectedIndex);
				}
				break;
			case 4:
				if (!mBottomIcons.getIcons().get(4).getActiveIconUrl().equals("")){
					imgAccount.setImageURI(Uri.parse(mBottomIcons.getIcons().get(4).getActiveIconUrl()));
					tvAccount.setTextColor(mSelectedTextColor);
				}else {
					setSelectedState(selectedIndex);
				}
				break;
		}
	}

	/**
	 * URL path: returns early when the index is unchanged. Otherwise it highlights the new slot,
	 * then un-highlights the old one, then stores the new index. Each slot uses its URL when its
	 * active URL is non-empty and its drawable tag otherwise. Example: from 0 to 4, Account gets
	 * its active URL, Home gets its inactive URL, and selectedIndex becomes 4.
	 */
	private void switchIconSelection(int newIndex){
		//Icon初始化，网络icon初始化
		if (mIsInitIcons){
			if (newIndex == selectedIndex){
				//选中底部和之前选中icon一样
				return;
			}else {
				//没选中则操作、icon文字颜色和图标
				switch (newIndex){
					case 0:
						if (!mBottomIcons.getIcons().get(0).getActiveIconUrl().equals("")){
							imgHome.setImageURI(Uri.parse(mBottomIcons.getIcons().get(0).getActiveIconUrl()));
							tvHome.setTextColor(mSelectedTextColor);
						}else {
							setSelectedState(newIndex);
						}
						break;
					case 1:
						if (!mBottomIcons.getIcons().get(1).getActiveIconUrl().equals("")){
							tvCategory.setTextColor(mSelectedTextColor);
							imgCategory.setImageURI(Uri.parse(mBottomIcons.getIcons().get(1).getActiveIconUrl()));
						}else {
							setSelectedState(newIndex);
						}
						break;
					case 3:
						if (!mBottomIcons.getIcons().get(3).getActiveIconUrl().equals("")){
							tvCart.setTextColor(mSelectedTextColor);
							imgCart.setImageURI(Uri.parse(mBottomIcons.getIcons().get(3).getActiveIconUrl()));
						}else {
							setSelectedState(newIndex);
						}
						break;
					case 4:
						if (!mBottomIcons.getIcons().get(4).getActiveIconUrl().equals("")){
							tvAccount.setTextColor(mSelectedTextColor);
							imgAccount.setImageURI(Uri.parse(mBottomIcons.getIcons().get(4).getActiveIconUrl()));
						}else {
							setSelectedState(newIndex);
						}
						break;
				}
				switch (selectedIndex){
					case 0:
						if (!mBottomIcons.getIcons().get(0).getActiveIconUrl().equals("")){
							imgHome.setImageURI(Uri.parse(mBottomIcons.getIcons().get(0).getUnActiveIconUrl()));
							tvHome.setTextColor(mDefaultTextColor);
						}else {
							setNormalState(selectedIndex);
						}

						break;
					case 1:
						if (!mBottomIcons.getIcons().get(1).getActiveIconUrl().equals("")){
							imgCategory.setImageURI(Uri.parse(mBottomIcons.getIcons().get(1).getUnActiveIconUrl()));
							tvCategory.setTextColor(mDefaultTextColor);
						}else {
							setNormalState(selectedIndex);
						}
						break;
					case 3:
						if (!mBottomIcons.getIcons().get(3).getActiveIconUrl().equals("")){
							imgCart.setImageURI(Uri.parse(mBottomIcons.getIcons().get(3).getUnActiveIconUrl()));
							tvCart.setTextColor(mDefaultTextColor);
						}else {
							setNormalState(selectedIndex);
						}
						break;
					case 4:
						if (!mBottomIcons.getIcons().get(4).getActiveIconUrl().equals("")){
							imgAccount.setImageURI(Uri.parse(mBottomIcons.getIcons().get(4).getUnActiveIconUrl()));
							tvAccount.setTextColor(mDefaultTextColor);
						}else {
							setNormalState(selectedIndex);
						}
						break;
				}
				selectedIndex = newIndex;
			}
		}
	}

	/**
	 * Starts the fetch and returns whatever execute returns. onFinishInflate and refreshIcon
	 * ignore that value.
	 */
	public String getTaskName() {
		return getTaskManager().execute();
	}

	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] args) {
		// Background step of the task started by getTaskName. Its return value arrives as data in
		// onAsyncTaskEnd.
		return ApiClient2.getBottomIcons();
	}

	@Override
	public void onAsyncTaskEnd(String resultCode, String taskName, Object[] args, Object data) {
		// Null data is ignored. The background is applied on every result, but icons are reapplied
		// only when the fetched JSON differs from the cached copy, since initViews already applies
		// the cached one.
		if (data != null){
			try {
				// A failed cast, or any error while applying, is printed by the catch below and
				// leaves the bar as it was from that point.
				mBottomIcons = (BottomIcons) data;
				applyFootBackground();
				// The comparison is done on Gson JSON text. An unchanged result therefore skips
				// both the save and the re-render.
				if (!isIconCached(mBottomIcons)) {
					saveIconCache(mBottomIcons);
					if (mBottomIcons.getIcons() != null && mBottomIcons.getIcons().size() == 5){
						mIsInitIcons = true;
						applyIconColors(mBottomIcons);
						applyIcons();
					}else {
						// Switching goes back to the tagged drawables: the new list can't be indexed 0 to 4
						mIsInitIcons = false;
						//文字颜色
						setSelectIndexState(selectedIndex);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}


		}
	}

	/**
	 * 比较数据是否一样
	 * @param bottomIcons
	 * @return
     */
	private boolean isIconCached(BottomIcons bottomIcons){
		// Returns false when nothing is stored, so the first successful fetch is always saved and
		// applied. Otherwise it returns true only when the new JSON equals the stored string
		// exactly.
		SharedPreferences icon_info = getContext().getSharedPreferences(
				"icon_info", Context.MODE_PRIVATE);
		String icon_json = icon_info.getString("icon_json", "");
		if (TextUtils.isEmpty(icon_json))
			return false;
		String bottomIconsJsonF = new Gson().toJson(bottomIcons);
		if (TextUtils.equals(bottomIconsJsonF ,icon_json))
			return true;
		return false;
	}
	/**
	 * 保存底部各个按钮数据
	 */
	private void saveIconCache(BottomIcons bottomIcons) {
		SharedPreferences icon_info = getContext().getSharedPreferences(
				"icon_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = icon_info.edit();
		String bottomIconsJson = new Gson()
				.toJson(bottomIcons);
		edit.putString("icon_json", bottomIconsJson);
		// apply writes to disk asynchronously. The in-memory preferences already return the new
		// JSON to the next read.
		edit.apply();
	}

	/**
	 * 获取数据
	 */
	private BottomIcons getIconInfo() {
		// Returns null when nothing was ever saved. Otherwise it rebuilds the icon set from the
		// JSON written by saveIconCache.
		SharedPreferences sp = getContext().getSharedPreferences(
				"icon_info", Context.MODE_PRIVATE);
		String icon_json = sp.getString("icon_json", "");
		if (TextUtils.isEmpty(icon_json))
			return null;
		BottomIcons bottomIcons = new Gson().fromJson(icon_json,
				BottomIcons.class);
		return bottomIcons;
	}

	/**
	 * 设置底部字体颜色
	 * @param bottomIcons
     */
	private void applyIconColors(BottomIcons bottomIcons){
		try{
			// Both colours are parsed together. If either string is missing or malformed, both are
			// reset. The selected fallback is v4_base_green, while the field initialiser uses
			// v4_base_blue.
			mDefaultTextColor = Color.parseColor(bottomIcons.getDefaultTextColour());
			mSelectedTextColor = Color.parseColor(bottomIcons.getSelectedTextColour());
		}catch (Exception e){
			e.printStackTrace();
			mDefaultTextColor = ColorUtils
							.getColor(getContext().getResources(), R.color.base_gray);
			mSelectedTextColor = ColorUtils
							.getColor(getContext().getResources(), R.color.v4_base_green);
		}
	}

	/**
	 * 账户是否有小红点
	 * @param isShow
	 */
	public void setAccountIndicator(boolean isShow) {
		// Looks the indicator up on each call rather than keeping a field for it.
		findViewById(R.id.account_indicate).setVisibility(isShow ? VISIBLE : GONE);
	}

	public void refreshIcon() {
		Logger.debug("CstBottomBar", "refreshIcon");
		// Flags the category page for refresh in the session, then refetches. The bar only
		// re-renders if the result differs from the cache.
		Session.getInstance().setCategoryNeedRefresh(true);
		getTaskName();
	}

	/**
	 * A non-empty background image URL shows the image. Otherwise the image is hidden and the
	 * colour, if given, is applied. A malformed colour is printed and leaves the previous
	 * background.
	 */
	private void applyFootBackground(){
		if (mBottomIcons != null){
			if (mBottomIcons.getFootBackGroundImgs() != null && !TextUtils.isEmpty(mBottomIcons.getFootBackGroundImgs().getBackGroundImg())){
				mBackGroundImg.setVisibility(VISIBLE);
				mBackGroundImg.setImageURI(mBottomIcons.getFootBackGroundImgs().getBackGroundImg());
			}else {
				mBackGroundImg.setVisibility(GONE);
				if (!TextUtils.isEmpty(mBottomIcons.getFootBackGroundColour()))
					try {
						mBottomBarView.setBackgroundColor(Color.parseColor(mBottomIcons.getFootBackGroundColour()));
					}catch (Exception e){
						e.printStackTrace();
					}
			}
		}
	}
}
