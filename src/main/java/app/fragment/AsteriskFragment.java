/*
 * Shows the starred persons list with a two-item swipe menu and forwards item clicks and menu
 * clicks to an AsteriskCallback supplied from outside. setCallback also passes the list and the
 * empty-text view to the callback, so it needs createView to have run first. createView sends
 * message 2 to the activity's handler, and refreshData queries the starred users and toggles the
 * empty text.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.adapter.AsteriskListAdapter;
import app.base.BaseFragment;
import app.data.DatabaseHelper;
import app.helper.IntSettings;
import com.Galmelio.Yilaidan.Bean.Person;
import com.Galmelio.Yilaidan.R;
import com.Galmelio.Yilaidan.activity.MainActivity;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AsteriskFragment extends BaseFragment
        implements AdapterView.OnItemClickListener,
        SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener
{

    private View rootView;
    private SwipeMenuListView listView;
    private TextView emptyText;
    private AsteriskCallback callback;

    private SwipeMenuCreator menuCreator = this;

    public static AsteriskFragment newInstance()
    {
        return new AsteriskFragment();
    }


    /**
     * The list comes first and the empty text second. Both fields stay null until createView runs,
     * so calling setCallback before then passes null entries.
     */
    private void bindListViews()
    {
        List<View> views = new ArrayList<View>();
        views.add(listView);
        views.add(emptyText);
        callback.onViewsReady(views);
    }

    @Override
    public void create(SwipeMenu menu)
    {

        // Menu index 0 is dial and index 1 is add WeChat. Widths are screenWidth / 6 and screenWidth / 4,
        // using integer division.
        SwipeMenuItem callItem = new SwipeMenuItem(context);
        callItem.setBackground(new ColorDrawable(Color.parseColor("#43CD80")));
        callItem.setTitle("拨号");
        callItem.setTitleSize(18);
        callItem.setTitleColor(Color.WHITE);
        callItem.setWidth(IntSettings.screenWidth / 6);

        SwipeMenuItem addWechatItem = new SwipeMenuItem(context);
        addWechatItem.setBackground(new ColorDrawable(Color.parseColor("#44000000")));
        addWechatItem.setTitle("添加微信");
        addWechatItem.setTitleSize(18);
        addWechatItem.setTitleColor(Color.WHITE);
        addWechatItem.setWidth(IntSettings.screenWidth / 4);

        menu.addMenuItem(callItem);
        menu.addMenuItem(addWechatItem);
    }

    /**
     * The callback's return value tells the swipe list whether the click was handled; a callback
     * must be set before any click arrives.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
    {
        //执行回调
        return callback.onMenuItemSelected(position, menu, index);
    }

    @Override
    protected void refreshData()
    {
        super.refreshData();

        // A null result counts as empty for the empty text, but it is still passed to the adapter
        // as is.
        List<Person> personList = DatabaseHelper.queryPersons("AsteriskUser");
        AsteriskListAdapter listAdapter = new AsteriskListAdapter(context, personList);

        if (personList != null && personList.size() > 0)
            emptyText.setVisibility(View.GONE);
        else
            emptyText.setVisibility(View.VISIBLE);

        listView.setAdapter(listAdapter);
    }

    @Override
    protected View createView()
    {
        rootView = LayoutInflater.from(context).inflate(R.layout.frame_asterisk, null);
        listView = rootView.findViewById(R.id.asterisk_lv);
        emptyText = rootView.findViewById(R.id.asterisk_tx);
        ((MainActivity) getActivity()).handler.sendEmptyMessage(2);

        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(this);
        listView.setMenuCreator(menuCreator);
        return rootView;
    }

    public void setCallback(AsteriskCallback callback)
    {
        //保存回调并把列表视图交给它
        this.callback = callback;
        bindListViews();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id)
    {
        // The callback receives only the position.
        callback.onItemSelected(position);
    }

    /**
     * The host implements this to receive row selections, swipe menu clicks and the list views.
     */
    public interface AsteriskCallback
    {
        void onItemSelected(int position);

        boolean onMenuItemSelected(int position, SwipeMenu menu, int index);

        void onViewsReady(List<View> views);
    }
}
