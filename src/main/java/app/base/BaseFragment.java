/*
 * Gives fragments one lifecycle pattern. The host context is kept from attach, and the view comes
 * from the subclass's createView instead of the inflater. refreshData runs once the view exists,
 * and again each time the fragment is shown after being hidden.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    /** 宿主 Activity */
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The supplied inflater and container are not used, so createView must inflate its own
        // layout, for example through the saved context.
        return createView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) refreshData();
    }

    protected abstract View createView();

    /** 视图创建后及每次重新显示时刷新数据 */
    protected void refreshData() {
    }
}
