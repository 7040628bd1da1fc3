/*
 * Lists starred contacts, one row per Person, with name and number in two text views. A row layout
 * is inflated only when no recycled view is offered.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Galmelio.Yilaidan.Bean.Person;
import com.Galmelio.Yilaidan.R;

import java.util.ArrayList;
import java.util.List;

// 星标客户列表：姓名和号码；null 视为空列表
public class AsteriskListAdapter extends ArrayAdapter<Person> {

    public AsteriskListAdapter(Context context, List<Person> persons) {
        // Replacing null with a fresh empty list gives the adapter a count of zero instead of a
        // null list.
        super(context, 0, persons == null ? new ArrayList<Person>() : persons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_asterisk, parent, false);
        }
        // Each item must be non-null, because its getters are called directly.
        Person person = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_asterisk_name)).setText(person.getName());
        ((TextView) convertView.findViewById(R.id.item_asterisk_number)).setText(person.getNumber());
        return convertView;
    }
}
