package gartero.engine;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.Timer;

import com.orsonpdf.PDFDocument;
import com.orsonpdf.PDFGraphics2D;
import com.orsonpdf.Page;
import gartero.OtherTools.CalcUtils;
import gartero.OtherTools.JIGUtils;
import gartero.OtherTools.Scalar;
import gartero.engine.JIGConstants.ComponentType;
import gartero.engine.JIGConstants.Direction;
import gartero.engine.JIGConstants.ElementType;
import org.jdom.JDOMException;
import org.jfree.graphics2d.svg.SVGGraphics2D;
import org.jfree.graphics2d.svg.SVGUtils;
import org.w3c.dom.Element;
import toolsKit.GUItools.ColorPixDialogAdvance;

/**
 * The panel registers itself in the constructor as its own wheel, mouse and motion listener, so
 * one set of shared fields carries a gesture from press through drag to release and click;
 * actionPerformed is empty and serves as the Timer's listener.
 */
public class JIGBasePanel extends JPanel implements MouseWheelListener, MouseListener, MouseMotionListener, ActionListener {

    /**
     * Rubber-band rectangle in panel coordinates: mousePressed creates it at zero size when Shift
     * is held or the press hits nothing, mouseDragged stretches it, mouseReleased turns it into a
     * region selection and sets it back to null, and paint draws it while it is non-null.
     */
    Rectangle2D curSelectionRect = null;

