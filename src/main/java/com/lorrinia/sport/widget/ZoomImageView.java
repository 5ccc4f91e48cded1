/*
 * Displays one bitmap that first fits the view, can then be pinch-zoomed between its fit scale and
 * four times that, and can be dragged within its edges. setBitmap scales the bitmap to the screen
 * width and sets MODE_FIT. onTouchEvent turns gestures into a new mode, scale, midpoint or drag
 * offset and calls invalidate. onDraw then takes the path for that mode, rebuilding matrix from
 * scale and translateX/translateY. drawFit sets ready, so touches are ignored until a fitted image
 * has been drawn once.
 */
package com.lorrinia.sport.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * 图片缩放组件，可放大缩小拖动
 */
public class ZoomImageView extends android.support.v7.widget.AppCompatImageView {
	public static final int MODE_FIT = 0x1;
	
	public static final int MODE_ZOOM_IN = 0x2;
	
	public static final int MODE_ZOOM_OUT = 0x3;
	
	public static final int MODE_DRAG = 0x4;
	
	private Context context;
	
	private Bitmap bitmap;
	
	private Matrix matrix = new Matrix();
	
	/**
	 * View size, refreshed in onLayout only when the layout changed; the fit, centring and edge
	 * checks compare against it.
	 */
	private int viewWidth;
	
	private int viewHeight;
		
	private float scale;
	
	/**
	 * Displayed image size at the current scale, set by drawFit and drawScaled and read by the
	 * drag limits.
	 */
	private float imageWidth;
	
	private float imageHeight;
	
	/**
	 * Top-left corner of the displayed image in view coordinates; a value of zero or less means
	 * that edge is at or beyond the view's edge.
	 */
	private float translateX;
	
	private float translateY;
	
	private float scaleFactor;
	
	private float midX;
	
	private float midY;
	
	/**
	 * Fit scale set by drawFit: 1 if the bitmap fits, otherwise the factor that fits it. It is
	 * also the zoom floor and the test for whether the image is zoomed.
	 */
	private float minScale;
	
	private double lastSpread;
	
	/**
	 * Last single-finger position; -1 in both means no drag point is held, so the next move starts
	 * fresh.
	 */
	private float lastX = -1;
	
	private float lastY = -1;
	
	private float dx;
	
	private float dy;
	
	private boolean ready = false;
	
	/**
	 * Set on a one-finger down at fit scale and cleared when a second finger lands; together with
	 * downX/downY it tells a tap from a drag.
	 */
	private boolean tapCandidate;
	
	private float downX = -1;
	
	private float downY = -1;
	
	private int mode = MODE_FIT;
	
	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * 设置显示的图片，先按屏幕宽度等比缩放bitmap
	 * @param context 上下文
	 */
	public void setBitmap(Context context, Bitmap bitmap, Activity activity) {
		this.bitmap = bitmap;
		// A new image is fitted again, whatever the last one was zoomed or dragged to.
		mode = MODE_FIT;
		
		int screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int screenHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		this.bitmap = scaleBitmap(this.bitmap, screenWidth, screenHeight);
		
		invalidate();
	}
	
