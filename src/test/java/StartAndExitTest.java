/*
 * Runs in name order because the second test ends the MIDlet and Emulator.start will not start it
 * again. The first test checks the idle title screen with its Menu and Exit soft keys, and that
 * pausing and resuming keeps the menu up with one game loop. The second exits and checks that the
 * MIDlet has gone and its record store is closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The first and the last job: the emulator starts the MIDlet by name, and Exit ends it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndExitTest {

    @Test
    public void a_startShowsTitleScreenWithMenuAndExit() throws Exception {
        Emulator.start();
        assertSame(Emulator.game, Emulator.display().getCurrent());
        assertEquals(GameScreen.STATE_IDLE, Emulator.game.state);
        assertEquals(Arrays.asList("Menu", "Exit"), Emulator.softKeys());
        // Painting both the main canvas and the current screen makes any paint exception fail the
        // test.
        Emulator.shown(Emulator.midlet.mainCanvas);
        Emulator.shown();

        // Minimising and restoring the emulator's window pauses and resumes the MIDlet.
        Emulator.key(Canvas.KEY_NUM7);
        MIDletAccess access = MIDletBridge.getMIDletAccess(Emulator.midlet);
        access.pauseApp();
        access.startApp();
        Emulator.settle();
        assertTrue("the menu stays up", Emulator.shown().contains("MENU"));
        // After pause and resume exactly one GameLoop thread exists, so resuming started no second
        // loop.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof GameLoop).count());
    }

    @Test
    public void b_exitClosesTheRecordStoreAndEndsTheMidlet() {
        Emulator.start();
        SaveData scores = Emulator.midlet.saveData;
        Emulator.command("Exit");
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet, 5000);
        assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
        // saveLevel returns false because Exit closed the store.
        assertFalse("the store is closed", scores.saveLevel(1));
    }
}
