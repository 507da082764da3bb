import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The screen canvas and game loop. Each screen state has a load, update and draw method, and
 * timer serves as the cursor or step counter for whichever screen is showing. A frame is
 * drawn into mapGraphics, and mapImage is then copied to the screen in one drawImage call.
 */
class GameCanvas
        extends FullCanvas
        implements Runnable {

    int screenWidth;
    int screenHeight;
    int viewX;
    int viewY;

    boolean soundEnabled;
    int keyCode;

    int keyState;
    boolean keyHeld;

    public DirectGraphics directGraphics;

    int level;

    long lastTime;

    byte mode;
    boolean finished;

    boolean paused;
    boolean running;

    byte menuIndex;
    byte menuCount;

    int frameCounter;
    int tickCounter;

    byte subState;
    byte nextState;

    byte difficulty;

    boolean loaded;
    boolean gameStarted;

    int timer;

    int highScore;
    int bonusScore;

    byte continues;

    Image[] images;

    Image hudImage;

    Image[] playerImages;

    Image[] enemyImages;
    Image[] effectImages;

    Image logoImage;

    Image bufferImage;

    Image mapImage;

    Graphics mapGraphics;

    int stage;
    int lives;

    int currentLevel;

    int eventIndex;

    int bossEntityIndex;

    int idleCounter;

    int effectBase;
    int eventCounter;

    int bestScore;

    int scrollX;

    int scrollY;

    boolean bossAwake;
    boolean bossActive;
    boolean levelComplete;
    boolean gameOver;

    byte hashA;
    byte hashB;

    byte[][] mapData;

    byte[][] mapFlags;

    short[] tileIndices;

    short[][] tileTable;

    short tileCount;

    boolean mapLoaded;

    int mapWidth;

    byte bossPhase;

    byte phase;

    int bossHealth;

    short bossTimer;

    short[] bossPath;

    boolean bossDefeated;

    boolean active;

    Image[] tileImages;

    int playerX;

    int playerY;

    boolean playerFacingRight;

    int playerVelocityX;
    int playerVelocityY;

    boolean playerJumping;

    byte playerWeapon;

    boolean playerFiring;

    byte playerState;

    byte playerDirection;

    boolean hasShield;

    boolean onGround;

    boolean climbing;

    byte respawnDelay;

    boolean dying;

    Image playerImage;

    short[] playerOffsets;

    byte bulletType;

    byte bulletSpeed;

    boolean[] bulletActive;

    byte maxBullets;

    byte[] bulletTypes;

    short[] enemyOffsets;

    Image bossImage;

    byte[] bossFrameIds;

    byte[][] bossFrames;

    byte[][] bossBoxes;

    byte[] bossAnimation;

    byte[] bossPartStates;

    Image itemImage;

    byte[] itemFrameIds;

    byte[][] itemFrames;

    byte[][] itemBoxes;

    byte[] itemTypes;

    byte[] itemStates;

    short[] itemPositions;

    int itemCount;

    Image effectImage;

    short[] effectX;

    short[] effectY;

    short[] hudX;

    byte[][] textData;
    Image textImage;

    public Player music;

    int currentMidi;

    public void updateGame() {
        // Bit 256 leaves the frame before anything updates. keyCode is cleared so the press
        // is not handled again on the next frame.
        if ((keyCode & 256) != 0) {
            keyCode = 0;

            timer = 0;

            setSoftKeys(0, 1);

            mode = 10;

            updateMusic();

            return;
        } else if ((keyCode & 512) != 0 && bossDefeated &&
                hashB == 0) {
            startStage(14);

            return;
        }

        // Hit checks run only on odd counts. renderFrame fills the screen white on the same odd
        // counts, so each hit lines up with a flash frame.
        if (continues != 0) {
            continues--;

            if (continues % 2 != 0) {
                if (hashA == 1 && stage < 592) tryBreakBlock(-1);

                checkHit(-1);

                checkAttackHit(-1);

                checkItemHit(-1);
            }

        }

        highScore++;

        gameOver = false;

        // Restarts the current tune whenever it has stopped, unless sound is off.
        if (!paused &&
                music.getState() != Player.STARTED)
            playMusic(-1,
                    currentMidi);

        updateBullets();

        // Each step has its own catch. An exception then skips only that step, and the remaining
        // updates still run this frame, with nothing reported.
        try {
            updateSprites();
        } catch (Exception e) {


        }

        try {
            updateActors();
        } catch (Exception e) {


        }

        try {
            updateObjects();
        } catch (Exception e) {


        }

        try {
            if (hashA == 3) updateEnemies();

            updateHero();
        } catch (Exception e) {


        }

        try {
            updateSprites(true);
        } catch (Exception e) {


        }

        try {
            // Bullets are not spawned during the stage 4, phase 6 boss sequence, or while keyHeld
            // is set.
            if (hashA != 4 ||
                    hashB != 6) {
                if (!keyHeld) spawnBullets();
            }

        } catch (Exception e) {


        }

        try {
            updateSprites(false);
        } catch (Exception e) {


        }

        try {
            updateEvents();
        } catch (Exception e) {


        }

        if (hashA == 1) updateParticles();
    }

    public void renderFrame(Graphics g) {
        try {
            paintLevel(mapGraphics);
        } catch (Exception e) {


        }

        if (hashA == 2 && stage > 144 && lives > 192 &&
                stage < 512 && lives < 544 &&
                hashB == 0) {
            levelComplete = true;

            active = true;

            try {
                drawObjects(mapGraphics);

                paintSprites(mapGraphics);

                drawSprites2(mapGraphics);

                drawSprites3(mapGraphics);

                drawItems(mapGraphics);
            } catch (Exception e) {


            }

            // World position 384,416 converted to buffer coordinates by subtracting the camera.
            mapGraphics.drawImage(enemyImages[2],
                    (384 - stage) * 1,
                    (416 - lives) * 1, 0);

            active = false;
        }

        try {
            if (continues % 2 != 0) {
                mapGraphics.setClip(0, 0, screenWidth,
                        screenHeight);

                mapGraphics.setColor(0xffffff);

                mapGraphics.fillRect(0, 0, screenWidth,
                        screenHeight);
            }

            if ((hashA == 4 && hashB >= 3) ||
                    (hashA == 6 && hashB == 4))
                drawSprites(mapGraphics);

            // In stage 3, phase 2 with levelComplete set, entities are drawn later, after
            // drawSprites2, so they appear above it.
            if (hashA != 3 || hashB != 2 || !levelComplete)
                drawObjects(mapGraphics);

            if (hashA == 3 && hashB == 4) {
                if (levelComplete)
                    drawLayer(mapGraphics, 2);
                else
                    drawLayer(mapGraphics, 0);
            }

        } catch (Exception e) {


        }

        try {
            paintSprites(mapGraphics);
        } catch (Exception e) {


        }

        try {
            drawBullets(mapGraphics);
        } catch (Exception e) {


        }

        try {
            drawSprites2(mapGraphics);

            if (hashA == 3 && hashB == 2 && levelComplete)
                drawObjects(mapGraphics);

        } catch (Exception e) {


        }

        try {
            drawSprites3(mapGraphics);
        } catch (Exception e) {


        }

        try {
            drawItems(mapGraphics);
        } catch (Exception e) {


        }

        // Must come before the layer loop. Without it, the levelComplete set above would draw every
        // tile layer over stage 2.
        if (hashA == 2 && levelComplete)
            levelComplete =
                    false;


        try {
            // Draws every tile layer on top of the frame. Stage 3 is skipped here because it draws
            // only its chosen layer above.
            if (levelComplete && hashA != 3) {
                for (int i = 0; i < tileTable.length; i++)
                    drawLayer(mapGraphics, i);
            }
        } catch (Exception e) {


        }

        try {
            if (hashA == 1 && effectImages != null) paintScenery(mapGraphics);
        } catch (Exception e) {


        }

        // flashing screen while a boss explodes
        if (((hashA == 4 && hashB == 6) ||
                (hashA == 6 && hashB == 4 && itemCount < 0 &&
                        menuIndex > 1)) &&
                itemCount > -20) {
            // The flash swaps between white and red on the parity of itemCount. The
            // itemCount > -20 test ends the flash before the wipe below begins.
            mapGraphics.setClip(0, 0, screenWidth,
                    screenHeight);

            if (itemCount % 2 == 0)
                mapGraphics.setColor(0xffffff);
            else
                mapGraphics.setColor(0xff0000);

            mapGraphics.fillRect(0, 0, screenWidth,
                    screenHeight);
        }

        // Shake adds highScore % 4 - 2, which gives -2..1 (highScore 5 gives -1). The horizontal
        // shake needs both soundEnabled and bossDefeated; the vertical one needs either
        // soundEnabled or climbing. The buffer always lands 16 px below viewY.
        g.drawImage(mapImage,
                viewX + (soundEnabled && bossDefeated ? highScore % 4 - 2 : 0),
                viewY + 16 +
                        (soundEnabled || climbing ?
                                highScore % 4 - 2 : 0),
                0);

        // Closing wipe once itemCount drops below -50. Each of the 12 bars, 20 px apart, is
        // -(itemCount + 50) wide. At -60 the bars are 10 px wide; at -70 they are 20 px and
        // cover the full 240 px.
        if (itemCount < -50) {
            g.setClip(0, 0, screenWidth, screenHeight);

            g.setColor(0x000000);

            for (int i = 0; i < 12; i++)
                g.fillRect(viewX + i * 20, 0,
                        -(itemCount + 50), screenHeight);
        }

        drawStatusBar(g);
    }


    public void restartStage() {
        unloadImages();

        timer = 0;

        setSoftKeys(0, 1);
    }

    public void updateMenu2() {
        bonusScore++;

        // Bit 1 moves the cursor up a row and bit 2 moves it down. Both wrap over rows 0 to
        // menuCount + 1. Clearing keyState means each press moves only one row.
        if ((keyState & 1) != 0) {
            keyState = 0;

            timer--;

            if (timer < 0) timer = menuCount + 1;
        } else if ((keyState & 2) != 0) {
            keyState = 0;

            timer++;

            if (timer > menuCount + 1) timer = 0;
        } else if ((keyCode & 272) != 0) {
            // The last row returns to the menu. Row n starts stage n + 1.
            if (timer == menuCount + 1)
                startStage(4);
            else {
                hashA = (byte) (timer + 1);


                startNewGame();
            }
        } else if ((keyCode & 512) != 0)
            startStage(4);
    }

    public void drawMenu(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        drawFontChar(g, 1, viewX + 90,
                viewY + 40, 2, 0, 1);

        drawFontChar(g, 1, viewX + 135,
                viewY + 40, 5, 1, 1);

        int i;

        // Draws one row for each unlocked stage, from 0 to menuCount. i is then left one past
        // them for the exit row below. The cursor sits 3 px above each row.
        for (i = 0; i <= menuCount; i++) {
            drawFontChar(g, 1, viewX + 90,
                    viewY + 70 + i * 20, 7, 3, 1);

            drawFontChar(g, 1, viewX + 120,
                    viewY + 70 + i * 20, 2 + i, 2,
                    1);

            drawFontChar(g, 1, viewX + 150,
                    viewY + 70 + i * 20, 5, 1, 1);

        }

        drawFontChar(g, 0, viewX + 90,
                viewY + 70 + i * 20, 2, 0, 1);

        drawFontChar(g, 0, viewX + 120,
                viewY + 70 + i * 20, 3, 0, 1);

        drawItemIcon(g, viewX + 60,
                viewY + 67 + timer * 20,
                bonusScore % 2);
    }

    public void enterMenu2() {
        timer =
                0;

        images[1] = loadImage("font2");

        setSoftKeys(-1, -1);
    }

    // loads the stage one step per call; timer counts the steps
    public void setupState() {
        switch (timer) {
            case 1:
                loadLevel();

                break;

            case 2:
                if (bossDefeated) {
                    tileImages[2] = loadImage("hero2");

                    dying = false;

                    playerX = 33280;

                    bulletType = 6;
                } else {
                    if (hashA == 4) {
                        tileImages[3] = loadImage("hero3");

                        playerX = 49920;
                    } else {
                        tileImages[0] = loadImage("hero0");

                        playerX = 12306;
                    }
                    tileImages[1] = loadImage("hero1");

                    bulletType =
                            0;
                }

                playerY =
                        0;

                playerFacingRight =
                        true;

                if (hashA == 1) {
                    playerVelocityX =
                            56;

                    playerVelocityY =
                            144;
                } else if (hashA == 3) {
                    playerVelocityX =
                            56;

                    playerVelocityY =
                            2192;
                } else if (hashA == 4) {
                    playerVelocityX =
                            stage;

                    playerVelocityY =
                            160;
                } else if (hashA == 6) {
                    playerVelocityX =
                            56;

                    playerVelocityY =
                            656;
                }

                keyHeld =
                        false;

                continues =
                        0;

                onGround =
                        false;

                climbing =
                        false;

                playerJumping =
                        true;

                playerWeapon =
                        60;

                playerFiring =
                        false;

                hasShield =
                        false;

                respawnDelay = -1;

                tileCount =
                        0;

                mapLoaded =
                        false;

                mapWidth =
                        0;

                bossPhase = -1;

                bulletSpeed = -1;

                break;

            case 3:
                // Writes into the tileTable loaded in step 1. Stage 4 has no tileTable, which is
                // why this is limited to stage 3.
                if (hashA == 3) {
                    tileTable[1][0] = -1;

                    tileTable[1][6] = -1;
                }

                soundEnabled =
                        false;

                itemCount = 0;

                levelComplete =
                        false;

                stage = 0;


                // Stages 2 and 5 keep their earlier lives here. The stage 3 and 6 values must
                // match eventIndex in step 4 (2048 and 512).
                if (hashA == 1 || hashA == 4)
                    lives = 0;
                else if (hashA == 3) {
                    lives = 8 * 256;
                } else if (hashA == 6) {
                    lives = 2 * 256;
                }

                break;

            case 4:
                if (bossDefeated) {
                    effectBase =
                            144;

                    scrollX =
                            72;

                    eventCounter =
                            144;

                    scrollY =
                            72;
                } else if (hashA != 4) {
                    eventCounter =
                            7 * 4;

                    scrollY =
                            7 * 2;

                    // Integer division truncates before the multiply. A row of 2800 gives 2800 /
                    // 28 = 100, times 8 = 800, so scrollX is 400. When bossDefeated is false,
                    // stage 4 keeps whatever values these fields already held.
                    effectBase =
                            mapFlags[hashB].length / (7 * 4) *
                                    (4 * 2);

                    scrollX =
                            effectBase / 2;
                }

                currentLevel =
                        0;

                bossEntityIndex =
                        0;

                idleCounter =
                        0;

                if (hashA == 3)
                    eventIndex =
                            8 * 256;
                else if (hashA == 6)
                    eventIndex =
                            2 * 256;
                else
                    eventIndex =
                            0;

                bossAwake =
                        false;

                bossActive =
                        false;

                gameStarted =
                        false;

                if (hashA == 2) {
                    playerState = 1;

                } else {
                    playerState =
                            0;

                }

                if (bossDefeated)
                    playerImage = loadImage("bullet1");
                else
                    playerImage = loadImage("bullet0");

                break;

            case 5:

                switch (hashA) {
                    case 1:
                        loadProp(0);

                        itemImage = loadImage("e0");

                        loadBoss("e0");

                        loadEffect(hashA);

                        break;

                    case 2:
                    case 5:
                        // Stages 2 and 5 load "e20" or "e50" and then fall through. Stage 2 then
                        // skips the enemy bullet, and stage 4 loads only the enemy bullet.
                        itemImage =
                                loadImage("e" + hashA + "0");

                        loadBoss("e" + hashA + "0");

                        loadEffect(2);

                        // falls through
                    case 4:
                        if (hashA != 2)
                            loadEnemyBullet(hashA);

                        break;

                    case 3:
                        itemImage = loadImage("e0");

                        loadBoss("e0");

                        loadEffect(hashA);

                        break;

                    default:
                        break;
                }

                break;

            case 6:
                bossImage = loadImage("e" + hashA);

                loadEnemy("e" + hashA);

                break;

            case 7:
                // Only the first field of each record is reset: playerOffsets, enemyOffsets
                // and hudX use a stride of 4, and itemPositions and effectX use a stride of
                // 5. These arrays need at least 80 or 100 entries.
                for (int i = 0; i < 20; i++) playerOffsets[i * 4] = 0;

                for (int i = 0; i < 7; i++) bulletActive[i] = false;

                maxBullets = 0;

                for (int i = 0; i < 20; i++) enemyOffsets[i * 4] = -1;

                for (int i = 0; i < 20; i++) itemPositions[i * 5] = 0;

                for (int i = 0; i < 20; i++) effectX[i * 5] = 0;

                for (int i = 0; i < 5; i++) hudX[i * 4] = 0;

                // Uses the camera position set in step 3.
                if (hashA != 4 && !bossDefeated)
                    drawBackground(stage, lives);

                break;

            case 8:
                resetObjects();

                break;

        }

        timer++;

        if (timer >= 20) {
            images[1] = null;

            if (bossDefeated)
                startStage(13);
            else {
                startStage(8);
            }
        }

    }

    public void drawLevelSelect(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        drawFontChar(g, 1, viewX + 60,
                viewY + 40, 0, 1, 4);

        drawNumber(g, viewX + 180,
                viewY + 55, tickCounter, true, 7);

        drawFontChar(g, 1, viewX + 60,
                viewY + 70, 2, 1, 2);


        drawNumber(g, viewX + 180,
                viewY + 85, frameCounter, true, 7);

        drawFontChar(g, 1, viewX + 60,
                viewY + 100, 4, 4, 1);


        // The 6x7 clip sits 70 px to the right of where logoImage is drawn. Only image columns 70
        // to 75 show.
        g.setClip(viewX + 60 + 5 * 3, viewY + 100 + 3,
                2 * 3, 7);

        g.drawImage(logoImage,
                viewX + 60 + 5 * 3 - 70,
                viewY + 100 + 3, 0);

        drawNumber(g, viewX + 150,
                viewY + 115, playerDirection, true, 2);

        drawFontChar(g, 1, viewX + 82,
                viewY + 140, 7, 3, 1);

        drawFontChar(g, 1, viewX + 112,
                viewY + 140, 1 + hashA, 2, 1);

        drawFontChar(g, 1, viewX + 142,
                viewY + 140, 5, 1, 1);

    }

    public void unloadImages() {
        hudImage =
                null;

        if (playerImages != null) {
            for (int i = 0; i < playerImages.length; i++)
                playerImages[i] =
                        null;

            playerImages = null;
        }

        if (enemyImages != null) {
            for (int i = 0; i < enemyImages.length; i++)
                enemyImages[i] =
                        null;

            enemyImages = null;
        }

        if (effectImages != null) {
            for (int i = 0; i < effectImages.length; i++)
                effectImages[i] =
                        null;

            effectImages = null;
        }

        for (int i = 0; i < 4; i++) tileImages[i] = null;

        textImage =
                null;

        playerImage =
                null;

        effectImage =
                null;

        bossImage =
                null;

        bossFrameIds =
                null;

        bossFrames =
                null;

        bossBoxes =
                null;

        bossAnimation =
                null;

        bossPartStates =
                null;

        // Level data is released together with the images, so loadLevel always starts from empty
        // tables.
        unloadLevelData();

        mapFlags =
                null;

        mapData =
                null;

        tileIndices =
                null;

        tileTable =
                null;

        tileTable =
                null;

        effectY =
                null;

        textData =
                null;
    }

    /**
     * Releases only the data loaded for each enemy type. unloadImages calls this too.
     */
    public void unloadLevelData() {
        itemImage =
                null;

        itemFrameIds =
                null;

        itemFrames =
                null;

        itemBoxes =
                null;

        itemTypes =
                null;

        itemStates =
                null;
    }

    public void loadLevel() {
        unloadImages();

        // Stages 2 and 5 are the only ones with hashA % 3 == 2, so they are the only active
        // stages. Steps 2, 4 and 7 of setupState branch on this.
        if (hashA % 3 == 2)
            bossDefeated =
                    true;
        else
            bossDefeated =
                    false;

        if (hashA == 4) {
            phase =
                    0;

            bossHealth =
                    0;

            bossTimer =
                    0;
        }
        else {
            hudImage =
                    loadImage("m" + hashA + hashB);

            tileTable =
                    loadShortMatrix("fg" + hashA);

            // Active stages size bossPath from the first tileTable row, at one slot per 3
            // shorts; other stages use one slot per row. Stage 4 sizes it further down.
            if (bossDefeated)
                bossPath =
                        new short[tileTable[0].length / 3];
            else
                bossPath =
                        new short[tileTable.length];
        }

        if (hashA == 4) {
            playerImages =
                    new Image[4];
        }
        else {
            playerImages =
                    new Image[1];
        }

        if (hashA == 1)
            enemyImages =
                    new Image[14];
        else if (hashA == 2) {
            enemyImages =
                    new Image[6];

            effectImages =
                    new Image[2];
        } else if (hashA == 3)
            enemyImages =
                    new Image[8];
        else if (hashA == 5) {
            enemyImages =
                    new Image[7];


        }
        else if (hashA == 6) {
            enemyImages =
                    new Image[1];
        }

        if (playerImages != null)
            for (int i = 0; i < playerImages.length; i++) {
                // The name is numeric: stage 3, phase 2, i 0 gives "320". Sprites use hashA * 1000
                // + hashB * 100 + i, so stage 3, phase 2, sprite 1 gives "3201".
                playerImages[i] =
                        loadImage("" + (hashA * 100 + hashB * 10 + i));
            }

        if (enemyImages != null)
            for (int i = 0; i < enemyImages.length; i++) {
                enemyImages[i] =
                        loadImage("" +
                                (hashA * 1000 + hashB * 100 + i));
            }

        if (effectImages != null)
            for (int i = 0; i < effectImages.length; i++)
                effectImages[i] =
                        loadImage("ex" +
                                (hashA * 100 + i));

        mapData =
                loadByteMatrix(hashA + "m");

        if (hashA != 4) {
            mapFlags =
                    loadByteMatrix("crash" + hashA);

            // Stage 2 loads no spawn table, so tileIndices stays null after unloadImages.
            if (hashA != 2)
                tileIndices =
                        loadShortArray("shinny" + hashA);

        }
        else {
            tileIndices =
                    new short[10 * 12];

            // 120 shorts. Entries 0, 30, 60 and 90 are set to -124.
            for (int i = 0; i < 4; i++) tileIndices[i * 30] = -124;

            // 6 * 2 / 4 gives 3 slots.
            bossPath =
                    new short[6 * 2 / 4];

            bossPath[0] = -256;
        }

    }

    public void loadTitle() {
        effectImages = new Image[3];

        effectImages[0] =
                loadImage("t1");

        effectImages[1] =
                loadImage("t2");

        effectImages[2] =
                loadImage("cr");

        images[1] =
                loadImage("font2");

        setSoftKeys(0, -1);

        timer =
                0;

        keyCode = 0;

        subState =
                0;

        nextState =
                0;
    }

    public void updateTitle() {
        bonusScore++;

        if (nextState > 0) nextState--;

        // key sequence on the title screen that unlocks all stages
        if (keyState == 2 && subState == 0) {
            subState++;

            nextState = 15;

            keyState = 0;
        }
        else if (keyState == 10 && subState == 1) {
            subState++;

            nextState = 15;

            keyState = 0;
        }

        else if (keyState == 8 && subState == 2) {
            subState++;

            keyState = 0;
        }
        else if (keyState == 6 && subState == 1) {
            subState = 4;

            nextState = 15;

            keyState = 0;
        }
        else if (keyState == 4 && subState == 4) {
            // 4 * 2 - 3 = 5. The value is saved at once, as byte 5 of the record.
            menuCount =
                    (4 * 2 - 3);

            saveProgress();

            keyState = 0;
        }
        else if (subState != 3 && (keyState != 0 || nextState == 0))
            subState =
                    0;

        if ((keyCode & 1) !=
                0)
        {
            keyCode = 0;

            timer--;

            if (timer < 0) timer = 3;
        }
        else {
            if ((keyCode & 2) != 0) {
                keyCode = 0;

                timer++;

                if (timer > 3) timer = 0;
            } else if ((keyCode & 272) != 0) {
                if (timer == 0)
                    startStage(11);

                else if (timer == 1)
                    startStage(6);
                else if (timer == 2)
                    startStage(5);
                else
                    running = true;
            }

        }

    }

    public void drawTitle(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        for (int i = 0; i < 4; i++) {
            g.setClip(viewX + 56 + i * 32,
                    viewY + 55, 32, 48);

            // bonusScore % 6 / 2 cycles 0, 1, 2, which shifts the strip 0, 32 or 64 px.
            // bonusScore 4 gives 2, so a shift of 64. Each 32x48 clip shows one frame.
            g.drawImage(effectImages[1],

                    viewX + 56 + i * 32 - bonusScore % 6 /
                            2 * 32,

                    viewY + 55, 0);

        }

        for (int i = 0; i < 4; i++) {
            drawFontChar(g, 1, viewX + 90,
                    viewY + 128 + i * 20, i * 2, 0, 1);

            drawFontChar(g, 1, viewX + 135,
                    viewY + 128 + i * 20, i * 2 + 1, 0, 1);
        }

        drawItemIcon(g, viewX + 60,
                viewY + 125 + timer * 20,
                bonusScore % 2);

        g.setClip(0, 0, screenWidth, screenHeight);

        g.drawImage(effectImages[0], viewX + 40,
                viewY + 20, 0);

        // Centers the credit image in a 240 px wide layout.
        g.drawImage(effectImages[2],
                viewX + (240 - effectImages[2].getWidth()) /
                        2, viewY + 216, 0);
    }

    public void beginStage() {
        // Raised only while below 5, so finishing stage 6 can still set it to 6. The title unlock
        // writes 5.
        if (hashA > menuCount && menuCount < 5)
            menuCount = hashA;

        unloadImages();

        images[1] =
                loadImage("font2");

        setSoftKeys(0, -1);

        // Same bonus value that drawResults displays.
        addScore(10000);
    }

    public void advanceStage() {
        if (currentMidi !=
                7)
            playMusic(1, 7);

        if ((keyCode & 272) !=
                0)
        {
            hashB = 0;

            // Saves before hashA++, so the record keeps the unlock reached by beginStage.
            saveProgress();

            hashA++;

            // The else pairs with the menuIndex check. Past stage 6 the game either ends, when
            // menuIndex is already 2, or raises menuIndex and loops back to stage 1.
            if (hashA > 6)
                if (menuIndex == 2)
                {
                    loaded =
                            true;

                    startStage(9);

                    return;
                }
                else {
                    menuIndex++;

                    hashA = 1;
                }

            startStage(12);
        }

    }

    public void drawResults(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        drawFontChar(g, 1, viewX + 60,
                viewY + 40, 0, 1, 4);

        drawNumber(g, viewX + 180,
                viewY + 55, tickCounter, true, 7);

        drawFontChar(g, 1, viewX + 60,
                viewY + 70, 2, 1, 2);

        drawNumber(g, viewX + 180,
                viewY + 85, frameCounter, true, 7);

        drawFontChar(g, 1, viewX + 60,
                viewY + 100, 4, 4, 1);

        g.setClip(viewX + 60 + 5 * 3, viewY + 100 + 3,
                2 * 3, 7);

        g.drawImage(logoImage,
                viewX + 60 + 5 * 3 - 70,
                viewY + 100 + 3, 0);

        drawNumber(g, viewX + 150,
                viewY + 115, playerDirection, true, 2);

        drawFontChar(g, 1, viewX + 60,
                viewY + 140, 4, 1, 4);

        drawNumber(g, viewX + 180,
                viewY + 155, 10000, true, 7);

    }

    public void resetMenu() {
        timer =
                0;

        setSoftKeys(0, 1);
    }

    public void updateOptions() {
        bonusScore++;

        if ((keyState & 1) != 0) {
            keyState = 0;

            timer--;

            // Four rows, wrapping 0 to 3. drawOptions spaces them 30 px apart.
            if (timer < 0) timer = (4 - 1);
        } else if ((keyState & 2) != 0) {
            keyState = 0;

            timer++;

            if (timer > 3) timer = 0;
        } else if ((keyCode & 272) != 0) {
            keyCode = 0;

            if (timer == 0)
                paused = !paused;
            else if (timer == 1) {
                menuIndex++;

                if (menuIndex > 2) menuIndex = 0;

            } else if (timer == 2) {
                // Cycles 5, 7, 10. Any other stored value goes to 5.
                if (difficulty == 5)
                    difficulty = 7;
                else if (difficulty == 7)
                    difficulty = 10;
                else
                    difficulty = 5;
            }
            else {
                saveProgress();

                startStage(4);
            }

        }
        else if ((keyCode & 512) != 0) {
            saveProgress();

            startStage(4);
        }

    }

    public void drawOptions(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        drawFontChar(g, 1, viewX + 90,
                viewY + 40, 2, 0, 1);

        drawFontChar(g, 1, viewX + 135,
                viewY + 40, 3, 0, 1);

        drawFontChar(g, 1, viewX + 70,
                viewY + 80, 0, 2, 2);

        drawFontChar(g, 1, viewX + 70,
                viewY + 110, 5, 3, 2);

        drawFontChar(g, 1, viewX + 70,
                viewY + 140, 4, 4, 1);

        g.setClip(viewX + 70 + 5 * 3, viewY + 140 + 3,
                2 * 3, 7);

        g.drawImage(logoImage,
                viewX + 70 + 5 * 3 - 70,
                viewY + 140 + 3, 0);

        drawFontChar(g, 0, viewX + 70,
                viewY + 170, 2, 0, 2);

        if (paused)
            drawFontChar(g, 1, viewX + 135,
                    viewY + 80, 5, 1, 1);
        else
            drawFontChar(g, 1, viewX + 135,
                    viewY + 80, 0, 0, 1);

        // Each menuIndex value, from 0 to 2, picks a font entry pair.
        drawFontChar(g, 1, viewX + 128,
                viewY + 110, menuIndex * 2, 3, 2);

        drawNumber(g, viewX + 146,
                viewY + 143, difficulty, true, 2);

        drawItemIcon(g, viewX + 40,
                viewY + 77 + timer * 30,
                bonusScore % 2);
    }

    // record layout: sound flag, high score (4 bytes, big endian), unlocked stage, difficulty, level
    public void saveProgress() {
        try {
            // Opened with create set to false, so a missing store throws, and the catch then skips
            // the save. loadProgress creates the store, and setRecord needs the record id 1 that
            // its first addRecord made.
            RecordStore rs =
                    RecordStore.openRecordStore("contra3", false);

            byte[] progress = new byte[1 + 4 + 1 + 1 + 1];

            if (!paused) progress[0] = 1;

            // Big-endian split of tickCounter. loadProgress rebuilds it in the same byte order.
            progress[1] = (byte) ((tickCounter >> 24) & 0xFF);

            progress[2] = (byte) ((tickCounter >> 16) & 0xFF);

            progress[3] = (byte) ((tickCounter >> 8) & 0xFF);

            progress[4] = (byte) ((tickCounter) & 0xFF);

            // These are narrowed to byte. They stay small counters and menu values.
            progress[5] =
                    menuCount;

            progress[6] =
                    menuIndex;

            progress[7] =
                    difficulty;

            rs.setRecord(1, progress, 0, progress.length);

            rs.closeRecordStore();

            progress =
                    null;
        }
        catch (Exception ex) {


        }

    }

    public void loadProgress() {
        try {
            // Created here when it is missing. Any exception leaves every field at the value it
            // had before the call.
            RecordStore rs =
                    RecordStore.openRecordStore("contra3", true);

            if (rs.getNumRecords() == 0)
            {
                paused = false;

                tickCounter = (5 * 4000);

                menuCount =
                        0;

                menuIndex =
                        0;

                difficulty =
                        7;


                // Length 8 must match the layout that saveProgress and the read below use.
                rs.addRecord(
                        new byte[] { 1, 0, 0, 78, 32, 0, 0, 7 },
                        0, (1 + 4 + 1 + 1 + 1));

                rs.closeRecordStore();

                rs =
                        null;
            } else {
                byte[] progress = rs.getRecord(1);

                rs.closeRecordStore();

                rs =
                        null;

                if (progress[0] ==
                        1)
                    paused = false;
                else
                    paused = true;

                // The & 0xFF masks stop sign extension. Without them, a stored byte 0xE0 would add
                // a negative value to the score.
                tickCounter = ((progress[1] & 0xFF) << 24) +
                        ((progress[2] & 0xFF) << 16) +
                        ((progress[3] & 0xFF) << 8) +
                        ((progress[4] & 0xFF));

                menuCount =
                        progress[5];

                menuIndex =
                        progress[6];

                difficulty =
                        progress[7];

            }

        }
        catch (Exception ex) {
        }

    }

    public void loadPause() {
        timer =
                0;

        effectImages[0] =
                loadImage("h1");

        effectImages[1] =
                loadImage("h2");

        effectImages[2] =
                loadImage("h3");

        setSoftKeys(-1, 1);
    }

    public void updatePause() {
        // Three rows, wrapping 0 to 2. Mask 528 covers bits 512 and 16 and returns to the menu.
        if ((keyState & 4) != 0) {
            keyState = 0;

            timer--;

            if (timer < 0) timer = (3 - 1);
        }
        else if ((keyState & 8) != 0) {
            keyState = 0;

            timer++;

            if (timer > 2) timer = 0;
        }
        else if ((keyCode & 528) != 0)
            startStage(4);
    }
}
