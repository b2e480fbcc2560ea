/**
 * Thread that yields, then calls GameScreen.updateFrame, for as long as running is true.
 */
class GameLoop extends Thread {

    GameScreen gameScreen;
    boolean running = true;

    public GameLoop(GameScreen gs) {
        gameScreen = gs;
    }

    public void run() {
        while (running) {
            Thread.yield();
            gameScreen.updateFrame();
        }
    }
}
