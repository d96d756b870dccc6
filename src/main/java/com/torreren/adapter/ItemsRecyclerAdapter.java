/*
 * Shows a list of items in a RecyclerView, with an optional loading row at the end. The adapter
 * holds one list, and that list is both what is drawn and what the caller changes through the add,
 * progress and delete paths. A null entry in the list stands for the loading spinner:
 * getItemViewType maps null to the progress layout and anything else to a full item card.
 * ItemViewHolder fills each card from its Item, loads the image in the background and handles the
 * map, phone, share and delete buttons.
 */
package com.torreren.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torreren.R;
import com.torreren.parse.Item;
import com.torreren.parse.User;
import com.torreren.util.IntentUtil;
import com.parse.GetDataCallback;
import com.parse.ParseException;

import java.util.Collections;
import java.util.List;

public class ItemsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These two constants are the only view types used; onCreateViewHolder treats any value other
     * than VIEW_TYPE_ITEM as the progress row.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_PROGRESS = 1;
    /**
     * The list is used as passed in, not copied, and every change below is made to it in place. It
     * must be modifiable, because showProgress, the add methods and delete all change it.
     */
    private List<Item> items;

    public ItemsRecyclerAdapter(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Appends a null placeholder, which getItemViewType turns into a spinner row. It should be
     * paired with hideProgress.
     */
    public void showProgress() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes the last entry without checking it, so it assumes showProgress added that null as
     * the last entry. After the remove, size() equals the removed index; for example, with 10
     * items plus the spinner, index 10 is removed and 10 is notified.
     */
    public void hideProgress() {
        items.remove(items.size() - 1);
        notifyItemRemoved(items.size());
    }

    /**
     * Reverses the caller's list in place before inserting it at the top. For example, [A, B, C]
     * goes in as C, B, A ahead of the existing rows. The parameter hides the field, so the field
     * is reached through this.items.
     */
    public void addEventsTop(List<Item> items) {
        Collections.reverse(items);
        this.items.addAll(0, items);
        notifyItemRangeInserted(0, items.size());
    }

    /**
     * The first new index is the new size minus the added count. For example, 5 existing items
     * plus 3 new ones gives size 8, so rows 5 to 7 are notified as inserted.
     */
    public void addEventsBottom(List<Item> items) {
        this.items.addAll(items);
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_ITEM) {
            viewHolder = new ItemViewHolder(inflater.inflate(
                    R.layout.view_holder_item, parent, false));
        } else {
            viewHolder = new ProgressViewHolder(inflater.inflate(
                    R.layout.view_holder_progress, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows have nothing to bind, so only item holders are filled.
        if(holder instanceof ItemViewHolder)
            ((ItemViewHolder)holder).bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ?  VIEW_TYPE_PROGRESS : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        ProgressViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The same holder is rebound to different items as rows scroll. For that reason every view's
     * visibility is set explicitly on each bind rather than left from an earlier item.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageButton ibMap, ibPhone, ibShare, ibDelete;
        private Item item;
        private int position;
        private TextView tvAccount, tvName, tvDescription, tvPrice, tvDate, tvPlace;
        private AppCompatImageView ivImage;
        private ProgressBar pbImage;
        private FrameLayout flCover;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvAccount = (TextView) itemView.findViewById(R.id.tv_account);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDescription = (TextView) itemView.findViewById(R.id.tv_description);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvPlace = (TextView) itemView.findViewById(R.id.tv_place);
            ibMap = (ImageButton) itemView.findViewById(R.id.ib_map);
            ibPhone = (ImageButton) itemView.findViewById(R.id.ib_phone);
            ibShare = (ImageButton) itemView.findViewById(R.id.ib_share);
            ibDelete = (ImageButton) itemView.findViewById(R.id.ib_delete);
            flCover = (FrameLayout) itemView.findViewById(R.id.fl_cover);
            ivImage = (AppCompatImageView) itemView.findViewById(R.id.iv_image);
            pbImage = (ProgressBar) itemView.findViewById(R.id.pb_image);
        }

        void bind(int pos) {
            // The position at bind time. A delete click reads the current one, since deleting an
            // earlier row moves this one up.
            item = items.get(pos);
            position = pos;
            tvAccount.setText(item.getUser().getUsername());
            tvName.setText(item.getName());
            tvPlace.setText(item.getPlace());
            // Shows the price and the currency joined by a single space.
            tvPrice.setText(item.getPrice() + " " + item.getCurrency());
            // Formats the item's start and end times as one range string that includes the
            // weekday, the date and the time.
            tvDate.setText(DateUtils.formatDateRange(tvDate.getContext(), item.getStart().getTime(),
                    item.getEnd().getTime(), DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE));
            if (item.hasDescription()) {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(item.getDescription());
            } else {
                tvDescription.setVisibility(View.GONE);
            }
            if (item.hasPhone()) {
                ibPhone.setVisibility(View.VISIBLE);
                ibPhone.setOnClickListener(this);
            } else {
                ibPhone.setVisibility(View.GONE);
            }
            // The delete button appears only when someone is logged in and owns the item. The null
            // check covers the case where no one is logged in.
            if(User.getCurrentUser() != null && User.getCurrentUser().hasSameId(item.getUser())) {
                ibDelete.setVisibility(View.VISIBLE);
                ibDelete.setOnClickListener(this);
            } else {
                ibDelete.setVisibility(View.GONE);
            }
            // While the image loads, the cover frame is shown with the spinner and the image view
            // is hidden. The callback then swaps these when data arrives.
            if (item.hasImage()) {
                flCover.setVisibility(View.VISIBLE);
                pbImage.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.GONE);
                // The final local copy is what the callback compares with the field, which a later
                // bind reassigns.
                final Item bound = item;
                item.getImage().getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        // A download that ends after the row was bound to another item is dropped.
                        if (bound != item) {
                            return;
                        }
                        pbImage.setVisibility(View.GONE);
                        // data is null when the download failed
                        if (data == null) {
                            return;
                        }
                        ivImage.setVisibility(View.VISIBLE);
                        ivImage.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                    }
                });
            } else {
                flCover.setVisibility(View.GONE);
            }
            // Map and share are always available, so their listeners are set without a condition.
            ibMap.setOnClickListener(this);
            ibShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ibMap.getId()) {
                IntentUtil.map(v.getContext(), item.getPlace(),
                        item.getLocation().getLatitude(),
                        item.getLocation().getLongitude());
            } else if (v.getId() == ibPhone.getId()) {
                IntentUtil.call(v.getContext(), item.getPhone());
            } else if (v.getId() == ibShare.getId()) {
                IntentUtil.share(v.getContext(), item);
            } else {
                // Any click that is not map, phone or share is treated as delete. Only the owner's
                // card has a listener on the delete button. The item is queued for deletion on the
                // server and removed from the list at once.
                item.deleteEventually();
                position = getAdapterPosition();
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }
}
