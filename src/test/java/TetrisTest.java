/*
 * Starts the tetris MIDlet once in a headless MicroEmulator and checks it by acting as the host
 * would: it presses soft-key commands through the emulator's display access, sends key codes to
 * the canvas, runs timer tasks by hand and paints the canvas into an off-screen image. All tests
 * share the MIDlet's static state: field array, current figure, counters and timer. So each game
 * test first calls newGame, which cancels the real timer so that only the test advances the game.
 * The name-ascending order lets the first test see the untouched menu.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet runs in MicroEmulator, started once as its Headless front end starts it; the tests
 * drive it as the host does: soft-key commands, key events, timer ticks and paints. Exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TetrisTest
{
    /**
     * Headless AWT is set before the emulator starts so that no window is needed. The arguments
     * keep record stores in memory and load the MIDlet through the system class loader. The menu
     * is awaited for up to five seconds rather than asserted at once, so a slow start does not
     * fail the run.
     */
    @BeforeClass
    public static void startMIDlet() throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "tetris"});
        awaitCurrent(tetris.list, 5000);
    }

    /**
     * Reads the screen the emulator shows for the MIDlet; every test observes screen changes
     * through this.
     */
    static Displayable current()
    {
        return Display.getDisplay(tetris.app).getCurrent();
    }

    /**
     * Polls every 10 ms until the screen is current or time runs out, then asserts it. This way a
     * switch made on another thread, such as an alert timing out back to the menu, is seen without
     * a fixed sleep.
     */
    static void awaitCurrent(Displayable d, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (current() != d && System.currentTimeMillis() < end) Thread.sleep(10);
        assertSame(d, current());
    }

    /** The command with this label among those the screen carries. */
    static Command command(Displayable d, String label) throws Exception
    {
        // The command list is reached by reflection through the declared getCommands method, and
        // its result is read as a Vector of Command objects.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for (Object c : (Vector<?>) m.invoke(d))
        {
            if (((Command) c).getLabel().equals(label)) return (Command) c;
        }
        // Null when no command carries this label; labels are compared exactly, case included.
        return null;
    }

    /** Presses the soft key of the command on the screen, as the emulator does. */
    static void press(String label, Displayable d) throws Exception
    {
        // Goes through the emulator's display access rather than the MIDlet's listener, so the
        // command is delivered the way a soft key press would deliver it.
        MIDletBridge.getMIDletAccess(tetris.app).getDisplayAccess().commandAction(command(d, label), d);
    }

    /**
     * Starts a game from the menu and stops its timer, so that the test gives the ticks. The last
     * test's game is dropped without its game-over alert, whose timeout would dismiss a later one.
     */
    static void newGame() throws Exception
    {
        // Must be cleared before the press, since New Game reads the flag while it handles the
        // command.
        tetris.fGameStarted = false;
        press("New Game", tetris.list);
        awaitCurrent(tetris.canv, 2000);
        // A real tick may already have run before this cancel, so tests place their own figure
        // only after newGame returns.
        tetris.timerTask.cancel();
        // The short pause lets any tick that was already running finish before the test edits the
        // field.
        Thread.sleep(50);
    }

    static FIGURE place(int type, int x, int y) throws Exception
    {
        // Replaces the falling figure outright; later tests find stored cells holding 2, the value
        // passed here.
        tetris.CurrentFigure = new FIGURE(new POSITION(x, y), type, (byte) 2);
        return tetris.CurrentFigure;
    }

    static void key(int gameAction)
    {
        // Maps the game action to this canvas's key code and calls keyPressed on the test thread,
        // so the move is done when the call returns.
        tetris.canv.keyPressed(tetris.canv.getKeyCode(gameAction));
    }

    static void fillRow(int row, int fromColumn, int toColumn)
    {
        // Both column bounds are inclusive; index 0 and FIELD_WIDTH + 1 are border columns.
        for (int x = fromColumn; x <= toColumn; x++) tetris.aGameField[x][row] = 1;
    }

    @Test
    public void a_startShowsTheMenu() throws Exception
    {
        List menu = (List) current();
        assertEquals("Tetris", menu.getTitle());
        assertNotNull(command(menu, "Exit"));
        assertNotNull(command(menu, "New Game"));
    }

    @Test
    public void b_newGameShowsAnEmptyFieldAndAFigureThatFallsEvery800ms() throws Exception
    {
        // A cell planted before the press checks that New Game clears the play area.
        tetris.aGameField[3][4] = 5;
        press("New Game", tetris.list);
        awaitCurrent(tetris.canv, 2000);
        assertNotNull(command(tetris.canv, "Exit"));
        assertNotNull(command(tetris.canv, "Pause"));
        // Index 0 and the last index on each axis form the border, expected to hold 6; every inner
        // cell must be 0.
        for (int x = 0; x <= tetris.FIELD_WIDTH + 1; x++)
        {
            for (int y = 0; y <= tetris.FIELD_HEIGHT + 1; y++)
            {
                boolean ring = x == 0 || y == 0 || x == tetris.FIELD_WIDTH + 1 || y == tetris.FIELD_HEIGHT + 1;
                assertEquals(ring ? 6 : 0, tetris.aGameField[x][y]);
            }
        }
        FIGURE f = tetris.CurrentFigure;
        assertEquals(5, f.BasePoint.x);
        assertTrue(f.bColor >= 1 && f.bColor <= 5);
        // Only a type outside 1..7 leaves all three offsets at (0, 0).
        assertTrue(f.Points[0].x != 0 || f.Points[0].y != 0 || f.Points[1].x != 0);
        // period waits for a real tick, so this checks that level 0 ticks every 800 ms.
        assertEquals(800, period(tetris.timerTask));
        // During that wait the figure has fallen below its spawn row, 17.
        assertTrue(f.BasePoint.y < 17);
        tetris.timerTask.cancel();
    }

    /** Waits for the task's next tick: fixed-rate ticks are scheduled a period apart. */
    static long period(MyTimerTask task) throws InterruptedException
    {
        // If no new tick comes within three seconds the result is 0, and the caller's assertion
        // fails.
        long last = task.scheduledExecutionTime(), end = System.currentTimeMillis() + 3000;
        while (task.scheduledExecutionTime() == last && System.currentTimeMillis() < end) Thread.sleep(5);
        return task.scheduledExecutionTime() - last;
    }

    @Test
    public void c_tickMovesDownThenStoresAndSpawns() throws Exception
    {
        newGame();
        FIGURE f = place(FIGURE.KVADRAT, 4, 5);
        new MyTimerTask().run();
        assertEquals(4, f.BasePoint.y);
        assertSame(f, tetris.CurrentFigure);

        // With the base at (4, 4) the square covers columns 4 and 5 of rows 4 and 5. A cell at (5,
        // 3) sits under its right column, so the next tick stores the square instead of moving it.
        tetris.aGameField[5][3] = 1;
        new MyTimerTask().run();
        assertEquals(2, tetris.aGameField[4][4]);
        assertEquals(2, tetris.aGameField[5][4]);
        assertEquals(2, tetris.aGameField[4][5]);
        assertEquals(2, tetris.aGameField[5][5]);
        assertNotSame(f, tetris.CurrentFigure);
        assertEquals(5, tetris.CurrentFigure.BasePoint.x);
        assertEquals(17, tetris.CurrentFigure.BasePoint.y);
    }

    @Test
    public void d_leftAndRightMoveAndStopAtTheBorderOrAStoredCell() throws Exception
    {
        newGame();
        FIGURE f = place(FIGURE.KVADRAT, 3, 10);
        key(Canvas.LEFT);
        assertEquals(2, f.BasePoint.x);
        key(Canvas.LEFT);
        key(Canvas.LEFT);
        assertEquals(1, f.BasePoint.x);

        // The stored cell is beside the upper offset cell, not the base.
        tetris.aGameField[5][11] = 3;
        // From x = 3 the square's right column would enter column 5, where row 11 is taken, so x
        // stays 3.
        key(Canvas.RIGHT);
        assertEquals(2, f.BasePoint.x);
        key(Canvas.RIGHT);
        key(Canvas.RIGHT);
        assertEquals(3, f.BasePoint.x);

        place(FIGURE.KVADRAT, 6, 15);
        // keyRepeated moves like keyPressed. At x = 7 the square already reaches column 8, the
        // last play column, so the second repeat leaves it there.
        tetris.canv.keyRepeated(tetris.canv.getKeyCode(Canvas.RIGHT));
        assertEquals(7, tetris.CurrentFigure.BasePoint.x);
        tetris.canv.keyRepeated(tetris.canv.getKeyCode(Canvas.RIGHT));
        assertEquals(7, tetris.CurrentFigure.BasePoint.x);
    }

    @Test
    public void e_upTurnsClockwiseUnlessACellIsTaken() throws Exception
    {
        newGame();
        FIGURE f = place(FIGURE.PALKA, 4, 10);
        key(Canvas.UP);
        assertEquals("0,1 0,-1 0,-2", offsets(f));
        // Turning changes only the offsets; the base stays where it was.
        assertEquals(10, f.BasePoint.y);

        // The next turn would put the last cell on (2, 10).
        tetris.aGameField[2][10] = 1;
        key(Canvas.UP);
        // A blocked turn leaves the offsets unchanged.
        assertEquals("0,1 0,-1 0,-2", offsets(f));
    }

    static String offsets(FIGURE f)
    {
        // Joins the three offsets as "x,y" pairs so that one string comparison checks the whole
        // shape.
        return f.Points[0].x + "," + f.Points[0].y + " " + f.Points[1].x + "," + f.Points[1].y + " " + f.Points[2].x + "," + f.Points[2].y;
    }

    @Test
    public void f_downDropsToTheBottomAndStores() throws Exception
    {
        newGame();
        FIGURE f = place(FIGURE.VISTUP, 4, 12);
        tetris.aGameField[3][2] = 1;
        // DOWN drops and stores within one key press, so the field can be checked straight after.
        key(Canvas.DOWN);
        // The left cell lands on the stored cell in column 3, so the base rests on row 3.
        assertEquals(2, tetris.aGameField[3][3]);
        assertEquals(2, tetris.aGameField[4][3]);
        assertEquals(2, tetris.aGameField[5][3]);
        assertEquals(2, tetris.aGameField[4][4]);
        assertNotSame(f, tetris.CurrentFigure);
    }

    @Test
    public void g_fullRowsGoAndRaiseScoreAndLevel() throws Exception
    {
        newGame();
        // This cell sits above the two rows filled below, so the first clearing shows it falling.
        tetris.aGameField[4][3] = 4;
        // Each pass fills columns 3 to 8 of rows 1 and 2, and the square dropped into columns 1
        // and 2 completes both rows. After five passes ten rows are gone.
        for (int n = 1; n <= 5; n++)
        {
            fillRow(1, 3, 8);
            fillRow(2, 3, 8);
            place(FIGURE.KVADRAT, 1, 10);
            key(Canvas.DOWN);
            // Both rows go at once, and the cell above falls two rows to the bottom.
            assertEquals(2 * n, tetris.uLinesDestroyed);
            assertEquals(n == 1 ? 4 : 0, tetris.aGameField[4][1]);
            assertEquals(0, tetris.aGameField[4][3]);
        }
        // Ten cleared rows raise the level from 0 to 1.
        assertEquals(1, tetris.CurrentLevel);
        // The level's new timer ticks every 750 ms.
        assertEquals(750, period(tetris.timerTask));
        tetris.timerTask.cancel();
        Thread.sleep(50);

        // A full top play row goes too.
        fillRow(18, 3, 8);
        // The square at (1, 17) covers rows 17 and 18. The cell at (1, 16) stops it from falling,
        // so the tick stores it and completes row 18.
        tetris.aGameField[1][16] = 1;
        place(FIGURE.KVADRAT, 1, 17);
        new MyTimerTask().run();
        assertEquals(11, tetris.uLinesDestroyed);
        assertEquals(0, tetris.aGameField[3][18]);

        // Level 10 is the last.
        tetris.CurrentLevel = tetris.MaxLevel;
        // Counter is set to 9 so that the one row cleared below, row 1, brings it to ten. Ten is
        // the number of rows that raised the level in the loop above.
        tetris.Counter = 9;
        fillRow(1, 3, 8);
        place(FIGURE.KVADRAT, 1, 10);
        key(Canvas.DOWN);
        assertEquals(tetris.MaxLevel, tetris.CurrentLevel);
    }

    @Test
    public void h_pauseStopsTicksAndKeysUntilPressedAgain() throws Exception
    {
        newGame();
        FIGURE f = place(FIGURE.KVADRAT, 4, 10);
        // While paused, neither the tick nor the key may move the figure.
        press("Pause", tetris.canv);
        new MyTimerTask().run();
        key(Canvas.LEFT);
        assertEquals(4, f.BasePoint.x);
        assertEquals(10, f.BasePoint.y);

        // A second press resumes: the tick lowers y from 10 to 9 and LEFT moves x from 4 to 3.
        press("Pause", tetris.canv);
        new MyTimerTask().run();
        key(Canvas.LEFT);
        assertEquals(3, f.BasePoint.x);
        assertEquals(9, f.BasePoint.y);
    }

    @Test
    public void i_paintDrawsFieldFigureLevelAndScore() throws Exception
    {
        newGame();
        tetris.aGameField[2][1] = 3;
        place(FIGURE.KVADRAT, 5, 10).bColor = 1;
        tetris.uLinesDestroyed = 0;
        int[] zero = paint();
        tetris.uLinesDestroyed = 17;
        int[] rgb = paint();

        // Cells are 200 / 20 = 10 pixels, drawn from x = 3 with row 0 at the bottom.
        assertEquals(0x646464, rgb[195 * 200 + 8] & 0xffffff);
        // Pixel (18, 185) lies in empty cell (1, 1), drawn white. Pixel (28, 185) lies in cell (2,
        // 1), which holds 3 and is drawn blue. x = 23 is that cell's left edge, drawn black.
        assertEquals(0xffffff, rgb[185 * 200 + 18] & 0xffffff);
        assertEquals(0x0000ff, rgb[185 * 200 + 28] & 0xffffff);
        assertEquals(0x000000, rgb[185 * 200 + 23] & 0xffffff);
        // These pixels fall in cells (5, 10) and (6, 11), the square's base and its diagonal cell,
        // drawn red for colour 1.
        assertEquals(0xff0000, rgb[95 * 200 + 58] & 0xffffff);
        assertEquals(0xff0000, rgb[85 * 200 + 68] & 0xffffff);

        // The text right of the field (x from 3 + 10 * 10 + 5) shows the score.
        boolean text = false, scoreShown = false;
        // Columns from 108 on hold only text. A black pixel there shows text was drawn, and any
        // difference between the two paints shows the score follows uLinesDestroyed.
        for (int i = 0; i < rgb.length; i++)
        {
            if (i % 200 < 108) continue;
            text |= (zero[i] & 0xffffff) == 0;
            scoreShown |= zero[i] != rgb[i];
        }
        assertTrue(text);
        assertTrue(scoreShown);
    }

    /**
     * Paints into a 200 by 200 mutable image and reads its pixels row by row, so pixel (x, y) is
     * at index y * 200 + x.
     */
    static int[] paint()
    {
        Image image = Image.createImage(200, 200);
        tetris.canv.paint(image.getGraphics());
        int[] rgb = new int[200 * 200];
        image.getRGB(rgb, 0, 200, 0, 0, 200, 200);
        return rgb;
    }

    @Test
    public void j_noRoomAtTheTopEndsTheGameAndNewGameStartsAfresh() throws Exception
    {
        newGame();
        tetris.uLinesDestroyed = 3;
        tetris.CurrentLevel = 2;
        // Row 17 is the spawn row; with columns 1 to 7 taken, a new square at x = 5 cannot be
        // placed.
        fillRow(17, 1, 7);
        // Placed on row 1, the square rests on the bottom border, so the tick stores it and spawns
        // the next figure, which finds no room.
        place(FIGURE.KVADRAT, 1, 1);
        new MyTimerTask().run();

        Alert alert = (Alert) current();
        assertTrue(alert.getString().startsWith("Игра окончена."));
        // The message ends with the count of cleared lines, 3 here.
        assertTrue(alert.getString().endsWith("3"));
        assertEquals(4000, alert.getTimeout());
        // With no game running, Pause changes nothing.
        press("Pause", tetris.canv);
        assertTrue(tetris.fGamePause);
        // The alert's 4000 ms timeout returns to the menu well within this 6000 ms wait.
        awaitCurrent(tetris.list, 6000);

        press("New Game", tetris.list);
        awaitCurrent(tetris.canv, 2000);
        tetris.timerTask.cancel();
        assertEquals(0, tetris.uLinesDestroyed);
        assertEquals(0, tetris.CurrentLevel);
        assertFalse(tetris.fGamePause);
        // Besides the counters and the pause flag, New Game must clear row 17, which blocked the
        // spawn.
        for (int x = 1; x <= tetris.FIELD_WIDTH; x++) assertEquals(0, tetris.aGameField[x][17]);
    }

    @Test
    public void z_exitEndsTheGameThenTheMIDlet() throws Exception
    {
        newGame();
        // Exit on the canvas ends only the game and shows the alert; the MIDlet keeps running.
        press("Exit", tetris.canv);
        assertTrue(current() instanceof Alert);
        assertFalse(tetris.fGameStarted);
        awaitCurrent(tetris.list, 6000);

        // Exit on the menu destroys the MIDlet, which then stops being the emulator's current one.
        // Its timer is cancelled, so scheduling on it throws IllegalStateException.
        press("Exit", tetris.list);
        assertNotSame(tetris.app, MIDletBridge.getCurrentMIDlet());
        try
        {
            tetris.timer.schedule(new MyTimerTask(), 10);
            fail("the timer still runs");
        }
        catch (IllegalStateException cancelled)
        {
        }
    }
}
