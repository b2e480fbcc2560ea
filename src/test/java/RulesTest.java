/*
 * Checks the game rules without real time. Each test builds its own GameScreen, StageBoard and
 * MenuScreen from the running MIDlet's save data and images, and never makes them current. tick
 * steps the board as the frame loop does, update and then render. hitRow presses lanes until one
 * scores, and play runs a stage to its end, letting arrows pass until a given number of misses.
 * The save data is the one other test classes use, so tests save the records they read before
 * playing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on. Stages run here on a game screen of their own that is never made
 * current, ticked by the test in the order GameScreen.updateFrame runs them, so they take no real
 * time.
 */
public class RulesTest {

    GameScreen screen;
    StageBoard board;
    SaveData scores;
    /**
     * render draws into this recorder, which throws if the board draws an image that was not
     * loaded; the texts it keeps are never read.
     */
    Graphics g = Emulator.recorder(new ArrayList<String>());

    @BeforeClass
    public static void startMidlet() {
        Emulator.start();
    }

    @Before
    public void offlineScreen() {
        DivaDeeDancing midlet = Emulator.midlet;
        scores = midlet.saveData;
        screen = new GameScreen(midlet, scores, midlet.gameImages);
        // The board and result screen are set straight into the screen's fields, so startStage and
        // the end of a stage use these objects.
        screen.board = board = new StageBoard(screen, midlet.gameImages);
        screen.resultScreen = new MenuScreen(screen, midlet.gameImages);
    }

    /** One tick: update, then the render of the repaint that follows it. False once the stage ended. */
    boolean tick() {
        board.update();
        // update can end the stage and change the state; render is then skipped and the loops in
        // play and the hit test stop.
        if (screen.state != GameScreen.STATE_BOARD) {
            return false;
        }
        board.render(g);
        return true;
    }

    /** Tries the lanes in order until one scores; returns the points, 0 when no note is judged. */
    int hitRow() {
        int before = board.getScore();
        for (int key : Emulator.LANE_KEYS) {
            // Keys go straight to the board without the event queue; the lanes that are wrong,
            // tried before the right one, show that wrong keys cost nothing.
            board.handleKey(key);
            if (board.getScore() != before) {
                return board.getScore() - before;
            }
        }
        return 0;
    }

    /** Plays a selected stage to its end, letting the first notes pass until misses are missed. */
    void play(int stage, int misses) {
        screen.startStage((byte) stage);
        while (tick()) {
            // With misses at 12, the first 12 arrows pass unhit, then a row is hit on every tick,
            // giving a stage with exactly 12 misses.
            if (board.getMisses() >= misses) {
                hitRow();
            }
        }
    }

    @Test
    public void chartFileIsReadAndBadOrMissingFilesFail() {
        ChartLoader chart = new ChartLoader();
        // Chart 1 has 4 lanes, 1 column and 30 cells; each grid row is one cell with a byte per
        // lane, 1 where an arrow is: row 0 is LEFT, row 3 is RIGHT, row 4 is empty.
        assertTrue(chart.loadLevel(1));
        assertEquals(4, chart.getLanes());
        assertEquals(1, chart.getColumns());
        assertEquals(30, chart.getCellCount());
        byte[][] grid = chart.getGrid();
        assertArrayEquals(new byte[] {1, 0, 0, 0}, grid[0]);
        assertArrayEquals(new byte[] {0, 0, 0, 1}, grid[3]);
        assertArrayEquals(new byte[] {0, 0, 0, 0}, grid[4]);

        // There is no chart file for level 0, and a cut-short file fails as well.
        assertFalse(chart.loadLevel(0));
        assertFalse(chart.loadFile("data/cut.dat"));
    }

    @Test
    public void stageWithoutChartFileFallsBackToRandomChart() {
        // With no chart file the board makes a random chart: rating 4 and 240 cells.
        board.loadLevel((byte) 0);
        assertEquals(4, board.getRating());
        assertEquals(240, board.chart.getCellCount());
    }

    @Test
    public void hitScoresTenPlusLevelPlusWaitingPetsBonus() {
        screen.startStage((byte) 1);
        List<Integer> points = new ArrayList<>();
        while (tick()) {
            int scored = hitRow();
            if (scored > 0) {
                points.add(scored);
                int score = board.getScore();
                // Every lane is pressed again after the scoring key; the unchanged score shows
                // that a row is judged only once.
                for (int key : Emulator.LANE_KEYS) {
                    board.handleKey(key);
                }
                assertEquals("only the first correct key of a row counts", score, board.getScore());
            }
        }
        // Six straight hits raise the level and bring a pet; pets waiting give 2, 5 or 10.
        Integer[] expected = {10, 10, 10, 10, 10, 10, 11, 11, 11, 11, 11, 11, 14, 14, 14, 14, 17, 17, 18, 18, 18, 23, 23, 23};
        assertArrayEquals(expected, points.toArray());
        assertEquals("wrong keys cost nothing", 0, board.getMisses());
        assertEquals(4, board.getLevelUps());
    }

    @Test
    public void aMissResetsLevelAndSendsPetsAway() {
        // Stage 10 is hit for 24 rows to raise the level and bring pets, then one arrow is let
        // pass; the next hit scores the bare 10, so the miss dropped both bonuses.
        screen.startStage((byte) 10);
        int hits = 0;
        while (hits < 24 && tick()) {
            if (hitRow() > 0) {
                hits++;
            }
        }
        while (board.getMisses() == 0) {
            tick();
        }
        int scored;
        while ((scored = hitRow()) == 0) {
            tick();
        }
        assertEquals(1, board.getMisses());
        assertEquals(10, scored);
    }

