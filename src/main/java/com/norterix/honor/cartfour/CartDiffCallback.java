/*
 * Tells DiffUtil how two snapshots of the mixed-type cart list line up, so a list update can be
 * applied row by row. The constructor copies both lists. DiffUtil then reads their sizes and calls
 * areItemsTheSame for candidate pairs, which dispatches on the runtime types to itemsEqual. It
 * calls areContentsTheSame, which dispatches to contentsEqual. A pair of different types, or any
 * null element, never matches. Most row types count as the same item whenever their types agree,
 * and most content checks compare toString output element by element.
 */
package com.norterix.honor.cartfour;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.norterix.entity.model.ActivityGroup;
import com.norterix.entity.model.ComboInfo;
import com.norterix.entity.model.Commoditys;
import com.norterix.entity.model.EAllPromotionGroups;
import com.norterix.entity.model.ECoupon;
import com.norterix.entity.model.EGather;
import com.norterix.entity.model.EGuessYouLike;
import com.norterix.entity.model.EMemberGroup;
import com.norterix.entity.model.EmptyCart;
import com.norterix.entity.model.PromotionGroup;
import com.norterix.utils.CartManager;

import java.util.ArrayList;

public class CartDiffCallback extends DiffUtil.Callback {

    private ArrayList<Object> oldList = new ArrayList();
    private ArrayList<Object> newList = new ArrayList();

