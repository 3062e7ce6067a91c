/*
 * Replacement for FlexibleAdapter (eu.davidea; the only served build is AndroidX with Java 21
 * classes, unusable with the support RecyclerView): a support RecyclerView.Adapter over items
 * that make their own views, with section headers, item clicks and endless scrolling. Sticky
 * headers and swipe are looks it does not draw.
 */
package eu.davidea.flexibleadapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> items = new ArrayList<>();
    /**
     * What the list shows: the items, each section's header before its first item, and the
     * progress item while more is loading.
     */
    private final List<IFlexible> shown = new ArrayList<>();
    private final List<OnItemClickListener> clickListeners = new ArrayList<>();
    private EndlessScrollListener endlessScrollListener;
    private IFlexible progressItem;
    private int endlessPageSize;
    private boolean loading;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnItemClickListener {
        boolean onItemClick(View view, int position);
    }

    public interface EndlessScrollListener {
        void noMoreLoad(int newItemsSize);

        void onLoadMore(int lastPosition, int currentPage);
    }

    public FlexibleAdapter(List<T> items, Object listeners) {
        this.items.addAll(items);
        addListener(listeners);
        rebuild();
    }

    public FlexibleAdapter<T> addListener(Object listener) {
        // Only OnItemClickListener is taken here; the library's adapter also registers its other
        // listener types, such as long-click, swipe and update listeners.
        if (listener instanceof OnItemClickListener) {
            clickListeners.add((OnItemClickListener) listener);
        }
        return this;
    }

    /**
     * Ignored in this stub: rebuild always shows each section's header, whereas the library shows
     * headers at start only when this is set true.
     */
    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean displayHeaders) {
        return this;
    }

    /**
     * Both setStickyHeaders and setSwipeEnabled do nothing here, so headers never stick and items
     * never swipe, unlike the library, where these turn the features on.
     */
    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        return this;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
    }

    public FlexibleAdapter<T> setEndlessScrollListener(EndlessScrollListener listener, T progressItem) {
        this.endlessScrollListener = listener;
        this.progressItem = progressItem;
        return this;
    }

    public FlexibleAdapter<T> setEndlessPageSize(int endlessPageSize) {
        this.endlessPageSize = endlessPageSize;
        return this;
    }

    public void updateDataSet(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        loading = false;
        rebuild();
        notifyDataSetChanged();
    }

    /**
     * Ends a load: appends the new items, or, with none or fewer than a page, also ends endless
     * scrolling until a listener is set again.
     */
    public void onLoadMoreComplete(List<T> newItems) {
        int count = newItems == null ? 0 : newItems.size();
        if (count > 0) {
            items.addAll(newItems);
        }
        loading = false;
        rebuild();
        notifyDataSetChanged();
        if (count < endlessPageSize && endlessScrollListener != null) {
            EndlessScrollListener listener = endlessScrollListener;
            endlessScrollListener = null;
            listener.noMoreLoad(count);
        }
    }

    public List<AbstractHeaderItem> getHeaderItems() {
        List<AbstractHeaderItem> headers = new ArrayList<>();
        for (IFlexible item : shown) {
            if (item instanceof AbstractHeaderItem) {
                headers.add((AbstractHeaderItem) item);
            }
        }
        return headers;
    }

    public IFlexible getItem(int position) {
        return position >= 0 && position < shown.size() ? shown.get(position) : null;
    }

    public void onItemClick(View view, int position) {
        for (OnItemClickListener listener : clickListeners) {
            listener.onItemClick(view, position);
        }
    }

    private void rebuild() {
        shown.clear();
        for (T item : items) {
            if (item instanceof AbstractSectionableItem) {
                AbstractHeaderItem header = ((AbstractSectionableItem) item).getHeader();
                if (header != null && !shown.contains(header)) {
                    shown.add(header);
                }
            }
            shown.add(item);
        }
        if (loading) {
            shown.add(progressItem);
        }
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        return shown.get(position).getLayoutRes();
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (IFlexible item : shown) {
            if (item.getLayoutRes() == viewType) {
                return item.createViewHolder(view, (FlexibleAdapter<IFlexible>) this);
            }
        }
        throw new IllegalStateException("No item with layout " + viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        shown.get(position).bindViewHolder((FlexibleAdapter<IFlexible>) this, holder, position, Collections.emptyList());
        // Binding the last row asks for the next page, after the layout pass that binds it.
        if (position == shown.size() - 1 && endlessScrollListener != null && !loading && progressItem != null) {
            loading = true;
            EndlessScrollListener listener = endlessScrollListener;
            handler.post(() -> {
                if (loading) {
                    rebuild();
                    notifyItemInserted(shown.size() - 1);
                    listener.onLoadMore(position, items.size() / Math.max(endlessPageSize, 1));
                }
            });
        }
    }
}
