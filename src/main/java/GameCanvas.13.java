import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen Nokia canvas that keeps all game state in fields and packed short arrays. The
 * events, sprites and platform rows are read at fixed strides.
 */
class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    boolean soundEnabled;
    int keyCode;
    int keyState;
    boolean keyHeld;
    public DirectGraphics directGraphics;
    int level;
    long lastTime;
    byte mode;
    boolean paused;
    byte menuIndex;
    byte menuCount;
    int frameCounter;
    int highScore;
    Image hudImage;
    Image[] playerImages;
    Image[] enemyImages;
    Image[] effectImages;
    Image bufferImage;
    Graphics bufferGraphics;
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
    /**
     * Mode 1 event triggers wait while this is false.
     */
    boolean bossActive;
    boolean levelComplete;
    byte hashA;
    byte hashB;
    byte[][] mapFlags;
    /**
     * x,y pairs. Platform rows hold 15 points, 30 shorts, and a head y of 0 marks a row as
     * inactive.
     */
    short[] tileIndices;
    short[][] tileTable;
    short tileCount;
    int bossHealth;
    short bossTimer;
    short[] bossPath;
    boolean bossDefeated;
    Image[] tileImages;
    int playerX;
    int playerY;
    boolean playerFacingRight;
    int playerVelocityX;
    int playerVelocityY;
    byte playerState;
    short[] playerOffsets;
    byte bulletCount;
    byte bulletType;
    boolean[] bulletActive;
    byte maxBullets;
    /**
     * 4 shorts per entry; the reset writes -1 into the first short to clear one.
     */
    short[] enemyOffsets;
    Image bossImage;
    Image itemImage;
    /**
     * 5 shorts per slot; word 0 of 0 means the slot is empty.
     */
    short[] itemPositions;
    int itemCount;
    /**
     * 5 shorts per entry; bits 8 to 15 of word 0 hold a kind, which is compared with 6.
     */
    short[] effectX;
    short[] effectY;
    /**
     * Head of the ordered part of the event table.
     */
    byte effectCount;
    /**
     * Events from this index on are tested every frame.
     */
    byte maxEffects;
    /**
     * One row per difficulty. Columns 7, 12 and 21 are used as divisors, column 8 as a period
     * multiplier, and columns 17 and 31 as counter thresholds.
     */
    byte[][] effectData;
    short[] hudX;
    byte[][] textData;
    /**
     * Entries 0 and 4 keep animation frames in their high byte; entries 1 and 5, and 2 and 6, move
     * together.
     */
    short[] glyphOffsets;

    // Each event takes four shorts: type/params, trigger position, x, y (or counter)
    public void updateEvents() {
        // Runs once per frame from effectCount. Most kinds keep a counter in word 3 and retire by
        // zeroing word 0; the startStage(7) paths return from the whole update.
        for (int index = effectCount; index < effectY.length / 4; index++) {
            // Word 0 of zero marks a free or retired slot. In word 1, bits 14 and 15 pick the
            // trigger axis and the low 14 bits give the position, from 0 to 16383. Mode 0 waits
            // until stage reaches the position. Mode 1 waits until bossActive is set and lives
            // is at or below the position. Word 1 is a short, so a value with bit 15 set shifts to
            // -1 or -2; neither test matches those, so such an event is never held back. The
            // bossDefeated flag skips the test for every event.
            if (effectY[index * 4] != 0) {
                // Trigger not reached yet: jump ahead to the current event window
                if (!bossDefeated && (effectY[index * 4 + 1] >> 14 == 0 && stage < (effectY[index * 4 + 1] & 0x3fff)
                        || effectY[index * 4 + 1] >> 14 == 1 && (!bossActive || lives > (effectY[index * 4 + 1] & 0x3fff)))) {
                    // Slots from effectCount up to maxEffects - 1 form an ordered queue. The first
                    // one not yet triggered jumps the scan to maxEffects - 1, and the loop
                    // increment resumes it at maxEffects. Every event from maxEffects on is tested
                    // each frame.
                    if (index < maxEffects - 1) {
                        index = maxEffects - 1;
                    }
                } else {
                    // Bits 5 to 9 of word 0 pick the event kind and bits 0 to 4 a sub-type. Word 0
                    // >> 10 keeps the sign and is passed on as a direction or parameter.
                    switch (effectY[index * 4 + 0] >> 5 & 0x1f) {
                        case 1:
                            {
                                // Kinds 1, 2 and 17 do not clear their slot; they stop firing only
                                // because effectCount moves past them. If one fires while it is not
                                // at effectCount, the head moves past a different slot and this one
                                // fires again next frame.
                                effectCount++;
                                addSprite(effectY[index * 4 + 0] & 0x1f, effectY[index * 4 + 2], effectY[index * 4 + 3], -1,
                                        effectY[index * 4 + 0] >> 10, 0);
                                break;
                            }
                        case 2:
                            effectCount++;
                            spawnBullet(effectY[index * 4 + 0] & 0x1f, effectY[index * 4 + 2], effectY[index * 4 + 3],
                                    effectY[index * 4 + 0] >> 10, 0);
                            break;
                        case 3:
                            if (stage > effectY[index * 4 + 2]) {
                                effectY[index * 4] = 0;
                                break;
                            }
                            // Column 7 is a divisor and must not be zero. The counter in word 3
                            // restarts on each hit, so a spawn is tried once per that many frames.
                            if (++effectY[index * 4 + 3] % effectData[menuIndex][7] == 0) {
                                if (menuIndex == 0 && (effectY[index * 4 + 0] & 0x1f) == 3) {
                                    // On menuIndex 0 the decrement turns sub-type 3 into 2 before
                                    // the spawn reads it. This test never matches again, and every
                                    // spawn, this one included, uses kind 2.
                                    effectY[index * 4]--;
                                }
                                effectY[index * 4 + 3] = 0;
                                if (stage > (effectY[index * 4 + 1] & 0x3fff)) {
                                    if (nextRandomLimit(2) == 0 && !bossAwake) {
                                        int groundY = findGroundY(stage + 240);
                                        if (groundY > lives && !hitsBoss(stage + 240, groundY)) {
                                            addSprite(effectY[index * 4 + 0] & 0x1f, (short) (stage + 240), (short) groundY,
                                                    -1, 12, 8);
                                        }
                                        // The right-edge attempt ends this period's spawn even
                                        // when it is rejected. The left edge is tried only on the
                                        // other random outcome, and only where the ground is at
                                        // 200.
                                        break;
                                    }
                                    int groundY = findGroundY(stage);
                                    if (groundY == 200 && !hitsBoss(stage, groundY)) {
                                        addSprite(effectY[index * 4 + 0] & 0x1f, (short) stage, (short) groundY, -1, 0, 8);
                                    }
                                }
                            }
                            break;
                        case 4:
                            if (stage > effectY[index * 4 + 2]) {
                                effectY[index * 4] = 0;
                                break;
                            }
                            if (++effectY[index * 4 + 3] == 25) {
                                effectY[index * 4 + 3] = 0;
                                int direction;
                                // Spawns every 25 frames, with direction 12 while playerVelocityX <
                                // 1528 and 0 after.
                                if (playerVelocityX < 1528) {
                                    direction = 12;
                                } else {
                                    direction = 0;
                                }
                                addSprite(effectY[index * 4 + 0] & 0x1f, effectY[index * 4 + 2], (short) 104, -1, direction, 8);
                            }
                            break;
                        case 5:
                            {
                                soundEnabled = true;
                                // Once triggered, word 1 is reused as the decaying strength.
                                // Lowering it keeps a mode 0 trigger satisfied.
                                effectY[index * 4 + 1] = (short) nextRandom(effectY[index * 4 + 1], 100);
                                addSpriteSlot(effectY[index * 4 + 0] & 0x1f, effectY[index * 4 + 2] + effectY[index * 4 + 1] % 5,
                                        effectY[index * 4 + 3] + effectY[index * 4 + 1] % 5,
                                        absolute(effectY[index * 4 + 1]) % 24, 8);
                                if (effectY[index * 4 + 1] < 8) {
                                    soundEnabled = false;
                                    if (hashA == 1 && index == maxEffects + 10) {
                                        effectY[index * 4] = 0;
                                    } else {
                                        // 198 is binary 11000110: bits 5 to 9 give kind 6 and bits
                                        // 0 to 4 give sub-type 6. The burst therefore becomes a
                                        // kind 6 event in the same slot and keeps its x and y.
                                        // Word 1 is now below 8, so its mode 0 trigger stays
                                        // reached.
                                        effectY[index * 4] = 198;
                                    }
                                }
                                if (effectY[index * 4 + 2] < stage) {
                                    soundEnabled = false;
                                    effectY[index * 4] = 0;
                                }
                                break;
                            }
                        case 6:
                            {
                                // Runs only on odd frames.
                                if (highScore % 2 == 0) {
                                    break;
                                }
                                // Word 1 flips sign on every run. A negative short reads as
                                // trigger mode -1 or -2, which is never held back. Java's % keeps
                                // the dividend's sign, so the x offset below ranges from -35 to 59
                                // and the y offset from -9 to 9.
                                effectY[index * 4 + 1] = (short) (nextRandom(effectY[index * 4 + 1], 100) * -1);
                                addSpriteSlot(effectY[index * 4 + 0] & 0x1f, effectY[index * 4 + 2] + effectY[index * 4 + 1] % 48 + 12,
                                        effectY[index * 4 + 3] - effectY[index * 4 + 1] % 10, 6, 8);
                                if (effectY[index * 4 + 2] < stage) {
                                    effectY[index * 4] = 0;
                                }
                                break;
                            }
                        case 7:
                            if ((effectY[index * 4 + 0] & 0x1f) < 2) {
                                scroll(1);
                                if (stage >= effectY[index * 4 + 2]) {
                                    if ((effectY[index * 4 + 0] & 0x1f) == 1) {
                                        bossAwake = true;
                                    } else {
                                        // Sub-type 0 sets bossActive, which releases mode 1
                                        // triggers.
                                        bossActive = true;
                                    }
                                    effectY[index * 4] = 0;
                                }
                                break;
                            }
                            scroll(2);
                            if (lives <= effectY[index * 4 + 3]) {
                                if ((effectY[index * 4 + 0] & 0x1f) == 3) {
                                    bossAwake = true;
                                }
                                // Clearing bossActive holds back mode 1 events until it is set
                                // again, as sub-type 0 above does.
                                bossActive = false;
                                if (hashA == 3 && hashB == 1) {
                                    requestRedraw();
                                    bossImage = loadImage("e31");
                                    loadEnemy("e31");
                                    playerImages[0] = null;
                                    // Both the entries and the array are dropped before the
                                    // replacements load. With hashA 3 and hashB 1 the
                                    // names are "3200", "3201" and "3202".
                                    for (int i = 0; i < enemyImages.length; i++) {
                                        enemyImages[i] = null;
                                    }
                                    enemyImages = null;
                                    enemyImages = new Image[3];
                                    for (int i = 0; i < enemyImages.length; i++) {
                                        enemyImages[i] = loadImage("" + (hashA * 1000 + (hashB + 1) * 100 + i));
                                    }
                                }
                                effectY[index * 4] = 0;
                            }
                            break;
                        case 8:
                            if (effectY[index * 4 + 2] < stage) {
                                effectY[index * 4] = 0;
                                break;
                            }
                            if ((highScore + (effectY[index * 4 + 0] & 0x1f)) % 2 == 0) {
                                int phase = (highScore + (effectY[index * 4 + 0] & 0x1f))
                                        % (16 * effectData[menuIndex][8]);
                                if (phase > 16) {
                                    addEffect(200, effectY[index * 4 + 2], effectY[index * 4 + 3], 6, 9, (byte) (phase % 8 | 0x80));
                                    break;
                                }
                                if (phase < 8) {
                                    addEffect(200, effectY[index * 4 + 2], effectY[index * 4 + 3], 6, 9,
                                            (byte) (32 / (9 - phase) - 1 | 0x80));
                                    break;
                                }
                                addEffect(200, effectY[index * 4 + 2], effectY[index * 4 + 3], 6, 9,
                                        (byte) (32 / (phase - 7) - 1 | 0x80));
                            }
                            break;
                        case 9:
                            if (effectY[index * 4 + 3] == 0) {
                                effectY[index * 4 + 3]++;
                                // On the first run only (word 3 goes from 0 to 1), entries from 1
                                // on are dropped if entry 0 is loaded.
                                if (enemyImages[0] != null) {
                                    for (int i = 1; i < enemyImages.length; i++) {
                                        enemyImages[i] = null;
                                    }
                                }
                            }
                            // Grows by 8 per frame until 184. The event then sets bossPath[0]
                            // to 2 and retires.
                            tileTable[0][5] += 8;
                            if (tileTable[0][5] >= 184) {
                                bossPath[0] = 2;
                                effectY[index * 4] = 0;
                            }
                            break;
                        case 10:
                            {
                                bossAwake = true;
                                soundEnabled = true;
                                addSpriteSlot(51, effectY[index * 4 + 2] + (nextRandomLimit(6) - 3) * 20, effectY[index * 4 + 3], 6, 8);
                                // The boss set-up waits for the previous slot to retire. This
                                // event must not sit in slot 0, where index - 1 would read
                                // effectY[-4].
                                if (effectY[(index - 1) * 4] == 0) {
                                    requestRedraw();
                                    unloadLevelData();
                                    bossImage = null;
                                    bossImage = loadImage("b10");
                                    loadEnemy("b10");
                                    loadEnemyBullet(1);
                                    addSprite(1, effectY[index * 4 + 2], effectY[index * 4 + 3], -1, 12, 0);
                                    effectY[index * 4] = 0;
                                }
                                break;
                            }
                        case 11:
                            if (stage >= effectY[index * 4 + 2]) {
                                // The first 4 pixels past word 2 hold the counter at 0. After that
                                // it counts to 32, and then the event retires.
                                if (stage < effectY[index * 4 + 2] + 4) {
                                    effectY[index * 4 + 3] = 0;
                                    break;
                                }
                                effectY[index * 4 + 3]++;
                                if (effectY[index * 4 + 3] >= 32) {
                                    effectY[index * 4] = 0;
                                    for (; index < effectImages.length; index++) {
                                        effectImages[index] = null;
                                    }
                                    effectImages = null;
                                }
                                break;
                            }
                            // This is an exact match, so the sequence runs only while stage sits
                            // on the trigger position. Counter 0 sets bossAwake. At 20, two
                            // entities spawn 100 and 140 past the trigger with directions 12 and
                            // 0. From 60 to 99 the screen shakes with two effects a frame. At 100
                            // the overlays load once, since soundEnabled is cleared with them. The
                            // counter stops at 100.
                            if (stage == (effectY[index * 4 + 1] & 0x3fff)) {
                                if (!bossAwake && effectY[index * 4 + 3] == 0) {
                                    bossAwake = true;
                                }
                                if (effectY[index * 4 + 3] == 20) {
                                    addEffect(104, (effectY[index * 4 + 1] & 0x3fff) + 100, 150, 12, 4, (byte) -120);
                                    addEffect(104, (effectY[index * 4 + 1] & 0x3fff) + 140, 150, 0, 4, (byte) -120);
                                }
                                if (effectY[index * 4 + 3] >= 100) {
                                    if (soundEnabled) {
                                        requestRedraw();
                                        soundEnabled = false;
                                        bossAwake = false;
                                        effectImages = new Image[4];
                                        effectImages[0] = loadImage("f1");
                                        effectImages[1] = loadImage("f2");
                                        effectImages[2] = loadImage("f3");
                                        effectImages[3] = loadImage("f4");
                                    }
                                } else if (effectY[index * 4 + 3] >= 60) {
                                    soundEnabled = true;
                                    addSpriteSlot(5, stage + nextRandomLimit(240), 200, 6, 6);
                                    addSpriteSlot(5, stage + nextRandomLimit(240), 200, 6, 6);
                                }
                                if (effectY[index * 4 + 3] < 100) {
                                    effectY[index * 4 + 3]++;
                                }
                            }
                            break;
                        case 12:
                            // Every branch of this inner switch ends in continue or return, which
                            // moves the outer for loop on to the next event. There is no break
                            // after this switch, so a branch that only broke out of it would fall
                            // through into kind 13 below.
                            switch (effectY[index * 4 + 0] & 0x1f) {
                                case 1:
                                    if (stage > effectY[index * 4 + 2] - 40) {
                                        effectY[index * 4] = 0;
                                        soundEnabled = false;
                                        continue;
                                    }
                                    // This is a 100-frame cycle. Frames 41 to 99 are quiet with
                                    // sparser spawns, and frames 0 to 40 shake with denser ones.
                                    // The event retires 40 pixels before word 2.
                                    if (highScore % 100 > 40) {
                                        soundEnabled = false;
                                        if (highScore % 3 == 0) {
                                            addSpriteSlot(5, effectY[index * 4 + 2], effectY[index * 4 + 3], nextRandomLimit(12), 4);
                                        }
                                        if (highScore % 6 == 0) {
                                            addEffect(101, effectY[index * 4 + 2], effectY[index * 4 + 3] - 16,
                                                    3 + nextRandomLimit(6), 1, (byte) 14);
                                        }
                                        continue;
                                    }
                                    soundEnabled = true;
                                    if (highScore % 3 == 0) {
                                        addSpriteSlot(5, effectY[index * 4 + 2], effectY[index * 4 + 3], 3 + nextRandomLimit(6), 10);
                                    }
                                    if (highScore % 5 == 0) {
                                        addEffect(101, effectY[index * 4 + 2], effectY[index * 4 + 3] - 16,
                                                3 + nextRandomLimit(6), 1, (byte) 18);
                                    }
                                    continue;
                                case 2:
                                    if (stage > effectY[index * 4 + 2]) {
                                        effectY[index * 4] = 0;
                                        continue;
                                    }
                                    // This is a 50-frame cycle: an entity at 0, and effects at 21,
                                    // 26, and so on up to 46.
                                    if (effectY[index * 4 + 3] % 50 > 20) {
                                        if (effectY[index * 4 + 3] % 5 == 1) {
                                            addSpriteSlot(13, effectY[index * 4 + 2], 164, 6, 6);
                                        }
                                    } else if (effectY[index * 4 + 3] % 50 == 0) {
                                        addEffect(102, effectY[index * 4 + 2], 160, 6, 2, (byte) 8);
                                    }
                                    if (++effectY[index * 4 + 3] == 50) {
                                        effectY[index * 4 + 3] = 0;
                                    }
                                    continue;
                                case 3:
                                    if (stage > effectY[index * 4 + 2]) {
                                        effectY[index * 4] = 0;
                                        continue;
                                    }
                                    if (effectY[index * 4 + 3] == 0) {
                                        addEffect(201, effectY[index * 4 + 2], 180, 6, 8, (byte) -120);
                                    }
                                    if (effectY[index * 4 + 3] % 5 == 0) {
                                        addSpriteSlot(5, effectY[index * 4 + 2], 180, 3 + nextRandomLimit(6), 8);
                                    }
                                    if (++effectY[index * 4 + 3] == 50) {
                                        // Wrapping to 1 rather than 0 means the entity at counter
                                        // 0 spawns only once.
                                        effectY[index * 4 + 3] = 1;
                                    }
                                    continue;
                                case 5:
                                    // Retiring does not stop this frame's work; the cleared slot
                                    // is skipped from the next frame on.
                                    if (stage > effectY[index * 4 + 2] + 16) {
                                        effectY[index * 4] = 0;
                                    }
                                    // The increment always runs. Spawns come at even counts from 2
                                    // to 48, then nothing until 100 resets the counter.
                                    if (++effectY[index * 4 + 3] < 50 && effectY[index * 4 + 3] % 2 == 0) {
                                        addEffect(105, effectY[index * 4 + 2], 180, 6, 3, (byte) -120);
                                        continue;
                                    }
                                    if (effectY[index * 4 + 3] == 100) {
                                        effectY[index * 4 + 3] = 0;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        case 13:
                            // As with kind 12, every branch here must end in continue or return.
                            // Leaving this switch any other way would run kind 14 for the same
                            // event.
                            switch (effectY[index * 4 + 0] & 0x1f) {
                                case 1:
                                    {
                                        // tick counts up from 1. Shaking turns on at 11, 31, 51
                                        // and so on; at 1, 21, 41 the second test turns it
                                        // straight off. It is therefore on for ticks 11 to 20, 31
                                        // to 40, and so on, until cleared at the end.
                                        short tick = ++effectY[index * 4 + 3];
                                        if (tick % 10 == 1) {
                                            soundEnabled = true;
                                        }
                                        if (tick % 20 == 1) {
                                            soundEnabled = false;
                                        }
                                        if (tick == 30) {
                                            requestRedraw();
                                            playMusic(-1, 9);
                                            addSpriteSlot(52, 7128, 32, 8, 4);
                                            addSpriteSlot(52, 7128, 80, 7, 2);
                                            addSpriteSlot(52, 7128, 120, 8, 8);
                                            addSpriteSlot(52, 7128, 144, 7, 2);
                                            addSpriteSlot(52, 7128, 184, 8, 8);
                                            addSpriteSlot(53, 7128, 40, 9, 2);
                                            addSpriteSlot(53, 7128, 72, 8, 6);
                                            addSpriteSlot(53, 7128, 88, 9, 4);
                                            addSpriteSlot(53, 7128, 120, 8, 6);
                                            addSpriteSlot(53, 7128, 160, 9, 6);
                                            tileTable[0][7] += 16;
                                            enemyImages[0] = loadImage("1301");
                                            levelComplete = true;
                                            bossImage = loadImage("b1");
                                            loadEnemy("b1");
                                            continue;
                                        }
                                        if (tick == 69) {
                                            addSprite(4, (short) 7244, (short) 136, -1, 12, 0);
                                            addSprite(10, (short) 7244, (short) 136, -1, 12, 0);
                                            addSprite(5, (short) 7292, (short) 148, -1, 12, 0);
                                            addSprite(6, (short) 7292, (short) 148, -1, 12, 0);
                                            addSprite(9, (short) 7248, (short) 204, -1, 12, 0);
                                            // The returned index addresses itemPositions directly,
                                            // so these three calls need a free slot. Kind 22 shows
                                            // the -1 that addSprite can return.
                                            int lowIndex = addSprite(8, (short) 7272, (short) 178, -1, 12, 0);
                                            itemPositions[lowIndex * 5 + 1] += 2;
                                            int midIndex = addSprite(8, (short) 7284, (short) 166, -1, 12, 0);
                                            itemPositions[midIndex * 5 + 1] += 4;
                                            int highIndex = addSprite(8, (short) 7296, (short) 150, -1, 12, 0);
                                            itemPositions[highIndex * 5 + 1] += 6;
                                            addSprite(7, (short) 7292, (short) 148, -1, 12, 8);
                                            continue;
                                        }
                                        if (tick >= 70) {
                                            // 1536 is 6 << 8. The level value is added to it, and
                                            // word 0 of sprite slot 3 is rewritten every frame
                                            // from tick 70.
                                            itemPositions[15] = (short) (1536 + textData[hashB][6]);
                                            if (itemPositions[3] > 7076) {
                                                // This is a 20-tick cycle while slot 0's field 3 is
                                                // above 7076. In phases 0 to 9, slots 0 to 3, 7 and
                                                // 8 move field 3 by -4 and field 4 by -2, then +2
                                                // (five ticks each way). Slots 5 and 6 move field 3
                                                // by -1 and -2 and field 4 by 1, and slot 4 is left
                                                // alone. In phases 10 to 19 only slots 4 to 6 move,
                                                // field 3 by -4, -3 and -2. The field 4 changes
                                                // cancel out over each half.
                                                int phase = (tick - 70) % 20;
                                                if (phase < 10) {
                                                    int step;
                                                    if (phase < 5) {
                                                        step = -1;
                                                    } else {
                                                        step = 1;
                                                    }
                                                    for (int k = 0; k < 9; k++) {
                                                        if (k >= 4 && k <= 6) {
                                                            if (k == 5 || k == 6) {
                                                                itemPositions[k * 5 + 4] += step;
                                                                itemPositions[k * 5 + 3] -= k - 4;
                                                            }
                                                        } else {
                                                            itemPositions[k * 5 + 4] += step * 2;
                                                            itemPositions[k * 5 + 3] -= 4;
                                                        }
                                                    }
                                                    continue;
                                                }
                                                int step;
                                                if (phase < 15) {
                                                    step = -1;
                                                } else {
                                                    step = 1;
                                                }
                                                for (int k = 4; k < 7; k++) {
                                                    itemPositions[k * 5 + 4] += step;
                                                    itemPositions[k * 5 + 3] -= 8 - k;
                                                }
                                                continue;
                                            }
                                            // Once field 3 is at or below 7076, field 4 drops by 3
                                            // per frame for the outer slots and by 1 and 2 for
                                            // slots 5 and 6. This continues until slot 0's field 4
                                            // is at most 120. The event then retires with
                                            // itemCount at 49.
                                            if (itemPositions[4] > 120) {
                                                for (int k = 0; k < 9; k++) {
                                                    if (k >= 4 && k <= 6) {
                                                        if (k == 5 || k == 6) {
                                                            itemPositions[k * 5 + 4] -= k - 4;
                                                        }
                                                    } else {
                                                        itemPositions[k * 5 + 4] -= 3;
                                                    }
                                                }
                                                continue;
                                            }
                                            itemCount = 49;
                                            soundEnabled = false;
                                            effectY[index * 4] = 0;
                                        }
                                        continue;
                                    }
                                case 2:
                                    // itemCount counts down only while it is non-zero. A positive
                                    // count stops at 0, and from then on only word 3 is cleared.
                                    // The reset below is reached only from a negative itemCount;
                                    // starting at -1, it takes 75 frames.
                                    if (itemCount != 0) {
                                        itemCount--;
                                        if (itemCount < -75) {
                                            requestRedraw();
                                            // Clearing every slot also retires this event, and the
                                            // loop carries on over the now-empty slots. The counts
                                            // are fixed: 20 playerOffsets and 20 enemyOffsets
                                            // (stride 4), 20 itemPositions and 20 effectX (stride
                                            // 5), 7 bulletActive flags and 5 hudX. The arrays must
                                            // be at least that long.
                                            // Effects are cleared with -1, the others with 0.
                                            for (int i = 0; i < effectY.length / 4; i++) {
                                                effectY[i * 4] = 0;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                playerOffsets[i * 4] = 0;
                                            }
                                            for (int i = 0; i < 7; i++) {
                                                bulletActive[i] = false;
                                            }
                                            maxBullets = 0;
                                            for (int i = 0; i < 20; i++) {
                                                enemyOffsets[i * 4] = -1;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                itemPositions[i * 5] = 0;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                effectX[i * 5] = 0;
                                            }
                                            for (int i = 0; i < 5; i++) {
                                                hudX[i * 4] = 0;
                                            }
                                            unloadLevelData();
                                            hashB = 1;
                                            stage = 8073;
                                            lives = 8081;
                                            scrollX = 16;
                                            scrollY = 15;
                                            playerVelocityX = 8192;
                                            playerVelocityY = 8192;
                                            playerState = 1;
                                            hudImage = loadImage("m" + hashA + "" + hashB);
                                            // drawBackground runs while scrollX and scrollY
                                            // are still 16 and 15. The 1024 values assigned after
                                            // it apply only from then on.
                                            drawBackground(0, 0);
                                            effectBase = 2048;
                                            scrollX = 1024;
                                            eventCounter = 2048;
                                            scrollY = 1024;
                                            itemCount = 0;
                                            bossImage = loadImage("b2");
                                            loadEnemy("b2");
                                            playMusic(-1, 9);
                                            addSprite(1, (short) 8192, (short) 8016, -1, 6, 0);
                                            addSprite(4, (short) 8144, (short) 7968, -1, 6, 1);
                                            addSprite(4, (short) 8240, (short) 7968, -1, 6, 2);
                                            addSprite(4, (short) 8120, (short) 8016, -1, 6, 3);
                                            addSprite(4, (short) 8264, (short) 8016, -1, 6, 4);
                                            addSprite(4, (short) 8144, (short) 8064, -1, 6, 5);
                                            addSprite(4, (short) 8240, (short) 8064, -1, 6, 6);
                                            addSprite(3, (short) 8192, (short) 8016, -1, 6, 7);
                                            addSprite(2, (short) 8192, (short) 8016, -1, 6, 8);
                                        }
                                        continue;
                                    }
                                    effectY[index * 4 + 3] = 0;
                                    continue;
                                case 3:
                                    if (++effectY[index * 4 + 3] == 60) {
                                        requestRedraw();
                                        hashB = 1;
                                        bossEntityIndex = currentLevel;
                                        // currentLevel reads scrollX before it is overwritten with
                                        // 16; for example, scrollX 40 gives currentLevel 384. The
                                        // saved offsets and effectBase keep the previous map's
                                        // values.
                                        currentLevel = (scrollX - 16) * 16;
                                        bestScore = effectBase;
                                        effectBase = 32;
                                        scrollX = 16;
                                        // The division comes first. A 1024-entry collision row
                                        // gives 1024 / 32 * 8 = 256 rows, so scrollY becomes 128
                                        // and eventIndex drops by 2048.
                                        eventCounter = mapFlags[hashB].length / effectBase * 8;
                                        scrollY = eventCounter / 2;
                                        idleCounter = eventIndex;
                                        eventIndex -= scrollY * 16;
                                        playerImages[0] = loadImage("301");
                                        bossImage = loadImage("b31");
                                        loadEnemy("b31");
                                        // lives + 228 places these sprites 4 pixels below the
                                        // 224-pixel view.
                                        addSprite(3, effectY[index * 4 + 2], (short) (lives + 224 + 4), -1, 12, 0);
                                        addSprite(1, effectY[index * 4 + 2], (short) (lives + 224 + 4), -1, 0, 0);
                                        addSprite(2, effectY[index * 4 + 2], (short) (lives + 224 + 4), -1, 12, 0);
                                        effectY[index * 4] = 0;
                                    }
                                    continue;
                                case 4:
                                    if (bossActive) {
                                        if (!bossAwake) {
                                            lives += 3;
                                            scroll(2);
                                        }
                                        // These tests match exact lives values. The steps taken
                                        // above and by scroll(2) must land on 2047, on 2000 to
                                        // 2040, on 1884 and on 1280.
                                        if (lives == 2047) {
                                            requestRedraw();
                                            for (int i = 0; i < enemyImages.length; i++) {
                                                enemyImages[i] = null;
                                            }
                                            enemyImages = null;
                                            bossImage = loadImage("b32");
                                            loadEnemy("b32");
                                            enemyImages = new Image[6];
                                            for (int i = 0; i < enemyImages.length; i++) {
                                                enemyImages[i] = loadImage("" + (hashA * 1000 + hashB * 100 + i));
                                            }
                                        }
                                        if (lives <= 2040 && lives >= 2000) {
                                            if ((lives - 2000) % 10 == 0) {
                                                // There are five spawns, at lives 2000, 2010 and
                                                // so on up to 2040. x is stage + 150 at 2000 and
                                                // stage + 50 at 2040.
                                                addEffect(4, stage + 150 - (lives - 2000) * 5 / 2, lives + 224, 6, 3, (byte) 1);
                                            }
                                            continue;
                                        }
                                        if (lives == 1884) {
                                            addSprite(9, (short) (stage + 120), (short) (lives + 224), 5, 12, 0);
                                            continue;
                                        }
                                        if (lives == 1280) {
                                            // While sprite slot 15 (word 0 at 75) is occupied at
                                            // this height, the hero dies unless playerVelocityY is
                                            // between 1328 and 1464. This repeats every frame.
                                            if (itemPositions[75] != 0) {
                                                bossAwake = true;
                                                effectY[index * 4 + 3] = 0;
                                                if (playerVelocityY >= 1328 && playerVelocityY <= 1464) {
                                                    continue;
                                                }
                                                beginDying();
                                                continue;
                                            }
                                            // Moves entries 1, 4, ..., 58 of tileTable[0] right by
                                            // 8, clamping entries 1 and 31 at stage + 200. The
                                            // loop test stops as soon as entry 31 holds that
                                            // value, so later entries stop moving from then on.
                                            // tileTable[0] needs at least 59 entries.
                                            for (int i = 0; i < 20 && tileTable[0][31] != stage + 200; i++) {
                                                tileTable[0][i * 3 + 1] += 8;
                                                if ((i == 0 || i == 10) && tileTable[0][i * 3 + 1] > stage + 200) {
                                                    tileTable[0][i * 3 + 1] = (short) (stage + 200);
                                                }
                                            }
                                            // The counter was cleared while slot 15 was occupied.
                                            // 31 frames after that, the lock is released and the
                                            // event retires.
                                            if (++effectY[index * 4 + 3] > 30) {
                                                bossAwake = false;
                                                effectY[index * 4] = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 5:
                                    {
                                        requestRedraw();
                                        bossAwake = true;
                                        loadBoss("b33");
                                        itemImage = loadImage("b33");
                                        addSprite(33, (short) (stage + 120), (short) (lives + 240), 0, 12, 0);
                                        effectY[index * 4] = 0;
                                        levelComplete = true;
                                        continue;
                                    }
                                case 6:
                                    if (bossAwake) {
                                        effectY[index * 4 + 3]++;
                                        if (effectY[index * 4 + 3] == 4) {
                                            if (playerVelocityX < stage + 8) {
                                                beginDying();
                                            }
                                            // On the fourth frame of bossAwake, writes 132, 140,
                                            // and so on up to 188 into the odd entries 815 to 829
                                            // of tileIndices. It also writes -64 at every fourth
                                            // entry from 64 to 92 of the current collision row.
                                            // tileIndices needs at least 830 entries.
                                            for (int i = 407; i < 415; i++) {
                                                tileIndices[i * 2 + 1] = (short) (132 + (i - 407) * 8);
                                            }
                                            for (int i = 16; i < 24; i++) {
                                                mapFlags[hashB][i * 4] = -64;
                                            }
                                        }
                                        continue;
                                    }
                                    // Slots 0 and 1 (word 0 at 0 and 5) are refilled whenever they
                                    // are empty while this event scrolls. It has no retire path of
                                    // its own.
                                    if (itemPositions[0] == 0) {
                                        addSprite(1, (short) 4440, (short) 132, -1, 12, 0);
                                    }
                                    if (itemPositions[5] == 0) {
                                        addSprite(1, (short) 4456, (short) 132, -1, 0, 1);
                                    }
                                    scroll(1);
                                    if (stage >= effectY[index * 4 + 2]) {
                                        bossAwake = true;
                                    }
                                    levelComplete = true;
                                    continue;
                                case 7:
                                    if (bossHealth > 11280) {
                                        if (hashB != 0) {
                                            effectY[index * 4] = 0;
                                            unloadLevelData();
                                            continue;
                                        }
                                        effectY[index * 4 + 3]++;
                                        if (effectY[index * 4 + 3] >= 50 && itemCount < 3 && effectY[index * 4 + 3] % 10 == 0) {
                                            addSprite(5, (short) (effectY[index * 4 + 2] - nextRandomLimit(3) * 40), (short) 224, -1,
                                                    itemPositions[index * 5 + 1] >> 8, 8);
                                            itemCount++;
                                        }
                                        // The reset from 200 to 100 comes after the == 100 test,
                                        // and the next frame's increment gives 101. The loading at
                                        // 100 therefore runs only once, and the ticks then cycle
                                        // from 101 to 200. itemCount is not reset here, so the
                                        // spawn guard above keeps counting from where it is.
                                        if (effectY[index * 4 + 3] == 100) {
                                            requestRedraw();
                                            playerImages[0] = null;
                                            playerImages[3] = null;
                                            itemImage = loadImage("b41");
                                            loadBoss("b41");
                                            addSprite(31, (short) 256, (short) 184, -1, 12, 0);
                                        }
                                        if (effectY[index * 4 + 3] == 200) {
                                            effectY[index * 4 + 3] = 100;
                                        }
                                    }
                                    continue;
                                case 8:
                                    if (hashB == 2) {
                                        if (effectY[index * 4 + 3] == 0) {
                                            requestRedraw();
                                            effectY[index * 4 + 3]++;
                                            bossImage = loadImage("b42");
                                            loadEnemy("b42");
                                            for (int i = 0; i < 15; i++) {
                                                if (i == 7) {
                                                    addSprite(1, (short) 132, (short) 0, -1, 12, 0);
                                                    // itemPositions[36] is field 1 of slot 7, and
                                                    // the loop adds to field 2 of slots 5 and 13.
                                                    // Both match the loop index i only when the 15
                                                    // sprites take slots 0 to 14 in order.
                                                    itemPositions[36] += 18;
                                                } else {
                                                    addSprite(2, (short) 156, (short) 0, -1, 12, 0);
                                                    if (i == 5 || i == 13) {
                                                        itemPositions[i * 5 + 2]++;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        // Waits for slot 7 to empty. Counting from 1, the switch
                                        // comes 30 frames later.
                                        if (itemPositions[35] == 0) {
                                            effectY[index * 4 + 3]++;
                                            if (effectY[index * 4 + 3] > 30) {
                                                requestRedraw();
                                                hashB++;
                                                loadProp(2);
                                                hudImage = loadImage("missile");
                                                for (int i = 0; i < 15; i++) {
                                                    // Lays out row 1 of tileIndices (entries 30 to
                                                    // 59) as 15 points from x -140 to -28, 8 apart,
                                                    // all at y 104.
                                                    tileIndices[30 + i * 2] = (short) (-140 + i * 8);
                                                    tileIndices[30 + i * 2 + 1] = 104;
                                                }
                                                effectY[index * 4] = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 9:
                                    // In kind 21, bossTimer moves in steps of 4 from the 224 set
                                    // in sub-type 17. It therefore hits 352 exactly, 32 steps
                                    // later.
                                    if (bossTimer == 352) {
                                        addSprite(1, (short) 0, (short) 224, -1, 3, 0);
                                        effectY[index * 4] = 0;
                                    }
                                    continue;
                                case 10:
                                    if (hashB == 5) {
                                        effectY[index * 4 + 3]++;
                                        if (effectY[index * 4 + 3] < 80) {
                                            glyphOffsets[0] += 256;
                                            // The high byte cycles through 10, 11 and 12 (2560 is
                                            // 10 << 8). glyphOffsets[4] cycles through 13 to 16
                                            // (3328 is 13 << 8).
                                            if (glyphOffsets[0] >> 8 > 12) {
                                                glyphOffsets[0] = 2560;
                                            }
                                            glyphOffsets[4] += 256;
                                            if (glyphOffsets[4] >> 8 > 16) {
                                                glyphOffsets[4] = 3328;
                                            }
                                            if (effectY[index * 4 + 3] > 10 && effectY[index * 4 + 3] < 20) {
                                                // Ticks 11 to 19 move row 1 and the hero 4 left and
                                                // 2 down per tick. Ticks 20 to 29 move them 8 right,
                                                // and ticks 30 to 69 move them 2 left. By tick 70
                                                // the net change is -36 in x and +18 in y.
                                                for (int i = 0; i < 15; i++) {
                                                    tileIndices[30 + i * 2] -= 4;
                                                    tileIndices[30 + i * 2 + 1] += 2;
                                                }
                                                playerVelocityX -= 4;
                                                playerVelocityY += 2;
                                            } else if (effectY[index * 4 + 3] >= 20 && effectY[index * 4 + 3] < 30) {
                                                for (int i = 0; i < 15; i++) {
                                                    tileIndices[30 + i * 2] += 8;
                                                }
                                                playerVelocityX += 8;
                                            } else if (effectY[index * 4 + 3] >= 30 && effectY[index * 4 + 3] < 70) {
                                                for (int i = 0; i < 15; i++) {
                                                    tileIndices[30 + i * 2] -= 2;
                                                }
                                                playerVelocityX -= 2;
                                            }
                                            if (effectY[index * 4 + 3] % 2 == 0) {
                                                addSpriteSlot(24, (short) (tileIndices[30] - 4 - 4), (short) (tileIndices[31] - 8 + 6),
                                                        12, 12);
                                            }
                                            // The != test needs glyphOffsets[1] to reach -72 in
                                            // steps of 4. From any other start it never stops.
                                            if (effectY[index * 4 + 3] > 25 && glyphOffsets[1] != -72) {
                                                glyphOffsets[1] -= 4;
                                                glyphOffsets[5] -= 4;
                                            }
                                            continue;
                                        }
                                        // Ticks 80 to 229 run only the rows below; the boss is
                                        // loaded once, at 230.
                                        if (effectY[index * 4 + 3] == 230) {
                                            requestRedraw();
                                            bossImage = loadImage("b4");
                                            loadEnemy("b4");
                                            addSprite(1, (short) 240, (short) 112, -1, 12, 0);
                                            addSprite(2, (short) 240, (short) 112, -1, 12, 0);
                                            addSprite(3, (short) 240, (short) 112, -1, 12, 0);
                                            addSprite(3, (short) 240, (short) 112, -1, 12, 0);
                                            itemPositions[17]++;
                                            itemCount = 0;
                                        }
                                        // Four missile rows, 15 points each
                                        for (int row = 0; row < 4; row++) {
                                            // A row whose head y is 0 is inactive and is relaid at
                                            // x -140 to -28, at y 64, 96, 128 or 160 by row.
                                            // tileIndices needs at least 120 entries here.
                                            if (tileIndices[row * 30 + 1] == 0) {
                                                for (int k = 0; k < 15; k++) {
                                                    tileIndices[row * 30 + k * 2] = (short) (-140 + k * 8);
                                                    tileIndices[row * 30 + k * 2 + 1] = (short) (64 + row * 32);
                                                }
                                            } else if (!bossAwake) {
                                                int speed = 4;
                                                // Until tick 248 the rows move 4, 1, 3 and 5 pixels
                                                // per frame; from then on all move 4.
                                                if (effectY[index * 4 + 3] < 248) {
                                                    if (row == 0) {
                                                        speed = 4;
                                                    } else if (row == 1) {
                                                        speed = 1;
                                                    } else if (row == 2) {
                                                        speed = 3;
                                                    } else if (row == 3) {
                                                        speed = 5;
                                                    }
                                                }
                                                for (int k = 0; k < 15; k++) {
                                                    tileIndices[row * 30 + k * 2] += speed;
                                                }
                                                if (effectY[index * 4 + 3] % 4 == 0) {
                                                    addSpriteSlot(8, tileIndices[row * 30] - 8, tileIndices[row * 30 + 1], 0, speed);
                                                }
                                                // A row keeps moving while three things hold. Its
                                                // head must be left of x 192. It must also be left
                                                // of sprite slot 0's field 3 minus 64, unless slot 0
                                                // is empty. Shot 0 must not be a kind 6 shot on this
                                                // row within 80 pixels of the head. Otherwise the
                                                // row bursts: only the head x is set to 256, and the
                                                // zero y marks the row for relaying next frame.
                                                if (tileIndices[row * 30] < 192
                                                        && (itemPositions[0] == 0 || tileIndices[row * 30] < itemPositions[3] - 64)
                                                        && ((effectX[0] >> 8 & 0xff) != 6 || effectX[4] != tileIndices[row * 30 + 1] - 4
                                                        || effectX[3] >= tileIndices[row * 30] + 80)) {
                                                    if (playerX >> 12 == 4 && absolute(playerVelocityY - tileIndices[row * 30 + 1]) < 8
                                                            && playerVelocityX < stage + 240 - 24) {
                                                        playerVelocityX += speed;
                                                    }
                                                } else {
                                                    addSpriteSlot(5, tileIndices[row * 30] + 12, tileIndices[row * 30 + 1], 6, 0);
                                                    addSpriteSlot(5, tileIndices[row * 30] + 44, tileIndices[row * 30 + 1], 6, 0);
                                                    addSpriteSlot(5, tileIndices[row * 30] + 76, tileIndices[row * 30 + 1], 6, 0);
                                                    addSpriteSlot(5, tileIndices[row * 30] + 108, tileIndices[row * 30 + 1], 6, 0);
                                                    if ((effectX[0] >> 8 & 0xff) == 6 && effectX[4] == tileIndices[row * 30 + 1] - 4
                                                            && effectX[3] < tileIndices[row * 30] + 80) {
                                                        effectX[0] = 0;
                                                    }
                                                    tileIndices[row * 30] = 256;
                                                    if (playerX >> 12 == 4 && absolute(playerVelocityY - tileIndices[row * 30 + 1]) < 8) {
                                                        playerVelocityY += 20;
                                                        // 12306 is 0x3012, so playerX >> 12 becomes
                                                        // 3 and no longer matches the test for 4.
                                                        playerX = 12306;
                                                        playerY = 0;
                                                    }
                                                    tileIndices[row * 30 + 1] = 0;
                                                }
                                            }
                                        }
                                        continue;
                                    }
                                    if (hashB == 6) {
                                        if (itemCount == 0) {
                                            // Rows 0, 2 and 3 get y -20, and row 1 gets only its
                                            // head point set. This runs on the first frame only,
                                            // because itemCount is decremented right after.
                                            tileIndices[1] = tileIndices[61] = tileIndices[91] = -20;
                                            tileIndices[30] = 60;
                                            tileIndices[31] = 144;
                                            glyphOffsets[1] = 128;
                                            glyphOffsets[5] = 128;
                                            glyphOffsets[2] = 96;
                                            glyphOffsets[6] = 96;
                                            playerVelocityX = 80;
                                            playerVelocityY = 144;
                                            playerFacingRight = true;
                                            bulletType = 0;
                                            // 16643 is 0x4103, so playerX >> 12 is 4, the value
                                            // the platform checks look for.
                                            playerX = 16643;
                                            playerY = 0;
                                        }
                                        glyphOffsets[0] += 256;
                                        if (glyphOffsets[0] >> 8 > 12) {
                                            glyphOffsets[0] = 2560;
                                        }
                                        glyphOffsets[4] += 256;
                                        if (glyphOffsets[4] >> 8 > 16) {
                                            glyphOffsets[4] = 3328;
                                        }
                                        itemCount--;
                                        // From 0, itemCount passes -80 on the 81st frame. The
                                        // return ends the whole update for this frame after the
                                        // state change.
                                        if (itemCount < -80) {
                                            startStage(7);
                                            return;
                                        }
                                    }
                                    continue;
                                case 11:
                                    if (itemCount != 0) {
                                        itemCount--;
                                        if (itemCount < -75) {
                                            requestRedraw();
                                            for (int i = 0; i < effectY.length / 4; i++) {
                                                effectY[i * 4] = 0;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                playerOffsets[i * 4] = 0;
                                            }
                                            for (int i = 0; i < 7; i++) {
                                                bulletActive[i] = false;
                                            }
                                            maxBullets = 0;
                                            for (int i = 0; i < 20; i++) {
                                                enemyOffsets[i * 4] = -1;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                itemPositions[i * 5] = 0;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                effectX[i * 5] = 0;
                                            }
                                            for (int i = 0; i < 5; i++) {
                                                hudX[i * 4] = 0;
                                            }
                                            unloadLevelData();
                                            hashB = 1;
                                            stage = 296;
                                            lives = 384;
                                            scrollX = 52;
                                            scrollY = 46;
                                            playerVelocityX = 416;
                                            playerVelocityY = 496;
                                            playerState = 1;
                                            // enemyImages needs at least 4 entries.
                                            // drawBackground sees the new scrollX and scrollY,
                                            // but effectBase and eventCounter are set after it.
                                            for (int i = 0; i < 4; i++) {
                                                enemyImages[i] = null;
                                            }
                                            drawBackground(stage, lives);
                                            effectBase = 104;
                                            eventCounter = 92;
                                            itemCount = 0;
                                            bossImage = loadImage("b5");
                                            loadEnemy("b5");
                                            playMusic(-1, 9);
                                            addSprite(1, (short) 432, (short) 400, -1, 6, 0);
                                            addSprite(2, (short) 432, (short) 400, -1, 6, 1);
                                            updateSprites(playerVelocityX, playerVelocityY, true);
                                        }
                                        continue;
                                    }
                                    effectY[index * 4 + 3] = 0;
                                    continue;
                                case 12:
                                    if (effectY[index * 4 + 3] == 0) {
                                        requestRedraw();
                                        itemImage = loadImage("b61");
                                        loadBoss("b61");
                                        addSprite(31, (short) (stage + 256), (short) 608, -1, 12, 0);
                                    }
                                    scroll(1);
                                    if (stage >= effectY[index * 4 + 2]) {
                                        bossAwake = true;
                                        effectY[index * 4] = 0;
                                    }
                                    effectY[index * 4 + 3]++;
                                    continue;
                                case 13:
                                    scroll(1);
                                    if (stage == 2064) {
                                        requestRedraw();
                                        bossImage = loadImage("b62");
                                        loadEnemy("b62");
                                        // These are exact stage values; scroll(1) must step
                                        // through 2064, 2072 and 2128 for these spawns to happen.
                                        addSprite(8, (short) (stage + 256), (short) 552, 2, 12, 2);
                                        addSprite(7, (short) (stage + 256), (short) 696, 1, 12, 2);
                                        continue;
                                    }
                                    if (stage == 2072) {
                                        addSprite(6, (short) (stage + 256), (short) 640, 0, 12, 0);
                                        continue;
                                    }
                                    if (stage == 2128) {
                                        addSprite(8, (short) (stage + 256), (short) 552, 2, 12, 4);
                                        addSprite(7, (short) (stage + 256), (short) 696, 1, 12, 4);
                                        continue;
                                    }
                                    if (stage >= effectY[index * 4 + 2]) {
                                        bossAwake = true;
                                        effectY[index * 4] = 0;
                                    }
                                    continue;
                                case 14:
                                    {
                                        requestRedraw();
                                        bossImage = loadImage("b63");
                                        loadEnemy("b63");
                                        addSprite(11, effectY[index * 4 + 2], effectY[index * 4 + 3], 0, 12, 0);
                                        itemCount = 0;
                                        bossAwake = true;
                                        effectY[index * 4] = 0;
                                        continue;
                                    }
                                case 15:
                                    scroll(2);
                                    // lives is compared with word 2, which also gives the x of
                                    // the sprites below.
                                    if (lives == effectY[index * 4 + 2]) {
                                        requestRedraw();
                                        bossAwake = true;
                                        itemCount = 0;
                                        bossImage = loadImage("b64");
                                        loadEnemy("b64");
                                        addSprite(2, (short) 3040, (short) (lives - 64), -1, 12, 0);
                                        addSprite(1, effectY[index * 4 + 2], (short) (lives - 64), -1, 12, 0);
                                        for (int i = 0; i < 15; i++) {
                                            addSprite(4, effectY[index * 4 + 2], (short) (lives - 64), -1, 12, 0);
                                            if (i > 7) {
                                                // For i from 8 to 14 this adds to field 2 of slots
                                                // 10 to 16.
                                                itemPositions[(i + 2) * 5 + 2] += 2;
                                            }
                                        }
                                        addSprite(3, effectY[index * 4 + 2], (short) (lives - 64), -1, 12, 0);
                                        effectY[index * 4] = 0;
                                    }
                                    continue;
                                case 16:
                                    scroll(1);
                                    if (stage == effectY[index * 4 + 2]) {
                                        requestRedraw();
                                        bossAwake = true;
                                        itemCount = nextRandomLimit(2);
                                        soundEnabled = true;
                                        hudImage = null;
                                        playerImages[0] = null;
                                        bossImage = loadImage("e6");
                                        loadEnemy("e6");
                                        itemImage = loadImage("b65");
                                        loadBoss("b65");
                                        playMusic(-1, 9);
                                        addSprite(31, (short) (stage + 120), (short) (lives - 72), -1, 12, 16);
                                        effectY[index * 4] = 0;
                                    }
                                    continue;
                                case 17:
                                    if (hashB == 4) {
                                        if (effectY[index * 4 + 3] == 0) {
                                            requestRedraw();
                                            loadProp(2);
                                            // The vehicle sits 128 pixels right of stage and 56
                                            // above lives. tileIndices becomes a single 30-entry
                                            // row: 15 points from the vehicle's x - 68 to x + 44,
                                            // at its y + 48.
                                            glyphOffsets[1] = glyphOffsets[5] = (short) (stage + 128);
                                            glyphOffsets[2] = glyphOffsets[6] = (short) (lives - 56);
                                            hudImage = loadImage("missile");
                                            tileIndices = new short[30];
                                            for (int i = 0; i < 15; i++) {
                                                tileIndices[i * 2] = (short) (glyphOffsets[1] - 68 + i * 8);
                                                tileIndices[i * 2 + 1] = (short) (glyphOffsets[2] + 48);
                                            }
                                            tileCount = 0;
                                        }
                                        glyphOffsets[0] += 256;
                                        if (glyphOffsets[0] >> 8 > 12) {
                                            glyphOffsets[0] = 2560;
                                        }
                                        glyphOffsets[4] += 256;
                                        if (glyphOffsets[4] >> 8 > 16) {
                                            glyphOffsets[4] = 3328;
                                        }
                                        // Counters 0 to 24 give 25 frames of descent, 100 pixels
                                        // in all.
                                        if (effectY[index * 4 + 3] < 25) {
                                            glyphOffsets[2] += 4;
                                            glyphOffsets[6] += 4;
                                            for (int i = 0; i < 15; i++) {
                                                tileIndices[i * 2 + 1] += 4;
                                            }
                                            if (playerX >> 12 == 4) {
                                                playerVelocityY = tileIndices[1] + 4;
                                            }
                                        } else if (effectY[index * 4 + 3] == 25) {
                                            // Walk the hero onto the platform before it lifts off
                                            if (playerVelocityX != stage + 100) {
                                                // Input is switched off so that updateHero sees
                                                // only the keys set here. Bits 8 and 9 of keyCode
                                                // survive, and 4 or 8 is added depending on which
                                                // side of stage + 100 the hero stands. Afterwards
                                                // keyHeld is set to true, not back to its earlier
                                                // value.
                                                keyHeld = false;
                                                keyCode &= 0x300;
                                                if (playerVelocityX > stage + 100) {
                                                    keyCode |= 4;
                                                } else {
                                                    keyCode |= 8;
                                                }
                                                updateHero();
                                                keyHeld = true;
                                                if (bulletCount == 6) {
                                                    resetObjects();
                                                }
                                            } else {
                                                keyHeld = false;
                                                keyCode &= 0x300;
                                                if (playerX >> 12 == 0) {
                                                    keyCode |= 0x18;
                                                    playerVelocityX -= 4;
                                                } else if (playerX >> 12 == 4) {
                                                    // The counter stays at 25 until playerX >> 12
                                                    // is 4. Only this increment moves it on,
                                                    // because the step at the end of the event
                                                    // skips counter 25.
                                                    effectY[index * 4 + 3]++;
                                                    playerFacingRight = true;
                                                    playerVelocityY = tileIndices[1] + 4;
                                                }
                                                updateHero();
                                                keyHeld = true;
                                            }
                                        } else if (effectY[index * 4 + 3] < 70) {
                                            // Counters 26 to 69 give 44 frames of climb, 176
                                            // pixels in all, carrying the hero.
                                            glyphOffsets[2] -= 4;
                                            glyphOffsets[6] -= 4;
                                            for (int i = 0; i < 15; i++) {
                                                tileIndices[i * 2 + 1] -= 4;
                                            }
                                            playerVelocityY -= 4;
                                        } else if (menuIndex > 1) {
                                            if (effectY[index * 4 + 3] < 90) {
                                                // itemPositions[82] is field 2 of slot 16. XOR with
                                                // 7 flips it between two values each frame until
                                                // counter 90, when it is set to 2.
                                                itemPositions[82] ^= 7;
                                            } else if (effectY[index * 4 + 3] == 90) {
                                                requestRedraw();
                                                playMusic(-1, 9);
                                                itemPositions[82] = 2;
                                                itemImage = loadImage("b6");
                                                loadBoss("b6");
                                                loadEffect(1);
                                                addSprite(32, (short) stage, itemPositions[84], 1, 12, 17);
                                                addSprite(32, (short) (stage + 240), itemPositions[84], 1, 0, 18);
                                                soundEnabled = true;
                                            } else {
                                                if (soundEnabled) {
                                                    addSpriteSlot(71, stage + 24 + nextRandomLimit(25) * 8, lives + 180, 6, 8);
                                                }
                                                // Decrementing here and incrementing at the end
                                                // holds the counter at 91 while itemCount runs.
                                                effectY[index * 4 + 3]--;
                                                if (itemCount < 0) {
                                                    // At itemCount -1 the layer is reloaded and
                                                    // bossHealth is reset. Each later frame adds
                                                    // 24, and the state changes when itemCount
                                                    // drops below -80. That takes 80 frames, with
                                                    // bossHealth at 1920.
                                                    if (itemCount == -1) {
                                                        requestRedraw();
                                                        unloadLevelData();
                                                        playerImages[0] = loadImage("404");
                                                        bossTimer = 224;
                                                        bossHealth = 0;
                                                        tileIndices[1] = 144;
                                                        glyphOffsets[2] = 96;
                                                        glyphOffsets[6] = 96;
                                                        playerVelocityY = 144;
                                                        playerFacingRight = true;
                                                        bulletType = 0;
                                                        playerX = 16643;
                                                        playerY = 0;
                                                    } else {
                                                        bossHealth += 24;
                                                        if (itemCount < -80) {
                                                            startStage(7);
                                                            return;
                                                        }
                                                    }
                                                    itemCount--;
                                                }
                                            }
                                        } else if (effectY[index * 4 + 3] == 70) {
                                            // On difficulties 0 and 1 the boss step is skipped.
                                            // itemCount starts at -1 here, and the state changes
                                            // 81 frames later.
                                            itemCount = -1;
                                        } else {
                                            if (itemCount < -80) {
                                                startStage(7);
                                                return;
                                            }
                                            itemCount--;
                                        }
                                        if (effectY[index * 4 + 3] != 25) {
                                            effectY[index * 4 + 3]++;
                                        }
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        case 14:
                            if (++effectY[index * 4 + 3] % effectData[menuIndex][12] == 0) {
                                if (menuIndex == 0 && (effectY[index * 4 + 0] & 0x1f) == 2) {
                                    // This is the same easy-mode downgrade as kind 3. Sub-type 2
                                    // becomes 1 once, and the first spawn already uses 1.
                                    effectY[index * 4]--;
                                }
                                // side is a multiple of 6. Side 0 spawns on the right edge, 12 on
                                // the left, 6 on the top and 18 on the bottom. (side + 12) % 24
                                // gives the opposite direction, e.g. side 6 faces 18.
                                int side = nextRandomLimit(4) * 6;
                                int attempt = 1;
                                int spawnX;
                                int spawnY;
                                // Search outward from the screen edge's middle for a free tile
                                if (side % 12 == 0) {
                                    if (side == 0) {
                                        spawnX = stage + 240;
                                    } else {
                                        spawnX = stage;
                                    }
                                    int centerY = lives + 112;
                                    // The offsets tried are 0, +8, -8, +16, -16 and so on, up to
                                    // +56 at attempt 14, because (sign * attempt) / 2 truncates
                                    // toward zero. Attempt 15 is never tested, and reaching it
                                    // abandons the spawn.
                                    for (; getTileAttribute(spawnX, centerY + (attempt % 2 == 0 ? 1 : -1) * attempt / 2 * 8) != 0
                                            && attempt < 15; attempt++) {}
                                    spawnY = centerY + (attempt % 2 == 0 ? 1 : -1) * attempt / 2 * 8;
                                    if (spawnY <= lives || spawnY >= lives + 224 || attempt >= 15) {
                                        // Leaving here skips the counter reset below. The counter
                                        // is still a multiple of the period, so the next try comes
                                        // a full period later.
                                        break;
                                    }
                                } else {
                                    if (side == 6) {
                                        spawnY = lives;
                                    } else {
                                        spawnY = lives + 224;
                                    }
                                    int centerX = stage + 120;
                                    for (; getTileAttribute(centerX + (attempt % 2 == 0 ? 1 : -1) * attempt / 2 * 8, spawnY) != 0
                                            && attempt < 15; attempt++) {}
                                    spawnX = centerX + (attempt % 2 == 0 ? 1 : -1) * attempt / 2 * 8;
                                    if (spawnX <= stage || spawnX >= stage + 240 || attempt >= 15) {
                                        break;
                                    }
                                }
                                effectY[index * 4 + 3] = 0;
                                if ((effectY[index * 4 + 0] & 0x1f) == 31) {
                                    // Kind 31 spawns only while sprite slots 5 to 8 are all empty
                                    // (word 0 at 25, 30, 35 and 40, stride 5).
                                    if (itemPositions[25] == 0 && itemPositions[30] == 0 && itemPositions[35] == 0 && itemPositions[40] == 0) {
                                        addSprite(effectY[index * 4 + 0] & 0x1f, (short) spawnX, (short) spawnY, -1, (side + 12) % 24, 8);
                                    }
                                    break;
                                }
                                addSprite(effectY[index * 4 + 0] & 0x1f, (short) spawnX, (short) spawnY, -1, (side + 12) % 24, 15);
                            }
                            break;
                        case 15:
                            // The trigger is tested again here because the bossDefeated flag lets
                            // events past the outer test.
                            if (effectY[index * 4 + 1] >> 14 == 0 && stage >= (effectY[index * 4 + 1] & 0x3fff)
                                    || effectY[index * 4 + 1] >> 14 == 1 && lives <= (effectY[index * 4 + 1] & 0x3fff)) {
                                // Any length other than 8 means the set has not been swapped yet.
                                // The new images are named "3000" to "3007".
                                if (enemyImages.length != 8) {
                                    requestRedraw();
                                    for (int i = 0; i < enemyImages.length; i++) {
                                        enemyImages[i] = null;
                                    }
                                    enemyImages = null;
                                    enemyImages = new Image[8];
                                    for (int i = 0; i < enemyImages.length; i++) {
                                        enemyImages[i] = loadImage("300" + i);
                                    }
                                }
                                // The tens of the sub-type pick a group of six shorts in
                                // tileTable[1], and the units minus 1 fill its last field. For
                                // example, sub-type 23 writes entries 12 to 17 with 2 last; units
                                // 0 give -1.
                                int slot = (effectY[index * 4 + 0] & 0x1f) / 10;
                                tileTable[1][slot * 6] = 4;
                                tileTable[1][slot * 6 + 1] = effectY[index * 4 + 2];
                                tileTable[1][slot * 6 + 2] = effectY[index * 4 + 3];
                                tileTable[1][slot * 6 + 3] = (short) (effectY[index * 4 + 0] >> 10);
                                if (effectY[index * 4 + 1] >> 14 == 1) {
                                    tileTable[1][slot * 6 + 4] = 0;
                                } else {
                                    tileTable[1][slot * 6 + 4] = 12;
                                }
                                tileTable[1][slot * 6 + 5] = (short) ((effectY[index * 4 + 0] & 0x1f) % 10 - 1);
                                effectCount++;
                                effectY[index * 4] = 0;
                            }
                            break;
                        case 16:
                            if (stage >= effectY[index * 4 + 2]) {
                                effectY[index * 4] = 0;
                                break;
                            }
                            // The == test needs column 17 to be positive, because the counter
                            // reaches 1 before it is first compared.
                            if (++effectY[index * 4 + 3] == effectData[menuIndex][17]) {
                                effectY[index * 4 + 3] = 0;
                                addSprite(effectY[index * 4 + 0] & 0x1f, (short) (stage + 20 + nextRandomLimit(20) * 10),
                                        (short) lives, -1, nextRandomLimit(2) * 12, 8);
                            }
                            break;
                        case 17:
                            {
                                effectCount++;
                                addEffect(effectY[index * 4 + 0] & 0x1f, effectY[index * 4 + 2], effectY[index * 4 + 3],
                                        effectY[index * 4 + 0] >> 10, (effectY[index * 4 + 0] & 0x1f) - 1, (byte) 1);
                                break;
                            }
                        case 18:
                            if (lives <= (effectY[index * 4 + 1] & 0x3fff)) {
                                // Retires once the camera is more than 200 pixels above the
                                // trigger.
                                if (lives < (effectY[index * 4 + 1] & 0x3fff) - 200) {
                                    effectY[index * 4] = 0;
                                    break;
                                }
                                // In each 100-frame cycle, spawns come only in the first 40
                                // frames, at multiples of column 21, starting at frame 0. Column
                                // 21 must not be zero.
                                if (effectY[index * 4 + 3] < 40 && effectY[index * 4 + 3] % effectData[menuIndex][21] == 0) {
                                    addSprite(effectY[index * 4 + 0] & 0x1f, effectY[index * 4 + 2],
                                            (short) ((effectY[index * 4 + 1] & 0x3fff) + 16), -1, effectY[index * 4 + 0] >> 10, 8);
                                }
                                effectY[index * 4 + 3]++;
                                if (effectY[index * 4 + 3] == 100) {
                                    effectY[index * 4 + 3] = 0;
                                }
                            }
                            break;
                        case 19:
                            // The timeline: nothing before 30 and one kind 1 at 30. Kind 2 every 4
                            // frames from 64 to 156, 24 spawns. One bullet at 128 from a random
                            // side. Kind 3 or 4 every 12 frames from 180 to 456, 24 spawns. The
                            // event retires at 464.
                            if (effectY[index * 4 + 3] >= 30) {
                                if (effectY[index * 4 + 3] == 30) {
                                    addSprite(1, (short) stage, (short) 88, -1, 12, 0);
                                } else if (effectY[index * 4 + 3] <= 156) {
                                    if (effectY[index * 4 + 3] > 60 && effectY[index * 4 + 3] % 4 == 0) {
                                        addSprite(2, (short) stage, (short) (88 + 24 * (nextRandomLimit(3) - 1)), -1, 12, 0);
                                    }
                                    if (effectY[index * 4 + 3] == 128) {
                                        if (nextRandomLimit(2) == 0) {
                                            spawnBullet(2, (short) stage, (short) 48, 0, 0);
                                        } else {
                                            spawnBullet(5, (short) (stage + 240), (short) 48, 12, 0);
                                        }
                                    }
                                } else if (effectY[index * 4 + 3] <= 464) {
                                    if (effectY[index * 4 + 3] > 176 && effectY[index * 4 + 3] % 12 == 0) {
                                        if (nextRandomLimit(2) == 0) {
                                            addSprite(3, (short) (stage + 240), (short) (72 + 24 * (nextRandomLimit(3) - 1)), -1,
                                                    12, 0);
                                        } else {
                                            addSprite(4, (short) (stage + 240), (short) (72 + 24 * (nextRandomLimit(3) - 1)), -1,
                                                    12, 0);
                                        }
                                    }
                                    if (effectY[index * 4 + 3] == 464) {
                                        effectY[index * 4] = 0;
                                    }
                                }
                            }
                            effectY[index * 4 + 3]++;
                            break;
                        case 20:
                            if (hashB == 1) {
                                effectY[index * 4 + 3]++;
                                if (effectY[index * 4 + 3] == 20) {
                                    requestRedraw();
                                    hudImage = loadImage("m" + hashA + "" + hashB);
                                    scrollX = 115;
                                    scrollY = 3;
                                    drawBackground(1536, 0);
                                    bossPath[0] = 1840;
                                    bossImage = loadImage("e41");
                                    loadEnemy("e41");
                                    break;
                                }
                                if (effectY[index * 4 + 3] > 20) {
                                    bossPath[1] = bossPath[2];
                                    bossPath[2] = (short) (sine(effectY[index * 4 + 3] % 24) * 10 / 1000 - 10);
                                    // Between 15 and 1792 the value rises by 2 per frame unless
                                    // bossAwake holds it; otherwise it falls by 2 until -256. The
                                    // tests below are exact matches on these steps of 2.
                                    if (bossPath[0] < 1792 && bossPath[0] > 15) {
                                        if (!bossAwake) {
                                            bossPath[0] += 2;
                                        }
                                        scroll(3);
                                    } else if (bossPath[0] > -256) {
                                        bossPath[0] -= 2;
                                    } else {
                                        hashB++;
                                        hudImage = null;
                                        unloadLevelData();
                                        effectY[index * 4] = 0;
                                    }
                                    if (bossPath[0] != 1640 && bossPath[0] != 1576 && bossPath[0] != 744
                                            && bossPath[0] != 680 && bossPath[0] != 616 && bossPath[0] != 552) {
                                        if (bossPath[0] == 1536) {
                                            spawnBullet(4, (short) 240, (short) 80, 12, 0);
                                        } else if (bossPath[0] == 1424) {
                                            spawnBullet(6, (short) 240, (short) 80, 12, 0);
                                        } else if (bossPath[0] == 576) {
                                            spawnBullet(3, (short) 240, (short) 80, 12, 0);
                                        } else if (bossPath[0] != 1360 && bossPath[0] != 1296 && bossPath[0] != 1232) {
                                            if (bossPath[0] <= 1216 && bossPath[0] > 1184) {
                                                if (bossPath[0] % 4 == 0) {
                                                    addSprite(3, (short) stage, (short) (84 + bossPath[1]),
                                                            bossPath[0] == 1188 ? 4 : -1, 12, 0);
                                                }
                                            } else if (bossPath[0] == 836) {
                                                if (!bossAwake) {
                                                    requestRedraw();
                                                    // Setting bossAwake stops the += 2 above while
                                                    // the value is inside its window. The value
                                                    // stays at 836, and later frames take the
                                                    // branch that spawns every 24 frames.
                                                    bossAwake = true;
                                                    itemImage = loadImage("e42");
                                                    loadBoss("e42");
                                                    addSprite(31, (short) 24, (short) (56 + bossPath[1]), 1, 6, 0);
                                                } else if (effectY[index * 4 + 3] % 24 == 0) {
                                                    addSprite(31, (short) (24 + nextRandomLimit(4) * 64), (short) (56 + bossPath[1]),
                                                            4, 6, 8);
                                                }
                                            } else if (bossPath[0] == 336) {
                                                addSprite(2, (short) (stage - 16), (short) (77 + bossPath[1]), -1, 12, 8);
                                            }
                                        } else {
                                            addSprite(4, (short) 80, (short) (56 + bossPath[1]), -1, 12, 8);
                                        }
                                    } else {
                                        addSprite(1, (short) (stage - 8), (short) (77 + bossPath[1]), -1, 12, 8);
                                    }
                                    if (effectY[index * 4 + 3] >= 240) {
                                        // 240 and 24 are both multiples of 24, so the wrap keeps
                                        // counter % 24 continuous and the counter above 20.
                                        effectY[index * 4 + 3] = 24;
                                    }
                                }
                            }
                            break;
                        case 21:
                            if (hashB >= 3) {
                                if (itemPositions[35] == 0) {
                                    effectY[index * 4 + 3]++;
                                    if (effectY[index * 4 + 3] == 30) {
                                        if (nextRandomLimit(2) == 0) {
                                            spawnBullet(2, (short) stage, (short) 48, 0, 0);
                                        } else {
                                            spawnBullet(5, (short) (stage + 240), (short) 48, 12, 0);
                                        }
                                    } else if (effectY[index * 4 + 3] > 50) {
                                        // The == 128 test below needs glyphOffsets[1] to climb to
                                        // 128 in steps of 4 from a multiple of 4.
                                        if (glyphOffsets[1] < 128) {
                                            glyphOffsets[1] += 4;
                                            glyphOffsets[5] += 4;
                                            for (int i = 0; i < 15; i++) {
                                                tileIndices[30 + i * 2] += 4;
                                            }
                                        }
                                        if (playerX >> 12 == 4 || hashB == 4) {
                                            // tileImages[3] is cleared inside, so this asset swap
                                            // happens only once.
                                            if (tileImages[3] != null) {
                                                requestRedraw();
                                                tileImages[3] = null;
                                                tileImages[0] = loadImage("hero0");
                                                playerImages[0] = loadImage("404");
                                                bossImage = loadImage("b43");
                                                loadEnemy("b43");
                                            }
                                            if (glyphOffsets[1] == 128) {
                                                if (hashB == 3) {
                                                    hashB = 4;
                                                }
                                                if (bossTimer < 480) {
                                                    bossTimer += 4;
                                                }
                                                // bossTimer rises in steps of 4 up to 480. Layer 1
                                                // is dropped at 72 and layer 2 at 224, so both
                                                // values must be hit exactly.
                                                if (bossTimer == 72) {
                                                    playerImages[1] = null;
                                                } else if (bossTimer == 224) {
                                                    playerImages[2] = null;
                                                }
                                                if (glyphOffsets[2] > 40) {
                                                    glyphOffsets[2] -= 4;
                                                    glyphOffsets[6] -= 4;
                                                    for (int i = 0; i < 15; i++) {
                                                        tileIndices[30 + i * 2 + 1] -= 4;
                                                    }
                                                    playerVelocityY -= 4;
                                                }
                                            } else {
                                                playerVelocityX += 4;
                                            }
                                        }
                                    }
                                }
                                if (effectY[index * 4 + 3] > 50) {
                                    glyphOffsets[0] += 256;
                                    if (glyphOffsets[0] >> 8 > 12) {
                                        glyphOffsets[0] = 2560;
                                    }
                                    glyphOffsets[4] += 256;
                                    if (glyphOffsets[4] >> 8 > 16) {
                                        glyphOffsets[4] = 3328;
                                    }
                                    // Wrapping to 50 keeps the counter past the thresholds above
                                    // 50.
                                    if (effectY[index * 4 + 3] > 1000) {
                                        effectY[index * 4 + 3] = 50;
                                    }
                                }
                                if (hashB == 5) {
                                    effectY[index * 4] = 0;
                                }
                            }
                            break;
                        case 22:
                            if (stage > effectY[index * 4 + 2]) {
                                effectY[index * 4] = 0;
                                break;
                            }
                            if (!bossAwake) {
                                // The counter runs only while bossAwake is false. Reaching column
                                // 31 spawns and restarts it.
                                if (effectY[index * 4 + 3] >= effectData[menuIndex][31]) {
                                    effectY[index * 4 + 3] = 0;
                                    int direction;
                                    int spawnX;
                                    if (nextRandomLimit(2) == 0) {
                                        direction = 12;
                                        spawnX = stage + 240;
                                    } else {
                                        direction = 0;
                                        spawnX = stage;
                                    }
                                    int spawnY;
                                    // Scans down from 608 in steps of 8 for solid ground, stopping
                                    // at 704.
                                    for (spawnY = 608; !isSolid(spawnX, spawnY) && spawnY < 704; spawnY += 8) {}
                                    int slope = tileType(spawnX, direction, true);
                                    // Slope type 1 lowers the point by 8 - (x % 16) / 2; for
                                    // example, x % 16 = 6 gives +5. Type 2 lowers it by (x % 16) /
                                    // 2, or by 8 on a 16-pixel boundary.
                                    if (slope == 1) {
                                        spawnY += 8 - spawnX % 16 / 2;
                                    } else if (slope == 2) {
                                        if (spawnX % 16 == 0) {
                                            spawnY += 8;
                                        } else {
                                            spawnY += spawnX % 16 / 2;
                                        }
                                    }
                                    // 704 is the value the scan leaves when it found no ground.
                                    // The sprite then starts at 624 with field 2 raised by 4.
                                    if (spawnY == 704) {
                                        int spriteIndex = addSprite(effectY[index * 4 + 0] & 0x1f, (short) spawnX, (short) 624, -1,
                                                direction, 0);
                                        if (spriteIndex != -1) {
                                            itemPositions[spriteIndex * 5 + 2] += 4;
                                        }
                                    } else {
                                        addSprite(effectY[index * 4 + 0] & 0x1f, (short) spawnX, (short) spawnY, -1, direction, 0);
                                    }
                                }
                                effectY[index * 4 + 3]++;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
