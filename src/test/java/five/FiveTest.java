/*
 * Starts one emulator host before any test, then reaches into the running MIDlet through
 * Five.instance to fire commands, list selections and key presses, and polls its fields until the
 * screen or engine reaches the expected state. The helpers stack: newGame and select go through
 * the menu's command handler, moveTo and keys feed key codes straight to the canvas, and await
 * bounds every wait. State carries over between tests, so tests that play begin with newGame to
 * clear the board.
 */
package five;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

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
import org.microemu.app.Headless;

/**
 * The jobs of the MIDlet, driven as MicroEmulator drives them: the host creates five.Five on the
 * 128x128 screen of five/device128.xml, and the tests send the commands and keys. They share the
 * one MIDlet and run in name order, so job 10 scrolls the 19*19 board of job 7, and exit is last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FiveTest {

    @BeforeClass
    public static void startHost() {
        // Runs once for the whole class; the MIDlet is loaded through the system class loader, the
        // loader of this test, so Five.instance read below is the one the host created.
        Headless.main(new String[] {"--usesystemclassloader", "--device", "five/device128.xml", "five.Five"});
    }

    static MainMenu menu() {
        // Read again on each call rather than cached, because choosing a board size replaces the
        // canvas (job07 checks the new one is a different object).
        return Five.instance.menu;
    }

    static GomokuCanvas game() {
        return Five.instance.menu.game;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times at 50 ms, about ten seconds; a condition already true returns
        // without sleeping.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // Checked once more so a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    static void awaitCurrent(Displayable d) throws InterruptedException {
        // Compares by identity, so only that exact screen object counts as shown.
        await(() -> Display.getDisplay(Five.instance).getCurrent() == d);
    }

    /** Finds a command that the program added to d, by its label. */
    static Command command(Displayable d, String label) throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        // Lets the call through even if getCommands is not public.
        getCommands.setAccessible(true);
        for (Object c : (Vector<?>) getCommands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        // A label with no matching command fails the test and names the label.
        throw new AssertionError("no command " + label);
    }

    static void newGame() throws Exception {
        // Fires the new-game command as if chosen on the canvas, then waits until the menu is
        // showing.
        game().commandAction(command(game(), "新开一局"), game());
        awaitCurrent(menu());
    }

    static void select(List list, int index) {
        list.setSelectedIndex(index, true);
        // The menu's handler takes both its own list and sizeList, so this helper serves both.
        menu().commandAction(List.SELECT_COMMAND, list);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            // Called on the test thread, directly on the canvas, not through the host's event
            // queue.
            game().keyPressed(code);
        }
    }

    /** Steps the cursor of the side to move right, then down, to (x, y); both wrap at the edge. */
    static void moveTo(int x, int y) {
        // With mode 3 and an odd moveNumber, the keys move the second cursor in threadX/threadY;
        // in every other case they move cursorX/cursorY.
        boolean green = game().mode == 3 && game().searchThread.moveNumber % 2 == 1;
        // Cursor positions run 0 to boardSize and wrap, so boardSize + 1 presses reach any column;
        // from 17 to 2 on a board of 19 that is 18, 19, 0, 1, 2, five presses. The bound stops the
        // loop, and the asserts below report a target never reached.
        for (int i = 0; i <= game().boardSize && (green ? game().threadX : game().cursorX) != x; i++) {
            keys(Canvas.KEY_NUM6);
        }
        for (int i = 0; i <= game().boardSize && (green ? game().threadY : game().cursorY) != y; i++) {
            keys(Canvas.KEY_NUM8);
        }
        assertEquals(x, green ? game().threadX : game().cursorX);
        assertEquals(y, green ? game().threadY : game().cursorY);
    }

    static void awaitEngine() throws InterruptedException {
        // Both the canvas counter and the engine's flag must be clear, or the engine may still be
        // placing its stone.
        await(() -> game().thinking == 0 && !game().searchThread.thinking);
    }

    @Test
    public void job01StartShowsTheTitleAndRunsTheEngine() throws Exception {
        awaitCurrent(game());
        assertTrue(game().showTitle);
        assertTrue(game().searchThread.isAlive());
    }

    @Test
    public void job02NewGameResetsAndShowsTheMenu() throws Exception {
        // Stone number 1 at (3, 3), so newGame has something to clear.
        game().searchThread.placeStone(1, 3, 3);
        newGame();
        assertEquals(0, game().searchThread.getMoveNumber());
        assertEquals(0, game().searchThread.board[3][3]);
        assertEquals("菜单", menu().getTitle());
        // Five entries, used below by index: 0 black first, 1 white second, 2 two players, 3 board
        // size, 4 help.
        assertEquals(5, menu().size());
    }

    @Test
    public void job03PlayBlackFirstUntilFive() throws Exception {
        newGame();
        select(menu(), 0);
        awaitCurrent(game());
        moveTo(5, 5);
        keys(Canvas.KEY_NUM5);
        assertEquals(1, game().searchThread.board[5][5]);
        awaitEngine();
        // The engine's reply is read back at the point threadX and threadY hold.
        assertEquals(2, game().searchThread.board[game().threadX][game().threadY]);

        // Four black stones in a row on the top line, then the fifth through the keys.
        for (int x = 0; x < 4; x++) {
            // Black gets odd numbers 3 to 9 on (0..3, 0); white gets even numbers on (0, 10), (2,
            // 10), (4, 10), (6, 10), spaced so white forms no run.
            game().searchThread.placeStone(2 * x + 3, x, 0);
            game().searchThread.placeStone(2 * x + 4, 2 * x, 10);
        }
        moveTo(4, 0);
        keys(Canvas.KEY_NUM5);
        assertEquals(1, game().gameResult);
        // A winning stone leaves the engine unstarted.
        assertEquals(0, game().thinking);
        await(() -> game().hintColor != 0);
        keys(Canvas.KEY_NUM5);
        assertEquals(5, game().gameResult);
    }

    @Test
    public void job04PlayWhiteSecond() throws Exception {
        newGame();
        select(menu(), 1);
        awaitCurrent(game());
        // The engine's opening stone is already at (5, 5) when the canvas shows.
        assertEquals(1, game().searchThread.board[5][5]);
        moveTo(6, 5);
        keys(Canvas.KEY_NUM5);
        assertEquals(2, game().searchThread.board[6][5]);
        awaitEngine();
        assertEquals(3, game().searchThread.board[game().threadX][game().threadY]);
    }

    @Test
    public void job05TwoPlayersTakeTurnsUntilFive() throws Exception {
        newGame();
        select(menu(), 2);
        awaitCurrent(game());
        // Black places along line 2 with the red cursor, white along line 3 with the green.
        for (int x = 2; x < 7; x++) {
            moveTo(x, 2);
            keys(Canvas.KEY_NUM5);
            // The fifth black stone at (6, 2) wins, so white gets no stone after it.
            if (x < 6) {
                assertEquals(1, game().thinking);
                moveTo(x, 3);
                keys(Canvas.KEY_NUM5);
            }
        }
        assertEquals(1, game().searchThread.board[2][2]);
        assertEquals(2, game().searchThread.board[2][3]);
        assertEquals(1, game().gameResult);
    }

    @Test
    public void job06UndoTakesBackOneStoneOfEachSide() throws Exception {
        newGame();
        select(menu(), 0);
        // Places at wherever the cursor starts, without moving it.
        keys(Canvas.KEY_NUM5);
        awaitEngine();
        game().commandAction(command(game(), "悔棋"), game());
        for (int[] column : game().searchThread.board) {
            for (int point : column) {
                assertEquals(0, point);
            }
        }
    }

    @Test
    public void job07BoardSizeListKeepsOrChangesTheSize() throws Exception {
        newGame();
        GomokuCanvas before = game();
        select(menu(), 3);
        awaitCurrent(menu().sizeList);
        // The list starts on its first entry; going back leaves the same canvas in place.
        assertEquals(0, menu().sizeList.getSelectedIndex());
        menu().commandAction(command(menu().sizeList, "返回"), menu().sizeList);
        awaitCurrent(menu());
        assertSame(before, game());

        select(menu(), 3);
        select(menu().sizeList, 3);
        awaitCurrent(menu());
        assertNotSame(before, game());
        assertEquals(19, game().boardSize);
        // The canvas keeps the last index, 19, where the engine keeps the point count, 20.
        assertEquals(20, game().searchThread.boardSize);
        select(menu(), 3);
        assertEquals(3, menu().sizeList.getSelectedIndex());
        // Returns to the menu so job08 starts from it.
        menu().commandAction(command(menu().sizeList, "返回"), menu().sizeList);
    }

    @Test
    public void job08HelpShowsTheAbout() throws Exception {
        // No new game: this uses the menu that job07 left showing.
        select(menu(), 4);
        awaitCurrent(menu().aboutAlert);
        assertEquals("五子棋 1.2", menu().aboutAlert.getTitle());
    }

    @Test
    public void job10ScrollingFollowsTheCursorAndTheEngine() throws Exception {
        newGame();
        select(menu(), 0);
        int boardX = game().boardX;
        for (int i = 0; i < 10; i++) {
            keys(Canvas.KEY_NUM6);
        }
        assertEquals(19, game().cursorX);
        // Moving right past the screen shifts the board left to keep the cursor in view.
        assertTrue(game().boardX < boardX);

        // An open four on the left edge, out of view: the engine blocks it and the view follows.
        for (int y = 0; y < 4; y++) {
            // Black holds (0, 5) to (0, 8) with both ends free; white's stones sit on the far
            // column 19.
            game().searchThread.placeStone(2 * y + 1, 0, y + 5);
            game().searchThread.placeStone(2 * y + 2, 19, 2 * y);
        }
        keys(Canvas.KEY_NUM5);
        awaitEngine();
        assertEquals(0, game().threadX);
        assertEquals(0, game().boardX);
    }

    @Test
    public void job11FullBoardIsADraw() throws Exception {
        newGame();
        select(menu(), 0);
        GomokuAi ai = game().searchThread;
        // Largest index, 19 on the 20-point board left by job07.
        int last = ai.boardSize - 1;
        // Runs of at most two stones, so the last point makes no five.
        for (int x = 0; x <= last; x++) {
            for (int y = 0; y <= last; y++) {
                // Colour flips with each x and with each pair of y, so column 0 reads 1, 1, 2, 2,
                // and so on.
                ai.board[x][y] = 1 + (x + y / 2) % 2;
            }
        }
        ai.board[last][last] = 0;
        // 20 * 20 - 1 = 399 stones already down, so the key press fills the last point.
        ai.moveNumber = ai.boardSize * ai.boardSize - 1;
        moveTo(last, last);
        keys(Canvas.KEY_NUM5);
        awaitEngine();
        assertEquals(3, game().gameResult);
    }

    @Test
    public void drawBoardTilesTheLowerRightCorner() {
        // In name order this runs before job01, so it draws whatever board the first canvas holds.
        Image screen = Image.createImage(game().canvasWidth, game().canvasHeight);
        game().drawBoard(screen.getGraphics());
        int[] pixel = new int[1];
        // Reads the pixel two in from the lower right corner; the mask drops the alpha byte.
        screen.getRGB(pixel, 0, 1, game().canvasWidth - 2, game().canvasHeight - 2, 1, 1);
        assertEquals(0xDCB35C, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void job99ExitDestroysTheMidlet() throws Exception {
        menu().commandAction(command(menu(), "退出"), menu());
        // Named job99 so that it sorts last; after it, menu() and game() have no MIDlet to read.
        assertNull(Five.instance);
    }
}
