/*
 * Lists cloud notifications in a ListView that has an empty view. Each refresh fetches the
 * Notification objects, sorts them and swaps them into the shared notifications field, which the
 * inner adapter reads for its count, items and rows. A tap marks the notification read, redraws
 * the list, and opens its link in the in-app browser when it has one.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.base.BaseFragment;
import com.Galmelio.Yilaidan.Bean.Notification;
import com.Galmelio.Yilaidan.Bean.NotificationKt;
import com.Galmelio.Yilaidan.R;
import com.Galmelio.Yilaidan.activity.BrowserActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

/**
 * 通知：云端 Notification 列表，置顶的在前，新的在前；已读的灰色显示。
 */
public class NotifyFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Replaced wholesale by each successful query. The adapter reads this field directly, so
     * calling notifyDataSetChanged after a swap is enough to show the new list. It starts empty,
     * so the empty view shows until the first answer arrives.
     */
    private List<Notification> notifications = new ArrayList<>();
    private NotifyAdapter adapter;

    @Override
    protected View createView() {
        // Inflated with no parent, because BaseFragment returns the view directly.
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_notify, null);
        ListView listView = rootView.findViewById(R.id.notify_lv);
        listView.setEmptyView(rootView.findViewById(R.id.notify_empty));
        adapter = new NotifyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // An unfiltered query, run after the view is created and again each time the fragment is
        // shown. The answer arrives in a callback, and on error the previous list stays.
        new BmobQuery<Notification>().findObjects(new FindListener<Notification>() {
            @Override
            public void done(List<Notification> list, BmobException e) {
                if (e == null) {
                    // compareTo 把置顶和新的排在后面，所以倒序
                    Collections.sort(list, Collections.reverseOrder());
                    notifications = list;
                    // adapter is set in createView, which runs before refreshData.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter draws, so the tapped row and the notification
        // match.
        Notification notification = notifications.get(position);
        NotificationKt.setClick(notification, true);
        // Redrawing right away turns the tapped row gray. Its place in the list does not change
        // until the next refresh.
        adapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(notification.getLink())) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("url", notification.getLink());
            startActivity(intent);
        }
    }

    private class NotifyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Object getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notify, parent, false);
            }
            Notification n = notifications.get(position);
            TextView title = convertView.findViewById(R.id.notify_title);
            TextView msg = convertView.findViewById(R.id.notify_msg);
            ImageView image = convertView.findViewById(R.id.notify_image);
            // Pinned notifications get a prefix; for example, a title T shows as [置顶] T.
            title.setText(n.getTop() ? "[置顶] " + n.getTitle() : n.getTitle());
            msg.setText(n.getMsg());
            ((TextView) convertView.findViewById(R.id.notify_time)).setText(n.getTime().getDate());
            // 已读灰色，未读黑色
            boolean read = NotificationKt.isClick(n);
            title.setTextColor(read ? Color.GRAY : Color.BLACK);
            msg.setTextColor(read ? Color.GRAY : Color.DKGRAY);
            // Visibility is set in both branches because rows are recycled. A row that showed an
            // image must hide it when reused for a notification without one.
            if (TextUtils.isEmpty(n.getImage())) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                Glide.with(context).load(n.getImage()).into(image);
            }
            return convertView;
        }
    }
}
