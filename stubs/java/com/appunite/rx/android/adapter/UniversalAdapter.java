// Stand-in for com.appunite.rx (rx-android helpers), which no registry serves: written from the calls this app makes.
package com.appunite.rx.android.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import rx.functions.Action1;

/** A RecyclerView adapter fed whole lists; each item is shown by the first manager that matches it. */
public class UniversalAdapter extends RecyclerView.Adapter<ViewHolderManager.BaseViewHolder<BaseAdapterItem>>
        implements Action1<List<BaseAdapterItem>> {
    private final List<ViewHolderManager> managers;
    private List<BaseAdapterItem> items = new ArrayList<>();

    public UniversalAdapter(@Nonnull List<? extends ViewHolderManager> managers) {
        this.managers = new ArrayList<>(managers);
    }

    @Override
    public void call(List<BaseAdapterItem> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public BaseAdapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        final BaseAdapterItem item = items.get(position);
        for (int i = 0; i < managers.size(); i++) {
            if (managers.get(i).matches(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No view holder manager for " + item);
    }

    @SuppressWarnings("unchecked")
    @Nonnull
    @Override
    public ViewHolderManager.BaseViewHolder<BaseAdapterItem> onCreateViewHolder(@Nonnull ViewGroup parent, int viewType) {
        return (ViewHolderManager.BaseViewHolder<BaseAdapterItem>) managers.get(viewType)
                .createViewHolder(parent, LayoutInflater.from(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@Nonnull ViewHolderManager.BaseViewHolder<BaseAdapterItem> holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public void onViewRecycled(@Nonnull ViewHolderManager.BaseViewHolder<BaseAdapterItem> holder) {
        holder.onViewRecycled();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
