package se.welnefen.flip.sms.widget.free;

/**
 * Callback interface to react to a modification of color.
 */
public interface OnColorChangedListener {
	/**
	 * 
	 * @param color User modified color
	 */
    void colorChanged(int color);
}
