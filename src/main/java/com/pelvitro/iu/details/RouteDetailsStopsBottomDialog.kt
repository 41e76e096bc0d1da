/*
 * Shows a route's stops in a bottom sheet dialog whose list, progress bar, height, favourite
 * toasts and alert screens are all driven by observables from a presenter that a Dagger
 * subcomponent supplies. The subcomponent is built lazily from the hosting activity with the
 * fragment's view, so it must not be touched before that view exists; onViewCreated is where it is
 * first needed. All presenter streams are gathered into one SerialSubscription there, and
 * onDestroyView swaps in an empty one to unsubscribe them together. Dismissal and state saving are
 * passed to the presenter by pushing Unit into its clearStateObserver and saveStateObserver.
 */
package com.pelvitro.iu.details

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.appunite.rx.android.adapter.UniversalAdapter
import com.pelvitro.iu.R
import com.pelvitro.iu.alert.AlertChooseActivityNew
import com.pelvitro.iu.dagger.FragmentScope
import com.pelvitro.iu.helpers.tint
import com.pelvitro.iu.helpers.SnackbarHelper
import com.pelvitro.iu.map.StopInfoEmptyItemViewHolder
import com.pelvitro.iu.map.StopInfoHeaderItemViewHolder
import com.pelvitro.iu.map.StopInfoItemViewHolder
import com.pelvitro.iu.map.StopInfoOppositeItemItemViewHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jakewharton.rxbinding.view.RxView
import dagger.BindsInstance
import dagger.Provides
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

class RouteDetailsStopsBottomDialog : BottomSheetDialogFragment() {

    /**
     * Owns the grouped subscription for every presenter stream; setting a new value unsubscribes
     * the previous one.
     */
    private val subscription = SerialSubscription()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.route_details_bottom_sheet_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(requireView().findViewById<RecyclerView>(R.id.route_details_bottom_sheet_recycler_view)) {
            val linearLayoutManager = LinearLayoutManager(context)
            // Recycles the rows when the RecyclerView is detached from the window, so the holders'
            // onViewRecycled cleanup runs.
            linearLayoutManager.setRecycleChildrenOnDetach(true)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            layoutManager = linearLayoutManager
            // The first access to subcomponent happens here, which builds it while the view is
            // available.
            adapter = subcomponent.adapter
            // The list's size does not follow the adapter's content; its height is set only by the
            // bottomSheetHeight subscriber below.
            setHasFixedSize(true)
        }
        // The progress bar takes the route's colour from the presenter.
        requireView().findViewById<ProgressBar>(R.id.route_details_bottom_sheet_progress).tint(subcomponent.presenter.routeColor)

