/*
 * Builds a full-screen ViewPager in code, one SimpleDraweeView page per URL string, each loaded
 * through Uri.parse. The URL list is read once in the constructor, so the host activity's intent
 * must already carry the extras when the dialog is built. setSourceView has to be called before
 * show() for the thumbnail to be hidden; the dismiss listener makes it visible again however the
 * dialog closes.
 */
package com.norterix.honor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 评论图片预览：全屏左右翻看 COMMENT_BIG_IMAGES（没有时用 COMMENT_IMAGES），从 COMMENT_INDEX 开始，
 * 点击关闭。The lists come from the host activity's intent. The thumbnail that was tapped is hidden
 * while its picture is shown large.
 */
public class ImagePreviewDialog extends Dialog {
    private SimpleDraweeView sourceView;

    public ImagePreviewDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ArrayList<String> images = activity.getIntent().getStringArrayListExtra("COMMENT_BIG_IMAGES");
        // An empty big-image list counts as missing too, so a present but empty COMMENT_BIG_IMAGES
        // still falls back.
        if (images == null || images.isEmpty()) {
            images = activity.getIntent().getStringArrayListExtra("COMMENT_IMAGES");
        }
        // With neither extra present the pager gets zero pages instead of a null list.
        final ArrayList<String> urls = images != null ? images : new ArrayList<String>();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view itself is the object instantiateItem returns, so comparing
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built on demand and removed in destroyItem, so only those the pager
                // keeps around the current one stay attached.
                SimpleDraweeView page = new SimpleDraweeView(container.getContext());
                page.setImageURI(Uri.parse(urls.get(position)));
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter because the position is kept within the adapter's range;
        // COMMENT_INDEX 3 with 5 URLs opens the fourth image, and an index past the end opens the
        // last.
        pager.setCurrentItem(activity.getIntent().getIntExtra("COMMENT_INDEX", 0));
        setContentView(pager);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (sourceView != null) {
                    sourceView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setSourceView(SimpleDraweeView sourceView) {
        this.sourceView = sourceView;
    }

    @Override
    public void show() {
        // Hidden before showing, so the tapped thumbnail is gone while its large copy is on
        // screen.
        if (sourceView != null) {
            sourceView.setVisibility(View.INVISIBLE);
        }
        super.show();
    }
}