    public CartDiffCallback(ArrayList<Object> oldList, ArrayList<Object> newList) {

        // Copies the element references into this callback's own lists, so adding or removing
        // items in the caller's lists after construction does not shift the sizes or positions
        // DiffUtil reads. The items themselves stay shared, so changing one in place changes what
        // contentsEqual compares.
        this.oldList.clear();
        this.newList.clear();
        this.newList.addAll(newList);
        this.oldList.addAll(oldList);
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    /**
     * DiffUtil calls areContentsTheSame only for pairs this method accepts, so a pair rejected
     * here is reported as a removal plus an insertion rather than a change.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldList.get(oldItemPosition);
        Object newItem = newList.get(newItemPosition);
        return itemsEqual(oldItem, newItem);
    }

    /**
     * A false result makes DiffUtil report the row as changed so it gets rebound; a true result
     * leaves the bound view as it is.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldList.get(oldItemPosition);
        Object newItem = newList.get(newItemPosition);
        return contentsEqual(oldItem, newItem);
    }

    /**
     * Starts from false and is set true only in branches whose checks pass, so mismatched types,
     * null items and any type not listed all report changed content.
     */
    private boolean contentsEqual(Object oldItem, Object newItem) {

        boolean isSame = false;

        if(oldItem == null || newItem == null) {
            return isSame;
        } else if(oldItem instanceof EGuessYouLike && newItem instanceof EGuessYouLike) {
            // 猜你喜欢，数量不同，肯定不一样。数量相同比对每一个，只要有一个不相同就不一样
            if(((EGuessYouLike) oldItem).getCommoditys().size() == ((EGuessYouLike) newItem).getCommoditys().size()) {
                isSame = true;
                for(int i = 0; i < ((EGuessYouLike) oldItem).getCommoditys().size(); i++) {
                    // Elements are compared through toString, so equality depends on what their
                    // toString prints; for example, two lists of three where only the second
                    // element's string differs give false at i = 1.
                    if(!((EGuessYouLike) oldItem).getCommoditys().get(i).toString().equals(((EGuessYouLike) newItem).getCommoditys().get(i).toString())) {
                        isSame = false;
                        break;
                    }
                }
            }
            return isSame;
        } else if(oldItem instanceof EAllPromotionGroups && newItem instanceof EAllPromotionGroups) {
            // 换购列表，数量不同，肯定不一样。数量相同比对每一个，只要有一个不相同就不一样
            if(((EAllPromotionGroups) oldItem).getAllPromotionGroups() == null || ((EAllPromotionGroups) newItem).getAllPromotionGroups() == null) {
                // Either group list being null counts as changed content rather than a match.
                return isSame;
            }
            if(((EAllPromotionGroups) oldItem).getAllPromotionGroups().size() == ((EAllPromotionGroups) newItem).getAllPromotionGroups().size()) {
                isSame = true;
                for(int i = 0; i < ((EAllPromotionGroups) oldItem).getAllPromotionGroups().size(); i++) {
                    if(!((EAllPromotionGroups) oldItem).getAllPromotionGroups().get(i).toString().equals(((EAllPromotionGroups) newItem).getAllPromotionGroups().get(i).toString())) {
                        isSame = false;
                        break;
                    }
                }
            }
            return isSame;
        } else if(oldItem instanceof ECoupon && newItem instanceof ECoupon) {

            // Coupon rows, like member rows below, compare the whole object's toString rather than
            // single fields.
            if(((ECoupon) oldItem).toString().equals(((ECoupon) newItem).toString())) {
                isSame = true;
            }
            return isSame;
        } else if(oldItem instanceof EMemberGroup && newItem instanceof EMemberGroup) {

            if(oldItem.toString().equals(newItem.toString())) {
                isSame = true;
            }
            return isSame;
        } else if(oldItem instanceof Commoditys && newItem instanceof Commoditys) {
            // 商品列表，数量不同，肯定不一样。数量相同比对每一个，只要有一个不相同就不一样
            if(((Commoditys) oldItem).getComditys().size() == ((Commoditys) newItem).getComditys().size()) {

                isSame = true;
                for(int i = 0; i < ((Commoditys) oldItem).getComditys().size(); i++) {
                    // Example: two lists of two whose strings all match, but where the new first
                    // element has promotion type "4", give false at i = 0, so that row is rebound
                    // on every diff.
                    if(!((Commoditys) oldItem).getComditys().get(i).toString().equals(((Commoditys) newItem).getComditys().get(i).toString()) ||
                            // 对象相同，但是type为4的也视为不同
                            TextUtils.equals(((Commoditys) oldItem).getComditys().get(i).getPromotionType(), "4") ||
                            TextUtils.equals(((Commoditys) newItem).getComditys().get(i).getPromotionType(), "4")) {

                        isSame = false;
                        break;
                    }

                }
            }
            return isSame;

        } else if(oldItem instanceof PromotionGroup && newItem instanceof PromotionGroup) {

            // Group strings are compared first, and only when they match are the group's
            // commodities compared one by one.
            if(oldItem.toString().equals(newItem.toString())) {
                isSame = true;
                for(int i = 0; i < ((PromotionGroup) oldItem).getCommoditys().size(); i++) {
                    if(!((PromotionGroup) oldItem).getCommoditys().get(i).toString().equals(((PromotionGroup) newItem).getCommoditys().get(i).toString())) {
                        isSame = false;
                        break;
                    }
                }

            }

            return isSame;
        } else if(oldItem instanceof ActivityGroup && newItem instanceof ActivityGroup) {

            // 换购，跳过比对
            return true;
        } else if(oldItem instanceof EGather && newItem instanceof EGather) {
            // Gather rows compare only the tip flag and the money value through equals, so changes
            // in other fields of the row never mark it changed.
            if(((EGather) oldItem).getIsShowJAISTips().equals(((EGather) newItem).getIsShowJAISTips())
                    && ((EGather) oldItem).getJAISMoney().equals(((EGather) newItem).getJAISMoney())) {
                isSame = true;
            }
            return isSame;
        } else if(oldItem instanceof EGuessYouLike && newItem instanceof EGuessYouLike) {
            if(((EGuessYouLike) oldItem).getCommoditys().size() != 0 && ((EGuessYouLike) newItem).getCommoditys().size() != 0 && ((EGuessYouLike) oldItem).getCommoditys().size() == ((EGuessYouLike) newItem).getCommoditys().size()) {
                isSame = true;
                for(int i = 0; i < ((EGuessYouLike) oldItem).getCommoditys().size(); i++) {
                    if(!((EGuessYouLike) oldItem).getCommoditys().get(i).getCommodityId().equalsIgnoreCase(((EGuessYouLike) newItem).getCommoditys().get(i).getCommodityId())) {
                        isSame = false;
                        break;
                    }
                }
            }
            return isSame;
        } else if(oldItem instanceof ComboInfo && newItem instanceof ComboInfo) {

            if(!TextUtils.equals(((ComboInfo) oldItem).toString(), ((ComboInfo) newItem).toString())) {
            }

            return isSame;
        } else if(oldItem instanceof EmptyCart && newItem instanceof EmptyCart) {
            // 空购物车，只显示一个
            return true;
        }
        return isSame;
    }

    /**
     * Decides row identity. For most types, sharing a type is enough, so an update to such a row
     * is reported as a change of the matched row rather than a removal and insertion.
     */
    private boolean itemsEqual(Object oldItem, Object newItem) {

        boolean isSame = false;

        if(oldItem == null || newItem == null) {
            return isSame;
        } else if(oldItem instanceof ECoupon && newItem instanceof ECoupon) {
            return true;
        } else if(oldItem instanceof Commoditys && newItem instanceof Commoditys) {
            return true;
        } else if(oldItem instanceof PromotionGroup && newItem instanceof PromotionGroup) {

            // A promotion group with no commodity list never matches another group.
            if(((PromotionGroup) oldItem).getCommoditys() == null || ((PromotionGroup) newItem).getCommoditys() == null) {
                return isSame;
            }

            // Groups match only when their commodity counts are equal; for example, 2 old items
            // against 3 new ones makes DiffUtil treat them as different rows.
            if(((PromotionGroup) oldItem).getCommoditys().size() == ((PromotionGroup) newItem).getCommoditys().size()) {
                isSame = true;
            }
            return isSame;
        } else if(oldItem instanceof ActivityGroup && newItem instanceof ActivityGroup) {
            return true;
        } else if(oldItem instanceof EGather && newItem instanceof EGather) {
            return true;
        } else if(oldItem instanceof EGuessYouLike && newItem instanceof EGuessYouLike) {
            return true;
        } else if(oldItem instanceof EMemberGroup && newItem instanceof EMemberGroup) {
            return true;
        } else if(oldItem instanceof EAllPromotionGroups && newItem instanceof EAllPromotionGroups) {
            return true;
        } else if(oldItem instanceof EGuessYouLike && newItem instanceof EGuessYouLike) {

            if(((EGuessYouLike) oldItem).getCommoditys() == null || ((EGuessYouLike) newItem).getCommoditys() == null) {
                return isSame;
            }

            if(((EGuessYouLike) oldItem).getCommoditys().size() == ((EGuessYouLike) newItem).getCommoditys().size()) {
                isSame = !CartManager.getInstance().isCommodityCountChanged(oldList, newList);
            }

            return isSame;
        } else if(oldItem instanceof ComboInfo && newItem instanceof ComboInfo) {

            // Combo rows match by their cart key, and TextUtils.equals treats two null keys as
            // equal.
            return TextUtils.equals(((ComboInfo) oldItem).getComboShoppingCartKey(), ((ComboInfo) newItem).getComboShoppingCartKey());
        } else if(oldItem instanceof EmptyCart && newItem instanceof EmptyCart) {
            return true;
        }


        // Reached for type pairs that match no branch above, such as a coupon against a commodity
        // list.
        return isSame;

    }
}
