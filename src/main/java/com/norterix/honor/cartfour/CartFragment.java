/*
 * Shows and edits the shopping cart. A sync task sends the session cart to the server, and
 * onAsyncTaskEnd parses the reply into an ECart, stores it back in the session and passes it to
 * renderCart. renderCart flattens the cart's parts into one list of mixed objects. A multi-type
 * RecyclerView adapter then picks a layout and a bind method for each object class, and several of
 * those methods build nested lists of their own. Most row actions write into CartManager and then
 * call requestData, so the screen is redrawn from the next server reply rather than patched in
 * place. The editMode flag switches the checkboxes between checkout selection, which is synced,
 * and local deletion marks, and it turns the settle button into a delete button; the first render
 * creates the adapter, and later renders diff against displayedItems.
 */
package com.norterix.honor.cartfour;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.EWidget.SwipeMenuLayout;
import com.norterix.controls.CstBottomBar;
import com.norterix.entity.Session;
import com.norterix.entity.model.ActivityGroup;
import com.norterix.entity.model.ComboInfo;
import com.norterix.entity.model.Commodity;
import com.norterix.entity.model.Commoditys;
import com.norterix.entity.model.EAllPromotionGroups;
import com.norterix.entity.model.ECart;
import com.norterix.entity.model.ECartFailureGroup;
import com.norterix.entity.model.ECoupon;
import com.norterix.entity.model.EGather;
import com.norterix.entity.model.EGuessYouLike;
import com.norterix.entity.model.EMemberGroup;
import com.norterix.entity.model.EProduct;
import com.norterix.entity.model.EPromotionInfo;
import com.norterix.entity.model.EmptyCart;
import com.norterix.entity.model.PromotionGroup;
import com.norterix.honor.R;
import com.norterix.honor.activity.AddOnItemsActivity;
import com.norterix.honor.activity.CategoryResultAndSearchResultActivity;
import com.norterix.honor.activity.CouponList4AllActivity;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.PromotionListActivity;
import com.norterix.honor.activity.SwapListActivity;
import com.norterix.honor.base.BaseFragment;
import com.norterix.honor.util.ColorUtils;
import com.norterix.honor.fragment.WaitDialogFragment;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.honor.login.UILogin;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.net.ApiClient2;
import com.norterix.utils.AddressParser;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.Logger;
import com.norterix.utils.BuyNowHelper;
import com.norterix.utils.CartManager;
import com.norterix.utils.HtmlUtils;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.PriceFormatter;
import com.norterix.utils.PriceFormatter2;
import com.norterix.utils.RequestParamsBuilder;
import com.zhy.base.adapter.recyclerview.MultiItemCommonAdapter;
import com.zhy.base.adapter.recyclerview.MultiItemTypeSupport;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener itself so the static bottom-bar and hint views registered in
 * initListeners share the one switch in onClick. List rows get their own anonymous listeners
 * inside the bind methods.
 */
