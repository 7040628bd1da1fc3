/*
 * Inflates the dialing layout, and on refresh stores its number field and delete icon in static
 * fields that other code reads through static getters. The getters return null until refreshData
 * has run, and they hold the views of the most recently refreshed instance.
 */
package app.fragment;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.base.BaseFragment;
import com.Galmelio.Yilaidan.R;

public class DialingFragment extends BaseFragment
{

    View rootView;
    private static EditText numberInput;

    private static ImageView deleteIcon;

    public static DialingFragment newInstance()
    {
        return new DialingFragment();
    }

    public static ImageView getDeleteIcon()
    {
        return deleteIcon;
    }

    public static EditText getNumberInput()
    {
        return numberInput;
    }

    @Override

    protected void refreshData()
    {

        super.refreshData();

        // Relies on rootView from createView, so refreshData must come after it.
        numberInput = rootView.findViewById(R.id.number_tx);


        deleteIcon = rootView.findViewById(R.id.number_delete);

        // TYPE_NULL keeps the soft keyboard from opening for this field.
        numberInput.setInputType(InputType.TYPE_NULL);
    }

    @Override
    protected View createView()
    {

        rootView = LayoutInflater.from(context).inflate(R.layout.frame_dialing, null);


        return rootView;
    }
}
