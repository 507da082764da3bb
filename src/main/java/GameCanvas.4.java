import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The screen canvas and game loop. Each screen state has a load, update and draw method, and
 * coinCount2 serves as the cursor or step counter for whichever screen is showing. A frame is
 * drawn into bufferGraphics, and bufferImage3 is then copied to the screen in one drawImage call.
 */
class GameCanvas
        extends FullCanvas
        implements Runnable {

    int screenWidth;
    int screenHeight;
    int offsetX;
    int offsetY;

    boolean paused;
    int frameCounter;

    int keysReleased;
    boolean loaded;

    public DirectGraphics directGraphics;

    int speed;

    long lastTime;

    byte mode;
    boolean finished;

    boolean paused2;
    boolean attacking2;

    byte stage2;
    byte animFrame3;

    int score;
    int highScore;

    byte cursorX;
    byte cursorY;

    byte currentLevel;

    boolean gameOver3;
    boolean running;

    int coinCount2;

    int animFrame;
    int counter;

    byte blinkTimer;

    Image[] fontImages;

    Image backdrop;

    Image[] images;

    Image[] spriteImages;
    Image[] backgroundImages;

    Image logoImage;

    Image bufferImage2;

    Image bufferImage3;

    Graphics bufferGraphics;

    int cameraX;
    int cameraY;

    int scrollX;

    int cameraBase;

    int coinCount;

    int lives;

    int mapWidth;
    int boxHeight;

    int goalY;

    int bonusCount;

    int boxOffsetY;

    boolean gameOver;
    boolean canAttack;
    boolean bossActive;
    boolean gameOver2;

    byte stage;
    byte phase;

    byte[][] tileMaps;

    byte[][] collisionMap;

    short[] enemySpawns;

    short[][] tileTable;

    short enemyIndex;

    boolean dead;

    int frameDelay2;

    byte enemyIndex2;

    byte bgIndex;

    int bestScore;

    short animPhase;

    short[] enemyHealth;

    boolean active;

    boolean active2;

    Image[] heroImages;

    int heroState;

    int stepIndex;

    boolean facingRight;

    int playerX;
    int playerY;

    boolean invincible;

    byte blockedTicks;

    boolean fireReady;

    byte jumpPhase;

    byte lives2;

    boolean frozen;

    boolean attacking;

    boolean bossAwake;

    byte bossEntityIndex;

    boolean hasShield;

    Image backgroundImage;

    short[] bulletPositions;

    byte animSpeed;

    byte animLoop;

    boolean[] active3;

    byte bossPhase;

    byte[] buffer;

    short[] animationDelays;

    Image enemyImage;

    byte[] cursorData;

    byte[][] enemyFrameSets;

    byte[][] pathTable;

    byte[] animData;

    byte[] offsetTable;

    Image bannerImage;

    byte[] bossHeaders;

    byte[][] bossFrames;

    byte[][] altPathSteps;

    byte[] bossExtraA;

    byte[] altPointOffsets;

    short[] spriteState;

    int bossDefeatCount;

    Image bossImage;

    short[] projectiles;

    short[] effects;

    short[] bullets;

    byte[][] levelTable;
    Image bossImage2;

    public Player music;

    int currentMidi;

    public void update() {
        // Bit 256 leaves the frame before anything updates. frameCounter is cleared so the press
        // is not handled again on the next frame.
        if ((frameCounter & 256) != 0) {
            frameCounter = 0;

            coinCount2 = 0;

            setSoftKeys(0, 1);

            mode = 10;

            updateMusic();

            return;
        } else if ((frameCounter & 512) != 0 && active &&
                phase == 0) {
            startStage(14);

            return;
        }

        // Hit checks run only on odd counts. renderFrame fills the screen white on the same odd
        // counts, so each hit lines up with a flash frame.
        if (blinkTimer != 0) {
            blinkTimer--;

            if (blinkTimer % 2 != 0) {
                if (stage == 1 && cameraX < 592) tryBreakBlock(-1);

                checkHit(-1);

                checkAttackHit(-1);

                checkItemHit(-1);
            }

        }

        animFrame++;

        gameOver2 = false;

        // Restarts the current tune whenever it has stopped, unless sound is off.
        if (!paused2 &&
                music.getState() != Player.STARTED)
            playMidi(-1,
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
            updateEntities();
        } catch (Exception e) {


        }

        try {
            if (stage == 3) updateEnemies();

            updateGame();
        } catch (Exception e) {


        }

        try {
            updateSprites(true);
        } catch (Exception e) {


        }

        try {
            // Bullets are not spawned during the stage 4, phase 6 boss sequence, or while loaded
            // is set.
            if (stage != 4 ||
                    phase != 6) {
                if (!loaded) spawnBullets();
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

        if (stage == 1) updateParticles();
    }

    public void renderFrame(Graphics g) {
        try {
            paintLevel(bufferGraphics);
        } catch (Exception e) {


        }

        if (stage == 2 && cameraX > 144 && cameraY > 192 &&
                cameraX < 512 && cameraY < 544 &&
                phase == 0) {
            bossActive = true;

            active2 = true;

            try {
                drawEntities(bufferGraphics);

                paintSprites(bufferGraphics);

                drawSprites2(bufferGraphics);

                drawSprites3(bufferGraphics);

                drawItems(bufferGraphics);
            } catch (Exception e) {


            }

            // World position 384,416 converted to buffer coordinates by subtracting the camera.
            bufferGraphics.drawImage(spriteImages[2],
                    (384 - cameraX) * 1,
                    (416 - cameraY) * 1, 0);

            active2 = false;
        }

        try {
            if (blinkTimer % 2 != 0) {
                bufferGraphics.setClip(0, 0, screenWidth,
                        screenHeight);

                bufferGraphics.setColor(0xffffff);

                bufferGraphics.fillRect(0, 0, screenWidth,
                        screenHeight);
            }

            if ((stage == 4 && phase >= 3) ||
                    (stage == 6 && phase == 4))
                drawSprites(bufferGraphics);

            // In stage 3, phase 2 with bossActive set, entities are drawn later, after
            // drawSprites2, so they appear above it.
            if (stage != 3 || phase != 2 || !bossActive)
                drawEntities(bufferGraphics);

            if (stage == 3 && phase == 4) {
                if (bossActive)
                    drawLayer(bufferGraphics, 2);
                else
                    drawLayer(bufferGraphics, 0);
            }

        } catch (Exception e) {


        }

        try {
            paintSprites(bufferGraphics);
        } catch (Exception e) {


        }

        try {
            drawBullets(bufferGraphics);
        } catch (Exception e) {


        }

        try {
            drawSprites2(bufferGraphics);

            if (stage == 3 && phase == 2 && bossActive)
                drawEntities(bufferGraphics);

        } catch (Exception e) {


        }

        try {
            drawSprites3(bufferGraphics);
        } catch (Exception e) {


        }

        try {
            drawItems(bufferGraphics);
        } catch (Exception e) {


        }

        // Must come before the layer loop. Without it, the bossActive set above would draw every
        // tile layer over stage 2.
        if (stage == 2 && bossActive)
            bossActive =
                    false;


        try {
            // Draws every tile layer on top of the frame. Stage 3 is skipped here because it draws
            // only its chosen layer above.
            if (bossActive && stage != 3) {
                for (int i = 0; i < tileTable.length; i++)
                    drawLayer(bufferGraphics, i);
            }
        } catch (Exception e) {


        }

        try {
            if (stage == 1 && backgroundImages != null) paintScenery(bufferGraphics);
        } catch (Exception e) {


        }

        // flashing screen while a boss explodes
        if (((stage == 4 && phase == 6) ||
                (stage == 6 && phase == 4 && bossDefeatCount < 0 &&
                        stage2 > 1)) &&
                bossDefeatCount > -20) {
            // The flash swaps between white and red on the parity of bossDefeatCount. The
            // bossDefeatCount > -20 test ends the flash before the wipe below begins.
            bufferGraphics.setClip(0, 0, screenWidth,
                    screenHeight);

            if (bossDefeatCount % 2 == 0)
                bufferGraphics.setColor(0xffffff);
            else
                bufferGraphics.setColor(0xff0000);

            bufferGraphics.fillRect(0, 0, screenWidth,
                    screenHeight);
        }

        // Shake adds animFrame % 4 - 2, which gives -2..1 (animFrame 5 gives -1). The horizontal
        // shake needs both paused and active; the vertical one needs either paused or bossAwake.
        // The buffer always lands 16 px below offsetY.
        g.drawImage(bufferImage3,
                offsetX + (paused && active ? animFrame % 4 - 2 : 0),
                offsetY + 16 +
                        (paused || bossAwake ?
                                animFrame % 4 - 2 : 0),
                0);

        // Closing wipe once bossDefeatCount drops below -50. Each of the 12 bars, 20 px apart, is
        // -(bossDefeatCount + 50) wide. At -60 the bars are 10 px wide; at -70 they are 20 px and
        // cover the full 240 px.
        if (bossDefeatCount < -50) {
            g.setClip(0, 0, screenWidth, screenHeight);

            g.setColor(0x000000);

            for (int i = 0; i < 12; i++)
                g.fillRect(offsetX + i * 20, 0,
                        -(bossDefeatCount + 50), screenHeight);
        }

        drawStatusBar(g);
    }


    public void restartStage() {
        unloadImages();

        coinCount2 = 0;

        setSoftKeys(0, 1);
    }

    public void updateMenu2() {
        counter++;

        // Bit 1 moves the cursor up a row and bit 2 moves it down. Both wrap over rows 0 to
        // animFrame3 + 1. Clearing keysReleased means each press moves only one row.
        if ((keysReleased & 1) != 0) {
            keysReleased = 0;

            coinCount2--;

            if (coinCount2 < 0) coinCount2 = animFrame3 + 1;
        } else if ((keysReleased & 2) != 0) {
            keysReleased = 0;

            coinCount2++;

            if (coinCount2 > animFrame3 + 1) coinCount2 = 0;
        } else if ((frameCounter & 272) != 0) {
            // The last row returns to the menu. Row n starts stage n + 1.
            if (coinCount2 == animFrame3 + 1)
                startStage(4);
            else {
                stage = (byte) (coinCount2 + 1);


                startNewGame();
            }
        } else if ((frameCounter & 512) != 0)
            startStage(4);
    }

    public void drawMenu(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        drawFontChar(g, 1, offsetX + 90,
                offsetY + 40, 2, 0, 1);

        drawFontChar(g, 1, offsetX + 135,
                offsetY + 40, 5, 1, 1);

        int i;

        // Draws one row for each unlocked stage, from 0 to animFrame3. i is then left one past
        // them for the exit row below. The cursor sits 3 px above each row.
        for (i = 0; i <= animFrame3; i++) {
            drawFontChar(g, 1, offsetX + 90,
                    offsetY + 70 + i * 20, 7, 3, 1);

            drawFontChar(g, 1, offsetX + 120,
                    offsetY + 70 + i * 20, 2 + i, 2,
                    1);

            drawFontChar(g, 1, offsetX + 150,
                    offsetY + 70 + i * 20, 5, 1, 1);

        }

        drawFontChar(g, 0, offsetX + 90,
                offsetY + 70 + i * 20, 2, 0, 1);

        drawFontChar(g, 0, offsetX + 120,
                offsetY + 70 + i * 20, 3, 0, 1);

        drawItemIcon(g, offsetX + 60,
                offsetY + 67 + coinCount2 * 20,
                counter % 2);
    }

    public void enterMenu2() {
        coinCount2 =
                0;

        fontImages[1] = loadImage("font2");

        setSoftKeys(-1, -1);
    }

    // loads the stage one step per call; coinCount2 counts the steps
    public void setupState() {
        switch (coinCount2) {
            case 1:
                loadLevel();

                break;

            case 2:
                if (active) {
                    heroImages[2] = loadImage("hero2");

                    hasShield = false;

                    heroState = 33280;

                    animSpeed = 6;
                } else {
                    if (stage == 4) {
                        heroImages[3] = loadImage("hero3");

                        heroState = 49920;
                    } else {
                        heroImages[0] = loadImage("hero0");

                        heroState = 12306;
                    }
                    heroImages[1] = loadImage("hero1");

                    animSpeed =
                            0;
                }

                stepIndex =
                        0;

                facingRight =
                        true;

                if (stage == 1) {
                    playerX =
                            56;

                    playerY =
                            144;
                } else if (stage == 3) {
                    playerX =
                            56;

                    playerY =
                            2192;
                } else if (stage == 4) {
                    playerX =
                            cameraX;

                    playerY =
                            160;
                } else if (stage == 6) {
                    playerX =
                            56;

                    playerY =
                            656;
                }

                loaded =
                        false;

                blinkTimer =
                        0;

                attacking =
                        false;

                bossAwake =
                        false;

                invincible =
                        true;

                blockedTicks =
                        60;

                fireReady =
                        false;

                frozen =
                        false;

                bossEntityIndex = -1;

                enemyIndex =
                        0;

                dead =
                        false;

                frameDelay2 =
                        0;

                enemyIndex2 = -1;

                animLoop = -1;

                break;

            case 3:
                // Writes into the tileTable loaded in step 1. Stage 4 has no tileTable, which is
                // why this is limited to stage 3.
                if (stage == 3) {
                    tileTable[1][0] = -1;

                    tileTable[1][6] = -1;
                }

                paused =
                        false;

                bossDefeatCount = 0;

                bossActive =
                        false;

                cameraX = 0;


                // Stages 2 and 5 keep their earlier cameraY here. The stage 3 and 6 values must
                // match cameraBase in step 4 (2048 and 512).
                if (stage == 1 || stage == 4)
                    cameraY = 0;
                else if (stage == 3) {
                    cameraY = 8 * 256;
                } else if (stage == 6) {
                    cameraY = 2 * 256;
                }

                break;

            case 4:
                if (active) {
                    mapWidth =
                            144;

                    bonusCount =
                            72;

                    boxHeight =
                            144;

                    boxOffsetY =
                            72;
                } else if (stage != 4) {
                    boxHeight =
                            7 * 4;

                    boxOffsetY =
                            7 * 2;

                    // Integer division truncates before the multiply. A row of 2800 gives 2800 /
                    // 28 = 100, times 8 = 800, so bonusCount is 400. When active is false, stage 4
                    // keeps whatever values these fields already held.
                    mapWidth =
                            collisionMap[phase].length / (7 * 4) *
                                    (4 * 2);

                    bonusCount =
                            mapWidth / 2;
                }

                scrollX =
                        0;

                coinCount =
                        0;

                lives =
                        0;

                if (stage == 3)
                    cameraBase =
                            8 * 256;
                else if (stage == 6)
                    cameraBase =
                            2 * 256;
                else
                    cameraBase =
                            0;

                gameOver =
                        false;

                canAttack =
                        false;

                running =
                        false;

                if (stage == 2) {
                    jumpPhase = 1;

                } else {
                    jumpPhase =
                            0;

                }

                if (active)
                    backgroundImage = loadImage("bullet1");
                else
                    backgroundImage = loadImage("bullet0");

                break;

            case 5:

                switch (stage) {
                    case 1:
                        loadProp(0);

                        bannerImage = loadImage("e0");

                        loadBoss("e0");

                        loadEffect(stage);

                        break;

                    case 2:
                    case 5:
                        // Stages 2 and 5 load "e20" or "e50" and then fall through. Stage 2 then
                        // skips the enemy bullet, and stage 4 loads only the enemy bullet.
                        bannerImage =
                                loadImage("e" + stage + "0");

                        loadBoss("e" + stage + "0");

                        loadEffect(2);

                        // falls through
                    case 4:
                        if (stage != 2)
                            loadEnemyBullet(stage);

                        break;

                    case 3:
                        bannerImage = loadImage("e0");

                        loadBoss("e0");

                        loadEffect(stage);

                        break;

                    default:
                        break;
                }

                break;

            case 6:
                enemyImage = loadImage("e" + stage);

                loadEnemy("e" + stage);

                break;

            case 7:
                // Only the first field of each record is reset: bulletPositions, animationDelays
                // and bullets use a stride of 4, and spriteState and projectiles use a stride of
                // 5. These arrays need at least 80 or 100 entries.
                for (int i = 0; i < 20; i++) bulletPositions[i * 4] = 0;

                for (int i = 0; i < 7; i++) active3[i] = false;

                bossPhase = 0;

                for (int i = 0; i < 20; i++) animationDelays[i * 4] = -1;

                for (int i = 0; i < 20; i++) spriteState[i * 5] = 0;

                for (int i = 0; i < 20; i++) projectiles[i * 5] = 0;

                for (int i = 0; i < 5; i++) bullets[i * 4] = 0;

                // Uses the camera position set in step 3.
                if (stage != 4 && !active)
                    drawBackground(cameraX, cameraY);

                break;

            case 8:
                resetObjects();

                break;

        }

        coinCount2++;

        if (coinCount2 >= 20) {
            fontImages[1] = null;

            if (active)
                startStage(13);
            else {
                startStage(8);
            }
        }

    }

    public void drawLevelSelect(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        drawFontChar(g, 1, offsetX + 60,
                offsetY + 40, 0, 1, 4);

        drawNumber(g, offsetX + 180,
                offsetY + 55, highScore, true, 7);

        drawFontChar(g, 1, offsetX + 60,
                offsetY + 70, 2, 1, 2);


        drawNumber(g, offsetX + 180,
                offsetY + 85, score, true, 7);

        drawFontChar(g, 1, offsetX + 60,
                offsetY + 100, 4, 4, 1);


        // The 6x7 clip sits 70 px to the right of where logoImage is drawn. Only image columns 70
        // to 75 show.
        g.setClip(offsetX + 60 + 5 * 3, offsetY + 100 + 3,
                2 * 3, 7);

        g.drawImage(logoImage,
                offsetX + 60 + 5 * 3 - 70,
                offsetY + 100 + 3, 0);

        drawNumber(g, offsetX + 150,
                offsetY + 115, lives2, true, 2);

        drawFontChar(g, 1, offsetX + 82,
                offsetY + 140, 7, 3, 1);

        drawFontChar(g, 1, offsetX + 112,
                offsetY + 140, 1 + stage, 2, 1);

        drawFontChar(g, 1, offsetX + 142,
                offsetY + 140, 5, 1, 1);

    }

    public void unloadImages() {
        backdrop =
                null;

        if (images != null) {
            for (int i = 0; i < images.length; i++)
                images[i] =
                        null;

            images = null;
        }

        if (spriteImages != null) {
            for (int i = 0; i < spriteImages.length; i++)
                spriteImages[i] =
                        null;

            spriteImages = null;
        }

        if (backgroundImages != null) {
            for (int i = 0; i < backgroundImages.length; i++)
                backgroundImages[i] =
                        null;

            backgroundImages = null;
        }

        for (int i = 0; i < 4; i++) heroImages[i] = null;

        bossImage2 =
                null;

        backgroundImage =
                null;

        bossImage =
                null;

        enemyImage =
                null;

        cursorData =
                null;

        enemyFrameSets =
                null;

        pathTable =
                null;

        animData =
                null;

        offsetTable =
                null;

        // Level data is released together with the images, so loadLevel always starts from empty
        // tables.
        unloadLevelData();

        collisionMap =
                null;

        tileMaps =
                null;

        enemySpawns =
                null;

        tileTable =
                null;

        tileTable =
                null;

        effects =
                null;

        levelTable =
                null;
    }

    /**
     * Releases only the data loaded for each enemy type. unloadImages calls this too.
     */
    public void unloadLevelData() {
        bannerImage =
                null;

        bossHeaders =
                null;

        bossFrames =
                null;

        altPathSteps =
                null;

        bossExtraA =
                null;

        altPointOffsets =
                null;
    }

    public void loadLevel() {
        unloadImages();

        // Stages 2 and 5 are the only ones with stage % 3 == 2, so they are the only active
        // stages. Steps 2, 4 and 7 of setupState branch on this.
        if (stage % 3 == 2)
            active =
                    true;
        else
            active =
                    false;

        if (stage == 4) {
            bgIndex =
                    0;

            bestScore =
                    0;

            animPhase =
                    0;
        }
        else {
            backdrop =
                    loadImage("m" + stage + phase);

            tileTable =
                    loadShortMatrix("fg" + stage);

            // Active stages size enemyHealth from the first tileTable row, at one slot per 3
            // shorts; other stages use one slot per row. Stage 4 sizes it further down.
            if (active)
                enemyHealth =
                        new short[tileTable[0].length / 3];
            else
                enemyHealth =
                        new short[tileTable.length];
        }

        if (stage == 4) {
            images =
                    new Image[4];
        }
        else {
            images =
                    new Image[1];
        }

        if (stage == 1)
            spriteImages =
                    new Image[14];
        else if (stage == 2) {
            spriteImages =
                    new Image[6];

            backgroundImages =
                    new Image[2];
        } else if (stage == 3)
            spriteImages =
                    new Image[8];
        else if (stage == 5) {
            spriteImages =
                    new Image[7];


        }
        else if (stage == 6) {
            spriteImages =
                    new Image[1];
        }

        if (images != null)
            for (int i = 0; i < images.length; i++) {
                // The name is numeric: stage 3, phase 2, i 0 gives "320". Sprites use stage * 1000
                // + phase * 100 + i, so stage 3, phase 2, sprite 1 gives "3201".
                images[i] =
                        loadImage("" + (stage * 100 + phase * 10 + i));
            }

        if (spriteImages != null)
            for (int i = 0; i < spriteImages.length; i++) {
                spriteImages[i] =
                        loadImage("" +
                                (stage * 1000 + phase * 100 + i));
            }

        if (backgroundImages != null)
            for (int i = 0; i < backgroundImages.length; i++)
                backgroundImages[i] =
                        loadImage("ex" +
                                (stage * 100 + i));

        tileMaps =
                loadByteMatrix(stage + "m");

        if (stage != 4) {
            collisionMap =
                    loadByteMatrix("crash" + stage);

            // Stage 2 loads no spawn table, so enemySpawns stays null after unloadImages.
            if (stage != 2)
                enemySpawns =
                        loadShortArray("shinny" + stage);

        }
        else {
            enemySpawns =
                    new short[10 * 12];

            // 120 shorts. Entries 0, 30, 60 and 90 are set to -124.
            for (int i = 0; i < 4; i++) enemySpawns[i * 30] = -124;

            // 6 * 2 / 4 gives 3 slots.
            enemyHealth =
                    new short[6 * 2 / 4];

            enemyHealth[0] = -256;
        }

    }

    public void loadTitle() {
        backgroundImages = new Image[3];

        backgroundImages[0] =
                loadImage("t1");

        backgroundImages[1] =
                loadImage("t2");

        backgroundImages[2] =
                loadImage("cr");

        fontImages[1] =
                loadImage("font2");

        setSoftKeys(0, -1);

        coinCount2 =
                0;

        frameCounter = 0;

        cursorX =
                0;

        cursorY =
                0;
    }

    public void updateTitle() {
        counter++;

        if (cursorY > 0) cursorY--;

        // key sequence on the title screen that unlocks all stages
        if (keysReleased == 2 && cursorX == 0) {
            cursorX++;

            cursorY = 15;

            keysReleased = 0;
        }
        else if (keysReleased == 10 && cursorX == 1) {
            cursorX++;

            cursorY = 15;

            keysReleased = 0;
        }

        else if (keysReleased == 8 && cursorX == 2) {
            cursorX++;

            keysReleased = 0;
        }
        else if (keysReleased == 6 && cursorX == 1) {
            cursorX = 4;

            cursorY = 15;

            keysReleased = 0;
        }
        else if (keysReleased == 4 && cursorX == 4) {
            // 4 * 2 - 3 = 5. The value is saved at once, as byte 5 of the record.
            animFrame3 =
                    (4 * 2 - 3);

            saveProgress();

            keysReleased = 0;
        }
        else if (cursorX != 3 && (keysReleased != 0 || cursorY == 0))
            cursorX =
                    0;

        if ((frameCounter & 1) !=
                0)
        {
            frameCounter = 0;

            coinCount2--;

            if (coinCount2 < 0) coinCount2 = 3;
        }
        else {
            if ((frameCounter & 2) != 0) {
                frameCounter = 0;

                coinCount2++;

                if (coinCount2 > 3) coinCount2 = 0;
            } else if ((frameCounter & 272) != 0) {
                if (coinCount2 == 0)
                    startStage(11);

                else if (coinCount2 == 1)
                    startStage(6);
                else if (coinCount2 == 2)
                    startStage(5);
                else
                    attacking2 = true;
            }

        }

    }

    public void drawTitle(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        for (int i = 0; i < 4; i++) {
            g.setClip(offsetX + 56 + i * 32,
                    offsetY + 55, 32, 48);

            // counter % 6 / 2 cycles 0, 1, 2, which shifts the strip 0, 32 or 64 px. Counter 4
            // gives 2, so a shift of 64. Each 32x48 clip shows one frame.
            g.drawImage(backgroundImages[1],

                    offsetX + 56 + i * 32 - counter % 6 /
                            2 * 32,

                    offsetY + 55, 0);

        }

        for (int i = 0; i < 4; i++) {
            drawFontChar(g, 1, offsetX + 90,
                    offsetY + 128 + i * 20, i * 2, 0, 1);

            drawFontChar(g, 1, offsetX + 135,
                    offsetY + 128 + i * 20, i * 2 + 1, 0, 1);
        }

        drawItemIcon(g, offsetX + 60,
                offsetY + 125 + coinCount2 * 20,
                counter % 2);

        g.setClip(0, 0, screenWidth, screenHeight);

        g.drawImage(backgroundImages[0], offsetX + 40,
                offsetY + 20, 0);

        // Centers the credit image in a 240 px wide layout.
        g.drawImage(backgroundImages[2],
                offsetX + (240 - backgroundImages[2].getWidth()) /
                        2, offsetY + 216, 0);
    }

    public void beginStage() {
        // Raised only while below 5, so finishing stage 6 can still set it to 6. The title unlock
        // writes 5.
        if (stage > animFrame3 && animFrame3 < 5)
            animFrame3 = stage;

        unloadImages();

        fontImages[1] =
                loadImage("font2");

        setSoftKeys(0, -1);

        // Same bonus value that drawResults displays.
        addScore(10000);
    }

    public void advanceStage() {
        if (currentMidi !=
                7)
            playMidi(1, 7);

        if ((frameCounter & 272) !=
                0)
        {
            phase = 0;

            // Saves before stage++, so the record keeps the unlock reached by beginStage.
            saveProgress();

            stage++;

            // The else pairs with the stage2 check. Past stage 6 the game either ends, when stage2
            // is already 2, or raises stage2 and loops back to stage 1.
            if (stage > 6)
                if (stage2 == 2)
                {
                    gameOver3 =
                            true;

                    startStage(9);

                    return;
                }
                else {
                    stage2++;

                    stage = 1;
                }

            startStage(12);
        }

    }

    public void drawResults(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        drawFontChar(g, 1, offsetX + 60,
                offsetY + 40, 0, 1, 4);

        drawNumber(g, offsetX + 180,
                offsetY + 55, highScore, true, 7);

        drawFontChar(g, 1, offsetX + 60,
                offsetY + 70, 2, 1, 2);

        drawNumber(g, offsetX + 180,
                offsetY + 85, score, true, 7);

        drawFontChar(g, 1, offsetX + 60,
                offsetY + 100, 4, 4, 1);

        g.setClip(offsetX + 60 + 5 * 3, offsetY + 100 + 3,
                2 * 3, 7);

        g.drawImage(logoImage,
                offsetX + 60 + 5 * 3 - 70,
                offsetY + 100 + 3, 0);

        drawNumber(g, offsetX + 150,
                offsetY + 115, lives2, true, 2);

        drawFontChar(g, 1, offsetX + 60,
                offsetY + 140, 4, 1, 4);

        drawNumber(g, offsetX + 180,
                offsetY + 155, 10000, true, 7);

    }

    public void resetMenu() {
        coinCount2 =
                0;

        setSoftKeys(0, 1);
    }

    public void updateOptions() {
        counter++;

        if ((keysReleased & 1) != 0) {
            keysReleased = 0;

            coinCount2--;

            // Four rows, wrapping 0 to 3. drawOptions spaces them 30 px apart.
            if (coinCount2 < 0) coinCount2 = (4 - 1);
        } else if ((keysReleased & 2) != 0) {
            keysReleased = 0;

            coinCount2++;

            if (coinCount2 > 3) coinCount2 = 0;
        } else if ((frameCounter & 272) != 0) {
            frameCounter = 0;

            if (coinCount2 == 0)
                paused2 = !paused2;
            else if (coinCount2 == 1) {
                stage2++;

                if (stage2 > 2) stage2 = 0;

            } else if (coinCount2 == 2) {
                // Cycles 5, 7, 10. Any other stored value goes to 5.
                if (currentLevel == 5)
                    currentLevel = 7;
                else if (currentLevel == 7)
                    currentLevel = 10;
                else
                    currentLevel = 5;
            }
            else {
                saveProgress();

                startStage(4);
            }

        }
        else if ((frameCounter & 512) != 0) {
            saveProgress();

            startStage(4);
        }

    }

    public void drawOptions(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        drawFontChar(g, 1, offsetX + 90,
                offsetY + 40, 2, 0, 1);

        drawFontChar(g, 1, offsetX + 135,
                offsetY + 40, 3, 0, 1);

        drawFontChar(g, 1, offsetX + 70,
                offsetY + 80, 0, 2, 2);

        drawFontChar(g, 1, offsetX + 70,
                offsetY + 110, 5, 3, 2);

        drawFontChar(g, 1, offsetX + 70,
                offsetY + 140, 4, 4, 1);

        g.setClip(offsetX + 70 + 5 * 3, offsetY + 140 + 3,
                2 * 3, 7);

        g.drawImage(logoImage,
                offsetX + 70 + 5 * 3 - 70,
                offsetY + 140 + 3, 0);

        drawFontChar(g, 0, offsetX + 70,
                offsetY + 170, 2, 0, 2);

        if (paused2)
            drawFontChar(g, 1, offsetX + 135,
                    offsetY + 80, 5, 1, 1);
        else
            drawFontChar(g, 1, offsetX + 135,
                    offsetY + 80, 0, 0, 1);

        // Each stage2 value, from 0 to 2, picks a font entry pair.
        drawFontChar(g, 1, offsetX + 128,
                offsetY + 110, stage2 * 2, 3, 2);

        drawNumber(g, offsetX + 146,
                offsetY + 143, currentLevel, true, 2);

        drawItemIcon(g, offsetX + 40,
                offsetY + 77 + coinCount2 * 30,
                counter % 2);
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

            if (!paused2) progress[0] = 1;

            // Big-endian split of highScore. loadProgress rebuilds it in the same byte order.
            progress[1] = (byte) ((highScore >> 24) & 0xFF);

            progress[2] = (byte) ((highScore >> 16) & 0xFF);

            progress[3] = (byte) ((highScore >> 8) & 0xFF);

            progress[4] = (byte) ((highScore) & 0xFF);

            // These are narrowed to byte. They stay small counters and menu values.
            progress[5] =
                    animFrame3;

            progress[6] =
                    stage2;

            progress[7] =
                    currentLevel;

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
                paused2 = false;

                highScore = (5 * 4000);

                animFrame3 =
                        0;

                stage2 =
                        0;

                currentLevel =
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
                    paused2 = false;
                else
                    paused2 = true;

                // The & 0xFF masks stop sign extension. Without them, a stored byte 0xE0 would add
                // a negative value to the score.
                highScore = ((progress[1] & 0xFF) << 24) +
                        ((progress[2] & 0xFF) << 16) +
                        ((progress[3] & 0xFF) << 8) +
                        ((progress[4] & 0xFF));

                animFrame3 =
                        progress[5];

                stage2 =
                        progress[6];

                currentLevel =
                        progress[7];

            }

        }
        catch (Exception ex) {
        }

    }

    public void loadPause() {
        coinCount2 =
                0;

        backgroundImages[0] =
                loadImage("h1");

        backgroundImages[1] =
                loadImage("h2");

        backgroundImages[2] =
                loadImage("h3");

        setSoftKeys(-1, 1);
    }

    public void updatePause() {
        // Three rows, wrapping 0 to 2. Mask 528 covers bits 512 and 16 and returns to the menu.
        if ((keysReleased & 4) != 0) {
            keysReleased = 0;

            coinCount2--;

            if (coinCount2 < 0) coinCount2 = (3 - 1);
        }
        else if ((keysReleased & 8) != 0) {
            keysReleased = 0;

            coinCount2++;

            if (coinCount2 > 2) coinCount2 = 0;
        }
        else if ((frameCounter & 528) != 0)
            startStage(4);
    }
}
