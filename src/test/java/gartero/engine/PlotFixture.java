package gartero.engine;

import static gartero.engine.SwingDriver.*;

import java.awt.Color;

import org.junit.After;
import org.junit.Before;

/** A shown plot with four elements on one panel; a and a2 share a group, c has no colour. */
abstract class PlotFixture {

	/**
	 * The panel covers the whole base panel, so a press outside every element hits the panel
	 * itself.
	 */
	JIGBasePanel jg = new JIGBasePanel(300, 200);
	JIGSubPanel panel = subPanel(0, 0, 300, 200);
	JIGElement a = element(JIGConstants.ElementType.Rectangle, Color.RED, p(20, 20), p(59, 59));
	JIGElement a2 = element(JIGConstants.ElementType.Circle, Color.RED, p(20, 150), p(40, 170));
	JIGElement b = element(JIGConstants.ElementType.Rectangle, Color.BLUE, p(100, 20), p(139, 59));
	JIGElement c = element(JIGConstants.ElementType.Rectangle, null, p(200, 100), p(239, 139));

	@Before
	public void plot() throws Exception {
		// Sharing group 7 means that dragging either a or a2 moves both.
		a.setGroupId(7);
		a2.setGroupId(7);
		for (JIGElement curEle : new JIGElement[] { a, a2, b, c }) panel.addElement(curEle);
		jg.addSubPanel(panel);
		show(jg);
		paint(jg);
	}

	@After
	public void close() throws Exception {
		closeAll();
	}
}