    /**
     * Returns the elements of the sub-panels one after another in map order as a single sequence,
     * reading the live lists rather than copies. Sub-panels themselves are not returned. The
     * element finder and the group editors use it to reach elements in any sub-panel.
     */
    public Iterator elementIterator() {
        return new Iterator() {

            // Outer iterator over the sub-panels; the inner iterator below always belongs to the
            // sub-panel this one returned last.
            Iterator subPanelIterator = subPanelMap.values().iterator();
            // The first sub-panel's list is opened at construction; with no sub-panels the inner
            // iterator starts empty, so hasNext returns false at once.
            Iterator subPanelElementIteraror = subPanelIterator.hasNext()
                    ? ((JIGSubPanel) subPanelIterator.next()).getElementList().iterator()
                    : Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                if (subPanelElementIteraror.hasNext()) {
                    return true;
                }
                // Moves past sub-panels whose lists are empty until one has an element; with lists
                // of sizes 0, 0 and 3, hasNext opens two empty lists, then the third, and returns
                // true.
                while (subPanelIterator.hasNext()) {
                    subPanelElementIteraror = ((JIGSubPanel) subPanelIterator.next()).getElementList().iterator();
                    if (subPanelElementIteraror.hasNext()) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public Object next() {
                // Does not advance to the next sub-panel itself, so callers must call hasNext
                // before each next, as every loop in this class does.
                return subPanelElementIteraror.next();
            }

            // Removal through this iterator is refused with an exception; elements are removed
            // through the sub-panel instead.
            @Override
            public void remove() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }
    private int totalElement = 0;
    /**
     * Rises by one on each getNewGroupID call so two ids taken in the same millisecond still
     * differ.
     */
    private int groupCount = 0;

    /**
     * Builds a group id from the clock and the counter, so ids from one run are distinct as long
     * as the sum does not repeat.
     */
    public int getNewGroupID() {
        groupCount++;
        // The cast keeps only the low 32 bits of the millisecond time, which can be negative, and
        // the int sum wraps on overflow; two calls within one millisecond return consecutive
        // values.
        return ((int) (System.currentTimeMillis()) + groupCount);
    }

    /**
     * The back reference is set before the sub-panel goes into the map. A sub-panel whose id is
     * already present replaces the old one but keeps the old entry's place in iteration order,
     * since LinkedHashMap does not reorder a re-inserted key.
     */
    public void addSubPanel(JIGSubPanel addSubPanel) {
        addSubPanel.basePanel = this;
        // The map key is read from the sub-panel, so changing its panel id after adding leaves it
        // stored under the old key.
        subPanelMap.put(addSubPanel.getPanelId(), addSubPanel);
    }

    /**
     * Removes by the sub-panel's id, so any sub-panel stored under that id is dropped, whether or
     * not it is the same object; the basePanel reference on it is left as it was.
     */
    public void removeSubPanel(JIGSubPanel rmSubPanel) {
        subPanelMap.remove(rmSubPanel.getPanelId());
    }

    /**
     * The int is boxed to an Integer key for LinkedHashMap.remove.
     */
    public void removeSubPanel(int subPanelId) {
        subPanelMap.remove(subPanelId);
    }
    private int subPanelCount = 0;
    /**
     * Each entry is one undo step: a list of deep clones taken before a change. undo pops a step,
     * saves the live state of the same objects to redoStack and restores the clones.
     */
    private Stack<ArrayList<JIGElement>> undoStack = new Stack();
    /**
     * Filled by undo and drained by redo; a new undo step from a drag or undoPush clears it, so a
     * fresh change leaves nothing to redo.
     */
    private Stack<ArrayList<JIGElement>> redoStack = new Stack();

    /**
     * Returns the live map, so a caller that changes it changes what is drawn and hit-tested at
     * the next repaint.
     */
    public LinkedHashMap<Integer, JIGSubPanel> getSubPanelMap() {
        return subPanelMap;
    }

    /**
     * Replaces the whole map; unlike addSubPanel it does not set basePanel on the sub-panels it
     * holds.
     */
    public void setSubPanelMap(LinkedHashMap<Integer, JIGSubPanel> subPanelMap) {
        this.subPanelMap = subPanelMap;
    }

    /**
     * Default preferred size of 600 by 400 pixels.
     */
    public JIGBasePanel() {
        this(600, 400);
    }

    /**
     * Sets both the actual and the preferred size, so getWidth and getHeight, which the exports
     * and getBestGraphDimension read, are already positive before any layout runs.
     */
    public JIGBasePanel(int preferImageWidth, int preferImageHeight) {
        // getBestGraphDimension builds a scratch image of this size, which needs a width and
        // height above zero.
        setSize(preferImageWidth, preferImageHeight);
        setPreferredSize(new Dimension(preferImageWidth, preferImageHeight));
        this.addMouseWheelListener(this);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        // Ctrl+C copies the image to the clipboard
        this.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The clipboard gets a lazily rendered image; see setClipboardImage.
                setClipboardImage();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), WHEN_IN_FOCUSED_WINDOW);
        // Ctrl+S opens the save dialog
        this.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new save dialog is built on each Ctrl+S, and the binding is registered for
                // WHEN_IN_FOCUSED_WINDOW, so it fires while the window holding the panel has
                // focus, not only when this panel does.
                getSaveDialogImage().setVisible(true);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), WHEN_IN_FOCUSED_WINDOW);
    }



    /**
     * paint is overridden without calling super, so the white clear below is the only background,
     * and borders or child components are not painted. The exporters call this method with their
     * own Graphics2D, so everything it draws also goes into files.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // The whole component area is cleared, whatever the clip, because no other step in this
        // method erases the previous frame.
        g2d.setBackground(Color.WHITE);
        g2d.clearRect(0, 0, getWidth(), getHeight());

        // Smooth is also checked by every export, so the saved files match the screen.
        if (Smooth) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        // Each paint starts from a 1-pixel round stroke; plot puts back any stroke it sets, so an
        // element's stroke does not carry over to the next element.
        g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        // First pass: for each sub-panel, map its element points from the old frame mapping to the
        // current one before anything is drawn.
        for (JIGSubPanel curSubPanel : subPanelMap.values()) {
            Scalar preScalarX = curSubPanel.getPanelScalarX();
            Scalar preScalarY = curSubPanel.getPanelScalarY();
            // A null Scalar marks a sub-panel that has not been painted yet; it gets mappings and
            // its element points are left untouched.
            if (preScalarX == null) {
                // The input range and the output range are both the frame's corner coordinates
                // from points 0 and 1, so the first mapping takes each coordinate to itself.
                Scalar curScalarX = new Scalar(curSubPanel.getPoints()[0].getX(), curSubPanel.getPoints()[1].getX(), curSubPanel.getPoints()[0].getX(), curSubPanel.getPoints()[1].getX());
                Scalar curScalarY = new Scalar(curSubPanel.getPoints()[0].getY(), curSubPanel.getPoints()[1].getY(), curSubPanel.getPoints()[0].getY(), curSubPanel.getPoints()[1].getY());
                curSubPanel.setPanelScalarX(curScalarX);
                curSubPanel.setPanelScalarY(curScalarY);
            } else {
                // The stored input range is kept and only the output range follows the frame's
                // current corners, so element positions keep their meaning relative to the frame
                // after the frame is moved or resized.
                Scalar curScalarX = new Scalar(curSubPanel.getPanelScalarX().getInMin(), curSubPanel.getPanelScalarX().getInMax(), curSubPanel.getPoints()[0].getX(), curSubPanel.getPoints()[1].getX());
                Scalar curScalarY = new Scalar(curSubPanel.getPanelScalarY().getInMin(), curSubPanel.getPanelScalarY().getInMax(), curSubPanel.getPoints()[0].getY(), curSubPanel.getPoints()[1].getY());
                curSubPanel.setPanelScalarX(curScalarX);
                curSubPanel.setPanelScalarY(curScalarY);

                // Element points are changed in place, so this remapping persists in the model and
                // not just on screen.
                for (JIGElement curPanelEle : curSubPanel.getElementList()) {
                    // Links and anchor squares are skipped; an anchor square holds the very
                    // Point2D object of the element it marks (see setSelectedEleArr), so remapping
                    // it as well would move that point twice.
                    if (curPanelEle.getComponentType() == JIGConstants.ComponentType.Link || curPanelEle.getComponentType() == JIGConstants.ComponentType.AnchorPoint) {
                        continue;
                    }
                    // getUnScale with the old Scalar and then getScale with the new one carry each
                    // point from the old frame to the new. When scaleGraphics has already stored a
                    // matching Scalar, old and new agree and the points come out where they were.
                    for (Point2D curPoint : curPanelEle.getPoints()) {
                        curPoint.setLocation(curScalarX.getScale(preScalarX.getUnScale(curPoint.getX())), curScalarY.getScale(preScalarY.getUnScale(curPoint.getY())));
                    }
                    // The link point is carried by the same mapping so links follow their element.
                    if (curPanelEle.getLinkPoint() != null) {
                        curPanelEle.getLinkPoint().setLocation(curScalarX.getScale(preScalarX.getUnScale(curPanelEle.getLinkPoint().getX())), curScalarY.getScale(preScalarY.getUnScale(curPanelEle.getLinkPoint().getY())));
                    }
                }
            }
        }
        // Elements with a parent are collected here and drawn after everything else, because their
        // position is computed from the parent's shape.
        ArrayList<JIGElement> parrentEleArr = new ArrayList();

        // Second pass draws in map order, so later sub-panels paint over earlier ones.
        for (JIGSubPanel curSubPanel : subPanelMap.values()) {
            plot(curSubPanel, g2d);

            // Sorts the live list in place by JIGElement's natural order; this order is the
            // drawing order, and the mouse hit tests, which keep the last match, also follow it,
            // so the topmost element drawn is the one picked.
            Collections.sort(curSubPanel.getElementList());
            for (JIGElement curPanelEle : curSubPanel.getElementList()) {
                // Attached elements are deferred rather than drawn here; the parent must have been
                // drawn and measured first.
                if (curPanelEle.getAttachingEle() != null) {
                    parrentEleArr.add(curPanelEle);

                    continue;
                }
                // Debug trace on stderr for every polyline drawn.
                if (curPanelEle.getElementType() == JIGConstants.ElementType.PloyLine) {
                    System.err.println("....Plot Ele....:" + curPanelEle.getPoints().length);
                }
                plot(curPanelEle, g2d);
            }

        }

        // Places each attached element at a fraction of its parent's bounds: with parent bounds x
        // 100, y 50, width 200, height 40 and relative position (0.5, 1), the first point goes to
        // (200, 90).
        for (JIGElement childEle : parrentEleArr) {
            // getShape of the parent also moves the parent's link point as a side effect, so links
            // drawn later see the updated position.
            Rectangle2D parentEleRect = this.getShape(childEle.getAttachingEle(), g2d).getBounds();
            double xStepRatio = 0d;
            double yStepRatio = 0d;
            // Without a relative position both ratios stay 0 and the first point lands on the
            // parent's top-left corner.
            if (childEle.getAttachingRelativePosArr() != null) {
                xStepRatio = childEle.getAttachingRelativePosArr()[0].floatValue();
                yStepRatio = childEle.getAttachingRelativePosArr()[1].floatValue();
            }
            // getPoints gives the element's own Point2D objects, which are changed in place below.
            Point2D[] curAttachingElePosArr = childEle.getPoints();
            Point2D firstPoint = curAttachingElePosArr[0];
            // For several points, each point's offset from the first is recorded before the first
            // point moves, then every point is rebuilt from the new first point, so the shape
            // keeps its form: points (0,0) and (10,5), with the first placed at (200,90), become
            // (200,90) and (210,95).
            if (curAttachingElePosArr.length > 1) {
                ArrayList<double[]> retivePos = new ArrayList();
                for (Point2D curPoint : childEle.getPoints()) {
                    retivePos.add(new double[]{curPoint.getX() - firstPoint.getX(),curPoint.getY() - firstPoint.getY()});
                }
                // The first point moves here; the loop below then reapplies its own zero offset
                // and shifts the rest.
                firstPoint.setLocation(parentEleRect.getX() + parentEleRect.getWidth() * xStepRatio, parentEleRect.getY() + parentEleRect.getHeight() * yStepRatio);
                // The offsets list has one entry per point in the same order, so index curI pairs
                // each point with its own offset.
                for(int curI=0;curI<curAttachingElePosArr.length;curI++){
                    double[] relativeInterval = retivePos.get(curI);
                    Point2D curPoint=  curAttachingElePosArr[curI];
                    curPoint.setLocation(firstPoint.getX()+relativeInterval[0], firstPoint.getY()+relativeInterval[1]);
                }
            } else {
                // A one-point element, such as a text label, only needs its anchor placed.
                firstPoint.setLocation(parentEleRect.getX() + parentEleRect.getWidth() * xStepRatio, parentEleRect.getY() + parentEleRect.getHeight() * yStepRatio);
            }
            // Drawn last so an attached element appears over its parent.
            plot(childEle, g2d);
        }

        // The rubber band is outlined in red and then filled at 30 percent opacity, and the
        // previous colour and composite are put back so nothing after it inherits them.
        if (curSelectionRect != null) {
            Color defaultColor = g2d.getColor();
            Composite defaultComp = g2d.getComposite();
            g2d.setColor(Color.red);
            g2d.draw(curSelectionRect);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
            g2d.fill(curSelectionRect);
            g2d.setColor(defaultColor);
            g2d.setComposite(defaultComp);
        }

    }

    /**
     * Writes one PDF page as large as the panel; the drawing keeps screen coordinates with no
     * translation, so the page matches what the panel shows rather than the cropped bounds the
     * raster exports use.
     */
    public void save2PDF(File outPDF) {
        // getBestGraphDimension runs paint once on a scratch image, which settles frame remapping
        // and attached positions before the page is drawn.
        double[] bestDimension = getBestGraphDimension();
        double minX = bestDimension[0];
        double minY = bestDimension[1];
        double maxX = bestDimension[2];
        double maxY = bestDimension[3];
        double fixedWidth = maxX - minX;
        double fixedHeight = maxY - minY;
        PDFDocument doc = new PDFDocument();
        // The page rectangle comes from the component's current size, so a zoomed panel gives a
        // larger page.
        Page pdfPage = doc.createPage(new Rectangle2D.Double(0, 0, this.getWidth(), this.getHeight()));
        PDFGraphics2D g2d = pdfPage.getGraphics2D();
        g2d.setBackground(new Color(255, 255, 255));
        g2d.setPaint(new Color(0, 0, 0));
        g2d.clearRect(0, 0, this.getWidth(), this.getHeight());
        if (Smooth) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        // paint draws through the PDFGraphics2D, so shapes and text go into the page as vector
        // drawing operations.
        this.paint(g2d);
        g2d.dispose();
        // OrsonPDF writes the finished document to the given file.
        doc.writeToFile(outPDF);
    }

    /**
     * Writes an SVG whose canvas is the drawing's bounds plus the margin. With shapes spanning x
     * 50 to 550 and y 30 to 430, the bounds are (30, 10, 570, 450), the canvas is 540 by 440 and
     * the origin moves by (-30, -10).
     */
    public void save2SVG(File outSVGFile) throws IOException {
        double[] bestDimension = this.getBestGraphDimension();
        double minX = bestDimension[0];
        double minY = bestDimension[1];
        double maxX = bestDimension[2];
        double maxY = bestDimension[3];
        double fixedWidth = maxX - minX;
        double fixedHeight = maxY - minY;
        // The cast drops fractions, so a width of 540.7 gives a 540-unit canvas.
        SVGGraphics2D g2d = new SVGGraphics2D((int) fixedWidth, (int) fixedHeight);
        // The translation makes the drawing's top-left, margin included, land at (0,0) of the SVG
        // canvas.
        g2d.translate(-minX, -minY);
        g2d.setBackground(new Color(255, 255, 255));
        g2d.setPaint(new Color(0, 0, 0));
        // paint clears the panel-sized area again in white with this translation in force.
        g2d.clearRect(0, 0, this.getWidth(), this.getHeight());

        if (Smooth) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        // paint draws through SVGGraphics2D, which records the drawing as SVG elements.
        this.paint(g2d);

        SVGUtils.writeToSVG(outSVGFile, g2d.getSVGElement());
    }

    /**
     * Picks the exporter from the file name's ending. The test is case-sensitive, so "out.PNG" and
     * "out.jpeg" fall to the last branch and are written as PNG with ".png" appended, giving
     * "out.PNG.png"; ".jpg" goes through the 300 dpi export, not save2JPEG.
     */
    public void save2Graph(File outFilePath) throws IOException {
        String outFilePathString = outFilePath.getAbsolutePath();
        // The absolute path is tested, but only its ending matters here.
        if (outFilePathString.endsWith(".pdf")) {
            save2PDF(outFilePath);
        } else if (outFilePathString.endsWith(".jpg")) {
            save2AdvancedJPEG(outFilePath, 300);
        } else if (outFilePathString.endsWith(".png")) {
            save2PNG(outFilePath);
        } else if (outFilePathString.endsWith(".svg")) {
            save2SVG(outFilePath);
        } else {
            // The default keeps the given name and adds a ".png" suffix rather than replacing any
            // existing one.
            save2PNG(new File(outFilePath.getAbsolutePath() + ".png"));
        }
    }

    /**
     * Renders the cropped drawing into an RGB image and writes it through the first JPEG writer
     * ImageIO lists, at the given quality.
     */
    public void save2JPEG(File outFilePath, int qualityPercent) throws IOException {
        double[] bestDimension = getBestGraphDimension();
        double minX = bestDimension[0];
        double minY = bestDimension[1];
        double maxX = bestDimension[2];
        double maxY = bestDimension[3];
        double fixedWidth = maxX - minX;
        double fixedHeight = maxY - minY;
        // The output file is opened before any drawing or the quality check below.
        OutputStream stream = new FileOutputStream(outFilePath);
        Graphics2D g2d;
        BufferedImage image = null;

        // TYPE_INT_RGB has no alpha channel, which JPEG cannot store; the white clear that follows
        // supplies the background.
        image = new BufferedImage((int) fixedWidth, (int) fixedHeight, BufferedImage.TYPE_INT_RGB);
        g2d = image.createGraphics();
        g2d.setBackground(new Color(255, 255, 255));
        g2d.setPaint(new Color(0, 0, 0));
        g2d.clearRect(0, 0, image.getWidth(), image.getHeight());

        if (Smooth) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        // The translation comes after the clear so the clear covers the whole image in device
        // space, while paint's coordinates are shifted so (minX, minY) lands at the image's
        // top-left.
        g2d.translate(-minX, -minY);
        this.paint(g2d);
        g2d.dispose();
        // Quality is a percentage from 0 to 100 inclusive; values outside it throw.
        if (qualityPercent < 0 || qualityPercent > 100) {
            throw new IllegalArgumentException("Quality out of bounds!");
        }
        // Maps the percentage to the 0.0 to 1.0 scale ImageWriteParam expects: 85 gives 0.85, and
        // 100, which the save dialog passes, gives 1.0.
        float quality = qualityPercent / 100f;
        ImageWriter writer = null;
        // The first writer registered for "jpg" is used; the method assumes one exists.
        Iterator iter = ImageIO.getImageWritersByFormatName("jpg");
        if (iter.hasNext()) {
            writer = (ImageWriter) iter.next();
        }

        // 编码图片
        // 创建流对象
        ImageOutputStream ios = javax.imageio.ImageIO.createImageOutputStream(stream);
        // 输出流写入对象
        writer.setOutput(ios);
        // 按照指定的压缩参数对图像进行写操作
        ImageWriteParam iwparam = new JPEGImageWriteParam(Locale.getDefault());
        // 压缩类型为MODE_EXPLICIT
        iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // 配置压缩参数
        iwparam.setCompressionQuality(quality);
        // Null metadata lets the writer use its defaults; the explicit compression mode set above
        // makes it honour the chosen quality.
        writer.write(null, new IIOImage(image, null, null), iwparam);
        // 关闭流
        ios.flush();
        // The output stream is flushed first, then the writer is released, then the image stream
        // and the file stream are closed.
        writer.dispose();
        ios.close();
        stream.close();
    }
    
    /**
     * Sub-panels keyed by panel id. Iteration order is insertion order, which sets drawing order
     * and the order of every hit test and export loop.
     */
    private LinkedHashMap<Integer,JIGSubPanel> subPanelMap = new LinkedHashMap<>();
    /**
     * When true, antialiasing is switched on before drawing, on screen and in each export.
     */
    private boolean Smooth = true;
    
    /**
     * save to advanced JPEG for publish
     * @param outFilePath
     * @param dpi
     * @throws java.io.IOException
     */
    public void save2AdvancedJPEG(File outFilePath,int dpi) throws IOException{
        // Scales the drawing by dpi/72 before measuring and rendering, so the image has print
        // resolution: 300 dpi gives about 4.17, and a drawing 500 pixels wide comes out about 2083
        // pixels wide.
        double fold = dpi/72.0;
        // scaleGraphics changes the model itself, meaning points, fonts, strokes and frames, so
        // the bounds and the paint below see the enlarged drawing.
        scaleGraphics(fold, true);
        // The finally block undoes the scaling even if writing throws.
        try {
        double[] bestDimension = getBestGraphDimension();
        double minX = bestDimension[0];
        double minY = bestDimension[1];
        double maxX = bestDimension[2];
        double maxY = bestDimension[3];  
        double fixedWidth = maxX-minX;
        double fixedHeight = maxY-minY;               
        OutputStream stream = new FileOutputStream(outFilePath);
        // Sized from the enlarged bounds; the cast truncates to whole pixels.
        BufferedImage image  =  new  BufferedImage((int)fixedWidth, (int)fixedHeight, BufferedImage.TYPE_INT_RGB);   
        Graphics2D g2d  =   image.createGraphics();   
        g2d.setBackground(new Color(255,255,255)); 
        g2d.setPaint(new Color(0,0,0));
        g2d.clearRect(0, 0, image.getWidth(), image.getHeight());
        // Antialiasing is set on the image's own Graphics2D, independent of the screen.
        if (Smooth) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        
        g2d.translate(-minX, -minY);

        paint(g2d);
        g2d.dispose();  
        // The first writer registered for the "jpg" suffix is used.
        Iterator iter = ImageIO.getImageWritersBySuffix("jpg");
        ImageWriter imageWriter = (ImageWriter)iter.next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(stream);
        imageWriter.setOutput(ios);
        // Default metadata for this image's type is fetched so its JFIF node can be edited.
        IIOMetadata imageMetaData = imageWriter.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);

        // The metadata is read as a DOM tree in the JPEG native format, edited, and merged back
        // below; this is how ImageIO lets a caller set JFIF density.
        Element tree = (Element)imageMetaData.getAsTree("javax_imageio_jpeg_image_1.0");   
        Element jfif = (Element)tree.getElementsByTagName("app0JFIF").item(0);   
        // The density attributes take the dpi as text, so viewers can compute the print size: 2083
        // pixels at 300 dpi is about 6.9 inches.
        jfif.setAttribute("Xdensity", Integer.toString(dpi) );   
        jfif.setAttribute("Ydensity", Integer.toString(dpi));   
        // In JFIF a unit value of 1 means dots per inch.
        jfif.setAttribute("resUnits", "1");
        // mergeTree writes the edited density back into the metadata object passed to write below.
        imageMetaData.mergeTree("javax_imageio_jpeg_image_1.0", tree);
        JPEGImageWriteParam jpegParams = (JPEGImageWriteParam) imageWriter.getDefaultWriteParam();   
        jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);   
        // Quality 1.0 is the writer's highest JPEG quality setting.
        jpegParams.setCompressionQuality(1f);   
        // The metadata travels inside the IIOImage, so the density values reach the file.
        imageWriter.write(null,new IIOImage(image,null,imageMetaData),jpegParams);
        ios.close();
        imageWriter.dispose(); 
        stream.close();
        } finally {
        // The reciprocal factor returns the plot to screen size, also when the export fails; 600
        // dpi scales by about 8.33 and then by 0.12.
        scaleGraphics(1.0/fold, true);        
        }
        // The repaint runs after the model is back at screen size, so the panel shows the normal
        // scale again.
        repaint();
    }
    
    /**
     * save to PNG
     * @param outImagePath
     * @throws java.io.IOException
     */
    public void save2PNG(File outImagePath) throws IOException{
  
        // The PNG is cropped the same way as the SVG: the bounds plus a 20-pixel margin on each
        // side.
        double[] bestDimension = getBestGraphDimension();
        double minX = bestDimension[0];
        double minY = bestDimension[1];
        double maxX = bestDimension[2];
        double maxY = bestDimension[3];  
        double fixedWidth = maxX-minX;
        double fixedHeight = maxY-minY;
        System.err.println("PNG width:"+fixedWidth);
        System.err.println("PNG width:"+fixedHeight);        
        // The cast to int drops fractions; an image size below one pixel makes BufferedImage
        // throw.
        BufferedImage image  =  new  BufferedImage((int)fixedWidth, (int)fixedHeight, BufferedImage.TYPE_INT_RGB);   
        Graphics2D g2d  =   image.createGraphics();   
        g2d.setBackground(new Color(255,255,255)); 
        g2d.setPaint(new Color(0,0,0));
        g2d.clearRect(0, 0, image.getWidth(), image.getHeight());
        // The translation comes after the clear so the whole image is white before paint draws
        // with shifted coordinates.
        g2d.translate(-minX, -minY);
        
        if (Smooth) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        paint(g2d);
        g2d.dispose();   
        // PNG is lossless, so the image is stored exactly as drawn.
        ImageIO.write(image, "png", outImagePath);        
    }
    
    /**
     * Returns {minX, minY, maxX, maxY} of the union of every sub-panel frame and element shape,
     * widened by 20 pixels on each side.
     */
    private double[] getBestGraphDimension(){
        
        // A scratch image of the panel's size gives paint somewhere to draw; it needs a positive
        // width and height.
        BufferedImage image  =  new  BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB);   
        Graphics2D g2d  =   image.createGraphics();
        // paint runs once first so frame remapping, attached positions and link points are settled
        // before the shapes are measured.
        paint(g2d);
        // The search starts from the panel's size rather than from infinities, so min values
        // cannot start above the panel size and max values cannot start below 0. With no
        // sub-panels these starting values are returned: a 600 by 400 panel gives (580, 380, 20,
        // 20), a negative size.
        double minX = this.getWidth();
        double maxX = 0;
        double minY = this.getHeight();
        double maxY = 0;
                
        // Each sub-panel's frame counts as well as its elements, so an empty frame still shapes
        // the export.
        for (JIGSubPanel curSubPanel : subPanelMap.values()){      
            Shape curShape = getShape(curSubPanel,g2d);
            Rectangle2D curRect = curShape.getBounds();
      
            // For a 600 by 400 panel with shapes spanning x 50 to 550 and y 30 to 430, the loop
            // ends at 50, 30, 550 and 430, and the margin turns that into (30, 10, 570, 450).
            if (minY > curRect.getMinY()) minY = curRect.getMinY();
            if (minX > curRect.getMinX()) minX = curRect.getMinX();
            if (maxX < curRect.getMaxX()) maxX = curRect.getMaxX();       
            if (maxY < curRect.getMaxY()) maxY = curRect.getMaxY();   
            
            for (JIGElement curEle : curSubPanel.getElementList()){
                // getShape returns null for types it builds nothing for, such as an Arc with fewer
                // than three points; getBounds is called on the result directly.
                Shape curShape1 = getShape(curEle,g2d);
                Rectangle2D curRect1 = curShape1.getBounds();
      
                if (minY > curRect1.getMinY()) minY = curRect1.getMinY();
                if (minX > curRect1.getMinX()) minX = curRect1.getMinX();
                if (maxX < curRect1.getMaxX()) maxX = curRect1.getMaxX();       
                if (maxY < curRect1.getMaxY()) maxY = curRect1.getMaxY();                   
            }
        }
        // The scratch Graphics2D is released; the image itself is not kept.
        g2d.dispose();
        // The 20-pixel margin on each side keeps strokes and antialiased edges at the rim inside
        // the exported image.
        return new double[]{minX-20,minY-20,maxX+20,maxY+20};
    }
    
    /**
     * Puts a lazily rendered image on the system clipboard: nothing is drawn at copy time, and the
     * image is made when a paste asks for it, from the drawing's state at that moment.
     */
    public void setClipboardImage(){

        
        // An anonymous Transferable that offers the image flavor alone.
        Transferable trans = new Transferable(){

            public Object getTransferData(DataFlavor flavor) 
                throws UnsupportedFlavorException, IOException {
                // The image is rendered on request, cropped and shifted the same way as save2PNG.
                if (isDataFlavorSupported(flavor)) {
                    double[] bestDimension = getBestGraphDimension();
                    double minX = bestDimension[0];
                    double minY = bestDimension[1];
                    double maxX = bestDimension[2];
                    double maxY = bestDimension[3];  
                    double fixedWidth = maxX-minX;
                    double fixedHeight = maxY-minY;
              
                    BufferedImage image  =  new  BufferedImage((int)fixedWidth, (int)fixedHeight, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2d  =   image.createGraphics();         
                    g2d.setBackground(new Color(255,255,255)); 
                    g2d.setPaint(new Color(0,0,0));
                    g2d.clearRect(0, 0, image.getWidth(), image.getHeight());
                    if (Smooth) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

                    g2d.translate(-minX, -minY);
                    paint(g2d);
                    g2d.dispose();  
                    
                    // A new image is built on each request, so repeated pastes each render afresh.
                    return image;
                }
                throw new UnsupportedFlavorException(flavor);
            }

            // The image flavor is the only one offered, so pasting as text finds nothing.
            public DataFlavor[] getTransferDataFlavors(){
                return new DataFlavor[]{DataFlavor.imageFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor){
                return DataFlavor.imageFlavor.equals(flavor);
            }            
        };
        // A null owner means no callback when another program replaces the clipboard contents.
        getToolkit().getSystemClipboard().setContents(trans, null);         
    }
    
    /**
     * Builds a new dialog on each call. It is not modal, so setVisible returns at once and the
     * save runs from the button handler. Several formats can be ticked; one chosen base path gives
     * one file per ticked box, such as "fig" with PNG and 600 dpi ticked giving fig.png and
     * fig.600dpi.jpg.
     */
    public JDialog getSaveDialogImage(){
        final JDialog saveImgageDialog = new JDialog();
        saveImgageDialog.setTitle("Save Current Image");
        saveImgageDialog.setLayout(new BorderLayout());
        final JLabel label = new JLabel("Choose Image Format:");
        final JPanel OptionPanel = new JPanel();
        // Four rows of two cells take the eight components in reading order: PNG and JPG, SVG and
        // PDF, then each dpi box beside its label.
        OptionPanel.setLayout(new GridLayout(4,2));
        
        final JCheckBox isPNG = new JCheckBox(".png");
        final JCheckBox isJPG = new JCheckBox(".jpg");
        final JCheckBox isSVG = new JCheckBox(".svg");
        final JCheckBox isPDF = new JCheckBox(".pdf");

        // This box and the one below carry the same ".jpg" text; the labels beside them tell 300
        // and 600 dpi apart.
        final JCheckBox isJPG300 = new JCheckBox(".jpg");
        final JLabel dpi300 = new JLabel("(300dpi)");

        final JCheckBox isJPG600 = new JCheckBox(".jpg");  
        final JLabel dpi600 = new JLabel("(600dpi)");

        OptionPanel.add(isPNG);   
        OptionPanel.add(isJPG);         
        OptionPanel.add(isSVG);        
        OptionPanel.add(isPDF);  
        OptionPanel.add(isJPG300);
        OptionPanel.add(dpi300);
        OptionPanel.add(isJPG600);     
        OptionPanel.add(dpi600);  

        final JPanel ButtonPanel = new JPanel();
        final JButton saveButton = new JButton("Save");
        final JButton cancelButton = new JButton("Cancel");
        ButtonPanel.add(saveButton);
        ButtonPanel.add(cancelButton);
        saveImgageDialog.add(label,BorderLayout.NORTH);
        saveImgageDialog.add(OptionPanel,BorderLayout.CENTER);
        saveImgageDialog.add(ButtonPanel,BorderLayout.SOUTH);

        saveImgageDialog.setLocationByPlatform(true);
        saveImgageDialog.pack();  
        // Cancel hides and disposes the dialog without saving.
        cancelButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveImgageDialog.setVisible(false);
                saveImgageDialog.dispose();
            }   
        });        
        
        // Save asks for a base path and appends each format's suffix to it.
        saveButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser jfc = new JFileChooser();
                int returnVal = jfc.showSaveDialog(null);
                // nothing to save when the chooser was cancelled
                if (returnVal != JFileChooser.APPROVE_OPTION || jfc.getSelectedFile() == null) return;
                // The chosen path gets suffixes appended, so picking "fig.png" with PNG ticked
                // writes "fig.png.png".
                String  outFilePath = jfc.getSelectedFile().getAbsolutePath();     
                try {
                    // Formats are written in a fixed order; an IOException from one skips the
                    // rest, leaves the dialog open, and is logged.
                    if (isSVG.isSelected()) save2SVG(new File(outFilePath+".svg"));
                    if (isPDF.isSelected()) save2PDF(new File(outFilePath+".pdf"));
                    if (isJPG.isSelected()) save2JPEG(new File(outFilePath+".jpg"),100);
                    if (isPNG.isSelected()) save2PNG(new File(outFilePath+".png"));
                    // The dpi variants add ".300dpi.jpg" or ".600dpi.jpg", so they do not
                    // overwrite the plain ".jpg", which is written through save2JPEG at quality
                    // 100.
                    if (isJPG300.isSelected())  save2AdvancedJPEG(new File(outFilePath+".300dpi.jpg"),300);
                    if (isJPG600.isSelected())  save2AdvancedJPEG(new File(outFilePath+".600dpi.jpg"),600);
                    saveImgageDialog.setVisible(false);
                    saveImgageDialog.dispose();
                    // The message appears only after every ticked format was written without an
                    // IOException.
                    JOptionPane.showMessageDialog(JIGBasePanel.this, "Save Image Finished.");  
                } catch (IOException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }   
        });
        // The caller decides when to show it; the constructor's Ctrl+S binding and
        // getSaveGraphButton show it at once.
        return saveImgageDialog;
    }
    
    /**
     * Returns a button whose every click builds and shows a fresh save dialog.
     */
    public JButton getSaveGraphButton(){
        JButton saveCurrentSVGButton = new JButton("Save Graph");
        saveCurrentSVGButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {      
              final JDialog saveDialog = getSaveDialogImage();
              saveDialog.setVisible(true);
            }
        });
        return saveCurrentSVGButton;
    }
    
    /**
     * Returns a button that calls undo; the CloneNotSupportedException that undo declares is
     * logged rather than shown.
     */
    public JButton getUndoButton(){
        JButton undoButton = new JButton("Undo");
        undoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {     
                try {
                    undo();
                } catch (CloneNotSupportedException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        return undoButton;
    }
    
    /**
     * Same as the undo button, for redo.
     */
    public JButton getRedoButton(){
        JButton redoButton = new JButton("Redo");
        redoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {     
                try {
                    redo();
                } catch (CloneNotSupportedException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        return redoButton;
    }    
    
    /**
     * Measures against this component's current Graphics, which is null until the panel is
     * displayable.
     */
    public Shape getShape(JIGElement curEle){
      return getShape(curEle,(Graphics2D)getGraphics(),true,true);
    }
     
    /**
     * Applies both relative translation and rotation, so the result is the shape as drawn.
     */
    public Shape getShape(JIGElement curEle,Graphics2D g2d){
      return getShape(curEle,g2d,true,true);
    }

  /**
   * Font assigned to a text element that has none the first time its shape is built; scaleGraphics
   * also derives scaled fonts from it for fontless text.
   */
  private Font defaultFont = new Font("Arial",Font.PLAIN,14);
  

  /**
   * Builds the outline from the element type and points, then applies relative translation and
   * rotation in the order isRotateBeforeMove picks, then moves the link point onto the chosen
   * anchor of the result. It writes to the element, setting a default font and the link point, so
   * even a bounds query has side effects. Returns null when no branch builds a shape, and then
   * skips the transforms and the link point.
   */
  public Shape getShape(JIGElement curEle, Graphics2D g2d, boolean rotate, boolean translate) 
  {
    Point2D[] curPointArr = curEle.getPoints();
    Shape curShape = null;
    // Element types are tested in order, so for an element that matches several conditions the
    // first matching branch wins; a sub-panel reaches the rectangle branch through its Panel
    // component type.
    if( curEle.getElementType() == JIGConstants.ElementType.Line ) 
    {
      curShape = new Line2D.Double(curPointArr[0],curPointArr[1]);
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Ploygon ) 
    {
      // Polygon: the points in order, closed back to the first.
      GeneralPath s = new GeneralPath();
      s.moveTo(curPointArr[0].getX(),curPointArr[0].getY());
      for(int index = 1; index < curPointArr.length; ++index) 
      {
          s.lineTo(curPointArr[index].getX(),curPointArr[index].getY());
      }
      // closePath draws the last edge back to the start, so three points give a triangle.
      s.closePath();
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.PloyLine ) 
    {
      // Debug traces on stderr mark the start and end of each polyline build.
      System.err.println("Strart Line...");
      GeneralPath s = new GeneralPath();
      s.moveTo(curPointArr[0].getX(),curPointArr[0].getY());
      for(int index = 1; index < curPointArr.length; ++index) 
      {
        s.lineTo(curPointArr[index].getX(), curPointArr[index].getY());
      }
      // Left open, unlike the polygon branch, so no edge joins the last point back to the first.
      curShape = s;
      System.err.println("End Line...");
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Brezier ) 
    {
      // 3 points: quadratic curve, 4 points: cubic curve, 2 points: cubic curve bent at the middle height
      if(curPointArr.length == 3)
      {
        // Three points: the middle point is the single control point of a quadratic curve.
        curShape = new QuadCurve2D.Double(curPointArr[0].getX(), curPointArr[0].getY(), curPointArr[1].getX(), curPointArr[1].getY(), curPointArr[2].getX(), curPointArr[2].getY());
      }
      else if(curPointArr.length == 4)
      {
        // Four points: points 1 and 2 are the control points of a cubic curve from point 0 to
        // point 3.
        curShape = new CubicCurve2D.Double(curPointArr[0].getX(), curPointArr[0].getY(), curPointArr[1].getX(), curPointArr[1].getY(), curPointArr[2].getX(), curPointArr[2].getY(), curPointArr[3].getX(), curPointArr[3].getY());
      }
      else if(curPointArr.length == 2)
      {  
        // Both control points sit at the middle height, one above each end, giving an S-shaped
        // curve: from (0,0) to (100,80) the controls are (0,40) and (100,40). Point counts other
        // than 2, 3 or 4 leave the shape null.
        double middleY = (curPointArr[0].getY() + curPointArr[1].getY())/2;
        curShape = new CubicCurve2D.Double(curPointArr[0].getX(), curPointArr[0].getY(), curPointArr[0].getX(), middleY, curPointArr[1].getX(), middleY, curPointArr[1].getX(), curPointArr[1].getY());
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.VerticalTruningLink) 
    {
      // Elbow link going vertically first: from (0,0) to (50,30) the path is (0,0), (0,30),
      // (50,30).
      GeneralPath s = new GeneralPath();
      s.moveTo(curPointArr[0].getX(),curPointArr[0].getY());
      s.lineTo(curPointArr[0].getX(), curPointArr[1].getY());
      s.lineTo(curPointArr[1].getX(), curPointArr[1].getY());
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.HorizonTruningLink) 
    {
      // Elbow link going horizontally first: from (0,0) to (50,30) the path is (0,0), (50,0),
      // (50,30).
      GeneralPath s = new GeneralPath();
      s.moveTo(curPointArr[0].getX(),curPointArr[0].getY());
      s.lineTo(curPointArr[1].getX(), curPointArr[0].getY());
      s.lineTo(curPointArr[1].getX(), curPointArr[1].getY());
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.RightRectLink) 
    {
      // The offset to the right equals the vertical gap. For (10,0) and (10,40), the drawn path is
      // (10,0), (50,0), (50,40), (10,40).
      double bubbleWidth = Math.abs(curPointArr[1].getY() - curPointArr[0].getY());
      GeneralPath s = new GeneralPath();
      s.moveTo(curPointArr[0].getX(),curPointArr[0].getY());
      s.lineTo(curPointArr[0].getX() + bubbleWidth,curPointArr[0].getY());
      s.lineTo(curPointArr[1].getX() + bubbleWidth, curPointArr[1].getY());
      s.lineTo(curPointArr[1].getX(), curPointArr[1].getY());
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.RightBubbleLink) 
    {
      // Quadratic curve whose control point lies to the right of point 0 by the vertical gap, at
      // the middle height: from (10,0) to (10,40) the control is (50,20), so the curve bulges
      // right.
      double bubbleWidth = Math.abs(curPointArr[1].getY() - curPointArr[0].getY());
      double middleY = (curPointArr[0].getY() + curPointArr[1].getY())/2;
      curShape = new QuadCurve2D.Double(curPointArr[0].getX(), curPointArr[0].getY(), curPointArr[0].getX()+ bubbleWidth,  middleY, curPointArr[1].getX(), curPointArr[1].getY());
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Rectangle || curEle.getComponentType() == JIGConstants.ComponentType.Panel ) 
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      // The added 1 means two equal points still give a 1 by 1 rectangle, and the check below
      // keeps that lower bound.
      double width = maxX - minX + 1;
      double height = maxY - minY + 1;
      // After the added 1 the width cannot fall below 1, so this clamp only takes effect through
      // floating-point rounding.
      if(width < 1.0) 
      {
        width = 1.0;
      }
      if(height < 1.0) 
      {
        height = 1.0;
      }
      curShape = new Rectangle2D.Double(minX,minY,width,height);
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.TowardEastRect ) 
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      double width = maxX - minX - 1;
      double height = maxY - minY - 1;
      if(width < 1.0) 
      {
        width = 1.0;
      }
      if(height < 1.0) 
      {
        height = 1.0;
      }
      // Tip length is a tenth of the width, at most 50: points (0,0) and (200,40) give width 199
      // and a tip of 19.9, and the path runs (0,0), (180.1,0), (200,20), (180.1,40), (0,40).
      double triangleLen = width/10;
      if(triangleLen > 50) 
      {
        triangleLen = 50;
      }
      // The path uses the sorted corners directly; the reduced width only sets the tip length.
      GeneralPath s = new GeneralPath();
      s.moveTo(minX, minY);
      s.lineTo(maxX - triangleLen, minY);
      s.lineTo(maxX, (minY + maxY)/2);
      s.lineTo(maxX - triangleLen, maxY);
      s.lineTo(minX, maxY);
      s.closePath();
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.TowardWestRect ) 
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      double width = maxX - minX - 1;
      double height = maxY - minY - 1;
      if(width < 1.0) 
      {
        width = 1.0;
      }
      if(height < 1.0) 
      {
        height = 1.0;
      }
      double triangleLen = width / 10;
      if(triangleLen > 50) 
      {
        triangleLen = 50;
      }
      GeneralPath s = new GeneralPath();
      // Starts at the tip on the left edge, halfway down, then goes to the top edge one tip length
      // to the right.
      s.moveTo(minX, (minY + maxY) / 2);
      s.lineTo(minX + triangleLen, minY);
      s.lineTo(maxX, minY);
      s.lineTo(maxX, maxY);
      s.lineTo(minX + triangleLen, maxY);
      s.closePath();
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.DonwTriangle ) 
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      double width = maxX - minX - 1;
      double height = maxY - minY - 1;
      if(width < 1.0) 
      {
        width = 1.0;
      }
      if(height < 1.0) 
      {
        height = 1.0;
      }
      // The clamped width and height are not used by this path; the triangle spans the sorted
      // corners exactly.
      GeneralPath s = new GeneralPath();
      s.moveTo(minX, minY);
      s.lineTo(maxX, minY);
      s.lineTo((minX + maxX)/2, maxY);
      s.closePath();
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.UpTriangle ) 
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      double width = maxX - minX - 1;
      double height = maxY - minY - 1;
      if(width < 1.0) 
      {
        width = 1.0;
      }
      if(height < 1.0) 
      {
        height = 1.0;
      }
      // Starts at the bottom-left corner, runs along the base, up to the apex and closes.
      GeneralPath s = new GeneralPath();
      s.moveTo(minX, maxY);
      s.lineTo(maxX, maxY);
      s.lineTo((minX + maxX)/2, minY);
      s.closePath();
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.RoundRectangle ) 
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      double width = maxX - minX - 1;
      double height = maxY - minY - 1;
      if(width < 1.0) 
      {
        width = 1.0;
      }
      if(height < 1.0) 
      {
        height = 1.0;
      }
      // Corner arc size is a fifth of the shorter side, at least 10: a 300 by 100 box, after the
      // subtracted 1, gives 299 by 99 and an arc of 19.8, while 200 by 40 gives 7.8, raised to 10.
      double roundLen = 0;
      if(width < height) 
      {
        roundLen = width / 5.0;
      }
      else 
      {
        roundLen = height / 5.0;
      }
      // The lower bound of 10 keeps small boxes visibly rounded.
      if(roundLen < 10) 
      {
        roundLen = 10;
      }
      curShape = new RoundRectangle2D.Double(minX,minY,width,height,roundLen,roundLen);
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Circle || curEle.getElementType() == JIGConstants.ElementType.Point ) 
    {
      if(curPointArr.length == 2) 
      {
        double centerX = (curPointArr[0].getX() + curPointArr[1].getX()) / 2.0;
        double centerY = (curPointArr[0].getY() + curPointArr[1].getY()) / 2.0;
        // The distance between the two points is the diameter, so the circle passes through both
        // points.
        double D = Math.sqrt(Math.pow(curPointArr[0].getX() - curPointArr[1].getX(), 2) + Math.pow(curPointArr[0].getY() - curPointArr[1].getY(), 2));
        double d = D / 2;
        double startX = centerX - d;
        double srartY = centerY - d;
        curShape = new Ellipse2D.Double(startX,srartY,D,D);
      }
      else 
      {
        // Other point counts are read as pairs, one circle per pair; an odd last point is ignored
        // and a single point gives an empty path.
        GeneralPath gp = new GeneralPath();
        for(int curI = 0; curI + 1 < curPointArr.length; curI += 2) 
        {
          double centerX = (curPointArr[curI].getX() + curPointArr[curI + 1].getX()) / 2.0;
          double centerY = (curPointArr[curI].getY() + curPointArr[curI + 1].getY()) / 2.0;
          double D = Math.sqrt(Math.pow(curPointArr[curI].getX() - curPointArr[curI + 1].getX(), 2) + Math.pow(curPointArr[curI].getY() - curPointArr[curI + 1].getY(), 2));
          double d = D / 2;
          double startX = centerX - d;
          double srartY = centerY - d;
          Shape inShape = new Ellipse2D.Double(startX,srartY,D,D);
          // Appending with connect false keeps each circle a separate subpath, so no line joins
          // one circle to the next.
          gp.append(inShape,false);
        }
        curShape = gp;
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Arc ) 
    {
      if(curPointArr.length < 3) 
      {
        System.err.println("Warning: Missing Point Pos for Arc");
      }
      else 
      {
        // The radius is the larger of the two end distances, so the arc passes through the farther
        // end point.
        double d = Math.max(Math.sqrt(Math.pow(curPointArr[0].getX() - curPointArr[2].getX(),2) + Math.pow(curPointArr[0].getY() - curPointArr[2].getY(),2)), Math.sqrt(Math.pow(curPointArr[1].getX() - curPointArr[2].getX(),2) + Math.pow(curPointArr[1].getY() - curPointArr[2].getY(),2)));
        double startX = curPointArr[2].getX() - d;
        double startY = curPointArr[2].getY() - d;
        double width = 2 * d;
        double height = 2 * d;
        // The y difference is taken as centre minus point because screen y grows downward while
        // Arc2D angles, which are in degrees, grow counter-clockwise with 90 pointing up.
        double angleOne = CalcUtils.getAngle(curPointArr[0].getX() - curPointArr[2].getX(), curPointArr[2].getY()-curPointArr[0].getY());
        double angleTwo = CalcUtils.getAngle(curPointArr[1].getX() - curPointArr[2].getX(), curPointArr[2].getY()-curPointArr[1].getY());
        // The arc runs counter-clockwise from point 1's angle to point 0's, with the extent folded
        // into 0 to 360: angles 30 and 300 give -270, then 90.
        double extendAngle = angleOne - angleTwo;
        if(extendAngle < 0) 
        {
          extendAngle = extendAngle + 360;
        }
        // OPEN leaves the ends unjoined; the Pie branch below differs only in closing to the
        // centre.
        curShape = new Arc2D.Double(startX, startY, width, height, angleTwo, extendAngle, Arc2D.OPEN);
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Pie ) 
    {
      if(curPointArr.length < 3) 
      {
        System.err.println("Warning: Missing Point Pos for Arcj");
      }
      else 
      {
        double d = Math.max(Math.sqrt(Math.pow(curPointArr[0].getX() - curPointArr[2].getX(),2) + Math.pow(curPointArr[0].getY() - curPointArr[2].getY(),2)), Math.sqrt(Math.pow(curPointArr[1].getX() - curPointArr[2].getX(),2) + Math.pow(curPointArr[1].getY() - curPointArr[2].getY(),2)));
        double startX = curPointArr[2].getX() - d;
        double startY = curPointArr[2].getY() - d;
        double width = 2 * d;
        double height = 2 * d;
        double angleOne = CalcUtils.getAngle(curPointArr[0].getX() - curPointArr[2].getX(), curPointArr[2].getY()-curPointArr[0].getY());
        double angleTwo = CalcUtils.getAngle(curPointArr[1].getX() - curPointArr[2].getX(), curPointArr[2].getY()-curPointArr[1].getY());
        double extendAngle = angleOne - angleTwo;
        if(extendAngle < 0) 
        {
          extendAngle = extendAngle + 360;
        }
        // PIE closure adds the two radii, so the slice can be filled.
        curShape = new Arc2D.Double(startX, startY, width, height, angleTwo, extendAngle, Arc2D.PIE);
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Ring ) 
    {
      if(curPointArr.length < 5) 
      {
        System.err.println("Warning: Missing Point Pos for Ring");
      }
      else 
      {
        double d = Math.max(Math.sqrt(Math.pow(curPointArr[0].getX() - curPointArr[4].getX(),2) + Math.pow(curPointArr[0].getY() - curPointArr[4].getY(),2)), Math.sqrt(Math.pow(curPointArr[1].getX() - curPointArr[4].getX(),2) + Math.pow(curPointArr[1].getY() - curPointArr[4].getY(),2)));
        double startX = curPointArr[4].getX() - d;
        double startY = curPointArr[4].getY() - d;
        double width = 2 * d;
        double height = 2 * d;
        double angleOne = CalcUtils.getAngle(curPointArr[0].getX() - curPointArr[4].getX(), curPointArr[4].getY()-curPointArr[0].getY());
        double angleTwo = CalcUtils.getAngle(curPointArr[1].getX() - curPointArr[4].getX(), curPointArr[4].getY()-curPointArr[1].getY());
        double extendAngle = angleOne - angleTwo;
        if(extendAngle < 0) 
        {
          extendAngle = extendAngle + 360;
        }
        else if ( extendAngle == 0 &&  angleOne > 0 ) 
        {
          // Equal angles above 0 mean a full turn, so the outer part becomes a whole disc; when
          // both angles are 0 the extent stays 0.
          extendAngle = 360;
        }
        
        // Inner radius and angles come from points 2 and 3 the same way the outer ones come from
        // points 0 and 1.
        double ind = Math.max(Math.sqrt(Math.pow(curPointArr[2].getX() - curPointArr[4].getX(),2) + Math.pow(curPointArr[2].getY() - curPointArr[4].getY(),2)), Math.sqrt(Math.pow(curPointArr[3].getX() - curPointArr[4].getX(),2) + Math.pow(curPointArr[3].getY() - curPointArr[4].getY(),2)));
        double instartX = curPointArr[4].getX() - ind;
        double instartY = curPointArr[4].getY() - ind;
        double inwidth = 2 * ind;
        double inheight = 2 * ind;
        double inangleOne = CalcUtils.getAngle(curPointArr[2].getX() - curPointArr[4].getX(), curPointArr[4].getY()-curPointArr[2].getY());
        double inangleTwo = CalcUtils.getAngle(curPointArr[3].getX() - curPointArr[4].getX(), curPointArr[4].getY()-curPointArr[3].getY());
        double inextendAngle = inangleOne - inangleTwo;
        if(inextendAngle < 0) 
        {
          inextendAngle = inextendAngle + 360;
        }
        else if ( inextendAngle == 0 &&  inangleOne > 0 ) 
        {
          inextendAngle = 360;
        }
        
        // Whichever radius is larger gives the pie, and a full circle of the smaller radius is cut
        // out of it: outer radius 50, inner 30 and a 90-degree extent give a quarter ring 20
        // pixels thick.
        if(d > ind) 
        {
          // Area subtraction turns the two shapes into one outline with the inner disc removed.
          Shape outPie = new Arc2D.Double(startX, startY, width, height, angleTwo, extendAngle, Arc2D.PIE);
          Shape inCircle = new Ellipse2D.Double(instartX,instartY,inwidth,inheight);
          
          Area outArea = new Area(outPie);
          outArea.subtract(new Area(inCircle));
          curShape = outArea;
        }
        else 
        {
          // With the inner points farther out, the roles swap: the inner pie is cut by the full
          // outer circle.
          Shape inoutPie = new Arc2D.Double(instartX, instartY, inwidth, inheight, inangleTwo, inextendAngle, Arc2D.PIE);
          Shape outCircle = new Ellipse2D.Double(startX, startY, width, height);
          
          Area outArea = new Area(inoutPie);
          outArea.subtract(new Area(outCircle));
          curShape = outArea;
        }
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.RayOutLink ) 
    {
      JIGSubPanel curSubPanel = subPanelMap.get(curEle.getPanelId());
      double panelMinX = Double.MAX_VALUE;
      double panelMaxX = -Double.MAX_VALUE;
      double panelMaxY = -Double.MAX_VALUE;
      double panelMinY = Double.MAX_VALUE;
      // The centre comes from the bounding box of all the frame's points, not just the first two.
      for(Point2D p : curSubPanel.getPoints()) 
      {
        if(panelMinX > p.getX()) 
        {
          panelMinX = p.getX();
        }
        if(panelMaxX < p.getX()) 
        {
          panelMaxX = p.getX();
        }
        if(panelMaxY < p.getY()) 
        {
          panelMaxY = p.getY();
        }
        if(panelMinY > p.getY()) 
        {
          panelMinY = p.getY();
        }
      }
      // Midpoint of that box, the pole for the angles and radii below.
      double midX = (panelMinX + panelMaxX)/2.0;
      double midY = (panelMinY + panelMaxY)/2.0;
      // Angles here go to radians for cos and sin; the arc further down takes its angles in
      // degrees.
      double angleOne = Math.toRadians(CalcUtils.getAngle(curPointArr[0].getX()-midX, midY - curPointArr[0].getY()));
      double angleTwo = Math.toRadians(CalcUtils.getAngle(curPointArr[1].getX()-midX, midY - curPointArr[1].getY()));
      
      // Radii of the two points from the centre, used to tell the nearer point from the farther.
      double d1 = Math.sqrt(Math.pow(curPointArr[0].getX()-midX,2) + Math.pow(curPointArr[0].getY() - midY, 2));
      double d2 = Math.sqrt(Math.pow(curPointArr[1].getX()-midX,2) + Math.pow(curPointArr[1].getY() - midY, 2));
      
      double linkingAngle;
      double minR;
      // tranP lies on the farther point's ray at the nearer point's radius. If point 1 is farther,
      // the arc runs at point 0's radius from point 1's angle to point 0's, and the line goes from
      // tranP out along that ray to point 1.
      if(d1 > d2) 
      {
        linkingAngle = angleOne;
        minR = d2;
      }
      else 
      {
        linkingAngle = angleTwo;
        minR = d1;
      }
      // A zero radius is replaced by a tiny one so tranP is not exactly the centre, where its
      // angle would come from a zero vector.
      if(minR == 0) minR = 0.000000001;
      // Minus sine because screen y grows downward.
      Point2D tranP = new Point2D.Double(midX + minR*Math.cos(linkingAngle),midY - minR*Math.sin(linkingAngle));
      
      GeneralPath gp = new GeneralPath();
      // When point 0 is the farther point, tranP sits on point 0's own ray, so the arc below has
      // zero extent and the line runs from tranP to point 1.
      double d = Math.max(Math.sqrt(Math.pow(curPointArr[0].getX() - midX,2) + Math.pow(curPointArr[0].getY() - midY,2)), Math.sqrt(Math.pow(tranP.getX() - midX,2) + Math.pow(tranP.getY() - midY,2)));
      double inAngleOne = CalcUtils.getAngle(curPointArr[0].getX() - midX, midY-curPointArr[0].getY());
      double inAngleTwo = CalcUtils.getAngle(tranP.getX() - midX, midY-tranP.getY());
      // The extent is not folded into 0 to 360, so it can be negative and the arc then runs
      // clockwise.
      double extendAngle = inAngleOne - inAngleTwo;
      gp.moveTo(curPointArr[0].getX(), curPointArr[0].getY());
      // Connect false keeps the arc a separate subpath from the moveTo to point 0.
      Arc2D curArc2D = new Arc2D.Double(midX - d,midY -d, 2 * d,2 * d, inAngleTwo, extendAngle, Arc2D.OPEN);
      gp.append(curArc2D, false);
      // A new subpath starts at tranP, so the radial line is not joined to the arc's far end.
      gp.moveTo(tranP.getX(),tranP.getY());
      gp.lineTo(curPointArr[1].getX(), curPointArr[1].getY());
      curShape = gp;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.ArcInLink ) 
    {
      JIGSubPanel curSubPanel = subPanelMap.get(curEle.getPanelId());
      double panelMinX = Double.MAX_VALUE;
      double panelMaxX = -Double.MAX_VALUE;
      double panelMaxY = -Double.MAX_VALUE;
      double panelMinY = Double.MAX_VALUE;
      for(Point2D p : curSubPanel.getPoints()) 
      {
        if(panelMinX > p.getX()) 
        {
          panelMinX = p.getX();
        }
        if(panelMaxX < p.getX()) 
        {
          panelMaxX = p.getX();
        }
        if(panelMaxY < p.getY()) 
        {
          panelMaxY = p.getY();
        }
        if(panelMinY > p.getY()) 
        {
          panelMinY = p.getY();
        }
      }
      double midX = (panelMinX + panelMaxX)/2.0;
      double midY = (panelMinY + panelMaxY)/2.0;
      
      // An even count above two is read as pairs, each its own curve through the centre; any other
      // count uses just points 0 and 1.
      if(curPointArr.length > 2 && curPointArr.length % 2 == 0) 
      {
        GeneralPath gp = new GeneralPath();
        for(int curI = 0; curI < curPointArr.length; curI = curI +2 ) 
        {
          gp.moveTo(curPointArr[curI].getX() , curPointArr[curI].getY());
          // With the frame (0,0) to (400,400) the control is (200,200), so a curve from (0,0) to
          // (400,0) dips to y 100 at its middle.
          gp.quadTo(midX, midY, curPointArr[curI+1].getX(), curPointArr[curI+1].getY());
        }
        curShape = gp;
      }
      else {
        // A single point here throws, since index 1 is read.
        curShape = new QuadCurve2D.Double(curPointArr[0].getX(), curPointArr[0].getY(), midX, midY, curPointArr[1].getX(), curPointArr[1].getY());
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.ArcRegion ) 
    {
      // With fewer than five points the points are drawn as a closed polygon instead.
      if(curPointArr.length < 5) 
      {
        System.err.println("Warning: Missing Point Pos for ArcRegion\nReplace it with Polygon.");
        GeneralPath s = new GeneralPath();
        s.moveTo(curPointArr[0].getX(),curPointArr[0].getY());
        for(int index = 1; index < curPointArr.length; ++index) 
        {
          s.lineTo(curPointArr[index].getX(), curPointArr[index].getY());
        }
        s.closePath();
        curShape = s;
      }
      else 
      {
        GeneralPath allPath = new GeneralPath();
        // The point count must be a multiple of five; a remainder makes the copy below read past
        // the end of the array.
        for(int curI = 0; curI < curPointArr.length; curI += 5) 
        {
          Point2D[] curIterPointArr = new Point2D[5];
          for(int curJ = 0; curJ < 5; curJ++) 
          {
            // Each group is points 0 and 1 for the outer arc's ends, 2 and 3 for the inner arc's
            // ends, and 4 for the centre.
            curIterPointArr[curJ] = curPointArr[curI+curJ];
          }
          
          GeneralPath gp = new GeneralPath();
          // The first point is kept so the last curve can return to it.
          Point2D endPoint = curIterPointArr[0];
          gp.moveTo(curIterPointArr[0].getX(),curIterPointArr[0].getY());
          double d = Math.max(Math.sqrt(Math.pow(curIterPointArr[0].getX() - curIterPointArr[4].getX(),2) + Math.pow(curIterPointArr[0].getY() - curIterPointArr[4].getY(),2)), Math.sqrt(Math.pow(curIterPointArr[1].getX() - curIterPointArr[4].getX(),2) + Math.pow(curIterPointArr[1].getY() - curIterPointArr[4].getY(),2)));
          double angleOne = CalcUtils.getAngle(curIterPointArr[0].getX() - curIterPointArr[4].getX(),curIterPointArr[4].getY()-curIterPointArr[0].getY());
          double angleTwo = CalcUtils.getAngle(curIterPointArr[1].getX() - curIterPointArr[4].getX(),curIterPointArr[4].getY()-curIterPointArr[1].getY());
          // The control point lies on the bisector of the two end angles.
          double midAngle = (angleTwo  + angleOne) / 2;
          double halfAngle = Math.abs(midAngle - angleOne);
          // At distance d divided by cos of half the sweep the two end tangents meet: centre
          // (0,0), radius 100 and ends at 0 and 90 degrees give a control at radius 141.4, that is
          // (100,-100) on screen, where the tangents x=100 and y=-100 cross.
          double controlR = d / Math.cos(Math.toRadians(halfAngle));
          double controlX = curIterPointArr[4].getX() + controlR * Math.cos(Math.toRadians(midAngle));
          double controlY = curIterPointArr[4].getY() - controlR * Math.sin(Math.toRadians(midAngle));
          
          // Outer edge from point 0 to point 1, a single quadratic curve approximating the arc.
          gp.quadTo(controlX, controlY, curIterPointArr[1].getX(),curIterPointArr[1].getY());
          // With the centre as control, the side from point 1 to point 2 bends toward the centre
          // rather than running straight.
          gp.quadTo(curIterPointArr[4].getX(),curIterPointArr[4].getY(), curIterPointArr[2].getX(),curIterPointArr[2].getY());
          
          double d1 = Math.max(Math.sqrt(Math.pow(curIterPointArr[2].getX() - curIterPointArr[4].getX(),2) + Math.pow(curIterPointArr[2].getY() - curIterPointArr[4].getY(),2)), Math.sqrt(Math.pow(curIterPointArr[3].getX() - curIterPointArr[4].getX(),2) + Math.pow(curIterPointArr[3].getY() - curIterPointArr[4].getY(),2)));
          double angleOne1 = CalcUtils.getAngle(curIterPointArr[2].getX() - curIterPointArr[4].getX(),curIterPointArr[4].getY()-curIterPointArr[2].getY());
          double angleTwo1 = CalcUtils.getAngle(curIterPointArr[3].getX() - curIterPointArr[4].getX(),curIterPointArr[4].getY()-curIterPointArr[3].getY());
          double midAngle1 = (angleTwo1  + angleOne1) / 2;
          double halfAngle1 = Math.abs(midAngle1 - angleOne1);
          double controlR1 = d1 / Math.cos(Math.toRadians(halfAngle1));
          double controlX1 = curIterPointArr[4].getX() + controlR1 * Math.cos(Math.toRadians(midAngle1));
          double controlY1 = curIterPointArr[4].getY() - controlR1 * Math.sin(Math.toRadians(midAngle1));
          
          // Inner edge from point 2 to point 3, built like the outer one.
          gp.quadTo(controlX1, controlY1, curIterPointArr[3].getX(),curIterPointArr[3].getY());
          // Closes back to point 0 through the centre as control, mirroring the other side.
          gp.quadTo(curIterPointArr[4].getX(),curIterPointArr[4].getY(), endPoint.getX(),endPoint.getY());
          gp.closePath();
          allPath.append(gp, false);
        }
        curShape = allPath;
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Eclipse )
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      // Unlike the rectangle branch, 1 is subtracted here and not clamped.
      curShape = new Ellipse2D.Double(minX, minY, maxX - minX -1, maxY - minY -1);
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Text || curEle.getElementType() == JIGConstants.ElementType.TextPolarIn || curEle.getElementType() == JIGConstants.ElementType.TextPolarOut ) 
    {
      if( curEle.getFont() == null ) 
      {
        // The default font is written into the element, so it stays set after this call.
        curEle.setFont(defaultFont);
      }
      // Spaces are swapped for hyphens because pixel bounds cover only drawn pixels and a space
      // draws none, so "a b" is measured like "a-b" and a trailing space still adds width.
      GlyphVector v = curEle.getFont().createGlyphVector(getFontMetrics(curEle.getFont()).getFontRenderContext(), curEle.getText().replace(' ', '-'));
      // getPixelBounds returns an integer Rectangle; empty text gives an empty rectangle at the
      // origin point.
      curShape = v.getPixelBounds(getFontMetrics(curEle.getFont()).getFontRenderContext(),(float)curEle.getPoints()[0].getX(),(float)curEle.getPoints()[0].getY());
    }
    else if( curEle.getComponentType() == JIGConstants.ComponentType.AnchorPoint ) 
    {
      double len = 10;
      curShape = new Rectangle2D.Double(curEle.getPoints()[0].getX() - len/2.0, curEle.getPoints()[0].getY() - len / 2.0, len, len);
    }
    // Unhandled types return null before the transforms and the link-point update.
    if(curShape == null) return null;
    
    // Relative translation moves the shape by fractions of its bounds' size, such as (-0.5, 0) on
    // a shape 80 wide moving it 40 left; the order of translation and rotation matters because
    // rotating changes the bounds this fraction is taken from.
    if( curEle.isRotateBeforeMove() == false) 
    {
      // translate
      if(translate && curEle.getRelativePosArr() != null) 
      {
        Float[] anchorArr = curEle.getRelativePosArr();
        // The offset scales with the shape's size, so the same fractions keep text anchored the
        // same way at any zoom.
        AffineTransform transform = AffineTransform.getTranslateInstance(curShape.getBounds2D().getWidth() * anchorArr[0], curShape.getBounds2D().getHeight() * anchorArr[1]);
        curShape = transform.createTransformedShape(curShape);
      }
      
      // rotate
      if(rotate && curEle.getAngle() != null) 
      {
        // Angles are degrees; a positive angle turns from the x axis toward the y axis, which on
        // screen is clockwise.
        AffineTransform transform = null;
        // The pivot is the named point of the unrotated bounds; a null mode or Center uses the
        // bounds' centre.
        if(curEle.getRotateAnchorMode() != null && curEle.getRotateAnchorMode() != JIGConstants.Anchor.Center) 
        {
          if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.UpLeft) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getMinX(), curShape.getBounds2D().getMinY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.DownLeft) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getMinX(), curShape.getBounds2D().getMaxY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.UpRight) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getMinY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.DownRight) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getMaxY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidLeft) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getMinX(), curShape.getBounds2D().getCenterY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidRight) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getCenterY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidDown) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getMaxY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidUp) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getMinY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.FirstPoint) 
          {
            // FirstPoint pivots on the element's first point rather than on its bounds.
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curEle.getPoints()[0].getX(), curEle.getPoints()[0].getY());
          }
        }
        else
        {
          // Centre rotation leaves the bounds' centre where it was.
          transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getCenterY());
        }

        // createTransformedShape returns a new Shape; the element's points are not changed by the
        // rotation.
        curShape = transform.createTransformedShape(curShape);
      }
    }
    else 
    {
      // rotate
      if(rotate && curEle.getAngle() != null) 
      {
        // Rotate-before-move branch: the same pivot rules, then translation by fractions of the
        // rotated bounds.
        AffineTransform transform = null;
        if(curEle.getRotateAnchorMode() != null && curEle.getRotateAnchorMode() != JIGConstants.Anchor.Center) 
        {
          if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.UpLeft) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getMinX(), curShape.getBounds2D().getMinY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.DownLeft) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getMinX(), curShape.getBounds2D().getMaxY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.UpRight) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getMinY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.DownRight) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getMaxY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidLeft) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getMinX(), curShape.getBounds2D().getCenterY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidRight) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getCenterY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidDown) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getMaxY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidUp) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getMinY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.FirstPoint) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curEle.getPoints()[0].getX(), curEle.getPoints()[0].getY());
          }
        }
        else
        {
          transform = AffineTransform.getRotateInstance(Math.toRadians(curEle.getAngle()),curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getCenterY());
        }

        // Rotation is applied before the translation in this branch.
        curShape = transform.createTransformedShape(curShape);
      }
      
      // translate
      if(translate && curEle.getRelativePosArr() != null) 
      {
        // The bounds measured here are those of the rotated shape, so the shift differs from the
        // other branch: a 100 by 20 box turned 90 degrees is 20 wide, and a fraction of -0.5 moves
        // it 10 rather than 50.
        Float[] anchorArr = curEle.getRelativePosArr();
        AffineTransform transform = AffineTransform.getTranslateInstance(curShape.getBounds2D().getWidth() * anchorArr[0], curShape.getBounds2D().getHeight() * anchorArr[1]);
        curShape = transform.createTransformedShape(curShape);
      }
    }
    
    // place the link point at the chosen anchor of the final shape
    JIGConstants.Anchor lpam = curEle.getLinkPointAnchorMode();
    // The link point is moved in place on every getShape call, which is how links keep following
    // their elements.
    if(curEle.getLinkPoint() != null) 
    {
      // For bounds (0,0) 80 by 20, MidRight puts the link point at (80,10) and a null mode or
      // Center at (40,10).
      if(lpam != null && lpam != JIGConstants.Anchor.Center) 
      {
        if(lpam == JIGConstants.Anchor.DownLeft) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getMinX(), curShape.getBounds2D().getMaxY());
        }
        else if(lpam == JIGConstants.Anchor.UpLeft) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getMinX(), curShape.getBounds2D().getMinY());
        }
        else if(lpam == JIGConstants.Anchor.DownRight) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getMaxY());
        }
        else if(lpam == JIGConstants.Anchor.UpRight) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getMinY());
        }
        else if(lpam == JIGConstants.Anchor.MidLeft) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getMinX(), curShape.getBounds2D().getCenterY());
        }
        else if(lpam == JIGConstants.Anchor.MidRight) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getCenterY());
        }
        else if(lpam == JIGConstants.Anchor.MidDown) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getMaxY());
        }
        else if(lpam == JIGConstants.Anchor.MidUp) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getMinY());
        }
        else if(lpam == JIGConstants.Anchor.FirstPoint) 
        {
          // FirstPoint uses the element's first point directly, even after rotation.
          curEle.getLinkPoint().setLocation(curEle.getPoints()[0].getX(), curEle.getPoints()[0].getY());
        }
      }
      else 
      {
        // A null mode or Center puts the link point at the centre of the final bounds.
        curEle.getLinkPoint().setLocation(curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getCenterY());
      }
    }
    
    // The returned shape already includes the relative translation and rotation.
    return curShape;
  }

    /**
     * Scale text depends on length
     *
     * @param text  the strings to be drawn
     * @param rect  the rectangle where string drawn
     * @param g     current graphics object
     * @return      the current font resized so that the text fills the rectangle's width
     */
    private Font scaleFont(String text, Rectangle rect, Graphics g) {
        // The font size is scaled by the ratio of the rectangle's width to the text's current
        // width: text 200 pixels wide at size 14 in a 100-pixel rectangle gives size 7.
        Font font = g.getFont();
        int width = g.getFontMetrics(font).stringWidth(text);
        // The float cast makes the division fractional; a text width of 0 gives an infinite size.
        float fontSize = (float) rect.width / width * g.getFont().getSize();
        return g.getFont().deriveFont(fontSize);
    }

    /**
     * Draws one element. Text gets an optional background box and then drawString at point 0 as
     * the baseline, with rotation and shift applied to the Graphics2D by hand; every other type is
     * filled, solid, with a gradient or with alpha, and then outlined. Every colour, font, stroke
     * and composite it changes is put back afterwards.
     */
    private void plot(JIGElement curEle, Graphics2D grphcs){
        // Text goes through drawString rather than filling its outline, since the text shape is
        // only a bounding box.
        if(curEle.getElementType() == JIGConstants.ElementType.Text ||
               curEle.getElementType() == JIGConstants.ElementType.TextPolarIn ||
               curEle.getElementType() == JIGConstants.ElementType.TextPolarOut){
            // Fill color
            if(curEle.getFillColor() != null && !curEle.getText().isEmpty()){
                // The full transform is used, so the background box sits where the text is drawn.
                Shape curShape = JIGBasePanel.this.getShape(curEle, grphcs);
                // Without alpha the shape itself is filled, which for rotated text is the rotated
                // box.
                if(curEle.getFillAlpha() == null){
                    Color defaultColor = grphcs.getColor();
                    grphcs.setColor(curEle.getFillColor());
                    grphcs.fill(curShape);
                    grphcs.setColor(defaultColor);
                }else{
                    // Alpha channel
                    Composite defaultCom = grphcs.getComposite();
                    // SRC_OVER with the element's alpha blends the fill over what is already
                    // drawn; the alpha must be between 0 and 1.
                    grphcs.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, curEle.getFillAlpha()));
                    Color defaultColor = grphcs.getColor();
                    grphcs.setColor(curEle.getFillColor());
                    // With alpha the integer bounds are filled instead, an axis-aligned box around
                    // the shape even when it is rotated.
                    grphcs.fill(curShape.getBounds());
                    grphcs.setColor(defaultColor);
                    grphcs.setComposite(defaultCom);
                }
            }
            // Draw color
            if(curEle.getDrawColor() != null) {
                Color defaultColor = grphcs.getColor();
                grphcs.setColor(curEle.getDrawColor());
                Font defaultFont = grphcs.getFont();
                // The element's font is set for drawString; a text element that has no font yet is
                // given one by the getShape call above, or by scaleGraphics.
                grphcs.setFont(curEle.getFont());
                Stroke defaultStoke = grphcs.getStroke();
                // A null or zero stroke keeps the current stroke.
                if(curEle.getDrawStroke() != null && curEle.getDrawStroke() != 0){
                    grphcs.setStroke(new BasicStroke(curEle.getDrawStroke(), BasicStroke.CAP_ROUND,
                            BasicStroke.JOIN_ROUND));
                }
                // Measured without translation, and with rotation only in rotate-before-move mode,
                // so the sizes below come from the text before its shift.
                Shape curShape;
                if(!curEle.isRotateBeforeMove())
                    curShape = JIGBasePanel.this.getShape(curEle, grphcs, false, false);
                else
                    curShape = JIGBasePanel.this.getShape(curEle, grphcs, true, false);
                // The width and height of this box set both the relative shift and the rotation
                // pivots.
                Rectangle2D curBound = curShape.getBounds2D();
                double xStep = 0, yStep = 0;
                // Relative position as fractions of the text box: (-0.5, 0) on text 60 wide shifts
                // it 30 left, which centres it on point 0.
                if(curEle.getRelativePosArr() != null){
                    double width = curBound.getWidth();
                    double height = curBound.getHeight();
                    xStep = curEle.getRelativePosArr()[0] * width;
                    yStep = curEle.getRelativePosArr()[1] * height;
                }
                // With an angle, the Graphics2D is shifted, rotated about a pivot, drawn on, then
                // rotated and shifted back, so elements drawn later are unaffected.
                if(curEle.getAngle() != null){
                    if(curEle.getRelativePosArr() != null){
                        Float[] anchorArr = curEle.getRelativePosArr();
                        // The shift uses the same fractions as the unrotated branch, applied to
                        // the Graphics2D rather than to the text position.
                        grphcs.translate(curShape.getBounds2D().getWidth() * anchorArr[0],
                                curShape.getBounds2D().getHeight() * anchorArr[1]);
                    }
                    Rectangle2D textOriBound = curBound;
                    // Pivots treat point 0 as the baseline-left of a box of this size above it;
                    // the centre pivot is (x + w/2, y - h/2).
                    if(curEle.getRotateAnchorMode() == null || curEle.getRotateAnchorMode() == JIGConstants.Anchor.Center){
                        grphcs.rotate(Math.toRadians(curEle.getAngle()),
                                curEle.getPoints()[0].getX() + textOriBound.getWidth() / 2,
                                curEle.getPoints()[0].getY() - textOriBound.getHeight() / 2);
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        // Turning back by the negative angle about the same pivot restores the
                        // transform, up to rounding.
                        grphcs.rotate(Math.toRadians(-curEle.getAngle()),
                                curEle.getPoints()[0].getX() + textOriBound.getWidth() / 2,
                                curEle.getPoints()[0].getY() - textOriBound.getHeight() / 2);
                    }else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.UpLeft){
                        // UpLeft pivots on the top-left of the text box, one box height above the
                        // baseline.
                        grphcs.rotate(Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight());
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(-Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight());
                    }else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.DownLeft){
                        // DownLeft pivots on point 0 itself, the baseline's left end.
                        grphcs.rotate(Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX(),
                                curEle.getPoints()[0].getY());
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(-Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX(),
                                curEle.getPoints()[0].getY());
                    }else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidLeft){
                        // MidLeft pivots at the left edge, half a box height above the baseline.
                        grphcs.rotate(Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight() / 2);
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(-Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight() / 2);
                    }else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidRight){
                        // MidRight pivots at the right edge, half a box height above the baseline.
                        grphcs.rotate(Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX() + textOriBound.getWidth(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight() / 2);
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(-Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX() + textOriBound.getWidth(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight() / 2);
                    }else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.UpRight){
                        // UpRight pivots on the top-right of the box.
                        grphcs.rotate(Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX() + textOriBound.getWidth(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight());
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(-Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX() + textOriBound.getWidth(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight());
                    }else{
                        // Every other non-null mode pivots on the bottom-right, the baseline's
                        // right end.
                        grphcs.rotate(Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX() + textOriBound.getWidth(),
                                curEle.getPoints()[0].getY());
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(-Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX() + textOriBound.getWidth(),
                                curEle.getPoints()[0].getY());
                    }
                    // Undoes the shift made before the rotation.
                    if(curEle.getRelativePosArr() != null){
                        Float[] anchorArr = curEle.getRelativePosArr();
                        grphcs.translate(-curShape.getBounds2D().getWidth() * anchorArr[0],
                                -curShape.getBounds2D().getHeight() * anchorArr[1]);
                    }
                }else {
                    // Without an angle, the relative shift is added to the drawing position
                    // directly.
                    grphcs.drawString(curEle.getText(), (float) (curEle.getPoints()[0].getX() + xStep),
                            (float) (curEle.getPoints()[0].getY() + yStep));
                }
                // Font, colour and stroke go back to their previous values.
                grphcs.setFont(defaultFont);
                grphcs.setColor(defaultColor);
                grphcs.setStroke(defaultStoke);
                // Called only for its side effect: with the full transform it moves the link point
                // onto the final text box, since the measurement above skipped the translation.
                JIGBasePanel.this.getShape(curEle, grphcs);
            }
        }else{
            // Fill color
            Shape curShape = JIGBasePanel.this.getShape(curEle, grphcs);
            // A null fill colour skips filling, so outline-only shapes stay hollow.
            if(curEle.getFillColor() != null){
                if(curEle.getFillAlpha() == null){
                    Color defaultColor = grphcs.getColor();
                    // The gradient runs from the fill colour at the top of the bounds to white at
                    // 80 percent of the height, and beyond that stays white: bounds starting at y
                    // 100 with height 50 are white from y 140 down.
                    if(curEle.getGradientType() == JIGConstants.GradientType.Yes){
                        Paint curPaint = grphcs.getPaint();
                        // Both gradient points share the same x, so colour changes only
                        // vertically.
                        GradientPaint redtowhite = new GradientPaint((float) curShape.getBounds().getX(), (float) curShape.getBounds().getY(), curEle.getFillColor(),
                                (float) curShape.getBounds().getX(), (float) (curShape.getBounds().getY() + curShape.getBounds().getHeight() * 0.8), Color.white);
                        grphcs.setPaint(redtowhite);
                        grphcs.fill(curShape);
                        // The previous Paint is restored, which also covers the colour set by a
                        // later setColor.
                        grphcs.setPaint(curPaint);
                     }else{
                        grphcs.setColor(curEle.getFillColor());
                        grphcs.fill(curShape);
                        grphcs.setColor(defaultColor);
                    }
                }else{
                    // Alpha fills use the same solid or gradient choice inside an SRC_OVER
                    // composite.
                    Composite defaultCom = grphcs.getComposite();
                    grphcs.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, curEle.getFillAlpha()));
                    Color defaultColor = grphcs.getColor();
                    if(curEle.getGradientType() == JIGConstants.GradientType.Yes){
                        Paint curPaint = grphcs.getPaint();
                        GradientPaint redtowhite = new GradientPaint((float) curShape.getBounds().getX(), (float) curShape.getBounds().getY(), curEle.getFillColor(),
                                (float) curShape.getBounds().getX(), (float) (curShape.getBounds().getY() + curShape.getBounds().getHeight() * 0.8), Color.white);
                        grphcs.setPaint(redtowhite);
                        grphcs.fill(curShape);
                        grphcs.setPaint(curPaint);
                    }else{
                        grphcs.setColor(curEle.getFillColor());
                        grphcs.fill(curShape);
                        grphcs.setColor(defaultColor);
                    }
                    // The composite is restored after either fill kind.
                    grphcs.setComposite(defaultCom);
                }
            }
            // Draw color
            if(curEle.getDrawColor() != null) {
                // Antialiasing is switched off for ArcInLink outlines only and switched on again
                // after the outline is drawn.
                if(curEle.getElementType() == JIGConstants.ElementType.ArcInLink)
                    grphcs.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                // A null draw alpha gives an opaque outline.
                if(curEle.getDrawAlpha() == null){
                    Stroke defaultStoke = grphcs.getStroke();
                    // A zero stroke counts as unset and keeps the current stroke.
                    if(curEle.getDrawStroke() != null && curEle.getDrawStroke() != 0){
                        grphcs.setStroke(new BasicStroke(curEle.getDrawStroke(), BasicStroke.CAP_ROUND,
                                BasicStroke.JOIN_ROUND));
                    }
                    Color defaultColor = grphcs.getColor();
                    grphcs.setColor(curEle.getDrawColor());
                    grphcs.draw(curShape);
                    grphcs.setColor(defaultColor);
                    grphcs.setStroke(defaultStoke);
                }else{
                    // Semi-transparent outline: the same drawing inside an SRC_OVER composite with
                    // the draw alpha.
                    Composite defaultCom = grphcs.getComposite();
                    grphcs.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, curEle.getDrawAlpha()));
                    Stroke defaultStoke = grphcs.getStroke();
                    if(curEle.getDrawStroke() != null && curEle.getDrawStroke() != 0){
                        grphcs.setStroke(new BasicStroke(curEle.getDrawStroke(), BasicStroke.CAP_ROUND,
                                BasicStroke.JOIN_ROUND));
                    }
                    Color defaultColor = grphcs.getColor();
                    grphcs.setColor(curEle.getDrawColor());
                    grphcs.draw(curShape);
                    grphcs.setColor(defaultColor);
                    grphcs.setStroke(defaultStoke);
                    grphcs.setComposite(defaultCom);
                }
                // Antialiasing is set on here whatever it was before the ArcInLink outline.
                if(curEle.getElementType() == JIGConstants.ElementType.ArcInLink)
                    grphcs.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }
    }

    /**
     * Widens a two-point element that falls within a single pixel column or row to span at least one pixel.
     */
    private void renderPixelMode(JIGElement curEle){
        // Lines are left unchanged.
        if(curEle.getElementType() == JIGConstants.ElementType.Line) return;
        Point2D[] curPointArr = curEle.getPoints();
        // Only two-point elements are widened; other point counts are left alone.
        if(curPointArr.length == 2){
            double x1 = curPointArr[0].getX();
            double x2 = curPointArr[1].getX();
            // Both x values in the same pixel column are snapped to its edges: 3.2 and 3.8 become
            // 3 and 4. The int cast rounds toward zero, so -0.5 and 0.3 share column 0.
            if((int) x1 == (int) x2){
                x1 = (int) x1;
                x2 = (int) x2 + 1;
            }
            double y1 = curPointArr[0].getY();
            double y2 = curPointArr[1].getY();
            // The same snapping applies to y, so a 0.4-pixel-tall box becomes one pixel tall.
            if((int) y1 == (int) y2){
                y1 = (int) y1;
                y2 = (int) y2 + 1;
            }
            // The points are written back in place, so the change stays in the model.
            curPointArr[0].setLocation(x1, y1);
            curPointArr[1].setLocation(x2, y2);
        }
    }

    /**
     * calculate the minX, minY, maxX, and maxY anchor of all points' anchors
     *
     * @param curPointArr all points anchor
     * @return extreme anchor
     */
    private Point2D[] calcMinMaxAnchor(Point2D[] curPointArr){
        // The slots hold the points with minX, minY, maxX and maxY, in that order. An empty array
        // returns four nulls. On a tie the first point found takes the min slot and the last one
        // the max slot, so two points that share x or y still stand for opposite corners. A
        // single point fills all four slots.
        Point2D[] minXminYmaxXmaxYPointArr = new Point2D[4];
        // extreme values
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE,
               minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for(Point2D curPoint : curPointArr){
            double curX = curPoint.getX();
            double curY = curPoint.getY();
            if(minX > curX){
                minXminYmaxXmaxYPointArr[0] = curPoint;
                minX = curX;
            }
            if(maxX <= curX){
                minXminYmaxXmaxYPointArr[2] = curPoint;
                maxX = curX;
            }
            if(minY > curY){
                minXminYmaxXmaxYPointArr[1] = curPoint;
                minY = curY;
            }
            if(maxY <= curY){
                minXminYmaxXmaxYPointArr[3] = curPoint;
                maxY = curY;
            }
        }
        return minXminYmaxXmaxYPointArr;
    }

    /**
     * The hit region is a 1 by 1 square centred on the cursor, so a shape must pass under the
     * cursor itself to be picked.
     */
    private double hitRegionHeight = 1, hitRegionWidth = 1;
    /**
     * Last mouse position during a press; mouseDragged measures each step from it and
     * mouseReleased sets it back to null.
     */
    private Point2D preP = null;

    /**
     * Set by a single left click; when a later press lands on an anchor square, the undo snapshot
     * is taken of this element instead of the square.
     */
    private JIGElement focusedEle = null;
    /**
     * A 1-second Swing Timer with this panel as its listener.
     */
    private Timer timer = new Timer(1000, this);

    /**
     * Smallest font size scaleGraphics has produced since the last reset; the wheel zoom reads it
     * to warn before fonts shrink below 5.
     */
    private float curMiniFontSize = Float.MAX_VALUE;
    /**
     * Element list kept alongside the zoom fields.
     */
    private ArrayList<JIGElement> noticeElementArr = new ArrayList<>();
    /**
     * Once the user accepts the small-font warning, it is not asked again for the rest of this
     * panel's life.
     */
    private boolean isForseScale = false;



	/**
	 * Zooms the whole drawing about the origin and adjusts the scroll bars so the point under the
	 * cursor stays where it was on screen.
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent me) {
		// mouse wheel control
		int dir = me.getWheelRotation();

		// An upward rotation (-1, or -2 on a fast turn) zooms in by 1.1; a downward one zooms out
		// by 1/1.1 (about 0.909). A high-resolution wheel reports 0 between notches, which does
		// not zoom.
		if (dir == 0) return;
		double fold = 1.1;
		// A negative rotation, a turn up or away from the user, keeps 1.1 and zooms in.
		if (dir < 0) {
			// do nothing
		} else {
			fold = 1.0 / 1.1;
		}

		// The panel must sit directly in a JScrollPane's viewport; otherwise these casts throw
		// ClassCastException.
		JViewport curJvp = (JViewport) this.getParent();
		JScrollPane curJsp = (JScrollPane) curJvp.getParent();

		// Without the forced flag, zooming out is checked against the smallest font from the last
		// zoom: a 6-point font at 1/1.1 gives 5.45 and passes, while 5.4 gives about 4.9 and asks
		// first.
		if (!isForseScale) { // not forse scale
			if (curMiniFontSize * fold < 5) {
				System.err.println("GarteRo:Reach Minimum Font Size...");
				int curOpt = JOptionPane.showConfirmDialog(this,
						"Scale graphics will make to font size too small,\nDo you want to continue...");
				if (curOpt != JOptionPane.OK_OPTION) {
					return;
				} else {
					// Answering OK sets the flag, so later zooms skip the check.
					isForseScale = true;
				}
			}
		}
		// Reset before scaling so scaleGraphics records only the fonts produced by this zoom.
		curMiniFontSize = Float.MAX_VALUE;
		// The new size is computed from the current size before scaling and truncated to whole
		// pixels: 600 by 1.1 gives 660.
		Dimension curDimension = new Dimension((int) (fold * this.getWidth()), (int) (fold * this.getHeight()));
		// Scales the model itself: points, fonts, strokes and frames.
		scaleGraphics(fold);
		this.setPreferredSize(curDimension);
		this.setSize(curDimension);

		// repaint only queues a redraw; the scroll bars are moved below, before that redraw runs.
		this.repaint();

		// scroll bar changed
		int curJspX = curJsp.getHorizontalScrollBar().getValue();
		// Scroll positions before the change, in pixels.
		int curJspY = curJsp.getVerticalScrollBar().getValue();

		// The cursor's offset inside the viewport: at panel x 300 with the bar at 100 it is 200
		// pixels from the left edge.
		double intervalX = me.getX() - curJspX;
		double intervalY = me.getY() - curJspY;
		// The point under the cursor moves to x times fold, so the bar is set to keep the same
		// offset: 300 at 1.1 becomes 330, and the bar goes to 130 so the point stays 200 pixels
		// from the edge.
		curJsp.getHorizontalScrollBar().setValue((int) (me.getX() * fold - intervalX));
		curJsp.getVerticalScrollBar().setValue((int) (me.getY() * fold - intervalY));
	}

	/**
	 * Scales strokes along with coordinates.
	 */
	public void scaleGraphics(double fold) {
		scaleGraphics(fold, true);
	}

	/**
	 * Multiplies every coordinate by fold about the origin (0,0), in place: at fold 2 a point
	 * (10,20) becomes (20,40), a 14-point font becomes 28, and a null stroke becomes 2. Frame
	 * points and each frame's Scalar output range follow, so paint's remapping finds nothing left
	 * to change.
	 */
	public void scaleGraphics(double fold, boolean scaledStroke) {
		for (JIGSubPanel curSubPanel : subPanelMap.values()) {
			for (JIGElement curEle : curSubPanel.getElementList()) {
				// Links and anchor squares keep their points; anchor squares share Point2D objects
				// with the elements they mark, so scaling them here would scale those points
				// twice.
				if (curEle.getComponentType() != JIGConstants.ComponentType.AnchorPoint
						&& curEle.getComponentType() != JIGConstants.ComponentType.Link) {
					for (Point2D curPoint : curEle.getPoints()) {
						// Point2D objects are changed in place, so anything holding the same
						// object sees the change.
						curPoint.setLocation(curPoint.getX() * fold, curPoint.getY() * fold);
					}
					// The link point scales with the element so links stay attached.
					if (curEle.getLinkPoint() != null) {
						curEle.getLinkPoint().setLocation(curEle.getLinkPoint().getX() * fold,
								curEle.getLinkPoint().getY() * fold);
					}

					// curMiniFontSize only ever decreases here; the wheel handler resets it before
					// each zoom.
					if (curEle.getFont() != null) {
						if (curMiniFontSize > curEle.getFont().getSize2D() * fold) {
							curMiniFontSize = (float) (curEle.getFont().getSize2D() * fold);
						}
						// deriveFont with a float argument sets the size and keeps the face and
						// style.
						curEle.setFont(curEle.getFont().deriveFont((float) (curEle.getFont().getSize2D() * fold)));
					} else if (curEle.getElementType() == JIGConstants.ElementType.Text
							|| curEle.getElementType() == JIGConstants.ElementType.TextPolarIn
							|| curEle.getElementType() == JIGConstants.ElementType.TextPolarOut) {
						// Text without a font gets a scaled copy of the default: 14 at 1.1 gives
						// 15.4. From then on the element has its own font and takes the branch
						// above.
						curEle.setFont(defaultFont.deriveFont((float) (defaultFont.getSize() * fold)));
					}

					// With scaledStroke false, strokes keep their width while shapes grow.
					if (scaledStroke) {
						if (curEle.getDrawStroke() != null) {
							curEle.setDrawStroke((float) (curEle.getDrawStroke() * fold));
						} else {
							// A null stroke is drawn with width 1, so scaling it gives fold
							// itself.
							curEle.setDrawStroke((float) fold);
						}
					}
				} else {
					// Links and anchor squares still get their strokes scaled so line widths match
					// the rest of the drawing.
					if (scaledStroke) {
						if (curEle.getDrawStroke() != null) {
							curEle.setDrawStroke((float) (curEle.getDrawStroke() * fold));
						} else {
							curEle.setDrawStroke((float) fold);
						}
					}
				}
			}

			// The frame corners scale like the element points, so the frame keeps its place
			// relative to its elements.
			for (Point2D curPoint : curSubPanel.getPoints()) {
				curPoint.setLocation(curPoint.getX() * fold, curPoint.getY() * fold);
			}

			// A sub-panel that has not been painted has no Scalar yet; paint builds one from the
			// scaled frame later.
			if (curSubPanel.getPanelScalarX() == null) {
				continue;
			}
			// The stored input range is kept and the output range becomes the scaled frame, so
			// paint un-scales and re-scales with matching Scalars and leaves the already scaled
			// points where they are.
			curSubPanel.setPanelScalarX(new Scalar(curSubPanel.getPanelScalarX().getInMin(),
					curSubPanel.getPanelScalarX().getInMax(), curSubPanel.getPoints()[0].getX(),
					curSubPanel.getPoints()[1].getX()));
			curSubPanel.setPanelScalarY(new Scalar(curSubPanel.getPanelScalarY().getInMin(),
					curSubPanel.getPanelScalarY().getInMax(), curSubPanel.getPoints()[0].getY(),
					curSubPanel.getPoints()[1].getY()));

		}
	}


	// Methods of MouseListener
	Color shadowColor = new Color(0xf2, 0x21, 0x5);

	/**
	 * Runs after mousePressed and mouseReleased, which both leave selectedEle null, so the hit
	 * test below starts from nothing. Shift keeps the previous selection and adds to it. A double
	 * click toggles outlines or runs actions; a single click opens the editor menu or sets the
	 * focus.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Panel coordinates of the click.
		Point2D p = e.getPoint();

		// Without Shift the selection set starts empty; with Shift the new hit is added to it.
		if ((e.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
			curSelectedEleArr.clear();
		}

		// two level selection
		Rectangle2D hitRegion = new Rectangle2D.Double(p.getX() - hitRegionWidth / 2, p.getY() - hitRegionHeight / 2,
				hitRegionWidth, hitRegionHeight);
		// Links hit by the click are kept apart and used only when no other element or frame is
		// picked.
		ArrayList<JIGElement> curHitLinkEleArr = new ArrayList<>();
		for (JIGSubPanel curSubPanel : this.subPanelMap.values()) {
			// Anchor squares found while scanning are collected and removed after the loop, so the
			// list is not changed while being iterated.
			ArrayList<JIGElement> curAnchorPointArr = new ArrayList<JIGElement>();
			for (JIGElement curEle : curSubPanel.getElementList()) {
				// Elements marked to skip selection cannot be clicked.
				if (curEle.isSkipSelection()) {
					continue;
				}
				// Every element's shape is rebuilt for the test, which also refreshes link points.
				Shape sp = getShape(curEle, (Graphics2D) this.getGraphics());
				// Anchor squares are collected here whether or not they were hit.
				if (curEle.getComponentType() == JIGConstants.ComponentType.AnchorPoint) {
					curAnchorPointArr.add(curEle);
				} else if (sp.intersects(hitRegion)) {
					if (curEle.getComponentType() == JIGConstants.ComponentType.Link) {
						curHitLinkEleArr.add(curEle);
					} else {
						// The last non-link hit in list order wins, which after paint's sort is
						// the one drawn on top.
						selectedEle = curEle;
					}
				}
			}

			// removed anchor point
			for (JIGElement anchor2rm : curAnchorPointArr) {
				// The selection's anchor squares are cleared here; new ones are added at the end
				// for the new selection.
				curSubPanel.removeElement(anchor2rm);
			}
		}

		// A link is taken only when no other element was hit; the first one found wins.
		if (selectedEle == null && !curHitLinkEleArr.isEmpty()) {
			selectedEle = curHitLinkEleArr.get(0);
		}

		// With no element hit, the first sub-panel frame in map order under the cursor is picked.
		if (selectedEle == null) {
			for (JIGSubPanel curSubPanel : this.subPanelMap.values()) {
				if (curSubPanel.isSkipSelection()) {
					continue;
				}
				// A sub-panel goes through the rectangle branch of getShape, so its frame is
				// tested as a filled rectangle.
				Shape sp = getShape(curSubPanel, (Graphics2D) this.getGraphics());
				if (sp.intersects(hitRegion)) {
					selectedEle = curSubPanel;
					break;
				}
			}
		}

		// The set ignores an element that is already in it, so Shift-clicking the same element
		// twice keeps one entry.
		if (selectedEle != null) {
			curSelectedEleArr.add(selectedEle);
		}

		// A double click also sends a single-click event first, so that event's handling runs
		// before this branch.
		int count = e.getClickCount();
		if (count == 2) {

			// A non-left double click toggles outlines on every sub-panel. Unoutlined frames and
			// invisible elements, with no draw colour, no fill colour and no nonzero alpha, get
			// the shadow colour; anything already drawn in that colour loses its outline, so a
			// second double click undoes the first.
			if ((InputEvent.BUTTON1_MASK & e.getModifiers()) == 0) { // without left button,
																	// show/hide
																	// frame
				for (JIGSubPanel curSubPanel : this.subPanelMap.values()) {
					// Colour equality is by value, so any Color equal to shadowColor counts as the
					// shadow outline.
					Color curPanelColor = curSubPanel.getDrawColor();
					if (curPanelColor == null) {
						curSubPanel.setDrawColor(shadowColor);
					} else if (curPanelColor.equals(shadowColor)) {
						curSubPanel.setDrawColor(null);
					}

					// Elements with a draw colour other than the shadow colour are left alone.
					for (JIGElement curEle : curSubPanel.getElementList()) {
						Color curDrawColor = curEle.getDrawColor();
						if (curDrawColor == null) {
							Color curFillColor = curEle.getFillColor();
							Float fillAlpha = curEle.getFillAlpha();
							Float drawAlpha = curEle.getDrawAlpha();

							// Only shapes with nothing visible get the shadow outline, so visible
							// elements keep their look.
							if (curFillColor == null && (fillAlpha == null || fillAlpha == 0)
									&& (drawAlpha == null || drawAlpha == 0)) {
								curEle.setDrawColor(shadowColor);
							}
						} else if (curDrawColor.equals(shadowColor)) {
							curEle.setDrawColor(null);
						}
					}

					// repaint only queues a redraw, so calling it once per sub-panel still results
					// in a single paint.
					this.repaint();
				}
			} else {// with left button, run action
				// A left double click runs the actions registered in the sub-panel's action map
				// under the selected element, in list order; an element with no entry does
				// nothing.
				if (selectedEle != null
						&& subPanelMap.get(selectedEle.getPanelId()).getJiaActionMap().containsKey(selectedEle)) {
					// Each action receives the clicked element.
					for (JIGAction curJia : subPanelMap.get(selectedEle.getPanelId()).getJiaActionMap().get(selectedEle)) {
						curJia.run(selectedEle);
					}
				}
			}
		} else if (count == 1) {
			// single click shows the manager menu or focuses the selected graphic

			if ((InputEvent.BUTTON1_MASK & e.getModifiers()) == 0) { // without left
																					// button, show
																					// the edit menu
				if (selectedEle != null) {
					// The popup is built anew on each click, so it reflects the current selection.
					JPopupMenu popManagerMenu = new JPopupMenu();
					// Both menu builders need a non-null selectedEle; getPanelManager fixes its
					// sub-panel when built, while the element editors read selectedEle when their
					// handlers run.
					JMenu elementEditMenu = this.getElementManager();
					JMenu panelEditMenu = this.getPanelManager();

					popManagerMenu.add(elementEditMenu);
					popManagerMenu.add(panelEditMenu);
					JMenuItem elementFinder = this.getElementFinder();
					popManagerMenu.add(elementFinder);
					// Shown at the click point relative to the component that received the event.
					popManagerMenu.show(e.getComponent(), (int) p.getX(), (int) p.getY());
				}
			} else { // focus the selected element
				// A left click without a hit clears the focus.
				focusedEle = null;

				if (selectedEle != null) {
					focusedEle = selectedEle;
				}
			}

			// Anchor squares go on every point of the current selection, replacing those removed
			// earlier in this click.
			if (curSelectedEleArr.size() > 0) {
				this.setSelectedEleArr(curSelectedEleArr);
			}
		}
	}

    /**
     * For each sub-panel id, a temp file holding the sub-panel as it was before its first polar
     * switch, so a later switch starts again from that state and "Cleat Polar" can restore it.
     */
    private LinkedHashMap<Integer, File> subPanelPolarTmp = new LinkedHashMap();

    /**
     * Builds the Panel Editor menu for the sub-panel of selectedEle; the sub-panel is looked up
     * once here and every item acts on that one.
     */
    private JMenu getPanelManager() {
        // selectedEle must be non-null and its panel id must be in the map.
        final JIGSubPanel selectedPanel = getSubPanelMap().get(selectedEle.getPanelId());
        JMenu ppm = new JMenu("Panel Editor");
        // Save writes the captured sub-panel through JIGSubProject to the file picked in the
        // chooser.
        JMenuItem savePanelButton = new JMenuItem("Save Panel");
        savePanelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JFileChooser jfc = new JFileChooser();
                jfc.showSaveDialog(null);
                JIGSubProject jsp = new JIGSubProject();
                try {
                    jsp.saveSubProject(selectedPanel, jfc.getSelectedFile());
                } catch (IOException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // Copy saves the sub-panel to a new temp file and puts that file's path on the clipboard
        // as plain text; Paste reads it back from that path.
        JMenuItem copyPanelButton = new JMenuItem("Copy Panel");
        copyPanelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // createTempFile gives a new, unique file in the system temp directory on each
                    // copy.
                    File tmpFile = File.createTempFile("TBtools", ".SubPanel.Obj");
                    JIGSubProject jsp = new JIGSubProject();
                    jsp.saveSubProject(selectedPanel, tmpFile);
                    Toolkit toolkit = Toolkit.getDefaultToolkit();
                    Clipboard clipboard = toolkit.getSystemClipboard();
                    // Only the path goes on the clipboard, so pasting needs the temp file to still
                    // exist.
                    StringSelection stringSel = new StringSelection(tmpFile.getAbsolutePath());
                    clipboard.setContents(stringSel, null);
                } catch (IOException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // Paste reads the clipboard text as a file path and loads a sub-panel from it.
        JMenuItem pastePanelButton = new JMenuItem("Paste Panel");
        pastePanelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Clipboard clipboard = toolkit.getSystemClipboard();

                Transferable clipT = clipboard.getContents(null);
                // Non-text clipboard contents are ignored.
                if (clipT != null && clipT.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    try {
                        // Any text is taken as a path; text that is not a readable sub-panel file
                        // fails in readSubProject, and the error is logged.
                        File tmpObj = new File((String) clipT.getTransferData(DataFlavor.stringFlavor));
                        JIGSubProject jsp = new JIGSubProject();
                        // The loaded sub-panel keeps its stored id, so pasting into the panel it
                        // came from replaces that sub-panel in its old place rather than adding a
                        // copy.
                        addSubPanel(jsp.readSubProject(tmpObj));
                        repaint();
                        // Repaints the parent at once through this panel's Graphics, besides the
                        // queued repaint.
                        getParent().update(getGraphics());
                    } catch (UnsupportedFlavorException ex) {
                        Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (JDOMException ex) {
                        Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        // Delete removes the captured sub-panel by id and redraws.
        JMenuItem deletePanelButton = new JMenuItem("Delete Panel");
        deletePanelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Elements in the deleted sub-panel that are still in the selection stay there;
                // setSelectedEleArr reports them as removed.
                subPanelMap.remove(selectedPanel.getPanelId());
                repaint();
                getParent().update(getGraphics());
            }
        });
        // Copies the rendered drawing, not the sub-panel data, to the clipboard.
        JMenuItem copyGraph2Clipboard = new JMenuItem("Copy Graph");
        copyGraph2Clipboard.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                System.err.println("Copy...");
                setClipboardImage();
            }
        });

        // Opens a dialog with start, end, width and height fields for the sub-panel's frame. Enter
        // in a start field moves it, in an end field resizes it, and in a size field resizes it
        // about its centre.
        JMenuItem editPanel = new JMenuItem("Edit Panel");

        editPanel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The live frame points are read, so the edits below move the frame in place.
                Point2D[] curPointArr = selectedPanel.getPoints();
                // Slot order is 0 = point with min x, 1 = min y, 2 = max x, 3 = max y. On a tie the
                // first point found takes a min slot and the last one a max slot.
                Point2D[] minXminYmaxXmaxYPointArr = new Point2D[4];
                // The extremes start from the largest and smallest doubles so the first point sets
                // them all.
                double minX = Double.MAX_VALUE;
                double maxX = -Double.MAX_VALUE;
                double minY = Double.MAX_VALUE;
                double maxY = -Double.MAX_VALUE;
                for (Point2D curPoint : curPointArr) {
                    double curX = curPoint.getX();
                    double curY = curPoint.getY();
                    if (minX > curX) {
                        minXminYmaxXmaxYPointArr[0] = curPoint;
                        minX = curX;
                    }
                    if (maxX <= curX) {
                        minXminYmaxXmaxYPointArr[2] = curPoint;
                        maxX = curX;
                    }
                    if (minY > curY) {
                        minXminYmaxXmaxYPointArr[1] = curPoint;
                        minY = curY;
                    }
                    if (maxY <= curY) {
                        minXminYmaxXmaxYPointArr[3] = curPoint;
                        maxY = curY;
                    }
                }
                // A new dialog for each use of the menu item.
                JDialog editPanelDialog = new JDialog();
                // Kept on top so it stays visible over the panel while the frame is edited.
                editPanelDialog.setAlwaysOnTop(true);
                editPanelDialog.setTitle("Edit Panel:[" + selectedPanel.getPanelId() + "]");
                editPanelDialog.setLayout(new GridLayout(2, 1));
                JPanel xPanel = new JPanel();
                xPanel.setLayout(new GridLayout(1, 2));
                JPanel xPosPanel = new JPanel();
                xPosPanel.setLayout(new GridLayout(2, 2));
                xPanel.add(xPosPanel);
                JPanel wPanel = new JPanel();
                wPanel.setLayout(new GridLayout(1, 2));
                xPanel.add(wPanel);
                editPanelDialog.add(xPanel);
                //Set position
                xPosPanel.add(new JLabel("startX:"));
                // The text fields start from the frame's current extremes.
                final JTextField startXTextField = new JTextField(Double.toString(minX));
                xPosPanel.add(startXTextField);
                wPanel.add(new JLabel("width:"));
                final JTextField widthTextField = new JTextField(Double.toString(maxX - minX));
                wPanel.add(widthTextField);

                xPosPanel.add(new JLabel("endX:"));
                final JTextField endXTextField = new JTextField(Double.toString(maxX));
                xPosPanel.add(endXTextField);

                JPanel yPanel = new JPanel();
                yPanel.setLayout(new GridLayout(1, 2));
                JPanel yPosPanel = new JPanel();
                yPosPanel.setLayout(new GridLayout(2, 2));
                yPanel.add(yPosPanel);
                JPanel hPanel = new JPanel();
                hPanel.setLayout(new GridLayout(1, 2));
                yPanel.add(hPanel);
                editPanelDialog.add(yPanel);
                //Set position

                yPosPanel.add(new JLabel("startY:"));
                final JTextField startYTextField = new JTextField(Double.toString(minY));
                yPosPanel.add(startYTextField);
                hPanel.add(new JLabel("height:"));
                final JTextField heightTextField = new JTextField(Double.toString(maxY - minY));
                hPanel.add(heightTextField);

                yPosPanel.add(new JLabel("endY:"));
                final JTextField endYTextField = new JTextField(Double.toString(maxY));
                yPosPanel.add(endYTextField);

                // Closing disposes the dialog; the frame keeps whatever was applied with Enter.
                editPanelDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                // Moves each point that holds two slots to the matching corner from the fields:
                // for a frame (0,50) and (100,0), the first point goes to (startX, endY) and the
                // second to (endX, startY). A point holding a single slot is not moved.
                final ActionListener refreshAc = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        double minX = Double.parseDouble(startXTextField.getText());
                        double minY = Double.parseDouble(startYTextField.getText());
                        double maxX = Double.parseDouble(endXTextField.getText());
                        double maxY = Double.parseDouble(endYTextField.getText());
                        // Slot identity, not coordinate value, decides the corner, so the two
                        // frame points can be any opposite pair.
                        if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                            minXminYmaxXmaxYPointArr[0].setLocation(minX, minY);
                        }
                        // Each of the four checks handles one corner, so a two-point frame gets
                        // both of its points placed.
                        if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                            minXminYmaxXmaxYPointArr[0].setLocation(minX, maxY);
                        }
                        if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                            minXminYmaxXmaxYPointArr[2].setLocation(maxX, minY);
                        }
                        if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                            minXminYmaxXmaxYPointArr[2].setLocation(maxX, maxY);
                        }
                        repaint();
                    }
                };
                //Move
                ActionListener moveAc = new ActionListener() {

                    // Enter in a start field moves the frame while keeping its size: start 10 and
                    // width 100 give end 110.
                    public void actionPerformed(ActionEvent e) {
                        double minX = Double.parseDouble(startXTextField.getText());
                        double minY = Double.parseDouble(startYTextField.getText());
                        double width = Double.parseDouble(widthTextField.getText());
                        double height = Double.parseDouble(heightTextField.getText());
                        // The end fields are rewritten first, then refreshAc places the points
                        // from all four fields.
                        endXTextField.setText(Double.toString(minX + width));
                        endYTextField.setText(Double.toString(minY + height));
                        refreshAc.actionPerformed(null);
                    }
                };
                startXTextField.addActionListener(moveAc);
                startYTextField.addActionListener(moveAc);
                //Scale
                ActionListener endPointChangeAc = new ActionListener() {

                    // Enter in an end field resizes: start 10 and end 130 give width 120, with the
                    // start kept.
                    public void actionPerformed(ActionEvent e) {
                        double minX = Double.parseDouble(startXTextField.getText());
                        double minY = Double.parseDouble(startYTextField.getText());
                        double maxX = Double.parseDouble(endXTextField.getText());
                        double maxY = Double.parseDouble(endYTextField.getText());
                        widthTextField.setText(Double.toString(maxX - minX));
                        heightTextField.setText(Double.toString(maxY - minY));
                        refreshAc.actionPerformed(null);
                    }
                };
                endXTextField.addActionListener(endPointChangeAc);
                endYTextField.addActionListener(endPointChangeAc);
                // Enter in a size field resizes about the centre: start 0 and end 100 with width
                // 50 give 25 and 75.
                ActionListener startAndEndPointChangeAc = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {

                        double width = Double.parseDouble(widthTextField.getText());
                        double height = Double.parseDouble(heightTextField.getText());
                        double minX = Double.parseDouble(startXTextField.getText());
                        double minY = Double.parseDouble(startYTextField.getText());
                        double maxX = Double.parseDouble(endXTextField.getText());
                        double maxY = Double.parseDouble(endYTextField.getText());
                        // The centre comes from the current start and end fields, before they are
                        // rewritten.
                        double midX = (maxX + minX) / 2;
                        double midY = (maxY + minY) / 2;

                        // The start and end fields are rewritten, then refreshAc moves the frame
                        // to them.
                        startXTextField.setText(Double.toString(midX - width / 2));
                        endXTextField.setText(Double.toString(midX + width / 2));
                        startYTextField.setText(Double.toString(midY - height / 2));
                        endYTextField.setText(Double.toString(midY + height / 2));
                        refreshAc.actionPerformed(null);
                    }
                };
                widthTextField.addActionListener(startAndEndPointChangeAc);
                heightTextField.addActionListener(startAndEndPointChangeAc);

                editPanelDialog.pack();
                editPanelDialog.setVisible(true);
            }
        });

        // Replaces every sub-panel with the one JIGUtils.mergedPanel builds from them all; with
        // one sub-panel or none it does nothing.
        JMenuItem mergePanelIterm = new JMenuItem("Merge All Panels");
        mergePanelIterm.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The count is taken from the map's key set.
                if (getSubPanelMap().keySet().size() > 1) {
                    JIGSubPanel[] panelToMerge = new JIGSubPanel[getSubPanelMap().keySet().size()];
                    getSubPanelMap().values().toArray(panelToMerge);
                    JIGSubPanel mergeSubPanel = JIGUtils.mergedPanel(panelToMerge);
                    // The map is emptied first, so the merged sub-panel is the only one left after
                    // addSubPanel.
                    getSubPanelMap().clear();
                    addSubPanel(mergeSubPanel);
                    repaint();
                }
            }
        });

        // Merges the sub-panels that hold the current selection: a selected frame counts as
        // itself, and a selected element counts as the sub-panel that holds it.
        JMenuItem mergeSelectedPanelIterm = new JMenuItem("Merge Selected Panels");
        mergeSelectedPanelIterm.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // A list, not a set, so a sub-panel holding two selected elements is added twice.
                ArrayList<JIGSubPanel> selectedPanels = new ArrayList<JIGSubPanel>();
                for (JIGElement curSelectedEle : JIGBasePanel.this.curSelectedEleArr) {
                    if (curSelectedEle.getComponentType() == JIGConstants.ComponentType.Panel) {
                        selectedPanels.add((JIGSubPanel) curSelectedEle);
                    } else {
                        selectedPanels.add(getSubPanelMap().get(curSelectedEle.getPanelId()));
                    }
                }


                // The sub-panels are merged in the selection's order.
                JIGSubPanel[] panelToMerge = new JIGSubPanel[selectedPanels.size()];
                selectedPanels.toArray(panelToMerge);
                JIGSubPanel mergeSubPanel = JIGUtils.mergedPanel(panelToMerge);
                // The source sub-panels are removed by id and any that were selected leave the
                // selection, so no selected item is a removed frame.
                for (JIGSubPanel subPaneltoMerge : panelToMerge) {
                    removeSubPanel(subPaneltoMerge);
                    if (JIGBasePanel.this.curSelectedEleArr.contains(subPaneltoMerge)) {
                        JIGBasePanel.this.curSelectedEleArr.remove(subPaneltoMerge);
                    }
                }
                // The merged sub-panel goes in under its own id, at the end of the drawing order
                // unless a sub-panel with that id is still present.
                addSubPanel(mergeSubPanel);
                repaint();
            }
        });

        // Opens the polar options for the sub-panel the menu was built for.
        JMenuItem polarPanelItem = new JMenuItem("Polar Panel");

        polarPanelItem.addActionListener(new ActionListener() {

            // The id is fixed when the menu is built, so the dialog keeps acting on that id even
            // if the selection changes.
            final int subPanelId = selectedPanel.getPanelId();

            public void actionPerformed(ActionEvent e) {
                //polar
                JDialog polarDialog = new JDialog();
                // Six rows: direction, inner step, start angle, end angle and the two buttons.
                polarDialog.setTitle("Polar Options");
                polarDialog.setLayout(new GridLayout(6, 1));
                JPanel polarDirPanel = new JPanel();
                polarDirPanel.setLayout(new GridLayout(1, 2));
                polarDirPanel.add(new JLabel("Polar Direction:"));
                final JComboBox dirCombo = new JComboBox();
                // The direction list holds every Direction value.
                dirCombo.setModel(new DefaultComboBoxModel(JIGConstants.Direction.values()));
                polarDirPanel.add(dirCombo);
                polarDialog.add(polarDirPanel);

                JPanel polarStepPanel = new JPanel();
                polarStepPanel.setLayout(new GridLayout(1, 2));
                polarStepPanel.add(new JLabel("Inner Step:"));
                final JTextField polarStepText = new JTextField();
                // Default inner step of 10; it is parsed as an int, so text such as "10.5" fails.
                polarStepText.setText("10");
                polarStepPanel.add(polarStepText);
                polarDialog.add(polarStepPanel);

                JPanel polarStartAnglePanel = new JPanel();
                polarStartAnglePanel.setLayout(new GridLayout(1, 2));
                polarStartAnglePanel.add(new JLabel("Start Angle:"));
                final JTextField polarStartAngleText = new JTextField();
                polarStartAngleText.setText("0");
                polarStartAnglePanel.add(polarStartAngleText);
                polarDialog.add(polarStartAnglePanel);

                JPanel polarEndAnglePanel = new JPanel();
                polarEndAnglePanel.setLayout(new GridLayout(1, 2));
                polarEndAnglePanel.add(new JLabel("End Angle:"));
                final JTextField polarEndAngleText = new JTextField();
                polarEndAngleText.setText("360");
                polarEndAnglePanel.add(polarEndAngleText);
                polarDialog.add(polarEndAnglePanel);

                // Applies polar with the chosen options, always starting from the state saved
                // before the first switch.
                JButton polarButton = new JButton("Polar Switch");
                polarButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        JIGSubProject jsp = new JIGSubProject();
                        // The combo box holds Direction values, so this cast matches its model.
                        JIGConstants.Direction polarDir = (JIGConstants.Direction) dirCombo.getSelectedItem();
                        // The angles are parsed before the try, so bad angle text throws out of
                        // this handler instead of being logged.
                        double startAngle = Double.parseDouble(polarStartAngleText.getText());
                        double endAngle = Double.parseDouble(polarEndAngleText.getText());
                        try {
                            JIGSubPanel curSubPanel;
                            // With a backup already saved, the original is reloaded and swapped
                            // in, so a new polar switch is applied to the original rather than on
                            // top of an earlier result.
                            if (subPanelPolarTmp.containsKey(subPanelId)) {
                                // The reloaded sub-panel replaces the live one under the same id.
                                curSubPanel = jsp.readSubProject(subPanelPolarTmp.get(subPanelId));
                                removeSubPanel(subPanelId);
                                addSubPanel(curSubPanel);
                            } else {
                                // On the first switch the live sub-panel is changed, and its prior
                                // state is saved first.
                                curSubPanel = selectedPanel;
                                File tmpSubPanelFile = File.createTempFile("TBtools", "SubPanel");
                                // The backup file is deleted when the JVM exits.
                                tmpSubPanelFile.deleteOnExit();
                                jsp.saveSubProject(curSubPanel, tmpSubPanelFile);
                                subPanelPolarTmp.put(subPanelId, tmpSubPanelFile);
                            }
                            // Read inside the try, so a non-integer step is caught by the general
                            // handler below and logged.
                            curSubPanel.polarRStep = Integer.parseInt(polarStepText.getText());
                            // polar changes the sub-panel in place; the repaint shows the result.
                            curSubPanel.polar(polarDir, startAngle, endAngle);
                            repaint();
                        } catch (JDOMException ex) {
                            Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IOException ex) {
                            Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (Exception ex) {
                            Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                polarDialog.add(polarButton);

                // Restores the saved original; the backup entry is kept, so switching again still
                // starts from it.
                JButton cancelButton = new JButton("Cleat Polar");
                cancelButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        JIGSubProject jsp = new JIGSubProject();
                        // Taken from the captured sub-panel, the same id the polar switch used.
                        int subPanelId = selectedPanel.getPanelId();
                        // Without a backup, the sub-panel was never switched and nothing happens.
                        if (subPanelPolarTmp.containsKey(subPanelId)) {
                            try {
                                // Reading the backup gives a fresh sub-panel, which replaces the
                                // switched one.
                                JIGSubPanel curSubPanel = jsp.readSubProject(subPanelPolarTmp.get(subPanelId));
                                removeSubPanel(subPanelId);
                                addSubPanel(curSubPanel);
                                repaint();
                            } catch (JDOMException ex) {
                                Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (IOException ex) {
                                Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                });
                polarDialog.add(cancelButton);
                polarDialog.setLocationByPlatform(true);
                polarDialog.pack();
                polarDialog.setVisible(true);
                // The dialog is not modal, so this line runs right after it is shown and still
                // sets the close behaviour.
                polarDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            }
        });

        ppm.add(editPanel);
        ppm.add(copyGraph2Clipboard);
        ppm.add(new JSeparator());
        ppm.add(savePanelButton);
        ppm.add(copyPanelButton);
        ppm.add(pastePanelButton);
        ppm.add(deletePanelButton);
        ppm.add(mergeSelectedPanelIterm);
        ppm.add(mergePanelIterm);
        ppm.add(polarPanelItem);

        return ppm;
    }


    /**
     * Draws each colour-list entry as a panel in that colour labelled with its red, green and blue
     * values; the list must hold only non-null Color values.
     */
    ListCellRenderer aRenderer = new ListCellRenderer() {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {


            JPanel curJPanel = new JPanel();
            // The cast expects Color; other values throw ClassCastException.
            Color curColor = (Color) value;
            curJPanel.setSize(50, 50);
            curJPanel.setBackground(curColor);
            // The label shows the components as, for example, "255,0,0" for red.
            curJPanel.add(new JLabel(curColor.getRed() + "," + curColor.getGreen() + "," + curColor.getBlue()));
            curJPanel.setFocusable(false);
            return curJPanel;
        }
    };

    /**
     * Builds the "Elements Finder" item and its search dialog. The colour lists are built once,
     * from the colours in use when the menu is built. Filters combine, and an element must pass
     * every filter that is set.
     */
    private JMenuItem getElementFinder() {
        JMenuItem searchElePm = new JMenuItem("Elements Finder");
        // placeholder entry in the colour lists meaning "no colour filter"
        final Color defaultColor = new Color(123, 123, 123);
        // One dialog per menu build; the item only shows it again, keeping the last search.
        final JDialog searchDialog = new JDialog();

        searchDialog.setTitle("Batchly Selection");

        searchDialog.setLayout(new BorderLayout());
        JPanel paramerPanel = new JPanel();
        paramerPanel.setLayout(new GridLayout(4, 2));
        searchDialog.add(paramerPanel, BorderLayout.CENTER);
        paramerPanel.add(new JLabel("Text:"));
        final JTextField searchText = new JTextField("");
        paramerPanel.add(searchText);

        paramerPanel.add(new JLabel("ElementType:"));
        final JComboBox searchEleType = new JComboBox();
        searchEleType.setModel(new DefaultComboBoxModel(JIGConstants.ElementType.values()));
        paramerPanel.add(searchEleType);


        // LinkedHashSet drops repeated colours while keeping first-seen order, with the no-filter
        // entry first.
        LinkedHashSet<Color> fillColorArr = new LinkedHashSet<Color>();
        fillColorArr.add(defaultColor);
        LinkedHashSet<Color> drawColorArr = new LinkedHashSet<Color>();
        drawColorArr.add(defaultColor);

        // Only elements are scanned, not sub-panel frames.
        Iterator<JIGElement> eleIter = elementIterator();
        while (eleIter.hasNext()) {
            JIGElement curEle = eleIter.next();
            if (curEle.getFillColor() != null)
                fillColorArr.add(curEle.getFillColor());
            if (curEle.getDrawColor() != null)
                drawColorArr.add(curEle.getDrawColor());
        }


        paramerPanel.add(new JLabel("Fill Color:"));
        final JComboBox searchFillColor = new JComboBox();
        // Drawn by aRenderer as colour swatches.
        searchFillColor.setRenderer(aRenderer);
        searchFillColor.setModel(new DefaultComboBoxModel(fillColorArr.toArray()));
        searchFillColor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The combo box takes the chosen colour as its background so the choice is
                // visible.
                searchFillColor.setBackground((Color) searchFillColor.getSelectedItem());
                searchFillColor.updateUI();
            }
        });
        paramerPanel.add(searchFillColor);


        paramerPanel.add(new JLabel("Draw Color:"));
        final JComboBox searchDrawColor = new JComboBox();
        searchDrawColor.setModel(new DefaultComboBoxModel(drawColorArr.toArray()));
        searchDrawColor.setRenderer(aRenderer);
        searchDrawColor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                searchDrawColor.setBackground((Color) searchDrawColor.getSelectedItem());
                searchDrawColor.updateUI();
            }
        });
        paramerPanel.add(searchDrawColor);


        // Runs the search with the current field values.
        JButton selectedButton = new JButton("......Search......");

        selectedButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Stays null when no text is given, which switches off the text filter.
                Pattern curP = null;

                String text = searchText.getText();
                JIGConstants.ElementType eleType = (JIGConstants.ElementType) searchEleType.getSelectedItem();
                Color fillColor = (Color) searchFillColor.getSelectedItem();
                Color drawColor = (Color) searchDrawColor.getSelectedItem();

                Iterator<JIGElement> eleIter = elementIterator();
                LinkedHashSet<JIGElement> selectedEleArr = new LinkedHashSet<JIGElement>();
                // ElementType.None means no type filter.
                if (eleType == JIGConstants.ElementType.None) eleType = null;
                // Picking the grey entry means no fill filter; an element whose fill equals that
                // grey cannot be searched for by colour.
                if (fillColor.equals(defaultColor)) fillColor = null;
                if (drawColor.equals(defaultColor)) drawColor = null;
                // The text is a case-insensitive regular expression found anywhere in the
                // element's text, so "ab" matches "XABY"; text that is not a valid pattern throws
                // PatternSyntaxException.
                if (!text.isEmpty()) {
                    curP = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
                }
                // With no filter set the search does nothing and the selection is kept.
                if (eleType != null || drawColor != null || fillColor != null || curP != null) {

                    while (eleIter.hasNext()) {
                        JIGElement curEle = eleIter.next();
                        // An element is skipped as soon as one active filter fails; elements with
                        // no draw colour, no fill colour or no text fail the matching filter.
                        if (
                                (eleType != null && curEle.getElementType() != eleType) ||
                                        (drawColor != null && (curEle.getDrawColor() == null || !curEle.getDrawColor().equals(drawColor))) ||
                                        (fillColor != null && (curEle.getFillColor() == null || !curEle.getFillColor().equals(fillColor))) ||
                                        (curP != null && (curEle.getText() == null || !curP.matcher(curEle.getText()).find()))
                        ) {
                            continue;
                        }

                        selectedEleArr.add(curEle);
                    }

                    // A search with no results leaves the previous selection as it was.
                    if (!selectedEleArr.isEmpty()) {

                        // A search with results replaces the selection rather than adding to it.
                        curSelectedEleArr.clear();
                        curSelectedEleArr.addAll(selectedEleArr);
                        for (JIGElement curEle : curSelectedEleArr) {
                            System.err.println("found Ele:" + curEle);
                        }
                        // Adds anchor squares for the found elements; repaint shows them.
                        setSelectedEleArr(curSelectedEleArr);
                        repaint();
                    }

                }

            }

        });


        searchDialog.add(selectedButton, BorderLayout.SOUTH);
        // Each use of the menu item packs and shows the same dialog again.
        searchElePm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                searchDialog.pack();
                searchDialog.setLocationByPlatform(true);
                searchDialog.setVisible(true);
            }
        });
        return searchElePm;
    }


    /**
     * Element or sub-panel under the latest press or click; mousePressed and mouseReleased set it
     * back to null, so it is non-null only during a gesture or right after a click.
     */
    private JIGElement selectedEle = null;
    /**
     * Current multi-selection in insertion order; click, region selection, finder, menus and
     * dragging all read and write it.
     */
    LinkedHashSet<JIGElement> curSelectedEleArr = new LinkedHashSet<>();

    /**
     * Builds the Elements Editor menu with three submenus: one for the current element, one for
     * every element sharing its group id, and one for the selection set. selectedEle must be
     * non-null while the menu is built, and the handlers read selectedEle again when they run.
     */
    private JMenu getElementManager() {
        JMenu eleEditPpm = new JMenu("Elements Editor");
        // Edits made here apply to selectedEle alone.
        JMenu CurrEleMenu = new JMenu("Curr. Element");

        JPanel fillColorPanel = new JPanel();
        fillColorPanel.setLayout(new GridLayout(1, 2));
        fillColorPanel.add(new JLabel("Fill Color"));
        JButton fillColorButton = new JButton();
        // The button shows the element's fill colour when the menu is built.
        fillColorButton.setBackground(selectedEle.getFillColor());
        fillColorButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    JButton curButton = (JButton) e.getSource();
                    // The colour is read again when clicked, so the dialog starts from the current
                    // value.
                    Color curOriginColor = selectedEle.getFillColor();
                    // The button shows the original colour while the dialog is open.
                    curButton.setBackground(curOriginColor);

                    ColorPixDialogAdvance cpda = new ColorPixDialogAdvance();
                    cpda.showColorPixDialog(curOriginColor);
                    Color selectColor = cpda.getSelectedColor();

                    // Reference comparison: only the very same Color object counts as unchanged,
                    // so an equal but new Color is still applied.
                    if (selectColor != curOriginColor) {
                        selectedEle.setFillColor(selectColor);
                        JIGBasePanel.this.repaint();
                    }

                } catch (AWTException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        JPanel drawColorPanel = new JPanel();
        drawColorPanel.setLayout(new GridLayout(1, 2));
        drawColorPanel.add(new JLabel("Boarder Color"));
        JButton drawColorButton = new JButton();
        // The outline colour button; unlike the fill button it does not update its own background.
        drawColorButton.setBackground(selectedEle.getDrawColor());
        drawColorButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // The dialog starts from the element's current outline colour.
                    Color curOriginColor = selectedEle.getDrawColor();
                    ColorPixDialogAdvance cpda = new ColorPixDialogAdvance();
                    cpda.showColorPixDialog(curOriginColor);
                    Color selectColor = cpda.getSelectedColor();
                    // Reference comparison, as for the fill colour.
                    if (selectColor != curOriginColor) {
                        selectedEle.setDrawColor(selectColor);
                        JIGBasePanel.this.repaint();
                    }
                } catch (AWTException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        JPanel drawStrokePanel = new JPanel();
        drawStrokePanel.setLayout(new GridLayout(1, 2));
        drawStrokePanel.add(new JLabel("Boarder Stroke"));
        // The field shows 1 when the element has no stroke set.
        float curStroke = 1f;
        if (selectedEle.getDrawStroke() != null) {
            curStroke = selectedEle.getDrawStroke();
        }
        JTextField strokeTextField = new JTextField(Float.toString(curStroke));
        drawStrokePanel.add(strokeTextField);
        // Enter applies the stroke; Float.parseFloat throws on text that is not a number.
        strokeTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A typed 0 counts as unset when drawing, so the default stroke is used.
                selectedEle.setDrawStroke(Float.parseFloat(strokeTextField.getText()));
                JIGBasePanel.this.repaint();
            }
        });

        JPanel textPanel = new JPanel();
        textPanel.setLayout(new GridLayout(1, 2));
        textPanel.add(new JLabel("Curr. Text:"));
        // The field starts from the element's current text.
        JTextField textField = new JTextField(selectedEle.getText());
        textPanel.add(textField);
        textField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Text is replaced on Enter, and the text shape follows at the next paint.
                selectedEle.setText(textField.getText());
                JIGBasePanel.this.repaint();
            }
        });

        JMenu eleTypeMenu = new JMenu("Element Type");
        // One item per element type; picking one changes what getShape builds from the same
        // points.
        for (JIGConstants.ElementType curType : JIGConstants.ElementType.values()) {
            JMenuItem curItem = new JMenuItem(curType.toString());
            eleTypeMenu.add(curItem);
            curItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // valueOf takes the item text, which comes from toString, so this needs
                    // toString to return the constant's name.
                    selectedEle.setElementType(JIGConstants.ElementType.valueOf(((JMenuItem) e.getSource()).getText()));
                    JIGBasePanel.this.repaint();
                }
            });
        }
        JMenu gradientMenu = new JMenu("Gradient Type");
        for (JIGConstants.GradientType curGradientType : JIGConstants.GradientType.values()) {
            JMenuItem curItem = new JMenuItem(curGradientType.toString());
            gradientMenu.add(curItem);
            curItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    selectedEle.setGradientType(JIGConstants.GradientType.valueOf(((JMenuItem) e.getSource()).getText()));
                    JIGBasePanel.this.repaint();
                }
            });
        }

        JPanel fillAlphaPanel = new JPanel();
        fillAlphaPanel.setLayout(new GridLayout(1, 2));
        fillAlphaPanel.add(new JLabel("Fill Alpha"));
        // The field shows 1 when the element has no fill alpha set.
        float curAlpha = 1f;
        if (selectedEle.getFillAlpha() != null) {
            curAlpha = selectedEle.getFillAlpha();
        }
        JTextField fillAlphaTextField = new JTextField(Float.toString(curAlpha));
        fillAlphaPanel.add(fillAlphaTextField);
        fillAlphaTextField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Setting a value makes plot use the alpha path even at 1, which for text fills
                // the box's bounds instead of its shape.
                selectedEle.setFillAlpha(Float.parseFloat(fillAlphaTextField.getText()));
                JIGBasePanel.this.repaint();
            }
        });

        // The position editor is offered only for two-point elements, where the two points are
        // opposite corners.
        if (selectedEle.getPoints().length == 2) {
            JMenuItem editPanel = new JMenuItem("Edit Element");
            editPanel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The element's own Point2D objects, so edits below move it in place.
                    Point2D[] curPointArr = selectedEle.getPoints();
                    final Point2D[] minXminYmaxXmaxYPointArr = new Point2D[4];
                    double minX = Double.MAX_VALUE;
                    double maxX = -Double.MAX_VALUE;
                    double minY = Double.MAX_VALUE;
                    double maxY = -Double.MAX_VALUE;
                    for (Point2D curPoint : curPointArr) {
                        double curX = curPoint.getX(), curY = curPoint.getY();
                        // On a tie the earlier point keeps the min slot and the later one takes the
                        // max slot, so two points of equal X still fill slots 0 and 2 apart.
                        if (minX > curX) {
                            minXminYmaxXmaxYPointArr[0] = curPoint;
                            minX = curX;
                        }
                        if (maxX <= curX) {
                            minXminYmaxXmaxYPointArr[2] = curPoint;
                            maxX = curX;
                        }
                        if (minY > curY) {
                            minXminYmaxXmaxYPointArr[1] = curPoint;
                            minY = curY;
                        }
                        if (maxY <= curY) {
                            minXminYmaxXmaxYPointArr[3] = curPoint;
                            maxY = curY;
                        }
                    }

                    // Works like the frame editor in the Panel Editor menu, applied to the
                    // selected element's two points.
                    final JDialog editDialog = new JDialog();
                    // Kept on top so it stays visible over the panel.
                    editDialog.setAlwaysOnTop(true);
                    editDialog.setTitle("Edit Element:[" + selectedEle.getElemnetId() + "]");
                    editDialog.setLayout(new GridLayout(2, 1));

                    JPanel xPanel = new JPanel();
                    xPanel.setLayout(new GridLayout(1, 2));
                    JPanel xPosPanel = new JPanel();
                    xPosPanel.setLayout(new GridLayout(2, 2));
                    xPanel.add(xPosPanel);
                    JPanel wPanel = new JPanel();
                    wPanel.setLayout(new GridLayout(1, 2));
                    xPanel.add(wPanel);
                    editDialog.add(xPanel);
                    xPosPanel.add(new JLabel("startX:"));
                    final JTextField startXTextField = new JTextField(Double.toString(minX));
                    xPosPanel.add(startXTextField);
                    wPanel.add(new JLabel("width:"));
                    final JTextField widthTextField = new JTextField(Double.toString(maxX - minX));
                    wPanel.add(widthTextField);
                    xPosPanel.add(new JLabel("endX:"));
                    final JTextField endXTextField = new JTextField(Double.toString(maxX));
                    xPosPanel.add(endXTextField);

                    JPanel yPanel = new JPanel();
                    yPanel.setLayout(new GridLayout(1, 2));
                    JPanel yPosPanel = new JPanel();
                    yPosPanel.setLayout(new GridLayout(2, 2));
                    yPanel.add(yPosPanel);
                    JPanel hPanel = new JPanel();
                    hPanel.setLayout(new GridLayout(1, 2));
                    yPanel.add(hPanel);
                    editDialog.add(yPanel);
                    yPosPanel.add(new JLabel("startY:"));
                    final JTextField startYTextField = new JTextField(Double.toString(minY));
                    yPosPanel.add(startYTextField);
                    hPanel.add(new JLabel("height:"));
                    final JTextField heightTextField = new JTextField(Double.toString(maxY - minY));
                    hPanel.add(heightTextField);
                    yPosPanel.add(new JLabel("endY:"));
                    final JTextField endYTextField = new JTextField(Double.toString(maxY));
                    yPosPanel.add(endYTextField);
                    editDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                    // Places the two points at the corners given by the fields, using the slot
                    // pairs found when the dialog opened.
                    ActionListener refreshAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());
                            // move each anchor point to the corner it stands for
                            if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                minXminYmaxXmaxYPointArr[0].setLocation(minX, minY);
                            }
                            if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                minXminYmaxXmaxYPointArr[0].setLocation(minX, maxY);
                            }
                            if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                minXminYmaxXmaxYPointArr[2].setLocation(maxX, minY);
                            }
                            if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                minXminYmaxXmaxYPointArr[2].setLocation(maxX, maxY);
                            }
                            JIGBasePanel.this.repaint();
                        }
                    };

                    // Enter in a start field keeps the size and moves the end fields: start 10 and
                    // width 100 give end 110.
                    ActionListener moveAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            //move action
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());
                            endXTextField.setText(Double.toString(minX + width));
                            endYTextField.setText(Double.toString(minY + height));
                            refreshAc.actionPerformed(null);
                        }
                    };
                    startXTextField.addActionListener(moveAc);
                    startYTextField.addActionListener(moveAc);

                    // Enter in an end field keeps the start and rewrites the size fields.
                    ActionListener endPointChangeAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());

                            widthTextField.setText(Double.toString(maxX - minX));
                            heightTextField.setText(Double.toString(maxY - minY));

                            refreshAc.actionPerformed(null);
                        }
                    };
                    endXTextField.addActionListener(endPointChangeAc);
                    endYTextField.addActionListener(endPointChangeAc);

                    // Enter in a size field resizes about the centre computed from the current
                    // start and end fields.
                    ActionListener startAndEndPointChangeAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());

                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());

                            double midX = (maxX + minX) / 2;
                            double midY = (maxY + minY) / 2;
                            startXTextField.setText(Double.toString(midX - width / 2));
                            endXTextField.setText(Double.toString(midX + width / 2));

                            startYTextField.setText(Double.toString(midY - height / 2));
                            endYTextField.setText(Double.toString(midY + height / 2));

                            refreshAc.actionPerformed(null);
                        }
                    };
                    widthTextField.addActionListener(startAndEndPointChangeAc);
                    heightTextField.addActionListener(startAndEndPointChangeAc);

                    editDialog.pack();
                    editDialog.setVisible(true);

                }
            });

            CurrEleMenu.add(editPanel);
        }

        fillColorPanel.add(fillColorButton);
        drawColorPanel.add(drawColorButton);
        CurrEleMenu.add(fillColorPanel);
        CurrEleMenu.add(drawColorPanel);
        CurrEleMenu.add(drawStrokePanel);
        CurrEleMenu.add(fillAlphaPanel);
        CurrEleMenu.add(eleTypeMenu);
        CurrEleMenu.add(gradientMenu);
        CurrEleMenu.add(textPanel);

        // Group submenu: each change applies to every element, in any sub-panel, whose group id
        // equals the selected element's. Elements with group id 0, which mouseDragged treats as
        // ungrouped, all change together.
        JMenu groupMenu = new JMenu("Group Elements");

        JPanel groupFillColorPanel = new JPanel();
        groupFillColorPanel.setLayout(new GridLayout(1, 2));
        groupFillColorPanel.add(new JLabel("Fill Color"));
        JButton groupFillColorButton = new JButton();
        groupFillColorButton.setBackground(selectedEle.getFillColor());
        // Sets the group's fill colour, including the selected element's own.
        groupFillColorButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    JButton curButton = (JButton) e.getSource();
                    Color curOriginColor = selectedEle.getFillColor();
                    curButton.setBackground(curOriginColor);

                    ColorPixDialogAdvance cpda = new ColorPixDialogAdvance();
                    cpda.showColorPixDialog(curOriginColor);
                    Color selectColor = cpda.getSelectedColor();

                    // Reference comparison, as in the single-element editor.
                    if (selectColor != curOriginColor) {
                        selectedEle.setFillColor(selectColor);

                        // elementIterator reaches elements in every sub-panel, not just the
                        // selected element's.
                        Iterator curEleIter = elementIterator();
                        while (curEleIter.hasNext()) {
                            JIGElement curE = (JIGElement) curEleIter.next();
                            // Group ids are compared as ints.
                            if (curE.getGroupId() == selectedEle.getGroupId()) {
                                curE.setFillColor(selectColor);
                            }
                        }

                        JIGBasePanel.this.repaint();
                    }

                } catch (AWTException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        JPanel groupDrawColorPanel = new JPanel();
        groupDrawColorPanel.setLayout(new GridLayout(1, 2));
        groupDrawColorPanel.add(new JLabel("Boarder Color"));
        JButton groupDrawColorButton = new JButton();
        groupDrawColorButton.setBackground(selectedEle.getDrawColor());
        groupDrawColorButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Color curOriginColor = selectedEle.getDrawColor();
                    ColorPixDialogAdvance cpda = new ColorPixDialogAdvance();
                    cpda.showColorPixDialog(curOriginColor);
                    Color selectColor = cpda.getSelectedColor();
                    if (selectColor != curOriginColor) {
                        selectedEle.setDrawColor(selectColor);

                        // Applies the outline colour across the group in the same way.
                        Iterator curEleIter = elementIterator();
                        while (curEleIter.hasNext()) {
                            JIGElement curE = (JIGElement) curEleIter.next();
                            if (curE.getGroupId() == selectedEle.getGroupId()) {
                                curE.setDrawColor(selectColor);
                            }
                        }

                        JIGBasePanel.this.repaint();
                    }
                } catch (AWTException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        JPanel groupDrawStrokePanel = new JPanel();
        groupDrawStrokePanel.setLayout(new GridLayout(1, 2));
        groupDrawStrokePanel.add(new JLabel("Boarder Stroke"));
        // Starts from the selected element's stroke, or 1 when it has none.
        float groupCurStroke = 1f;
        if (selectedEle.getDrawStroke() != null) {
            groupCurStroke = selectedEle.getDrawStroke();
        }
        JTextField groupStrokeTextField = new JTextField(Float.toString(groupCurStroke));
        groupDrawStrokePanel.add(groupStrokeTextField);
        groupStrokeTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The typed stroke goes to every element of the group; text that is not a number
                // throws before any element changes.
                Iterator curEleIter = elementIterator();
                while (curEleIter.hasNext()) {
                    JIGElement curE = (JIGElement) curEleIter.next();
                    if (curE.getGroupId() == selectedEle.getGroupId()) {
                        // The field is parsed again for each element in the group.
                        curE.setDrawStroke(Float.parseFloat(groupStrokeTextField.getText()));
                    }
                }
                JIGBasePanel.this.repaint();
            }
        });

        // Sets the element type of the whole group.
        JMenu groupEleTypeMenu = new JMenu("Element Type");
        for (JIGConstants.ElementType curType : JIGConstants.ElementType.values()) {
            JMenuItem curItem = new JMenuItem(curType.toString());
            groupEleTypeMenu.add(curItem);
            curItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    // valueOf reads the clicked item's text, as in the single-element menu.
                    Iterator curEleIter = elementIterator();
                    while (curEleIter.hasNext()) {
                        JIGElement curE = (JIGElement) curEleIter.next();
                        if (curE.getGroupId() == selectedEle.getGroupId()) {
                            curE.setElementType(JIGConstants.ElementType.valueOf(((JMenuItem) e.getSource()).getText()));
                        }
                    }
                    JIGBasePanel.this.repaint();
                }
            });
        }

        JMenu groupGradientMenu = new JMenu("Gradient Type");
        for (JIGConstants.GradientType curGradientType : JIGConstants.GradientType.values()) {
            JMenuItem curItem = new JMenuItem(curGradientType.toString());
            groupGradientMenu.add(curItem);
            curItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Iterator curEleIter = elementIterator();
                    while (curEleIter.hasNext()) {
                        JIGElement curE = (JIGElement) curEleIter.next();
                        if (curE.getGroupId() == selectedEle.getGroupId()) {
                            curE.setGradientType(JIGConstants.GradientType.valueOf(((JMenuItem) e.getSource()).getText()));
                        }
                    }
                    JIGBasePanel.this.repaint();
                }
            });
        }

        // Fill alpha for the whole group.
        JPanel fillAlphaPanel1 = new JPanel();
        fillAlphaPanel1.setLayout(new GridLayout(1, 2));
        fillAlphaPanel1.add(new JLabel("Fill Alpha"));
        float curAlpha1 = 1f;
        if (selectedEle.getFillAlpha() != null) {
            curAlpha1 = selectedEle.getFillAlpha();
        }
        JTextField fillAlphaTextField1 = new JTextField(Float.toString(curAlpha1));
        fillAlphaPanel1.add(fillAlphaTextField1);
        // Enter applies the parsed alpha to every element in the group.
        fillAlphaTextField1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Iterator curEleIter = elementIterator();
                while (curEleIter.hasNext()) {
                    JIGElement curE = (JIGElement) curEleIter.next();
                    if (curE.getGroupId() == selectedEle.getGroupId()) {
                        curE.setFillAlpha(Float.parseFloat(fillAlphaTextField1.getText()));
                    }
                }
                JIGBasePanel.this.repaint();
            }
        });
        // The group position editor is offered when the selected element has two points.
        if (selectedEle.getPoints().length == 2) {
            JMenuItem editPanel = new JMenuItem("Edit Elements");
            editPanel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The selected element's points set the fields and serve as the reference for
                    // the moves below.
                    Point2D[] curPointArr = selectedEle.getPoints();
                    // Slots 0 to 3 hold the points with minimum x, minimum y, maximum x and
                    // maximum y; for two points each point fills the slots of its own corner.
                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curPointArr);
                    double minX = minXminYmaxXmaxYPointArr[0].getX();
                    double minY = minXminYmaxXmaxYPointArr[1].getY();
                    double maxX = minXminYmaxXmaxYPointArr[2].getX();
                    double maxY = minXminYmaxXmaxYPointArr[3].getY();

                    final JDialog editDialog = new JDialog();
                    editDialog.setAlwaysOnTop(true);
                    editDialog.setTitle("Edit Element:[" + selectedEle.getElemnetId() + "]");
                    editDialog.setLayout(new GridLayout(2, 1));

                    JPanel xPanel = new JPanel();
                    xPanel.setLayout(new GridLayout(1, 2));
                    JPanel xPosPanel = new JPanel();
                    xPosPanel.setLayout(new GridLayout(2, 2));
                    xPanel.add(xPosPanel);
                    JPanel wPanel = new JPanel();
                    wPanel.setLayout(new GridLayout(1, 2));
                    xPanel.add(wPanel);
                    editDialog.add(xPanel);
                    xPosPanel.add(new JLabel("startX:"));
                    final JTextField startXTextField = new JTextField(Double.toString(minX));
                    xPosPanel.add(startXTextField);
                    wPanel.add(new JLabel("width:"));
                    final JTextField widthTextField = new JTextField(Double.toString(maxX - minX));
                    wPanel.add(widthTextField);
                    xPosPanel.add(new JLabel("endX:"));
                    final JTextField endXTextField = new JTextField(Double.toString(maxX));
                    xPosPanel.add(endXTextField);

                    JPanel yPanel = new JPanel();
                    yPanel.setLayout(new GridLayout(1, 2));
                    JPanel yPosPanel = new JPanel();
                    yPosPanel.setLayout(new GridLayout(2, 2));
                    yPanel.add(yPosPanel);
                    JPanel hPanel = new JPanel();
                    hPanel.setLayout(new GridLayout(1, 2));
                    yPanel.add(hPanel);
                    editDialog.add(yPanel);
                    yPosPanel.add(new JLabel("startY:"));
                    final JTextField startYTextField = new JTextField(Double.toString(minY));
                    yPosPanel.add(startYTextField);
                    hPanel.add(new JLabel("height:"));
                    final JTextField heightTextField = new JTextField(Double.toString(maxY - minY));
                    hPanel.add(heightTextField);
                    yPosPanel.add(new JLabel("endY:"));
                    final JTextField endYTextField = new JTextField(Double.toString(maxY));
                    yPosPanel.add(endYTextField);
                    editDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                    // Enter in any position field moves the whole group without resizing. Per
                    // axis, the larger of the start and end changes is taken: start 10 and end 110
                    // with end typed as 130 give changes 0 and 20, so every element shifts right
                    // by 20.
                    ActionListener MoveAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // All four position fields are read; the size fields are read but do
                            // not change the move.
                            double definedMinX = Double.parseDouble(startXTextField.getText());
                            double definedMinY = Double.parseDouble(startYTextField.getText());
                            double definedMaxX = Double.parseDouble(endXTextField.getText());
                            double definedMaxY = Double.parseDouble(endYTextField.getText());
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());

                            double preMinX = minXminYmaxXmaxYPointArr[0].getX();
                            double preMinY = minXminYmaxXmaxYPointArr[1].getY();
                            double preMaxX = minXminYmaxXmaxYPointArr[2].getX();
                            double preMaxY = minXminYmaxXmaxYPointArr[3].getY();

                            // Differences between the typed values and the selected element's
                            // current extremes.
                            double intervalMinX = definedMinX - preMinX;
                            double intervalMinY = definedMinY - preMinY;
                            double intervalMaxX = definedMaxX - preMaxX;
                            double intervalMaxY = definedMaxY - preMaxY;
                            double intervalX, intervalY;
                            // The larger change wins, so editing either the start or the end moves
                            // the element.
                            if (Math.abs(intervalMinX) > Math.abs(intervalMaxX)) {
                                intervalX = intervalMinX;
                            } else {
                                intervalX = intervalMaxX;
                            }

                            if (Math.abs(intervalMinY) > Math.abs(intervalMaxY)) {
                                intervalY = intervalMinY;
                            } else {
                                intervalY = intervalMaxY;
                            }
                            System.err.println("intervalX:" + intervalX);
                            System.err.println("intervalY:" + intervalY);
                            // Changes below one millionth of a pixel count as none, so pressing
                            // Enter without editing does nothing.
                            if ((Math.abs(intervalX) <= 0.000001) && (Math.abs(intervalY) <= 0.000001)) {
                                System.err.println("Skippp....");
                                return;
                            }

                            // Every element in the group takes the same shift, so the group keeps
                            // its layout.
                            Iterator curEleIter = elementIterator();
                            while (curEleIter.hasNext()) {
                                JIGElement curSelectedEle = (JIGElement) curEleIter.next();
                                if (curSelectedEle.getGroupId() == selectedEle.getGroupId()) {
                                    // Each element's own extremes are found so its corner points
                                    // can be placed below.
                                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                                    double fixedMinX = curMinX + intervalX;
                                    double fixedMinY = curMinY + intervalY;
                                    double fixedMaxX = curMaxX + intervalX;
                                    double fixedMaxY = curMaxY + intervalY;

                                    // All points shift first; the corner checks then place the
                                    // corner points at the shifted extremes, where the shift
                                    // already put them.
                                    for (Point2D curPoint : curSelectedEle.getPoints())
                                        curPoint.setLocation(curPoint.getX() + intervalX, curPoint.getY() + intervalY);
                                    // Slot pairs mark corners as in the other editors.
                                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                                    }
                                }
                            }

                            // The fields show where the selected element now stands, so Enter
                            // pressed again takes no second step.
                            startXTextField.setText(Double.toString(minXminYmaxXmaxYPointArr[0].getX()));
                            startYTextField.setText(Double.toString(minXminYmaxXmaxYPointArr[1].getY()));
                            endXTextField.setText(Double.toString(minXminYmaxXmaxYPointArr[2].getX()));
                            endYTextField.setText(Double.toString(minXminYmaxXmaxYPointArr[3].getY()));
                            JIGBasePanel.this.repaint();
                        }
                    };
                    // All four position fields share this listener.
                    startXTextField.addActionListener(MoveAc);

                    startYTextField.addActionListener(MoveAc);

                    endXTextField.addActionListener(MoveAc);

                    endYTextField.addActionListener(MoveAc);

                    // Enter in the width field sets every group element to the typed width about
                    // its own centre, keeping its height.
                    ActionListener widthChangeAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());

                            double midX = (maxX + minX) / 2;
                            double midY = (maxY + minY) / 2;
                            // The fields are recentred first, the same way as in the
                            // single-element editor.
                            startXTextField.setText(Double.toString(midX - width / 2));
                            endXTextField.setText(Double.toString(midX + width / 2));

                            startYTextField.setText(Double.toString(midY - height / 2));
                            endYTextField.setText(Double.toString(midY + height / 2));

                            // Each group element is resized about its own centre, so elements of
                            // different widths end up equally wide but keep their centres.
                            Iterator curEleIter = elementIterator();
                            while (curEleIter.hasNext()) {
                                JIGElement curSelectedEle = (JIGElement) curEleIter.next();
                                if (curSelectedEle.getGroupId() == selectedEle.getGroupId()) {
                                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                                    double fixedWidth = width;
                                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                                    // For an element spanning 10 to 50 and a typed width of 20,
                                    // the centre is 30 and the new span is 20 to 40.
                                    double fixedMidX = (curMinX + curMaxX) / 2;
                                    double fixedMinX = fixedMidX - fixedWidth / 2;
                                    double fixedMaxX = fixedMidX + fixedWidth / 2;
                                    double fixedMinY = curMinY;
                                    double fixedMaxY = curMaxY;

                                    // Only points holding two slots, the corners, are moved, as in
                                    // the other editors.
                                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                                    }
                                }
                            }
                            JIGBasePanel.this.repaint();
                        }
                    };
                    widthTextField.addActionListener(widthChangeAc);

                    // Enter in the height field does the same for heights, keeping each element's
                    // width.
                    ActionListener heightChangeAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());

                            double midX = (maxX + minX) / 2;
                            double midY = (maxY + minY) / 2;
                            startXTextField.setText(Double.toString(midX - width / 2));
                            endXTextField.setText(Double.toString(midX + width / 2));

                            startYTextField.setText(Double.toString(midY - height / 2));
                            endYTextField.setText(Double.toString(midY + height / 2));

                            Iterator curEleIter = elementIterator();
                            while (curEleIter.hasNext()) {
                                JIGElement curSelectedEle = (JIGElement) curEleIter.next();
                                if (curSelectedEle.getGroupId() == selectedEle.getGroupId()) {
                                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                                    double fixedHeight = height;
                                    // Each element's vertical centre stays fixed while its height
                                    // changes.
                                    double fixedMidY = (curMinY + curMaxY) / 2;
                                    double fixedMinX = curMinX;
                                    double fixedMaxX = curMaxX;
                                    double fixedMinY = fixedMidY - fixedHeight / 2;
                                    double fixedMaxY = fixedMidY + fixedHeight / 2;

                                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                                    }
                                }
                            }
                            JIGBasePanel.this.repaint();
                        }
                    };
                    // Width and height each have their own listener here, so editing one leaves
                    // the other as it was.
                    heightTextField.addActionListener(heightChangeAc);

                    editDialog.pack();
                    editDialog.setVisible(true);
                }
            });
            groupMenu.add(editPanel);
        }

        groupFillColorPanel.add(groupFillColorButton);
        groupDrawColorPanel.add(groupDrawColorButton);
        groupMenu.add(groupFillColorPanel);
        groupMenu.add(groupDrawColorPanel);
        groupMenu.add(groupDrawStrokePanel);
        groupMenu.add(fillAlphaPanel1);
        groupMenu.add(groupEleTypeMenu);
        groupMenu.add(groupGradientMenu);

        // Selection submenu: changes apply to each element in curSelectedEleArr.
        JMenu selectedEleArrMenu = new JMenu("Selected Elements");

        JPanel fillColorPanel1 = new JPanel();
        fillColorPanel1.setLayout(new GridLayout(1, 2));
        fillColorPanel1.add(new JLabel("Fill Color"));
        JButton fillColorButton1 = new JButton();
        fillColorButton1.setBackground(selectedEle.getFillColor());
        // Applies one fill colour to every selected element except sub-panel frames.
        fillColorButton1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    JButton curButton = (JButton) e.getSource();
                    Color curOriginColor = selectedEle.getFillColor();
                    curButton.setBackground(curOriginColor);

                    ColorPixDialogAdvance cpda = new ColorPixDialogAdvance();
                    cpda.showColorPixDialog(curOriginColor);
                    Color selectColor = cpda.getSelectedColor();

                    // Reference comparison, as in the other colour editors.
                    if (selectColor != curOriginColor) {

                        // Sub-panel frames in the selection are skipped, so only elements change
                        // colour.
                        for (JIGElement curSelectedEle : curSelectedEleArr) {
                            // Frames are recognised by their component type.
                            if (curSelectedEle.getComponentType() != JIGConstants.ComponentType.Panel) {
                                curSelectedEle.setFillColor(selectColor);
                            }
                        }

                        JIGBasePanel.this.repaint();
                    }

                } catch (AWTException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        JPanel drawColorPanel1 = new JPanel();
        drawColorPanel1.setLayout(new GridLayout(1, 2));
        drawColorPanel1.add(new JLabel("Boarder Color"));
        JButton drawColorButton1 = new JButton();
        drawColorButton1.setBackground(selectedEle.getDrawColor());
        drawColorButton1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Color curOriginColor = selectedEle.getDrawColor();
                    ColorPixDialogAdvance cpda = new ColorPixDialogAdvance();
                    cpda.showColorPixDialog(curOriginColor);
                    Color selectColor = cpda.getSelectedColor();
                    if (selectColor != curOriginColor) {
                        for (JIGElement curSelectedEle : curSelectedEleArr) {
                            if (curSelectedEle.getComponentType() != JIGConstants.ComponentType.Panel) {
                                curSelectedEle.setDrawColor(selectColor);
                            }
                        }
                        JIGBasePanel.this.repaint();
                    }
                } catch (AWTException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        // One stroke width for every selected element except frames.
        JPanel drawStrokePanel1 = new JPanel();
        drawStrokePanel1.setLayout(new GridLayout(1, 2));
        drawStrokePanel1.add(new JLabel("Boarder Stroke"));
        float curStroke1 = 1f;
        if (selectedEle.getDrawStroke() != null) {
            curStroke1 = selectedEle.getDrawStroke();
        }
        JTextField strokeTextField1 = new JTextField(Float.toString(curStroke1));
        drawStrokePanel1.add(strokeTextField1);
        strokeTextField1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    if (curSelectedEle.getComponentType() != JIGConstants.ComponentType.Panel) {
                        // The field is parsed for each element; text that is not a number throws
                        // on the first element and stops the loop.
                        curSelectedEle.setDrawStroke(Float.parseFloat(strokeTextField1.getText()));
                    }
                }
                JIGBasePanel.this.repaint();
            }
        });

        JPanel fillAlphaPanel2 = new JPanel();
        fillAlphaPanel2.setLayout(new GridLayout(1, 2));
        fillAlphaPanel2.add(new JLabel("Fill Alpha"));
        float curAlpha2 = 1f;
        if (selectedEle.getFillAlpha() != null) {
            curAlpha2 = selectedEle.getFillAlpha();
        }
        JTextField fillAlphaTextField2 = new JTextField(Float.toString(curAlpha2));
        fillAlphaPanel2.add(fillAlphaTextField2);
        fillAlphaTextField2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    if (curSelectedEle.getComponentType() != JIGConstants.ComponentType.Panel) {
                        curSelectedEle.setFillAlpha(Float.parseFloat(fillAlphaTextField2.getText()));
                    }
                }
                JIGBasePanel.this.repaint();
            }
        });

        // Sets the element type of every selected element except frames.
        JMenu eleTypeMenu1 = new JMenu("Element Type");
        for (JIGConstants.ElementType curType : JIGConstants.ElementType.values()) {
            JMenuItem curItem = new JMenuItem(curType.toString());
            eleTypeMenu1.add(curItem);
            curItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (JIGElement curSelectedEle : curSelectedEleArr) {
                        if (curSelectedEle.getComponentType() != JIGConstants.ComponentType.Panel) {
                            curSelectedEle.setElementType(JIGConstants.ElementType.valueOf(((JMenuItem) e.getSource()).getText()));
                        }
                    }
                    JIGBasePanel.this.repaint();
                }
            });
        }

        JMenu gradientMenu1 = new JMenu("Gradient Type");
        for (JIGConstants.GradientType curGradientType : JIGConstants.GradientType.values()) {
            JMenuItem curItem = new JMenuItem(curGradientType.toString());
            gradientMenu1.add(curItem);
            curItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (JIGElement curSelectedEle : curSelectedEleArr) {
                        if (curSelectedEle.getComponentType() != JIGConstants.ComponentType.Panel) {
                            curSelectedEle.setGradientType(JIGConstants.GradientType.valueOf(((JMenuItem) e.getSource()).getText()));
                        }
                    }
                    JIGBasePanel.this.repaint();
                }
            });
        }
        // The selection's position editor is offered when the selected element has two points.
        if (selectedEle.getPoints().length == 2) {
            JMenuItem editPanel = new JMenuItem("Edit Elements");
            editPanel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Point2D[] curPointArr = selectedEle.getPoints();
                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curPointArr);
                    double minX = minXminYmaxXmaxYPointArr[0].getX();
                    double minY = minXminYmaxXmaxYPointArr[1].getY();
                    double maxX = minXminYmaxXmaxYPointArr[2].getX();
                    double maxY = minXminYmaxXmaxYPointArr[3].getY();

                    final JDialog editDialog = new JDialog();
                    editDialog.setAlwaysOnTop(true);
                    editDialog.setTitle("Edit Element:[" + selectedEle.getElemnetId() + "]");
                    editDialog.setLayout(new GridLayout(2, 1));

                    JPanel xPanel = new JPanel();
                    xPanel.setLayout(new GridLayout(1, 2));
                    JPanel xPosPanel = new JPanel();
                    xPosPanel.setLayout(new GridLayout(2, 2));
                    xPanel.add(xPosPanel);
                    JPanel wPanel = new JPanel();
                    wPanel.setLayout(new GridLayout(1, 2));
                    xPanel.add(wPanel);
                    editDialog.add(xPanel);
                    xPosPanel.add(new JLabel("startX:"));
                    final JTextField startXTextField = new JTextField(Double.toString(minX));
                    xPosPanel.add(startXTextField);
                    wPanel.add(new JLabel("width:"));
                    final JTextField widthTextField = new JTextField(Double.toString(maxX - minX));
                    wPanel.add(widthTextField);
                    xPosPanel.add(new JLabel("endX:"));
                    final JTextField endXTextField = new JTextField(Double.toString(maxX));
                    xPosPanel.add(endXTextField);

                    JPanel yPanel = new JPanel();
                    yPanel.setLayout(new GridLayout(1, 2));
                    JPanel yPosPanel = new JPanel();
                    yPosPanel.setLayout(new GridLayout(2, 2));
                    yPanel.add(yPosPanel);
                    JPanel hPanel = new JPanel();
                    hPanel.setLayout(new GridLayout(1, 2));
                    yPanel.add(hPanel);
                    editDialog.add(yPanel);
                    yPosPanel.add(new JLabel("startY:"));
                    final JTextField startYTextField = new JTextField(Double.toString(minY));
                    yPosPanel.add(startYTextField);
                    hPanel.add(new JLabel("height:"));
                    final JTextField heightTextField = new JTextField(Double.toString(maxY - minY));
                    hPanel.add(heightTextField);
                    yPosPanel.add(new JLabel("endY:"));
                    final JTextField endYTextField = new JTextField(Double.toString(maxY));
                    yPosPanel.add(endYTextField);
                    editDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                    // Works like the group move, applied to every element in the selection, frames
                    // included.
                    ActionListener MoveAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double definedMinX = Double.parseDouble(startXTextField.getText());
                            double definedMinY = Double.parseDouble(startYTextField.getText());
                            double definedMaxX = Double.parseDouble(endXTextField.getText());
                            double definedMaxY = Double.parseDouble(endYTextField.getText());
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());

                            double preMinX = minXminYmaxXmaxYPointArr[0].getX();
                            double preMinY = minXminYmaxXmaxYPointArr[1].getY();
                            double preMaxX = minXminYmaxXmaxYPointArr[2].getX();
                            double preMaxY = minXminYmaxXmaxYPointArr[3].getY();

                            double intervalMinX = definedMinX - preMinX;
                            double intervalMinY = definedMinY - preMinY;
                            double intervalMaxX = definedMaxX - preMaxX;
                            double intervalMaxY = definedMaxY - preMaxY;
                            double intervalX, intervalY;
                            if (Math.abs(intervalMinX) > Math.abs(intervalMaxX)) {
                                intervalX = intervalMinX;
                            } else {
                                intervalX = intervalMaxX;
                            }

                            if (Math.abs(intervalMinY) > Math.abs(intervalMaxY)) {
                                intervalY = intervalMinY;
                            } else {
                                intervalY = intervalMaxY;
                            }
                            System.err.println("intervalX:" + intervalX);
                            System.err.println("intervalY:" + intervalY);
                            if ((Math.abs(intervalX) <= 0.000001) && (Math.abs(intervalY) <= 0.000001)) {
                                System.err.println("Skippp....");
                                return;
                            }
                            // Each selected element, frames included, shifts by the same amount.
                            for (JIGElement curSelectedEle : curSelectedEleArr) {
                                // Each element's own extremes are recomputed for its corner
                                // placement.
                                Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                                double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                                double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                                double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                                double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                                double fixedMinX = curMinX + intervalX;
                                double fixedMinY = curMinY + intervalY;
                                double fixedMaxX = curMaxX + intervalX;
                                double fixedMaxY = curMaxY + intervalY;

                                for (Point2D curPoint : curSelectedEle.getPoints())
                                    curPoint.setLocation(curPoint.getX() + intervalX, curPoint.getY() + intervalY);
                                if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                    minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                                }
                                if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                    minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                                }
                                if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                    minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                                }
                                if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                    minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                                }

                            }

                            // The fields show where the selected element now stands, so Enter
                            // pressed again takes no second step.
                            startXTextField.setText(Double.toString(minXminYmaxXmaxYPointArr[0].getX()));
                            startYTextField.setText(Double.toString(minXminYmaxXmaxYPointArr[1].getY()));
                            endXTextField.setText(Double.toString(minXminYmaxXmaxYPointArr[2].getX()));
                            endYTextField.setText(Double.toString(minXminYmaxXmaxYPointArr[3].getY()));
                            JIGBasePanel.this.repaint();
                        }
                    };
                    startXTextField.addActionListener(MoveAc);

                    startYTextField.addActionListener(MoveAc);

                    endXTextField.addActionListener(MoveAc);

                    endYTextField.addActionListener(MoveAc);

                    // Each selected element gets the typed width about its own centre.
                    ActionListener widthChangeAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());

                            double midX = (maxX + minX) / 2;
                            double midY = (maxY + minY) / 2;
                            startXTextField.setText(Double.toString(midX - width / 2));
                            endXTextField.setText(Double.toString(midX + width / 2));

                            startYTextField.setText(Double.toString(midY - height / 2));
                            endYTextField.setText(Double.toString(midY + height / 2));

                            // Frames are not skipped here, so a selected frame is resized too.
                            for (JIGElement curSelectedEle : curSelectedEleArr) {
                                Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                                double fixedWidth = width;
                                double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                                double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                                double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                                double curMaxY = minXminYmaxXmaxYPointArr[3].getY();

                                double fixedMidX = (curMinX + curMaxX) / 2;
                                double fixedMinX = fixedMidX - fixedWidth / 2;
                                double fixedMaxX = fixedMidX + fixedWidth / 2;
                                double fixedMinY = curMinY;
                                double fixedMaxY = curMaxY;

                                if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                    minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                                }
                                if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                    minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                                }
                                if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                    minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                                }
                                if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                    minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                                }

                            }
                            JIGBasePanel.this.repaint();
                        }
                    };
                    widthTextField.addActionListener(widthChangeAc);

                    // Each selected element gets the typed height about its own centre.
                    ActionListener heightChangeAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());

                            double midX = (maxX + minX) / 2;
                            double midY = (maxY + minY) / 2;
                            startXTextField.setText(Double.toString(midX - width / 2));
                            endXTextField.setText(Double.toString(midX + width / 2));

                            startYTextField.setText(Double.toString(midY - height / 2));
                            endYTextField.setText(Double.toString(midY + height / 2));

                            for (JIGElement curSelectedEle : curSelectedEleArr) {
                                Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                                double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                                double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                                double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                                double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                                double fixedHeight = height;
                                double fixedMidY = (curMinY + curMaxY) / 2;

                                double fixedMinX = curMinX;
                                double fixedMaxX = curMaxX;
                                double fixedMinY = fixedMidY - fixedHeight / 2;
                                double fixedMaxY = fixedMidY + fixedHeight / 2;

                                if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                    minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                                }
                                if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                    minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                                }
                                if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                    minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                                }
                                if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                    minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                                }

                            }
                            JIGBasePanel.this.repaint();
                        }
                    };
                    heightTextField.addActionListener(heightChangeAc);
                    editDialog.pack();
                    editDialog.setVisible(true);
                }
            });
            selectedEleArrMenu.add(editPanel);
        }

        // Alignment moves each selected element, frames included, to a shared edge without
        // changing its size.
        JMenu alignMenu = new JMenu("Align Elements");

        // Left edges go to the smallest x over every point of the selection: elements spanning 40
        // to 90 and 10 to 30 both end up starting at 10.
        JMenuItem leftAlignItem = new JMenuItem("Left");
        leftAlignItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The target edge is found before anything moves.
                double minX = Double.MAX_VALUE;
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    for (Point2D curPoints : curSelectedEle.getPoints()) {
                        if (minX > curPoints.getX()) {
                            minX = curPoints.getX();
                        }
                    }
                }
                // Each element keeps its width and height; only its position changes.
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                    double curWidth = curMaxX - curMinX;
                    double curHeight = curMaxY - curMinY;

                    // The element moves so its left edge lands on the shared one.
                    double fixedMinX = minX;
                    double fixedMaxX = minX + curWidth;
                    double fixedMinY = curMinY;
                    double fixedMaxY = curMaxY;

                    // Every point takes the same step, so a shape of more than two points keeps its
                    // form. The corner tests, the same as the editors', then find the corners in
                    // place.
                    for (Point2D curPoint : curSelectedEle.getPoints())
                        curPoint.setLocation(curPoint.getX() + fixedMinX - curMinX, curPoint.getY() + fixedMinY - curMinY);
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                    }

                }
                JIGBasePanel.this.repaint();
            }
        });

        // Right edges go to the largest x over the selection's points.
        JMenuItem rightAlignItem = new JMenuItem("Right");
        rightAlignItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The largest x is found before anything moves.
                double maxX = -Double.MAX_VALUE;
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    for (Point2D curPoints : curSelectedEle.getPoints()) {
                        if (maxX < curPoints.getX()) {
                            maxX = curPoints.getX();
                        }
                    }
                }
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                    double curWidth = curMaxX - curMinX;
                    double curHeight = curMaxY - curMinY;

                    // The element keeps its width, so its left edge lands at the shared right edge
                    // minus that width.
                    double fixedMinX = maxX - curWidth;
                    double fixedMaxX = maxX;
                    double fixedMinY = curMinY;
                    double fixedMaxY = curMaxY;

                    for (Point2D curPoint : curSelectedEle.getPoints())
                        curPoint.setLocation(curPoint.getX() + fixedMinX - curMinX, curPoint.getY() + fixedMinY - curMinY);
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                    }

                }
                JIGBasePanel.this.repaint();
            }
        });

        // Top edges go to the smallest y over the selection's points.
        JMenuItem upAlignItem = new JMenuItem("Up");
        upAlignItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                double minY = Double.MAX_VALUE;
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    for (Point2D curPoints : curSelectedEle.getPoints()) {
                        if (minY > curPoints.getY()) {
                            minY = curPoints.getY();
                        }
                    }
                }
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                    double curWidth = curMaxX - curMinX;
                    double curHeight = curMaxY - curMinY;
                    double fixedMinX = curMinX;
                    double fixedMaxX = curMaxX;
                    // The element's top moves to the shared top; its height is kept.
                    double fixedMinY = minY;
                    double fixedMaxY = minY + curHeight;

                    for (Point2D curPoint : curSelectedEle.getPoints())
                        curPoint.setLocation(curPoint.getX() + fixedMinX - curMinX, curPoint.getY() + fixedMinY - curMinY);
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                    }

                }
                JIGBasePanel.this.repaint();
            }
        });

        // Bottom edges go to the largest y over the selection's points.
        JMenuItem downAlignItem = new JMenuItem("Down");
        downAlignItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                double maxY = -Double.MAX_VALUE;
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    for (Point2D curPoints : curSelectedEle.getPoints()) {
                        if (maxY < curPoints.getY()) {
                            maxY = curPoints.getY();
                        }
                    }
                }
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                    double curWidth = curMaxX - curMinX;
                    double curHeight = curMaxY - curMinY;
                    double fixedMinX = curMinX;
                    double fixedMaxX = curMaxX;
                    // The element keeps its height, so its top lands at the shared bottom minus
                    // that height.
                    double fixedMinY = maxY - curHeight;
                    double fixedMaxY = maxY;

                    for (Point2D curPoint : curSelectedEle.getPoints())
                        curPoint.setLocation(curPoint.getX() + fixedMinX - curMinX, curPoint.getY() + fixedMinY - curMinY);
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                    }

                }
                JIGBasePanel.this.repaint();
            }
        });

        // The four alignments appear in the order left, right, up, down.
        alignMenu.add(leftAlignItem);
        alignMenu.add(rightAlignItem);
        alignMenu.add(upAlignItem);
        alignMenu.add(downAlignItem);

        // Buttons are added to their panels only now, after their listeners were attached.
        fillColorPanel1.add(fillColorButton1);
        drawColorPanel1.add(drawColorButton1);
        selectedEleArrMenu.add(fillColorPanel1);
        selectedEleArrMenu.add(drawColorPanel1);
        selectedEleArrMenu.add(drawStrokePanel1);
        selectedEleArrMenu.add(fillAlphaPanel2);
        selectedEleArrMenu.add(eleTypeMenu1);
        selectedEleArrMenu.add(gradientMenu1);
        selectedEleArrMenu.add(alignMenu);

        // The three submenus in order: current element, its group, the selection set.
        eleEditPpm.add(CurrEleMenu);
        eleEditPpm.add(groupMenu);
        eleEditPpm.add(selectedEleArrMenu);

        return eleEditPpm;
    }
  

  /**
   * Starts a gesture: clears the target, records the press point, picks the topmost element under
   * the cursor or else a frame, and deep-clones the target and its group for undo. With Shift, or
   * when nothing is hit, it starts a rubber band instead.
   */
  @Override
  public void mousePressed(MouseEvent e) {
    try {
      // Each gesture starts from no target.
      selectedEle = null;
      Point2D p = e.getPoint();
      // preP is set before the Shift test, so a Shift drag still has a start point.
      preP = p;
      
      // Shift starts a region selection
      if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
        curSelectionRect = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
        return;
      }
      
      // The same 1 by 1 region around the cursor that mouseClicked uses.
      Rectangle2D hitRegion = new Rectangle2D.Double(p.getX() - hitRegionWidth / 2, 
          p.getY() - hitRegionHeight / 2, hitRegionWidth, hitRegionHeight);
            
      //Select only the top level element
      for (JIGSubPanel curSubPanel: subPanelMap.values()) {        
        // The last element hit in list order wins, which after paint's sort is the one drawn on
        // top, anchor squares included.
        for (JIGElement curEle : curSubPanel.getElementList()) {
          if (curEle.isSkipSelection()) continue;
          // Building each shape also refreshes link points.
          Shape sp = getShape(curEle, (Graphics2D) this.getGraphics());
          if (sp.intersects(hitRegion))
            selectedEle = curEle;
        }
      }
    
      // Frames are tested only when no element is hit; the last frame in map order that is hit
      // wins.
      if (selectedEle == null) {
        for (JIGSubPanel curSubPanel: subPanelMap.values()) {
          if (curSubPanel.isSkipSelection()) continue;
          Shape sp = this.getShape(curSubPanel, (Graphics2D)this.getGraphics());
          // Unlike mouseClicked, the search does not stop at the first frame found.
          if (sp.intersects(hitRegion)){
            selectedEle = curSubPanel;
          }
        }
      }
      
      // A press on an anchor square while an element is focused snapshots the focused element,
      // because dragging the square moves a Point2D that the focused element owns.
      if (focusedEle!=null && selectedEle!=null && 
              selectedEle.getComponentType()==ComponentType.AnchorPoint){
        // The clone is the state undo returns to.
        elePreStatus = focusedEle.deepClone();
        
        // Clones from an earlier gesture are discarded.
        elePreStatusList.clear();
        // A frame is snapshot alone; an element brings clones of every non-link element in its
        // sub-panel with the same group id, itself included, since a drag moves the whole group.
        if (focusedEle.getComponentType() == ComponentType.Panel) elePreStatusList.add(elePreStatus);
        else
          for (JIGElement curEle : subPanelMap.get(focusedEle.getPanelId()).getElementList())
            if (curEle.getGroupId()==focusedEle.getGroupId() &&
                    curEle.getComponentType() !=ComponentType.Link)
              elePreStatusList.add(curEle.deepClone());  
      }
      else if (selectedEle!= null){
        // Same snapshot for the element that was hit.
        elePreStatus = selectedEle.deepClone();
        
        elePreStatusList.clear();
        if (selectedEle.getComponentType() == ComponentType.Panel) elePreStatusList.add(elePreStatus);
        else
          for (JIGElement curEle : subPanelMap.get(selectedEle.getPanelId()).getElementList())
            if (curEle.getGroupId()==selectedEle.getGroupId()&&
                    curEle.getComponentType() !=ComponentType.Link)
              elePreStatusList.add(curEle.deepClone());  
      }
      else curSelectionRect = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
    } catch ( CloneNotSupportedException ex) {
      // deepClone declares CloneNotSupportedException; a failure is logged, and that press then
      // leaves no snapshot.
      Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
   
  @Override
  public void mouseReleased(MouseEvent e) {
    // A drag becomes one undo step only if this press took a snapshot that is not of an anchor
    // point. A new step leaves nothing to redo.
    if ( moved && elePreStatus!=null && 
            elePreStatus.getComponentType() != ComponentType.AnchorPoint) {
      // The list copies the references to the clones taken at the press.
      ArrayList<JIGElement> histEle = new ArrayList<JIGElement>();
      System.err.println("elePreStatus:" + elePreStatus);
      histEle.addAll(elePreStatusList);      
      // The pre-drag clones become one undo step.
      undoStack.push(histEle);
      // A new step leaves nothing to redo.
      redoStack.clear();
      moved = false;
    }
    
    // The rubber band must exceed 5 pixels in width or height; anything smaller counts as a click
    // and mouseClicked handles it.
    if (curSelectionRect!=null
            && (curSelectionRect.getWidth() > 5 || curSelectionRect.getHeight() > 5)) {
      // Collect all elements inside the selection rectangle
      System.err.println("Searching Region Selection...");
      // A region selection replaces the selection, even when Shift started it.
      curSelectedEleArr.clear();
      // Only elements lying wholly inside the rectangle are picked; links, anchor squares and
      // skipped elements are left out.
      for (JIGSubPanel curSubPanel : subPanelMap.values())
        for (JIGElement curEl : curSubPanel.getElementList())
          if (curEl.getComponentType() != ComponentType.AnchorPoint
                  && curEl.getComponentType() != ComponentType.Link && !curEl.isSkipSelection()) {
            Shape sp = getShape(curEl, (Graphics2D) this.getGraphics());
            // contains needs the whole bounds inside, so a shape merely touching the rectangle is
            // not picked.
            if (curSelectionRect.contains(sp.getBounds2D()))
              curSelectedEleArr.add(curEl);
          }
      System.err.println("curSelectedEleArr:" + curSelectedEleArr.size());
    }
        
    // The anchor squares are set anew, so the previous selection's squares go first.
    for (JIGSubPanel curSubPanel : subPanelMap.values())
      curSubPanel.getElementList().removeIf(curEl -> curEl.getComponentType() == ComponentType.AnchorPoint);
    // New anchor squares for every point of the selection.
    if (curSelectedEleArr.size() > 0) setSelectedEleArr(curSelectedEleArr);    
    
    // Clears the gesture state, so a later drag without a new press is ignored by mouseDragged.
    selectedEle = null; preP = null; curSelectionRect = null; elePreStatus = null; moved = false;
    repaint();
  }
  
  /**
   * Adds a red anchor square for each point of each given element. Each square holds the element's
   * own Point2D object, so dragging a square moves that point of the element.
   */
  public void setSelectedEleArr (LinkedHashSet<JIGElement> inSelectedEleArr) {
    System.err.println("inSelectedEleArr:" + inSelectedEleArr.size());
    // An element with four points gets four squares.
    for (JIGElement preSelectedEle : inSelectedEleArr)
      for (Point2D curP : preSelectedEle.getPoints()) {
        // Each square is a fresh element with a single point.
        JIGElement curAnchorPoint = new JIGElement();
        // The same Point2D object is shared, not copied, so moving either moves both.
        curAnchorPoint.setPoints(new Point2D[]{curP});
        curAnchorPoint.setComponentType(ComponentType.AnchorPoint);
        curAnchorPoint.setFillColor(Color.RED);
        // A selected element whose sub-panel has been removed gets no square; a message goes to
        // stderr instead.
        if (subPanelMap.containsKey(preSelectedEle.getPanelId()))
          subPanelMap.get(preSelectedEle.getPanelId()).addElement(curAnchorPoint, false);
        else System.err.println("Sub Panel:" + preSelectedEle.getPanelId() + " has been removed.");
      }
  }
  
  /**
   * Lets a caller record an undo step before changes the mouse handlers do not track. The elements
   * are cloned now, so later edits do not alter the record, and redo history is cleared.
   */
  public void undoPush (ArrayList<JIGElement> inArr) throws CloneNotSupportedException {
    ArrayList<JIGElement> cloneEleArr = new ArrayList<JIGElement>();
    // Deep clones, so the step keeps the state at this moment.
    for (JIGElement curEle : inArr) cloneEleArr.add(curEle.deepClone());
    // add on a Stack pushes onto the top, the same as push.
    undoStack.add(cloneEleArr);
    redoStack.clear();
  }
  
  /**
   * Pops the last step, saves the current state of the same objects for redo, and restores the
   * stored clones. The sub-panels named in the step must still be in the map.
   */
  public void undo() throws CloneNotSupportedException {
    // With nothing to undo the call returns without repainting.
    if (undoStack.empty()) return;
    
    // The most recent step comes off the top of the stack.
    ArrayList<JIGElement> histEleArr = undoStack.pop();
    ArrayList<JIGElement> preEleArr = new ArrayList<JIGElement>();
    
    for (JIGElement histEle : histEleArr) {
      // The sub-panel is looked up by the clone's panel id.
      JIGSubPanel curSubPanel = subPanelMap.get(histEle.getPanelId());
      // A frame clone restores the sub-panel itself.
      if (histEle.getComponentType()==ComponentType.Panel) {
        // The current state is cloned before restoring, so redo can return to it.
        preEleArr.add(curSubPanel.deepClone());
        // The stored clone is passed to deepRecovery on the live sub-panel.
        curSubPanel.deepRecovery(histEle);
      } else {
        // Live elements are matched to clones by element id, within the clone's sub-panel; link
        // clones are skipped.
        for (JIGElement curEle : curSubPanel.getElementList())
          if (curEle.getElemnetId() == histEle.getElemnetId() &&
                  histEle.getComponentType()!=ComponentType.Link) {
            preEleArr.add(curEle.deepClone());
            curEle.deepRecovery(histEle);
          }
      }
    }
        
    // The states just replaced form one redo step.
    redoStack.add(preEleArr);

    repaint();
  }
  
  /**
   * Pops the last redo step, saves the current state for undo, and copies the stored point
   * coordinates back. Only points are restored here, and the link point is recomputed by the
   * sub-panel.
   */
  public void redo() throws CloneNotSupportedException {
    if (redoStack.empty()) return;
    
    // The most recent redo step.
    ArrayList<JIGElement> preEleArr = redoStack.pop();
    ArrayList<JIGElement> histEleArr = new ArrayList<JIGElement>();
    
    for (JIGElement histEle : preEleArr) {
      // The sub-panel must still exist for this lookup.
      JIGSubPanel curSubPanel = subPanelMap.get(histEle.getPanelId());
      // A frame's points are copied back by index.
      if (histEle.getComponentType()==ComponentType.Panel) {
        histEleArr.add(curSubPanel.deepClone());
        // The copy runs over the live point count, so the stored array must have at least as many
        // points.
        Point2D[] curPointArr = curSubPanel.getPoints(); Point2D[] prePointArr = histEle.getPoints();
        for (int i=0; i < curPointArr.length; ++i) 
          curPointArr[i].setLocation(prePointArr[i].getX(), prePointArr[i].getY());
      } else {
        // Elements are matched by element id, as in undo.
        for (JIGElement curEle : curSubPanel.getElementList())
          if (curEle.getElemnetId() == histEle.getElemnetId()) {
            histEleArr.add(curEle.deepClone());
            Point2D[] curPointArr = curEle.getPoints(); Point2D[] prePointArr = histEle.getPoints();
            for (int i=0; i < curPointArr.length; ++i) 
              curPointArr[i].setLocation(prePointArr[i].getX(), prePointArr[i].getY());
            // calcLinkPoint recomputes the link point from the restored points.
            if (curEle.getLinkPoint()!=null) {
              Point2D curLinkPoint = curSubPanel.calcLinkPoint(curEle);
              curEle.getLinkPoint().setLocation(curLinkPoint.getX(), curLinkPoint.getY());
            }
          }
        
      }      
    }
    
    // Pushes the replaced state back onto the undo stack without clearing the rest of the redo
    // stack.
    undoStack.add(histEleArr);    
    
    repaint();
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }
  
  /**
   * Set by any drag and read on release to decide whether a step is recorded; release sets it back
   * to false.
   */
  boolean moved = false;
  /**
   * Moves the target by the step since the last event, or stretches the rubber band when there is
   * no target.
   */
  @Override
  public void mouseDragged(MouseEvent e) {
    // Set before the checks below, so even an ignored drag marks the gesture as moved.
    moved = true;
    
    // A drag with no press in progress is ignored.
    if (preP == null) return;
    
    // With no target, mousePressed has always created the rubber band, so it is stretched here.
    if (selectedEle == null) {
      Point2D curPoint = e.getPoint();
      // setFrameFromDiagonal orders the corners, so dragging up and left works too.
      curSelectionRect.setFrameFromDiagonal(preP, curPoint);
      repaint();
      return;
    }
    
    // Links are not dragged directly; they follow their elements' link points.
    if (selectedEle.getComponentType() == ComponentType.Link) return;

    Point2D p = e.getPoint();
    // Steps are measured from the last event, not from the press, and add up over the drag.
    double xStep = p.getX() - preP.getX();
    double yStep = p.getY() - preP.getY();

    // Ctrl locks the vertical position, Alt the horizontal one
    if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0 || selectedEle.isFixedPosY())
      yStep = 0;
    // Alt, or a fixed-x element, keeps the horizontal step at 0.
    if ((e.getModifiers() & InputEvent.ALT_MASK) != 0 || selectedEle.isFixedPosX())
      xStep = 0;

    // Dragging an anchor square of a focused frame whose ratio is fixed keeps the frame's
    // width-to-height ratio by deriving one step from the other.
    if (selectedEle.getComponentType()==ComponentType.AnchorPoint && 
            focusedEle!=null && focusedEle.getComponentType()==ComponentType.Panel &&
            ((JIGSubPanel)focusedEle).isFixedDimensionRatio()) {
      Point2D[] curPointArr = focusedEle.getPoints();
      
      // Height and width come from the frame's first two points.
      double height = curPointArr[1].getY() - curPointArr[0].getY();
      double width = curPointArr[1].getX() - curPointArr[0].getX();
      
      // The larger step is replaced using the smaller one: a 200 by 100 frame dragged by (10,2)
      // gives an x step of 2 times 2, that is 4, and keeps y at 2.
      if (Math.abs(xStep) > Math.abs(yStep)) xStep = yStep * (width/height);
      else yStep = xStep * (height/width);
    }
    
    // With several items selected they all move together; when any frame is among them only the
    // frames move, and links are always skipped.
    if (curSelectedEleArr.size() > 1) {
      boolean isContainPanel = false;
      for (JIGElement curEle : curSelectedEleArr)
        if (curEle.getComponentType() == ComponentType.Panel) {
          isContainPanel = true;
          break;
        }      
      // Anchor squares share points with the selected elements, so they follow without being moved
      // themselves.
      for (JIGElement curEle : curSelectedEleArr) {
        if (curEle.getComponentType() == ComponentType.Link || (isContainPanel && 
                curEle.getComponentType()!=ComponentType.Panel)) continue;
        
        // Each point moves in place by the same step.
        for (Point2D curPoint : curEle.getPoints()) 
          curPoint.setLocation(curPoint.getX() + xStep, curPoint.getY() + yStep);
        
        if (curEle.getLinkPoint() != null) 
          curEle.getLinkPoint().setLocation(curEle.getLinkPoint().getX() + xStep, 
                  curEle.getLinkPoint().getY() + yStep);
      }
    } else {
      // With one target, its points move; an anchor square here moves the one point it shares with
      // its element.
      Point2D[] prePointArr = selectedEle.getPoints();
      for (Point2D curPoint : prePointArr) curPoint.setLocation(curPoint.getX() + xStep,
              curPoint.getY() + yStep);
      // The link point moves with the element so attached links follow during the drag.
      if (selectedEle.getLinkPoint() != null) 
        selectedEle.getLinkPoint().setLocation(selectedEle.getLinkPoint().getX() + xStep, 
                selectedEle.getLinkPoint().getY() + yStep);

      // Group id 0 means ungrouped. A dragged frame brings the other frames with its id; a dragged
      // element brings the other non-link elements with its id, in any sub-panel.
      if (selectedEle.getGroupId()!=0) {
        int curGroupID = selectedEle.getGroupId();
        for (JIGSubPanel curSubPanel : subPanelMap.values())
          if (selectedEle.getComponentType() == ComponentType.Panel) {
            // The dragged frame itself has already moved, so it is skipped here.
            if (curSubPanel == selectedEle || curSubPanel.getGroupId()!=curGroupID) continue;
            for (Point2D curPoint : curSubPanel.getPoints())
              curPoint.setLocation(curPoint.getX() + xStep, curPoint.getY() + yStep);
          } else {
            // The dragged element and links are skipped; the rest of the group moves by the same
            // step.
            for (JIGElement curEle : curSubPanel.getElementList()) {
              if (curEle == selectedEle || curEle.getComponentType() == ComponentType.Link
                      || curEle.getGroupId()!=curGroupID ) continue;
              for (Point2D curPoint : curEle.getPoints())
                curPoint.setLocation(curPoint.getX() + xStep, curPoint.getY() + yStep);
              if (curEle.getLinkPoint() != null)
                curEle.getLinkPoint().setLocation(curEle.getLinkPoint().getX() + xStep,
                      curEle.getLinkPoint().getY() + yStep);
            }
          }
      }
    }

    // repaint only queues a redraw.
    repaint();
    // The next step is measured from this position.
    preP = p;
  }

  @Override
  public void mouseMoved(MouseEvent e) {    
  }
  
  /**
   * Clone taken at the press; mouseReleased records an undo step only when this is non-null and
   * not an anchor square.
   */
  JIGElement elePreStatus = null;
  /**
   * Clones of the target and its group, taken at the press; this list becomes the undo step.
   */
  ArrayList<JIGElement> elePreStatusList = new ArrayList<JIGElement>();

  /**
   * Empty; the Timer field fires into this method.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
  }
  
  /**
   * @param args the command line arguments
   */
  public static void main(String[] args) throws JDOMException, IOException, Exception {
    // Demo window: a 600 by 800 panel with one sub-panel, eight labelled coloured boxes stepped
    // down the diagonal and linked in sequence, inside a scroll pane with a save button.
    JIGBasePanel jg = new JIGBasePanel(600, 800);

    // The sub-panel's frame is 400 by 800 while its Scalars span 0 to 600 and 0 to 800, so paint
    // rebuilds the output ranges from the frame on first draw.
    JIGSubPanel polarPanel =new JIGSubPanel();  
    polarPanel.setPoints(new Point2D[]{new Point2D.Double(0., 0.),new Point2D.Double(400, 800.)});
    // Input and output ranges start equal, so data coordinates first equal screen coordinates.
    polarPanel.setPanelScalarX(new Scalar(0., 600., 0., 600.));
    polarPanel.setPanelScalarY(new Scalar(0., 800., 0., 800.));

    // Eight colours, one for each value of curI from 0 to 700.
    Color[] colorArr = {Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE, Color.CYAN,
      Color.PINK, Color.MAGENTA, Color.YELLOW};
    JIGElement oneRect, oneText;
    Point2D startPoint, endPoint;
    ArrayList<JIGElement> eleArr = new ArrayList<JIGElement>();
    // Boxes start at (0,0), (100,100) and so on up to (700,700).
    for (int curI = 0; curI < 800; curI += 100) {
      oneRect = new JIGElement();
      oneRect.setElementType(ElementType.Rectangle);
      oneRect.setText(Integer.toString(curI));
      // curI/100 runs from 0 to 7 and picks the matching colour.
      oneRect.setFillColor(colorArr[curI / 100]);
      startPoint = new Point2D.Double(curI, curI);
      // Each box is 150 wide and 100 tall, so neighbours overlap by 50 horizontally.
      endPoint = new Point2D.Double(curI + 50 + 100, curI + 100.);
      oneRect.setPoints(new Point2D[]{startPoint, endPoint});
      polarPanel.addElement(oneRect);
      
      oneText = new JIGElement();
      oneText.setElementType(ElementType.Text);
      // Labels such as "1001000000" for the box at 100, placed with their baseline at the box's
      // top-left corner.
      oneText.setText(Integer.toString(curI) + "1000000");
      oneText.setDrawColor(Color.BLACK);
      oneText.setPoints(new Point2D[]{new Point2D.Double(curI, curI)});
      polarPanel.addElement(oneText);
      
      eleArr.add(oneRect);
    }
    // Seven links join each box to the next one in the list.
    for (int curI = 0; curI < eleArr.size() - 1; ++curI)
      polarPanel.addLink(eleArr.get(curI), eleArr.get(curI + 1));
    // flip is applied before the sub-panel is added to the panel.
    polarPanel.flip(Direction.Up, Direction.Left);
    jg.addSubPanel(polarPanel);

    // The scroll pane is needed: mouseWheelMoved casts the parent to JViewport and its parent to
    // JScrollPane.
    JScrollPane jsp = new JScrollPane(jg);
    JFrame curJf = new JFrame();
    curJf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    curJf.setLayout(new BorderLayout());
    curJf.add(jsp, BorderLayout.CENTER);
    // The button opens the same save dialog as Ctrl+S.
    curJf.add(jg.getSaveGraphButton(), BorderLayout.SOUTH);
    curJf.pack();
    curJf.setVisible(true);
  }
}
