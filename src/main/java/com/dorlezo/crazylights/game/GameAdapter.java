/*
 * Holds the state of one puzzle grid and renders it as lights: the level's grid string becomes 25
 * on/off cells, and each tap toggles the tapped cell and its orthogonal neighbors, counts a move
 * and redraws. When every cell is on, a finished dialog offers replay or exit and reports the
 * result through GameCallback. A solution dialog reloads the starting grid together with a hint
 * grid, and while hints are on only hinted cells accept taps. setCallback must be called before
 * the first tap or dialog button, since most of these paths call mCallback without a null check.
 */
package com.dorlezo.crazylights.game;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlezo.crazylights.R;
import com.dorlezo.crazylights.Utils;
import com.dorlezo.crazylights.levels.Level;
import com.dorlezo.crazylights.preferences.PrefUtils;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {

    private Context mContext;
    private GameCallback mCallback;
    private LayoutInflater mInflater;
    /**
     * One entry per cell in row-major order, 1 for lit and 0 for dark; its length is the item
     * count.
     */
    private int[] mCurrentData;
    /**
     * Cells marked by the solution, 1 meaning tap here; a tapped hint is cleared to 0, so each
     * hinted cell accepts one tap.
     */
    private int[] mCurrentHints;
    /**
     * Moves since the last reset, kept between 0 and Utils.MAX_MOVES - 1 by the wrap in
     * ViewHolder.onClick.
     */
    private int mMoves;
    private AlertDialog mSolutionDialog;
    private AlertDialog mFinishedDialog;
    private boolean mHintsEnabled;
    private boolean mSound;
    /**
     * Drawable id for a lit cell, picked once from the stored light color when the adapter is
     * built.
     */
    private int mLightOn;
    private MediaPlayer mPlayer;

    private Level mLevel;

    GameAdapter(Context context, Level level) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mLevel = level;
        mCurrentData = stringToArray(mLevel.getGrid());
        mCurrentHints = stringToArray(mLevel.getHintGrid());
        mHintsEnabled = false;
        mMoves = 0;
        mSound = PrefUtils.getSound(mContext);
        mLightOn = getLightDrawableOn(PrefUtils.getLight(mContext));
        // Runs last because the dialog inflates through mInflater and is built with mContext, both
        // set above.
        initSolutionDialog();
    }

    public void setCallback(GameCallback callback) {
        mCallback = callback;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every cell uses the same lit drawable; a dark cell is shown by dimming it to 0.3 alpha
        // and switching the cell background.
        holder.light.setBackground(ContextCompat.getDrawable(mContext, mLightOn));

        if (mCurrentData[position] == 1) {
            holder.light.setAlpha(1.0f);
            holder.rootLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.grid_item_background_on));
        } else {
            holder.light.setAlpha(0.3f);
            holder.rootLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.grid_item_background_off));
        }

        // Check marks appear only while hints are on, and only on cells whose hint is still 1.
        if (mHintsEnabled) {
            if (mCurrentHints[position] == 1) {
                holder.hint.setVisibility(View.VISIBLE);
                holder.hint.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_check));
            } else {
                holder.hint.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.hint.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mCurrentData.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout rootLayout;
        public ImageView light;
        public ImageView hint;

        ViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            light = itemView.findViewById(R.id.lightImage);
            hint = itemView.findViewById(R.id.hintImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A tap before the redrawn board is laid out has no position and is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            // While hints are on, a tap on an unmarked cell does nothing at all: no sound, toggle
            // or move.
            if (mHintsEnabled) {
                if (mCurrentHints[position] == 1) {
                    mCurrentHints[position] = 0;
                } else {
                    return;
                }
            }
            if (mSound) {
                playSound();
            }
            updateGrid(position);
            mMoves++;
            // On reaching Utils.MAX_MOVES the count wraps to 0, so it never reaches the cap that
            // the score formula subtracts from.
            if (mMoves == Utils.MAX_MOVES) {
                mMoves = 0;
            }
            // The whole grid is redrawn because one tap can change up to five cells.
            notifyDataSetChanged();
            mCallback.onMovesChanged(mMoves);
            // The win check comes after the moves callback, so the activity's counter already
            // shows the final count when the dialog opens.
            if (isFinished()) {
                showGameFinishedDialog(mHintsEnabled);
            }
        }
    }

    /**
     * Toggles the cell and each neighbor that lies on the board; edge cells skip neighbors that
     * would fall off a side. With five cells per row, position 10 starts row 2 (10 / 5 * 5 = 10),
     * so its left index 9 fails the first check, and position 14 ends that row, so 15 fails the
     * second.
     */
    private void updateGrid(int position) {
        // the button clicked
        if (mCurrentData[position] == 1) {
            mCurrentData[position] = 0;
        } else {
            mCurrentData[position] = 1;
        }
        // left neighbor
        if (position - 1 >= (position / Utils.NUM_COLUMNS) * Utils.NUM_COLUMNS) {
            if (mCurrentData[position - 1] == 1) {
                mCurrentData[position - 1] = 0;
            } else {
                mCurrentData[position - 1] = 1;
            }
        }
        // right neighbor
        if (position + 1 <= ((position / Utils.NUM_COLUMNS) * Utils.NUM_COLUMNS) + 4) {
            if (mCurrentData[position + 1] == 1) {
                mCurrentData[position + 1] = 0;
            } else {
                mCurrentData[position + 1] = 1;
            }
        }
        // up neighbor
        if (position - Utils.NUM_COLUMNS >= 0) {
            if (mCurrentData[position - Utils.NUM_COLUMNS] == 1) {
                mCurrentData[position - Utils.NUM_COLUMNS] = 0;
            } else {
                mCurrentData[position - Utils.NUM_COLUMNS] = 1;
            }
        }
        // down neighbor
        if ((position / Utils.NUM_COLUMNS) + 1 <= 4) {
            if (mCurrentData[position + Utils.NUM_COLUMNS] == 1) {
                mCurrentData[position + Utils.NUM_COLUMNS] = 0;
            } else {
                mCurrentData[position + Utils.NUM_COLUMNS] = 1;
            }
        }
    }

    /**
     * The level counts as solved only when no cell is 0, that is when every light is on.
     */
    private boolean isFinished() {
        for (int i = 0; i < mCurrentData.length; i++) {
            if (mCurrentData[i] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Restores the level's starting grid and turns hints off, but leaves mCurrentHints as it is;
     * the solution dialog reloads it when hints are turned on again.
     */
    public void resetGrid() {
        mMoves = 0;
        mCurrentData = stringToArray(mLevel.getGrid());
        mHintsEnabled = false;
        notifyDataSetChanged();
        mCallback.onMovesChanged(mMoves);
    }

    private void initSolutionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = mInflater.inflate(R.layout.solution_dialog, null);
        builder.setView(view);
        mSolutionDialog = builder.create();
        mSolutionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView okBtn = view.findViewById(R.id.okButton);
        TextView cancelBtn = view.findViewById(R.id.cancelBtn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onHintsEnabled();
                }
                // Both arrays are reloaded from the level, undoing any moves made so far and
                // restoring hints cleared by earlier taps.
                mCurrentData = stringToArray(mLevel.getGrid());
                mCurrentHints = stringToArray(mLevel.getHintGrid());
                notifyDataSetChanged();
                mHintsEnabled = true;
                mMoves = 0;
                mCallback.onMovesChanged(mMoves);
                mSolutionDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSolutionDialog.dismiss();
            }
        });
    }

    public void showSolutionDialog() {
        if (mSolutionDialog != null)
            mSolutionDialog.show();
    }

    private void showGameFinishedDialog(final boolean solution) {

        // Fewer moves give a higher score: for example, a cap of 50 and 20 moves give (50 - 20) *
        // 10 = 300. It is computed once, so every button reports the same value.
        final int score = (Utils.MAX_MOVES - mMoves) * 10;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = mInflater.inflate(R.layout.finished_dialog, null);

        builder.setView(view);
        mFinishedDialog = builder.create();
        mFinishedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message = view.findViewById(R.id.dialogMessage);
        TextView playAgain = view.findViewById(R.id.playAgainBtn);
        TextView ok = view.findViewById(R.id.okBtn);

        String text = (String.format(mContext.getString(R.string.moves), mMoves)) + "\n" +
                (String.format(mContext.getString(R.string.score), score));

        message.setText(text);

        // After a solve with hints, the moves and score text is replaced by an info message, and
        // no button passes a score to onGameFinished.
        if (solution) {
            message.setText(mContext.getString(R.string.game_finished_solution_info));
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (solution) {
                    mCallback.onExit();
                } else {
                    mCallback.onGameFinished(score, false);
                }
            }
        });

        playAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!solution) {
                    mCallback.onGameFinished(score, true);
                }
                // Play again always restarts the grid; only a solve without hints records its
                // score first.
                resetGrid();
                mFinishedDialog.dismiss();
            }
        });

        // Dismissing the dialog counts like "play again": the score is recorded (reset true) and
        // the level restarts.
        mFinishedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (solution) {
                    mCallback.onExit();
                } else {
                    mCallback.onGameFinished(score, true);
                    resetGrid();
                }
            }
        });

        mFinishedDialog.show();
    }

    private void playSound() {
        // The player is built and prepared from the blop.mp3 asset on the first tap only, then
        // reused; any failure is printed, and the tap goes on without sound.
        try {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                AssetFileDescriptor descriptor = mContext.getAssets().openFd("blop.mp3");
                mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                mPlayer.prepare();
                mPlayer.setVolume(1f, 1f);
                mPlayer.setLooping(false);
            }
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the tap sound's player when the game screen goes; a later tap prepares a new one.
     */
    public void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Reads only '0' and '1' characters, skipping any others, into a fixed 25-cell array; fewer
     * digits leave the remaining cells 0, and more than 25 throw ArrayIndexOutOfBoundsException.
     * Example: "10 01" gives 1, 0, 0, 1 followed by 21 zeros.
     */
    private int[] stringToArray(String gridString) {
        char[] charArray = gridString.toCharArray();
        int[] levelArray = new int[25];
        int index = 0;
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] == '0' || charArray[i] == '1') {
                levelArray[index++] = charArray[i] - '0';
            }
        }
        return levelArray;
    }

    /**
     * Maps a light color resource id to its lit drawable; red and blue have their own, and any
     * other value gets the yellow light.
     */
    private int getLightDrawableOn(int light) {
        int res = R.drawable.light_yellow;
        switch (light) {
            case R.color.light_red:
                res = R.drawable.light_red;
                break;
            case R.color.light_blue:
                res = R.drawable.light_blue;
                break;
        }
        return res;
    }

    /**
     * onMovesChanged fires after each tap, reset and start of hints; onGameFinished and onExit
     * come only from the finished dialog; onHintsEnabled comes from the solution dialog's OK
     * button.
     */
    public interface GameCallback {
        void onGameFinished(int score, boolean reset);

        void onMovesChanged(int moves);

        void onHintsEnabled();

        void onExit();
    }

}
