package com.ixrevo.smokebeat.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * Apply only for Yes/No RadioButton, using font museo300-regular.
 */
public class YesNoButtonWithFont extends AppCompatButton {

    public YesNoButtonWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public YesNoButtonWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YesNoButtonWithFont(Context context) {
        super(context);
        init();
    }

    private YesNoButtonWithFont correspondingBtn;

    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "museo300-regular.otf");
        setTypeface(tf);
        // Each button handles its own click, so the pair behaves like a radio group once linked.
        setOnClickListener(new thisClick());
    }

    /**
     * Connect a corresponding button. Means - the Yes button will have the No button as a Corresponding Btn,
     * and vice versa.
     *
     * @param correspondingBtn - the corresponding btn
     */
    public void setCorrespondingBtn(YesNoButtonWithFont correspondingBtn) {
        this.correspondingBtn = correspondingBtn;
    }

    /**
     * The click listener of the Yes / No buttons
     */
    private class thisClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicking an already selected button does nothing; the pair cannot be left with
            // neither selected.
            if (!isSelected()) {
                // setCorrespondingBtn must be called before the first click, or this line throws
                // on null.
                correspondingBtn.setSelected(false);
                YesNoButtonWithFont.this.setSelected(true);
            }
        }
    }
}
