/*
 * Runs the game as a MIDlet: the constructor builds save data, images, the canvas and the game
 * screen, and the first startApp shows the canvas, loads all images and starts a GameLoop thread
 * over the game screen. The class also listens for commands. It maps each soft-key command, by
 * object identity, to a method that swaps the command set on the game screen and switches the
 * screen, or its result screen, to a menu state. clearCommands and the add methods rebuild that
 * command set one command at a time.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class DivaDeeDancing extends MIDlet implements CommandListener {

    Display display;
    GameScreen gameScreen;
    GameImages gameImages;
    SaveData saveData;
    GameCanvas mainCanvas;
    /**
     * commandAction compares command objects by identity, so a command's label and type do not
     * decide what it does; the two Back commands are separate objects.
     */
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command menuCommand = new Command("Menu", Command.ITEM, 1);
    private Command selectCommand = new Command("Select", Command.OK, 1);
    private Command secondBackCommand = new Command("Back", Command.OK, 1);
    private Command secondMenuCommand = new Command("Menu", Command.OK, 1);
    private Command nextCommand = new Command("Next", Command.OK, 1);
    private Command quitCommand = new Command("Quit", Command.OK, 1);
    private Command exitCommand = new Command("Exit", Command.ITEM, 1);
    private boolean started = false;
    /**
     * Defaults for a 176 by 208 screen; the constructor replaces the screen size with the canvas
     * size and derives offsets that centre the 176 by 143 game area.
     */
    static int screenWidth = 176;
    static int screenHeight = 208;
    static int gameWidth = 176;
    static int gameHeight = 143;
    static int panelHeight = 143;
    static int offsetX = 0;
    static int offsetY = 0;

    public DivaDeeDancing() {
        display = Display.getDisplay(this);
        //Initialize the game
        saveData = new SaveData();
        gameImages = new GameImages();
        mainCanvas = new GameCanvas();
        screenWidth = mainCanvas.getWidth();
        screenHeight = mainCanvas.getHeight();
        // On a 240 by 320 canvas offsetX is (240 - 176) / 2 = 32 and offsetY is (320 - 143) / 2 =
        // 88, with integer division dropping the half pixel; a canvas smaller than the game area
        // gives negative offsets.
        offsetX = (screenWidth - gameWidth) / 2;
        offsetY = (screenHeight - gameHeight) / 2;
        gameScreen = new GameScreen(this, saveData, gameImages);
    }

    @Override
    public void startApp() {
        // startApp runs again when the MIDlet resumes after a pause; the game is set up only once.
        if (started) {
            return;
        }
        started = true;
        // The canvas is shown before loading, and loadAll returns only after every image load has
        // been tried, so startGame runs once loading has ended.
        display.setCurrent(mainCanvas);
        gameImages.loadAll();
        startGame();
    }

    // This method is called When the images are fully loaded.
    public void startGame() {
        //Initialize the screen with the loaded stuff
        gameScreen.initScreens();
        //Add command to the main canvas
        gameScreen.addCommand(menuCommand);
        gameScreen.addCommand(exitCommand);
        gameScreen.setCommandListener(this);
        // The started flag in startApp keeps this from running twice, which would launch a second
        // loop thread.
        GameLoop gl = new GameLoop(gameScreen);
        gl.start();
    }

    @Override
    public void pauseApp() {
    }

    @Override
    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        if (saveData != null) {
            saveData.closeStore();
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Menu and Quit both open the main menu; commands not listed here fall through with no
        // effect.
        if (c == menuCommand || c == quitCommand) {
            showMenu();
        } else if (c == selectCommand) {
            selectItem();
        } else if (c == secondBackCommand) {
            backToMainMenu();
        } else if (c == nextCommand) {
            nextScreen();
        } else if (c == secondMenuCommand) {
            showPauseMenu();
        } else if (c == exitCommand) {
            //clear all resource before exit
            destroyApp(false);
            // notifyDestroyed does not call destroyApp, so the cleanup is run by hand first.
            notifyDestroyed();
        }
    }

    /**
     * Same steps as showPauseMenu except for the result-screen state it sets.
     */
    public void showMenu() {
        clearCommands();
        addSelectCommand();
        gameScreen.getResultScreen().setState(MenuScreen.STATE_MAIN);
        gameScreen.setState(GameScreen.STATE_RESULT);
    }

    public void showPauseMenu() {
        clearCommands();
        addSelectCommand();
        gameScreen.getResultScreen().setState(MenuScreen.STATE_PAUSE);
        gameScreen.setState(GameScreen.STATE_RESULT);
    }

    public void selectItem() {
        gameScreen.getResultScreen().selectItem();
    }

    /**
     * Unlike showMenu, this leaves the game screen's state as it is and only asks the result
     * screen for its main menu.
     */
    public void backToMainMenu() {
        clearCommands();
        addSelectCommand();
        gameScreen.getResultScreen().showMainMenu();
    }

    public void nextScreen() {
        gameScreen.getResultScreen().advance();
    }

    public void clearCommands() {
        //Clear all the commands first
        gameScreen.removeCommand(secondBackCommand);
        gameScreen.removeCommand(secondMenuCommand);
        gameScreen.removeCommand(selectCommand);
        gameScreen.removeCommand(menuCommand);
        gameScreen.removeCommand(nextCommand);
        gameScreen.removeCommand(quitCommand);
    }

    public void addMenuCommand() {
        gameScreen.addCommand(menuCommand);
    }

    public void addBackCommand() {
        gameScreen.addCommand(secondBackCommand);
    }

    public void addSelectCommand() {
        gameScreen.addCommand(selectCommand);
    }

    public void addSecondMenuCommand() {
        gameScreen.addCommand(secondMenuCommand);
    }

    public void addNextCommand() {
        gameScreen.addCommand(nextCommand);
    }

    public void addQuitCommand() {
        gameScreen.addCommand(quitCommand);
    }

    public GameScreen getGameScreen() {
        return gameScreen;
    }
}
