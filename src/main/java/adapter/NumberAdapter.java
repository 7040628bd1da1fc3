/*
 * Binds call-record rows, one view per Number. The optional name and the number share one line,
 * and type, duration and date each get their own text view. Recycled views are reused, and every
 * field is rewritten on each bind.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Galmelio.Yilaidan.Bean.Number;
import com.Galmelio.Yilaidan.R;

import java.util.List;

// 通话记录行：（姓名）号码、类型、时长、日期
public class NumberAdapter extends ArrayAdapter<Number> {

    public NumberAdapter(Context context, List<Number> numbers) {
        super(context, 0, numbers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_number, parent, false);
        }
        Number n = getItem(position);
        // A null or empty name adds no prefix. Otherwise the name and two spaces come first, so
        // name A with number 100 shows as A  100.
        String name = TextUtils.isEmpty(n.getName()) ? "" : n.getName() + "  ";
        ((TextView) convertView.findViewById(R.id.item_number_tx)).setText(name + n.getNumber());
        ((TextView) convertView.findViewById(R.id.item_number_type)).setText(n.getType());
        ((TextView) convertView.findViewById(R.id.item_number_duration)).setText(n.getDuration());
        ((TextView) convertView.findViewById(R.id.item_number_date)).setText(n.getDate());
        return convertView;
    }
}
