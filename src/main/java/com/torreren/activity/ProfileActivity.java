/*
 * Shows the user's own items in a list that loads its first page on open, appends further pages as
 * the user scrolls to the bottom, and puts newer items on top on pull-to-refresh.
 * Item.findItemsByUser takes an offset (0 at first, later the adapter's current size) and answers
 * through the FindItemsCallback methods, while Item.findItemsByUserTop takes the newest shown
 * creation date and answers through the FindItemsTopCallback methods. Whether the adapter is still
 * null decides if a callback belongs to the first load or to a bottom page. The loadingBottom
 * flag, shared by the scroll listener and the callbacks, stops a second bottom request while it is
 * set.
 */
package com.torreren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.torreren.R;
import com.torreren.adapter.ItemsRecyclerAdapter;
import com.torreren.parse.Item;
import com.torreren.util.SnackBarUtil;

import java.util.List;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, Item.FindItemsCallback, Item.FindItemsTopCallback, Runnable {

    /**
     * Request code passed when the profile editor is opened from the menu.
     */
    private static final int REQUEST_EDIT_PROFILE = 0;

    private SwipeRefreshLayout srl;
    private RecyclerView rv;

    private ImageView iv;
    /**
     * Set when a bottom page is requested, and cleared by onFindItemsSuccess and the two error
     * callbacks; while it is true, further scrolling starts no other request.
     */
    private boolean loadingBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        rv = (RecyclerView) findViewById(R.id.rv);
        iv = (ImageView) findViewById(R.id.iv);

        srl.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Queues run() on the layout so the spinner is turned on from the message queue; the
        // refresh listener itself is only attached after the first successful load.
        srl.post(this);
        // Consultar los items
        Item.findItemsByUser(0, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu entry leads here, since the item id is not checked.
        startActivityForResult(new Intent(this, EditProfileActivity.class), REQUEST_EDIT_PROFILE);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        ItemsRecyclerAdapter adapter = (ItemsRecyclerAdapter) rv.getAdapter();
        // Uses the createdAt of the item at position 0 as the cut-off for newer items; the adapter
        // exists here because the refresh listener is only registered in the first-load branch of
        // onFindItemsSuccess.
        Item.findItemsByUserTop(adapter.getItems().get(0).getCreatedAt(), this);
    }

    /**
     * Serves as the retry action of the snack bars shown when the first load finds nothing or
     * fails: it brings back the list container and spinner and asks again from offset 0.
     */
    @Override
    public void onClick(View view) {
        SnackBarUtil.hide();
        iv.setVisibility(View.GONE);
        srl.setVisibility(View.VISIBLE);
        srl.post(this);
        Item.findItemsByUser(0, this);
    }

    @Override
    public void onFindItemsSuccess(List<Item> list) {
        // A null adapter means this is the first page, so the layout manager, adapter and scroll
        // listener are set up once here; later pages take the else branch, which hides the
        // progress row and appends the list.
        if (rv.getAdapter() == null) {
            srl.setRefreshing(false);
            srl.setOnRefreshListener(this);
            rv.setVisibility(View.VISIBLE);
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.setAdapter(new ItemsRecyclerAdapter(list));
            rv.setHasFixedSize(true);
            rv.setDrawingCacheEnabled(true);
            rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // The view cache is sized to the item count so every row stays cached, and it is grown
            // again whenever items are added.
            rv.setItemViewCacheSize(list.size());
            rv.addOnScrollListener(new MainScrollListener());
        } else {
            loadingBottom = false;
            ItemsRecyclerAdapter adapter = (ItemsRecyclerAdapter) rv.getAdapter();
            adapter.hideProgress();
            adapter.addEventsBottom(list);
            rv.setItemViewCacheSize(adapter.getItems().size());
        }
    }

    @Override
    public void onFindItemsNoResults() {
        // On the first load the list is swapped for an empty-state image and a snack bar with a
        // retry action; for a bottom page only the progress row is removed and a message shown.
        if (rv.getAdapter() == null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ic_no_meals);
            srl.setRefreshing(false);
            srl.setVisibility(View.GONE);
            SnackBarUtil.show(srl, R.string.snack_bar_no_items, this);
        } else {
            ItemsRecyclerAdapter adapter = (ItemsRecyclerAdapter) rv.getAdapter();
            adapter.hideProgress();
            SnackBarUtil.show(srl, R.string.snack_bar_no_items_bottom, null);
        }
    }

    @Override
    public void onFindItemsConnectionError() {
        if (rv.getAdapter() == null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ic_connection);
            srl.setRefreshing(false);
            srl.setVisibility(View.GONE);
            SnackBarUtil.show(srl, R.string.snack_bar_connection_error, this);
        } else {
            loadingBottom = false;
            ItemsRecyclerAdapter adapter = (ItemsRecyclerAdapter) rv.getAdapter();
            adapter.hideProgress();
            SnackBarUtil.show(srl, R.string.snack_bar_connection_error, null);
        }
    }

    @Override
    public void onFindItemsUnknownError() {
        if (rv.getAdapter() == null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ic_unknown);
            srl.setRefreshing(false);
            srl.setVisibility(View.GONE);
            SnackBarUtil.show(srl, R.string.snack_bar_unknown_error, this);
        } else {
            loadingBottom = false;
            ItemsRecyclerAdapter adapter = (ItemsRecyclerAdapter) rv.getAdapter();
            adapter.hideProgress();
            SnackBarUtil.show(srl, R.string.snack_bar_unknown_error, null);
        }
    }

    @Override
    public void onFindItemsTopSuccess(List<Item> list) {
        ItemsRecyclerAdapter adapter = (ItemsRecyclerAdapter) rv.getAdapter();
        // New items go at the top and the list scrolls back to position 0 so they are in view.
        adapter.addEventsTop(list);
        rv.setItemViewCacheSize(adapter.getItems().size());
        srl.setRefreshing(false);
        rv.scrollToPosition(0);
    }

    @Override
    public void onFindItemsTopNoResults() {
        srl.setRefreshing(false);
        SnackBarUtil.show(srl, R.string.snack_bar_no_items_top, null);
    }

    @Override
    public void onFindItemsTopConnectionError() {
        srl.setRefreshing(false);
        SnackBarUtil.show(srl, R.string.snack_bar_connection_error, null);
    }

    @Override
    public void onFindItemsTopUnknownError() {
        srl.setRefreshing(false);
        SnackBarUtil.show(srl, R.string.snack_bar_unknown_error, null);
    }

    @Override
    public void run() {
        // Posted from onCreate and onClick to show the refresh spinner.
        srl.setRefreshing(true);
    }

    private class MainScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The load fires once the last row is visible, e.g. 20 items with last visible position
            // 19 gives 20 <= 20.
            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();
            // dy > 0 limits this to downward scrolls, and the loadingBottom check keeps a second
            // request from starting until a callback clears it.
            if (dy > 0 && !loadingBottom && totalItemCount <= (lastItem + 1)) {
                loadingBottom = true;
                ItemsRecyclerAdapter adapter = (ItemsRecyclerAdapter) rv.getAdapter();
                // The current item count is the offset, so with 20 items shown the request asks
                // for results after the first 20.
                Item.findItemsByUser(adapter.getItems().size(), ProfileActivity.this);
                adapter.showProgress();
            }
        }

    }


}
