package feedback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for feedback: a text field of the given number of rows and a submit button in the given
 * colour, which hands the typed text to the listener and closes the dialog.
 */
public class FeedbackDialog extends Dialog {

    /**
     * Only Builder.build creates the dialog.
     */
    private FeedbackDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText("How can we improve?");
        title.setTextSize(18);
        layout.addView(title);

        EditText text = new EditText(context);
        // A fixed number of visible lines, 1 unless setRows was called.
        text.setLines(builder.rows);
        text.setHint("Your feedback");
        layout.addView(text);

        GradientDrawable background = new GradientDrawable();
        // The builder's colour is looked up as a resource id here, so it has to be a colour
        // resource and not an ARGB value.
        background.setColor(context.getResources().getColor(builder.color));
        // The radius is taken in dp. A value of 8 at density 2.0 gives 16 px; the default of 0
        // gives square corners.
        background.setCornerRadius(builder.cornerRadius * density);
        Button submit = new Button(context);
        submit.setText("Submit");
        submit.setTextColor(Color.WHITE);
        submit.setBackground(background);
        submit.setOnClickListener(v -> {
            // Without a listener the text is dropped, but the dialog still closes.
            if (builder.onSubmit != null) {
                // Passes the text as typed, which may be empty.
                builder.onSubmit.onSubmit(text.getText().toString());
            }
            dismiss();
        });
        layout.addView(submit);

        setContentView(layout);
    }

    public static class Builder {

        public interface OnSubmitListener {
            void onSubmit(String message);
        }

        private final Context context;
        private float cornerRadius;
        private int rows = 1;
        /**
         * Default colour resource for the submit button.
         */
        private int color = android.R.color.holo_blue_dark;
        private OnSubmitListener onSubmit;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setRows(int rows) {
            this.rows = rows;
            return this;
        }

        /** Takes a colour resource. */
        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setOnSubmit(OnSubmitListener onSubmit) {
            this.onSubmit = onSubmit;
            return this;
        }

        public FeedbackDialog build() {
            return new FeedbackDialog(this);
        }
    }
}
