/*
 * Shows the paged list of users who liked one feed post. onCreate reads the post key from the
 * arguments and starts an AsyncTask that fetches likes through ActivityFeedManager at a given
 * offset. Each returned page is appended to items by showItems, which builds the RecyclerView
 * adapter the first time a view needs one. LoadMoreScrollListener calls loadMore when the end of
 * the list comes into view, and loadMore requests the next page at an offset equal to the number
 * of items held. The task and adapter hold the fragment only weakly, and the fragment is retained
 * so items outlive a recreated view.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.deutschepostag36783.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to handle users who liked the post
 */
public class LikeDetailFragment extends BaseFragment {

    /**
     * Fetches one page of likes off the main thread and, if the fragment still exists, hands the
     * page to showItems on the main thread.
     */
    private static class LoadDetailsTask extends AsyncTask<String, Void, List<ContentRecord>> {

        private WeakReference<LikeDetailFragment> fragmentRef;
        /**
         * Offset sent to the server; loadDetails compares it with a new request to decide whether
         * the running task can stand.
         */
        private int offset;

        private LoadDetailsTask(LikeDetailFragment f, int offset) {
            this.fragmentRef = new WeakReference<>(f);
            this.offset = offset;
        }

        public int getOffset() {
            return offset;
        }

        @Override
        protected void onPostExecute(List<ContentRecord> data) {
            super.onPostExecute(data);
            if (fragmentRef.get() == null) return;
            fragmentRef.get().showItems(data);
        }

        @Override
        protected void onCancelled(List<ContentRecord> data) {
            // A cancelled task still passes whatever doInBackground returned to showItems, which
            // ignores a null list or a fragment without a view.
            super.onCancelled(data);
            if (fragmentRef.get() == null) return;
            fragmentRef.get().showItems(data);
        }

        @Override
        protected List<ContentRecord> doInBackground(String... params) {
            // The offset goes out as a decimal string, so 20 becomes "20"; params[0] is the post
            // key taken from extraData.
            return new ActivityFeedManager().fetchPostLikes(fragmentRef.get().getContext(), params[0], String.valueOf(offset));
        }
    }

