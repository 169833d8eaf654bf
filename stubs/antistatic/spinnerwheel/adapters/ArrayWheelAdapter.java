// Stand-in for the android-spinnerwheel library's antistatic.spinnerwheel.adapters.ArrayWheelAdapter: the
// wheel's items. The text size and typeface are kept for the API; the platform picker draws its own.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Typeface;

public class ArrayWheelAdapter<T> {

    private T[] items;
    private int textSize;
    private Typeface textTypeface;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextTypeface(Typeface typeface) {
        this.textTypeface = typeface;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        return items[index].toString();
    }
}
