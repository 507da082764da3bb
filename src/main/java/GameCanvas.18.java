import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {

    int frameCounter;
    int keysReleased;
    boolean paused;
    int startLevel;
    int screenWidth;
    int screenHeight;
    long lastTime;
    byte animFrame;
    boolean active;
    byte stage2;
    byte stage;
    int keysEdge;
    Image[] stageImages;
    int cameraX;
    int cameraY;
    boolean gameOver;
    boolean bossActive;
    byte phase;
    short[][] tileTable;
    short[] waveTable;
    boolean toggle;
    boolean[] cellBlocked;
    boolean[] cellBlocked2;
    boolean[] cellHit;
    boolean[] enemyAlive;
    int heroState;
    int heroX;
    int heroY;
    Image enemyImage;
    byte[][] pathTable;
    byte[] offsetTable;
    Image bannerImage;
    // Five shorts per sprite; slots 3 and 4 hold its x and y position.
    short[] spriteState;
    /**
     * The tick schedule for updateBossAttack. updateBurst zeroes it, and 483 and above is the
     * defeat sequence.
     */
    int bossDefeatCount;
    /**
     * Five shorts per entry, indexed by the slot spawnEntity returns.
     */
    short[] projectiles;
    byte[][] levelParams;
    byte[][] levelTable;

    /**
     * Slot 2's low byte is the step: 0 entry, 1 tracking, 2 patrol, 3 fall after defeat. Slot 1's
     * low byte is the count each step tests, and its high byte is the direction.
     */
    public void updateFlyer(int i) {
        switch (spriteState[i * 5 + 2] & 0xFF) {
            case 0: // '\0'
                if ((spriteState[i * 5 + 1] & 0xFF) < 52) {
                    spriteState[i * 5 + 4] -= 4;
                } else if ((spriteState[i * 5 + 1] & 0xFF) == 60) {
                    spriteState[i * 5 + 2]++;
                    spriteState[i * 5 + 1] &= 65280;
                    spriteState[i * 5 + 4] -= 2;
                    bossActive = false;
                } else {
                    spriteState[i * 5 + 4] += 4;
                }
                break;

            case 1: // '\001'
                if ((spriteState[i * 5 + 1] & 0xFF) < 60) {
                    if (spriteState[i * 5 + 3] > heroX && spriteState[i * 5 + 3] > cameraX + 80) {
                        spriteState[i * 5 + 3] -= 4;
                    } else
                    if (spriteState[i * 5 + 3] < heroX && spriteState[i * 5 + 3] < cameraX + 160) {
                        spriteState[i * 5 + 3] += 4;
                    }
                    if (spriteState[i * 5 + 4] == cameraY + 67) {
                        spriteState[i * 5 + 4] = (short)(cameraY + 69);
                    } else {
                        spriteState[i * 5 + 4] = (short)(cameraY + 67);
                    }
                    // levelParams[stage2][18] is the firing interval and must be nonzero.
                    if ((spriteState[i * 5 + 1] & 0xFF) % levelParams[stage2][18] == 0) {
                        spawnEntity(1, spriteState[i * 5 + 3], spriteState[i * 5 + 4], nextRandomLimit(3) * 6, 0, (byte)-127);
                    }
                } else
                if ((spriteState[i * 5 + 1] & 0xFF) == 90) {
                    spriteState[i * 5 + 2]++;
                    // In step 2, direction 11 moves right and 12 moves left. The edges at cameraX
                    // + 80 and + 160 swap them by 256.
                    if (spriteState[i * 5 + 1] >> 8 == 12 || spriteState[i * 5 + 3] == cameraX + 80) {
                        spriteState[i * 5 + 1] = 2816;
                    } else {
                        spriteState[i * 5 + 1] = 3072;
                    }
                    spriteState[i * 5 + 4] = (short)(cameraY + 68);
                }
                break;

            case 2: // '\002'
                // The defeat check comes first. bossActive and the 2000 points happen once,
                // because the step then moves to 3.
                if ((spriteState[i * 5 + 0] & 0xFF) == 0) {
                    bossActive = true;
                    spriteState[i * 5 + 1] &= 65280;
                    spriteState[i * 5 + 2]++;
                    addScore(2000);
                } else
                if ((spriteState[i * 5 + 1] & 0xFF) < 80) {
                    if (spriteState[i * 5 + 1] >> 8 == 12) {
                        spriteState[i * 5 + 3] -= 4;
                        if (spriteState[i * 5 + 3] <= cameraX + 80) {
                            spriteState[i * 5 + 1] -= 256;
                        }
                    } else {
                        spriteState[i * 5 + 3] += 4;
                        if (spriteState[i * 5 + 3] >= cameraX + 160) {
                            spriteState[i * 5 + 1] += 256;
                        }
                    }
                    if (spriteState[i * 5 + 4] == cameraY + 67) {
                        spriteState[i * 5 + 4] = (short)(cameraY + 69);
                    } else {
                        spriteState[i * 5 + 4] = (short)(cameraY + 67);
                    }
                    // levelParams[stage2][19] must be nonzero. The x offset is ((c % 20) - 5) * 2
                    // and the frame is (c % 20 / 5) * 6: count 21 gives -8 and 0, and count 36
                    // gives 22 and 18.
                    if ((spriteState[i * 5 + 1] & 0xFF) % levelParams[stage2][19] == 1) {
                        addSprite(1, (short)(spriteState[i * 5 + 3] + (((spriteState[i * 5 + 1] & 0xFF) % 20 - 5) * 2)), (short)(spriteState[i * 5 + 4] - 24), -1, ((spriteState[i * 5 + 1] & 0xFF) % 20 / 5) * 6, 0);
                    }
                } else
                if ((spriteState[i * 5 + 1] & 0xFF) == 100) {
                    spriteState[i * 5 + 2]--;
                    spriteState[i * 5 + 1] &= 65280;
                    spriteState[i * 5 + 4] = (short)(cameraY + 68);
                }
                break;

            case 3: // '\003'
                if ((spriteState[i * 5 + 1] & 0xFF) < 4) {
                    spriteState[i * 5 + 4] -= 5;
                } else {
                    spriteState[i * 5 + 4] += 3;
                }
                if ((spriteState[i * 5 + 1] & 0xFF) % 2 == 0) {
                    addSpriteSlot(5, spriteState[i * 5 + 3] + (nextRandomLimit(13) - 7) * 8, spriteState[i * 5 + 4], 6, 6);
                }
                // paused is set on every tick of the fall until the sprite is 240 below cameraY,
                // when the "e0" assets load.
                paused = true;
                if (spriteState[i * 5 + 4] > cameraY + 224 + 16) {
                    requestRedraw();
                    bossActive = false;
                    gameOver = false;
                    paused = false;
                    bannerImage = loadImage("e0");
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
        if ((spriteState[i * 5 + 0] & 0xFF) == 0) {
            if ((spriteState[i * 5 + 1] & 0xFF) < 80) {
                spriteState[i * 5 + 1] = (short)((spriteState[i * 5 + 1] >> 8 << 8) + 80);
            } else {
                if ((spriteState[i * 5 + 1] & 0xFF) % 2 == 0) {
                    addSpriteSlot(9, spriteState[i * 5 + 3] + (nextRandomLimit(5) - 3) * 4, spriteState[i * 5 + 4] + 28, 6, 8);
                }
                if ((spriteState[i * 5 + 1] & 0xFF) > 110) {
                    // After 110 the sprite gets high byte 5, with the low byte taken from
                    // levelTable[phase][2]. No case here handles 5, so this method leaves it alone
                    // afterwards.
                    spriteState[i * 5] = (short)(1280 + levelTable[phase][2]);
                    spriteState[i * 5 + 1] &= 65280;
                    spriteState[i * 5 + 2] = 1024;
                }
            }
        } else {
            switch (spriteState[i * 5 + 0] >> 8) {
                case 2: // '\002'
                    switch (spriteState[i * 5 + 2] & 0xFF) {
                        case 0: // '\0'
                            spriteState[i * 5 + 3] += cosine(spriteState[i * 5 + 1] >> 8) * 3 / 1000;
                            spriteState[i * 5 + 4] -= 9;
                            // x is held between the walls 4312 and 4512. Leaving that range clamps
                            // x and goes to step 2.
                            if (spriteState[i * 5 + 3] < 4512 && spriteState[i * 5 + 3] > 4312) {
                                if (spriteState[i * 5 + 4] <= 105) {
                                    // Only sprite 0 may branch at the ceiling, and only when
                                    // heroState >> 13 is 2 and nextRandomLimit(2) returns 0. Mode
                                    // and slot 2's high byte both go up by 2, into mode 4.
                                    if (i == 0 && heroState >> 13 == 2 && nextRandomLimit(2) == 0) {
                                        spriteState[i * 5] += 512;
                                        spriteState[i * 5 + 1] &= 65280;
                                        spriteState[i * 5 + 2] += 512;
                                    } else {
                                        spriteState[i * 5 + 2]++;
                                    }
                                    spriteState[i * 5 + 4] = 105;
                                }
                            } else {
                                spriteState[i * 5 + 1] &= 65280;
                                spriteState[i * 5 + 2] += 2;
                                if (spriteState[i * 5 + 3] >= 4512) {
                                    spriteState[i * 5 + 3] = 4512;
                                } else {
                                    spriteState[i * 5 + 3] = 4312;
                                }
                            }
                            break;

                        case 1: // '\001'
                            spriteState[i * 5 + 3] += cosine(spriteState[i * 5 + 1] >> 8) * 3 / 1000;
                            spriteState[i * 5 + 4] += 9;
                            if (spriteState[i * 5 + 3] < 4512 && spriteState[i * 5 + 3] > 4312) {
                                if (spriteState[i * 5 + 4] >= 168) {
                                    // Landing at 168 goes from step 1 to step 4 (+3). Hitting a
                                    // wall while falling goes to step 2 (+1).
                                    spriteState[i * 5 + 2] += 3;
                                    spriteState[i * 5 + 4] = 168;
                                }
                            } else {
                                spriteState[i * 5 + 1] &= 65280;
                                spriteState[i * 5 + 2]++;
                                if (spriteState[i * 5 + 3] >= 4512) {
                                    spriteState[i * 5 + 3] = 4512;
                                } else {
                                    spriteState[i * 5 + 3] = 4312;
                                }
                            }
                            break;

                        case 2: // '\002'
                            if ((spriteState[i * 5 + 1] & 0xFF) >= 5) {
                                // Adding 12 mod 24 faces the other way: 0 becomes 12, and 12
                                // becomes 0. The low byte is cleared.
                                spriteState[i * 5 + 1] = (short)((((spriteState[i * 5 + 1] >> 8) + 12) % 24) << 8);
                                spriteState[i * 5 + 2] &= 65280;
                            }
                            break;

                        case 3: // '\003'
                            if ((spriteState[i * 5 + 1] & 0xFF) >= 5) {
                                spriteState[i * 5 + 1] &= 65280;
                                spriteState[i * 5 + 2] -= 3;
                            }
                            break;

                        case 4: // '\004'
                            if ((spriteState[i * 5 + 1] & 0xFF) >= 5) {
                                spriteState[i * 5] += 256;
                                spriteState[i * 5 + 1] &= 65280;
                                // 252 is 256 - 4. Slot 2's high byte goes up one and its low byte
                                // goes from 4 back to 0, matching the mode raise above.
                                spriteState[i * 5 + 2] += 252;
                            }
                            break;
                    }
                    break;

                case 3: // '\003'
                    if ((spriteState[i * 5 + 1] & 0xFF) == 5) {
                        // Only sprite 1 fires, and only within 120 of heroX. Otherwise the mode
                        // drops back to 2, and -253 lowers slot 2's high byte by one while adding
                        // 3 to its low byte.
                        if (i == 1 && absolute(spriteState[i * 5 + 3] - heroX) <= 120) {
                            if (heroX > spriteState[i * 5 + 3]) {
                                spriteState[i * 5 + 1] = (short)(0 + (spriteState[i * 5 + 1] & 0xFF));
                            } else {
                                spriteState[i * 5 + 1] = (short)(3072 + (spriteState[i * 5 + 1] & 0xFF));
                            }
                            spriteState[i * 5 + 2] ^= 1;
                        } else {
                            if (heroX > spriteState[i * 5 + 3]) {
                                spriteState[i * 5 + 1] = 0;
                            } else {
                                spriteState[i * 5 + 1] = 3072;
                            }
                            spriteState[i * 5] -= 256;
                            spriteState[i * 5 + 2] -= 253;
                        }
                    } else
                    if ((spriteState[i * 5 + 1] & 0xFF) > 5 && (spriteState[i * 5 + 1] & 0xFF) <= 50) {
                        if ((spriteState[i * 5 + 1] & 0xFF) % 2 == 0) {
                            spriteState[i * 5 + 2] ^= 1;
                            if ((spriteState[i * 5 + 1] & 0xFF) % 4 == 2) {
                                // The muzzle offset is offsetTable's (x, y) pair for row 2 frame
                                // 1, with x mirrored when facing 12. Shots go on ticks 6, 10 ...
                                // 50.
                                int muzzleX = spriteState[i * 5 + 3] + ((spriteState[i * 5 + 1] >> 8) == 12 ? 1 : -1) * offsetTable[pathTable[2][1] * 2 + 0];
                                spawnEntity(203, muzzleX, spriteState[i * 5 + 4] + offsetTable[pathTable[2][1] * 2 + 1], (spriteState[i * 5 + 1] >> 8) == 12 ? 13 + nextRandomLimit(4) : 23 - nextRandomLimit(4), 59, (byte)-128);
                                addSpriteSlot(58, muzzleX, spriteState[i * 5 + 4] + offsetTable[pathTable[2][1] * 2 + 1], 6, 0);
                            }
                        }
                    } else
                    if ((spriteState[i * 5 + 1] & 0xFF) == 65) {
                        spriteState[i * 5 + 1] &= 65280;
                    }
                    break;

                case 4: // '\004'
                    // Every fifth tick the sprite re-faces heroX and flips its frame. 35 and 65
                    // are multiples of 5, so they are only tested inside this branch.
                    if ((spriteState[i * 5 + 1] & 0xFF) % 5 == 0) {
                        if (heroX > spriteState[i * 5 + 3]) {
                            spriteState[i * 5 + 1] = (short)(0 + (spriteState[i * 5 + 1] & 0xFF));
                        } else {
                            spriteState[i * 5 + 1] = (short)(3072 + (spriteState[i * 5 + 1] & 0xFF));
                        }
                        spriteState[i * 5 + 2] ^= 1;
                        if ((spriteState[i * 5 + 1] & 0xFF) == 35) {
                            int muzzleX = spriteState[i * 5 + 3] + ((spriteState[i * 5 + 1] >> 8) == 12 ? 1 : -1) * offsetTable[pathTable[3][1] * 2 + 0];
                            // A three-way spread at direction - 3, direction and direction + 3;
                            // facing 12 gives 9, 12, 15. Direction is only 0 or 12 here, so the
                            // unwrapped + 3 stays below 24.
                            spawnEntity(2, muzzleX, spriteState[i * 5 + 4] + offsetTable[pathTable[3][1] * 2 + 1], (((spriteState[i * 5 + 1] >> 8) + 24) - 3) % 24, 1, (byte)-128);
                            spawnEntity(2, muzzleX, spriteState[i * 5 + 4] + offsetTable[pathTable[3][1] * 2 + 1], spriteState[i * 5 + 1] >> 8, 1, (byte)-128);
                            spawnEntity(2, muzzleX, spriteState[i * 5 + 4] + offsetTable[pathTable[3][1] * 2 + 1], (spriteState[i * 5 + 1] >> 8) + 3, 1, (byte)-128);
                        } else
                        if ((spriteState[i * 5 + 1] & 0xFF) == 65) {
                            spriteState[i * 5] -= 512;
                            spriteState[i * 5 + 1] &= 65280;
                            spriteState[i * 5 + 2] -= 512;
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
        if ((spriteState[i * 5 + 0] & 0xFF) == 0) {
            if ((spriteState[i * 5 + 1] & 0xFF) < 80) {
                // Moving slot 1's low byte up to 80 starts the debris run of 80-110. Points are
                // added only on this tick, because the byte is no longer below 80.
                spriteState[i * 5 + 1] = (short)((spriteState[i * 5 + 1] >> 8 << 8) + 80);
                addScore(2000);
            } else {
                if ((spriteState[i * 5 + 1] & 0xFF) % 2 == 0) {
                    addSpriteSlot(9, spriteState[i * 5 + 3] + (nextRandomLimit(5) - 3) * 4, spriteState[i * 5 + 4], 6, 8);
                }
                if ((spriteState[i * 5 + 1] & 0xFF) > 110) {
                    spriteState[i * 5] = 0;
                    // spriteState[5] is slot 0 of sprite 1. The next boss is loaded only once both
                    // sprite 0 and sprite 1 are cleared, on whichever finishes second.
                    if (spriteState[0] == 0 && spriteState[5] == 0) {
                        requestRedraw();
                        playMidi(-1, 9);
                        addSprite(6, (short)4416, (short)192, 0, 12, 2);
                        unloadLevelData();
                        loadEnemy("b3");
                        enemyImage = loadImage("b3");
                        stageImages = new Image[2];
                        stageImages[0] = loadImage("ex340");
                        stageImages[1] = loadImage("ex341");
                        loadEnemyBullet(3);
                        bossActive = false;
                    }
                    return true;
                }
            }
        } else {
            if ((spriteState[i * 5 + 2] & 0xFF) == 4) {
                spriteState[i * 5 + 4] -= 9;
                if (spriteState[i * 5 + 4] < 105) {
                    spriteState[i * 5 + 1] &= 65280;
                    spriteState[i * 5 + 2] &= 65280;
                }
            } else {
                // Otherwise frames 0-3 cycle every second tick. Past 40 ticks, or at random after
                // landing at 208, the sprite switches to frame 4, rising.
                if ((spriteState[i * 5 + 1] & 0xFF) % 2 == 0) {
                    spriteState[i * 5 + 2]++;
                    if ((spriteState[i * 5 + 2] & 0xFF) == 4) {
                        spriteState[i * 5 + 2] &= 65280;
                    }
                }
                if ((spriteState[i * 5 + 1] & 0xFF) > 40) {
                    spriteState[i * 5 + 1] &= 65280;
                    spriteState[i * 5 + 2] = (short)((spriteState[i * 5 + 2] & 0xFF00) + 4);
                } else
                if (spriteState[i * 5 + 4] < 208) {
                    spriteState[i * 5 + 4] += 9;
                    if (spriteState[i * 5 + 4] >= 208) {
                        spriteState[i * 5 + 4] = 208;
                        if (nextRandomLimit(3) == 0) {
                            spriteState[i * 5 + 1] &= 65280;
                            spriteState[i * 5 + 2] = (short)((spriteState[i * 5 + 2] & 0xFF00) + 4);
                        }
                    }
                }
            }
            spriteState[i * 5 + 3] += cosine(spriteState[i * 5 + 1] >> 8) * 6 / 1000;
            // Reaching 4320 or 4512 sets direction 0 or 12 while keeping the low byte.
            if (spriteState[i * 5 + 3] <= 4320) {
                spriteState[i * 5 + 1] = (short)(0 + (spriteState[i * 5 + 1] & 0xFF));
            } else
            if (spriteState[i * 5 + 3] >= 4512) {
                spriteState[i * 5 + 1] = (short)(3072 + (spriteState[i * 5 + 1] & 0xFF));
            }
        }
        return false;
    }

    public void runScriptEvent(int i) {
        if ((spriteState[i * 5 + 1] & 0xFF) == 10) {
            paused = true;
        } else
        if ((spriteState[i * 5 + 1] & 0xFF) == 15) {
            paused = false;
        } else
        if ((spriteState[i * 5 + 1] & 0xFF) == 20) {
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
        if ((spriteState[i * 5 + 1] & 0xFF) == 25) {
            tileTable[0][123] = 10;
            tileTable[0][124] -= 16;
            addSprite(7, (short)4416, (short)104, 1, 12, 3);
            paused = true;
        } else
        if ((spriteState[i * 5 + 1] & 0xFF) == 26) {
            // 3097 is 12 << 8 plus 25: direction 12, with the low byte put back to 25.
            spriteState[i * 5 + 1] = 3097;
        }
    }

    /**
     * Driven by slot 1's low byte. Ticks 9, 12 ... 51 move tileTable[0] entries 112 and 124 by -4,
     * and 118 and 121 by +4; ticks 56-70 move them back. Both runs are 15 steps of 4, so one
     * undoes the other.
     */
    public void updateBurst(int i) {
        if ((spriteState[i * 5 + 1] & 0xFF) > 70) {
            if ((spriteState[i * 5 + 1] & 0xFF) == 85) {
                spriteState[i * 5 + 1] &= 65280;
            }
        } else
        if ((spriteState[i * 5 + 1] & 0xFF) > 55) {
            tileTable[0][112] += 4;
            tileTable[0][124] += 4;
            tileTable[0][118] -= 4;
            tileTable[0][121] -= 4;
            if ((spriteState[i * 5 + 1] & 0xFF) == 65) {
                // At tick 65, fires levelParams[stage2][23] shots in consecutive sectors starting
                // 3 behind the heading. Heading 5 with 3 shots gives 2, 3, 4.
                int heading = directionSector(spriteState[i * 5 + 3], spriteState[i * 5 + 4], heroX, heroY);
                for (int k = 0; k < levelParams[stage2][23]; k++) {
                    spawnEntity(106, spriteState[i * 5 + 3], spriteState[i * 5 + 4], (heading + 21 + k) % 24, 0, (byte)-128);
                }
            }
        } else
        if ((spriteState[i * 5 + 1] & 0xFF) > 7 && (spriteState[i * 5 + 1] & 0xFF) % 3 == 0) {
            // Tick 54 ends the closing run. It raises the high byte of slot 0 and of slot 2 by one
            // and zeroes bossDefeatCount, so updateBossAttack starts its schedule at 0.
            if ((spriteState[i * 5 + 1] & 0xFF) == 54) {
                spriteState[i * 5] += 256;
                spriteState[i * 5 + 1] &= 65280;
                spriteState[i * 5 + 2] += 256;
                bossDefeatCount = 0;
            } else {
                tileTable[0][112] -= 4;
                tileTable[0][124] -= 4;
                tileTable[0][118] += 4;
                tileTable[0][121] += 4;
            }
        }
    }

    public boolean updateBossAttack(int i) {
        if ((spriteState[i * 5 + 0] & 0xFF) == 0 && bossDefeatCount < 480) {
            // Jumping to 483 starts the defeat sequence and also fails the < 480 test from then
            // on, so the 8000 points are added once. This branch skips the increment.
            bossDefeatCount = 483;
            spriteState[i * 5 + 2] = 512;
            addScore(8000);
        } else {
            // Attack phases; the remaining time ranges are spent walking.
            if (bossDefeatCount >= 32 && (bossDefeatCount < 64 || bossDefeatCount >= 96) && (bossDefeatCount < 419 || bossDefeatCount >= 451) && bossDefeatCount < 483) {
                if (bossDefeatCount < 64) {
                    if (bossDefeatCount == 48) {
                        byte angle = wrapAngle(directionSector(spriteState[i * 5 + 3], spriteState[i * 5 + 4], heroX, heroY));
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
                            // levelParams[stage2][22] in its flag byte. A -1 slot means nothing
                            // was spawned.
                            int slot = spawnEntity(107, spriteState[i * 5 + 3] - 12, spriteState[i * 5 + 4] + 2, angle, 1, k == 4 ? (byte)(128 | levelParams[stage2][22]) : (byte)-128);
                            if (slot != -1) {
                                projectiles[slot * 5 + 1] += k;
                                projectiles[slot * 5 + 2] += frameShift;
                            }
                            slot = spawnEntity(107, spriteState[i * 5 + 3] + 12, spriteState[i * 5 + 4] + 2, angle, 1, k == 4 ? (byte)(128 | levelParams[stage2][22]) : (byte)-128);
                            if (slot != -1) {
                                projectiles[slot * 5 + 1] += k;
                                projectiles[slot * 5 + 2] += frameShift;
                            }
                        }

                    } else
                    if (bossDefeatCount > 46 && (bossDefeatCount + 2) % 3 == 0) {
                        addSpriteSlot(20, spriteState[i * 5 + 3] - 12, spriteState[i * 5 + 4] + 2, 6, 0);
                        addSpriteSlot(20, spriteState[i * 5 + 3] + 12, spriteState[i * 5 + 4] + 2, 6, 0);
                    }
                } else
                if (bossDefeatCount < 128) {
                    // 513 holds row 2 frame 1 for the whole stretch.
                    if (bossDefeatCount % 2 == 0) {
                        addSpriteSlot(13, spriteState[i * 5 + 3] + (nextRandomLimit(5) - 3) * 4, spriteState[i * 5 + 4] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 1], 18, 4);
                    }
                    spriteState[i * 5 + 2] = 513;
                } else
                if (bossDefeatCount == 128) {
                    spriteState[i * 5 + 1] = 4608;
                    // Adding 255 raises the high byte by one and lowers the low byte by one: 513
                    // becomes 768, row 3 frame 0.
                    spriteState[i * 5 + 2] += 255;
                } else
                if (bossDefeatCount == 451) {
                    // Drops slot 0's high byte by one, undoing the raise updateBurst makes on tick
                    // 54. 3127 is 12 << 8 plus 55: direction 12, with the low byte set to 55. The
                    // method returns before the increment at the end, so bossDefeatCount stays at
                    // 451.
                    spriteState[i * 5] -= 256;
                    spriteState[i * 5 + 1] = 3127;
                    spriteState[i * 5 + 2] = 256;
                    return true;
                } else
                if (bossDefeatCount == 418) {
                    spriteState[i * 5 + 1] = 4608;
                    spriteState[i * 5 + 2] -= 256;
                } else {
                    if (bossDefeatCount % 3 == 0) {
                        if (bossDefeatCount % 6 == 0) {
                            // Direction steps down one sector every 6 ticks, with 0 wrapping to 23
                            // (5888 is 23 << 8). Ticks 132 to 414 give 48 steps, two full turns,
                            // so it ends on 18, the value set at 128 and again at 418.
                            if (spriteState[i * 5 + 1] >> 8 == 0) {
                                spriteState[i * 5 + 1] = 5888;
                            } else {
                                spriteState[i * 5 + 1] -= 256;
                            }
                            if ((spriteState[i * 5 + 1] >> 8) % 3 == 1) {
                                spriteState[i * 5 + 2] += 2;
                                // The frame advances by 2 at directions 1, 4, 7 ... 22 and wraps
                                // within 0-7. The toggle below then flips its low bit every tick.
                                if ((spriteState[i * 5 + 2] & 0xFF) >= 8) {
                                    spriteState[i * 5 + 2] -= 8;
                                }
                            }
                        }
                        // Fires from the current frame's muzzle offset, mirrored in x by the sign
                        // of the direction's cosine.
                        spawnEntity(204, spriteState[i * 5 + 3] + (cosine(spriteState[i * 5 + 1] >> 8) < 0 ? 1 : -1) * offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 0], spriteState[i * 5 + 4] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 1], spriteState[i * 5 + 1] >> 8, 18, (byte)-128);
                    }
                    spriteState[i * 5 + 2] ^= 1;
                }
            } else {
                spriteState[i * 5 + 2]++;
                // The walking windows are 0-31, 64-95 and 419-450, plus 483 on. Subtracting 35
                // maps 419-450 onto 384-415, which has the same remainders mod 64 as the first
                // windows, so the turns land at the same points. For example, 420 becomes 385,
                // remainder 1, facing direction 0.
                int phaseTime = bossDefeatCount;
                if (bossDefeatCount >= 419) {
                    phaseTime = bossDefeatCount - 35;
                }
                if (phaseTime % 64 == 1 || phaseTime % 64 == 16) {
                    spriteState[i * 5 + 1] = 0;
                } else
                if (phaseTime % 64 == 8 || phaseTime % 64 == 24) {
                    spriteState[i * 5 + 1] = 3072;
                }
                if ((spriteState[i * 5 + 2] & 0xFF) == 8) {
                    spriteState[i * 5 + 2] &= 65280;
                }
                // Past 550 the sprite is reset to high byte 9 in slot 0, direction 12 and row 1,
                // and the counter restarts at 0.
                if (bossDefeatCount > 483) {
                    addSpriteSlot(5, 4360 + nextRandomLimit(15) * 8, 160 - nextRandomLimit(5) * 4, 6, 6);
                    if (bossDefeatCount > 550) {
                        spriteState[i * 5] = 2304;
                        spriteState[i * 5 + 1] = 3072;
                        spriteState[i * 5 + 2] = 256;
                        bossDefeatCount = 0;
                    }
                }
            }
            bossDefeatCount++;
        }
        return false;
    }

}
