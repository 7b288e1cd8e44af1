package unnamed;

import env.CEngine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* @class GameController.java
* @details contains main game logic: menus, level flow and rendering
*/
public final class GameController {
 /** Graphics context */
 private static Graphics graphics = null;
 /** HUD */
 private static Hud hud = null;
 /** Option store */
 public static OptionsStore settings = null;
 /** music and sound controller */
 public static SoundManager soundManager = null;
 /** re-draw flag (to redraw the scene/story message/etc) */
 public static boolean needRefresh = true;
 /** draw fps and memory info */
 public static boolean statsVisible;
 public static boolean sceneMarksVisible;
 public static boolean objectMarksVisible;
 /** developer mode flag */
 public static boolean devMode;
 
 /** left/right key hold timing */
 private static long leftHoldStart;
 private static long rightHoldStart;
 private static int leftHoldTicks;
 private static int rightHoldTicks;
 
 /** flags for left/right move key repeat */
 private static int leftHeldFlag;
 private static int rightHeldFlag;
 
 /** set after repeated left/right key presses */
 public static boolean doubleTap;
 
 /** current render mode: 
 0 - loading, 1 - game, 2 - story, 3 - message, 4 - developer menu, 5 - main menu, 6 - options,
 7 - pause menu, 8 - credits, 9 - help, 10 - new game confirmation, 11 - exit confirmation
 */
 public static int renderMode;
 /** status message */
 public static String message;
 
 /** level info block */
 public static QuestInfo questInfo = null;
 /** story text progress: current line position */
 public static int progress;
 
 /** action applied when the message is dismissed */
 public static int status;
 /** developer menu */
 public static Menu devMenu;
 /** main menu */
 public static Menu mainMenu;
 
 /** in-game pause Menu */
 public static Menu pauseMenu;
 /** in-game state flag */
 public static boolean inGame;
 
 /** options Menu */
 public static Menu optionsMenu;
 /** yes/no Menu */
 public static Menu yesNoMenu;
 /** current level identifier */
 public static int currentLevel;
 /** max level number */
 public static int maxLevel;
 
 /** game scene : environment, npc and player */
 public static GameScene stage = null;
 /** scroll param for credits */
 public static long scrollTimer = 0L;
 /** scroll param for credits */
 public static int scrollOffset = 0;
 /** scroll param for credits */
 public static int scrollSpeed = 1;
 /** Table background image */
 public static Image tableImage = null;
 /** Menu background image */
 public static Image menuImage = null;
 
 /** sign for splash image load */
 private static boolean splashDrawn = false;
 /** loading progress percentage */
 private static int loadPercent = 0;
 /** drawn loading percentage */
 private static int loadPercentDrawn = 0;
 
 /**
  * reset GameController state
  */
 private void reset() {
  // All state here is static, so a new instance also resets whatever an earlier one left.
  System.gc();
  
  statsVisible = false;
  sceneMarksVisible = false;
  objectMarksVisible = false;
  
  devMode = false;
  
  inGame = false;
  
  status = 0;
  
  currentLevel = 0;
  // Six levels, matching the six "dev. levN" entries of the developer menu; loadLevel wraps any
  // higher number back to 1.
  maxLevel = 6;
  
  // Mode 0 makes the first frames run renderLoading.
  renderMode = 0;
  
  rightHoldStart = 0L;
  leftHoldStart = 0L;
  leftHoldTicks = 0;
  rightHoldTicks = 0;
  rightHeldFlag = 0;
  leftHeldFlag = 0;
  
  doubleTap = false;
  
  hud = null;
 }
 
 /**
  * Constructor
  */
 public GameController() {
  reset();
 }
 
