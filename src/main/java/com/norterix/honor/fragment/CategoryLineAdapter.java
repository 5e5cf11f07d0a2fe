/*
 * Renders a category page as a mixed list of rows. Each CategoryItem's type makes it a group
 * title, a line of up to three category tiles, or a tappable banner image. getItemViewType returns
 * that type, inflateLayout picks the matching layout, and bindItem sends the row to the binder for
 * that type. A tile click opens a category result page and a banner click opens a link target, and
 * both record a tracking event. Every tile click event carries the categoryTag given at
 * construction.
 */
package com.norterix.honor.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.model.ECategoryChild;
import com.norterix.entity.model.EPlus;
import com.norterix.honor.R;
import com.norterix.honor.activity.CategoryResultAndSearchResultActivity;
import com.norterix.utils.SuperLinkNavigator;

import java.util.ArrayList;

class CategoryLineAdapter extends RecyclerView.Adapter
{
    /**
     * Starts as an empty list, which the constructor keeps when passed null, so getItemCount
     * returns 0 instead of failing.
     */
    ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
    Context context;
    String categoryTag;
    public CategoryLineAdapter(Context context,ArrayList<CategoryItem> items,String categoryTag)
    {
        if(items != null)
            this.items = items;
        this.context = context;
        this.categoryTag = categoryTag;
    }

    /**
     * The type argument comes from getItemViewType, so each holder is built from the layout that
     * matches the item it will later bind.
     */
    public CategoryIndexViewHolder createItemViewHolder(ViewGroup parent,int type)
    {
        CategoryIndexViewHolder viewHolder = new CategoryIndexViewHolder(inflateLayout(parent.getContext(),parent,type));

        return viewHolder;
    }

    public void bindItem(CategoryIndexViewHolder holder,int position)
    {
        // A type other than 0, 1 or 2 is left unbound.
        switch(items.get(position).type)
        {
            case 0:
                bindTitle(holder,items.get(position));
                break;
            case 1:
                bindSectionLine(holder,items.get(position));
                break;
            case 2:
                bindBanner(holder,items.get(position));
                break;
            default:
                break;
        }
    }

