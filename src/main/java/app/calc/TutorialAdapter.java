/*
 * Supplies one list row per TutorialContent value to an Android list, in the order values()
 * returns them. getView reuses a recycled row view when one is passed in and inflates the row
 * layout otherwise, then fills in the title, the HTML-rendered description with its top image, and
 * a right-hand image that is hidden when its resource id is 0.
 */
package app.calc;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltelio.supercalcfree.R;
import com.beltelio.utils.TutorialContent;

public class TutorialAdapter extends BaseAdapter {

	private final Context context;
	private final TutorialContent[] tutorials;

	public TutorialAdapter(Context aContext) {
		context = aContext;
		tutorials = TutorialContent.values();
	}

	@Override
	public Object getItem(int position) {
		return tutorials[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View tutView = convertView;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tutView = layoutInflater.inflate(R.layout.i, null);
		}

		TextView tutTitle = tutView.findViewById(R.id.w);
		TextView tutBody = tutView.findViewById(R.id.j);
		ImageView tutImageRight = tutView.findViewById(R.id.p);

		TutorialContent tutorial = tutorials[position];
		tutTitle.setText(tutorial.getTitle());
		Spanned htmlContent = Html.fromHtml(tutorial.getDescription());
		tutBody.setText(htmlContent);
		// A top resource id of 0 shows no drawable; the left, right and bottom slots stay empty.
		tutBody.setCompoundDrawablesWithIntrinsicBounds(0, tutorial.getImageResourceTop(), 0, 0);
		// Visibility is set in both branches because a recycled row may still hold the state of an
		// earlier tutorial.
		if (tutorial.getImageResourceRight() == 0) {
			tutImageRight.setVisibility(View.GONE);
		}
		else {
			tutImageRight.setVisibility(View.VISIBLE);
			tutImageRight.setImageResource(tutorial.getImageResourceRight());
		}

		return tutView;
	}

	@Override
	public int getCount() {
		return tutorials.length;
	}
}
