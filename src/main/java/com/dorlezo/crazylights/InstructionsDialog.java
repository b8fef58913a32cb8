/*
 * Shows the game instructions in a dialog that fills 90% of the screen's width and height over a
 * transparent window background. The dialog closes when its OK text view is tapped. Callers
 * construct it once and call show() whenever the instructions are needed.
 */
package com.dorlezo.crazylights;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class InstructionsDialog extends Dialog {

    /**
     * Kept from the constructor because onCreate needs it for display metrics and drawables.
     */
    private Context mContext;

    private ImageView touchImageView;

    private TextView mOkBtn;
    private TextView mWelcomeText;

    public InstructionsDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.instructions_layout);

        // Size comes from the full display, not the parent view; for example, a 1080x1920 display
        // gives a 972x1728 window.
        getWindow().setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9),
                (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.9));
        // Clears the default dialog frame so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        touchImageView = findViewById(R.id.touchImage);
        // The touch drawable is set only on API 22 and above; older devices keep whatever the
        // layout defines for this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            touchImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_touch));

        mOkBtn = findViewById(R.id.okBtn);
        mWelcomeText = findViewById(R.id.welcomeText);

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                dismiss();
            }
        });
    }
}
