/*
 * Shows a list of product comments, each with user name, text, rating, time, avatar and up to five
 * thumbnail images. The comments and an optional layout manager come from the constructor.
 * createView creates the RecyclerView, and setupAdapter attaches CommentAdapter to it, so
 * setupAdapter must run after createView. The adapter reads the fragment's comments field on every
 * bind. Tapping a thumbnail stores that comment's image lists and the tapped index as extras on
 * the host activity's intent, then opens ImagePreviewDialog from the tapped view.
 */
package com.norterix.honor.gooddetailsfour;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.entity.model.EComment;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragment;
import com.norterix.honor.dialog.ImagePreviewDialog;

import java.util.ArrayList;

public class FragmentAppraiseModule extends BaseFragment implements
        View.OnClickListener {

    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private CommentListener listener;
    /**
     * Starts as an empty list. The two-argument constructor replaces it with the caller's list,
     * which the adapter then reads directly.
     */
    private ArrayList<EComment> comments = new ArrayList<>();

    /**
     * When Android recreates a fragment it calls this no-argument constructor, which leaves
     * layoutManager null and comments empty.
     */
    @SuppressLint("ValidFragment")
    public FragmentAppraiseModule() {
    }

    @SuppressLint("ValidFragment")
    public FragmentAppraiseModule(RecyclerView.LayoutManager layoutManager, ArrayList<EComment> comments) {
        this.layoutManager = layoutManager;
        this.comments = comments;
    }


    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_appraire_module, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_appraise_recyclerView);
        // Without a supplied manager, a vertical, non-reversed LinearLayoutManager is used. A
        // supplied manager must not already be attached to another RecyclerView, because
        // RecyclerView rejects that.
        recyclerView.setLayoutManager(layoutManager != null ? layoutManager :
                new LinearLayoutManager(activity, OrientationHelper.VERTICAL, false));
        return rootView;
    }

    /**
     * Nothing is loaded here; the comments arrive through the constructor.
     */
    @Override
    public void initData() {
    }

    @Override
    public void setupAdapter() {
        adapter = new CommentAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * An inner class, so it reads the enclosing fragment's comments and activity.
     */
    class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }


        @Override
        public int getItemCount() {
            return comments.size();
        }

        /**
         * Holders are recycled, so every visibility is set explicitly in both branches; a state
         * left over from an earlier row would otherwise show through.
         */
        public void bindItem(CommentViewHolder commentViewHolder, final int position) {

            // Only the last row hides its divider line. With 3 comments, position 2 hides it and
            // positions 0 and 1 show it.
            if (position == comments.size() - 1) {
                commentViewHolder.line.setVisibility(View.GONE);
            } else {
                commentViewHolder.line.setVisibility(View.VISIBLE);
            }
            // New lists on each bind keep a recycled holder from collecting images from earlier
            // rows. Listeners created in a previous bind keep pointing at the old lists.
            commentViewHolder.images = new ArrayList<>();
            commentViewHolder.bigImages = new ArrayList<>();
            commentViewHolder.userName.setText(comments.get(position).getUserName());
            commentViewHolder.details.setText(comments.get(position).getCommentContent());
            commentViewHolder.ratingBar.setRating(Float.valueOf(comments.get(position).getCommentRate()));
            commentViewHolder.commentTime.setText(comments.get(position).getCommentTime());
            commentViewHolder.userPic.setImageURI(Uri.parse(comments.get(position).getUserPic()));
            // A null or empty image list hides the whole thumbnail strip.
            if (comments.get(position).getCommentImages() == null || comments.get(position).getCommentImages().size() <= 0) {
                commentViewHolder.imagesLayout.setVisibility(View.GONE);
            } else {

                commentViewHolder.images.addAll(comments.get(position).getCommentImages());
                // Big images are copied alongside the thumbnails, so the index of a thumbnail also
                // selects its big image in the preview.
                commentViewHolder.bigImages.addAll(comments.get(position).getCommentBigImages());

                commentViewHolder.imagesLayout.setVisibility(View.VISIBLE);

                // Tags 0 to 4 record each thumbnail's position; ImageClickListener parses the tag
                // back into the preview's start index.
                commentViewHolder.image1.setTag(0);
                commentViewHolder.image2.setTag(1);
                commentViewHolder.image3.setTag(2);
                commentViewHolder.image4.setTag(3);
                commentViewHolder.image5.setTag(4);

                commentViewHolder.image1.setOnClickListener(new ImageClickListener(commentViewHolder.images, commentViewHolder.bigImages));
                commentViewHolder.image2.setOnClickListener(new ImageClickListener(commentViewHolder.images, commentViewHolder.bigImages));
                commentViewHolder.image3.setOnClickListener(new ImageClickListener(commentViewHolder.images, commentViewHolder.bigImages));
                commentViewHolder.image4.setOnClickListener(new ImageClickListener(commentViewHolder.images, commentViewHolder.bigImages));
                commentViewHolder.image5.setOnClickListener(new ImageClickListener(commentViewHolder.images, commentViewHolder.bigImages));

                // Slots 2 to 5 are made visible again before the switch hides the unused ones,
                // because a recycled holder may still have them hidden. The first slot is never
                // hidden inside a visible strip.
                commentViewHolder.image2.setVisibility(View.VISIBLE);
                commentViewHolder.image3.setVisibility(View.VISIBLE);
                commentViewHolder.image4.setVisibility(View.VISIBLE);
                commentViewHolder.image5.setVisibility(View.VISIBLE);
                // The switch has cases for one to five images and fills the first n slots. For
                // example, 3 images set image1 to image3 and hide image4 and image5.
                switch (comments.get(position).getCommentImages().size()) {
                    case 1:
                        commentViewHolder.image1.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(0)));
                        commentViewHolder.image2.setVisibility(View.GONE);
                        commentViewHolder.image3.setVisibility(View.GONE);
                        commentViewHolder.image4.setVisibility(View.GONE);
                        commentViewHolder.image5.setVisibility(View.GONE);
                        break;

                    case 2:
                        commentViewHolder.image1.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(0)));
                        commentViewHolder.image2.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(1)));
                        commentViewHolder.image3.setVisibility(View.GONE);
                        commentViewHolder.image4.setVisibility(View.GONE);
                        commentViewHolder.image5.setVisibility(View.GONE);
                        break;

                    case 3:
                        commentViewHolder.image1.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(0)));
                        commentViewHolder.image2.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(1)));
                        commentViewHolder.image3.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(2)));
                        commentViewHolder.image4.setVisibility(View.GONE);
                        commentViewHolder.image5.setVisibility(View.GONE);
                        break;
                    case 4:
                        commentViewHolder.image1.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(0)));
                        commentViewHolder.image2.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(1)));
                        commentViewHolder.image3.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(2)));
                        commentViewHolder.image4.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(3)));
                        commentViewHolder.image5.setVisibility(View.GONE);
                        break;
                    case 5:
                        commentViewHolder.image1.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(0)));
                        commentViewHolder.image2.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(1)));
                        commentViewHolder.image3.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(2)));
                        commentViewHolder.image4.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(3)));
                        commentViewHolder.image5.setImageURI(Uri.parse(comments.get(position).getCommentImages().get(4)));
                        break;
                }
            }
        }

        public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

            // The row is inflated without attaching it to the parent; RecyclerView adds the
            // returned view itself.
            return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appraise1, null));
        }

        /**
         * Holds the lists of the bind it was created in, so a tap opens the images of the comment
         * shown at that time.
         */
        class ImageClickListener implements View.OnClickListener {

            public ArrayList<String> images;
            public ArrayList<String> bigImages;

            public ImageClickListener(ArrayList<String> images, ArrayList<String> bigImages) {
                this.images = images;
                this.bigImages = bigImages;
            }

            @Override
            public void onClick(View v) {

                // The tag set in bindItem becomes the start position, and the enclosing fragment's
                // activity hosts the dialog.
                showImageViewer(activity, images, bigImages, v, Integer.parseInt(v.getTag().toString()));

            }
        }

        /**
         * View references are looked up once per holder. images and bigImages are not set here;
         * bindItem assigns them on each bind.
         */
        class CommentViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView image1;
            public SimpleDraweeView image2;
            public SimpleDraweeView image3;
            public SimpleDraweeView image4;
            public SimpleDraweeView image5;
            public RatingBar ratingBar;
            public LinearLayout imagesLayout;
            public TextView commentTime;
            public TextView userName;
            public TextView details;
            public View line;
            public SimpleDraweeView userPic;
            public ArrayList<String> images;
            public ArrayList<String> bigImages;


            public CommentViewHolder(View commentView) {

                super(commentView);
                imagesLayout = (LinearLayout) commentView.findViewById(R.id.item_appraire_imgs);
                ratingBar = (RatingBar) commentView.findViewById(R.id.item_appraire_ratingbar1);
                userPic = (SimpleDraweeView) commentView.findViewById(R.id.user_pic);
                image1 = (SimpleDraweeView) commentView.findViewById(R.id.item_appraire1_img1);
                image2 = (SimpleDraweeView) commentView.findViewById(R.id.item_appraire2_img2);
                image3 = (SimpleDraweeView) commentView.findViewById(R.id.item_appraire3_img3);
                image4 = (SimpleDraweeView) commentView.findViewById(R.id.item_appraire4_img4);
                image5 = (SimpleDraweeView) commentView.findViewById(R.id.item_appraire5_img5);
                userName = (TextView) commentView.findViewById(R.id.item_appraire1_user);
                details = (TextView) commentView.findViewById(R.id.item_appraire1_details);
                line = commentView.findViewById(R.id.item_appraire1_line);
                commentTime = (TextView) commentView.findViewById(R.id.item_appraire1_usercommenttime);
            }

        }
    }

    /**
     * No view ids are handled, so every click reaches the default branch and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }


    /**
     * Stores the listener, although CommentListener declares no methods.
     */
    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    interface CommentListener {
    }

    /**
     * Data reaches the preview through the host activity's own intent. Each tap replaces the
     * extras COMMENT_IMAGES, COMMENT_BIG_IMAGES and COMMENT_INDEX before the dialog is built on
     * that activity.
     */
    public void showImageViewer(Activity activity, ArrayList<String> images, ArrayList<String> bigImages, View fromView, int position) {

        try {

            activity.getIntent().putStringArrayListExtra("COMMENT_IMAGES", images);

            activity.getIntent().putStringArrayListExtra("COMMENT_BIG_IMAGES", bigImages);

            activity.getIntent().putExtra("COMMENT_INDEX", position);

            ImagePreviewDialog dialog = new ImagePreviewDialog(activity);

            // fromView is cast to SimpleDraweeView; the thumbnails bound in bindItem are that
            // type.
            dialog.setSourceView((SimpleDraweeView) fromView);
            dialog.show();

        } catch (Exception ex) {
            // Any failure is only printed, so the tap then shows no preview.
            ex.printStackTrace();
        }
    }
}
