/*
 * Plays whole stages in real time through the running MIDlet. Each test saves a last game one
 * stage before the stage it wants. resumeAndClearStage then opens the menu, picks Resume Game and
 * presses every lane key until the board state ends on the Success result. Next soft keys then
 * lead through the result pages. The first test checks the saved records and the start of the
 * following stage. The second checks that clearing stage 10 shows the ending text and the dance,
 * and that FIRE then returns to idle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that play a whole stage in real time (about 35 s each): the stage result and the
 * ending. Each resumes a game that was saved just before the stage it plays.
 */
public class PlayThroughTest {

    static GameScreen game;
    static SaveData scores;

    @BeforeClass
    public static void startMidlet() {
        Emulator.start();
        game = Emulator.game;
        scores = Emulator.midlet.saveData;
    }

    @Before
    public void titleScreen() {
        Emulator.toTitle();
    }

    /** Resumes the saved game and plays its next stage, hitting every arrow, up to the result. */
    static void resumeAndClearStage(int stage) {
        Emulator.key(Canvas.KEY_NUM7);
        // One DOWN reaches Resume Game, which the menu offers because the saved last game is from
        // 1 to 9.
        Emulator.action(Canvas.DOWN);
        Emulator.action(Canvas.FIRE);
        assertEquals(stage, game.getStage());
        // The loop stops as soon as the board state ends; the 60 s limit turns a stage that never
        // ends into a failed check instead of a hang.
        long end = System.currentTimeMillis() + 60000;
        Emulator.mashLanes(() -> game.state == GameScreen.STATE_BOARD && System.currentTimeMillis() < end);
        assertEquals(Arrays.asList("Success", "RESULT"), Emulator.shown());
        assertEquals(Arrays.asList("Exit", "Next"), Emulator.softKeys());
    }

    @Test
    public void stageResultSavesRecordsAndNextGoesOnToTheNextStage() {
        // High score, reached level and stage 9's best are zeroed, so clearing stage 9 must set
        // all three.
        scores.saveHighScore(0);
        scores.saveLevel(0);
        scores.updateProgress(9, 0);
        scores.saveLastGame(8, 500);
        resumeAndClearStage(9);
        int stageScore = game.getBoard().getScore();
        // The carried 500 plus the stage score: a stage score of 300 would give 800 as the new
        // high score and the saved total.
        int total = 500 + stageScore;
        assertEquals(total, scores.readHighScore());
        assertEquals(9, scores.readLevel());
        assertEquals(stageScore, scores.readProgress(9));

        Emulator.command("Next");
        assertEquals(Arrays.asList("Stage 9", "Total Score", Integer.toString(total), "RESULT"), Emulator.shown());
        // The first Next saves stage 9 as the last game with the total, so a later Resume would
        // begin at stage 10.
        assertEquals(9, scores.readLastGame());
        assertEquals(total, scores.readLastGameScore());

        Emulator.command("Next");
        assertEquals(GameScreen.STATE_BOARD, game.state);
        assertEquals(10, game.getStage());
        assertEquals(total, game.getScore());
    }

    @Test
    public void clearingStageTenShowsTheEndingTextThenTheDance() {
        scores.saveLastGame(9, 1000);
        resumeAndClearStage(10);
        Emulator.command("Next");
        assertEquals("Stage 10", Emulator.shown().get(0));

        Emulator.command("Next");
        List<String> ending = Emulator.shown();
        assertEquals(Arrays.asList("Congratulations!", "You have cleared", "all of 10 stages.", "RESULT"), ending);
        // DOWN scrolls the ending text by one line, so its second line is now drawn first.
        Emulator.action(Canvas.DOWN);
        assertEquals("You have cleared", Emulator.shown().get(0));

        Emulator.command("Next");
        assertEquals(GameScreen.STATE_END, game.state);
        assertEquals(Arrays.asList("Exit", "Menu"), Emulator.softKeys());
        // Painting the dance once lets any drawing failure, such as an image that was not loaded,
        // show up before FIRE is pressed.
        Emulator.shown();
        Emulator.action(Canvas.FIRE);
        assertEquals(GameScreen.STATE_IDLE, game.state);
    }
}
