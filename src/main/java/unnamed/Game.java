/*
 * Runs the game as a frame-by-frame state machine. render() is called with the frame's Graphics
 * and key codes, stores the Graphics for the other methods, then draws and handles input for the
 * screen chosen by renderMode. Loading, menus, pause, credits, help, captions and messages each
 * hand over by setting renderMode. Messages carry a status code that processStatus() acts on one
 * frame later, paced by the shared ready flag. Level loading, settings syncing with OptionsStore
 * and audio go through the same static state.
 */
package unnamed;

import env.CEngine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game {

  // constants
  private final static int STATUS_READY = 0;
  private final static int STATUS_NEW_GAME = 1;
  private final static int STATUS_NEXT_LEVEL = 2;
  private final static int STATUS_KILLED = 3;
  private final static int STATUS_GAME_OVER = 4;
  private final static int STATUS_GAME_COMPLETED = 5;
  private final static int STATUS_NEW_GAME_NOW = 6;
  /**
   * Screen codes for renderMode; render() maps each to a draw method and a key handler whose names
   * do not always match the constant, e.g. MODE_GAME_MENU draws through renderMainMenu(), which
   * paints gameMenu.
   */
  private final static int MODE_LOADING = 0;
  private final static int MODE_IN_GAME = 1;
  private final static int MODE_CAPTION = 2;
  private final static int MODE_MESSAGE = 3;
  private final static int MODE_MAIN_MENU = 4;
  private final static int MODE_GAME_MENU = 5;
  private final static int MODE_SETTINGS_MENU = 6;
  private final static int MODE_PAUSE_MENU = 7;
  private final static int MODE_CHECKS = 8;
  private final static int MODE_SPLASH = 9;
  private final static int MODE_SOUND_MENU = 10;
  private final static int MODE_PAUSE = 11;
  /**
   * Frame rate set as GameScreen.targetFps when the FPS limit option (OptionsStore.effectsEnabled)
   * is on; 0 is set otherwise.
   */
  private static final int TARGET_FPS = 18;

  // dynamic members
  private static Graphics graphics = null;
  private static Hud hud = null;
  public static OptionsStore settings = null;
  public static AudioManager sound = null;
  /**
   * Handshake flag for the message and caption screens: false means a new message or caption step
   * is pending; processStatus() and renderCaption() set it back to true.
   */
  public static boolean ready = true;
  public static boolean showStats, showSceneMarks, showObjectMarks;
  public static boolean levelLoaded;
  public static int renderMode;
  public static String message;
  public static Caption caption = null;
  /**
   * How far the caption text has been paged, in lines; handleCaptionKey() adds TEXT_LINES per
   * press and renderCaption() passes it to drawWrappedClipped.
   */
  public static int messageProgress;
  public static int status;
  public static int maxLevel;
  public static Menu mainMenu, gameMenu, pauseMenu;
  public static boolean paused;
  public static Menu settingsMenu, soundMenu;
  public static int currentLevel;

  // scene
  public static GameScene level = null;

  // credits scrolling
  public static long lastScrollTime = 0;
  /**
   * scrollOffset counts pixels scrolled up from the bottom edge, scrollSpeed is added per step,
   * and lastScrollTime holds the frameStart of the last step.
   */
  public static int scrollOffset = 0;
  public static int scrollSpeed = 1;

  /**
   * Puts the static state back to its start values: no debug overlays, status READY, level 0,
   * three levels available and the LOADING screen, so the first render() calls run
   * renderLoading().
   */
  private void reset() {
    CEngine.log("CGame.Zero() open");
    // system variables
    System.gc();
    // state variables
    showStats = false;
    showSceneMarks = false;
    showObjectMarks = false;
    levelLoaded = false;
    paused = false;
    status = STATUS_READY;
    currentLevel = 0;
    maxLevel = 3;
    renderMode = MODE_LOADING;
    hud = null;
    CEngine.log("CGame.Zero() close");
  }

  public Game() {
    CEngine.log("CGame.CGame()");
    reset();
  }
  public static Image splash = null;
  /**
   * splashShown makes renderLoading() draw the splash once; loadProgress and lastProgress let each
   * frame paint only the newly loaded part of the progress bar.
   */
  private static boolean splashShown = false;
  private static int loadProgress = 0;
  private static int lastProgress = 0;

  /**
   * Builds menus, settings, audio and the HUD after resources are loaded; renderLoading() calls it
   * once ResManager.loadNext() reports nothing left.
   */
  public final void init() {
    CEngine.log("CGame.Init() open");
    // 1. load fonts
    TextRenderer.loadFonts();
    // 2. menus
    splash = ResManager.getImage("menu.png");
    mainMenu = new Menu(8);
    mainMenu.setItem(0, "dev. mode");
    mainMenu.setItem(1, "dev. lev1");
    mainMenu.setItem(2, "dev. lev2");
    mainMenu.setItem(3, "dev. lev3");
    mainMenu.setItem(4, "statistics " + (showStats ? "on" : "off"));
    mainMenu.setItem(5, "scene marks " + (showSceneMarks ? "on" : "off"));
    mainMenu.setItem(6, "objects marks " + (showObjectMarks ? "on" : "off"));
    mainMenu.setItem(7, "back");
    mainMenu.setPosition(GameScreen.screenWidth / 5, GameScreen.screenHeight / 4);
    gameMenu = new Menu(6);
    gameMenu.setItem(0, ResManager.continueText);
    gameMenu.setItem(1, ResManager.newGameText);
    gameMenu.setItem(2, ResManager.optionsText);
    gameMenu.setItem(3, ResManager.helpText);
    gameMenu.setItem(4, ResManager.aboutText);
    gameMenu.setItem(5, ResManager.exitText);
    gameMenu.setPosition((GameScreen.screenWidth >> 1) - 20, GameScreen.screenHeight >> 1);
    pauseMenu = new Menu(5);
    pauseMenu.setItem(0, ResManager.resumeText);
    pauseMenu.setItem(1, ResManager.optionsText);
    pauseMenu.setItem(2, ResManager.restartText);
    pauseMenu.setItem(3, ResManager.menuText);
    pauseMenu.setItem(4, ResManager.exitText);
    pauseMenu.setPosition((GameScreen.screenWidth / 3) + 5, GameScreen.screenHeight / 3);
    // 3. options
    CEngine.log("CGame.Init() options");
    settings = new OptionsStore();
    applySettings();
    CEngine.log("CGame.Init() options ok");
    // Labels are built after applySettings() so they show the loaded values; item 1 shows
    // vibrationEnabled and item 2 musicEnabled, matching how handleSettingsMenu() toggles them.
    settingsMenu = new Menu(5);
    settingsMenu.setItem(0, ResManager.soundText + " " + (OptionsStore.soundEnabled ? ResManager.onText : ResManager.offText));
    settingsMenu
        .setItem(1, ResManager.musicText + " " + (OptionsStore.vibrationEnabled ? ResManager.onText : ResManager.offText));
    settingsMenu.setItem(2, ResManager.dialogText + " " + (OptionsStore.musicEnabled ? ResManager.onText : ResManager.offText));
    settingsMenu.setItem(3, ResManager.limFpsText + " " + (OptionsStore.effectsEnabled ? (18 + "") : ResManager.noText));
    settingsMenu.setItem(4, ResManager.backText);
    settingsMenu.setPosition(GameScreen.screenWidth / 3, GameScreen.screenHeight / 3);
    soundMenu = new Menu(2);
    soundMenu.setItem(0, ResManager.yesText);
    soundMenu.setItem(1, ResManager.noText);
    soundMenu.setPosition((GameScreen.screenWidth >> 1) - 10, GameScreen.screenHeight >> 1);
    // 4. sounds
    CEngine.log("CGame.Init() sounds");
    sound = new AudioManager();
    sound.loadMusic();
    // If sound effects fail to load, effects are turned off and the menu item shows the
    // not-available text instead of on/off.
    if (!sound.loadSounds()) {
      OptionsStore.soundEnabled = false;
      settingsMenu.setItem(0, ResManager.soundText + " " + ResManager.naText);
    }
    CEngine.log("CGame.Init() sounds ok");
    // 5. other stuff
    hud = new Hud();
    sound.playMusic();
    CEngine.log("CGame.Init() close");
  }

  /**
   * Resets saved progress to level 1 with running off, pushes that into the game with
   * saveSettings() and persists it.
   */
  public final void restart() {
    OptionsStore.showTips = false;
    OptionsStore.level = 1;
    saveSettings();
    settings.save();
  }

  /**
   * Copies game state into OptionsStore and persists it; applySettings() goes the other way,
   * loading stored values and pushing them into the game.
   */
  public final void reloadSettings() {
    loadSettings();
    settings.save();
  }

  public final void applySettings() {
    settings.load();
    saveSettings();
  }

  /**
   * Game-to-store direction: stores currentLevel and, when a hero exists, the running flag. The
   * frame limit is reapplied only while a hero exists.
   */
  public final void loadSettings() {
    OptionsStore.level = (byte) currentLevel;
    if (GameScene.hero != null) {
      OptionsStore.showTips = ChaserBrain.canRun;
      if (OptionsStore.effectsEnabled) {
        GameScreen.targetFps = TARGET_FPS;
      } else {
        GameScreen.targetFps = 0;
      }
    }
  }

  /**
   * Store-to-game direction, the reverse of loadSettings(). With a hero present, an enabled
   * running flag also calls setMovement(1) on the hero at once.
   */
  public final void saveSettings() {
    currentLevel = OptionsStore.level;
    if (GameScene.hero != null) {
      ChaserBrain.canRun = OptionsStore.showTips;
      if (ChaserBrain.canRun)
        GameScene.hero.setMovement((byte) 1);
      if (OptionsStore.effectsEnabled) {
        GameScreen.targetFps = TARGET_FPS;
      } else {
        GameScreen.targetFps = 0;
      }
    }
  }

  public final int getLevel() {
    return currentLevel;
  }

  /**
   * Requires level to be non-null, since reset() is called on it; the HUD is reset and cached
   * images are dropped afterwards.
   */
  public final void unloadLevel() {
    level.reset();
    level = null;
    hud.reset();
    System.gc();
    ResManager.clearImageCache();
  }

  /**
   * Loads the file "level<n>.lvl". A number above maxLevel wraps to 1: with maxLevel 3,
   * nextLevel() from level 3 asks for 4 and gets level 1. The old scene and image cache are
   * released before the new scene is created, and the HUD health bar is given whatever
   * GameScene.hero holds after loadScene. Music stops and the level is written back to
   * OptionsStore.
   */
  public final void startLevel(int number) {
    level = null;
    System.gc();
    ResManager.clearImageCache();
    level = new GameScene();
    if (number > maxLevel) {
      number = 1;
      currentLevel = 1;
    }
    CEngine.log("Starting level #" + number + ":");
    currentLevel = number;
    level.loadScene("level" + number + ".lvl");
    hud.loadHud("hud.png");
    hud.setHealthBar(GameScene.hero);
    sound.stopMusic();
    OptionsStore.level = (byte) currentLevel;
    saveSettings();
    System.out.println("MEMORY USAGE > " + GameScreen.platform.getMemoryInfo());
  }

  public final void nextLevel() {
    startLevel(currentLevel + 1);
  }

  public final void restartCurrentLevel() {
    startLevel(currentLevel);
  }

  /**
   * Per-frame in-game input and outcome checks. A second key code of 9 opens the pause menu and
   * returns before any hero input or end checks. For the first key code, 5 stops firing, 4 moves
   * right, 3 left, 1 up, 2 down and 0 stops moving.
   */
  public final void handleGameKey(int hardKey, int dpadKey) {
    if (dpadKey == 9) {
      paused = true;
      renderMode = MODE_PAUSE_MENU;
      pauseMenu.setSelected(0);
      return;
    } else if (dpadKey == 7 && ChaserBrain.canRun && GameScene.hero.modeIndex != 30) {
      GameScene.hero.setMovement((byte) 1);
      if (GameScene.hero.modeIndex != 17 && GameScene.hero.modeIndex != 27 && GameScene.hero.modeIndex != 14
          && GameScene.hero.modeIndex != 16 && GameScene.hero.modeIndex != 15) {
        ChaserBrain.turnReady = false;
        GameScene.hero.moveTo(0, 0, "stay_fire_on" + ChaserBrain.stance, true, false);
      }
    } else if (dpadKey == 6) {
      // Code 6 toggles: from mode 30 it plays the fire-off animation, from mode 0 the fire-on one;
      // in other modes it does nothing.
      if (GameScene.hero.modeIndex == 30)
        GameScene.hero.moveTo(0, 0, "stay_fire_off" + ChaserBrain.stance, true, false);
      else if (GameScene.hero.modeIndex == 0) {
        ChaserBrain.turnReady = false;
        GameScene.hero.moveTo(0, 0, "stay_fire_on" + ChaserBrain.stance, true, false);
      }
    }

    if (hardKey == 5) {
      GameScene.hero.stopFire();
    }
    if (hardKey == 4) {
      GameScene.hero.moveRight();
    }
    if (hardKey == 3) {
      GameScene.hero.moveLeft();
    }
    if (hardKey == 1) {
      GameScene.hero.moveUp();
    }
    if (hardKey == 2) {
      GameScene.hero.moveDown();
    }
    if (hardKey == 0) {
      GameScene.hero.stopMoving();
    }
    // At the level end the last level shows the completed message and resets saved progress to 1;
    // any other level shows loading and lets processStatus() load the next one. Either way the
    // current state is persisted.
    if (GameScene.hero.isLevelFinished()) {
      if (currentLevel == maxLevel) {
        showMessage(STATUS_GAME_COMPLETED, ResManager.gameCompletedText);
        restart();
      } else {
        showMessage(STATUS_NEXT_LEVEL, ResManager.loadingText);
      }
      reloadSettings();
    }
    // Death runs over several frames: a dead hero is first switched to the die animation, with
    // sound 4 unless modeIndex is 32; once modeIndex is 33 and hasElapsed(2000) holds, the
    // game-over message is shown.
    if (GameScene.hero.cooldown.isDead()) {
      if (GameScene.hero.modeIndex != 33) {
        if (GameScene.hero.modeIndex != 32)
          sound.playSound(4);
        GameScene.hero.moveTo(0, 0, "die", true, true);
      } else if (GameScene.hero.modeIndex == 33 && GameScene.hero.hasElapsed(2000)) {
        reloadSettings();
        showMessage(STATUS_GAME_OVER, ResManager.gameOverText);
      }
    }
  }

  /**
   * Credits input: softKey 5 returns to the game menu; gameKey 3 or 4 scrolls at speed 3, and any
   * other frame drops back to 1, so the fast speed lasts only while those keys arrive.
   */
  public final void handleScrollKey(int softKey, int gameKey) {
    if (softKey == 5) {
      renderMode = MODE_GAME_MENU;
    } else if (gameKey == 3 || gameKey == 4) {
      scrollSpeed = 3;
    } else {
      scrollSpeed = 1;
    }
  }

  /**
   * Help screen input: only softKey 5 leaves, back to the game menu.
   */
  public final void handleCreditsKey(int softKey) {
    if (softKey == 5) {
      renderMode = MODE_GAME_MENU;
    }
  }

  /**
   * With the caption option (musicEnabled, labelled as dialogs) off, captions go straight back to
   * play. Each softKey 5 pages TEXT_LINES lines: with textWidth 7, progress from 0 goes to 3 and
   * 6, each time clearing ready to redraw, then 9 exceeds 7 and play resumes.
   */
  public final void handleCaptionKey(int softKey) {
    if (!OptionsStore.musicEnabled) {
      renderMode = MODE_IN_GAME;
      return;
    }
    if (softKey == 5) {
      messageProgress += 3;
      if (messageProgress <= caption.textWidth) {
        ready = false;
        return;
      }
      renderMode = MODE_IN_GAME;
    }
  }

  /**
   * Clearing ready makes processStatus() wait one frame, so the message is drawn before the status
   * action, such as a level load, runs.
   */
  public final void showMessage(int newStatus, String msg) {
    status = newStatus;
    renderMode = MODE_MESSAGE;
    message = msg;
    ready = false;
  }

  /**
   * When called with ready false it only sets ready, which delays the action by one frame after
   * showMessage(). READY, NEW_GAME, NEXT_LEVEL and NEW_GAME_NOW act at once and return; KILLED,
   * GAME_OVER and GAME_COMPLETED wait for softKey 5 and keep the message on screen until then.
   */
  public final void processStatus(int softKey) {
    if (ready)
      switch (status) {
        default:
          CEngine.log("ERR: unknown status: " + status);
          break;
        case STATUS_READY:
          // Loads stored settings first so getLevel() reflects saved progress; below 1 starts a
          // new game, and level 1 also resets saved state through restart().
          applySettings();
          if (getLevel() < 1) {
            showMessage(STATUS_NEW_GAME, ResManager.loadingText);
          } else {
            if (getLevel() == 1)
              restart();
            restartCurrentLevel();
            renderMode = MODE_IN_GAME;
          }
          return;
        case STATUS_NEW_GAME:
          restart();
          startLevel(1);
          renderMode = MODE_IN_GAME;
          return;
        case STATUS_NEXT_LEVEL:
          unloadLevel();
          nextLevel();
          renderMode = MODE_IN_GAME;
          return;
        case STATUS_NEW_GAME_NOW:
          levelLoaded = true;
          // Main menu items 1 to 3 are the level entries, so the selected index doubles as the
          // level number.
          startLevel(mainMenu.selected);
          renderMode = MODE_IN_GAME;
          ChaserBrain.canRun = true;
          return;
        case STATUS_KILLED:
          if (softKey == 5) {
            reloadSettings();
            showMessage(STATUS_NEXT_LEVEL, ResManager.loadingText);
          }
          break;
        case STATUS_GAME_OVER:
          if (softKey == 5) {
            reloadSettings();
            unloadLevel();
            sound.playMusic();
            renderMode = MODE_GAME_MENU;
            gameMenu.setSelected(0);
          }
          break;
        case STATUS_GAME_COMPLETED:
          if (softKey == 5) {
            reloadSettings();
            unloadLevel();
            sound.playMusic();
            scrollOffset = 0;
            renderMode = MODE_CHECKS;
            // Ends on the credits screen, with the game menu selection preset to item 5 for when
            // credits are left.
            gameMenu.setSelected(5);
          }
          break;
      }
    else
      ready = true;
  }

  /**
   * Debug menu input. Key 5 activates the selected item, and keys 4 and 3 move the selection after
   * any activation; items 4 to 6 flip a debug flag and rewrite their label. Always returns true.
   */
  public final boolean handleMainMenu(int keyCode) {
    if (keyCode == 5) {
      switch (mainMenu.selected) {
        default:
          CEngine.log("ERR: Unknown menu item: " + mainMenu.selected);
          renderMode = MODE_MAIN_MENU;
          break;
        case 0: // Test Mode
          showMessage(STATUS_NEW_GAME, "develop mode...");
          // Uses the Graphics that render() stored earlier in this frame.
          graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
          showStats = true;
          showSceneMarks = true;
          showObjectMarks = false;
          levelLoaded = true;
          break;
        case 1: // Play lev 1
          showMessage(STATUS_NEW_GAME_NOW, "level 1...");
          break;
        case 2: // Play lev 2
          showMessage(STATUS_NEW_GAME_NOW, "level 2...");
          break;
        case 3: // Play lev 3
          showMessage(STATUS_NEW_GAME_NOW, "level 3...");
          break;
        case 4: // Show info
          showStats = !showStats;
          mainMenu.setItem(4, "statistics " + (showStats ? "on" : "off"));
          break;
        case 5: // Draw scenes
          showSceneMarks = !showSceneMarks;
          mainMenu.setItem(5, "scene marks " + (showSceneMarks ? "on" : "off"));
          break;
        case 6: // Draw objects
          graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
          showObjectMarks = !showObjectMarks;
          mainMenu.setItem(6, "objects marks " + (showObjectMarks ? "on" : "off"));
          break;
        case 7: // Back
          renderMode = MODE_GAME_MENU;
          break;
      }
    }
    if (keyCode == 4)
      mainMenu.selectNext();
    else if (keyCode == 3)
      mainMenu.selectPrevious();
    return true;
  }

  /**
   * Title menu input; entering it clears paused, so the settings menu's Back returns here rather
   * than to the pause menu. Continue goes through STATUS_READY, which resumes the saved level; New
   * Game first shows the yes/no screen in MODE_SOUND_MENU.
   */
  public final boolean handleGameMenu(int keyCode) {
    paused = false;
    if (keyCode == 5) {
      switch (gameMenu.selected) {
        default:
          CEngine.log("ERR: Unknown menu item: " + gameMenu.selected);
          renderMode = MODE_GAME_MENU;
          break;
        case 0: // Continue
          showMessage(STATUS_READY, ResManager.loadingText);
          break;
        case 1: // New Game
          renderMode = MODE_SOUND_MENU;
          break;
        case 2: // Options
          renderMode = MODE_SETTINGS_MENU;
          break;
        case 3: // Help
          renderMode = MODE_SPLASH;
          break;
        case 4: // Credits
          scrollOffset = 0;
          renderMode = MODE_CHECKS;
          break;
        case 5: // Exit
          // Exit opens the yes/no screen handled by handleVolumeMenu().
          renderMode = MODE_PAUSE;
          break;
        case 6: // Dev Mode
          renderMode = MODE_MAIN_MENU;
          break;
      }
    }
    if (keyCode == 4)
      gameMenu.selectNext();
    else if (keyCode == 3)
      gameMenu.selectPrevious();
    return true;
  }

  /**
   * Pause menu input, with paused kept true so shared screens return here. A second key code of 9
   * resumes at once; resuming sets Hud.needsRedraw. Restart persists state, unloads the level and
   * goes through STATUS_READY, which reloads the saved level.
   */
  public final boolean handlePauseMenu(int softKey, int dpadKey) {
    paused = true;
    if (dpadKey == 9) {
      pauseMenu.setSelected(0);
      Hud.needsRedraw = true;
      renderMode = MODE_IN_GAME;
      return true;
    }
    if (softKey == 5) {
      switch (pauseMenu.selected) {
        default:
          CEngine.log("ERR: Unknown menu item: " + pauseMenu.selected);
          renderMode = MODE_PAUSE_MENU;
          break;
        case 0: // Continue
          Hud.needsRedraw = true;
          renderMode = MODE_IN_GAME;
          break;
        case 1: // Options
          renderMode = MODE_SETTINGS_MENU;
          break;
        case 2: // Restart
          reloadSettings();
          unloadLevel();
          showMessage(STATUS_READY, ResManager.loadingText);
          break;
        case 3: // Main menu
          reloadSettings();
          unloadLevel();
          sound.playMusic();
          renderMode = MODE_GAME_MENU;
          break;
        case 4: // Exit
          renderMode = MODE_PAUSE;
          break;
      }
    }
    if (softKey == 4)
      pauseMenu.selectNext();
    else if (softKey == 3)
      pauseMenu.selectPrevious();
    return true;
  }

  /**
   * Scene first, HUD over it, then the frame is counted.
   */
  public final void renderLevel() {
    level.render(graphics);
    hud.drawHud(graphics);
    GameScreen.frameCounter++;
  }

  /**
   * Draws a caption step only while ready is false, then sets ready so later frames skip drawing
   * until handleCaptionKey() pages on. The strip is TEXT_LINES lines high and sits just above the
   * HUD offset; right-aligned captions put the image at the right edge with text at x 2, otherwise
   * text starts 2 pixels after the image.
   */
  public final void renderCaption() {
    int x = 0, y;
    if (!ready) {
      if (!OptionsStore.musicEnabled)
        return;
      y = GameScreen.screenHeight - GameScreen.hudOffset - TextRenderer.lineHeight * Caption.TEXT_LINES;
      graphics.setColor(0xfd, 0xf4, 0xa8);
      graphics.fillRect(x, y, GameScreen.screenWidth, TextRenderer.lineHeight * Caption.TEXT_LINES);
      if (caption.align == Caption.ALIGN_RIGHT) {
        graphics.drawImage(caption.image, GameScreen.screenWidth - caption.image.getWidth(), y, 0);
        x += 2;
      } else {
        graphics.drawImage(caption.image, x, y, 0);
        x += caption.image.getWidth() + 2;
      }
      TextRenderer.drawWrappedClipped(graphics, caption.text, x, y, caption.wrapWidth, messageProgress, Caption.TEXT_LINES);
      ready = true;
    }
  }

  public final void renderPause() {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    pauseMenu.paint(graphics);
  }

  /**
   * Title screen for MODE_GAME_MENU: splash image centred at the top, then gameMenu.
   */
  public final void renderMainMenu() {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    graphics.drawImage(splash, GameScreen.screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
    gameMenu.paint(graphics);
  }

  /**
   * Debug menu screen for MODE_MAIN_MENU: mainMenu plus the memory readout at the top left.
   */
  public final void renderGameMenu() {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    mainMenu.paint(graphics);
    TextRenderer.drawText(graphics, "memory usage > " + GameScreen.platform.getMemoryInfo(), 1, 1);
  }

  public final void renderMessage() {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    drawCenteredText(graphics, message, GameScreen.screenHeight >> 1, GameScreen.screenWidth);
  }

  /**
   * Settings input; items 0 to 3 each flip one OptionsStore flag and rewrite their label. Back
   * persists settings and returns to the pause menu or the game menu according to paused.
   */
  public final boolean handleSettingsMenu(int keyCode) {
    if (keyCode == 5) {
      switch (settingsMenu.selected) {
        default:
          renderMode = MODE_SETTINGS_MENU;
          break;
        case 4: // Back
          reloadSettings();
          if (paused) {
            renderMode = MODE_PAUSE_MENU;
          } else {
            renderMode = MODE_GAME_MENU;
          }
          break;
        case 0: // Sfx
          OptionsStore.soundEnabled = !OptionsStore.soundEnabled;
          settingsMenu.setItem(0, ResManager.soundText + " " + (OptionsStore.soundEnabled ? ResManager.onText : ResManager.offText));
          break;
        // Item 1 toggles vibrationEnabled under the music label; turning it off stops music,
        // turning it on restarts music only when not paused.
        case 1: // Music
          OptionsStore.vibrationEnabled = !OptionsStore.vibrationEnabled;
          settingsMenu.setItem(1, ResManager.musicText + " "
              + (OptionsStore.vibrationEnabled ? ResManager.onText : ResManager.offText));
          if (OptionsStore.vibrationEnabled == false) {
            sound.stopMusic();
          } else if (!paused) {
            sound.playMusic();
          }
          break;
        case 2: // Dialogs
          OptionsStore.musicEnabled = !OptionsStore.musicEnabled;
          settingsMenu.setItem(2, ResManager.dialogText + " "
              + (OptionsStore.musicEnabled ? ResManager.onText : ResManager.offText));
          break;
        case 3: // Limit FPS
          OptionsStore.effectsEnabled = !OptionsStore.effectsEnabled;
          settingsMenu.setItem(3, ResManager.limFpsText + " "
              + (OptionsStore.effectsEnabled ? (TARGET_FPS + "") : ResManager.noText));
          break;
      }
    }
    if (keyCode == 4)
      settingsMenu.selectNext();
    else if (keyCode == 3)
      settingsMenu.selectPrevious();
    return true;
  }

  /**
   * Yes shows loading with STATUS_NEW_GAME, which starts level 1; No returns to the game menu.
   */
  public final boolean handleSoundMenu(int keyCode) {
    if (keyCode == 5) {
      switch (soundMenu.selected) {
        default:
          renderMode = MODE_SOUND_MENU;
          break;
        case 0: // Yes
          showMessage(STATUS_NEW_GAME, ResManager.loadingText);
          break;
        case 1: // No
          renderMode = MODE_GAME_MENU;
          break;
      }
    }
    if (keyCode == 4)
      soundMenu.selectNext();
    else if (keyCode == 3)
      soundMenu.selectPrevious();
    return true;
  }

  /**
   * Yes/no input for MODE_PAUSE, sharing soundMenu and its selection with the new-game prompt. Yes
   * stops music, persists settings and returns false, which render() passes back to its caller; No
   * returns to the pause or game menu according to paused.
   */
  public final boolean handleVolumeMenu(int keyCode) {
    if (keyCode == 5) {
      switch (soundMenu.selected) {
        default:
          renderMode = MODE_PAUSE;
          break;
        case 0: // Yes
          sound.stopMusic();
          reloadSettings();
          return false;
        case 1: // No
          if (paused) {
            renderMode = MODE_PAUSE_MENU;
          } else {
            renderMode = MODE_GAME_MENU;
          }
          break;
      }
    }
    if (keyCode == 4)
      soundMenu.selectNext();
    else if (keyCode == 3)
      soundMenu.selectPrevious();
    return true;
  }

  /**
   * Draws settingsMenu for MODE_SETTINGS_MENU; while paused it sits on a plain background at a
   * third of the screen, otherwise under the splash image near the centre.
   */
  public final void renderVolumeMenu() {
    if (paused) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      settingsMenu.setPosition(GameScreen.screenWidth / 3, GameScreen.screenHeight / 3);
    } else {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      graphics.drawImage(splash, GameScreen.screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
      settingsMenu.setPosition((GameScreen.screenWidth >> 1) - 20, GameScreen.screenHeight >> 1);
    }
    settingsMenu.paint(graphics);
  }

  public final void renderSoundMenu() {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    graphics.drawImage(splash, GameScreen.screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
    soundMenu.setPosition((GameScreen.screenWidth >> 1) - 10, GameScreen.screenHeight >> 1);
    soundMenu.paint(graphics);
  }

  /**
   * Draws soundMenu for MODE_PAUSE, placed at a third of the height while paused and under the
   * splash image otherwise.
   */
  public final void renderSettingsMenu() {
    if (paused) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      soundMenu.setPosition((GameScreen.screenWidth >> 1) - 10, GameScreen.screenHeight / 3);
    } else {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      graphics.drawImage(splash, GameScreen.screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
      soundMenu.setPosition((GameScreen.screenWidth >> 1) - 10, GameScreen.screenHeight >> 1);
    }
    soundMenu.paint(graphics);
  }

  /**
   * Shift binds looser than minus, so x is (canvasWidth - textWidth) / 2: 176 wide with text 100
   * wide gives 38.
   */
  public final void drawCenteredText(Graphics gs, String text, int y, int canvasWidth) {
    TextRenderer.drawText(gs, text, canvasWidth - TextRenderer.measureWidth(text) >> 1, y);
  }

  /**
   * Starts at y and advances lineHeight per line, skipping empty lines and lines wholly above or
   * below the screen; y still advances for skipped lines so spacing holds.
   */
  public final void drawCredits(Graphics gs, int y) {
    for (int l = 0; l < ResManager.aboutLines.length; l++) {
      if (ResManager.aboutLines[l].length() > 0 && y > -TextRenderer.charHeight && y < GameScreen.screenHeight)
        drawCenteredText(gs, ResManager.aboutLines[l], y, GameScreen.screenWidth);
      y += TextRenderer.lineHeight;
    }
  }

  /**
   * Steps the scroll at most once per 50 ms of frameStart and wraps to 0 once every line has left
   * the top: with screenHeight 160, 20 lines and lineHeight 10 the offset wraps on passing 360.
   */
  public final void updateCredits() {
    graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    if (GameScreen.frameStart - lastScrollTime > 50) {
      lastScrollTime = GameScreen.frameStart;
      if ((scrollOffset += scrollSpeed) > (GameScreen.screenHeight + ResManager.aboutLines.length * TextRenderer.lineHeight)) {
        scrollOffset = 0;
      }
    }
    drawCredits(graphics, GameScreen.screenHeight - scrollOffset);
  }

  /**
   * Help screen: title at the top, description wrapped with a charHeight margin and a width four
   * charHeights narrower than the screen.
   */
  public final void renderAbout() {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    drawCenteredText(graphics, ResManager.helpText, 1, GameScreen.screenWidth);
    TextRenderer.drawWrapped(graphics, ResManager.helpDescText,
        TextRenderer.charHeight, TextRenderer.lineHeight + 2, GameScreen.screenWidth - (TextRenderer.charHeight << 2));
  }

  /**
   * The first call starts loading, draws the splash and returns. Later calls load one more item
   * per frame; when loadNext() reports none left, init() builds the rest and the game menu opens.
   * The screen is not cleared, so each frame paints only the new slice of the bar: going from 20
   * to 35 fills 15 pixels from x 34.
   */
  public final void renderLoading() {
    if (!splashShown) {
      ResManager.startLoading();
      Image img = ResManager.loadImageLogged("splash.png");
      graphics.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
      splashShown = true;
      System.gc();
      return;
    }
    if (!ResManager.loadNext()) {
      init();
      renderMode = MODE_GAME_MENU;
      System.out.println("MEMORY USAGE > " + GameScreen.platform.getMemoryInfo());
      return;
    }
    loadProgress = ResManager.loadProgress();
    // The red component grows with progress.
    graphics.setColor(155 + loadProgress, 0, 0);
    int posy = 0;
    // The bar row depends on the screen height: 160 and 116 have fixed rows, any other height uses
    // 120.
    switch (GameScreen.screenHeight) {
      case 160:
        posy = 151;
        break;
      case 116:
        posy = 109;
        break;
      default:
        posy = 120;
    }
    graphics.fillRect(14 + lastProgress, posy, loadProgress - lastProgress, 5);
    lastProgress = loadProgress;
  }

  /**
   * Called once per frame: stores gs for the other methods, sets the clip, then draws and handles
   * keys for the current mode. Handlers get different key codes per mode: in-game gets gameKey and
   * hardKey, messages and captions hardKey, menus softKey. Returns false only when
   * handleVolumeMenu() does.
   */
  public final boolean render(Graphics gs, int gameKey, int softKey, int hardKey) {
    boolean cont = true;
    graphics = gs;
    if (renderMode != MODE_IN_GAME) { // clear whole screen except for HUD
      graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    } else {
      graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight - GameScreen.hudOffset);
    }
    switch (renderMode) {
      // Unknown modes fall back to the game menu.
      default:
        CEngine.log("ERR: Unknown render mode: " + renderMode);
        renderMode = MODE_GAME_MENU;
        break;
      case MODE_LOADING:
        renderLoading();
        break;
      case MODE_IN_GAME:
        renderLevel();
        // The FPS counter is shown while the frame limit is off.
        if (!OptionsStore.effectsEnabled) {
          TextRenderer.drawText(graphics, GameScreen.fpsText + "", 2, 2);
        }
        handleGameKey(gameKey, hardKey);
        break;
      case MODE_CAPTION:
        renderCaption();
        handleCaptionKey(hardKey);
        break;
      case MODE_MESSAGE:
        renderMessage();
        processStatus(hardKey);
        break;
      case MODE_MAIN_MENU:
        renderGameMenu();
        cont = handleMainMenu(softKey);
        break;
      case MODE_GAME_MENU:
        renderMainMenu();
        cont = handleGameMenu(softKey);
        break;
      case MODE_SOUND_MENU:
        renderSoundMenu();
        handleSoundMenu(softKey);
        break;
      case MODE_SETTINGS_MENU:
        renderVolumeMenu();
        handleSettingsMenu(softKey);
        break;
      case MODE_PAUSE:
        renderSettingsMenu();
        cont = handleVolumeMenu(softKey);
        break;
      case MODE_PAUSE_MENU:
        renderPause();
        cont = handlePauseMenu(softKey, hardKey);
        break;
      case MODE_CHECKS:
        updateCredits();
        handleScrollKey(softKey, gameKey);
        break;
      case MODE_SPLASH:
        renderAbout();
        handleCreditsKey(softKey);
        break;
    }
    // Debug stats draw over every screen, after the mode's own drawing.
    renderDebugInfo();
    return cont;
  }

  public final void renderDebugInfo() {
    if (showStats) {
      int px = 2;
      int py = 2;
      // drawText returns the x after the label, and the value is drawn charHeight past it.
      px = TextRenderer.drawText(graphics, "fps: ", px, py);
      TextRenderer.drawText(graphics, GameScreen.fpsText + "", px + TextRenderer.charHeight, py);
      py += TextRenderer.lineHeight;
      px = TextRenderer.drawText(graphics, "mem: ", 2, py);
      TextRenderer.drawText(graphics, GameScreen.platform.getMemoryInfo() + "", px + TextRenderer.charHeight, py);
    }
  }
}
