import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    int offsetX;
    boolean paused;
    int speed;
    int level;
    long lastTime;
    byte mode;
    boolean paused2;
    byte stage2;
    Graphics graphics;
    int cameraX, cameraY;
    boolean gameOver;
    byte phase;
    short[][] tileTable;
    int playerX, playerY;
    int bonusPoints;
    boolean invincible;
    byte blockedTicks;
    boolean fireReady;
    byte jumpPhase;
    byte lives2;
    boolean facingRight2;
    byte animFrame2;
    byte jumpHeight;
    byte ammo;
    boolean frozen;
    boolean attacking;
    byte[][] pathTable;
    byte[] animData;
    byte[] offsetTable;
    /**
     * Slot n starts at index n*5, so fixed indices name other slots: spriteState[25] is slot 5's
     * word 0 and [28]/[29] are its x/y. Words pack two bytes; 3082 = 12*256 + 10 is direction 12
     * with timer 10, and 612 in word 0 is high byte 2 over health 100.
     */
    short[] spriteState;
    int bossDefeatCount;
    short[] projectiles;
    byte[][] levelParams;
    byte[][] levelTable;

    // ─── Enemy update routines ──────────────────────────────────
    // Each entity occupies 5 shorts in spriteState: [0] health, [1] direction << 8 | timer,
    // [2] frame, [3] x, [4] y.

    public void updateShooter2(int idx) {
        bossDefeatCount++;
        if ((spriteState[idx * 5 + 0] & 0xFF) == 0) {
            gameOver = true;
            // x swings around 176 with a period of 24 calls, because bossDefeatCount rises on
            // every call. The /1000 treats sine as thousandths, so 1000 gives 184.
            spriteState[idx * 5 + 3] = (short) (176 + sine(bossDefeatCount % 24) * 8 / 1000);
            addSpriteSlot(5, 176 + nextRandomLimit(4) * 8, 28 + nextRandomLimit(22) * 8, 12, 8);
            addSpriteSlot(5, 176 + nextRandomLimit(4) * 8, 28 + nextRandomLimit(22) * 8, 12, 8);

            // Jumping the timer to 100 makes this test false while it stays at or above 100, so
            // the 8000 points are added once.
            if ((spriteState[idx * 5 + 1] & 0xFF) < 100) {
                spriteState[idx * 5 + 1] = 3172;
                addScore(8000);
            } else if ((spriteState[idx * 5 + 1] & 0xFF) == 200) {
                phase++;
                bossDefeatCount = 0;
                spriteState[idx * 5] = 0;
            }
            return;
        }

        if ((spriteState[idx * 5 + 1] & 0xFF) < 11) {
            spriteState[idx * 5 + 3] -= 4;
            return;
        }

        if (spriteState[5] == 0) {
            if (spriteState[idx * 5 + 3] >= 196) spriteState[idx * 5 + 1] = 3082;
            if ((spriteState[idx * 5 + 1] & 0xFF) < 16) spriteState[idx * 5 + 3] -= 4;
            else {
                spriteState[idx * 5 + 3] = (short) (176 + sine(bossDefeatCount % 24) * 8 / 1000);
                if ((spriteState[idx * 5 + 1] & 0xFF) > levelParams[stage2][30] && projectiles[0] == 0) {
                    // The frame's high byte picks the pathTable row and its low byte the column.
                    // The result indexes an x/y pair in offsetTable.
                    spawnEntity(6, spriteState[idx * 5 + 3] + offsetTable[pathTable[spriteState[idx * 5 + 2] >> 8][spriteState[idx * 5 + 2] & 0xFF] * 2 + 0], spriteState[idx * 5 + 4], nextRandomLimit(4), 5, (byte) 0xFFFFFF80);
                    spriteState[idx * 5 + 1] = 3087;
                }
            }
        } else {
            // Word 0 is rewritten every tick while slot 1 is occupied, so damage only sticks once
            // slot 1 is empty.
            spriteState[idx * 5] = (short) (256 + levelTable[5][1]);
            spriteState[idx * 5 + 3] = (short) (200 + sine(bossDefeatCount % 24) * 4 / 1000);

            if ((spriteState[idx * 5 + 1] & 0xFF) > 100) {
                // levelParams[stage2][29] is a divisor here and in updateSpreadShot; zero would
                // throw ArithmeticException.
                if ((spriteState[idx * 5 + 1] & 0xFF) % levelParams[stage2][29] == 0)
                    spawnEntity(110, spriteState[idx * 5 + 3] + offsetTable[pathTable[spriteState[idx * 5 + 2] >> 8][spriteState[idx * 5 + 2] & 0xFF] * 2 + 0], spriteState[idx * 5 + 4], nextRandomLimit(13), 2, (byte) 1);
                if ((spriteState[idx * 5 + 1] & 0xFF) == 110) spriteState[idx * 5 + 1] = 3082;
            }
        }
    }

    public void updateContact(int idx) {
        if (spriteState[10] == 0 && spriteState[15] == 0) {
            spriteState[idx * 5] = 0;
        } else {
            spriteState[idx * 5] = 612;
            spriteState[idx * 5 + 3] = spriteState[3];
            spriteState[idx * 5 + 1] &= 65280;
            // Flipping the low bit every tick alternates two frames.
            spriteState[idx * 5 + 2] = (short) (spriteState[idx * 5 + 2] ^ 1);

            // The hit box comes from animData[12..15] offset by this slot's position, and is
            // tested only while blockedTicks is non-zero.
            if (blockedTicks != 0
                    && checkRectCollision(spriteState[idx * 5 + 3] + animData[12], spriteState[idx * 5 + 3] + animData[14],
                    spriteState[idx * 5 + 4] + animData[13], spriteState[idx * 5 + 4] + animData[15])) {
                beginDying();
            }
        }
    }

    public void updateSpreadShot(int idx) {
        if ((spriteState[idx * 5 + 0] & 0xFF) == 0) {
            addScore(1000);
            addSpriteSlot(5, spriteState[idx * 5 + 3] + offsetTable[pathTable[spriteState[idx * 5 + 2] >> 8][spriteState[idx * 5 + 2] & 0xFF] * 2 + 0], spriteState[idx * 5 + 4] + offsetTable[pathTable[spriteState[idx * 5 + 2] >> 8][spriteState[idx * 5 + 2] & 0xFF] * 2 + 1], 6, 0);
            spriteState[idx * 5] = 0;
        } else {
            spriteState[idx * 5 + 3] = spriteState[3];

            // Thresholds stagger by slot: slot 2 fires past 80 and slot 3 past 120.
            if ((spriteState[idx * 5 + 1] & 0xFF) > idx * 40) {
                if ((spriteState[idx * 5 + 1] & 0xFF) % levelParams[stage2][29] == 0) {
                    // The angle 6*idx - 3 gives 9 for slot 2 and 15 for slot 3.
                    spawnEntity(3,
                            spriteState[idx * 5 + 3] + offsetTable[pathTable[spriteState[idx * 5 + 2] >> 8][spriteState[idx * 5 + 2] & 0xFF] * 2 + 0],
                            spriteState[idx * 5 + 4] + offsetTable[pathTable[spriteState[idx * 5 + 2] >> 8][spriteState[idx * 5 + 2] & 0xFF] * 2 + 1],
                            6 * idx - 3, 2, (byte) (-128));
                }

                // The timer is one byte, so these thresholds only hold up to idx 6 (6*40 + 9 =
                // 249). The reset puts slot 2 at 0 and slot 3 at 40, so both wait 80 counts before
                // the next burst.
                if ((spriteState[idx * 5 + 1] & 0xFF) >= idx * 40 + 9) {
                    spriteState[idx * 5 + 1] = (short) (3072 + (idx - 2) * 40);
                }
            }
        }
    }

    public void updateSpawner(int idx) {
        if ((spriteState[idx * 5 + 0] & 0xFF) == 0) {
            spriteState[idx * 5] = 0;
            addSpriteSlot(17, spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], 6, 1);
            tileTable[0][idx * 3] = -1;
            addScore(1000);

            // The whole word 0 of slots 0 to 4 must be zero; a leftover high byte keeps the count
            // from being set.
            if (spriteState[0] == 0 && spriteState[5] == 0 && spriteState[10] == 0 && spriteState[15] == 0 && spriteState[20] == 0) {
                bossDefeatCount = -1;
                setSoftKeys(2, -1);
            }
        } else if ((spriteState[idx * 5 + 2] & 0xFF) == 0) {
            spriteState[idx * 5 + 1] &= 65280;
        } else if ((spriteState[idx * 5 + 1] & 0xFF) == 10) {
            addSprite(2, spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], -1,
                    wrapAngle(directionSector(spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], playerX, playerY)),
                    10 + idx);
        }
    }

    public boolean updateExplosion(int idx) {
        if ((spriteState[idx * 5 + 0] & 0xFF) == 0) {
            bossDefeatCount--;
            // (4 - r)*12 centres the burst: r = 0 gives +48 and r = 8 gives -48.
            addSpriteSlot(5, spriteState[idx * 5 + 3] + (4 - nextRandomLimit(9)) * 12, spriteState[idx * 5 + 4] + (4 - nextRandomLimit(9)) * 12, 6, 0);
            // Counting down from -1 takes 80 calls to pass -80.
            if (bossDefeatCount < -80) {
                startStage(7);
                return true;
            }
        } else {
            // 336 is high byte 1 over health 80, rewritten every tick so hits do not accumulate.
            spriteState[idx * 5] = 336;
            spriteState[idx * 5 + 1] &= 65280;
        }
        return false;
    }

    public void updateBoss2(int idx) {
        if ((spriteState[idx * 5 + 0] & 0xFF) == 0) {
            spriteState[0] &= 65280;

            for (int i = 5; i < 19; i++) {
                if (spriteState[i * 5] != 0) {
                    addSpriteSlot(5, spriteState[i * 5 + 3], spriteState[i * 5 + 4], 0, 0);
                    spriteState[i * 5] = 0;
                }
            }
            bossDefeatCount = -1;
            spriteState[idx * 5] = 0;
            addScore(8000);
        } else {
            if ((spriteState[idx * 5 + 1] & 0xFF) == 30 || (spriteState[idx * 5 + 1] & 0xFF) == 35)
                spriteState[idx * 5 + 2] = (short) (spriteState[idx * 5 + 2] + 1);
            else if ((spriteState[idx * 5 + 1] & 0xFF) == 140 || (spriteState[idx * 5 + 1] & 0xFF) == 145)
                spriteState[idx * 5 + 2] = (short) (spriteState[idx * 5 + 2] - 1);

            if ((spriteState[idx * 5 + 1] & 0xFF) == 35 && spriteState[25] == 0) {
                int dx = playerX - spriteState[idx * 5 + 3];
                int dy = playerY - spriteState[idx * 5 + 4];

                // The shot goes along the axis that dominates the offset to the player, and ties
                // go horizontal. Direction 0 is right, 12 left, 6 up and 18 down, because movement
                // uses y -= sine.
                if (dx >= absolute(dy)) {
                    addSprite(3, (short) (spriteState[idx * 5 + 3] + 52), spriteState[idx * 5 + 4], -1, 0, 5);
                    spriteState[27] = (short) (spriteState[27] + 2);
                } else if (-dx >= absolute(dy)) {
                    addSprite(3, (short) (spriteState[idx * 5 + 3] - 52), spriteState[idx * 5 + 4], -1, 12, 5);
                    spriteState[27] = (short) (spriteState[27] + 2);
                } else if (dy < 0) {
                    addSprite(3, spriteState[idx * 5 + 3], (short) (spriteState[idx * 5 + 4] - 52), -1, 6, 5);
                } else {
                    addSprite(3, spriteState[idx * 5 + 3], (short) (spriteState[idx * 5 + 4] + 52), -1, 18, 5);
                    spriteState[27] = (short) (spriteState[27] + 4);
                }

                if ((spriteState[idx * 5 + 0] & 0xFF) <= 40)
                    spriteState[26] += 100;
            } else if ((spriteState[idx * 5 + 0] & 0xFF) <= levelTable[1][2] / 2 && (spriteState[idx * 5 + 1] & 0xFF) == 40) {
                // The angle is a multiple of 6, so it is always an axis direction, spawned 52 px
                // from the centre.
                int angle = nextRandomLimit(4) * 6;
                spawnEntity(113, spriteState[idx * 5 + 3] + cosine(angle) * 52 / 1000, spriteState[idx * 5 + 4] - sine(angle) * 52 / 1000, angle, 2, (byte) (-128));
            }

            if ((spriteState[idx * 5 + 1] & 0xFF) == 150) spriteState[idx * 5 + 1] &= 65280;
        }
    }

    public boolean updateChaser2(int idx) {
        if ((spriteState[idx * 5 + 0] & 0xFF) == 0) return false;

        if ((spriteState[idx * 5 + 1] & 0xFF) % 3 == 0) {
            int dir = spriteState[idx * 5 + 1] >> 8;

            // Slot 6 only trails slot 7. It snaps onto slot 7 once bossDefeatCount reaches 14, the
            // completed chain.
            if (idx == 6) {
                dir = wrapAngle(directionSector(spriteState[(idx + 1) * 5 + 3], spriteState[(idx + 1) * 5 + 4], spriteState[idx * 5 + 3], spriteState[idx * 5 + 4]));
                if (bossDefeatCount == 14) {
                    spriteState[idx * 5 + 3] = spriteState[(idx + 1) * 5 + 3];
                    spriteState[idx * 5 + 4] = spriteState[(idx + 1) * 5 + 4];
                }
            } else if (((spriteState[idx * 5 + 1] & 0xFF) < 34 && bossDefeatCount < 11) || ((spriteState[5] & 0xFF) <= 40 && (spriteState[idx * 5 + 1] & 0xFF) > 100)) {
                byte moveDir = wrapAngle(directionSector(spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], playerX, playerY));

                if (moveDir != dir) {
                    // The turn is 3 of 24 sectors per step. +21 mod 24 is -3, so dir stays in
                    // 0..23 (22 + 3 wraps to 1).
                    if (compareDirection(dir, moveDir) == 1) dir = (dir + 3) % 24;
                    else dir = (dir + 21) % 24;
                    spriteState[idx * 5 + 1] = (short) ((dir << 8) + (spriteState[idx * 5 + 1] & 0xFF));
                }

                // Each step lays one segment sprite and moves 12 px. bossDefeatCount counts
                // segments.
                if (bossDefeatCount < 13) {
                    addSprite(4, spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], -1, 6, 6 + bossDefeatCount);

                    if (bossDefeatCount == 12) {
                        spriteState[30] -= 256;
                        spriteState[31] = (short) (spriteState[31] + 2);
                        spriteState[32] -= 256;
                    }

                    bossDefeatCount++;
                    spriteState[idx * 5 + 3] += cosine(dir) * 12 / 1000;
                    spriteState[idx * 5 + 4] -= sine(dir) * 12 / 1000;
                } else {
                    bossDefeatCount = 14;
                }

                // Above 200 the timer falls back to 102 and keeps dir, so the chase window repeats
                // without wrapping the byte.
                if ((spriteState[idx * 5 + 1] & 0xFF) > 200) spriteState[idx * 5 + 1] = (short) ((dir << 8) + 102);
            } else if ((spriteState[idx * 5 + 1] & 0xFF) == 48) {
                // For dir 7 to 17 the table x offset is used as is; otherwise it is negated.
                spawnEntity(112,
                        spriteState[idx * 5 + 3] + (dir > 6 && dir < 18 ? 1 : -1) * offsetTable[pathTable[spriteState[idx * 5 + 2] >> 8][spriteState[idx * 5 + 2] & 0xFF] * 2 + 0],
                        spriteState[idx * 5 + 4] + offsetTable[pathTable[spriteState[idx * 5 + 2] >> 8][spriteState[idx * 5 + 2] & 0xFF] * 2 + 1],
                        dir, 1, (byte) (-128));
            } else if ((spriteState[idx * 5 + 1] & 0xFF) > 50) {
                // This collapses the chain: it jumps to slot bossDefeatCount+5 and clears it. At 0
                // it clears slot 5 without moving.
                if (bossDefeatCount != 0) {
                    dir = wrapAngle(directionSector(spriteState[(bossDefeatCount + 5) * 5 + 3], spriteState[(bossDefeatCount + 5) * 5 + 4], spriteState[idx * 5 + 3], spriteState[idx * 5 + 4]));
                    spriteState[idx * 5 + 1] = (short) ((dir << 8) + (spriteState[idx * 5 + 1] & 0xFF));
                    spriteState[idx * 5 + 3] = spriteState[(bossDefeatCount + 5) * 5 + 3];
                    spriteState[idx * 5 + 4] = spriteState[(bossDefeatCount + 5) * 5 + 4];
                }

                // With bossDefeatCount at 14 this clears slot 19, so spriteState needs at least
                // 100 entries.
                spriteState[(bossDefeatCount + 5) * 5] = 0;
                if (bossDefeatCount != 0) bossDefeatCount--;
            }

            // Frame low byte from dir: 0 and 12 give 2, 3 and 9 give 1, 15 and 21 give 3, 6 gives
            // 0, any other value gives 4. The high byte is kept.
            if (dir != 0 && dir != 12) {
                if (dir == 3 || dir == 9) {
                    spriteState[idx * 5 + 2] = (short) ((spriteState[idx * 5 + 2] & 65280) + 1);
                } else if (dir == 21 || dir == 15) {
                    spriteState[idx * 5 + 2] = (short) ((spriteState[idx * 5 + 2] & 65280) + 3);
                } else if (dir == 6) {
                    spriteState[idx * 5 + 2] = (short) ((spriteState[idx * 5 + 2] & 65280) + 0);
                } else {
                    spriteState[idx * 5 + 2] = (short) ((spriteState[idx * 5 + 2] & 65280) + 4);
                }
            } else {
                spriteState[idx * 5 + 2] = (short) ((spriteState[idx * 5 + 2] & 65280) + 2);
            }
        }

        return true;
    }

    public void updateGuard2(int idx) {
        if ((spriteState[idx * 5 + 0] & 0xFF) == 0) {
            addScore(800);

            for (int i = 5; i < 6 + bossDefeatCount && i < 19; i++) {
                addSpriteSlot(5, spriteState[i * 5 + 3], spriteState[i * 5 + 4], 0, 0);
                spriteState[i * 5] = 0;
            }

            bossDefeatCount = 0;
            // If nextRandomLimit(7) spans 0..6, type 1 is twice as likely as types 2 to 6.
            int type = nextRandomLimit(7) + 1;
            if (type == 7) type = 1;
            spawnBullet(type, spriteState[28], spriteState[29], 6, type + 2);
        } else if (spriteState[idx * 5 + 0] >> 8 == 4) {
            spriteState[idx * 5 + 1] &= 65280;

            // Segments move only when the chain is complete (14) and slot 5's timer is above 100,
            // on every third count.
            if ((spriteState[26] & 0xFF) > 100 && (spriteState[26] & 0xFF) % 3 == 0 && bossDefeatCount == 14) {
                // Slot 18 takes slot 5's spot and then pushes slot 5 12 px along slot 5's
                // direction. The others take the next slot's spot, so the chain trails slot 5.
                if (idx == 18) {
                    spriteState[idx * 5 + 3] = spriteState[28];
                    spriteState[idx * 5 + 4] = spriteState[29];
                    spriteState[28] += cosine(spriteState[26] >> 8) * 12 / 1000;
                    spriteState[29] -= sine(spriteState[26] >> 8) * 12 / 1000;
                } else {
                    spriteState[idx * 5 + 3] = spriteState[(idx + 1) * 5 + 3];
                    spriteState[idx * 5 + 4] = spriteState[(idx + 1) * 5 + 4];
                }
            }
        }
    }


    public void updateWalker(int idx) {
        // Past cameraX 2024 in phases 0 and 1 the walker is retired without score. The slot is not
        // freed but rewritten to high byte 5, health 0, frame high byte 4.
        if ((spriteState[idx * 5 + 0] & 0xFF) == 0 || (cameraX >= 2024 && phase < 2)) {
            if ((spriteState[idx * 5 + 0] & 0xFF) == 0) addScore(60);
            spriteState[idx * 5] = 1280;
            spriteState[idx * 5 + 1] &= 65280;
            spriteState[idx * 5 + 2] = 1024;
            return;
        }

        if (spriteState[idx * 5 + 1] >> 8 == 0) spriteState[idx * 5 + 3] += 4;
        else if (spriteState[idx * 5 + 1] >> 8 == 12) spriteState[idx * 5 + 3] -= 4;

        // Frame low byte 4 is the airborne state; the walk cycle below wraps at 4, so walking
        // never produces it.
        if ((spriteState[idx * 5 + 2] & 0xFF) == 4) {
            if (phase == 3) {
                spriteState[idx * 5 + 4] += 8;
                if (isSolid(spriteState[idx * 5 + 3], spriteState[idx * 5 + 4])) {
                    spriteState[idx * 5 + 1] = (playerX > spriteState[idx * 5 + 3]) ? (short) 0 : (short) 3072;
                    spriteState[idx * 5 + 2] = 0;
                }
            } else if ((spriteState[idx * 5 + 1] & 0xFF) > 6) {
                spriteState[idx * 5 + 4] += 8;
                if (isSolid(spriteState[idx * 5 + 3], spriteState[idx * 5 + 4])) {
                    // Snaps to the 8 px grid, e.g. 205 becomes 200.
                    spriteState[idx * 5 + 4] = (short) (spriteState[idx * 5 + 4] & 0xFFF8);
                    // A solid cell above means a wall, so this tick's 4 px step is undone.
                    if (isSolid(spriteState[idx * 5 + 3], spriteState[idx * 5 + 4] - 8)) spriteState[idx * 5 + 3] -= (spriteState[idx * 5 + 1] >> 8 == 0) ? 4 : -4;
                    else {
                        spriteState[idx * 5 + 1] &= 65280;
                        spriteState[idx * 5 + 2] &= 65280;
                        int hit = tileType(spriteState[idx * 5 + 3], spriteState[idx * 5 + 1] >> 8, true);
                        if (hit == 1) {
                            // Landing on a slope: for x%16 = 6 this adds 5.
                            spriteState[idx * 5 + 4] += 8 - (spriteState[idx * 5 + 3] % 16) / 2;
                        } else if (hit == 2) {
                            if (spriteState[idx * 5 + 3] % 16 == 0) spriteState[idx * 5 + 4] += 8;
                            else spriteState[idx * 5 + 4] += (spriteState[idx * 5 + 3] % 16) / 2;
                        }
                    }
                }
            } else {
                spriteState[idx * 5 + 4] -= 8;
            }
        } else {
            spriteState[idx * 5 + 2]++;
            if ((spriteState[idx * 5 + 2] & 0xFF) == 4) spriteState[idx * 5 + 2] &= 65280;

            int hit = tileType(spriteState[idx * 5 + 3], spriteState[idx * 5 + 1] >> 8, false);
            // On slope tiles y moves 2 px per step; type 1 rises going right and type 2 rises
            // going left.
            if (hit == 1) spriteState[idx * 5 + 4] += (spriteState[idx * 5 + 1] >> 8 == 0) ? -2 : 2;
            else if (hit == 2) spriteState[idx * 5 + 4] -= (spriteState[idx * 5 + 1] >> 8 == 0) ? -2 : 2;
            else if (!isSolid(spriteState[idx * 5 + 3], spriteState[idx * 5 + 4])) {
                // No ground underfoot switches the walker to airborne with timer 0.
                spriteState[idx * 5 + 1] &= 65280;
                spriteState[idx * 5 + 2] = (short) 4;
            }
        }
    }

    public void updateFlasher(int idx) {
        if ((spriteState[idx * 5 + 0] & 0xFF) == 0) {
            addSpriteSlot(5, spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], 0, 0);
            spriteState[idx * 5] = 0;
            addScore(500);
        } else {
            if ((spriteState[idx * 5 + 1] & 0xFF) > 30 && (spriteState[idx * 5 + 1] & 0xFF) < 49 && (spriteState[idx * 5 + 1] & 0xFF) % 3 == 0) spriteState[idx * 5 + 2] = (short) (spriteState[idx * 5 + 2] ^ 1);
            else if ((spriteState[idx * 5 + 1] & 0xFF) == levelParams[stage2][32]) spriteState[idx * 5 + 1] &= 65280;

            if ((spriteState[idx * 5 + 1] & 0xFF) == 39) {
                addSprite(3, spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], -1, 18, 8);
                addSprite(3, spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], -1, 9, 8);
                addSprite(3, spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], -1, 3, 8);
            }
        }
    }

    public void updateDrifter(int idx) {
        // Unlike the walker, it is removed past 2024 in any phase. Score is given only if it was
        // killed.
        if ((spriteState[idx * 5 + 0] & 0xFF) == 0 || cameraX >= 2024) {
            if ((spriteState[idx * 5 + 0] & 0xFF) == 0) addScore(100);
            addSpriteSlot(6, spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], 0, 0);
            spriteState[idx * 5] = 0;
        } else {
            spriteState[idx * 5 + 2] = (short) (spriteState[idx * 5 + 2] ^ 1);

            if ((spriteState[idx * 5 + 1] & 0xFF) < 15) {
                spriteState[idx * 5 + 3] += cosine(spriteState[idx * 5 + 1] >> 8) * 4 / 1000;
                spriteState[idx * 5 + 4] -= sine(spriteState[idx * 5 + 1] >> 8) * 4 / 1000;
            } else {
                // At 15 and 60 it re-aims and the timer returns to 15, so counts 16 to 30 hold
                // still and 31 to 59 move 6 px.
                if ((spriteState[idx * 5 + 1] & 0xFF) == 15 || (spriteState[idx * 5 + 1] & 0xFF) == 60) spriteState[idx * 5 + 1] = (short) ((directionSector(spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], playerX, playerY) << 8) + 15);
                else if ((spriteState[idx * 5 + 1] & 0xFF) > 30) {
                    spriteState[idx * 5 + 3] += cosine(spriteState[idx * 5 + 1] >> 8) * 6 / 1000;
                    spriteState[idx * 5 + 4] -= sine(spriteState[idx * 5 + 1] >> 8) * 6 / 1000;
                }
            }
        }
    }

    public void updateWanderer(int idx) {
        if ((spriteState[idx * 5 + 0] & 0xFF) == 0) {
            addSpriteSlot(5, spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], 0, 0);
            spriteState[idx * 5] = 0;
            addScore(100);
        } else {
            spriteState[idx * 5 + 2]++;
            if ((spriteState[idx * 5 + 2] & 0xFF) == 8) spriteState[idx * 5 + 2] &= 65280;

            if (spriteState[idx * 5 + 1] >> 8 == 18) {
                spriteState[idx * 5 + 4] += 3;
                if (spriteState[idx * 5 + 4] > cameraY + 180) spriteState[idx * 5 + 1] = 3072;
            } else if (spriteState[idx * 5 + 1] >> 8 == 12 || blockedTicks != 0) {
                spriteState[idx * 5 + 3] -= 2;
                spriteState[idx * 5 + 4] += 2;
                if ((spriteState[idx * 5 + 1] & 0xFF) > 8) spriteState[idx * 5 + 1] = 2304;
            } else {
                spriteState[idx * 5 + 1] &= 65280;
                int angle = directionSector(spriteState[idx * 5 + 3], spriteState[idx * 5 + 4], playerX, playerY);
                // Integer division truncates, so a component below 334 thousandths adds nothing.
                spriteState[idx * 5 + 3] += (cosine(angle) * 3) / 1000;
                spriteState[idx * 5 + 4] -= (sine(angle) * 3) / 1000;
            }
        }
    }
}
