/*
 * Wraps an inner RecyclerView adapter and shows header views first, then the inner rows, then
 * footer views, so positions 0 to headersCount-1 are headers. Changes reported by the inner
 * adapter reach this adapter through a registered observer and are re-sent with every position
 * moved down by the header count. getItemViewType gives each header and footer a type near
 * Integer.MIN_VALUE and records it. onCreateViewHolder turns those recorded types back into list
 * indexes, so a type must be asked for before its holder is created, which is the order
 * RecyclerView uses. Binding adds click listeners to inner rows and, in staggered grids, makes
 * header and footer rows span the full width.
 */
package com.cmcm.recyclelibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.recyclelibrary.holder.WrapperViewHolder;

import java.util.ArrayList;

public final class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed views shown above the inner rows; the list index is also the header's position.
     */
    private ArrayList<View> headers = new ArrayList<View>();
    /**
     * Fixed views shown below the inner rows, in display order; the last one is what
     * LoadMoreScrollListener shows while loading.
     */
    private ArrayList<View> footers = new ArrayList<View>();
    /**
     * View types handed out so far for headers and footers, filled by getItemViewType and read by
     * onCreateViewHolder to tell these rows from inner ones.
     */
    private ArrayList<Integer> headerTypes = new ArrayList<Integer>();
    private ArrayList<Integer> footerTypes = new ArrayList<Integer>();

    private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
    /**
     * Re-sends each change from the inner adapter with positions moved down past the headers. For
     * example, with 2 headers, an insert at inner position 0 is reported at position 2.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView
            .AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(getHeadersCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyItemRangeInserted(getHeadersCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(getHeadersCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            // Only the single item at fromPosition is reported as moved, with both positions
            // shifted by the header count.
            notifyItemMoved(getHeadersCount() + fromPosition, getHeadersCount() + toPosition);
        }
    };
    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;

    /**
     * Holds the type from the most recent header lookup in getItemViewType.
     */
    private int headerType;

    /**
     * Used only to decide whether header and footer rows get full-span layout params.
     */
    private RecyclerView.LayoutManager layoutManager;

    public HeaderFooterAdapter() {
    }

    /**
     * Registers the observer so later inner changes are forwarded. A null adapter leaves a wrapper
     * that has only headers and footers.
     */
    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            if (adapter instanceof RecyclerView.Adapter) {
                if (innerAdapter != null) {
                    notifyItemRangeRemoved(getHeadersCount(), innerAdapter.getItemCount());
                    innerAdapter.unregisterAdapterDataObserver(dataObserver);
                }
                innerAdapter = adapter;
                innerAdapter.registerAdapterDataObserver(dataObserver);
                notifyItemRangeInserted(getHeadersCount(), innerAdapter.getItemCount());
            } else {
                throw new RuntimeException("A RecyclerView.Adapter is Need");
            }
        }
    }

    /**
     * Needs at least one footer, because ArrayList.get(-1) throws IndexOutOfBoundsException.
     */
    public View getLastFooter() {
        return footers.get(footers.size() - 1);
    }

    @Override
    public int getItemCount() {
        int headersCount = getHeadersCount();
        int footersCount = getFootersCount();

        // For example, 1 header, 10 inner items and 1 footer give 12.
        return innerAdapter != null ? headersCount + footersCount + innerAdapter
                .getItemCount() : headersCount + footersCount;
    }

    @Override
    public long getItemId(int position) {
        final int headersCount = getHeadersCount();
        // Header and footer rows have no stable id. Inner rows pass through their own id at the
        // shifted position.
        if (innerAdapter != null && position >= headersCount) {
            int adjPosition = position - headersCount;
            int adapterCount = innerAdapter.getItemCount();
            if (adjPosition < adapterCount) {
                return innerAdapter.getItemId(adjPosition);
            }
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeadersCount();
        // Only an empty adapter without an inner one reports -2; without an inner adapter every row
        // is a header or footer.
        int itemViewType = -2;
        if (innerAdapter != null || getItemCount() > 0) {
            int itemCount = innerAdapter != null ? innerAdapter.getItemCount() : 0;
            // Header types are Integer.MIN_VALUE + position. For example, header 1 gets MIN_VALUE
            // + 1. Each type is recorded once so onCreateViewHolder can map it back to its view.
            if (position < headerCount) {
                headerType = position + Integer.MIN_VALUE;
                if (!headerTypes.contains(headerType)) {
                    headerTypes.add(headerType);
                }
                itemViewType = headerType;
            } else if (position >= headerCount && position < headerCount + itemCount) {
                itemViewType = innerAdapter.getItemViewType(position - headerCount);
                // Inner types must be above Integer.MIN_VALUE + headersCount so they stay clear of
                // the header types. With 2 headers, MIN_VALUE + 2 throws and MIN_VALUE + 3 passes.
                if (itemViewType > Integer.MIN_VALUE + headerCount) {
                } else {
                    throw new IllegalArgumentException("your adapter's return value of " +
                            "getItemViewType() must > (Integer.MinValue + your headersCount)");
                }
            } else {
                // Footer types are -2147483647 + headersCount + footer index. For example, with 1
                // header and 10 items, the footer at position 11 gets -2147483647 + 1, which is
                // MIN_VALUE + 2.
                itemViewType = -2147483647 + position - itemCount;
                if (!footerTypes.contains(itemViewType)) {
                    footerTypes.add(itemViewType);
                }
            }
        }

        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when the type matches nothing recorded and there is no inner adapter.
        RecyclerView.ViewHolder holder = null;
        if (innerAdapter != null || getItemCount() > 0) {
            if (headerTypes.contains(viewType)) {
                // Undoes the header type: MIN_VALUE + 1 - MIN_VALUE gives index 1.
                holder = new WrapperViewHolder(headers.get(viewType - Integer.MIN_VALUE));
            } else if (footerTypes.contains(viewType)) {
                // Undoes the footer type. With 1 header, (-2147483647 + 1) - 1 + 2147483647 gives
                // footers.get(0).
                holder = new WrapperViewHolder(footers.get(viewType - getHeadersCount() - (-2147483647)));
            } else if (innerAdapter != null) {
                holder = innerAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Without an inner adapter nothing is bound. Header and footer views are shown as they
        // are.
        if (innerAdapter != null) {
            if (position >= getHeadersCount() && position < getHeadersCount() + innerAdapter
                    .getItemCount()) {
                // The inner adapter sees its own numbering, so position 3 with 2 headers binds
                // inner item 1.
                innerAdapter.onBindViewHolder(holder, position - getHeadersCount());
                if (itemClickListener != null) {
                    // Listeners are set again on each bind. The click reports the position
                    // captured at bind time, less the headers.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onItemClick(holder, position - getHeadersCount());
                        }
                    });
                }

                if (itemLongClickListener != null) {
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning true consumes the long press, so no click follows it.
                            return itemLongClickListener.onItemLongClick();
                        }
                    });
                }
            } else {
                // Header and footer rows stretch across every span. This happens only when
                // setLayoutManager was given a StaggeredGridLayoutManager.
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager
                            .LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setFullSpan(true);
                    holder.itemView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public Integer getHeadersCount() {
        return headers != null ? headers.size() : 0;
    }

    public Integer getFootersCount() {
        return footers != null ? footers.size() : 0;
    }

    /**
     * Null is ignored. A view that is already present is moved to the end instead of being added
     * twice, and each change refreshes the whole list.
     */
    public void addFooter(View footer) {
        if (footer != null) {
            if (footers.contains(footer)) {
                if (footers.contains(footer)) {
                    footers.remove(footer);
                    this.notifyDataSetChanged();
                }
            }
            footers.add(footer);
            this.notifyDataSetChanged();
        }
    }

    public boolean isHeader(int pos) {
        int count = getHeadersCount();
        // True for positions 0 to count-1, and never true when there are no headers.
        return (count > 0) && (pos <= (count - 1));
    }

    public boolean isFooter(int pos) {
        // Footers occupy the last footersCount positions. For example, with 12 rows and 1 footer,
        // only position 11 counts.
        int mincount = getItemCount() - getFootersCount();
        return (getFootersCount() > 0) && (pos >= mincount);
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        this.layoutManager = manager;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }
}