    /**
     * Binds each liker record to a row; a click on a row opens that user's detail screen.
     */
    private static class ShareLikeAdapter extends RecyclerView.Adapter<ShareLikeViewHolder>
            implements View.OnClickListener {
        private WeakReference<LikeDetailFragment> fragmentRef;
        private int textColor;

        private ShareLikeAdapter(LikeDetailFragment f, int textColor) {
            this.fragmentRef = new WeakReference<>(f);
            this.textColor = textColor;
        }

        @Override
        public ShareLikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.layout_image_text, parent, false);
            return new ShareLikeViewHolder(v, textColor);
        }

        @Override
        public void onBindViewHolder(ShareLikeViewHolder vh, int position) {
            if (fragmentRef.get() == null) return;
            ContentRecord item = fragmentRef.get().items.get(position);
            String firstName = item.values.get("FirstName");
            String lastName = item.values.get("name");
            String profilePicture = item.values.get("imageurl");
            // With no profile picture URL the row shows the user's initials in place of the image.
            if (StringUtils.isBlank(profilePicture)) {
                vh.pictureView.setVisibility(View.GONE);
                vh.initialView.setVisibility(View.VISIBLE);
                vh.initialView.setText(StringUtils.initials(firstName, lastName));
            } else {
                vh.pictureView.setVisibility(View.VISIBLE);
                vh.initialView.setVisibility(View.GONE);
                if (fragmentRef.get() != null)
                    ImageUtil.showImageWithPlaceholder(vh.pictureView, profilePicture, R.drawable.icon_exhibitors);
            }

            // The name is "First Last" when both parts are present, so "Ann" and "Lee" give "Ann
            // Lee", and a lone first name keeps a trailing space. If both are blank, UserName is
            // used; if that is blank too, the name stays empty.
            StringBuilder fullName = new StringBuilder();
            if (!StringUtils.isBlank(firstName)) {
                fullName.append(firstName);
                fullName.append(" ");
            }
            if (!StringUtils.isBlank(lastName))
                fullName.append(lastName);
            if (StringUtils.isBlank(fullName.toString())) {
                String userName = item.getTextOrDefault("UserName", "");
                if (!StringUtils.isBlank(userName))
                    fullName.append(userName);
            }
            vh.nameView.setText(fullName);

            // The designation line is hidden when blank, so a row without one shows no empty line.
            String position_company = item.values.get("Designation");
            if (StringUtils.isBlank(position_company)) {
                vh.positionView.setVisibility(View.GONE);
            } else {
                vh.positionView.setVisibility(View.VISIBLE);
                vh.positionView.setText(position_company);
            }

            // The record is kept as the row's tag so onClick can get it back without looking up a
            // position.
            vh.itemView.setTag(item);
            vh.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            // Reports no rows until the first page has arrived.
            if (fragmentRef.get() == null || fragmentRef.get().items == null) return 0;
            return fragmentRef.get().items.size();
        }

        @Override
        public void onClick(View v) {
            if (fragmentRef.get() == null) return;

            Object data = null;
            if (v.getTag() instanceof ContentRecord) {
                data = v.getTag();
            }
            if (data != null && data instanceof ContentRecord) {
                ContentRecord record = (ContentRecord) data;
                fragmentRef.get().openAttendeeDetail(record);
            }
        }
    }

    /**
     * Holds a row's views and applies the theme text colour once, when the holder is created.
     */
    private static class ShareLikeViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView pictureView;
        private TextView initialView, nameView, positionView;

        public ShareLikeViewHolder(View itemView, int textColor) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.iv_profile_picture);
            initialView = itemView.findViewById(R.id.tv_initial);
            nameView = itemView.findViewById(R.id.tv_name);
            positionView = itemView.findViewById(R.id.tv_position);
            initialView.setTextColor(textColor);
            nameView.setTextColor(textColor);
            positionView.setTextColor(textColor);
        }
    }

    private RecyclerView recyclerView;
    private ShareLikeAdapter adapter;
    private String extraData;
    private LoadDetailsTask loadTask;
    private List<ContentRecord> items;

    /**
     * canLoadMore is set by a drag and cleared before each load-more request, so one drag asks for
     * at most one page; the three ints are written by LoadMoreScrollListener.
     */
    boolean canLoadMore;
    int totalItemCount, firstVisible, lastVisible;

    private int textColor;

    /**
     * Offset of the page most recently requested, starting at the first row.
     */
    private int pageOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_list, container, false);
        recyclerView = v.findViewById(R.id.rv_data);
        textColor = Localization.ThemeColors.getColor("textcolor");
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            extraData = getArguments().getString("KEY_EXTRA_DATA");
        }

        // Without a post key there is nothing to load, so the hosting activity is closed and no
        // fetch starts.
        if (StringUtils.isBlank(extraData)) {
            Log.i("TC : ActivityFeedFragment", "Like detail screen data not available");
            getActivity().finish();
            return;
        }
        // Retaining the instance keeps items and the running task when the activity is recreated,
        // so the list is not fetched again.
        setRetainInstance(true);
        loadDetails(true, pageOffset);
        AnalyticsTracker.INSTANCE.trackAction("likedby", "post", extraData);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Navigator2.trackScreen(this, Navigator2.buildParams(
                "103", "detail", extraData));
        // A recreated view has no adapter yet; showing an empty list rebuilds the adapter around
        // the retained items without adding any.
        if (items != null) showItems(new ArrayList<ContentRecord>());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any fetch still running when the fragment is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    final void loadMore() {
        if (items == null) return;
        // The next page starts after the rows already held, so 20 loaded rows request offset 20.
        pageOffset = items.size();
        loadDetails(false, pageOffset);
    }

    /**
     * Loads the details of a given activity feed item id.
     */
    private void loadDetails(boolean force, int offset) {

        if (loadTask != null) {

            // A forced load or a different offset replaces the running task; a request for the
            // offset already being fetched is dropped, so repeated scroll triggers do not fetch
            // the same page twice.
            if (force || offset != loadTask.getOffset()) {
                loadTask.cancel(true);
                loadTask = null;
            } else {
                return;
            }
        }
        loadTask = new LoadDetailsTask(this, offset);
        loadTask.execute(extraData);
    }

    private void showItems(List<ContentRecord> newItems) {
        // Returns early when the fetch gave null or the view is gone, leaving items unchanged.
        if (newItems == null || getView() == null) return;
        if (items == null)
            items = new ArrayList<>();
        // Pages are appended, never replaced, and any repeated records are added as they arrive.
        items.addAll(newItems);
        getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter, divider and scroll listener are attached on the first page and again for
        // each new list view. Later pages just refresh the list.
        if (adapter == null || recyclerView.getAdapter() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ShareLikeAdapter(this, textColor);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new LoadMoreScrollListener(this, layoutManager));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void openAttendeeDetail(ContentRecord record) {
        Intent intent = new Intent();
        // The liker's PostLikeUserId is passed as the "id" extra to the detail screen.
        intent.putExtra("id", record.values.get("PostLikeUserId"));
        Navigator.openActivity(getActivity(), intent, Navigator.noteDetailName, Localization.ThemeColors.getString("attendee_title_detail"));
    }
}
