/*
 * Binds each Level to a level_item cell in one of three styles. Locked levels are dimmed and show
 * a lock icon. Unlocked levels with a nonzero score show that score and a status image in the
 * theme light colour. Unlocked levels with score 0 are grey. Tapping an unlocked cell starts
 * GameActivity for that level's id. The adapter keeps its own copy of every list it receives, and
 * reads the theme colours once at construction.
 */
package com.dorlezo.crazylights.levels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlezo.crazylights.R;
import com.dorlezo.crazylights.Utils;
import com.dorlezo.crazylights.game.GameActivity;
import com.dorlezo.crazylights.preferences.PrefUtils;

import java.util.ArrayList;

public class LevelsAdapter extends RecyclerView.Adapter<LevelsAdapter.ViewHolder> {

    private ArrayList<Level> mData;
    private LayoutInflater mInflater;
    private Context mContext;

    private int mColor;
    private int mShadow;

    // data is passed into the constructor
    LevelsAdapter(Context context, ArrayList<Level> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        // Copies the list so that later changes to the caller's list do not alter the adapter's
        // contents without a notify call.
        this.mData = new ArrayList<>();
        this.mData.addAll(data);
        // Colours are read once here, so a theme change applies only to a newly built adapter.
        mColor = ContextCompat.getColor(mContext, PrefUtils.getLight(mContext));
        mShadow = ContextCompat.getColor(mContext, Utils.getShadowForColor((PrefUtils.getLight(mContext))));
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.level_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view for each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Level level = mData.get(position);
        holder.mLevelText.setText(String.format(mContext.getString(R.string.level), level.getId()));
        // Only the value 1 counts as locked. Any other value is bound as unlocked.
        if(level.getLocked() == 1) {
            holder.mLockedImage.setVisibility(View.VISIBLE);
            // Each branch sets alpha, background, visibility and text colour because holders are
            // recycled, and without this a cell would keep the look of the level it showed before.
            holder.mRootLayout.setAlpha(0.5f);
            holder.mStatusImage.setVisibility(View.INVISIBLE);
            holder.mScoreText.setVisibility(View.INVISIBLE);
            holder.mRootLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.level_item_background));
            holder.mLevelText.setTextColor(Color.GRAY);
        }
        else {
            holder.mLockedImage.setVisibility(View.GONE);
            holder.mRootLayout.setAlpha(1f);
            // A score of 0 is treated as not yet scored, so no score text is shown for it.
            if(level.getScore() != 0) {
                holder.mScoreText.setVisibility(View.VISIBLE);
                holder.mScoreText.setText(String.format(mContext.getString(R.string.score), level.getScore()));
                holder.mRootLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.level_item_on_background));
                holder.mLevelText.setTextColor(mColor);
                holder.mLevelText.setShadowLayer(holder.mLevelText.getShadowRadius(), holder.mLevelText.getShadowDx(), holder.mLevelText.getShadowDy(), mShadow);
                holder.mScoreText.setTextColor(mColor);
                holder.mScoreText.setShadowLayer(holder.mScoreText.getShadowRadius(), holder.mScoreText.getShadowDx(), holder.mScoreText.getShadowDy(), mShadow);
                holder.mStatusImage.setVisibility(View.VISIBLE);
            }
            else {
                holder.mScoreText.setVisibility(View.INVISIBLE);
                holder.mRootLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.level_item_background));
                holder.mLevelText.setTextColor(Color.GRAY);
                holder.mScoreText.setTextColor(Color.GRAY);
                holder.mStatusImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout mRootLayout;
        private TextView mLevelText;
        private TextView mScoreText;
        private ImageView mLockedImage;
        private ImageView mStatusImage;

        ViewHolder(View itemView) {
            super(itemView);
            mRootLayout = itemView.findViewById(R.id.rootLayout);
            mLevelText = itemView.findViewById(R.id.levelTxt);
            mScoreText = itemView.findViewById(R.id.scoreTxt);
            mLockedImage = itemView.findViewById(R.id.lockedImage);
            mStatusImage = itemView.findViewById(R.id.statusImage);
            // The whole cell receives the click, not only its text or images.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps on locked levels, and taps before a refreshed list is laid out, are ignored.
            // Otherwise the level id is passed to GameActivity under "key_level".
            int position = getAdapterPosition();
            if(position == RecyclerView.NO_POSITION || mData.get(position).getLocked() == 1) return;
            Intent i = new Intent(mContext, GameActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The level id, not the list position, is passed on, so the game loads the matching
            // database row.
            i.putExtra(Utils.BUNDLE_KEY_LEVEL, mData.get(position).getId());
            mContext.startActivity(i);
        }
    }

    /**
     * Replaces the whole list with a copy and redraws every cell, because no per-item change is
     * reported.
     */
    public void setData(ArrayList<Level> data) {
        mData = new ArrayList<>();
        mData.addAll(data);
        notifyDataSetChanged();
    }
}
