/*
 * Reads and changes the shopping cart that Session holds, and keeps three lists of checked keys
 * for the items a user marks for removal. The cart has several sections: plain commodities and
 * promotion commodities as EProduct, promotion groups of Commodity items, member groups (gift
 * bags), failure groups and combo infos, and nearly every method walks them in that fixed order.
 * Removal never deletes an entry: markRemovedItems, markAllRemoved and the removeExpired methods
 * set action 2 (and sometimes selected "0") and leave the entry in its list. Quantity changes set
 * action 3. New entries get action 3 when logged in and 1 otherwise. The add methods check the
 * purchase limit, update the cart in place and may post the change to the server on a background
 * thread, then write a snapshot of plain and promotion-group items through CartUtils, which
 * restoreCommodities can read back. All state lives on the one shared instance, and the cart
 * itself is read fresh from Session on every call.
 */
package com.norterix.utils;

import android.text.TextUtils;

import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.entity.model.ComboInfo;
import com.norterix.entity.model.CommoditesBean;
import com.norterix.entity.model.Commodity;
import com.norterix.entity.model.CommodityBean;
import com.norterix.entity.model.Commoditys;
import com.norterix.entity.model.ECart;
import com.norterix.entity.model.EMemberGroup;
import com.norterix.entity.model.EProduct;
import com.norterix.entity.model.OrderListDetailEntity;
import com.norterix.entity.model.PromotionGroup;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.net.ApiClient2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton helper for reading and changing the shopping cart held by the session.
 */
@SuppressWarnings({"ConstantConditions", "unused"})
public class CartManager {

    // Tags of items checked for removal, filled by setItemChecked or refreshCheckedTags and read
    // by markRemovedItems, isItemChecked and the two count methods. It stays null until the first
    // write, so getCheckedIds may return null.
    private ArrayList<String> checkedIds;
    // Gift bag ids of expired member groups that are checked. setGiftBagChecked keeps it free of
    // duplicates, and removeExpiredGiftBags uses it and then clears it.
    private ArrayList<String> expiredGiftBagIds;
    // Shopping cart keys of checked combos, with the same rules as expiredGiftBagIds.
    // removeExpiredCombos uses it and then clears it.
    private ArrayList<String> comboKeys;

    // The single shared instance, created lazily. Because the checked-key lists are instance
    // fields, every caller shares one set of checked keys.
    private static CartManager sInstance;

