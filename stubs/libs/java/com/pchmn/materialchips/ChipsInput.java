/*
 * Stand-in for the MaterialChipsInput library (com.pchmn.materialchips), written for this project.
 * A vertical LinearLayout: a horizontally scrolling row of chips above an EditText. Each chip is
 * a rounded label with a delete mark; tapping it removes the chip. Listeners hear chips added and
 * removed and every text change of the EditText. Built from android.* only.
 */
package com.pchmn.materialchips;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pchmn.materialchips.model.Chip;
import com.pchmn.materialchips.model.ChipInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChipsInput extends LinearLayout {

    public interface ChipsListener {
        void onChipAdded(ChipInterface chip, int newSize);

        void onChipRemoved(ChipInterface chip, int newSize);

        void onTextChanged(CharSequence text);
    }

    public interface ChipValidator {
        boolean areEquals(ChipInterface chip1, ChipInterface chip2);
    }

    private final List<ChipInterface> chips = new ArrayList<>();
    private final List<View> chipViews = new ArrayList<>();
    private final List<ChipsListener> listeners = new ArrayList<>();
    private ChipValidator chipValidator;

    private LinearLayout chipRow;
    private EditText editText;

    public ChipsInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChipsInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        chipRow = new LinearLayout(context);
        chipRow.setOrientation(HORIZONTAL);
        scroll.addView(chipRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setSingleLine(true);
        if (attrs != null) {
            // The hint comes from the platform's android:hint attribute in this stub, while the
            // library reads its own app:hint attribute.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
            try {
                editText.setHint(a.getText(0));
            } finally {
                a.recycle();
            }
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (ChipsListener l : new ArrayList<>(listeners)) {
                    l.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addChipsListener(ChipsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setChipValidator(ChipValidator validator) {
        this.chipValidator = validator;
    }

    /**
     * Adds a chip and tells the listeners, unless an equal chip is already shown (equal by the
     * validator when one is set, else by equal non-null ids).
     */
    public void addChip(Object id, Drawable icon, String label, String info) {
        Chip chip = new Chip(id, icon, label, info);
        for (ChipInterface existing : chips) {
            if (same(existing, chip)) {
                return;
            }
        }
        View view = createChipView(chip);
        chips.add(chip);
        chipViews.add(view);
        chipRow.addView(view);
        int size = chips.size();
        for (ChipsListener l : new ArrayList<>(listeners)) {
            l.onChipAdded(chip, size);
        }
    }

    /** Removes every chip with this id and tells the listeners of each. */
    public void removeChipById(Object id) {
        for (int i = chips.size() - 1; i >= 0; i--) {
            if (Objects.equals(chips.get(i).getId(), id)) {
                removeChipAt(i);
            }
        }
    }

    /** Whether two chips count as equal: by the validator when one is set, else by equal non-null ids. */
    private boolean same(ChipInterface a, ChipInterface b) {
        if (chipValidator != null) {
            return chipValidator.areEquals(a, b);
        }
        return a.getId() != null && a.getId().equals(b.getId());
    }

    private void removeChipAt(int index) {
        ChipInterface chip = chips.remove(index);
        chipRow.removeView(chipViews.remove(index));
        int size = chips.size();
        for (ChipsListener l : new ArrayList<>(listeners)) {
            l.onChipRemoved(chip, size);
        }
    }

    private View createChipView(final ChipInterface chip) {
        float density = getResources().getDisplayMetrics().density;
        int padH = Math.round(12 * density);
        int padV = Math.round(6 * density);
        int margin = Math.round(4 * density);

        TextView view = new TextView(getContext());
        view.setText((chip.getLabel() == null ? "" : chip.getLabel()) + "  \u2715");
        view.setSingleLine(true);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padH, padV, padH, padV);
        view.setTextColor(0xDE000000);
        if (chip.getInfo() != null) {
            view.setContentDescription(chip.getLabel() + ", " + chip.getInfo());
        }
        Drawable avatar = chip.getAvatarDrawable();
        if (avatar != null) {
            int size = Math.round(24 * density);
            avatar.setBounds(0, 0, size, size);
            view.setCompoundDrawables(avatar, null, null, null);
            view.setCompoundDrawablePadding(margin);
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFE0E0E0);
        background.setCornerRadius(16 * density);
        view.setBackground(background);
        // In this stub a tap anywhere on the chip removes it. In the library only the chip's
        // delete icon removes it, and a tap elsewhere on the chip can open its detailed view.
        view.setOnClickListener(v -> {
            int index = chipViews.indexOf(v);
            if (index >= 0) {
                removeChipAt(index);
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(lp);
        return view;
    }
}
