import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

// Main game canvas. Entities are kept in groups of five shorts:
// state/health, direction/timer, sprite set/frame, x, y.
class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    int cursor;
    int selection;
    boolean pauseFlag;
    int health;
    int speed;
    int level;
    long timer;
    byte keyCode;
    boolean soundOn;
    byte stage;
    Graphics graphics;
    int cameraY;
    int cameraX;
    int frameCount;
    int gameState;
    boolean gameOver;
    boolean paused;
    boolean bossActive;
    byte bossType;
    byte terrainType;
    byte[][] tileMap;
    byte[][] tileFlags;
    boolean[] bulletFlags;
    boolean[] entityFlags;
    boolean[] effectFlags;
    int heroSprite;
    int heroX;
    int heroY;
    byte stunTimer;
    byte heroAction;
    byte bossEntityIdx;
    byte[][] frameIndex;
    byte[] frameOffsets;
    byte[][] bossFrameIndex;
    byte[] bossFrameOffsets;
    /**
     * Entity i occupies entities[i*5] to entities[i*5+4], and each short packs two bytes with the
     * high byte named first in the class comment. Indices 40, 41 and 42 are fields 0 to 2 of
     * entity 8, whose timer byte gates many of the updates below.
     */
    short[] entities;
    int bossDefeatCount;
    byte[][] stageParams;

    public boolean updateSegment(int idx) {
        if ((entities[idx * 5 + 0] & 255) != 0
                && (entities[40] != 0 || bossType != 2 && (bossType != 5 || entities[idx * 5 + 2] >= 256))) {
            if (idx != 8 && entities[idx * 5 + 2] >> 8 != 1) {
                if (bossType == 5 && (entities[41] & 255) == 55) {
                    // The timer byte starts at idx * 4, which staggers the segments: segment 6
                    // starts at 24, segment 7 at 28.
                    entities[idx * 5 + 1] = (short) ((wrapAngle(random(24)) << 8) + idx * 4);
                    int dir = entities[idx * 5 + 1] >> 8;
                    if (dir != 0 && dir != 12) {
                        if (dir != 3 && dir != 9) {
                            if (dir != 21 && dir != 15) {
                                if (dir == 6) {
                                    entities[idx * 5 + 2] = 256;
                                } else {
                                    entities[idx * 5 + 2] = 264;
                                }
                            } else {
                                entities[idx * 5 + 2] = 262;
                            }
                        } else {
                            entities[idx * 5 + 2] = 258;
                        }
                    } else {
                        entities[idx * 5 + 2] = 260;
                    }
                    return true;
                }
                // body segments move along and copy the segment behind them
                if ((entities[41] & 255) + idx * 4 >= 52
                        && (entities[idx * 5 + 3] != entities[(idx + 1) * 5 + 3]
                        || entities[idx * 5 + 4] != entities[(idx + 1) * 5 + 4])) {
                    canMoveTo(idx, entities[idx * 5 + 3] + cosine(entities[41] >> 8) * 6 / 1000,
                            entities[idx * 5 + 4] - 6 * sine(entities[41] >> 8) / 1000, entities[41] >> 8);
                    entities[idx * 5 + 3] += cosine(entities[41] >> 8) * 6 / 1000;
                    entities[idx * 5 + 4] -= sine(entities[41] >> 8) * 6 / 1000;
                }
                // The direction and sprite are copied from segment idx + 1 after moving, so the
                // body lags its leader by one call.
                entities[idx * 5 + 1] = entities[(idx + 1) * 5 + 1];
                entities[idx * 5 + 2] = entities[(idx + 1) * 5 + 2];
                return true;
            }
            int dir = entities[idx * 5 + 1] >> 8;
            if ((entities[idx * 5 + 1] & 255) < 15) {
                int target = directionSector(entities[idx * 5 + 3], entities[idx * 5 + 4], heroX, heroY);
                if (target != dir) {
                    if (turnDirection(dir, target) == 1) {
                        // Directions are 24 sectors. Adding 23 instead of subtracting 1 keeps the
                        // result from going negative: 0 becomes 23.
                        dir = (dir + 1) % 24;
                    } else {
                        dir = (dir + 23) % 24;
                    }
                    // Writing dir << 8 plus the old low byte changes the direction and keeps the
                    // timer.
                    entities[idx * 5 + 1] = (short) ((dir << 8) + (entities[idx * 5 + 1] & 255));
                }
                byte facing = wrapAngle(dir);
                if (facing != 0 && facing != 12) {
                    if (facing != 3 && facing != 9) {
                        if (facing != 21 && facing != 15) {
                            if (facing == 6) {
                                // The mask 65280 keeps the sprite set in the high byte and
                                // replaces only the frame.
                                entities[idx * 5 + 2] = (short) ((entities[idx * 5 + 2] & 65280) + 0);
                            } else {
                                entities[idx * 5 + 2] = (short) ((entities[idx * 5 + 2] & 65280) + 8);
                            }
                        } else {
                            entities[idx * 5 + 2] = (short) ((entities[idx * 5 + 2] & 65280) + 6);
                        }
                    } else {
                        entities[idx * 5 + 2] = (short) ((entities[idx * 5 + 2] & 65280) + 2);
                    }
                } else {
                    entities[idx * 5 + 2] = (short) ((entities[idx * 5 + 2] & 65280) + 4);
                }
                // stageParams[stage][11] sets the firing interval in timer ticks and must be
                // nonzero, or the % throws ArithmeticException.
                if (bossType == 2 && (entities[idx * 5 + 1] & 255) % stageParams[stage][11] == 0) {
                    int bullet = spawnBullet(2,
                            entities[idx * 5 + 3]
                            + (facing > 6 && facing < 18 ? 1 : -1)
                            * bossFrameOffsets[bossFrameIndex[entities[idx * 5 + 2] >> 8][entities[idx * 5 + 2] & 255] * 2 + 0],
                            entities[idx * 5 + 4]
                            + bossFrameOffsets[bossFrameIndex[entities[idx * 5 + 2] >> 8][entities[idx * 5 + 2] & 255] * 2 + 1],
                            dir, 1, (byte) -128);
                    // A -1 result is skipped so bulletFlags is never indexed with it.
                    if (bullet != -1) {
                        if (entityFlags[idx]) {
                            bulletFlags[bullet] = true;
                        } else {
                            bulletFlags[bullet] = false;
                        }
                    }
                }
            } else if ((entities[idx * 5 + 1] & 255) >= 50) {
                if ((entities[idx * 5 + 1] & 255) >= 65) {
                    // Clearing the low byte restarts the timer at 0 and keeps the direction.
                    entities[idx * 5 + 1] &= 65280;
                    if (bossType == 5) {
                        int target = directionSector(entities[idx * 5 + 3], entities[idx * 5 + 4], heroX, heroY);
                        spawnBullet(111, entities[idx * 5 + 3] + (target > 6 && target < 18 ? 1 : -1)
                                * bossFrameOffsets[bossFrameIndex[entities[idx * 5 + 2] >> 8][entities[idx * 5 + 2] & 255] * 2 + 0],
                                entities[idx * 5 + 4]
                                + bossFrameOffsets[bossFrameIndex[entities[idx * 5 + 2] >> 8][entities[idx * 5 + 2] & 255] * 2 + 1],
                                target, 0, (byte) -128);
                    }
                }
            } else if ((entities[idx * 5 + 1] & 255) > 20) {
                if (canMoveTo(idx, entities[idx * 5 + 3] + cosine(dir) * 6 / 1000,
                        entities[idx * 5 + 4] - 6 * sine(dir) / 1000, dir)) {
                    entities[idx * 5 + 3] += cosine(dir) * 6 / 1000;
                    entities[idx * 5 + 4] -= sine(dir) * 6 / 1000;
                    if (bossType == 2 && !entityFlags[idx]
                            && (entities[idx * 5 + 3] <= 400 || entities[idx * 5 + 3] >= 496)
                            && entities[idx * 5 + 4] >= 432 && entities[idx * 5 + 4] <= 528) {
                        entities[idx * 5] = 0;
                    }
                } else if (tileAt(entities[idx * 5 + 3], entities[idx * 5 + 4]) == 2) {
                    // Only the health byte is cleared; the state byte stays.
                    entities[idx * 5] &= 65280;
                }
                // Toggling bit 0 alternates between two neighbouring frames on each moving tick.
                entities[idx * 5 + 2] ^= 1;
            }
            // Fires once entities 5, 6 and 7 have a zero first field and entity 8 is in sprite set
            // 0. For boss type 5, adding 256 moves entity 8 into sprite set 1, so this happens
            // once; for other types it repeats every call.
            if (entities[35] == 0 && entities[30] == 0 && entities[25] == 0 && entities[42] >> 8 == 0) {
                for (int i2 = 7; i2 > 4; i2--) {
                    spawnFragment(31, entities[idx * 5 + 3], entities[idx * 5 + 4], -1, entities[idx * 5 + 1] >> 8, i2);
                }
                if (bossType == 5) {
                    entities[42] += 256;
                }
            }
        } else {
            // Score is given only when health reached zero, not when the branch was entered
            // through the boss-type checks.
            if ((entities[idx * 5 + 0] & 255) == 0) {
                addScore(500);
            }
            for (int seg = 5; seg < 9; seg++) {
                if (bossType == 2) {
                    int effect = spawnEffect(56, entities[seg * 5 + 3], entities[seg * 5 + 4], 6, 0);
                    if (effect != -1) {
                        if (entityFlags[seg]) {
                            effectFlags[effect] = true;
                        } else {
                            effectFlags[effect] = false;
                        }
                    }
                } else {
                    // 7936 is state 31 with health 0. Segments in sprite set 1 or above are kept
                    // unless they are in exactly that state.
                    if (entities[seg * 5 + 2] >= 256 && entities[seg * 5] != 7936) {
                        continue;
                    }
                    spawnEffect(68, entities[seg * 5 + 3], entities[seg * 5 + 4], 6, 0);
                }
                entities[seg * 5] = 0;
            }
        }
        return false;
    }

    public boolean updateBossCore(int idx) {
        if ((entities[(idx * 5)] & 255) == 0) {
            if (bossDefeatCount == 0) {
                entities[(idx * 5) + 2] = (short) ((entities[(idx * 5) + 2] & 65280) + 7);
                for (int d2 = 0; d2 < idx; d2++) {
                    // Health bytes of entities 0 to idx-1 are zeroed and their states kept.
                    entities[d2 * 5] &= 65280;
                }
                // -1 marks the death sequence as started. Each later call lowers it by one, so
                // stop(7) runs on the 80th call after this one, when the count reaches -81.
                bossDefeatCount = -1;
                addScore(8000);
            } else {
                bossDefeatCount--;
                if (bossDefeatCount < -80) {
                    stop(7);
                    return true;
                }
                if (bossDefeatCount % 3 == 0) {
                    spawnEffect(5, entities[(idx * 5) + 3] - 40 + random(80), entities[(idx * 5) + 4] - 40 + random(80), 6, 0);
                }
            }
        } else {
            entities[(idx * 5) + 2]++;
            // Frames cycle 0 to 6. The increment cannot carry into the sprite set because the
            // frame never passes 7.
            if ((entities[(idx * 5) + 2] & 255) > 6) {
                entities[(idx * 5) + 2] &= 65280;
            }
            if ((entities[(idx * 5) + 1] & 255) < 30) {
                if (stunTimer == 0) {
                    int dir = directionSector(entities[(idx * 5) + 3], entities[(idx * 5) + 4], heroX, heroY);
                    // Moves the core and every lower-index entity by the same step, so they keep
                    // their offsets from it.
                    for (int d4 = 0; d4 < idx + 1; d4++) {
                        entities[(d4 * 5) + 3] += cosine(dir) * 4 / 1000;
                        entities[(d4 * 5) + 4] -= sine(dir) * 4 / 1000;
                    }
                }
            } else if ((entities[(idx * 5) + 1] & 255) == 100) {
                entities[(idx * 5) + 1] &= 65280;
            }
        }
        return false;
    }

    public void animateWalk(int idx) {
        if ((entities[(idx * 5)] & 255) == 0) {
            if ((entities[(idx * 5) + 2] & 255) != 5) {
                entities[(idx * 5) + 2] = (short) ((entities[(idx * 5) + 2] & 65280) + 5);
                spawnEffect(17, entities[(idx * 5) + 3], entities[(idx * 5) + 4] + 56, 6, 1);
                if ((entities[40] & 255) != 0) {
                    addScore(1500);
                }
            }
            entities[(idx * 5) + 1] &= 65280;
        } else if ((entities[41] & 255) < 30 || (entities[41] & 255) > 77) {
            entities[(idx * 5) + 1] &= 65280;
        } else if ((entities[41] & 255) % 2 == 0) {
            entities[(idx * 5) + 1] = (short) (entities[(idx * 5) + 1] + 256);
            // 6144 is direction 24 in the high byte, one past the last of the 24 sectors.
            if (entities[(idx * 5) + 1] > 6144) {
                entities[(idx * 5) + 1] = (short) (entities[(idx * 5) + 1] % 255);
            }
            byte dir = wrapAngle(entities[(idx * 5) + 1] >> 8);
            switch (dir) {
                case 0:
                case 12:
                    entities[(idx * 5) + 2] = (short) ((entities[(idx * 5) + 2] & 65280) + 2);
                    break;
                case 3:
                case 9:
                    entities[(idx * 5) + 2] = (short) ((entities[(idx * 5) + 2] & 65280) + 1);
                    break;
                case 6:
                    entities[(idx * 5) + 2] = (short) (entities[(idx * 5) + 2] & 65280);
                    break;
                case 15:
                case 21:
                    entities[(idx * 5) + 2] = (short) ((entities[(idx * 5) + 2] & 65280) + 3);
                    break;
                case 18:
                    entities[(idx * 5) + 2] = (short) ((entities[(idx * 5) + 2] & 65280) + 4);
                    break;
            }
            // stageParams[stage][15] must be nonzero. A bullet comes on every direction step that
            // is not a multiple of it.
            if ((entities[(idx * 5) + 1] >> 8) % stageParams[stage][15] != 0) {
                spawnBullet(2, entities[(idx * 5) + 3] + ((dir > 6 && dir < 18) ? 1 : -1) * frameOffsets[frameIndex[(entities[(idx * 5) + 2] >> 8)][entities[(idx * 5) + 2] & 255] * 2 + 0],
                    entities[(idx * 5) + 4] + frameOffsets[frameIndex[(entities[(idx * 5) + 2] >> 8)][entities[(idx * 5) + 2] & 255] * 2 + 1],
                    entities[(idx * 5) + 1] >> 8,
                    1,
                    (byte) -128);
            }
        }
    }

    public void updateStance(int idx) {
        if ((entities[(idx * 5)] & 255) == 0) {
            if ((entities[(idx * 5) + 2] & 255) != 6) {
                entities[(idx * 5) + 2] = (short) ((entities[(idx * 5) + 2] & 65280) + 6);
                spawnEffect(17, entities[(idx * 5) + 3], entities[(idx * 5) + 4], 6, 1);
                if ((entities[40] & 255) != 0) {
                    addScore(1000);
                }
            }
            entities[(idx * 5) + 1] &= 65280;
            return;
        }

        // Ticks 44 and 48 toggle the frame, and tick 46 fires, only while entity 7 has no health.
        if ((entities[41] & 255) == 89 || (entities[41] & 255) == 93 || (!((entities[35] & 255) != 0) && ((entities[41] & 255) == 44 || (entities[41] & 255) == 48))) {
            entities[(idx * 5) + 2] = (short) (entities[(idx * 5) + 2] ^ 1);
        } else if ((entities[41] & 255) == 91 || (!((entities[35] & 255) != 0) && (entities[41] & 255) == 46)) {
            spawnBullet(2, entities[(idx * 5) + 3], entities[(idx * 5) + 4], directionSector(entities[(idx * 5) + 3], entities[(idx * 5) + 4], heroX, heroY), 1, (byte) -128);
        } else if ((entities[41] & 255) == 99) {
            entities[(idx * 5) + 1] &= 65280;
        }
        if ((entities[41] & 255) < 30) {
            // Adding 2 and wrapping past 5 by subtracting 6 keeps the frame's parity: 4 goes to 0
            // and 5 goes to 1, so the ^1 toggle above still holds.
            entities[(idx * 5) + 2] = (short) (entities[(idx * 5) + 2] + 2);
            if ((entities[(idx * 5) + 2] & 255) > 5) {
                entities[(idx * 5) + 2] = (short) (entities[(idx * 5) + 2] - 6);
            }
        }
    }

    public void updateJump(int idx) {
        entities[(idx * 5) + 3] = (short) (entities[(idx * 5) + 3] + (cosine(entities[(idx * 5) + 1] >> 8) * 6 / 1000));
        // In these x bands y moves by half the x step, so the entity follows a slope. The later
        // bands use the opposite sign.
        if ((entities[(idx * 5) + 3] > 280 && entities[(idx * 5) + 3] < 344) || (entities[(idx * 5) + 3] > 664 && entities[(idx * 5) + 3] < 728)) {
            entities[(idx * 5) + 4] = (short) (entities[(idx * 5) + 4] - (3 * cosine(entities[(idx * 5) + 1] >> 8) / 1000));
        } else if ((entities[(idx * 5) + 3] > 1052 && entities[(idx * 5) + 3] < 1112) || (entities[(idx * 5) + 3] > 1152 && entities[(idx * 5) + 3] < 1212)) {
            entities[(idx * 5) + 4] = (short) (entities[(idx * 5) + 4] + (3 * cosine(entities[(idx * 5) + 1] >> 8) / 1000));
        } else if (!location(entities[(idx * 5) + 3], entities[(idx * 5) + 4])) {
            entities[(idx * 5) + 4] = (short) (entities[(idx * 5) + 4] + 10);
            entities[(idx * 5) + 3] = (short) (entities[(idx * 5) + 3] - (cosine(entities[(idx * 5) + 1] >> 8) * 2 / 1000));
        }
        entities[(idx * 5) + 2] = (short) (entities[(idx * 5) + 2] + 1);
        if ((entities[(idx * 5) + 2] & 255) == 3) {
            entities[(idx * 5) + 2] &= 65280;
        }
        if ((entities[(idx * 5) + 1] & 255) == 18 && location(entities[(idx * 5) + 3], entities[(idx * 5) + 4] + 4)) {
            // 512 is state 2. The health byte is kept, and the sprite is set 1, frame 0.
            entities[(idx * 5)] = (short) (512 + (entities[(idx * 5)] & 255));
            entities[(idx * 5) + 1] &= 65280;
            entities[(idx * 5) + 2] = 256;
        }
    }

    public void updateLanding(int idx) {
        if ((entities[(idx * 5)] & 255) == 0) {
            entities[(idx * 5)] = 0;
            spawnEffect(5, entities[(idx * 5) + 3], entities[(idx * 5) + 4], 6, 2);
        } else {
            entities[(idx * 5) + 2]++;
            if ((entities[(idx * 5) + 2] & 255) == 4) {
                entities[(idx * 5)] = (short) (768 + (entities[(idx * 5)] & 255));
                entities[(idx * 5) + 1] &= 65280;
                entities[(idx * 5) + 2] = 512;
            }
        }
    }

    public void updateAttack(int idx) {
        if ((entities[(idx * 5)] & 255) == 0) {
            entities[(idx * 5)] = 0;
            spawnEffect(5, entities[(idx * 5) + 3], entities[(idx * 5) + 4], 6, 2);
            addScore(300);
        } else {
            if (heroY < entities[(idx * 5) + 4] - 48) {
                entities[(idx * 5) + 2] &= 65280;
            } else if (heroY < entities[(idx * 5) + 4] - 32) {
                entities[(idx * 5) + 2] = (short) ((entities[(idx * 5) + 2] & 65280) + 1);
            } else {
                entities[(idx * 5) + 2] = (short) ((entities[(idx * 5) + 2] & 65280) + 2);
            }
            if (heroX > entities[(idx * 5) + 3]) {
                // Direction values 0 to 5 and 13 to 17 count as one half. Toward the hero this
                // picks 3 or 21 on the right and 15 or 9 on the left.
                if ((entities[(idx * 5) + 1] >> 8) % 12 < 6 && entities[(idx * 5) + 1] >> 8 != 12) {
                    entities[(idx * 5) + 1] = (short) (768 + (entities[(idx * 5) + 1] & 255));
                } else {
                    entities[(idx * 5) + 1] = (short) (5376 + (entities[(idx * 5) + 1] & 255));
                }
            } else if ((entities[(idx * 5) + 1] >> 8) % 12 < 6 && entities[(idx * 5) + 1] >> 8 != 12) {
                entities[(idx * 5) + 1] = (short) (3840 + (entities[(idx * 5) + 1] & 255));
            } else {
                entities[(idx * 5) + 1] = (short) (2304 + (entities[(idx * 5) + 1] & 255));
            }
            // Fires at half of stageParams[stage][16]. Integer division makes 15 fire at tick 7.
            if ((entities[(idx * 5) + 1] & 255) == stageParams[stage][16] / 2) {
                spawnBullet(2, entities[(idx * 5) + 3] + ((cosine(entities[(idx * 5) + 1] >> 8) < 0) ? 1 : -1) * frameOffsets[frameIndex[(entities[(idx * 5) + 2] >> 8)][entities[(idx * 5) + 2] & 255] * 2 + 0], entities[(idx * 5) + 4] + frameOffsets[frameIndex[(entities[(idx * 5) + 2] >> 8)][entities[(idx * 5) + 2] & 255] * 2 + 1], directionSector(entities[(idx * 5) + 3], entities[(idx * 5) + 4] - 32, heroX, heroY), 1, (byte) -128);
            } else if ((entities[(idx * 5) + 1] & 255) == stageParams[stage][16]) {
                entities[(idx * 5)] = (short) (1024 + (entities[(idx * 5)] & 255));
                if ((entities[(idx * 5) + 1] >> 8) % 12 < 6) {
                    entities[(idx * 5) + 1] = 20;
                } else {
                    // 3092 is direction 12 with timer 20. The other branch gives direction 0 with
                    // the same timer.
                    entities[(idx * 5) + 1] = 3092;
                }
                entities[(idx * 5) + 2] = 768;
            }
        }
    }

    public void updateCooldown(int idx) {
        if ((entities[(idx * 5)] & 255) == 0) {
            entities[(idx * 5)] = 0;
            spawnEffect(5, entities[(idx * 5) + 3], entities[(idx * 5) + 4] - 12, 6, 2);
        } else {
            entities[(idx * 5) + 2] = (short) (entities[(idx * 5) + 2] + 1);
            if ((entities[(idx * 5) + 2] & 255) == 4) {
                entities[(idx * 5)] = (short) (256 + (entities[(idx * 5)] & 255));
                entities[(idx * 5) + 2] = 0;
            }
        }
    }

    public void updateFollow(int idx) {
        if ((entities[(idx * 5)] & 255) != 0 && !gameOver) {
            entities[(idx * 5) + 2] = (short) (entities[(idx * 5) + 2] + 1);
            // In state 5 it sinks 4 per tick until it is 16 below the hero, then switches to state
            // 7.
            if (entities[(idx * 5) + 4] > heroY + 16 && entities[(idx * 5)] >> 8 == 5) {
                entities[(idx * 5)] = (short) (1792 + (entities[(idx * 5)] & 255));
                entities[(idx * 5) + 1] &= 65280;
            } else if (entities[(idx * 5)] >> 8 == 5) {
                entities[(idx * 5) + 4] = (short) (entities[(idx * 5) + 4] + 4);
                if (bossEntityIdx == -1) {
                    if (heroX > entities[(idx * 5) + 3]) {
                        entities[(idx * 5) + 1] = (short) ((entities[(idx * 5) + 1] & 255) + (0 << 8));
                    } else if (heroX < entities[(idx * 5) + 3]) {
                        entities[(idx * 5) + 1] = (short) (3072 + (entities[(idx * 5) + 1] & 255));
                    }
                }
            } else {
                entities[(idx * 5) + 4] = (short) (entities[(idx * 5) + 4] - 6);
                // the hero rides on this entity
                if (bossEntityIdx == idx) {
                    heroX = entities[(idx * 5) + 3];
                    // The rider's y offset depends on the hero sprite: 8 for sprite 8463 and 32
                    // otherwise.
                    if (heroSprite == 8463) {
                        heroY = entities[(idx * 5) + 4] + 8;
                    } else {
                        heroY = entities[(idx * 5) + 4] + 32;
                    }
                    // Riding above the camera top by more than 8 kills the hero, and the rider
                    // link is cleared so later ticks stop moving the hero.
                    if (entities[(idx * 5) + 4] < cameraY - 8) {
                        beginDying();
                        bossEntityIdx = (byte) -1;
                    }
                }
            }
            // The 2-unit dead zone stops x from jittering around the hero's x. State 12 always
            // moves.
            if (absolute(heroX - entities[(idx * 5) + 3]) > 2 || entities[(idx * 5)] >> 8 == 12) {
                entities[(idx * 5) + 3] = (short) (entities[(idx * 5) + 3] + (cosine(entities[(idx * 5) + 1] >> 8) * 3 / 1000));
            }
            // (timer % 2) * 4 - 2 is -2 on even ticks and 2 on odd ones, so y bobs by 2 each way
            // and nets zero over two ticks.
            entities[(idx * 5) + 4] = (short) (entities[(idx * 5) + 4] - (((entities[(idx * 5) + 1] & 255) % 2) * 4 - 2));
        } else {
            // 1536 is state 6 with health 0, and 1280 is sprite set 5, frame 0.
            entities[(idx * 5)] = 1536;
            entities[(idx * 5) + 1] &= 65280;
            entities[(idx * 5) + 2] = 1280;
            if (bossEntityIdx == idx) {
                if (heroSprite == 8463) {
                    heroAction = 7;
                } else {
                    heroY -= 16;
                }
                // A released rider gets 10 ticks of stunTimer.
                stunTimer = 10;
                bossEntityIdx = (byte) -1;
            }
            if (!gameOver) {
                addScore(100);
            }
        }
    }

    public void updateFall(int idx) {
        entities[(idx * 5) + 4] = (short) (entities[(idx * 5) + 4] + 6);
        // XOR 12 swaps the direction each tick, 0 to 12 and back and 3 to 15 and back, so the
        // facing flips while falling.
        entities[(idx * 5) + 1] = (short) ((entities[(idx * 5) + 1] & 255) + (((entities[(idx * 5) + 1] >> 8) ^ 12) << 8));
        // The timer is not advanced here, so effects follow whatever timer the caller keeps,
        // including 0.
        if ((entities[(idx * 5) + 1] & 255) % 6 == 0) {
            spawnEffect(10, entities[(idx * 5) + 3], entities[(idx * 5) + 4], 6, 2);
        }
    }

    public void updateCharge2(int n) {
        if ((entities[n * 5] & 255) == 0) {
            entities[n * 5] = 768;
            entities[n * 5 + 1] &= 65280;
            entities[n * 5 + 2] = 512;
            addScore(100);
            return;
        }
        entities[n * 5 + 3] = (short) (entities[n * 5 + 3] + cosine(entities[n * 5 + 1] >> 8) * 2 / 1000);
        if ((entities[n * 5 + 1] & 255) < 5) {
            entities[n * 5 + 4] = (short) (entities[n * 5 + 4] - 4);
        } else if ((entities[n * 5 + 1] & 255) == 5) {
            entities[n * 5 + 2]++;
        } else {
            entities[n * 5 + 4] = (short) (entities[n * 5 + 4] + 8);
        }
        int n2;
        if (heroX > entities[n * 5 + 3]) {
            n2 = 0;
        } else {
            n2 = 12;
        }
        // On terrain 2 the entity is clamped to 176 below cameraY and lands in state 2, facing the
        // hero (0 right, 12 left).
        if (terrainType == 2 && entities[n * 5 + 4] >= 176 + cameraY) {
            entities[n * 5] = (short) ((entities[n * 5] & 255) + 512);
            entities[n * 5 + 1] = (short) (n2 << 8);
            entities[n * 5 + 2] = 256;
            entities[n * 5 + 4] = (short) (176 + cameraY);
        } else if (terrainType == 3 && (entities[n * 5 + 1] & 255) > 8 && location(entities[n * 5 + 3], entities[n * 5 + 4])) {
            // Clearing the low 3 bits snaps y down to a multiple of 8: 203 becomes 200.
            entities[n * 5 + 4] &= 65528;
            // Adding 256 raises the state by one and keeps health.
            entities[n * 5] += 256;
            entities[n * 5 + 1] = (short) (n2 << 8);
            entities[n * 5 + 2] = 256;
        }
    }
}
