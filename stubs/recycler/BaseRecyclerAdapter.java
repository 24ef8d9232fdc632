// Stands in for the maker's adapter framework: an adapter whose rows are laid out by data class
// (a ListAdapter, as RecyclerView is not served; FamiliarRecyclerView's stand-in takes it).
package recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends BaseAdapter {

    private final Context context;
    private final List<Class<?>> itemTypes = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<ReadNoteItem> items = new ArrayList<>();
    private final List<BaseViewHolder> holders = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        registerItemTypes();
        initData();
    }

    protected abstract void registerItemTypes();

    protected abstract void initData();

    protected abstract BaseViewHolder newViewHolder(View v, Context context, int viewType);

    protected void registerItemType(Class<?> dataClass, int layoutId) {
        itemTypes.add(dataClass);
        layouts.add(layoutId);
    }

    /** Appends a row for data; the rows here keep no state, so state is not used. */
    public void addItem(Object data, Object state) {
        items.add(new ReadNoteItem(data));
        notifyDataSetChanged();
    }

    public void destroy() {
        for (BaseViewHolder holder : holders) {
            holder.destroyView();
        }
        holders.clear();
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ReadNoteItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, itemTypes.size());
    }

    @Override
    public int getItemViewType(int position) {
        Object data = items.get(position).getData();
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i).isInstance(data)) {
                return i;
            }
        }
        throw new IllegalStateException("no item type registered for " + data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = convertView == null ? null : (BaseViewHolder) convertView.getTag();
        if (holder == null) {
            int type = getItemViewType(position);
            convertView = LayoutInflater.from(context).inflate(layouts.get(type), parent, false);
            holder = newViewHolder(convertView, context, type);
            convertView.setTag(holder);
            holders.add(holder);
        }
        holder.bind(items.get(position));
        return convertView;
    }
}