	/**
	 * Returns a copy scaled uniformly to newWidth. E.g. 1000x500 scaled to width 720 gives a
	 * height of 720*500/1000 = 360, a factor of 0.72 on both axes. A zero-sized bitmap gives null,
	 * and if memory runs out the input bitmap is returned unscaled.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		if (width > 0 && height > 0) {
			// 按目标宽度等比缩放
			int scaledHeight = newWidth * height / width;
			
			Matrix matrix = new Matrix();
			matrix.postScale(((float) newWidth) / width, ((float) scaledHeight) / height);
			
			try {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			} catch (OutOfMemoryError e) {
				// 内存不足时保留原图
			}
		} else {
			bitmap = null;
		}
		
		return bitmap;
	}
	
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (changed) {
			viewWidth = getWidth();
			viewHeight = getHeight();
		}
	}
	
	/**
	 * Once ready, returns true to consume the gesture, except for a tap at fit scale, which
	 * returns false so the event goes on to other handlers. Before ready, it returns false for
	 * every event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		
		if (ready) {
			// At fit scale the parent may intercept the touch, for example to page; once zoomed,
			// the parent is asked not to, so the drag goes to the image.
			if (minScale == scale) {
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			
			int action = event.getActionMasked();
			
			switch (action) {
				case MotionEvent.ACTION_DOWN: {
					if (event.getPointerCount() == 1) {
						if (minScale == scale) {
							tapCandidate = true;
							downX = event.getX();
							downY = event.getY();
						}
					}
					break;
				}
				
				case MotionEvent.ACTION_POINTER_DOWN: {
					// A count of 2 means the second finger just landed; its spread becomes the
					// base for pinch ratios, and the gesture is no longer a tap.
					if (event.getPointerCount() == 2) {
						lastSpread = spacing(event);
						tapCandidate = false;
					}
					break;
				}
				
				case MotionEvent.ACTION_POINTER_UP: {
					// The count still includes the lifted finger, so 2 means one finger remains.
					// Clearing lastX/lastY makes that finger's next move start from where it is
					// instead of jumping.
					if (event.getPointerCount() == 2) {
						lastX = -1;
						lastY = -1;
					}
					break;
				}
				
				case MotionEvent.ACTION_UP: {
					// A tap is a one-finger press at fit scale that moved less than 10 pixels on
					// both axes between down and up. E.g. moving 6 and 3 pixels returns false,
					// while moving 12 pixels on either axis is treated as a drag.
					if (minScale == scale && event.getPointerCount() == 1 && tapCandidate) {
						float deltaX = Math.abs(event.getX() - downX);
						float deltaY = Math.abs(event.getY() - downY);
						
						// 单击时不消费事件
						if (deltaX < 10 && deltaY < 10) {
							return false;
						}	
					}
					
					lastX = -1;
					lastY = -1;
					break;
				}
				
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL: {
					if (event.getPointerCount() == 1) {
						float currentX = event.getX();
						float currentY = event.getY();
											
						if (lastX == -1 && lastY == -1) {
							lastX = currentX;
							lastY = currentY;
						}
						
						mode = MODE_DRAG;				
						dx = currentX - lastX;
						dy = currentY - lastY;
						
						// A step that would push the left edge right of 0, or pull the right edge
						// inside the view, is dropped whole rather than cut short. E.g. translateX
						// -10 with dx 15 gives 5 > 0, so dx becomes 0 and the image stays at -10.
						// The vertical check below follows the same rule.
						if (translateX + dx > 0) {
							dx = 0;
						} else {
							if (viewWidth - (translateX + dx) > imageWidth) {
								dx = 0;
							}
						}
						
						if (translateY + dy > 0) {
							dy = 0;
						} else {
							if (viewHeight - (translateY + dy) > imageHeight) {
								dy = 0;
							}
						}
						
						invalidate();
						
						lastX = currentX;
						lastY = currentY;
					} else if (event.getPointerCount() == 2) {
						midPoint(event);
						
						double spread = spacing(event);
						
						if (spread > lastSpread) {
							mode = MODE_ZOOM_IN;
						} else {
							mode = MODE_ZOOM_OUT;
						}
						
						// A step runs only if it can still move the scale: zooming in below 4 *
						// minScale, or zooming out above minScale. E.g. lastSpread 200 and spread
						// 250 give a factor of 1.25, taking scale 1.0 to 1.25; past a limit, the
						// result is clamped to that limit.
						if ((mode == MODE_ZOOM_IN && scale < 4 * minScale) || (mode == MODE_ZOOM_OUT && scale > minScale)) {
							scaleFactor = (float) (spread / lastSpread);
							scale = scale * scaleFactor;
							
							if (scale > 4 * minScale) {
								scale = 4 * minScale;
							} else if (scale < minScale) {
								scale = minScale;
							}
							
							invalidate();
							// This is updated only when a step is applied, so at a limit the ratio
							// keeps being measured against the last applied spread.
							lastSpread = spread;
						}
					}
					
					break;
				}
			}
		} else {
			result = false;
		}
		
		return result;
	}	

	protected void onDraw(Canvas canvas) {
		switch (mode) {
			case MODE_FIT: {
				drawFit(canvas);
				break;
			}
			
			case MODE_ZOOM_IN:
			case MODE_ZOOM_OUT:
			{
				drawScaled(canvas);				
				break;
			}
			
			case MODE_DRAG: {
				drawTranslated(canvas);
				break;
			}
			
			default: {
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, matrix, null);
				}
			
				break;
			}
		}
	}
	
	private double spacing(MotionEvent event) {		
		float x = Math.abs(event.getX(0) - event.getX(1));
		float y = Math.abs(event.getY(0) - event.getY(1));
		
		return Math.sqrt(x * x + y * y);
	}
	
	private void midPoint(MotionEvent event) {
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		
		midX = (x0 + x1) / 2;
		midY = (y0 + y1) / 2;
	}
	
	/**
	 * Rebuilds the matrix from scale alone, then places the image. The centring tests read
	 * imageWidth/imageHeight from before this step; they are updated at the end. scaleFactor is
	 * then set to 1, so a redraw without a new pinch step keeps the image where it is.
	 */
	private void drawScaled(Canvas canvas) {
		if (bitmap != null) {
			matrix.reset();
			matrix.postScale(scale, scale);
			
			// 缩放后的图片大小
			float newImageWidth = bitmap.getWidth() * scale;
			float newImageHeight = bitmap.getHeight() * scale;
			
			// 缩放后图片的位置(相对于屏幕左上点的坐标)
			float newTranslateX = 0;
			float newTranslateY = 0;
			
			// 缩放后的图片比屏幕小，使缩放图片居中
			if (imageWidth < viewWidth) {
				newTranslateX = (viewWidth - newImageWidth) / 2.0f;
			} else {
				// 缩放后图片依然比屏幕大，以两指中点为中心缩放并限制在边界内
				newTranslateX = translateX * scaleFactor + midX * (1 - scaleFactor);
				
				// The formula above keeps the point under midX fixed. With translateX -100, factor
				// 1.25 and midX 300, it gives -125 - 75 = -200, and the spot 400 pixels from the
				// left edge grows to 500, which keeps it at 300. The result is then clamped so the
				// left edge is not right of 0 and the right edge is not inside the view.
				if (newTranslateX > 0) {
					newTranslateX = 0;
				} else {
					if (viewWidth - newTranslateX > newImageWidth) {
						newTranslateX = viewWidth - newImageWidth;
					}
				}
			}
			
			if (imageHeight < viewHeight) {
				newTranslateY = (viewHeight - newImageHeight) / 2.0f;
			} else {
				// 缩放后图片依然比屏幕大，以两指中点为中心缩放并限制在边界内
				newTranslateY = translateY * scaleFactor + midY * (1 - scaleFactor);
				
				if (newTranslateY > 0) {
					newTranslateY = 0;
				} else {
					if (viewHeight - newTranslateY > newImageHeight) {
						newTranslateY = viewHeight - newImageHeight;
					}
				}
			}
			
			matrix.postTranslate(newTranslateX, newTranslateY);
			
			translateX = newTranslateX;
			translateY = newTranslateY;
			
			imageWidth = newImageWidth;
			imageHeight = newImageHeight;
			scaleFactor = 1;
			
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}
	
	/**
	 * Applies the dx/dy already limited in onTouchEvent and stores the sum as the new base
	 * translation. dx/dy are then cleared, so a redraw without a new move does not apply them again.
	 */
	private void drawTranslated(Canvas canvas) {
		matrix.reset();
		
		float newTranslateX = translateX + dx;
		float newTranslateY = translateY + dy;
		
		// Scale is applied first and translation second, so translateX/translateY are in view
		// pixels, not bitmap pixels.
		matrix.postScale(scale, scale);
		matrix.postTranslate(newTranslateX, newTranslateY);
		
		translateX = newTranslateX;
		translateY = newTranslateY;
		dx = 0;
		dy = 0;
		
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}
	
	private void drawFit(Canvas canvas) {
		if (bitmap != null) {
			ready = true;
			
			matrix.reset();
			
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			// The bitmap fits both ways, so it is drawn at scale 1 and centred. E.g. a 720x1280
			// view and a 720x360 bitmap give offsets 0 and 460.
			if (width <= viewWidth && height <= viewHeight) {
				// 居中显示图片
				float newTranslateX = (viewWidth - bitmap.getWidth()) / 2.0f;
				float newTranslateY = (viewHeight - bitmap.getHeight()) / 2.0f;
				
				matrix.postTranslate(newTranslateX, newTranslateY);
				
				translateX = newTranslateX;
				translateY = newTranslateY;
				
				minScale = 1;
				scale = 1;
				
				imageWidth = width;
				imageHeight = height;
			} else {
				// Otherwise, the axis that exceeds the view by more pixels is fitted exactly and
				// the other axis is centred; ties take the height branch. E.g. a 720x1000 view and
				// a 1000x1200 bitmap exceed by 280 and 200, so fitScale is 0.72 and the 864-pixel
				// height is centred at 68.
				if (width - viewWidth > height - viewHeight) {
					float fitScale = viewWidth / (width * 1.0f);
					
					matrix.postScale(fitScale, fitScale);
					
					float newTranslateY = (viewHeight - height * fitScale) / 2.0f;
					
					matrix.postTranslate(0, newTranslateY);
					
					translateX = 0;
					translateY = newTranslateY;
					
					scale = fitScale;
					minScale = fitScale;
				} else {
					float fitScale = viewHeight / (height * 1.0f);
					
					matrix.postScale(fitScale, fitScale);
					
					float newTranslateX = (viewWidth - width * fitScale) / 2.0f;
					
					matrix.postTranslate(newTranslateX, 0);
					
					translateX = newTranslateX;
					translateY = 0;
					
					scale = fitScale;
					minScale = fitScale;
				}
				
				imageWidth = width * minScale;
				imageHeight = height * minScale;
			}
			
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}
	
}
