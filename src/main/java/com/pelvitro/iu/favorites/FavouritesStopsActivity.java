/*
 * Shows the user's favourite stops in a list and lets them pick one to return to the caller, or
 * switch into a delete mode to check and remove stops. The activity is a thin view over
 * FavouritesStopsPresenter: onCreate subscribes to the presenter's observables to drive the
 * adapter, toolbar, title, icons and empty view, and it pushes clicks and restored state back
 * through the presenter's observers. Each of those subscriptions is bound to the activity
 * lifecycle, and the presenter's own subscription is cancelled in onDestroy. Delete mode and the
 * IDs of checked stops are mirrored in fields so they can be written to the saved-state bundle and
 * replayed into the presenter after recreation.
 */
package com.pelvitro.iu.favorites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.appunite.rx.android.adapter.UniversalAdapter;
import com.appunite.rx.android.adapter.ViewHolderManager;
import com.pelvitro.iu.MainApplication;
import com.pelvitro.iu.base.BaseActivity;
import com.pelvitro.iu.dagger.ActivityModule;
import com.pelvitro.iu.dagger.DaggerActivityComponent;
import com.pelvitro.iu.model.Stop;
import com.pelvitro.iu.summitstage.R;
import com.google.common.collect.Lists;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import rx.functions.Action1;

public class FavouritesStopsActivity extends BaseActivity {
    private static final String DELETE_MODE = "delete_mode";
    private static final String CHECKED_STOPS = "checked_stops";
    @Inject
    FavouritesStopsPresenter presenter;
    @Inject
    FavouritesStopsViewManager viewManager;
    @BindView(R.id.system_toolbar)
    Toolbar toolbar;
    @BindView(R.id.favourites_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.favourites_remove_icon)
    View removeIcon;
    @BindView(R.id.favourites_title)
    TextView titleText;
    @BindView(R.id.favourites_delete_button)
    View deleteButton;
    @BindView(R.id.favourites_empty_view)
    View emptyView;
    @Nonnull
    private ArrayList<Integer> tempStops = Lists.newArrayList();

    /**
     * Last value seen from the delete-mode stream, written to the bundle under DELETE_MODE.
     */
    private boolean deleteMode;

    public static Intent newIntent(Context context) {
        return new Intent(context, FavouritesStopsActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelvitro.iu.R.layout.activity_favourites);
        ButterKnife.bind(this);
        setupToolbar(toolbar);
        // The adapter has one view manager, which matches only the presenter's StopItem entries;
        // the items themselves come from presenter.getItems() below.
        final UniversalAdapter universalAdapter = new UniversalAdapter(Lists.<ViewHolderManager>newArrayList(viewManager));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(universalAdapter);
        recyclerView.setHasFixedSize(true);
        // After recreation, the saved delete mode and checked IDs are pushed into the presenter
        // before any of the subscriptions below are made.
        if (savedInstanceState != null) {
            deleteMode = savedInstanceState.getBoolean(DELETE_MODE);
            presenter.getDeleteModeObserver().onNext(deleteMode);
            final ArrayList<Integer> stops = savedInstanceState.getIntegerArrayList(CHECKED_STOPS);
            if (stops != null) {
                // The restored list becomes the mirror field, so later checked-set emissions
                // update this same instance.
                tempStops = stops;
                presenter.getSavedInstanceObserver().onNext(tempStops);
            }
        }

        presenter.getItems()
                .compose(this.<List<BaseAdapterItem>>bindToLifecycle())
                .subscribe(universalAdapter);

        presenter.getOpenStopSubject()
                .compose(this.<Stop>bindToLifecycle())
                .subscribe(new Action1<Stop>() {
                    @Override
                    public void call(final Stop stop) {
                        // Picking a stop ends the screen with RESULT_OK and puts the whole Stop
                        // under the "stop_id_extra" key.
                        final Intent intent = new Intent();
                        intent.putExtra("stop_id_extra", stop);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

        presenter.getDeleteModeObservable()
                .compose(this.<Boolean>bindToLifecycle())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(final Boolean enabled) {
                        // In delete mode the toolbar shows the cancel icon, the delete button
                        // appears and the rubbish icon hides; leaving delete mode reverses all
                        // three.
                        deleteMode = enabled;
                        toolbar.setNavigationIcon(enabled
                                ? com.pelvitro.iu.R.drawable.ic_cancel : com.pelvitro.iu.R.drawable.ic_close_white);
                        deleteButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
                        removeIcon.setVisibility(enabled ? View.GONE : View.VISIBLE);
                    }
                });

        presenter.getTitleTextObservable()
                .compose(this.<String>bindToLifecycle())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(final String string) {
                        titleText.setText(string);
                    }
                });

        RxView.clicks(removeIcon)
                .compose(this.<Void>bindToLifecycle())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(final Void aVoid) {
                        presenter.getDeleteModeObserver().onNext(true);
                    }
                });
        // For each click, doOnNext runs before the subscriber, so the delete-mode observer
        // receives false before the click reaches the delete-button observer.
        RxView.clicks(deleteButton)
                .compose(this.<Void>bindToLifecycle())
                .doOnNext(new Action1<Void>() {
                    @Override
                    public void call(final Void aVoid) {
                        presenter.getDeleteModeObserver().onNext(false);
                    }
                })
                .subscribe(presenter.getDeleteButtonClickObserver());

        presenter.getMenuItemClickObservable()
                .compose(this.<Boolean>bindToLifecycle())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(final Boolean deleteMode) {
                        if (deleteMode) {
                            presenter.getDeleteModeObserver().onNext(false);
                            presenter.getSavedInstanceObserver().onNext(Lists.<Integer>newArrayList());
                        } else {
                            finish();
                        }
                    }
                });

        // removeIcon is also set by the delete-mode subscriber above, so whichever stream emits
        // last decides its visibility.
        presenter.getRubbishIconDisplayObservable()
                .compose(this.<Boolean>bindToLifecycle())
                .subscribe(RxView.visibility(removeIcon));

        presenter.getEmptyViewObservable()
                .compose(this.<Boolean>bindToLifecycle())
                .subscribe(RxView.visibility(emptyView));

        presenter.getCheckedStopsList()
                .compose(this.<Set<Integer>>bindToLifecycle())
                .subscribe(new Action1<Set<Integer>>() {
                    @Override
                    public void call(final Set<Integer> stops) {
                        // The list is cleared and refilled rather than reassigned, so the list
                        // restored in onCreate stays the one that gets saved.
                        tempStops.clear();
                        tempStops.addAll(stops);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar navigation button is treated like back, so in delete mode it cancels the
        // mode instead of closing the screen.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean(DELETE_MODE, deleteMode);
        outState.putIntegerArrayList(CHECKED_STOPS, tempStops);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the presenter's own subscription when the activity is destroyed, separately from
        // the lifecycle-bound subscriptions made in onCreate.
        presenter.getSubscription().unsubscribe();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called: the press goes to the presenter, and the screen
        // finishes only when the menu-item stream emits false or a stop is picked.
        presenter.getMenuItemClickObserver().onNext(null);
    }

    @Override
    protected void initDagger() {
        DaggerActivityComponent.builder()
                .activityModule(new ActivityModule(this))
                .appComponent(MainApplication.getAppComponent(this.getApplication()))
                .build().inject(this);
    }
}
