import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

/**
 * Behaviour handlers over itemPositions. Each takes a slot idx and works on the five shorts at idx *
 * 5. Fixed indices name other slots: 60 is slot 12, 65 is 13, 70 is 14, 75 is 15, 80 is 16 and 85
 * is 17; +1 is the timer, +3 is x and +4 is y.
 */
class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth, screenHeight;

    int viewX;
    boolean soundEnabled;
    int keyCode;
    int level;

    int score;
    long lastTime;
    byte mode;
    boolean paused;
    byte menuCount;

    int stage, lives;
    int playerVelocityX, playerVelocityY;
    byte bulletType;
    byte bulletSpeed;

    byte[] bulletDirection;

    byte[] bulletLife;

    boolean[] bulletActive;
    Image bossImage;

    byte[][] itemBoxes;
    byte[] itemStates;

    // Five shorts per sprite: state, timer (low byte) and direction (high byte), frame, x, y.
    short[] itemPositions;

    int itemCount;

    public boolean moveSprite(int idx) {
        if ((itemPositions[0] & 0xFF) == 0) {
            if ((itemPositions[1] & 0xFF) == 3) {
                itemPositions[idx * 5] = (short) (itemPositions[idx * 5] & 0xFF00);
                itemPositions[idx * 5 + 3] += ((nextRandomLimit(3) - 1) * 4);
                itemPositions[idx * 5 + 4] += ((nextRandomLimit(5) - 2) * 4);
            } else if ((itemPositions[1] & 0xFF) > 5) {
                itemPositions[idx * 5 + 4] += 6;

            }

            return true;

        }

        itemPositions[idx * 5] = (short) ((itemPositions[idx * 5] & 0xFF00) + 64);

        if ((itemPositions[idx * 5 + 1] & 0xFF) == 24) {
            itemPositions[idx * 5 + 1] = (short) (itemPositions[idx * 5 + 1] & 0xFF00);
        }

        int ves2 = (itemPositions[1] & 0xFF);

        if (itemCount == 0) {
            int x4;
            // Spread factor. Below 10 it is 50. It rises 2 per tick to 90 at 30, then falls 6 per
            // tick, reaching 0 at 45.
            if (ves2 < 10) {
                x4 = 50;

            } else if (ves2 <= 30) {
                x4 = 50 + (ves2 - 10) * 2;

            } else {
                x4 = 90 - (ves2 - 30) * 6;

            }

            // (idx + timer) % 12 * 2 gives an even sector from 0 to 22. Neighbouring slots are one
            // step of 2 apart, so the wave travels along the chain.
            itemPositions[idx * 5 + 3] = (short) (itemPositions[3] - 20 + (cosine(((idx + (itemPositions[idx * 5 + 1] & 0xFF)) % 12) * 2) * 6) / 1000);
            // With x4 = 90 and idx 17, the drop below the anchor is 16 * 90 / 16 = 90.
            itemPositions[idx * 5 + 4] = (short) (itemPositions[4] + 12 - ((idx - 1) * x4 / 16));
        } else if (itemCount == 4) {
            if (ves2 < 14) {
                if (idx == 2) {
                    // Slot 2 hangs off sprite 0 at (-20, +12). Every later slot hangs off slot
                    // idx-1 as it stands now, so the order in which slots are processed decides
                    // whether a link lags one frame.
                    itemPositions[idx * 5 + 3] = (short) (itemPositions[3] - 20 - (cosine((ves2 + 14 + idx) % 24) * ves2) / 1000);
                    itemPositions[idx * 5 + 4] = (short) (itemPositions[4] + 12 + (sine((ves2 + 14 + idx) % 24) * ves2) / 1000);
                } else {
                    itemPositions[idx * 5 + 3] = (short) (itemPositions[(idx - 1) * 5 + 3] - (cosine((ves2 + 14 + idx) % 24) * ves2) / 1000);
                    itemPositions[idx * 5 + 4] = (short) (itemPositions[(idx - 1) * 5 + 4] + (sine((ves2 + 14 + idx) % 24) * ves2) / 1000);
                }
            } else if (ves2 < 17) {
                // Step shrinks as ves2 grows: ves2 = 14 gives 8 - 6 = 2, and 16 gives 1.
                itemPositions[idx * 5 + 3] = (short) (itemPositions[idx * 5 + 3] - (8 - ((ves2 - 1) / 2)));
                itemPositions[idx * 5 + 4] = (short) (itemPositions[idx * 5 + 4] - 3);
            } else if (ves2 < 33) {
                // Across ves2 17 to 32 this lifts one slot per tick, idx 2 to 17, onto lives -
                // 16.
                if (idx == (ves2 - 15)) {
                    itemPositions[idx * 5 + 4] = (short) (lives - 16);
                }
            } else if (ves2 < 40) {
                if (ves2 == 39) {
                    if (idx == 2) {
                        itemPositions[idx * 5 + 3] = (short) (itemPositions[3] - 20 - (cosine(idx + 2) * 4) / 1000);
                        itemPositions[idx * 5 + 4] = (short) (itemPositions[4] + 12 + (sine(idx + 2) * 4) / 1000);
                    } else {
                        itemPositions[idx * 5 + 3] = (short) (itemPositions[(idx - 1) * 5 + 3] - (cosine(idx + 2) * 4) / 1000);
                        itemPositions[idx * 5 + 4] = (short) (itemPositions[(idx - 1) * 5 + 4] + (sine(idx + 2) * 4) / 1000);
                    }

                    if (idx == 17) {
                        // 3072 is 12 << 8: direction 12, with the timer byte kept. 517 is 2 << 8 |
                        // 5, read back as indexX 2 and indexY 5 where frames are split.
                        itemPositions[idx * 5 + 1] = (short) (3072 + (itemPositions[idx * 5 + 1] & 0xFF));
                        itemPositions[idx * 5 + 2] = 517;
                    } else {
                        itemPositions[idx * 5 + 2] = (short) (itemPositions[idx * 5 + 2] ^ 0x1);
                    }
                }
            } else if (ves2 < 51) {
                if (idx == 17) {
                    // Only on odd ticks, so the frame is reapplied every other tick.
                    if (ves2 % 2 == 1) {
                        itemPositions[idx * 5 + 1] = (short) (3072 + (itemPositions[idx * 5 + 1] & 0xFF));
                        itemPositions[idx * 5 + 2] = 517;
                    }
                } else {
                    itemPositions[idx * 5 + 2] = (short) (itemPositions[idx * 5 + 2] ^ 0x1);
                }
            } else if (ves2 < 58) {
                // Steps of 3 toward y0 + 10 - idx, clamped so the last step cannot overshoot.
                if (itemPositions[idx * 5 + 4] != itemPositions[4] + 10 - idx) {
                    itemPositions[idx * 5 + 4] = (short) (itemPositions[idx * 5 + 4] - 3);
                    if (itemPositions[idx * 5 + 4] < itemPositions[4] + 10 - idx) {
                        itemPositions[idx * 5 + 4] = (short) (itemPositions[4] + 10 - idx);
                    }
                }

                // Steps of 16 toward x0 - 27 + idx * 8, from -11 for slot 2 to +109 for slot 17,
                // clamped the same way.
                if (itemPositions[idx * 5 + 3] != itemPositions[3] - 27 + idx * 8) {
                    itemPositions[idx * 5 + 3] = (short) (itemPositions[idx * 5 + 3] + 16);
                    if (itemPositions[idx * 5 + 3] > itemPositions[3] - 27 + idx * 8) {
                        itemPositions[idx * 5 + 3] = (short) (itemPositions[3] - 27 + idx * 8);
                    }
                }
            } else {
                // Returns to the rest spot (x0 - 20, y0 + 12), clamped at each step.
                if (itemPositions[idx * 5 + 4] != itemPositions[4] + 12) {
                    itemPositions[idx * 5 + 4] = (short) (itemPositions[idx * 5 + 4] + 2);
                    if (itemPositions[idx * 5 + 4] > itemPositions[4] + 12) {
                        itemPositions[idx * 5 + 4] = (short) (itemPositions[4] + 12);
                    }
                }

                if (itemPositions[idx * 5 + 3] != itemPositions[3] - 20) {
                    itemPositions[idx * 5 + 3] = (short) (itemPositions[idx * 5 + 3] - 16);
                    if (itemPositions[idx * 5 + 3] < itemPositions[3] - 20) {
                        itemPositions[idx * 5 + 3] = (short) (itemPositions[3] - 20);
                    }
                }
            }

        } else {
            // The direction byte of sprite 0 selects this pattern when it equals 9.
            if (itemPositions[1] >> 8 == 9) {
                if (ves2 < 32) {
                    int x4;
                    // Triangle ramp: 0 at ves2 = 0, 12 at 16, and back to 0 at 32.
                    if (ves2 < 16) {
                        x4 = ves2 * 3 / 4;

                    } else {
                        x4 = (32 - ves2) * 3 / 4;

                    }

                    if (idx == 2) {
                        itemPositions[idx * 5 + 3] = (short) (itemPositions[3] - 20 - (cosine(((itemPositions[idx * 5 + 1] & 0xFF) + idx) % 24) * x4) / 1000);
                        itemPositions[idx * 5 + 4] = (short) (itemPositions[4] + 12 + (sine(((itemPositions[idx * 5 + 1] & 0xFF) + idx) % 24) * x4) / 1000);
                    } else {
                        itemPositions[idx * 5 + 3] = (short) (itemPositions[(idx - 1) * 5 + 3] - (cosine(((itemPositions[idx * 5 + 1] & 0xFF) + idx) % 24) * x4) / 1000);
                        itemPositions[idx * 5 + 4] = (short) (itemPositions[(idx - 1) * 5 + 4] + (sine(((itemPositions[idx * 5 + 1] & 0xFF) + idx) % 24) * x4) / 1000);
                    }

                } else {
                    int x4;
                    // 0 to 48 for ves2 32 to 38. From 39 it is (46 - ves2) * 8, so 56 down to 8.
                    if (ves2 < 39) {
                        x4 = (ves2 - 32) * 8;

                    } else {
                        x4 = (46 - ves2) * 8;

                    }

                    itemPositions[idx * 5 + 3] = (short) (itemPositions[3] - 20 - (((idx - 1) * x4) / 16));
                    itemPositions[idx * 5 + 4] = (short) (itemPositions[4] + 12 - (sine((idx + (itemPositions[idx * 5 + 1] & 0xFF)) % 12 * 2) * 4) / 1000);
                }

            } else {
                int x4;
                if (ves2 < 16) {
                    x4 = (ves2 * (idx - 1)) / 4;

                } else if (ves2 < 28) {
                    int x5;
                    // 61 to 64 for ves2 16 to 19. From 20 it is (28 - ves2) * 8, so 64 down to 8.
                    if (ves2 < 20) {
                        x5 = 60 + (ves2 - 15);

                    } else {
                        x5 = (28 - ves2) * 8;

                    }

                    // Slots past 33 - ves2 fold back. For ves2 = 20 the fold is at 13, so idx 15
                    // uses 25 - 15 = 10.
                    if (idx > (33 - ves2)) {
                        x4 = (x5 * (((33 - ves2) * 2 - 1) - idx) / 16);

                    } else {
                        x4 = (x5 * (idx - 1) / 16);

                    }

                } else if (ves2 < 37) {
                    x4 = -(ves2 - 28) * 6 * (idx - 1) / 16;

                } else {
                    x4 = -(46 - ves2) * 6 * (idx - 1) / 16;

                }

                itemPositions[idx * 5 + 3] = (short) (itemPositions[3] - 20 - x4);
                itemPositions[idx * 5 + 4] = (short) (itemPositions[4] + 12 + (sine((idx + (itemPositions[idx * 5 + 1] & 0xFF)) % 12 * 2) * 4) / 1000);
            }

        }

        return false;
    }

    public boolean updateActor(int idx) {
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            if (itemCount != 5) {
                // Runs once, since itemCount becomes 5. It clears the state byte of slots 0
                // to 19 and restarts this slot's timer, so the array must hold at least 100
                // shorts.
                for (int slot = 0; slot < 20; slot++) {
                    if (idx == slot) {
                        itemPositions[idx * 5 + 1] = (short) (itemPositions[idx * 5 + 1] & 0xFF00);

                    } else {
                        itemPositions[slot * 5] = (short) (itemPositions[slot * 5] & 0xFF00);

                    }

                }

                itemCount = 5;
                addScore(3000);

            }

            if ((itemPositions[idx * 5 + 1] & 0xFF) < 50) {
                addSpriteSlot(5, itemPositions[idx * 5 + 3] - 40 + nextRandomLimit(11) * 8, itemPositions[idx * 5 + 4] + 40, 6, 8);

            } else if ((itemPositions[idx * 5 + 1] & 0xFF) == 50) {
                requestRedraw();
                playMusic(-1, 9);

                bossImage = loadImage("b66");
                loadEnemy("b66");

                itemPositions[idx * 5 + 2] = 2;

                addSprite(6, itemPositions[idx * 5 + 3], (short) (itemPositions[idx * 5 + 4] + 4), 0, 12, 17);

            } else if ((itemPositions[idx * 5 + 1] & 0xFF) == 70) {
                itemPositions[idx * 5] = 0;
                itemCount = 6;

                // Reads slot 17's position before its state is cleared below.
                addSprite(6, itemPositions[88], itemPositions[89], 0, 12, 16);

                itemPositions[85] = 0;

                unloadLevelData();

            }

        } else {
            if (soundEnabled) {
                itemPositions[idx * 5 + 4] += 2;
                // These triggers test y for equality while y steps by 2. The starting y must
                // therefore be even, or -20, 0 and 64 are never hit and soundEnabled never clears.
                if (itemPositions[idx * 5 + 4] == -20) {
                    addSprite(34, (short) (itemPositions[idx * 5 + 3] - 96), (short) (itemPositions[idx * 5 + 4] + 36), 1, 12, 14);
                    addSprite(34, (short) (itemPositions[idx * 5 + 3] + 96), (short) (itemPositions[idx * 5 + 4] + 36), 1, 12, 15);

                } else if (itemPositions[idx * 5 + 4] == 0) {
                    addSprite(33, (short) (itemPositions[idx * 5 + 3] - 12), (short) (itemPositions[idx * 5 + 4] + 28), 3, 12, 17);
                    addSprite(33, (short) (itemPositions[idx * 5 + 3] + 12), (short) (itemPositions[idx * 5 + 4] + 28), 4, 12, 17);

                } else if (itemPositions[idx * 5 + 4] == 64) {
                    soundEnabled = false;

                    itemPositions[idx * 5 + 1] = (short) (itemPositions[idx * 5 + 1] & 0xFF00);

                }

                return true;

            } else {
                if (itemCount < 3) {
                    itemPositions[idx * 5 + 1]--;

                    // Slots 14 and 15 both have zero state.
                    if (itemPositions[70] == 0 && itemPositions[75] == 0) {
                        itemCount = 4;

                    }

                } else if ((itemPositions[idx * 5 + 1] & 0xFF) < 25 && itemCount == 3) {
                    itemPositions[idx * 5 + 4] = (short) (itemPositions[idx * 5 + 4] - 2);

                } else if ((itemPositions[idx * 5 + 1] & 0xFF) < 50) {
                    // Frame 1 splits into indexX 0 and indexY 1. The itemBoxes entry times 2
                    // indexes an (x, y) pair in itemStates.
                    if ((itemPositions[idx * 5 + 1] & 0xFF) == 25) {
                        itemPositions[idx * 5 + 2] = 1;

                        int indexX = itemPositions[idx * 5 + 2] >> 8;
                        int indexY = itemPositions[idx * 5 + 2] & 0xFF;

                        addSprite(4, (short) (itemPositions[idx * 5 + 3] + itemStates[itemBoxes[indexX][indexY] * 2 + 0]), (short) (itemPositions[idx * 5 + 4] + itemStates[itemBoxes[indexX][indexY] * 2 + 1]), -1, 6, 19);
                        if (itemPositions[70] == 0) {
                            int spawned = addSprite(1, (short) (itemPositions[idx * 5 + 3] - 96), (short) (itemPositions[idx * 5 + 4] + 16), -1, 21, 0);

                            // addSprite returns -1 when it placed nothing, so the frame is only
                            // touched on a real slot.
                            if (spawned != -1) {
                                itemPositions[spawned * 5 + 2] += 4;

                            }

                        }
                        if (itemPositions[75] == 0) {
                            int spawned = addSprite(1, (short) (itemPositions[idx * 5 + 3] + 96), (short) (itemPositions[idx * 5 + 4] + 16), -1, 15, 0);

                            if (spawned != -1) {
                                itemPositions[spawned * 5 + 2] += 4;

                            }

                        }

                    } else if ((itemPositions[idx * 5 + 1] & 0xFF) == 30) {
                        itemPositions[idx * 5 + 2] = 0;

                    }

                } else if (itemCount == 3) {
                    if ((itemPositions[idx * 5 + 1] & 0xFF) < 74) {
                        itemPositions[idx * 5 + 4] = (short) (itemPositions[idx * 5 + 4] + 2);

                    } else {
                        itemPositions[71] = (short) (itemPositions[71] & 0xFF00);

                        itemPositions[76] = (short) (itemPositions[76] & 0xFF00);

                        itemPositions[idx * 5 + 1] = (short) (itemPositions[idx * 5 + 1] & 0xFF00);

                        // Picks the next attack: slot 15 if 14 is gone, slot 14 if 15 is gone,
                        // otherwise at random.
                        if (itemPositions[70] == 0) {
                            itemCount = 1;

                        } else if (itemPositions[75] == 0) {
                            itemCount = 0;

                        } else {
                            itemCount = nextRandomLimit(2);

                        }

                    }

                } else {
                    itemPositions[idx * 5 + 1] = (short) (itemPositions[idx * 5 + 1] & 0xFF00);

                }

            }

        }

        return false;
    }

    public void trackPlayerX(int idx) {
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            addScore(500);

            addSpriteSlot(5, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], 0, 0);
            itemPositions[idx * 5] = 0;

        } else {
            itemPositions[idx * 5 + 4] = (short) (itemPositions[84] + 28);

            // Screen-relative columns: left of 88 sets direction 12 (3072) with frame 0, right of
            // 152 sets direction 0 with frame 2, and between sets frame 1.
            if (playerVelocityX < (stage + 88)) {
                itemPositions[idx * 5 + 1] = 3072;
                itemPositions[idx * 5 + 2] = (short) (itemPositions[idx * 5 + 2] & 0xFF00);

            } else if (playerVelocityX > (stage + 152)) {
                itemPositions[idx * 5 + 1] = 0;
                itemPositions[idx * 5 + 2] = (short) ((itemPositions[idx * 5 + 2] & 0xFF00) + 2);

            } else {
                itemPositions[idx * 5 + 1] = 3072;
                itemPositions[idx * 5 + 2] = (short) ((itemPositions[idx * 5 + 2] & 0xFF00) + 1);

            }

        }

    }

    public boolean updateWalker4(int idx) {
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            int lastSeglement;

            addScore(1000);

            itemPositions[idx * 5] = 0;

            addSpriteSlot(5, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], 0, 0);

            if (itemCount == 2) {
                lastSeglement = idx - 2;

                // In dual mode the segments of this arm sit at idx-2, idx-4 …, one parity only.
                // Stopping above 2 spares slots 0 to 2.
                while (lastSeglement > 2) {
                    if (itemPositions[lastSeglement * 5] != 0) {
                        itemPositions[lastSeglement * 5] = 0;

                        addSpriteSlot(5, itemPositions[lastSeglement * 5 + 3], itemPositions[lastSeglement * 5 + 4], 0, 0);

                    }

                    lastSeglement -= 2;

                }

            } else if (itemCount == (idx - 14)) {
                // In single mode slots 13 down to 5 are this arm's segments, and all of them go
                // with it.
                lastSeglement = 13;

                while (lastSeglement > 4) {
                    if (itemPositions[lastSeglement * 5] != 0) {
                        itemPositions[lastSeglement * 5] = 0;

                        addSpriteSlot(5, itemPositions[lastSeglement * 5 + 3], itemPositions[lastSeglement * 5 + 4], 0, 0);

                    }

                    lastSeglement--;

                }

                if (itemPositions[70] == 0) {
                    itemCount = 1;

                } else if (itemPositions[75] == 0) {
                    itemCount = 0;

                }

            }

        } else {
            int angle3;

            if (soundEnabled) {
                itemPositions[idx * 5 + 4] += 2;

                itemPositions[idx * 5 + 1] = (short) (itemPositions[idx * 5 + 1] & 0xFF00);

            } else if (((itemCount == (idx - 14)) && itemCount < 2) || itemCount == 2) {
                // In dual mode slot 15 waits while slot 14 lives and the two arm timers differ.
                // Both timers restart so the arms move in step.
                if (itemCount == 2 && idx == 15 && (itemPositions[71] & 0xFF) != (itemPositions[76] & 0xFF) && itemPositions[70] != 0) {
                    itemPositions[71] = (short) (itemPositions[71] & 0xFF00);

                    itemPositions[76] = (short) (itemPositions[76] & 0xFF00);

                    return true;

                }

                if ((itemPositions[idx * 5 + 1] & 0xFF) == 1) {
                    itemPositions[idx * 5 + 2] = 257;
                    // On tick 1 the arm aims straight at the player. The direction goes in the
                    // high byte and the tick stays 1.
                    itemPositions[idx * 5 + 1] = (short) ((directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], playerVelocityX, playerVelocityY) << 8) + 1);

                }

                // Tracking lasts 36 ticks for one arm, or 20 in dual mode.
                if (((itemPositions[idx * 5 + 1] & 0xFF) < 37 && itemCount < 2) || ((itemPositions[idx * 5 + 1] & 0xFF) < 21 && itemCount == 2)) {
                    if ((itemPositions[idx * 5 + 1] & 0xFF) % 4 == 1) {
                        if (itemCount == 2) {
                            // In dual mode each arm spawns every second slot below itself. For
                            // slot 14 the timer runs 1, 5 … 17 and gives 12 - 0, 12 - 2 … 12 - 8,
                            // so slots 12 down to 4. Slot 15 gets slots 13 down to 5. This matches
                            // the step-2 cleanup loop above.
                            addSprite(37, (short) (itemPositions[83] - 96 + ((idx - 14) * 192)), (short) (itemPositions[84] + 16), 2, 12, idx - 2 - ((itemPositions[idx * 5 + 1] & 0xFF) / 4) * 2);

                        } else {
                            // In single mode the timer runs 1, 5 … 33 and gives target slots 13
                            // down to 5. That is the same range the cleanup loop clears.
                            addSprite(37, (short) (itemPositions[83] - 96 + ((idx - 14) * 192)), (short) (itemPositions[84] + 16), 2, 12, 13 - ((itemPositions[idx * 5 + 1] & 0xFF) / 4));

                        }

                    }

                    angle3 = itemPositions[idx * 5 + 1] >> 8;

                    int x8 = directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], playerVelocityX, playerVelocityY);

                    // Turns one sector per tick toward the player. Adding 23 steps back without a
                    // negative modulo.
                    if (x8 != angle3) {
                        if (compareDirection(angle3, x8) == 1) {
                            angle3 = (angle3 + 1) % 24;

                        } else {
                            angle3 = (angle3 + 23) % 24;

                        }

                        itemPositions[idx * 5 + 1] = (short) ((angle3 << 8) + (itemPositions[idx * 5 + 1] & 0xFF));

                    }

                } else if ((itemCount == 2 && itemPositions[(idx - 2) * 5] == 0) || (itemCount < 2 && itemPositions[65] == 0)) {
                    // When the nearest segment is gone, the arm heads for its anchor: 96 left for
                    // slot 14 and 96 right for slot 15 of slot 16, 36 below.
                    angle3 = directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], itemPositions[83] - 96 + (idx - 14) * 192, itemPositions[84] + 36);

                } else {
                    if (itemCount == 2) {
                        angle3 = directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], itemPositions[(idx - 2) * 5 + 3], itemPositions[(idx - 2) * 5 + 4]);

                    } else {
                        angle3 = directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], itemPositions[68], itemPositions[69]);

                    }

                }

                // Docking: not on tick 1, at or above anchor y, and within 3 of anchor x. It then
                // snaps exactly onto the anchor.
                if ((itemPositions[idx * 5 + 1] & 0xFF) != 1 && itemPositions[idx * 5 + 4] <= (itemPositions[84] + 36) && absolute((itemPositions[83] - 96 + ((idx - 14) * 192)) - itemPositions[idx * 5 + 3]) <= 3) {
                    itemPositions[idx * 5 + 3] = (short) (itemPositions[83] - 96 + ((idx - 14) * 192));
                    itemPositions[idx * 5 + 4] = (short) (itemPositions[84] + 36);

                    if (itemCount == 2 || (itemPositions[81] & 0xFF) == 2) {
                        // Mode 3 starts only when slots 12 and 13 are empty and either one arm is
                        // gone or both sit exactly on their anchors.
                        if ((itemPositions[70] == 0 || itemPositions[75] == 0
                                || (itemPositions[73] == itemPositions[83] - 96
                                        && itemPositions[78] == (itemPositions[83] + 96)
                                        && itemPositions[74] == (itemPositions[84] + 36)
                                        && itemPositions[79] == (itemPositions[84] + 36))) && itemPositions[65] == 0
                                && itemPositions[60] == 0) {
                            itemCount = 3;

                            itemPositions[72] = 256;
                            itemPositions[77] = 256;
                            itemPositions[74] -= 2;
                            itemPositions[79] -= 2;

                            itemPositions[81] = (short) (itemPositions[81] & 0xFF00);

                        }

                    } else if (itemPositions[65] == 0) {
                        if (itemPositions[70] == 0) {
                            itemCount = 1;

                        } else if (itemPositions[75] == 0) {
                            itemCount = 0;

                        } else {
                            itemCount = nextRandomLimit(3);

                        }

                        itemPositions[idx * 5 + 1] = (short) (itemPositions[idx * 5 + 1] & 0xFF00);

                        itemPositions[idx * 5 + 2] = 256;

                        // Counts finished single attacks. When the low byte reaches 2, the next
                        // dock takes the mode 3 check above.
                        itemPositions[81]++;

                    }

                } else {
                    // The cosine and sine results are used as thousandths, so each step moves
                    // about 6 units.
                    itemPositions[idx * 5 + 3] += ((cosine(angle3) * 6) / 1000);
                    itemPositions[idx * 5 + 4] -= ((sine(angle3) * 6) / 1000);

                }

            } else if (itemCount == 3) {
                // While slot 16's tick is 1 to 23, the arm rises 2 per frame. It fires on ticks 9
                // and 19 using the frame 257 just set, read as indexX 1 and indexY 1.
                if ((itemPositions[81] & 0xFF) < 24 && (itemPositions[81] & 0xFF) != 0) {
                    int indexX;
                    int indexY;

                    itemPositions[idx * 5 + 4] = (short) (itemPositions[idx * 5 + 4] - 2);

                    if ((itemPositions[81] & 0xFF) % 10 == 9) {
                        itemPositions[idx * 5 + 2] = 257;

                        indexX = itemPositions[idx * 5 + 2] >> 8;
                        indexY = itemPositions[idx * 5 + 2] & 0xFF;

                        addEffect(2, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4] + itemStates[itemBoxes[indexX][indexY] * 2 + 1], 15, 1, (byte) 0x80);
                        addEffect(2, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4] + itemStates[itemBoxes[indexX][indexY] * 2 + 1], 18, 1, (byte) 0x80);
                        addEffect(2, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4] + itemStates[itemBoxes[indexX][indexY] * 2 + 1], 21, 1, (byte) 0x80);

                    } else {
                        itemPositions[idx * 5 + 2] = 256;

                    }

                } else if ((itemPositions[81] & 0xFF) > 49) {
                    itemPositions[idx * 5 + 4] += 2;

                }

            } else {
                itemPositions[idx * 5 + 1] = (short) (itemPositions[idx * 5 + 1] & 0xFF00);

            }

        }

        return false;
    }

    public void moveTowardTarget2(int idx) {
        if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            addSpriteSlot(5, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], 0, 0);
            itemPositions[idx * 5] = 0;

        } else {
            int target;
            int angle;

            // Picks the arm this segment belongs to. In single mode it is slot itemCount +
            // 14. In dual mode it goes by parity: even slots follow 14 and odd slots follow 15,
            // matching how the arms spawn them.
            if ((itemCount < 2 && (itemPositions[(itemCount + 14) * 5 + 1] & 0xFF) < 37) || (itemCount == 2 && (itemPositions[((idx % 2) + 14) * 5 + 1] & 0xFF) < 21)) {
                if (itemPositions[idx * 5 + 4] < (itemPositions[84] + 36)) {
                    // A segment above the anchor line while its arm is tracking takes fixed sector
                    // 18.
                    target = -2;

                } else if (itemCount < 2 && idx == 13) {
                    target = itemCount + 14;

                } else if (itemCount < 2) {
                    target = idx + 1;

                } else {
                    target = idx + 2;

                }

            } else if ((itemCount < 2 && itemPositions[(idx - 1) * 5] == 0) || (itemCount == 2 && itemPositions[(idx - 2) * 5] == 0)) {
                // The link ahead is gone, so the segment retracts to the anchor. Within 3 of it
                // the segment takes sector 6 and is removed.
                target = -1;

                if (itemPositions[idx * 5 + 4] <= (itemPositions[84] + 36)) {
                    if (itemCount < 2 && absolute((itemPositions[83] - 96 + (itemCount * 192)) - itemPositions[idx * 5 + 3]) <= 3) {
                        target = -3;

                    }

                    if (itemCount == 2 && absolute((itemPositions[83] - 96 + ((idx % 2) * 192)) - itemPositions[idx * 5 + 3]) <= 3) {
                        target = -3;

                    }

                }

            } else if (itemCount < 2) {
                target = idx - 1;

            } else {
                target = idx - 2;

            }

            if (target == -3) {
                angle = 6;

            } else if (target == -2) {
                angle = 18;

            } else if (target == -1) {
                if (itemCount == 2) {
                    angle = directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], (itemPositions[83] - 96 + ((idx % 2) * 192)), (itemPositions[84] + 36));

                } else {
                    angle = directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], (itemPositions[83] - 96 + (itemCount * 192)), (itemPositions[84] + 36));

                }

            } else {
                angle = directionSector(itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], itemPositions[target * 5 + 3], itemPositions[target * 5 + 4]);

            }

            itemPositions[idx * 5 + 3] += ((cosine(angle) * 6) / 1000);
            itemPositions[idx * 5 + 4] -= ((sine(angle) * 6) / 1000);

            if (target == -3) {
                // A retracting segment is removed once it is within 16 below slot 16.
                if (itemPositions[idx * 5 + 4] <= (itemPositions[84] + 16)) {
                    itemPositions[idx * 5] = 0;

                }

            }

        }

    }

}
