package toolsKit.GUItools;

import java.awt.AWTException;
import java.awt.Color;

import javax.swing.JColorChooser;

/**
 * Stand-in for the outside colour-picker dialog, which cannot be had: a plain modal Swing colour
 * chooser. A cancelled dialog leaves the very Color instance it was given as the selection.
 */
public class ColorPixDialogAdvance {
	private Color selectedColor;

	public void showColorPixDialog(Color originColor) throws AWTException {
		Color chosenColor = JColorChooser.showDialog(null, "Choose Color", originColor);
		selectedColor = chosenColor == null ? originColor : chosenColor;
	}

	public Color getSelectedColor() {
		return selectedColor;
	}
}
