/*
 * Runs a falling-block game as a MIDlet whose state is kept in statics shared with the figure,
 * canvas and timer-task classes. The constructor shows a menu, and its New Game command calls
 * StartNewGame, which clears the field, spawns a figure, installs a fresh canvas and schedules the
 * timer task. Ticks and keys move CurrentFigure under the class lock. A landed figure is stored
 * and CheckRow clears full rows, raising the level every ten rows by rescheduling the task with a
 * shorter period. A blocked spawn calls GameOverMsg, which cancels the task and returns to the
 * menu.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class tetris  extends MIDlet implements CommandListener
{

 /**
  * A figure is its base cell plus these three offset points, four cells in all.
  */
 public static final int COUNT_POINTS = 3;
 /**
  * Figure colours are 1..5; aColors holds COLORS_N + 2 = 7 entries so that background 0 and frame
  * 6 fit too.
  */
 public static final int COLORS_N = 5;
 /**
  * ClearField writes this frame colour into the border; being nonzero, it makes every move check
  * treat the border as blocked.
  */
 public final static int SPECIAL_COLOR1 = 6;

 // Размеры клетки.
 public static int CELL_WIDTH = 10;
 /**
  * paint recomputes both cell sizes from the clip height, so these initial values only last until
  * the first paint.
  */
 public static int CELL_HEIGHT = 10;

 /**
  * The array adds one border cell on each side: x runs 0..9 and y runs 0..19, with 0 and the last
  * index being frame.
  */
 public static final int FIELD_WIDTH = 8;
 public static final int FIELD_HEIGHT = 18;
     
 public static final int KVADRAT     = 1;
 public static final int PALKA       = 2;
 public static final int ZIGZAG_L    = 3;
 public static final int ZIGZAG_R    = 4;
 public static final int KOCHERGA_L  = 5;
 public static final int KOCHERGA_R  = 6;
 public static final int VISTUP      = 7;

 public static final int ID_NEWGAME = 0;
 public static final int ID_PAUSE   = 1;

 public static final int IDS_SCORE  = 2;
 public static final int IDS_VSCORE = 3;

 public static final int TM_GAME = 2;

 /**
  * Timer period in milliseconds per level, from 800 at level 0 down to 370 at level 9; MaxLevel is
  * the last index.
  */
 public static final int Levels[] = {800, 750, 700, 650, 600, 550, 500, 450, 400, 370};
 public static final int MaxLevel = 9;
 
 // Команды и главное меню.
 private static final String appTitle   = "Tetris";
 /**
  * Set by the constructor so that the static StartNewGame can register this MIDlet as the canvas
  * command listener.
  */
 public static MIDlet app;
 private static Display display;
 private static Command exitCommand    = new Command("Exit",    Command.EXIT, 0);
 private static Command cmdNewGame     = new Command("New Game", Command.ITEM, 0);
 private static Command cmdPauseGame   = new Command("Pause", Command.OK, 0);
 protected static List list = new List(appTitle, List.IMPLICIT);

// Цвета клеток: 0 - фон, 1..5 - фигуры, 6 - рамка поля.
public static COLOR []aColors = new COLOR[COLORS_N + 2];

// Текущая падающая фигура.
public static FIGURE CurrentFigure;

/**
 * Indexed [x][y] with y = 0 as the bottom border; each value is an aColors index and 0 means
 * empty.
 */
public static byte [][] aGameField = new byte[FIELD_WIDTH + 2][FIELD_HEIGHT + 2];

/**
 * Total cleared rows, shown as the score; Counter counts rows since the last level-up and resets
 * at ten.
 */
public static int uLinesDestroyed = 0;
public static int Counter = 0;
/**
 * Starts paused so that ticks and keys do nothing before a game begins.
 */
public static boolean fGamePause = true;
public static boolean fGameStarted  = false;
public static RECT rect1;
public static RECT DrawingRect;
public static int uTimerPeriod = 750;
/**
 * Spawning at column 5, row 17 leaves room for offsets: a bar's -1..2 spans columns 4..7, and y +
 * 1 reaches the top play row 18.
 */
public static POSITION StartPosition = new POSITION(5, FIELD_HEIGHT-1);
public static double GameTime;

public static Random rnd;
public static Alert msg;
public static MyCanvas canv;
public static Timer timer;
public static MyTimerTask timerTask;

/**
 * Index into Levels; the canvas shows it plus one.
 */
