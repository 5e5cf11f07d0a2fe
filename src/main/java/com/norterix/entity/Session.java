package com.norterix.entity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DataSetObservable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taobao.weex.WXSDKEngine;
import com.norterix.Ebox.entity.EboxCommodityTeamEntity;
import com.norterix.entity.model.ECart;
import com.norterix.entity.model.EGood;
import com.norterix.entity.model.EOrderInfo;
import com.norterix.entity.model.EProduct;
import com.norterix.honor.R;
import com.norterix.net.ApiClient;
import com.norterix.update.VersionInfo;
import com.norterix.utils.TokenStore;
import com.norterix.weexapp.module.NorterixEventModule;
import com.norterix.weexapp.module.UtiGoodOPModule;
import com.norterix.weexapp.module.UtiHttpModule;
import com.norterix.weexapp.module.UtiOrderOPModule;
import com.norterix.weexapp.module.UtiSuperLinkModule;
import com.yglibary.util.StringCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The application and the state the screens share: the server, the signed-in user, the device,
 * the city, the cart and the order being settled. At start it takes back the user, token and
 * city that earlier runs stored in the preferences.
 */
public class Session extends Application {
	private static Session instance;
	// 已展示过的广告，弹窗和底部广告共用
	private static final Map<String, Integer> shownBannerIds = new HashMap<String, Integer>();

	private String serverUrl;
	private String sessionId;

	private String userId = "";
	private String token = "";
	private boolean tokenExpired;
	private String loginToken = "";
	private String openId = "";// 一键联登用户的id
	private String registerSource;
	private boolean loginChanged;
	private final AccountHelper accountHelper = new AccountHelper();

	private String channelId;
	private String deduction;
	private String referrerTag;
	private VersionInfo versionInfo;

	private String cityId = "";
	private String cityCode = "";
	private String cityName = "";
	private String districtId = "";
	private boolean siteChanged;
	private final LocationState locationState = new LocationState();

	private ECart cart;
	private final DataSetObservable cartObserver = new DataSetObservable();
	private final CartStore cartStore = new CartStore();
	private List cartItems;
	private EOrderInfo orderInfo;
	private final GoodsCache goodsCache = new GoodsCache();
	private Map<String, String> goodsQueryParam;

	private String webReturnUrl = "";// 登录后网页要返回的地址
	private boolean webReturnPending;
	private boolean threeTabReload;
	private boolean categoryNeedRefresh = true;// 分类页首次显示时加载
	private boolean eboxRefreshNeeded;
	private EboxCommodityTeamEntity eboxCommodityTeam;
	private String qkVoiceDetailUrl;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private String payOrderId;
	private String payPaymentName;
	private int payAmount;// 分
	private final PayTracker payTracker = new PayTracker();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		serverUrl = getString(R.string.server_url);
		sessionId = UUID.randomUUID().toString();
		Fresco.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ApiClient.init();
		// weex 页面可调用的模块
		WXSDKEngine.registerModule("NorterixEvent", NorterixEventModule.class);
		WXSDKEngine.registerModule("UtiGoodOP", UtiGoodOPModule.class);
		WXSDKEngine.registerModule("UtiHttp", UtiHttpModule.class);
		WXSDKEngine.registerModule("UtiOrderOP", UtiOrderOPModule.class);
		WXSDKEngine.registerModule("UtiSuperLink", UtiSuperLinkModule.class);

		SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
		userId = user.getString("userId", "");
		loginToken = user.getString("LoginToken", "");
		openId = user.getString("openId", "");
		token = TokenStore.getToken(this);

