package gartero.engine;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import org.w3c.dom.Element;

/**
 * Swing panel that holds the plot's sub-panels and exports the painted plot as PNG, JPEG or
 * clipboard image, sizing each export to the drawn content.
 */
public class JIGBasePanel extends JPanel implements MouseWheelListener,MouseListener,MouseMotionListener,ActionListener{
    
    /**
     * Insertion-ordered, so the bounds pass in getBestGraphDimension visits sub-panels in the
     * order they were added.
     */
    private LinkedHashMap<Integer,JIGSubPanel> subPanelMap = new LinkedHashMap<>();
    /**
     * When true, every export turns on antialiasing before painting.
     */
    private boolean Smooth = true;
    
    /**
     * save to advanced JPEG for publish
     * @param outFilePath
     * @param dpi
     * @throws java.io.IOException
     */
    public void save2AdvancedJPEG(File outFilePath,int dpi) throws IOException{
        // Screen drawing counts as 72 dpi, so 300 dpi gives a factor of about 4.17 and 600 dpi
        // about 8.33.
        double fold = dpi/72.0;
        // The plot is scaled up before the bounds are measured, so the image size already reflects
        // the target resolution.
        scaleGraphics(fold, true);
        double[] bestDimension = getBestGraphDimension();
        double minX = bestDimension[0];
        double minY = bestDimension[1];
        double maxX = bestDimension[2];
        double maxY = bestDimension[3];  
        double fixedWidth = maxX-minX;
        double fixedHeight = maxY-minY;               
        OutputStream stream = new FileOutputStream(outFilePath);
        // The int cast drops the fraction, so a 440.7-wide box gives a 440-pixel image.
        BufferedImage image  =  new  BufferedImage((int)fixedWidth, (int)fixedHeight, BufferedImage.TYPE_INT_RGB);   
        Graphics2D g2d  =   image.createGraphics();   
        g2d.setBackground(new Color(255,255,255)); 
        g2d.setPaint(new Color(0,0,0));
        // A TYPE_INT_RGB image starts black; clearing with the white background gives white
        // wherever nothing is drawn.
        g2d.clearRect(0, 0, image.getWidth(), image.getHeight());
        if (Smooth) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Shifts the content's top-left corner, margin included, to the image origin; without it
        // the image would show the panel's own origin and cut off content.
        g2d.translate(-minX, -minY);

        paint(g2d);
        g2d.dispose();  
        Iterator iter = ImageIO.getImageWritersBySuffix("jpg");
        ImageWriter imageWriter = (ImageWriter)iter.next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(stream);
        imageWriter.setOutput(ios);
        IIOMetadata imageMetaData = imageWriter.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);