public static int CurrentLevel = 0;
    
/***********************************************************************************/
public static void InitColors()
{
 // Инициализация цветов.
 // 0 - фоновый,
 // другие цвета - точки тетрисных фигур.
 aColors[0] = new COLOR(255, 255, 255);
 // Colours 1..5 are the ones NewRandomFigure picks from; 6 is the grey frame.
 aColors[1] = new COLOR(255, 0, 0);
 aColors[2] = new COLOR(0, 255, 0);
 aColors[3] = new COLOR(0, 0, 255);
 aColors[4] = new COLOR(255, 155, 100);
 aColors[5] = new COLOR(255, 0, 255);
 aColors[6] = new COLOR(100, 100, 100);
}

/***********************************************************************************/
public static void ClearField()
{
  int i,x;
  for(i=0; i<=FIELD_HEIGHT+1; i++)
  {
   for(x=0; x<=FIELD_WIDTH+1; x++)
   {
    // Border cells get the frame colour and interior cells are emptied.
    if(i==0 || x==0 || x==FIELD_WIDTH+1 || i==FIELD_HEIGHT+1) aGameField[x][i] = SPECIAL_COLOR1;
    else aGameField[x][i] = 0;
   }
   
  }
}

/***********************************************************************************/
public static int Random(int iRangeStart, int iRangeEnd)
{
    // nextFloat lies in [0, 1) and the cast truncates, so the result lies in [start, end):
    // Random(1, 6) with 0.5 gives 0.5 * 5 + 1 = 3.5, which becomes 3.
    return (int) (rnd.nextFloat()*(iRangeEnd - iRangeStart) + iRangeStart);
}

/***********************************************************************************/
public static void GameOverMsg()
{
    // With these cleared, ticks and keys stop moving the figure and NewRandomFigure spawns
    // nothing.
    fGamePause   = true;
    fGameStarted = false;
    
    String msgText = "Игра окончена.\n Вы набрали очков"  + uLinesDestroyed;
    msg = new Alert("Message", msgText , null, AlertType.INFO);    
    // Only the task is cancelled; the Timer stays alive for the next game's task.
    timerTask.cancel();
    msg.setTimeout(4000);
    // The alert shows for 4000 ms, after which the display returns to the menu list.
    display.setCurrent(msg, list);
}

/***********************************************************************************/
public static void NewRandomFigure()
{
    int type;
    byte color;
    
    try
    {
    // Store still calls this after a game over, so this guard keeps a stale figure from spawning.
    if (fGameStarted == false) 
    {
        return;
    }
    
    // Random(1, 8) yields each of the seven shape types 1..7, and the colour call yields 1..5.
    type = Random(KVADRAT, VISTUP + 1);
    
    color = (byte) Random(1, COLORS_N + 1);
    
    // A new POSITION is needed each time because the figure keeps this object as its BasePoint and
    // moves change it in place.
    StartPosition = new POSITION(5, FIELD_HEIGHT-1);    
    CurrentFigure = new FIGURE(StartPosition, type, color);
    }
    catch (Exception ex) 
    {
        // A blocked spawn surfaces as the figure constructor's GAMEOVER exception, leaving
        // CurrentFigure unassigned.
        if(ex.getMessage() == "GAMEOVER") 
        {
          GameOverMsg();  
        }
    }
}

/***********************************************************************************/
public static void CheckRow(int iRow)
{
 int i;

 // Row 0 is the bottom border and is never cleared.
 if(iRow <= 0) 
 {
     return;
 }
    
 // Если все клетки строки (1 <= i <= FIELD_WIDTH) заполнены - строка удаляется.
 for(i=1; i<=FIELD_WIDTH; i++)
 {
  if(aGameField[i][iRow] == 0) 
  {
      return;
  }
 }

 uLinesDestroyed++;
 Counter++;

 // Счетчик уровней.
 if(Counter >= 10 && CurrentLevel<MaxLevel)
 {
   // A scheduled TimerTask cannot change its period, so the old task is cancelled and a new one
   // scheduled; after ten rows at level 0 the period becomes 750 ms.
   CurrentLevel++;
   timerTask.cancel();
   
   timerTask = new MyTimerTask();    
   timer.scheduleAtFixedRate(timerTask, 10, Levels[CurrentLevel]);
   Counter = 0;
 }
 
 int x;
 // Each row from iRow to 17 takes the contents of the row above, in columns 1..8 only, so the
 // frame stays intact.
 for(i=iRow; i<FIELD_HEIGHT; i++)
 {
  for(x=1; x<=FIELD_WIDTH; x++)
  {
      aGameField[x][i] = aGameField[x][i+1];
  }
 }
 // The top play row has no row above it, so it is emptied.
 for(x=1; x<=FIELD_WIDTH; x++)
 {
     aGameField[x][FIELD_HEIGHT] = 0;
 }

 canv.repaint();
}

