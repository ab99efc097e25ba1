package unnamed;

final public class BoardOffsets {
	
	public static int column1Pixel = 24;
	public static int column2Pixel = 48;
	public static int column3Pixel = 72;
	public static int column4Pixel = 96;
	public static int column5Pixel = 120;
	public static int column6Pixel = 144;
	public static int column7Pixel = 168;
	public static int column8Pixel = 192;
	
	public static int row8Pixel = 235;
	public static int row7Pixel = 211;
	public static int row6Pixel = 187;
	public static int row5Pixel = 163;
	public static int row4Pixel = 139;
	public static int row3Pixel = 115;
	public static int row2Pixel = 91;
	public static int row1Pixel = 67;
}
