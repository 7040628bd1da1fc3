/*
 * Shows one phone number string per row in a single text view, inflating a row layout only when no
 * recycled view is offered.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Galmelio.Yilaidan.R;

import java.util.List;

// 号码列表，每行一个号码
public class NumberListAdapter extends ArrayAdapter<String> {

    public NumberListAdapter(Context context, List<String> numbers) {
        super(context, 0, numbers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_number_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_number_list_tx)).setText(getItem(position));
        // The text is overwritten on each bind, so a recycled row never keeps an old number.
        return convertView;
    }
}
