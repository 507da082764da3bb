import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen Nokia canvas that keeps all game state in fields and packed short arrays. The
 * events, sprites and platform rows are read at fixed strides.
 */
class GameCanvas extends FullCanvas implements Runnable {
    int gameState;
    int subState;
    boolean shaking;
    int keyFlags;
    int lastKeyFlags;
    boolean inputEnabled;
    public DirectGraphics directGraphics;
    int frameTime;
    long lastTime;
    byte menuIndex;
    boolean soundOn;
    byte difficulty;
    byte lifeCount;
    int score;
    int frameCounter;
    Image mapImage;
    Image[] layerImages;
    Image[] spriteImages;
    Image[] overlayImages;
    Image bufferImage;
    Graphics bufferGraphics;
    int cameraX;
    int cameraY;
    int offsetX;
    int offsetY;
    int savedOffsetX;
    int savedOffsetY;
    int mapCols;
    int mapRows;
    int savedMapCols;
    int scrollCol;
    int scrollRow;
    boolean gameOver;
    /**
     * Mode 1 event triggers wait while this is false.
     */
    boolean canAttack;
    boolean bossActive;
    byte stage;
    byte levelObjectIndex;
    byte[][] collisionMap;
    /**
     * x,y pairs. Platform rows hold 15 points, 30 shorts, and a head y of 0 marks a row as
     * inactive.
     */
    short[] enemySpawns;
    short[][] tileTable;
    short enemyIndex;
    int distance;
    short riseOffset;
    short[] enemyHealth;
    boolean active;
    Image[] heroImages;
    int heroState;
    int heroFrame;
    boolean grounded;
    int heroX;
    int heroY;
    byte heroMode;
    short[] bullets;
    byte heroAction;
    byte jumpStep;
    boolean[] itemFlags;
    byte itemCount;
    /**
     * 4 shorts per entry; the reset writes -1 into the first short to clear one.
     */
    short[] effects;
    Image enemyImage;
    Image secondEnemyImage;
    /**
     * 5 shorts per slot; word 0 of 0 means the slot is empty.
     */
    short[] sprites;
    int eventTimer;
    /**
     * 5 shorts per entry; bits 8 to 15 of word 0 hold a kind, which is compared with 6.
     */
    short[] shots;
    short[] events;
    /**
     * Head of the ordered part of the event table.
     */
    byte eventIndex;
    /**
     * Events from this index on are tested every frame.
     */
    byte eventBase;
    /**
     * One row per difficulty. Columns 7, 12 and 21 are used as divisors, column 8 as a period
     * multiplier, and columns 17 and 31 as counter thresholds.
     */
    byte[][] difficultySettings;
    short[] pickups;
    byte[][] levelInfo;
    /**
     * Entries 0 and 4 keep animation frames in their high byte; entries 1 and 5, and 2 and 6, move
     * together.
     */
    short[] vehicleState;

