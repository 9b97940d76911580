/**
 * Holds a field cell coordinate as two bytes narrowed from ints.
 */
public class POSITION
{
  public byte x;
  public byte y;

  public POSITION( int iPosX, int iPosY)
  {
   x = (byte)iPosX;
   y = (byte)iPosY;
  }
}
