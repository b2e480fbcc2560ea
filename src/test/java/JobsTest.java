/*
 * Plays the game's menu jobs on the one MIDlet that Emulator.start runs. The MIDlet's game screen
 * and save data are held in static fields, filled once before the tests. Before each test the
 * screen goes back to the idle title and the saved last game is cleared. A test then opens the
 * menu with a key, moves with game actions or soft-key labels, and checks the game state, SaveData
 * reads and the texts that Emulator.shown captures while painting. The saved level and last game
 * change the menu entries and the stage list, so each test saves what it needs before it opens
 * them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of ../shared/JOBS.md that take no whole stage, played on the running MIDlet from the
 * title screen with key codes and soft keys.
 */
public class JobsTest {

    /**
     * These point at the objects Emulator.start created, which every test class in the JVM shares,
     * so records saved by one class are seen by the others.
     */
    static DivaDeeDancing midlet;
    static GameScreen game;
    static SaveData scores;

    @BeforeClass
    public static void startMidlet() {
        Emulator.start();
        midlet = Emulator.midlet;
        game = Emulator.game;
        scores = midlet.saveData;
    }

    /** Each job starts on the title screen with no saved game. */
    @Before
    public void titleScreen() {
        // toTitle runs on the event thread and settles, so the title screen is idle before the
        // first key of the test is delivered.
        Emulator.toTitle();
        // A last game of 0 keeps Resume Game off the main menu, as RulesTest checks, so one DOWN
        // from Start Game lands on Select Stage and the other entries keep the positions the tests
        // count on.
        scores.saveLastGame(0, 0);
    }