 /**
  * Initialize game state and members
  */
 public final void initGame() {
  BitmapFont.loadFonts();
  
  menuImage = ResManager.getImage("menu.png");
  tableImage = ResManager.getImage("table.png");
  
  devMenu = new Menu(11);
  devMenu.setItem(0, "dev. mode");
  devMenu.setItem(1, "dev. lev1");
  devMenu.setItem(2, "dev. lev2");
  devMenu.setItem(3, "dev. lev3");
  devMenu.setItem(4, "dev. lev4");
  devMenu.setItem(5, "dev. lev5");
  devMenu.setItem(6, "dev. lev6");
  devMenu.setItem(7, "statistics " + (statsVisible ? "on" : "off"));
  devMenu.setItem(8, "scene marks " + (sceneMarksVisible ? "on" : "off"));
  devMenu.setItem(9, "objects marks " + (objectMarksVisible ? "on" : "off"));
  devMenu.setItem(10, "back");
  devMenu.setOrigin((GameCanvas.screenWidth / 5), (GameCanvas.screenHeight / 4));
 
  mainMenu = new Menu(6);
  mainMenu.setItem(0, ResManager.continueText);
  mainMenu.setItem(1, ResManager.newGameText);
  mainMenu.setItem(2, ResManager.optionsText);
  mainMenu.setItem(3, ResManager.helpText);
  mainMenu.setItem(4, ResManager.aboutText);
  mainMenu.setItem(5, ResManager.exitText);
  mainMenu.setOrigin((GameCanvas.screenWidth / 2) - 20, GameCanvas.screenHeight >> 1);
  
  pauseMenu = new Menu(5);
  pauseMenu.setItem(0, ResManager.resumeText);
  pauseMenu.setItem(1, ResManager.optionsText);
  pauseMenu.setItem(2, ResManager.restartText);
  pauseMenu.setItem(3, ResManager.menuText);
  pauseMenu.setItem(4, ResManager.exitText);
  pauseMenu.setOrigin((GameCanvas.screenWidth / 3) + 5, GameCanvas.screenHeight / 3);
  
  settings = new OptionsStore();
  // Options are loaded before the options menu is built because its labels read the loaded flags.
  loadSettings();
  
  optionsMenu = new Menu(5);
  optionsMenu.setItem(0, ResManager.soundText + " " + (OptionsStore.soundOn ? ResManager.onText : ResManager.offText));
  optionsMenu.setItem(1, ResManager.musicText + " " + (OptionsStore.musicOn ? ResManager.onText : ResManager.offText));
  optionsMenu.setItem(2, ResManager.dialogText + " " + (OptionsStore.showTips ? ResManager.onText : ResManager.offText));
  optionsMenu.setItem(3, ResManager.limFpsText + " " + (OptionsStore.limitFps ? "18" : ResManager.noText));
  optionsMenu.setItem(4, ResManager.backText);
  optionsMenu.setOrigin((GameCanvas.screenWidth / 3), GameCanvas.screenHeight / 3);
  
  yesNoMenu = new Menu(2);
  yesNoMenu.setItem(0, ResManager.yesText);
  yesNoMenu.setItem(1, ResManager.noText);
  yesNoMenu.setOrigin((GameCanvas.screenWidth / 2) - 10, GameCanvas.screenHeight >> 1);
  
  soundManager = new SoundManager();
  soundManager.loadMusic();
  // If sounds fail to load, soundOn is forced off and item 0 shows unavailable instead of on or
  // off.
  if (soundManager.loadSounds() == false) {
   OptionsStore.soundOn = false;
   optionsMenu.setItem(0, ResManager.soundText + " " + ResManager.naText);
  }
  
  hud = new Hud();
  
  soundManager.playMusic();
  
  ResManager.loadKate();
  
  stage = new GameScene();
 } //initGame()
 
 /**
  * Start a new game: reset saved game state to level 1
  */
 public final void startNewGame() {
  // Saved progress is the level and the two weapon flags. A new game clears both weapons and
  // saves level 1.
  OptionsStore.hasPistol = false;
  OptionsStore.hasGun = false;
  OptionsStore.level = 1;
  restoreGameState();
  settings.saveOptions();
 } //startNewGame()
 
 /**
  * Store game state and save progress in option store
  */
 public final void saveGame() {
  storeGameState();
  settings.saveOptions();
 } //saveGame()
 
 public final void loadSettings() {
  settings.loadOptions();
  restoreGameState();
 } //loadSettings()
 
 /**
  * backup game state to option store
  */
 public final void storeGameState() {
  // The cast keeps the saved level in a byte; levels 1 to 6 fit.
  OptionsStore.level = (byte)currentLevel;
  
  // Weapon flags and the frame limit are written only while a player exists; otherwise only the
  // level is saved.
  if (GameScene.player != null) {
   OptionsStore.hasPistol = Gunman.hasPistol;
   OptionsStore.hasGun = Gunman.hasGun;
 
   // targetFps becomes 18 when limitFps is set and 0 otherwise.
   if (OptionsStore.limitFps) {
    GameCanvas.targetFps = 18L;
   }
   else {
    GameCanvas.targetFps = 0L;
   }
  }
 } //storeGameState()
 
 /**
  * Restore game state
  */
 public final void restoreGameState() {
  // Reads the level back from the store; weapons and fire mode are applied only if a player is
  // already loaded.
  currentLevel = OptionsStore.level;
  
  if (GameScene.player != null) {
   Gunman.hasPistol = OptionsStore.hasPistol;
   Gunman.hasGun = OptionsStore.hasGun;
   // Fire mode 1 is selected for the pistol only; the rifle flag is restored without changing the
   // mode.
   if (Gunman.hasPistol) {
    GameScene.player.selectWeapon(1);
   }
 
   
   if (OptionsStore.limitFps) {
    GameCanvas.targetFps = 18L;
   }
   else {
    GameCanvas.targetFps = 0L;
   }
  }
 } //restoreGameState()
 
 public final int getCurrentLevel() {
  return currentLevel;
 } //getCurrentLevel()
 
 /**
  * Unload level data
  */
 public final void unloadLevel() {
  questInfo = null;
  
  stage.unload();
  hud.clear();
  
  System.gc();
 } //unloadLevel()
 
