/*
 * A view that draws one rectangle ShapeDrawable; the constructor fixes its paint colour once, and
 * every onDraw call reuses that paint.
 */
package se.welnefen.flip.sms.widget.free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

/*	Draws a rectangular shape
 * 
 * 
 * */

public class DrawShape extends View{

	//contains the shape
	private ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());
	
	public DrawShape(Context context) {
		super(context);
		//set paint
		mDrawable.getPaint().setColor(0xff74AC23);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
        // Draws within whatever bounds the drawable currently holds.
        mDrawable.draw(canvas);
    }

}
