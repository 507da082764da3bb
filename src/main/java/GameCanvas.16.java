import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

// Main game canvas. Entities are kept in groups of five shorts:
// state/health, direction/timer, sprite set/frame, x, y.
class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    int viewX;
    int viewY;
    boolean soundEnabled;
    int keyCode;
    int level;
    int score;
    long lastTime;
    byte mode;
    boolean paused;
    byte menuIndex;
    Graphics bufferGraphics;
    int lives;
    int currentLevel;
    int eventIndex;
    int bossEntityIndex;
    boolean bossAwake;
    boolean bossActive;
    boolean levelComplete;
    byte hashA;
    byte hashB;
    byte[][] mapData;
    byte[][] mapFlags;
    boolean[] enemyVisible;
    boolean[] enemyHit;
    boolean[] enemyDead;
    int playerX;
    int playerVelocityX;
    int playerVelocityY;
    byte playerWeapon;
    byte playerState;
    byte respawnDelay;
    byte[][] bossBoxes;
    byte[] bossPartStates;
    byte[][] itemBoxes;
    byte[] itemStates;
    /**
     * Entity i occupies itemPositions[i*5] to itemPositions[i*5+4], and each short packs two
     * bytes with the high byte named first in the class comment. Indices 40, 41 and 42 are fields
     * 0 to 2 of entity 8, whose timer byte gates many of the updates below.
     */
    short[] itemPositions;
    int itemCount;
    byte[][] effectData;

    public boolean updateSegment(int idx) {
        if ((itemPositions[idx * 5 + 0] & 255) != 0
                && (itemPositions[40] != 0 || hashA != 2 && (hashA != 5 || itemPositions[idx * 5 + 2] >= 256))) {
            if (idx != 8 && itemPositions[idx * 5 + 2] >> 8 != 1) {
                if (hashA == 5 && (itemPositions[41] & 255) == 55) {
                    // The timer byte starts at idx * 4, which staggers the segments: segment 6
                    // starts at 24, segment 7 at 28.
                    itemPositions[idx * 5 + 1] = (short) ((wrapAngle(nextRandomLimit(24)) << 8) + idx * 4);
                    int dir = itemPositions[idx * 5 + 1] >> 8;
                    if (dir != 0 && dir != 12) {
                        if (dir != 3 && dir != 9) {
                            if (dir != 21 && dir != 15) {
                                if (dir == 6) {
                                    itemPositions[idx * 5 + 2] = 256;
                                } else {
                                    itemPositions[idx * 5 + 2] = 264;
                                }
                            } else {
                                itemPositions[idx * 5 + 2] = 262;
                            }
                        } else {
                            itemPositions[idx * 5 + 2] = 258;
                        }
                    } else {
                        itemPositions[idx * 5 + 2] = 260;
                    }
                    return true;
                }
                // body segments move along and copy the segment behind them
                if ((itemPositions[41] & 255) + idx * 4 >= 52
                        && (itemPositions[idx * 5 + 3] != itemPositions[(idx + 1) * 5 + 3]
                        || itemPositions[idx * 5 + 4] != itemPositions[(idx + 1) * 5 + 4])) {
                    isPassable(idx, itemPositions[idx * 5 + 3] + cosine(itemPositions[41] >> 8) * 6 / 1000,
                            itemPositions[idx * 5 + 4] - 6 * sine(itemPositions[41] >> 8) / 1000, itemPositions[41] >> 8);
                    itemPositions[idx * 5 + 3] += cosine(itemPositions[41] >> 8) * 6 / 1000;
                    itemPositions[idx * 5 + 4] -= sine(itemPositions[41] >> 8) * 6 / 1000;
                }
                // The direction and sprite are copied from segment idx + 1 after moving, so the
                // body lags its leader by one call.
                itemPositions[idx * 5 + 1] = itemPositions[(idx + 1) * 5 + 1];
                itemPositions[idx * 5 + 2] = itemPositions[(idx + 1) * 5 + 2];
                return true;
            }
            int dir = itemPositions[idx * 5 + 1] >> 8;
            if ((itemPositions[idx * 5 + 1] & 255) < 15) {
                int target = directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], playerVelocityX, playerVelocityY);
                if (target != dir) {
                    if (compareDirection(dir, target) == 1) {
                        // Directions are 24 sectors. Adding 23 instead of subtracting 1 keeps the
                        // result from going negative: 0 becomes 23.
                        dir = (dir + 1) % 24;
                    } else {
                        dir = (dir + 23) % 24;
                    }
                    // Writing dir << 8 plus the old low byte changes the direction and keeps the
                    // timer.
                    itemPositions[idx * 5 + 1] = (short) ((dir << 8) + (itemPositions[idx * 5 + 1] & 255));
                }
                byte facing = wrapAngle(dir);
                if (facing != 0 && facing != 12) {
                    if (facing != 3 && facing != 9) {
                        if (facing != 21 && facing != 15) {
                            if (facing == 6) {
                                // The mask 65280 keeps the sprite set in the high byte and
                                // replaces only the frame.
                                itemPositions[idx * 5 + 2] = (short) ((itemPositions[idx * 5 + 2] & 65280) + 0);
                            } else {
                                itemPositions[idx * 5 + 2] = (short) ((itemPositions[idx * 5 + 2] & 65280) + 8);
                            }
                        } else {
                            itemPositions[idx * 5 + 2] = (short) ((itemPositions[idx * 5 + 2] & 65280) + 6);
                        }
                    } else {
                        itemPositions[idx * 5 + 2] = (short) ((itemPositions[idx * 5 + 2] & 65280) + 2);
                    }
                } else {
                    itemPositions[idx * 5 + 2] = (short) ((itemPositions[idx * 5 + 2] & 65280) + 4);
                }
                // effectData[menuIndex][11] sets the firing interval in timer ticks and must be
                // nonzero, or the % throws ArithmeticException.
                if (hashA == 2 && (itemPositions[idx * 5 + 1] & 255) % effectData[menuIndex][11] == 0) {
                    int bullet = addEffect(2,
                            itemPositions[idx * 5 + 3]
                            + (facing > 6 && facing < 18 ? 1 : -1)
                            * itemStates[itemBoxes[itemPositions[idx * 5 + 2] >> 8][itemPositions[idx * 5 + 2] & 255] * 2 + 0],
                            itemPositions[idx * 5 + 4]
                            + itemStates[itemBoxes[itemPositions[idx * 5 + 2] >> 8][itemPositions[idx * 5 + 2] & 255] * 2 + 1],
                            dir, 1, (byte) -128);
                    // A -1 result is skipped so enemyVisible is never indexed with it.
                    if (bullet != -1) {
                        if (enemyHit[idx]) {
                            enemyVisible[bullet] = true;
                        } else {
                            enemyVisible[bullet] = false;
                        }
                    }
                }
            } else if ((itemPositions[idx * 5 + 1] & 255) >= 50) {
                if ((itemPositions[idx * 5 + 1] & 255) >= 65) {
                    // Clearing the low byte restarts the timer at 0 and keeps the direction.
                    itemPositions[idx * 5 + 1] &= 65280;
                    if (hashA == 5) {
                        int target = directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], playerVelocityX, playerVelocityY);
                        addEffect(111, itemPositions[idx * 5 + 3] + (target > 6 && target < 18 ? 1 : -1)
                                * itemStates[itemBoxes[itemPositions[idx * 5 + 2] >> 8][itemPositions[idx * 5 + 2] & 255] * 2 + 0],
                                itemPositions[idx * 5 + 4]
                                + itemStates[itemBoxes[itemPositions[idx * 5 + 2] >> 8][itemPositions[idx * 5 + 2] & 255] * 2 + 1],
                                target, 0, (byte) -128);
                    }
                }
            } else if ((itemPositions[idx * 5 + 1] & 255) > 20) {
                if (isPassable(idx, itemPositions[idx * 5 + 3] + cosine(dir) * 6 / 1000,
                        itemPositions[idx * 5 + 4] - 6 * sine(dir) / 1000, dir)) {
                    itemPositions[idx * 5 + 3] += cosine(dir) * 6 / 1000;
                    itemPositions[idx * 5 + 4] -= sine(dir) * 6 / 1000;
                    if (hashA == 2 && !enemyHit[idx]
                            && (itemPositions[idx * 5 + 3] <= 400 || itemPositions[idx * 5 + 3] >= 496)
                            && itemPositions[idx * 5 + 4] >= 432 && itemPositions[idx * 5 + 4] <= 528) {
                        itemPositions[idx * 5] = 0;
                    }
                } else if (getTileAttribute(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4]) == 2) {
                    // Only the health byte is cleared; the state byte stays.
                    itemPositions[idx * 5] &= 65280;
                }
                // Toggling bit 0 alternates between two neighbouring frames on each moving tick.
                itemPositions[idx * 5 + 2] ^= 1;
            }
            // Fires once entities 5, 6 and 7 have a zero first field and entity 8 is in sprite set
            // 0. For boss type 5, adding 256 moves entity 8 into sprite set 1, so this happens
            // once; for other types it repeats every call.
            if (itemPositions[35] == 0 && itemPositions[30] == 0 && itemPositions[25] == 0 && itemPositions[42] >> 8 == 0) {
                for (int i2 = 7; i2 > 4; i2--) {
                    addSprite(31, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], -1, itemPositions[idx * 5 + 1] >> 8, i2);
                }
                if (hashA == 5) {
                    itemPositions[42] += 256;
                }
            }
        } else {
            // Score is given only when health reached zero, not when the branch was entered
            // through the boss-type checks.
            if ((itemPositions[idx * 5 + 0] & 255) == 0) {
                addScore(500);
            }
            for (int seg = 5; seg < 9; seg++) {
                if (hashA == 2) {
                    int effect = addSpriteSlot(56, itemPositions[seg * 5 + 3], itemPositions[seg * 5 + 4], 6, 0);
                    if (effect != -1) {
                        if (enemyHit[seg]) {
                            enemyDead[effect] = true;
                        } else {
                            enemyDead[effect] = false;
                        }
                    }
                } else {
                    // 7936 is state 31 with health 0. Segments in sprite set 1 or above are kept
                    // unless they are in exactly that state.
                    if (itemPositions[seg * 5 + 2] >= 256 && itemPositions[seg * 5] != 7936) {
                        continue;
                    }
                    addSpriteSlot(68, itemPositions[seg * 5 + 3], itemPositions[seg * 5 + 4], 6, 0);
                }
                itemPositions[seg * 5] = 0;
            }
        }
        return false;
    }

    public boolean updateBossCore(int idx) {
        if ((itemPositions[(idx * 5)] & 255) == 0) {
            if (itemCount == 0) {
                itemPositions[(idx * 5) + 2] = (short) ((itemPositions[(idx * 5) + 2] & 65280) + 7);
                for (int d2 = 0; d2 < idx; d2++) {
                    // Health bytes of entities 0 to idx-1 are zeroed and their states kept.
                    itemPositions[d2 * 5] &= 65280;
                }
                // -1 marks the death sequence as started. Each later call lowers it by one, so
                // stop(7) runs on the 80th call after this one, when the count reaches -81.
                itemCount = -1;
                addScore(8000);
            } else {
                itemCount--;
                if (itemCount < -80) {
                    startStage(7);
                    return true;
                }
                if (itemCount % 3 == 0) {
                    addSpriteSlot(5, itemPositions[(idx * 5) + 3] - 40 + nextRandomLimit(80), itemPositions[(idx * 5) + 4] - 40 + nextRandomLimit(80), 6, 0);
                }
            }
        } else {
            itemPositions[(idx * 5) + 2]++;
            // Frames cycle 0 to 6. The increment cannot carry into the sprite set because the
            // frame never passes 7.
            if ((itemPositions[(idx * 5) + 2] & 255) > 6) {
                itemPositions[(idx * 5) + 2] &= 65280;
            }
            if ((itemPositions[(idx * 5) + 1] & 255) < 30) {
                if (playerWeapon == 0) {
                    int dir = directionSector(itemPositions[(idx * 5) + 3], itemPositions[(idx * 5) + 4], playerVelocityX, playerVelocityY);
                    // Moves the core and every lower-index entity by the same step, so they keep
                    // their offsets from it.
                    for (int d4 = 0; d4 < idx + 1; d4++) {
                        itemPositions[(d4 * 5) + 3] += cosine(dir) * 4 / 1000;
                        itemPositions[(d4 * 5) + 4] -= sine(dir) * 4 / 1000;
                    }
                }
            } else if ((itemPositions[(idx * 5) + 1] & 255) == 100) {
                itemPositions[(idx * 5) + 1] &= 65280;
            }
        }
        return false;
    }

    public void animateWalk(int idx) {
        if ((itemPositions[(idx * 5)] & 255) == 0) {
            if ((itemPositions[(idx * 5) + 2] & 255) != 5) {
                itemPositions[(idx * 5) + 2] = (short) ((itemPositions[(idx * 5) + 2] & 65280) + 5);
                addSpriteSlot(17, itemPositions[(idx * 5) + 3], itemPositions[(idx * 5) + 4] + 56, 6, 1);
                if ((itemPositions[40] & 255) != 0) {
                    addScore(1500);
                }
            }
            itemPositions[(idx * 5) + 1] &= 65280;
        } else if ((itemPositions[41] & 255) < 30 || (itemPositions[41] & 255) > 77) {
            itemPositions[(idx * 5) + 1] &= 65280;
        } else if ((itemPositions[41] & 255) % 2 == 0) {
            itemPositions[(idx * 5) + 1] = (short) (itemPositions[(idx * 5) + 1] + 256);
            // 6144 is direction 24 in the high byte, one past the last of the 24 sectors.
            if (itemPositions[(idx * 5) + 1] > 6144) {
                itemPositions[(idx * 5) + 1] = (short) (itemPositions[(idx * 5) + 1] % 255);
            }
            byte dir = wrapAngle(itemPositions[(idx * 5) + 1] >> 8);
            switch (dir) {
                case 0:
                case 12:
                    itemPositions[(idx * 5) + 2] = (short) ((itemPositions[(idx * 5) + 2] & 65280) + 2);
                    break;
                case 3:
                case 9:
                    itemPositions[(idx * 5) + 2] = (short) ((itemPositions[(idx * 5) + 2] & 65280) + 1);
                    break;
                case 6:
                    itemPositions[(idx * 5) + 2] = (short) (itemPositions[(idx * 5) + 2] & 65280);
                    break;
                case 15:
                case 21:
                    itemPositions[(idx * 5) + 2] = (short) ((itemPositions[(idx * 5) + 2] & 65280) + 3);
                    break;
                case 18:
                    itemPositions[(idx * 5) + 2] = (short) ((itemPositions[(idx * 5) + 2] & 65280) + 4);
                    break;
            }
            // effectData[menuIndex][15] must be nonzero. A bullet comes on every direction step that
            // is not a multiple of it.
            if ((itemPositions[(idx * 5) + 1] >> 8) % effectData[menuIndex][15] != 0) {
                addEffect(2, itemPositions[(idx * 5) + 3] + ((dir > 6 && dir < 18) ? 1 : -1) * bossPartStates[bossBoxes[(itemPositions[(idx * 5) + 2] >> 8)][itemPositions[(idx * 5) + 2] & 255] * 2 + 0],
                    itemPositions[(idx * 5) + 4] + bossPartStates[bossBoxes[(itemPositions[(idx * 5) + 2] >> 8)][itemPositions[(idx * 5) + 2] & 255] * 2 + 1],
                    itemPositions[(idx * 5) + 1] >> 8,
                    1,
                    (byte) -128);
            }
        }
    }

    public void updateStance(int idx) {
        if ((itemPositions[(idx * 5)] & 255) == 0) {
            if ((itemPositions[(idx * 5) + 2] & 255) != 6) {
                itemPositions[(idx * 5) + 2] = (short) ((itemPositions[(idx * 5) + 2] & 65280) + 6);
                addSpriteSlot(17, itemPositions[(idx * 5) + 3], itemPositions[(idx * 5) + 4], 6, 1);
                if ((itemPositions[40] & 255) != 0) {
                    addScore(1000);
                }
            }
            itemPositions[(idx * 5) + 1] &= 65280;
            return;
        }

        // Ticks 44 and 48 toggle the frame, and tick 46 fires, only while entity 7 has no health.
        if ((itemPositions[41] & 255) == 89 || (itemPositions[41] & 255) == 93 || (!((itemPositions[35] & 255) != 0) && ((itemPositions[41] & 255) == 44 || (itemPositions[41] & 255) == 48))) {
            itemPositions[(idx * 5) + 2] = (short) (itemPositions[(idx * 5) + 2] ^ 1);
        } else if ((itemPositions[41] & 255) == 91 || (!((itemPositions[35] & 255) != 0) && (itemPositions[41] & 255) == 46)) {
            addEffect(2, itemPositions[(idx * 5) + 3], itemPositions[(idx * 5) + 4], directionSector(itemPositions[(idx * 5) + 3], itemPositions[(idx * 5) + 4], playerVelocityX, playerVelocityY), 1, (byte) -128);
        } else if ((itemPositions[41] & 255) == 99) {
            itemPositions[(idx * 5) + 1] &= 65280;
        }
        if ((itemPositions[41] & 255) < 30) {
            // Adding 2 and wrapping past 5 by subtracting 6 keeps the frame's parity: 4 goes to 0
            // and 5 goes to 1, so the ^1 toggle above still holds.
            itemPositions[(idx * 5) + 2] = (short) (itemPositions[(idx * 5) + 2] + 2);
            if ((itemPositions[(idx * 5) + 2] & 255) > 5) {
                itemPositions[(idx * 5) + 2] = (short) (itemPositions[(idx * 5) + 2] - 6);
            }
        }
    }

    public void updateJump(int idx) {
        itemPositions[(idx * 5) + 3] = (short) (itemPositions[(idx * 5) + 3] + (cosine(itemPositions[(idx * 5) + 1] >> 8) * 6 / 1000));
        // In these x bands y moves by half the x step, so the entity follows a slope. The later
        // bands use the opposite sign.
        if ((itemPositions[(idx * 5) + 3] > 280 && itemPositions[(idx * 5) + 3] < 344) || (itemPositions[(idx * 5) + 3] > 664 && itemPositions[(idx * 5) + 3] < 728)) {
            itemPositions[(idx * 5) + 4] = (short) (itemPositions[(idx * 5) + 4] - (3 * cosine(itemPositions[(idx * 5) + 1] >> 8) / 1000));
        } else if ((itemPositions[(idx * 5) + 3] > 1052 && itemPositions[(idx * 5) + 3] < 1112) || (itemPositions[(idx * 5) + 3] > 1152 && itemPositions[(idx * 5) + 3] < 1212)) {
            itemPositions[(idx * 5) + 4] = (short) (itemPositions[(idx * 5) + 4] + (3 * cosine(itemPositions[(idx * 5) + 1] >> 8) / 1000));
        } else if (!isSolid(itemPositions[(idx * 5) + 3], itemPositions[(idx * 5) + 4])) {
            itemPositions[(idx * 5) + 4] = (short) (itemPositions[(idx * 5) + 4] + 10);
            itemPositions[(idx * 5) + 3] = (short) (itemPositions[(idx * 5) + 3] - (cosine(itemPositions[(idx * 5) + 1] >> 8) * 2 / 1000));
        }
        itemPositions[(idx * 5) + 2] = (short) (itemPositions[(idx * 5) + 2] + 1);
        if ((itemPositions[(idx * 5) + 2] & 255) == 3) {
            itemPositions[(idx * 5) + 2] &= 65280;
        }
        if ((itemPositions[(idx * 5) + 1] & 255) == 18 && isSolid(itemPositions[(idx * 5) + 3], itemPositions[(idx * 5) + 4] + 4)) {
            // 512 is state 2. The health byte is kept, and the sprite is set 1, frame 0.
            itemPositions[(idx * 5)] = (short) (512 + (itemPositions[(idx * 5)] & 255));
            itemPositions[(idx * 5) + 1] &= 65280;
            itemPositions[(idx * 5) + 2] = 256;
        }
    }

    public void updateLanding(int idx) {
        if ((itemPositions[(idx * 5)] & 255) == 0) {
            itemPositions[(idx * 5)] = 0;
            addSpriteSlot(5, itemPositions[(idx * 5) + 3], itemPositions[(idx * 5) + 4], 6, 2);
        } else {
            itemPositions[(idx * 5) + 2]++;
            if ((itemPositions[(idx * 5) + 2] & 255) == 4) {
                itemPositions[(idx * 5)] = (short) (768 + (itemPositions[(idx * 5)] & 255));
                itemPositions[(idx * 5) + 1] &= 65280;
                itemPositions[(idx * 5) + 2] = 512;
            }
        }
    }

    public void updateAttack(int idx) {
        if ((itemPositions[(idx * 5)] & 255) == 0) {
            itemPositions[(idx * 5)] = 0;
            addSpriteSlot(5, itemPositions[(idx * 5) + 3], itemPositions[(idx * 5) + 4], 6, 2);
            addScore(300);
        } else {
            if (playerVelocityY < itemPositions[(idx * 5) + 4] - 48) {
                itemPositions[(idx * 5) + 2] &= 65280;
            } else if (playerVelocityY < itemPositions[(idx * 5) + 4] - 32) {
                itemPositions[(idx * 5) + 2] = (short) ((itemPositions[(idx * 5) + 2] & 65280) + 1);
            } else {
                itemPositions[(idx * 5) + 2] = (short) ((itemPositions[(idx * 5) + 2] & 65280) + 2);
            }
            if (playerVelocityX > itemPositions[(idx * 5) + 3]) {
                // Direction values 0 to 5 and 13 to 17 count as one half. Toward the hero this
                // picks 3 or 21 on the right and 15 or 9 on the left.
                if ((itemPositions[(idx * 5) + 1] >> 8) % 12 < 6 && itemPositions[(idx * 5) + 1] >> 8 != 12) {
                    itemPositions[(idx * 5) + 1] = (short) (768 + (itemPositions[(idx * 5) + 1] & 255));
                } else {
                    itemPositions[(idx * 5) + 1] = (short) (5376 + (itemPositions[(idx * 5) + 1] & 255));
                }
            } else if ((itemPositions[(idx * 5) + 1] >> 8) % 12 < 6 && itemPositions[(idx * 5) + 1] >> 8 != 12) {
                itemPositions[(idx * 5) + 1] = (short) (3840 + (itemPositions[(idx * 5) + 1] & 255));
            } else {
                itemPositions[(idx * 5) + 1] = (short) (2304 + (itemPositions[(idx * 5) + 1] & 255));
            }
            // Fires at half of effectData[menuIndex][16]. Integer division makes 15 fire at tick 7.
            if ((itemPositions[(idx * 5) + 1] & 255) == effectData[menuIndex][16] / 2) {
                addEffect(2, itemPositions[(idx * 5) + 3] + ((cosine(itemPositions[(idx * 5) + 1] >> 8) < 0) ? 1 : -1) * bossPartStates[bossBoxes[(itemPositions[(idx * 5) + 2] >> 8)][itemPositions[(idx * 5) + 2] & 255] * 2 + 0], itemPositions[(idx * 5) + 4] + bossPartStates[bossBoxes[(itemPositions[(idx * 5) + 2] >> 8)][itemPositions[(idx * 5) + 2] & 255] * 2 + 1], directionSector(itemPositions[(idx * 5) + 3], itemPositions[(idx * 5) + 4] - 32, playerVelocityX, playerVelocityY), 1, (byte) -128);
            } else if ((itemPositions[(idx * 5) + 1] & 255) == effectData[menuIndex][16]) {
                itemPositions[(idx * 5)] = (short) (1024 + (itemPositions[(idx * 5)] & 255));
                if ((itemPositions[(idx * 5) + 1] >> 8) % 12 < 6) {
                    itemPositions[(idx * 5) + 1] = 20;
                } else {
                    // 3092 is direction 12 with timer 20. The other branch gives direction 0 with
                    // the same timer.
                    itemPositions[(idx * 5) + 1] = 3092;
                }
                itemPositions[(idx * 5) + 2] = 768;
            }
        }
    }

    public void updateCooldown(int idx) {
        if ((itemPositions[(idx * 5)] & 255) == 0) {
            itemPositions[(idx * 5)] = 0;
            addSpriteSlot(5, itemPositions[(idx * 5) + 3], itemPositions[(idx * 5) + 4] - 12, 6, 2);
        } else {
            itemPositions[(idx * 5) + 2] = (short) (itemPositions[(idx * 5) + 2] + 1);
            if ((itemPositions[(idx * 5) + 2] & 255) == 4) {
                itemPositions[(idx * 5)] = (short) (256 + (itemPositions[(idx * 5)] & 255));
                itemPositions[(idx * 5) + 2] = 0;
            }
        }
    }

    public void updateFollow(int idx) {
        if ((itemPositions[(idx * 5)] & 255) != 0 && !bossAwake) {
            itemPositions[(idx * 5) + 2] = (short) (itemPositions[(idx * 5) + 2] + 1);
            // In state 5 it sinks 4 per tick until it is 16 below the hero, then switches to state
            // 7.
            if (itemPositions[(idx * 5) + 4] > playerVelocityY + 16 && itemPositions[(idx * 5)] >> 8 == 5) {
                itemPositions[(idx * 5)] = (short) (1792 + (itemPositions[(idx * 5)] & 255));
                itemPositions[(idx * 5) + 1] &= 65280;
            } else if (itemPositions[(idx * 5)] >> 8 == 5) {
                itemPositions[(idx * 5) + 4] = (short) (itemPositions[(idx * 5) + 4] + 4);
                if (respawnDelay == -1) {
                    if (playerVelocityX > itemPositions[(idx * 5) + 3]) {
                        itemPositions[(idx * 5) + 1] = (short) ((itemPositions[(idx * 5) + 1] & 255) + (0 << 8));
                    } else if (playerVelocityX < itemPositions[(idx * 5) + 3]) {
                        itemPositions[(idx * 5) + 1] = (short) (3072 + (itemPositions[(idx * 5) + 1] & 255));
                    }
                }
            } else {
                itemPositions[(idx * 5) + 4] = (short) (itemPositions[(idx * 5) + 4] - 6);
                // the hero rides on this entity
                if (respawnDelay == idx) {
                    playerVelocityX = itemPositions[(idx * 5) + 3];
                    // The rider's y offset depends on the hero sprite: 8 for sprite 8463 and 32
                    // otherwise.
                    if (playerX == 8463) {
                        playerVelocityY = itemPositions[(idx * 5) + 4] + 8;
                    } else {
                        playerVelocityY = itemPositions[(idx * 5) + 4] + 32;
                    }
                    // Riding above the camera top by more than 8 kills the hero, and the rider
                    // link is cleared so later ticks stop moving the hero.
                    if (itemPositions[(idx * 5) + 4] < lives - 8) {
                        beginDying();
                        respawnDelay = (byte) -1;
                    }
                }
            }
            // The 2-unit dead zone stops x from jittering around the hero's x. State 12 always
            // moves.
            if (absolute(playerVelocityX - itemPositions[(idx * 5) + 3]) > 2 || itemPositions[(idx * 5)] >> 8 == 12) {
                itemPositions[(idx * 5) + 3] = (short) (itemPositions[(idx * 5) + 3] + (cosine(itemPositions[(idx * 5) + 1] >> 8) * 3 / 1000));
            }
            // (timer % 2) * 4 - 2 is -2 on even ticks and 2 on odd ones, so y bobs by 2 each way
            // and nets zero over two ticks.
            itemPositions[(idx * 5) + 4] = (short) (itemPositions[(idx * 5) + 4] - (((itemPositions[(idx * 5) + 1] & 255) % 2) * 4 - 2));
        } else {
            // 1536 is state 6 with health 0, and 1280 is sprite set 5, frame 0.
            itemPositions[(idx * 5)] = 1536;
            itemPositions[(idx * 5) + 1] &= 65280;
            itemPositions[(idx * 5) + 2] = 1280;
            if (respawnDelay == idx) {
                if (playerX == 8463) {
                    playerState = 7;
                } else {
                    playerVelocityY -= 16;
                }
                // A released rider gets 10 ticks of playerWeapon.
                playerWeapon = 10;
                respawnDelay = (byte) -1;
            }
            if (!bossAwake) {
                addScore(100);
            }
        }
    }

    public void updateFall(int idx) {
        itemPositions[(idx * 5) + 4] = (short) (itemPositions[(idx * 5) + 4] + 6);
        // XOR 12 swaps the direction each tick, 0 to 12 and back and 3 to 15 and back, so the
        // facing flips while falling.
        itemPositions[(idx * 5) + 1] = (short) ((itemPositions[(idx * 5) + 1] & 255) + (((itemPositions[(idx * 5) + 1] >> 8) ^ 12) << 8));
        // The timer is not advanced here, so effects follow whatever timer the caller keeps,
        // including 0.
        if ((itemPositions[(idx * 5) + 1] & 255) % 6 == 0) {
            addSpriteSlot(10, itemPositions[(idx * 5) + 3], itemPositions[(idx * 5) + 4], 6, 2);
        }
    }

    public void updateCharge2(int n) {
        if ((itemPositions[n * 5] & 255) == 0) {
            itemPositions[n * 5] = 768;
            itemPositions[n * 5 + 1] &= 65280;
            itemPositions[n * 5 + 2] = 512;
            addScore(100);
            return;
        }
        itemPositions[n * 5 + 3] = (short) (itemPositions[n * 5 + 3] + cosine(itemPositions[n * 5 + 1] >> 8) * 2 / 1000);
        if ((itemPositions[n * 5 + 1] & 255) < 5) {
            itemPositions[n * 5 + 4] = (short) (itemPositions[n * 5 + 4] - 4);
        } else if ((itemPositions[n * 5 + 1] & 255) == 5) {
            itemPositions[n * 5 + 2]++;
        } else {
            itemPositions[n * 5 + 4] = (short) (itemPositions[n * 5 + 4] + 8);
        }
        int n2;
        if (playerVelocityX > itemPositions[n * 5 + 3]) {
            n2 = 0;
        } else {
            n2 = 12;
        }
        // On terrain 2 the entity is clamped to 176 below lives and lands in state 2, facing the
        // hero (0 right, 12 left).
        if (hashB == 2 && itemPositions[n * 5 + 4] >= 176 + lives) {
            itemPositions[n * 5] = (short) ((itemPositions[n * 5] & 255) + 512);
            itemPositions[n * 5 + 1] = (short) (n2 << 8);
            itemPositions[n * 5 + 2] = 256;
            itemPositions[n * 5 + 4] = (short) (176 + lives);
        } else if (hashB == 3 && (itemPositions[n * 5 + 1] & 255) > 8 && isSolid(itemPositions[n * 5 + 3], itemPositions[n * 5 + 4])) {
            // Clearing the low 3 bits snaps y down to a multiple of 8: 203 becomes 200.
            itemPositions[n * 5 + 4] &= 65528;
            // Adding 256 raises the state by one and keeps health.
            itemPositions[n * 5] += 256;
            itemPositions[n * 5 + 1] = (short) (n2 << 8);
            itemPositions[n * 5 + 2] = 256;
        }
    }
}