		SharedPreferences setting = getSharedPreferences("Setting", MODE_PRIVATE);
		cityName = setting.getString("city", "");
		cityCode = setting.getString("cityCode", "");
		cityId = setting.getString("Cguid", "");
		districtId = setting.getString("distristId", "");
	}

	public static Session getInstance() {
		return instance;
	}

	public static Map<String, Integer> getShownBannerIds() {
		return shownBannerIds;
	}

	/**
	 * Points the service, base and api URLs at another server, such as a test's.
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getServiceUrl() {
		return serverUrl + "mapi";
	}

	public String getBaseUrl() {
		return serverUrl + "ehttp";
	}

	public String getApiUrl() {
		return serverUrl + "mapi";
	}

	/**
	 * Signed in: a user id and a token that has not expired.
	 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(getToken());
	}

	public String getToken() {
		return tokenExpired ? "" : token;
	}

	public void setToken(String token) {
		this.token = token;
		this.tokenExpired = false;
	}

	public void setTokenExpired(boolean tokenExpired) {
		this.tokenExpired = tokenExpired;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	/**
	 * 当前会员账号. Named getUid because Context.getUserId() is the system's int user id.
	 */
	public String getUid() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** 当前会员账号名: the one the last sign-in or registration stored, empty when signed out. */
	public String getUserName() {
		String stored = getSharedPreferences("user", MODE_PRIVATE).getString("username", "");
		return TextUtils.isEmpty(stored) ? "" : StringCodec.decode(stored);
	}

	public String getUnionLoginId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getRegisterSource() {
		return registerSource;
	}

	public void setLoginChanged(boolean loginChanged) {
		this.loginChanged = loginChanged;
	}

	/**
	 * A log-in or sign-up that a web page asked for succeeded: the page loads its return url.
	 */
	public void setWebLoginSuccess(boolean webLoginSuccess) {
		this.webReturnPending = webLoginSuccess;
	}

	public AccountHelper getAccountHelper() {
		return accountHelper;
	}

	/**
	 * 当前设备ID (Settings.Secure.ANDROID_ID; apps can no longer read the IMEI). Named getImei
	 * because Context.getDeviceId() is the system's int virtual device id.
	 */
	public String getImei() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 统一app安装包版本号: the versionName of the manifest.
	 */
	public String getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * "platform,version", for example "Android,14".
	 */
	public String getMobileOS() {
		return "Android," + Build.VERSION.RELEASE;
	}

	public String getMobileOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Type name of the active network, such as "WIFI" or "MOBILE"; "" when offline.
	 */
	public String getNetworkType() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	public String getChannelId() {
		return channelId;
	}

	/**
	 * Id of this run of the app.
	 */
	public String getSessionId() {
		return sessionId;
	}

	public String getDeduction() {
		return deduction;
	}

	public String getReferrerTag() {
		return referrerTag;
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(VersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	/**
	 * Set when the user picks another city or delivery area; the home page then loads again.
	 */
	public boolean isSiteChanged() {
		return siteChanged;
	}

	public void setSiteChanged(boolean siteChanged) {
		this.siteChanged = siteChanged;
	}

	public LocationState getLocationState() {
		return locationState;
	}

	public ECart getCart() {
		return cart;
	}

	public void setCart(ECart cart) {
		this.cart = cart;
	}

	public DataSetObservable getCartObserver() {
		return cartObserver;
	}

	public CartStore getCartStore() {
		return cartStore;
	}

	public void setCartItems(List cartItems) {
		this.cartItems = cartItems;
	}

	/**
	 * The order being settled, submitted and paid.
	 */
	public EOrderInfo getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(EOrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public GoodsCache getGoodsCache() {
		return goodsCache;
	}

	public Map<String, String> getGoodsQueryParam() {
		return goodsQueryParam;
	}

	public String getWebReturnUrl() {
		return webReturnUrl;
	}

	public void setWebReturnUrl(String webReturnUrl) {
		this.webReturnUrl = webReturnUrl;
	}

	/**
	 * Set when a web page sent the user to log in; the page then loads the return url.
	 */
	public boolean isWebReturnPending() {
		return webReturnPending;
	}

	public void setWebReturnPending(boolean webReturnPending) {
		this.webReturnPending = webReturnPending;
	}

	/**
	 * The web tab's page, on the shop server.
	 */
	public String getThreeTabUrl() {
		return serverUrl + "page/Discover.html";
	}

	public boolean isThreeTabReload() {
		return threeTabReload;
	}

	public void setThreeTabReload(boolean threeTabReload) {
		this.threeTabReload = threeTabReload;
	}

	public boolean isCategoryNeedRefresh() {
		return categoryNeedRefresh;
	}

	public void setCategoryNeedRefresh(boolean categoryNeedRefresh) {
		this.categoryNeedRefresh = categoryNeedRefresh;
	}

	public boolean isEboxRefreshNeeded() {
		return eboxRefreshNeeded;
	}

	public void setEboxRefreshNeeded(boolean eboxRefreshNeeded) {
		this.eboxRefreshNeeded = eboxRefreshNeeded;
	}

	public EboxCommodityTeamEntity getEboxCommodityTeam() {
		return eboxCommodityTeam;
	}

	public void setEboxCommodityTeam(EboxCommodityTeamEntity eboxCommodityTeam) {
		this.eboxCommodityTeam = eboxCommodityTeam;
	}

	public void setQkVoiceDetailUrl(String qkVoiceDetailUrl) {
		this.qkVoiceDetailUrl = qkVoiceDetailUrl;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public void setPayOrderId(String payOrderId) {
		this.payOrderId = payOrderId;
	}

	public void setPayPaymentName(String payPaymentName) {
		this.payPaymentName = payPaymentName;
	}

	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}

	public PayTracker getPayTracker() {
		return payTracker;
	}

	/**
	 * Takes the id of the user who logged in or registered.
	 */
	public class AccountHelper {

		/**
		 * Nothing to prepare: the account lives in the session.
		 */
		public void init(Context context) {
		}

		public void setUserId(String userId) {
			Session.this.userId = userId;
		}
	}

	public static class LocationState {
		private boolean isLoading;

		public boolean getIsLoading() {
			return isLoading;
		}

		public void setIsLoading(boolean isLoading) {
			this.isLoading = isLoading;
		}
	}

	/**
	 * Products put in the cart, by commodity id.
	 */
	public static class CartStore {
		private final Map<String, EProduct> products = new HashMap<String, EProduct>();

		public void save(EProduct product) {
			products.put(product.getCommodityId(), product);
		}
	}

	/**
	 * Commodities whose details were loaded, by commodity id.
	 */
	public static class GoodsCache {
		private final Map<String, EGood> goods = new HashMap<String, EGood>();

		public void put(EGood good) {
			goods.put(good.getCommodityId(), good);
		}
	}

	/**
	 * Payment statistics (支付统计): the last order submitted and the last payment made.
	 */
	public static class PayTracker {
		private String orderId;
		private String userId;
		private String paidOrderId;
		private int paidAmount;// 分
		private String paymentName;

		public void saveOrder(String orderId, String userId) {
			this.orderId = orderId;
			this.userId = userId;
		}

		public void trackPay(String orderId, int amount, String paymentName) {
			this.paidOrderId = orderId;
			this.paidAmount = amount;
			this.paymentName = paymentName;
		}
	}
}
