/*
 * Looks up the six views the favourites activity uses, from its window's decor view or from a
 * given root, and assigns them to the activity's fields. The lookup fails if any view is missing
 * or has the wrong type. unbind clears those fields and can run only once.
 */
package com.pelvitro.iu.favorites;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitro.iu.summitstage.R;

public class FavouritesStopsActivity_ViewBinding implements Unbinder {
    private FavouritesStopsActivity target;

    /**
     * Uses the window's decor view as the root, so the content view must already be set when this
     * constructor is called.
     */
    public FavouritesStopsActivity_ViewBinding(FavouritesStopsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public FavouritesStopsActivity_ViewBinding(FavouritesStopsActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.system_toolbar, "field 'toolbar'", Toolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.favourites_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.removeIcon = Utils.findRequiredView(source, R.id.favourites_remove_icon, "field 'removeIcon'");
        target.titleText = Utils.findRequiredViewAsType(source, R.id.favourites_title, "field 'titleText'", TextView.class);
        target.deleteButton = Utils.findRequiredView(source, R.id.favourites_delete_button, "field 'deleteButton'");
        target.emptyView = Utils.findRequiredView(source, R.id.favourites_empty_view, "field 'emptyView'");
    }

    @Override
    public void unbind() {
        FavouritesStopsActivity target = this.target;
        // A second unbind throws, because target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.recyclerView = null;
        target.removeIcon = null;
        target.titleText = null;
        target.deleteButton = null;
        target.emptyView = null;
    }
}
