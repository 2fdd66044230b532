/*
 * Draws a vertical picker of adapter items centred on currentItem and turns touch gestures into
 * item changes. Touches go through the GestureDetector. Drags add up a pixel offset that becomes
 * whole item steps, and flings jump a number of items set by their speed. Both paths end in
 * setCurrentItem, which notifies changingListeners. Scroll listeners hear of the first scroll or
 * fling of a gesture and of the finger lifting. Row height is always twice TEXT_SIZE, so
 * measuring, drawing and step sizes all follow that field.
 */
package evmetix.verifica.Customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Selector de rueda: muestra los elementos de un WheelAdapter con el actual al centro; arrastrar o
 * lanzar la rueda cambia el elemento actual. Los OnWheelChangedListener se avisan en cada cambio,
 * también los que hace setCurrentItem.
 */
public class WheelView extends View {

	private static final int ELEMENTOS_VISIBLES = 5;

	/** Tamaño del texto de los elementos, en pixeles. */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	/**
	 * Pixels dragged that have not yet added up to a whole item; onDraw shifts the rows by it, and
	 * it is reset when the finger lifts.
	 */
	private float desplazamiento = 0;
	/**
	 * True from the first scroll or fling of a gesture until ACTION_UP or ACTION_CANCEL, so
	 * onScrollingStarted fires once per gesture.
	 */
	private boolean desplazando = false;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paintTexto = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintCentro = new Paint();
	private final GestureDetector detector;

	public WheelView(Context context) {
		super(context);
		paintTexto.setTextAlign(Paint.Align.CENTER);
		paintCentro.setColor(Color.argb(60, 46, 125, 50));
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true claims the gesture; without it the detector would not report the
				// scroll and fling that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				iniciarDesplazamiento();
				desplazamiento += distanceY;
				// Truncates toward zero: with TEXT_SIZE 24 the item height is 48, so an offset of
				// 100 gives 2 steps and leaves 4, while -60 gives -1 and leaves -12.
				int pasos = (int) (desplazamiento / getItemHeight());
				if (pasos != 0) {
					desplazamiento -= pasos * getItemHeight();
					moverElementos(pasos);
				}
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				iniciarDesplazamiento();
				// One step per eight item heights of speed: a velocityY of -1000 px/s with
				// 48-pixel items gives 1000 / 384, so 2 items forward.
				moverElementos((int) (-velocityY / (getItemHeight() * 8)));
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Fuera de rango: en una rueda cíclica da la vuelta; en otra no cambia nada. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int cuenta = adapter.getItemsCount();
		if (index < 0 || index >= cuenta) {
			if (!cyclic) {
				return;
			}
			// Wraps into 0..cuenta-1, negatives included: -1 with 10 items gives ((-1 % 10) + 10)
			// % 10 = 9.
			index = ((index % cuenta) + cuenta) % cuenta;
		}
		if (index != currentItem) {
			int anterior = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, anterior, currentItem);
			}
			invalidate();
		}
	}

	private void moverElementos(int pasos) {
		int destino = currentItem + pasos;
		if (!cyclic && adapter != null) {
			// Clamps so a drag past either end stops on the first or last item; setCurrentItem
			// would otherwise drop the out-of-range move entirely.
			destino = Math.max(0, Math.min(adapter.getItemsCount() - 1, destino));
		}
		setCurrentItem(destino);
	}

	private void iniciarDesplazamiento() {
		if (!desplazando) {
			desplazando = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean atendido = detector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// The leftover offset is dropped on release, so the rows snap back to the current
			// item.
			desplazamiento = 0;
			invalidate();
			if (desplazando) {
				desplazando = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
		}
		return atendido || super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int ancho = MeasureSpec.getSize(widthMeasureSpec);
		// Takes the full given width and asks for five rows, 240 pixels with the default
		// TEXT_SIZE, as far as the parent's height spec allows.
		setMeasuredDimension(ancho, resolveSize(getItemHeight() * ELEMENTOS_VISIBLES, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int alto = getItemHeight();
		float centro = getHeight() / 2f;
		canvas.drawRect(0, centro - alto / 2f, getWidth(), centro + alto / 2f, paintCentro);
		paintTexto.setTextSize(TEXT_SIZE);
		int mitad = ELEMENTOS_VISIBLES / 2;
		// Draws one extra row above and below the five visible ones, so rows sliding in during a
		// drag are already drawn.
		for (int i = -mitad - 1; i <= mitad + 1; i++) {
			int indice = currentItem + i;
			if (cyclic) {
				int cuenta = adapter.getItemsCount();
				indice = ((indice % cuenta) + cuenta) % cuenta;
			}
			String texto = adapter.getItem(indice);
			if (texto == null) {
				// Skips indexes for which the adapter gives no text, such as those before 0 or
				// after the end of a non-cyclic wheel.
				continue;
			}
			paintTexto.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting the drag offset moves the rows up as the finger moves up; the TEXT_SIZE
			// / 3 term lowers the baseline so the text sits near the row's middle.
			float y = centro + i * alto - desplazamiento + TEXT_SIZE / 3f;
			canvas.drawText(texto, getWidth() / 2f, y, paintTexto);
		}
	}
}
