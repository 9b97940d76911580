import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MyCanvas extends Canvas 
{
    /**
     * Keys act only while a game runs unpaused. DOWN drops the figure all the way rather than one
     * row.
     */
    public void KeybordEvent(int iCode)
    {
        if(tetris.fGamePause)
        {
            return;
        }
        int iCommand = getGameAction(iCode);
                
        switch(iCommand)
        {
            case UP:
              tetris.CurrentFigure.RotFigure();
              repaint();
            break;
      
            case LEFT:
              tetris.CurrentFigure.MoveLeft();
              repaint();
            break;
    
            case RIGHT:
              tetris.CurrentFigure.MoveRight();
              repaint();
            break;
    
            case DOWN:
              tetris.CurrentFigure.Drop();
              repaint();
            break;
        }    
    }

    /**
     * A held key repeats the move through the same handler. Keys hold the timer tick's lock, so a
     * key and a tick never move the figure at once.
     */
    protected void keyRepeated(int iCode)
    {
        synchronized(tetris.class)
        {
            KeybordEvent(iCode);
        }
    }
    
    protected void keyPressed(int iCode)
    {
        synchronized(tetris.class)
        {
            KeybordEvent(iCode);
        }
    }
    
    protected void paint(Graphics g)
    {
        int iHeightT = g.getFont().getHeight();
        int iClipW = g.getClipWidth();
        int iClipH = g.getClipHeight();
        
        // Вычисление размеров клетки по размеру экрана.
        tetris.CELL_HEIGHT = iClipH / (tetris.FIELD_HEIGHT + 2);
        // Cells are square; the 18 rows and the border above and below fit the clip, so a
        // 200-pixel clip gives 200 / 20 = 10 pixels each.
        tetris.CELL_WIDTH = tetris.CELL_HEIGHT;
                
        // Чистка поля.
        g.setColor(255,255,255);
        g.fillRect(0, 0, iClipW, iClipH);
        
        // The origin moves to the bottom-left so DrawCell can draw row 0 at the bottom.
        g.translate(3,iClipH);
        int i = 0, x = 0;
        for(i=0; i<= tetris.FIELD_HEIGHT+1; i++)
        {
            for(x=0; x<= tetris.FIELD_WIDTH+1; x++)
            {
                tetris.DrawCell(g, x, i, tetris.aGameField[x][i]);
            }
        }  
              
        // The falling figure is drawn over the field because it is not stored there until it
        // lands.
        tetris.DrawCell(g, tetris.CurrentFigure.BasePoint.x , tetris.CurrentFigure.BasePoint.y , tetris.CurrentFigure.bColor);
        for(i=0; i < tetris.COUNT_POINTS; i++)
        {
           tetris.DrawCell(g, tetris.CurrentFigure.BasePoint.x + tetris.CurrentFigure.Points[i].x, tetris.CurrentFigure.BasePoint.y + tetris.CurrentFigure.Points[i].y, tetris.CurrentFigure.bColor); 
        }
        
        // Only the vertical shift is undone, so the text is still offset 3 pixels right.
        g.translate(0,-iClipH);
        
        // Дополнительная информация.
        g.setColor(0,0,0);
        g.drawString("Уровень: ", tetris.CELL_WIDTH*(tetris.FIELD_WIDTH + 2) + 5, 3, Graphics.TOP|Graphics.LEFT);
        g.drawString(Integer.toString(tetris.CurrentLevel+1), tetris.CELL_WIDTH*(tetris.FIELD_WIDTH + 2) + 5, 4 + iHeightT, Graphics.TOP|Graphics.LEFT);        
        g.drawString("Очков: ", tetris.CELL_WIDTH*(tetris.FIELD_WIDTH + 2) + 5, 5 + iHeightT*2, Graphics.TOP|Graphics.LEFT);
        g.drawString(Integer.toString(tetris.uLinesDestroyed), tetris.CELL_WIDTH*(tetris.FIELD_WIDTH + 2) + 5, 6 + iHeightT*3, Graphics.TOP|Graphics.LEFT);
    }
}
