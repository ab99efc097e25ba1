/*
 * Holds two series of eight public static, non-final ints that step by 24: x0 to x7 run from 24 to
 * 192, and y0 to y7 run from 67 to 235.
 */
package unnamed;

final public class BoardOffsets {
	
	public static int x0 = 24;
	public static int x1 = 48;
	public static int x2 = 72;
	public static int x3 = 96;
	public static int x4 = 120;
	public static int x5 = 144;
	public static int x6 = 168;
	public static int x7 = 192;
	
	public static int y7 = 235;
	public static int y6 = 211;
	public static int y5 = 187;
	public static int y4 = 163;
	public static int y3 = 139;
	public static int y2 = 115;
	public static int y1 = 91;
	public static int y0 = 67;
}