/***********************************************************************************/
public static void DrawCell(Graphics g, int iPosX, int iPosY, byte iColor)
{
 RECT FigureRect = new RECT();
 // Rows grow upward from the canvas origin that paint moves to the clip bottom; with 10-pixel
 // cells, row 2 spans pixels -30 to -20.
 FigureRect.bottom = -iPosY * CELL_HEIGHT;
 FigureRect.top = -1 * CELL_HEIGHT * (iPosY+1);
 FigureRect.left = iPosX*CELL_WIDTH;
 FigureRect.right = CELL_WIDTH*(iPosX+1);

 // Закраска клетки её цветом.
 g.setColor( aColors[iColor].red,  aColors[iColor].green,  aColors[iColor].blue );
 g.fillRect(FigureRect.left, FigureRect.top, FigureRect.right - FigureRect.left, FigureRect.bottom - FigureRect.top);  

 // Only filled cells get a black outline, so empty background cells show no grid.
 if(iColor != 0)
 {
     g.setColor(0, 0, 0 );
     g.drawRect(FigureRect.left, FigureRect.top, FigureRect.right - FigureRect.left, FigureRect.bottom - FigureRect.top);
 }
}

/***********************************************************************************/
public static void StartNewGame()
{  
    // Restarting ends the running game first, so its task is cancelled before a new one is
    // scheduled.
    if(fGameStarted)
    {
        GameOverMsg();
    }
    
    fGameStarted  = true;    
    fGamePause    = false;
    uLinesDestroyed = 0;    
    Counter       = 0;
    CurrentLevel  = 0;
    GameTime      = 0.0;
    ClearField();
    // The spawn must come after the flag is set and the field is cleared, or NewRandomFigure
    // returns without a figure and paint would read a missing one.
    NewRandomFigure();
    canv = new MyCanvas();
    canv.addCommand(exitCommand);
    canv.addCommand(cmdPauseGame);
    canv.setCommandListener((CommandListener) tetris.app);
    display.setCurrent(canv);
    timerTask = new MyTimerTask();
    // The first tick comes after 10 ms, and ticks then repeat every 800 ms.
    timer.scheduleAtFixedRate(timerTask, 10, Levels[0]);
    canv.repaint();
}

/***********************************************************************************/
public static void GamePause()
{
  if(fGameStarted == false)
  {
      return;
  }
  
  // Ticks and key handlers both check this flag before moving the figure.
  fGamePause = !fGamePause;
}

/***********************************************************************************/
public static void GameEnd()
{
  if(fGameStarted)
  {
      GameOverMsg();
  }
}
    
/***********************************************************************************/
public tetris()
{                
    app = this;
    display = Display.getDisplay(this);

    // This task is never scheduled; StartNewGame replaces it with the one it schedules.
    timerTask = new MyTimerTask(); 
    timer = new Timer(); 
    rnd = new Random();
    canv = new MyCanvas();    
    InitColors();
    
    list.addCommand(exitCommand);
    list.addCommand(cmdNewGame);    
    list.setCommandListener(this);
    display.setCurrent(list);    
  }

public void startApp()
{
}

public void destroyApp(boolean unconditional) 
{
    System.out.println("Destroying app...\n");
    // Cancelling the Timer also ends its background thread.
    timer.cancel();
    notifyDestroyed();
}

public void pauseApp()
{
    System.out.println("Paused...\n");
}

public void commandAction(Command c, Displayable s) 
{
  if (c == exitCommand) 
  {
    // Exit during play ends the game and returns to the menu; only Exit from the menu quits the
    // application.
    if(s == canv && fGameStarted)
    {
        GameOverMsg();   
    }
    
    if(s == list)
    {
        destroyApp(true);
        notifyDestroyed();
        return;
    }
  }

  if(c == cmdNewGame)
  {
      StartNewGame();
  }
  
  if(c == cmdPauseGame)
  {
      GamePause();
  }
}

}
