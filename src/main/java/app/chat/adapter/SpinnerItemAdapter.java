/*
 * Renders an array of ItemSpinnable entries for a spinner, building each row from list_item_desc
 * with a title, an optional subtitle and an icon on a colored shape. Rows are built once per
 * position for each parent ViewGroup and reused from a cache. getView and getDropDownView
 * therefore return the same View object for a given parent and position, and only adjust icon
 * visibility, padding and background. The closed view shows icons only when showIcons is set,
 * while the dropdown always shows them.
 */
package app.chat.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.ItemSpinnable;

import java.util.HashMap;

public class SpinnerItemAdapter extends BaseAdapter {

    private final boolean showIcons;
    private final ItemSpinnable[] spinnables;
    private final Context context;
    /**
     * Maps each parent ViewGroup to an array of rows, one slot per spinnable, filled lazily by
     * getCachedView.
     */
    private final HashMap viewCache;
    private final int padding;

    public SpinnerItemAdapter(Context context, boolean showIcons, ItemSpinnable[] spinnables) {
        this.context = context;
        this.showIcons = showIcons;
        this.spinnables = spinnables;
        // Read once as pixels from row_padding_h and applied to all four sides of dropdown rows.
        this.padding = (int) context.getResources().getDimension(R.dimen.row_padding_h);

        viewCache = new HashMap();
    }

    private View createItemView(int position, ViewGroup parent) {
        ItemSpinnable spinnable = spinnables[position];

        ViewGroup listItem = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.list_item_desc, parent, false);

        TextView txtTitle = (TextView) listItem.findViewById(R.id.txt_title);
        txtTitle.setText(spinnable.getTitle());

        TextView txtDescription = (TextView) listItem.findViewById(R.id.txt_description);
        // A null subtitle hides the description line entirely, so the row shows only the title.
        if (spinnable.getSubtitle() != null) {
            txtDescription.setVisibility(View.VISIBLE);
            txtDescription.setText(spinnable.getSubtitle());
        } else {
            txtDescription.setVisibility(View.GONE);
        }

        ImageView imgThumb = (ImageView) listItem.findViewById(R.id.img_icon);
        imgThumb.setImageDrawable(spinnable.getIconDrawable());
        // The icon's background must be a GradientDrawable, or this cast throws; setColor tints
        // that shape with the item's color.
        GradientDrawable shapeDrawable = (GradientDrawable) imgThumb.getBackground();
        shapeDrawable.setColor(spinnable.getColor());

        return listItem;
    }

    // Views are created once per position and cached separately for each parent.
    public View getCachedView(int position, ViewGroup parent) {
        View wrapper;
        View[] wrapperChild = null;

        // The first call for a parent allocates an array of spinnables.length empty slots; later
        // calls reuse it.
        if (!viewCache.containsKey(parent)) {
            viewCache.put(parent, new View[spinnables.length]);
        }

        wrapperChild = (View[]) viewCache.get(parent);
        // A slot is built only while empty, so each position is inflated at most once per parent.
        if (wrapperChild != null && wrapperChild[position] == null) {
            wrapperChild[position] = createItemView(position, parent);
        }

        if (wrapperChild != null) {
            wrapper = wrapperChild[position];
        } else {
            wrapper = createItemView(position, parent);
        }

        return wrapper;
    }

    @Override
    public int getCount() {
        return spinnables.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because the cache supplies the row, and the padding and
        // background set here stay on that cached row.
        View wrapper = getCachedView(position, parent);
        wrapper.setPadding(padding, padding, padding, padding);

        LinearLayout icon = (LinearLayout) wrapper.findViewById(R.id.layout_icon);
        icon.setVisibility(View.VISIBLE);

        wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.site_colorPrimary_2_11));

        return wrapper;
    }

    @Override
    public Object getItem(int position) {
        return spinnables[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, which stays stable because the spinnables array is fixed
        // at construction, matching hasStableIds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View wrapper = getCachedView(position, parent);

        LinearLayout icon = (LinearLayout) wrapper.findViewById(R.id.layout_icon);
        // The same cached row can be reached again, so visibility is set on every call rather than
        // only when the row is built.
        int visibility = showIcons ? View.VISIBLE : View.GONE;
        icon.setVisibility(visibility);

        return wrapper;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