 /**
  * Load level data from level<N>.lvl
  */
 public final void loadLevel(int levelNum) {
 
  System.gc();
  
  // Past the last level play wraps to level 1, e.g. nextLevel() from 6 asks for 7 and loads
  // level1.lvl.
  if (levelNum > maxLevel) {
   levelNum = 1;
   currentLevel = 1;
  }
  
  //launch level scene
  currentLevel = levelNum;
  
  stage.loadScene("level" + levelNum + ".lvl");
  hud.setTarget(GameScene.player);
  
  soundManager.stopMusic();
    
  // The store must hold the new level before restoreGameState, which copies the level back into
  // currentLevel and reapplies the saved weapons to the new player.
  settings.level = (byte)currentLevel;
  restoreGameState();
  
  System.out.println("MEMORY USAGE > " + CEngine.memoryInfo());
 } //loadLevel()

 /**
  * Load next game level
  */
 public final void nextLevel() {
  loadLevel(currentLevel + 1);
 } //nextLevel()
 
 public final void restartLevel() {
  loadLevel(currentLevel);
 } //restartLevel()
 
 /**
 * Update stage objects state
 * @param key1 movement key code
 * @param key2 action key code
 */
 public final void updateGame(int key1, int key2) { 
  // Pause is checked first and returns, so no movement or action is applied on that frame.
  if (key2 == 9) { //pause
   inGame = true;
   renderMode = 7; //render pause menu and check entry
   
   pauseMenu.setSelected(0);
   return;
  }
  
  //ui buttons event handling
  
  if (key2 == 7 && Gunman.hasPistol && GameScene.player.mode != 33) { //pistol
   GameScene.player.selectWeapon(1);
   
   // In modes 16 to 19 and 30 only the fire mode changes; otherwise weaponReady is cleared and
   // stay_fire_on plus weaponIndex starts.
   if (GameScene.player.mode != 19 && GameScene.player.mode != 30 && GameScene.player.mode != 16 && GameScene.player.mode != 18 && GameScene.player.mode != 17) {
    Gunman.weaponReady = false;
    GameScene.player.tryMoveTo(0, 0, "stay_fire_on" + Gunman.weaponIndex, true, false);
   }
  }
  else if (key2 == 8 && Gunman.hasGun && Gunman.hasPistol && GameScene.player.mode != 47) { //rifle
   // The rifle needs both hasGun and hasPistol.
   GameScene.player.selectWeapon(2);
   if (GameScene.player.mode != 19 && GameScene.player.mode != 30 && GameScene.player.mode != 16 && GameScene.player.mode != 18 && GameScene.player.mode != 17) {
    Gunman.weaponReady = false;
    GameScene.player.tryMoveTo(0, 0, "stay_fire_on" + Gunman.weaponIndex, true, false);
   }
  }
  else if (key2 == 6) { //toggle weapon stance
   
   // Modes 33 and 47 are the ones the pistol and rifle keys skip; this key leaves them with
   // stay_fire_off, draws from mode 0, and does nothing in other modes.
   if (GameScene.player.mode == 33 || GameScene.player.mode == 47) {
    GameScene.player.tryMoveTo(0, 0, "stay_fire_off" + Gunman.weaponIndex, true, false);
   }
   else if (GameScene.player.mode == 0) { //default mode: use stay with current gun
    Gunman.weaponReady = false;
    GameScene.player.tryMoveTo(0, 0, "stay_fire_on" + Gunman.weaponIndex, true, false);
   }
  }
  
  // key1 holds one code per frame, so at most one movement branch fires; the released branches for
  // left and right still run every frame.
  if (key1 == 5) { //fire
   GameScene.player.fire();
  }
  
  if (key1 == 4) {
   GameScene.player.moveDown();
  }
  
  if (key1 == 3) {
   GameScene.player.moveUp();
  }
  
  // leftHeldFlag is 1 only while the key is up, so leftHoldTicks counts separate presses, not
  // frames held.
  if (key1 == 1) {
   if (leftHoldStart == 0L) {
    leftHoldStart = GameCanvas.frameStart;
   }
   
   leftHoldTicks += leftHeldFlag;
   leftHeldFlag = 0;
   
   // A second press inside the window sets doubleTap, e.g. taps at 0 and 250 ms. Right after
   // reset() leftHeldFlag starts at 0, so the very first series needs three presses.
   if (leftHoldTicks > 1) {
    doubleTap = true;
   }
   GameScene.player.moveLeft();
  }
  else {
   // While the key is up, the count is dropped once more than 400 ms have passed since the first
   // press of the series.
   if ((GameCanvas.frameStart - leftHoldStart) > 400L) {
    leftHoldStart = 0L;
    leftHoldTicks = 0;
   }
   
   leftHeldFlag = 1;
  }
  
  // Same press counting for the right key, with its own timer and counter.
  if (key1 == 2) {
   if (rightHoldStart == 0L) {
    rightHoldStart = GameCanvas.frameStart;
   }
   
   rightHoldTicks += rightHeldFlag;
   rightHeldFlag = 0;
   
   if (rightHoldTicks > 1) {
    doubleTap = true;
   }
   GameScene.player.moveRight();
  }
  else {
   if ((GameCanvas.frameStart - rightHoldStart) > 400L) {
    rightHoldStart = 0L;
    rightHoldTicks = 0;
   }
   
   rightHeldFlag = 1;
  }
  
  if (key1 == 0) {
   GameScene.player.stopMoving();
  }
  
  // On the last level the end message leads to credits and startNewGame rewinds progress to level
  // 1 before saveGame saves it; otherwise status 2 loads the next level when dismissed.
  if (GameScene.player.isAtExit()) {
   if (currentLevel == maxLevel) {
    showMessage(5, ResManager.theEndText);
    startNewGame();
   }
   else {
    showMessage(2, ResManager.loadingText);
   }
   
   saveGame();
  }
  
  // Until the mode is 36 the die move is requested every frame, with sound 7 unless the mode is
  // 35; once isModeTimeout(2000L) holds in mode 36, progress is saved and game over is shown.
  if (GameScene.player.health.isDead()) {
   if (GameScene.player.mode != 36) {
    if (GameScene.player.mode != 35)
    {
    soundManager.play(7);
    }
    
    GameScene.player.tryMoveTo(0, 0, "die", true, true);
   }
   else if (GameScene.player.mode == 36 && GameScene.player.isModeTimeout(2000L)) {
    saveGame();
    showMessage(4, ResManager.gameOverText);
   }
  }
 } //updateGame()
 
