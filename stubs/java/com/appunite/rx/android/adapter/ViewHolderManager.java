// Stand-in for com.appunite.rx (rx-android helpers), which no registry serves: written from the calls this app makes.
package com.appunite.rx.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import javax.annotation.Nonnull;

/** Makes and binds the rows of the items it matches. */
public interface ViewHolderManager {
    boolean matches(@Nonnull BaseAdapterItem baseAdapterItem);

    @Nonnull
    BaseViewHolder<?> createViewHolder(@Nonnull ViewGroup parent, @Nonnull LayoutInflater inflater);

    abstract class BaseViewHolder<T extends BaseAdapterItem> extends RecyclerView.ViewHolder {
        public BaseViewHolder(@Nonnull View itemView) {
            super(itemView);
        }

        public abstract void bind(@Nonnull T item);

        public void onViewRecycled() {
        }
    }
}
