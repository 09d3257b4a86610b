/*
 * Holds the geometry, style and bookkeeping of one drawable element: its points, shape and
 * component kind, fill and outline colors with separate alpha and stroke values, rotation angle
 * and anchors, an optional link point, ids, a rank and an optional element it is attached to.
 * Getters and setters pass arrays and objects through without copying them. deepClone makes a copy
 * that owns its own points, link point, font, colors and relative position array. deepRecovery
 * writes another element's values, for example a copy from deepClone, back into this element's
 * existing objects. Elements sort by rank.
 */
package gartero.engine;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Cloneable lets deepClone start from Object.clone, which copies every field by reference, before
 * it swaps in fresh copies of the mutable parts.
 */
public class JIGElement implements Cloneable,Serializable,Comparable<JIGElement> {

    /**
     * Returns the live array, so changing its points changes this element.
     */
    public Point2D[] getPoints() {
        return points;
    }

    public void setPoints(Point2D[] points) {
        this.points = points;
    }

    public JIGConstants.ElementType getElementType() {
        return elementType;
    }

    public void setElementType(JIGConstants.ElementType elementType) {
        this.elementType = elementType;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * The boxed Float fields are null until set, so unboxing one that was never set throws
     * NullPointerException.
     */
    public Float getFillAlpha() {
        return fillAlpha;
    }

    public void setFillAlpha(Float fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    public Color getDrawColor() {
        return drawColor;
    }

    public void setDrawColor(Color drawColor) {
        this.drawColor = drawColor;
    }

    public Float getDrawAlpha() {
        return drawAlpha;
    }

    public void setDrawAlpha(Float drawAlpha) {
        this.drawAlpha = drawAlpha;
    }

    public Float getDrawStroke() {
        return drawStroke;
    }

    public void setDrawStroke(Float drawStroke) {
        this.drawStroke = drawStroke;
    }

    public Float getAngle() {
        return Angle;
    }

    public void setAngle(Float Angle) {
        this.Angle = Angle;
    }

    public Float[] getRelativePosArr() {
        return relativePosArr;
    }

    public void setRelativePosArr(Float[] relativePosArr) {
        this.relativePosArr = relativePosArr;
    }

    public int getElemnetId() {
        return elemnetId;
    }

    public void setElemnetId(int elemnetId) {
        this.elemnetId = elemnetId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPanelId() {
        return panelId;
    }

    public void setPanelId(int panelId) {
        this.panelId = panelId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Point2D getLinkPoint() {
        return LinkPoint;
    }

    public void setLinkPoint(Point2D LinkPoint) {
        this.LinkPoint = LinkPoint;
    }

    public JIGConstants.ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(JIGConstants.ComponentType componentType) {
        this.componentType = componentType;
    }

    public JIGConstants.GradientType getGradientType() {
        return gradientType;
    }

    public void setGradientType(JIGConstants.GradientType gradientType) {
        this.gradientType = gradientType;
    }

    public JIGConstants.Anchor getRotateAnchorMode() {
        return rotateAnchorMode;
    }

    public void setRotateAnchorMode(JIGConstants.Anchor rotateAnchorMode) {
        this.rotateAnchorMode = rotateAnchorMode;
    }

    public boolean isFixedPosX() {
        return fixedPosX;
    }

    public void setFixedPosX(boolean fixedPosX) {
        this.fixedPosX = fixedPosX;
    }

    public boolean isFixedPosY() {
        return fixedPosY;
    }

    public void setFixedPosY(boolean fixedPosY) {
        this.fixedPosY = fixedPosY;
    }

    public boolean isSkipSelection() {
        return skipSelection;
    }

    public void setSkipSelection(boolean skipSelection) {
        this.skipSelection = skipSelection;
    }

    public JIGElement getAttachingEle() {
        return attachingEle;
    }

    public void setAttachingEle(JIGElement attachingEle) {
        this.attachingEle = attachingEle;
    }

    public Float[] getAttachingRelativePosArr() {
        return attachingRelativePosArr;
    }

    public void setAttachingRelativePosArr(Float[] attachingRelativePosArr) {
        this.attachingRelativePosArr = attachingRelativePosArr;
    }

    public boolean isRotateBeforeMove() {
        return rotateBeforeMove;
    }

    public void setRotateBeforeMove(boolean rotateBeforeMove) {
        this.rotateBeforeMove = rotateBeforeMove;
    }

    public JIGConstants.Anchor getLinkPointAnchorMode() {
        return linkPointAnchorMode;
    }

    public void setLinkPointAnchorMode(JIGConstants.Anchor linkPointAnchorMode) {
        this.linkPointAnchorMode = linkPointAnchorMode;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    /**
     * Leaves out skipSelection, the fixedPos flags, rotateBeforeMove, the attaching fields,
     * linkPointAnchorMode and info; arrays are printed entry by entry through Arrays.toString.
     */
    @Override
    public String toString() {
        return "JIGElement{" +
                "text=" + text +
                ", font=" + font +
                ", points=" + Arrays.toString(points) +
                ", elementType=" + elementType +
                ", componentType=" + componentType +
                ", gradientType=" + gradientType +
                ", fillColor=" + fillColor +
                ", fillAlpha=" + fillAlpha +
                ", drawColor=" + drawColor +
                ", drawAlpha=" + drawAlpha +
                ", drawStroke=" + drawStroke +
                ", Angle=" + Angle +
                ", rotateAnchorMode=" + rotateAnchorMode +
                ", relativePosArr=" + Arrays.toString(relativePosArr) +
                ", LinkPoint=" + LinkPoint +
                ", elemnetId=" + elemnetId +
                ", groupId=" + groupId +
                ", rank=" + rank +
                ", panelId=" + panelId +
                '}';
    }

    /**
     * All three flags start false.
     */
    private boolean skipSelection = false;
    private boolean fixedPosX = false;
    private boolean fixedPosY = false;

    private String text;
    private Font font;
    /**
     * deepClone and deepRecovery match points by index, so their order matters.
     */
    private Point2D[] points;
    private JIGConstants.ElementType elementType;
    private JIGConstants.ComponentType componentType;
    private JIGConstants.GradientType gradientType;
    private Color fillColor;
    private Float fillAlpha;

    private Color drawColor;
    private Float drawAlpha;
    private Float drawStroke;
    private Float Angle;
    private JIGConstants.Anchor rotateAnchorMode;
    private boolean rotateBeforeMove;

    /**
     * deepClone copies only the first two entries of this array.
     */
    private Float[] relativePosArr;
    private Point2D LinkPoint;

    private int elemnetId;
    private int groupId;
    private int rank;
    private int panelId;

    /**
     * Shared, not copied, by deepClone and left untouched by deepRecovery, as are
     * attachingRelativePosArr and info.
     */
    private JIGElement attachingEle;
    private Float[] attachingRelativePosArr;
    private JIGConstants.Anchor linkPointAnchorMode;

    private Object info;

    /**
     * Object.clone gives a field-by-field copy, and then the mutable parts are replaced. Each
     * point becomes a new Point2D.Double with the same coordinates, whatever its original
     * subclass. The link point, font, colors and relative position array are rebuilt when present.
     * Text, enums, boxed numbers and the attaching fields stay shared. points must be non-null, or
     * reading its length throws NullPointerException.
     */
    public JIGElement deepClone() throws CloneNotSupportedException {
        JIGElement dpMe = (JIGElement) this.clone();
        Point2D[] clonePosArr = new Point2D[dpMe.getPoints().length];
        for (int i=0; i<clonePosArr.length;i++){
            clonePosArr[i] = new Point2D.Double(this.points[i].getX(),this.points[i].getY());
        }
        dpMe.setPoints(clonePosArr);

        if (this.getLinkPoint()!=null){
            Point2D cloneLP = new Point2D.Double(this.getLinkPoint().getX(),this.getLinkPoint().getY());
            dpMe.setLinkPoint(cloneLP);
        }

        if(this.getFont()!=null){
            // deriveFont with the current size returns a new Font with the same attributes.
            dpMe.setFont(this.font.deriveFont((float) this.font.getSize()));
        }

        if(this.getFillColor()!=null){
            // Color(int) treats the value as opaque, so the copy keeps the red, green and blue of
            // the original but has alpha 255.
            dpMe.setFillColor(new Color(this.fillColor.getRGB()));
        }

        if(this.getDrawColor()!=null){
            dpMe.setDrawColor(new Color(this.drawColor.getRGB()));
        }

        if(this.relativePosArr!=null){
            // Builds a two-element array, so relativePosArr must hold at least two entries; Float
            // values cannot change and can be shared.
            Float[] cloneAnchorArr = {this.relativePosArr[0],this.relativePosArr[1]};
            dpMe.setRelativePosArr(cloneAnchorArr);
        }

        return dpMe;
    }

    /**
     * Each of this element's Point2D objects is moved with setLocation rather than replaced, so
     * anything holding them sees the new coordinates. eleForCopy needs at least as many points as
     * this element. Wherever this element has a link point, font, color or relative position
     * array, eleForCopy must have one too. The flags, gradientType, rotateAnchorMode,
     * linkPointAnchorMode, attaching fields and info are not restored.
     */
    public void deepRecovery(JIGElement eleForCopy){

        Point2D[] curPointArr = this.getPoints();
        Point2D[] prePointArr = eleForCopy.getPoints();
        for (int i=0;i<curPointArr.length;i++){
            curPointArr[i].setLocation(prePointArr[i].getX(),prePointArr[i].getY());
        }

        // link point
        if (this.getLinkPoint()!=null) {
            Point2D curLinkPoint = eleForCopy.getLinkPoint();
            this.getLinkPoint().setLocation(curLinkPoint.getX(), curLinkPoint.getY());
        }

        // font and text
        this.setText(eleForCopy.getText());
        if(this.getFont()!=null) {
            this.setFont(eleForCopy.getFont().deriveFont((float) eleForCopy.getFont().getSize()));
        }

        // style
        this.setElementType(eleForCopy.getElementType());
        this.setComponentType(eleForCopy.getComponentType());

        // A fill or draw color that is null here stays null even when eleForCopy has one; the same
        // holds for the font and link point.
        if(this.getFillColor()!=null){
            this.setFillColor(new Color(eleForCopy.getFillColor().getRGB()));
        }
        this.setFillAlpha(eleForCopy.getFillAlpha());
        if(this.getDrawColor()!=null) {
            this.setDrawColor(new Color(eleForCopy.getDrawColor().getRGB()));
        }
        this.setDrawAlpha(eleForCopy.getDrawAlpha());
        this.setDrawStroke(eleForCopy.getDrawStroke());
        this.setAngle(eleForCopy.getAngle());

        // relative anchor position
        if(this.getRelativePosArr()!=null) {
            // Copies as many entries as this element's array holds, into that same array object.
            System.arraycopy(eleForCopy.getRelativePosArr(), 0, this.getRelativePosArr(), 0, this.getRelativePosArr().length);
        }

        this.setElemnetId(eleForCopy.getElemnetId());
        this.setGroupId(eleForCopy.getGroupId());
        this.setRank(eleForCopy.getRank());
        this.setPanelId(eleForCopy.getPanelId());

    }

    /**
     * Orders by rank ascending, so rank 2 sorts before rank 5. Equal ranks return 0 and print a
     * warning, so sorting elements that share a rank writes to stderr each time two of them are
     * compared.
     */
    @Override
    public int compareTo(JIGElement o) {
        if (this.rank>o.rank) return 1;
        else if (this.rank<o.rank) return -1;
        else {System.err.println("Warning: JIGElements Have Same Rank !");return 0;}
    }
}
