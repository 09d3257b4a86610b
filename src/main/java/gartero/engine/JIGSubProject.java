/*
 * Saves a JIGSubPanel as gzip-compressed XML and loads it back into a new panel. ele2XML and
 * xmlEle2JIGElement are mirror images: one writes an element's fields as named children, the other
 * reads back whichever of those children are present, so a tag name changed on one side must
 * change on the other. Saving writes the panel's counters, its own element fields, its two scalars
 * and then each contained element except anchor points. Loading rebuilds the panel in two passes:
 * non-link components are added first, then each link is attached to the components whose link
 * points match its first two points. main loads the file named by its first argument and shows it
 * in a window.
 */
package gartero.engine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import gartero.OtherTools.Scalar;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class JIGSubProject {

	/**
	 * Writes the four bounds as named children; readSubProject fetches them by name and passes
	 * them to the Scalar constructor in the order inMin, inMax, outMin, outMax. Double.toString
	 * followed by Double.parseDouble gives back the identical double, so the scale survives a save
	 * and load unchanged.
	 */
	private void scalar2XML(Element scalarEle, Scalar inScalar) {
		Element inMin = new Element("inMin");
		inMin.addContent(Double.toString(inScalar.getInMin()));

		Element inMax = new Element("inMax");
		inMax.addContent(Double.toString(inScalar.getInMax()));

		Element outMin = new Element("outMin");
		outMin.addContent(Double.toString(inScalar.getOutMin()));

		Element outMax = new Element("outMax");
		outMax.addContent(Double.toString(inScalar.getOutMax()));

		scalarEle.addContent(inMin);
		scalarEle.addContent(inMax);
		scalarEle.addContent(outMin);
		scalarEle.addContent(outMax);
	}

	/**
	 * Always writes text, PointsArr, elementType, elemnetId, groupId, rank and panelId. Each other
	 * field gets a child only when its getter is non-null, so on reload that field keeps whatever
	 * value the fresh element already has. getElementType must not be null here, since its
	 * toString is called unconditionally.
	 */
	private Element ele2XML(JIGElement curEle) {
		// 生成JIGElement自己的字段
		Element curXMLEle = new Element("JIGElement");

		Element text = new Element("text");
		text.addContent(curEle.getText());
		curXMLEle.addContent(text);

		// The attribute is spelled "sytle" on both the write and read side, so the two must stay
		// in step. The style is the Font bit mask, for example BOLD|ITALIC is stored as 3.
		if (curEle.getFont() != null) {
			Element font = new Element("font");
			font.setAttribute("family", curEle.getFont().getFamily());
			font.setAttribute("sytle", Integer.toString(curEle.getFont().getStyle()));
			font.setAttribute("size", Integer.toString(curEle.getFont().getSize()));
			curXMLEle.addContent(font);
		}

		Element points = new Element("PointsArr");
		// Points are written in array order, and the loader relies on that order, because a link's
		// ends are its points at index 0 and 1.
		for (Point2D curPoint : curEle.getPoints()) {
			Element curPointEle = new Element("Point");

			curPointEle.setAttribute("x", Double.toString(curPoint.getX()));

			curPointEle.setAttribute("y", Double.toString(curPoint.getY()));

			points.addContent(curPointEle);
		}
		curXMLEle.addContent(points);

		Element elementType = new Element("elementType");
		System.err.println("JIGSubProject->curEle:" + curEle);
		elementType.addContent(curEle.getElementType().toString());
		curXMLEle.addContent(elementType);

		if (curEle.getComponentType() != null) {
			Element componentType = new Element("componentType");
			componentType.addContent(curEle.getComponentType().toString());
			curXMLEle.addContent(componentType);
		}

		if (curEle.getGradientType() != null) {
			Element gradientType = new Element("gradientType");
			gradientType.addContent(curEle.getGradientType().toString());
			curXMLEle.addContent(gradientType);
		}

		if (curEle.getFillColor() != null) {
			Element FillColor = new Element("FillColor");
			// getRGB packs ARGB into one signed int, so opaque red is stored as -65536. The reader
			// rebuilds it with new Color(int), which yields an opaque colour from the low 24 bits,
			// while transparency travels separately in FillAlpha and DrawAlpha.
			FillColor.addContent(Integer.toString(curEle.getFillColor().getRGB()));
			curXMLEle.addContent(FillColor);
		}

		if (curEle.getFillAlpha() != null) {
			Element FillAlpha = new Element("FillAlpha");
			FillAlpha.addContent(Float.toString(curEle.getFillAlpha()));
			curXMLEle.addContent(FillAlpha);
		}

		if (curEle.getDrawColor() != null) {
			Element DrawColor = new Element("DrawColor");
			DrawColor.addContent(Integer.toString(curEle.getDrawColor().getRGB()));
			curXMLEle.addContent(DrawColor);
		}

		if (curEle.getDrawAlpha() != null) {
			Element DrawAlpha = new Element("DrawAlpha");
			DrawAlpha.addContent(Float.toString(curEle.getDrawAlpha()));
			curXMLEle.addContent(DrawAlpha);
		}

		if (curEle.getDrawStroke() != null) {
			Element DrawStroke = new Element("DrawStroke");
			DrawStroke.addContent(Float.toString(curEle.getDrawStroke()));
			curXMLEle.addContent(DrawStroke);
		}

		if (curEle.getAngle() != null) {
			Element Angle = new Element("Angle");
			Angle.addContent(Float.toString(curEle.getAngle()));
			curXMLEle.addContent(Angle);
		}

		if (curEle.getRotateAnchorMode() != null) {
			Element rotateAnchorMode = new Element("rotateAnchorMode");
			rotateAnchorMode.addContent(curEle.getRotateAnchorMode().toString());
			curXMLEle.addContent(rotateAnchorMode);
		}

		if (curEle.getRelativePosArr() != null) {
			Element relativePosArr = new Element("relativePosArr");
			// Only the first two entries are written, so the array needs at least two elements
			// whenever it is non-null.
			relativePosArr.setAttribute("x", Float.toString(curEle.getRelativePosArr()[0]));
			relativePosArr.setAttribute("y", Float.toString(curEle.getRelativePosArr()[1]));
			curXMLEle.addContent(relativePosArr);
		}

		if (curEle.getLinkPoint() != null) {
			Element LinkPoint = new Element("LinkPoint");
			LinkPoint.setAttribute("x", Double.toString(curEle.getLinkPoint().getX()));
			LinkPoint.setAttribute("y", Double.toString(curEle.getLinkPoint().getY()));
			curXMLEle.addContent(LinkPoint);
		}

		// The tag name "elemnetId" is the spelling the reader looks up, so it cannot be corrected
		// on one side alone.
		Element elemnetId = new Element("elemnetId");
		elemnetId.addContent(Integer.toString(curEle.getElemnetId()));
		curXMLEle.addContent(elemnetId);

		Element groupId = new Element("groupId");
		groupId.addContent(Integer.toString(curEle.getGroupId()));
		curXMLEle.addContent(groupId);

		Element rank = new Element("rank");
		rank.addContent(Integer.toString(curEle.getRank()));
		curXMLEle.addContent(rank);

		Element panelId = new Element("panelId");
		panelId.addContent(Integer.toString(curEle.getPanelId()));
		curXMLEle.addContent(panelId);

		return curXMLEle;
	}

	/**
	 * Writes the panel as gzip-compressed XML. An I/O error is thrown to the caller, and the file
	 * is closed either way.
	 */
	public void saveSubProject(JIGSubPanel curSubPanel, File outPorjectFile) throws IOException {
		Element root = new Element("JIGSubPanel");
		Document document = new Document(root);

		// Read back with Integer.parseInt, so a file without this attribute fails to load with a
		// NumberFormatException.
		root.setAttribute("curTotalMeetElementCount", Integer.toString(curSubPanel.curTotalMeetElementCount));

		root.setAttribute("panelId", Integer.toString(curSubPanel.getPanelId()));

		// <JIGSubPanel>----<Panel TxT,xy,font!!!!......>
		Element panelInfo = new Element("PanelElemnent");
		// The panel itself is passed as a JIGElement, so its own text, points, colours and ids use
		// the same layout as the child elements. The reader takes the single JIGElement inside
		// PanelElemnent and applies it to the new panel.
		panelInfo.addContent(ele2XML(curSubPanel));

		// <Panel>----<scalar>
		Element scalar = new Element("Scalar");
		Element scalarX = new Element("PanelScalarX");
		scalar2XML(scalarX, curSubPanel.getPanelScalarX());
		Element scalarY = new Element("PanelScalarY");
		scalar2XML(scalarY, curSubPanel.getPanelScalarY());
		scalar.addContent(scalarX);
		scalar.addContent(scalarY);

		root.addContent(panelInfo);
		root.addContent(scalar);

		// <Panel>----elements
		Element allEle = new Element("JIGElements");
		// AnchorPoint components are never written, so a loaded panel contains only what
		// addElement and addLink create from the remaining elements.
		for (JIGElement curEle : curSubPanel.getElementList()) {
			if (curEle.getComponentType() != null
					&& curEle.getComponentType() == JIGConstants.ComponentType.AnchorPoint) {
				continue;
			}
			allEle.addContent(ele2XML(curEle));
		}
		root.addContent(allEle);

		XMLOutputter XMLOut = new XMLOutputter(FormatXML());
		// try-with-resources closes the gzip stream, which also finishes the compressed trailer. A
		// file cut short before that point cannot be read back.
		try (GZIPOutputStream go = new GZIPOutputStream(new FileOutputStream(outPorjectFile))) {
			XMLOut.output(document, go);
		}

	}

	public JIGSubPanel readSubProject(File inPorjectFile) throws JDOMException, IOException {

		SAXBuilder builder = new SAXBuilder();
		// 不解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc;
		// GZIPInputStream rejects input that lacks a gzip header with an IOException, so plain
		// uncompressed XML files cannot be loaded here.
		try (GZIPInputStream gi = new GZIPInputStream(new FileInputStream(inPorjectFile))) {
			doc = builder.build(gi);
		}
		Element rootEl = doc.getRootElement();

		JIGSubPanel curSubPanel = new JIGSubPanel();

		curSubPanel.curTotalMeetElementCount = Integer.parseInt(rootEl.getAttributeValue("curTotalMeetElementCount"));

		curSubPanel.setPanelId(Integer.parseInt(rootEl.getAttributeValue("panelId")));

		// 读入包含panel信息的所有元素
		Element panelEleInfo = rootEl.getChild("PanelElemnent").getChild("JIGElement");
		xmlEle2JIGElement(panelEleInfo, curSubPanel);

		// 读入panel的缩放标尺
		System.err.println("Panel Id:" + curSubPanel.getPanelId());
		Element scalar = rootEl.getChild("Scalar");
		Element scalarX = scalar.getChild("PanelScalarX");
		Scalar panelScalarX = new Scalar(Double.parseDouble(scalarX.getChildText("inMin")),
				Double.parseDouble(scalarX.getChildText("inMax")), Double.parseDouble(scalarX.getChildText("outMin")),
				Double.parseDouble(scalarX.getChildText("outMax")));

		Element scalarY = scalar.getChild("PanelScalarY");
		Scalar panelScalarY = new Scalar(Double.parseDouble(scalarY.getChildText("inMin")),
				Double.parseDouble(scalarY.getChildText("inMax")), Double.parseDouble(scalarY.getChildText("outMin")),
				Double.parseDouble(scalarY.getChildText("outMax")));

		curSubPanel.setPanelScalarX(panelScalarX);
		curSubPanel.setPanelScalarY(panelScalarY);

		ArrayList<JIGElement> linkingEle = new ArrayList<JIGElement>();// 需要进行联系的component的link
		ArrayList<JIGElement> linkedEle = new ArrayList<JIGElement>();// 将要被link的component
		// JDOM's getChildren returns a raw list, which is why each entry is cast. Elements are
		// processed in file order.
		for (Object curEle : rootEl.getChild("JIGElements").getChildren("JIGElement")) {
			Element e = (Element) curEle;
			JIGElement newEle = new JIGElement();
			xmlEle2JIGElement(e, newEle);
			// Links are held back because their ends can only be resolved once every component
			// with a link point has been read.
			if (newEle.getComponentType() == JIGConstants.ComponentType.Link) {
				linkingEle.add(newEle);
			} else {
				// The saved rank and id are kept here because addElement reassigns them.
				int curRankId = newEle.getRank();
				int curEleId = newEle.getElemnetId();

				System.err.println("curRankId:" + curRankId);

				curSubPanel.addElement(newEle, false);

				// addElement会改变rank，这里恢复原值
				System.err.println("newEle curRankId:" + newEle.getRank());

				newEle.setRank(curRankId);
				newEle.setElemnetId(curEleId);

				// Only elements that carry a link point can serve as link endpoints in the
				// matching below.
				if (newEle.getLinkPoint() != null) {
					linkedEle.add(newEle);
				}
			}
		}

		// 再次添加link,因为这个是基于component的那个该有的点
		ArrayList<JIGElement[]> toLink = new ArrayList<JIGElement[]>();
		// Each link's point 0 and point 1 are compared with every candidate's link point using
		// exact double equality. This works because both values were parsed from strings that
		// Double.toString wrote. When several candidates match, the last one wins. Because of the
		// else-if, a candidate whose point equals both ends becomes only the from end. Example: a
		// link with points (10,20) and (50,60), candidate A at (10,20) and candidate B at (50,60),
		// gives from A and to B.
		for (JIGElement curLink : linkingEle) {
			Point2D[] curLinkedPointArr = curLink.getPoints();
			JIGElement fromEle = null;
			JIGElement toEle = null;
			for (JIGElement curLinkedEle : linkedEle) {
				Point2D curLinedPoint = curLinkedEle.getLinkPoint();
				if (curLinedPoint.getX() == curLinkedPointArr[0].getX()
						&& curLinedPoint.getY() == curLinkedPointArr[0].getY()) {
					fromEle = curLinkedEle;
				} else if (curLinedPoint.getX() == curLinkedPointArr[1].getX()
						&& curLinedPoint.getY() == curLinkedPointArr[1].getY()) {
					toEle = curLinkedEle;
				}
			}
			// A link with either end unmatched is dropped without any message.
			if (fromEle != null && toEle != null) {
				toLink.add(new JIGElement[] { fromEle, toEle, curLink });
			}
		}

		// Links are added only after all components are in the panel, so both ends exist when
		// addLink runs.
		for (JIGElement[] curLinkArr : toLink) {
			JIGElement curLink = curSubPanel.addLink(curLinkArr[0], curLinkArr[1], curLinkArr[2]);
			// The rank and ids read from the file are copied onto the link that addLink returns,
			// just as they are restored for components.
			curLink.setRank(curLinkArr[2].getRank());
			curLink.setElemnetId(curLinkArr[2].getElemnetId());
			curLink.setGroupId(curLinkArr[2].getGroupId());
		}

		return curSubPanel;

	}

	/**
	 * Applies every recognised child of inEle onto curJIGEle and leaves fields whose child is
	 * missing untouched. This same method restores both the panel's own fields and those of each
	 * element. Malformed numbers throw NumberFormatException, and unknown enum names throw
	 * IllegalArgumentException from valueOf.
	 */
	public void xmlEle2JIGElement(Element inEle, JIGElement curJIGEle) {

		Element textEle = inEle.getChild("text");
		if (textEle != null) {
			curJIGEle.setText(textEle.getValue());
		}

		Element font = inEle.getChild("font");
		if (font != null) {
			String fontFamily = font.getAttributeValue("family");
			String fontstyle = font.getAttributeValue("sytle");
			String fontSize = font.getAttributeValue("size");
			Font curFont = new Font(fontFamily, Integer.parseInt(fontstyle), Integer.parseInt(fontSize));
			curJIGEle.setFont(curFont);
		}

		Element panelPointArr = inEle.getChild("PointsArr");
		if (panelPointArr != null) {
			ArrayList<Point2D> pointArrList = new ArrayList<Point2D>();
			for (Object curPointEle : panelPointArr.getChildren("Point")) {
				Element e = (Element) curPointEle;
				pointArrList.add(new Point2D.Double(Double.parseDouble(e.getAttributeValue("x")),
						Double.parseDouble(e.getAttributeValue("y"))));
			}
			// The list is copied into an array in the same order, which keeps point 0 and point 1
			// in the positions the link matching expects.
			Point2D[] point2DArr = new Point2D[pointArrList.size()];
			for (int i = 0; i < pointArrList.size(); i++) {
				point2DArr[i] = pointArrList.get(i);
			}

			curJIGEle.setPoints(point2DArr);
		}

		Element elementType = inEle.getChild("elementType");
		if (elementType != null) {
			// valueOf needs the exact constant name, so this round-trips only while the enum's
			// toString returns that name.
			curJIGEle.setElementType(JIGConstants.ElementType.valueOf(elementType.getValue()));
		}

		Element componentType = inEle.getChild("componentType");
		if (componentType != null) {
			curJIGEle.setComponentType(JIGConstants.ComponentType.valueOf(componentType.getValue()));
		}

		Element GradientType = inEle.getChild("gradientType");
		if (GradientType != null) {
			curJIGEle.setGradientType(JIGConstants.GradientType.valueOf(GradientType.getValue()));
		}

		Element FillColor = inEle.getChild("FillColor");
		if (FillColor != null) {
			// new Color(int) ignores the high alpha byte, so the rebuilt colour is opaque with the
			// saved RGB.
			curJIGEle.setFillColor(new Color(Integer.parseInt(FillColor.getValue())));
		}

		Element FillAlpha = inEle.getChild("FillAlpha");
		if (FillAlpha != null) {
			curJIGEle.setFillAlpha(Float.parseFloat(FillAlpha.getValue()));
		}

		Element DrawColor = inEle.getChild("DrawColor");
		if (DrawColor != null) {
			curJIGEle.setDrawColor(new Color(Integer.parseInt(DrawColor.getValue())));
		}

		Element DrawAlpha = inEle.getChild("DrawAlpha");
		if (DrawAlpha != null) {
			curJIGEle.setDrawAlpha(Float.parseFloat(DrawAlpha.getValue()));
		}

		Element DrawStroke = inEle.getChild("DrawStroke");
		if (DrawStroke != null) {
			curJIGEle.setDrawStroke(Float.parseFloat(DrawStroke.getValue()));
		}

		Element Angle = inEle.getChild("Angle");
		if (Angle != null) {
			curJIGEle.setAngle(Float.parseFloat(Angle.getValue()));
		}

		Element rotateAnchorMode = inEle.getChild("rotateAnchorMode");
		if (rotateAnchorMode != null) {
			curJIGEle.setRotateAnchorMode(JIGConstants.Anchor.valueOf(rotateAnchorMode.getValue()));
		}

		Element relativePosArr = inEle.getChild("relativePosArr");
		if (relativePosArr != null) {
			// Boxed Float values are used because setRelativePosArr takes a Float array; x and y
			// go into slots 0 and 1.
			Float[] curRelativePointArr = new Float[2];
			curRelativePointArr[0] = Float.parseFloat(relativePosArr.getAttributeValue("x"));
			curRelativePointArr[1] = Float.parseFloat(relativePosArr.getAttributeValue("y"));
			curJIGEle.setRelativePosArr(curRelativePointArr);
		}

		Element LinkPoint = inEle.getChild("LinkPoint");
		if (LinkPoint != null) {
			Point2D curLP = new Point2D.Double(Double.parseDouble(LinkPoint.getAttributeValue("x")),
					Double.parseDouble(LinkPoint.getAttributeValue("y")));
			curJIGEle.setLinkPoint(curLP);
		}

		Element elemnetId = inEle.getChild("elemnetId");
		if (elemnetId != null) {
			curJIGEle.setElemnetId(Integer.parseInt(elemnetId.getValue()));
		}

		Element groupId = inEle.getChild("groupId");
		if (groupId != null) {
			curJIGEle.setGroupId(Integer.parseInt(groupId.getValue()));
		}

		Element rank = inEle.getChild("rank");
		if (rank != null) {
			curJIGEle.setRank(Integer.parseInt(rank.getValue()));
		}

		Element panelId = inEle.getChild("panelId");
		if (panelId != null) {
			curJIGEle.setPanelId(Integer.parseInt(panelId.getValue()));
		}

	}

	/**
	 * The compact format with text kept as it is, so element text reads back unchanged; the
	 * one-space indent puts each element on its own indented line.
	 */
	public static Format FormatXML() {
		Format format = Format.getCompactFormat();
		format.setTextMode(Format.TextMode.PRESERVE);
		/*
		 * 使用utf-8的编码
		 */
		format.setEncoding("utf-8");
		// The encoding set above is also what XMLOutputter writes in the XML declaration and uses
		// when encoding the output bytes.
		format.setIndent(" ");
		return format;
	}

	/**
	 * Takes the gzip project path as args[0] and throws ArrayIndexOutOfBoundsException when it is
	 * absent. The loaded panel is placed on a JIGBasePanel inside a scroll pane, the frame is
	 * sized by pack to its preferred size, and closing the frame exits the JVM.
	 */
	public static void main(String[] args) throws JDOMException, IOException {
		JIGSubProject curSubProject = new JIGSubProject();
		JIGSubPanel curSubPanel = curSubProject
				.readSubProject(new File(args[0]));

		JIGBasePanel jg = new JIGBasePanel();
		jg.addSubPanel(curSubPanel);
		JScrollPane jsp = new JScrollPane(jg);

		JFrame curJf = new JFrame();

		curJf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		curJf.setLayout(new BorderLayout());
		curJf.add(jsp, BorderLayout.CENTER);
		curJf.pack();
		curJf.setVisible(true);

	}
}
