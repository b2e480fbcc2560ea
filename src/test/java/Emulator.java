import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless host, once per JVM, and drives
 * it as the emulator does, with key codes and soft-key commands.
 */
class Emulator {

    /** Lane keys in lane order: 1 LEFT, 5 DOWN, 2 UP, 3 RIGHT. */
    static final int[] LANE_KEYS = {Canvas.KEY_NUM1, Canvas.KEY_NUM5, Canvas.KEY_NUM2, Canvas.KEY_NUM3};

    static DivaDeeDancing midlet;
    static GameScreen game;

    static synchronized void start() {
        if (midlet != null) {
            return;
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "DivaDeeDancing"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof DivaDeeDancing
                && ((DivaDeeDancing) MIDletBridge.getCurrentMIDlet()).getGameScreen().state == GameScreen.STATE_IDLE, 10000);
        midlet = (DivaDeeDancing) MIDletBridge.getCurrentMIDlet();
        game = midlet.getGameScreen();
        waitFor(() -> softKeys().contains("Menu"), 5000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until every event put on the emulator's queue so far has run. */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and releases a key, as the emulator delivers it to the current screen. */
    static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
    }

    /** Back on the title screen with its Menu key, as the ending dance leaves it. */
    static void toTitle() {
        display().getDisplay().callSerially(() -> {
            midlet.clearCommands();
            midlet.addMenuCommand();
            game.setState(GameScreen.STATE_IDLE);
        });
        settle();
    }

    /** Presses every lane key, over and over, while the condition holds. */
    static void mashLanes(BooleanSupplier condition) {
        while (condition.getAsBoolean()) {
            for (int key : LANE_KEYS) {
                key(key);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses the key the emulator maps to a game action such as Canvas.FIRE. */
    static void action(int gameAction) {
        key(game.getKeyCode(gameAction));
    }

    /** The soft-key labels on the current screen. */
    static List<String> softKeys() {
        List<String> labels = new ArrayList<>();
        Vector<?> commands = display().getCurrentUI().getCommandsUI();
        for (Object ui : commands) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        return labels;
    }

    /** Chooses the soft key with this label, as the emulator does when it is pressed. */
    static void command(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) ui).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, display().getCurrent());
                settle();
                return;
            }
        }
        throw new AssertionError("no soft key " + label + " in " + softKeys());
    }

    /** Paints the current screen on the emulator's event thread; returns the texts drawn. */
    static List<String> shown() {
        return shown(display().getCurrent());
    }

    static List<String> shown(Displayable screen) {
        List<String> texts = new ArrayList<>();
        RuntimeException[] failure = new RuntimeException[1];
        display().getDisplay().callSerially(() -> {
            try {
                paint(screen, recorder(texts));
            } catch (RuntimeException e) {
                failure[0] = e;
            }
        });
        settle();
        if (failure[0] != null) {
            throw failure[0];
        }
        return texts;
    }

    /** The item a menu highlights: paintMenu draws it after its neighbours, before the heading. */
    static String highlighted() {
        List<String> texts = shown();
        return texts.get(texts.size() - 2);
    }

    /** A Graphics that keeps the texts drawn and, like the emulator's, refuses a null image. */
    static Graphics recorder(List<String> texts) {
        return new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
            }
            public void drawImage(Image image, int x, int y, int anchor) {
                if (image == null) {
                    throw new NullPointerException("image not loaded");
                }
            }
            public void setClip(int x, int y, int width, int height) {
            }
            public void setColor(int rgb) {
            }
            public void setFont(Font font) {
            }
            public void fillRect(int x, int y, int width, int height) {
            }
        };
    }

    static void paint(Displayable screen, Graphics g) {
        if (screen instanceof GameScreen) {
            ((GameScreen) screen).paint(g);
        } else {
            ((GameCanvas) screen).paint(g);
        }
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
