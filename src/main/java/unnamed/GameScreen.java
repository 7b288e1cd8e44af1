/*
 * Runs a full-screen MIDP canvas on one worker thread. The thread first shows numbered logo
 * images, then drives a GameController at a capped frame rate. The loop ends when renderFrame
 * returns false or stopLoop is called; the thread then releases ResManager resources and exits the
 * midlet. hideNotify and pauseGame stop rendering, and showNotify resumes it. Key callbacks turn
 * game actions into held, pressed and released flags, which render folds into three small codes
 * for GameController.renderFrame.
 */
package unnamed;

import env.CEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas with its own thread: logos first, then the game loop. Key state is static, set by key
 * callbacks and read and cleared once per frame by render; both lock the canvas, so a key that
 * comes during a frame waits for the next one.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * The game loop repeats while this is true; stopLoop clears it, and so does a false result
     * from renderFrame.
     */
    private static boolean running = true;
    /**
     * Holds the last result of renderFrame and stays true until a GameController exists.
     */
    private static boolean frameOk = true;
    /**
     * While true, the game loop skips rendering and sleeps 500 ms per pass.
     */
    private static boolean paused = false;
    private static CEngine midlet = null;
    public static PlatformInfo platform = null;
    private static GameController game = null;
    public static int canvasWidth = 0;
    public static int canvasHeight = 0;
    /**
     * Chosen in init from canvasHeight: 44 for 160, 0 for 116, 12 for any other height.
     */
    public static int hudOffset = 0;
    public static int scrollY = 0;
    public static int scrollX = 0;
    /**
     * Key code reported as release code 9; a value of 0 disables it.
     */
    public static int softKey2Code = 0;
    public static long frameStart = 0L;
    /**
     * Start of the current one-second window used to refresh fpsText.
     */
    private static long fpsWindowStart = 0L;
    private static long frameTime = 0L;
    private static long frameDuration = 0L;
    private static long sleepTime = 0L;
    public static String fpsText = "?";
    /**
     * Copied into fpsText and reset to zero once at least 1000 ms have passed since
     * fpsWindowStart.
     */
    public static long frameCounter = 0;
    /**
     * Frame budget is 1000 / targetFps ms, so 18 gives 55 ms; zero or less falls back to a fixed
     * 10 ms sleep.
     */
    public static long targetFps = 18;
    /**
     * Held flags stay true from keyPressed until the matching keyReleased. Pressed and released
     * flags are one-shot and are cleared by render after each frame.
     */
    private static boolean upHeld = false;
    private static boolean downHeld = false;
    private static boolean leftHeld = false;
    private static boolean rightHeld = false;
    private static boolean fireHeld = false;
    private static boolean key0Held = false;
    private static boolean upPressed = false;
    private static boolean downPressed = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static boolean firePressed = false;
    private static boolean key0Pressed = false;
    private static boolean upReleased = false;
    private static boolean downReleased = false;
    private static boolean leftReleased = false;
    private static boolean rightReleased = false;
    private static boolean fireReleased = false;
    private static boolean key0Released = false;
    /**
     * The star, pound and second soft key flags are set on key release despite their names, and
     * are one-shot.
     */
    private static boolean starPressed = false;
    private static boolean hashPressed = false;
    private static boolean softKey2Pressed = false;
    /**
     * The logo sequence starts with logoIndex 0 and advances until logo<n>.png fails to load.
     */
    private static boolean showingLogo = true;
    private static int logoIndex = 0;

    /**
     * While the canvas is hidden, the game is paused, and in-game render mode 1 is switched to 7.
     */
    public final void hideNotify() {
        pauseGame();
    }

    public final void showNotify() {
        System.gc();
        // Drops key state so that a key whose release came while the canvas was hidden does not
        // stay held.
        clearKeys();
        paused = false;
    }

    private void clearKeys() {
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
        fireHeld = false;
        key0Held = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        firePressed = false;
        key0Pressed = false;
        upReleased = false;
        downReleased = false;
        leftReleased = false;
        rightReleased = false;
        fireReleased = false;
        key0Released = false;
        starPressed = false;
        hashPressed = false;
        softKey2Pressed = false;
    }

    /**
     * Runs on the worker thread before the first frame, so canvasHeight must already hold its
     * value when start is called.
     */
    private void init() {
        CEngine.log("CScreen.Zero() open");
        System.gc();
        System.out.println("============");
        System.out.println("Game started");
        System.out.println("============");
        ResManager.loadConfig("config.cfg");
        switch (canvasHeight) {
            case 160:
                hudOffset = 44;
                break;
            case 116:
                hudOffset = 0;
                break;
            default:
                hudOffset = 12;
                break;
        }
        scrollX = 0;
        scrollY = 0;
        platform = new PlatformInfo();
        System.out.println("env: " + platform.getConfigString());
        System.out.println("mem: " + platform.getMemoryInfo());
        System.out.println("scr: " + canvasWidth + "x" + canvasHeight);
        System.out.println("============");
        CEngine.log("CScreen.Zero() close");
    }

    public GameScreen() {
        // Passing false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        setFullScreenMode(true);
    }

    public final void pauseGame() {
        // Only render mode 1 is changed; every other mode is left as it is.
        if (game != null && GameController.renderMode == 1) {
            GameController.renderMode = 7;
        }
        paused = true;
        System.gc();
    }

    /**
     * Resets key and pause state on every call, but creates the thread only while midlet is null,
     * so a later call only resumes the existing loop.
     */
    public final void start(CEngine midlet) {
        System.gc();
        clearKeys();
        running = true;
        paused = false;
        if (GameScreen.midlet == null) {
            GameScreen.midlet = midlet;
            Thread thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * The loop tests running only at the end of a pass, so the current frame and its sleep finish
     * before cleanup.
     */
    public final void stopLoop() {
        running = false;
        System.gc();
    }

    public final void run() {
        init();
        Graphics gc = getGraphics();
        // Each pass waits 2.5 s, then draws the next logo. The pass whose logo fails to load
        // clears showingLogo, flushes a plain white screen and ends the loop.
        do {
            if (showingLogo) {
                try {
                    Thread.sleep(2500);
                } catch (Exception e) {
                }
                render(gc);
                flushGraphics();
            }
        } while (showingLogo);
        System.out.println("Running...");
        // Created only after the logos, so render's null check skips game calls until this point.
        game = new GameController();
        CEngine.log("CGame created");
        do {
            if (!paused) {
                frameStart = System.currentTimeMillis();
                frameTime = frameStart;
                render(gc);
                flushGraphics();
                long frameDelta = frameTime - fpsWindowStart;
                if (frameDelta >= 1000) {
                    fpsText = String.valueOf(frameCounter);
                    fpsWindowStart = frameStart;
                    frameCounter = 0;
                }
                // Covers render, flush and the fps bookkeeping, all measured from frameTime.
                frameDuration = System.currentTimeMillis() - frameTime;
                try {
                    if (targetFps > 0) {
                        // With targetFps 18, a 20 ms frame sleeps 55 - 20 = 35 ms; a 50 ms frame
                        // leaves 5, so the 10 ms floor is used instead.
                        sleepTime = 1000L / targetFps - frameDuration;
                        if (sleepTime > 10) {
                            Thread.sleep(sleepTime);
                        } else {
                            Thread.sleep(10);
                        }
                    } else {
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                    System.out.println("ERR: thread.sleep: " + e);
                }
                Thread.yield();
            } else {
                // Even while paused, running is still checked, so stopLoop ends the loop without
                // resuming.
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
        } while (running);
        // Cleanup after the loop: drop the game, clear and release ResManager, then exit through
        // the midlet.
        game = null;
        ResManager.clearCache();
        ResManager.release();
        midlet.exit();
    }

    public final synchronized void render(Graphics gc) {
        if (showingLogo) {
            gc.setColor(255, 255, 255);
            gc.fillRect(0, 0, canvasWidth, canvasHeight);
            // File names run logo0.png, logo1.png and so on; the first one that returns null ends
            // the sequence.
            Image logo = ResManager.createImage("logo" + logoIndex + ".png", false);
            if (logo != null) {
                gc.drawImage(logo, canvasWidth >> 1, canvasHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                System.gc();
                System.out.println("Logo " + logoIndex + " showed");
                logoIndex += 1;
            } else {
                showingLogo = false;
            }
            return;
        }
        // Codes are 1 left, 2 right, 3 up, 4 down, 5 fire and 6 key 0. When several keys apply,
        // the first in that order wins, so holding left and up gives heldKey 1.
        int heldKey = 0;
        int pressedKey = 0;
        int releasedKey = 0;
        if (leftHeld) {
            heldKey = 1;
        } else if (rightHeld) {
            heldKey = 2;
        } else if (upHeld) {
            heldKey = 3;
        } else if (downHeld) {
            heldKey = 4;
        } else if (fireHeld) {
            heldKey = 5;
        } else if (key0Held) {
            heldKey = 6;
        }
        if (leftPressed) {
            pressedKey = 1;
        } else if (rightPressed) {
            pressedKey = 2;
        } else if (upPressed) {
            pressedKey = 3;
        } else if (downPressed) {
            pressedKey = 4;
        } else if (firePressed) {
            pressedKey = 5;
        } else if (key0Pressed) {
            pressedKey = 6;
        }
        // The release code also carries star as 7, pound as 8 and the second soft key as 9. These
        // rank below the six key releases, so a star release in the same frame as a fire release
        // is not seen.
        if (leftReleased) {
            releasedKey = 1;
        } else if (rightReleased) {
            releasedKey = 2;
        } else if (upReleased) {
            releasedKey = 3;
        } else if (downReleased) {
            releasedKey = 4;
        } else if (fireReleased) {
            releasedKey = 5;
        } else if (key0Released) {
            releasedKey = 6;
        } else if (starPressed) {
            releasedKey = 7;
        } else if (hashPressed) {
            releasedKey = 8;
        } else if (softKey2Pressed) {
            releasedKey = 9;
        }
        if (game != null) {
            frameOk = game.renderFrame(gc, heldKey, pressedKey, releasedKey);
        }
        // A false result from renderFrame stops the loop after this frame's sleep.
        if (!frameOk) {
            running = false;
        }
        // Held flags are kept. A press and release of one key between two frames both reach the
        // same frame, as pressedKey and releasedKey.
        downPressed = false;
        upPressed = false;
        leftPressed = false;
        rightPressed = false;
        firePressed = false;
        key0Pressed = false;
        upReleased = false;
        downReleased = false;
        leftReleased = false;
        rightReleased = false;
        fireReleased = false;
        key0Released = false;
        starPressed = false;
        hashPressed = false;
        softKey2Pressed = false;
        System.gc();
    }

    /**
     * The game action is checked before KEY_NUM0, so a 0 key that maps to an action counts as that
     * action.
     */
    public final synchronized void keyPressed(int keyCode) {
        int gameKey = getGameAction(keyCode);
        if (gameKey == UP) {
            upHeld = true;
            upPressed = true;
        } else {
            if (gameKey == DOWN) {
                downHeld = true;
                downPressed = true;
            } else {
                if (gameKey == LEFT) {
                    leftHeld = true;
                    leftPressed = true;
                } else {
                    if (gameKey == RIGHT) {
                        rightHeld = true;
                        rightPressed = true;
                    } else {
                        if (gameKey == FIRE) {
                            fireHeld = true;
                            firePressed = true;
                        } else {
                            if (keyCode == KEY_NUM0) {
                                key0Held = true;
                                key0Pressed = true;
                            } else {
                                // Any other key, including star, pound and soft keys, wipes all
                                // key state when pressed, held directions included; their own
                                // flags are set only on release.
                                if (keyCode != 0 || gameKey != 0) {
                                    clearKeys();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors keyPressed: it clears the held flag and sets the one-shot released flag for the same
     * key.
     */
    public final synchronized void keyReleased(int keyCode) {
        int gameKey = getGameAction(keyCode);
        if (gameKey == UP) {
            upHeld = false;
            upReleased = true;
        } else {
            if (gameKey == DOWN) {
                downHeld = false;
                downReleased = true;
            } else {
                if (gameKey == LEFT) {
                    leftHeld = false;
                    leftReleased = true;
                } else {
                    if (gameKey == RIGHT) {
                        rightHeld = false;
                        rightReleased = true;
                    } else {
                        if (gameKey == FIRE) {
                            fireHeld = false;
                            fireReleased = true;
                        } else {
                            if (keyCode == KEY_NUM0) {
                                key0Held = false;
                                key0Released = true;
                            } else {
                                if (keyCode == KEY_STAR) {
                                    starPressed = true;
                                } else {
                                    if (keyCode == KEY_POUND) {
                                        hashPressed = true;
                                    } else {
                                        // A key code of 0 with no game action lands here and does
                                        // nothing, because the flag is set only for a non-zero
                                        // softKey2Code.
                                        if (keyCode == softKey2Code) {
                                            if (softKey2Code != 0) {
                                                softKey2Pressed = true;
                                            }
                                        } else {
                                            if (keyCode != 0 || gameKey != 0) {
                                                clearKeys();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
