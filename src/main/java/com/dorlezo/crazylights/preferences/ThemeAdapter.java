/*
 * Supplies the background choices for the settings grid from two parallel lists built once in
 * initData: the loaded drawables shown as item backgrounds and their resource ids, matched by
 * position. Binding compares each id with the stored background to place the check mark. A tap
 * stores the tapped id, rebinds every item so the mark moves, then notifies the owner through
 * ThemeCallback.
 */
package com.dorlezo.crazylights.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlezo.crazylights.R;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {
	/**
	 * Both lists must keep the same order and length, since one position indexes into each;
	 * getItemCount counts only mDrawableData.
	 */
	ArrayList<Drawable> mDrawableData;
	ArrayList<Integer> mData;
	private LayoutInflater mInflater;
	private Context mContext;
	ThemeCallback mCallback;

	ThemeAdapter(Context context, ThemeCallback callback) {
		this.mInflater = LayoutInflater.from(context);
		mContext = context;
		mCallback = callback;
		// Filling the lists here makes getItemCount valid as soon as the adapter exists, which
		// PrefActivity relies on for its span count.
		initData();
	}

	// inflates the item layout from xml when needed
	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.theme_item, parent, false);
		return new ViewHolder(view);
	}

	// binds the theme background and the check mark of the selected theme to each item
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		holder.rootLayout.setBackground(mDrawableData.get(position));

		int themeBackground = PrefUtils.getBackground(mContext);

		// The Integer unboxes, so ids compare by value. If the stored background is not in the
		// list, no item shows a check. INVISIBLE keeps the mark's space, so item layout does not
		// shift.
		if (themeBackground == mData.get(position)) {
			holder.checkImg.setVisibility(View.VISIBLE);
		} else {
			holder.checkImg.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return mDrawableData.size();
	}

	// stores and recycles views as they are scrolled off screen
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public RelativeLayout rootLayout;
		public ImageView checkImg;

		ViewHolder(View itemView) {
			super(itemView);
			rootLayout = itemView.findViewById(R.id.rootLayout);
			checkImg = itemView.findViewById(R.id.checkImage);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			int position = getAdapterPosition();
			// A tap before the refreshed grid is laid out has no position and is ignored.
			if (position == RecyclerView.NO_POSITION) return;
			// The background is saved before rebinding, so each onBindViewHolder reads the new
			// choice, and the callback comes last. Tapping position 3, for example, stores
			// theme_blue.
			PrefUtils.setBackground(mContext, mData.get(position));
			notifyDataSetChanged();
			mCallback.onThemeChanged();
		}
	}

	/**
	 * Entries are listed in display order; a new theme must be added to both lists at the same
	 * point.
	 */
	private void initData() {
		mDrawableData = new ArrayList<>();
		mData = new ArrayList<>();

		mDrawableData.add(ContextCompat.getDrawable(mContext, R.drawable.stars_purple));
		mData.add(R.drawable.stars_purple);

		mDrawableData.add(ContextCompat.getDrawable(mContext, R.drawable.black_bricks));
		mData.add(R.drawable.black_bricks);

		mDrawableData.add(ContextCompat.getDrawable(mContext, R.drawable.theme_red));
		mData.add(R.drawable.theme_red);

		mDrawableData.add(ContextCompat.getDrawable(mContext, R.drawable.theme_blue));
		mData.add(R.drawable.theme_blue);

		mDrawableData.add(ContextCompat.getDrawable(mContext, R.drawable.theme_gray));
		mData.add(R.drawable.theme_gray);

		mDrawableData.add(ContextCompat.getDrawable(mContext, R.drawable.theme_green));
		mData.add(R.drawable.theme_green);

		mDrawableData.add(ContextCompat.getDrawable(mContext, R.drawable.theme_starfall));
		mData.add(R.drawable.theme_starfall);
	}

	public interface ThemeCallback {
		void onThemeChanged();
	}
}
