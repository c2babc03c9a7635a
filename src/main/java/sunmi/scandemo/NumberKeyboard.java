/*
 * Builds a vertical stack of four horizontal rows, each with three equally wide buttons labelled
 * from KEYS. Every button shares one listener, which turns the clicked button's own label back
 * into a callback call. While no callback is set, clicks are dropped.
 */
package sunmi.scandemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Keys 0-9, clean and delete in four rows of three; each key calls the KeyClickCallback.
 */
public class NumberKeyboard extends LinearLayout implements View.OnClickListener {

	public interface KeyClickCallback {
		void onNumClick(int keyNum);

		void onDelClick();

		void onCleanClick();
	}

	private static final String CLEAN = "C";
	private static final String DEL = "DEL";
	/**
	 * Read three per row at index row * 3 + col, so the last row holds C, 0, DEL.
	 */
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", CLEAN, "0", DEL};

	private KeyClickCallback keyClickCallback = null;

	public NumberKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 3; col++) {
				Button key = new Button(context);
				key.setText(KEYS[row * 3 + col]);
				key.setOnClickListener(this);
				// Width 0 with weight 1 splits each row evenly among its three keys.
				line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setKeyClickCallback(KeyClickCallback keyClickCallback) {
		this.keyClickCallback = keyClickCallback;
	}

	@Override
	public void onClick(View v) {
		if (keyClickCallback == null)
			return;
		// The key is known only by its text, so labels in KEYS must stay distinct and every label
		// other than C and DEL must parse as an integer.
		String key = ((Button) v).getText().toString();
		if (key.equals(DEL))
			keyClickCallback.onDelClick();
		else if (key.equals(CLEAN))
			keyClickCallback.onCleanClick();
		else
			keyClickCallback.onNumClick(Integer.parseInt(key));
	}
}
