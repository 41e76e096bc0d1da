/*
 * Turns FavouriteStops' streams into what the older favourites activity binds: adapter rows, title
 * text, empty view, rubbish icon and back handling. Delete mode and the checked set live only in
 * FavouriteStops' subjects, which this presenter reads and passes through, so the activity, the
 * rows and the presenter all share one state. The only work the presenter runs itself is deleting
 * on the delete button. That subscription starts in the constructor and is handed out by
 * getSubscription for the activity to unsubscribe. StopItem rows are inner instances that send
 * clicks and checks to the same FavouriteStops.
 */
package com.pelvitro.iu.favorites;

import android.content.Context;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.pelvitro.iu.R;
import com.pelvitro.iu.model.Stop;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import kotlin.Pair;
import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.observers.Observers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * The older favourite-stops screen's presenter: the activity drives delete mode, this presenter
 * shows the stops and keeps the checked ones, on the same logic as FavouritesStopsPresenterNew.
 */
public class FavouritesStopsPresenter {
    @Nonnull
    private final FavouriteStops favouriteStops;
    @Nonnull
    private final PublishSubject<Object> menuItemClickSubject = PublishSubject.create();
    @Nonnull
    private final PublishSubject<Void> deleteButtonClickSubject = PublishSubject.create();
    @Nonnull
    private final Observable<List<BaseAdapterItem>> items;
    @Nonnull
    private final Observable<String> titleTextObservable;
    @Nonnull
    private final Subscription subscription;

    @Inject
    public FavouritesStopsPresenter(@Nonnull final FavouriteStops favouriteStops, @Nonnull final Context context) {
        this.favouriteStops = favouriteStops;
        // Built once. Each new stops list from FavouriteStops becomes a fresh list of StopItem
        // rows, one per stop in the same order, each carrying its routes text as given.
        items = favouriteStops.getStopsWithRoutesObservable().map(stops -> {
            final List<BaseAdapterItem> items = new ArrayList<>();
            for (Pair<Stop, String> stop : stops) {
                items.add(new StopItem(stop.getFirst(), stop.getSecond()));
            }
            return items;
        });
        // combineLatest emits nothing until delete mode and the checked set have each emitted
        // once. After that, delete mode with 3 checked gives the delete title formatted with 3,
        // and normal mode gives the plain title whatever is checked.
        titleTextObservable = Observable.combineLatest(favouriteStops.getDeleteModeSubject(), favouriteStops.getCheckedStopsSubject(),
                (deleteMode, checked) -> deleteMode
                        ? context.getString(R.string.favorite_delete_title, checked.size())
                        : context.getString(R.string.favorite_stops));
        // switchMap means a click during a running deletion unsubscribes that deletion and starts
        // a new one over the stops checked then. It runs from construction until getSubscription()
        // is unsubscribed.
        subscription = new CompositeSubscription(
                deleteButtonClickSubject.switchMap(ignore -> favouriteStops.deleteChecked().toObservable()).subscribe());
    }

    @Nonnull
    public Observable<List<BaseAdapterItem>> getItems() {
        return items;
    }

    @Nonnull
    public Observable<Stop> getOpenStopSubject() {
        return favouriteStops.getOpenStopSubject();
    }

    @Nonnull
    public Observable<Boolean> getDeleteModeObservable() {
        return favouriteStops.getDeleteModeSubject();
    }

    /**
     * This is the same subject as the observable above, so the activity pushes delete mode
     * straight into FavouriteStops.
     */
    @Nonnull
    public Observer<Boolean> getDeleteModeObserver() {
        return favouriteStops.getDeleteModeSubject();
    }

    @Nonnull
    public Observable<String> getTitleTextObservable() {
        return titleTextObservable;
    }

    @Nonnull
    public Observer<Void> getDeleteButtonClickObserver() {
        return deleteButtonClickSubject;
    }

    /**
     * Emits whether delete mode was on when back or home was pressed.
     */
    @Nonnull
    public Observable<Boolean> getMenuItemClickObservable() {
        // Delete mode is read when each click arrives, not at subscription, so a click right after
        // leaving delete mode maps to false.
        return menuItemClickSubject.map(ignore -> favouriteStops.getDeleteModeSubject().getValue());
    }

    @Nonnull
    public Observer<Object> getMenuItemClickObserver() {
        return menuItemClickSubject;
    }

    @Nonnull
    public Observable<Boolean> getRubbishIconDisplayObservable() {
        // Visible only in normal mode with at least one stop. Each call builds a new combined
        // stream, which emits nothing until both sources have emitted.
        return Observable.combineLatest(favouriteStops.getDeleteModeSubject(), getEmptyViewObservable(),
                (deleteMode, empty) -> !deleteMode && !empty);
    }

    @Nonnull
    public Observable<Boolean> getEmptyViewObservable() {
        // Each call maps the source anew; an empty stops list maps to true.
        return favouriteStops.getStopsWithRoutesObservable().map(List::isEmpty);
    }

    @Nonnull
    public Observable<Set<Integer>> getCheckedStopsList() {
        return favouriteStops.getCheckedStopsSubject();
    }

    /**
     * Takes the checked stop ids to restore, or an empty list to clear them.
     */
    @Nonnull
    public Observer<List<Integer>> getSavedInstanceObserver() {
        // Copying into a HashSet drops duplicates and order, so [4, 4, 9] restores as {4, 9}.
        return Observers.create(stops -> favouriteStops.getCheckedStopsSubject().onNext(new HashSet<>(stops)));
    }

    @Nonnull
    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * Non-static so that it reaches the presenter's FavouriteStops; every row therefore holds a
     * reference to its presenter.
     */
    public class StopItem implements BaseAdapterItem {
        @Nonnull
        private final Stop stop;
        @Nonnull
        private final String stopRoutes;

        StopItem(@Nonnull final Stop stop, @Nonnull final String stopRoutes) {
            this.stop = stop;
            this.stopRoutes = stopRoutes;
        }

        @Nonnull
        public Stop getStop() {
            return stop;
        }

        @Nonnull
        public String getStopRoutes() {
            return stopRoutes;
        }

        @Nonnull
        public Observer<Void> itemClicked() {
            // Each call gives a new Observer, and every item it receives reports this row's stop
            // as clicked.
            return Observers.create(ignore -> favouriteStops.stopClicked(stop));
        }

        @Nonnull
        public Observable<Boolean> getDeleteModeObservable() {
            return favouriteStops.getDeleteModeSubject();
        }

        @Nonnull
        public Observer<Void> getCheckboxClickObserver() {
            return Observers.create(ignore -> favouriteStops.checkClicked(stop));
        }

        @Nonnull
        public Observable<Boolean> isItemChecked() {
            return favouriteStops.isChecked(stop);
        }
    }
}
