import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {

    int screenWidth;
    int screenHeight;
    int level;
    int score;
    long lastTime;
    boolean paused;
    byte menuIndex;
    int stage;
    int lives;
    boolean bossAwake;
    boolean levelComplete;
    byte hashB;
    short[][] tileTable;
    short[] bossPath;
    boolean active;
    short[] enemyHealth;
    byte enemyCount;
    byte enemyTypes[];
    Image tileImages[];
    byte spriteFrames[][];
    byte[][][] animFrames;
    byte[][][] animOffsets;
    byte[][] collisionBoxes;
    byte[][] hitBoxes;
    int playerX;
    int playerVelocityX;
    int playerVelocityY;
    byte[][] bossBoxes;
    byte[] bossPartStates;
    byte[][] itemBoxes;
    byte[] itemStates;
    // Five shorts per sprite: state (high byte kind), direction/timer, animation/frame, x, y.
    short[] itemPositions;
    int itemCount;
    short[] effectX;
    byte[][] effectData;

    /**
     * Runs once per tick for the dying boss and counts itemCount down below zero as a timer.
     * Returns true only when it has switched to stage 7.
     */
    public boolean updateDeath(int i) {
        itemCount--;
        // 4320 is the clamp value set below, so this branch starts once the four counters have
        // finished sliding.
        if (tileTable[0][112] == 4320) {
            // Sinks the sprite 6 per tick until y reaches 176, while spawning effects at random
            // offsets.
            if (itemPositions[i * 5 + 4] < 176) {
                itemPositions[i * 5 + 4] += 6;
            }
            addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], nextRandomLimit(24), 6);
            // itemCount keeps falling each tick, so the stage changes after more than 80
            // further ticks.
            if (itemCount < -80) {
                startStage(7);
                return true;
            }
        } else {
            // Entries 112 and 124 climb by 8 per tick while 118 and 121 fall by 8. They are then
            // pinned to fixed values so they land exactly, whatever step overshoots.
            tileTable[0][112] += 8;
            tileTable[0][124] += 8;
            tileTable[0][118] -= 8;
            tileTable[0][121] -= 8;
            if (tileTable[0][112] >= 4320) {
                tileTable[0][112] = 4320;
                tileTable[0][124] = 4400;
                tileTable[0][118] = 4416;
                tileTable[0][121] = 4400;
            } else if (tileTable[0][112] > 4296) {
                levelComplete = true;
                itemPositions[10] = 0;
            }
        }
        return false;
    }

    public void updateFalling(int i) {
        // Frame step 1 holds the sprite still. Any other step drifts it right by 8, plus 4 more
        // once the timer passes 9.
        if ((itemPositions[i * 5 + 2] & 0xFF) != 1) {
            itemPositions[i * 5 + 3] += 8;
        }
        if ((itemPositions[i * 5 + 1] & 0xFF) == 9 || (itemPositions[i * 5 + 1] & 0xFF) == 12) {
            itemPositions[i * 5 + 2]++;
        }
        if ((itemPositions[i * 5 + 1] & 0xFF) > 9) {
            if ((itemPositions[i * 5 + 1] & 0xFF) % 2 == 0) {
                addSpriteSlot(7, itemPositions[i * 5 + 3] - 24, itemPositions[i * 5 + 4] + 8, 12, 0);
            }
            if ((itemPositions[i * 5 + 2] & 0xFF) != 1) {
                itemPositions[i * 5 + 3] += 4;
            }
        }
    }

    /**
     * The low byte of slot 0 is zero once the sprite is dead. Slot 2 packs a bossBoxes row (high
     * byte) and a step (low byte). That pair indexes bossPartStates as x,y offset pairs.
     */
    public void updateMarching(int i) {
        if ((itemPositions[i * 5 + 0] & 0xFF) == 0) {
            itemPositions[i * 5 + 3] -= 8;
            // Sets direction 12 and timer 24 (3096) so the score is only granted while the timer
            // is below 24. At timer 32 the sprite is removed.
            if ((itemPositions[i * 5 + 1] & 0xFF) < 24) {
                itemPositions[i * 5 + 1] = 3096;
                addScore(150);
            }
            if ((itemPositions[i * 5 + 1] & 0xFF) % 2 == 0) {
                // The y jitter is ((t % 10) - 6) * 2. For example t = 24 gives -4 and t = 26 gives
                // 0.
                addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4] + ((itemPositions[i * 5 + 1] & 0xFF) % 10 - 6) * 2, 12, 20);
            }
            if ((itemPositions[i * 5 + 1] & 0xFF) == 32) {
                itemPositions[i * 5] = 0;
            }
        } else {
            itemPositions[i * 5 + 3] -= 8;
            // Removes the previous tick's sine offset before adding the current one, so the bob
            // never accumulates drift.
            itemPositions[i * 5 + 4] -= sine((itemPositions[i * 5 + 1] & 0xFF) - 1) * 8 / 1000;
            // Wraps the timer at 24 but keeps the direction byte.
            if ((itemPositions[i * 5 + 1] & 0xFF) >= 24) {
                itemPositions[i * 5 + 1] &= 0xff00;
            }
            itemPositions[i * 5 + 4] += sine(itemPositions[i * 5 + 1] & 0xFF) * 8 / 1000;
            if ((itemPositions[i * 5 + 2] & 0xFF) > 0) {
                // Advances one path step per tick and stops on the row's last entry. Kind 4 spawns
                // at every step; others spawn only at step 2.
                if ((itemPositions[i * 5 + 2] & 0xFF) != bossBoxes[itemPositions[i * 5 + 2] >> 8].length - 1) {
                    if (itemPositions[i * 5 + 0] >> 8 == 4) {
                        addEffect(108, itemPositions[i * 5 + 3] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 0], itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 1], 19, 0, (byte) -128);
                    } else if ((itemPositions[i * 5 + 2] & 0xFF) == 2) {
                        addEffect(1, itemPositions[i * 5 + 3] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 0], itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 1], 0, 0, (byte) -128);
                    }
                    itemPositions[i * 5 + 2]++;
                }
            } else if (itemPositions[i * 5 + 0] >> 8 == 3) {
                // This is a signed difference, so it also fires whenever the sprite is left of the
                // player.
                if (itemPositions[i * 5 + 3] - playerVelocityX < 6) {
                    itemPositions[i * 5 + 2]++;
                }
            } else if (itemPositions[i * 5 + 3] <= stage + 120 && (nextRandomLimit(2) == 0 || itemPositions[i * 5 + 3] < stage + 30)) {
                itemPositions[i * 5 + 2]++;
                addEffect(108, itemPositions[i * 5 + 3] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 0], itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 1], 19, 0, (byte) -128);
            }
        }
    }

    public void updateDropIn(int i) {
        if (itemPositions[i * 5 + 3] < 210) {
            itemPositions[i * 5 + 3] += 12;
            if ((itemPositions[i * 5 + 1] & 0xFF) < 18) {
                // Rises by 18 - t per tick: 18 at t = 0 and down to 1 at t = 17, so the climb
                // decelerates.
                itemPositions[i * 5 + 4] -= 18 - (itemPositions[i * 5 + 1] & 0xFF);
            }
            if (itemPositions[i * 5 + 3] < 180 && (itemPositions[i * 5 + 1] & 0xFF) % 2 == 0) {
                addSpriteSlot(5, itemPositions[i * 5 + 3] - 8, itemPositions[i * 5 + 4], 13, 6);
            }
        } else {
            // Adding 256 bumps the high byte: the next kind, and the next path row in slot 2. 3072
            // sets direction 12 with timer 0.
            itemPositions[i * 5] += 256;
            itemPositions[i * 5 + 1] = 3072;
            itemPositions[i * 5 + 2] += 256;
            addSpriteSlot(7, itemPositions[i * 5 + 3] + 8, itemPositions[i * 5 + 4], 0, 6);
        }
    }

    public void updateChase(int i) {
        if ((itemPositions[i * 5 + 0] & 0xFF) == 0) {
            // 1792 is kind 7 with a zero low byte. 1536 is path row 6, step 0.
            itemPositions[i * 5] = 1792;
            itemPositions[i * 5 + 1] &= 0xff00;
            itemPositions[i * 5 + 2] = 1536;
            itemCount--;
            addScore(100);
        } else if (itemPositions[i * 5 + 0] >> 8 == 6) {
            itemPositions[i * 5 + 3] += cosine(itemPositions[i * 5 + 1] >> 8) * 5 / 1000;
            itemPositions[i * 5 + 4] -= sine(itemPositions[i * 5 + 1] >> 8) * 2 / 1000;
            if ((itemPositions[i * 5 + 1] & 0xFF) < 4) {
                itemPositions[i * 5 + 3] += cosine(itemPositions[i * 5 + 1] >> 8) * 4 / 1000;
                itemPositions[i * 5 + 4] += sine(itemPositions[i * 5 + 1] >> 8) * 16 / 1000;
            } else if ((itemPositions[i * 5 + 1] & 0xFF) == 20 && nextRandomLimit(effectData[menuIndex][25]) == 0) {
                int a1 = directionSector(itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], playerVelocityX, playerVelocityY);
                addEffect(2, itemPositions[i * 5 + 3] + (cosine(a1) < 0 ? 1 : -1) * bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 0], itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 1], a1, 1, (byte) -128);
            } else if ((itemPositions[i * 5 + 1] & 0xFF) > 25 || itemPositions[i * 5 + 3] > 210 || itemPositions[i * 5 + 3] < 30 || itemPositions[i * 5 + 4] > 128) {
                addSpriteSlot(7, itemPositions[i * 5 + 3] + cosine(itemPositions[i * 5 + 1] >> 8) * 8 / 1000, itemPositions[i * 5 + 4], 0, 0);
                if (cosine(itemPositions[i * 5 + 1] >> 8) < 0) {
                    if (itemPositions[i * 5 + 4] <= 128 && nextRandomLimit(2) != 0) {
                        itemPositions[i * 5 + 1] = 0;
                    } else {
                        itemPositions[i * 5 + 1] = 5632;
                    }
                } else if (itemPositions[i * 5 + 4] <= 128 && nextRandomLimit(2) != 0) {
                    itemPositions[i * 5 + 1] = 3072;
                } else {
                    itemPositions[i * 5 + 1] = 3584;
                }
            }
            // Picks the frame by x: 2 for 100..140, 1 for the rest of 60..180, and 0 elsewhere.
            if (itemPositions[i * 5 + 3] <= 180 && itemPositions[i * 5 + 3] >= 60) {
                if (itemPositions[i * 5 + 3] <= 140 && itemPositions[i * 5 + 3] >= 100) {
                    itemPositions[i * 5 + 2] = (short) ((itemPositions[i * 5 + 2] & 0xff00) + 2);
                } else {
                    itemPositions[i * 5 + 2] = (short) ((itemPositions[i * 5 + 2] & 0xff00) + 1);
                }
            } else {
                itemPositions[i * 5 + 2] &= 0xff00;
            }
        }
    }

    public void updateShoot(int i) {
        itemPositions[i * 5 + 3] += 2;
        // The y position is pinned every tick, so only x moves by itself.
        itemPositions[i * 5 + 4] = (short) (77 + bossPath[2]);
        if ((itemPositions[i * 5 + 0] & 0xFF) == 0) {
            // Frame step 1 marks the death as handled. This makes the score award happen once.
            if ((itemPositions[i * 5 + 2] & 0xFF) != 1) {
                itemPositions[i * 5 + 2] = 1;
                itemPositions[i * 5 + 1] &= 0xff00;
                addScore(500);
            }
            if ((itemPositions[i * 5 + 1] & 0xFF) % 2 == 0 && (itemPositions[i * 5 + 1] & 0xFF) < 30) {
                addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], 12 - (2 - nextRandomLimit(5)), 12);
            }
        } else if ((itemPositions[i * 5 + 1] & 0xFF) % 3 == 0 && (itemPositions[i * 5 + 1] & 0xFF) < 15) {
            addSpriteSlot(22, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 1] + 8, 12, 0);
        } else if ((itemPositions[i * 5 + 1] & 0xFF) == 15) {
            addEffect(109, itemPositions[i * 5 + 3], 40 + itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 1], 12, 1, (byte) i);
        } else if ((itemPositions[i * 5 + 1] & 0xFF) == effectData[menuIndex][27]) {
            itemPositions[i * 5 + 1] &= 0xff00;
        }
    }

    public void updateBeam(int i) {
        itemPositions[i * 5 + 3] += 2;
        itemPositions[i * 5 + 4] = (short) (77 + bossPath[2]);
        if ((itemPositions[i * 5 + 0] & 0xFF) == 0) {
            if ((itemPositions[i * 5 + 2] & 0xFF) != 1) {
                // 257 is row 1, step 1. Its low byte is 1, so the guard above awards the score
                // only once.
                itemPositions[i * 5 + 2] = 257;
                itemPositions[i * 5 + 1] &= 0xff00;
                addScore(1000);
            }
            if ((itemPositions[i * 5 + 1] & 0xFF) % 2 == 0 && (itemPositions[i * 5 + 1] & 0xFF) < 30) {
                addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], 12 - (2 - nextRandomLimit(5)), 12);
            }
        } else if ((itemPositions[i * 5 + 1] & 0xFF) == 75) {
            addEffect(207, itemPositions[i * 5 + 3] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 0], 40 + itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 1], 22, 23, (byte) -128);
        }
    }

    public void updateSpin(int i) {
        // Sprite 0 is the hub. It stops only on an exact x of 256, which a step of 2 reaches only
        // from an even start x.
        if (i == 0) {
            itemPositions[i * 5 + 3] += 2;
            itemPositions[i * 5 + 4] = (short) (84 + bossPath[2]);
            if (itemPositions[i * 5 + 3] == 256) {
                itemPositions[i * 5] = 0;
                addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], 12, 0);
            }
        } else {
            // Other sprites orbit the hub at radius i * 12, lifted by i * 4. Timer 18..41 sweeps
            // one way. Timer 42..65 uses 84 - t to sweep back (t = 42 gives index 18, t = 65 gives
            // 19).
            if ((itemPositions[i * 5 + 1] & 0xFF) < 18) {
                // 3090 is direction 12 with timer 18, the start of the sweep.
                itemPositions[i * 5 + 1] = 3090;
            } else if ((itemPositions[i * 5 + 1] & 0xFF) < 42) {
                itemPositions[i * 5 + 3] = (short) (itemPositions[3] + cosine((itemPositions[i * 5 + 1] & 0xFF) % 24) * i * 12 / 1000);
                itemPositions[i * 5 + 4] = (short) (itemPositions[4] - i * 4 - sine((itemPositions[i * 5 + 1] & 0xFF) % 24) * i * 12 / 1000);
            } else if ((itemPositions[i * 5 + 1] & 0xFF) < 66) {
                itemPositions[i * 5 + 3] = (short) (itemPositions[3] + cosine((84 - (itemPositions[i * 5 + 1] & 0xFF)) % 24) * i * 12 / 1000);
                itemPositions[i * 5 + 4] = (short) (itemPositions[4] - i * 4 - sine((84 - (itemPositions[i * 5 + 1] & 0xFF)) % 24) * i * 12 / 1000);
            } else {
                itemPositions[i * 5 + 1] = 3090;
            }
            // Satellites die with the hub.
            if (itemPositions[0] == 0) {
                itemPositions[i * 5] = 0;
                addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], 12, 0);
            }
        }
    }

    public void updateCharge(int i) {
        itemPositions[i * 5 + 3] += 2;
        itemPositions[i * 5 + 4] = (short) (56 + bossPath[2]);
        if ((itemPositions[i * 5 + 0] & 0xFF) == 0) {
            if ((itemPositions[i * 5 + 2] & 0xFF) != 4) {
                itemPositions[i * 5 + 2] = (short) ((itemPositions[i * 5 + 2] & 0xff00) + 4);
                itemPositions[i * 5 + 1] &= 0xff00;
                addScore(300);
            }
            if ((itemPositions[i * 5 + 1] & 0xFF) % 2 == 0 && (itemPositions[i * 5 + 1] & 0xFF) < 30) {
                addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4] + 8, 12 - (2 - nextRandomLimit(5)), 12);
            }
        } else if ((itemPositions[i * 5 + 2] & 0xFF) == 0) {
            if ((itemPositions[i * 5 + 1] & 0xFF) == 10) {
                itemPositions[i * 5 + 2]++;
                itemPositions[i * 5 + 1] &= 0xff00;
            }
        } else {
            // An 8 px dead zone keeps the facing frame from flickering. Frame 3 is player right, 2
            // is left, and 1 is centred.
            if (playerVelocityX > itemPositions[i * 5 + 3] + 8) {
                itemPositions[i * 5 + 2] = (short) ((itemPositions[i * 5 + 2] & 0xff00) + 3);
            } else if (playerVelocityX < itemPositions[i * 5 + 3] - 8) {
                itemPositions[i * 5 + 2] = (short) ((itemPositions[i * 5 + 2] & 0xff00) + 2);
            } else {
                itemPositions[i * 5 + 2] = (short) ((itemPositions[i * 5 + 2] & 0xff00) + 1);
            }
            // Fires an aimed shot each time the timer reaches effectData[menuIndex][26], then
            // restarts the timer.
            if ((itemPositions[i * 5 + 1] & 0xFF) == effectData[menuIndex][26]) {
                addEffect(2, itemPositions[i * 5 + 3] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 0], itemPositions[i * 5 + 4] + bossPartStates[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 1], directionSector(itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], playerVelocityX, playerVelocityY), 1, (byte) -128);
                itemPositions[i * 5 + 1] &= 0xff00;
            }
        }
    }

    public void updateEnemy2(int i) {
        // 1281 is row 5, step 1. The row modulo 3 selects the mode: 1 airborne, 0 walking, 2
        // leaving.
        if ((itemPositions[i * 5 + 0] & 0xff) != 0 && (bossAwake || itemPositions[i * 5 + 2] == 1281)) {
            if ((itemPositions[i * 5 + 2] >> 8) % 3 == 1 && (itemPositions[i * 5 + 2] & 0xff) == 0) {
                itemPositions[i * 5 + 4] = (short) (56 + bossPath[2] + 8);
                itemPositions[i * 5 + 1] += 10;
                itemPositions[i * 5 + 2]++;
            } else if ((itemPositions[i * 5 + 2] >> 8) % 3 == 1) {
                itemPositions[i * 5 + 3] += cosine(itemPositions[i * 5 + 1] >> 8) * 8 / 1000;
                if ((itemPositions[i * 5 + 1] & 0xFF) > 8) {
                    itemPositions[i * 5 + 4] += sine(itemPositions[i * 5 + 1] >> 8) * 12 / 1000;
                    if (itemPositions[i * 5 + 4] - (bossPath[1] + 100) > 4 && i < 8) {
                        if (itemPositions[i * 5 + 3] > playerVelocityX) {
                            // Shift binds looser than minus, so this is (12 - k) << 8 with k in
                            // 1..5. Directions 7..11 face left and 1..5 face right.
                            itemPositions[i * 5 + 1] = (short) (12 - (nextRandomLimit(5) + 1) << 8);
                        } else {
                            itemPositions[i * 5 + 1] = (short) (0 + (nextRandomLimit(5) + 1) << 8);
                        }
                    } else if (itemPositions[i * 5 + 4] - (bossPath[1] + 100) >= -4) {
                        if (itemPositions[i * 5 + 3] > playerVelocityX) {
                            itemPositions[i * 5 + 1] = 3072;
                        } else {
                            itemPositions[i * 5 + 1] = 0;
                        }
                        itemPositions[i * 5 + 2] -= 256;
                        itemPositions[i * 5 + 4] = (short) (bossPath[2] + 100);
                    }
                } else {
                    itemPositions[i * 5 + 4] -= sine(itemPositions[i * 5 + 1] >> 8) * 12 / 1000;
                    if (i >= 8) {
                        // Holding the timer at 0 keeps sprites 8 and up rising until y reaches
                        // 168.
                        itemPositions[i * 5 + 1] &= 0xff00;
                        if (itemPositions[i * 5 + 4] >= 168) {
                            itemPositions[i * 5 + 4] = 168;
                            itemPositions[i * 5 + 1] = 3072;
                            itemPositions[i * 5 + 2] = 1281;
                        }
                    }
                }
            } else if ((itemPositions[i * 5 + 2] >> 8) % 3 == 0) {
                itemPositions[i * 5 + 4] = (short) (bossPath[2] + 100);
                itemPositions[i * 5 + 3] += cosine(itemPositions[i * 5 + 1] >> 8) * 4 / 1000;
                if ((itemPositions[i * 5 + 1] & 0xFF) % 2 == 0) {
                    // Toggles the step's low bit every other tick to animate the walk.
                    itemPositions[i * 5 + 2] ^= 1;
                }
                if (i >= 8) {
                    if (absolute(itemPositions[i * 5 + 3] - playerVelocityX) < 60) {
                        if (itemPositions[i * 5 + 3] > playerVelocityX) {
                            itemPositions[i * 5 + 1] = 3840;
                        } else {
                            itemPositions[i * 5 + 1] = 5376;
                        }
                        // 1025 is row 4, step 1. A nonzero step skips the launch branch and goes
                        // straight to flight.
                        itemPositions[i * 5 + 2] = 1025;
                    }
                } else if ((itemPositions[i * 5 + 1] & 0xFF) > 15) {
                    if (itemPositions[i * 5 + 3] > playerVelocityX) {
                        itemPositions[i * 5 + 1] = (short) (12 - (nextRandomLimit(5) + 1) << 8);
                    } else {
                        itemPositions[i * 5 + 1] = (short) (0 + (nextRandomLimit(5) + 1) << 8);
                    }
                    // 257 is row 1, step 0 after the launch branch increments it.
                    itemPositions[i * 5 + 2] = 257;
                }
            } else {
                itemPositions[i * 5 + 3] -= 12;
            }
            if (i < 8) {
                if (itemPositions[i * 5 + 3] < 12) {
                    itemPositions[i * 5 + 3] = 12;
                    // Bounces off x 12 and 228 by mirroring the direction as 12 - d, for example 3
                    // becomes 9. The timer byte is kept.
                    itemPositions[i * 5 + 1] = (short) ((12 - (itemPositions[i * 5 + 1] >> 8) << 8) + (itemPositions[i * 5 + 1] & 0xff));
                } else if (itemPositions[i * 5 + 3] > 228) {
                    itemPositions[i * 5 + 3] = 228;
                    itemPositions[i * 5 + 1] = (short) ((12 - (itemPositions[i * 5 + 1] >> 8) << 8) + (itemPositions[i * 5 + 1] & 0xff));
                }
                if (itemPositions[i * 5 + 4] < lives) {
                    itemPositions[i * 5 + 1] += 10;
                }
            }
        } else {
            // Also reached by live sprites when bossAwake is false and the frame is not 1281. Either
            // way the sprite rises and is removed at timer 4.
            if ((itemPositions[i * 5 + 0] & 0xff) == 0) {
                addScore(100);
            }
            if ((itemPositions[i * 5 + 2] >> 8) % 3 != 2) {
                if (i < 8) {
                    itemPositions[i * 5 + 2] = 512;
                } else {
                    itemPositions[i * 5 + 2] = 1280;
                }
                itemPositions[i * 5 + 1] &= 0xff00;
            }
            itemPositions[i * 5 + 4] -= 4;
            if ((itemPositions[i * 5 + 1] & 0xFF) == 4) {
                addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], 12, 0);
                if (i < 8) {
                    addScore(1900);
                    bossAwake = false;
                }
                itemPositions[i * 5] = 0;
            }
        }
    }

    public void updateGuard(int i) {
        if ((itemPositions[i * 5 + 0] & 0xFF) == 0) {
            // Pushing the timer to 50 makes the 2000 award happen once. Removal comes at 80.
            if ((itemPositions[i * 5 + 1] & 0xFF) < 50) {
                itemPositions[i * 5 + 1] = (short) ((itemPositions[i * 5 + 1] & 0xff00) + 50);
                addScore(2000);
            }
            if ((itemPositions[i * 5 + 1] & 0xFF) % 3 == 0) {
                addSpriteSlot(5, itemPositions[i * 5 + 3] + nextRandomLimit(3) * 8, itemPositions[i * 5 + 4] - nextRandomLimit(7) * 4, 12, 8);
            }
            if ((itemPositions[i * 5 + 1] & 0xFF) >= 80) {
                hashB = 1;
                itemPositions[i * 5] = 0;
            }
        } else {
            itemPositions[i * 5 + 3] -= 6;
            if ((itemPositions[i * 5 + 1] & 0xFF) == 15) {
                int a1 = addEffect(4, itemPositions[i * 5 + 3] + itemStates[itemBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 0], itemPositions[i * 5 + 4] + itemStates[itemBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xFF] * 2 + 1], 12, 3, (byte) 1);
                if (a1 != -1) {
                    // Skipped when addSprite returns -1.
                    effectX[a1 * 5 + 2]++;
                }
                // Recoil: the net move is +4 on tick 15 and +2 on ticks 16..19.
                itemPositions[i * 5 + 3] += 10;
            } else if ((itemPositions[i * 5 + 1] & 0xFF) > 15 && (itemPositions[i * 5 + 1] & 0xFF) < 20) {
                itemPositions[i * 5 + 3] += 8;
            } else if ((itemPositions[i * 5 + 1] & 0xFF) >= effectData[menuIndex][24]) {
                itemPositions[i * 5 + 1] &= 0xff00;
            }
            if (itemPositions[i * 5 + 3] < 190) {
                itemPositions[i * 5 + 3] = 190;
            }
        }
        // Runs after the firing lookup, so the shot uses this tick's step before the low bit
        // flips.
        itemPositions[i * 5 + 2] ^= 1;
    }

}