 public final void handleCreditsKey(int key1, int key2) {
  // renderFrame passes the movement key as key2, so codes 3 and 4 speed the credits to 3 pixels
  // per step.
  if (key1 == 5) { //fire
   renderMode = 5;
   // Clears the flag set when the credits were opened.
   GameCanvas.noClip = false;
  }
  else if (key2 == 3 || key2 == 4) {
   scrollSpeed = 3;
  }
  else {
   scrollSpeed = 1;
  }
 } //handleCreditsKey()
 
 public final void handleHelpKey(int key1) {
  if (key1 == 5) { //fire
   renderMode = 5;
  }
 } //handleHelpKey()
 
 /**
  * Handle UI interaction for the level story text
  * @param key1 key code
  */
 public final void handleStoryKey(int key1) {
  // With story tips off the story is skipped straight into the game.
  if (!OptionsStore.showTips) {
   renderMode = 1; //render game
   return;
  }
   
  if (key1 == 5) {
   // Each press moves on three lines, the page size renderStory passes to drawTextWrapped; with
   // lineCount 7, pages start at 0, 3 and 6, and the next press starts the game.
   progress += 3;
   
   if (progress <= questInfo.lineCount) {
    // Clearing needRefresh makes renderStory paint the next page once.
    needRefresh = false;
   }
   else {
    renderMode = 1; //render game
   }
  }
 } //handleStoryKey()
 
 /**
  * Show fullscreen message
  * @param newStatus update new message status
  * @param newMessage change current status message
  */
 public final void showMessage(int newStatus, String newMessage) {
  status = newStatus;
  renderMode = 3;
  
  message = newMessage;
  // needRefresh false makes handleStatusAction skip its first call, so the message is on screen
  // for a frame before a blocking load starts.
  needRefresh = false;
 } //showMessage()
 
 /**
  * Dismiss fullscreen message and apply required status action
  * @param key1 key code
  */
 public final void handleStatusAction(int key1) {
  // The first call after showMessage only re-arms the flag; the status action runs from the next
  // frame.
  if (!needRefresh) {
   needRefresh = true;
   return;
  }
  
  switch (status) {
   case 0: //continue saved game
    loadSettings();
    
    // A level below 1 means nothing is saved, so status 1 starts a new game instead.
    if (getCurrentLevel() < 1) {
     showMessage(1, ResManager.loadingText);
    }
    else {
     // Continuing at level 1 also clears the weapons, as for a new game.
     if (getCurrentLevel() == 1) {
      startNewGame();
     }
     
     //restart the saved level
     restartLevel();
     renderMode = 1; //render game
    }
   break;
   
   case 1: //new game
    startNewGame();
    loadLevel(1);
    
    renderMode = 1; //render game
   break;
   
   case 2: //next level
    unloadLevel();
    nextLevel();
    renderMode = 1; //render game
   break;
   
    case 3:
     // Waits for fire, saves, then hands over to status 2, which loads the next level.
     if (key1 == 5) {
      saveGame();
      showMessage(2, ResManager.loadingText);
     }
   break;
   
   case 4: //exit to menu
     if (key1 == 5) {
      //quit level
      saveGame();
      unloadLevel();
      soundManager.playMusic();
      
      renderMode = 5;
      mainMenu.setSelected(0);
      
      System.out.println("MEMORY USAGE > " + CEngine.memoryInfo());
     }
   break;
   
   case 5: //game finished: show credits
      if (key1 == 5) {
       saveGame();
       unloadLevel();
       soundManager.playMusic();
       
       scrollOffset = 0;
       renderMode = 8;
      
       // noClip stays set while the credits scroll; leaving them through handleCreditsKey clears
       // it.
       GameCanvas.noClip = true;
      
       // Item 5 is preselected for when the credits return to the main menu.
       mainMenu.setSelected(5);
      }
   break;
   
    case 6: //load dev. level
        devMode = true;
        
        // Developer menu items 1 to 6 match their level numbers, so the selection index is the
        // level to load.
        loadLevel(devMenu.selected);
    
      renderMode = 1; //render game
      
      // Weapons are granted after loadLevel, whose restoreGameState would otherwise overwrite them
      // with the saved flags.
      Gunman.hasPistol = true;
      Gunman.hasGun = true;
   break;
   
   default:
  }
 } //handleStatusAction()
 
