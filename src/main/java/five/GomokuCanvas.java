/*
 * Draws a gomoku board that scrolls when it is larger than the screen, moves cursors with keys,
 * and passes each stone to a GomokuAi search thread whose board array it reads back when painting.
 * boardX/boardY hold the scroll position, cursorX/cursorY the player's cursor, and threadX/threadY
 * the thread's last move or, in mode 3, white's cursor. FIRE places a stone and either ends the
 * game or sets thinking; setResult then stores the reply, scrolls it into view and clears
 * thinking. A positive result starts a timer whose task cycles hintColor through setHint.
 */
package five;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GomokuCanvas extends Canvas implements CommandListener {

    /**
     * 1 while a move is pending: the search thread's reply, or in mode 3 the next player's turn.
     * paint shows a notice while it is 1, and outside mode 3 FIRE places nothing until it returns
     * to 0.
     */
    public int thinking = 0;
    Image backgroundImage, noticeImage, resultImage, titleImage;
    Graphics resultGraphics;
    /**
     * Set from the display in initUi; black stones are drawn as circles on colour screens and as
     * squares otherwise.
     */
    boolean colorScreen;
    /**
     * Centring offsets from initUi; a negative value means the board is wider or taller than the
     * canvas, which turns on the scrolling code in keyPressed and the visibility tests.
     */
    int offsetX, offsetY;

    /**
     * hintColor is the foreground colour of drawLabel's text, changed every 400 ms by
     * ColorCycleTask after a game ends and reset to 0 on a new game.
     */
    int hintX = 0, hintY = 50, hintColor = 0;

    /**
     * Mode 3 lets two people share the device: the parity of the search thread's moveNumber
     * chooses whether keys move cursorX/Y (even, black) or threadX/Y (odd, white); any other mode
     * plays against the search thread.
     */
    int mode = 2;
    Timer hintTimer;

    /**
     * These initialisers run before the constructor body, so cellCountX/Y use padding 3 and
     * cell 7, and threadX/Y and cursorX/Y start from the default boardSize of 14.
     */
    int canvasWidth = this.getWidth();
    int canvasHeight = this.getHeight();
    int boardSize = 14;
    int padding = 3;
    int cellSize = 7;
    /**
     * Whole cells that fit on screen after padding; e.g. a 96-pixel-wide canvas gives (96 - 6) / 7
     * = 12. Used to place a scrolled-to point near mid-screen.
     */
    int cellCountX = (canvasWidth - padding * 2) / cellSize;
    int cellCountY = (canvasHeight - padding * 2) / cellSize;
    /**
     * From paint: 1 black wins, 2 white wins, 3 draw, 0 while playing. keyPressed acts on keys
     * only while it is 0 or below, and any key after the end sets it to 5, for which paint draws
     * no label.
     */
    public int gameResult = 0;
    int threadX = boardSize / 2, threadY = boardSize / 2;
    int cursorX = boardSize / 2, cursorY = boardSize / 2;

    /**
     * Pixel position of the board's top-left corner; every drawing call adds it, and scrolling
     * moves it in whole cells between (canvas size minus board extent) and 0.
     */
    public int boardX, boardY;
    GomokuAi searchThread;
    public boolean showTitle = true;

    /**
     * boardSize counts cells, so there are boardSize + 1 lines and points 0..boardSize on each
     * axis, hence GomokuAi(boardSize + 1); e.g. 14 gives a 15-point grid. The search thread is
     * started before the UI is built, and an initUi failure is only printed.
     */
    public GomokuCanvas(int boardSize) {

        this.boardSize = boardSize;
        this.threadX = this.boardSize / 2;
        this.threadY = this.boardSize / 2;
        this.cursorX = this.boardSize / 2;
        this.cursorY = this.boardSize / 2;

        searchThread = new GomokuAi(boardSize + 1);
        searchThread.start();

        try {
            initUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Board extent is boardSize * cellSize plus padding on both sides; e.g. boardSize 14 on a
     * 128-pixel-wide canvas gives offsetX (128 - 98 - 6) / 2 = 12, while 96 pixels gives -4, so
     * the board must scroll. Needs Five.instance already set for the colour check.
     */
    private void initUi() throws Exception {
        this.setCommandListener(this);
        backgroundImage = Image.createImage("/five/backgroud.PNG");
        offsetX = (canvasWidth - boardSize * cellSize - 2 * padding) / 2;
        boardX = offsetX;
        offsetY = (canvasHeight - boardSize * cellSize - 2 * padding) / 2;
        boardY = offsetY;

        noticeImage = Image.createImage("/five/Notice.PNG");
        titleImage = Image.createImage("/five/title.png");
        resultImage = Image.createImage(80, 20);
        resultGraphics = resultImage.getGraphics();

        colorScreen = Display.getDisplay(Five.instance).isColor();

        // The labels read new game, undo and quit game; commandAction dispatches on the command
        // type, not the label.
        this.addCommand(new Command("新开一局", Command.BACK, 1));
        this.addCommand(new Command("悔棋", Command.OK, 2));
        this.addCommand(new Command("退出游戏", Command.EXIT, 3));
    }

    /**
     * Whether a column is inside the visible strip. If the board fits, every column counts.
     * Otherwise border is the number of cells scrolled off the left, and a column must lie
     * strictly between border and border plus the cells across the screen; e.g. boardX -21 and
     * width 96 give border 3 and 13 cells, so columns 4..15 are visible.
     */
    boolean isColumnOnBoard(int column) {
        if (offsetX >= 0) {
            return true;
        }
        int border = 0;
        if (boardX < 0) {
            border = -boardX / cellSize;
        }
        boolean isRight = column < ((boardX >= 0) ? (canvasWidth / cellSize - boardX / cellSize) : border + canvasWidth / cellSize);
        if (isRight & column > border) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isColumnOnBoard, applied to rows with boardY and canvasHeight.
     */
    boolean isRowOnBoard(int row) {
        if (offsetY >= 0) {
            return true;
        }
        int border = 0;
        if (boardY <= 0) {
            border = -boardY / cellSize;
        }
        boolean isBottom = row < ((boardY >= 0) ? (canvasHeight / cellSize - boardY / cellSize) : border + canvasHeight / cellSize);
        if (isBottom & row > border) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the search result; for 0 or more it moves the green cursor to the thread's last move,
     * and scrolls only on an axis where that point is off screen.
     */
    public void setResult(int result) {
        gameResult = result;
        thinking = 0;
        if (gameResult >= 0) {
            threadX = searchThread.getLastRow();
            threadY = searchThread.getLastCol();
            if (!isColumnOnBoard(threadX)) {
                // Centres the point; e.g. threadX 12, 12 cells across, canvas 96: -(84 + 3) + 6 *
                // 7 = -45, which is past the lower limit 96 - 104 = -8, so the clamp below sets
                // -8.
                boardX = -(threadX * cellSize + padding) + cellCountX / 2 * cellSize;
                if (boardX > 0) {
                    boardX = 0;
                }
                // Keeps the board's right edge on screen; Math.min gives 0 when the board fits.
                if (boardX < canvasWidth - (boardSize * cellSize + 2 * padding)) {
                    boardX = Math.min(0, canvasWidth - (boardSize * cellSize + 2 * padding));
                }
            }
            if (!isRowOnBoard(threadY)) {
                boardY = -(threadY * cellSize + padding) + cellCountY / 2 * cellSize;
                if (boardY > 0) {
                    boardY = 0;
                }
                if (boardY < canvasHeight - (boardSize * cellSize + 2 * padding)) {
                    boardY = Math.min(0, canvasHeight - (boardSize * cellSize + 2 * padding));
                }
            }
        }
        // Only a finished game, a positive result, starts the colour-cycling hint.
        if (gameResult > 0) {
            startHintTimer();
        }
        repaint();
    }

    /**
     * Called from the timer thread by ColorCycleTask; the repaint lets the new colour reach
     * drawLabel.
     */
    public void setHint(int x, int y, int color) {
        hintX = x;
        hintY = y;
        hintColor = color;
        repaint();
    }

    public void commandAction(Command command, Displayable s) {
        // EXIT quits, OK (undo) takes back the last two stones; anything else starts a new game
        // and returns to the menu.
        if (command.getCommandType() == Command.EXIT) {
            Five.quit();
        } else if (command.getCommandType() == Command.OK) {
            searchThread.clearRecentMarks();
            repaint();
        } else {
            showTitle = false;
            searchThread.reset();
            hintColor = 0;
            // hintTimer exists only once a finished game started it, so it is cancelled only when
            // the game had ended.
            if (gameResult > 0) {
                hintTimer.cancel();
            }
            gameResult = 0;
            thinking = 0;
            Display.getDisplay(Five.instance).setCurrent(Five.instance.menu);
        }
    }

    /**
     * Tiles the background at offsets 101 and 80, drawing only copies whose origin lies inside the
     * canvas; anchor 20 is TOP | LEFT. With padding above 2 a double frame is drawn, then
     * boardSize + 1 lines each way, all shifted by boardX/boardY.
     */
    void drawBoard(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        if (canvasWidth > 101) {
            graphics.drawImage(backgroundImage, 101, 0, 20);
        }
        if (canvasHeight > 80) {
            graphics.drawImage(backgroundImage, 0, 80, 20);
        }
        if (canvasWidth > 101 && canvasHeight > 80) {
            graphics.drawImage(backgroundImage, 101, 80, 20);
        }
        if (padding > 2) {
            graphics.setColor(0);
            graphics.drawRect(boardX, boardY, padding * 2 + boardSize * cellSize, padding * 2 + boardSize * cellSize);
            graphics.drawRect(boardX + 1, boardY + 1, padding * 2 + boardSize * cellSize - 2, padding * 2 + boardSize * cellSize - 2);
        }
        for (int i = 0; i <= boardSize; i++) {
            graphics.drawLine(boardX + padding + i * cellSize, boardY + padding, boardX + padding + i * cellSize, boardY + padding + boardSize * cellSize);
        }
        for (int idx = 0; idx <= boardSize; idx++) {
            graphics.drawLine(boardX + padding, boardY + padding + idx * cellSize, boardX + padding + boardSize * cellSize, boardY + padding + idx * cellSize);
        }
    }

    /**
     * Held keys repeat the press, so the cursor keeps moving.
     */
    protected void keyRepeated(int keycode) {
        keyPressed(keycode);
    }

    protected void keyPressed(int input) {
        int remainder = 0;
        // In mode 3 any key clears the turn notice.
        if (thinking == 1 && mode == 3) {
            thinking = 0;
        }
        if (gameResult <= 0) {
            // A non-zero game action replaces the raw code, so the cases below match number keys,
            // game actions and raw negative device codes alike.
            int action = getGameAction(input);
            if (action != 0) {
                input = action;
            }
            switch (input) {
                case KEY_NUM2:
                case UP:
                case -1:
                case -59: { // Up
                    int cursor;
                    // In mode 3 an odd moveNumber means white's turn, whose cursor is
                    // threadX/threadY.
                    if (mode == 3 && searchThread.moveNumber % 2 == 1) {
                        cursor = threadY;
                    } else {
                        cursor = cursorY;
                    }

                    // Wrapping from the top row to boardSize jumps the view to the bottom if that
                    // row is hidden; after the wrap the scroll test below fails, so no extra step
                    // is taken.
                    if (--cursor < 0) {
                        cursor = boardSize;
                        if (!isRowOnBoard(cursor)) {
                            boardY = canvasHeight - (boardSize * cellSize + 2 * padding);
                        }
                    }
                    // Scrolls the view down one cell while the top is hidden and the cursor is not
                    // within the last half-screen of rows, keeping it near mid-screen.
                    if (offsetY < 0) {
                        boolean bottom = boardY < 1;
                        boolean isLow = cursor < boardSize - cellCountY / 2;
                        if (bottom & isLow) {
                            boardY = boardY + cellSize;
                        }
                    }
                    if (mode == 3 && searchThread.moveNumber % 2 == 1) {
                        threadY = cursor;
                    } else {
                        cursorY = cursor;
                    }
                    break;
                }
                case KEY_NUM8:
                case DOWN:
                case -2:
                case -60: { // Down
                    int cursor;
                    if (mode == 3 && searchThread.moveNumber % 2 == 1) {
                        cursor = threadY;
                    } else {
                        cursor = cursorY;
                    }

                    // Unlike Up, the scroll test uses the cursor before it moves: the view scrolls
                    // up one cell when the cursor is past mid-screen and the bottom is still
                    // hidden.
                    if (offsetY < 0) {
                        boolean isLow = cursor > cellCountY / 2;
                        boolean bottom = boardY > canvasHeight - (boardSize * cellSize + 2 * padding);
                        if (isLow & bottom) {
                            boardY = boardY - cellSize;
                        }
                    }
                    cursor = cursor + 1;
                    // Wrapping past the last row returns to row 0 and resets the view to the top
                    // if row 0 is not visible.
                    if (cursor > boardSize) {
                        cursor = 0;
                        if (!isRowOnBoard(cursor)) {
                            boardY = 0;
                        }
                    }
                    if (mode == 3 && searchThread.moveNumber % 2 == 1) {
                        threadY = cursor;
                    } else {
                        cursorY = cursor;
                    }
                    break;
                }
                case KEY_NUM6:
                case RIGHT:
                case -4:
                case -62: { // Right
                    int cursor;
                    if (mode == 3 && searchThread.moveNumber % 2 == 1) {
                        cursor = threadX;
                    } else {
                        cursor = cursorX;
                    }
                    // Same scheme as Down, horizontally: scroll left one cell before moving right.
                    if (offsetX < 0) {
                        boolean isRight = boardX > canvasWidth - (boardSize * cellSize + 2 * padding);
                        boolean isLeft = cursor > cellCountX / 2;
                        if (isLeft & isRight) {
                            boardX = boardX - cellSize;
                        }
                    }
                    cursor = cursor + 1;
                    if (cursor > boardSize) {
                        cursor = 0;
                        if (!isColumnOnBoard(cursor)) {
                            boardX = 0;
                        }
                    }
                    if (mode == 3 && searchThread.moveNumber % 2 == 1) {
                        threadX = cursor;
                    } else {
                        cursorX = cursor;
                    }
                    break;
                }
                case KEY_NUM4:
                case LEFT:
                case -3:
                case -61: { // Left
                    int cursor;
                    if (mode == 3 && searchThread.moveNumber % 2 == 1) {
                        cursor = threadX;
                    } else {
                        cursor = cursorX;
                    }
                    // Same scheme as Up, horizontally, tested before the move.
                    if (offsetX < 0) {
                        boolean left = boardX < 1;
                        boolean isRight = cursor <= boardSize - cellCountX / 2;
                        if (left & isRight) {
                            boardX = boardX + cellSize;
                        }
                    }
                    cursor = cursor - 1;
                    if (cursor < 0) {
                        cursor = boardSize;
                        // Wrapping to the last column scrolls to show the board's right edge.
                        if (!isColumnOnBoard(cursor)) {
                            boardX = canvasWidth - (boardSize * cellSize + 2 * padding);
                        }
                    }
                    if (mode == 3 && searchThread.moveNumber % 2 == 1) {
                        threadX = cursor;
                    } else {
                        cursorX = cursor;
                    }
                    break;
                }
                case KEY_NUM5:
                case FIRE:
                case -5:
                case -11: {
                    // Black places at cursorX/Y on an even moveNumber and white at threadX/Y on an
                    // odd one; an occupied point places nothing. thinking = 1 then shows whose
                    // turn it is.
                    if (mode == 3) {
                        if (searchThread.moveNumber % 2 == 0) {
                            if (searchThread.board[cursorX][cursorY] == 0) {
                                gameResult = searchThread.placeStone(searchThread.getMoveNumber() + 1, cursorX, cursorY);
                            }
                        } else if (searchThread.board[threadX][threadY] == 0) {
                            gameResult = searchThread.placeStone(searchThread.getMoveNumber() + 1, threadX, threadY);
                        }
                        if (gameResult > 0) {
                            startHintTimer();
                        } else {
                            thinking = 1;
                        }
                    } else if (thinking == 0) {
                        if (searchThread.board[cursorX][cursorY] == 0) {
                            gameResult = searchThread.placeStone(searchThread.getMoveNumber() + 1, cursorX, cursorY);
                            if (gameResult == 0) {
                                thinking = 1;
                                searchThread.thinking = true;
                            } else if (gameResult > 0) {
                                startHintTimer();
                            }
                        }
                    }
                    break;
                }
            }
            repaint();
        } else {
            gameResult = 5;
        }
    }

    /**
     * Green square around threadX/Y, red around the player cursor, each centred on its point by
     * subtracting half a cell.
     */
    void drawCursor(Graphics graphics) {
        graphics.setColor(65280);
        graphics.drawRect(boardX + padding + threadX * cellSize - cellSize / 2, boardY + padding + threadY * cellSize - cellSize / 2, cellSize, cellSize);
        graphics.setColor(16711680);
        graphics.drawRect(boardX + padding + cursorX * cellSize - cellSize / 2, boardY + padding + cursorY * cellSize - cellSize / 2, cellSize, cellSize);
    }

    /* type 1: black, otherwise white */
    void drawStone(Graphics graphics, int x, int y, int type) {
        // Stones fill cellSize - 1 pixels starting one pixel past the cell's corner; e.g. cellSize
        // 7, padding 3, boardX 0, x 2: left edge 0 + 3 + 14 + 1 - 3 = 15, covering 15..20 around
        // the line at 17. White is always a circle with a black outline.
        if (type == 1) {
            graphics.setColor(0);
            if (colorScreen) {
                graphics.fillArc(boardX + padding + x * cellSize + 1 - cellSize / 2, boardY + padding + y * cellSize + 1 - cellSize / 2, cellSize - 1, cellSize - 1, 0, 360);
            } else {
                graphics.fillRect(boardX + padding + x * cellSize + 1 - cellSize / 2, boardY + padding + y * cellSize + 1 - cellSize / 2, cellSize - 1, cellSize - 1);
            }
        } else {
            graphics.setColor(16777215);
            graphics.fillArc(boardX + padding + x * cellSize + 1 - cellSize / 2, boardY + padding + y * cellSize + 1 - cellSize / 2, cellSize - 1, cellSize - 1, 0, 360);
            graphics.setColor(0);
            graphics.drawArc(boardX + padding + x * cellSize + 1 - cellSize / 2, boardY + padding + y * cellSize + 1 - cellSize / 2, cellSize - 1, cellSize - 1, 0, 360);
        }
    }

    /**
     * Each finished game gets a new Timer running ColorCycleTask at once and then every 400 ms;
     * commandAction cancels it on a new game.
     */
    void startHintTimer() {
        hintTimer = new Timer();
        hintTimer.scheduleAtFixedRate(new ColorCycleTask(), 0L, 400L);
    }

    /**
     * A red copy one pixel right and down is drawn first, then the text in hintColor on top,
     * giving a shadow under the cycling colour.
     */
    void drawLabel(Graphics graphics, String text) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        graphics.setColor(16711680);
        graphics.drawString(text, 13, 4, 20);
        graphics.setColor(hintColor);
        graphics.drawString(text, 12, 3, 20);
    }

    protected void paint(Graphics g) {
        System.gc();
        // The title screen fills the canvas yellow and centres the title image as a 101x80 block;
        // otherwise the board, stones, cursors and messages are drawn.
        if (showTitle) {
            g.setColor(16776960);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.drawImage(titleImage, (canvasWidth - 101) / 2, (canvasHeight - 80) / 2, 20);
        } else {
            drawBoard(g);
            for (int x = 0; x <= boardSize; x++) {
                for (int y = 0; y <= boardSize; y++) {
                    // Occupied points hold non-zero values whose parity picks the colour: odd
                    // black, even white, since moves are placed as getMoveNumber() + 1.
                    if (searchThread.board[x][y] != 0) {
                        if (searchThread.board[x][y] % 2 == 0) {
                            drawStone(g, x, y, 2);
                        } else {
                            drawStone(g, x, y, 1);
                        }
                    }
                }
                drawCursor(g);
                // While a move is pending the notice reads black's turn or white's turn in mode 3,
                // or thinking otherwise.
                if (thinking == 1) {
                    if (mode == 3) {
                        if (searchThread.moveNumber % 2 == 0) {
                            showMessage("轮到黑棋");
                        } else {
                            showMessage("轮到白棋");
                        }
                    } else {
                        showMessage("思考中!");
                    }
                    g.drawImage(resultImage, 10, 50, 20);
                }
            }
            // Result labels: black wins, white wins, draw; any other value draws none.
            if (gameResult == 1) {
                showMessage("  黑胜！");
                g.drawImage(resultImage, 10, 50, 20);
            } else if (gameResult == 2) {
                showMessage("  白胜！");
                g.drawImage(resultImage, 10, 50, 20);
            } else if (gameResult == 3) {
                showMessage("  和局！");
                g.drawImage(resultImage, 10, 50, 20);
            }
        }
    }

    /**
     * Renders into the 80x20 off-screen resultImage: notice background, a one-pixel black frame,
     * then the label; the caller draws the image at (10, 50).
     */
    void showMessage(String text) {
        resultGraphics.drawImage(noticeImage, 0, 0, 20);
        resultGraphics.setColor(0);
        resultGraphics.drawRect(0, 0, 78, 19);
        drawLabel(resultGraphics, text);
    }
}
