package gartero.OtherTools;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import gartero.engine.JIGAction;
import gartero.engine.JIGConstants;
import gartero.engine.JIGElement;
import gartero.engine.JIGSubPanel;

public class JIGUtils {

	/**
	 * Builds one new panel spanning the corners of all the given panels. Their elements move over
	 * unscaled, so they stay where they are drawn, and keep their ranks; anchor points are left
	 * out. Actions follow their elements, and those attached to a panel go to the merged panel.
	 */
	public static JIGSubPanel mergedPanel(JIGSubPanel[] panelToMerge) {
		// Bounds start inverted so the first corner sets both min and max. -MAX_VALUE is used
		// because Double.MIN_VALUE is the smallest positive value, not the most negative.
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (JIGSubPanel curSubPanel : panelToMerge) {
			for (Point2D curPoint : curSubPanel.getPoints()) {
				minX = Math.min(minX, curPoint.getX());
				maxX = Math.max(maxX, curPoint.getX());
				minY = Math.min(minY, curPoint.getY());
				maxY = Math.max(maxY, curPoint.getY());
			}
		}

		JIGSubPanel mergeSubPanel = new JIGSubPanel();
		// An empty array leaves the corners at (MAX_VALUE, MAX_VALUE) and (-MAX_VALUE,
		// -MAX_VALUE).
		mergeSubPanel.setPoints(new Point2D[] { new Point2D.Double(minX, minY), new Point2D.Double(maxX, maxY) });

		// a panel named twice (two of its elements selected) is merged once
		for (JIGSubPanel curSubPanel : new LinkedHashSet<JIGSubPanel>(Arrays.asList(panelToMerge))) {
			for (JIGElement curEle : curSubPanel.getElementList()) {
				if (curEle.getComponentType() == JIGConstants.ComponentType.AnchorPoint) {
					continue;
				}
				// addElement gives a new rank, so the old one is put back
				int curRankId = curEle.getRank();
				mergeSubPanel.addElement(curEle, false);
				curEle.setRank(curRankId);
			}
			for (Map.Entry<JIGElement, ArrayList<JIGAction>> curEntry : curSubPanel.getJiaActionMap().entrySet()) {
				// Actions keyed by the old panel itself are rekeyed to the merged panel. Lists for
				// the same key from several panels are concatenated, not replaced.
				JIGElement curKey = curEntry.getKey() == curSubPanel ? mergeSubPanel : curEntry.getKey();
				if (!mergeSubPanel.getJiaActionMap().containsKey(curKey)) {
					mergeSubPanel.getJiaActionMap().put(curKey, new ArrayList<JIGAction>());
				}
				mergeSubPanel.getJiaActionMap().get(curKey).addAll(curEntry.getValue());
			}
		}
		return mergeSubPanel;
	}
}