 /**
  * Handle developer menu selection
  * @param key1 key code
  */
 public final boolean handleDevMenuKey(int key1) {
  if (key1 == 5) {
   switch (devMenu.selected) {
    case 0:
     // Status 1 means dismissing this message starts a new game at level 1.
     showMessage(1, "develop mode...");
     // graphics is the context of the current frame; renderFrame assigns it before any handler
     // runs.
     graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
     
     statsVisible = true;
     sceneMarksVisible = true;
     objectMarksVisible = false;
     
     devMode = true;
     break;
    case 1:
     showMessage(6, "level 1...");
    break;
    case 2:
     showMessage(6, "level 2...");
    break;
    case 3:
     showMessage(6, "level 3...");
    break;
    case 4:
     showMessage(6, "level 4...");
    break;
    case 5:
     showMessage(6, "level 5...");
    break;
    case 6:
     showMessage(6, "level 6...");
    break;
    
    case 7: //statisticsVisible
     statsVisible = !statsVisible;
     devMenu.setItem(7, "statistics " + (statsVisible ? "on" : "off"));
    break;
    case 8: //sceneMarksVisible
      sceneMarksVisible = !sceneMarksVisible;
      devMenu.setItem(8, "scene marks " + (sceneMarksVisible ? "on" : "off"));
     break;
    case 9: //objectMarksVisible
     graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
     
     objectMarksVisible = !objectMarksVisible;
     devMenu.setItem(9, "objects marks " + (objectMarksVisible ? "on" : "off"));
    break;
    case 10: //exit
      renderMode = 5; //show game start menu
    break;
    default:
     renderMode = 4; //render developer menu
   }
  }
  
  if (key1 == 4) {
   devMenu.selectNext();
  }
  else if (key1 == 3) {
   devMenu.selectPrevious();
  }
  
  // Always true; only handleExitKey yields false, which renderFrame passes back to request
  // exit.
  return true;
 } //handleDevMenuKey()
 
 /**
  * Handle main menu selection
  * @param key1 key code
  */
 public final boolean handleMainMenuKey(int key1) {
  // Marks that back from options or the exit prompt returns to the main menu.
  inGame = false;
  
  if (key1 == 5) {
   switch (mainMenu.selected) {
    case 0:
     // Status 0 continues the saved game once the message has been shown for a frame.
     showMessage(0, ResManager.loadingText);
    break;
    
    case 1:
     renderMode = 10; //new game confirmation
    break;
    
    case 2:
     renderMode = 6; //render options menu
    break;
    
    case 3:
     renderMode = 9; //render help
    break;
    
    case 4:
     // Credits start again from the bottom edge each time they are opened.
     scrollOffset = 0;
     renderMode = 8; //render credits
      
     GameCanvas.noClip = true;
    break;
    
    case 5: //exit confirmation
     renderMode = 11;
    break;
    
    case 6:
     renderMode = 4; //developer menu
    break;
   
    default:
     renderMode = 5; //render main menu
   }
  }
  
  if (key1 == 4) {
   mainMenu.selectNext();
  }
  else if (key1 == 3) {
   mainMenu.selectPrevious();
  }
  
  return true;
 } //handleMainMenuKey()
 
 /**
  * Handle pause menu mode interaction
  * @param key1 movement key code
  * @param key2 action key code
  */
 public final boolean handlePauseMenuKey(int key1, int key2) {
  // Marks that back from options or the exit prompt returns to this pause menu.
  inGame = true;
  
  // The pause key returns to the game with resume preselected.
  if (key2 == 9) { //pause
   pauseMenu.setSelected(0);
   renderMode = 1;
   
   return true;
  }
  
  if (key1 == 5) {
   switch (pauseMenu.selected) {
    case 0: //resume
      renderMode = 1; //render game
    break;
    case 1: //options
      renderMode = 6;
    break;
    case 2: //restart
      saveGame();
      unloadLevel();
      // saveGame has just stored the current level, so status 0 reloads and restarts that saved
      // level.
      showMessage(0, ResManager.loadingText);
    break;
    case 3: //end
     saveGame();
     unloadLevel();
     soundManager.playMusic();
    
     renderMode = 5;
     
     System.out.println("MEMORY USAGE > " + CEngine.memoryInfo());
    break;
    
    case 4: //exit
     renderMode = 11;
    break;
    
    default:
     renderMode = 7;
   }
  }
  
  if (key1 == 4) {
   pauseMenu.selectNext();
  }
  else if (key1 == 3) {
   pauseMenu.selectPrevious();
  }
  
  return true;
 } //handlePauseMenuKey()
 
 
 public final void renderGame() {
  stage.render(graphics);
  hud.draw(graphics);
  
  // Frames are counted only while the level is drawn.
  GameCanvas.frameCount++;
 } //renderGame()
 
