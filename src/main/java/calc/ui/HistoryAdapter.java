package calc.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltelio.common.ExpressionHistoryData;
import com.beltelio.supercalcfree.R;

import app.calc.CalcFormatter;

/**
 * Adapter for the list of past expressions and their results.
 * Each row has a delete control next to the expression and its result.
 */
public class HistoryAdapter extends BaseAdapter {

    // inflates the per-row layout
    private final Context context;

    // the expression-result pairs themselves
    private final ExpressionHistoryData data;

    public HistoryAdapter(Context context, ExpressionHistoryData data) {
        this.context = context;
        this.data = data;
    }

    // removes the entry at the given position, then refreshes the list
    private View.OnClickListener createDeleteEntryButtonListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the row is bound. Each bind sets a new listener, so
                // after refresh the row's listener uses its current position.
                data.remove(position);
                refresh();
            }
        };
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Count and rows are read from data on every call, so changes made to it elsewhere show up
        // after notifyDataSetChanged.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // builds a row with its delete button, the expression and its result, both shown as HTML
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final View mainView;

        // Reuses the recycled row when the list supplies one; every field is set again below, so
        // no old text stays.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mainView = inflater.inflate(R.layout.e, null);
        } else {
            mainView = convertView;
        }

        View deleteButton = mainView.findViewById(R.id.i);
        // A recycled row would otherwise keep the listener for the entry it showed before.
        deleteButton.setOnClickListener(createDeleteEntryButtonListener(position));

        TextView expressionTextView = mainView.findViewById(R.id.w);
        TextView resultTextView = mainView.findViewById(R.id.u);

        // Both strings are parsed as HTML, so a literal '<' or '&' in an expression or result is
        // read as markup.
        String expression = CalcFormatter.toHtmlFunctionNames(this.data.getExpression(position));

        expressionTextView.setText(Html.fromHtml(expression));
        resultTextView.setText(Html.fromHtml(this.data.getResult(position)));

        return mainView;
    }
}
