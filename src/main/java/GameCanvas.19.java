import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {

    int screenWidth;
    int screenHeight;
    int speed;
    int level;
    long lastTime;
    boolean paused2;
    byte stage2;
    int cameraX;
    int cameraY;
    boolean keyL;
    boolean gameOver;
    byte phase;
    short[][] counterTable;
    short[] enemyHealth;
    boolean active2;
    short[] enemyAnimTable;
    byte angle;
    byte actionData[];
    Image heroImages[];
    byte frameData[][];
    byte[][][] levelLayers;
    byte[][][] animFrames;
    byte[][] hitBoxes;
    byte[][] dialogText;
    int heroState;
    int playerX;
    int playerY;
    byte[][] pathTable;
    byte[] offsetTable;
    byte[][] altPathSteps;
    byte[] altPointOffsets;
    // Five shorts per sprite: state (high byte kind), direction/timer, animation/frame, x, y.
    short[] spriteState;
    int bossDefeatCount;
    short[] projectiles;
    byte[][] levelParams;

    /**
     * Runs once per tick for the dying boss and counts bossDefeatCount down below zero as a timer.
     * Returns true only when it has switched to stage 7.
     */
    public boolean updateDeath(int i) {
        bossDefeatCount--;
        // 4320 is the clamp value set below, so this branch starts once the four counters have
        // finished sliding.
        if (counterTable[0][112] == 4320) {
            // Sinks the sprite 6 per tick until y reaches 176, while spawning effects at random
            // offsets.
            if (spriteState[i * 5 + 4] < 176) {
                spriteState[i * 5 + 4] += 6;
            }
            addSpriteSlot(5, spriteState[i * 5 + 3], spriteState[i * 5 + 4], nextRandomLimit(24), 6);
            // bossDefeatCount keeps falling each tick, so the stage changes after more than 80
            // further ticks.
            if (bossDefeatCount < -80) {
                startStage(7);
                return true;
            }
        } else {
            // Entries 112 and 124 climb by 8 per tick while 118 and 121 fall by 8. They are then
            // pinned to fixed values so they land exactly, whatever step overshoots.
            counterTable[0][112] += 8;
            counterTable[0][124] += 8;
            counterTable[0][118] -= 8;
            counterTable[0][121] -= 8;
            if (counterTable[0][112] >= 4320) {
                counterTable[0][112] = 4320;
                counterTable[0][124] = 4400;
                counterTable[0][118] = 4416;
                counterTable[0][121] = 4400;
            } else if (counterTable[0][112] > 4296) {
                gameOver = true;
                spriteState[10] = 0;
            }
        }
        return false;
    }

    public void updateFalling(int i) {
        // Frame step 1 holds the sprite still. Any other step drifts it right by 8, plus 4 more
        // once the timer passes 9.
        if ((spriteState[i * 5 + 2] & 0xFF) != 1) {
            spriteState[i * 5 + 3] += 8;
        }
        if ((spriteState[i * 5 + 1] & 0xFF) == 9 || (spriteState[i * 5 + 1] & 0xFF) == 12) {
            spriteState[i * 5 + 2]++;
        }
        if ((spriteState[i * 5 + 1] & 0xFF) > 9) {
            if ((spriteState[i * 5 + 1] & 0xFF) % 2 == 0) {
                addSpriteSlot(7, spriteState[i * 5 + 3] - 24, spriteState[i * 5 + 4] + 8, 12, 0);
            }
            if ((spriteState[i * 5 + 2] & 0xFF) != 1) {
                spriteState[i * 5 + 3] += 4;
            }
        }
    }

    /**
     * The low byte of slot 0 is zero once the sprite is dead. Slot 2 packs a pathTable row (high
     * byte) and a step (low byte). That pair indexes offsetTable as x,y offset pairs.
     */
    public void updateMarching(int i) {
        if ((spriteState[i * 5 + 0] & 0xFF) == 0) {
            spriteState[i * 5 + 3] -= 8;
            // Sets direction 12 and timer 24 (3096) so the score is only granted while the timer
            // is below 24. At timer 32 the sprite is removed.
            if ((spriteState[i * 5 + 1] & 0xFF) < 24) {
                spriteState[i * 5 + 1] = 3096;
                addScore(150);
            }
            if ((spriteState[i * 5 + 1] & 0xFF) % 2 == 0) {
                // The y jitter is ((t % 10) - 6) * 2. For example t = 24 gives -4 and t = 26 gives
                // 0.
                addSpriteSlot(5, spriteState[i * 5 + 3], spriteState[i * 5 + 4] + ((spriteState[i * 5 + 1] & 0xFF) % 10 - 6) * 2, 12, 20);
            }
            if ((spriteState[i * 5 + 1] & 0xFF) == 32) {
                spriteState[i * 5] = 0;
            }
        } else {
            spriteState[i * 5 + 3] -= 8;
            // Removes the previous tick's sine offset before adding the current one, so the bob
            // never accumulates drift.
            spriteState[i * 5 + 4] -= sine((spriteState[i * 5 + 1] & 0xFF) - 1) * 8 / 1000;
            // Wraps the timer at 24 but keeps the direction byte.
            if ((spriteState[i * 5 + 1] & 0xFF) >= 24) {
                spriteState[i * 5 + 1] &= 0xff00;
            }
            spriteState[i * 5 + 4] += sine(spriteState[i * 5 + 1] & 0xFF) * 8 / 1000;
            if ((spriteState[i * 5 + 2] & 0xFF) > 0) {
                // Advances one path step per tick and stops on the row's last entry. Kind 4 spawns
                // at every step; others spawn only at step 2.
                if ((spriteState[i * 5 + 2] & 0xFF) != pathTable[spriteState[i * 5 + 2] >> 8].length - 1) {
                    if (spriteState[i * 5 + 0] >> 8 == 4) {
                        addSprite(108, spriteState[i * 5 + 3] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 0], spriteState[i * 5 + 4] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 1], 19, 0, (byte) -128);
                    } else if ((spriteState[i * 5 + 2] & 0xFF) == 2) {
                        addSprite(1, spriteState[i * 5 + 3] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 0], spriteState[i * 5 + 4] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 1], 0, 0, (byte) -128);
                    }
                    spriteState[i * 5 + 2]++;
                }
            } else if (spriteState[i * 5 + 0] >> 8 == 3) {
                // This is a signed difference, so it also fires whenever the sprite is left of the
                // player.
                if (spriteState[i * 5 + 3] - playerX < 6) {
                    spriteState[i * 5 + 2]++;
                }
            } else if (spriteState[i * 5 + 3] <= cameraX + 120 && (nextRandomLimit(2) == 0 || spriteState[i * 5 + 3] < cameraX + 30)) {
                spriteState[i * 5 + 2]++;
                addSprite(108, spriteState[i * 5 + 3] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 0], spriteState[i * 5 + 4] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 1], 19, 0, (byte) -128);
            }
        }
    }

    public void updateDropIn(int i) {
        if (spriteState[i * 5 + 3] < 210) {
            spriteState[i * 5 + 3] += 12;
            if ((spriteState[i * 5 + 1] & 0xFF) < 18) {
                // Rises by 18 - t per tick: 18 at t = 0 and down to 1 at t = 17, so the climb
                // decelerates.
                spriteState[i * 5 + 4] -= 18 - (spriteState[i * 5 + 1] & 0xFF);
            }
            if (spriteState[i * 5 + 3] < 180 && (spriteState[i * 5 + 1] & 0xFF) % 2 == 0) {
                addSpriteSlot(5, spriteState[i * 5 + 3] - 8, spriteState[i * 5 + 4], 13, 6);
            }
        } else {
            // Adding 256 bumps the high byte: the next kind, and the next path row in slot 2. 3072
            // sets direction 12 with timer 0.
            spriteState[i * 5] += 256;
            spriteState[i * 5 + 1] = 3072;
            spriteState[i * 5 + 2] += 256;
            addSpriteSlot(7, spriteState[i * 5 + 3] + 8, spriteState[i * 5 + 4], 0, 6);
        }
    }

    public void updateChase(int i) {
        if ((spriteState[i * 5 + 0] & 0xFF) == 0) {
            // 1792 is kind 7 with a zero low byte. 1536 is path row 6, step 0.
            spriteState[i * 5] = 1792;
            spriteState[i * 5 + 1] &= 0xff00;
            spriteState[i * 5 + 2] = 1536;
            bossDefeatCount--;
            addScore(100);
        } else if (spriteState[i * 5 + 0] >> 8 == 6) {
            spriteState[i * 5 + 3] += cosine(spriteState[i * 5 + 1] >> 8) * 5 / 1000;
            spriteState[i * 5 + 4] -= sine(spriteState[i * 5 + 1] >> 8) * 2 / 1000;
            if ((spriteState[i * 5 + 1] & 0xFF) < 4) {
                spriteState[i * 5 + 3] += cosine(spriteState[i * 5 + 1] >> 8) * 4 / 1000;
                spriteState[i * 5 + 4] += sine(spriteState[i * 5 + 1] >> 8) * 16 / 1000;
            } else if ((spriteState[i * 5 + 1] & 0xFF) == 20 && nextRandomLimit(levelParams[stage2][25]) == 0) {
                int a1 = directionSector(spriteState[i * 5 + 3], spriteState[i * 5 + 4], playerX, playerY);
                addSprite(2, spriteState[i * 5 + 3] + (cosine(a1) < 0 ? 1 : -1) * offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 0], spriteState[i * 5 + 4] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 1], a1, 1, (byte) -128);
            } else if ((spriteState[i * 5 + 1] & 0xFF) > 25 || spriteState[i * 5 + 3] > 210 || spriteState[i * 5 + 3] < 30 || spriteState[i * 5 + 4] > 128) {
                addSpriteSlot(7, spriteState[i * 5 + 3] + cosine(spriteState[i * 5 + 1] >> 8) * 8 / 1000, spriteState[i * 5 + 4], 0, 0);
                if (cosine(spriteState[i * 5 + 1] >> 8) < 0) {
                    if (spriteState[i * 5 + 4] <= 128 && nextRandomLimit(2) != 0) {
                        spriteState[i * 5 + 1] = 0;
                    } else {
                        spriteState[i * 5 + 1] = 5632;
                    }
                } else if (spriteState[i * 5 + 4] <= 128 && nextRandomLimit(2) != 0) {
                    spriteState[i * 5 + 1] = 3072;
                } else {
                    spriteState[i * 5 + 1] = 3584;
                }
            }
            // Picks the frame by x: 2 for 100..140, 1 for the rest of 60..180, and 0 elsewhere.
            if (spriteState[i * 5 + 3] <= 180 && spriteState[i * 5 + 3] >= 60) {
                if (spriteState[i * 5 + 3] <= 140 && spriteState[i * 5 + 3] >= 100) {
                    spriteState[i * 5 + 2] = (short) ((spriteState[i * 5 + 2] & 0xff00) + 2);
                } else {
                    spriteState[i * 5 + 2] = (short) ((spriteState[i * 5 + 2] & 0xff00) + 1);
                }
            } else {
                spriteState[i * 5 + 2] &= 0xff00;
            }
        }
    }

    public void updateShoot(int i) {
        spriteState[i * 5 + 3] += 2;
        // The y position is pinned every tick, so only x moves by itself.
        spriteState[i * 5 + 4] = (short) (77 + enemyHealth[2]);
        if ((spriteState[i * 5 + 0] & 0xFF) == 0) {
            // Frame step 1 marks the death as handled. This makes the score award happen once.
            if ((spriteState[i * 5 + 2] & 0xFF) != 1) {
                spriteState[i * 5 + 2] = 1;
                spriteState[i * 5 + 1] &= 0xff00;
                addScore(500);
            }
            if ((spriteState[i * 5 + 1] & 0xFF) % 2 == 0 && (spriteState[i * 5 + 1] & 0xFF) < 30) {
                addSpriteSlot(5, spriteState[i * 5 + 3], spriteState[i * 5 + 4], 12 - (2 - nextRandomLimit(5)), 12);
            }
        } else if ((spriteState[i * 5 + 1] & 0xFF) % 3 == 0 && (spriteState[i * 5 + 1] & 0xFF) < 15) {
            addSpriteSlot(22, spriteState[i * 5 + 3], spriteState[i * 5 + 4] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 1] + 8, 12, 0);
        } else if ((spriteState[i * 5 + 1] & 0xFF) == 15) {
            addSprite(109, spriteState[i * 5 + 3], 40 + spriteState[i * 5 + 4] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 1], 12, 1, (byte) i);
        } else if ((spriteState[i * 5 + 1] & 0xFF) == levelParams[stage2][27]) {
            spriteState[i * 5 + 1] &= 0xff00;
        }
    }

    public void updateBeam(int i) {
        spriteState[i * 5 + 3] += 2;
        spriteState[i * 5 + 4] = (short) (77 + enemyHealth[2]);
        if ((spriteState[i * 5 + 0] & 0xFF) == 0) {
            if ((spriteState[i * 5 + 2] & 0xFF) != 1) {
                // 257 is row 1, step 1. Its low byte is 1, so the guard above awards the score
                // only once.
                spriteState[i * 5 + 2] = 257;
                spriteState[i * 5 + 1] &= 0xff00;
                addScore(1000);
            }
            if ((spriteState[i * 5 + 1] & 0xFF) % 2 == 0 && (spriteState[i * 5 + 1] & 0xFF) < 30) {
                addSpriteSlot(5, spriteState[i * 5 + 3], spriteState[i * 5 + 4], 12 - (2 - nextRandomLimit(5)), 12);
            }
        } else if ((spriteState[i * 5 + 1] & 0xFF) == 75) {
            addSprite(207, spriteState[i * 5 + 3] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 0], 40 + spriteState[i * 5 + 4] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 1], 22, 23, (byte) -128);
        }
    }

    public void updateSpin(int i) {
        // Sprite 0 is the hub. It stops only on an exact x of 256, which a step of 2 reaches only
        // from an even start x.
        if (i == 0) {
            spriteState[i * 5 + 3] += 2;
            spriteState[i * 5 + 4] = (short) (84 + enemyHealth[2]);
            if (spriteState[i * 5 + 3] == 256) {
                spriteState[i * 5] = 0;
                addSpriteSlot(5, spriteState[i * 5 + 3], spriteState[i * 5 + 4], 12, 0);
            }
        } else {
            // Other sprites orbit the hub at radius i * 12, lifted by i * 4. Timer 18..41 sweeps
            // one way. Timer 42..65 uses 84 - t to sweep back (t = 42 gives index 18, t = 65 gives
            // 19).
            if ((spriteState[i * 5 + 1] & 0xFF) < 18) {
                // 3090 is direction 12 with timer 18, the start of the sweep.
                spriteState[i * 5 + 1] = 3090;
            } else if ((spriteState[i * 5 + 1] & 0xFF) < 42) {
                spriteState[i * 5 + 3] = (short) (spriteState[3] + cosine((spriteState[i * 5 + 1] & 0xFF) % 24) * i * 12 / 1000);
                spriteState[i * 5 + 4] = (short) (spriteState[4] - i * 4 - sine((spriteState[i * 5 + 1] & 0xFF) % 24) * i * 12 / 1000);
            } else if ((spriteState[i * 5 + 1] & 0xFF) < 66) {
                spriteState[i * 5 + 3] = (short) (spriteState[3] + cosine((84 - (spriteState[i * 5 + 1] & 0xFF)) % 24) * i * 12 / 1000);
                spriteState[i * 5 + 4] = (short) (spriteState[4] - i * 4 - sine((84 - (spriteState[i * 5 + 1] & 0xFF)) % 24) * i * 12 / 1000);
            } else {
                spriteState[i * 5 + 1] = 3090;
            }
            // Satellites die with the hub.
            if (spriteState[0] == 0) {
                spriteState[i * 5] = 0;
                addSpriteSlot(5, spriteState[i * 5 + 3], spriteState[i * 5 + 4], 12, 0);
            }
        }
    }

    public void updateCharge(int i) {
        spriteState[i * 5 + 3] += 2;
        spriteState[i * 5 + 4] = (short) (56 + enemyHealth[2]);
        if ((spriteState[i * 5 + 0] & 0xFF) == 0) {
            if ((spriteState[i * 5 + 2] & 0xFF) != 4) {
                spriteState[i * 5 + 2] = (short) ((spriteState[i * 5 + 2] & 0xff00) + 4);
                spriteState[i * 5 + 1] &= 0xff00;
                addScore(300);
            }
            if ((spriteState[i * 5 + 1] & 0xFF) % 2 == 0 && (spriteState[i * 5 + 1] & 0xFF) < 30) {
                addSpriteSlot(5, spriteState[i * 5 + 3], spriteState[i * 5 + 4] + 8, 12 - (2 - nextRandomLimit(5)), 12);
            }
        } else if ((spriteState[i * 5 + 2] & 0xFF) == 0) {
            if ((spriteState[i * 5 + 1] & 0xFF) == 10) {
                spriteState[i * 5 + 2]++;
                spriteState[i * 5 + 1] &= 0xff00;
            }
        } else {
            // An 8 px dead zone keeps the facing frame from flickering. Frame 3 is player right, 2
            // is left, and 1 is centred.
            if (playerX > spriteState[i * 5 + 3] + 8) {
                spriteState[i * 5 + 2] = (short) ((spriteState[i * 5 + 2] & 0xff00) + 3);
            } else if (playerX < spriteState[i * 5 + 3] - 8) {
                spriteState[i * 5 + 2] = (short) ((spriteState[i * 5 + 2] & 0xff00) + 2);
            } else {
                spriteState[i * 5 + 2] = (short) ((spriteState[i * 5 + 2] & 0xff00) + 1);
            }
            // Fires an aimed shot each time the timer reaches levelParams[stage2][26], then
            // restarts the timer.
            if ((spriteState[i * 5 + 1] & 0xFF) == levelParams[stage2][26]) {
                addSprite(2, spriteState[i * 5 + 3] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 0], spriteState[i * 5 + 4] + offsetTable[pathTable[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 1], directionSector(spriteState[i * 5 + 3], spriteState[i * 5 + 4], playerX, playerY), 1, (byte) -128);
                spriteState[i * 5 + 1] &= 0xff00;
            }
        }
    }

    public void updateEnemy2(int i) {
        // 1281 is row 5, step 1. The row modulo 3 selects the mode: 1 airborne, 0 walking, 2
        // leaving.
        if ((spriteState[i * 5 + 0] & 0xff) != 0 && (keyL || spriteState[i * 5 + 2] == 1281)) {
            if ((spriteState[i * 5 + 2] >> 8) % 3 == 1 && (spriteState[i * 5 + 2] & 0xff) == 0) {
                spriteState[i * 5 + 4] = (short) (56 + enemyHealth[2] + 8);
                spriteState[i * 5 + 1] += 10;
                spriteState[i * 5 + 2]++;
            } else if ((spriteState[i * 5 + 2] >> 8) % 3 == 1) {
                spriteState[i * 5 + 3] += cosine(spriteState[i * 5 + 1] >> 8) * 8 / 1000;
                if ((spriteState[i * 5 + 1] & 0xFF) > 8) {
                    spriteState[i * 5 + 4] += sine(spriteState[i * 5 + 1] >> 8) * 12 / 1000;
                    if (spriteState[i * 5 + 4] - (enemyHealth[1] + 100) > 4 && i < 8) {
                        if (spriteState[i * 5 + 3] > playerX) {
                            // Shift binds looser than minus, so this is (12 - k) << 8 with k in
                            // 1..5. Directions 7..11 face left and 1..5 face right.
                            spriteState[i * 5 + 1] = (short) (12 - (nextRandomLimit(5) + 1) << 8);
                        } else {
                            spriteState[i * 5 + 1] = (short) (0 + (nextRandomLimit(5) + 1) << 8);
                        }
                    } else if (spriteState[i * 5 + 4] - (enemyHealth[1] + 100) >= -4) {
                        if (spriteState[i * 5 + 3] > playerX) {
                            spriteState[i * 5 + 1] = 3072;
                        } else {
                            spriteState[i * 5 + 1] = 0;
                        }
                        spriteState[i * 5 + 2] -= 256;
                        spriteState[i * 5 + 4] = (short) (enemyHealth[2] + 100);
                    }
                } else {
                    spriteState[i * 5 + 4] -= sine(spriteState[i * 5 + 1] >> 8) * 12 / 1000;
                    if (i >= 8) {
                        // Holding the timer at 0 keeps sprites 8 and up rising until y reaches
                        // 168.
                        spriteState[i * 5 + 1] &= 0xff00;
                        if (spriteState[i * 5 + 4] >= 168) {
                            spriteState[i * 5 + 4] = 168;
                            spriteState[i * 5 + 1] = 3072;
                            spriteState[i * 5 + 2] = 1281;
                        }
                    }
                }
            } else if ((spriteState[i * 5 + 2] >> 8) % 3 == 0) {
                spriteState[i * 5 + 4] = (short) (enemyHealth[2] + 100);
                spriteState[i * 5 + 3] += cosine(spriteState[i * 5 + 1] >> 8) * 4 / 1000;
                if ((spriteState[i * 5 + 1] & 0xFF) % 2 == 0) {
                    // Toggles the step's low bit every other tick to animate the walk.
                    spriteState[i * 5 + 2] ^= 1;
                }
                if (i >= 8) {
                    if (absolute(spriteState[i * 5 + 3] - playerX) < 60) {
                        if (spriteState[i * 5 + 3] > playerX) {
                            spriteState[i * 5 + 1] = 3840;
                        } else {
                            spriteState[i * 5 + 1] = 5376;
                        }
                        // 1025 is row 4, step 1. A nonzero step skips the launch branch and goes
                        // straight to flight.
                        spriteState[i * 5 + 2] = 1025;
                    }
                } else if ((spriteState[i * 5 + 1] & 0xFF) > 15) {
                    if (spriteState[i * 5 + 3] > playerX) {
                        spriteState[i * 5 + 1] = (short) (12 - (nextRandomLimit(5) + 1) << 8);
                    } else {
                        spriteState[i * 5 + 1] = (short) (0 + (nextRandomLimit(5) + 1) << 8);
                    }
                    // 257 is row 1, step 0 after the launch branch increments it.
                    spriteState[i * 5 + 2] = 257;
                }
            } else {
                spriteState[i * 5 + 3] -= 12;
            }
            if (i < 8) {
                if (spriteState[i * 5 + 3] < 12) {
                    spriteState[i * 5 + 3] = 12;
                    // Bounces off x 12 and 228 by mirroring the direction as 12 - d, for example 3
                    // becomes 9. The timer byte is kept.
                    spriteState[i * 5 + 1] = (short) ((12 - (spriteState[i * 5 + 1] >> 8) << 8) + (spriteState[i * 5 + 1] & 0xff));
                } else if (spriteState[i * 5 + 3] > 228) {
                    spriteState[i * 5 + 3] = 228;
                    spriteState[i * 5 + 1] = (short) ((12 - (spriteState[i * 5 + 1] >> 8) << 8) + (spriteState[i * 5 + 1] & 0xff));
                }
                if (spriteState[i * 5 + 4] < cameraY) {
                    spriteState[i * 5 + 1] += 10;
                }
            }
        } else {
            // Also reached by live sprites when keyL is false and the frame is not 1281. Either
            // way the sprite rises and is removed at timer 4.
            if ((spriteState[i * 5 + 0] & 0xff) == 0) {
                addScore(100);
            }
            if ((spriteState[i * 5 + 2] >> 8) % 3 != 2) {
                if (i < 8) {
                    spriteState[i * 5 + 2] = 512;
                } else {
                    spriteState[i * 5 + 2] = 1280;
                }
                spriteState[i * 5 + 1] &= 0xff00;
            }
            spriteState[i * 5 + 4] -= 4;
            if ((spriteState[i * 5 + 1] & 0xFF) == 4) {
                addSpriteSlot(5, spriteState[i * 5 + 3], spriteState[i * 5 + 4], 12, 0);
                if (i < 8) {
                    addScore(1900);
                    keyL = false;
                }
                spriteState[i * 5] = 0;
            }
        }
    }

    public void updateGuard(int i) {
        if ((spriteState[i * 5 + 0] & 0xFF) == 0) {
            // Pushing the timer to 50 makes the 2000 award happen once. Removal comes at 80.
            if ((spriteState[i * 5 + 1] & 0xFF) < 50) {
                spriteState[i * 5 + 1] = (short) ((spriteState[i * 5 + 1] & 0xff00) + 50);
                addScore(2000);
            }
            if ((spriteState[i * 5 + 1] & 0xFF) % 3 == 0) {
                addSpriteSlot(5, spriteState[i * 5 + 3] + nextRandomLimit(3) * 8, spriteState[i * 5 + 4] - nextRandomLimit(7) * 4, 12, 8);
            }
            if ((spriteState[i * 5 + 1] & 0xFF) >= 80) {
                phase = 1;
                spriteState[i * 5] = 0;
            }
        } else {
            spriteState[i * 5 + 3] -= 6;
            if ((spriteState[i * 5 + 1] & 0xFF) == 15) {
                int a1 = addSprite(4, spriteState[i * 5 + 3] + altPointOffsets[altPathSteps[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 0], spriteState[i * 5 + 4] + altPointOffsets[altPathSteps[spriteState[i * 5 + 2] >> 8][spriteState[i * 5 + 2] & 0xFF] * 2 + 1], 12, 3, (byte) 1);
                if (a1 != -1) {
                    // Skipped when addSprite returns -1.
                    projectiles[a1 * 5 + 2]++;
                }
                // Recoil: the net move is +4 on tick 15 and +2 on ticks 16..19.
                spriteState[i * 5 + 3] += 10;
            } else if ((spriteState[i * 5 + 1] & 0xFF) > 15 && (spriteState[i * 5 + 1] & 0xFF) < 20) {
                spriteState[i * 5 + 3] += 8;
            } else if ((spriteState[i * 5 + 1] & 0xFF) >= levelParams[stage2][24]) {
                spriteState[i * 5 + 1] &= 0xff00;
            }
            if (spriteState[i * 5 + 3] < 190) {
                spriteState[i * 5 + 3] = 190;
            }
        }
        // Runs after the firing lookup, so the shot uses this tick's step before the low bit
        // flips.
        spriteState[i * 5 + 2] ^= 1;
    }

}
