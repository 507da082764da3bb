import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    int viewX;
    boolean soundEnabled;
    int level;
    int score;
    long lastTime;
    byte mode;
    boolean paused;
    byte menuIndex;
    Graphics bufferGraphics;
    int stage, lives;
    boolean bossAwake;
    byte hashB;
    short[][] tileTable;
    int playerVelocityX, playerVelocityY;
    int playerFrame;
    boolean playerJumping;
    byte playerWeapon;
    boolean playerFiring;
    byte playerState;
    byte playerDirection;
    boolean invincible;
    byte invincibleTimer;
    byte shotDelay;
    byte shotCount;
    boolean hasShield;
    boolean onGround;
    byte[][] bossBoxes;
    byte[] bossAnimation;
    byte[] bossPartStates;
    /**
     * Slot n starts at index n*5, so fixed indices name other slots: itemPositions[25] is slot 5's
     * word 0 and [28]/[29] are its x/y. Words pack two bytes; 3082 = 12*256 + 10 is direction 12
     * with timer 10, and 612 in word 0 is high byte 2 over health 100.
     */
    short[] itemPositions;
    int itemCount;
    short[] effectX;
    byte[][] effectData;
    byte[][] textData;

    // ─── Enemy update routines ──────────────────────────────────
    // Each entity occupies 5 shorts in itemPositions: [0] health, [1] direction << 8 | timer,
    // [2] frame, [3] x, [4] y.

    public void updateShooter2(int idx) {
        itemCount++;
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            bossAwake = true;
            // x swings around 176 with a period of 24 calls, because itemCount rises on
            // every call. The /1000 treats sine as thousandths, so 1000 gives 184.
            itemPositions[idx * 5 + 3] = (short) (176 + sine(itemCount % 24) * 8 / 1000);
            addSpriteSlot(5, 176 + nextRandomLimit(4) * 8, 28 + nextRandomLimit(22) * 8, 12, 8);
            addSpriteSlot(5, 176 + nextRandomLimit(4) * 8, 28 + nextRandomLimit(22) * 8, 12, 8);

            // Jumping the timer to 100 makes this test false while it stays at or above 100, so
            // the 8000 points are added once.
            if ((itemPositions[idx * 5 + 1] & 0xFF) < 100) {
                itemPositions[idx * 5 + 1] = 3172;
                addScore(8000);
            } else if ((itemPositions[idx * 5 + 1] & 0xFF) == 200) {
                hashB++;
                itemCount = 0;
                itemPositions[idx * 5] = 0;
            }
            return;
        }

        if ((itemPositions[idx * 5 + 1] & 0xFF) < 11) {
            itemPositions[idx * 5 + 3] -= 4;
            return;
        }

        if (itemPositions[5] == 0) {
            if (itemPositions[idx * 5 + 3] >= 196) itemPositions[idx * 5 + 1] = 3082;
            if ((itemPositions[idx * 5 + 1] & 0xFF) < 16) itemPositions[idx * 5 + 3] -= 4;
            else {
                itemPositions[idx * 5 + 3] = (short) (176 + sine(itemCount % 24) * 8 / 1000);
                if ((itemPositions[idx * 5 + 1] & 0xFF) > effectData[menuIndex][30] && effectX[0] == 0) {
                    // The frame's high byte picks the bossBoxes row and its low byte the column.
                    // The result indexes an x/y pair in bossPartStates.
                    addEffect(6, itemPositions[idx * 5 + 3] + bossPartStates[bossBoxes[itemPositions[idx * 5 + 2] >> 8][itemPositions[idx * 5 + 2] & 0xFF] * 2 + 0], itemPositions[idx * 5 + 4], nextRandomLimit(4), 5, (byte) 0xFFFFFF80);
                    itemPositions[idx * 5 + 1] = 3087;
                }
            }
        } else {
            // Word 0 is rewritten every tick while slot 1 is occupied, so damage only sticks once
            // slot 1 is empty.
            itemPositions[idx * 5] = (short) (256 + textData[5][1]);
            itemPositions[idx * 5 + 3] = (short) (200 + sine(itemCount % 24) * 4 / 1000);

            if ((itemPositions[idx * 5 + 1] & 0xFF) > 100) {
                // effectData[menuIndex][29] is a divisor here and in updateSpreadShot; zero would
                // throw ArithmeticException.
                if ((itemPositions[idx * 5 + 1] & 0xFF) % effectData[menuIndex][29] == 0)
                    addEffect(110, itemPositions[idx * 5 + 3] + bossPartStates[bossBoxes[itemPositions[idx * 5 + 2] >> 8][itemPositions[idx * 5 + 2] & 0xFF] * 2 + 0], itemPositions[idx * 5 + 4], nextRandomLimit(13), 2, (byte) 1);
                if ((itemPositions[idx * 5 + 1] & 0xFF) == 110) itemPositions[idx * 5 + 1] = 3082;
            }
        }
    }

    public void updateContact(int idx) {
        if (itemPositions[10] == 0 && itemPositions[15] == 0) {
            itemPositions[idx * 5] = 0;
        } else {
            itemPositions[idx * 5] = 612;
            itemPositions[idx * 5 + 3] = itemPositions[3];
            itemPositions[idx * 5 + 1] &= 65280;
            // Flipping the low bit every tick alternates two frames.
            itemPositions[idx * 5 + 2] = (short) (itemPositions[idx * 5 + 2] ^ 1);

            // The hit box comes from bossAnimation[12..15] offset by this slot's position, and is
            // tested only while playerWeapon is non-zero.
            if (playerWeapon != 0
                    && checkRectCollision(itemPositions[idx * 5 + 3] + bossAnimation[12], itemPositions[idx * 5 + 3] + bossAnimation[14],
                    itemPositions[idx * 5 + 4] + bossAnimation[13], itemPositions[idx * 5 + 4] + bossAnimation[15])) {
                beginDying();
            }
        }
    }

    public void updateSpreadShot(int idx) {
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            addScore(1000);
            addSpriteSlot(5, itemPositions[idx * 5 + 3] + bossPartStates[bossBoxes[itemPositions[idx * 5 + 2] >> 8][itemPositions[idx * 5 + 2] & 0xFF] * 2 + 0], itemPositions[idx * 5 + 4] + bossPartStates[bossBoxes[itemPositions[idx * 5 + 2] >> 8][itemPositions[idx * 5 + 2] & 0xFF] * 2 + 1], 6, 0);
            itemPositions[idx * 5] = 0;
        } else {
            itemPositions[idx * 5 + 3] = itemPositions[3];

            // Thresholds stagger by slot: slot 2 fires past 80 and slot 3 past 120.
            if ((itemPositions[idx * 5 + 1] & 0xFF) > idx * 40) {
                if ((itemPositions[idx * 5 + 1] & 0xFF) % effectData[menuIndex][29] == 0) {
                    // The angle 6*idx - 3 gives 9 for slot 2 and 15 for slot 3.
                    addEffect(3,
                            itemPositions[idx * 5 + 3] + bossPartStates[bossBoxes[itemPositions[idx * 5 + 2] >> 8][itemPositions[idx * 5 + 2] & 0xFF] * 2 + 0],
                            itemPositions[idx * 5 + 4] + bossPartStates[bossBoxes[itemPositions[idx * 5 + 2] >> 8][itemPositions[idx * 5 + 2] & 0xFF] * 2 + 1],
                            6 * idx - 3, 2, (byte) (-128));
                }

                // The timer is one byte, so these thresholds only hold up to idx 6 (6*40 + 9 =
                // 249). The reset puts slot 2 at 0 and slot 3 at 40, so both wait 80 counts before
                // the next burst.
                if ((itemPositions[idx * 5 + 1] & 0xFF) >= idx * 40 + 9) {
                    itemPositions[idx * 5 + 1] = (short) (3072 + (idx - 2) * 40);
                }
            }
        }
    }

    public void updateSpawner(int idx) {
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            itemPositions[idx * 5] = 0;
            addSpriteSlot(17, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], 6, 1);
            tileTable[0][idx * 3] = -1;
            addScore(1000);

            // The whole word 0 of slots 0 to 4 must be zero; a leftover high byte keeps the count
            // from being set.
            if (itemPositions[0] == 0 && itemPositions[5] == 0 && itemPositions[10] == 0 && itemPositions[15] == 0 && itemPositions[20] == 0) {
                itemCount = -1;
                setSoftKeys(2, -1);
            }
        } else if ((itemPositions[idx * 5 + 2] & 0xFF) == 0) {
            itemPositions[idx * 5 + 1] &= 65280;
        } else if ((itemPositions[idx * 5 + 1] & 0xFF) == 10) {
            addSprite(2, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], -1,
                    wrapAngle(directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], playerVelocityX, playerVelocityY)),
                    10 + idx);
        }
    }

    public boolean updateExplosion(int idx) {
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            itemCount--;
            // (4 - r)*12 centres the burst: r = 0 gives +48 and r = 8 gives -48.
            addSpriteSlot(5, itemPositions[idx * 5 + 3] + (4 - nextRandomLimit(9)) * 12, itemPositions[idx * 5 + 4] + (4 - nextRandomLimit(9)) * 12, 6, 0);
            // Counting down from -1 takes 80 calls to pass -80.
            if (itemCount < -80) {
                startStage(7);
                return true;
            }
        } else {
            // 336 is high byte 1 over health 80, rewritten every tick so hits do not accumulate.
            itemPositions[idx * 5] = 336;
            itemPositions[idx * 5 + 1] &= 65280;
        }
        return false;
    }

    public void updateBoss2(int idx) {
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            itemPositions[0] &= 65280;

            for (int i = 5; i < 19; i++) {
                if (itemPositions[i * 5] != 0) {
                    addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], 0, 0);
                    itemPositions[i * 5] = 0;
                }
            }
            itemCount = -1;
            itemPositions[idx * 5] = 0;
            addScore(8000);
        } else {
            if ((itemPositions[idx * 5 + 1] & 0xFF) == 30 || (itemPositions[idx * 5 + 1] & 0xFF) == 35)
                itemPositions[idx * 5 + 2] = (short) (itemPositions[idx * 5 + 2] + 1);
            else if ((itemPositions[idx * 5 + 1] & 0xFF) == 140 || (itemPositions[idx * 5 + 1] & 0xFF) == 145)
                itemPositions[idx * 5 + 2] = (short) (itemPositions[idx * 5 + 2] - 1);

            if ((itemPositions[idx * 5 + 1] & 0xFF) == 35 && itemPositions[25] == 0) {
                int dx = playerVelocityX - itemPositions[idx * 5 + 3];
                int dy = playerVelocityY - itemPositions[idx * 5 + 4];

                // The shot goes along the axis that dominates the offset to the player, and ties
                // go horizontal. Direction 0 is right, 12 left, 6 up and 18 down, because movement
                // uses y -= sine.
                if (dx >= absolute(dy)) {
                    addSprite(3, (short) (itemPositions[idx * 5 + 3] + 52), itemPositions[idx * 5 + 4], -1, 0, 5);
                    itemPositions[27] = (short) (itemPositions[27] + 2);
                } else if (-dx >= absolute(dy)) {
                    addSprite(3, (short) (itemPositions[idx * 5 + 3] - 52), itemPositions[idx * 5 + 4], -1, 12, 5);
                    itemPositions[27] = (short) (itemPositions[27] + 2);
                } else if (dy < 0) {
                    addSprite(3, itemPositions[idx * 5 + 3], (short) (itemPositions[idx * 5 + 4] - 52), -1, 6, 5);
                } else {
                    addSprite(3, itemPositions[idx * 5 + 3], (short) (itemPositions[idx * 5 + 4] + 52), -1, 18, 5);
                    itemPositions[27] = (short) (itemPositions[27] + 4);
                }

                if ((itemPositions[idx * 5 + 0] & 0xFF) <= 40)
                    itemPositions[26] += 100;
            } else if ((itemPositions[idx * 5 + 0] & 0xFF) <= textData[1][2] / 2 && (itemPositions[idx * 5 + 1] & 0xFF) == 40) {
                // The angle is a multiple of 6, so it is always an axis direction, spawned 52 px
                // from the centre.
                int angle = nextRandomLimit(4) * 6;
                addEffect(113, itemPositions[idx * 5 + 3] + cosine(angle) * 52 / 1000, itemPositions[idx * 5 + 4] - sine(angle) * 52 / 1000, angle, 2, (byte) (-128));
            }

            if ((itemPositions[idx * 5 + 1] & 0xFF) == 150) itemPositions[idx * 5 + 1] &= 65280;
        }
    }

    public boolean updateChaser2(int idx) {
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) return false;

        if ((itemPositions[idx * 5 + 1] & 0xFF) % 3 == 0) {
            int dir = itemPositions[idx * 5 + 1] >> 8;

            // Slot 6 only trails slot 7. It snaps onto slot 7 once itemCount reaches 14, the
            // completed chain.
            if (idx == 6) {
                dir = wrapAngle(directionSector(itemPositions[(idx + 1) * 5 + 3], itemPositions[(idx + 1) * 5 + 4], itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4]));
                if (itemCount == 14) {
                    itemPositions[idx * 5 + 3] = itemPositions[(idx + 1) * 5 + 3];
                    itemPositions[idx * 5 + 4] = itemPositions[(idx + 1) * 5 + 4];
                }
            } else if (((itemPositions[idx * 5 + 1] & 0xFF) < 34 && itemCount < 11) || ((itemPositions[5] & 0xFF) <= 40 && (itemPositions[idx * 5 + 1] & 0xFF) > 100)) {
                byte moveDir = wrapAngle(directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], playerVelocityX, playerVelocityY));

                if (moveDir != dir) {
                    // The turn is 3 of 24 sectors per step. +21 mod 24 is -3, so dir stays in
                    // 0..23 (22 + 3 wraps to 1).
                    if (compareDirection(dir, moveDir) == 1) dir = (dir + 3) % 24;
                    else dir = (dir + 21) % 24;
                    itemPositions[idx * 5 + 1] = (short) ((dir << 8) + (itemPositions[idx * 5 + 1] & 0xFF));
                }

                // Each step lays one segment sprite and moves 12 px. itemCount counts
                // segments.
                if (itemCount < 13) {
                    addSprite(4, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], -1, 6, 6 + itemCount);

                    if (itemCount == 12) {
                        itemPositions[30] -= 256;
                        itemPositions[31] = (short) (itemPositions[31] + 2);
                        itemPositions[32] -= 256;
                    }

                    itemCount++;
                    itemPositions[idx * 5 + 3] += cosine(dir) * 12 / 1000;
                    itemPositions[idx * 5 + 4] -= sine(dir) * 12 / 1000;
                } else {
                    itemCount = 14;
                }

                // Above 200 the timer falls back to 102 and keeps dir, so the chase window repeats
                // without wrapping the byte.
                if ((itemPositions[idx * 5 + 1] & 0xFF) > 200) itemPositions[idx * 5 + 1] = (short) ((dir << 8) + 102);
            } else if ((itemPositions[idx * 5 + 1] & 0xFF) == 48) {
                // For dir 7 to 17 the table x offset is used as is; otherwise it is negated.
                addEffect(112,
                        itemPositions[idx * 5 + 3] + (dir > 6 && dir < 18 ? 1 : -1) * bossPartStates[bossBoxes[itemPositions[idx * 5 + 2] >> 8][itemPositions[idx * 5 + 2] & 0xFF] * 2 + 0],
                        itemPositions[idx * 5 + 4] + bossPartStates[bossBoxes[itemPositions[idx * 5 + 2] >> 8][itemPositions[idx * 5 + 2] & 0xFF] * 2 + 1],
                        dir, 1, (byte) (-128));
            } else if ((itemPositions[idx * 5 + 1] & 0xFF) > 50) {
                // This collapses the chain: it jumps to slot itemCount+5 and clears it. At 0
                // it clears slot 5 without moving.
                if (itemCount != 0) {
                    dir = wrapAngle(directionSector(itemPositions[(itemCount + 5) * 5 + 3], itemPositions[(itemCount + 5) * 5 + 4], itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4]));
                    itemPositions[idx * 5 + 1] = (short) ((dir << 8) + (itemPositions[idx * 5 + 1] & 0xFF));
                    itemPositions[idx * 5 + 3] = itemPositions[(itemCount + 5) * 5 + 3];
                    itemPositions[idx * 5 + 4] = itemPositions[(itemCount + 5) * 5 + 4];
                }

                // With itemCount at 14 this clears slot 19, so itemPositions needs at least
                // 100 entries.
                itemPositions[(itemCount + 5) * 5] = 0;
                if (itemCount != 0) itemCount--;
            }

            // Frame low byte from dir: 0 and 12 give 2, 3 and 9 give 1, 15 and 21 give 3, 6 gives
            // 0, any other value gives 4. The high byte is kept.
            if (dir != 0 && dir != 12) {
                if (dir == 3 || dir == 9) {
                    itemPositions[idx * 5 + 2] = (short) ((itemPositions[idx * 5 + 2] & 65280) + 1);
                } else if (dir == 21 || dir == 15) {
                    itemPositions[idx * 5 + 2] = (short) ((itemPositions[idx * 5 + 2] & 65280) + 3);
                } else if (dir == 6) {
                    itemPositions[idx * 5 + 2] = (short) ((itemPositions[idx * 5 + 2] & 65280) + 0);
                } else {
                    itemPositions[idx * 5 + 2] = (short) ((itemPositions[idx * 5 + 2] & 65280) + 4);
                }
            } else {
                itemPositions[idx * 5 + 2] = (short) ((itemPositions[idx * 5 + 2] & 65280) + 2);
            }
        }

        return true;
    }

    public void updateGuard2(int idx) {
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            addScore(800);

            for (int i = 5; i < 6 + itemCount && i < 19; i++) {
                addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], 0, 0);
                itemPositions[i * 5] = 0;
            }

            itemCount = 0;
            // If nextRandomLimit(7) spans 0..6, type 1 is twice as likely as types 2 to 6.
            int type = nextRandomLimit(7) + 1;
            if (type == 7) type = 1;
            spawnBullet(type, itemPositions[28], itemPositions[29], 6, type + 2);
        } else if (itemPositions[idx * 5 + 0] >> 8 == 4) {
            itemPositions[idx * 5 + 1] &= 65280;

            // Segments move only when the chain is complete (14) and slot 5's timer is above 100,
            // on every third count.
            if ((itemPositions[26] & 0xFF) > 100 && (itemPositions[26] & 0xFF) % 3 == 0 && itemCount == 14) {
                // Slot 18 takes slot 5's spot and then pushes slot 5 12 px along slot 5's
                // direction. The others take the next slot's spot, so the chain trails slot 5.
                if (idx == 18) {
                    itemPositions[idx * 5 + 3] = itemPositions[28];
                    itemPositions[idx * 5 + 4] = itemPositions[29];
                    itemPositions[28] += cosine(itemPositions[26] >> 8) * 12 / 1000;
                    itemPositions[29] -= sine(itemPositions[26] >> 8) * 12 / 1000;
                } else {
                    itemPositions[idx * 5 + 3] = itemPositions[(idx + 1) * 5 + 3];
                    itemPositions[idx * 5 + 4] = itemPositions[(idx + 1) * 5 + 4];
                }
            }
        }
    }


    public void updateWalker(int idx) {
        // Past stage 2024 with hashB 0 or 1 the walker is retired without score. The slot is not
        // freed but rewritten to high byte 5, health 0, frame high byte 4.
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0 || (stage >= 2024 && hashB < 2)) {
            if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) addScore(60);
            itemPositions[idx * 5] = 1280;
            itemPositions[idx * 5 + 1] &= 65280;
            itemPositions[idx * 5 + 2] = 1024;
            return;
        }

        if (itemPositions[idx * 5 + 1] >> 8 == 0) itemPositions[idx * 5 + 3] += 4;
        else if (itemPositions[idx * 5 + 1] >> 8 == 12) itemPositions[idx * 5 + 3] -= 4;

        // Frame low byte 4 is the airborne state; the walk cycle below wraps at 4, so walking
        // never produces it.
        if ((itemPositions[idx * 5 + 2] & 0xFF) == 4) {
            if (hashB == 3) {
                itemPositions[idx * 5 + 4] += 8;
                if (isSolid(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4])) {
                    itemPositions[idx * 5 + 1] = (playerVelocityX > itemPositions[idx * 5 + 3]) ? (short) 0 : (short) 3072;
                    itemPositions[idx * 5 + 2] = 0;
                }
            } else if ((itemPositions[idx * 5 + 1] & 0xFF) > 6) {
                itemPositions[idx * 5 + 4] += 8;
                if (isSolid(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4])) {
                    // Snaps to the 8 px grid, e.g. 205 becomes 200.
                    itemPositions[idx * 5 + 4] = (short) (itemPositions[idx * 5 + 4] & 0xFFF8);
                    // A solid cell above means a wall, so this tick's 4 px step is undone.
                    if (isSolid(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4] - 8)) itemPositions[idx * 5 + 3] -= (itemPositions[idx * 5 + 1] >> 8 == 0) ? 4 : -4;
                    else {
                        itemPositions[idx * 5 + 1] &= 65280;
                        itemPositions[idx * 5 + 2] &= 65280;
                        int hit = tileType(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 1] >> 8, true);
                        if (hit == 1) {
                            // Landing on a slope: for x%16 = 6 this adds 5.
                            itemPositions[idx * 5 + 4] += 8 - (itemPositions[idx * 5 + 3] % 16) / 2;
                        } else if (hit == 2) {
                            if (itemPositions[idx * 5 + 3] % 16 == 0) itemPositions[idx * 5 + 4] += 8;
                            else itemPositions[idx * 5 + 4] += (itemPositions[idx * 5 + 3] % 16) / 2;
                        }
                    }
                }
            } else {
                itemPositions[idx * 5 + 4] -= 8;
            }
        } else {
            itemPositions[idx * 5 + 2]++;
            if ((itemPositions[idx * 5 + 2] & 0xFF) == 4) itemPositions[idx * 5 + 2] &= 65280;

            int hit = tileType(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 1] >> 8, false);
            // On slope tiles y moves 2 px per step; type 1 rises going right and type 2 rises
            // going left.
            if (hit == 1) itemPositions[idx * 5 + 4] += (itemPositions[idx * 5 + 1] >> 8 == 0) ? -2 : 2;
            else if (hit == 2) itemPositions[idx * 5 + 4] -= (itemPositions[idx * 5 + 1] >> 8 == 0) ? -2 : 2;
            else if (!isSolid(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4])) {
                // No ground underfoot switches the walker to airborne with timer 0.
                itemPositions[idx * 5 + 1] &= 65280;
                itemPositions[idx * 5 + 2] = (short) 4;
            }
        }
    }

    public void updateFlasher(int idx) {
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            addSpriteSlot(5, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], 0, 0);
            itemPositions[idx * 5] = 0;
            addScore(500);
        } else {
            if ((itemPositions[idx * 5 + 1] & 0xFF) > 30 && (itemPositions[idx * 5 + 1] & 0xFF) < 49 && (itemPositions[idx * 5 + 1] & 0xFF) % 3 == 0) itemPositions[idx * 5 + 2] = (short) (itemPositions[idx * 5 + 2] ^ 1);
            else if ((itemPositions[idx * 5 + 1] & 0xFF) == effectData[menuIndex][32]) itemPositions[idx * 5 + 1] &= 65280;

            if ((itemPositions[idx * 5 + 1] & 0xFF) == 39) {
                addSprite(3, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], -1, 18, 8);
                addSprite(3, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], -1, 9, 8);
                addSprite(3, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], -1, 3, 8);
            }
        }
    }

    public void updateDrifter(int idx) {
        // Unlike the walker, it is removed past 2024 whatever hashB is. Score is given only if it was
        // killed.
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0 || stage >= 2024) {
            if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) addScore(100);
            addSpriteSlot(6, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], 0, 0);
            itemPositions[idx * 5] = 0;
        } else {
            itemPositions[idx * 5 + 2] = (short) (itemPositions[idx * 5 + 2] ^ 1);

            if ((itemPositions[idx * 5 + 1] & 0xFF) < 15) {
                itemPositions[idx * 5 + 3] += cosine(itemPositions[idx * 5 + 1] >> 8) * 4 / 1000;
                itemPositions[idx * 5 + 4] -= sine(itemPositions[idx * 5 + 1] >> 8) * 4 / 1000;
            } else {
                // At 15 and 60 it re-aims and the timer returns to 15, so counts 16 to 30 hold
                // still and 31 to 59 move 6 px.
                if ((itemPositions[idx * 5 + 1] & 0xFF) == 15 || (itemPositions[idx * 5 + 1] & 0xFF) == 60) itemPositions[idx * 5 + 1] = (short) ((directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], playerVelocityX, playerVelocityY) << 8) + 15);
                else if ((itemPositions[idx * 5 + 1] & 0xFF) > 30) {
                    itemPositions[idx * 5 + 3] += cosine(itemPositions[idx * 5 + 1] >> 8) * 6 / 1000;
                    itemPositions[idx * 5 + 4] -= sine(itemPositions[idx * 5 + 1] >> 8) * 6 / 1000;
                }
            }
        }
    }

    public void updateWanderer(int idx) {
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            addSpriteSlot(5, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], 0, 0);
            itemPositions[idx * 5] = 0;
            addScore(100);
        } else {
            itemPositions[idx * 5 + 2]++;
            if ((itemPositions[idx * 5 + 2] & 0xFF) == 8) itemPositions[idx * 5 + 2] &= 65280;

            if (itemPositions[idx * 5 + 1] >> 8 == 18) {
                itemPositions[idx * 5 + 4] += 3;
                if (itemPositions[idx * 5 + 4] > lives + 180) itemPositions[idx * 5 + 1] = 3072;
            } else if (itemPositions[idx * 5 + 1] >> 8 == 12 || playerWeapon != 0) {
                itemPositions[idx * 5 + 3] -= 2;
                itemPositions[idx * 5 + 4] += 2;
                if ((itemPositions[idx * 5 + 1] & 0xFF) > 8) itemPositions[idx * 5 + 1] = 2304;
            } else {
                itemPositions[idx * 5 + 1] &= 65280;
                int angle = directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], playerVelocityX, playerVelocityY);
                // Integer division truncates, so a component below 334 thousandths adds nothing.
                itemPositions[idx * 5 + 3] += (cosine(angle) * 3) / 1000;
                itemPositions[idx * 5 + 4] -= (sine(angle) * 3) / 1000;
            }
        }
    }
}