 public final void renderStory() {
  // Paints a story page only when needRefresh was cleared, then sets it so later frames leave the
  // page as drawn.
  if (!needRefresh && OptionsStore.showTips) {
   int textX = 0;
   
   graphics.setColor(253, 244, 168);
   // A 32-pixel strip from y 145; the icon is placed with its top 60 pixels above the strip's
   // bottom edge at 177.
   graphics.fillRect(0, 145, GameCanvas.screenWidth, 32);
   
   if (questInfo.alignment == 1) {
    graphics.drawImage(questInfo.icon, GameCanvas.screenWidth - questInfo.icon.getWidth(), 177 - 60, 0);
    // With the icon on the right, text starts at the left edge; otherwise it starts 2 pixels
    // before the icon's right edge.
    textX = 2;
   }
   else {
    graphics.drawImage(questInfo.icon, 0, 177 - 60, 0);
    textX = questInfo.icon.getWidth() - 2;
   }
   
   BitmapFont.drawTextWrapped(graphics, questInfo.label, textX, 147, questInfo.textWidth, progress, 3);
   needRefresh = true;
   
   System.gc();
  }
 } //renderStory()
 
 public final void renderPauseMenu() {
  // Subtraction binds before the shift, so x is (screenWidth - image width) / 2.
  graphics.drawImage(tableImage, GameCanvas.screenWidth - tableImage.getWidth() >> 1, GameCanvas.screenHeight >> 2, Graphics.TOP | Graphics.LEFT);
  
  pauseMenu.paint(graphics);
 } //renderPauseMenu()
 
 public final void renderMainMenu() {
  graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
  
  mainMenu.paint(graphics);
 } //renderMainMenu()
 
 public final void renderDevMenu() {
  graphics.setColor(0, 0, 0);
  graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  
  devMenu.paint(graphics);
  BitmapFont.drawString(graphics, "memory usage > " + CEngine.memoryInfo(), 1, 1);
 } //renderDevMenu()
 
 public final void renderMessage() {
  graphics.setColor(0, 0, 0);
  graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  
  // Centring assumes 6 pixels per character: 10 characters on a 176-pixel screen start at (176 -
  // 60) >> 1 = 58.
  BitmapFont.drawString(graphics, message, GameCanvas.screenWidth - message.length() * 6 >> 1, (GameCanvas.screenHeight >> 1) - 3);
 } //renderMessage()
 
 /**
  * handle options menu
  * @param key1 key code
  */
 public final boolean handleOptionsKey(int key1) {
  if (key1 == 5) {
   switch (optionsMenu.selected) {
    case 0:
      OptionsStore.soundOn = !OptionsStore.soundOn;
      optionsMenu.setItem(0, ResManager.soundText + " " + (OptionsStore.soundOn ? ResManager.onText : ResManager.offText));
    break;
    
    case 1:
      OptionsStore.musicOn = !OptionsStore.musicOn;
      optionsMenu.setItem(1, ResManager.musicText + " " + (OptionsStore.musicOn ? ResManager.onText : ResManager.offText));
      
      // musicOn also gates the music: off stops it at once, on restarts it only outside a level.
      if (!OptionsStore.musicOn) {
       soundManager.stopMusic();
      }
      else if (!inGame){
       soundManager.playMusic();
      }
    break;
    
    case 2:
      OptionsStore.showTips = !OptionsStore.showTips;
      optionsMenu.setItem(2, ResManager.dialogText + " " + (OptionsStore.showTips ? ResManager.onText : ResManager.offText));
    break;
    
    case 3:
      // The new frame limit is applied when back saves through storeGameState, and only while a
      // player exists.
      OptionsStore.limitFps = !OptionsStore.limitFps;
      optionsMenu.setItem(3, ResManager.limFpsText + " " + (OptionsStore.limitFps ? "18" : ResManager.noText));
    break;
    
    case 4: //back
      // Back saves the options, then returns to the pause or main menu depending on inGame.
      saveGame();
      if (inGame) {
       renderMode = 7;
      }
      else {
       renderMode = 5;
      }
    break;
    
    default:
      renderMode = 6;
   }
  }
  
  if (key1 == 4) {
   optionsMenu.selectNext();
  }
  else if (key1 == 3) {
   optionsMenu.selectPrevious();
  }
  
  return true;
 } //handleOptionsKey()
 
 
 /**
  * handle new game confirmation menu
  * @param key1 key code
  */
 public final boolean handleNewGameKey(int key1) {
  if (key1 == 5) {
   switch (yesNoMenu.selected) {
    case 0:
     // Yes: status 1 starts a new game at level 1 after the message frame.
     showMessage(1, ResManager.loadingText);
    break;
    
    case 1:
    //back
      renderMode = 5;
    break;
    
    default:
      renderMode = 10;
   }
  }
  
  if (key1 == 4) {
   yesNoMenu.selectNext();
  }
  else if (key1 == 3) {
   yesNoMenu.selectPrevious();
  }
  
  return true;
 } //handleNewGameKey()
 
