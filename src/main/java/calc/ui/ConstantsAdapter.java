/*
 * Feeds a list view with one row per ScientificConstant enum value, in declaration order. getView
 * fills each row's three text fields from the constant at that position, reusing a recycled row
 * when the list passes one in.
 */
package calc.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltelio.supercalcfree.R;
import com.beltelio.utils.ScientificConstant;

/** Adapter listing the scientific constants, each with its name, value and symbol. */
public class ConstantsAdapter extends BaseAdapter {

    private final ScientificConstant[] values;

    // so the adapter can inflate each cell's layout
    private final Context context;

    public ConstantsAdapter(Context context) {
        super();
        this.context = context;
        // The array is taken once here, so getCount and getItem index the same fixed set for the
        // adapter's whole life.
        values = ScientificConstant.values();
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /** Shows one constant's name, value and symbol. */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final View mainView;

        // A recycled view already has the row layout, so inflating happens only when the list has
        // none to reuse.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mainView = layoutInflater.inflate(R.layout.b, null);
        } else {
            mainView = view;
        }

        TextView titleField = mainView.findViewById(R.id.w);
        TextView valueField = mainView.findViewById(R.id.u);
        TextView symbolField = mainView.findViewById(R.id.v);

        ScientificConstant entry = values[i];
        String title = entry.getScientificConstantName();
        String value = entry.getScientificConstantDisplayValue();
        String symbol = entry.getScientificConstantSymbol();

        titleField.setText(title);
        valueField.setText(Html.fromHtml(value));   /* value and symbol may contain HTML markup */
        symbolField.setText(Html.fromHtml(symbol));

        return mainView;
    }
}
