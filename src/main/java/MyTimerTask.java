import java.util.TimerTask;

public class MyTimerTask extends TimerTask
{
    /**
     * Each tick moves the figure down one row; paused ticks do nothing.
     */
    public void run()
    {
        // The key handler moves the same figure on another thread, so both hold the same lock.
        synchronized(tetris.class)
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
}
