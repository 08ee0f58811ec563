package alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog of a type: 1 error, 2 information, 3 confirmation, 4 with an image. The title
 * takes the type's colour; a button shows once it has a text.
 */
public class MessageDialog extends Dialog {

    public interface Listener {
        void onClick(MessageDialog dialog);
    }

    private final ImageView image;
    private final TextView title;
    private final TextView message;
    private final Button positive;
    private final Button negative;

    /**
     * The type only chooses the title colour. The image and both buttons start hidden until their
     * setters run.
     */
    public MessageDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, rounded down by the cast; at density 2.0 this gives 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        image = new ImageView(context);
        image.setVisibility(View.GONE);
        layout.addView(image);

        title = new TextView(context);
        title.setTextSize(20);
        title.setTextColor(titleColor(type));
        layout.addView(title);

        message = new TextView(context);
        message.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // The negative button is added before the positive one, so with END gravity the positive
        // button sits rightmost.
        negative = new Button(context);
        negative.setVisibility(View.GONE);
        buttons.addView(negative);
        positive = new Button(context);
        positive.setVisibility(View.GONE);
        buttons.addView(positive);
        layout.addView(buttons);

        setContentView(layout);
    }

    private static int titleColor(int type) {
        switch (type) {
            case 1: return Color.rgb(198, 40, 40);
            case 2: return Color.rgb(21, 101, 192);
            case 3: return Color.rgb(239, 108, 0);
            case 4: return Color.rgb(46, 125, 50);
            // A type outside 1 to 4 gives a black title rather than failing.
            default: return Color.BLACK;
        }
    }

    public MessageDialog setImage(int resource) {
        image.setImageResource(resource);
        image.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public MessageDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public MessageDialog setPositiveButton(String text) {
        return showButton(positive, text);
    }

    public MessageDialog setNegativeButton(String text) {
        return showButton(negative, text);
    }

    /**
     * A button appears as soon as it has text, even without a click listener.
     */
    private MessageDialog showButton(Button button, String text) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setOnPositive(Listener listener) {
        // The listener receives this dialog. A click does not dismiss it, so the listener has to
        // do that if the dialog should close.
        positive.setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    public MessageDialog setOnNegative(Listener listener) {
        negative.setOnClickListener(v -> listener.onClick(this));
        return this;
    }
}
