import com.nokia.mid.ui.FullCanvas;

class GameCanvas
        extends FullCanvas
        implements Runnable {
    int screenWidth;
    int screenHeight;
    int viewX;
    boolean soundEnabled;
    int keyCode;
    int keyState;
    int level;
    byte mode;
    boolean paused;
    byte menuIndex;
    int frameCounter;
    int tickCounter;
    int timer;
    int highScore;
    int bonusScore;
    int stage;
    int lives;
    boolean levelComplete;
    byte hashA;
    byte hashB;
    short[][] tileTable;
    boolean[] enemyVisible;
    boolean[] enemyHit;
    boolean[] enemyDead;
    int playerVelocityX;
    int playerVelocityY;
    byte playerWeapon;
    byte playerState;
    boolean hasShield;
    byte[][] bossBoxes;
    byte[] bossPartStates;
    /**
     * Each sprite has five shorts at i*5. [0] holds kind in the high byte and health in the low
     * byte (0 means destroyed). [1] holds direction and timer. [2] holds animation set and frame.
     * [3] is x and [4] is y. Masking with 65280 clears only the low byte.
     */
    short[] itemPositions;
    /**
     * This is positive and counting up during the fight, and negative and counting down during the
     * defeat sequence.
     */
    int itemCount;
    byte[][] effectData;
    byte[][] textData;

    /**
     * Updates the boss and its defeat sequence.
     *
     * @param i sprite index
     * @return true once the defeat sequence has ended
     */
    public boolean isGapAhead(int i) {
        // The frame cycles 0–3 and keeps the animation set.
        itemPositions[i * 5 + 2]++;
        if ((itemPositions[i * 5 + 2] & 255) >= 4) {
            itemPositions[i * 5 + 2] &= 65280;
        }
        // Health 0 during the fight switches to the defeat sequence and awards 8000.
        if (itemCount > 0) {
            if ((itemPositions[i * 5 + 0] & 255) == 0) {
                itemCount = -1;
                itemPositions[2] = (short) ((itemPositions[2] >> 8 << 8) + 1);
                addScore(8000);
            } else {
                int i1 = itemCount - 1;
                itemCount++;
                // Ticks 48–59 of each 60-tick cycle are a shake. Parts 0–3 and 7–8 move 6 px, part
                // 5 moves 2 and part 6 moves 4, reversing every 2 ticks, so the net shift is zero;
                // part 4 never moves. Other ticks bob by 1–2 px, reversing every 8.
                if (i1 % 60 > 47) {
                    soundEnabled = true;
                    i1 -= 48;
                    boolean spawnOnBack2 = i1 % 4 < 2;
                    for (int i2 = 0; i2 < 9; i2++) {
                        if (i2 >= 4 && i2 <= 6) {
                            if (i2 == 5 || i2 == 6) {
                                itemPositions[i2 * 5 + 4] += spawnOnBack2
                                        ? (i2 - 4) * 2 : -((i2 - 4) * 2);
                            }
                        } else {
                            itemPositions[i2 * 5 + 4] += spawnOnBack2 ? 6 : -6;
                        }
                    }
                } else {
                    soundEnabled = false;
                    boolean spawnOnBack2 = i1 % 16 < 8;
                    for (int i2 = 0; i2 < 9; i2++) {
                        if (i2 >= 4 && i2 <= 6) {
                            if (i2 == 5 || i2 == 6) {
                                itemPositions[i2 * 5 + 4] += spawnOnBack2
                                        ? (i2 - 4) * (i1 % 2)
                                        : -((i2 - 4) * (i1 % 2));
                            }
                        } else {
                            itemPositions[i2 * 5 + 4] += spawnOnBack2 ? 1 + i1 % 2 : -(1 + i1 % 2);
                        }
                    }
                }
                // Every 50 ticks an attack is picked. nextRandomLimit(8) values 0–5 divide by 3,
                // and 6 and 7 map to 2 and 3. Attack 0 becomes 1–3 unless sprite 8's kind is 7.
                // The timer low byte becomes (attack + 1) * 50, so 50, 100, 150 or 200, with
                // direction byte 12.
                if (itemCount % 50 == 0) {
                    int i2;
                    int i3 = (i2 = nextRandomLimit(8)) / 3;
                    if (i2 == 6) {
                        i3 = 2;
                    } else if (i2 == 7) {
                        i3 = 3;
                    }
                    if (i3 == 0 && itemPositions[40] >> 8 != 7) {
                        i3 = i2 + 1;
                    }
                    itemPositions[i * 5 + 1] = (short) (3072 + (i3 + 1) * 50);
                    itemPositions[7] &= 65280;
                    // Each pick also fires one shot, aimed 12 px above the player.
                    addEffect(2, itemPositions[i * 5 + 3] - 28, itemPositions[i * 5 + 4] + 34,
                            directionSector(itemPositions[i * 5 + 3] - 28,
                                    itemPositions[i * 5 + 4] + 34, playerVelocityX, playerVelocityY - 12),
                            1, (byte) -128);
                }
                // Timer values 50–80, 100–130, 150–180 and 200 up run an attack. Any other value
                // is cleared, so the boss idles until the next pick.
                int i2 = itemPositions[i * 5 + 1] & 255;
                if (i2 >= 200) {
                    int i3 = i2 - 200;
                    // On the first charge tick, sprite 1's frame byte records the drift: 2 (down)
                    // if playerVelocityY is above 160, 1 (up) if below 120, else 0. For 10 ticks parts 0
                    // and 1 move 6 px left while x is above 7028. After tick 30 they return toward
                    // 7076 with the drift reversed.
                    if (i3 == 0) {
                        if (playerVelocityY > 160) {
                            itemPositions[7] += 2;
                        } else if (playerVelocityY < 120) {
                            itemPositions[7]++;
                        }
                    }
                    if (i3 < 10 && itemPositions[3] > 7028) {
                        itemPositions[3] -= 6;
                        itemPositions[8] -= 6;
                        switch (itemPositions[7] & 255) {
                            case 1:
                                itemPositions[4] -= 2;
                                itemPositions[9] -= 2;
                                break;
                            case 2:
                                itemPositions[4] += 2;
                                itemPositions[9] += 2;
                                break;
                            default:
                                break;
                        }
                    }
                    if (i3 > 30 && itemPositions[3] < 7076) {
                        itemPositions[3] += 6;
                        itemPositions[8] += 6;
                        switch (itemPositions[7] & 255) {
                            case 1:
                                itemPositions[4] += 2;
                                itemPositions[9] += 2;
                                break;
                            case 2:
                                itemPositions[4] -= 2;
                                itemPositions[9] -= 2;
                                break;
                            default:
                                break;
                        }
                    }
                    if (i3 % 4 == 0) {
                        itemPositions[2] ^= 1;
                    }
                } else if (i2 >= 150 && i2 <= 180) {
                    int i3 = i2 - 150;
                    itemPositions[2] = (short) ((itemPositions[2] >> 8 << 8) + 1);
                    if (i3 == 0 || i3 == 6) {
                        addSpriteSlot(4, itemPositions[3] - 48, itemPositions[4] + 8, 12, 0);
                    } else if (i3 >= 12 && i3 % 2 == 0) {
                        addEffect(202, itemPositions[3] - 64, itemPositions[4] + 8, 12, 14,
                                (byte) -112);
                        addEffect(202, itemPositions[3] - 48, itemPositions[4] + 8, 12, 14,
                                (byte) -112);
                    }
                } else if (i2 >= 100 && i2 <= 130) {
                    i2 -= 100;
                    if (i2 % 5 == 0) {
                        itemPositions[2] ^= 1;
                        addSprite(1, (short) (itemPositions[3] - 36),
                                (short) (itemPositions[4] + 8), -1, 12, 8);
                    }
                } else if (i2 >= 50 && i2 <= 80) {
                    i2 -= 50;
                    if (i2 % 5 == 0) {
                        itemPositions[2] ^= 1;
                    }
                    if (i2 % 6 == 0) {
                        addSprite(3, (short) (itemPositions[13] - 28),
                                (short) (itemPositions[14] - 76), -1, 15, 8);
                    } else if (i2 % 3 == 0) {
                        addSprite(3, (short) (itemPositions[13] - 28),
                                (short) (itemPositions[14] - 76), -1, 9, 8);
                    }
                } else {
                    itemPositions[i * 5 + 1] &= 65280;
                }
            }
        } else {
            // Outside the fight the attack timer is always cleared.
            itemPositions[i * 5 + 1] &= 65280;
            // The defeat sequence counts down from -1. For 10 calls the parts rise while sprite
            // 0's y is above 120 and slide right toward 7076. After that they shake with period 8
            // and spawn explosions around the sprite. The 80th call ends the boss and starts stage
            // 7.
            if (itemCount < 0) {
                int i1 = -(itemCount + 1);
                itemCount--;
                if (i1 < 10) {
                    if (itemPositions[4] > 120) {
                        for (int i2 = 0; i2 < 9; i2++) {
                            if (i2 >= 4 && i2 <= 6) {
                                if (i2 == 5 || i2 == 6) {
                                    itemPositions[i2 * 5 + 4] -= i2 - 4;
                                }
                            } else {
                                itemPositions[i2 * 5 + 4] -= 3;
                            }
                        }
                    }
                    if (itemPositions[3] < 7076) {
                        itemPositions[3] += 6;
                        itemPositions[8] += 6;
                        switch (itemPositions[7] & 255) {
                            case 1:
                                itemPositions[4] += 2;
                                itemPositions[9] += 2;
                                break;
                            case 2:
                                itemPositions[4] -= 2;
                                itemPositions[9] -= 2;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    i1 -= 10;
                    boolean spawnOnBack = i1 % 8 < 4;
                    for (int i2 = 0; i2 < 9; i2++) {
                        if (i2 >= 4 && i2 <= 6) {
                            if (i2 == 5 || i2 == 6) {
                                itemPositions[i2 * 5 + 4] += (spawnOnBack ? 1 : -1) * (i2 - 4);
                            }
                        } else {
                            itemPositions[i2 * 5 + 4] += (spawnOnBack ? 1 : -1) * 3;
                        }
                    }
                    addSpriteSlot(5,
                            itemPositions[i * 5 + 3] - 40 + nextRandomLimit(80),
                            itemPositions[i * 5 + 4] - 40 + nextRandomLimit(80),
                            6, 4);
                }
                if (itemCount < -80) {
                    levelComplete = false;
                    startStage(7);
                    return true;
                }
            }
        }
        return false;
    }

    public void updateRising(int i) {
        itemPositions[i * 5 + 2]++;
        if ((itemPositions[i * 5 + 2] & 255) == 4) {
            itemPositions[i * 5 + 2] &= 65280;
        }
        // Below timer 20 the sprite falls by the timer value, so the fall speeds up as the timer
        // grows. Landing clamps y to 192 and sets 3092, meaning direction 12 and timer 20.
        if ((itemPositions[i * 5 + 1] & 255) < 20) {
            itemPositions[i * 5 + 4] += itemPositions[i * 5 + 1] & 255;
            if (itemPositions[i * 5 + 4] >= 192) {
                itemPositions[i * 5 + 4] = 192;
                itemPositions[i * 5 + 1] = 3092;
            }
        } else if ((itemPositions[i * 5 + 1] & 255) < 26) {
            itemPositions[i * 5 + 4] -= 8;
        } else {
            itemPositions[i * 5 + 4] += 8;
            if (itemPositions[i * 5 + 4] >= 200) {
                itemPositions[i * 5 + 4] = 200;
                itemPositions[i * 5] = (short) (512 + (itemPositions[i * 5
                        + 0] & 255));
                itemPositions[i * 5 + 1] &= 65280;
                itemPositions[i * 5 + 2] = 256;
            }
        }
    }

    public void updateDeparting(int i) {
        // This also applies on the call that destroys the sprite.
        itemPositions[i * 5 + 3] -= 3;
        if ((itemPositions[i * 5 + 0] & 255) == 0) {
            itemPositions[i * 5] = 0;
            addSpriteSlot(6, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], 6, 0);
            addScore(50);
        } else if (itemPositions[i * 5 + 0] >> 8 == 2) {
            // Kind 2 cycles frames 0–2 and moves a further 3 px on frame 0, averaging 4 px per
            // call.
            itemPositions[i * 5 + 2]++;
            if ((itemPositions[i * 5 + 2] & 255) == 3) {
                itemPositions[i * 5 + 2] &= 65280;
            }
            if ((itemPositions[i * 5 + 2] & 255) == 0) {
                itemPositions[i * 5 + 3] -= 3;
            }
        }
    }

    public void updateRoaming(int i) {
        if ((itemPositions[i * 5 + 0] & 255) == 0) {
            itemPositions[i * 5] = 0;
            addSpriteSlot(6, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], 6, 0);
            addScore(50);
        } else {
            itemPositions[i * 5 + 2] ^= 1;
            itemPositions[i * 5 + 3] -= 3;
            // Direction 9 climbs 4 px per call. Others sink and switch to 9 (2304 is direction 9,
            // timer 0) once x is below 7016 with playerVelocityY below 168. Nothing here switches back.
            if (itemPositions[i * 5 + 1] >> 8 == 9) {
                itemPositions[i * 5 + 4] -= 4;
            } else {
                itemPositions[i * 5 + 4] += 4;
                if (itemPositions[i * 5 + 3] < 7016 && playerVelocityY < 168) {
                    itemPositions[i * 5 + 1] = 2304;
                }
            }
        }
    }

    public void alignToRoute(int i) {
        if (itemCount > 0) {
            // During the fight, sprite 0's health byte is reset to textData[hashB][4]. When it
            // differed, parts 0 and 1 are pushed to x 7080, 4 px right of rest at 7076. Sprite 3's
            // timer at 200 or more, the charge range in isGapAhead, leaves x untouched.
            if ((itemPositions[0] & 255) != textData[hashB][4]) {
                itemPositions[0] = (short) ((itemPositions[0] >> 8 << 8)
                        + (textData[hashB][4]));
                if ((itemPositions[16] & 255) < 200) {
                    itemPositions[3] = 7080;
                    itemPositions[8] = 7080;
                }
            } else if ((itemPositions[16] & 255) < 200) {
                itemPositions[3] = 7076;
                itemPositions[8] = 7076;
            }
        }
    }

    public void updateWalking(int i) {
        int i1 = 0;
        int i2 = 0;
        if ((itemPositions[i * 5 + 0] & 255) == 0) {
            itemPositions[i * 5] = 0;
            if (hashA == 2) {
                i2 = addSpriteSlot(56, itemPositions[i * 5 + 3],
                        itemPositions[i * 5 + 4], 6, 0);
                // The debris slot copies enemyHit[i] into enemyDead.
                if (i2 != -1) {
                    if (enemyHit[i]) {
                        enemyDead[i2] = true;
                    } else {
                        enemyDead[i2] = false;
                    }
                }
            } else {
                addSpriteSlot(68, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4],
                        6, 0);
            }
            addScore(60);
        } else {
            // Even timer values advance the frame and odd ones repeat it, so the walk cycle steps
            // every second call and wraps at 4.
            if ((itemPositions[i * 5 + 1] & 255) % 2 == 0) {
                i1 = ((itemPositions[i * 5 + 2] & 255) + 1) % 4;
            } else {
                i1 = (itemPositions[i * 5 + 2] & 255) % 4;
            }
            int i3 = directionSector(itemPositions[i * 5 + 3],
                    itemPositions[i * 5 + 4], playerVelocityX, playerVelocityY);
            // The old heading is kept while hasShield is set, while a kind-1 sprite is blocked, or while
            // playerState and enemyHit[i] disagree. Otherwise the sprite turns toward the
            // player.
            i2 = (hasShield) || (playerWeapon != 0 && itemPositions[i * 5 + 0] >> 8 == 1)
                    || (playerState == 1 && (!enemyHit[i]))
                    || (playerState == 0 && (enemyHit[i]))
                    ? itemPositions[i * 5 + 1] >> 8 : wrapAngle(i3);
            itemPositions[i * 5 + 1] = (short) ((i2 << 8) + (itemPositions[i * 5
                    + 1] & 255));
            // The row depends on heading: up 0, up-diagonals 4, horizontal 8, down-diagonals 12,
            // anything else 16. The animation set is kind - 1, and i1 adds frame 0–3.
            if (i2 == 0 || i2 == 12) {
                itemPositions[i * 5 + 2] = (short) (((itemPositions[i * 5 + 0] >> 8) - 1
                        << 8) + 8 + i1);
            } else if (i2 == 3 || i2 == 9) {
                itemPositions[i * 5 + 2] = (short) (((itemPositions[i * 5 + 0] >> 8) - 1
                        << 8) + 4 + i1);
            } else if (i2 == 21 || i2 == 15) {
                itemPositions[i * 5 + 2] = (short) (((itemPositions[i * 5 + 0] >> 8) - 1
                        << 8) + 12 + i1);
            } else if (i2 == 6) {
                itemPositions[i * 5 + 2] = (short) (((itemPositions[i * 5 + 0] >> 8) - 1
                        << 8) + i1);
            } else {
                itemPositions[i * 5 + 2] = (short) (((itemPositions[i * 5 + 0] >> 8) - 1
                        << 8) + 16 + i1);
            }
            // 6400 is 80 squared. A kind-2 sprite within 80 px stops, drops to frame 0 of its row,
            // and fires once its timer reaches effectData[menuIndex][9].
            if (itemPositions[i * 5 + 0] >> 8 == 2 && !hasShield &&
                    (playerVelocityX - itemPositions[i * 5 + 3])
                            * (playerVelocityX - itemPositions[i * 5 + 3])
                            + (playerVelocityY - itemPositions[i * 5 + 4])
                            * (playerVelocityY - itemPositions[i * 5 + 4]) <= 6400) {
                itemPositions[i * 5 + 2] &= 65532;
                if ((itemPositions[i * 5 + 1] & 255) >= effectData[menuIndex][9]) {
                    boolean type = false;
                    // Headings 6–18 face left, which mirrors the x offset of the shot origin.
                    if (i2 >= 6 && i2 <= 18) {
                        type = true;
                    }
                    i2 = addEffect(hashA == 2 ? 2 : 111,
                            itemPositions[i * 5 + 3]
                                    + (type ? 1 : -1)
                                    * bossPartStates[(bossBoxes[itemPositions[i * 5
                                    + 2] >> 8][itemPositions[i * 5 + 2] & 255] * 2) + 0],
                            itemPositions[i * 5 + 4]
                                    + bossPartStates[(bossBoxes[itemPositions[i * 5
                                    + 2] >> 8][itemPositions[i * 5 + 2] & 255] * 2) + 1],
                            i3, hashA == 2 ? 1 : 0, (byte) -128);
                    // The shot takes over this sprite's enemyHit flag as its enemyVisible flag;
                    // -1 means no slot was returned.
                    if (i2 != -1 && hashA == 2) {
                        if (enemyHit[i]) {
                            enemyVisible[i2] = true;
                        } else {
                            enemyVisible[i2] = false;
                        }
                    }
                    itemPositions[i * 5 + 1] &= 65280;
                }
            } else if (isPassable(i, itemPositions[i * 5 + 3] + cosine(i2)
                    * 3 / 1000, itemPositions[i * 5 + 4] - 3
                    * sine(i2) / 1000, i2)) {
                itemPositions[i * 5 + 3] += cosine(i2) * 3 / 1000;
                itemPositions[i * 5 + 4] -= sine(i2) * 3 / 1000;
            } else if (getTileAttribute(itemPositions[i * 5 + 3],
                    itemPositions[i * 5 + 4]) == 2) {
                // When blocked on a tile with attribute 2, the health byte is cleared, so the
                // sprite is destroyed on its next call.
                itemPositions[i * 5] &= 65280;
            }
            if ((itemPositions[i * 5 + 1] & 255) >= 100) {
                itemPositions[i * 5 + 1] &= 65280;
            }
        }
    }

    public void updateRoute(int i) {
        int i1 = 0;
        int i2;
        if ((itemPositions[i * 5 + 0] & 255) == 0) {
            itemPositions[i * 5] = 0;
            addSpriteSlot(17, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], 6, 1);
            tileTable[0][i * 3] = -1;
            // This runs after this sprite's word was zeroed above, so the last of sprites 0–4 to
            // fall starts the defeat sequence.
            if (itemPositions[0] == 0 && itemPositions[5] == 0
                    && itemPositions[10] == 0
                    && itemPositions[15] == 0
                    && itemPositions[20] == 0) {
                itemCount = -1;
                setSoftKeys(2, -1);
            }
            addScore(1000);
        } else if ((itemPositions[i * 5 + 2] & 255) == 0) {
            itemPositions[i * 5 + 1] &= 65280;
        } else {
            if (i == 1) {
                i1 = directionSector(itemPositions[i * 5 + 3], itemPositions[i * 5 + 4],
                        playerVelocityX, playerVelocityY);
                i2 = wrapAngle(i1);
            } else if (i == 0 || i == 3) {
                if ((itemPositions[i * 5 + 1] & 255) == 1) {
                    if (i == 0) {
                        // Timer 1 turns part 0 by 6 of 24 steps and part 3 by 18, before the fan
                        // logic below.
                        i2 = ((itemPositions[i * 5 + 1] >> 8) + 6) % 24;
                    } else {
                        i2 = ((itemPositions[i * 5 + 1] >> 8) + 18) % 24;
                    }
                } else {
                    i2 = itemPositions[i * 5 + 1] >> 8;
                }
                // effectData[menuIndex][10] is the firing period and must be non-zero, or these
                // modulo operations throw. Example with period 5: timer 10 gives k = 2, so part 0
                // fires at i2 - 1 and part 3 at i2 + 1. When the timer is a multiple of 15, the
                // heading first turns 3 steps, back for part 0 and forward for part 3.
                if ((itemPositions[i * 5 + 1] & 255) % effectData[menuIndex][10] == 0) {
                    if ((itemPositions[i * 5 + 1] & 255) % ((effectData[menuIndex][10])
                            * 3) == 0) {
                        i2 = i == 0 ? (i2 + 21) % 24 : (i2 + 3) % 24;
                    }
                    i1 = i == 0 ? (i2 - ((itemPositions[i * 5 + 1] & 255)
                            / effectData[menuIndex][10] % 3) + 24
                            + 1) % 24 : (i2 + ((itemPositions[i * 5 + 1] & 255)
                            / effectData[menuIndex][10] % 3) + 23) % 24;
                }
            } else {
                i2 = itemPositions[i * 5 + 1] >> 8;
                int i3 = itemPositions[i * 5 + 1] & 255;
                if (i3 % effectData[menuIndex][10] == 0) {
                    i3 /= effectData[menuIndex][10];
                    // With k = timer / period, k % 8 from 0 to 7 gives offsets -1, 0, +1, +2, +1,
                    // 0, -1, -2 (of 24 steps), so shots sweep to each side of the heading.
                    if (i3 % 8 == 1 || i3 % 8 == 5) {
                        i1 = i2;
                    } else if (i3 % 8 == 3) {
                        i1 = (i2 + 2) % 24;
                    } else if (i3 % 8 == 7) {
                        i1 = (i2 + 22) % 24;
                    } else if (i3 % 8 == 2 || i3 % 8 == 4) {
                        i1 = (i2 + 1) % 24;
                    } else {
                        i1 = (i2 + 23) % 24;
                    }
                }
            }
            // Headings use 24 steps; 6 is straight up because y is reduced by sine. The values
            // 513–517 all keep animation set 2 with a non-zero frame.
            if (i2 == 0 || i2 == 12) {
                itemPositions[i * 5 + 2] = (short) 515;
            } else if (i2 == 3 || i2 == 9) {
                itemPositions[i * 5 + 2] = (short) 514;
            } else if (i2 == 21 || i2 == 15) {
                itemPositions[i * 5 + 2] = (short) 516;
            } else if (i2 == 6) {
                itemPositions[i * 5 + 2] = (short) 513;
            } else {
                itemPositions[i * 5 + 2] = (short) 517;
            }
            itemPositions[i * 5 + 1] = (short) ((i2 << 8)
                    + (itemPositions[i * 5 + 1] & 255));
            if ((itemPositions[i * 5 + 1] & 255) % effectData[menuIndex][10] == 0) {
                boolean flag = false;
                if (i2 >= 6 && i2 <= 18) {
                    flag = true;
                }
                int i3 = addEffect(2, itemPositions[i * 5 + 3]
                                + (flag ? 1 : -1)
                                * bossPartStates[(bossBoxes[itemPositions[i * 5
                                + 2] >> 8][itemPositions[i * 5 + 2] & 255] * 2) + 0],
                        itemPositions[i * 5 + 4]
                                + bossPartStates[(bossBoxes[itemPositions[i * 5
                                + 2] >> 8][itemPositions[i * 5 + 2] & 255] * 2) + 1],
                        i1, 1, (byte) -128);
                if (i3 != -1) {
                    if (enemyHit[i]) {
                        enemyVisible[i3] = true;
                    } else {
                        enemyVisible[i3] = false;
                    }
                }
            }
        }
    }
}
