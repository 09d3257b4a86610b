/*
 * Groups shared enums: the shape kinds an element can take, whether it is a panel, anchor point or
 * link, anchor positions, gradient on or off, and four directions.
 */
package gartero.engine;

public class JIGConstants {
	public enum ElementType {
        None, Point, Circle, Eclipse, Rectangle,RoundRectangle,Line, Ploygon,PloyLine, DonwTriangle,UpTriangle,
	    TowardWestRect,TowardEastRect, Arc,Pie,Ring,ArcRegion, Text, Brezier,
	    VerticalTruningLink,HorizonTruningLink,RayOutLink,ArcInLink,RightBubbleLink,RightRectLink,
	    TextPolarIn,TextPolarOut
   	}

	public enum ComponentType {Panel, AnchorPoint, Link}

	public enum Anchor{UpLeft,UpRight,DownLeft,DownRight, Center,MidLeft,MidRight,MidDown,MidUp,FirstPoint}

	public enum GradientType{Yes,No}

	public enum Direction{Left,Down,Right,Up}
}