        Element tree = (Element)imageMetaData.getAsTree("javax_imageio_jpeg_image_1.0");   
        Element jfif = (Element)tree.getElementsByTagName("app0JFIF").item(0);   
        // The requested dpi is written into the JFIF header as the horizontal and vertical
        // density.
        jfif.setAttribute("Xdensity", Integer.toString(dpi) );   
        jfif.setAttribute("Ydensity", Integer.toString(dpi));   
        JPEGImageWriteParam jpegParams = (JPEGImageWriteParam) imageWriter.getDefaultWriteParam();   
        jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);   
        jpegParams.setCompressionQuality(1f);   
        imageWriter.write(imageMetaData,new IIOImage(image,null,null),null);
        // The image stream wraps the file stream, so it is closed first.
        ios.close();
        imageWriter.dispose(); 
        stream.close();
        // The reciprocal factor returns the plot to screen size; 600 dpi scales by about 8.33 and
        // then by 0.12.
        scaleGraphics(1.0/fold, true);        
        repaint();
    }
    
    /**
     * save to PNG
     * @param outImagePath
     * @throws java.io.IOException
     */
    public void save2PNG(File outImagePath) throws IOException{
  
        // No scaling here, so the PNG matches the on-screen size of the content plus the margin.
        double[] bestDimension = getBestGraphDimension();
        double minX = bestDimension[0];
        double minY = bestDimension[1];
        double maxX = bestDimension[2];
        double maxY = bestDimension[3];  
        double fixedWidth = maxX-minX;
        double fixedHeight = maxY-minY;
        System.err.println("PNG width:"+fixedWidth);
        System.err.println("PNG width:"+fixedHeight);        
        BufferedImage image  =  new  BufferedImage((int)fixedWidth, (int)fixedHeight, BufferedImage.TYPE_INT_RGB);   
        Graphics2D g2d  =   image.createGraphics();   
        g2d.setBackground(new Color(255,255,255)); 
        g2d.setPaint(new Color(0,0,0));
        g2d.clearRect(0, 0, image.getWidth(), image.getHeight());
        g2d.translate(-minX, -minY);
        
        if (Smooth) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        paint(g2d);
        g2d.dispose();   
        ImageIO.write(image, "png", outImagePath);        
    }
    
    /**
     * Returns {minX, minY, maxX, maxY} covering every sub-panel and element, widened by 20 pixels
     * on each side. Bounds 50..450 give -30..470, a 520-pixel-wide image.
     */
    private double[] getBestGraphDimension(){
        
        // The panel is painted once into a scratch image of its own size so shapes are measured
        // against a live graphics context. The image itself is discarded.
        BufferedImage image  =  new  BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB);   
        Graphics2D g2d  =   image.createGraphics();
        paint(g2d);
        // Minimums start at the panel size and maximums at 0, so any drawn shape inside the panel
        // tightens them.
        double minX = this.getWidth();
        double maxX = 0;
        double minY = this.getHeight();
        double maxY = 0;
                
        for (JIGSubPanel curSubPanel : subPanelMap.values()){      
            Shape curShape = getShape(curSubPanel,g2d);
            Rectangle2D curRect = curShape.getBounds();
      
            if (minY > curRect.getMinY()) minY = curRect.getMinY();
            if (minX > curRect.getMinX()) minX = curRect.getMinX();
            if (maxX < curRect.getMaxX()) maxX = curRect.getMaxX();       
            if (maxY < curRect.getMaxY()) maxY = curRect.getMaxY();   
            
            for (JIGElement curEle : curSubPanel.getElementList()){
                Shape curShape1 = getShape(curEle,g2d);
                Rectangle2D curRect1 = curShape1.getBounds();
      
                if (minY > curRect1.getMinY()) minY = curRect1.getMinY();
                if (minX > curRect1.getMinX()) minX = curRect1.getMinX();
                if (maxX < curRect1.getMaxX()) maxX = curRect1.getMaxX();       
                if (maxY < curRect1.getMaxY()) maxY = curRect1.getMaxY();                   
            }
        }
        g2d.dispose();
        return new double[]{minX-20,minY-20,maxX+20,maxY+20};
    }
    
    public void setClipboardImage(){

        
        // The image is rendered only when a paste asks for it, so it shows the plot as it is at
        // paste time, and it is rendered again on every request.
        Transferable trans = new Transferable(){

            public Object getTransferData(DataFlavor flavor) 
                throws UnsupportedFlavorException, IOException {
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
                    
                    return image;
                }
                // Any flavor other than imageFlavor is refused.
                throw new UnsupportedFlavorException(flavor);
            }

            public DataFlavor[] getTransferDataFlavors(){
                return new DataFlavor[]{DataFlavor.imageFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor){
                return DataFlavor.imageFlavor.equals(flavor);
            }            
        };
        // A null owner means the panel is not told when another program replaces the clipboard
        // contents.
        getToolkit().getSystemClipboard().setContents(trans, null);         
    }
    
    public JDialog getSaveDialogImage(){
        final JDialog saveImgageDialog = new JDialog();
        saveImgageDialog.setTitle("Save Current Image");
        saveImgageDialog.setLayout(new BorderLayout());
        final JLabel label = new JLabel("Choose Image Format:");
        final JPanel OptionPanel = new JPanel();
        // Four rows of two hold the eight option components in the order they are added.
        OptionPanel.setLayout(new GridLayout(4,2));
        
        final JCheckBox isPNG = new JCheckBox(".png");
        final JCheckBox isJPG = new JCheckBox(".jpg");
        final JCheckBox isSVG = new JCheckBox(".svg");
        final JCheckBox isPDF = new JCheckBox(".pdf");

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
        cancelButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveImgageDialog.setVisible(false);
                saveImgageDialog.dispose();
            }   
        });        
        
        saveButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser jfc = new JFileChooser();
                int returnVal = jfc.showSaveDialog(null);
                // nothing to save when the chooser was cancelled
                if (returnVal != JFileChooser.APPROVE_OPTION || jfc.getSelectedFile() == null) return;
                // Every checked format is written to the chosen path plus its own suffix, so
                // "plot" with both dpi boxes checked gives plot.300dpi.jpg and plot.600dpi.jpg.
                String  outFilePath = jfc.getSelectedFile().getAbsolutePath();     
                // The first IOException skips the remaining formats and leaves the dialog open;
                // the error is only logged.
                try {
                    if (isSVG.isSelected()) save2SVG(new File(outFilePath+".svg"));
                    if (isPDF.isSelected()) save2PDF(new File(outFilePath+".pdf"));
                    if (isJPG.isSelected()) save2JPEG(new File(outFilePath+".jpg"),100);
                    if (isPNG.isSelected()) save2PNG(new File(outFilePath+".png"));
                    if (isJPG300.isSelected())  save2AdvancedJPEG(new File(outFilePath+".300dpi.jpg"),300);
                    if (isJPG600.isSelected())  save2AdvancedJPEG(new File(outFilePath+".600dpi.jpg"),600);
                    saveImgageDialog.setVisible(false);
                    saveImgageDialog.dispose();
                    JOptionPane.showMessageDialog(JIGBasePanel.this, "Save Image Finished.");  
                } catch (IOException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }   
        });
        return saveImgageDialog;
    }
    
    public JButton getSaveGraphButton(){
        JButton saveCurrentSVGButton = new JButton("Save Graph");
        saveCurrentSVGButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {      
              // A new dialog is built on each click.
              final JDialog saveDialog = getSaveDialogImage();
              saveDialog.setVisible(true);
            }
        });
        return saveCurrentSVGButton;
    }
    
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
    
    public JButton getRedoButton(){
        JButton undoButton = new JButton("Redo");
        undoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {     
                try {
                    redo();
                } catch (CloneNotSupportedException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        return undoButton;
    }    
    
    public Shape getShape(JIGElement curEle){
      // Uses the panel's own graphics, which Swing gives as null until the panel is displayable.
      return getShape(curEle,(Graphics2D)getGraphics(),true,true);
    }
     
    public Shape getShape(JIGElement curEle,Graphics2D g2d){
      return getShape(curEle,g2d,true,true);
    }
}
