// Stands in for the maker's adapter framework: a row's view holder.
package recycler;

import android.content.Context;
import android.view.View;

public abstract class BaseViewHolder {

    private final View itemView;
    private ReadNoteItem boundItem;

    public BaseViewHolder(View itemView, Context context) {
        this.itemView = itemView;
        initViews(itemView);
    }

    protected abstract void initViews(View parentView);

    protected abstract void bindData();

    protected abstract void refreshView();

    protected abstract void recycleView();

    protected abstract void destroyView();

    protected View findView(int id) {
        return itemView.findViewById(id);
    }

    protected ReadNoteItem getBoundItem() {
        return boundItem;
    }

    /** The same item again only refreshes; another item recycles the old binding first. */
    void bind(ReadNoteItem item) {
        if (item == boundItem) {
            refreshView();
            return;
        }
        if (boundItem != null) {
            recycleView();
        }
        boundItem = item;
        bindData();
    }
}
