/*
 * Shows the list of unfinished numbers with tab buttons, a call button and a two-item swipe menu,
 * and passes every click and several views to the hosting MainActivity. onCreate captures the
 * activity, and createView then inflates the layout, wires listeners and hands the views to the
 * activity, so onCreate must run first. refreshData reads two tables to show their counts on the
 * tabs and fills the list with the unfinished numbers only.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import app.adapter.NumberListAdapter;
import app.base.BaseFragment;
import app.data.DatabaseHelper;
import app.helper.IntSettings;
import com.Galmelio.Yilaidan.R;
import com.Galmelio.Yilaidan.activity.MainActivity;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.List;

@SuppressLint("ValidFragment")
public class AddressFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener
{

    private View rootView;
    private SwipeMenuListView listView;
    private Button editButton;
    private Button unfinishButton;
    private Button finishButton;
    private Button callButton;
    private TextView emptyText;

    private MainActivity mainActivity;
    /**
     * The fragment itself builds the swipe menu.
     */
    private SwipeMenuCreator menuCreator = this;


    public static AddressFragment newInstance()
    {
        return new AddressFragment();
    }

    /**
     * Needs mainActivity from onCreate and the views found in createView, so it can only run at
     * the end of createView.
     */
    private void bindViews()
    {
        //把控件交给 MainActivity
        mainActivity.editButton = editButton;

        mainActivity.unfinishedButton = unfinishButton;

        mainActivity.finishedButton = finishButton;

        mainActivity.numberList = listView;

        mainActivity.numberEmptyView = emptyText;
    }

    @Override
    public void create(SwipeMenu menu)
    {
        SwipeMenuItem callItem = new SwipeMenuItem(context);
        callItem.setBackground(new ColorDrawable(Color.parseColor("#CDC9C9")));
        callItem.setTitle("添加星标");
        callItem.setTitleSize(18);
        callItem.setTitleColor(Color.WHITE);
        // Widths use integer division; a 1080-pixel screen gives 270 for this item and 180 for
        // delete. Index 0 is the star item and index 1 is delete, and that index reaches
        // onSwipeMenuItem.
        callItem.setWidth(IntSettings.screenWidth / 4);

        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        deleteItem.setBackground(new ColorDrawable(Color.RED));
        deleteItem.setTitle("删除");
        deleteItem.setTitleSize(18);
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setWidth(IntSettings.screenWidth / 6);

        menu.addMenuItem(callItem);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
    {
        return mainActivity.onSwipeMenuItem(position, menu, index);
    }

    @Override
    protected void refreshData()
    {
        super.refreshData();

        // The unfinished tab is highlighted on every refresh, whichever tab was shown before.
        mainActivity.highlightTab(unfinishButton);
        editButton.setTextColor(Color.WHITE);

        // Both tables are read for the counts, but only the unfinished numbers fill the list. For
        // example, 3 and 5 entries give the tab texts "未完成(3)" and "已完成(5)".
        List<String> numbers = DatabaseHelper.queryNumbers("temAddressUnFinish");
        List<String> numbersFinished = DatabaseHelper.queryNumbers("temAddressFinish");

        unfinishButton.setText("未完成(" + numbers.size() + ")");
        finishButton.setText("已完成(" + numbersFinished.size() + ")");

        if (numbers.size() > 0)
            emptyText.setVisibility(View.GONE);
        else
            emptyText.setVisibility(View.VISIBLE);

        // A new adapter is built on each refresh rather than updating the old one.
        NumberListAdapter adapter = new NumberListAdapter(context, numbers);
        listView.setAdapter(adapter);
    }

    @Override
    protected View createView()
    {
        //加载视图
        rootView = LayoutInflater.from(context).inflate(R.layout.frame_address, null);
        //取出视图对象
        listView = rootView.findViewById(R.id.address_lv);
        editButton = rootView.findViewById(R.id.address_top_edit);
        unfinishButton = rootView.findViewById(R.id.address_top_unfinish);
        finishButton = rootView.findViewById(R.id.address_top_finish);
        callButton = rootView.findViewById(R.id.address_down_call);
        emptyText = rootView.findViewById(R.id.address_tx_isHavaContext);


        //分别设置监听

        editButton.setOnClickListener(this);
        unfinishButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        //设置侧滑菜单的点击回调和菜单创建对象

        listView.setOnMenuItemClickListener(this);
        listView.setMenuCreator(menuCreator);

        // Runs after every view has been found, so the activity never receives null views from
        // here.
        bindViews();

        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        // Every click is passed to the activity first, and the call button also starts
        // BtStartCallBack.
        mainActivity.address_bt_onclick(v);

        if (v.getId() == R.id.address_down_call)
        {
            mainActivity.BtStartCallBack(v);
        }
    }


    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // requireActivity throws if the fragment is not attached, and the cast requires the host
        // to be MainActivity.
        mainActivity = (MainActivity) requireActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)

    {
        // Only the position is forwarded; the row id is ignored.
        mainActivity.onNumberClick(position);
    }
}
