/*
 * Stand-in for the terminal maker's UI library, which is not served: a plain text view showing a
 * title. It is not clickable, so a tap on it reaches the layout around it.
 */
package sunmi.sunmiui.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ButtonRoundCorner extends TextView {

    public ButtonRoundCorner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleText(String title) {
        setText(title);
    }
}
