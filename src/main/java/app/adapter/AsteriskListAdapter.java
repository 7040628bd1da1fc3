package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Galmelio.Yilaidan.Bean.Person;
import com.Galmelio.Yilaidan.R;

import java.util.ArrayList;
import java.util.List;

// 星标客户列表：姓名和号码；null 视为空列表
public class AsteriskListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Person> persons;

    public AsteriskListAdapter(Context context, List<Person> persons) {
        this.context = context;
        this.persons = persons == null ? new ArrayList<Person>() : persons;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_asterisk, parent, false);
        }
        Person person = persons.get(position);
        ((TextView) convertView.findViewById(R.id.item_asterisk_name)).setText(person.getName());
        ((TextView) convertView.findViewById(R.id.item_asterisk_number)).setText(person.getNumber());
        return convertView;
    }
}