    /**
     * Each press maps the game action to a key code and waits for the event queue to drain, so
     * repeated presses are handled one after another and in order.
     */
    static void press(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            Emulator.action(gameAction);
        }
    }

    /** Title, menu, Select Stage, with every stage reached: the list stands at stage 1. */
    static void openStageListWithAllStagesReached() {
        // Level 10 reaches every stage; the list opens at stage 1, one UP wraps to Crazy Dance
        // Mode and two UPs reach stage 10.
        scores.saveLevel(10);
        Emulator.key(Canvas.KEY_NUM7);
        // Start Game to Select Stage, which holds only because the setup cleared the last game.
        press(Canvas.DOWN, 1);
        Emulator.action(Canvas.FIRE);
    }

    @Test
    public void anyKeyOpensMainMenuWhereUpDownMoveAndSelectPicks() {
        Emulator.key(Canvas.KEY_NUM7);
        assertTrue(Emulator.shown().contains("MENU"));
        assertEquals("Start Game", Emulator.highlighted());
        assertEquals(Arrays.asList("Exit", "Select"), Emulator.softKeys());
        // Two DOWNs go Start Game, Select Stage, How To Play; the UP after them comes back to
        // Select Stage.
        press(Canvas.DOWN, 2);
        assertEquals("How To Play", Emulator.highlighted());
        press(Canvas.UP, 1);
        assertEquals("Select Stage", Emulator.highlighted());
        // The Select soft key picks the highlighted entry, just as FIRE does in the other tests.
        Emulator.command("Select");
        assertTrue(Emulator.shown().contains("STAGES"));
    }

    @Test
    public void startGamePlaysStageOneFromItsChartFile() {
        // A saved game of stage 4 with 100 points must be dropped by Start Game: the last game
        // reads back 0 and the score starts at 0, not 100.
        scores.saveLastGame(4, 100);
        Emulator.key(Canvas.KEY_NUM7);
        Emulator.action(Canvas.FIRE);
        assertEquals(GameScreen.STATE_BOARD, game.state);
        assertEquals(1, game.getStage());
        assertEquals(0, game.getScore());
        assertEquals(0, scores.readLastGame());
        assertEquals(1, game.getBoard().getRating());
        // Stage 1 comes from its chart file, whose 30 cells RulesTest also reads.
        assertEquals(30, game.getBoard().chart.getCellCount());
        assertTrue(Emulator.shown().contains("Stage 1 Ready"));
        assertEquals(Arrays.asList("Exit", "Menu"), Emulator.softKeys());
    }

    @Test
    public void laneKeysScoreArrowsAndMissesAreCounted() throws Exception {
        openStageListWithAllStagesReached();
        press(Canvas.UP, 2);
        Emulator.action(Canvas.FIRE);
        assertEquals(10, game.getStage());
        StageBoard board = game.getBoard();
        long end = System.currentTimeMillis() + 7000;
        // Mashing every lane for 7 s hits each arrow as it comes, and wrong lane keys cost
        // nothing, so no miss is counted; six straight hits of at least 10 points each give the
        // level-up and the 60 points.
        Emulator.mashLanes(() -> System.currentTimeMillis() < end);
        assertEquals(0, board.getMisses());
        assertTrue(board.getLevelUps() >= 1);
        assertTrue(board.getScore() >= 60);
        // The board keeps running in real time after the keys stop, so within 1.5 s arrows pass
        // unhit and are counted as misses.
        Thread.sleep(1500);
        assertTrue(board.getMisses() > 0);
    }

    @Test
    public void resumeGameGoesOnAtTheNextStageWithTheSavedTotal() {
        // Stage 3 was saved with a total of 120; Resume goes on at stage 4, keeps the 120, and
        // stage 4 loads at rating 2.
        scores.saveLastGame(3, 120);
        Emulator.key(Canvas.KEY_NUM7);
        press(Canvas.DOWN, 1);
        // A last game from 1 to 9 puts Resume Game second, under Start Game.
        assertEquals("Resume Game", Emulator.highlighted());
        Emulator.action(Canvas.FIRE);
        assertEquals(GameScreen.STATE_BOARD, game.state);
        assertEquals(4, game.getStage());
        assertEquals(120, game.getScore());
        assertEquals(2, game.getBoard().getRating());
    }

    @Test
    public void selectStageOffersReachedStagesOnly() {
        // With no stage reached the list holds a single Not available entry, and its soft keys are
        // Exit and Back rather than Select.
        scores.saveLevel(0);
        Emulator.key(Canvas.KEY_NUM7);
        press(Canvas.DOWN, 1);
        Emulator.action(Canvas.FIRE);
        assertEquals("Not available", Emulator.highlighted());
        assertEquals(Arrays.asList("Exit", "Back"), Emulator.softKeys());
        Emulator.command("Back");
        assertEquals("Start Game", Emulator.highlighted());

        // The level is saved before the list is opened again, which then holds stages 1 to 3 with
        // 1 highlighted.
        scores.saveLevel(3);
        press(Canvas.DOWN, 1);
        Emulator.action(Canvas.FIRE);
        assertEquals("1", Emulator.highlighted());
        press(Canvas.DOWN, 1);
        assertEquals("2", Emulator.highlighted());
        Emulator.command("Select");
        assertEquals(GameScreen.STATE_BOARD, game.state);
        assertEquals(2, game.getStage());
        assertEquals(GameScreen.PHASE_END, game.getPhase());
    }

    @Test
    public void howToPlayScrollsItsHelpLines() {
        Emulator.key(Canvas.KEY_NUM7);
        press(Canvas.DOWN, 2);
        Emulator.action(Canvas.FIRE);
        assertEquals(Arrays.asList("Arrow Keys", "1 = LEFT", "2 = UP", "HOW TO PLAY"), Emulator.shown());
        // Each DOWN moves the help text by one line; after ten, the last two lines are at the top.
        press(Canvas.DOWN, 10);
        assertEquals(Arrays.asList("Miss 12 arrows", "and you lose!", "HOW TO PLAY"), Emulator.shown());
        // FIRE leaves the help and returns to the main menu with Start Game highlighted.
        Emulator.action(Canvas.FIRE);
        assertEquals("Start Game", Emulator.highlighted());
    }

    @Test
    public void optionShowsSoundNotAvailable() {
        Emulator.key(Canvas.KEY_NUM7);
        press(Canvas.DOWN, 3);
        Emulator.action(Canvas.FIRE);
        assertEquals(Arrays.asList("Sound", "Not Available", "OPTION"), Emulator.shown());
        Emulator.action(Canvas.FIRE);
        assertEquals("Start Game", Emulator.highlighted());
    }

    @Test
    public void highscoreListsTotalAndEachReachedStage() {
        // The highscore list holds the total and then a name and score for each reached stage;
        // level 2 lists stages 1 and 2 only.
        scores.saveHighScore(500);
        scores.saveLevel(2);
        scores.updateProgress(1, 200);
        scores.updateProgress(2, 300);
        Emulator.key(Canvas.KEY_NUM7);
        press(Canvas.DOWN, 4);
        Emulator.action(Canvas.FIRE);
        assertEquals(Arrays.asList("Total Highscore", "500", "Stage 1", "HIGHSCORE"), Emulator.shown());
        // Three DOWNs move the view three lines, from Total Highscore to the 200 of stage 1; one
        // more leaves only the last three lines.
        press(Canvas.DOWN, 3);
        assertEquals(Arrays.asList("200", "Stage 2", "300", "HIGHSCORE"), Emulator.shown());
        press(Canvas.DOWN, 1);
        assertEquals(Arrays.asList("Stage 2", "300", "HIGHSCORE"), Emulator.shown());
    }

    @Test
    public void menuKeyDuringStagePausesWithBackRestartAndQuit() throws Exception {
        openStageListWithAllStagesReached();
        press(Canvas.UP, 2);
        Emulator.action(Canvas.FIRE);
        // The Menu soft key pauses stage 10 with Back to Game, then Restart one DOWN below, then
        // Quit two DOWNs below.
        Emulator.command("Menu");
        assertEquals("Back to Game", Emulator.highlighted());
        Emulator.action(Canvas.FIRE);
        assertEquals(GameScreen.STATE_BOARD, game.state);

        // After 3 s of play the Ready text is gone, so seeing it again after Restart shows that
        // the stage began over.
        Thread.sleep(3000);
        assertFalse(Emulator.shown().contains("Stage 10 Ready"));
        Emulator.command("Menu");
        press(Canvas.DOWN, 1);
        Emulator.action(Canvas.FIRE);
        assertTrue(Emulator.shown().contains("Stage 10 Ready"));

        Emulator.command("Menu");
        press(Canvas.DOWN, 2);
        assertEquals("Quit", Emulator.highlighted());
        Emulator.action(Canvas.FIRE);
        List<String> menu = Emulator.shown();
        // Quit leaves a main menu whose highlighted entry, second to last drawn, is Start Game.
        assertEquals("Start Game", menu.get(menu.size() - 2));
        assertEquals(Arrays.asList("Exit", "Select"), Emulator.softKeys());
    }

    @Test
    public void crazyDanceIsARandomChartAtTheFastestSpeed() {
        openStageListWithAllStagesReached();
        // One UP from stage 1 wraps to Crazy Dance Mode, which plays as stage 11 with rating 4 and
        // the 240-cell random chart that RulesTest also sees for a stage without a chart file.
        press(Canvas.UP, 1);
        assertEquals("Crazy Dance Mode", Emulator.highlighted());
        Emulator.action(Canvas.FIRE);
        assertEquals(11, game.getStage());
        assertEquals(4, game.getBoard().getRating());
        assertEquals(240, game.getBoard().chart.getCellCount());
        assertTrue(Emulator.shown().contains("Crazy Mode!"));
    }
}