 public final boolean handleExitKey(int key1) {
  if (key1 == 5) {
   switch (yesNoMenu.selected) {
    case 0:
     // Exit: music stops and progress is saved before false goes back through renderFrame.
     soundManager.stopMusic();
     saveGame();
    return false; //exit
    
    case 1:
     if (inGame) {
      renderMode = 7;
     }
     else {
      renderMode = 5;
     }
    break;
    
    default:
      renderMode = 11;
   }
  }
  
  if (key1 == 4) {
   yesNoMenu.selectNext();
  }
  else if (key1 == 3) {
   yesNoMenu.selectPrevious();
  }
  
  return true;
 } //handleExitKey()

 
 public final void renderOptionsMenu() {
  if (inGame) {
   graphics.drawImage(tableImage, GameCanvas.screenWidth - tableImage.getWidth() >> 1, GameCanvas.screenHeight / 4, Graphics.TOP | Graphics.LEFT);
   // The options menu is reached from both the pause and main menus, so its origin is reset every
   // frame to match the background.
   optionsMenu.setOrigin((GameCanvas.screenWidth / 3), GameCanvas.screenHeight / 3);
  }
  else {
   graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
   optionsMenu.setOrigin((GameCanvas.screenWidth >> 1) - 20, GameCanvas.screenHeight >> 1);
  }
  
  optionsMenu.paint(graphics);
 } //renderOptionsMenu()
 
 public final void renderNewGameMenu() {
  graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
  // yesNoMenu also serves the exit prompt, which moves it, so the origin is set again every frame.
  yesNoMenu.setOrigin((GameCanvas.screenWidth >> 1) - 10, GameCanvas.screenHeight >> 1);
  
  yesNoMenu.paint(graphics);
 } //renderNewGameMenu()
 
 public final void renderExitMenu() {
  if (inGame) {
   graphics.drawImage(tableImage, GameCanvas.screenWidth - tableImage.getWidth() >> 1, GameCanvas.screenHeight >> 2, Graphics.TOP | Graphics.LEFT);
   yesNoMenu.setOrigin((GameCanvas.screenWidth >> 1) - 10, GameCanvas.screenHeight / 3);
  }
  else {
   graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
   yesNoMenu.setOrigin((GameCanvas.screenWidth >> 1) - 10, GameCanvas.screenHeight >> 1);
  }
  
  yesNoMenu.paint(graphics);
 } //renderExitMenu()

 public final void drawCenteredText(Graphics _gr, String text, int y, int width) {
  // Text wider than width gives a negative x.
  int centeredX = (width - BitmapFont.measureWidth(text)) >> 1;
  BitmapFont.drawString(_gr, text, centeredX, y);
 } //drawCenteredText()

 public final void drawCreditLines(Graphics _gr, int startY) {
  int currentY = startY;
  
  for (int i = 0; i < ResManager.aboutLines.length; i++) {
   // Empty lines are not drawn but still take a line height, spacing the credits.
   if (ResManager.aboutLines[i].length() > 0) {
    // Lines wholly above or below the screen are skipped.
    if (currentY > -BitmapFont.glyphHeight && currentY < GameCanvas.screenHeight) {
     drawCenteredText(_gr, ResManager.aboutLines[i], currentY, (GameCanvas.screenWidth));
    }
   }
   currentY += BitmapFont.lineHeight;
  }
 } //drawCreditLines()


 public final void renderCredits() {
  graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  
  graphics.setColor(0, 0, 0);
  graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  
  // The offset advances at most once per 50 ms, by scrollSpeed pixels.
  if (GameCanvas.frameStart - scrollTimer > 50L) {
   scrollTimer = GameCanvas.frameStart;
   scrollOffset += scrollSpeed;
   // Wraps once the last line has passed the top, e.g. 176 pixels high with 20 lines of 10 pixels
   // resets after 376.
   if (scrollOffset > GameCanvas.screenHeight + ResManager.aboutLines.length * BitmapFont.lineHeight) {
    scrollOffset = 0;
   }
  }
  drawCreditLines(graphics, GameCanvas.screenHeight - scrollOffset);
 } //renderCredits()


 //help screen: title and help text
 public final void renderHelp() {
  graphics.setColor(0, 0, 0);
  graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  drawCenteredText(graphics, ResManager.helpText, BitmapFont.lineHeight, GameCanvas.screenWidth);
  BitmapFont.drawText(graphics, ResManager.helpTextBody, BitmapFont.glyphHeight, BitmapFont.lineHeight * 3, GameCanvas.screenWidth - (BitmapFont.glyphHeight << 2));
 } //renderHelp()
 
