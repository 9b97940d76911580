public class POSITION
{
  public byte x;
  public byte y;

  /**
   * Coordinates are narrowed to byte, so an int like 200 wraps to -56.
   */
  public POSITION( int a1, int a2)
  {
   x = (byte)a1;
   y = (byte)a2;
  }
}
