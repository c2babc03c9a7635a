/*
 * Keeps the typed digits as a string of cents and, after every change, rewrites the shown text as
 * that number divided by a hundred; callers read the shown text back, not the digits.
 */
package sunmi.scandemo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * The amount being entered, shown as money: digits come in from the right as cents, "0.00" when empty.
 */
public class AmountInputView extends TextView {

	private final StringBuilder digits = new StringBuilder();

	public AmountInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		show();
	}

	public void addText(String digit) {
		digits.append(digit);
		show();
	}

	public void delLast() {
		if (digits.length() > 0)
			digits.deleteCharAt(digits.length() - 1);
		show();
	}

	public void clean() {
		digits.setLength(0);
		show();
	}

	public String getAmountText() {
		return getText().toString();
	}

	private void show() {
		// Example: digits "123" show 1.23, "007" shows 0.07, and no digits parse "0", which moved
		// two places prints "0.00".
		setText(new BigDecimal(digits.length() == 0 ? "0" : digits.toString()).movePointLeft(2).toPlainString());
	}
}