    // Double-checked creation: the outer null test skips the lock once the instance exists, and
    // the inner test stops a thread that waited on the lock from building a second instance. The
    // lock object is the DialogHelper class, not this class.
    public static CartManager getInstance() {
        if (sInstance == null) {
            synchronized (DialogHelper.class) {
                if (sInstance == null) {
                    sInstance = new CartManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * set item check state.
     *
     * @param tag       item tag
     * @param isChecked state
     * @return true has change
     */
    public boolean setItemChecked(String tag, boolean isChecked) {
        Logger.log("id:" + tag + " isChecked:" + isChecked);
        boolean hasChange = false;
        if (checkedIds == null) {
            checkedIds = new ArrayList<>();
        }
        // Checking appends without testing for duplicates, so checking one tag twice stores it
        // twice and getCheckedCount counts it twice. ArrayList.remove drops only the first
        // occurrence. A check always reports a change; an uncheck reports one only when the tag
        // was present.
        if (isChecked) {
            checkedIds.add(tag);
            hasChange = true;
        } else {
            hasChange = checkedIds.remove(tag);// return false if not contain
        }
        return hasChange;
    }

    // Empties checkedIds in place, so a list obtained earlier from getCheckedIds also becomes
    // empty. The gift bag and combo key lists are not touched.
    public void clearChecked() {
        if (checkedIds != null) {
            checkedIds.clear();
        }
    }

    /***
     * get cart all kind item's count
     */
    public int getItemCount() {
        // Counts entries, not quantities: a plain commodity with count 5 adds 1. The sections and
        // filters match what refreshCheckedTags collects, which lets isCountConsistent compare the
        // two. Example: 2 plain commodities, a promotion group of 3 items with 1 gift, 2 member
        // groups of which 1 is expired, and 1 combo give 2 + 2 + 1 + 1 = 6.
        int count = 0;
        if (hasAnyItems()) {
            if (hasCommodities()) {
                for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++)
                    count++;
            }
            if (hasPromotionGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size(); j++) {
                            // Gift items in a promotion group are skipped. Each item needs a
                            // non-null gift flag, because equals is called on it.
                            if (!Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j).getIsGiftCommodity().equals("1")) {
                                count++;
                            }
                        }
                    }
                }
            }
            if (hasPromotionCommodities()) {
                if (Session.getInstance().getCart().getPromotionCommoditys() != null
                        && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                    for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++)
                        count++;
                }
            }
            // Only expired gift bags are counted, matching refreshExpiredGiftBagIds, which
            // collects only expired ids. A null isExpire is treated as not expired.
            if (hasMemberGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getMemberGroups().size(); i++) {
                    if (Session.getInstance().getCart().getMemberGroups().get(i).getIsExpire() != null
                            && Session.getInstance().getCart().getMemberGroups().get(i).getIsExpire().equals("1")) {
                        count++;
                    }
                }

            }

            // Every failure group counts, whatever its state, because refreshCheckedTags adds a
            // tag for each one.
            if (hasFailureGroups()) {
                count = count + Session.getInstance().getCart().getFailureGroups().size();
            }

            // Every combo counts, expired or not, matching refreshComboKeys, which keys all
            // combos.
            if (hasComboInfos()) {
                count = count + Session.getInstance().getCart().getComboInfos().size();
            }
        }
        return count;
    }

    /**
     * get checked item count
     */
    public int getCheckedCount() {
        // Sums the sizes of the three key lists. A tag stored twice by setItemChecked counts
        // twice, and null lists count as 0.
        int checkedCount = (checkedIds == null) ? 0 : checkedIds.size();
        checkedCount += (expiredGiftBagIds == null) ? 0 : expiredGiftBagIds.size();
        checkedCount += (comboKeys != null) ? comboKeys.size() : 0;
        return checkedCount;
    }

    /**
     * resize check ids(check all)
     */
    public void refreshCheckedTags() {
        // Appends tags to checkedIds without emptying it first, so a second call without
        // clearChecked adds every tag again. The gift bag and combo lists, in contrast, are
        // rebuilt from scratch by the two refresh calls at the end.
        if (checkedIds == null) {
            checkedIds = new ArrayList<>();
        }
        if (hasAnyItems()) {
            if (hasCommodities()) {
                for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                    // Each plain commodity contributes its tag; the selected and canSelect flags
                    // are not considered, so this checks everything.
                    checkedIds.add(Session.getInstance().getCart().getCommoditys().get(i).getTag());
                }
            }
            if (hasPromotionGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size(); j++) {
                            // Gift items are left out, as in getItemCount, so the two stay in
                            // step.
                            if (!Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j).getIsGiftCommodity().equals("1")) {
                                checkedIds.add(Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j).getTag());
                            }
                        }
                    }
                }
            }

            if (hasPromotionCommodities()) {
                if (Session.getInstance().getCart().getPromotionCommoditys() != null
                        && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                    for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++)
                        checkedIds.add(Session.getInstance().getCart().getPromotionCommoditys().get(i).getTag());
                }
            }
            // Failure group tags go into the same checkedIds list as commodity tags, so
            // markRemovedItems can find them.
            if (hasFailureGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getFailureGroups().size(); i++) {
                    checkedIds.add(Session.getInstance().getCart().getFailureGroups().get(i).getTag());
                }
            }
            // These run only when the cart has items. Each one replaces its list only when its own
            // section is non-empty, so with no member groups an earlier expiredGiftBagIds keeps
            // its old content.
            refreshExpiredGiftBagIds();
            refreshComboKeys();
        }
    }

    /**
     * resize Expired Gift Bag check key
     */
    public void refreshExpiredGiftBagIds() {
        // A new list is built only when member groups exist; otherwise the field is left as it
        // was. TextUtils.equals lets a null isExpire count as not expired instead of throwing.
        if (hasMemberGroups()) {
            expiredGiftBagIds = new ArrayList<>();
            for (int i = 0; i < Session.getInstance().getCart().getMemberGroups().size(); i++) {
                if (TextUtils.equals(Session.getInstance().getCart().getMemberGroups().get(i).getIsExpire(), "1")) {
                    expiredGiftBagIds.add(Session.getInstance().getCart().getMemberGroups().get(i).getGiftBagId());
                }
            }
        }
    }

    /**
     * resize combo check key
     */
    public void refreshComboKeys() {
        // A new list holding the key of every combo, expired or not, is built only when combos
        // exist; otherwise comboKeys is kept.
        if (hasComboInfos()) {
            comboKeys = new ArrayList<>();
            for (int i = 0; i < Session.getInstance().getCart().getComboInfos().size(); i++) {
                comboKeys.add(Session.getInstance().getCart().getComboInfos().get(i).getComboShoppingCartKey());
            }
        }
    }

    /**
     * is all selected item
     */
    public boolean isAllSelected() {
        // Returns false at the first item that should be selected but isn't, and true when none is
        // found. That includes a null cart or an empty cart, since the checks are skipped. Each
        // section has its own rule, noted below.
        boolean isAllSelected = false;
        if (hasAnyItems()) {
            if (Session.getInstance().getCart().getCommoditys() != null && Session.getInstance().getCart().getCommoditys().size() > 0) {
                for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                    // Plain commodities must all be "1" whatever their canSelect, so an
                    // unselectable plain item that is unselected makes the result false.
                    if (!TextUtils.equals(Session.getInstance().getCart().getCommoditys().get(i).getSelected(), "1")) {
                        return isAllSelected;
                    }
                }
            }

            if (hasPromotionGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size(); j++) {
                            // In promotion groups, gifts are ignored, and an unselected item fails
                            // only when its canSelect is "1". Both flags must be non-null here,
                            // because equals is called on them.
                            if (!Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j).getIsGiftCommodity().equals("1")) {
                                if (!Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j).getSelected()
                                        .equals("1")
                                        && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                        .getCanSelect().equals("1")) {
                                    return isAllSelected;
                                }
                            }
                        }
                    }
                }
            }

            if (hasPromotionCommodities()) {
                if (Session.getInstance().getCart().getPromotionCommoditys() != null
                        && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                    for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                        // Promotion commodities follow the plain rule: every one must be "1", and
                        // a null selected counts as not selected.
                        if (!TextUtils.equals(Session.getInstance().getCart().getPromotionCommoditys().get(i).getSelected(), "1")) {
                            return isAllSelected;
                        }
                    }
                }
            }

            if (hasMemberGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getMemberGroups().size(); i++) {
                    // A gift bag is checked only when isExpire is non-null and not "1" and
                    // canSelect is "1"; a null or other selected value then fails. A bag with a
                    // null isExpire is skipped.
                    if (Session.getInstance().getCart().getMemberGroups().get(i).getIsExpire() != null
                            && !Session.getInstance().getCart().getMemberGroups().get(i).getIsExpire().equals("1")) {
                        if (Session.getInstance().getCart().getMemberGroups().get(i).getCanSelect() != null
                                && Session.getInstance().getCart().getMemberGroups().get(i).getCanSelect().equals("1")) {
                            if (Session.getInstance().getCart().getMemberGroups().get(i).getSelected() == null
                                    || !Session.getInstance().getCart().getMemberGroups().get(i).getSelected().equals("1")) {
                                return isAllSelected;
                            }
                        }
                    }
                }
            }
            if (hasComboInfos()) {
                for (int i = 0; i < Session.getInstance().getCart().getComboInfos().size(); i++) {
                    // Combos follow the gift bag rule, using getCanSelected as the selectable
                    // flag.
                    if (Session.getInstance().getCart().getComboInfos().get(i).getIsExpire() != null
                            && !Session.getInstance().getCart().getComboInfos().get(i).getIsExpire().equals("1")) {
                        if (Session.getInstance().getCart().getComboInfos().get(i).getCanSelected() != null
                                && Session.getInstance().getCart().getComboInfos().get(i).getCanSelected().equals("1")) {
                            if (Session.getInstance().getCart().getComboInfos().get(i).getSelected() == null
                                    || !Session.getInstance().getCart().getComboInfos().get(i).getSelected().equals("1")) {
                                return isAllSelected;
                            }
                        }
                    }
                }
            }
        }
        isAllSelected = true;
        return isAllSelected;
    }

    /**
     * check key count
     *
     * @return true Correct
     */
    public boolean isCountConsistent() {
        // True only when the cart has items and the three key lists together hold exactly
        // getItemCount keys. Example: 6 entries against 5 tags and 1 combo key give true; checking
        // an already present tag again makes 7, which gives false. An empty cart gives false even
        // with no keys.
        boolean isConsistent = false;
        if (hasAnyItems()) {
            int cartCount = getItemCount();
            int count = (checkedIds != null) ? checkedIds.size() : 0;
            count = count + ((expiredGiftBagIds != null) ? expiredGiftBagIds.size() : 0);
            count = count + ((comboKeys != null) ? comboKeys.size() : 0);
            if (cartCount == count) {
                isConsistent = true;
            }
        }
        return isConsistent;
    }

    /**
     * 判断商品是否选中
     */
    public boolean isItemChecked(String id) {
        // False whenever the cart has no items, whatever checkedIds holds. TextUtils.equals treats
        // two nulls as equal, so a null id matches a stored null tag.
        boolean ret = false;
        if (hasAnyItems()) {
            if (checkedIds != null && checkedIds.size() > 0) {
                for (int i = 0; i < checkedIds.size(); i++) {
                    if (TextUtils.equals(checkedIds.get(i), id)) {
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }


    // A null itemId changes nothing. Otherwise checkedIds is replaced by a list holding only
    // itemId, markRemovedItems gives every entry with that tag action 2 and selected "0", and
    // clearChecked then empties the list. Any keys checked before are discarded and not marked.
    public void selectOnly(String itemId) {
        if (itemId == null)
            return;
        checkedIds = new ArrayList<>();
        checkedIds.add(itemId);
        markRemovedItems();
        clearChecked();
    }

    /**
     * set item in checkedIds removed
     */
    public void markRemovedItems() {
        // For each checked tag, every entry with that tag in plain commodities, promotion groups
        // (gifts included), promotion commodities and failure groups gets action 2 and selected
        // "0". The entries stay in their lists, and checkedIds is not cleared. Tags are compared
        // with equals called on the entry's tag, so entries need non-null tags. Gift bags and
        // combos are handled by removeExpiredGiftBags and removeExpiredCombos instead.
        if (hasAnyItems()) {
            if (checkedIds != null) {
                for (int j = 0; j < checkedIds.size(); j++) {
                    String id = checkedIds.get(j);
                    if (hasCommodities()) {
                        for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                            if (Session.getInstance().getCart().getCommoditys().get(i).getTag().equals(id)) {
                                // EProduct stores the action as an int, while Commodity and
                                // failure groups take the string "2" for the same mark.
                                Session.getInstance().getCart().getCommoditys().get(i).setAction(2);
                                Session.getInstance().getCart().getCommoditys().get(i).setSelected("0");
                            }
                        }
                    }
                    if (hasPromotionGroups()) {
                        for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                            if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                                    && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                                for (int m = 0; m < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size(); m++) {
                                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(m).getTag().equals(id)) {
                                        Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(m)
                                                .setAction("2");
                                        Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(m).setSelected("0");
                                    }
                                }

                            }
                        }
                    }
                    if (hasPromotionCommodities()) {
                        if (Session.getInstance().getCart().getPromotionCommoditys() != null
                                && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                            for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                                if (Session.getInstance().getCart().getPromotionCommoditys().get(i).getTag().equals(id)) {
                                    Session.getInstance().getCart().getPromotionCommoditys().get(i).setAction(2);
                                    Session.getInstance().getCart().getPromotionCommoditys().get(i).setSelected("0");
                                }
                            }

                        }
                    }
                    if (hasFailureGroups()) {
                        for (int i = 0; i < Session.getInstance().getCart().getFailureGroups().size(); i++) {
                            if (Session.getInstance().getCart().getFailureGroups().get(i).getTag().equals(id)) {
                                Session.getInstance().getCart().getFailureGroups().get(i).setAction("2");
                                Session.getInstance().getCart().getFailureGroups().get(i).setSelected("0");

                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * shopping cart has data
     */
    public boolean hasAnyItems() {
        // True when the cart exists and at least one of its seven sections is non-null and
        // non-empty. The all-promotion-groups section counts here and in isCartEmpty, but no
        // counting or selection method reads its items.
        return isCartLoaded()
                && (hasCommodities()
                || hasPromotionGroups()
                || hasPromotionCommodities()
                || hasFailureGroups()
                || hasMemberGroups()
                || hasAllPromotionGroups()
                || hasComboInfos());
    }

    // Every has-check starts here, so a null cart reads as having no items in any section.
    private boolean isCartLoaded() {
        return Session.getInstance().getCart() != null;
    }

    // Like the other section checks below, true only for a loaded cart whose list is non-null with
    // at least one element. Callers can then index the list without further null tests.
    private boolean hasPromotionCommodities() {
        return isCartLoaded()
                && Session.getInstance().getCart().getPromotionCommoditys() != null
                && Session.getInstance().getCart().getPromotionCommoditys().size() > 0;
    }

    private boolean hasCommodities() {
        return isCartLoaded()
                && Session.getInstance().getCart().getCommoditys() != null
                && Session.getInstance().getCart().getCommoditys().size() > 0;
    }

    private boolean hasMemberGroups() {
        return isCartLoaded() && Session.getInstance().getCart().getMemberGroups() != null
                && Session.getInstance().getCart().getMemberGroups().size() > 0;
    }

    // Both the wrapper object and the list inside it must be non-null for this section to count.
    private boolean hasAllPromotionGroups() {
        return isCartLoaded() && Session.getInstance().getCart().getAllPromotionGroups() != null
                && Session.getInstance().getCart().getAllPromotionGroups().getAllPromotionGroups() != null
                && Session.getInstance().getCart().getAllPromotionGroups().getAllPromotionGroups().size() > 0;
    }

    private boolean hasComboInfos() {
        return isCartLoaded() && Session.getInstance().getCart().getComboInfos() != null && Session.getInstance().getCart().getComboInfos().size() > 0;
    }

    private boolean hasFailureGroups() {
        return isCartLoaded() && Session.getInstance().getCart().getFailureGroups() != null
                && Session.getInstance().getCart().getFailureGroups().size() > 0;
    }

    private boolean hasPromotionGroups() {
        return isCartLoaded() && Session.getInstance().getCart().getPromotionGroups() != null
                && Session.getInstance().getCart().getPromotionGroups().size() > 0;
    }

    /**
     * clear PromotionCommodities
     */
    public void clearPromotionCommodities() {
        // Clears the list in place instead of replacing it, so code holding the same list
        // reference sees it empty. A null or empty section returns early.
        if (!isCartLoaded() || !hasPromotionCommodities()) {
            return;
        }
        Session.getInstance().getCart().getPromotionCommoditys().clear();
    }

    // Returns the live list, not a copy, so changes by the caller affect the checked state. It is
    // null before the first check.
    public ArrayList<String> getCheckedIds() {
        return checkedIds;
    }

    /**
     * add product to cart
     */
    public void addPromotionProduct(EProduct product) {

        // Needs a loaded cart, because getCart() is used directly. When the section is null or
        // empty, a new list replaces it and the product goes in with count 1, selectable and
        // selected. Otherwise mergePromotionProduct first raises an entry with the same promotion
        // id, and the product is appended with count 1 only when none matches. Example: adding two
        // products with the same promotion id gives one entry with count 2. The product passed in
        // is changed and stored as is.
        if (!hasPromotionCommodities()) {
            Session.getInstance().getCart().setPromotionCommoditys(new ArrayList<>());
            product.setCount(1);
            product.setCanSelect("1");
            product.setSelected("1");
            Session.getInstance().getCart().getPromotionCommoditys().add(product);
        } else {
            if (!mergePromotionProduct(product)) {
                product.setCount(1);
                product.setCanSelect("1");
                product.setSelected("1");
                Session.getInstance().getCart().getPromotionCommoditys().add(product);
            }
        }
    }

    /**
     * merge promotion product
     */
    private Boolean mergePromotionProduct(EProduct product) {
        // Matches by promotion id with TextUtils.equals, so two null ids match. Only the first
        // match is raised by 1, and no maximum is checked. The boxed result is never null.
        if (hasPromotionCommodities()) {
            for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                if (TextUtils.equals(product.getPromotionId(), Session.getInstance().getCart().getPromotionCommoditys().get(i).getPromotionId())) {
                    int count = Session.getInstance().getCart().getPromotionCommoditys().get(i).getCount();
                    count = count + 1;
                    Session.getInstance().getCart().getPromotionCommoditys().get(i).setCount(count);
                    return true;
                }

            }
        }
        return false;
    }

    // Selects or deselects the first member group with this id; giftBagId must be non-null because
    // equals is called on it. Unlike setAllSelected, expiry and canSelect are not checked. Returns
    // false when there are no groups or none matches.
    public boolean setGiftBagSelected(String giftBagId, boolean isSelected) {

        if (hasMemberGroups()) {
            for (int j = 0; j < Session.getInstance().getCart().getMemberGroups().size(); j++) {
                if (giftBagId.equals(Session.getInstance().getCart().getMemberGroups().get(j).getGiftBagId())) {
                    Session.getInstance().getCart().getMemberGroups().get(j).setSelected(isSelected ? "1" : "0");
                    return true;
                }
            }
        }
        return false;
    }

    // Same as setGiftBagSelected for combos, matched by shopping cart key; shoppingCartKey must be
    // non-null, and expiry is not checked.
    public boolean setComboSelected(String shoppingCartKey, boolean isSelected) {

        if (hasComboInfos()) {
            for (int j = 0; j < Session.getInstance().getCart().getComboInfos().size(); j++) {
                if (shoppingCartKey.equals(Session.getInstance().getCart().getComboInfos().get(j).getComboShoppingCartKey())) {
                    Session.getInstance().getCart().getComboInfos().get(j).setSelected(isSelected ? "1" : "0");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * set commodity selected
     *
     * @param tag      item tag
     * @param selected selected state
     * @return true  set selected ok
     */
    public boolean setCommoditySelected(String tag, boolean selected) {
        // Searches plain commodities, then promotion groups (gifts included), then promotion
        // commodities, comparing tags without regard to case. Only the first match changes. Gift
        // bags and combos are not searched. Entry tags must be non-null, because equalsIgnoreCase
        // is called on them.
        if (hasAnyItems()) {
            if (hasCommodities()) {
                for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                    if (Session.getInstance().getCart().getCommoditys().get(i).getTag().equalsIgnoreCase(tag)) {
                        Session.getInstance().getCart().getCommoditys().get(i).setSelected(
                                selected ? "1" : "0");
                        return true;
                    }
                }
            }

            if (hasPromotionGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i)
                                .getCommoditys().size(); j++) {
                            if (Session.getInstance().getCart().getPromotionGroups().get(i)
                                    .getCommoditys().get(j).getTag()
                                    .equalsIgnoreCase(tag)) {
                                Session.getInstance().getCart().getPromotionGroups().get(i)
                                        .getCommoditys().get(j)
                                        .setSelected(selected ? "1" : "0");
                                return true;
                            }
                        }
                    }
                }
            }

            if (hasPromotionCommodities()) {
                if (Session.getInstance().getCart().getPromotionCommoditys() != null
                        && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                    for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                        if (Session.getInstance().getCart().getPromotionCommoditys().get(i).getTag()
                                .equalsIgnoreCase(tag)) {
                            Session.getInstance().getCart().getPromotionCommoditys().get(i)
                                    .setSelected(selected ? "1" : "0");
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // Plain commodities, every promotion group item (gifts too) and promotion commodities get the
    // value without conditions. Gift bags and combos change only when isExpire is non-null and not
    // "1" and their selectable flag is "1". Expired ones keep their state.
    public void setAllSelected(boolean selected) {
        if (hasAnyItems()) {
            if (hasCommodities()) {
                for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                    Session.getInstance().getCart().getCommoditys().get(i).setSelected(
                            selected ? "1" : "0");
                }
            }

            if (hasPromotionGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i)
                                .getCommoditys().size(); j++) {
                            Session.getInstance().getCart().getPromotionGroups().get(i)
                                    .getCommoditys().get(j)
                                    .setSelected(selected ? "1" : "0");
                        }
                    }
                }
            }

            if (hasPromotionCommodities()) {
                if (Session.getInstance().getCart().getPromotionCommoditys() != null
                        && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                    for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                        Session.getInstance().getCart().getPromotionCommoditys().get(i)
                                .setSelected(selected ? "1" : "0");
                    }
                }
            }

            if (hasMemberGroups()) {
                for (int j = 0; j < Session.getInstance().getCart().getMemberGroups().size(); j++) {
                    if (Session.getInstance().getCart().getMemberGroups().get(j).getIsExpire() != null
                            && !Session.getInstance().getCart().getMemberGroups().get(j).getIsExpire().equals("1")) {
                        if (Session.getInstance().getCart().getMemberGroups().get(j).getCanSelect() != null
                                && Session.getInstance().getCart().getMemberGroups().get(j).getCanSelect()
                                .equals("1")) {
                            Session.getInstance().getCart().getMemberGroups().get(j)
                                    .setSelected(selected ? "1" : "0");
                        }
                    }
                }

            }
            if (hasComboInfos()) {
                for (int j = 0; j < Session.getInstance().getCart().getComboInfos().size(); j++) {
                    if (Session.getInstance().getCart().getComboInfos().get(j).getIsExpire() != null
                            && !Session.getInstance().getCart().getComboInfos().get(j).getIsExpire().equals("1")) {
                        if (Session.getInstance().getCart().getComboInfos().get(j).getCanSelected() != null
                                && Session.getInstance().getCart().getComboInfos().get(j).getCanSelected()
                                .equals("1")) {
                            Session.getInstance().getCart().getComboInfos().get(j)
                                    .setSelected(selected ? "1" : "0");
                        }
                    }
                }
            }
        }
    }

    /**
     * add commodity count
     */
    public boolean increaseCount(String tag) {
        // Finds the first entry whose tag matches without regard to case: plain commodities first,
        // then non-gift promotion group items, then promotion commodities. That match alone
        // decides the result. Action 3 is set before the limit test, so a refused increase still
        // leaves action 3. Example: count 5 with maxCount 5 returns false and the count stays 5.
        if (hasAnyItems()) {
            if (hasCommodities()) {
                for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                    if (Session.getInstance().getCart().getCommoditys().get(i).getTag().equalsIgnoreCase(tag)) {
                        EProduct targetProduct = Session.getInstance().getCart().getCommoditys().get(i);
                        targetProduct.setAction(3);
                        int count = targetProduct.getCount();
                        // The limit is the entry's own maxCount. With maxCount 0, every increase
                        // is refused.
                        if (count >= targetProduct.getMaxCount()) {
                            return false;
                        }
                        targetProduct.setCount(count + 1);
                        targetProduct.setCanSelect("1");
                        targetProduct.setSelected("1");
                        // The same object is stored back at its index; the change had already been
                        // made on that object.
                        Session.getInstance().getCart().getCommoditys().set(i, targetProduct);
                        return true;
                    }
                }
            }
            if (hasPromotionGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                .size(); j++) {
                            if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                    .getTag().equalsIgnoreCase(tag)
                                    && !Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                    .getIsGiftCommodity().equals("1")) {
                                Commodity item = Session.getInstance().getCart().getPromotionGroups().get(i)
                                        .getCommoditys().get(j);
                                item.setAction("3");
                                // The amount is kept as text and must hold an integer, or
                                // NumberFormatException leaves the method. The limit is
                                // maxLimitCount. Example: "3" with limit 4 becomes "4" and returns
                                // true; "4" returns false.
                                int count = Integer.parseInt(item.getCommodityAmount());
                                if (count < item.getMaxLimitCount()) {
                                    item.setCommodityAmount("" + (count + 1));
                                    item.setCanSelect("1");
                                    item.setSelected("1");
                                    Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().set(j,
                                            item);
                                    return true;
                                } else {
                                    return false;
                                }

                            }
                        }

                    }
                }
            }
            if (hasPromotionCommodities()) {
                if (Session.getInstance().getCart().getPromotionCommoditys() != null
                        && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                    for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                        if (Session.getInstance().getCart().getPromotionCommoditys().get(i).getTag().equalsIgnoreCase(tag)) {
                            EProduct product = Session.getInstance().getCart().getPromotionCommoditys().get(i);
                            product.setAction(3);
                            int count = product.getCount();
                            // Promotion commodities use the int count and maxCount, like plain
                            // commodities.
                            if (count < product.getMaxCount()) {
                                product.setCount(count + 1);
                                product.setCanSelect("1");
                                product.setSelected("1");
                                Session.getInstance().getCart().getPromotionCommoditys().set(i, product);
                                return true;
                            } else {
                                return false;
                            }

                        }
                    }
                }
            }

        }
        return false;
    }

    /**
     * decrease item count
     */
    public boolean decreaseCount(String tag) {
        // Mirrors increaseCount with a floor of 1 instead of a maximum, so an item can never reach
        // 0 this way. Action 3 is set even when the decrease is refused. Example: count 2 becomes
        // 1 and returns true; count 1 returns false.
        if (hasAnyItems()) {
            if (hasCommodities()) {
                for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                    if (Session.getInstance().getCart().getCommoditys().get(i).getTag().equalsIgnoreCase(tag)) {
                        EProduct targetProduct = Session.getInstance().getCart().getCommoditys().get(i);
                        targetProduct.setAction(3);
                        int count = targetProduct.getCount();
                        if (count <= 1) {
                            return false;
                        }
                        targetProduct.setCount(count - 1);
                        targetProduct.setCanSelect("1");
                        targetProduct.setSelected("1");
                        Session.getInstance().getCart().getCommoditys().set(i, targetProduct);
                        return true;

                    }
                }
            }
            if (hasPromotionGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                .size(); j++) {
                            if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                    .getTag().equalsIgnoreCase(tag)
                                    && !Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                    .getIsGiftCommodity().equals("1")) {
                                Commodity item = Session.getInstance().getCart().getPromotionGroups().get(i)
                                        .getCommoditys().get(j);
                                item.setAction("3");
                                // The text amount must parse as an integer. "2" becomes "1", and
                                // "1" is refused.
                                int count = Integer.parseInt(item.getCommodityAmount());

                                if (count > 1) {
                                    item.setCommodityAmount("" + (count - 1));
                                    item.setCanSelect("1");
                                    item.setSelected("1");
                                    Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().set(j,
                                            item);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }

                    }
                }
            }
            if (hasPromotionCommodities()) {
                if (Session.getInstance().getCart().getPromotionCommoditys() != null
                        && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                    for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                        if (Session.getInstance().getCart().getPromotionCommoditys().get(i).getTag().equalsIgnoreCase(tag)) {
                            EProduct product = Session.getInstance().getCart().getPromotionCommoditys().get(i);
                            product.setAction(3);
                            int count = product.getCount();
                            if (count > 1) {
                                product.setCount(count - 1);
                                product.setCanSelect("1");
                                product.setSelected("1");
                                Session.getInstance().getCart().getPromotionCommoditys().set(i, product);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }

        }
        return false;

    }

    /**
     * Check cart exist commodityID
     *
     * @return true exist
     */
    public boolean containsCommodity(String commodityID) {
        // Matches by commodity id, not by tag, without regard to case. Only plain commodities and
        // non-gift promotion group items are searched; promotion commodities, gift bags and combos
        // are not. Entry ids must be non-null. An empty or missing cart gives false.
        if (hasAnyItems()) {
            if (hasCommodities()) {
                for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                    if (Session.getInstance().getCart().getCommoditys().get(i).getCommodityId().equalsIgnoreCase(commodityID)) {
                        return true;
                    }
                }
            }
            if (hasPromotionGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                .size(); j++) {
                            if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                    .getCommodityId().equalsIgnoreCase(commodityID)
                                    && !Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                    .getIsGiftCommodity().equals("1")) {
                                return true;
                            }
                        }

                    }
                }
            }

        }
        return false;
    }

    /***
     * Add Commodity To Shopping Cart with a default max count of 20
     */
    public String addCommodity(String commodityID, int count, float commodityPrice,
                               String code, String categoryName) {
        // Passes 20 as maxCount. addCommodityToCart uses it when an existing entry has a limit of
        // 0, and stores it as the limit on a new entry.
        return addCommodityToCart(commodityID, count, commodityPrice, 20,
                code, categoryName);
    }

    /**
     * check CountAllow will Add to cart
     *
     * @param commodityID   commodityID
     * @param count         will add count
     * @param defaultMaxNum default max num
     * @return true allow
     */
    public boolean canAddCount(String commodityID, int count, int defaultMaxNum) {
        // An empty id or a non-positive default gives false; commodityID must be non-null. For a
        // commodity already in the cart, the first matching entry decides, using its own limit, or
        // defaultMaxNum when that limit is 0. Example: 3 in the cart, limit 0, default 20, adding
        // 5 gives 8 ≤ 20, true; 18 in the cart with limit 20, adding 3 gives 21, false.
        if (commodityID.equals("") || defaultMaxNum <= 0) {
            return false;
        }
        if (containsCommodity(commodityID)) {
            if (hasCommodities()) {
                for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                    if (Session.getInstance().getCart()
                            .getCommoditys().get(i)
                            .getCommodityId()
                            .equalsIgnoreCase(commodityID)) {
                        int cartCount = Session.getInstance().getCart().getCommoditys().get(i).getCount();
                        int maxCount = Session.getInstance().getCart().getCommoditys().get(i).getMaxCount();
                        if (cartCount + count <= ((maxCount != 0) ? maxCount
                                : defaultMaxNum)) {
                            return true;
                        }

                        return false;
                    }
                }
            }
            if (hasPromotionGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                .size(); j++) {
                            if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                    .getCommodityId().equalsIgnoreCase(commodityID)
                                    && !Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                    .getIsGiftCommodity().equals("1")) {
                                // Promotion group amounts are text and must parse as integers; the
                                // limit comes from maxLimitCount.
                                int cartCount = Integer.parseInt(Session.getInstance().getCart().getPromotionGroups().get(i)
                                        .getCommoditys().get(j).getCommodityAmount());
                                int maxCount = Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                        .get(j).getMaxLimitCount();
                                if (cartCount + count <= ((maxCount != 0) ? maxCount
                                        : defaultMaxNum)) {
                                    return true;
                                }
                                return false;
                            }
                        }

                    }
                }
            }
            if (hasPromotionCommodities()) {
                if (Session.getInstance().getCart().getPromotionCommoditys() != null
                        && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                    for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                        if (Session.getInstance().getCart().getPromotionCommoditys().get(i).getCommodityId()
                                .equalsIgnoreCase(commodityID)) {
                            int cartCount = Session.getInstance().getCart().getPromotionCommoditys().get(i).getCount();
                            int maxCount = Session.getInstance().getCart().getPromotionCommoditys().get(i).getMaxCount();
                            if (cartCount + count <= ((maxCount != 0) ? maxCount
                                    : defaultMaxNum)) {
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }
            // Reached only when containsCommodity found the id but none of the loops returned; the
            // add is then allowed.
            return true;
        } else {
            // A commodity not in the cart only needs the requested count to fit within
            // defaultMaxNum; the stored entry limit does not exist yet.
            if (count <= defaultMaxNum) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add a commodity into the shopping cart.
     * Calls syncCommodityToServer and saveCartSnapshot internally.
     *
     * @param commodityID    Product unique ID
     * @param count          add count
     * @param commodityPrice add commodity price
     * @param maxCount       this commodity  max buy count
     * @return error info if add fails; empty string if add ok
     */

    public String addCommodityToCart(String commodityID, int count, float commodityPrice,
                                     int maxCount, String code, String categoryName) {
        // Checks run in this order: an empty id, then a non-positive maxCount. Each returns its
        // message without touching the cart. commodityID must be non-null, because equals is
        // called on it.
        String errorStr = "";
        if (commodityID.equals("")) {
            errorStr = "CommodityId can not be empty!";
        } else {
            if (maxCount <= 0) {
                errorStr = "maxCount can not be equal to 0";
            } else {
                // For a commodity already in the cart, the first matching entry in plain
                // commodities, non-gift promotion group items or promotion commodities is updated.
                // Its limit is the entry's own maximum, or maxCount when that is 0. Example: 18 in
                // the cart, entry maximum 0, maxCount 20, adding 3 gives 21 > 20, so the limit
                // message with 20 is returned and nothing changes.
                if (containsCommodity(commodityID)) {
                    if (hasCommodities()) {
                        for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                            if (Session.getInstance().getCart().getCommoditys().get(i).getCommodityId().equalsIgnoreCase(commodityID)) {
                                int cartCount = Session.getInstance().getCart().getCommoditys().get(i).getCount();
                                int setMaxCount = Session.getInstance().getCart().getCommoditys().get(i).getMaxCount();
                                if (setMaxCount == 0) {
                                    setMaxCount = maxCount;
                                }
                                if (cartCount + count > setMaxCount) {
                                    return "最多购买" + setMaxCount + "份";
                                }
                                int newCount = cartCount + count;

                                // Logged-in users get action 3 on the entry, guests action 1.
                                if (Session.getInstance().isLogin()) {
                                    Session.getInstance().getCart().getCommoditys().get(i).setAction(3);
                                } else {
                                    Session.getInstance().getCart().getCommoditys().get(i).setAction(1);
                                }
                                // The stored price is overwritten with the price passed in, and
                                // the entry is made selected and selectable even if it was not
                                // before.
                                Session.getInstance().getCart().getCommoditys().get(i).setPrice(commodityPrice);
                                Session.getInstance().getCart().getCommoditys().get(i).setCount(newCount);
                                Session.getInstance().getCart().getCommoditys().get(i).setSelected("1");
                                Session.getInstance().getCart().getCommoditys().get(i).setCanSelect("1");
                                // The server receives the added amount count, not the new total.
                                // The local cart has already changed, and the snapshot is written
                                // at once without waiting for the server.
                                syncCommodityToServer(commodityID, count, commodityPrice, maxCount,
                                        code, categoryName);
                                saveCartSnapshot();
                                return "";
                            }

                        }
                    }
                    if (hasPromotionGroups()) {
                        for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                            if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                                    && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                                for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                        .size(); j++) {
                                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                            .getCommodityId().equalsIgnoreCase(commodityID)
                                            && !Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                            .getIsGiftCommodity().equals("1")) {
                                        int cartCount = Integer.parseInt(Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                                .getCommodityAmount());
                                        int setMaxCount = Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                                .getMaxLimitCount();
                                        if (setMaxCount == 0) {
                                            setMaxCount = maxCount;
                                        }
                                        if (cartCount + count > setMaxCount) {
                                            return "最多购买" + setMaxCount + "份";
                                        }
                                        int newCount = cartCount + count;

                                        if (Session.getInstance().isLogin()) {
                                            Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                                    .setAction("3");
                                        } else {
                                            Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                                    .setAction("1");
                                        }

                                        // The float price becomes text by concatenation: 12.5f
                                        // gives "12.5". The new amount is written as an integer
                                        // string.
                                        Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                                .setCommodityPrice("" + commodityPrice);
                                        Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                                .setCommodityAmount(String.valueOf(newCount));
                                        Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                                .get(j).setSelected("1");
                                        Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                                .get(j).setCanSelect("1");
                                        syncCommodityToServer(commodityID, count, commodityPrice, maxCount,
                                                code, categoryName);
                                        saveCartSnapshot();
                                        return "";
                                    }
                                }

                            }
                        }
                    }

                    if (hasPromotionCommodities()) {
                        if (Session.getInstance().getCart().getPromotionCommoditys() != null
                                && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                            for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                                if (Session.getInstance().getCart().getPromotionCommoditys().get(i).getCommodityId()
                                        .equalsIgnoreCase(commodityID)) {
                                    int cartCount = Session.getInstance().getCart().getPromotionCommoditys().get(i).getCount();
                                    int setMaxCount = Session.getInstance().getCart().getPromotionCommoditys().get(i).getMaxCount();
                                    if (setMaxCount == 0) {
                                        setMaxCount = maxCount;
                                    }
                                    if (cartCount + count > setMaxCount) {
                                        return "最多购买" + setMaxCount + "份";
                                    }
                                    int newCount = cartCount + count;

                                    if (Session.getInstance().isLogin()) {
                                        Session.getInstance().getCart().getPromotionCommoditys().get(i)
                                                .setAction(3);
                                    } else {
                                        Session.getInstance().getCart().getPromotionCommoditys().get(i)
                                                .setAction(1);
                                    }
                                    Session.getInstance().getCart().getPromotionCommoditys().get(i)
                                            .setPrice(commodityPrice);
                                    Session.getInstance().getCart().getPromotionCommoditys().get(i).setCount(newCount);
                                    Session.getInstance().getCart().getPromotionCommoditys().get(i).setCanSelect("1");
                                    Session.getInstance().getCart().getPromotionCommoditys().get(i).setSelected("1");
                                    syncCommodityToServer(commodityID, count, commodityPrice, maxCount,
                                            code, categoryName);
                                    saveCartSnapshot();
                                    return "";
                                }
                            }
                        }
                    }

                } else {
                    // A commodity not in the cart becomes a new plain EProduct carrying the given
                    // maxCount, code and category name, selected and selectable.
                    EProduct p = new EProduct();
                    p.setCommodityId(commodityID);
                    if (Session.getInstance().isLogin()) {
                        p.setAction(3);
                    } else {
                        p.setAction(1);
                    }
                    p.setPrice(commodityPrice);
                    p.setSelected("1");
                    p.setCanSelect("1");
                    p.setCount(count);
                    p.setMaxCount(maxCount);
                    p.setCommodityCode(code);
                    p.setCategoryName(categoryName);
                    // A new ECart is created when none is loaded, and getCommoditys().add is then
                    // called on it, so that list must exist on a fresh ECart.
                    if (Session.getInstance().getCart() == null) {
                        Session.getInstance().setCart(new ECart());
                    }
                    Session.getInstance().getCart().getCommoditys().add(p);
                    // The new entry is saved to the cart store here, and the sync thread saves its
                    // own copy again once the server call returns.
                    Session.getInstance().getCartStore().save(p);
                    syncCommodityToServer(commodityID, count, commodityPrice, maxCount,
                            code, categoryName);
                    saveCartSnapshot();
                    return "";
                }
            }
        }
        // Returns the validation message, or "" when the id was found but no loop matched, in
        // which case nothing changed.
        return errorStr;
    }

    /**
     * Add a commodity into the shopping cart(don't sync to server)
     *
     * @param commodityID    EProduct unique ID
     * @param count          add count
     * @param commodityPrice add commodity price
     * @param maxCount       this commodity  max buy count
     * @return error info if add fails; empty string if add ok
     */

    public String addCommodityLocally(String commodityID, int count,
                                      float commodityPrice, int maxCount, String code, String categoryName) {
        // Makes the same checks and local updates as addCommodityToCart but never contacts the
        // server. The cart store is written only for a new entry, and the snapshot after every
        // change.
        String errorStr = "";
        if (commodityID.equals("")) {
            errorStr = "CommodityId can not be empty!";
        } else {
            if (maxCount <= 0) {
                errorStr = "maxCount can not be equal to 0";
            } else {
                if (containsCommodity(commodityID)) {
                    if (hasCommodities()) {
                        for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                            if (Session.getInstance().getCart().getCommoditys().get(i).getCommodityId().equalsIgnoreCase(commodityID)) {
                                int cartCount = Session.getInstance().getCart().getCommoditys().get(i).getCount();
                                int setMaxCount = Session.getInstance().getCart().getCommoditys().get(i).getMaxCount();
                                if (setMaxCount == 0) {
                                    setMaxCount = maxCount;
                                }
                                if (cartCount + count > setMaxCount) {
                                    return "最多购买" + setMaxCount + "份";
                                }
                                // count is reused to hold the new total, and that total is what
                                // setCount receives.
                                count = cartCount + count;

                                if (Session.getInstance().isLogin()) {
                                    Session.getInstance().getCart().getCommoditys().get(i).setAction(3);
                                } else {
                                    Session.getInstance().getCart().getCommoditys().get(i).setAction(1);
                                }
                                Session.getInstance().getCart().getCommoditys().get(i).setPrice(commodityPrice);
                                Session.getInstance().getCart().getCommoditys().get(i).setCount(count);
                                Session.getInstance().getCart().getCommoditys().get(i).setSelected("1");
                                Session.getInstance().getCart().getCommoditys().get(i).setCanSelect("1");
                                saveCartSnapshot();
                                return "";
                            }

                        }
                    }
                    if (hasPromotionGroups()) {
                        for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                            if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                                    && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                                for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                        .size(); j++) {
                                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                            .getCommodityId().equalsIgnoreCase(commodityID)
                                            && !Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                            .getIsGiftCommodity().equals("1")) {
                                        int cartCount = Integer.parseInt(Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                                .getCommodityAmount());
                                        int setMaxCount = Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                                .getMaxLimitCount();
                                        if (setMaxCount == 0) {
                                            setMaxCount = maxCount;
                                        }
                                        if (cartCount + count > setMaxCount) {
                                            return "最多购买" + setMaxCount + "份";
                                        }
                                        // Promotion group items receive the new total as text
                                        // through count.
                                        count = cartCount + count;

                                        if (Session.getInstance().isLogin()) {
                                            Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                                    .setAction("3");
                                        } else {
                                            Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                                    .setAction("1");
                                        }

                                        Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                                .setCommodityPrice("" + commodityPrice);
                                        Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                                .setCommodityAmount(String.valueOf(count));
                                        Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                                .get(j).setSelected("1");
                                        Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                                .get(j).setCanSelect("1");
                                        saveCartSnapshot();
                                        return "";
                                    }
                                }

                            }
                        }
                    }

                    if (hasPromotionCommodities()) {
                        if (Session.getInstance().getCart().getPromotionCommoditys() != null
                                && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                            for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                                if (Session.getInstance().getCart().getPromotionCommoditys().get(i).getCommodityId()
                                        .equalsIgnoreCase(commodityID)) {
                                    int cartCount = Session.getInstance().getCart().getPromotionCommoditys().get(i).getCount();
                                    int setMaxCount = Session.getInstance().getCart().getPromotionCommoditys().get(i).getMaxCount();
                                    if (setMaxCount == 0) {
                                        setMaxCount = maxCount;
                                    }
                                    if (cartCount + count > setMaxCount) {
                                        return "最多购买" + setMaxCount + "份";
                                    }
                                    count = cartCount + count;

                                    if (Session.getInstance().isLogin()) {
                                        Session.getInstance().getCart().getPromotionCommoditys().get(i)
                                                .setAction(3);
                                    } else {
                                        Session.getInstance().getCart().getPromotionCommoditys().get(i)
                                                .setAction(1);
                                    }
                                    Session.getInstance().getCart().getPromotionCommoditys().get(i)
                                            .setPrice(commodityPrice);
                                    Session.getInstance().getCart().getPromotionCommoditys().get(i).setCount(count);
                                    Session.getInstance().getCart().getPromotionCommoditys().get(i).setCanSelect("1");
                                    Session.getInstance().getCart().getPromotionCommoditys().get(i).setSelected("1");
                                    saveCartSnapshot();
                                    return "";
                                }
                            }
                        }
                    }
                } else {
                    EProduct p = new EProduct();
                    p.setCommodityId(commodityID);
                    if (Session.getInstance().isLogin()) {
                        p.setAction(3);
                    } else {
                        p.setAction(1);
                    }
                    p.setPrice(commodityPrice);
                    p.setSelected("1");
                    p.setCanSelect("1");
                    p.setCount(count);
                    p.setMaxCount(maxCount);
                    p.setCategoryName(categoryName);
                    p.setCommodityCode(code);
                    if (Session.getInstance().getCart() == null) {
                        Session.getInstance().setCart(new ECart());
                    }
                    Session.getInstance().getCart().getCommoditys().add(p);
                    Session.getInstance().getCartStore().save(p);
                    saveCartSnapshot();
                    return "";
                }
            }
        }
        return errorStr;
    }

    // Stops with true at the first selected item. Promotion-group gifts do not count, and gift
    // bags and combos count only when isExpire is non-null and not "1". A missing or empty cart
    // gives false. Promotion group items need non-null selected and gift flags.
    public boolean hasAnySelected() {
        boolean selected = false;
        if (hasAnyItems()) {
            if (hasCommodities()) {
                for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                    if (TextUtils.equals(Session.getInstance().getCart().getCommoditys().get(i).getSelected(), "1")) {
                        return true;
                    }
                }
            }

            if (hasPromotionGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size(); j++) {
                            if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j).getSelected()
                                    .equalsIgnoreCase("1")
                                    && !Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                    .getIsGiftCommodity().equals("1")) {
                                return true;
                            }
                        }
                    }
                }
            }

            if (hasPromotionCommodities()) {
                if (Session.getInstance().getCart().getPromotionCommoditys() != null
                        && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                    for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                        if (TextUtils.equals(Session.getInstance().getCart().getPromotionCommoditys().get(i).getSelected(), "1")) {
                            return true;
                        }
                    }
                }
            }

            if (hasMemberGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getMemberGroups().size(); i++) {
                    if (Session.getInstance().getCart().getMemberGroups().get(i).getIsExpire() != null
                            && !Session.getInstance().getCart().getMemberGroups().get(i).getIsExpire().equals("1")) {
                        if (Session.getInstance().getCart().getMemberGroups().get(i).getSelected() != null
                                && Session.getInstance().getCart().getMemberGroups().get(i).getSelected().equals("1")) {
                            return true;
                        }
                    }
                }
            }
            if (hasComboInfos()) {
                for (int i = 0; i < Session.getInstance().getCart().getComboInfos().size(); i++) {
                    if (Session.getInstance().getCart().getComboInfos().get(i).getIsExpire() != null
                            && !Session.getInstance().getCart().getComboInfos().get(i).getIsExpire().equals("1")) {
                        if (Session.getInstance().getCart().getComboInfos().get(i).getSelected() != null
                                && Session.getInstance().getCart().getComboInfos().get(i).getSelected().equals("1")) {
                            return true;
                        }
                    }
                }
            }
        }

        return selected;
    }

    /**
     * get count string
     */
    public String getCartBadgeText() {
        // Sums quantities, unlike getItemCount, which counts entries. The sum takes plain counts,
        // every promotion group item amount (gifts included), promotion commodity counts, the
        // items of every gift bag (expired ones too) and the items of non-expired combos. Every
        // combo's gift items are added whether or not the combo is expired. Amount texts must be
        // integers, and each combo's gift list must be non-null.
        int count = 0;
        if (hasAnyItems()) {
            if (hasCommodities()) {
                for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                    count = count + Session.getInstance().getCart().getCommoditys().get(i).getCount();
                }
            }

            if (hasPromotionGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size(); j++) {
                            count = count + Integer.parseInt(Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j).getCommodityAmount());
                        }
                    }
                }
            }

            if (hasPromotionCommodities()) {
                if (Session.getInstance().getCart().getPromotionCommoditys() != null
                        && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                    for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                        count = count + Session.getInstance().getCart().getPromotionCommoditys().get(i).getCount();
                    }
                }
            }
            if (hasMemberGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getMemberGroups().size(); i++) {
                    if (Session.getInstance().getCart().getMemberGroups().get(i).getCommoditys() != null) {
                        for (int j = 0; j < Session.getInstance().getCart().getMemberGroups().get(i).getCommoditys().size(); j++) {
                            count = count + Integer.parseInt(Session.getInstance().getCart().getMemberGroups().get(i).getCommoditys().get(j).getCommodityAmount());
                        }
                    }
                }
            }
            if (hasComboInfos()) {
                for (int i = 0; i < Session.getInstance().getCart().getComboInfos().size(); i++) {
                    if (Session.getInstance().getCart().getComboInfos().get(i).getCommoditys() != null) {
                        // An expired combo adds none of its own items. Each item's amount is added
                        // once, whatever the combo's comboAmount.
                        if (!TextUtils.equals("1", Session.getInstance().getCart().getComboInfos().get(i).getIsExpire())) {
                            for (int j = 0; j < Session.getInstance().getCart().getComboInfos().get(i).getCommoditys().size(); j++) {
                                count = count + Integer.parseInt(Session.getInstance().getCart().getComboInfos().get(i).getCommoditys().get(j).getCommodityAmount());
                            }
                        }
                    }
                    for (int j = 0; j < Session.getInstance().getCart().getComboInfos().get(i).getGiftCommoditys().size(); j++) {
                        count = count + Integer.parseInt(Session.getInstance().getCart().getComboInfos().get(i).getGiftCommoditys().get(j).getCommodityAmount());
                    }
                }
            }
        }
        // Example: 0 gives "", 42 gives "42", 99 gives "99", and 100 or more gives "99+". A
        // negative sum also gives "".
        if (count <= 0) {
            return "";
        } else if (count >= 100) {
            return "99+";
        } else {
            return String.valueOf(count);
        }

    }

    /**
     * if Commodities.size = = 0
     * restore from the saved cart
     */
    public void restoreCommodities() {
        // Acts only when the cart is loaded and its plain list is non-null but empty; a non-empty
        // list is never overwritten. The saved text is loaded through CartUtils, and the list is
        // replaced only if at least one product parses. Promotion group items written by
        // saveCartSnapshot come back as plain entries.
        if (Session.getInstance().getCart() == null) {
            return;
        }
        if (Session.getInstance().getCart().getCommoditys() == null) {
            return;
        }
        if (Session.getInstance().getCart().getCommoditys().size() == 0) {
            String cartStr = CartUtils.loadCart();
            if (cartStr != null && !cartStr.equals("")) {
                List<EProduct> products = CartUtils.parseProducts(cartStr);
                if (products != null && products.size() > 0) {
                    Session.getInstance().getCart().setCommoditys(products);
                }
            }
        }

    }

    /**
     * saveCart snapshot
     */
    public void saveCartSnapshot() {
        // Writes plain commodities plus non-gift promotion group items converted to EProduct.
        // Promotion commodities, gift bags, failure groups and combos are not written. With no
        // items, an empty list is still passed to saveProducts.
        ArrayList<EProduct> list = new ArrayList<>();
        if (hasAnyItems()) {
            if (Session.getInstance().getCart().getCommoditys() != null && Session.getInstance().getCart().getCommoditys().size() > 0) {
                // addAll copies references, so the snapshot list holds the same EProduct objects
                // as the cart.
                list.addAll(Session.getInstance().getCart().getCommoditys());
            }
            if (Session.getInstance().getCart().getPromotionGroups() != null && Session.getInstance().getCart().getPromotionGroups().size() > 0) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size(); j++) {
                            if (!Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j).getIsGiftCommodity().equals("1")) {
                                list.add(convertCommodityToProduct(Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)));
                            }
                        }
                    }
                }
            }
        }
        CartUtils.saveProducts(list);
    }

    /**
     * convert CommodityBean to Commodity
     */
    public Commodity convertBeanToCommodity(CommodityBean bean) {
        // The amount and price become text by concatenation: amount 2 and price 9.5f give "2" and
        // "9.5". The result is always selected and selectable. Name and picture are not copied.
        Commodity commodity = new Commodity();
        commodity.setCommodityAmount("" + bean.getCommodityAmount());
        commodity.setCommodityId(bean.getCommodityId());
        commodity.setPromotionType(bean.getPromotionType());
        commodity.setPromotionId(bean.getPromotionId());
        commodity.setCommodityPrice("" + bean.getCommodityPrice());
        commodity.setSelected("1");
        commodity.setCanSelect("1");
        commodity.setMaxLimitCount(bean.getMaxLimitCount());
        return commodity;
    }

    /**
     * convert Commodity to EProduct
     */
    public EProduct convertCommodityToProduct(Commodity commodity) {
        // Price and count are parsed only when their text is non-empty; otherwise the EProduct
        // keeps its own defaults. Non-numeric text throws NumberFormatException. The amount is
        // also kept as text, so the product carries it in both forms.
        EProduct p = new EProduct();
        p.setSmallPic(commodity.getSmallPic());
        p.setCommodityId(commodity.getCommodityId());
        p.setCommodityName(commodity.getCommodityName());
        if (!TextUtils.isEmpty(commodity.getCommodityPrice())) {
            p.setPrice(Float.parseFloat(commodity.getCommodityPrice()));
        }
        if (!TextUtils.isEmpty(commodity.getCommodityAmount())) {
            p.setCount(Integer.parseInt(commodity.getCommodityAmount()));
        }
        p.setCommodityAmount(commodity.getCommodityAmount());
        p.setMaxCount(commodity.getMaxLimitCount());
        p.setCanSelect(commodity.getCanSelect());
        p.setSelected(commodity.getSelected());
        p.setCommodityLabel(commodity.getCommodityLabel());
        p.setPromotionType(commodity.getPromotionType());
        p.setPromotionId(commodity.getPromotionId());
        return p;
    }

    /**
     * Send the commodity to the server on a background thread, then store it locally
     */
    private void syncCommodityToServer(String commodityId, int count, float price, int maxCount,
                                       String code, String categoryName) {
        // Builds one EProduct with the given values, selected and selectable. Action 3 is chosen
        // when the id is already in the cart and 1 otherwise. Every add method calls this after
        // updating or adding the entry, so in those calls the id is found and action 3 is used.
        final List<EProduct> commodities = new ArrayList<>();
        EProduct product = new EProduct();
        product.setCommodityId(commodityId);
        product.setCount(count);
        product.setCommodityCode(code);
        product.setCategoryName(categoryName);
        product.setSelected("1");
        product.setPrice(price);
        product.setCanSelect("1");
        if (containsCommodity(commodityId)) {
            product.setAction(3);
        } else {
            product.setAction(1);
        }
        commodities.add(product);

        // The request runs on a new thread, so the add method returns before the server answers,
        // and no result or error reaches its caller. The store save happens only when syncCart
        // returns without an IOException; an unchecked exception ends the thread without saving.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient2.syncCart(commodities);
                    for (int i = 0; i < commodities.size(); i++) {
                        Session.getInstance().getCartStore().save(commodities.get(i));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 判断Commodities数量是否一致
     */
    public boolean isCommodityCountChanged(ArrayList<Object> beforeCarts, ArrayList<Object> afterCarts) {
        // Compares only whether each list holds any commodity, not how many. Example: 3 before and
        // 5 after gives false; 2 before and 0 after gives true.
        boolean beforeHas = countCommodities(beforeCarts);
        boolean afterHas = countCommodities(afterCarts);
        return beforeHas != afterHas;
    }

    /**
     * count
     *
     * @param carts 购物车
     * @return 是否包含商品
     */
    private boolean countCommodities(ArrayList<Object> carts) {
        // Adds up the item counts of Commoditys, PromotionGroup and ComboInfo elements. Elements
        // of other types and null item lists add nothing. A null or empty list gives false.
        boolean isGreaterOne = false;
        if (carts != null && carts.size() >= 1) {
            int commoditySize = 0;
            for (int i = 0; i < carts.size(); i++) {
                if (carts.get(i) instanceof Commoditys) {
                    if (((Commoditys) carts.get(i)).getComditys() != null
                            && ((Commoditys) carts.get(i)).getComditys().size() > 0) {
                        commoditySize = commoditySize + ((Commoditys) carts.get(i)).getComditys()
                                .size();
                    }
                } else if (carts.get(i) instanceof PromotionGroup) {
                    if (((PromotionGroup) carts.get(i)).getCommoditys() != null
                            && ((PromotionGroup) carts.get(i)).getCommoditys().size() > 0) {
                        commoditySize = commoditySize + ((PromotionGroup) carts.get(i)).getCommoditys()
                                .size();
                    }
                } else if (carts.get(i) instanceof ComboInfo) {
                    if (((ComboInfo) carts.get(i)).getCommoditys() != null
                            && ((ComboInfo) carts.get(i)).getCommoditys().size() > 0) {
                        commoditySize = commoditySize + ((ComboInfo) carts.get(i)).getCommoditys().size();
                    }
                }
            }
            if (commoditySize != 0) {
                isGreaterOne = true;
            }

        }
        return isGreaterOne;
    }

    // Marks every failure group with action "2", then the expired gift bags and expired combos.
    // Plain and promotion items, selection flags and the checked-key lists are left unchanged.
    public void markAllRemoved() {
        if (hasFailureGroups()) {
            for (int i = 0; i < Session.getInstance().getCart().getFailureGroups().size(); i++) {
                Session.getInstance().getCart().getFailureGroups().get(i).setAction("2");
            }
        }
        markExpiredMemberGroups();
        markExpiredComboInfos();
    }

    /**
     * set expired gift bag removed
     */
    private void markExpiredMemberGroups() {

        // Only groups whose isExpire is exactly "1" get action "2". A null isExpire is skipped.
        if (hasAnyItems()) {
            if (hasMemberGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getMemberGroups().size(); i++) {
                    if (Session.getInstance().getCart().getMemberGroups().get(i).getIsExpire() != null
                            && Session.getInstance().getCart().getMemberGroups().get(i).getIsExpire().equals("1")) {
                        Session.getInstance().getCart().getMemberGroups().get(i).setAction("2");
                    }
                }

            }

        }
    }

    /**
     * set expired combo removed
     */
    private void markExpiredComboInfos() {

        // Same rule as markExpiredMemberGroups, applied to combo infos.
        if (hasAnyItems()) {
            if (hasComboInfos()) {
                for (int i = 0; i < Session.getInstance().getCart().getComboInfos().size(); i++) {
                    if (Session.getInstance().getCart().getComboInfos().get(i).getIsExpire() != null
                            && Session.getInstance().getCart().getComboInfos().get(i).getIsExpire().equals("1")) {
                        Session.getInstance().getCart().getComboInfos().get(i).setAction("2");
                    }
                }

            }

        }
    }


    // Unlike setItemChecked, a key is stored at most once, so repeated checks do not inflate
    // getCheckedCount. Unchecking a missing key does nothing. The list is created on first use.
    public void setGiftBagChecked(String key, boolean isChecked) {
        if (expiredGiftBagIds == null) {
            expiredGiftBagIds = new ArrayList<>();
        }
        if (isChecked) {
            if (!expiredGiftBagIds.contains(key)) {
                expiredGiftBagIds.add(key);
            }
        } else {
            expiredGiftBagIds.remove(key);
        }
    }

    // Same rules as setGiftBagChecked, for combo keys.
    public void setComboChecked(String key, boolean isChecked) {
        if (comboKeys == null) {
            comboKeys = new ArrayList<>();
        }
        if (isChecked) {
            if (!comboKeys.contains(key)) {
                comboKeys.add(key);
            }
        } else {
            comboKeys.remove(key);
        }
    }

    /**
     * get expired GiftBagIds
     */
    public ArrayList<String> getExpiredGiftBagIds() {
        // The live list, or null before anything set or refreshed it.
        return expiredGiftBagIds;
    }

    /**
     * clear expired GiftBagIds
     */
    public void clearExpiredGiftBagIds() {
        // Clears in place, so a list obtained earlier from getExpiredGiftBagIds also empties.
        if (expiredGiftBagIds != null) {
            expiredGiftBagIds.clear();
        }

    }

    /**
     * get combo keys
     */
    public ArrayList<String> getComboKeys() {
        // The live list, or null before anything set or refreshed it.
        return comboKeys;
    }

    /**
     * clear combo keys
     */
    public void clearComboKeys() {
        // Clears in place, like clearExpiredGiftBagIds.
        if (comboKeys != null) {
            comboKeys.clear();
        }

    }

    /**
     * set action 2 on the checked gift bags and clear the check
     */
    public void removeExpiredGiftBags() {
        // For each checked id, the first member group with that id gets action "2". Expiry is not
        // checked again, and ids that match no group are simply dropped when the list is cleared.
        // When the cart has no items or no member groups, the list is kept as it is.
        if (hasAnyItems()) {
            if (hasMemberGroups() && expiredGiftBagIds != null && expiredGiftBagIds.size() > 0) {
                for (int i = 0; i < expiredGiftBagIds.size(); i++) {
                    for (int j = 0; j < Session.getInstance().getCart().getMemberGroups().size(); j++) {
                        if (Session.getInstance().getCart().getMemberGroups().get(j).getGiftBagId() != null
                                && Session.getInstance().getCart().getMemberGroups().get(j).getGiftBagId().equals(expiredGiftBagIds.get(i))) {
                            Session.getInstance().getCart().getMemberGroups().get(j).setAction("2");
                            break;
                        }
                    }
                }
                clearExpiredGiftBagIds();
            }

        }
    }

    /**
     * set action 2 on the checked combos and clear the check
     */
    public void removeExpiredCombos() {
        // Same procedure as removeExpiredGiftBags, matching combos by shopping cart key and then
        // clearing comboKeys.
        if (hasAnyItems()) {
            if (hasComboInfos() && comboKeys != null && comboKeys.size() > 0) {
                for (int i = 0; i < comboKeys.size(); i++) {
                    for (int j = 0; j < Session.getInstance().getCart().getComboInfos().size(); j++) {
                        if (Session.getInstance().getCart().getComboInfos().get(j).getComboShoppingCartKey() != null
                                && Session.getInstance().getCart().getComboInfos().get(j).getComboShoppingCartKey().equals(comboKeys.get(i))) {
                            Session.getInstance().getCart().getComboInfos().get(j).setAction("2");
                            break;
                        }
                    }
                }
                clearComboKeys();
            }
        }
    }


    /**
     * expired gift bag selected
     *
     * @param giftBagId  gift bag id
     */

    public boolean isExpiredGiftBagChecked(String giftBagId) {
        // False when the cart has no member groups, even if the id is still in the list from an
        // earlier cart.
        if (hasAnyItems() && hasMemberGroups() && expiredGiftBagIds != null
                && expiredGiftBagIds.size() > 0) {
            for (int i = 0; i < expiredGiftBagIds.size(); i++) {
                if (TextUtils.equals(expiredGiftBagIds.get(i), giftBagId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * expired Combo selected
     *
     * @param shoppingCartKey key
     */

    public boolean isComboKeyChecked(String shoppingCartKey) {
        // False when the cart has no combos, even if the key is still in the list.
        if (hasAnyItems() && hasComboInfos() && comboKeys != null
                && comboKeys.size() > 0) {
            for (int i = 0; i < comboKeys.size(); i++) {
                if (TextUtils.equals(comboKeys.get(i), shoppingCartKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * has selectable item
     */
    public boolean hasSelectableItems() {
        // Counts entries whose selectable flag is "1": plain commodities, promotion commodities
        // and promotion group items (gifts included), plus gift bags and combos that are not
        // expired. A null flag does not count, and failure groups never count. Only whether the
        // count is above 0 is returned.
        int count = 0;
        if (hasCommodities()) {
            List<EProduct> commodities = Session.getInstance().getCart().getCommoditys();

            for (int i = 0; i < commodities.size(); i++) {
                if (TextUtils.equals(commodities.get(i).getCanSelect(), "1")) {
                    count++;
                }
            }
        }

        if (hasPromotionCommodities()) {
            List<EProduct> pcommodities = Session.getInstance().getCart().getPromotionCommoditys();
            for (int i = 0; i < pcommodities.size(); i++) {
                if (TextUtils.equals(pcommodities.get(i).getCanSelect(), "1")) {
                    count++;
                }
            }
        }

        if (hasPromotionGroups()) {
            List<PromotionGroup> promotionCommodities = Session.getInstance().getCart().getPromotionGroups();
            for (int i = 0; i < promotionCommodities.size(); i++) {
                if (promotionCommodities.get(i).getCommoditys() != null
                        && promotionCommodities.get(i).getCommoditys().size() > 0) {
                    for (int j = 0; j < promotionCommodities.get(i).getCommoditys().size(); j++) {
                        if (TextUtils.equals(promotionCommodities.get(i).
                                getCommoditys().get(j).getCanSelect(), "1")) {
                            count++;
                        }
                    }

                }
            }
        }

        if (hasMemberGroups()) {
            ArrayList<EMemberGroup> memberGroups = Session.getInstance().getCart().getMemberGroups();
            for (int i = 0; i < memberGroups.size(); i++) {
                if (!TextUtils.equals(memberGroups.get(i).getIsExpire(), "1")) {
                    if (TextUtils.equals(memberGroups.get(i).getCanSelect(), "1")) {
                        count++;
                    }
                }
            }
        }

        if (hasComboInfos()) {
            ArrayList<ComboInfo> comboInfo = Session.getInstance().getCart().getComboInfos();
            for (int i = 0; i < comboInfo.size(); i++) {
                if (!TextUtils.equals(comboInfo.get(i).getIsExpire(), "1")) {
                    if (TextUtils.equals(comboInfo.get(i).getCanSelected(), "1")) {
                        count++;
                    }
                }
            }
        }
        return count > 0 ? true : false;
    }


    /**
     * has selectable or expired
     */
    public boolean hasSelectableOrExpired() {
        // Same as hasSelectableItems for plain commodities, promotion commodities and promotion
        // group items. Gift bags count only when expired, though, and every failure group and
        // every combo counts whatever its flags. Example: a cart holding only one expired combo
        // gives false from hasSelectableItems and true here.
        int count = 0;
        if (hasCommodities()) {
            List<EProduct> commodities = Session.getInstance().getCart().getCommoditys();
            for (int i = 0; i < commodities.size(); i++) {
                if (TextUtils.equals(commodities.get(i).getCanSelect(), "1")) {
                    count++;
                }
            }
        }

        if (hasPromotionCommodities()) {
            List<EProduct> pcommodities = Session.getInstance().getCart().getPromotionCommoditys();
            for (int i = 0; i < pcommodities.size(); i++) {
                if (TextUtils.equals(pcommodities.get(i).getCanSelect(), "1")) {
                    count++;
                }
            }
        }

        if (hasPromotionGroups()) {
            List<PromotionGroup> promotionCommodities = Session.getInstance().getCart().getPromotionGroups();
            for (int i = 0; i < promotionCommodities.size(); i++) {
                if (promotionCommodities.get(i).getCommoditys() != null
                        && promotionCommodities.get(i).getCommoditys().size() > 0) {
                    for (int j = 0; j < promotionCommodities.get(i).getCommoditys().size(); j++) {
                        if (TextUtils.equals(promotionCommodities.get(i).
                                getCommoditys().get(j).getCanSelect(), "1")) {
                            count++;
                        }
                    }

                }
            }
        }
        if (hasMemberGroups()) {
            ArrayList<EMemberGroup> memberGroups = Session.getInstance().getCart().getMemberGroups();
            for (int i = 0; i < memberGroups.size(); i++) {
                if (TextUtils.equals(memberGroups.get(i).getIsExpire(), "1")) {
                    count++;
                }
            }
        }
        if (hasFailureGroups()) {
            count = count + Session.getInstance().getCart().getFailureGroups().size();
        }
        if (hasComboInfos()) {
            ArrayList<ComboInfo> comboInfos = Session.getInstance().getCart().getComboInfos();
            if (comboInfos != null) {
                count = count + comboInfos.size();
            }
        }
        return count > 0 ? true : false;
    }

    /**
     * change combo amount, select it and set action 3
     *
     * @param step 1 to increase, otherwise decrease
     */
    public void changeComboAmount(String key, int step) {
        // Only a step of exactly 1 increases the amount; any other value, including 0 or 2,
        // decreases it by one, but not below 1: from "1" a decrease keeps "1". The
        // combo is also selected and given action 3.
        if (!isCartLoaded() || !hasComboInfos()) {
            return;
        }
        // Only the first combo with a matching key is changed. TextUtils.equals lets a null key
        // match a combo whose key is null.
        Iterator<ComboInfo> iterator1 = Session.getInstance().getCart().getComboInfos().iterator();
        while (iterator1.hasNext()) {
            ComboInfo comboInfo1 = iterator1.next();
            if (TextUtils.equals(comboInfo1.getComboShoppingCartKey(), key)) {
                // comboAmount must hold an integer, or NumberFormatException leaves the method.
                // Example: "3" with step 1 gives "4"; "3" with step -1 gives "2".
                int num = Integer.parseInt(comboInfo1.getComboAmount());
                if (step == 1) {
                    num++;
                } else if (num > 1) {
                    num--;
                }
                comboInfo1.setComboAmount("" + num);
                comboInfo1.setSelected("1");
                comboInfo1.setAction("3");
                break;
            }
        }
    }

    /**
     * add Commodity by server
     */
    public void addCommodityRemote(boolean checkGoods, final CommodityBean commodityBean1,
                                   int addCount, final CartCallback cartCallback) {
        // The values are held in an array so the anonymous callback can change them: index 0 is
        // the success flag ("1" or "0"), and index 1 is the message, which starts as a default
        // product-info error text. A null bean does nothing, and the callback is never called.
        final String[] errorInfo = {"0", "商品信息错误"};
        if (commodityBean1 != null) {
            // With checkGoods, an item already at its limit is refused before any request is made,
            // and the callback gets false because the flag is still "0". Without checkGoods there
            // is no local limit check at all.
            if (checkGoods && isAtPurchaseLimit(commodityBean1.getCommodityId())) {
                if (cartCallback != null) {
                    cartCallback.onResult(TextUtils.equals("1", errorInfo[0]), "已达购买上限");
                    errorInfo[1] = "已达购买上限";
                }
            } else {
                ArrayList<CommodityBean> list = new ArrayList<>();
                // addCount is written onto the bean passed in, so the caller's object changes as
                // well.
                commodityBean1.setCommodityAmount(addCount);
                list.add(commodityBean1);
                CommoditesBean commoditesBean = new CommoditesBean();
                commoditesBean.setCommodityBeen(list);
                // Posts the one-item list to the cart-add operation. The result arrives later
                // through the callback, so this method returns before the outcome is known.
                ApiClient.postObject("norterix.mapi.v4.cart.add", commoditesBean,
                        new ApiCallback() {
                            @Override
                            public void onSuccess(Object data, ApiResponse.Head response) {
                                // Only the response code "1" counts as success; any other code
                                // keeps the flag at "0".
                                if (TextUtils.equals("1", response.getCode())) {
                                    errorInfo[0] = "1";
                                    // On success with checkGoods the local cart gets addCount units
                                    // and an empty category name. Without checkGoods the
                                    // local cart is not touched.
                                    if (checkGoods) {
                                        CartManager.this.addCommodityLocally(commodityBean1.getCommodityId(), addCount,
                                                commodityBean1.getCommodityPrice(), commodityBean1.getMaxLimitCount(),
                                                commodityBean1.getCommodityCode(), "");
                                    }
                                } else {
                                    // On failure, the server's message replaces the default text
                                    // sent to the callback.
                                    errorInfo[1] = response.getMessage();
                                }
                                if (cartCallback != null) {
                                    cartCallback.onResult(TextUtils.equals("1", errorInfo[0]), errorInfo[1]);
                                }
                            }

                            // An error reports isOk false with the network message.
                            @Override
                            public void onError(Exception e, int errorCode) {
                                if (cartCallback != null) {
                                    cartCallback.onResult(false, Session.getInstance().getString(R.string.server_error_2));
                                }
                            }
                        });

            }
        }
    }

    /**
     * whether the commodity has reached its purchase limit
     */
    private boolean isAtPurchaseLimit(String commodityId) {
        // Looks for the first entry with this id in plain commodities, then in promotion groups,
        // where gifts are not excluded. It returns true when the quantity in the cart is at or
        // above that entry's limit; with a limit of 0, any quantity counts as reached. Example:
        // count 20 with limit 20 gives true, and 19 gives false. A commodity not in the cart gives
        // false.
        if (containsCommodity(commodityId) && hasAnyItems()) {
            if (hasCommodities()) {
                for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                    if (Session.getInstance().getCart().getCommoditys().get(i).getCommodityId().equalsIgnoreCase(commodityId)) {
                        int cartCount;
                        try {
                            // Plain entries are read from the int count, as the add methods
                            // keep it.
                            cartCount = Session.getInstance().getCart().getCommoditys().get(i).getCount();
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                            return false;
                        }

                        if (cartCount >= Session.getInstance().getCart().getCommoditys().get(i).getMaxCount()) {
                            return true;
                        }
                        return false;
                    }
                }
            }
            if (hasPromotionGroups()) {
                for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                    if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                            && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                        for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                .size(); j++) {
                            if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                    .getCommodityId().equalsIgnoreCase(commodityId)) {
                                int cartCount;
                                try {
                                    // A text amount that is not an integer gives false, so the add
                                    // is not blocked.
                                    cartCount = Integer.parseInt(Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j)
                                            .getCommodityAmount());
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                    return false;
                                }
                                if (cartCount >= Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                        .get(j).getMaxLimitCount()) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }

                    }
                }
            }
        }
        return false;
    }

    /**
     * whether the loaded cart is empty
     */
    public boolean isCartEmpty() {
        // Unlike !hasAnyItems, a null cart gives false here, not true. A loaded cart is empty only
        // when all seven sections are null or empty. Example: null cart gives false; a loaded cart
        // with one failure group gives false; a loaded cart with all lists empty gives true.
        boolean isEmpty = false;
        if (isCartLoaded()) {
            isEmpty = true;
            if (Session.getInstance().getCart().getCommoditys() != null && Session.getInstance().getCart().getCommoditys().size() > 0) {
                isEmpty = false;
            }
            if (Session.getInstance().getCart().getPromotionGroups() != null && Session.getInstance().getCart().getPromotionGroups().size() > 0) {
                isEmpty = false;
            }
            if (Session.getInstance().getCart().getMemberGroups() != null && Session.getInstance().getCart().getMemberGroups().size() > 0) {
                isEmpty = false;
            }
            if (Session.getInstance().getCart().getPromotionCommoditys() != null && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                isEmpty = false;
            }
            if (Session.getInstance().getCart().getFailureGroups() != null && Session.getInstance().getCart().getFailureGroups().size() > 0) {
                isEmpty = false;
            }
            if (Session.getInstance().getCart().getComboInfos() != null && Session.getInstance().getCart().getComboInfos().size() > 0) {
                isEmpty = false;
            }
            if (Session.getInstance().getCart().getAllPromotionGroups() != null
                    && Session.getInstance().getCart().getAllPromotionGroups().getAllPromotionGroups() != null
                    && Session.getInstance().getCart().getAllPromotionGroups().getAllPromotionGroups().size() > 0) {
                isEmpty = false;
            }
        }
        return isEmpty;
    }

    /**
     * select from order detail
     */
    public void markSelectedFromOrder(List<OrderListDetailEntity.CommoditysBean> commoditysBeen) {
        // For each order commodity, selects the first entry with the same id among plain
        // commodities, in each promotion group (gifts included), and among promotion commodities.
        // For gift bags, only the first item of each group is compared. Nothing is ever
        // deselected. The list must be non-null; an empty list changes nothing.
        for (OrderListDetailEntity.CommoditysBean commoditysBean : commoditysBeen) {
            if (hasAnyItems()) {
                if (hasCommodities()) {
                    for (int i = 0; i < Session.getInstance().getCart().getCommoditys().size(); i++) {
                        if (TextUtils.equals(Session.getInstance().getCart().getCommoditys().get(i).getCommodityId(),
                                commoditysBean.getCommodityId())) {
                            Session.getInstance().getCart().getCommoditys().get(i).setSelected("1");
                            break;
                        }

                    }
                }

                if (hasPromotionGroups()) {
                    for (int i = 0; i < Session.getInstance().getCart().getPromotionGroups().size(); i++) {
                        if (Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys() != null
                                && Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().size() > 0) {
                            for (int j = 0; j < Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                    .size(); j++) {

                                if (TextUtils.equals(Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys().get(j).getCommodityId(),
                                        commoditysBean.getCommodityId())) {
                                    Session.getInstance().getCart().getPromotionGroups().get(i).getCommoditys()
                                            .get(j).setSelected("1");
                                    // This break leaves only the current group's loop, so one item
                                    // in each promotion group can be selected for the same order
                                    // commodity.
                                    break;
                                }
                            }

                        }
                    }
                }

                if (hasPromotionCommodities()) {
                    if (Session.getInstance().getCart().getPromotionCommoditys() != null
                            && Session.getInstance().getCart().getPromotionCommoditys().size() > 0) {
                        for (int i = 0; i < Session.getInstance().getCart().getPromotionCommoditys().size(); i++) {
                            if (TextUtils.equals(Session.getInstance().getCart().getPromotionCommoditys().get(i).getCommodityId(),
                                    commoditysBean.getCommodityId())) {
                                Session.getInstance().getCart().getPromotionCommoditys().get(i).setSelected("1");
                                break;
                            }
                        }
                    }
                }
                if (hasMemberGroups()) {
                    for (int i = 0; i < Session.getInstance().getCart().getMemberGroups().size(); i++) {

                        if (Session.getInstance().getCart().getMemberGroups().get(i).getCommoditys() != null
                                && Session.getInstance().getCart().getMemberGroups().get(i).getCommoditys().size() > 0) {

                            if (Session.getInstance().getCart().getMemberGroups().get(i).getCommoditys().size() > 0) {

                                // Only the first item of each gift bag is compared; a matching id
                                // further down the bag is ignored.
                                if (TextUtils.equals(commoditysBean.getCommodityId(), Session.getInstance().getCart().getMemberGroups().get(i).getCommoditys()
                                        .get(0).getCommodityId())) {
                                    Session.getInstance().getCart().getMemberGroups().get(i).getCommoditys()
                                            .get(0).setSelected("1");
                                }

                            }
                        }
                    }
                }
            }
        }
    }


    // isOk is true only for a response code of "1". On success, errorInfo still holds the default
    // text; otherwise it carries the server's message, the limit message or the network message.
    public interface CartCallback {
        void onResult(boolean isOk, String errorInfo);
    }
}
