/**
 * Holds one RGB colour as three shorts narrowed from int arguments.
 */
public class COLOR
{

  public COLOR(int r, int g, int b)
  {
       red = (short)r;
       green= (short)g;
       blue =(short)b;
  }

  public short red;
  public short green;
  public short blue;
}
