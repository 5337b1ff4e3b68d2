/*
 * Supplies the square swatches for one colour slot. buildColors reads the slot's current value
 * from the presenter, merges it with a generated 72-colour HSV grid, and records which adapter
 * position is selected. Each bound cell is a reset icon, a custom swatch, or a grid colour, and
 * each click reports back to the same presenter. Leading items come before the grid: two for most
 * slots, one for BACKGROUND.
 */
package com.prirara.chat.sms.presentation.chatpreference;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirara.chat.sms.R;

import java.util.Arrays;

import app.wallpaper.ChatAppearancePresenter;
import app.wallpaper.ChatColorSlot;

public class ColorAdapter extends RecyclerView.Adapter {
    /**
     * Holds either packed colour ints or colour resource ids, as useResourceIds says; it stays
     * empty until buildColors fills it.
     */
    private int[] colors = new int[0];
    /**
     * The adapter position of the slot's current colour, counting the leading items.
     */
    private int selectedIndex = 0;
    private ChatColorSlot slot;
    ChatAppearancePresenter settings;
    /**
     * When true, entries in colors are resource ids, bound with setBackgroundResource and resolved
     * through ContextCompat.
     */
    boolean useResourceIds;

    public ColorAdapter(ChatAppearancePresenter settings, ChatColorSlot slot) {
        this.settings = settings;
        this.slot = slot;
        buildColors();
    }

    private void onColorClicked(int color, int position, View v) {
        int currentColor;
        ChatColorSlot currentSlot = this.slot;
        // Each slot reads a different getter: BACKGROUND compares against getThemeResId, PRIMARY
        // against getThemeColor, and any other slot against getPrimaryColor.
        if (currentSlot == ChatColorSlot.SENT_BUBBLE) {
            currentColor = this.settings.getSentBubbleColor();
        } else if (currentSlot == ChatColorSlot.RECEIVED_BUBBLE) {
            currentColor = this.settings.getReceivedBubbleColor();
        } else if (currentSlot == ChatColorSlot.BACKGROUND) {
            currentColor = this.settings.getThemeResId();
        } else if (currentSlot == ChatColorSlot.PRIMARY) {
            currentColor = this.settings.getThemeColor();
        } else {
            currentColor = this.settings.getPrimaryColor();
        }
        // Clicking the slot's current colour resends it as the slot value; any other colour
        // reports only its adapter position.
        if (currentColor == color) {
            this.settings.notifyColorSlotUpdated(this.slot, color);
        } else {
            this.settings.notifyColorChanged(position, this.slot);
        }
    }

    private void onCustomColorClicked(int color, int position, View v) {
        int currentColor;
        ChatColorSlot currentSlot = this.slot;
        if (currentSlot == ChatColorSlot.SENT_BUBBLE) {
            currentColor = this.settings.getSentBubbleColor();
        } else if (currentSlot == ChatColorSlot.RECEIVED_BUBBLE) {
            currentColor = this.settings.getReceivedBubbleColor();
        } else if (currentSlot == ChatColorSlot.BACKGROUND) {
            currentColor = this.settings.getThemeResId();
        } else if (currentSlot == ChatColorSlot.PRIMARY) {
            currentColor = this.settings.getThemeColor();
        } else {
            currentColor = this.settings.getPrimaryColor();
        }
        // The stored value is rewritten only when it differs, but the position change is always
        // reported.
        if (currentColor != color) {
            this.settings.notifyColorSlotUpdated(this.slot, color);
        }
        this.settings.notifyColorChanged(position, this.slot);
    }

    private void onResetClicked(int position, View v) {
        // Zero is the value buildColors treats as no stored colour.
        this.settings.notifyColorSlotUpdated(this.slot, 0);
        this.settings.notifyColorChanged(position, this.slot);
    }