    /**
     * For banners the inflated root itself is the SimpleDraweeView, so itemView is cast directly
     * instead of searched for a child.
     */
    private void bindBanner(RecyclerView.ViewHolder holder,CategoryItem item)
    {
        View view = holder.itemView;

        SimpleDraweeView img = (SimpleDraweeView)view;
        img.setImageURI(item.iconUrl);
        // The item is stored on the view tag, so the click listener reads whichever item was bound
        // last, even after the holder is recycled for another position.
        img.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CategoryItem item = (CategoryItem)v.getTag();
                // Uses linkCode as the target when linkUrl is empty, otherwise linkUrl. linkType
                // must be a decimal integer because Integer.parseInt throws on anything else. For
                // example, linkType "3" with an empty linkUrl and linkCode "A1" calls
                // startActivityByType(context, 3, "A1").
                if(TextUtils.isEmpty(item.linkUrl))
                {
                    SuperLinkNavigator.startActivityByType(context,Integer.parseInt(item.linkType),item.linkCode);
                }
                else
                {
                    SuperLinkNavigator.startActivityByType(context,Integer.parseInt(item.linkType),item.linkUrl);
                }


                // The banner's iconId is sent both as the referrer and as the ad id.
                EPlus event = EPlusTracker.createEvent("ygm.category.home.recommend.advertisement.click").setYgm_action_type("1").setYgm_action_referrer(item.iconId);
                event.setYgm_action_ad_id(item.iconId);
                EPlusTracker.track(event);
            }
        });

    }

    /**
     * Fills up to three fixed slots, section1 to section3, from categories 0 to 2 in order. A slot
     * past the list end or holding null is made invisible, so a recycled holder shows nothing
     * stale there.
     */
    private void bindSectionLine(RecyclerView.ViewHolder holder,CategoryItem item)
    {
        if(item != null && item.categories != null)
        {
            // Slot n is shown only when the list has more than n entries and entry n is non-null.
            // With two categories, the first two slots are filled and the third is hidden.
            if(item.categories.size() > 0 && item.categories.get(0) != null)
            {
                holder.itemView.findViewById(R.id.categoryline_section1).setVisibility(View.VISIBLE);
                SimpleDraweeView pic = (SimpleDraweeView)holder.itemView.findViewById(R.id.categoryline_section1_pic);
                TextView title = (TextView)holder.itemView.findViewById(R.id.categoryline_section1_title);
                pic.setImageURI(item.categories.get(0).getPictureUrl());
                title.setText(item.categories.get(0).CategoryName);
                // The listener casts this tag to ECategoryChild, so a click acts on the category
                // bound most recently.
                holder.itemView.findViewById(R.id.categoryline_section1).setTag(item.categories.get(0));
                holder.itemView.findViewById(R.id.categoryline_section1).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ECategoryChild category = (ECategoryChild)v.getTag();
                        // Opens the result page for this category id, then logs a tab click that
                        // uses the category id as referrer and category id, and categoryTag as tag
                        // and high id.
                        CategoryResultAndSearchResultActivity.startCategory(context,category.CategoryId);
                        EPlus event = EPlusTracker.createEvent("ygm.category.home.tab.click").setYgm_action_type("1").setYgm_action_referrer(category.getCategoryId()).setYgm_action_tag(categoryTag);
                        event.setYgm_action_category_id(category.getCategoryId()).setYgm_action_category_highid(categoryTag);
                        EPlusTracker.track(event);

                    }
                });
            }
            else
            {
                // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
                holder.itemView.findViewById(R.id.categoryline_section1).setVisibility(View.INVISIBLE);
            }
            if(item.categories.size() > 1 && item.categories.get(1) != null)
            {
                holder.itemView.findViewById(R.id.categoryline_section2).setVisibility(View.VISIBLE);
                SimpleDraweeView pic = (SimpleDraweeView)holder.itemView.findViewById(R.id.categoryline_section2_pic);
                TextView title = (TextView)holder.itemView.findViewById(R.id.categoryline_section2_title);
                pic.setImageURI(item.categories.get(1).getPictureUrl());
                title.setText(item.categories.get(1).CategoryName);
                holder.itemView.findViewById(R.id.categoryline_section2).setTag(item.categories.get(1));
                holder.itemView.findViewById(R.id.categoryline_section2).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ECategoryChild category = (ECategoryChild)v.getTag();
                        CategoryResultAndSearchResultActivity.startCategory(context,category.CategoryId);
                        EPlus event = EPlusTracker.createEvent("ygm.category.home.tab.click").setYgm_action_type("1").setYgm_action_referrer(category.getCategoryId()).setYgm_action_tag(categoryTag);
                        event.setYgm_action_category_id(category.getCategoryId()).setYgm_action_category_highid(categoryTag);
                        EPlusTracker.track(event);

                    }
                });
            }
            else
            {
                holder.itemView.findViewById(R.id.categoryline_section2).setVisibility(View.INVISIBLE);
            }
            if(item.categories.size() > 2 && item.categories.get(2) != null)
            {
                holder.itemView.findViewById(R.id.categoryline_section3).setVisibility(View.VISIBLE);
                SimpleDraweeView pic = (SimpleDraweeView)holder.itemView.findViewById(R.id.categoryline_section3_pic);
                TextView title = (TextView)holder.itemView.findViewById(R.id.categoryline_section3_title);
                pic.setImageURI(item.categories.get(2).getPictureUrl());
                title.setText(item.categories.get(2).CategoryName);
                holder.itemView.findViewById(R.id.categoryline_section3).setTag(item.categories.get(2));
                holder.itemView.findViewById(R.id.categoryline_section3).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ECategoryChild category = (ECategoryChild)v.getTag();
                        CategoryResultAndSearchResultActivity.startCategory(context,category.CategoryId);
                        EPlus event = EPlusTracker.createEvent("ygm.category.home.tab.click").setYgm_action_type("1").setYgm_action_referrer(category.getCategoryId()).setYgm_action_tag(categoryTag);
                        event.setYgm_action_category_id(category.getCategoryId()).setYgm_action_category_highid(categoryTag);
                        EPlusTracker.track(event);

                    }
                });
            }
            else
            {
                holder.itemView.findViewById(R.id.categoryline_section3).setVisibility(View.INVISIBLE);
            }
        }

    }

    private void bindTitle(RecyclerView.ViewHolder holder,CategoryItem item)
    {
        TextView title = (TextView)holder.itemView.findViewById(R.id.layout_category_title);
        // groupName is the only field a title row uses.
        title.setText(item.groupName);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return this.createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because createItemViewHolder only returns CategoryIndexViewHolder
        // instances.
        this.bindItem((CategoryIndexViewHolder)holder,position);
    }

    @Override
    public int getItemCount()
    {
        // Counts every row, titles and banners included, not only category lines.
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The item's own type field is the view type, so list order alone decides where titles,
        // lines and banners appear.
        return items.get(position).type;
    }

    // view types: 0 title, 1 section line, 2 banner
    private View inflateLayout(Context context,ViewGroup parent,int type)
    {
        int id = 0;
        switch(type)
        {
            case 0:
                id = R.layout.layout_categorybasetitle;
                break;
            case 1:
                id = R.layout.layout_categorybaseline;
                break;
            case 2:
                id = R.layout.layout_categorybanner;
                break;
        }

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's own layout params apply.
        return LayoutInflater.from(context).inflate(id,parent,false);

    }
}
