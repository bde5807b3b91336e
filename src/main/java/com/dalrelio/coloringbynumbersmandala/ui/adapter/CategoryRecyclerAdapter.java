/*
 * Shows one category's images as cards, each loaded through LoaderGlide. Each card is marked as
 * locked, rewarded-video or timed, based on the image model and the user's subscription. Binding
 * changes the shared ImageModel objects: bronze plans mark images rewarded, and silver or gold
 * plans mark them all unlocked. A click reports the image and category to CategoryImageListener
 * and stores its position, so onlyRefresh can rebind just that card. The category names "my" and
 * "offline" switch off some markers.
 */
package com.dalrelio.coloringbynumbersmandala.ui.adapter;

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
import com.dalrelio.coloringbynumbersmandala.billing.subscribe.types.SubscribeType;
import com.dalrelio.coloringbynumbersmandala.timer.PictureTimer;
import com.dalrelio.coloringbynumbersmandala.ui.listener.CategoryImageListener;
import com.dalrelio.coloringbynumbersmandala.util.LoaderGlide;

import java.util.ArrayList;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.FeedViewHolder> {

  private Context context;
  /**
   * Held by reference: swap clears and refills this same list, so the caller's list changes too.
   */
  private ArrayList<ImageModel> imageModels;
  private CategoryImageListener categoryImageListener;
  /**
   * Category key compared with "my" and "offline" to suppress markers, locks and timers.
   */
  private String gCategory;

  /**
   * Starts at 0, so calling onlyRefresh before any click rebinds the first card.
   */
  private int lastClickPosition;

  public CategoryRecyclerAdapter(Context context, CategoryImageListener categoryImageListener, ArrayList<ImageModel> imageModels, String category) {

    this.context = context;
    this.categoryImageListener = categoryImageListener;
    this.imageModels = imageModels;
    this.gCategory = category;
  }

  //set data list
  public void swap(ArrayList<ImageModel> list) {
    imageModels.clear();
    imageModels.addAll(list);
    notifyDataSetChanged();
  }

  public void onlyRefresh() {
    notifyItemChanged(lastClickPosition);
  }

  @NonNull @Override
  public FeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    return new FeedViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.category_recycler_item, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull CategoryRecyclerAdapter.FeedViewHolder holder, int position) {
    // Read once per bind. It decides which marker branch below runs.
    SubscribeType currentSubscribeType = MyApplication.getInstance().getCurrentSubscribeType();

    // A new loader is made per bind. Its callbacks make a card unclickable when the image fails
    // and hide the spinner in either outcome.
    LoaderGlide loaderGlide = new LoaderGlide(context, new LoaderGlide.ILoad() {
      @Override public void onLoadFailed() {
        holder.imgCategoryItem.setClickable(false);
        holder.imgProgressbar.setVisibility(View.GONE);
      }

      @Override public void onResourceReady() {
        holder.imgCategoryItem.setClickable(true);
        holder.imgProgressbar.setVisibility(View.GONE);
      }
    });
    loaderGlide.loadBitmapToImageSelection(context, imageModels.get(position), holder.imgCategoryItem);
    // A recycled holder may still carry the timer of an earlier item. It is cancelled and its text
    // cleared, so that countdown stops writing into the reused view.
    if (holder.pictureTimer != null) {
      holder.pictureTimer.cancelCDTimer();
      holder.availableTimer.setText("");
      holder.availableTimer.setVisibility(View.GONE);

    }
    // A timer is built for every item, but initTimer starts it only for timed images outside "my".
    holder.pictureTimer = new PictureTimer(context, imageModels.get(position), holder.availableTimer);

    //unlock
    if (currentSubscribeType == SubscribeType.BRONZE_MONTH || currentSubscribeType == SubscribeType.BRONZE_WEEK) {
      // Marking the image rewarded makes the marker check in the else branch below fail. For
      // example, an available online image under BRONZE_WEEK shows no rewarded-video marker.
      imageModels.get(position).setRewarded(true);
    }

    // Silver and gold plans, weekly or monthly, unlock everything and clear every marker, lock and
    // timer.
    if (currentSubscribeType == SubscribeType.SILVER_MONTH || currentSubscribeType == SubscribeType.GOLD_MONTH || currentSubscribeType == SubscribeType.SILVER_WEEK
        || currentSubscribeType == SubscribeType.GOLD_WEEK) {
      imageModels.get(position).setUnlockedAll(true);

      holder.rewardedVideoMarker.setVisibility(View.GONE);
      holder.imgNotAvailableForeground.setImageDrawable(null);
      holder.lockMarker.setImageDrawable(null);

      holder.availableTimer.setVisibility(View.GONE);
    } else {
      initTimer(holder.pictureTimer, imageModels.get(position), holder.availableTimer);

      // For example, an available online image not yet rewarded shows the marker in any category
      // except "my".
      if (!imageModels.get(position).isRewarded() && imageModels.get(position).isAvailable() && imageModels.get(position).isOnline() && !gCategory.equals("my"))
        holder.rewardedVideoMarker.setVisibility(View.VISIBLE);
      else
        holder.rewardedVideoMarker.setVisibility(View.GONE);

      // Unavailable images get a lock overlay and icon, except in "my" and "offline".
      if (!imageModels.get(position).isAvailable() && !gCategory.equals("my") && !gCategory.equals("offline")) {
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

  private void initTimer(PictureTimer pictureTimer, ImageModel imageModel, TextView availableTimer) {
    // In "my", the timer text is hidden and the countdown is never started.
    if (gCategory.equals("my"))
      availableTimer.setVisibility(View.GONE);
    else {
      if (imageModel.isTimer())
        pictureTimer.initCountDownTimer();
      else
        availableTimer.setVisibility(View.GONE);
    }
  }

  /**
   * Non-static so the click handler can reach the adapter's list, category, listener and
   * lastClickPosition.
   */
  class FeedViewHolder extends RecyclerView.ViewHolder {
    ImageView imgCategoryItem;
    ImageView imgNotAvailableForeground;
    ImageView rewardedVideoMarker;
    ImageView lockMarker;
    TextView availableTimer;

    CardView cardView;
    PictureTimer pictureTimer;
    ProgressBar imgProgressbar;

    private FeedViewHolder(View itemView) {
      super(itemView);
      imgCategoryItem = itemView.findViewById(R.id.imgCategoryItem);
      imgNotAvailableForeground = itemView.findViewById(R.id.imgNotAvailableForeground);
      rewardedVideoMarker = itemView.findViewById(R.id.rewardedVideoMarker);
      lockMarker = itemView.findViewById(R.id.lockMarker);
      availableTimer = itemView.findViewById(R.id.availableTimer);
      cardView = itemView.findViewById(R.id.cardView);
      imgProgressbar = itemView.findViewById(R.id.progress);

      // getLayoutPosition is read at click time, so the reported image is the one currently shown
      // in this slot. The position is stored only when a listener exists.
      imgCategoryItem.setOnClickListener(v -> {
        if (categoryImageListener != null) {
          categoryImageListener.onImageClick(imageModels.get(getLayoutPosition()), gCategory, false);
          lastClickPosition = getLayoutPosition();
        }
      });
    }
  }
}
