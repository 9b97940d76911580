/**
 * A falling piece: the base cell plus three offset cells, with y growing upward.
 */
public class FIGURE
{

 public static final int KVADRAT = 1;
 public static final int PALKA = 2;
 public static final int ZIGZAG_L = 3;
 public static final int ZIGZAG_R = 4;
 public static final int KOCHERGA_L = 5;
 public static final int KOCHERGA_R = 6;
 public static final int VISTUP = 7;

 public static final int ID_NEWGAME = 0;
 public static final int ID_PAUSE   = 1;
 public static final int IDS_SCORE  = 2;
 public static final int IDS_VSCORE = 3;

 public byte bColor;
 public POSITION BasePoint = new POSITION(0,0);
 // 3 клетки из 4-х, задаются смещением от базовой позиции.
 public POSITION []Points = new POSITION[tetris.COUNT_POINTS];

 public FIGURE(){}

/**************************************************************************
 Создание фигуры заданного типа в месте спавна, определяемом вызывающей функцией.
*************************************************************************/
 public FIGURE(POSITION pos, int type, byte byColor) throws Exception
 {
  bColor = byColor;
  // The caller's POSITION object is kept, not copied, and moves change it in place, so
  // NewRandomFigure passes a new one for each spawn.
  BasePoint	= pos;
  Points	= new POSITION[tetris.COUNT_POINTS];
  int i;
  for(i=0; i<tetris.COUNT_POINTS; i++)
  {
      Points[i] = new POSITION(0,0);
  }

  // A type outside 1..7 leaves every offset at (0,0), so all cells lie on the base.
  switch(type)
  {
   case KVADRAT:
    // КВАДРАТ.
    Points[0].x	= 1;
    Points[0].y	= 0;
    Points[1].x	= 1;
    Points[1].y	= 1;
    Points[2].x	= 0;
    Points[2].y	= 1;
    break;

   case 	PALKA:
    // ПАЛКА.
    Points[0].x	= -1;
    Points[0].y	= 0;
    Points[1].x	= 1;
    Points[1].y	= 0;
    Points[2].x	= 2;
    Points[2].y	= 0;
    break;

   case      	ZIGZAG_L:
    // Левый зигзаг.
    Points[0].x	= 0;
    Points[0].y	= -1;
    Points[1].x	= 1;
    Points[1].y	= 0;
    Points[2].x	= 1;
    Points[2].y	= 1;
    break;

   case           ZIGZAG_R:
    // Правый зигзаг.
    Points[0].x	= 0;
    Points[0].y	= -1;
    Points[1].x	= -1;
    Points[1].y	= 0;
    Points[2].x	= -1;
    Points[2].y	= 1;
    break;

   case           KOCHERGA_L:
    // Левая кочерга.
    Points[0].x	= 1;
    Points[0].y	= 0;
    Points[1].x	= -1;
    Points[1].y	= 0;
    Points[2].x	= -1;
    Points[2].y	= 1;
    break;

   case           KOCHERGA_R:
    // Правая кочерга.
    Points[0].x	= -1;
    Points[0].y	= 0;
    Points[1].x	= 1;
    Points[1].y	= 0;
    Points[2].x	= 1;
    Points[2].y	= 1;
    break;

   case 	VISTUP:
    // ВЫСТУП.
    Points[0].x	= -1;
    Points[0].y	= 0;
    Points[1].x	= 1;
    Points[1].y	= 0;
    Points[2].x	= 0;
    Points[2].y	= 1;
    break;
  }
     // The base cell and the three offset cells must all be empty to spawn. NewRandomFigure
     // compares the message with this exact text, so keep the two in step.
     Exception gameOver = new Exception("GAMEOVER");

  // Проверка на возможность спавна.
  if(tetris.aGameField[BasePoint.x][BasePoint.y] != 0)
  {
   // GAME OVER
   tetris.GameOverMsg();
   throw gameOver;
  }

  if(tetris.aGameField[BasePoint.x + Points[0].x][BasePoint.y + Points[0].y] != 0 ||
     tetris.aGameField[BasePoint.x + Points[1].x][BasePoint.y + Points[1].y] != 0 ||
     tetris.aGameField[BasePoint.x + Points[2].x][BasePoint.y + Points[2].y] != 0)
  {
     // GAME OVER
     tetris.GameOverMsg();
     throw gameOver;
  }
 }

/**************************************************************************
 Простое вращение фигуры по часовой стрелке.
*************************************************************************/
 public void RotFigure()
 {
  // Rotated offsets go into a scratch figure, so one blocked cell leaves this figure unchanged.
  FIGURE rotated = new FIGURE();
  rotated.Points = new POSITION[tetris.COUNT_POINTS];

  int i;
  for(i=0; i<tetris.COUNT_POINTS; i++)
  {
      rotated.Points[i] = new POSITION(0,0);
  }
  rotated.BasePoint	= BasePoint;
  rotated.bColor	= bColor;

  for(i=0; i<tetris.COUNT_POINTS; i++)
  {
  // Clockwise turn about the base cell: (x, y) becomes (y, -x), so (2, 0) becomes (0, -2).
  // Получение координат точки.
  short x2 = Points[i].y;
  short y2 = (short)-Points[i].x;

/* Проверка на возможность вращения.
 Если завершается в условии, то вращения точно не будет.
*/

    if(tetris.aGameField[BasePoint.x + x2][BasePoint.y + y2] != 0)
    {
     return;
    }

    rotated.Points[i].y  = (byte)y2;
    rotated.Points[i].x  = (byte)x2;
  }

  // По координатам всех точек проверка пройдена -
  // можно совершать вращение.

  bColor = rotated.bColor;
  BasePoint = rotated.BasePoint;
  for(i=0; i<tetris.COUNT_POINTS; i++)
  {
      Points[i] = rotated.Points[i];
  }
 }

/**************************************************************************
 Простое перемещение фигуры влево на один шаг.
*************************************************************************/
 public void MoveLeft()
 {
  // The falling figure is not in the field until Store, so only stored cells and the border ring
  // block it.
  if(tetris.aGameField[BasePoint.x - 1][BasePoint.y] != 0)
  {
   return;
  }

  if(tetris.aGameField[BasePoint.x + Points[0].x - 1][BasePoint.y + Points[0].y] != 0 ||
     tetris.aGameField[BasePoint.x + Points[1].x - 1][BasePoint.y + Points[1].y] != 0 ||
     tetris.aGameField[BasePoint.x + Points[2].x - 1][BasePoint.y + Points[2].y] != 0) return;

  BasePoint.x--;
 }

/**************************************************************************
 Простое перемещение фигуры вправо на один шаг.
*************************************************************************/
 public void MoveRight()
 {
  if(tetris.aGameField[BasePoint.x + 1][BasePoint.y] != 0)
  {
   return;
  }

  if(tetris.aGameField[BasePoint.x + Points[0].x + 1][BasePoint.y + Points[0].y] != 0 ||
     tetris.aGameField[BasePoint.x + Points[1].x + 1][BasePoint.y + Points[1].y] != 0 ||
     tetris.aGameField[BasePoint.x + Points[2].x + 1][BasePoint.y + Points[2].y] != 0) return;

  BasePoint.x++;
 }

/**************************************************************************
 Запись фигуры в игровое поле.
 После того, как записана фигура, проверка поля на заполненные линии.
 После чего вызов функции создания новой фигуры.
*************************************************************************/
 public void Store()
 {
   // The base cell is written on its own because Points holds only the other three cells.
   tetris.aGameField[BasePoint.x][BasePoint.y] = bColor;

   short i;
   for(i=0; i<tetris.COUNT_POINTS; i++)
   {
       tetris.aGameField[BasePoint.x + Points[i].x][BasePoint.y + Points[i].y] = bColor;
   }

   // Проверка рядов на заполненность.
   for(i=tetris.FIELD_HEIGHT; i>0; i--)
   {
     // Rows are checked from 18 down to 1, so a row moved down by CheckRow lands in a slot already
     // checked. Going bottom-up would miss the second of two adjacent full rows.
     tetris.CheckRow(i);
   }

   // After this call CurrentFigure is a new object, and this one is no longer in play.
   tetris.NewRandomFigure();
   tetris.canv.repaint();
 }

/**************************************************************************
 Сдвигает фигуру вниз на один шаг; если снизу препятствие - фигура записывается в поле.
*************************************************************************/
 public void MoveDown()
 {
   // A blocked figure is stored on this tick instead of waiting for the next one.
   if (tetris.aGameField[BasePoint.x][BasePoint.y - 1] != 0)
   {
     Store();
     return;
   }

   if(tetris.aGameField[BasePoint.x + Points[0].x][BasePoint.y + Points[0].y -1] != 0 ||
      tetris.aGameField[BasePoint.x + Points[1].x][BasePoint.y + Points[1].y -1] != 0 ||
      tetris.aGameField[BasePoint.x + Points[2].x][BasePoint.y + Points[2].y -1] != 0)
   {
     Store();
     return;
   }

   BasePoint.y--;
 }

/**************************************************************************
 Дропает фигуру до того, как она упрется во что-либо.
*************************************************************************/
 public void Drop()
 {
   // Ends at the latest on row 0, which is all border and never empty.
   while(true)
   {
     if (tetris.aGameField[BasePoint.x][BasePoint.y - 1] != 0)
     {
       Store();
       // Return at once so the stored figure does not keep moving.
       return;
     }

     if(tetris.aGameField[BasePoint.x + Points[0].x][BasePoint.y + Points[0].y -1] != 0 ||
        tetris.aGameField[BasePoint.x + Points[1].x][BasePoint.y + Points[1].y -1] != 0 ||
        tetris.aGameField[BasePoint.x + Points[2].x][BasePoint.y + Points[2].y -1] != 0)
     {
       Store();
       return;
     }

     BasePoint.y--;
   }
 }
}
