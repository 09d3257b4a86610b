/*
 * Unit tests for the helpers in this package. Scalar is checked both ways and with a reversed
 * output range, getAngle in every quadrant, and mergedPanel for its bounds, its element order and
 * ranks, and how it moves actions over. The panel helper builds each input panel from two corners
 * given in any order.
 */
package gartero.OtherTools;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;
import java.util.Arrays;

import org.junit.Test;

import gartero.engine.JIGAction;
import gartero.engine.JIGConstants;
import gartero.engine.JIGElement;
import gartero.engine.JIGSubPanel;

public class ToolsTest {

	@Test
	public void scalarMapsBothWaysAndAReversedRangeFlips() {
		// The slope is (420-20)/100 = 4, so 50 maps to 20 + 50*4 = 220, and -10 lies outside the
		// input range and extrapolates to 20 - 40 = -20.
		Scalar scalar = new Scalar(0, 100, 20, 420);
		assertEquals(220, scalar.getScale(50), 1e-9);
		assertEquals(50, scalar.getUnScale(220), 1e-9);
		assertEquals(-20, scalar.getScale(-10), 1e-9);
		// With outMin 420 and outMax 20 the slope is -4, so 10 maps to 420 - 40 = 380.
		Scalar reversed = new Scalar(0, 100, 420, 20);
		assertEquals(380, reversed.getScale(10), 1e-9);
		assertEquals(10, reversed.getUnScale(380), 1e-9);
	}

	@Test
	public void angleRunsCounterClockwiseFromPlusX() {
		// Negative atan2 results get 360 added, so (1,-1) gives -45 and then 315, and (0,-3) gives
		// 270.
		assertEquals(0, CalcUtils.getAngle(5, 0), 1e-9);
		assertEquals(45, CalcUtils.getAngle(1, 1), 1e-9);
		assertEquals(135, CalcUtils.getAngle(-1, 1), 1e-9);
		assertEquals(225, CalcUtils.getAngle(-1, -1), 1e-9);
		assertEquals(270, CalcUtils.getAngle(0, -3), 1e-9);
		assertEquals(315, CalcUtils.getAngle(1, -1), 1e-9);
	}

	/**
	 * Each element gets one point, one unit in from the first corner, before it is added to the
	 * panel.
	 */
	static JIGSubPanel panel(double x1, double y1, double x2, double y2, JIGElement... eles) {
		JIGSubPanel curSubPanel = new JIGSubPanel();
		curSubPanel.setPoints(new Point2D[] { new Point2D.Double(x1, y1), new Point2D.Double(x2, y2) });
		for (JIGElement curEle : eles) {
			curEle.setPoints(new Point2D[] { new Point2D.Double(x1 + 1, y1 + 1) });
			curSubPanel.addElement(curEle);
		}
		return curSubPanel;
	}

	@Test
	public void mergedPanelSpansThePanelsAndKeepsRanksAndActions() throws Exception {
		JIGElement a = new JIGElement(), b = new JIGElement(), c = new JIGElement(), anchor = new JIGElement();
		anchor.setComponentType(JIGConstants.ComponentType.AnchorPoint);
		// The corners are listed out of order, so the merged bounds must come from a
		// per-coordinate min and max: x from 0 to 200, y from 0 to 80.
		JIGSubPanel first = panel(100, 0, 0, 50, a, anchor);
		JIGSubPanel second = panel(40, 80, 200, 60, b, c);
		JIGAction action = new JIGAction() {
			@Override
			public void run(JIGElement eles) {
			}
		};
		// One action is keyed by the panel itself and one by the element c.
		first.addAction(first, action);
		second.addAction(c, action);

		// first is passed twice; if duplicates were not skipped, a would be listed twice.
		JIGSubPanel merged = JIGUtils.mergedPanel(new JIGSubPanel[] { first, second, first });
		assertEquals(Arrays.asList(new Point2D.Double(0, 0), new Point2D.Double(200, 80)),
				Arrays.asList(merged.getPoints()));
		assertEquals(Arrays.asList(a, b, c), merged.getElementList());
		// Each element keeps the rank it had in its own panel, so b and a both stay at 1.
		assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(a.getRank(), b.getRank(), c.getRank()));
		assertEquals(merged.getPanelId(), c.getPanelId());
		// b's point (41,81) is unchanged, so elements are not rescaled.
		assertEquals(new Point2D.Double(41, 81), b.getPoints()[0]);
		// The action keyed by first is now keyed by the merged panel.
		assertEquals(Arrays.asList(action), merged.getJiaActionMap().get(merged));
		assertEquals(Arrays.asList(action), merged.getJiaActionMap().get(c));
	}
}