    @Override
    public int getItemCount() {
        return this.colors.length + getLeadingCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    /**
     * pos indexes colors directly, so an adapter position needs getLeadingCount subtracted first.
     */
    public int resolveColor(Context context, int pos) {
        if (!this.useResourceIds) {
            return this.colors[pos];
        }
        return ContextCompat.getColor(context, this.colors[pos]);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    // Number of fixed items shown before the colour grid.
    public int getLeadingCount() {
        if (this.slot == ChatColorSlot.BACKGROUND) {
            return 1;
        }
        return 2;
    }

    public void bindItem(ViewHolder holder, int pos) {
        int leading = getLeadingCount();
        // Grid cells: with two leading items, position 2 maps to colors[0].
        if (pos > leading - 1) {
            int _color = this.colors[pos - leading];
            if (this.useResourceIds) {
                holder.contentView.setBackgroundResource(_color);
            } else {
                holder.contentView.setBackgroundColor(_color);
            }
            holder.contentView.setImageDrawable(null);
            // The lambdas capture the position and colour at bind time, and cells are rebound on
            // each notifyDataSetChanged.
            holder.contentView.setOnClickListener(v -> {
                onColorClicked(_color, pos, v);
            });
        } else if (pos == leading - 1) {
            holder.contentView.setImageDrawable(null);
            ChatColorSlot currentSlot = this.slot;
            final int colorInt;
            if (currentSlot == ChatColorSlot.SENT_BUBBLE) {
                colorInt = Color.parseColor(this.settings.getSentBubbleColorHex());
            } else if (currentSlot == ChatColorSlot.RECEIVED_BUBBLE) {
                colorInt = Color.parseColor(this.settings.getReceivedBubbleColorHex());
            } else if (currentSlot == ChatColorSlot.BACKGROUND) {
                colorInt = Color.parseColor(this.settings.getBackgroundColor());
            } else if (currentSlot == ChatColorSlot.PRIMARY) {
                colorInt = Color.parseColor(this.settings.getThemeColorHex());
            } else {
                colorInt = Color.parseColor(this.settings.getPrimaryColorHex());
            }
            holder.contentView.setBackgroundColor(colorInt);
            holder.contentView.setOnClickListener(v -> {
                onCustomColorClicked(colorInt, pos, v);
            });
        } else {
            holder.contentView.setBackground(null);
            holder.contentView.setImageResource(R.drawable.ic_reset);
            holder.contentView.setOnClickListener(v -> {
                onResetClicked(pos, v);
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_square, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content_view)
        ImageView contentView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * colors and selectedIndex are computed only here, so this must run again whenever the slot's
     * stored value changes.
     */
    public void buildColors() {
        int i;
        ChatColorSlot currentSlot = this.slot;
        if (currentSlot == ChatColorSlot.BACKGROUND) {
            i = this.settings.getThemeResId();
        } else if (currentSlot == ChatColorSlot.SENT_BUBBLE) {
            i = this.settings.getSentBubbleColor();
        } else if (currentSlot == ChatColorSlot.RECEIVED_BUBBLE) {
            i = this.settings.getReceivedBubbleColor();
        } else if (currentSlot == ChatColorSlot.PRIMARY) {
            i = this.settings.getThemeColor();
        } else {
            i = this.settings.getPrimaryColor();
        }
        boolean isColorOutsideGrid = false;
        // A zero value means nothing is stored: the grid alone fills the array, and the slot
        // adjustment below lands selectedIndex on the custom swatch.
        if (i == 0) {
            this.selectedIndex = 0;
            this.colors = new int[72];
        } else {
            // The stored colour goes first, ahead of the generated grid.
            this.selectedIndex = 1;
            this.colors = new int[73];
            int[] colorArray = this.colors;
            colorArray[0] = i;
            isColorOutsideGrid = true;
        }
        // 72 grid colours: 6 hue groups of 60 degrees, each split into two hues with 6 shades.
        for (int index = 0; index < 72; index++) {
            int j = index % 12;
            int largeStep = index / 12;
            // j % 6 picks the shade: 0 to 2 keep value 1 with saturation 0.4, 0.6 and 0.8; 3 to 5
            // keep saturation 1 with value 1.0, 0.9 and 0.8.
            float value = (j % 6) >= 3 ? 2.0f - (0.7f + (((float) (j % 6)) * 0.1f)) : 1.0f;
            float sat = (j % 6) >= 3 ? 1.0f : 0.4f + (((float) (j % 6)) * 0.1f * 2.0f);
            // Hue steps by 30 degrees: index 19 has largeStep 1 and j 7, so its hue is 60 + 30 =
            // 90, with saturation 0.6.
            float[] hsv = {(float) (largeStep * 60) + ((float) ((j / 6) * 30)), sat, value};
            int currentColor = Color.HSVToColor(hsv);
            if (currentColor == i) {
                // This equals index plus getLeadingCount. For PRIMARY matching at index 5 it is 7;
                // the drop below lowers it to 6, and the slot adjustment raises it back to 7,
                // which is the position of colors[5] after the drop.
                this.selectedIndex = (index + getItemCount()) - this.colors.length;
                isColorOutsideGrid = false;
            }
            this.colors[index + (i == 0 ? 0 : 1)] = currentColor;
        }
        // Drop the leading stored colour when it already appears in the grid.
        if (!(i == 0 || isColorOutsideGrid)) {
            this.colors = Arrays.copyOfRange(this.colors, 1, this.colors.length);
            this.selectedIndex--;
        }
        // Non-background slots add one for their extra leading reset cell.
        this.selectedIndex += this.slot == ChatColorSlot.BACKGROUND ? 0 : 1;
        int adjusted = this.selectedIndex;
        if (adjusted < 0) {
            this.selectedIndex = 0;
        } else if (adjusted >= getItemCount()) {
            this.selectedIndex = getItemCount() - 1;
        }
        notifyDataSetChanged();
    }
}
