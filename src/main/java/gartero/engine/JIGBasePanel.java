package gartero.engine;

import com.orsonpdf.PDFDocument;
import com.orsonpdf.PDFGraphics2D;
import com.orsonpdf.Page;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Stack;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import gartero.OtherTools.Scalar;
import org.jfree.graphics2d.svg.SVGGraphics2D;
import org.jfree.graphics2d.svg.SVGUtils;

public class JIGBasePanel extends JPanel implements MouseWheelListener, MouseListener, MouseMotionListener, ActionListener {

    Rectangle2D curSelectionRect = null;

    public Iterator elementIterator() {
        return new Iterator() {

            Iterator subPanelIterator = subPanelMap.values().iterator();
            Iterator subPanelElementIteraror = subPanelIterator.hasNext()
                    ? ((JIGSubPanel) subPanelIterator.next()).getElementList().iterator()
                    : Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                if (subPanelElementIteraror.hasNext()) {
                    return true;
                }
                // Sub panels with empty element lists are skipped. next() never moves to the next
                // sub panel itself, so hasNext() must be called before each next().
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
                return subPanelElementIteraror.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }
    private int totalElement = 0;
    private int groupCount = 0;
    private Font defaultFont = new Font("Arial", Font.PLAIN, 14);

    /**
     * The millisecond clock is truncated to int. The counter separates IDs requested in the same
     * millisecond.
     */
    public int getNewGroupID() {
        groupCount++;
        return ((int) (System.currentTimeMillis()) + groupCount);
    }

    /**
     * Sub panels are keyed by their ID. Adding one with an existing ID replaces the old entry but
     * keeps its place in iteration order.
     */
    public void addSubPanel(JIGSubPanel addSubPanel) {
        addSubPanel.basePanel = this;
        subPanelMap.put(addSubPanel.getPanelId(), addSubPanel);
    }

    public void removeSubPanel(JIGSubPanel rmSubPanel) {
        subPanelMap.remove(rmSubPanel.getPanelId());
    }

    public void removeSubPanel(int subPanelId) {
        subPanelMap.remove(subPanelId);
    }
    private int subPanelCount = 0;
    private Stack<ArrayList<JIGElement>> undoStack = new Stack();
    private Stack<ArrayList<JIGElement>> redoStack = new Stack();

    public LinkedHashMap<Integer, JIGSubPanel> getSubPanelMap() {
        return subPanelMap;
    }

    public void setSubPanelMap(LinkedHashMap<Integer, JIGSubPanel> subPanelMap) {
        this.subPanelMap = subPanelMap;
    }
    private LinkedHashMap<Integer, JIGSubPanel> subPanelMap = new LinkedHashMap<Integer, JIGSubPanel>();
    private LinkedHashMap<Integer,File> subPanelPolarTmp=new LinkedHashMap<Integer, File>();
    private boolean Smooth = true;

    public JIGBasePanel() {
        this(600, 400);
    }

    public JIGBasePanel(int preferImageWidth, int preferImageHeight) {
        setSize(preferImageWidth, preferImageHeight);
        setPreferredSize(new Dimension(preferImageWidth, preferImageHeight));
        this.addMouseWheelListener(this);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        // Ctrl+C copies the image to the clipboard
        this.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setClipboardImage();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), 2);
        // Ctrl+S opens the save dialog
        this.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getSaveDialogImage().setVisible(true);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), 2);
    }



    @Override
    public void paint(Graphics g) {
        // Every paint clears to white first, so the same method can render to the screen and into
        // PDF, SVG and image graphics.
        Graphics2D g2d = (Graphics2D) g;
        g2d.setBackground(Color.WHITE);
        g2d.clearRect(0, 0, getWidth(), getHeight());

        if (Smooth) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        for (JIGSubPanel curSubPanel : subPanelMap.values()) {
            Scalar preScalarX = curSubPanel.getPanelScalarX();
            Scalar preScalarY = curSubPanel.getPanelScalarY();
            if (preScalarX == null) {
                // On the first paint of a sub panel, input and output ranges are both its corner
                // coordinates. The mapping is then identity, so element points stay where they
                // are.
                Scalar curScalarX = new Scalar(curSubPanel.getPoints()[0].getX(), curSubPanel.getPoints()[1].getX(), curSubPanel.getPoints()[0].getX(), curSubPanel.getPoints()[1].getX());
                Scalar curScalarY = new Scalar(curSubPanel.getPoints()[0].getY(), curSubPanel.getPoints()[1].getY(), curSubPanel.getPoints()[0].getY(), curSubPanel.getPoints()[1].getY());
                curSubPanel.setPanelScalarX(curScalarX);
                curSubPanel.setPanelScalarY(curScalarY);
            } else {
                // Later paints keep the data range of the previous scalar but take the output
                // range from the sub panel's current corners, so a moved or resized sub panel gets
                // a fresh mapping.
                Scalar curScalarX = new Scalar(curSubPanel.getPanelScalarX().getInMin(), curSubPanel.getPanelScalarX().getInMax(), curSubPanel.getPoints()[0].getX(), curSubPanel.getPoints()[1].getX());
                Scalar curScalarY = new Scalar(curSubPanel.getPanelScalarY().getInMin(), curSubPanel.getPanelScalarY().getInMax(), curSubPanel.getPoints()[0].getY(), curSubPanel.getPoints()[1].getY());
                curSubPanel.setPanelScalarX(curScalarX);
                curSubPanel.setPanelScalarY(curScalarY);

                // Each point is unscaled through the old mapping and rescaled through the new one,
                // so elements follow their sub panel. Points are changed in place on every paint.
                // Links and anchor points are skipped and keep their coordinates.
                for (JIGElement curPanelEle : curSubPanel.getElementList()) {
                    if (curPanelEle.getComponentType() == JIGConstants.ComponentType.Link || curPanelEle.getComponentType() == JIGConstants.ComponentType.AnchorPoint) {
                        continue;
                    }
                    for (Point2D curPoint : curPanelEle.getPoints()) {
                        curPoint.setLocation(curScalarX.getScale(preScalarX.getUnScale(curPoint.getX())), curScalarY.getScale(preScalarY.getUnScale(curPoint.getY())));
                    }
                    if (curPanelEle.getLinkPoint() != null) {
                        curPanelEle.getLinkPoint().setLocation(curScalarX.getScale(preScalarX.getUnScale(curPanelEle.getLinkPoint().getX())), curScalarY.getScale(preScalarY.getUnScale(curPanelEle.getLinkPoint().getY())));
                    }
                }
            }
        }
        // Elements attached to another element are held back until every sub panel has been drawn,
        // because they are placed from their parent's drawn bounds.
        ArrayList<JIGElement> parrentEleArr = new ArrayList();

        for (JIGSubPanel curSubPanel : subPanelMap.values()) {
            plot(curSubPanel, g2d);

            // Sorting sets the drawing order within a sub panel, so later elements paint over
            // earlier ones. JIGElement must be Comparable.
            Collections.sort(curSubPanel.getElementList());
            for (JIGElement curPanelEle : curSubPanel.getElementList()) {
                if (curPanelEle.getAttachingEle() != null) {
                    parrentEleArr.add(curPanelEle);

                    continue;
                }
                if (curPanelEle.getElementType() == JIGConstants.ElementType.PloyLine) {
                    System.err.println("....Plot Ele....:" + curPanelEle.getPoints().length);
                }
                plot(curPanelEle, g2d);
            }

        }

        for (JIGElement childEle : parrentEleArr) {
            Rectangle2D parentEleRect = this.getShape(childEle.getAttachingEle(), g2d).getBounds();
            double xStepRatio = 0d;
            double yStepRatio = 0d;
            // Without relative positions both ratios stay 0, which pins the element to the
            // parent's top-left corner.
            if (childEle.getAttachingRelativePosArr() != null) {
                xStepRatio = childEle.getAttachingRelativePosArr()[0].floatValue();
                yStepRatio = childEle.getAttachingRelativePosArr()[1].floatValue();
            }
            Point2D[] curAttachingElePosArr = childEle.getPoints();
            Point2D firstPoint = curAttachingElePosArr[0];
            if (curAttachingElePosArr.length > 1) {
                // Offsets from the first point are taken before it moves. Index 0 gives (0,0), so
                // the loop below shifts the whole shape rigidly. For example, parent bounds x=100,
                // width 50 and ratio 0.2 put the first point at x=110, and a point 30 to its right
                // at x=140.
                ArrayList<double[]> retivePos = new ArrayList();
                for (Point2D curPoint : childEle.getPoints()) {
                    retivePos.add(new double[]{curPoint.getX() - firstPoint.getX(),curPoint.getY() - firstPoint.getY()});
                }
                firstPoint.setLocation(parentEleRect.getX() + parentEleRect.getWidth() * xStepRatio, parentEleRect.getY() + parentEleRect.getHeight() * yStepRatio);
                for(int curI=0;curI<curAttachingElePosArr.length;curI++){
                    double[] relativeInterval = retivePos.get(curI);
                    Point2D curPoint=  curAttachingElePosArr[curI];
                    curPoint.setLocation(firstPoint.getX()+relativeInterval[0], firstPoint.getY()+relativeInterval[1]);
                }
            } else {
                firstPoint.setLocation(parentEleRect.getX() + parentEleRect.getWidth() * xStepRatio, parentEleRect.getY() + parentEleRect.getHeight() * yStepRatio);
            }
            plot(childEle, g2d);
        }

        // The selection overlay is drawn last so it sits above every element. Color and composite
        // are restored so later drawing on this graphics is unaffected.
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

    public void save2PDF(File outPDF) {
        double[] bestDimension = getBestGraphDimension();
        double minX = bestDimension[0];
        double minY = bestDimension[1];
        double maxX = bestDimension[2];
        double maxY = bestDimension[3];
        double fixedWidth = maxX - minX;
        double fixedHeight = maxY - minY;
        PDFDocument doc = new PDFDocument();
        // The PDF page takes the panel's size rather than the bounding box, and the panel is
        // painted without translation.
        Page pdfPage = doc.createPage(new Rectangle2D.Double(0, 0, this.getWidth(), this.getHeight()));
        PDFGraphics2D g2d = pdfPage.getGraphics2D();
        g2d.setBackground(new Color(255, 255, 255));
        g2d.setPaint(new Color(0, 0, 0));
        g2d.clearRect(0, 0, this.getWidth(), this.getHeight());
        if (Smooth) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        this.paint(g2d);
        g2d.dispose();
        doc.writeToFile(outPDF);
    }

    public void save2SVG(File outSVGFile) throws IOException {
        double[] bestDimension = this.getBestGraphDimension();
        double minX = bestDimension[0];
        double minY = bestDimension[1];
        double maxX = bestDimension[2];
        double maxY = bestDimension[3];
        double fixedWidth = maxX - minX;
        double fixedHeight = maxY - minY;
        // The canvas is the content bounding box truncated to int, and the translate moves the
        // box's top-left corner to the origin. For example, minX=20 and maxX=420 give a 400-wide
        // SVG with the content shifted 20 to the left.
        SVGGraphics2D g2d = new SVGGraphics2D((int) fixedWidth, (int) fixedHeight);
        g2d.translate(-minX, -minY);
        g2d.setBackground(new Color(255, 255, 255));
        g2d.setPaint(new Color(0, 0, 0));
        g2d.clearRect(0, 0, this.getWidth(), this.getHeight());

        if (Smooth) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        this.paint(g2d);

        SVGUtils.writeToSVG(outSVGFile, g2d.getSVGElement());
    }

    public void save2Graph(File outFilePath) throws IOException {
        String outFilePathString = outFilePath.getAbsolutePath();
        // Suffix matching is case-sensitive. Any other name, including ".JPG" or ".jpeg", is saved
        // as PNG with ".png" appended, so "plot.jpeg" becomes "plot.jpeg.png".
        if (outFilePathString.endsWith(".pdf")) {
            save2PDF(outFilePath);
        } else if (outFilePathString.endsWith(".jpg")) {
            save2AdvancedJPEG(outFilePath, 300);
        } else if (outFilePathString.endsWith(".png")) {
            save2PNG(outFilePath);
        } else if (outFilePathString.endsWith(".svg")) {
            save2SVG(outFilePath);
        } else {
            save2PNG(new File(outFilePath.getAbsolutePath() + ".png"));
        }
    }

    public void save2JPEG(File outFilePath, int qualityPercent) throws IOException {
        double[] bestDimension = getBestGraphDimension();
        double minX = bestDimension[0];
        double minY = bestDimension[1];
        double maxX = bestDimension[2];
        double maxY = bestDimension[3];
        double fixedWidth = maxX - minX;
        double fixedHeight = maxY - minY;
        OutputStream stream = new FileOutputStream(outFilePath);
        Graphics2D g2d;
        BufferedImage image = null;

        // TYPE_INT_RGB has no alpha channel, and the white clear gives the JPEG an opaque
        // background.
        image = new BufferedImage((int) fixedWidth, (int) fixedHeight, BufferedImage.TYPE_INT_RGB);
        g2d = image.createGraphics();
        g2d.setBackground(new Color(255, 255, 255));
        g2d.setPaint(new Color(0, 0, 0));
        g2d.clearRect(0, 0, image.getWidth(), image.getHeight());

        if (Smooth) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        // Translating by the bounding-box minimum puts the box's corner at pixel (0,0).
        g2d.translate(-minX, -minY);
        this.paint(g2d);
        g2d.dispose();
        if (qualityPercent < 0 || qualityPercent > 100) {
            throw new IllegalArgumentException("Quality out of bounds!");
        }
        // Quality 0–100 maps to ImageIO's 0.0–1.0 range, so 85 becomes 0.85.
        float quality = qualityPercent / 100f;
        ImageWriter writer = null;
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
        writer.write(null, new IIOImage(image, null, null), iwparam);
        // 关闭流
        ios.flush();
        // The writer is disposed before its image stream closes. The file stream it wraps is
        // closed last, in a separate step.
        writer.dispose();
        ios.close();
        stream.close();
    }
}