    @Test
    public void finishStageRanksByMissesAndStage() {
        // Stage 1 with 12 misses ranks D with Success, 13 misses ranks E with Try again! and a
        // result screen that offers Menu but not Next, while stage 10 with no misses ranks only C.
        play(1, 12);
        assertEquals(GameScreen.RANK_D, screen.getRank());
        assertTrue(Emulator.shown(screen).contains("Success"));

        play(1, 13);
        assertEquals(GameScreen.RANK_E, screen.getRank());
        assertTrue(Emulator.shown(screen).contains("Try again!"));
        screen.getResultScreen().advance();
        assertTrue(Emulator.softKeys().contains("Menu"));
        assertFalse(Emulator.softKeys().contains("Next"));

        play(10, 0);
        assertEquals(GameScreen.RANK_C, screen.getRank());
    }

    @Test
    public void finishStageSavesHighScoreReachedStageAndBestStageScore() {
        scores.saveHighScore(0);
        scores.saveLevel(0);
        scores.updateProgress(1, 0);
        scores.updateProgress(2, 0);
        // Stage 2 with no misses sets the high score, level 2 and stage 2's best to its score.
        play(2, 0);
        int best = board.getScore();
        assertEquals(best, scores.readHighScore());
        assertEquals(2, scores.readLevel());
        assertEquals(best, scores.readProgress(2));

        // A weaker stage 2 leaves its best alone; stage 1's best was 0, so it takes the new score;
        // the level stays 2 and is not lowered to 1.
        play(2, 13);
        play(1, 13);
        assertEquals(best, scores.readProgress(2));
        assertEquals(board.getScore(), scores.readProgress(1));
        assertEquals(2, scores.readLevel());
        assertEquals(best, scores.readHighScore());
    }

    @Test
    public void recordsSurviveClosingAndReopeningTheStore() throws Exception {
        // The shared store is closed and deleted, so the first SaveData opens an empty store; the
        // shared object is opened again at the end.
        scores.closeStore();
        RecordStore.deleteRecordStore("DivaDeeRecord");
        // A stage that scored nothing stores the reached stage and no high score.
        SaveData first = new SaveData();
        // Before open, reads give 0 and updateProgress returns false.
        assertEquals("no store open yet", 0, first.readProgress(3));
        assertFalse(first.updateProgress(3, 300));
        assertTrue(first.open());
        first.saveLevel(2);
        first.updateProgress(3, 300);
        first.closeStore();

        SaveData second = new SaveData();
        assertTrue(second.open());
        assertEquals(0, second.readHighScore());
        assertEquals(0, second.readLastGame());
        // A fresh store reads high score 0, last game 0 and option 1.
        assertEquals(1, second.readOption());
        second.saveHighScore(4321);
        second.saveLastGame(6, 1200);
        second.updateProgress(4, 400);
        second.closeStore();

        SaveData third = new SaveData();
        assertTrue(third.open());
        assertEquals(4321, third.readHighScore());
        assertEquals(2, third.readLevel());
        assertEquals(6, third.readLastGame());
        assertEquals(1200, third.readLastGameScore());
        assertEquals(300, third.readProgress(3));
        assertEquals(400, third.readProgress(4));
        // A stage never written reads 0.
        assertEquals(0, third.readProgress(5));
        scores.open();
    }

    @Test
    public void stageListWrapsAndOpensCrazyDanceAfterStageTen() {
        MenuScreen menu = screen.getResultScreen();
        scores.saveLevel(3);
        // With level 3 the list starts at 1; UP wraps to 3 and DOWN wraps back to 1.
        menu.setState(MenuScreen.STATE_STAGES);
        assertEquals("1", selectedStage(menu));
        menu.handleKey(screen.getKeyCode(Canvas.UP));
        assertEquals("3", selectedStage(menu));
        menu.handleKey(screen.getKeyCode(Canvas.DOWN));
        assertEquals("1", selectedStage(menu));

        scores.saveLevel(10);
        // A level saved while the list is open takes effect on the next key: with level 10, UP
        // from 1 now reaches Crazy Dance Mode.
        menu.handleKey(screen.getKeyCode(Canvas.UP));
        assertEquals("Crazy Dance Mode", selectedStage(menu));
        menu.handleKey(screen.getKeyCode(Canvas.DOWN));
        assertEquals("1", selectedStage(menu));
    }

    String selectedStage(MenuScreen menu) {
        List<String> texts = new ArrayList<>();
        menu.paint(Emulator.recorder(texts));
        // As in Emulator.highlighted, the selected entry is drawn second to last, before the
        // heading.
        return texts.get(texts.size() - 2);
    }

    @Test
    public void resumeEntryOnlyForSavedStageOneToNine() {
        MenuScreen menu = screen.getResultScreen();
        // Last games 0 and 10 give no Resume Game, and 1 and 9 do, which tests both ends of the
        // range.
        int[] lastGames = {0, 1, 9, 10};
        boolean[] offered = {false, true, true, false};
        for (int i = 0; i < lastGames.length; i++) {
            scores.saveLastGame(lastGames[i], 0);
            menu.setState(MenuScreen.STATE_MAIN);
            List<String> texts = new ArrayList<>();
            menu.paint(Emulator.recorder(texts));
            assertEquals("last game " + lastGames[i], offered[i], texts.contains("Resume Game"));
        }
    }
}