        // Each emitted height is truncated with toInt() and applied to both the sheet root and the
        // list, so 600.7 gives a 600 pixel sheet and list.
        val bottomSheetHeight = subcomponent.presenter.bottomSheetHeightObservable
        // Subscriptions.from joins the presenter's own subscription, from invoking its
        // subscription function, with every stream subscription, so one set call owns them all.
        subscription.set(
                Subscriptions.from(subcomponent.presenter.subscription.invoke(),
                        bottomSheetHeight.subscribe {
                            // Assigning new layout params makes the root full width and exactly
                            // the emitted height.
                            requireView().findViewById<CoordinatorLayout>(R.id.route_details_bottom_sheet_fragment).layoutParams = FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, it.toInt()
                            )
                            requireView().findViewById<RecyclerView>(R.id.route_details_bottom_sheet_recycler_view).layoutParams.height = it.toInt()
                            // Changing only the height field of the existing params does not
                            // trigger a layout pass, so one is requested here.
                            requireView().findViewById<RecyclerView>(R.id.route_details_bottom_sheet_recycler_view).requestLayout()
                        },
                        subcomponent.presenter.progressVisibilityObservable
                                .subscribe(RxView.visibility(requireView().findViewById<ProgressBar>(R.id.route_details_bottom_sheet_progress))),
                        subcomponent.presenter.stopInfoObservable.subscribe(subcomponent.adapter),
                        subcomponent.presenter.stopInfoErrorObservable.subscribe {
                            // Every error emission shows the same general network message,
                            // whatever the error holds.
                            SnackbarHelper.showErrorSnackBar(view, getString(R.string.error_network_general))
                        },
                        subcomponent.presenter.likeClickObservable.subscribe { (isAdded, stopName) ->
                            val message = if (isAdded)
                                // The emitted pair says whether the stop was added to or removed
                                // from favourites, and this picks the matching message with the
                                // stop name.
                                getString(R.string.stop_info_stop_added_to_favorites_text, stopName)
                            else
                                getString(R.string.stop_info_stop_removed_from_favorites_text, stopName)

                            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT)
                                    .show()
                        },
                        subcomponent.presenter.stopAlertClickObservable.subscribe {
                            // Opens the alert chooser for the emitted value.
                            startActivity(AlertChooseActivityNew.newIntent(requireContext(), it, 1))
                        }
                )
        )
    }

    override fun onStart() {
        super.onStart()
        // BottomSheetBehavior.from needs the sheet's container, so expanding is skipped while the
        // view is not attached; expanding makes the sheet open fully rather than at its peek
        // height.
        if (view?.parent != null) {
            val parent = view!!.parent
            val bottomSheetBehavior = BottomSheetBehavior.from(parent as View)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Tells the presenter the sheet was dismissed before the base class finishes dismissal.
        subcomponent.presenter.clearStateObserver.onNext(Unit)
        super.onDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Lets the presenter store its state before the base class saves the fragment's.
        subcomponent.presenter.saveStateObserver.onNext(Unit)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Unsubscribes every stream from onViewCreated before the view goes away, so no subscriber
        // touches a destroyed view.
        subscription.set(Subscriptions.empty())
        super.onDestroyView()
    }

    /**
     * The adapter is provided under FragmentScope, so each built subcomponent keeps a single
     * adapter instance.
     */
    @FragmentScope
    @dagger.Subcomponent(modules = [Subcomponent.Module::class])
    interface Subcomponent {

        val presenter: RouteDetailsStopsBottomDialogPresenter

        val adapter: UniversalAdapter

        @dagger.Module
        class Module {

            @Provides
            @FragmentScope
            fun adapter(
                    stopInfoViewManager: StopInfoItemViewHolder,
                    stopInfoShowStopInfoOppositeViewManager: StopInfoOppositeItemItemViewHolder,
                    stopInfoEmptyViewManager: StopInfoEmptyItemViewHolder,
                    stopInfoStopInfoHeaderViewManager: StopInfoHeaderItemViewHolder
            ): UniversalAdapter {
                return UniversalAdapter(listOf(
                        stopInfoViewManager,
                        stopInfoShowStopInfoOppositeViewManager,
                        stopInfoEmptyViewManager,
                        stopInfoStopInfoHeaderViewManager
                ))
            }
        }

        /**
         * Binds the fragment and its root view into the graph; Provider declares a source of such
         * builders.
         */
        @dagger.Subcomponent.Builder
        interface Builder {
            @BindsInstance
            fun fragment(fragment: Fragment): Builder

            @BindsInstance
            fun view(view: View): Builder

            fun build(): Subcomponent

            interface Provider {
                fun builder(): Builder
            }
        }

    }

    /**
     * Built once, on first access, from the hosting activity; a host other than
     * RouteDetailsActivityNew makes the cast throw, and access before the view exists fails at
     * view!!.
     */
    private val subcomponent: Subcomponent by lazy {
        (activity as RouteDetailsActivityNew).builder()
                .fragment(this)
                .view(view!!)
                .build()
    }

    companion object {

        /**
         * Takes no arguments because all data reaches the dialog through the activity's
         * subcomponent.
         */
        fun newInstance(): RouteDetailsStopsBottomDialog = RouteDetailsStopsBottomDialog()
    }

}