 //initialize loading state
 public final void renderLoading() {
  // The first loading frame only draws the splash and returns; every later frame loads one
  // resource.
  if (splashDrawn == false) {
   ResManager.initBuffer();
   
   //draw splash image
   graphics.drawImage(ResManager.loadImage("splash.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
   splashDrawn = true;
   
   System.gc();
   return;
  }
  
  //load next resources, draw progress bar
  boolean result = ResManager.loadNext();
  if (result) {
   // Progress is scaled to a 90-pixel bar: 50 gives 45, so the bar reaches x 83.
   loadPercent = (ResManager.loadProgress() * 90) / 100;
   
   // Red rises from 155 to 245 at 90, inside the 0 to 255 range.
   graphics.setColor(155 + loadPercent, 0, 0);
   int barY = 194;
  
   switch (GameCanvas.screenHeight) {
    case 220:
     barY = 200;
    break;
   }
  
   // Only the slice beyond loadPercentDrawn is filled; earlier slices stay on screen from previous
   // frames.
   graphics.fillRect(38 + loadPercentDrawn, barY, loadPercent - loadPercentDrawn, 5);
   loadPercentDrawn = loadPercent;
  }
  else { //complete
   // On the frame loadNext reports false, initGame runs and the bar is topped up to its full 90
   // pixels before the main menu opens.
   initGame();
   
   loadPercent = 90;
   
   graphics.setColor(155 + loadPercent, 0, 0);
   int barY = 194;
  
   switch (GameCanvas.screenHeight) {
    case 220:
     barY = 200;
    break;
   }
   
   graphics.fillRect(38 + loadPercentDrawn, barY, loadPercent - loadPercentDrawn, 5);
   
   renderMode = 5;
   System.out.println("MEMORY USAGE > " + CEngine.memoryInfo());
  }
 } //renderLoading()
 
 
 /**
  * Handle player input and render the current frame
  * @param _gr canvas context
  * @param key_in movement key code
  * @param key1 menu key code
  * @param key2 action key code
  */
 public final boolean renderFrame(Graphics _gr, int key_in, int key1, int key2) {
  boolean flag = true;
  
  graphics = _gr; //reassign current canvas state
  
  //clip level area only
  if (renderMode != 1) {
   graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }
  else {
   // In game the bottom bar is excluded from the clip, so the level cannot draw over it.
   graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.bottomBar);
  }
  
  switch (renderMode) {
  case 0: //loading
   renderLoading();
  break;
  
   case 1:
    renderGame();
    
    if (!OptionsStore.limitFps) {
     // The frame rate is shown only when the 18 fps limit is off.
     BitmapFont.drawString(graphics, "" + GameCanvas.fps, 2, 2);
    }
    
    // The game is drawn before input is applied, so input shows from the next frame.
    updateGame(key_in, key2);
   break;
  
   case 2:
    renderStory();
    handleStoryKey(key2);
   break;
   
   case 3: //message
    renderMessage();
    handleStatusAction(key2);
   break;
   
   case 4: //developer menu
    renderDevMenu();
    flag = handleDevMenuKey(key1);
   break;
  
   case 5:
    renderMainMenu();
    flag = handleMainMenuKey(key1);
   break;
   
   case 6:
    renderOptionsMenu();
    handleOptionsKey(key1);
   break;
   
   case 7:
    renderPauseMenu();
    flag = handlePauseMenuKey(key1, key2);
   break;
   
   case 8:
    renderCredits();
    handleCreditsKey(key1, key_in);
   break;
   
   case 9:
    renderHelp();
    handleHelpKey(key1);
   break;
   
   case 10:
    renderNewGameMenu();
    handleNewGameKey(key1);
   break;
   
   case 11:
    renderExitMenu();
    flag = handleExitKey(key1);
   break;
   
   default:
    // Unknown modes fall back to the main menu.
    renderMode = 5;
  }
  
  // Stats are drawn over every screen.
  drawDebugInfo();
  
  return flag;
 } //renderFrame()
 
 
 public final void drawDebugInfo() {
  int line1Height = 2;
  if (statsVisible) {
   int lineWidth;
   
   // drawString returns the width drawn; the value follows one glyph height after it.
   lineWidth = BitmapFont.drawString(graphics, "fps: ", 2, line1Height);
   BitmapFont.drawString(graphics, "" + GameCanvas.fps, lineWidth + BitmapFont.glyphHeight, line1Height);
   
   line1Height += BitmapFont.lineHeight;
   lineWidth = BitmapFont.drawString(graphics, "mem: ", 2, line1Height);
   BitmapFont.drawString(graphics, "" + GameCanvas.sysInfo.getMemoryInfo(), lineWidth + BitmapFont.glyphHeight, line1Height);
  }
 } //drawDebugInfo()
} //GameController.java
