// Stand-in for the boom menu button: a round main button; a tap on it shows one labelled button per
// builder in boomButtonBuilders above it, and a tap on one of those hides them again and calls that builder's
// listener with the button's index. Button placement, animation and dragging are not drawn.
package com.nightonke.boommenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.Animation.BoomEnum;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.taltarix.scanapp.R;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends LinearLayout {

    public List<TextOutsideCircleButton.Builder> boomButtonBuilders = new ArrayList<>();
    public PiecePlaceEnum piecePlace;
    // The buttons built from boomButtonBuilders, shown while the menu is open.
    public LinearLayout buttons;
    public TextView mainButton;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        buttons = new LinearLayout(context);
        buttons.setOrientation(VERTICAL);
        buttons.setGravity(Gravity.END);
        buttons.setVisibility(GONE);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        mainButton = new TextView(context);
        mainButton.setText("+");
        mainButton.setTextSize(28);
        mainButton.setTextColor(Color.WHITE);
        mainButton.setGravity(Gravity.CENTER);
        mainButton.setBackgroundResource(R.drawable.boom_main_button);
        mainButton.setOnClickListener(v -> buttons.setVisibility(buttons.getVisibility() == VISIBLE ? GONE : VISIBLE));
        addView(mainButton, new LayoutParams(size, size));
    }

    // Rebuilds the menu's buttons from boomButtonBuilders: icon and label each; a tap closes the menu and reports
    // the button's index.
    public void buildButtons() {
        // Must be called after boomButtonBuilders is filled; the library's addBuilder needs no
        // such call.
        buttons.removeAllViews();
        for (int i = 0; i < boomButtonBuilders.size(); i++) {
            final int index = i;
            final TextOutsideCircleButton.Builder builder = boomButtonBuilders.get(i);
            Button button = new Button(getContext());
            button.setText(builder.label);
            button.setCompoundDrawablesWithIntrinsicBounds(builder.icon, 0, 0, 0);
            button.setOnClickListener(v -> {
                buttons.setVisibility(GONE);
                if (builder.listener != null) {
                    builder.listener.onBoomButtonClick(index);
                }
            });
            buttons.addView(button);
        }
    }

    /**
     * Only stored: the library throws when the piece count differs from the number of builders,
     * and nothing here checks that.
     */
    public void setPiecePlaceEnum(PiecePlaceEnum piecePlace) {
        this.piecePlace = piecePlace;
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return piecePlace;
    }

    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlace) {
    }

    public void setBoomInWholeScreen(boolean inWholeScreen) {
    }

    public void setBoomEnum(BoomEnum boom) {
    }

    public void setDraggable(boolean draggable) {
    }
}
