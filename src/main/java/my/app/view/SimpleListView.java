/*
 * A ListView whose measure pass offers an AT_MOST height far beyond any screen, so it sizes itself
 * to all of its rows instead of scrolling inside itself.
 */
package my.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SimpleListView extends ListView {

    public SimpleListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so that all rows are laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting right by 2 keeps the size within the bits that MeasureSpec reserves for size,
        // since the top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