    // Each event takes four shorts: type/params, trigger position, x, y (or counter)
    public void updateEvents() {
        // Runs once per frame from eventIndex. Most kinds keep a counter in word 3 and retire by
        // zeroing word 0; the changeState(7) paths return from the whole update.
        for (int index = eventIndex; index < events.length / 4; index++) {
            // Word 0 of zero marks a free or retired slot. In word 1, bits 14 and 15 pick the
            // trigger axis and the low 14 bits give the position, from 0 to 16383. Mode 0 waits
            // until cameraX reaches the position. Mode 1 waits until canAttack is set and cameraY
            // is at or below the position. Word 1 is a short, so a value with bit 15 set shifts to
            // -1 or -2; neither test matches those, so such an event is never held back. The
            // active flag skips the test for every event.
            if (events[index * 4] != 0) {
                // Trigger not reached yet: jump ahead to the current event window
                if (!active && (events[index * 4 + 1] >> 14 == 0 && cameraX < (events[index * 4 + 1] & 0x3fff)
                        || events[index * 4 + 1] >> 14 == 1 && (!canAttack || cameraY > (events[index * 4 + 1] & 0x3fff)))) {
                    // Slots from eventIndex up to eventBase - 1 form an ordered queue. The first
                    // one not yet triggered jumps the scan to eventBase - 1, and the loop
                    // increment resumes it at eventBase. Every event from eventBase on is tested
                    // each frame.
                    if (index < eventBase - 1) {
                        index = eventBase - 1;
                    }
                } else {
                    // Bits 5 to 9 of word 0 pick the event kind and bits 0 to 4 a sub-type. Word 0
                    // >> 10 keeps the sign and is passed on as a direction or parameter.
                    switch (events[index * 4 + 0] >> 5 & 0x1f) {
                        case 1:
                            {
                                // Kinds 1, 2 and 17 do not clear their slot; they stop firing only
                                // because eventIndex moves past them. If one fires while it is not
                                // at eventIndex, the head moves past a different slot and this one
                                // fires again next frame.
                                eventIndex++;
                                addSprite(events[index * 4 + 0] & 0x1f, events[index * 4 + 2], events[index * 4 + 3], -1,
                                        events[index * 4 + 0] >> 10, 0);
                                break;
                            }
                        case 2:
                            eventIndex++;
                            spawnBullet(events[index * 4 + 0] & 0x1f, events[index * 4 + 2], events[index * 4 + 3],
                                    events[index * 4 + 0] >> 10, 0);
                            break;
                        case 3:
                            if (cameraX > events[index * 4 + 2]) {
                                events[index * 4] = 0;
                                break;
                            }
                            // Column 7 is a divisor and must not be zero. The counter in word 3
                            // restarts on each hit, so a spawn is tried once per that many frames.
                            if (++events[index * 4 + 3] % difficultySettings[difficulty][7] == 0) {
                                if (difficulty == 0 && (events[index * 4 + 0] & 0x1f) == 3) {
                                    // On difficulty 0 the decrement turns sub-type 3 into 2 before
                                    // the spawn reads it. This test never matches again, and every
                                    // spawn, this one included, uses kind 2.
                                    events[index * 4]--;
                                }
                                events[index * 4 + 3] = 0;
                                if (cameraX > (events[index * 4 + 1] & 0x3fff)) {
                                    if (nextRandomLimit(2) == 0 && !gameOver) {
                                        int groundY = findGroundY(cameraX + 240);
                                        if (groundY > cameraY && !hitsBoss(cameraX + 240, groundY)) {
                                            addSprite(events[index * 4 + 0] & 0x1f, (short) (cameraX + 240), (short) groundY,
                                                    -1, 12, 8);
                                        }
                                        // The right-edge attempt ends this period's spawn even
                                        // when it is rejected. The left edge is tried only on the
                                        // other random outcome, and only where the ground is at
                                        // 200.
                                        break;
                                    }
                                    int groundY = findGroundY(cameraX);
                                    if (groundY == 200 && !hitsBoss(cameraX, groundY)) {
                                        addSprite(events[index * 4 + 0] & 0x1f, (short) cameraX, (short) groundY, -1, 0, 8);
                                    }
                                }
                            }
                            break;
                        case 4:
                            if (cameraX > events[index * 4 + 2]) {
                                events[index * 4] = 0;
                                break;
                            }
                            if (++events[index * 4 + 3] == 25) {
                                events[index * 4 + 3] = 0;
                                int direction;
                                // Spawns every 25 frames, with direction 12 while heroX < 1528 and
                                // 0 after.
                                if (heroX < 1528) {
                                    direction = 12;
                                } else {
                                    direction = 0;
                                }
                                addSprite(events[index * 4 + 0] & 0x1f, events[index * 4 + 2], (short) 104, -1, direction, 8);
                            }
                            break;
                        case 5:
                            {
                                shaking = true;
                                // Once triggered, word 1 is reused as the decaying strength.
                                // Lowering it keeps a mode 0 trigger satisfied.
                                events[index * 4 + 1] = (short) decay(events[index * 4 + 1], 100);
                                spawnEffect(events[index * 4 + 0] & 0x1f, events[index * 4 + 2] + events[index * 4 + 1] % 5,
                                        events[index * 4 + 3] + events[index * 4 + 1] % 5,
                                        absolute(events[index * 4 + 1]) % 24, 8);
                                if (events[index * 4 + 1] < 8) {
                                    shaking = false;
                                    if (stage == 1 && index == eventBase + 10) {
                                        events[index * 4] = 0;
                                    } else {
                                        // 198 is binary 11000110: bits 5 to 9 give kind 6 and bits
                                        // 0 to 4 give sub-type 6. The burst therefore becomes a
                                        // kind 6 event in the same slot and keeps its x and y.
                                        // Word 1 is now below 8, so its mode 0 trigger stays
                                        // reached.
                                        events[index * 4] = 198;
                                    }
                                }
                                if (events[index * 4 + 2] < cameraX) {
                                    shaking = false;
                                    events[index * 4] = 0;
                                }
                                break;
                            }
                        case 6:
                            {
                                // Runs only on odd frames.
                                if (frameCounter % 2 == 0) {
                                    break;
                                }
                                // Word 1 flips sign on every run. A negative short reads as
                                // trigger mode -1 or -2, which is never held back. Java's % keeps
                                // the dividend's sign, so the x offset below ranges from -35 to 59
                                // and the y offset from -9 to 9.
                                events[index * 4 + 1] = (short) (decay(events[index * 4 + 1], 100) * -1);
                                spawnEffect(events[index * 4 + 0] & 0x1f, events[index * 4 + 2] + events[index * 4 + 1] % 48 + 12,
                                        events[index * 4 + 3] - events[index * 4 + 1] % 10, 6, 8);
                                if (events[index * 4 + 2] < cameraX) {
                                    events[index * 4] = 0;
                                }
                                break;
                            }
                        case 7:
                            if ((events[index * 4 + 0] & 0x1f) < 2) {
                                scroll(1);
                                if (cameraX >= events[index * 4 + 2]) {
                                    if ((events[index * 4 + 0] & 0x1f) == 1) {
                                        gameOver = true;
                                    } else {
                                        // Sub-type 0 sets canAttack, which releases mode 1
                                        // triggers.
                                        canAttack = true;
                                    }
                                    events[index * 4] = 0;
                                }
                                break;
                            }
                            scroll(2);
                            if (cameraY <= events[index * 4 + 3]) {
                                if ((events[index * 4 + 0] & 0x1f) == 3) {
                                    gameOver = true;
                                }
                                // Clearing canAttack holds back mode 1 events until it is set
                                // again, as sub-type 0 above does.
                                canAttack = false;
                                if (stage == 3 && levelObjectIndex == 1) {
                                    requestRedraw();
                                    enemyImage = loadImage("e31");
                                    loadEnemy("e31");
                                    layerImages[0] = null;
                                    // Both the entries and the array are dropped before the
                                    // replacements load. With stage 3 and levelObjectIndex 1 the
                                    // names are "3200", "3201" and "3202".
                                    for (int i = 0; i < spriteImages.length; i++) {
                                        spriteImages[i] = null;
                                    }
                                    spriteImages = null;
                                    spriteImages = new Image[3];
                                    for (int i = 0; i < spriteImages.length; i++) {
                                        spriteImages[i] = loadImage("" + (stage * 1000 + (levelObjectIndex + 1) * 100 + i));
                                    }
                                }
                                events[index * 4] = 0;
                            }
                            break;
                        case 8:
                            if (events[index * 4 + 2] < cameraX) {
                                events[index * 4] = 0;
                                break;
                            }
                            if ((frameCounter + (events[index * 4 + 0] & 0x1f)) % 2 == 0) {
                                int phase = (frameCounter + (events[index * 4 + 0] & 0x1f))
                                        % (16 * difficultySettings[difficulty][8]);
                                if (phase > 16) {
                                    spawnEntity(200, events[index * 4 + 2], events[index * 4 + 3], 6, 9, (byte) (phase % 8 | 0x80));
                                    break;
                                }
                                if (phase < 8) {
                                    spawnEntity(200, events[index * 4 + 2], events[index * 4 + 3], 6, 9,
                                            (byte) (32 / (9 - phase) - 1 | 0x80));
                                    break;
                                }
                                spawnEntity(200, events[index * 4 + 2], events[index * 4 + 3], 6, 9,
                                        (byte) (32 / (phase - 7) - 1 | 0x80));
                            }
                            break;
                        case 9:
                            if (events[index * 4 + 3] == 0) {
                                events[index * 4 + 3]++;
                                // On the first run only (word 3 goes from 0 to 1), entries from 1
                                // on are dropped if entry 0 is loaded.
                                if (spriteImages[0] != null) {
                                    for (int i = 1; i < spriteImages.length; i++) {
                                        spriteImages[i] = null;
                                    }
                                }
                            }
                            // Grows by 8 per frame until 184. The event then sets enemyHealth[0]
                            // to 2 and retires.
                            tileTable[0][5] += 8;
                            if (tileTable[0][5] >= 184) {
                                enemyHealth[0] = 2;
                                events[index * 4] = 0;
                            }
                            break;
                        case 10:
                            {
                                gameOver = true;
                                shaking = true;
                                spawnEffect(51, events[index * 4 + 2] + (nextRandomLimit(6) - 3) * 20, events[index * 4 + 3], 6, 8);
                                // The boss set-up waits for the previous slot to retire. This
                                // event must not sit in slot 0, where index - 1 would read
                                // events[-4].
                                if (events[(index - 1) * 4] == 0) {
                                    requestRedraw();
                                    unloadLevelData();
                                    enemyImage = null;
                                    enemyImage = loadImage("b10");
                                    loadEnemy("b10");
                                    initEnemy(1);
                                    addSprite(1, events[index * 4 + 2], events[index * 4 + 3], -1, 12, 0);
                                    events[index * 4] = 0;
                                }
                                break;
                            }
                        case 11:
                            if (cameraX >= events[index * 4 + 2]) {
                                // The first 4 pixels past word 2 hold the counter at 0. After that
                                // it counts to 32, and then the event retires.
                                if (cameraX < events[index * 4 + 2] + 4) {
                                    events[index * 4 + 3] = 0;
                                    break;
                                }
                                events[index * 4 + 3]++;
                                if (events[index * 4 + 3] >= 32) {
                                    events[index * 4] = 0;
                                    for (; index < overlayImages.length; index++) {
                                        overlayImages[index] = null;
                                    }
                                    overlayImages = null;
                                }
                                break;
                            }
                            // This is an exact match, so the sequence runs only while cameraX sits
                            // on the trigger position. Counter 0 sets gameOver. At 20, two
                            // entities spawn 100 and 140 past the trigger with directions 12 and
                            // 0. From 60 to 99 the screen shakes with two effects a frame. At 100
                            // the overlays load once, since shaking is cleared with them. The
                            // counter stops at 100.
                            if (cameraX == (events[index * 4 + 1] & 0x3fff)) {
                                if (!gameOver && events[index * 4 + 3] == 0) {
                                    gameOver = true;
                                }
                                if (events[index * 4 + 3] == 20) {
                                    spawnEntity(104, (events[index * 4 + 1] & 0x3fff) + 100, 150, 12, 4, (byte) -120);
                                    spawnEntity(104, (events[index * 4 + 1] & 0x3fff) + 140, 150, 0, 4, (byte) -120);
                                }
                                if (events[index * 4 + 3] >= 100) {
                                    if (shaking) {
                                        requestRedraw();
                                        shaking = false;
                                        gameOver = false;
                                        overlayImages = new Image[4];
                                        overlayImages[0] = loadImage("f1");
                                        overlayImages[1] = loadImage("f2");
                                        overlayImages[2] = loadImage("f3");
                                        overlayImages[3] = loadImage("f4");
                                    }
                                } else if (events[index * 4 + 3] >= 60) {
                                    shaking = true;
                                    spawnEffect(5, cameraX + nextRandomLimit(240), 200, 6, 6);
                                    spawnEffect(5, cameraX + nextRandomLimit(240), 200, 6, 6);
                                }
                                if (events[index * 4 + 3] < 100) {
                                    events[index * 4 + 3]++;
                                }
                            }
                            break;
                        case 12:
                            // Every branch of this inner switch ends in continue or return, which
                            // moves the outer for loop on to the next event. There is no break
                            // after this switch, so a branch that only broke out of it would fall
                            // through into kind 13 below.
                            switch (events[index * 4 + 0] & 0x1f) {
                                case 1:
                                    if (cameraX > events[index * 4 + 2] - 40) {
                                        events[index * 4] = 0;
                                        shaking = false;
                                        continue;
                                    }
                                    // This is a 100-frame cycle. Frames 41 to 99 are quiet with
                                    // sparser spawns, and frames 0 to 40 shake with denser ones.
                                    // The event retires 40 pixels before word 2.
                                    if (frameCounter % 100 > 40) {
                                        shaking = false;
                                        if (frameCounter % 3 == 0) {
                                            spawnEffect(5, events[index * 4 + 2], events[index * 4 + 3], nextRandomLimit(12), 4);
                                        }
                                        if (frameCounter % 6 == 0) {
                                            spawnEntity(101, events[index * 4 + 2], events[index * 4 + 3] - 16,
                                                    3 + nextRandomLimit(6), 1, (byte) 14);
                                        }
                                        continue;
                                    }
                                    shaking = true;
                                    if (frameCounter % 3 == 0) {
                                        spawnEffect(5, events[index * 4 + 2], events[index * 4 + 3], 3 + nextRandomLimit(6), 10);
                                    }
                                    if (frameCounter % 5 == 0) {
                                        spawnEntity(101, events[index * 4 + 2], events[index * 4 + 3] - 16,
                                                3 + nextRandomLimit(6), 1, (byte) 18);
                                    }
                                    continue;
                                case 2:
                                    if (cameraX > events[index * 4 + 2]) {
                                        events[index * 4] = 0;
                                        continue;
                                    }
                                    // This is a 50-frame cycle: an entity at 0, and effects at 21,
                                    // 26, and so on up to 46.
                                    if (events[index * 4 + 3] % 50 > 20) {
                                        if (events[index * 4 + 3] % 5 == 1) {
                                            spawnEffect(13, events[index * 4 + 2], 164, 6, 6);
                                        }
                                    } else if (events[index * 4 + 3] % 50 == 0) {
                                        spawnEntity(102, events[index * 4 + 2], 160, 6, 2, (byte) 8);
                                    }
                                    if (++events[index * 4 + 3] == 50) {
                                        events[index * 4 + 3] = 0;
                                    }
                                    continue;
                                case 3:
                                    if (cameraX > events[index * 4 + 2]) {
                                        events[index * 4] = 0;
                                        continue;
                                    }
                                    if (events[index * 4 + 3] == 0) {
                                        spawnEntity(201, events[index * 4 + 2], 180, 6, 8, (byte) -120);
                                    }
                                    if (events[index * 4 + 3] % 5 == 0) {
                                        spawnEffect(5, events[index * 4 + 2], 180, 3 + nextRandomLimit(6), 8);
                                    }
                                    if (++events[index * 4 + 3] == 50) {
                                        // Wrapping to 1 rather than 0 means the entity at counter
                                        // 0 spawns only once.
                                        events[index * 4 + 3] = 1;
                                    }
                                    continue;
                                case 5:
                                    // Retiring does not stop this frame's work; the cleared slot
                                    // is skipped from the next frame on.
                                    if (cameraX > events[index * 4 + 2] + 16) {
                                        events[index * 4] = 0;
                                    }
                                    // The increment always runs. Spawns come at even counts from 2
                                    // to 48, then nothing until 100 resets the counter.
                                    if (++events[index * 4 + 3] < 50 && events[index * 4 + 3] % 2 == 0) {
                                        spawnEntity(105, events[index * 4 + 2], 180, 6, 3, (byte) -120);
                                        continue;
                                    }
                                    if (events[index * 4 + 3] == 100) {
                                        events[index * 4 + 3] = 0;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        case 13:
                            // As with kind 12, every branch here must end in continue or return.
                            // Leaving this switch any other way would run kind 14 for the same
                            // event.
                            switch (events[index * 4 + 0] & 0x1f) {
                                case 1:
                                    {
                                        // tick counts up from 1. Shaking turns on at 11, 31, 51
                                        // and so on; at 1, 21, 41 the second test turns it
                                        // straight off. It is therefore on for ticks 11 to 20, 31
                                        // to 40, and so on, until cleared at the end.
                                        short tick = ++events[index * 4 + 3];
                                        if (tick % 10 == 1) {
                                            shaking = true;
                                        }
                                        if (tick % 20 == 1) {
                                            shaking = false;
                                        }
                                        if (tick == 30) {
                                            requestRedraw();
                                            playMidi(-1, 9);
                                            spawnEffect(52, 7128, 32, 8, 4);
                                            spawnEffect(52, 7128, 80, 7, 2);
                                            spawnEffect(52, 7128, 120, 8, 8);
                                            spawnEffect(52, 7128, 144, 7, 2);
                                            spawnEffect(52, 7128, 184, 8, 8);
                                            spawnEffect(53, 7128, 40, 9, 2);
                                            spawnEffect(53, 7128, 72, 8, 6);
                                            spawnEffect(53, 7128, 88, 9, 4);
                                            spawnEffect(53, 7128, 120, 8, 6);
                                            spawnEffect(53, 7128, 160, 9, 6);
                                            tileTable[0][7] += 16;
                                            spriteImages[0] = loadImage("1301");
                                            bossActive = true;
                                            enemyImage = loadImage("b1");
                                            loadEnemy("b1");
                                            continue;
                                        }
                                        if (tick == 69) {
                                            addSprite(4, (short) 7244, (short) 136, -1, 12, 0);
                                            addSprite(10, (short) 7244, (short) 136, -1, 12, 0);
                                            addSprite(5, (short) 7292, (short) 148, -1, 12, 0);
                                            addSprite(6, (short) 7292, (short) 148, -1, 12, 0);
                                            addSprite(9, (short) 7248, (short) 204, -1, 12, 0);
                                            // The returned index addresses sprites directly, so
                                            // these three calls need a free slot. Kind 22 shows
                                            // the -1 that addSprite can return.
                                            int lowIndex = addSprite(8, (short) 7272, (short) 178, -1, 12, 0);
                                            sprites[lowIndex * 5 + 1] += 2;
                                            int midIndex = addSprite(8, (short) 7284, (short) 166, -1, 12, 0);
                                            sprites[midIndex * 5 + 1] += 4;
                                            int highIndex = addSprite(8, (short) 7296, (short) 150, -1, 12, 0);
                                            sprites[highIndex * 5 + 1] += 6;
                                            addSprite(7, (short) 7292, (short) 148, -1, 12, 8);
                                            continue;
                                        }
                                        if (tick >= 70) {
                                            // 1536 is 6 << 8. The level value is added to it, and
                                            // word 0 of sprite slot 3 is rewritten every frame
                                            // from tick 70.
                                            sprites[15] = (short) (1536 + levelInfo[levelObjectIndex][6]);
                                            if (sprites[3] > 7076) {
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
                                                                sprites[k * 5 + 4] += step;
                                                                sprites[k * 5 + 3] -= k - 4;
                                                            }
                                                        } else {
                                                            sprites[k * 5 + 4] += step * 2;
                                                            sprites[k * 5 + 3] -= 4;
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
                                                    sprites[k * 5 + 4] += step;
                                                    sprites[k * 5 + 3] -= 8 - k;
                                                }
                                                continue;
                                            }
                                            // Once field 3 is at or below 7076, field 4 drops by 3
                                            // per frame for the outer slots and by 1 and 2 for
                                            // slots 5 and 6. This continues until slot 0's field 4
                                            // is at most 120. The event then retires with
                                            // eventTimer at 49.
                                            if (sprites[4] > 120) {
                                                for (int k = 0; k < 9; k++) {
                                                    if (k >= 4 && k <= 6) {
                                                        if (k == 5 || k == 6) {
                                                            sprites[k * 5 + 4] -= k - 4;
                                                        }
                                                    } else {
                                                        sprites[k * 5 + 4] -= 3;
                                                    }
                                                }
                                                continue;
                                            }
                                            eventTimer = 49;
                                            shaking = false;
                                            events[index * 4] = 0;
                                        }
                                        continue;
                                    }
                                case 2:
                                    // eventTimer counts down only while it is non-zero. A positive
                                    // count stops at 0, and from then on only word 3 is cleared.
                                    // The reset below is reached only from a negative eventTimer;
                                    // starting at -1, it takes 75 frames.
                                    if (eventTimer != 0) {
                                        eventTimer--;
                                        if (eventTimer < -75) {
                                            requestRedraw();
                                            // Clearing every slot also retires this event, and the
                                            // loop carries on over the now-empty slots. The counts
                                            // are fixed: 20 bullets and 20 effects (stride 4), 20
                                            // sprites and 20 shots (stride 5), 7 item flags and 5
                                            // pickups. The arrays must be at least that long.
                                            // Effects are cleared with -1, the others with 0.
                                            for (int i = 0; i < events.length / 4; i++) {
                                                events[i * 4] = 0;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                bullets[i * 4] = 0;
                                            }
                                            for (int i = 0; i < 7; i++) {
                                                itemFlags[i] = false;
                                            }
                                            itemCount = 0;
                                            for (int i = 0; i < 20; i++) {
                                                effects[i * 4] = -1;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                sprites[i * 5] = 0;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                shots[i * 5] = 0;
                                            }
                                            for (int i = 0; i < 5; i++) {
                                                pickups[i * 4] = 0;
                                            }
                                            unloadLevelData();
                                            levelObjectIndex = 1;
                                            cameraX = 8073;
                                            cameraY = 8081;
                                            scrollCol = 16;
                                            scrollRow = 15;
                                            heroX = 8192;
                                            heroY = 8192;
                                            heroMode = 1;
                                            mapImage = loadImage("m" + stage + "" + levelObjectIndex);
                                            // drawBackground runs while scrollCol and scrollRow
                                            // are still 16 and 15. The 1024 values assigned after
                                            // it apply only from then on.
                                            drawBackground(0, 0);
                                            mapCols = 2048;
                                            scrollCol = 1024;
                                            mapRows = 2048;
                                            scrollRow = 1024;
                                            eventTimer = 0;
                                            enemyImage = loadImage("b2");
                                            loadEnemy("b2");
                                            playMidi(-1, 9);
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
                                    events[index * 4 + 3] = 0;
                                    continue;
                                case 3:
                                    if (++events[index * 4 + 3] == 60) {
                                        requestRedraw();
                                        levelObjectIndex = 1;
                                        savedOffsetX = offsetX;
                                        // offsetX reads scrollCol before it is overwritten with
                                        // 16; for example, scrollCol 40 gives offsetX 384. The
                                        // saved offsets and mapCols keep the previous map's
                                        // values.
                                        offsetX = (scrollCol - 16) * 16;
                                        savedMapCols = mapCols;
                                        mapCols = 32;
                                        scrollCol = 16;
                                        // The division comes first. A 1024-entry collision row
                                        // gives 1024 / 32 * 8 = 256 rows, so scrollRow becomes 128
                                        // and offsetY drops by 2048.
                                        mapRows = collisionMap[levelObjectIndex].length / mapCols * 8;
                                        scrollRow = mapRows / 2;
                                        savedOffsetY = offsetY;
                                        offsetY -= scrollRow * 16;
                                        layerImages[0] = loadImage("301");
                                        enemyImage = loadImage("b31");
                                        loadEnemy("b31");
                                        // cameraY + 228 places these sprites 4 pixels below the
                                        // 224-pixel view.
                                        addSprite(3, events[index * 4 + 2], (short) (cameraY + 224 + 4), -1, 12, 0);
                                        addSprite(1, events[index * 4 + 2], (short) (cameraY + 224 + 4), -1, 0, 0);
                                        addSprite(2, events[index * 4 + 2], (short) (cameraY + 224 + 4), -1, 12, 0);
                                        events[index * 4] = 0;
                                    }
                                    continue;
                                case 4:
                                    if (canAttack) {
                                        if (!gameOver) {
                                            cameraY += 3;
                                            scroll(2);
                                        }
                                        // These tests match exact cameraY values. The steps taken
                                        // above and by scroll(2) must land on 2047, on 2000 to
                                        // 2040, on 1884 and on 1280.
                                        if (cameraY == 2047) {
                                            requestRedraw();
                                            for (int i = 0; i < spriteImages.length; i++) {
                                                spriteImages[i] = null;
                                            }
                                            spriteImages = null;
                                            enemyImage = loadImage("b32");
                                            loadEnemy("b32");
                                            spriteImages = new Image[6];
                                            for (int i = 0; i < spriteImages.length; i++) {
                                                spriteImages[i] = loadImage("" + (stage * 1000 + levelObjectIndex * 100 + i));
                                            }
                                        }
                                        if (cameraY <= 2040 && cameraY >= 2000) {
                                            if ((cameraY - 2000) % 10 == 0) {
                                                // There are five spawns, at cameraY 2000, 2010 and
                                                // so on up to 2040. x is cameraX + 150 at 2000 and
                                                // cameraX + 50 at 2040.
                                                spawnEntity(4, cameraX + 150 - (cameraY - 2000) * 5 / 2, cameraY + 224, 6, 3, (byte) 1);
                                            }
                                            continue;
                                        }
                                        if (cameraY == 1884) {
                                            addSprite(9, (short) (cameraX + 120), (short) (cameraY + 224), 5, 12, 0);
                                            continue;
                                        }
                                        if (cameraY == 1280) {
                                            // While sprite slot 15 (word 0 at 75) is occupied at
                                            // this height, the hero dies unless heroY is between
                                            // 1328 and 1464. This repeats every frame.
                                            if (sprites[75] != 0) {
                                                gameOver = true;
                                                events[index * 4 + 3] = 0;
                                                if (heroY >= 1328 && heroY <= 1464) {
                                                    continue;
                                                }
                                                beginDying();
                                                continue;
                                            }
                                            // Moves entries 1, 4, ..., 58 of tileTable[0] right by
                                            // 8, clamping entries 1 and 31 at cameraX + 200. The
                                            // loop test stops as soon as entry 31 holds that
                                            // value, so later entries stop moving from then on.
                                            // tileTable[0] needs at least 59 entries.
                                            for (int i = 0; i < 20 && tileTable[0][31] != cameraX + 200; i++) {
                                                tileTable[0][i * 3 + 1] += 8;
                                                if ((i == 0 || i == 10) && tileTable[0][i * 3 + 1] > cameraX + 200) {
                                                    tileTable[0][i * 3 + 1] = (short) (cameraX + 200);
                                                }
                                            }
                                            // The counter was cleared while slot 15 was occupied.
                                            // 31 frames after that, the lock is released and the
                                            // event retires.
                                            if (++events[index * 4 + 3] > 30) {
                                                gameOver = false;
                                                events[index * 4] = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 5:
                                    {
                                        requestRedraw();
                                        gameOver = true;
                                        loadSecondEnemy("b33");
                                        secondEnemyImage = loadImage("b33");
                                        addSprite(33, (short) (cameraX + 120), (short) (cameraY + 240), 0, 12, 0);
                                        events[index * 4] = 0;
                                        bossActive = true;
                                        continue;
                                    }
                                case 6:
                                    if (gameOver) {
                                        events[index * 4 + 3]++;
                                        if (events[index * 4 + 3] == 4) {
                                            if (heroX < cameraX + 8) {
                                                beginDying();
                                            }
                                            // On the fourth frame of gameOver, writes 132, 140,
                                            // and so on up to 188 into the odd entries 815 to 829
                                            // of enemySpawns. It also writes -64 at every fourth
                                            // entry from 64 to 92 of the current collision row.
                                            // enemySpawns needs at least 830 entries.
                                            for (int i = 407; i < 415; i++) {
                                                enemySpawns[i * 2 + 1] = (short) (132 + (i - 407) * 8);
                                            }
                                            for (int i = 16; i < 24; i++) {
                                                collisionMap[levelObjectIndex][i * 4] = -64;
                                            }
                                        }
                                        continue;
                                    }
                                    // Slots 0 and 1 (word 0 at 0 and 5) are refilled whenever they
                                    // are empty while this event scrolls. It has no retire path of
                                    // its own.
                                    if (sprites[0] == 0) {
                                        addSprite(1, (short) 4440, (short) 132, -1, 12, 0);
                                    }
                                    if (sprites[5] == 0) {
                                        addSprite(1, (short) 4456, (short) 132, -1, 0, 1);
                                    }
                                    scroll(1);
                                    if (cameraX >= events[index * 4 + 2]) {
                                        gameOver = true;
                                    }
                                    bossActive = true;
                                    continue;
                                case 7:
                                    if (distance > 11280) {
                                        if (levelObjectIndex != 0) {
                                            events[index * 4] = 0;
                                            unloadLevelData();
                                            continue;
                                        }
                                        events[index * 4 + 3]++;
                                        if (events[index * 4 + 3] >= 50 && eventTimer < 3 && events[index * 4 + 3] % 10 == 0) {
                                            addSprite(5, (short) (events[index * 4 + 2] - nextRandomLimit(3) * 40), (short) 224, -1,
                                                    sprites[index * 5 + 1] >> 8, 8);
                                            eventTimer++;
                                        }
                                        // The reset from 200 to 100 comes after the == 100 test,
                                        // and the next frame's increment gives 101. The loading at
                                        // 100 therefore runs only once, and the ticks then cycle
                                        // from 101 to 200. eventTimer is not reset here, so the
                                        // spawn guard above keeps counting from where it is.
                                        if (events[index * 4 + 3] == 100) {
                                            requestRedraw();
                                            layerImages[0] = null;
                                            layerImages[3] = null;
                                            secondEnemyImage = loadImage("b41");
                                            loadSecondEnemy("b41");
                                            addSprite(31, (short) 256, (short) 184, -1, 12, 0);
                                        }
                                        if (events[index * 4 + 3] == 200) {
                                            events[index * 4 + 3] = 100;
                                        }
                                    }
                                    continue;
                                case 8:
                                    if (levelObjectIndex == 2) {
                                        if (events[index * 4 + 3] == 0) {
                                            requestRedraw();
                                            events[index * 4 + 3]++;
                                            enemyImage = loadImage("b42");
                                            loadEnemy("b42");
                                            for (int i = 0; i < 15; i++) {
                                                if (i == 7) {
                                                    addSprite(1, (short) 132, (short) 0, -1, 12, 0);
                                                    // sprites[36] is field 1 of slot 7, and the loop
                                                    // adds to field 2 of slots 5 and 13. Both match the
                                                    // loop index i only when the 15 sprites take slots 0
                                                    // to 14 in order.
                                                    sprites[36] += 18;
                                                } else {
                                                    addSprite(2, (short) 156, (short) 0, -1, 12, 0);
                                                    if (i == 5 || i == 13) {
                                                        sprites[i * 5 + 2]++;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        // Waits for slot 7 to empty. Counting from 1, the switch
                                        // comes 30 frames later.
                                        if (sprites[35] == 0) {
                                            events[index * 4 + 3]++;
                                            if (events[index * 4 + 3] > 30) {
                                                requestRedraw();
                                                levelObjectIndex++;
                                                initLayer(2);
                                                mapImage = loadImage("missile");
                                                for (int i = 0; i < 15; i++) {
                                                    // Lays out row 1 of enemySpawns (entries 30 to 59)
                                                    // as 15 points from x -140 to -28, 8 apart, all at y
                                                    // 104.
                                                    enemySpawns[30 + i * 2] = (short) (-140 + i * 8);
                                                    enemySpawns[30 + i * 2 + 1] = 104;
                                                }
                                                events[index * 4] = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 9:
                                    // In kind 21, riseOffset moves in steps of 4 from the 224 set
                                    // in sub-type 17. It therefore hits 352 exactly, 32 steps
                                    // later.
                                    if (riseOffset == 352) {
                                        addSprite(1, (short) 0, (short) 224, -1, 3, 0);
                                        events[index * 4] = 0;
                                    }
                                    continue;
                                case 10:
                                    if (levelObjectIndex == 5) {
                                        events[index * 4 + 3]++;
                                        if (events[index * 4 + 3] < 80) {
                                            vehicleState[0] += 256;
                                            // The high byte cycles through 10, 11 and 12 (2560 is
                                            // 10 << 8). vehicleState[4] cycles through 13 to 16
                                            // (3328 is 13 << 8).
                                            if (vehicleState[0] >> 8 > 12) {
                                                vehicleState[0] = 2560;
                                            }
                                            vehicleState[4] += 256;
                                            if (vehicleState[4] >> 8 > 16) {
                                                vehicleState[4] = 3328;
                                            }
                                            if (events[index * 4 + 3] > 10 && events[index * 4 + 3] < 20) {
                                                // Ticks 11 to 19 move row 1 and the hero 4 left and
                                                // 2 down per tick. Ticks 20 to 29 move them 8 right,
                                                // and ticks 30 to 69 move them 2 left. By tick 70
                                                // the net change is -36 in x and +18 in y.
                                                for (int i = 0; i < 15; i++) {
                                                    enemySpawns[30 + i * 2] -= 4;
                                                    enemySpawns[30 + i * 2 + 1] += 2;
                                                }
                                                heroX -= 4;
                                                heroY += 2;
                                            } else if (events[index * 4 + 3] >= 20 && events[index * 4 + 3] < 30) {
                                                for (int i = 0; i < 15; i++) {
                                                    enemySpawns[30 + i * 2] += 8;
                                                }
                                                heroX += 8;
                                            } else if (events[index * 4 + 3] >= 30 && events[index * 4 + 3] < 70) {
                                                for (int i = 0; i < 15; i++) {
                                                    enemySpawns[30 + i * 2] -= 2;
                                                }
                                                heroX -= 2;
                                            }
                                            if (events[index * 4 + 3] % 2 == 0) {
                                                spawnEffect(24, (short) (enemySpawns[30] - 4 - 4), (short) (enemySpawns[31] - 8 + 6),
                                                        12, 12);
                                            }
                                            // The != test needs vehicleState[1] to reach -72 in
                                            // steps of 4. From any other start it never stops.
                                            if (events[index * 4 + 3] > 25 && vehicleState[1] != -72) {
                                                vehicleState[1] -= 4;
                                                vehicleState[5] -= 4;
                                            }
                                            continue;
                                        }
                                        // Ticks 80 to 229 run only the rows below; the boss is
                                        // loaded once, at 230.
                                        if (events[index * 4 + 3] == 230) {
                                            requestRedraw();
                                            enemyImage = loadImage("b4");
                                            loadEnemy("b4");
                                            addSprite(1, (short) 240, (short) 112, -1, 12, 0);
                                            addSprite(2, (short) 240, (short) 112, -1, 12, 0);
                                            addSprite(3, (short) 240, (short) 112, -1, 12, 0);
                                            addSprite(3, (short) 240, (short) 112, -1, 12, 0);
                                            sprites[17]++;
                                            eventTimer = 0;
                                        }
                                        // Four missile rows, 15 points each
                                        for (int row = 0; row < 4; row++) {
                                            // A row whose head y is 0 is inactive and is relaid at
                                            // x -140 to -28, at y 64, 96, 128 or 160 by row.
                                            // enemySpawns needs at least 120 entries here.
                                            if (enemySpawns[row * 30 + 1] == 0) {
                                                for (int k = 0; k < 15; k++) {
                                                    enemySpawns[row * 30 + k * 2] = (short) (-140 + k * 8);
                                                    enemySpawns[row * 30 + k * 2 + 1] = (short) (64 + row * 32);
                                                }
                                            } else if (!gameOver) {
                                                int speed = 4;
                                                // Until tick 248 the rows move 4, 1, 3 and 5 pixels
                                                // per frame; from then on all move 4.
                                                if (events[index * 4 + 3] < 248) {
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
                                                    enemySpawns[row * 30 + k * 2] += speed;
                                                }
                                                if (events[index * 4 + 3] % 4 == 0) {
                                                    spawnEffect(8, enemySpawns[row * 30] - 8, enemySpawns[row * 30 + 1], 0, speed);
                                                }
                                                // A row keeps moving while three things hold. Its
                                                // head must be left of x 192. It must also be left
                                                // of sprite slot 0's field 3 minus 64, unless slot 0
                                                // is empty. Shot 0 must not be a kind 6 shot on this
                                                // row within 80 pixels of the head. Otherwise the
                                                // row bursts: only the head x is set to 256, and the
                                                // zero y marks the row for relaying next frame.
                                                if (enemySpawns[row * 30] < 192
                                                        && (sprites[0] == 0 || enemySpawns[row * 30] < sprites[3] - 64)
                                                        && ((shots[0] >> 8 & 0xff) != 6 || shots[4] != enemySpawns[row * 30 + 1] - 4
                                                        || shots[3] >= enemySpawns[row * 30] + 80)) {
                                                    if (heroState >> 12 == 4 && absolute(heroY - enemySpawns[row * 30 + 1]) < 8
                                                            && heroX < cameraX + 240 - 24) {
                                                        heroX += speed;
                                                    }
                                                } else {
                                                    spawnEffect(5, enemySpawns[row * 30] + 12, enemySpawns[row * 30 + 1], 6, 0);
                                                    spawnEffect(5, enemySpawns[row * 30] + 44, enemySpawns[row * 30 + 1], 6, 0);
                                                    spawnEffect(5, enemySpawns[row * 30] + 76, enemySpawns[row * 30 + 1], 6, 0);
                                                    spawnEffect(5, enemySpawns[row * 30] + 108, enemySpawns[row * 30 + 1], 6, 0);
                                                    if ((shots[0] >> 8 & 0xff) == 6 && shots[4] == enemySpawns[row * 30 + 1] - 4
                                                            && shots[3] < enemySpawns[row * 30] + 80) {
                                                        shots[0] = 0;
                                                    }
                                                    enemySpawns[row * 30] = 256;
                                                    if (heroState >> 12 == 4 && absolute(heroY - enemySpawns[row * 30 + 1]) < 8) {
                                                        heroY += 20;
                                                        // 12306 is 0x3012, so heroState >> 12 becomes 3 and
                                                        // no longer matches the test for 4.
                                                        heroState = 12306;
                                                        heroFrame = 0;
                                                    }
                                                    enemySpawns[row * 30 + 1] = 0;
                                                }
                                            }
                                        }
                                        continue;
                                    }
                                    if (levelObjectIndex == 6) {
                                        if (eventTimer == 0) {
                                            // Rows 0, 2 and 3 get y -20, and row 1 gets only its
                                            // head point set. This runs on the first frame only,
                                            // because eventTimer is decremented right after.
                                            enemySpawns[1] = enemySpawns[61] = enemySpawns[91] = -20;
                                            enemySpawns[30] = 60;
                                            enemySpawns[31] = 144;
                                            vehicleState[1] = 128;
                                            vehicleState[5] = 128;
                                            vehicleState[2] = 96;
                                            vehicleState[6] = 96;
                                            heroX = 80;
                                            heroY = 144;
                                            grounded = true;
                                            jumpStep = 0;
                                            // 16643 is 0x4103, so heroState >> 12 is 4, the value
                                            // the platform checks look for.
                                            heroState = 16643;
                                            heroFrame = 0;
                                        }
                                        vehicleState[0] += 256;
                                        if (vehicleState[0] >> 8 > 12) {
                                            vehicleState[0] = 2560;
                                        }
                                        vehicleState[4] += 256;
                                        if (vehicleState[4] >> 8 > 16) {
                                            vehicleState[4] = 3328;
                                        }
                                        eventTimer--;
                                        // From 0, eventTimer passes -80 on the 81st frame. The
                                        // return ends the whole update for this frame after the
                                        // state change.
                                        if (eventTimer < -80) {
                                            changeState(7);
                                            return;
                                        }
                                    }
                                    continue;
                                case 11:
                                    if (eventTimer != 0) {
                                        eventTimer--;
                                        if (eventTimer < -75) {
                                            requestRedraw();
                                            for (int i = 0; i < events.length / 4; i++) {
                                                events[i * 4] = 0;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                bullets[i * 4] = 0;
                                            }
                                            for (int i = 0; i < 7; i++) {
                                                itemFlags[i] = false;
                                            }
                                            itemCount = 0;
                                            for (int i = 0; i < 20; i++) {
                                                effects[i * 4] = -1;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                sprites[i * 5] = 0;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                shots[i * 5] = 0;
                                            }
                                            for (int i = 0; i < 5; i++) {
                                                pickups[i * 4] = 0;
                                            }
                                            unloadLevelData();
                                            levelObjectIndex = 1;
                                            cameraX = 296;
                                            cameraY = 384;
                                            scrollCol = 52;
                                            scrollRow = 46;
                                            heroX = 416;
                                            heroY = 496;
                                            heroMode = 1;
                                            // spriteImages needs at least 4 entries.
                                            // drawBackground sees the new scrollCol and scrollRow,
                                            // but mapCols and mapRows are set after it.
                                            for (int i = 0; i < 4; i++) {
                                                spriteImages[i] = null;
                                            }
                                            drawBackground(cameraX, cameraY);
                                            mapCols = 104;
                                            mapRows = 92;
                                            eventTimer = 0;
                                            enemyImage = loadImage("b5");
                                            loadEnemy("b5");
                                            playMidi(-1, 9);
                                            addSprite(1, (short) 432, (short) 400, -1, 6, 0);
                                            addSprite(2, (short) 432, (short) 400, -1, 6, 1);
                                            updateSprites(heroX, heroY, true);
                                        }
                                        continue;
                                    }
                                    events[index * 4 + 3] = 0;
                                    continue;
                                case 12:
                                    if (events[index * 4 + 3] == 0) {
                                        requestRedraw();
                                        secondEnemyImage = loadImage("b61");
                                        loadSecondEnemy("b61");
                                        addSprite(31, (short) (cameraX + 256), (short) 608, -1, 12, 0);
                                    }
                                    scroll(1);
                                    if (cameraX >= events[index * 4 + 2]) {
                                        gameOver = true;
                                        events[index * 4] = 0;
                                    }
                                    events[index * 4 + 3]++;
                                    continue;
                                case 13:
                                    scroll(1);
                                    if (cameraX == 2064) {
                                        requestRedraw();
                                        enemyImage = loadImage("b62");
                                        loadEnemy("b62");
                                        // These are exact cameraX values; scroll(1) must step
                                        // through 2064, 2072 and 2128 for these spawns to happen.
                                        addSprite(8, (short) (cameraX + 256), (short) 552, 2, 12, 2);
                                        addSprite(7, (short) (cameraX + 256), (short) 696, 1, 12, 2);
                                        continue;
                                    }
                                    if (cameraX == 2072) {
                                        addSprite(6, (short) (cameraX + 256), (short) 640, 0, 12, 0);
                                        continue;
                                    }
                                    if (cameraX == 2128) {
                                        addSprite(8, (short) (cameraX + 256), (short) 552, 2, 12, 4);
                                        addSprite(7, (short) (cameraX + 256), (short) 696, 1, 12, 4);
                                        continue;
                                    }
                                    if (cameraX >= events[index * 4 + 2]) {
                                        gameOver = true;
                                        events[index * 4] = 0;
                                    }
                                    continue;
                                case 14:
                                    {
                                        requestRedraw();
                                        enemyImage = loadImage("b63");
                                        loadEnemy("b63");
                                        addSprite(11, events[index * 4 + 2], events[index * 4 + 3], 0, 12, 0);
                                        eventTimer = 0;
                                        gameOver = true;
                                        events[index * 4] = 0;
                                        continue;
                                    }
                                case 15:
                                    scroll(2);
                                    // cameraY is compared with word 2, which also gives the x of
                                    // the sprites below.
                                    if (cameraY == events[index * 4 + 2]) {
                                        requestRedraw();
                                        gameOver = true;
                                        eventTimer = 0;
                                        enemyImage = loadImage("b64");
                                        loadEnemy("b64");
                                        addSprite(2, (short) 3040, (short) (cameraY - 64), -1, 12, 0);
                                        addSprite(1, events[index * 4 + 2], (short) (cameraY - 64), -1, 12, 0);
                                        for (int i = 0; i < 15; i++) {
                                            addSprite(4, events[index * 4 + 2], (short) (cameraY - 64), -1, 12, 0);
                                            if (i > 7) {
                                                // For i from 8 to 14 this adds to field 2 of slots
                                                // 10 to 16.
                                                sprites[(i + 2) * 5 + 2] += 2;
                                            }
                                        }
                                        addSprite(3, events[index * 4 + 2], (short) (cameraY - 64), -1, 12, 0);
                                        events[index * 4] = 0;
                                    }
                                    continue;
                                case 16:
                                    scroll(1);
                                    if (cameraX == events[index * 4 + 2]) {
                                        requestRedraw();
                                        gameOver = true;
                                        eventTimer = nextRandomLimit(2);
                                        shaking = true;
                                        mapImage = null;
                                        layerImages[0] = null;
                                        enemyImage = loadImage("e6");
                                        loadEnemy("e6");
                                        secondEnemyImage = loadImage("b65");
                                        loadSecondEnemy("b65");
                                        playMidi(-1, 9);
                                        addSprite(31, (short) (cameraX + 120), (short) (cameraY - 72), -1, 12, 16);
                                        events[index * 4] = 0;
                                    }
                                    continue;
                                case 17:
                                    if (levelObjectIndex == 4) {
                                        if (events[index * 4 + 3] == 0) {
                                            requestRedraw();
                                            initLayer(2);
                                            // The vehicle sits 128 pixels right of cameraX and 56
                                            // above cameraY. enemySpawns becomes a single 30-entry
                                            // row: 15 points from the vehicle's x - 68 to x + 44,
                                            // at its y + 48.
                                            vehicleState[1] = vehicleState[5] = (short) (cameraX + 128);
                                            vehicleState[2] = vehicleState[6] = (short) (cameraY - 56);
                                            mapImage = loadImage("missile");
                                            enemySpawns = new short[30];
                                            for (int i = 0; i < 15; i++) {
                                                enemySpawns[i * 2] = (short) (vehicleState[1] - 68 + i * 8);
                                                enemySpawns[i * 2 + 1] = (short) (vehicleState[2] + 48);
                                            }
                                            enemyIndex = 0;
                                        }
                                        vehicleState[0] += 256;
                                        if (vehicleState[0] >> 8 > 12) {
                                            vehicleState[0] = 2560;
                                        }
                                        vehicleState[4] += 256;
                                        if (vehicleState[4] >> 8 > 16) {
                                            vehicleState[4] = 3328;
                                        }
                                        // Counters 0 to 24 give 25 frames of descent, 100 pixels
                                        // in all.
                                        if (events[index * 4 + 3] < 25) {
                                            vehicleState[2] += 4;
                                            vehicleState[6] += 4;
                                            for (int i = 0; i < 15; i++) {
                                                enemySpawns[i * 2 + 1] += 4;
                                            }
                                            if (heroState >> 12 == 4) {
                                                heroY = enemySpawns[1] + 4;
                                            }
                                        } else if (events[index * 4 + 3] == 25) {
                                            // Walk the hero onto the platform before it lifts off
                                            if (heroX != cameraX + 100) {
                                                // Input is switched off so that updateHero sees only
                                                // the keys set here. Bits 8 and 9 of keyFlags
                                                // survive, and 4 or 8 is added depending on which
                                                // side of cameraX + 100 the hero stands. Afterwards
                                                // inputEnabled is set to true, not back to its
                                                // earlier value.
                                                inputEnabled = false;
                                                keyFlags &= 0x300;
                                                if (heroX > cameraX + 100) {
                                                    keyFlags |= 4;
                                                } else {
                                                    keyFlags |= 8;
                                                }
                                                updateHero();
                                                inputEnabled = true;
                                                if (heroAction == 6) {
                                                    finishHeroAction();
                                                }
                                            } else {
                                                inputEnabled = false;
                                                keyFlags &= 0x300;
                                                if (heroState >> 12 == 0) {
                                                    keyFlags |= 0x18;
                                                    heroX -= 4;
                                                } else if (heroState >> 12 == 4) {
                                                    // The counter stays at 25 until heroState >> 12 is
                                                    // 4. Only this increment moves it on, because the
                                                    // step at the end of the event skips counter 25.
                                                    events[index * 4 + 3]++;
                                                    grounded = true;
                                                    heroY = enemySpawns[1] + 4;
                                                }
                                                updateHero();
                                                inputEnabled = true;
                                            }
                                        } else if (events[index * 4 + 3] < 70) {
                                            // Counters 26 to 69 give 44 frames of climb, 176
                                            // pixels in all, carrying the hero.
                                            vehicleState[2] -= 4;
                                            vehicleState[6] -= 4;
                                            for (int i = 0; i < 15; i++) {
                                                enemySpawns[i * 2 + 1] -= 4;
                                            }
                                            heroY -= 4;
                                        } else if (difficulty > 1) {
                                            if (events[index * 4 + 3] < 90) {
                                                // sprites[82] is field 2 of slot 16. XOR with 7
                                                // flips it between two values each frame until
                                                // counter 90, when it is set to 2.
                                                sprites[82] ^= 7;
                                            } else if (events[index * 4 + 3] == 90) {
                                                requestRedraw();
                                                playMidi(-1, 9);
                                                sprites[82] = 2;
                                                secondEnemyImage = loadImage("b6");
                                                loadSecondEnemy("b6");
                                                initBoss(1);
                                                addSprite(32, (short) cameraX, sprites[84], 1, 12, 17);
                                                addSprite(32, (short) (cameraX + 240), sprites[84], 1, 0, 18);
                                                shaking = true;
                                            } else {
                                                if (shaking) {
                                                    spawnEffect(71, cameraX + 24 + nextRandomLimit(25) * 8, cameraY + 180, 6, 8);
                                                }
                                                // Decrementing here and incrementing at the end
                                                // holds the counter at 91 while eventTimer runs.
                                                events[index * 4 + 3]--;
                                                if (eventTimer < 0) {
                                                    // At eventTimer -1 the layer is reloaded and
                                                    // distance is reset. Each later frame adds 24, and
                                                    // the state changes when eventTimer drops below -80.
                                                    // That takes 80 frames, with distance at 1920.
                                                    if (eventTimer == -1) {
                                                        requestRedraw();
                                                        unloadLevelData();
                                                        layerImages[0] = loadImage("404");
                                                        riseOffset = 224;
                                                        distance = 0;
                                                        enemySpawns[1] = 144;
                                                        vehicleState[2] = 96;
                                                        vehicleState[6] = 96;
                                                        heroY = 144;
                                                        grounded = true;
                                                        jumpStep = 0;
                                                        heroState = 16643;
                                                        heroFrame = 0;
                                                    } else {
                                                        distance += 24;
                                                        if (eventTimer < -80) {
                                                            changeState(7);
                                                            return;
                                                        }
                                                    }
                                                    eventTimer--;
                                                }
                                            }
                                        } else if (events[index * 4 + 3] == 70) {
                                            // On difficulties 0 and 1 the boss step is skipped.
                                            // eventTimer starts at -1 here, and the state changes
                                            // 81 frames later.
                                            eventTimer = -1;
                                        } else {
                                            if (eventTimer < -80) {
                                                changeState(7);
                                                return;
                                            }
                                            eventTimer--;
                                        }
                                        if (events[index * 4 + 3] != 25) {
                                            events[index * 4 + 3]++;
                                        }
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        case 14:
                            if (++events[index * 4 + 3] % difficultySettings[difficulty][12] == 0) {
                                if (difficulty == 0 && (events[index * 4 + 0] & 0x1f) == 2) {
                                    // This is the same easy-mode downgrade as kind 3. Sub-type 2
                                    // becomes 1 once, and the first spawn already uses 1.
                                    events[index * 4]--;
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
                                        spawnX = cameraX + 240;
                                    } else {
                                        spawnX = cameraX;
                                    }
                                    int centerY = cameraY + 112;
                                    // The offsets tried are 0, +8, -8, +16, -16 and so on, up to
                                    // +56 at attempt 14, because (sign * attempt) / 2 truncates
                                    // toward zero. Attempt 15 is never tested, and reaching it
                                    // abandons the spawn.
                                    for (; getTileAttribute(spawnX, centerY + (attempt % 2 == 0 ? 1 : -1) * attempt / 2 * 8) != 0
                                            && attempt < 15; attempt++) {}
                                    spawnY = centerY + (attempt % 2 == 0 ? 1 : -1) * attempt / 2 * 8;
                                    if (spawnY <= cameraY || spawnY >= cameraY + 224 || attempt >= 15) {
                                        // Leaving here skips the counter reset below. The counter
                                        // is still a multiple of the period, so the next try comes
                                        // a full period later.
                                        break;
                                    }
                                } else {
                                    if (side == 6) {
                                        spawnY = cameraY;
                                    } else {
                                        spawnY = cameraY + 224;
                                    }
                                    int centerX = cameraX + 120;
                                    for (; getTileAttribute(centerX + (attempt % 2 == 0 ? 1 : -1) * attempt / 2 * 8, spawnY) != 0
                                            && attempt < 15; attempt++) {}
                                    spawnX = centerX + (attempt % 2 == 0 ? 1 : -1) * attempt / 2 * 8;
                                    if (spawnX <= cameraX || spawnX >= cameraX + 240 || attempt >= 15) {
                                        break;
                                    }
                                }
                                events[index * 4 + 3] = 0;
                                if ((events[index * 4 + 0] & 0x1f) == 31) {
                                    // Kind 31 spawns only while sprite slots 5 to 8 are all empty
                                    // (word 0 at 25, 30, 35 and 40, stride 5).
                                    if (sprites[25] == 0 && sprites[30] == 0 && sprites[35] == 0 && sprites[40] == 0) {
                                        addSprite(events[index * 4 + 0] & 0x1f, (short) spawnX, (short) spawnY, -1, (side + 12) % 24, 8);
                                    }
                                    break;
                                }
                                addSprite(events[index * 4 + 0] & 0x1f, (short) spawnX, (short) spawnY, -1, (side + 12) % 24, 15);
                            }
                            break;
                        case 15:
                            // The trigger is tested again here because the active flag lets events
                            // past the outer test.
                            if (events[index * 4 + 1] >> 14 == 0 && cameraX >= (events[index * 4 + 1] & 0x3fff)
                                    || events[index * 4 + 1] >> 14 == 1 && cameraY <= (events[index * 4 + 1] & 0x3fff)) {
                                // Any length other than 8 means the set has not been swapped yet.
                                // The new images are named "3000" to "3007".
                                if (spriteImages.length != 8) {
                                    requestRedraw();
                                    for (int i = 0; i < spriteImages.length; i++) {
                                        spriteImages[i] = null;
                                    }
                                    spriteImages = null;
                                    spriteImages = new Image[8];
                                    for (int i = 0; i < spriteImages.length; i++) {
                                        spriteImages[i] = loadImage("300" + i);
                                    }
                                }
                                // The tens of the sub-type pick a group of six shorts in
                                // tileTable[1], and the units minus 1 fill its last field. For
                                // example, sub-type 23 writes entries 12 to 17 with 2 last; units
                                // 0 give -1.
                                int slot = (events[index * 4 + 0] & 0x1f) / 10;
                                tileTable[1][slot * 6] = 4;
                                tileTable[1][slot * 6 + 1] = events[index * 4 + 2];
                                tileTable[1][slot * 6 + 2] = events[index * 4 + 3];
                                tileTable[1][slot * 6 + 3] = (short) (events[index * 4 + 0] >> 10);
                                if (events[index * 4 + 1] >> 14 == 1) {
                                    tileTable[1][slot * 6 + 4] = 0;
                                } else {
                                    tileTable[1][slot * 6 + 4] = 12;
                                }
                                tileTable[1][slot * 6 + 5] = (short) ((events[index * 4 + 0] & 0x1f) % 10 - 1);
                                eventIndex++;
                                events[index * 4] = 0;
                            }
                            break;
                        case 16:
                            if (cameraX >= events[index * 4 + 2]) {
                                events[index * 4] = 0;
                                break;
                            }
                            // The == test needs column 17 to be positive, because the counter
                            // reaches 1 before it is first compared.
                            if (++events[index * 4 + 3] == difficultySettings[difficulty][17]) {
                                events[index * 4 + 3] = 0;
                                addSprite(events[index * 4 + 0] & 0x1f, (short) (cameraX + 20 + nextRandomLimit(20) * 10),
                                        (short) cameraY, -1, nextRandomLimit(2) * 12, 8);
                            }
                            break;
                        case 17:
                            {
                                eventIndex++;
                                spawnEntity(events[index * 4 + 0] & 0x1f, events[index * 4 + 2], events[index * 4 + 3],
                                        events[index * 4 + 0] >> 10, (events[index * 4 + 0] & 0x1f) - 1, (byte) 1);
                                break;
                            }
                        case 18:
                            if (cameraY <= (events[index * 4 + 1] & 0x3fff)) {
                                // Retires once the camera is more than 200 pixels above the
                                // trigger.
                                if (cameraY < (events[index * 4 + 1] & 0x3fff) - 200) {
                                    events[index * 4] = 0;
                                    break;
                                }
                                // In each 100-frame cycle, spawns come only in the first 40
                                // frames, at multiples of column 21, starting at frame 0. Column
                                // 21 must not be zero.
                                if (events[index * 4 + 3] < 40 && events[index * 4 + 3] % difficultySettings[difficulty][21] == 0) {
                                    addSprite(events[index * 4 + 0] & 0x1f, events[index * 4 + 2],
                                            (short) ((events[index * 4 + 1] & 0x3fff) + 16), -1, events[index * 4 + 0] >> 10, 8);
                                }
                                events[index * 4 + 3]++;
                                if (events[index * 4 + 3] == 100) {
                                    events[index * 4 + 3] = 0;
                                }
                            }
                            break;
                        case 19:
                            // The timeline: nothing before 30 and one kind 1 at 30. Kind 2 every 4
                            // frames from 64 to 156, 24 spawns. One bullet at 128 from a random
                            // side. Kind 3 or 4 every 12 frames from 180 to 456, 24 spawns. The
                            // event retires at 464.
                            if (events[index * 4 + 3] >= 30) {
                                if (events[index * 4 + 3] == 30) {
                                    addSprite(1, (short) cameraX, (short) 88, -1, 12, 0);
                                } else if (events[index * 4 + 3] <= 156) {
                                    if (events[index * 4 + 3] > 60 && events[index * 4 + 3] % 4 == 0) {
                                        addSprite(2, (short) cameraX, (short) (88 + 24 * (nextRandomLimit(3) - 1)), -1, 12, 0);
                                    }
                                    if (events[index * 4 + 3] == 128) {
                                        if (nextRandomLimit(2) == 0) {
                                            spawnBullet(2, (short) cameraX, (short) 48, 0, 0);
                                        } else {
                                            spawnBullet(5, (short) (cameraX + 240), (short) 48, 12, 0);
                                        }
                                    }
                                } else if (events[index * 4 + 3] <= 464) {
                                    if (events[index * 4 + 3] > 176 && events[index * 4 + 3] % 12 == 0) {
                                        if (nextRandomLimit(2) == 0) {
                                            addSprite(3, (short) (cameraX + 240), (short) (72 + 24 * (nextRandomLimit(3) - 1)), -1,
                                                    12, 0);
                                        } else {
                                            addSprite(4, (short) (cameraX + 240), (short) (72 + 24 * (nextRandomLimit(3) - 1)), -1,
                                                    12, 0);
                                        }
                                    }
                                    if (events[index * 4 + 3] == 464) {
                                        events[index * 4] = 0;
                                    }
                                }
                            }
                            events[index * 4 + 3]++;
                            break;
                        case 20:
                            if (levelObjectIndex == 1) {
                                events[index * 4 + 3]++;
                                if (events[index * 4 + 3] == 20) {
                                    requestRedraw();
                                    mapImage = loadImage("m" + stage + "" + levelObjectIndex);
                                    scrollCol = 115;
                                    scrollRow = 3;
                                    drawBackground(1536, 0);
                                    enemyHealth[0] = 1840;
                                    enemyImage = loadImage("e41");
                                    loadEnemy("e41");
                                    break;
                                }
                                if (events[index * 4 + 3] > 20) {
                                    enemyHealth[1] = enemyHealth[2];
                                    enemyHealth[2] = (short) (sine(events[index * 4 + 3] % 24) * 10 / 1000 - 10);
                                    // Between 15 and 1792 the value rises by 2 per frame unless
                                    // gameOver holds it; otherwise it falls by 2 until -256. The
                                    // tests below are exact matches on these steps of 2.
                                    if (enemyHealth[0] < 1792 && enemyHealth[0] > 15) {
                                        if (!gameOver) {
                                            enemyHealth[0] += 2;
                                        }
                                        scroll(3);
                                    } else if (enemyHealth[0] > -256) {
                                        enemyHealth[0] -= 2;
                                    } else {
                                        levelObjectIndex++;
                                        mapImage = null;
                                        unloadLevelData();
                                        events[index * 4] = 0;
                                    }
                                    if (enemyHealth[0] != 1640 && enemyHealth[0] != 1576 && enemyHealth[0] != 744
                                            && enemyHealth[0] != 680 && enemyHealth[0] != 616 && enemyHealth[0] != 552) {
                                        if (enemyHealth[0] == 1536) {
                                            spawnBullet(4, (short) 240, (short) 80, 12, 0);
                                        } else if (enemyHealth[0] == 1424) {
                                            spawnBullet(6, (short) 240, (short) 80, 12, 0);
                                        } else if (enemyHealth[0] == 576) {
                                            spawnBullet(3, (short) 240, (short) 80, 12, 0);
                                        } else if (enemyHealth[0] != 1360 && enemyHealth[0] != 1296 && enemyHealth[0] != 1232) {
                                            if (enemyHealth[0] <= 1216 && enemyHealth[0] > 1184) {
                                                if (enemyHealth[0] % 4 == 0) {
                                                    addSprite(3, (short) cameraX, (short) (84 + enemyHealth[1]),
                                                            enemyHealth[0] == 1188 ? 4 : -1, 12, 0);
                                                }
                                            } else if (enemyHealth[0] == 836) {
                                                if (!gameOver) {
                                                    requestRedraw();
                                                    // Setting gameOver stops the += 2 above while the
                                                    // value is inside its window. The value stays at
                                                    // 836, and later frames take the branch that spawns
                                                    // every 24 frames.
                                                    gameOver = true;
                                                    secondEnemyImage = loadImage("e42");
                                                    loadSecondEnemy("e42");
                                                    addSprite(31, (short) 24, (short) (56 + enemyHealth[1]), 1, 6, 0);
                                                } else if (events[index * 4 + 3] % 24 == 0) {
                                                    addSprite(31, (short) (24 + nextRandomLimit(4) * 64), (short) (56 + enemyHealth[1]),
                                                            4, 6, 8);
                                                }
                                            } else if (enemyHealth[0] == 336) {
                                                addSprite(2, (short) (cameraX - 16), (short) (77 + enemyHealth[1]), -1, 12, 8);
                                            }
                                        } else {
                                            addSprite(4, (short) 80, (short) (56 + enemyHealth[1]), -1, 12, 8);
                                        }
                                    } else {
                                        addSprite(1, (short) (cameraX - 8), (short) (77 + enemyHealth[1]), -1, 12, 8);
                                    }
                                    if (events[index * 4 + 3] >= 240) {
                                        // 240 and 24 are both multiples of 24, so the wrap keeps
                                        // counter % 24 continuous and the counter above 20.
                                        events[index * 4 + 3] = 24;
                                    }
                                }
                            }
                            break;
                        case 21:
                            if (levelObjectIndex >= 3) {
                                if (sprites[35] == 0) {
                                    events[index * 4 + 3]++;
                                    if (events[index * 4 + 3] == 30) {
                                        if (nextRandomLimit(2) == 0) {
                                            spawnBullet(2, (short) cameraX, (short) 48, 0, 0);
                                        } else {
                                            spawnBullet(5, (short) (cameraX + 240), (short) 48, 12, 0);
                                        }
                                    } else if (events[index * 4 + 3] > 50) {
                                        // The == 128 test below needs vehicleState[1] to climb to
                                        // 128 in steps of 4 from a multiple of 4.
                                        if (vehicleState[1] < 128) {
                                            vehicleState[1] += 4;
                                            vehicleState[5] += 4;
                                            for (int i = 0; i < 15; i++) {
                                                enemySpawns[30 + i * 2] += 4;
                                            }
                                        }
                                        if (heroState >> 12 == 4 || levelObjectIndex == 4) {
                                            // heroImages[3] is cleared inside, so this asset swap
                                            // happens only once.
                                            if (heroImages[3] != null) {
                                                requestRedraw();
                                                heroImages[3] = null;
                                                heroImages[0] = loadImage("hero0");
                                                layerImages[0] = loadImage("404");
                                                enemyImage = loadImage("b43");
                                                loadEnemy("b43");
                                            }
                                            if (vehicleState[1] == 128) {
                                                if (levelObjectIndex == 3) {
                                                    levelObjectIndex = 4;
                                                }
                                                if (riseOffset < 480) {
                                                    riseOffset += 4;
                                                }
                                                // riseOffset rises in steps of 4 up to 480. Layer 1
                                                // is dropped at 72 and layer 2 at 224, so both
                                                // values must be hit exactly.
                                                if (riseOffset == 72) {
                                                    layerImages[1] = null;
                                                } else if (riseOffset == 224) {
                                                    layerImages[2] = null;
                                                }
                                                if (vehicleState[2] > 40) {
                                                    vehicleState[2] -= 4;
                                                    vehicleState[6] -= 4;
                                                    for (int i = 0; i < 15; i++) {
                                                        enemySpawns[30 + i * 2 + 1] -= 4;
                                                    }
                                                    heroY -= 4;
                                                }
                                            } else {
                                                heroX += 4;
                                            }
                                        }
                                    }
                                }
                                if (events[index * 4 + 3] > 50) {
                                    vehicleState[0] += 256;
                                    if (vehicleState[0] >> 8 > 12) {
                                        vehicleState[0] = 2560;
                                    }
                                    vehicleState[4] += 256;
                                    if (vehicleState[4] >> 8 > 16) {
                                        vehicleState[4] = 3328;
                                    }
                                    // Wrapping to 50 keeps the counter past the thresholds above
                                    // 50.
                                    if (events[index * 4 + 3] > 1000) {
                                        events[index * 4 + 3] = 50;
                                    }
                                }
                                if (levelObjectIndex == 5) {
                                    events[index * 4] = 0;
                                }
                            }
                            break;
                        case 22:
                            if (cameraX > events[index * 4 + 2]) {
                                events[index * 4] = 0;
                                break;
                            }
                            if (!gameOver) {
                                // The counter runs only while gameOver is false. Reaching column
                                // 31 spawns and restarts it.
                                if (events[index * 4 + 3] >= difficultySettings[difficulty][31]) {
                                    events[index * 4 + 3] = 0;
                                    int direction;
                                    int spawnX;
                                    if (nextRandomLimit(2) == 0) {
                                        direction = 12;
                                        spawnX = cameraX + 240;
                                    } else {
                                        direction = 0;
                                        spawnX = cameraX;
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
                                        int spriteIndex = addSprite(events[index * 4 + 0] & 0x1f, (short) spawnX, (short) 624, -1,
                                                direction, 0);
                                        if (spriteIndex != -1) {
                                            sprites[spriteIndex * 5 + 2] += 4;
                                        }
                                    } else {
                                        addSprite(events[index * 4 + 0] & 0x1f, (short) spawnX, (short) spawnY, -1, direction, 0);
                                    }
                                }
                                events[index * 4 + 3]++;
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
