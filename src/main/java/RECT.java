/**
 * Holds the pixel edges of one cell while it is drawn.
 */
public class RECT
{
 int left;
 int top;
 int right;
 int bottom;
}
