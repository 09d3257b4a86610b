/*
 * Swing tests of the plot window. Before each test a fresh 300 by 200 base panel is built with one
 * subpanel holding a red rectangle from (50,50) to (150,100), and after each test every window is
 * closed. The tests start the demo through main, save through the dialog in every format, save by
 * file suffix, copy to the clipboard by key and by menu, and zoom with the wheel, including the
 * question asked before fonts get too small.
 */
package gartero.engine;

import static gartero.engine.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/** J1, J3, J4, J5: the demo window, saving, copying and zooming the plot. */
public class DemoWindowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * redRect is kept so tests can read its points after saving or zooming.
	 */
	JIGBasePanel jg;
	JIGElement redRect;

	@Before
	public void smallPlot() throws Exception {
		jg = new JIGBasePanel(300, 200);
		JIGSubPanel curSubPanel = subPanel(0, 0, 300, 200);
		redRect = element(JIGConstants.ElementType.Rectangle, Color.RED, p(50, 50), p(150, 100));
		curSubPanel.addElement(redRect);
		jg.addSubPanel(curSubPanel);
	}

	@After
	public void close() throws Exception {
		closeAll();
	}

	@Test
	public void startShowsTheFlippedPanelWithLabelsLinksAndSaveButton() throws Exception {
		// The demo is started through main, and the test waits until its base panel is showing
		// inside a scroll viewport.
		JIGBasePanel.main(new String[0]);
		JIGBasePanel demo = waitFor(() -> find(JIGBasePanel.class, c -> c.isShowing()));
		assertTrue(demo.getParent() instanceof JViewport);
		assertNotNull(find(JButton.class, b -> "Save Graph".equals(b.getText())));

		// Counts the Link components in the demo's first subpanel.
		int links = 0;
		for (JIGElement curEle : demo.getSubPanelMap().values().iterator().next().getElementList())
			if (curEle.getComponentType() == JIGConstants.ComponentType.Link) links++;
		assertEquals(7, links);

		// flipped Up/Left: the rows run from the lower right to the upper left
		BufferedImage image = paint(demo);
		// Three pixel probes, one on each coloured row, check the flipped layout.
		assertEquals(Color.GREEN.getRGB(), image.getRGB(550, 215));
		assertEquals(Color.ORANGE.getRGB(), image.getRGB(450, 150));
		assertEquals(Color.CYAN.getRGB(), image.getRGB(350, 80));
		// the label "3001000000" starts at the orange row's far corner
		int dark = 0;
		// The mask keeps the green byte, so a pixel counts as dark when its green is below 0x40.
		// More than 20 such pixels in this 90 by 15 box means the label was drawn.
		for (int x = 500; x < 590; x++)
			for (int y = 185; y < 200; y++)
				if ((image.getRGB(x, y) & 0xff00) < 0x4000) dark++;
		assertTrue(dark > 20);
	}

	@Test
	public void saveGraphWritesEveryTickedFormat() throws Exception {
		show(jg);
		onEdt(() -> jg.getSaveGraphButton().doClick());
		JDialog dialog = waitFor(() -> find(JDialog.class, d -> "Save Current Image".equals(d.getTitle())));
		onEdt(() -> {
			// Each pass ticks one unticked box. The null check lets passes after the last box do
			// nothing, so every format ends up ticked.
			for (int i = 0; i < 7; i++) {
				JCheckBox box = find(dialog, JCheckBox.class, b -> !b.isSelected());
				if (box != null) box.setSelected(true);
			}
		});
		// Save is clicked through later. The test then drives the file chooser and the OK
		// confirmation that follow.
		later(() -> button(dialog, "Save").doClick());
		File base = new File(tmp.getRoot(), "plot");
		chooseFile(base);
		answer(JOptionPane.OK_OPTION);

		BufferedImage png = ImageIO.read(new File(base + ".png"));
		// The image is 41 pixels wider and taller than the 300 by 200 panel, and (80,80) falls
		// inside the red rectangle.
		assertEquals(341, png.getWidth());
		assertEquals(241, png.getHeight());
		assertEquals(Color.RED.getRGB(), png.getRGB(80, 80));
		assertEquals(341, ImageIO.read(new File(base + ".jpg")).getWidth());
		DocumentBuilderFactory xml = DocumentBuilderFactory.newInstance();
		// Stops the parser from loading an external DTD the SVG may declare, so only the document
		// itself is parsed.
		xml.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element svg = xml.newDocumentBuilder().parse(new File(base + ".svg")).getDocumentElement();
		assertEquals("svg", svg.getTagName());
		// A PDF is recognised by its leading %PDF marker.
		assertTrue(new String(Files.readAllBytes(new File(base + ".pdf").toPath()), "ISO-8859-1").startsWith("%PDF"));

		assertEquals(300, jfifDensity(new File(base + ".300dpi.jpg")));
		assertEquals(600, jfifDensity(new File(base + ".600dpi.jpg")));
		BufferedImage jpg600 = ImageIO.read(new File(base + ".600dpi.jpg"));
		// After the 40 extra pixels are removed, the 600 dpi image is about 600/72*301, about 2508
		// pixels wide, within 10.
		assertEquals(600 / 72.0 * 301, jpg600.getWidth() - 40, 10);
		// the plot is back at screen size
		assertEquals(50, redRect.getPoints()[0].getX(), 1e-6);
	}

	/** Xdensity of the JFIF header, which must be in dots per inch. */
	static int jfifDensity(File jpeg) throws Exception {
		// Reads the first image's metadata in the native JPEG format and takes its first app0JFIF
		// node. resUnits 1 means dots per inch, and equal X and Y densities are required.
		ImageInputStream in = ImageIO.createImageInputStream(jpeg);
		ImageReader reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		Element jfif = (Element) ((Element) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0"))
				.getElementsByTagName("app0JFIF").item(0);
		in.close();
		assertEquals("1", jfif.getAttribute("resUnits"));
		assertEquals(jfif.getAttribute("Xdensity"), jfif.getAttribute("Ydensity"));
		return Integer.parseInt(jfif.getAttribute("Xdensity"));
	}

	@Test
	public void save2GraphPicksTheFormatBySuffix() throws Exception {
		// Each file already exists empty from newFile, so a length above 100 bytes shows it was
		// written.
		for (String suffix : new String[] { ".pdf", ".png", ".svg" }) {
			jg.save2Graph(tmp.newFile("g" + suffix));
			assertTrue(new File(tmp.getRoot(), "g" + suffix).length() > 100);
		}
		File jpg = new File(tmp.getRoot(), "g.jpg");
		// A plain .jpg name gets 300 dpi.
		jg.save2Graph(jpg);
		assertEquals(300, jfifDensity(jpg));
		// any other name is written as PNG with .png appended
		jg.save2Graph(new File(tmp.getRoot(), "g.jpeg"));
		assertEquals(341, ImageIO.read(new File(tmp.getRoot(), "g.jpeg.png")).getWidth());
	}

	@Test
	public void ctrlSOpensTheSaveDialog() throws Exception {
		show(jg);
		key(jg, KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
		assertNotNull(waitFor(() -> find(JDialog.class, d -> "Save Current Image".equals(d.getTitle()))));
	}

	@Test
	public void ctrlCAndCopyGraphPutThePlotOnTheClipboard() throws Exception {
		show(jg);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The clipboard is first set to text, so an image flavour seen later can only come from
		// the copy.
		onEdt(() -> clipboard.setContents(new StringSelection("none"), null));
		key(jg, KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK);
		BufferedImage image = (BufferedImage) waitFor(() -> clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor)
				? clipboard.getData(DataFlavor.imageFlavor) : null);
		// The copied image has the same 341 pixel width as the saved PNG.
		assertEquals(341, image.getWidth());
		assertEquals(Color.RED.getRGB(), image.getRGB(80, 80));

		onEdt(() -> clipboard.setContents(new StringSelection("none"), null));
		// The popup opens at (100,75), inside the rectangle.
		JPopupMenu menu = popup(jg, 100, 75);
		onEdt(() -> item(menu, "Panel Editor", "Copy Graph").doClick());
		assertTrue(waitFor(() -> clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor)));
	}

	/**
	 * One wheel unit at (100,75). A negative rotation is the direction that zooms in.
	 */
	static MouseWheelEvent wheel(JIGBasePanel jg, int rotation) {
		return new MouseWheelEvent(jg, MouseWheelEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 100, 75, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation);
	}

	@Test
	public void wheelZoomsThePlot() throws Exception {
		show(jg);
		// Zooming in scales by 1.1, so the right edge goes from 150 to 165 and the panel width
		// from 300 to 330. The opposite turn brings the edge back to 150.
		onEdt(() -> jg.dispatchEvent(wheel(jg, -1)));
		assertEquals(165, redRect.getPoints()[1].getX(), 1e-6);
		assertEquals(330, jg.getWidth());
		onEdt(() -> jg.dispatchEvent(wheel(jg, 1)));
		assertEquals(150, redRect.getPoints()[1].getX(), 1e-6);
	}

	@Test
	public void zoomAsksBeforeFontsGetSmallerThanFive() throws Exception {
		JIGElement text = element(JIGConstants.ElementType.Text, null, p(20, 180));
		text.setText("label");
		text.setFont(new Font("Dialog", Font.PLAIN, 6));
		jg.getSubPanelMap().values().iterator().next().addElement(text);
		show(jg);
		// The next step would give 6/1.1/1.1, about 4.96, which is below five and raises the
		// question.
		onEdt(() -> jg.dispatchEvent(wheel(jg, 1))); // 6 -> 5.45, no question
		later(() -> jg.dispatchEvent(wheel(jg, 1)));
		// Answering No leaves the font at 5.45.
		answer(JOptionPane.NO_OPTION);
		assertEquals(5.45, text.getFont().getSize2D(), 0.01);
		later(() -> jg.dispatchEvent(wheel(jg, 1)));
		answer(JOptionPane.OK_OPTION);
		// Answering OK applies the step, so the test waits until the size reaches about 4.96.
		assertTrue(waitFor(() -> Math.abs(text.getFont().getSize2D() - 6 / 1.1 / 1.1) < 0.01));
	}
}
