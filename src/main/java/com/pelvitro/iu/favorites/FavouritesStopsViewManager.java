/*
 * Builds and binds the rows of the favourite stops list for the universal adapter. matches accepts
 * only the presenter's StopItem, and createViewHolder inflates one row layout. Each Holder wires a
 * row's views to its item: it shows the name and routes, sends row and checkbox clicks to the
 * item, and follows the item's delete-mode and checked streams. A SerialSubscription per holder
 * keeps those row subscriptions, so they end when the holder is recycled or rebound.
 */
package com.pelvitro.iu.favorites;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.appunite.rx.android.adapter.ViewHolderManager;
import com.pelvitro.iu.R;
import com.jakewharton.rxbinding.view.RxView;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import rx.functions.Action1;
import rx.subscriptions.SerialSubscription;
import rx.subscriptions.Subscriptions;

public class FavouritesStopsViewManager implements ViewHolderManager {
    @Inject
    public FavouritesStopsViewManager() {
    }

    @Override
    public boolean matches(@Nonnull final BaseAdapterItem item) {
        return item instanceof FavouritesStopsPresenter.StopItem;
    }

    @Nonnull
    @Override
    public BaseViewHolder createViewHolder(@Nonnull final ViewGroup parent, @Nonnull final LayoutInflater inflater) {
        return new Holder(inflater.inflate(R.layout.favourite_stops_item, parent, false));
    }

    public class Holder extends BaseViewHolder<FavouritesStopsPresenter.StopItem> {
        @Nonnull
        private final TextView nameText;
        @Nonnull
        private final TextView routesText;
        @Nonnull
        private final CheckBox checkBox;
        @Nonnull
        private final View layout;
        @Nonnull
        private final View dotView;
        /**
         * Holds the current item's four subscriptions; setting a new value unsubscribes the
         * previous one.
         */
        @Nonnull
        private final SerialSubscription subscription = new SerialSubscription();

        public Holder(@Nonnull final View itemView) {
            super(itemView);
            layout = itemView;
            nameText = itemView.findViewById(com.pelvitro.iu.summitstage.R.id.stop_name);
            routesText = itemView.findViewById(com.pelvitro.iu.summitstage.R.id.stop_routes);
            checkBox = itemView.findViewById(com.pelvitro.iu.summitstage.R.id.stop_delete_check);
            dotView = itemView.findViewById(com.pelvitro.iu.summitstage.R.id.stop_dot);
        }

        @Override
        public void onViewRecycled() {
            super.onViewRecycled();
            // Dropping the subscriptions on recycle stops a recycled row from reacting to the item
            // it last showed.
            subscription.set(Subscriptions.empty());
        }

        @Override
        public void bind(@Nonnull final FavouritesStopsPresenter.StopItem item) {
            nameText.setText(item.getStop().name);
            // The route text is parsed as HTML, so markup in the item's route string is rendered
            // rather than shown as text.
            routesText.setText(Html.fromHtml(item.getStopRoutes()));
            // Rebinding replaces the previous item's subscriptions, so a reused holder does not
            // forward clicks to an old item or take state from it.
            subscription.set(Subscriptions.from(
                    RxView.clicks(layout).subscribe(item.itemClicked()),
                    item.getDeleteModeObservable().subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(final Boolean deleteMode) {
                            // Delete mode swaps the dot for the checkbox, and leaving delete mode
                            // swaps them back.
                            checkBox.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
                            dotView.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
                        }
                    }),
                    RxView.clicks(checkBox).subscribe(item.getCheckboxClickObserver()),
                    item.isItemChecked().subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(final Boolean isChecked) {
                            checkBox.setChecked(isChecked);
                        }
                    })
            ));
        }
    }


}
