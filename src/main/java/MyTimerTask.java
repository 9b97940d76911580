import java.util.TimerTask;

public class MyTimerTask extends TimerTask
{
    /**
     * Each tick moves the figure down one row; paused ticks do nothing.
     */
    public void run()
    {
        if(tetris.fGamePause)
        {
            return;
        }
        tetris.CurrentFigure.MoveDown();
        System.out.println("Timer tick...\n");
        tetris.canv.repaint();
    }
}
