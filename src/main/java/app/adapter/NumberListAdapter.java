package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Galmelio.Yilaidan.R;

import java.util.List;

// 号码列表，每行一个号码
public class NumberListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> numbers;

    public NumberListAdapter(Context context, List<String> numbers) {
        this.context = context;
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_number_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_number_list_tx)).setText(numbers.get(position));
        return convertView;
    }
}
