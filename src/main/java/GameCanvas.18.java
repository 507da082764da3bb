import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {

    int keyCode;
    int keyState;
    boolean soundEnabled;
    int level;
    int screenWidth;
    int screenHeight;
    long lastTime;
    byte mode;
    boolean paused;
    byte menuIndex;
    byte menuCount;
    int frameCounter;
    Image[] effectImages;
    int stage;
    int lives;
    boolean bossAwake;
    boolean levelComplete;
    byte hashB;
    short[][] tileTable;
    short[] bossPath;
    boolean bossDefeated;
    boolean[] enemyVisible;
    boolean[] enemyHit;
    boolean[] enemyDead;
    boolean[] enemyActive;
    int playerX;
    int playerVelocityX;
    int playerVelocityY;
    Image bossImage;
    byte[][] bossBoxes;
    byte[] bossPartStates;
    Image itemImage;
    // Five shorts per sprite; slots 3 and 4 hold its x and y position.
    short[] itemPositions;
    /**
     * The tick schedule for updateBossAttack. updateBurst zeroes it, and 483 and above is the
     * defeat sequence.
     */
    int itemCount;
    /**
     * Five shorts per entry, indexed by the slot addEffect returns.
     */
    short[] effectX;
    byte[][] effectData;
    byte[][] textData;

    /**
     * Slot 2's low byte is the step: 0 entry, 1 tracking, 2 patrol, 3 fall after defeat. Slot 1's
     * low byte is the count each step tests, and its high byte is the direction.
     */
    public void updateFlyer(int i) {
        switch (itemPositions[i * 5 + 2] & 0xFF) {
            case 0: // '\0'
                if ((itemPositions[i * 5 + 1] & 0xFF) < 52) {
                    itemPositions[i * 5 + 4] -= 4;
                } else if ((itemPositions[i * 5 + 1] & 0xFF) == 60) {
                    itemPositions[i * 5 + 2]++;
                    itemPositions[i * 5 + 1] &= 65280;
                    itemPositions[i * 5 + 4] -= 2;
                    levelComplete = false;
                } else {
                    itemPositions[i * 5 + 4] += 4;
                }
                break;

            case 1: // '\001'
                if ((itemPositions[i * 5 + 1] & 0xFF) < 60) {
                    if (itemPositions[i * 5 + 3] > playerVelocityX && itemPositions[i * 5 + 3] > stage + 80) {
                        itemPositions[i * 5 + 3] -= 4;
                    } else
                    if (itemPositions[i * 5 + 3] < playerVelocityX && itemPositions[i * 5 + 3] < stage + 160) {
                        itemPositions[i * 5 + 3] += 4;
                    }
                    if (itemPositions[i * 5 + 4] == lives + 67) {
                        itemPositions[i * 5 + 4] = (short)(lives + 69);
                    } else {
                        itemPositions[i * 5 + 4] = (short)(lives + 67);
                    }
                    // effectData[menuIndex][18] is the firing interval and must be nonzero.
                    if ((itemPositions[i * 5 + 1] & 0xFF) % effectData[menuIndex][18] == 0) {
                        addEffect(1, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], nextRandomLimit(3) * 6, 0, (byte)-127);
                    }
                } else
                if ((itemPositions[i * 5 + 1] & 0xFF) == 90) {
                    itemPositions[i * 5 + 2]++;
                    // In step 2, direction 11 moves right and 12 moves left. The edges at stage
                    // + 80 and + 160 swap them by 256.
                    if (itemPositions[i * 5 + 1] >> 8 == 12 || itemPositions[i * 5 + 3] == stage + 80) {
                        itemPositions[i * 5 + 1] = 2816;
                    } else {
                        itemPositions[i * 5 + 1] = 3072;
                    }
                    itemPositions[i * 5 + 4] = (short)(lives + 68);
                }
                break;

            case 2: // '\002'
                // The defeat check comes first. levelComplete and the 2000 points happen once,
                // because the step then moves to 3.
                if ((itemPositions[i * 5 + 0] & 0xFF) == 0) {
                    levelComplete = true;
                    itemPositions[i * 5 + 1] &= 65280;
                    itemPositions[i * 5 + 2]++;
                    addScore(2000);
                } else
                if ((itemPositions[i * 5 + 1] & 0xFF) < 80) {
                    if (itemPositions[i * 5 + 1] >> 8 == 12) {
                        itemPositions[i * 5 + 3] -= 4;
                        if (itemPositions[i * 5 + 3] <= stage + 80) {
                            itemPositions[i * 5 + 1] -= 256;
                        }
                    } else {
                        itemPositions[i * 5 + 3] += 4;
                        if (itemPositions[i * 5 + 3] >= stage + 160) {
                            itemPositions[i * 5 + 1] += 256;
                        }
                    }
                    if (itemPositions[i * 5 + 4] == lives + 67) {
                        itemPositions[i * 5 + 4] = (short)(lives + 69);
                    } else {
                        itemPositions[i * 5 + 4] = (short)(lives + 67);
                    }
                    // effectData[menuIndex][19] must be nonzero. The x offset is ((c % 20) - 5) * 2
                    // and the frame is (c % 20 / 5) * 6: count 21 gives -8 and 0, and count 36
                    // gives 22 and 18.
                    if ((itemPositions[i * 5 + 1] & 0xFF) % effectData[menuIndex][19] == 1) {
                        addSprite(1, (short)(itemPositions[i * 5 + 3] + (((itemPositions[i * 5 + 1] & 0xFF) % 20 - 5) * 2)), (short)(itemPositions[i * 5 + 4] - 24), -1, ((itemPositions[i * 5 + 1] & 0xFF) % 20 / 5) * 6, 0);
                    }
                } else
                if ((itemPositions[i * 5 + 1] & 0xFF) == 100) {
                    itemPositions[i * 5 + 2]--;
                    itemPositions[i * 5 + 1] &= 65280;
                    itemPositions[i * 5 + 4] = (short)(lives + 68);
                }
                break;

            case 3: // '\003'
                if ((itemPositions[i * 5 + 1] & 0xFF) < 4) {
                    itemPositions[i * 5 + 4] -= 5;
                } else {
                    itemPositions[i * 5 + 4] += 3;
                }
                if ((itemPositions[i * 5 + 1] & 0xFF) % 2 == 0) {
                    addSpriteSlot(5, itemPositions[i * 5 + 3] + (nextRandomLimit(13) - 7) * 8, itemPositions[i * 5 + 4], 6, 6);
                }
                // soundEnabled is set on every tick of the fall until the sprite is 240 below lives,
                // when the "e0" assets load.
                soundEnabled = true;
                if (itemPositions[i * 5 + 4] > lives + 224 + 16) {
                    requestRedraw();
                    levelComplete = false;
                    bossAwake = false;
                    soundEnabled = false;
                    itemImage = loadImage("e0");
                    loadBoss("e0");
                }
                break;
        }
    }

    /**
     * Slot 0's high byte picks the mode (2, 3 or 4), and a zero low byte in slot 0 runs the defeat
     * effect instead. In mode 2, slot 2's low byte is the step: 0 rise, 1 fall, 2 turn at a wall,
     * 3 pause after landing, 4 go to mode 3.
     */
    public void updateWalker2(int i) {
        if ((itemPositions[i * 5 + 0] & 0xFF) == 0) {
            if ((itemPositions[i * 5 + 1] & 0xFF) < 80) {
                itemPositions[i * 5 + 1] = (short)((itemPositions[i * 5 + 1] >> 8 << 8) + 80);
            } else {
                if ((itemPositions[i * 5 + 1] & 0xFF) % 2 == 0) {
                    addSpriteSlot(9, itemPositions[i * 5 + 3] + (nextRandomLimit(5) - 3) * 4, itemPositions[i * 5 + 4] + 28, 6, 8);
                }
                if ((itemPositions[i * 5 + 1] & 0xFF) > 110) {
                    // After 110 the sprite gets high byte 5, with the low byte taken from
                    // textData[hashB][2]. No case here handles 5, so this method leaves it alone
                    // afterwards.
                    itemPositions[i * 5] = (short)(1280 + textData[hashB][2]);
                    itemPositions[i * 5 + 1] &= 65280;
                    itemPositions[i * 5 + 2] = 1024;
                }
            }
        } else {
            switch (itemPositions[i * 5 + 0] >> 8) {
                case 2: // '\002'
                    switch (itemPositions[i * 5 + 2] & 0xFF) {
                        case 0: // '\0'
                            itemPositions[i * 5 + 3] += cosine(itemPositions[i * 5 + 1] >> 8) * 3 / 1000;
                            itemPositions[i * 5 + 4] -= 9;
                            // x is held between the walls 4312 and 4512. Leaving that range clamps
                            // x and goes to step 2.
                            if (itemPositions[i * 5 + 3] < 4512 && itemPositions[i * 5 + 3] > 4312) {
                                if (itemPositions[i * 5 + 4] <= 105) {
                                    // Only sprite 0 may branch at the ceiling, and only when
                                    // playerX >> 13 is 2 and nextRandomLimit(2) returns 0. Mode
                                    // and slot 2's high byte both go up by 2, into mode 4.
                                    if (i == 0 && playerX >> 13 == 2 && nextRandomLimit(2) == 0) {
                                        itemPositions[i * 5] += 512;
                                        itemPositions[i * 5 + 1] &= 65280;
                                        itemPositions[i * 5 + 2] += 512;
                                    } else {
                                        itemPositions[i * 5 + 2]++;
                                    }
                                    itemPositions[i * 5 + 4] = 105;
                                }
                            } else {
                                itemPositions[i * 5 + 1] &= 65280;
                                itemPositions[i * 5 + 2] += 2;
                                if (itemPositions[i * 5 + 3] >= 4512) {
                                    itemPositions[i * 5 + 3] = 4512;
                                } else {
                                    itemPositions[i * 5 + 3] = 4312;
                                }
                            }
                            break;

                        case 1: // '\001'
                            itemPositions[i * 5 + 3] += cosine(itemPositions[i * 5 + 1] >> 8) * 3 / 1000;
                            itemPositions[i * 5 + 4] += 9;
                            if (itemPositions[i * 5 + 3] < 4512 && itemPositions[i * 5 + 3] > 4312) {
                                if (itemPositions[i * 5 + 4] >= 168) {
                                    // Landing at 168 goes from step 1 to step 4 (+3). Hitting a
                                    // wall while falling goes to step 2 (+1).
                                    itemPositions[i * 5 + 2] += 3;
                                    itemPositions[i * 5 + 4] = 168;
                                }
                            } else {
                                itemPositions[i * 5 + 1] &= 65280;
                                itemPositions[i * 5 + 2]++;
                                if (itemPositions[i * 5 + 3] >= 4512) {
                                    itemPositions[i * 5 + 3] = 4512;
                                } else {
                                    itemPositions[i * 5 + 3] = 4312;
                                }
                            }
                            break;

                        case 2: // '\002'
                            if ((itemPositions[i * 5 + 1] & 0xFF) >= 5) {
                                // Adding 12 mod 24 faces the other way: 0 becomes 12, and 12
                                // becomes 0. The low byte is cleared.
                                itemPositions[i * 5 + 1] = (short)((((itemPositions[i * 5 + 1] >> 8) + 12) % 24) << 8);
                                itemPositions[i * 5 + 2] &= 65280;
                            }
                            break;

                        case 3: // '\003'
                            if ((itemPositions[i * 5 + 1] & 0xFF) >= 5) {
                                itemPositions[i * 5 + 1] &= 65280;
                                itemPositions[i * 5 + 2] -= 3;
                            }
                            break;

                        case 4: // '\004'
                            if ((itemPositions[i * 5 + 1] & 0xFF) >= 5) {
                                itemPositions[i * 5] += 256;
                                itemPositions[i * 5 + 1] &= 65280;
                                // 252 is 256 - 4. Slot 2's high byte goes up one and its low byte
                                // goes from 4 back to 0, matching the mode raise above.
                                itemPositions[i * 5 + 2] += 252;
                            }
                            break;
                    }
                    break;

                case 3: // '\003'
                    if ((itemPositions[i * 5 + 1] & 0xFF) == 5) {
                        // Only sprite 1 fires, and only within 120 of playerVelocityX. Otherwise the mode
                        // drops back to 2, and -253 lowers slot 2's high byte by one while adding
                        // 3 to its low byte.
                        if (i == 1 && absolute(itemPositions[i * 5 + 3] - playerVelocityX) <= 120) {
                            if (playerVelocityX > itemPositions[i * 5 + 3]) {
                                itemPositions[i * 5 + 1] = (short)(0 + (itemPositions[i * 5 + 1] & 0xFF));
                            } else {
                                itemPositions[i * 5 + 1] = (short)(3072 + (itemPositions[i * 5 + 1] & 0xFF));
                            }
                            itemPositions[i * 5 + 2] ^= 1;
                        } else {
                            if (playerVelocityX > itemPositions[i * 5 + 3]) {
                                itemPositions[i * 5 + 1] = 0;
                            } else {
                                itemPositions[i * 5 + 1] = 3072;
                            }
                            itemPositions[i * 5] -= 256;
                            itemPositions[i * 5 + 2] -= 253;
                        }
                    } else
                    if ((itemPositions[i * 5 + 1] & 0xFF) > 5 && (itemPositions[i * 5 + 1] & 0xFF) <= 50) {
                        if ((itemPositions[i * 5 + 1] & 0xFF) % 2 == 0) {
                            itemPositions[i * 5 + 2] ^= 1;
                            if ((itemPositions[i * 5 + 1] & 0xFF) % 4 == 2) {
                                // The muzzle offset is bossPartStates's (x, y) pair for row 2 frame
                                // 1, with x mirrored when facing 12. Shots go on ticks 6, 10 ...
                                // 50.
                                int muzzleX = itemPositions[i * 5 + 3] + ((itemPositions[i * 5 + 1] >> 8) == 12 ? 1 : -1) * bossPartStates[bossBoxes[2][1] * 2 + 0];
                                addEffect(203, muzzleX, itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[2][1] * 2 + 1], (itemPositions[i * 5 + 1] >> 8) == 12 ? 13 + nextRandomLimit(4) : 23 - nextRandomLimit(4), 59, (byte)-128);
                                addSpriteSlot(58, muzzleX, itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[2][1] * 2 + 1], 6, 0);
                            }
                        }
                    } else
                    if ((itemPositions[i * 5 + 1] & 0xFF) == 65) {
                        itemPositions[i * 5 + 1] &= 65280;
                    }
                    break;

                case 4: // '\004'
                    // Every fifth tick the sprite re-faces playerVelocityX and flips its frame. 35 and 65
                    // are multiples of 5, so they are only tested inside this branch.
                    if ((itemPositions[i * 5 + 1] & 0xFF) % 5 == 0) {
                        if (playerVelocityX > itemPositions[i * 5 + 3]) {
                            itemPositions[i * 5 + 1] = (short)(0 + (itemPositions[i * 5 + 1] & 0xFF));
                        } else {
                            itemPositions[i * 5 + 1] = (short)(3072 + (itemPositions[i * 5 + 1] & 0xFF));
                        }
                        itemPositions[i * 5 + 2] ^= 1;
                        if ((itemPositions[i * 5 + 1] & 0xFF) == 35) {
                            int muzzleX = itemPositions[i * 5 + 3] + ((itemPositions[i * 5 + 1] >> 8) == 12 ? 1 : -1) * bossPartStates[bossBoxes[3][1] * 2 + 0];
                            // A three-way spread at direction - 3, direction and direction + 3;
                            // facing 12 gives 9, 12, 15. Direction is only 0 or 12 here, so the
                            // unwrapped + 3 stays below 24.
                            addEffect(2, muzzleX, itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[3][1] * 2 + 1], (((itemPositions[i * 5 + 1] >> 8) + 24) - 3) % 24, 1, (byte)-128);
                            addEffect(2, muzzleX, itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[3][1] * 2 + 1], itemPositions[i * 5 + 1] >> 8, 1, (byte)-128);
                            addEffect(2, muzzleX, itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[3][1] * 2 + 1], (itemPositions[i * 5 + 1] >> 8) + 3, 1, (byte)-128);
                        } else
                        if ((itemPositions[i * 5 + 1] & 0xFF) == 65) {
                            itemPositions[i * 5] -= 512;
                            itemPositions[i * 5 + 1] &= 65280;
                            itemPositions[i * 5 + 2] -= 512;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns true only on the tick the defeated sprite's slot 0 is cleared.
     */
    public boolean updateDiver(int i) {
        if ((itemPositions[i * 5 + 0] & 0xFF) == 0) {
            if ((itemPositions[i * 5 + 1] & 0xFF) < 80) {
                // Moving slot 1's low byte up to 80 starts the debris run of 80-110. Points are
                // added only on this tick, because the byte is no longer below 80.
                itemPositions[i * 5 + 1] = (short)((itemPositions[i * 5 + 1] >> 8 << 8) + 80);
                addScore(2000);
            } else {
                if ((itemPositions[i * 5 + 1] & 0xFF) % 2 == 0) {
                    addSpriteSlot(9, itemPositions[i * 5 + 3] + (nextRandomLimit(5) - 3) * 4, itemPositions[i * 5 + 4], 6, 8);
                }
                if ((itemPositions[i * 5 + 1] & 0xFF) > 110) {
                    itemPositions[i * 5] = 0;
                    // itemPositions[5] is slot 0 of sprite 1. The next boss is loaded only once both
                    // sprite 0 and sprite 1 are cleared, on whichever finishes second.
                    if (itemPositions[0] == 0 && itemPositions[5] == 0) {
                        requestRedraw();
                        playMusic(-1, 9);
                        addSprite(6, (short)4416, (short)192, 0, 12, 2);
                        unloadLevelData();
                        loadEnemy("b3");
                        bossImage = loadImage("b3");
                        effectImages = new Image[2];
                        effectImages[0] = loadImage("ex340");
                        effectImages[1] = loadImage("ex341");
                        loadEnemyBullet(3);
                        levelComplete = false;
                    }
                    return true;
                }
            }
        } else {
            if ((itemPositions[i * 5 + 2] & 0xFF) == 4) {
                itemPositions[i * 5 + 4] -= 9;
                if (itemPositions[i * 5 + 4] < 105) {
                    itemPositions[i * 5 + 1] &= 65280;
                    itemPositions[i * 5 + 2] &= 65280;
                }
            } else {
                // Otherwise frames 0-3 cycle every second tick. Past 40 ticks, or at random after
                // landing at 208, the sprite switches to frame 4, rising.
                if ((itemPositions[i * 5 + 1] & 0xFF) % 2 == 0) {
                    itemPositions[i * 5 + 2]++;
                    if ((itemPositions[i * 5 + 2] & 0xFF) == 4) {
                        itemPositions[i * 5 + 2] &= 65280;
                    }
                }
                if ((itemPositions[i * 5 + 1] & 0xFF) > 40) {
                    itemPositions[i * 5 + 1] &= 65280;
                    itemPositions[i * 5 + 2] = (short)((itemPositions[i * 5 + 2] & 0xFF00) + 4);
                } else
                if (itemPositions[i * 5 + 4] < 208) {
                    itemPositions[i * 5 + 4] += 9;
                    if (itemPositions[i * 5 + 4] >= 208) {
                        itemPositions[i * 5 + 4] = 208;
                        if (nextRandomLimit(3) == 0) {
                            itemPositions[i * 5 + 1] &= 65280;
                            itemPositions[i * 5 + 2] = (short)((itemPositions[i * 5 + 2] & 0xFF00) + 4);
                        }
                    }
                }
            }
            itemPositions[i * 5 + 3] += cosine(itemPositions[i * 5 + 1] >> 8) * 6 / 1000;
            // Reaching 4320 or 4512 sets direction 0 or 12 while keeping the low byte.
            if (itemPositions[i * 5 + 3] <= 4320) {
                itemPositions[i * 5 + 1] = (short)(0 + (itemPositions[i * 5 + 1] & 0xFF));
            } else
            if (itemPositions[i * 5 + 3] >= 4512) {
                itemPositions[i * 5 + 1] = (short)(3072 + (itemPositions[i * 5 + 1] & 0xFF));
            }
        }
        return false;
    }

    public void runScriptEvent(int i) {
        if ((itemPositions[i * 5 + 1] & 0xFF) == 10) {
            soundEnabled = true;
        } else
        if ((itemPositions[i * 5 + 1] & 0xFF) == 15) {
            soundEnabled = false;
        } else
        if ((itemPositions[i * 5 + 1] & 0xFF) == 20) {
            tileTable[0][117] = 4;
            // Entry 121 receives the old 118 plus 16, and 118 receives the old 121. Entries 119
            // and 122 swap unchanged.
            short tmp = (short)(tileTable[0][118] + 16);
            tileTable[0][118] = tileTable[0][121];
            tileTable[0][121] = tmp;
            tmp = tileTable[0][119];
            tileTable[0][119] = tileTable[0][122];
            tileTable[0][122] = tmp;
            tileTable[0][120] = 9;
        } else
        if ((itemPositions[i * 5 + 1] & 0xFF) == 25) {
            tileTable[0][123] = 10;
            tileTable[0][124] -= 16;
            addSprite(7, (short)4416, (short)104, 1, 12, 3);
            soundEnabled = true;
        } else
        if ((itemPositions[i * 5 + 1] & 0xFF) == 26) {
            // 3097 is 12 << 8 plus 25: direction 12, with the low byte put back to 25.
            itemPositions[i * 5 + 1] = 3097;
        }
    }

    /**
     * Driven by slot 1's low byte. Ticks 9, 12 ... 51 move tileTable[0] entries 112 and 124 by -4,
     * and 118 and 121 by +4; ticks 56-70 move them back. Both runs are 15 steps of 4, so one
     * undoes the other.
     */
    public void updateBurst(int i) {
        if ((itemPositions[i * 5 + 1] & 0xFF) > 70) {
            if ((itemPositions[i * 5 + 1] & 0xFF) == 85) {
                itemPositions[i * 5 + 1] &= 65280;
            }
        } else
        if ((itemPositions[i * 5 + 1] & 0xFF) > 55) {
            tileTable[0][112] += 4;
            tileTable[0][124] += 4;
            tileTable[0][118] -= 4;
            tileTable[0][121] -= 4;
            if ((itemPositions[i * 5 + 1] & 0xFF) == 65) {
                // At tick 65, fires effectData[menuIndex][23] shots in consecutive sectors starting
                // 3 behind the heading. Heading 5 with 3 shots gives 2, 3, 4.
                int heading = directionSector(itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], playerVelocityX, playerVelocityY);
                for (int k = 0; k < effectData[menuIndex][23]; k++) {
                    addEffect(106, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], (heading + 21 + k) % 24, 0, (byte)-128);
                }
            }
        } else
        if ((itemPositions[i * 5 + 1] & 0xFF) > 7 && (itemPositions[i * 5 + 1] & 0xFF) % 3 == 0) {
            // Tick 54 ends the closing run. It raises the high byte of slot 0 and of slot 2 by one
            // and zeroes itemCount, so updateBossAttack starts its schedule at 0.
            if ((itemPositions[i * 5 + 1] & 0xFF) == 54) {
                itemPositions[i * 5] += 256;
                itemPositions[i * 5 + 1] &= 65280;
                itemPositions[i * 5 + 2] += 256;
                itemCount = 0;
            } else {
                tileTable[0][112] -= 4;
                tileTable[0][124] -= 4;
                tileTable[0][118] += 4;
                tileTable[0][121] += 4;
            }
        }
    }

    public boolean updateBossAttack(int i) {
        if ((itemPositions[i * 5 + 0] & 0xFF) == 0 && itemCount < 480) {
            // Jumping to 483 starts the defeat sequence and also fails the < 480 test from then
            // on, so the 8000 points are added once. This branch skips the increment.
            itemCount = 483;
            itemPositions[i * 5 + 2] = 512;
            addScore(8000);
        } else {
            // Attack phases; the remaining time ranges are spent walking.
            if (itemCount >= 32 && (itemCount < 64 || itemCount >= 96) && (itemCount < 419 || itemCount >= 451) && itemCount < 483) {
                if (itemCount < 64) {
                    if (itemCount == 48) {
                        byte angle = wrapAngle(directionSector(itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], playerVelocityX, playerVelocityY));
                        int frameShift = 2;
                        // 0 for the horizontal sectors 0 and 12, 4 for the vertical sectors 6 and
                        // 18, 2 otherwise.
                        if (angle == 0 || angle == 12) {
                            frameShift = 0;
                        } else
                        if (angle == 6 || angle == 18) {
                            frameShift = 4;
                        }
                        for (int k = 0; k < 5; k++) {
                            // Five projectiles go from each side, at x - 12 and x + 12. Each k
                            // adds k to the entry's slot 1, and only k == 4 carries
                            // effectData[menuIndex][22] in its flag byte. A -1 slot means nothing
                            // was spawned.
                            int slot = addEffect(107, itemPositions[i * 5 + 3] - 12, itemPositions[i * 5 + 4] + 2, angle, 1, k == 4 ? (byte)(128 | effectData[menuIndex][22]) : (byte)-128);
                            if (slot != -1) {
                                effectX[slot * 5 + 1] += k;
                                effectX[slot * 5 + 2] += frameShift;
                            }
                            slot = addEffect(107, itemPositions[i * 5 + 3] + 12, itemPositions[i * 5 + 4] + 2, angle, 1, k == 4 ? (byte)(128 | effectData[menuIndex][22]) : (byte)-128);
                            if (slot != -1) {
                                effectX[slot * 5 + 1] += k;
                                effectX[slot * 5 + 2] += frameShift;
                            }
                        }

                    } else
                    if (itemCount > 46 && (itemCount + 2) % 3 == 0) {
                        addSpriteSlot(20, itemPositions[i * 5 + 3] - 12, itemPositions[i * 5 + 4] + 2, 6, 0);
                        addSpriteSlot(20, itemPositions[i * 5 + 3] + 12, itemPositions[i * 5 + 4] + 2, 6, 0);
                    }
                } else
                if (itemCount < 128) {
                    // 513 holds row 2 frame 1 for the whole stretch.
                    if (itemCount % 2 == 0) {
                        addSpriteSlot(13, itemPositions[i * 5 + 3] + (nextRandomLimit(5) - 3) * 4, itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 1], 18, 4);
                    }
                    itemPositions[i * 5 + 2] = 513;
                } else
                if (itemCount == 128) {
                    itemPositions[i * 5 + 1] = 4608;
                    // Adding 255 raises the high byte by one and lowers the low byte by one: 513
                    // becomes 768, row 3 frame 0.
                    itemPositions[i * 5 + 2] += 255;
                } else
                if (itemCount == 451) {
                    // Drops slot 0's high byte by one, undoing the raise updateBurst makes on tick
                    // 54. 3127 is 12 << 8 plus 55: direction 12, with the low byte set to 55. The
                    // method returns before the increment at the end, so itemCount stays at
                    // 451.
                    itemPositions[i * 5] -= 256;
                    itemPositions[i * 5 + 1] = 3127;
                    itemPositions[i * 5 + 2] = 256;
                    return true;
                } else
                if (itemCount == 418) {
                    itemPositions[i * 5 + 1] = 4608;
                    itemPositions[i * 5 + 2] -= 256;
                } else {
                    if (itemCount % 3 == 0) {
                        if (itemCount % 6 == 0) {
                            // Direction steps down one sector every 6 ticks, with 0 wrapping to 23
                            // (5888 is 23 << 8). Ticks 132 to 414 give 48 steps, two full turns,
                            // so it ends on 18, the value set at 128 and again at 418.
                            if (itemPositions[i * 5 + 1] >> 8 == 0) {
                                itemPositions[i * 5 + 1] = 5888;
                            } else {
                                itemPositions[i * 5 + 1] -= 256;
                            }
                            if ((itemPositions[i * 5 + 1] >> 8) % 3 == 1) {
                                itemPositions[i * 5 + 2] += 2;
                                // The frame advances by 2 at directions 1, 4, 7 ... 22 and wraps
                                // within 0-7. The toggle below then flips its low bit every tick.
                                if ((itemPositions[i * 5 + 2] & 0xFF) >= 8) {
                                    itemPositions[i * 5 + 2] -= 8;
                                }
                            }
                        }
                        // Fires from the current frame's muzzle offset, mirrored in x by the sign
                        // of the direction's cosine.
                        addEffect(204, itemPositions[i * 5 + 3] + (cosine(itemPositions[i * 5 + 1] >> 8) < 0 ? 1 : -1) * bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 0], itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 1], itemPositions[i * 5 + 1] >> 8, 18, (byte)-128);
                    }
                    itemPositions[i * 5 + 2] ^= 1;
                }
            } else {
                itemPositions[i * 5 + 2]++;
                // The walking windows are 0-31, 64-95 and 419-450, plus 483 on. Subtracting 35
                // maps 419-450 onto 384-415, which has the same remainders mod 64 as the first
                // windows, so the turns land at the same points. For example, 420 becomes 385,
                // remainder 1, facing direction 0.
                int phaseTime = itemCount;
                if (itemCount >= 419) {
                    phaseTime = itemCount - 35;
                }
                if (phaseTime % 64 == 1 || phaseTime % 64 == 16) {
                    itemPositions[i * 5 + 1] = 0;
                } else
                if (phaseTime % 64 == 8 || phaseTime % 64 == 24) {
                    itemPositions[i * 5 + 1] = 3072;
                }
                if ((itemPositions[i * 5 + 2] & 0xFF) == 8) {
                    itemPositions[i * 5 + 2] &= 65280;
                }
                // Past 550 the sprite is reset to high byte 9 in slot 0, direction 12 and row 1,
                // and the counter restarts at 0.
                if (itemCount > 483) {
                    addSpriteSlot(5, 4360 + nextRandomLimit(15) * 8, 160 - nextRandomLimit(5) * 4, 6, 6);
                    if (itemCount > 550) {
                        itemPositions[i * 5] = 2304;
                        itemPositions[i * 5 + 1] = 3072;
                        itemPositions[i * 5 + 2] = 256;
                        itemCount = 0;
                    }
                }
            }
            itemCount++;
        }
        return false;
    }

}
