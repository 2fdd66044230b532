/*
 * Forwards each scroll position change of this ScrollView to the one registered
 * AutoDetalleInterface, after the normal scroll handling has run.
 */
package evmetix.verifica.Customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import evmetix.verifica.UI.AutoDetalleInterface;

/**
 * ScrollView que avisa cada desplazamiento a su AutoDetalleInterface.
 */
public class ScrollViewCustom extends ScrollView {

    /**
     * Only one listener is kept: a later setScrollViewListener replaces it, and null stops the
     * callbacks.
     */
    private AutoDetalleInterface scrollViewListener = null;

    public ScrollViewCustom(Context context) {
        super(context);
    }

    public ScrollViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(AutoDetalleInterface scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, so the view has finished its own scroll handling before the listener
        // sees the new position.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.OnScrollChange(this, x, y, oldx, oldy);
        }
    }
}
