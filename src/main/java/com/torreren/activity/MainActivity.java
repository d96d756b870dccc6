package com.torreren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import com.torreren.parse.User;
import com.torreren.util.SnackBarUtil;
import com.parse.ParseUser;

import java.util.List;

/**
 * Shows the items found for the current search. A null adapter on rv means no list is shown yet.
 * Every find callback uses this to choose between the full-screen empty or error state and an
 * inline message under an existing list.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        Item.FindItemsCallback,
        Item.FindItemsTopCallback,
        User.LogOutCallback,
        Runnable {

    // Intent requests
    private static final int REQUEST_NEW_ITEM = 0;
    private static final int REQUEST_PROFILE = 1;
    private static final int REQUEST_SEARCH = 2;
    private static final int REQUEST_ACCOUNT = 3;

    // default search radius
    private int radius = 1;

    // Values used for the FindItemsCallback methods.
    private String name;
    /**
     * name and place start null and the coordinates start at 0.0 until a search returns, so the
     * first query in onCreate uses those defaults.
     */
    private String place;
    private double latitude;
    private double longitude;
    /**
     * True while a bottom page is loading. The scroll listener starts no other load while it is
     * set.
     */
    private boolean loadingBottom;

    // Views
    private SwipeRefreshLayout srl;
    private RecyclerView rv;
    private ImageView iv;
    private FloatingActionButton fab;

    // MenuItems
    private MenuItem logoutMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        rv = (RecyclerView) findViewById(R.id.rv);
        iv = (ImageView) findViewById(R.id.iv);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Fab onClick
        fab.setOnClickListener(this);

        // SwipeRefreshLayout color scheme
        srl.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // "run()" from Runnable
        srl.post(this);

        // Find items, amount = 0.
        Item.findItems(name, latitude, longitude, radius, 0, this);
    }

    // Inflate the menu; this adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // MenuInflater
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Log out MenuItem
        logoutMenuItem = menu.findItem(R.id.mi_logout);
        // If there is no logged in user; hide the log out MenuItem.
        if (User.getCurrentUser() == null){
            logoutMenuItem.setVisible(false);
        }
        return true;
    }

    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item other than new item and profile reaches the log out branch.
        if (item.getItemId() == R.id.mi_new_item){
            if (ParseUser.getCurrentUser() != null) {
                // The user is logged in, start the NewItemActivity
                startActivityForResult(new Intent(this, NewItemActivity.class), REQUEST_NEW_ITEM);
            } else {
                // The user is not logged in, start the AccountActivity (LogInFragment)
                startActivityForResult(new Intent(this, AccountActivity.class), REQUEST_ACCOUNT);
            }
        } else if (item.getItemId() == R.id.mi_profile){
            if (ParseUser.getCurrentUser() != null) {
                // The user is logged in, start the ProfileActivity
                startActivityForResult(new Intent(this, ProfileActivity.class), REQUEST_PROFILE);
            } else {
                // The user is not logged in, start the AccountActivity (LogInFragment)
                startActivityForResult(new Intent(this, AccountActivity.class), REQUEST_ACCOUNT);
            }
        } else {
            // Log out
            // Make the log out MenuItem invisible and call the logOut() User method.
            // The activity implements the LogOutCallback interface.
            item.setVisible(false);
            User.logOut(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled search keeps the current list and query
        // values.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SEARCH) {
                // Get the "name", "place", "latitude", "longitude" and "radius" values from the Intent.
                // Values are set to be displayed in the FindItems method.
                loadingBottom = false;
                name = data.getStringExtra(SearchActivity.EXTRA_NAME);
                place = data.getStringExtra(SearchActivity.EXTRA_PLACE);
                latitude = data.getDoubleExtra(SearchActivity.EXTRA_LATITUDE, 0);
                longitude = data.getDoubleExtra(SearchActivity.EXTRA_LONGITUDE, 0);
                // Falls back to 0 when the extra is missing, unlike the initial radius of 1.
                radius = data.getIntExtra(SearchActivity.EXTRA_RADIUS, 0);

                // Check if the adapter is null.
                if (rv.getAdapter() == null) {
                    // If so, make sure that the Snack Bar is hidden and that the imageview is hidden and the swiperefresh view is displayed.
                    SnackBarUtil.hide();
                    iv.setVisibility(View.GONE);
                    srl.setVisibility(View.VISIBLE);
                } else {
                    // If not, set the adapter to null.
                    rv.setAdapter(null);
                }

                // "run()" from Runnable
                srl.post(this);

                // Find items, amount = 0. The activity implements the FindItemsCallback interface.
                Item.findItems(name, latitude, longitude, radius, 0, this);
            } else if (requestCode == REQUEST_NEW_ITEM) {
                // Item added
                SnackBarUtil.show(fab, R.string.snack_bar_item_add_success, null);
            } else {
                // Profile changed; or logged in from the AccountActivity.
                // Make the log out MenuItem visible.
                logoutMenuItem.setVisible(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refresh the items when the user refresh; Be sure to first set the adapter to null.
        rv.setAdapter(null);
        loadingBottom = false;
        // The null adapter makes the next success build a fresh list instead of appending. It also
        // sends failures to the full-screen state.
        Item.findItems(name, latitude, longitude, radius, 0, this);
    }

    @Override
    public void onClick(View v) {
        // Error snack bars pass this activity as their action listener, so any click not on fab is
        // treated as a retry.
        if (v.getId() == fab.getId()) {
            // Starts the search activity and puts the current search values into the Intent.
            Intent i = new Intent(this, SearchActivity.class);
            i.putExtra(SearchActivity.EXTRA_NAME, name);
            i.putExtra(SearchActivity.EXTRA_PLACE, place);
            i.putExtra(SearchActivity.EXTRA_LATITUDE, latitude);
            i.putExtra(SearchActivity.EXTRA_LONGITUDE, longitude);
            i.putExtra(SearchActivity.EXTRA_RADIUS, radius);
            startActivityForResult(i, REQUEST_SEARCH);
        } else {
            // Retry the find items method.
            SnackBarUtil.hide();
            iv.setVisibility(View.GONE);
            srl.setVisibility(View.VISIBLE);
            srl.post(this);

            // Call the method again; amount is 0.
            Item.findItems(name, latitude, longitude, radius, 0, this);
        }
    }

    @Override
    public void onFindItemsSuccess(List<Item> list) {
        if (rv.getAdapter() == null) {
            srl.setRefreshing(false);
            // Pull-to-refresh is only attached after a first successful load, so it does nothing
            // on the empty or error screen.
            srl.setOnRefreshListener(this);

            // RecyclerView
            rv.setVisibility(View.VISIBLE);
            rv.setLayoutManager(new LinearLayoutManager(this));
            // ItemsRecyclerAdapter
            rv.setAdapter(new ItemsRecyclerAdapter(list));
            rv.setHasFixedSize(true);
            rv.setDrawingCacheEnabled(true);
            rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // Every loaded item view is kept cached, so the cache grows with the list. With 20
            // items loaded, the cache size is 20.
            rv.setItemViewCacheSize(list.size());
            // add Scroll Listener
            rv.addOnScrollListener(new MainScrollListener());

        } else {
            // Without an adapter this was the first page. Otherwise it is a bottom page, appended
            // after hiding the progress row.
            loadingBottom = false;
            ItemsRecyclerAdapter adapter = (ItemsRecyclerAdapter) rv.getAdapter();
            adapter.hideProgress();
            adapter.addEventsBottom(list);
            // Update the cache size
            rv.setItemViewCacheSize(adapter.getItems().size());
        }
    }

    @Override
    public void onFindItemsNoResults() {
        if (rv.getAdapter() == null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ic_no_meals);
            srl.setRefreshing(false);
            srl.setVisibility(View.GONE);
            // Passing this makes the snack bar action call onClick, which retries the search.
            SnackBarUtil.show(fab, R.string.snack_bar_no_items, this);
        } else {
            ((ItemsRecyclerAdapter) rv.getAdapter()).hideProgress();
            SnackBarUtil.show(fab, R.string.snack_bar_no_items_bottom, null);
        }
    }

    @Override
    public void onFindItemsConnectionError() {
        if (rv.getAdapter() == null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ic_connection);
            srl.setRefreshing(false);
            srl.setVisibility(View.GONE);
            SnackBarUtil.show(fab, R.string.snack_bar_connection_error, this);
        } else {
            loadingBottom = false;
            ((ItemsRecyclerAdapter) rv.getAdapter()).hideProgress();
            SnackBarUtil.show(fab, R.string.snack_bar_connection_error, null);
        }
    }

    @Override
    public void onFindItemsUnknownError() {
        if (rv.getAdapter() == null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ic_unknown);
            srl.setRefreshing(false);
            srl.setVisibility(View.GONE);
            SnackBarUtil.show(fab, R.string.snack_bar_unknown_error, this);
        } else {
            loadingBottom = false;
            ((ItemsRecyclerAdapter) rv.getAdapter()).hideProgress();
            SnackBarUtil.show(fab, R.string.snack_bar_unknown_error, null);
        }
    }

    @Override
    public void onFindItemsTopSuccess(List<Item> list) {
        // Assumes a list is already shown. New items go on top and the list scrolls to them.
        ItemsRecyclerAdapter adapter = (ItemsRecyclerAdapter) rv.getAdapter();
        adapter.addEventsTop(list);
        // Update the cache size
        rv.setItemViewCacheSize(adapter.getItems().size());

        srl.setRefreshing(false);

        // Scroll to position 0
        rv.scrollToPosition(0);
    }

    @Override
    public void onFindItemsTopNoResults() {
        srl.setRefreshing(false);
        SnackBarUtil.show(fab, R.string.snack_bar_no_items_top, null);
    }

    @Override
    public void onFindItemsTopConnectionError() {
        srl.setRefreshing(false);
        SnackBarUtil.show(fab, R.string.snack_bar_connection_error, null);
    }

    @Override
    public void onFindItemsTopUnknownError() {
        srl.setRefreshing(false);
        SnackBarUtil.show(fab, R.string.snack_bar_unknown_error, null);
    }

    @Override
    public void onLogOutSuccess() {
    }

    @Override
    public void onLogOutConnectionProblem() {
    }

    @Override
    public void onLogOutUnknownProblem() {
    }

    @Override
    public void run() {
        // Posted to srl instead of being called directly, so the spinner starts once the view is
        // attached and laid out.
        srl.setRefreshing(true);
    }

    private class MainScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            // dy > 0 ignores upward scrolls. With 20 items, a load starts when position 19 becomes
            // visible while scrolling down.
            boolean loadMore = dy > 0 && !loadingBottom && (totalItemCount <= lastVisibleItem + 1);

            if (loadMore) {
                // Set before the request so further scroll events do not start another load. The
                // success and error callbacks clear it.
                loadingBottom = true;

                // The amount passed is the number of items already loaded, while every fresh load
                // passes 0.
                ItemsRecyclerAdapter adapter = (ItemsRecyclerAdapter) rv.getAdapter();
                // Amount is the size of the items list.
                Item.findItems(name, latitude, longitude, radius, adapter.getItems().size(), MainActivity.this);

                // The progress row appears under the list until a callback calls hideProgress().
                adapter.showProgress();
            }

        }

    }

}
