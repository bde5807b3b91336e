/*
 * Binds category images into grid cells and marks each cell's access state. Each bind starts an
 * image load whose callback hides the progress bar and enables clicks only on success. It then
 * cancels the holder's previous PictureTimer before creating a new one, and sets the markers from
 * the current subscription. SILVER or GOLD clears every lock, marker and timer; otherwise reward,
 * availability, online state and category decide them. A click goes to the listener and records
 * its position, which onlyRefresh later redraws, while swap replaces the whole list in place.
 */
package com.dalrelio.coloringbynumbersmandala.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersmandala.MyApplication;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.subscribe.SubscribeType;
import com.dalrelio.coloringbynumbersmandala.timer.PictureTimer;
import com.dalrelio.coloringbynumbersmandala.util.LoaderGlide;

import java.util.ArrayList;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.FeedViewHolder> {

    private Context context;
    private ArrayList<ImageModel> imageModels;
    private CategoryImageListener categoryImageListener;
    private String gCategory;
    /**
     * Layout position of the last clicked cell; it stays 0 until a click happens, so onlyRefresh
     * redraws the first item before any click.
     */
    private int lastClickPosition;


    CategoryRecyclerAdapter(Context context, CategoryImageListener categoryImageListener, ArrayList<ImageModel> imageModels, String gCategory) {
        this.context = context;
        this.categoryImageListener = categoryImageListener;
        this.imageModels = imageModels;
        this.gCategory = gCategory;
    }

    /**
     * Clears and refills the list given to the constructor instead of replacing the reference, so
     * the argument must be a different list object; passing that same list would empty it before
     * it is copied.
     */
    void swap(ArrayList<ImageModel> imageModels) {
        this.imageModels.clear();
        this.imageModels.addAll(imageModels);
        notifyDataSetChanged();
    }

    void onlyRefresh() {
        notifyItemChanged(lastClickPosition);
    }

    @NonNull
    @Override
    public FeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FeedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FeedViewHolder holder, final int position) {
        SubscribeType subscribeType = MyApplication.getInstance().getSubscribeModel().getCurrentSubscribeType();

        // A new loader is made for each bind; clicks stay disabled when loading fails, so a cell
        // whose image did not load cannot be opened.
        LoaderGlide loaderGlide = new LoaderGlide(context, new LoaderGlide.ILoad() {
            @Override
            public void onLoadFailed() {
                holder.imgCategoryItem.setClickable(false);
                holder.imgProgressbar.setVisibility(View.GONE);

            }

            @Override
            public void onResourceReady() {
                holder.imgCategoryItem.setClickable(true);
                holder.imgProgressbar.setVisibility(View.GONE);
            }
        });
        loaderGlide.loadBitmapToImageSelection(context, imageModels.get(position), holder.imgCategoryItem);


        // A recycled holder still owns the timer of its previous item; cancelling it and blanking
        // the text stops that countdown from writing into the reused TextView.
        if (holder.pictureTimer != null) {
            holder.pictureTimer.cancelCDTimer();
            holder.availableTimer.setText("");
            holder.availableTimer.setVisibility(View.GONE);
        }
        holder.pictureTimer = new PictureTimer(context, imageModels.get(position), holder.availableTimer);


        // BRONZE marks the model itself as rewarded, and in the non-subscriber branch below that
        // hides the reward marker.
        if (subscribeType == SubscribeType.BRONZE) {
            imageModels.get(position).setRewarded(true);
        }
        if (subscribeType == SubscribeType.SILVER || subscribeType == SubscribeType.GOLD) {
            // The flag is written into the ImageModel itself, so it stays set after this bind and
            // outside this cell.
            imageModels.get(position).setUnlockedAll(true);
            holder.rewardedVideoMarker.setVisibility(View.GONE);
            holder.imgNotAvailableForeground.setImageDrawable(null);
            holder.lockMarker.setImageDrawable(null);
            holder.availableTimer.setVisibility(View.GONE);
        } else {
            initTimer(holder.pictureTimer, imageModels.get(position), holder.availableTimer);
            // The reward marker shows only for an available, online, not yet rewarded image
            // outside "my"; for example, an online, available image in a tag tab with isRewarded
            // false shows it.
            if (imageModels.get(position).isRewarded() || !imageModels.get(position).isAvailable()
                    || !imageModels.get(position).isOnline()
                    || gCategory.equals("my")) {
                holder.rewardedVideoMarker.setVisibility(View.GONE);
            } else {
                holder.rewardedVideoMarker.setVisibility(View.VISIBLE);
            }

            // Lock overlays apply only to unavailable images in tag categories; "my" and "offline"
            // never show them, even for an unavailable image.
            if (!imageModels.get(position).isAvailable()
                    && !gCategory.equals("my") && !gCategory.equals("offline")) {
                holder.imgNotAvailableForeground.setImageDrawable(context.getResources().getDrawable(R.drawable.category_locked_placeholder));
                holder.lockMarker.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lock_picture));
            } else {
                holder.imgNotAvailableForeground.setImageDrawable(null);
                holder.lockMarker.setImageDrawable(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return imageModels.size();
    }

    class FeedViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCategoryItem;
        ImageView imgNotAvailableForeground;
        ImageView rewardedVideoMarker;
        ImageView lockMarker;
        TextView availableTimer;
        CardView cardView;
        PictureTimer pictureTimer;
        ProgressBar imgProgressbar;

        FeedViewHolder(@NonNull View itemView) {
            super(itemView);
            imgCategoryItem = itemView.findViewById(R.id.imgCategoryItem);
            imgNotAvailableForeground = itemView.findViewById(R.id.imgNotAvailableForeground);
            rewardedVideoMarker = itemView.findViewById(R.id.rewardedVideoMarker);
            lockMarker = itemView.findViewById(R.id.lockMarker);
            availableTimer = itemView.findViewById(R.id.availableTimer);
            cardView = itemView.findViewById(R.id.cardView);
            imgProgressbar = itemView.findViewById(R.id.progress);
            imgCategoryItem.setOnClickListener(view -> {
                if (categoryImageListener != null) {
                    // The position is read at click time, so the model passed out is the one
                    // currently at that place in the list.
                    categoryImageListener.onImageClick(imageModels.get(getLayoutPosition()), gCategory, false);
                    lastClickPosition = getLayoutPosition();
                }
            });
        }
    }

    /**
     * Starts the countdown only for timer images outside "my" and otherwise hides the timer text;
     * this method never makes the text visible itself.
     */
    private void initTimer(PictureTimer pictureTimer, ImageModel imageModel, TextView availableTimer) {
        if (gCategory.equals("my")) {
            availableTimer.setVisibility(View.GONE);
        } else {
            if (imageModel.isTimer()) {
                pictureTimer.initCountDownTimer();
            } else {
                availableTimer.setVisibility(View.GONE);
            }
        }
    }


}
