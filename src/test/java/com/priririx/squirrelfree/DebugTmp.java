package com.priririx.squirrelfree;

import static com.priririx.squirrelfree.Player.*;
import android.content.Intent;
import com.priririx.squirrelfree.table.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugTmp {
    String state(Launcher l) {
        Object table = Peek(l.activity, "table"); Board b = Board(l);
        return "busy " + b.isBusy() + " hold " + b.holdscore + " alive " + b.isAlive() + " dead " + b.isDead() + " score " + b.ScoreEarned()
          + " lvl " + b.LevelEarned() + " resetting " + Peek(b, "resetting") + " leveling " + Peek(b,"leveling") + " lw " + Peek(b,"leveling_wait") + " rw " + Peek(b,"resetting_wait") + " init " + Peek(b,"initialdrop")
          + " dying " + Peek(b,"dying") + " dw " + Peek(b,"dying_wait")
          + " cnt a" + Tile.countAlive() + " d" + Tile.countDead() + " f" + Tile.countFalling() + " w" + Tile.countWaiting() + " s" + Tile.countSwapping() + " dy" + Tile.countDying() + " h" + Tile.countHinting()
          + " time " + Peek(Peek(table, "clock"), "time_left") + " clockpause " + Peek(Peek(table, "clock"), "pause_time") + " swapstart " + Peek(Peek(table, "clock"), "swapstart")
          + " go " + ((GameOver) Peek(table, "gameover")).open + " popper " + ((SquirrelPopper) Peek(table,"squirrelpopper")).release + " runner " + ((SquirrelRunner) Peek(table,"squirrelrunner")).isRunning()
          + " text " + ((com.priririx.squirrelfree.helpers.TextParticle) Peek(b, "textparticle")).active;
    }
    @Test public void run() throws Exception {
        Launcher l = new Launcher();
        l.Start(new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("mode", "beginner"));
        for (int i = 0; i < 8; i++) { l.Wait(1000); System.out.println(state(l)); }
        int[] m = Move(Board(l), false);
        System.out.println("move " + m[0] + " " + m[1]);
        Swipe(l, m);
        for (int i = 0; i < 5; i++) { l.Wait(500); System.out.println(state(l)); }
        l.speed = 20;
        for (int i = 0; i < 30; i++) { l.Wait(5000); System.out.println(state(l)); }
        l.Finish();
    }
}