public class CartFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The single top-level list. Every cart section is one item in it, and nested lists live
     * inside those items' views.
     */
    private RecyclerView cartRecyclerView;
    /**
     * The list built by the latest renderCart call and handed to the adapter. Each render assigns
     * a new ArrayList, so this class does not change earlier lists after the fact.
     */
    private ArrayList<Object> cartItems;
    /**
     * Shown only when the rendered list consists of the EmptyCart marker alone.
     */
    private View emptyLayout;
    /**
     * Free-shipping hint bar. Its tag holds an EGather built in renderCart, which onClick reads to
     * open the add-on page.
     */
    private View shippingTipLayout;
    private TextView shippingTipText;
    private TextView shippingTipArrow;
    private View gatherLayout;
    /**
     * Last cart taken from a sync reply. A reply with code 503 replaces it only when no cart is
     * held yet, so a retry that hits 503 keeps showing the previous cart. onAsyncTaskError also
     * redraws from this field.
     */
    private ECart cart;
    /**
     * Login prompt bar. renderCart hides it when the user is logged in and shows it otherwise;
     * tapping it opens the login screen.
     */
    private View synchroHintView;
    /**
     * Created once, on the first renderCart. Later renders feed it through refreshAdapter or
     * replaceData instead of building a new adapter.
     */
    private MultiItemCommonAdapter<Object> cartAdapter;
    /**
     * Maps each object class in cartItems to a view type and each view type to a layout. It is
     * built together with cartAdapter.
     */
    private MultiItemTypeSupport<Object> itemTypeSupport;
    private String logTag = "Tavi Kora CartFragment :";
    /**
     * Looked up lazily from the session attribute "cstBottomBar" on the first parsed sync reply,
     * then reused to update the cart badge.
     */
    private CstBottomBar bottomBar;
    /**
     * When true, onAsyncTaskStart shows the pull-to-refresh spinner instead of the blocking
     * LoadingDialog2. Pull-to-refresh, onResume and onHiddenChanged set it before they request.
     * stopRefreshing clears it when a task ends or fails.
     */
    private boolean refreshing = false;
    /**
     * The title-bar toggle between "编辑" (edit) and "完成" (done). renderCart hides it while
     * CartManager reports no items at all.
     */
    public TextView editButton;
    /**
     * When true, checkboxes record deletion marks in CartManager instead of checkout selection,
     * quantity steppers give way to static counts, the money area is invisible and the bottom
     * button deletes. Binders read it on every bind, which is why each toggle is followed by
     * notifyDataSetChanged.
     */
    private boolean editMode = false;
    /**
     * Select-all state saved when entering edit mode, because edit mode reuses the same checkbox
     * for deletion marks. It is restored when leaving edit mode and after a confirmed delete.
     */
    private boolean allCheckedBeforeEdit = false;
    private TextView totalPriceText;
    /**
     * Shows cart.getSumAmount, while preferentialText shows cart.getDiscount. renderCart sets both
     * only while CartManager reports items.
     */
    private TextView goodPriceText;
    private TextView preferentialText;
    /**
     * Failure panel. It is shown when a sync fails with no cart held, when a reply is empty, or
     * when renderCart gets no cart. It is hidden again whenever a task starts or a cart renders.
     */
    private View failedLayout;
    private View failedRefreshView;
    private View cartContentLayout;
    /**
     * Head code and message of the latest parsed sync reply; settle() decides from rspCode whether
     * checkout may proceed. Before the first reply rspCode is empty, and settle() then takes its
     * toast branch.
     */
    private String rspCode = "";
    private String rspMsg = "";
    /**
     * In normal mode it mirrors CartManager.isAllSelected. In edit mode it follows
     * CartManager.isCountConsistent as rows are marked.
     */
    private CheckBox selectAllCheckBox;
    /**
     * Reads "去结算(n)" (checkout) outside edit mode, using the cart's commodity-and-gift count, and
     * "删除(n)" (delete) in edit mode, using CartManager's checked count. Its click is handled in
     * onClick.
     */
    private Button settleButton;
    /**
     * Price summary block. Edit mode sets it INVISIBLE rather than GONE, so the bottom bar keeps
     * its layout.
     */
    private View moneyLayout;
    /**
     * Wider touch area around the select-all checkbox; its click is forwarded with performClick.
     */
    private View checkAllLayout;
    /**
     * Button in the empty-cart layout. onClick broadcasts a "change_activity" intent with
     * ActivityCode 0 and then opens MainActivity.
     */
    private TextView emptyCartButton;
    /**
     * False until renderCart first builds the adapter. The guess-you-like callback also sets it to
     * true before re-rendering, so the render it triggers takes the update branch, not the build
     * branch.
     */
    private boolean adapterReady = false;
    /**
     * Copy of the items the adapter showed after the last diff. refreshAdapter diffs the new list
     * against it and then refills it; the first render fills it too.
     */
    private ArrayList<Object> displayedItems = new ArrayList<>();
    /**
     * Set by the select-all click and by reply code 601. The next renderCart in update mode then
     * calls replaceData for a full rebind instead of a diff, and clears the flag.
     */
    private boolean vipGiftRefreshPending = false;
    private boolean reservedFlag = false;
    /**
     * Read from the "isBackModel" argument in initData. It decides whether the back arrow shows
     * and whether the view event is tracked with the current page context.
     */
    private boolean isBackModel = false;
    /**
     * Pull-to-refresh wrapper; its spinner is the non-blocking indicator used when refreshing is
     * true.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Ends both loading states of pull-to-refresh: it hides the spinner and clears the flag, so
     * the next task started by a tap uses LoadingDialog2 again. The null check lets it run even
     * before createView has assigned the layout.
     */
    private void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        refreshing = false;
    }

    /**
     * Shows the spinner only; refreshing keeps whatever value the caller set.
     */
    private void startRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Factory that stores isBackModel in the arguments bundle, where Android keeps it across
     * re-creation of the fragment; initData reads it back.
     */
    public static CartFragment newInstance(boolean isBackModel) {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        args.putBoolean("isBackModel", isBackModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and stored in the base class's rootView. initListeners,
        // onAsyncTaskEnd and updateBackButton query rootView later.
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_cart, null);
        rootView = view;
        cartRecyclerView = (RecyclerView) view.findViewById(R.id.list_cart);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.cart_swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.CLR03, R.color.CLR03, R.color.CLR03);
        cartRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag must be set before requestData so that onAsyncTaskStart shows the
                // spinner rather than the blocking dialog.
                refreshing = true;
                requestData();
            }
        });


        synchroHintView = view.findViewById(R.id.synchro_cart_hint);


        shippingTipLayout = view.findViewById(R.id.layout_cart_baoyou);
        shippingTipArrow = (TextView) view.findViewById(R.id.fragment_cart_coudan_arrow);

        gatherLayout = view.findViewById(R.id.layout_gather_cart);

        emptyLayout = view.findViewById(R.id.relayEmpty_cart1);
        cartContentLayout = view.findViewById(R.id.layout_cart);
        totalPriceText = (TextView) view.findViewById(R.id.fragment_cart_total);
        shippingTipText = (TextView) view.findViewById(R.id.fragment_cart_coudan);
        goodPriceText = (TextView) view.findViewById(R.id.fragment_cart_good_price);
        preferentialText = (TextView) view.findViewById(R.id.fragment_cart_preferential);
        moneyLayout = view.findViewById(R.id.cart_lay_money);
        emptyCartButton = (TextView) view.findViewById(R.id.btnEmpty_cart);
        settleButton = (Button) view.findViewById(R.id.btnGoSettle_cart);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.cart_cb_all);
        checkAllLayout = view.findViewById(R.id.layout_cart_check_liner);

        TextView titleText = (TextView) view.findViewById(R.id.txt_titmain);
        // Title text "购物车" (shopping cart).
        titleText.setText("购物车");

        editButton = (TextView) view.findViewById(R.id.txtview_set);
        editButton.setText("编辑");
        failedLayout = view.findViewById(R.id.fragment_cart_failed);
        failedRefreshView = view.findViewById(R.id.failed_refresh);

        return view;
    }

    @Override
    public void initListeners() {
        // The static views all share this fragment's onClick switch. The select-all checkbox, its
        // surrounding layout, the back arrow and the edit toggle get their own listeners below.
        failedRefreshView.setOnClickListener(this);
        synchroHintView.setOnClickListener(this);
        shippingTipLayout.setOnClickListener(this);
        emptyCartButton.setOnClickListener(this);
        settleButton.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In edit mode select-all is local only. All three deletion mark sets (items,
                // expired gift bags, combo keys) are cleared, and refreshCheckedTags runs when the
                // box is now checked. The list is rebound so each row re-reads its mark, and
                // nothing is sent to the server.
                if (editMode) {
                    CartManager.getInstance().clearChecked();
                    CartManager.getInstance().clearExpiredGiftBagIds();
                    CartManager.getInstance().clearComboKeys();
                    if (selectAllCheckBox.isChecked()) {
                        CartManager.getInstance().refreshCheckedTags();
                    }
                    cartAdapter.notifyDataSetChanged();
                    // Action tag "1" means the box is now checked and "2" unchecked; the item
                    // checkbox events use the same convention.
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.edit.allcheck.click").setYgm_action_type("1").setYgm_action_tag(selectAllCheckBox.isChecked() ? "1" : "2"));
                    settleButton.setText("删除(" + CartManager.getInstance().getCheckedCount() + ")");
                } else {
                    // Outside edit mode the choice is synced, which requires a cart in the
                    // session. Unchecking everything also drops the coupon and coupon list before
                    // the sync. vipGiftRefreshPending makes the resulting render rebind the whole
                    // list instead of diffing it.
                    if (Session.getInstance().getCart() != null) {
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.settle.click.all").setYgm_action_type("1"));
                        // The count comes from the cart held before this sync; renderCart rewrites
                        // the text once the reply arrives.
                        settleButton.setText("去结算(" + cart.getCommodityGiftCount() + ")");
                        if (!selectAllCheckBox.isChecked()) {
                            Session.getInstance().getCart().setCoupon(null);
                            Session.getInstance().getCart().setCouponList(null);
                        }
                        CartManager.getInstance().setAllSelected(selectAllCheckBox.isChecked());
                        vipGiftRefreshPending = true;
                        requestData();
                    }
                }
            }
        });
        checkAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick toggles the checkbox first and then runs the listener above, so
                // tapping the surrounding area behaves like tapping the box.
                selectAllCheckBox.performClick();
            }
        });

        View backButton = rootView.findViewById(R.id.imgview_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the host activity. The arrow is visible only in back mode; see
                // updateBackButton.
                activity.finish();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaving edit mode restores the checkout label, the select-all state saved on
                // entry and the money area. It also drops every deletion mark, so marks do not
                // carry into the next edit session. The checkbox is enabled only when
                // hasSelectableItems reports something.
                if (editMode) {
                    settleButton.setText("去结算(" + cart.getCommodityGiftCount() + ")");
                    selectAllCheckBox.setEnabled(CartManager.getInstance().hasSelectableItems());
                    selectAllCheckBox.setChecked(allCheckedBeforeEdit);
                    editMode = false;
                    moneyLayout.setVisibility(View.VISIBLE);
                    CartManager.getInstance().clearChecked();
                    CartManager.getInstance().clearExpiredGiftBagIds();
                    CartManager.getInstance().clearComboKeys();
                    editButton.setText("编辑");
                } else {
                    // Entering edit mode saves the select-all state, unchecks the box and enables
                    // it when hasSelectableOrExpired reports anything. The money area becomes
                    // INVISIBLE, and the button shows the current delete count.
                    editMode = true;
                    moneyLayout.setVisibility(View.INVISIBLE);
                    settleButton.setText("删除(" + CartManager.getInstance().getCheckedCount() + ")");
                    allCheckedBeforeEdit = selectAllCheckBox.isChecked();
                    selectAllCheckBox.setEnabled(CartManager.getInstance().hasSelectableOrExpired());
                    selectAllCheckBox.setChecked(false);
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.edit").setYgm_action_type("1"));
                    editButton.setText("完成");
                }
                // Every row binder branches on editMode, so visible rows must be rebound after the
                // toggle. The null check covers taps before the first render has created the
                // adapter.
                if (cartAdapter != null) {
                    cartAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initData() {
        // Arguments are absent when the fragment was built without newInstance, and isBackModel
        // then stays false.
        Bundle args = getArguments();
        if (args != null) {
            isBackModel = args.getBoolean("isBackModel");
        }
        // Uses rootView, so createView must have run before initData.
        updateBackButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume");
        // Inside MainActivity the fragment is one of several tabs; nothing is tracked or requested
        // unless currentIndex is 3.
        if ((activity instanceof MainActivity) && ((MainActivity) activity).currentIndex != 3) {
            return;
        }
        // In back mode the view event is created with BaseEplusUtils' current page context;
        // otherwise a plain event is sent.
        if (isBackModel) {
            EPlusTracker.track(EPlusTracker.createEvent(BaseEplusUtils.getInstance().current(), "ygm.cart.view").setYgm_action_type("0"));
        } else {
            EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.view").setYgm_action_type("0"));
        }
        // No reload happens in edit mode, so deletion marks and the edit layout are not
        // overwritten by a fresh render.
        if (!editMode) {
            // A wait dialog shown recently, or still showing, suppresses the request. If it was
            // shown recently but is not showing now, it is shown again with the last rspMsg and a
            // retry that calls requestData.
            if (!WaitDialogFragment.isShownRecently() && !WaitDialogFragment.isShowing()) {
                refreshing = true;
                requestData();
                Logger.debug(logTag, "onResume() 请求刷新购物车");
            } else {
                if (!WaitDialogFragment.isShowing()) {
                    showWaitDialog();
                }
            }
        }
        // Runs on every resume that passes the tab check, in edit mode or not.
        MainActivity.restorePendingTab(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the base class's pending request, and cancels the guess-you-like call by its API
        // code. onHiddenChanged runs the same pair of cancels when the fragment is hidden.
        cancelRequest();
        ApiClient.cancel("norterix.mapi.v3.commodity.guessyoulike.get");
        Logger.debug(logTag, "onPause() 关闭猜你喜欢换后台请求");
    }

    @Override
    public void onAsyncTaskError(String resultCode, String taskName, Exception ex) {
        // Both loading indicators are cleared whatever the task was. If a cart is already held, it
        // is redrawn under a toast, so a network failure does not blank a filled screen. If none
        // is held, the failure panel offers a retry.
        ex.printStackTrace();
        LoadingDialog2.dismiss();
        stopRefreshing();
        if (cart != null) {
            showToast("抱歉，网络开小差了，请稍后再试");
            renderCart(cart);
        } else {
            failedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAsyncTaskStart(String taskName, Object[] args) {
        super.onAsyncTaskStart(taskName, args);
        // A new task hides the failure panel and marks guess-you-like for refetch; renderCart
        // consumes that mark once the adapter exists.
        failedLayout.setVisibility(View.GONE);
        Session.getInstance().setAttribute("isRefreshGuessList", true);
        // Pull-to-refresh, onResume and onHiddenChanged set refreshing and get the spinner. Any
        // other start, such as a tap on a stepper, gets the blocking LoadingDialog2.
        if (!refreshing) {
            LoadingDialog2.show(activity);
        } else {
            startRefreshing();
        }
    }

    @Override
    public Object onAsyncTaskInBackground(String taskName, Object[] args) throws UnsupportedEncodingException {
        // Both branches read Session's cart when the task runs, not when it was started. Any task
        // name other than "checkTheInventory" performs the cart sync. onAsyncTaskEnd casts the
        // sync result to String and the inventory result to ApiResponse, so the two ApiClient2
        // calls must keep those return types.
        if (TextUtils.equals("checkTheInventory", taskName)) {
            return ApiClient2.checkInventory(Session.getInstance().getCart());
        } else {
            return ApiClient2.syncCart(Session.getInstance().getCart());
        }
    }

    @Override
    public void onAsyncTaskEnd(String resultCode, String taskName, Object[] args, Object taskResult) {
        stopRefreshing();
        LoadingDialog2.dismiss();
        // Inventory replies never touch the held cart. Code "1" starts the buy-now flow, code
        // "202" toasts and resyncs, and any other code only toasts. The early return keeps this
        // ApiResponse out of the String cast below.
        if (TextUtils.equals("checkTheInventory", taskName)) {
            ApiResponse cartResponse = (ApiResponse) taskResult;
            if (TextUtils.equals("1", cartResponse.getHead().getCode())) {
                new BuyNowHelper(activity).start();
            } else if (TextUtils.equals("202", cartResponse.getHead().getCode())) {
                showToast(cartResponse.getHead().getMessage());
                requestData();
            } else {
                showToast(cartResponse.getHead().getMessage());
            }
            return;
        }
        try {
            String response = (String) taskResult;
            // A null or empty reply shows the failure panel and leaves the cart and the session
            // untouched.
            if (response != null && !response.equals("")) {
                ECart parsedCart = AddressParser.parseCart(new ApiResponse(response));
                // On 503 the held cart is kept, and the parsed one is used only when no cart is
                // held. rspCode and rspMsg below still come from the new reply, so the 503 branch
                // further down opens the wait dialog with its message.
                if (parsedCart != null && TextUtils.equals(parsedCart.getRspCode(), "503")) {
                    if (cart == null) {
                        cart = parsedCart;
                    }
                } else {
                    cart = parsedCart;
                }
                rspCode = parsedCart.getRspCode();
                rspMsg = parsedCart.getRspMsg();
                // Publishes the cart, notifies the cart observer, saves CartManager's snapshot and
                // updates the bottom-bar badge. All of this runs before any code-specific
                // handling, so it also happens for error codes.
                Session.getInstance().setCart(cart);
                Session.getInstance().getCartObserver().notifyChanged();
                CartManager.getInstance().saveCartSnapshot();
                if (bottomBar == null) {
                    bottomBar = (CstBottomBar) Session.getInstance().getAttribute("cstBottomBar");
                }
                bottomBar.setCartCount(CartManager.getInstance().getCartBadgeText());
                // Re-enabled on every parsed reply. Code 203 below is the only case that disables
                // it, so a later reply with another code undoes that.
                rootView.findViewById(R.id.btnGoSettle_cart).setEnabled(true);
                // Code "1" shows nothing extra. For any other code shouldShowMessage starts true,
                // so an unlisted code toasts rspMsg. Example: "407" toasts and then renders
                // normally; "603" and "604" stay silent here; "100002" toasts once, directly,
                // because the flag is cleared.
                if (!TextUtils.equals(rspCode, "1")) {
                    boolean shouldShowMessage = true;

                    String code = rspCode;
                    if (code.equals("402")) {
                        shouldShowMessage = true;
                        // Strips coupons flagged with errors from the cart before it renders.
                        removeInvalidCoupons(cart);
                    } else {
                        if (rspCode.equals("407")) {
                            shouldShowMessage = true;
                        } else if (rspCode.equals("408")) {
                            shouldShowMessage = true;
                        } else if (rspCode.equals("601")) {
                            Logger.log("购物车会员礼互斥601");
                            shouldShowMessage = true;
                            // Forces the next render to rebind the whole list instead of diffing.
                            vipGiftRefreshPending = true;
                        } else if (rspCode.equals("203")) {
                            shouldShowMessage = true;
                            // Blocks checkout until a later reply re-enables the button above.
                            rootView.findViewById(R.id.btnGoSettle_cart).setEnabled(false);
                        } else if (rspCode.equals("603")) {
                            Logger.log("购物车会员礼不能单独购买603");
                            shouldShowMessage = false;
                        } else if (rspCode.equals("604")) {
                            Logger.log("购物车会员礼未勾选604");
                            shouldShowMessage = false;
                        } else if (rspCode.equals("503")) {
                            // The wait dialog carries rspMsg, which already holds this reply's
                            // message.
                            showWaitDialog();
                            shouldShowMessage = false;
                        } else if (TextUtils.equals("100001", rspCode)) {
                            showMessageDialog(rspMsg, "确定");
                            shouldShowMessage = false;
                        } else if (TextUtils.equals("100002", rspCode)) {
                            shouldShowMessage = false;
                            showToast(rspMsg);
                        }
                    }
                    if (shouldShowMessage) {
                        showToast(rspMsg);
                    }

                }
                // Every parsed reply ends in a render of the held cart, error codes included.
                renderCart(cart);
            } else {
                failedLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showToast(ex.getMessage());
        }

    }

    /**
     * Single-button notice dialog (type 1) titled with the coupon_notice string. Its listener does
     * nothing, so the dialog only informs and closes.
     */
    private void showMessageDialog(String msg, String confirmText) {
        final ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(activity);
        dialogBuilder.setType(1)
                .setConfirmText(confirmText)
                .setTitle(getResources().getString(R.string.coupon_notice))
                .setMessage(msg)
                .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Object o) {
                    }

                    @Override
                    public void onCancel(Object o) {
                    }

                    @Override
                    public void onBindView(View view, Object o) {
                    }

                    @Override
                    public void onDismiss(Object o) {
                    }

                    @Override
                    public void onClose(Object o) {
                    }
                })
                .create().show();
    }

    /**
     * Shows WaitDialogFragment with the last rspMsg; its retry calls requestData. onResume checks
     * WaitDialogFragment's recent and showing state before starting another sync.
     */
    private void showWaitDialog() {
        WaitDialogFragment waitDialogFragment = WaitDialogFragment.newInstance(new WaitDialogFragment.OnRetryListener() {
            @Override
            public void onRetry() {
                requestData();
            }
        }, rspMsg);
        waitDialogFragment.show(getFragmentManager(), "cart is waiting...");
    }

    /**
     * Drops coupons whose hasErrorMsg is "1" from the given cart and writes the result into the
     * session cart as well. It is called only for reply code 402.
     */
    private void removeInvalidCoupons(ECart cart) {
        if (cart.getCoupon() != null
                && TextUtils.equals(cart.getCoupon().getHasErrorMsg(), "1")) {
            cart.setCoupon(null);
            Session.getInstance().getCart().setCoupon(null);
        }
        if (cart.getCouponList() != null
                && cart.getCouponList().size() > 0) {
            // Removing at i shifts the rest left, so i-- makes the loop test the element that
            // moved into slot i. Example: for [A(error), B(error), C], i=0 removes A, i returns to
            // 0 and removes B, then C is kept at index 0 and the loop ends.
            for (int i = 0; i < cart.getCouponList().size(); i++) {
                if (TextUtils.equals((cart.getCouponList().get(i)).getHasErrorMsg(), "1")) {
                    cart.getCouponList().remove(i);
                    i--;
                }
            }
            // Hands the same, now filtered, list object to the session cart.
            Session.getInstance().getCart().setCouponList(cart.getCouponList());
        }
    }


    @Override
    public void onClick(View view) {
        // Click handler for the views registered in initListeners; list rows do not come through
        // here.
        switch (view.getId()) {
            case R.id.failed_refresh:
                // Retry after a failed load; the current page event is tracked first.
                EPlusTracker.track(EPlusTracker.currentPageEvent());
                requestData();
                break;
            case R.id.synchro_cart_hint:
                EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.login.click").setYgm_action_type("1"));
                goToLogin();
                break;
            case R.id.btnEmpty_cart:
                // Same action as the empty-cart button in bindEmptyCart: a "change_activity"
                // broadcast with ActivityCode 0 and IsFromMain false, then MainActivity is opened.
                Intent intent = new Intent("change_activity");
                Bundle bundle = new Bundle();
                bundle.putInt("ActivityCode", 0);
                bundle.putBoolean("IsFromMain", false);
                intent.putExtras(bundle);
                activity.sendBroadcast(intent);
                openActivity(MainActivity.class);
                break;
            case R.id.layout_cart_baoyou:
                EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.jias").setYgm_action_type("1"));
                // The EGather tag is set in renderCart from the shipping tip value. renderCart
                // makes the bar clickable only when isFreeFreight is "0", and Float.parseFloat
                // throws on a non-numeric value, so the tip value must be numeric in that case.
                EGather jaisEGather = (EGather) view.getTag();
                AddOnItemsActivity.start(activity, Float.parseFloat(jaisEGather.getJAISMoney()));
                break;
            case R.id.btnGoSettle_cart:
                // In edit mode the button deletes. With no marks in any of the three sets (items,
                // expired gift bags, combo keys) it only toasts; otherwise it asks for
                // confirmation. A null set counts as empty.
                if (editMode) {
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.edit.delete.click").setYgm_action_type("1"));
                    if ((CartManager.getInstance().getCheckedIds() == null
                            || CartManager.getInstance().getCheckedIds().size() <= 0)
                            && (CartManager.getInstance().getExpiredGiftBagIds() == null
                            || CartManager.getInstance().getExpiredGiftBagIds().size() <= 0)
                            && (CartManager.getInstance().getComboKeys() == null
                            || CartManager.getInstance().getComboKeys().size() <= 0)) {
                        showToast(getString(R.string.cart_delete_select_good));
                    } else {
                        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(activity);
                        dialogBuilder.setType(2).setConfirmText(getString(R.string.cart_delete)).setCancelText(getString(R.string.cart_cancel)).setMessage(getString(R.string.cart_ok_delete))
                                .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm(Object o) {
                                        // On confirmation the three remove calls run while the
                                        // marks are still set. Only after them is edit mode left,
                                        // the saved select-all restored and the marks cleared;
                                        // then requestData resyncs.
                                        CartManager.getInstance().markRemovedItems();
                                        CartManager.getInstance().removeExpiredGiftBags();
                                        CartManager.getInstance().removeExpiredCombos();
                                        selectAllCheckBox.setChecked(allCheckedBeforeEdit);
                                        editMode = false;
                                        settleButton.setText("去结算(" + cart.getCommodityGiftCount() + ")");
                                        editButton.setText(getString(R.string.cart_edit));
                                        moneyLayout.setVisibility(View.VISIBLE);
                                        CartManager.getInstance().clearChecked();
                                        CartManager.getInstance().clearExpiredGiftBagIds();
                                        CartManager.getInstance().clearComboKeys();
                                        requestData();
                                    }

                                    @Override
                                    public void onCancel(Object o) {
                                    }

                                    @Override
                                    public void onBindView(View view, Object o) {
                                    }

                                    @Override
                                    public void onDismiss(Object o) {
                                    }

                                    @Override
                                    public void onClose(Object obj) {
                                    }
                                }).create().show();
                    }
                } else {
                    // Outside edit mode the button checks out. A guest, or a session whose uid
                    // equals the empty string, is sent to login; otherwise settle() decides from
                    // the last reply code.
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.settle.click").setYgm_action_type("1"));
                    if (!Session.getInstance().isLogin()) {
                        goToLogin();
                    } else if (!Session.getInstance().isLogin() || Session.getInstance().getUid().equals("")) {
                        goToLogin();
                    } else {
                        settle();
                    }
                }
                break;
        }
    }


    /**
     * Rebuilds the whole list from the given cart and updates the bottom bar and shipping hint. It
     * then either creates the adapter (first call) or updates it. Callers pass the cart field; a
     * null cart only shows the failure panel.
     */
    private void renderCart(ECart cart) {

        if (cart == null) {
            failedLayout.setVisibility(View.VISIBLE);
            return;
        }
        failedLayout.setVisibility(View.GONE);

        // In edit mode the checkbox reflects deletion marks, so only normal mode copies the
        // checkout selection into it.
        if (!editMode) {
            selectAllCheckBox.setChecked(CartManager.getInstance().isAllSelected());
        }
        selectAllCheckBox.setEnabled(CartManager.getInstance().hasSelectableItems());

        // INVISIBLE rather than GONE keeps the toggle's space in the title bar when the cart
        // empties.
        editButton.setVisibility(CartManager.getInstance().hasAnyItems() ? View.VISIBLE : View.INVISIBLE);
        settleButton.setText("去结算(" + this.cart.getCommodityGiftCount() + ")");

        // setSynchroHintVisible takes the login state: true hides the login prompt and false shows
        // it.
        if (Session.getInstance().isLogin()) {
            setSynchroHintVisible(true);
        } else {
            setSynchroHintVisible(false);
        }

        // With a shipping tip, an isFreeFreight of exactly "0" gets the tip value highlighted in
        // red inside the text, an arrow and a clickable bar. Any other value, empty or null
        // included, gets plain text, no arrow and no click. Without a tip, the bar and the arrow
        // are hidden.
        if (cart.getShippingTip() != null) {
            shippingTipLayout.setVisibility(View.VISIBLE);
            // Wraps the tip value as an EGather so onClick can pass it to AddOnItemsActivity as
            // the amount.
            EGather jaisGather = new EGather();
            jaisGather.setIsShowJAISTips("1");
            jaisGather.setJAISMoney(cart.getShippingTip().getTipValue());
            shippingTipLayout.setTag(jaisGather);
            if (TextUtils.isEmpty(cart.getShippingTip().getIsFreeFreight())
                    || !cart.getShippingTip().getIsFreeFreight().equals("0")) {
                shippingTipText.setText(cart.getShippingTip().getTipText());
                shippingTipArrow.setVisibility(View.GONE);
                shippingTipLayout.setClickable(false);
            } else {
                shippingTipText.setText(HtmlUtils.highlight(cart.getShippingTip().getTipText(), cart.getShippingTip().getTipValue(), "#FB3D3D"));
                shippingTipArrow.setVisibility(View.VISIBLE);
                shippingTipLayout.setClickable(true);
            }
        } else {
            shippingTipArrow.setVisibility(View.GONE);
            shippingTipLayout.setVisibility(View.GONE);
        }

        // List order here is screen order: recommended coupon, empty marker, promotion groups, one
        // block of plain and promotion commodities, active combos, active member gift groups,
        // site-wide promotions, swap entrance, one failure block, then guess-you-like.
        cartItems = new ArrayList();
        // Objects are copied through a Gson toJson/fromJson round trip, so the list holds new
        // instances on each render, separate from those in the session cart. Tags set on the
        // originals before copying travel with the copy.
        if (cart.getRecommendCoupon() != null) {
            cartItems.add(new Gson().fromJson(new Gson().toJson(cart.getRecommendCoupon()),
                    ECoupon.class));
        }
        // The EmptyCart marker can sit beside coupon or guess-you-like items; the empty layout is
        // shown only when the marker is alone (see below).
        if (CartManager.getInstance().isCartEmpty()) {
            cartItems.add(new EmptyCart());
        }
        if (cart.getPromotionGroups() != null
                && cart.getPromotionGroups().size() > 0) {
            for (int i = 0; i < cart.getPromotionGroups().size(); i++) {
                if ((cart.getPromotionGroups().get(i)).getCommoditys() != null
                        && (cart.getPromotionGroups().get(i)).getCommoditys().size() > 0) {
                    for (int j = 0; j < (cart.getPromotionGroups().get(i)).getCommoditys().size(); j++) {
                        // Each commodity gets a tag made of its id, a section label and its index;
                        // for example, id "88" at index 2 of a promotion group becomes
                        // "88PromotionGroups index:2". The binders address items in CartManager by
                        // this tag. The index restarts at 0 in each group and keeps repeated ids
                        // apart within one list.
                        String tag = ((cart.getPromotionGroups().get(i)).getCommoditys().get(j)).getCommodityId() + "PromotionGroups index:" + j;
                        ((cart.getPromotionGroups().get(i)).getCommoditys().get(j)).setTag(tag);
                    }
                }
                cartItems.add(new Gson().fromJson(
                        new Gson().toJson(cart.getPromotionGroups().get(i)),
                        PromotionGroup.class));
            }
        }
        // Plain commodities and promotion commodities share one Commoditys block, plain ones
        // first. Their tags carry different labels, so an id present in both lists still gets two
        // distinct tags.
        ArrayList<EProduct> eProducts = new ArrayList();
        if (cart.getCommoditys() != null && cart.getCommoditys().size() > 0) {
            eProducts.addAll(cart.getCommoditys());
            for (int z = 0; z < cart.getCommoditys().size(); z++) {
                String tag = (cart.getCommoditys().get(z)).getCommodityId() + "Commodity index:" + z;
                (cart.getCommoditys().get(z)).setTag(tag);
            }
        }
        if (cart.getPromotionCommoditys() != null && cart.getPromotionCommoditys().size() > 0) {
            eProducts.addAll(cart.getPromotionCommoditys());
            for (int z = 0; z < cart.getPromotionCommoditys().size(); z++) {
                String tag = (cart.getPromotionCommoditys().get(z)).getCommodityId() + "PromotionCommodity index:" + z;
                (cart.getPromotionCommoditys().get(z)).setTag(tag);
            }
        }


        if (eProducts.size() > 0) {
            Commoditys commoditys = new Commoditys();
            commoditys.setComditys(eProducts);
            cartItems.add(new Gson().fromJson(
                    new Gson().toJson(commoditys), Commoditys.class));
        }
        // Combos whose isExpire is "1" are set aside rather than listed with the active ones; they
        // go into the failure block later.
        ArrayList<ComboInfo> invalidCombos = new ArrayList<>();
        if (cart.getComboInfos() != null && cart.getComboInfos().size() > 0) {
            for (int i = 0; i < cart.getComboInfos().size(); i++) {
                if (!TextUtils.equals((cart.getComboInfos().get(i)).getIsExpire(), "1")) {
                    cartItems.add(new Gson().fromJson(new Gson().toJson(cart.getComboInfos().get(i)), ComboInfo.class));
                } else {
                    invalidCombos.add((cart.getComboInfos().get(i)));
                }
            }
        }
        // Expired member gift groups are set aside the same way as expired combos.
        ArrayList<EMemberGroup> invalidMembers = new ArrayList<>();

        if (cart.getMemberGroups() != null && cart.getMemberGroups().size() > 0) {
            for (int i = 0; i < cart.getMemberGroups().size(); i++) {
                if (!TextUtils.equals((cart.getMemberGroups().get(i)).getIsExpire(), "1")) {
                    cartItems.add(new Gson().fromJson(new Gson().toJson(cart.getMemberGroups().get(i)), EMemberGroup.class));
                } else {
                    invalidMembers.add((cart.getMemberGroups().get(i)));
                }
            }
        }

        if (cart.getAllPromotionGroups() != null) {
            cartItems.add(new Gson().fromJson(
                    new Gson().toJson(cart.getAllPromotionGroups()),
                    EAllPromotionGroups.class));
        }
        if (TextUtils.equals("1", cart.getIsShowPreferentialCommodity())) {
            cartItems.add(new ActivityGroup());
        }

        // The failure block gathers expired combos, then the cart's failure commodities, then
        // expired member gift groups, in that order. It is added only when at least one entry
        // exists. These entries are not Gson-copied.
        ArrayList<Object> failureGroupItems = new ArrayList<>();
        if (invalidCombos.size() > 0) {
            for (int z = 0; z < invalidCombos.size(); z++) {
                failureGroupItems.add(invalidCombos.get(z));
            }
        }

        if (cart.getFailureGroups() != null && cart.getFailureGroups().size() > 0) {
            for (int z = 0; z < cart.getFailureGroups().size(); z++) {
                String tag = (cart.getFailureGroups().get(z)).getCommodityId() + "FailureGroups index:" + z;
                (cart.getFailureGroups().get(z)).setTag(tag);
                failureGroupItems.add(cart.getFailureGroups().get(z));
            }
        }

        if (invalidMembers.size() > 0) {
            for (int z = 0; z < invalidMembers.size(); z++) {
                failureGroupItems.add(invalidMembers.get(z));
            }
        }
        if (failureGroupItems.size() > 0) {
            ECartFailureGroup eCartFailureGroup = new ECartFailureGroup();
            eCartFailureGroup.setCartFailureGroup(failureGroupItems);
            cartItems.add(eCartFailureGroup);
        }
        // guessYouLike comes from the separate request. It is null until that request succeeds
        // with commodities, and after one that returns none.
        if (guessYouLike != null) {
            cartItems.add(new Gson().fromJson(
                    new Gson().toJson(this.guessYouLike),
                    EGuessYouLike.class));
        }

        // The totals and the bottom area appear only while CartManager reports any items.
        if (CartManager.getInstance().hasAnyItems()) {
            cartContentLayout.setVisibility(View.VISIBLE);
            goodPriceText.setText("¥" + PriceFormatter.formatPrice(cart.getSumAmount()));
            preferentialText.setText("¥" + PriceFormatter.formatPrice(cart.getDiscount()));
        } else {
            cartContentLayout.setVisibility(View.GONE);
        }
        // Example: an empty cart with a recommended coupon yields [ECoupon, EmptyCart], two items,
        // so the empty layout stays hidden.
        if (cartItems.size() == 1 && cartItems.get(0) instanceof EmptyCart) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        // First call only: the list is snapshotted for later diffs, then the type mapping and the
        // adapter are built.
        if (!adapterReady) {
            displayedItems.clear();
            displayedItems.addAll(cartItems);
            adapterReady = true;
            itemTypeSupport = new MultiItemTypeSupport<Object>() {
                @Override
                public int getLayoutId(int itemType) {
                    // Layout for each view type. The numbers are only keys shared between
                    // getLayoutId and getItemViewType below; an unknown type gets 0.
                    switch (itemType) {
                        case 0:
                            return R.layout.item_cart_product_list;
                        case 1:
                            return R.layout.item_cart_promotion_group;
                        case 2:
                            return R.layout.item_cart_swap_new;
                        case 3:
                            return R.layout.item_cart_gather;
                        case 4:
                            return R.layout.item_cart_guessyoulike_only_for_cart_4_2_1;
                        case 5:
                            return R.layout.item_cart_coupon;
                        case 6:
                            return R.layout.item_cart_quanwang;
                        case 7:
                            return R.layout.item_cart_vip_gift;
                        case 8:
                            return R.layout.item_cart_package;
                        case 33:
                            return R.layout.item_cart_failure_layout;
                        case -1:
                            return R.layout.item_cart_empty;
                        default:
                            return 0;
                    }
                }

                @Override
                public int getItemViewType(int position, Object o) {
                    try {
                        if (o instanceof Commoditys) {
                            return 0;
                        }
                        if (o instanceof PromotionGroup) {
                            return 1;
                        }
                        if (o instanceof ActivityGroup) {
                            return 2;
                        }
                        if (o instanceof EGather) {
                            return 3;
                        }
                        if (o instanceof EGuessYouLike) {
                            return 4;
                        }
                        if (o instanceof ECoupon) {
                            return 5;
                        }
                        if (o instanceof EAllPromotionGroups) {
                            return 6;
                        }
                        if (o instanceof EMemberGroup) {
                            return 7;
                        }
                        if (o instanceof ECartFailureGroup) {
                            return 33;
                        }
                        if (o instanceof ComboInfo) {
                            return 8;
                        }
                        if (o instanceof EmptyCart) {
                            return -1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 1000;
                }
            };
            try {
                // The adapter holds the list passed here. Later renders swap data in through
                // setDataWithoutNotify or replaceData.
                cartAdapter = new MultiItemCommonAdapter<Object>(activity, cartItems, itemTypeSupport) {
                    @Override
                    public void convert(com.zhy.base.adapter.ViewHolder holder, Object o) {
                        // Dispatches by class in the same way as getItemViewType; each bind method
                        // reads editMode itself.
                        if (o instanceof Commoditys) {
                            bindCommodities(holder, o);
                        } else if (o instanceof PromotionGroup) {
                            bindPromotionGroup(holder, (PromotionGroup) o);
                        } else if (o instanceof ActivityGroup) {
                            bindActivityGroup(holder, (ActivityGroup) o);
                        } else if (o instanceof EGather) {
                            bindGather(holder, (EGather) o);
                        } else if (o instanceof EGuessYouLike) {
                            bindGuessYouLike(holder, (EGuessYouLike) o);
                        } else if (o instanceof ECoupon) {
                            bindCoupon(holder, (ECoupon) o);
                        } else if (o instanceof EAllPromotionGroups) {
                            bindAllPromotionGroups(holder, (EAllPromotionGroups) o);
                        } else if (o instanceof EMemberGroup) {
                            bindMemberGroup(holder, (EMemberGroup) o);
                        } else if (o instanceof ECartFailureGroup) {
                            bindFailureGroup(holder, (ECartFailureGroup) o);
                        } else if (o instanceof ComboInfo) {
                            bindComboInfo(holder, (ComboInfo) o);
                        } else if (o instanceof EmptyCart) {
                            bindEmptyCart(holder);
                        }
                    }
                };
                cartRecyclerView.setAdapter(cartAdapter);

            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
            }
            // The guess-you-like request starts once the adapter is built, and its callback calls
            // renderCart again.
            requestGuessYouLike();
        } else {
            // Consumes the refetch mark set by onAsyncTaskStart. Trace of a first load: the sync
            // starts and sets the mark; the first render builds the adapter and requests. That
            // result re-renders here with the mark still set, so a second request is made and the
            // mark cleared. The second result equals the first by toString and is skipped.
            if (Session.getInstance().getAttribute("isRefreshGuessList") != null && ((Boolean) Session.getInstance().getAttribute("isRefreshGuessList"))) {
                requestGuessYouLike();
                Session.getInstance().setAttribute("isRefreshGuessList", false);
            }
            // An empty list leaves the adapter as it is. A pending full rebind (select-all or code
            // 601) uses replaceData; anything else goes through the diff.
            if (cartItems.size() > 0) {
                if (vipGiftRefreshPending) {
                    vipGiftRefreshPending = false;
                    cartAdapter.replaceData(cartItems);
                } else {
                    refreshAdapter(cartAdapter, cartItems);
                }
            }
        }
    }

    /**
     * Diffs the last shown list against the new one with move detection. It then dispatches only
     * the computed inserts, removes, moves and changes, so unchanged rows are not rebound. Finally
     * displayedItems is refilled so the next diff starts from what is now shown.
     */
    private void refreshAdapter(MultiItemCommonAdapter<Object> cartAdapter, final ArrayList<Object> cartItems) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new CartDiffCallback(displayedItems, cartItems), true);
        // The new data must be in place before dispatching, because the dispatched notifications
        // make the RecyclerView read the adapter's contents.
        cartAdapter.setDataWithoutNotify(cartItems);
        diff.dispatchUpdatesTo(cartAdapter);
        if (this.cartItems != null) {
            displayedItems.clear();
            displayedItems.addAll(this.cartItems);
        }
    }

    /**
     * 购物车换购入口
     */
    private void bindActivityGroup(com.zhy.base.adapter.ViewHolder holder, ActivityGroup activityGroup) {
        // Binds the swap entrance row. A click tracks, stores the cart total in
        // SwapListActivity.totalMoney and opens that activity.
        holder.getView(R.id.layout_gather_cart).setTag(activityGroup);
        holder.getView(R.id.layout_gather_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.promotionlist.entrance.click").setYgm_action_type("1"));
                try {
                    // The total is passed in a static field, not in the intent. A total that is
                    // not a number, for example "--", falls back to 100.0.
                    SwapListActivity.totalMoney = Float.parseFloat(cart.getTotalPrice());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    SwapListActivity.totalMoney = 100.0f;
                }
                activity.startActivity(new Intent(activity, SwapListActivity.class));

            }
        });
    }

    /**
     * Shows the login prompt only when the argument is false; renderCart passes the login state.
     */
    private void setSynchroHintVisible(boolean hasLogin) {
        if (hasLogin) {
            synchroHintView.setVisibility(View.GONE);
        } else {
            synchroHintView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns CartManager's answer for a quantity step on the given tag. Type 1 calls
     * increaseCount, type 0 calls decreaseCount, and any other type returns false without calling
     * either. Callers resync only on true, so a false answer sends no request.
     */
    private boolean isItemChecked(String tag, int type) {
        boolean isChecked = false;
        if (1 == type) {
            isChecked = CartManager.getInstance().increaseCount(tag);
        } else if (type == 0) {
            isChecked = CartManager.getInstance().decreaseCount(tag);
        }
        return isChecked;
    }

    /**
     * Forwards a combo quantity step. bindComboInfo passes 1 to add and 0 to subtract, the same
     * convention as isItemChecked.
     */
    private void setItemCount(String tag, int type) {
        CartManager.getInstance().changeComboAmount(tag, type);
    }

    /**
     * Splits on "|"; without a pipe the result is a one-element array holding the input. The regex
     * class "[|]" is needed because a bare "|" is regex alternation. String.split drops trailing
     * empty pieces, so "a|" yields ["a"] and "a|b" yields ["a","b"]. The input must be non-null.
     */
    private String[] splitByPipe(String str) {
        String[] array = {""};
        if (str.contains("|")) {
            array = str.split("[|]");
        } else {
            array[0] = str;
        }
        return array;
    }

    /**
     * 绑定优惠券数据
     */
    private void bindCoupon(com.zhy.base.adapter.ViewHolder holder, ECoupon eCoupon) {
        // Both buttons carry the coupon in their tag, and the listeners read it back from the
        // view, not from the parameter.
        holder.setTag(R.id.item_cart_coupon_change, eCoupon);
        holder.setOnClickListener(R.id.item_cart_coupon_change, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.coupons.recommend.change").setYgm_action_type("1").setYgm_action_referrer(((ECoupon) view.getTag()).getCouponId()).setYgm_action_coupon_code(((ECoupon) view.getTag()).getCouponCode()));
                CouponList4AllActivity.start(activity, 1);
            }
        });
        holder.setTag(R.id.item_cart_coupon_btn, eCoupon);
        holder.setOnClickListener(R.id.item_cart_coupon_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ECoupon coupon = (ECoupon) view.getTag();
                // The button's target depends on recommendJumpType. Each target needs its own id
                // to be non-empty; any other jump type does nothing.
                EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.coupons.recommend.choosecommodity").setYgm_action_type("1").setYgm_action_referrer(coupon.getCouponId()).setYgm_action_coupon_code(coupon.getCouponCode()));
                if (TextUtils.equals(coupon.getRecommendJumpType(), "1")) {//商品跳转到商品详情
                    if (!TextUtils.isEmpty(coupon.getCommodityId())) {
                        openGoodsDetail(coupon.getCommodityId());
                    }
                } else if (TextUtils.equals(coupon.getRecommendJumpType(), "2")) {//优惠券跳转到商品列表
                    if (!TextUtils.isEmpty(coupon.getCouponCode())) {
                        PromotionListActivity.startWithCouponCode(activity, coupon.getCouponCode());
                    }
                } else if (TextUtils.equals(coupon.getRecommendJumpType(), "3")) {//分类跳转到商品列表
                    if (!TextUtils.isEmpty(coupon.getCategoryId())) {
                        CategoryResultAndSearchResultActivity.startCategory(activity, coupon.getCategoryId());
                    }
                }
            }
        });
        // A recommendJumpType of "-1" hides the action button. Any other value shows it, though
        // only "1", "2" and "3" give it an action.
        if (TextUtils.equals(eCoupon.getRecommendJumpType(), "-1")) {
            holder.setVisible(R.id.item_cart_coupon_btn, false);
        } else {
            holder.setVisible(R.id.item_cart_coupon_btn, true);
        }
        // The coupon type picks the label style. Type "1" shows "¥" plus the label and type "3"
        // shows the label plus "折", both at 27sp with a -15 top margin and the symbol resized by
        // HtmlUtils.resize. Type "2" shows the fixed gift text "赠品" at 23.3sp with no margin.
        // Other types set nothing on the label.
        if (TextUtils.equals(eCoupon.getCouponType(), "1")) {
            // LayoutParams are replaced outright on each bind, so one type's margin does not stay
            // on a recycled view bound to another type.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, -15, 0, 0);
            TextView textView = (TextView) holder.getView(R.id.item_cart_coupon_label);
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(27F);
            textView.setText(HtmlUtils.resize("¥" + eCoupon.getCouponLabel(), "¥", 45));
        } else if (TextUtils.equals(eCoupon.getCouponType(), "2")) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            TextView textView = (TextView) holder.getView(R.id.item_cart_coupon_label);
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(23.3f);
            holder.setText(R.id.item_cart_coupon_label, "赠品");
        } else if (TextUtils.equals(eCoupon.getCouponType(), "3")) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, -15, 0, 0);
            TextView textView = (TextView) holder.getView(R.id.item_cart_coupon_label);
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(27F);
            textView.setText(HtmlUtils.resize(eCoupon.getCouponLabel() + "折", "折", 45));
        }
        TextView couponvalueView = (TextView) holder.getView(R.id.item_cart_coupon_text);
        // The coupon value is highlighted in red inside the coupon text.
        couponvalueView.setText(HtmlUtils.highlight(eCoupon.getCouponText(), eCoupon.getCouponValue(), "#FB3D3D"));
        holder.setText(R.id.item_cart_coupon_name, eCoupon.getCouponName());
        // The will-expire marker shows only when isWillExpire is "1".
        if (TextUtils.equals(eCoupon.getIsWillExpire(), "1")) {
            holder.setVisible(R.id.item_cart_coupon_IsWillExpire, true);
        } else {
            holder.setVisible(R.id.item_cart_coupon_IsWillExpire, false);
        }
    }


    /**
     * 绑定全网满减满赠数据
     */
    private void bindAllPromotionGroups(com.zhy.base.adapter.ViewHolder helper, EAllPromotionGroups eAllPromotionGroups) {
        // Binds the site-wide promotion block: a nested list with one row per group, laid out as
        // type 700 or 701.
        RecyclerView cart_coupon_list = (RecyclerView) helper.getView(R.id.item_cart_quanwang_list);
        cart_coupon_list.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // A null or empty group list clears the nested adapter, so a recycled view shows no old
        // rows.
        if (eAllPromotionGroups.getAllPromotionGroups() == null || eAllPromotionGroups.getAllPromotionGroups().size() < 1) {
            cart_coupon_list.setAdapter(null);
        } else {
            MultiItemTypeSupport<PromotionGroup> eAllPromotionGroupsItemTypeSupport = new MultiItemTypeSupport<PromotionGroup>() {
                @Override
                public int getLayoutId(int i) {
                    switch (i) {
                        case 700:
                            return R.layout.item_cart_quanwang_manjian;
                        case 701:
                            return R.layout.item_cart_quanwang_manzeng;
                        default:
                            return 0;
                    }
                }

                @Override
                public int getItemViewType(int position, PromotionGroup promotionGroup) {
                    // The view type is the numeric group type itself, so each group type must
                    // parse as an integer. Any value other than 700 or 701 gets layout 0.
                    return Integer.parseInt(promotionGroup.getGroupType());
                }
            };
            MultiItemCommonAdapter<PromotionGroup> couponList4AllAdapter = new MultiItemCommonAdapter<PromotionGroup>(activity, eAllPromotionGroups.getAllPromotionGroups(), eAllPromotionGroupsItemTypeSupport) {

                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, PromotionGroup model) {
                    // Groups whose isMeetAll is "1" use black text; the others use a light gray.
                    if (TextUtils.equals(model.getIsMeetAll(), "1")) {
                        holder.setBackgroundRes(R.id.item_cart_promotion_group_promotion_tv_icon, R.drawable.shape_table_01);
                        holder.setTextColor(R.id.item_cart_quanwang_manjian_content, ColorUtils.getColor(activity, R.color.v4_base_black));

                    } else {
                        holder.setBackgroundRes(R.id.item_cart_promotion_group_promotion_tv_icon, R.drawable.shape_table_01);
                        holder.setTextColor(R.id.item_cart_quanwang_manjian_content, ColorUtils.getColor(activity, R.color.v4_cart_gray_cccccc));
                    }
                    // Only the first promotional text is shown; missing texts give an empty
                    // string.
                    holder.setText(R.id.item_cart_quanwang_manjian_content,
                            model.getPromotionalTexts() != null && model.getPromotionalTexts().length > 0
                                    ? model.getPromotionalTexts()[0] : "");
                    // Only "701" groups list gifts; "700" and any other value stop after the text
                    // above.
                    switch (model.getGroupType()) {
                        case "701":
                            LinearLayout giftLayout = (LinearLayout) holder.getView(R.id.item_cart_promotion_group_content);
                            // The holder may be recycled, so earlier gift rows are removed before
                            // one row is added per promotion info.
                            giftLayout.removeAllViews();
                            if (model.getPromotionInfos() != null && model.getPromotionInfos().size() > 0) {
                                for (int i = 0; i < model.getPromotionInfos().size(); i++) {
                                    View giftView = LayoutInflater.from(activity).inflate(R.layout.item_item_cart_quanwang_manzeng, null);
                                    TextView giftContent = (TextView) giftView.findViewById(R.id.item_cart_quanwang_manzeng_content);
                                    TextView giftNum = (TextView) giftView.findViewById(R.id.item_cart_quanwang_manzeng_num);
                                    if (TextUtils.equals(model.getIsMeetAll(), "1")) {
                                        giftContent.setTextColor(ColorUtils.getColor(activity, R.color.v4_base_black));
                                        giftNum.setTextColor(ColorUtils.getColor(activity, R.color.v4_base_black));
                                    } else {
                                        giftContent.setTextColor(ColorUtils.getColor(activity, R.color.v4_cart_gray_cccccc));
                                        giftNum.setTextColor(ColorUtils.getColor(activity, R.color.v4_cart_gray_cccccc));
                                    }
                                    giftContent.setText(model.getPromotionInfos().get(i).getGiftName());
                                    // A gift amount of "0" shows "已抢光" (sold out); otherwise it
                                    // shows "× n".
                                    if (TextUtils.equals(model.getPromotionInfos().get(i).getGiftAmount(), "0")) {
                                        giftNum.setText("已抢光");
                                    } else {
                                        giftNum.setText("× " + model.getPromotionInfos().get(i).getGiftAmount());
                                    }
                                    // The gift id in the tag opens that gift's detail page.
                                    giftView.setTag(model.getPromotionInfos().get(i).getGiftId());
                                    giftView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openGoodsDetail((String) view.getTag());
                                        }
                                    });
                                    giftLayout.addView(giftView);
                                }
                            }
                            break;
                        case "700":
                        default:
                            break;
                    }
                }
            };
            cart_coupon_list.setAdapter(couponList4AllAdapter);
        }
    }

    private void bindEmptyCart(com.zhy.base.adapter.ViewHolder holder) {
        // A null holder binds nothing. Otherwise the button repeats onClick's empty-cart action.
        if (holder == null) {
            return;
        }
        holder.setOnClickListener(R.id.btnEmpty_cart, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("change_activity");
                Bundle bundle = new Bundle();
                bundle.putInt("ActivityCode", 0);
                bundle.putBoolean("IsFromMain", false);
                intent.putExtras(bundle);
                activity.sendBroadcast(intent);
                openActivity(MainActivity.class);
            }
        });
    }

    /**
     * 绑定套餐数据
     */
    private void bindComboInfo(com.zhy.base.adapter.ViewHolder holder, final ComboInfo eComboInfo) {
        // Binds one combo, both in the main list and inside the failure block. Every CartManager
        // call for it uses comboShoppingCartKey as the tag.
        final String tag = eComboInfo.getComboShoppingCartKey();

        // In edit mode the checkbox is always enabled and shows the deletion mark. Outside edit
        // mode it is enabled only when canSelected is "1", and then it shows the server's
        // selection.
        if (editMode) {
            holder.getView(R.id.item_cart_package_checkBox).setEnabled(true);
            holder.setVisible(R.id.item_cart_package_delete, true);
            ((CheckBox) holder.getView(R.id.item_cart_package_checkBox)).setChecked(CartManager.getInstance().isComboKeyChecked(tag));
        } else {
            holder.setVisible(R.id.item_cart_package_delete, false);
            if (TextUtils.equals("1", eComboInfo.getCanSelected())) {
                holder.getView(R.id.item_cart_package_checkBox).setEnabled(true);
                ((CheckBox) holder.getView(R.id.item_cart_package_checkBox)).setChecked(TextUtils.equals("1", eComboInfo.getSelected()));
            } else {
                holder.getView(R.id.item_cart_package_checkBox).setEnabled(false);
            }
        }
        // Expired combos show the two top banners and their delete control, and hide the stepper;
        // that control reads "删除" (delete) outside edit mode and the amount in edit mode. Active
        // combos hide the banners, show the amount in that view, and show the stepper only outside
        // edit mode.
        if (TextUtils.equals("1", eComboInfo.getIsExpire())) {
            holder.setVisible(R.id.item_cart_package_top, true);
            holder.setVisible(R.id.item_cart_package_top2, true);
            if (!editMode) {
                holder.setText(R.id.item_cart_package_delete, "删除");
            } else {
                holder.setText(R.id.item_cart_package_delete, "× " + eComboInfo.getComboAmount());
            }
            holder.setVisible(R.id.cart_item_laycount, false);
            holder.setVisible(R.id.item_cart_package_delete, true);
            ((TextView) holder.getView(R.id.item_cart_package_cant_use_coupon)).setTextColor(ColorUtils.getColor(activity,
                    R.color.v4_cart_gray_333333));
        } else {
            ((TextView) holder.getView(R.id.item_cart_package_cant_use_coupon)).setTextColor(ColorUtils.getColor(activity,
                    R.color.CLR02));
            holder.setVisible(R.id.item_cart_package_top, false);
            holder.setVisible(R.id.item_cart_package_top2, false);
            holder.setText(R.id.item_cart_package_delete, "× " + eComboInfo.getComboAmount());
            if (editMode) {
                holder.setVisible(R.id.cart_item_laycount, false);
            } else {
                holder.setVisible(R.id.cart_item_laycount, true);
            }
        }

        // Deleting one combo marks its key and calls removeExpiredCombos, the same call the
        // edit-mode delete uses for marked combos, and then resyncs.
        holder.setOnClickListener(R.id.item_cart_package_delete, new View.OnClickListener() { //删除套餐
            @Override
            public void onClick(View view) {
                CartManager.getInstance().setComboChecked(tag, true);
                CartManager.getInstance().removeExpiredCombos();
                requestData();
            }
        });
        holder.setText(R.id.item_cart_package_name, eComboInfo.getTitle());
        holder.setText(R.id.item_cart_package_cant_use_coupon, eComboInfo.getNotUseCouponText());
        holder.setText(R.id.item_cart_common_and_swap_count, eComboInfo.getComboAmount());
        // If either string does not parse, the fallbacks are a limit of 20 and an amount of 1.
        // Both values are reset together, so one bad field discards the other as well.
        int limit = 20;
        int amount = 1;

        try {
            limit = Integer.parseInt(eComboInfo.getMaxLimitCount());
            amount = Integer.parseInt(eComboInfo.getComboAmount());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            limit = 20;
            amount = 1;
        }

        // Example: amount 3 with limit 3 gives an active minus and a disabled plus; amount 1
        // disables minus and enables plus whatever the limit; amount 2 with limit 20 enables both.
        // These are icons only; the listeners below check the bounds themselves.
        if (amount == 1) {
            holder.setImageResource(R.id.imgReduce_cart_item, R.mipmap.btn_minus_disabled);
            holder.setImageResource(R.id.imgAdd_cart_item, R.mipmap.btn_plus);
        } else {
            if (amount >= limit) {
                holder.setImageResource(R.id.imgReduce_cart_item, R.mipmap.btn_minus);
                holder.setImageResource(R.id.imgAdd_cart_item, R.mipmap.btn_plus_disabled);
            } else {
                holder.setImageResource(R.id.imgReduce_cart_item, R.mipmap.btn_minus);
                holder.setImageResource(R.id.imgAdd_cart_item, R.mipmap.btn_plus);
            }
        }

        holder.setOnClickListener(R.id.imgReduce_cart_item, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus does nothing when the amount is exactly "1"; otherwise it steps down and
                // resyncs. The combo's base id goes into the tracking event.
                if (!TextUtils.equals("1", eComboInfo.getComboAmount())) {
                    setItemCount(tag, 0);
                    requestData();
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.package.amount.click")
                            .setYgm_action_type("1")
                            .setYgm_action_tag("2")
                            .setYgm_action_group(eComboInfo.getComboSetBaseId()));
                }
            }
        });
        holder.setOnClickListener(R.id.imgAdd_cart_item, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Plus stops at the limit, and also when either value does not parse, so
                    // unparsable data cannot raise the amount.
                    if (Integer.parseInt(eComboInfo.getComboAmount()) >= Integer.parseInt(eComboInfo.getMaxLimitCount())) {
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                setItemCount(tag, 1);
                requestData();
                EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.package.amount.click")
                        .setYgm_action_type("1")
                        .setYgm_action_tag("1")
                        .setYgm_action_group(eComboInfo.getComboSetBaseId()));
            }
        });
        // The expired-combo delete button does the same as the delete view above.
        holder.setOnClickListener(R.id.item_cart_package_delete_btn, new View.OnClickListener() { //删除失效套餐
            @Override
            public void onClick(View view) {
                CartManager.getInstance().setComboChecked(tag, true);
                CartManager.getInstance().removeExpiredCombos();
                requestData();
            }
        });
        TextView priceText = (TextView) holder.getView(R.id.item_cart_package_price);
        // The price is styled in three spans and must end in a dot and two digits. For "¥128.00"
        // (7 characters) the spans cover 0-1 "¥", 1-4 "128" and 4-7 ".00". Expired combos use the
        // "2" styles.
        String priceStr = "¥" + PriceFormatter.formatPrice(eComboInfo.getComboPrice());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(priceStr);
        if (TextUtils.equals("1", eComboInfo.getIsExpire())) {
            builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle2), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new TextAppearanceSpan(activity, R.style.CartPriceTextStyle2), 1, priceStr.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle2), priceStr.length() - 3, priceStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new TextAppearanceSpan(activity, R.style.CartPriceTextStyle), 1, priceStr.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle), priceStr.length() - 3, priceStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        priceText.setText(builder);
        TextView originalPriceText = (TextView) holder.getView(R.id.item_cart_package_price2);
        // The struck-through original price appears only when showOriginalPrice is "1".
        if (TextUtils.isEmpty(eComboInfo.getShowOriginalPrice())
                || !TextUtils.equals("1", eComboInfo.getShowOriginalPrice())) {
            originalPriceText.setVisibility(View.GONE);
        } else {
            originalPriceText.setVisibility(View.VISIBLE);
            PriceFormatter2.getInstance().setStrikePriceText(originalPriceText, "", "¥" + PriceFormatter.formatPrice(eComboInfo.getOriginalPrice()), ColorUtils.getColor(activity, R.color.v4_cart_gray));
        }

        final CheckBox comboCheckBox = (CheckBox) holder.getView(R.id.item_cart_package_checkBox);
        // This is an OnClickListener, not a checked-change listener, so the setChecked calls above
        // never trigger it. In edit mode a tap updates the mark, select-all and the delete count.
        // Otherwise a true result from setComboSelected triggers a resync, and select-all is
        // recomputed either way.
        comboCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode) {
                    Logger.debug("E", "" + comboCheckBox.isChecked());
                    CartManager.getInstance().setComboChecked(tag, comboCheckBox.isChecked());
                    selectAllCheckBox.setChecked(CartManager.getInstance().isCountConsistent());
                    settleButton.setText("删除(" + CartManager.getInstance().getCheckedCount() + ")");
                } else {
                    if (CartManager.getInstance().setComboSelected(tag, comboCheckBox.isChecked())) {
                        requestData();
                    }
                    selectAllCheckBox.setChecked(CartManager.getInstance().isAllSelected());
                }
            }
        });
        // The wider area forwards its tap with performClick, so it follows the same path as a tap
        // on the box.
        holder.setOnClickListener(R.id.item_cart_package_checkBox_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comboCheckBox.performClick();
            }
        });
        if (eComboInfo.getCommoditys() != null && eComboInfo.getCommoditys().size() > 0) {
            RecyclerView comboCommodityList = (RecyclerView) holder.getView(R.id.item_cart_package_commodity_list);
            comboCommodityList.setLayoutManager(new LinearLayoutManager(activity));
            comboCommodityList.setAdapter(new com.zhy.base.adapter.recyclerview.CommonAdapter<Commodity>(activity, R.layout.item_cart_package_commodity, eComboInfo.getCommoditys()) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, final Commodity model) {
                    // The divider is hidden for the row whose id matches the combo's last
                    // commodity.
                    if (TextUtils.equals(model.getCommodityId(), eComboInfo.getCommoditys().get(eComboInfo.getCommoditys().size() - 1).getCommodityId())) {
                        holder.setVisible(R.id.item_cart_package_commodity_line, false);
                    }
                    SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(R.id.item_cart_package_commodity_icon);
                    draweeView.setImageURI(model.getSmallPic());
                    holder.setText(R.id.item_cart_package_commodity_name, model.getCommodityName());
                    // State "1" shows the amount; any other state shows stateText in its place.
                    if (TextUtils.equals("1", model.getState())) {
                        holder.setText(R.id.item_cart_package_commodity_count, "× " + model.getCommodityAmount());
                    } else {
                        holder.setText(R.id.item_cart_package_commodity_count, model.getStateText());
                    }
                    holder.setTag(R.id.item_cart_package_commodity, model.getCommodityId());
                    holder.setOnClickListener(R.id.item_cart_package_commodity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.package.commodity.click")
                                    .setYgm_action_type("1")
                                    .setYgm_action_commdity_id((String) view.getTag())
                                    .setYgm_action_group(eComboInfo.getComboSetBaseId()));
                            openGoodsDetail((String) view.getTag());
                        }
                    });
                }
            });
        }
        LinearLayout giftListLayout = (LinearLayout) holder.getView(R.id.item_cart_package_gift_list);
        // Gift rows are rebuilt from scratch because the holder may be recycled.
        giftListLayout.removeAllViews();
        if (eComboInfo.getGiftCommoditys() != null && eComboInfo.getGiftCommoditys().size() > 0) {
            for (int i = 0; i < eComboInfo.getGiftCommoditys().size(); i++) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_cart_package_gift, null);
                // Only the first gift row shows the icon. Later rows keep it INVISIBLE so the
                // names stay aligned.
                if (i != 0) {
                    linearLayout.findViewById(R.id.item_cart_package_gift_icon).setVisibility(View.INVISIBLE);
                }
                ((TextView) linearLayout.findViewById(R.id.item_cart_package_gift_name)).setText(eComboInfo.getGiftCommoditys().get(i).getCommodityName());
                // Gifts in state "1" get the darker gray with their amount; others get the light
                // gray with stateText.
                if (TextUtils.equals("1", eComboInfo.getGiftCommoditys().get(i).getState())) {
                    ((TextView) linearLayout.findViewById(R.id.item_cart_package_gift_name)).setTextColor(ColorUtils.getColor(activity, R.color.v4_cart_gray_808080));
                    ((TextView) linearLayout.findViewById(R.id.item_cart_package_gift_count)).setText("× " + eComboInfo.getGiftCommoditys().get(i).getCommodityAmount());
                } else {
                    ((TextView) linearLayout.findViewById(R.id.item_cart_package_gift_name)).setTextColor(ColorUtils.getColor(activity, R.color.v4_cart_gray_cccccc));
                    ((TextView) linearLayout.findViewById(R.id.item_cart_package_gift_count)).setText(eComboInfo.getGiftCommoditys().get(i).getStateText());
                }
                giftListLayout.addView(linearLayout);
                // The commodity id in the name's tag opens its detail page.
                linearLayout.findViewById(R.id.item_cart_package_gift_name).setTag(eComboInfo.getGiftCommoditys().get(i).getCommodityId());
                linearLayout.findViewById(R.id.item_cart_package_gift_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.package.commodity.click")
                                .setYgm_action_type("1")
                                .setYgm_action_commdity_id((String) view.getTag())
                                .setYgm_action_group(eComboInfo.getComboSetBaseId()));
                        openGoodsDetail((String) view.getTag());
                    }
                });
            }
        }


    }

    /**
     * 绑定失效商品及失效非商品数据
     */
    private void bindFailureGroup(com.zhy.base.adapter.ViewHolder helper, final ECartFailureGroup eCartFailureGroup) {
        // Binds the failure block: a nested list of failure commodities, expired member gift
        // groups and expired combos, with a button that marks them all removed and resyncs.
        RecyclerView failureLayoutList = (RecyclerView) helper.getView(R.id.item_cart_failure_layout_list);

        helper.setOnClickListener(R.id.item_cart_failure_layout_delete_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.Invalidcommdity.delete.button.click").setYgm_action_type("1"));
                CartManager.getInstance().markAllRemoved();
                requestData();
            }
        });
        failureLayoutList.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The nested adapter is created once per RecyclerView and kept in the view's tag. Later
        // binds of the same view call replaceData instead of building a new adapter.
        if (failureLayoutList.getTag() == null) {

            MultiItemCommonAdapter<Object> failureAdapter = new MultiItemCommonAdapter<Object>(activity, eCartFailureGroup.getCartFailureGroup(), new MultiItemTypeSupport<Object>() {
                @Override
                public int getLayoutId(int itemType) {
                    switch (itemType) {
                        case 0:
                            return R.layout.item_cart_common_and_swap;
                        case 1:
                            return R.layout.item_cart_vip_gift_failure;
                        case 2:
                            return R.layout.item_cart_package;
                    }
                    return 0;
                }

                @Override
                public int getItemViewType(int i, Object o) {
                    // Commodity maps to 0, EMemberGroup to 1 and ComboInfo to 2. Anything else
                    // gets 111, for which getLayoutId returns 0.
                    if (o instanceof EMemberGroup) {
                        return 1;
                    }
                    if (o instanceof Commodity) {
                        return 0;
                    }
                    if (o instanceof ComboInfo) {
                        return 2;
                    }
                    return 111;
                }
            }) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder viewHolder, Object object) {
                    // Reuses the main-list binders. The member and combo binders check isExpire
                    // themselves, so expired entries get their expired styling here.
                    if (object instanceof EMemberGroup) {
                        bindMemberGroup(viewHolder, (EMemberGroup) object);
                    } else if (object instanceof Commodity) {
                        bindCommodity(viewHolder, (Commodity) object);
                    } else if (object instanceof ComboInfo) {
                        bindComboInfo(viewHolder, (ComboInfo) object);
                    }
                }
            };
            failureLayoutList.setAdapter(failureAdapter);
            failureLayoutList.setTag(failureAdapter);
        } else {
            MultiItemCommonAdapter<Object> failureAdapter = (MultiItemCommonAdapter<Object>) failureLayoutList.getTag();
            failureAdapter.replaceData(eCartFailureGroup.getCartFailureGroup());
        }
        helper.setOnClickListener(R.id.item_cart_failure_layout_delete_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.Invalidcommdity.delete.button.click").setYgm_action_type("1"));
                CartManager.getInstance().markAllRemoved();
                requestData();
            }
        });
    }

    /**
     * Binds a member gift group in both the main list and the failure block; isExpire being "1"
     * decides which controls work.
     */
    private void bindMemberGroup(com.zhy.base.adapter.ViewHolder holder, EMemberGroup eMemberGroup) {
        final boolean isExpire = TextUtils.equals(eMemberGroup.getIsExpire(), "1");
        // Only expired groups get a working title delete. It marks the gift bag id, calls
        // removeExpiredGiftBags and resyncs.
        if (isExpire) {
            try {
                holder.setTag(R.id.item_cart_vip_gift_title_delete, eMemberGroup);
                holder.setOnClickListener(R.id.item_cart_vip_gift_title_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CartManager.getInstance().setGiftBagChecked(((EMemberGroup) view.getTag()).getGiftBagId(), true);
                        CartManager.getInstance().removeExpiredGiftBags();
                        requestData();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Nothing below is bound for a group without commodities.
        if (eMemberGroup.getCommoditys() != null && eMemberGroup.getCommoditys().size() >= 1) {
            final CheckBox checkBox = (CheckBox) holder.getView(R.id.item_cart_vip_gift_checkbox);
            // The old listener is removed before any setChecked call, so rebinding a recycled
            // checkbox does not fire the previous group's listener.
            checkBox.setOnCheckedChangeListener(null);
            holder.setTag(R.id.item_cart_vip_gift_checkbox_liner, checkBox);
            holder.setOnClickListener(R.id.item_cart_vip_gift_checkbox_liner, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CheckBox) view.getTag()).performClick();
                }
            });
            // Edit mode enables the checkbox only for expired groups and shows their deletion
            // mark. Normal mode enables it only for active groups whose canSelect is "1", and
            // shows the server's selection.
            if (editMode) {
                if (isExpire) {
                    checkBox.setEnabled(true);
                } else {
                    checkBox.setEnabled(false);
                }
                checkBox.setChecked(CartManager.getInstance().isExpiredGiftBagChecked(eMemberGroup.getGiftBagId()));
                // Select-all is checked when CartManager reports consistent counts; it is never
                // unchecked here.
                if (CartManager.getInstance().isCountConsistent()) {
                    selectAllCheckBox.setChecked(true);
                }
            } else {
                if (isExpire) {
                    checkBox.setEnabled(false);
                } else {
                    checkBox.setEnabled(true);
                }
                checkBox.setChecked(TextUtils.equals(eMemberGroup.getSelected(), "1"));
                if (eMemberGroup.getCanSelect() == null || !eMemberGroup.getCanSelect().equals("1")) {
                    checkBox.setEnabled(false);
                }
            }
            // The gift bag id goes in the tag, and the listener reads it back from the view.
            checkBox.setTag(eMemberGroup.getGiftBagId());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    String tag = (String) compoundButton.getTag();
                    // Edit mode records the mark, recomputes select-all only when the new state
                    // differs from it, and updates the delete count. Normal mode resyncs when
                    // setGiftBagSelected returns true and recomputes select-all only on
                    // disagreement.
                    if (editMode) {
                        CartManager.getInstance().setGiftBagChecked(tag, isChecked);
                        if (isChecked != selectAllCheckBox.isChecked()) {
                            selectAllCheckBox.setChecked(CartManager.getInstance().isCountConsistent());
                        }
                        settleButton.setText("删除(" + CartManager.getInstance().getCheckedCount() + ")");
                    } else {
                        if (CartManager.getInstance().setGiftBagSelected(tag, isChecked)) {
                            requestData();
                        }
                        if (compoundButton.isChecked() != selectAllCheckBox.isChecked()) {
                            selectAllCheckBox.setChecked(CartManager.getInstance().isAllSelected());
                        }
                    }
                }
            });
            holder.setText(R.id.item_cart_vip_gift_title, eMemberGroup.getTitle());
            // The U-coin row appears only when its text is non-empty.
            if (!TextUtils.isEmpty(eMemberGroup.getUCoinText())) {
                holder.setVisible(R.id.item_cart_vip_gift_ub, true);
                holder.setText(R.id.item_cart_vip_gift_ub_content, eMemberGroup.getUCoinText());
            } else {
                holder.setVisible(R.id.item_cart_vip_gift_ub, false);
            }

            final RecyclerView cart_item_product_list = (RecyclerView) holder.getView(R.id.item_cart_vip_gift_list);
            cart_item_product_list.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            if (eMemberGroup.getCommoditys() == null || eMemberGroup.getCommoditys().size() < 1) {
                cart_item_product_list.setAdapter(null);
            }
            com.zhy.base.adapter.recyclerview.CommonAdapter<Commodity> adapter = new com.zhy.base.adapter.recyclerview.CommonAdapter<Commodity>(activity, R.layout.item_cart_common_and_swap, eMemberGroup.getCommoditys()) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, final Commodity model) {
                    // Gift commodities are read-only: no checkbox, divider, stepper or swipe menu,
                    // only "× n".
                    holder.getView(R.id.item_cart_common_and_swap_checkbox).setVisibility(View.INVISIBLE);
                    holder.setVisible(R.id.item_cart_common_and_swap_line, false);
                    holder.setText(R.id.item_item_cart_product_name_tv, model.getCommodityName());
                    SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(R.id.cart_item_img);
                    draweeView.setImageURI(model.getSmallPic());
                    if (!TextUtils.isEmpty(model.getIsCanUseCoupon()) && model.getIsCanUseCoupon().equals("0")) {
                        holder.getView(R.id.item_item_cart_cant_coupon).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.item_item_cart_cant_coupon).setVisibility(View.GONE);
                    }

                    // Expired groups, and commodities whose state is not "1", get black text and
                    // the "2" price styles.
                    if (isExpire || !TextUtils.equals(model.getState(), "1")) {
                        TextView cart_item_price_tv = (TextView) holder.getView(R.id.cart_item_price_tv);
                        cart_item_price_tv.setTextColor(ColorUtils.getColor(activity, R.color.v4_base_black));
                        String price_str = "¥" + PriceFormatter.formatPrice(model.getCommodityPrice());
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(price_str);
                        builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle2),
                                0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        builder.setSpan(new TextAppearanceSpan(activity, R.style.CartPriceTextStyle2),
                                1, price_str.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 价格(1位小数字体大小)
                        builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle2), price_str.length() - 3, price_str.length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        cart_item_price_tv.setText(builder);
                    } else {
                        TextView cart_item_price_tv = (TextView) holder.getView(R.id.cart_item_price_tv);
                        String price_str = "¥" + PriceFormatter.formatPrice(model.getCommodityPrice());
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(price_str);
                        builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle),
                                0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        builder.setSpan(new TextAppearanceSpan(activity, R.style.CartPriceTextStyle),
                                1, price_str.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 价格(1位小数字体大小)
                        builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle), price_str.length() - 3, price_str.length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        cart_item_price_tv.setText(builder);
                    }
                    TextView cart_item_price_tv2 = (TextView) holder.getView(R.id.cart_item_price_tv2);
                    // Here the original price shows whenever it is non-empty, without a
                    // showOriginalPrice check.
                    if (!TextUtils.isEmpty(model.getOriginalPrice())) {
                        cart_item_price_tv2.setVisibility(View.VISIBLE);
                        PriceFormatter2.getInstance().setStrikePriceText(cart_item_price_tv2,
                                "", "¥" + PriceFormatter.formatPrice(model.getOriginalPrice()), ColorUtils.getColor(activity, R.color.v4_cart_gray));
                    } else {
                        cart_item_price_tv2.setVisibility(View.GONE);
                    }
                    holder.getView(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                    holder.setVisible(R.id.cart_item_tv_count_status, true);
                    holder.setText(R.id.cart_item_tv_count_status, "× " + model.getCommodityAmount());
                    // Expired groups always show the top banner; active ones show it only for
                    // commodities whose state is not "1". The banner's delete stays hidden in both
                    // cases.
                    if (isExpire) {
                        holder.setVisible(R.id.cart_item_product_top, true);
                        holder.setVisible(R.id.cart_item_product_top_delete, false);
                    } else {
                        if (!TextUtils.equals(model.getState(), "1")) {
                            holder.setVisible(R.id.cart_item_product_top, true);
                            holder.setVisible(R.id.cart_item_product_top_delete, false);
                        } else {
                            holder.setVisible(R.id.cart_item_product_top, false);
                        }
                    }
                    // A state other than "1" also shows the restock marker.
                    if (!TextUtils.equals(model.getState(), "1")) {
                        holder.setVisible(R.id.cart_item_product_top_buhuo, true);
                    } else {
                        holder.setVisible(R.id.cart_item_product_top_buhuo, false);
                    }
                    holder.getView(R.id.cart_item_product).setTag(model.getCommodityId());
                    holder.getView(R.id.cart_item_product).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGoodsDetail(String.valueOf(v.getTag()));
                        }
                    });
                    SwipeMenuLayout swipeMenu = (SwipeMenuLayout) holder.getView(R.id.cart_item_swipe);
                    swipeMenu.setSwipeEnable(false);
                    swipeMenu.setMenuEnabled(false);
                }
            };
            cart_item_product_list.setAdapter(adapter);
        }

    }

    /**
     * Shows the add-on amount and opens AddOnItemsActivity with it parsed as a float, so the
     * amount must be numeric.
     */
    private void bindGather(com.zhy.base.adapter.ViewHolder holder, final EGather eGather) {
        TextView txt_gahternum_cart = (TextView) holder.getView(R.id.txt_gahternum_cart);
        txt_gahternum_cart.setText(eGather.getJAISMoney());
        holder.setOnClickListener(R.id.layout_gather_cart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddOnItemsActivity.start(activity, Float.parseFloat(eGather.getJAISMoney()));
            }
        });
    }

    /**
     * 绑定普通商品列表数据
     */
    private void bindCommodities(com.zhy.base.adapter.ViewHolder viewHolder, Object o) {
        // Binds the single block of plain and promotion commodities as a nested list; a null list
        // binds nothing.
        final ArrayList<EProduct> items = ((Commoditys) o).getComditys();
        if (items != null) {
            final RecyclerView cart_item_product_list = (RecyclerView) viewHolder.getView(R.id.item_cart_product_list);
            cart_item_product_list.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            com.zhy.base.adapter.recyclerview.CommonAdapter<EProduct> adapter = new com.zhy.base.adapter.recyclerview.CommonAdapter<EProduct>(activity, R.layout.item_cart_common_and_swap, items) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, final EProduct model) {
                    final LinearLayout view = (LinearLayout) holder.getView(R.id.cart_item_product_liner);
                    final CheckBox cart_item_checkbox_cart = (CheckBox) view.findViewById(R.id.item_cart_common_and_swap_checkbox);
                    // The listener is cleared first, so the setChecked calls below do not fire a
                    // listener left from a recycled row.
                    cart_item_checkbox_cart.setOnCheckedChangeListener(null);
                    view.setTag(model.getCommodityId());
                    // Active rows hide the top banner. Its delete is still wired: it selects only
                    // this item's tag and resyncs.
                    view.findViewById(R.id.cart_item_product_top).setVisibility(View.GONE);
                    view.findViewById(R.id.cart_item_product_top_delete).setTag(model);
                    view.findViewById(R.id.cart_item_product_top_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.Invalidcommdity.delete.appoint.click").setYgm_action_type("1"));
                            CartManager.getInstance().selectOnly(((EProduct) v.getTag()).getTag());
                            requestData();
                        }
                    });
                    // The promotion limit row appears only when its text is non-empty.
                    if (!TextUtils.isEmpty(model.getPromotionLimitText())) {
                        view.findViewById(R.id.cart_item_limit_tv).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.cart_item_limit_tv)).setText(model.getPromotionLimitText());
                    } else {
                        view.findViewById(R.id.cart_item_limit_tv).setVisibility(View.GONE);
                    }
                    ((TextView) view.findViewById(R.id.item_item_cart_product_name_tv)).setText(model.getCommodityName());

                    SimpleDraweeView cart_item_img = (SimpleDraweeView) view.findViewById(R.id.cart_item_img);
                    // A bad picture URL only loses the image; the exception is caught, so the row
                    // still binds.
                    try {
                        cart_item_img.setImageURI(Uri.parse(model.getSmallPic()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(model.getIsCanUseCoupon()) && model.getIsCanUseCoupon().equals("0")) {
                        view.findViewById(R.id.item_item_cart_cant_coupon).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.item_item_cart_cant_coupon).setVisibility(View.GONE);
                    }
                    TextView cart_item_price_tv = (TextView) view.findViewById(R.id.cart_item_price_tv);
                    // Same three-span price style as in bindComboInfo; the formatted price must
                    // end in a dot and two digits.
                    String price_str = "¥" + PriceFormatter.formatPrice(model.getPrice());
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(price_str);
                    builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle),
                            0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new TextAppearanceSpan(activity, R.style.CartPriceTextStyle),
                            1, price_str.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 价格(1位小数字体大小)
                    builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle),
                            price_str.length() - 3, price_str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    cart_item_price_tv.setText(builder);
                    TextView cart_item_price_tv2 = (TextView) view.findViewById(R.id.cart_item_price_tv2);
                    if (TextUtils.equals(model.getShowOriginalPrice(), "1")) {
                        cart_item_price_tv2.setVisibility(View.VISIBLE);
                        PriceFormatter2.getInstance().setStrikePriceText(cart_item_price_tv2, "", "¥" + PriceFormatter.formatPrice(model.getOriginalPrice()), ColorUtils.getColor(activity, R.color.v4_cart_gray));
                    } else {
                        cart_item_price_tv2.setVisibility(View.GONE);
                    }
                    // promotionType "4" shows the fixed label "换购商品" (swap item) and takes
                    // precedence over promotionTag. With neither, the label is hidden.
                    if (model.getPromotionType() != null && model.getPromotionType().equals("4")) {
                        view.findViewById(R.id.cart_item_promotions_tv).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.cart_item_promotions_tv)).setText("换购商品");
                    } else if (!TextUtils.isEmpty(model.getPromotionTag()) && !model.getPromotionTag().equals("")) {
                        view.findViewById(R.id.cart_item_promotions_tv).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.cart_item_promotions_tv)).setText(model.getPromotionTag());
                    } else {
                        view.findViewById(R.id.cart_item_promotions_tv).setVisibility(View.GONE);
                    }
                    // The checkbox carries the product, so its listener reads the product and its
                    // tag from the view.
                    cart_item_checkbox_cart.setTag(model);

                    // CartManager.isItemChecked(tag) is a one-argument lookup of the deletion
                    // mark, separate from this fragment's isItemChecked(tag, type). In edit mode
                    // it sets the box. Outside edit mode the box follows the selected flag, and it
                    // is disabled when canSelect is not "1".
                    if (editMode) {
                        cart_item_checkbox_cart.setChecked(CartManager.getInstance().isItemChecked(model.getTag()));
                        if (CartManager.getInstance().isCountConsistent()) {
                            selectAllCheckBox.setChecked(true);
                        }
                    } else {
                        if (!TextUtils.equals(model.getCanSelect(), "1")) {
                            cart_item_checkbox_cart.setEnabled(false);
                        } else {
                            cart_item_checkbox_cart.setChecked(TextUtils.equals(model.getSelected(), "1"));
                            // Select-all is recomputed only when this row disagrees with it.
                            if (cart_item_checkbox_cart.isChecked() != selectAllCheckBox.isChecked()) {
                                selectAllCheckBox.setChecked(CartManager.getInstance().isAllSelected());
                            }
                        }
                    }

                    view.findViewById(R.id.item_cart_common_and_swap_checkbox_liner).setTag(cart_item_checkbox_cart);
                    view.findViewById(R.id.item_cart_common_and_swap_checkbox_liner).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CheckBox) v.getTag()).performClick();
                        }
                    });
                    // Registered after the state is set, so binding does not report a change.
                    // Every toggle is tracked. Edit mode updates the mark, the delete count and
                    // select-all. Normal mode resyncs only when setCommoditySelected returns true,
                    // and recomputes select-all first if the new state differs from it.
                    cart_item_checkbox_cart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.edit.check.item.click").setYgm_action_type("1").setYgm_action_tag(isChecked ? "1" : "2").setYgm_action_commdity_id(((EProduct) buttonView.getTag()).getCommodityId()));
                            if (editMode) {
                                CartManager.getInstance().setItemChecked(((EProduct) buttonView.getTag()).getTag(), isChecked);
                                settleButton.setText("删除(" + CartManager.getInstance().getCheckedCount() + ")");
                                if (CartManager.getInstance().isCountConsistent()) {
                                    selectAllCheckBox.setChecked(true);
                                } else {
                                    selectAllCheckBox.setChecked(false);
                                }
                            } else {
                                if (CartManager.getInstance().setCommoditySelected(((EProduct) buttonView.getTag()).getTag(), isChecked)) {
                                    if (isChecked != selectAllCheckBox.isChecked()) {
                                        selectAllCheckBox.setChecked(CartManager.getInstance().isAllSelected());
                                    }
                                    requestData();
                                }
                            }
                        }
                    });
                    // States "1" and "4" can change quantity. States "2" and "128" only hide the
                    // stepper, "256" also shows a cover, and other states change neither.
                    if (TextUtils.equals(model.getState(), "1") || TextUtils.equals(model.getState(), "4")) {
                        if (editMode) {
                            view.findViewById(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                            TextView status_text_view = (TextView) view.findViewById(R.id.cart_item_tv_count_status);
                            status_text_view.setVisibility(View.VISIBLE);
                            status_text_view.setText("× " + model.getCount());
                        } else {
                            // Outside edit mode, a commodity limited to 1 and already at 1 shows
                            // static text instead of a stepper. Otherwise the stepper shows the
                            // count; for example, count 3 with maxCount 3 disables plus and
                            // enables minus.
                            if (model.getMaxCount() == 1 && model.getCount() == 1) {
                                view.findViewById(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                                TextView status_text_view = (TextView) view.findViewById(R.id.cart_item_tv_count_status);
                                status_text_view.setVisibility(View.VISIBLE);
                                status_text_view.setText("× " + model.getCount());
                            } else {
                                ((TextView) view.findViewById(R.id.cart_item_tv_count_status)).setVisibility(View.INVISIBLE);
                                view.findViewById(R.id.cart_item_laycount).setVisibility(View.VISIBLE);
                                ImageView cart_item_add = (ImageView) view.findViewById(R.id.imgAdd_cart_item);
                                cart_item_add.setTag(model);
                                ImageView cart_item_reduce = (ImageView) view.findViewById(R.id.imgReduce_cart_item);
                                cart_item_reduce.setTag(model);
                                ((EditText) view.findViewById(R.id.item_cart_common_and_swap_count)).setText(model.getCount() + "");
                                try {
                                    if (model.getCount() == 1) {
                                        cart_item_reduce.setImageResource(R.mipmap.btn_minus_disabled);
                                    } else {
                                        cart_item_reduce.setImageResource(R.mipmap.btn_minus);
                                    }
                                    if (model.getCount() >= model.getMaxCount()) {
                                        cart_item_add.setImageResource(R.mipmap.btn_plus_disabled);
                                    } else {
                                        cart_item_add.setImageResource(R.mipmap.btn_plus);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                cart_item_add.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Plus resyncs only when CartManager accepts the step; the
                                        // tracking event is sent either way.
                                        if (isItemChecked(((EProduct) v.getTag()).getTag(), 1)) {
                                            requestData();
                                        }
                                        EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.commdity.amount.click").setYgm_action_type("1").setYgm_action_tag("1").setYgm_action_commdity_id(((EProduct) v.getTag()).getCommodityId()));
                                    }
                                });
                                cart_item_reduce.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.commdity.amount.click").setYgm_action_type("1").setYgm_action_tag("2").setYgm_action_commdity_id(((EProduct) v.getTag()).getCommodityId()));
                                        // Minus sends its tracking event first, then resyncs only
                                        // when CartManager accepts the step.
                                        if (isItemChecked(((EProduct) v.getTag()).getTag(), 0)) {
                                            requestData();
                                        }
                                    }
                                });
                            }
                        }
                    } else if (TextUtils.equals(model.getState(), "2")) {
                        view.findViewById(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                    } else if (TextUtils.equals(model.getState(), "128")) {
                        view.findViewById(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                    } else if (TextUtils.equals(model.getState(), "256")) {
                        view.findViewById(R.id.cart_item_rtc_cover).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                    }


                    // The row tag set above holds the commodity id, which opens the detail page.
                    view.findViewById(R.id.cart_item_product).setTag(view.getTag());
                    view.findViewById(R.id.cart_item_product).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGoodsDetail(String.valueOf(v.getTag()));
                        }
                    });
                    view.findViewById(R.id.item_item_cart_delete).setTag(model);
                    view.findViewById(R.id.item_item_cart_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Swipe-menu delete: it calls selectOnly on this item's tag, then
                            // resyncs.
                            CartManager.getInstance().selectOnly(((EProduct) v.getTag()).getTag());
                            requestData();
                        }
                    });
                    if (model.getCommodityPromotionInfos() == null
                            || model.getCommodityPromotionInfos().size() < 1) {
                        view.findViewById(R.id.item_cart_common_and_swap_promotion_liner).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.item_cart_common_and_swap_promotion_liner).setVisibility(View.VISIBLE);
                        RecyclerView item_cart_common_and_swap_promotion_list = (RecyclerView) view.findViewById(R.id.item_cart_common_and_swap_promotion_list);
                        item_cart_common_and_swap_promotion_list.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                        // A nested list of this commodity's own promotions. The local adapter name
                        // shadows the cartAdapter field only inside this block.
                        com.zhy.base.adapter.recyclerview.CommonAdapter<PromotionGroup> cartAdapter = new com.zhy.base.adapter.recyclerview.CommonAdapter<PromotionGroup>(activity, R.layout.item_cart_commodity, model.getCommodityPromotionInfos()) {
                            @Override
                            public void convert(com.zhy.base.adapter.ViewHolder holder, PromotionGroup commodity) {
                                bindPromotionTags(holder, commodity);
                            }
                        };
                        item_cart_common_and_swap_promotion_list.setAdapter(cartAdapter);
                    }
                }
            };
            cart_item_product_list.setAdapter(adapter);
        }
    }

    /**
     * 绑定购物车的失效数据
     */
    private void bindCommodity(com.zhy.base.adapter.ViewHolder holder, final Commodity commudity) {
        // Binds one failure commodity inside the failure block. The banner is shown, the price
        // uses the "2" styles, and a stepper appears only in the state cases below.
        holder.getView(R.id.cart_item_product_top).setVisibility(View.VISIBLE);
        holder.getView(R.id.cart_item_product_top_delete).setTag(commudity);
        // The banner's delete selects only this item and resyncs.
        holder.getView(R.id.cart_item_product_top_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartManager.getInstance().selectOnly(((Commodity) v.getTag()).getTag());
                requestData();
            }
        });
        holder.setVisible(R.id.cart_item_laycount, false);
        ((TextView) holder.getView(R.id.item_item_cart_product_name_tv)).setText(commudity.getCommodityName());
        ((SimpleDraweeView) holder.getView(R.id.cart_item_img)).setImageURI(Uri.parse(commudity.getSmallPic()));
        TextView cart_item_price_tv = (TextView) holder.getView(R.id.cart_item_price_tv);
        cart_item_price_tv.setTextColor(ColorUtils.getColor(activity, R.color.v4_base_black));
        String price_str = "¥" + PriceFormatter.formatPrice(commudity.getCommodityPrice());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(price_str);
        builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle2),
                0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 人民币符号
        builder.setSpan(new TextAppearanceSpan(activity, R.style.CartPriceTextStyle2),
                1, price_str.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 小数点前的数字
        builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle2), price_str.length() - 3, price_str.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);// 小数点及之后的数字
        cart_item_price_tv.setText(builder);


        TextView cart_item_price_tv2 = (TextView) holder.getView(R.id.cart_item_price_tv2);
        if (TextUtils.equals(commudity.getShowOriginalPrice(), "1")) {
            cart_item_price_tv2.setVisibility(View.VISIBLE);
            PriceFormatter2.getInstance().setStrikePriceText(cart_item_price_tv2, "", "¥" + PriceFormatter.formatPrice(commudity.getOriginalPrice()), ColorUtils.getColor(activity, R.color.v4_cart_gray));
        } else {
            cart_item_price_tv2.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(commudity.getIsCanUseCoupon()) && commudity.getIsCanUseCoupon().equals("0")) {
            holder.getView(R.id.item_item_cart_cant_coupon).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.item_item_cart_cant_coupon).setVisibility(View.GONE);
        }
        final CheckBox cart_item_checkbox = (CheckBox) holder.getView(R.id.item_cart_common_and_swap_checkbox);
        cart_item_checkbox.setTag(commudity);
        holder.setOnClickListener(R.id.item_cart_common_and_swap_checkbox_liner, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cart_item_checkbox.performClick();
            }
        });
        cart_item_checkbox.setOnCheckedChangeListener(null);
        // In edit mode the box is enabled and shows the deletion mark. Outside edit mode it
        // follows the selected flag when canSelect is "1", and it is disabled otherwise.
        if (editMode) {
            cart_item_checkbox.setEnabled(true);
            cart_item_checkbox.setChecked(CartManager.getInstance().isItemChecked(commudity.getTag()));
            if (CartManager.getInstance().isCountConsistent()) {
                selectAllCheckBox.setChecked(true);
            }
        } else {
            if (commudity.getCanSelect() != null && commudity.getCanSelect().equals("1")) {
                cart_item_checkbox.setChecked(TextUtils.equals(commudity.getSelected(), "1"));
                if (cart_item_checkbox.isChecked() != selectAllCheckBox.isChecked()) {
                    selectAllCheckBox.setChecked(CartManager.getInstance().isAllSelected());
                }
            } else {
                cart_item_checkbox.setEnabled(false);
            }
        }

        // Only edit mode reacts, updating the mark, the delete count and select-all. Outside edit
        // mode a toggle changes nothing in CartManager and sends no request.
        cart_item_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (editMode) {
                    CartManager.getInstance().setItemChecked(((Commodity) buttonView.getTag()).getTag(), isChecked);
                    settleButton.setText("删除(" + CartManager.getInstance().getCheckedCount() + ")");
                    if (CartManager.getInstance().isCountConsistent()) {
                        selectAllCheckBox.setChecked(true);
                    } else {
                        selectAllCheckBox.setChecked(false);
                    }
                }

            }
        });
        if (TextUtils.equals(commudity.getState(), "1") || TextUtils.equals(commudity.getState(), "4")) {

            if (editMode) {
                holder.getView(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                TextView status_text_view = (TextView) holder.getView(R.id.cart_item_tv_count_status);
                status_text_view.setVisibility(View.VISIBLE);
                status_text_view.setText("× " + commudity.getCommodityAmount());
            } else {
                // Same rule as for active commodities, with the amount held as a string: a limit
                // of 1 with amount "1" shows static text.
                if (commudity.getMaxLimitCount() == 1 && TextUtils.equals(commudity.getCommodityAmount(), "1")) {
                    holder.getView(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                    TextView status_text_view = (TextView) holder.getView(R.id.cart_item_tv_count_status);
                    status_text_view.setVisibility(View.VISIBLE);
                    status_text_view.setText("× " + commudity.getCommodityAmount());
                } else {
                    holder.getView(R.id.cart_item_laycount).setVisibility(View.VISIBLE);
                    final ImageView cart_item_add = (ImageView) holder.getView(R.id.imgAdd_cart_item);
                    cart_item_add.setTag(commudity);
                    final ImageView cart_item_reduce = (ImageView) holder.getView(R.id.imgReduce_cart_item);
                    cart_item_reduce.setTag(commudity);
                    ((EditText) holder.getView(R.id.item_cart_common_and_swap_count)).setText(commudity.getCommodityAmount());
                    try {
                        // A non-numeric amount is caught and leaves both icons as they were.
                        int num = Integer.parseInt(commudity.getCommodityAmount());
                        if (num == 1) {
                            cart_item_reduce.setImageResource(R.mipmap.btn_minus_disabled);
                        } else {
                            cart_item_reduce.setImageResource(R.mipmap.btn_minus);
                        }
                        if (Integer.parseInt(commudity.getCommodityAmount()) >= commudity.getMaxLimitCount()) {
                            cart_item_add.setImageResource(R.mipmap.btn_plus_disabled);
                        } else {
                            cart_item_add.setImageResource(R.mipmap.btn_plus);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cart_item_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isItemChecked(((Commodity) v.getTag()).getTag(), 1)) {
                                requestData();
                            }
                            EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.commdity.amount.click").setYgm_action_type("1").setYgm_action_tag("1").setYgm_action_commdity_id(((Commodity) v.getTag()).getCommodityId()));
                        }
                    });
                    cart_item_reduce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isItemChecked(((Commodity) v.getTag()).getTag(), 0)) {
                                requestData();
                            }
                            EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.commdity.amount.click").setYgm_action_type("1").setYgm_action_tag("2").setYgm_action_commdity_id(((Commodity) v.getTag()).getCommodityId()));
                        }
                    });
                }
            }
        } else if (TextUtils.equals(commudity.getState(), "2")) {
            holder.getView(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
        } else if (TextUtils.equals(commudity.getState(), "128")) {
            holder.getView(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
        } else if (TextUtils.equals(commudity.getState(), "256")) {
            holder.getView(R.id.cart_item_rtc_cover).setVisibility(View.VISIBLE);
            holder.getView(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
        }

        holder.getView(R.id.cart_item_product).setTag(commudity.getCommodityId());
        holder.getView(R.id.cart_item_product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoodsDetail(String.valueOf(v.getTag()));
            }
        });
        holder.getView(R.id.item_item_cart_delete).setTag(commudity);
        holder.getView(R.id.item_item_cart_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left-swipe delete is tracked; it then selects only this item and resyncs.
                EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.Invalidcommdity.delete.leftslide").setYgm_action_type("1"));
                CartManager.getInstance().selectOnly(((Commodity) v.getTag()).getTag());
                requestData();
            }
        });
    }

    /**
     * 绑定购物车的商品列表和促销标题
     */
    private void bindPromotionGroup(com.zhy.base.adapter.ViewHolder viewHolder, PromotionGroup promotionGroup) {
        // Binds a promotion group: the header label and text, optional gift rows, then one
        // inflated row per commodity.
        bindPromotionHeader(viewHolder, promotionGroup);

        // The gift area appears only when the group has promotion infos.
        if (promotionGroup.getPromotionInfos() != null && promotionGroup.getPromotionInfos().size() > 0) {
            viewHolder.setVisible(R.id.item_cart_promotion_group_activity_bottom, true);

            RecyclerView list = (RecyclerView) viewHolder.getView(R.id.item_cart_promotion_group_activity_list);
            list.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            com.zhy.base.adapter.recyclerview.CommonAdapter<EPromotionInfo> adapter = new com.zhy.base.adapter.recyclerview.CommonAdapter<EPromotionInfo>(activity, R.layout.item_item_cart_promotion_group, promotionGroup.getPromotionInfos()) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, EPromotionInfo model) {
                    holder.setText(R.id.item_cart_promotion_group_promotion_gift_name, model.getGiftName());
                    holder.setVisible(R.id.item_cart_promotion_group_promotion_gift_num, true);
                    if (TextUtils.equals(model.getGiftAmount(), "0")) {
                        holder.setText(R.id.item_cart_promotion_group_promotion_gift_num, "已抢光");
                    } else {
                        holder.setText(R.id.item_cart_promotion_group_promotion_gift_num, "× " + model.getGiftAmount());
                    }

                    holder.setTag(R.id.item_cart_promotion_group_promotion_gift, model.getGiftId());

                    // 点击赠品进入商品详情
                    holder.setOnClickListener(R.id.item_cart_promotion_group_promotion_gift, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A gift without an id in its tag opens nothing.
                            if (view.getTag() != null) {
                                openGoodsDetail((String) view.getTag());
                            }
                        }
                    });
                }
            };
            list.setAdapter(adapter);
        } else {
            viewHolder.setVisible(R.id.item_cart_promotion_group_activity_bottom, false);
        }

        LinearLayout linearLayout = (LinearLayout) viewHolder.getView(R.id.item_cart_promotion_group_goods_linear);
        // Commodity rows are rebuilt from scratch on each bind because the holder may be recycled.
        linearLayout.removeAllViews();
        ArrayList<Commodity> commoditys = promotionGroup.getCommoditys();
        if (commoditys != null) {
            for (int i = 0; i < commoditys.size(); i++) {
                LinearLayout inflate = (LinearLayout) LayoutInflater.from(Session.getInstance()).inflate(R.layout.item_cart_good, null);
                inflate.setTag(commoditys.get(i).getCommodityId());

                if (!TextUtils.isEmpty(commoditys.get(i).getPromotionTag()) && !commoditys.get(i).getPromotionTag().equals("")) {
                    inflate.findViewById(R.id.cart_item_promotions_tv).setVisibility(View.VISIBLE);
                    ((TextView) inflate.findViewById(R.id.cart_item_promotions_tv)).setText(commoditys.get(i).getPromotionTag());
                } else {
                    inflate.findViewById(R.id.cart_item_promotions_tv).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(commoditys.get(i).getPromotionLimitText())) {
                    inflate.findViewById(R.id.cart_item_limit_tv).setVisibility(View.VISIBLE);
                    ((TextView) inflate.findViewById(R.id.cart_item_limit_tv)).setText(commoditys.get(i).getPromotionLimitText());
                } else {
                    inflate.findViewById(R.id.cart_item_limit_tv).setVisibility(View.GONE);
                }
                ((TextView) inflate.findViewById(R.id.item_cart_good_name)).setText(promotionGroup.getCommoditys().get(i).getCommodityName());
                ((SimpleDraweeView) inflate.findViewById(R.id.cart_item_img)).setImageURI(commoditys.get(i).getSmallPic());

                TextView cart_item_price_tv = (TextView) inflate.findViewById(R.id.cart_item_price_tv);
                String price_str = "¥" + PriceFormatter.formatPrice(commoditys.get(i).getCommodityPrice());
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(price_str);
                builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new TextAppearanceSpan(activity, R.style.CartPriceTextStyle), 1, price_str.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 价格(1位小数字体大小)
                builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle), price_str.length() - 3, price_str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                cart_item_price_tv.setText(builder);


                TextView cart_item_price_tv2 = (TextView) inflate.findViewById(R.id.cart_item_price_tv2);
                if (TextUtils.equals(commoditys.get(i).getShowOriginalPrice(), "1")) {
                    cart_item_price_tv2.setVisibility(View.VISIBLE);
                    // A null original price is formatted as "0.00".
                    PriceFormatter2.getInstance().setStrikePriceText(cart_item_price_tv2, "", "¥" + PriceFormatter.formatPrice(commoditys.get(i).getOriginalPrice() == null ? "0.00" : commoditys.get(i).getOriginalPrice()), ColorUtils.getColor(activity, R.color.v4_cart_gray));
                } else {
                    cart_item_price_tv2.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(commoditys.get(i).getIsCanUseCoupon()) && commoditys.get(i).getIsCanUseCoupon().equals("0")) {
                    inflate.findViewById(R.id.item_item_cart_cant_coupon).setVisibility(View.VISIBLE);
                } else {
                    inflate.findViewById(R.id.item_item_cart_cant_coupon).setVisibility(View.GONE);
                }
                final CheckBox cart_item_checkbox = (CheckBox) inflate.findViewById(R.id.cart_item_checkbox);
                cart_item_checkbox.setTag(commoditys.get(i));
                cart_item_checkbox.setOnCheckedChangeListener(null);

                // Gift commodities (isGiftCommodity "1") hide their checkbox in both modes, so
                // they cannot be marked or selected here. Other commodities follow the same edit
                // and normal rules as the commodity block.
                if (editMode) {
                    if (TextUtils.equals(commoditys.get(i).getIsGiftCommodity(), "1")) {
                        cart_item_checkbox.setVisibility(View.INVISIBLE);
                    } else {
                        cart_item_checkbox.setChecked(CartManager.getInstance().isItemChecked(((Commodity) cart_item_checkbox.getTag()).getTag()));
                        if (CartManager.getInstance().isCountConsistent()) {
                            selectAllCheckBox.setChecked(true);
                        }
                    }
                } else {
                    if ("1".equals(commoditys.get(i).getIsGiftCommodity())) {
                        cart_item_checkbox.setVisibility(View.INVISIBLE);
                    } else if (TextUtils.equals(commoditys.get(i).getCanSelect(), "1")) {
                        cart_item_checkbox.setChecked(TextUtils.equals(commoditys.get(i).getSelected(), "1"));
                        if (cart_item_checkbox.isChecked() != selectAllCheckBox.isChecked()) {
                            selectAllCheckBox.setChecked(CartManager.getInstance().isAllSelected());
                        }
                    } else {
                        cart_item_checkbox.setEnabled(false);
                    }
                }

                // The surrounding area forwards its tap to the checkbox with performClick.
                inflate.findViewById(R.id.cart_item_checkbox_liner).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cart_item_checkbox.performClick();
                    }
                });
                // Edit mode updates the mark, the delete count and select-all. Normal mode resyncs
                // when setCommoditySelected returns true, and does not touch select-all here.
                cart_item_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (editMode) {
                            CartManager.getInstance().setItemChecked(((Commodity) buttonView.getTag()).getTag(), isChecked);
                            settleButton.setText("删除(" + CartManager.getInstance().getCheckedCount() + ")");
                            if (CartManager.getInstance().isCountConsistent()) {
                                selectAllCheckBox.setChecked(true);
                            } else {
                                selectAllCheckBox.setChecked(false);
                            }
                        } else {
                            if (CartManager.getInstance().setCommoditySelected(((Commodity) buttonView.getTag()).getTag(), isChecked)) {
                                requestData();
                            }
                        }
                    }
                });
                // Gift commodities are checked before the state, so they always show a static "×
                // n" and never a stepper.
                if (TextUtils.equals(commoditys.get(i).getIsGiftCommodity(), "1")) {
                    inflate.findViewById(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                    TextView status_text_view = (TextView) inflate.findViewById(R.id.cart_item_tv_count_status);
                    status_text_view.setVisibility(View.VISIBLE);
                    status_text_view.setText("× " + commoditys.get(i).getCommodityAmount());
                } else if (TextUtils.equals(commoditys.get(i).getState(), "1")
                        || TextUtils.equals(commoditys.get(i).getState(), "4")) {
                    if (editMode) {
                        inflate.findViewById(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                        final TextView status_text_view = (TextView) inflate.findViewById(R.id.cart_item_tv_count_status);
                        status_text_view.setVisibility(View.VISIBLE);
                        status_text_view.setText("× " + commoditys.get(i).getCommodityAmount());
                    } else {
                        // A limit of 1 with amount "1" shows static text. getCommodityAmount must
                        // be non-null here, since equals is called on it.
                        if (commoditys.get(i).getMaxLimitCount() == 1 && commoditys.get(i).getCommodityAmount().equals("1")) {
                            inflate.findViewById(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                            final TextView status_text_view = (TextView) inflate.findViewById(R.id.cart_item_tv_count_status);
                            status_text_view.setVisibility(View.VISIBLE);
                            status_text_view.setText("× " + commoditys.get(i).getCommodityAmount());
                        } else {
                            ((TextView) inflate.findViewById(R.id.cart_item_tv_count_status)).setVisibility(View.INVISIBLE);
                            inflate.findViewById(R.id.cart_item_laycount).setVisibility(View.VISIBLE);
                            final ImageView cart_item_add = (ImageView) inflate.findViewById(R.id.imgAdd_cart_item);
                            cart_item_add.setTag(commoditys.get(i));

                            final ImageView cart_item_reduce = (ImageView) inflate.findViewById(R.id.imgReduce_cart_item);
                            cart_item_reduce.setTag(commoditys.get(i));

                            ((EditText) inflate.findViewById(R.id.edtCount_cart_item)).setText(commoditys.get(i).getCommodityAmount());
                            // The icons follow the amount: 1 disables minus, and reaching
                            // getMaxLimitCount disables plus. A non-numeric amount leaves them
                            // unchanged.
                            try {
                                int num = Integer.parseInt(commoditys.get(i).getCommodityAmount());
                                if (num == 1) {
                                    cart_item_reduce.setImageResource(R.mipmap.btn_minus_disabled);
                                } else {
                                    cart_item_reduce.setImageResource(R.mipmap.btn_minus);
                                }
                                if (Integer.parseInt(commoditys.get(i).getCommodityAmount()) >= commoditys.get(i).getMaxLimitCount()) {
                                    cart_item_add.setImageResource(R.mipmap.btn_plus_disabled);
                                } else {
                                    cart_item_add.setImageResource(R.mipmap.btn_plus);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cart_item_add.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isItemChecked(((Commodity) v.getTag()).getTag(), 1)) {
                                        requestData();
                                    }
                                    EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.commdity.amount.click").setYgm_action_type("1").setYgm_action_tag("1").setYgm_action_commdity_id(((Commodity) v.getTag()).getCommodityId()));
                                }
                            });
                            cart_item_reduce.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isItemChecked(((Commodity) v.getTag()).getTag(), 0)) {
                                        requestData();
                                    }
                                    EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.commdity.amount.click").setYgm_action_type("1").setYgm_action_tag("2").setYgm_action_commdity_id(((Commodity) v.getTag()).getCommodityId()));
                                }
                            });
                        }
                    }

                } else if (TextUtils.equals(commoditys.get(i).getState(), "2")) {
                    inflate.findViewById(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                } else if (TextUtils.equals(commoditys.get(i).getState(), "128")) {
                    inflate.findViewById(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                } else if (TextUtils.equals(commoditys.get(i).getState(), "256")) {
                    inflate.findViewById(R.id.cart_item_rtc_cover).setVisibility(View.VISIBLE);
                    inflate.findViewById(R.id.cart_item_laycount).setVisibility(View.INVISIBLE);
                }

                // The row tag holds the commodity id for the detail page.
                inflate.findViewById(R.id.cart_item_product).setTag(inflate.getTag());
                inflate.findViewById(R.id.cart_item_product).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openGoodsDetail(String.valueOf(view.getTag()));
                    }
                });
                inflate.findViewById(R.id.item_item_cart_delete).setTag(commoditys.get(i));
                inflate.findViewById(R.id.item_item_cart_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Swipe delete selects only this item and resyncs.
                        CartManager.getInstance().selectOnly(((Commodity) view.getTag()).getTag());
                        requestData();
                    }
                });
                if (commoditys.get(i).getCommodityPromotionInfos() == null
                        || commoditys.get(i).getCommodityPromotionInfos().size() < 1) {
                    inflate.findViewById(R.id.item_cart_common_and_swap_promotion_liner).setVisibility(View.GONE);
                } else {
                    inflate.findViewById(R.id.item_cart_common_and_swap_promotion_liner).setVisibility(View.VISIBLE);
                    RecyclerView cart_common_and_swap_promotion_list = (RecyclerView) inflate.findViewById(R.id.item_cart_common_and_swap_promotion_list);
                    cart_common_and_swap_promotion_list.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

                    com.zhy.base.adapter.recyclerview.CommonAdapter<PromotionGroup> cartAdapter = new com.zhy.base.adapter.recyclerview.CommonAdapter<PromotionGroup>(activity, R.layout.item_cart_commodity, commoditys.get(i).getCommodityPromotionInfos()) {
                        @Override
                        public void convert(com.zhy.base.adapter.ViewHolder holder, PromotionGroup commodity) {
                            bindPromotionTags(holder, commodity);
                        }
                    };
                    cart_common_and_swap_promotion_list.setAdapter(cartAdapter);
                }

                linearLayout.addView(inflate);
            }
        }
    }

    /**
     * 绑定 促销信息标签
     */
    private void bindPromotionHeader(com.zhy.base.adapter.ViewHolder holder, PromotionGroup promotionGroupMode) {
        // The promotion id goes into the tag, which setPromotionClickListener reads to open that
        // promotion's list.
        holder.setTag(R.id.item_cart_promotion_group_promotion_linear, promotionGroupMode.getPromotionId()); // 标示
        setPromotionClickListener(holder.getView(R.id.item_cart_promotion_group_promotion_linear)); // 设置点击事件
        // A group whose isMeetAll is "1" hides the right arrow; the others show it.
        if (TextUtils.equals("1", promotionGroupMode.getIsMeetAll())) {
            holder.setVisible(R.id.item_cart_promotion_group_promotion_btn, false); // 是否显示右侧箭头
        } else {
            holder.setVisible(R.id.item_cart_promotion_group_promotion_btn, true);
        }
        if (promotionGroupMode.getPromotionalTexts() != null && promotionGroupMode.getPromotionalTexts().length > 0) { // 下面文字
            // With a pipe, the part after it is highlighted in red inside the part before it; for
            // example, "Buy 2 save 10|10" shows "Buy 2 save 10" with "10" in red. Without a pipe
            // the text is shown as is.
            if (splitByPipe(promotionGroupMode.getPromotionalTexts()[0]).length > 1) {
                TextView textView1 = (TextView) holder.getView(R.id.item_cart_promotion_group_promotion_tv);
                textView1.setText(HtmlUtils.highlight(splitByPipe(promotionGroupMode.getPromotionalTexts()[0])[0], splitByPipe(promotionGroupMode.getPromotionalTexts()[0])[1], "#FB3D3D"));
            } else {
                holder.setText(R.id.item_cart_promotion_group_promotion_tv, promotionGroupMode.getPromotionalTexts()[0]);
            }
        } else {
            holder.setText(R.id.item_cart_promotion_group_promotion_tv, "");
        }
        // Sets the label text and background drawable for the group type. "500", "600" and "601"
        // use the blue background and all others red; an unknown type falls back to the "100"
        // label. A null type leaves the label as it was.
        if (promotionGroupMode.getGroupType() != null) { // 促销类型标签
            String typeStr;
            int colorId;
            switch (promotionGroupMode.getGroupType()) {
                case "100":
                    typeStr = "满减";
                    colorId = R.drawable.shape_control_red;
                    break;
                case "101":
                    typeStr = "多买多减";
                    colorId = R.drawable.shape_control_red;
                    break;
                case "200":
                    typeStr = "满折";
                    colorId = R.drawable.shape_control_red;
                    break;
                case "201":
                    typeStr = "多买多折";
                    colorId = R.drawable.shape_control_red;
                    break;
                case "300":
                    typeStr = "满件减";
                    colorId = R.drawable.shape_control_red;
                    break;
                case "301":
                    typeStr = "多买多减";
                    colorId = R.drawable.shape_control_red;
                    break;
                case "400":
                    typeStr = "满件折";
                    colorId = R.drawable.shape_control_red;
                    break;
                case "401":
                    typeStr = "多买多折";
                    colorId = R.drawable.shape_control_red;
                    break;
                case "500":
                    typeStr = "满赠";
                    colorId = R.drawable.shape_control_blue;
                    break;
                case "600":
                    typeStr = "单品满减";
                    colorId = R.drawable.shape_control_blue;
                    break;
                case "601":
                    typeStr = "单品满赠";
                    colorId = R.drawable.shape_control_blue;
                    break;
                case "700":
                    typeStr = "全网满减";
                    colorId = R.drawable.shape_control_red;
                    break;
                case "701":
                    typeStr = "全网满赠";
                    colorId = R.drawable.shape_control_red;
                    break;
                default:
                    typeStr = "满减";
                    colorId = R.drawable.shape_control_red;
                    break;
            }
            holder.setText(R.id.item_cart_promotion_group_promotion_tv_icon, typeStr);
            holder.setBackgroundRes(R.id.item_cart_promotion_group_promotion_tv_icon, colorId);
        }
    }

    /**
     * Opens the login screen for a result, with request code 110.
     */
    private void goToLogin() {
        Intent it = new Intent();
        it.setClass(activity, UILogin.class);
        startActivityForResult(it, 110);
    }

    /**
     * Both overloads start the activity and add extras only when a bundle is given.
     */
    @Override
    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    @Override
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent();
        intent.setClass(activity, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    /**
     * Checkout guard driven by the last reply code. An empty code, or 403, 202, 407, 408 or 603,
     * toasts rspMsg and stops. Code 604 shows an acknowledgement dialog and sets rspCode to "1",
     * so the next press goes on to the selection check unless a new reply arrives first.
     * Otherwise, a selection starts the inventory check and no selection toasts a hint.
     */
    private void settle() {
        if (!TextUtils.isEmpty(rspCode) && !rspCode.equals("403") && !rspCode.equals("202")
                && !rspCode.equals("407") && !rspCode.equals("408") && !rspCode.equals("603")) {
            if ("604".equals(rspCode)) {
                new ConfirmDialogBuilder(getActivity())
                        .setType(3)
                        .setMessage(rspMsg)
                        .setConfirmText(getString(R.string.all_button_iknow))
                        .create().show();
                rspCode = "1";
            } else if (CartManager.getInstance().hasAnySelected()) {
                requestInventoryCheck();
            } else {
                showToast(getString(R.string.cart_select_none_goods));
            }
        } else {
            showToast(rspMsg);
        }
    }

    /**
     * 点击结算时进行库存校验
     */
    private void requestInventoryCheck() {
        // The task name must match the "checkTheInventory" checks in onAsyncTaskInBackground and
        // onAsyncTaskEnd. Renaming it in only one place sends the task down the cart sync path.
        startAsyncTask("checkTheInventory");
    }

    private void setPromotionClickListener(View view) {
        // A view without a tag ignores the tap. Otherwise the promotion list opens, and the id is
        // tracked as both referrer and promotion id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) {
                    PromotionListActivity.startWithPromotionId(activity, (String) view.getTag());
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.promotion.gotocollect").setYgm_action_type("1").setYgm_action_referrer((String) view.getTag()).setYgm_action_promotioninfo_id((String) view.getTag()));
                }
            }
        });
    }

    /**
     * Last guess-you-like result that had commodities, or null. renderCart appends a Gson copy of
     * it as the last list item.
     */
    private EGuessYouLike guessYouLike;

    /**
     * 请求"猜你喜欢"数据
     */
    private void requestGuessYouLike() {
        // Posts the session cart, with token and city id, under the guess-you-like API code;
        // onPause and onHiddenChanged cancel it by that code. Errors are ignored, so a failed
        // request leaves the previous list in place.
        Logger.debug("Kora requestGuessYouLike", "后台开始请求猜你喜欢数据");
        RequestParamsBuilder builder = new RequestParamsBuilder();
        builder.getHead().setApiCode("norterix.mapi.v3.commodity.guessyoulike.get");
        builder.getHead().setToken(Session.getInstance().getToken());
        builder.getHead().setCityId(Session.getInstance().getCityId());
        ApiClient.postBody("norterix.mapi.v3.commodity.guessyoulike.get", builder.build(Session.getInstance().getCart()), new ApiCallback(EGuessYouLike.class) {
            @Override
            public void onSuccess(Object o, ApiResponse.Head head) {
                onGuessYouLikeLoaded((EGuessYouLike) o, head);
            }

            @Override
            public void onError(Exception e, int i) {
            }

            // A null result is ignored. A non-empty result whose toString equals the held one is
            // skipped, so repeated requests do not re-render; otherwise it is stored. An empty
            // result clears the held one. Both stored cases set adapterReady and re-render the
            // held cart, which shows the failure panel if there is no cart yet.
            public void onGuessYouLikeLoaded(EGuessYouLike guessYouLike, ApiResponse.Head head) {
                Logger.debug("Kora requestGuessYouLike", "猜你喜欢数据请求完成！");
                if (guessYouLike == null) {
                    return;
                }
                if (guessYouLike.getCommoditys() != null && guessYouLike.getCommoditys().size() > 0) {
                    if (CartFragment.this.guessYouLike != null && CartFragment.this.guessYouLike.toString().equals(guessYouLike.toString())) {
                        Logger.debug(CartFragment.this.logTag, "猜你喜欢数据一致，直接跳过绑定");
                        return;
                    }
                    CartFragment.this.guessYouLike = guessYouLike;
                    adapterReady = true;
                    renderCart(cart);
                } else {
                    CartFragment.this.guessYouLike = null;
                    adapterReady = true;
                    renderCart(cart);
                }
            }
        });
    }

    /**
     * 绑定 "猜你喜欢数据"
     */
    private void bindGuessYouLike(com.zhy.base.adapter.ViewHolder viewHolder, EGuessYouLike guessYouLike) {
        // Lays commodities out two per row; for example, 5 commodities make 3 rows and the last
        // row's right slot is hidden. Rows are rebuilt from scratch on each bind.
        LinearLayout fragment_cart_guess_gv = (LinearLayout) viewHolder.getView(R.id.item_cart_guess_gv);
        fragment_cart_guess_gv.removeAllViews();
        for (int i = 0; i < guessYouLike.getCommoditys().size(); i = i + 2) {
            LinearLayout gridView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_cart_guess_commodity2, null);
            fragment_cart_guess_gv.addView(gridView);
            // A null entry hides its slot.
            if (guessYouLike.getCommoditys().get(i) != null) {
                bindGuessCommodity(gridView, guessYouLike.getCommoditys().get(i));
            } else {
                bindGuessCommodity(gridView, null);
            }
            if ((i + 1) < guessYouLike.getCommoditys().size()) {
                bindGuessCommodity2(gridView, guessYouLike.getCommoditys().get(i + 1));
            } else {
                bindGuessCommodity2(gridView, null);
            }
        }
    }

    /**
     * Binds the left slot of a row; bindGuessCommodity2 does the same for the right slot's views.
     */
    private void bindGuessCommodity(LinearLayout grid, Commodity commoditys) {
        if (commoditys == null) {
            grid.findViewById(R.id.item_cart_guess_commodity).setVisibility(View.INVISIBLE);
        } else {
            // Tapping the slot opens the detail page and tracks the click.
            grid.findViewById(R.id.item_cart_guess_commodity).setTag(commoditys.getCommodityId());
            grid.findViewById(R.id.item_cart_guess_commodity).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGoodsDetail((String) view.getTag());
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.commditylist.item.click").setYgm_action_type("1").setYgm_action_commdity_id((String) view.getTag()));
                }
            });
            SimpleDraweeView guess_goods_pic = (SimpleDraweeView) grid.findViewById(R.id.item_cart_guess_pic);
            guess_goods_pic.setImageURI(commoditys.getSmallPic());


            TextView goods_name_tv = (TextView) grid.findViewById(R.id.item_cart_guess_gooods_name);
            goods_name_tv.setText(commoditys.getCommodityName());
            TextView goods_price_tv = (TextView) grid.findViewById(R.id.item_cart_guess_now_price);
            String price_str = "¥" + PriceFormatter.formatPrice(commoditys.getCommodityPrice());
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(price_str);
            builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle),
                    0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 人民币符号
            builder.setSpan(new TextAppearanceSpan(activity, R.style.CartPriceTextStyle),
                    1, price_str.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 小数点前的数字
            builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle), price_str.length() - 3, price_str.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);// 小数点及之后的数字
            goods_price_tv.setText(builder);
            // The add button adds one unit at the listed price, with the commodity's limit, code
            // and category, then tracks it and resyncs.
            View addcart_btn = grid.findViewById(R.id.item_cart_guess_goods_cartbtn);
            addcart_btn.setTag(commoditys);
            addcart_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("Kora GuessYouLikeAdapter ：", "猜你喜欢加入购物车动作！");
                    // A price that isn't a number adds nothing and leaves the cart as it is.
                    try {
                        CartManager.getInstance().addCommodityToCart(((Commodity) v.getTag()).getCommodityId(), 1, Float.parseFloat(((Commodity) v.getTag()).getCommodityPrice()), ((Commodity) v.getTag()).getMaxLimitCount(), ((Commodity) v.getTag()).getCommodityCode(), ((Commodity) v.getTag()).getCategoryName());
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.commditylist.item.addtocart").setYgm_action_type("1").setYgm_action_commdity_id(((Commodity) v.getTag()).getCommodityId()));
                        requestData();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            TextView goods_oldprice_tv = (TextView) grid.findViewById(R.id.item_cart_marketprice_text);
            // The market price is always struck through. When showOriginalPrice is not "1", it
            // gets the color named ..._invisible instead of being hidden, so the slot keeps its
            // layout.
            goods_oldprice_tv.setText("¥" + commoditys.getOriginalPrice()); // 市场价标签
            if (goods_oldprice_tv.getPaint() != null) { // 市场价划线
                goods_oldprice_tv.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (TextUtils.equals(commoditys.getShowOriginalPrice(), "1")) {
                goods_oldprice_tv.setTextColor(ColorUtils.getColor(activity, R.color.ebox_commodity_marketprice_color));
            } else {
                goods_oldprice_tv.setTextColor(ColorUtils.getColor(activity, R.color.ebox_commodity_marketprice_color_invisible));
            }
        }
    }

    /**
     * Right-slot twin of bindGuessCommodity, using the "2" view ids.
     */
    private void bindGuessCommodity2(LinearLayout grid, Commodity commoditys) {
        if (commoditys == null) {
            grid.findViewById(R.id.item_cart_guess_commodity2).setVisibility(View.INVISIBLE);
        } else {
            grid.findViewById(R.id.item_cart_guess_commodity2).setTag(commoditys.getCommodityId());
            grid.findViewById(R.id.item_cart_guess_commodity2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGoodsDetail((String) view.getTag());
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.commditylist.item.click").setYgm_action_type("1").setYgm_action_commdity_id((String) view.getTag()));

                }
            });
            SimpleDraweeView guess_goods_pic = (SimpleDraweeView) grid.findViewById(R.id.item_cart_guess_pic2);
            guess_goods_pic.setImageURI(commoditys.getSmallPic());


            TextView goods_name_tv = (TextView) grid.findViewById(R.id.item_cart_guess_gooods_name2);
            goods_name_tv.setText(commoditys.getCommodityName());
            TextView goods_price_tv = (TextView) grid.findViewById(R.id.item_cart_guess_now_price2);
            String price_str = "¥" + PriceFormatter.formatPrice(commoditys.getCommodityPrice());
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(price_str);
            builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle),
                    0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 人民币符号
            builder.setSpan(new TextAppearanceSpan(activity, R.style.CartPriceTextStyle),
                    1, price_str.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 小数点前的数字
            builder.setSpan(new TextAppearanceSpan(activity, R.style.CartRMBTextStyle), price_str.length() - 3, price_str.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);// 小数点及之后的数字
            goods_price_tv.setText(builder);
            View addcart_btn = grid.findViewById(R.id.item_cart_guess_goods_cartbtn2);
            addcart_btn.setTag(commoditys);
            addcart_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("Kora GuessYouLikeAdapter ：", "猜你喜欢加入购物车动作！");
                    // If Float.parseFloat fails on the price, the add, the tracking and the resync
                    // are all skipped.
                    try {
                        CartManager.getInstance().addCommodityToCart(((Commodity) v.getTag()).getCommodityId(), 1, Float.parseFloat(((Commodity) v.getTag()).getCommodityPrice()), ((Commodity) v.getTag()).getMaxLimitCount(), ((Commodity) v.getTag()).getCommodityCode(), ((Commodity) v.getTag()).getCategoryName());
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.commditylist.item.addtocart").setYgm_action_type("1").setYgm_action_commdity_id(((Commodity) v.getTag()).getCommodityId()));
                        requestData();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            TextView goods_oldprice_tv = (TextView) grid.findViewById(R.id.item_cart_marketprice_text2);
            goods_oldprice_tv.setText("¥" + commoditys.getOriginalPrice()); // 市场价标签
            if (goods_oldprice_tv.getPaint() != null) { // 市场价划线
                goods_oldprice_tv.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (TextUtils.equals(commoditys.getShowOriginalPrice(), "1")) {
                goods_oldprice_tv.setTextColor(ColorUtils.getColor(activity, R.color.ebox_commodity_marketprice_color));
            } else {
                goods_oldprice_tv.setTextColor(ColorUtils.getColor(activity, R.color.ebox_commodity_marketprice_color_invisible));
            }
        }
    }

    /**
     * 进入商品详情
     *
     * @param commodityId 商品Id
     */
    private void openGoodsDetail(String commodityId) {
        // Sets "page.cart" as entry 0 of the current tracking context before opening the detail
        // page.
        BaseEplusUtils.getInstance().current().put(0, "page.cart");
        UIGoodDetailsFour.startDetails(activity, commodityId);
    }

    /**
     * Binds one promotion row of a commodity: the first text, a gray shade chosen by isMeetAll,
     * and a label chosen by group type. The group type must be non-null, since switching on a null
     * String throws.
     */
    private void bindPromotionTags(com.zhy.base.adapter.ViewHolder holder, PromotionGroup groupItem) {
        if (groupItem.getPromotionalTexts() != null && groupItem.getPromotionalTexts().length > 0) { // 下面文字
            holder.setText(R.id.item_cart_commodity_context, groupItem.getPromotionalTexts()[0]);
        }
        if (groupItem.getIsMeetAll() != null && groupItem.getIsMeetAll().equals("1")) {
            holder.setTextColor(R.id.item_cart_commodity_icon, ColorUtils.getColor(activity, R.color.CLR02));
            holder.setTextColor(R.id.item_cart_commodity_context, ColorUtils.getColor(activity, R.color.v4_cart_gray_808080));
        } else {
            holder.setTextColor(R.id.item_cart_commodity_icon, ColorUtils.getColor(activity, R.color.CLR02));
            holder.setTextColor(R.id.item_cart_commodity_context, ColorUtils.getColor(activity, R.color.v4_cart_gray_cccccc));
        }

        // These labels are separate from bindPromotionHeader's. Here "100" shows "赠品" (gift) with
        // gift rows, "200" shows "满减", "300" shows "限时配" with the darker text even when unmet, and
        // "500" shows "满折". Other types keep the label as it was.
        switch (groupItem.getGroupType()) {
            case "100":
                holder.setText(R.id.item_cart_commodity_icon, "赠品");
                LinearLayout contextList = (LinearLayout) holder.getView(R.id.item_cart_commodity_context_list);
                // Gift rows are rebuilt on each bind, and each opens its gift's detail page.
                contextList.removeAllViews();
                if (groupItem.getPromotionInfos() != null && groupItem.getPromotionInfos().size() > 0) {
                    for (int k = 0; k < groupItem.getPromotionInfos().size(); k++) {
                        View view = LayoutInflater.from(activity).inflate(R.layout.item_cart_commodity_manzen, null);
                        TextView item_cart_commodity_manzen_tv = (TextView) view.findViewById(R.id.item_cart_commodity_manzen_tv);
                        TextView item_cart_commodity_manzen_count = (TextView) view.findViewById(R.id.item_cart_commodity_manzen_count);
                        if (groupItem.getIsMeetAll() != null && groupItem.getIsMeetAll().equals("1")) {
                            item_cart_commodity_manzen_tv.setTextColor(ColorUtils.getColor(activity, R.color.v4_cart_gray_808080));
                            item_cart_commodity_manzen_count.setTextColor(ColorUtils.getColor(activity, R.color.v4_cart_gray_808080));
                        } else {
                            item_cart_commodity_manzen_tv.setTextColor(ColorUtils.getColor(activity, R.color.v4_cart_gray_cccccc));
                            item_cart_commodity_manzen_count.setTextColor(ColorUtils.getColor(activity, R.color.v4_cart_gray_cccccc));
                        }
                        item_cart_commodity_manzen_tv.setText(groupItem.getPromotionInfos().get(k).getGiftName());
                        if (TextUtils.equals(groupItem.getPromotionInfos().get(k).getGiftAmount(), "0")) {
                            item_cart_commodity_manzen_count.setText("已抢光");
                        } else {
                            item_cart_commodity_manzen_count.setText("× " + groupItem.getPromotionInfos().get(k).getGiftAmount());
                        }
                        view.setTag(groupItem.getPromotionInfos().get(k));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openGoodsDetail(((EPromotionInfo) v.getTag()).getGiftId());
                            }
                        });
                        contextList.addView(view);
                    }
                }
                break;
            case "200":
                holder.setText(R.id.item_cart_commodity_icon, "满减");
                break;
            case "300":
                holder.setText(R.id.item_cart_commodity_icon, "限时配");
                holder.setTextColor(R.id.item_cart_commodity_icon, ColorUtils.getColor(activity, R.color.CLR02));
                holder.setTextColor(R.id.item_cart_commodity_context, ColorUtils.getColor(activity, R.color.v4_cart_gray_808080));
                break;
            case "500":
                holder.setText(R.id.item_cart_commodity_icon, "满折");
                break;
            default:
                break;
        }
    }

    /**
     * Showing the fragment again resyncs with the spinner, unless it is in edit mode. Hiding it
     * sets refreshing and cancels the same two requests as onPause. The view event is tracked on
     * both transitions.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(logTag, "onHiddenChanged:" + hidden);
        if (!hidden) {
            if (!editMode) {
                refreshing = true;
                requestData();
                Logger.debug(logTag, "onHiddenChanged 请求刷新购物车");
            }
        } else {
            refreshing = true;
            cancelRequest();
            ApiClient.cancel("norterix.mapi.v3.commodity.guessyoulike.get");
            Logger.debug(logTag, "onPause() 关闭猜你喜欢换后台请求");
        }
        EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.view").setYgm_action_type("0"));
    }

    /**
     * INVISIBLE keeps the arrow's space, so the title does not shift.
     */
    public void updateBackButton() {
        rootView.findViewById(R.id.imgview_back).setVisibility(isBackModel ? View.VISIBLE : View.INVISIBLE);
    }
}
