/*
 * Timer task that, on each run, steps to the next of seven colours, wrapping around, and sets it
 * as the game canvas hint colour.
 */
package five;

import java.util.TimerTask;

public class ColorCycleTask extends TimerTask {

    int colorIndex = 0;
    int[] colors = {16711680, 9437184, 65280, 36864, 255, 144, 0};

    public ColorCycleTask() {
        colorIndex = 0;
    }

    public void run() {
        if (colorIndex++ >= 6) {
            colorIndex = 0;
        }
        Five.instance.menu.game.setHint(0, 0, colors[colorIndex]);
    }
}
