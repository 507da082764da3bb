import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    boolean soundEnabled;
    int level;
    int score;
    boolean paused;
    byte menuIndex;
    byte menuCount;
    int highScore;
    Image[] playerImages;
    Graphics bufferGraphics;
    int stage;
    int lives;
    boolean bossAwake;
    int playerVelocityX;
    int playerVelocityY;
    boolean hasShield;
    boolean climbing;
    int deathTimer;
    byte respawnDelay;
    boolean dying;
    Image playerImage;
    byte[][] playerFrames;
    byte[][][] playerAnims;
    byte[][] playerBoxes;
    short[] playerOffsets;
    byte bulletCount;
    byte[][] bossBoxes;
    byte[] bossPartStates;
    byte[][] itemBoxes;
    byte[] itemStates;
    // Five shorts per sprite; slots 3 and 4 hold its x and y.
    short[] itemPositions;
    int itemCount;
    short[] effectX;
    byte[][] effectData;
    byte[][] textData;

    public void updateWalker3(int spriteIndex) {
        // A sprite also ends, without score, once sprite 0's low byte is zero while bossAwake is
        // set.
        if ((itemPositions[spriteIndex * 5 + 0] & 255) != 0 && ((itemPositions[0] & 255) != 0 || !bossAwake)) {
            // The low counter byte drives a cycle based on effectData[menuIndex][33]. The step goes
            // up at base and base+5, the sprite fires at base+10, the step goes down at base+15
            // and base+20, and the counter resets at base+30. The step therefore nets to zero.
            if ((itemPositions[spriteIndex * 5 + 1] & 255) != effectData[menuIndex][33] && (itemPositions[spriteIndex * 5 + 1] & 255) != effectData[menuIndex][33] + 5) {
                if ((itemPositions[spriteIndex * 5 + 1] & 255) != effectData[menuIndex][33] + 15 && (itemPositions[spriteIndex * 5 + 1] & 255) != effectData[menuIndex][33] + 20) {
                    if ((itemPositions[spriteIndex * 5 + 1] & 255) == effectData[menuIndex][33] + 10) {

                        // The new sprite's type and path row are two above this sprite's, and its
                        // y offset comes from the current path point.
                        addSprite((itemPositions[spriteIndex * 5 + 0] >> 8) + 2, itemPositions[spriteIndex * 5 + 3],
                                  (short) (itemPositions[spriteIndex * 5 + 4] + bossPartStates[bossBoxes[itemPositions[spriteIndex * 5 + 2] >> 8][itemPositions[spriteIndex * 5 + 2] & 255] * 2 + 1]),
                                  (itemPositions[spriteIndex * 5 + 2] >> 8) + 2, 12, 8);
                    } else if ((itemPositions[spriteIndex * 5 + 1] & 255) == effectData[menuIndex][33] + 30) {

                        itemPositions[spriteIndex * 5 + 1] &= 65280;
                    }
                } else {

                    itemPositions[spriteIndex * 5 + 2]--;
                }
            } else {

                itemPositions[spriteIndex * 5 + 2]++;
            }
        } else {
            // A low byte of 3 marks the death as handled, so the score and burst happen once. The
            // row in the high byte is kept.
            if ((itemPositions[spriteIndex * 5 + 2] & 255) != 3) {
                if ((itemPositions[spriteIndex * 5 + 0] & 255) == 0) {
                    addScore(500);
                }

                itemPositions[spriteIndex * 5] &= 65280;
                addSpriteSlot(5, itemPositions[spriteIndex * 5 + 3], itemPositions[spriteIndex * 5 + 4], 0, 0);
                itemPositions[spriteIndex * 5 + 2] = (short) ((itemPositions[spriteIndex * 5 + 2] & 65280) + 3);
            }
            itemPositions[spriteIndex * 5 + 1] &= 65280;
        }
    }

    public void updateMover(int spriteIndex) {
        if ((itemPositions[spriteIndex * 5 + 0] & 255) != 0 && ((itemPositions[0] & 255) != 0 || !bossAwake)) {
            if ((itemPositions[spriteIndex * 5 + 2] & 255) == 0) {
                // Type 9 first lowers y, then raises it to 696. Other types mirror this and settle
                // at 552.
                if (itemPositions[spriteIndex * 5 + 0] >> 8 == 9) {
                    if ((itemPositions[spriteIndex * 5 + 1] & 255) < 3) {
                        itemPositions[spriteIndex * 5 + 4] -= 8;
                    } else if (itemPositions[spriteIndex * 5 + 4] == 696) {
                        itemPositions[spriteIndex * 5 + 2]++;
                    } else {
                        itemPositions[spriteIndex * 5 + 4] += 8;
                    }
                } else if ((itemPositions[spriteIndex * 5 + 1] & 255) < 3) {
                    itemPositions[spriteIndex * 5 + 4] += 8;
                } else if (itemPositions[spriteIndex * 5 + 4] == 552) {
                    itemPositions[spriteIndex * 5 + 2]++;
                } else {
                    itemPositions[spriteIndex * 5 + 4] -= 8;
                }
            } else {
                if (itemPositions[spriteIndex * 5 + 4] == 552 || itemPositions[spriteIndex * 5 + 4] == 696) {
                    itemPositions[spriteIndex * 5 + 2]++;
                }
                // Wraps the path step from 5 back to 1, so the frame cycles 1..4 once settled.
                if ((itemPositions[spriteIndex * 5 + 2] & 255) == 5) {
                    itemPositions[spriteIndex * 5 + 2] -= 4;
                }
                if (itemPositions[spriteIndex * 5 + 0] >> 8 == 9) {

                    if (itemPositions[spriteIndex * 5 + 4] != 696) {
                        itemPositions[spriteIndex * 5 + 4] += 8;
                    }

                } else if (itemPositions[spriteIndex * 5 + 3] == playerVelocityX + 56 && nextRandomLimit(3) > 0) {

                    // Subtracting 256 lowers the high byte by one, in both slot 0 and the path row
                    // in slot 2.
                    itemPositions[spriteIndex * 5] -= 256;
                    itemPositions[spriteIndex * 5 + 2] -= 256;
                    itemPositions[spriteIndex * 5 + 4] += 32;
                }
            }
            // Every live tick moves x 4 left, whichever branch ran.
            itemPositions[spriteIndex * 5 + 3] -= 4;
        } else {
            if ((itemPositions[spriteIndex * 5 + 0] & 255) == 0) {
                addScore(100);
            }
            addSpriteSlot(5, itemPositions[spriteIndex * 5 + 3], itemPositions[spriteIndex * 5 + 4], 0, 0);
            itemPositions[spriteIndex * 5] = 0;
        }
    }

    public void updateFlyer2(int spriteIndex) {

        // Setting the low four bits keeps slot 0's low byte nonzero, so this sprite never reads as
        // dead.
        itemPositions[spriteIndex * 5] |= 15;
        // Climbing stops after 20 counter ticks or once y is no longer above 512. After that, y
        // grows 8 per tick.
        if ((itemPositions[spriteIndex * 5 + 1] & 255) < 20 && itemPositions[spriteIndex * 5 + 4] > 512) {
            // Sine and cosine results are divided by 1000; a cosine of 500 moves x by 5. The +6
            // still lowers y by 6 when the sine is zero.
            itemPositions[spriteIndex * 5 + 3] += cosine(itemPositions[spriteIndex * 5 + 1] >> 8) * 10 / 1000;
            itemPositions[spriteIndex * 5 + 4] -= sine(itemPositions[spriteIndex * 5 + 1] >> 8) * 4 / 1000 + 6;
        } else {
            itemPositions[spriteIndex * 5 + 4] += 8;
        }
        // Toggling bit 0 alternates between two frames each tick.
        itemPositions[spriteIndex * 5 + 2] ^= 1;
    }

    public void updateDrift(int spriteIndex) {
        // After counter 5 the vertical motion reverses sign, and its factor changes from 6 to 8.
        if ((itemPositions[spriteIndex * 5 + 1] & 255) > 5) {
            itemPositions[spriteIndex * 5 + 4] += sine(itemPositions[spriteIndex * 5 + 1] >> 8) * 8 / 1000;
        } else {
            itemPositions[spriteIndex * 5 + 4] -= sine(itemPositions[spriteIndex * 5 + 1] >> 8) * 6 / 1000;
        }
        itemPositions[spriteIndex * 5 + 3] += cosine(itemPositions[spriteIndex * 5 + 1] >> 8) * 8 / 1000;
    }

    public void updateShooter3(int spriteIndex) {
        if ((itemPositions[spriteIndex * 5 + 0] & 255) == 0) {
            // The death sequence runs until itemCount passes 30. This count is shared with
            // updateBoss3 and updateCarrier.
            itemCount++;
            soundEnabled = true;
            addSpriteSlot(5, itemPositions[spriteIndex * 5 + 3] + nextRandomLimit(8) * 8, itemPositions[spriteIndex * 5 + 4], 6, 8);
            if (itemCount > 30) {

                addScore(2000);
                itemPositions[spriteIndex * 5] = 0;
                soundEnabled = false;
                bossAwake = false;
                unloadLevelData();
            }
        } else {
            // The cycle is 70 ticks. The frame flips on even ticks, the step rises by 2 at 40,
            // shots fire at 45, 50, 55, 60 and 65, and at 70 the counter resets and the step drops
            // by 2.
            if ((itemPositions[spriteIndex * 5 + 1] & 255) % 2 == 0) {
                itemPositions[spriteIndex * 5 + 2] ^= 1;
            }
            if ((itemPositions[spriteIndex * 5 + 1] & 255) == 40) {

                itemPositions[spriteIndex * 5 + 2] += 2;
            } else if ((itemPositions[spriteIndex * 5 + 1] & 255) == 70) {

                itemPositions[spriteIndex * 5 + 1] &= 65280;
                itemPositions[spriteIndex * 5 + 2] -= 2;
            } else if ((itemPositions[spriteIndex * 5 + 1] & 255) > 40 && (itemPositions[spriteIndex * 5 + 1] & 255) % 5 == 0) {
                addSprite(4, (short) (itemPositions[spriteIndex * 5 + 3] + itemStates[itemBoxes[0][itemPositions[spriteIndex * 5 + 2] & 255] * 2 + 0]), (short) (itemPositions[spriteIndex * 5 + 4] + itemStates[itemBoxes[0][itemPositions[spriteIndex * 5 + 2] & 255] * 2 + 1]), -1, nextRandomLimit(2) == 0 ? 18 : 12, 8);
            }
        }
    }

    public void updateTrigger2(int spriteIndex) {
        if ((itemPositions[spriteIndex * 5 + 0] & 255) == 0) {
            soundEnabled = true;
            addSpriteSlot(5, itemPositions[spriteIndex * 5 + 3] + nextRandomLimit(8) * 8, itemPositions[spriteIndex * 5 + 4], 6, 8);
            if ((itemPositions[spriteIndex * 5 + 1] & 255) == 30) {

                addScore(2000);
                itemPositions[spriteIndex * 5] = 0;
                soundEnabled = false;
                bossAwake = false;
            }
        } else {
            itemPositions[spriteIndex * 5 + 2] ^= 1;
            // Because the counter resets on every live tick, the death branch's count to 30 starts
            // from zero at death.
            itemPositions[spriteIndex * 5 + 1] &= 65280;
        }
    }

    public void updateBoss3(int spriteIndex) {
        if ((itemPositions[spriteIndex * 5 + 0] & 255) == 0) {

            // Below counter 10, y drops 2 per tick; after that it grows 4 per tick. Debris spawns
            // until y reaches 808, and the sprite clears once y passes 880.
            itemPositions[spriteIndex * 5 + 2] = 7;
            if ((itemPositions[spriteIndex * 5 + 1] & 255) < 10) {
                itemPositions[spriteIndex * 5 + 4] -= 2;
            } else {
                itemPositions[spriteIndex * 5 + 4] += 4;
            }
            if (itemPositions[spriteIndex * 5 + 4] < 808) {

                // Splashes at y 704 begin once y + 24 passes 704.
                if (itemPositions[spriteIndex * 5 + 4] + 24 > 704) {

                    addSprite(13, (short) (itemPositions[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);

                    addSprite(13, (short) (itemPositions[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);
                }
                // The burst's y is capped at 712.
                addSpriteSlot(5, itemPositions[spriteIndex * 5 + 3] + nextRandomLimit(8) * 8, itemPositions[spriteIndex * 5 + 4] > 712 ? 712 : (int) itemPositions[spriteIndex * 5 + 4], 6, 8);
            } else if (itemPositions[spriteIndex * 5 + 4] > 880) {

                addScore(2000);
                bossAwake = false;
                itemPositions[spriteIndex * 5] = 0;
            }
        } else {

            itemCount++;
            itemPositions[spriteIndex * 5 + 1] &= 65280;

            // itemCount is raised before any phase test, so every threshold here is this
            // tick's count. Below 48 the boss emerges, 48..99 it pushes, 100..189 it fires,
            // 190..237 it sinks, 238..270 it leaps, and above 270 it restarts at 48.
            if (itemCount < 48) {

                soundEnabled = true;
                if (itemCount > 23) {

                    // Counts 24..47 lower y by 24 × 4 = 96, and the 24 ticks at counts 190..213
                    // add it back.
                    itemPositions[spriteIndex * 5 + 4] -= 4;
                }

                addSprite(13, (short) (itemPositions[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);

                addSprite(13, (short) (itemPositions[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);
                // Jumping to 240 skips the push and fire phases. The next tick counts 241, and
                // counts 241..255 raise the sprite 15 × 8 = 120, which counts 256..270 take back.
                if (itemCount == 47 && (itemPositions[spriteIndex * 5 + 0] & 255) <= textData[1][11] / 2) {
                    itemCount = 240;
                }
            } else if (itemCount < 100) {

                soundEnabled = false;
                // Counts 54..73 and 80..99 are 20 ticks each at 6 per tick, so x ends where the
                // push phase began.
                if ((itemCount > 53 && itemCount < 74) || itemCount > 79) {
                    soundEnabled = true;
                    itemPositions[spriteIndex * 5 + 2] ^= 1;
                    if (itemCount > 79) {

                        itemPositions[spriteIndex * 5 + 3] += 6;
                        // A player carried along by the boss dies once pushed past stage + 216.
                        if (hitsPlayer(playerVelocityX, playerVelocityY)) {
                            playerVelocityX += 6;
                            if (playerVelocityX > stage + 216) {
                                beginDying();
                            }
                        }
                    } else {

                        itemPositions[spriteIndex * 5 + 3] -= 6;
                        if (hitsPlayer(playerVelocityX, playerVelocityY)) {
                            playerVelocityX -= 6;
                            if (playerVelocityX < stage + 24) {
                                beginDying();
                            }
                        }
                    }

                    addSprite(13, (short) (itemPositions[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);

                    addSprite(13, (short) (itemPositions[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);
                }
            } else if (itemCount < 190) {

                soundEnabled = false;
                if (itemCount == 107) {

                    // The step changes in this phase add to zero (+3, three +1, three −1, −3), so
                    // the path step is back where it started by count 189.
                    itemPositions[spriteIndex * 5 + 2] += 3;
                } else if (itemCount == 110 || itemCount == 150 || itemCount == 155) {

                    itemPositions[spriteIndex * 5 + 2]++;
                } else if (itemCount > 125 && itemCount < 135) {

                    addSprite(12, (short) (itemPositions[spriteIndex * 5 + 3] + bossPartStates[bossBoxes[itemPositions[spriteIndex * 5 + 2] >> 8][itemPositions[spriteIndex * 5 + 2] & 255] * 2 + 0]), (short) (itemPositions[spriteIndex * 5 + 4] + bossPartStates[bossBoxes[itemPositions[spriteIndex * 5 + 2] >> 8][itemPositions[spriteIndex * 5 + 2] & 255] * 2 + 1]), 1, 6 + nextRandomLimit(6), 8);
                } else if (itemCount > 155 && itemCount < 165) {

                    // Only count 156 aims at the player; counts 157..164 reuse the high byte of
                    // effectX[1].
                    int target = effectX[1] >> 8;
                    if (itemCount == 156) {
                        target = directionSector(itemPositions[spriteIndex * 5 + 3] + bossPartStates[bossBoxes[itemPositions[spriteIndex * 5 + 2] >> 8][itemPositions[spriteIndex * 5 + 2] & 255] * 2 + 0], itemPositions[spriteIndex * 5 + 4] + bossPartStates[bossBoxes[itemPositions[spriteIndex * 5 + 2] >> 8][itemPositions[spriteIndex * 5 + 2] & 255] * 2 + 1], playerVelocityX, playerVelocityY);
                    }
                    int newSlot = addEffect(7, itemPositions[spriteIndex * 5 + 3] + bossPartStates[bossBoxes[itemPositions[spriteIndex * 5 + 2] >> 8][itemPositions[spriteIndex * 5 + 2] & 255] * 2 + 0], itemPositions[spriteIndex * 5 + 4] + bossPartStates[bossBoxes[itemPositions[spriteIndex * 5 + 2] >> 8][itemPositions[spriteIndex * 5 + 2] & 255] * 2 + 1], target, 6, (byte) -128);
                    // 1536 is 6 << 8, so the high byte is 6 and the low byte is 0, 1 or 2 from
                    // highScore.
                    effectX[newSlot * 5 + 2] = (short) (1536 + highScore % 3);
                } else if (itemCount == 180 || itemCount == 183 || itemCount == 186) {

                    itemPositions[spriteIndex * 5 + 2]--;
                } else if (itemCount == 189) {

                    itemPositions[spriteIndex * 5 + 2] -= 3;
                    if ((itemPositions[spriteIndex * 5 + 0] & 255) > textData[1][11] / 2) {
                        // Setting 47 makes the next tick start the push phase at 48 again.
                        itemCount = 47;
                    }
                }
            } else if (itemCount < 238) {

                soundEnabled = true;
                if (itemCount < 214) {

                    itemPositions[spriteIndex * 5 + 4] += 4;
                }

                addSprite(13, (short) (itemPositions[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);

                addSprite(13, (short) (itemPositions[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);
                if (itemCount == 237) {
                    // Restarting at 0 re-enters the emerge phase, with x re-picked in steps of 30
                    // from 2760.
                    itemCount = 0;
                    itemPositions[spriteIndex * 5 + 3] = (short) (2760 + nextRandomLimit(4) * 30);
                }
            } else if (itemCount > 270) {
                // Setting 47 makes the next tick start the push phase at 48.
                itemCount = 47;
                itemPositions[spriteIndex * 5 + 2] = 0;
            } else {

                if (itemCount == 270) {
                    itemPositions[spriteIndex * 5 + 3] = 2880;
                } else {
                    // Moves x by 1/(270 - count) of the remaining gap to 2880, so x lands exactly
                    // on 2880 at count 270. Count 270 sets x directly because the divisor would be
                    // zero there. Example: x 2760 at count 250 moves 120/20 = 6.
                    itemPositions[spriteIndex * 5 + 3] += (2880 - itemPositions[spriteIndex * 5 + 3]) / (270 - itemCount);
                }
                if (itemCount < 256) {

                    itemPositions[spriteIndex * 5 + 4] -= 8;
                    itemPositions[spriteIndex * 5 + 2] = 2;

                    if (hitsPlayer(playerVelocityX, playerVelocityY)) {

                        // Pushed within 64 of the camera top, the player dies instead of moving
                        // up.
                        if (playerVelocityY - 8 < lives + 64) {
                            playerVelocityY += 8;
                            beginDying();
                        } else {
                            playerVelocityY -= 8;
                        }
                    }
                } else {

                    itemPositions[spriteIndex * 5 + 4] += 8;
                    if (itemPositions[spriteIndex * 5 + 2] == 0) {
                        itemPositions[spriteIndex * 5 + 2] = 2;
                    } else {
                        itemPositions[spriteIndex * 5 + 2] = 0;
                    }
                    if (hitsPlayer(playerVelocityX, playerVelocityY - 24)) {
                        beginDying();
                    }
                }
            }
        }
    }

    // Checks whether a point lies inside the stepped outline of the first sprite.
    public boolean hitsPlayer(int x, int y) {
        // While hasShield is set, no point counts as a hit.
        if (hasShield) {
            return false;
        }

        short heroX = itemPositions[3];
        short heroY = itemPositions[4];

        // The bands run top to bottom and widen: the x spans are 40, 48, 80 and 96, then 104 or
        // 112 for the 24 rows below y.
        if (x >= heroX - 32 && x <= heroX + 8 && y >= heroY - 64 && y <= heroY - 56) {
            return true;
        }
        if (x >= heroX - 40 && x <= heroX + 8 && y >= heroY - 56 && y <= heroY - 40) {
            return true;
        }
        if (x >= heroX - 40 && x <= heroX + 40 && y >= heroY - 40 && y <= heroY - 16) {
            return true;
        }
        if (x >= heroX - 48 && x <= heroX + 48 && y >= heroY - 16 && y <= heroY) {
            return true;
        }
        // Frame 1 trims 8 from the left of the lowest band.
        if ((itemPositions[2] & 255) == 1) {

            if (x >= heroX - 56 && x <= heroX + 48 && y >= heroY && y <= heroY + 24) {
                return true;
            }
        } else if (x >= heroX - 64 && x <= heroX + 48 && y >= heroY && y <= heroY + 24) {
            return true;
        }

        return false;
    }

    public void followPlayer(int spriteIndex) {
        if ((itemPositions[0] & 255) == 0) {
            itemPositions[spriteIndex * 5] = 0;
        } else {
            // Setting the low byte to 64 each tick, with the high byte kept, keeps this sprite
            // alive while sprite 0's low byte is nonzero.
            itemPositions[spriteIndex * 5] = (short) ((itemPositions[spriteIndex * 5] & 65280) + 64);
            itemPositions[spriteIndex * 5 + 3] = itemPositions[3];
            itemPositions[spriteIndex * 5 + 4] = itemPositions[4];
            itemPositions[spriteIndex * 5 + 1] &= 65280;
            itemPositions[spriteIndex * 5 + 2] ^= 1;
        }
    }

    /**
     * Returns true only on the tick the dead carrier sinks past lives + 280, after playerImages[0] is
     * replaced. Every other path returns false.
     */
    public boolean updateCarrier(int spriteIndex) {
        if ((itemPositions[spriteIndex * 5 + 0] & 255) == 0) {
            // Slot 2 becomes 260 (row 1, step 4) on the first dead tick, so the score and counter
            // reset happen once.
            if ((itemPositions[spriteIndex * 5 + 2] & 255) != 4) {

                addScore(2500);
                itemPositions[spriteIndex * 5 + 1] &= 65280;
                itemPositions[spriteIndex * 5 + 2] = 260;
                itemPositions[spriteIndex * 5 + 4] -= 6;
            } else if ((itemPositions[spriteIndex * 5 + 1] & 255) > 5) {
                itemPositions[spriteIndex * 5 + 4] += 6;
                if (itemPositions[spriteIndex * 5 + 4] > lives + 224 + 56) {
                    requestRedraw();
                    bossAwake = false;
                    playerImages[0] = loadImage("630");
                    return true;
                }
            }
            addSpriteSlot(5, itemPositions[spriteIndex * 5 + 3] + nextRandomLimit(4) * 8, itemPositions[spriteIndex * 5 + 4] - nextRandomLimit(6) * 6, 6, 8);
        } else {

            // itemCount selects the mode: 0 is entry, 1 to 3 are sweeps, and 4 jumps away
            // and back.
            int frame = itemPositions[spriteIndex * 5 + 1] & 255;
            if (itemCount == 0) {
                if (frame <= 40) {
                    itemPositions[spriteIndex * 5 + 4] += 4;
                }

                if (frame > 45) {
                    itemCount = 1;
                    itemPositions[spriteIndex * 5 + 1] &= 65280;
                }
            } else if (itemCount == 4) {
                if (frame < 17) {
                    // The left step shrinks as the frame grows: frame 1 moves 8, frame 16 moves 1.
                    itemPositions[spriteIndex * 5 + 3] -= 8 - (frame - 1) / 2;
                    itemPositions[spriteIndex * 5 + 4] -= 3;
                } else if (frame < 33) {

                    if (frame == 25) {
                        itemPositions[spriteIndex * 5 + 4] = (short) (lives - 80);
                    }
                } else if (frame < 40) {
                    if (frame == 39) {
                        itemPositions[spriteIndex * 5 + 3] = 3056;
                        itemPositions[spriteIndex * 5 + 4] = (short) (playerVelocityY - 16);
                        itemPositions[spriteIndex * 5 + 2] = 259;
                        // Index 7 is slot 2 of sprite 1. It is set to 2 here and back to 0 at
                        // frame 50.
                        itemPositions[7] = 2;
                    }
                } else if (frame < 51) {

                    itemPositions[spriteIndex * 5 + 2] ^= 1;

                    if (frame == 50) {
                        itemPositions[spriteIndex * 5 + 2] = 256;
                        itemPositions[7] = 0;
                    }
                } else {
                    if (frame == 66) {
                        itemPositions[spriteIndex * 5 + 1] &= 65280;
                    }
                }
            } else {
                if (frame < 12) {
                    itemPositions[spriteIndex * 5 + 3] += frame + 2;
                } else if (frame < 23) {

                    itemPositions[spriteIndex * 5 + 3] -= 25 - frame;
                } else if (frame < 28) {
                    itemPositions[spriteIndex * 5 + 3] -= 3;
                } else if (frame < 35) {
                    itemPositions[spriteIndex * 5 + 3] -= 2;
                } else if (frame < 42) {
                    itemPositions[spriteIndex * 5 + 3] += 2;
                } else {
                    itemPositions[spriteIndex * 5 + 3] += 3;
                }

                // At frame 35 the mode follows the player's y: mode 2 raises y and modes 1 and 3
                // lower it.
                if (frame == 35) {
                    if (playerVelocityY > itemPositions[spriteIndex * 5 + 4]) {
                        itemCount = 2;
                    } else if (playerVelocityY < itemPositions[spriteIndex * 5 + 4]) {
                        itemCount = 3;
                    } else {
                        itemCount = 1;
                    }
                }

                if (frame < 26) {
                    if (itemCount == 2) {
                        itemPositions[spriteIndex * 5 + 4]++;
                    } else {
                        itemPositions[spriteIndex * 5 + 4]--;
                    }
                } else if (itemCount == 2) {
                    itemPositions[spriteIndex * 5 + 4] += 2;
                } else {
                    itemPositions[spriteIndex * 5 + 4] -= 2;
                }

                // y is kept within lives..lives + 224.
                if (itemPositions[spriteIndex * 5 + 4] < lives) {
                    itemPositions[spriteIndex * 5 + 4] = (short) lives;
                } else if (itemPositions[spriteIndex * 5 + 4] > lives + 224) {
                    itemPositions[spriteIndex * 5 + 4] = (short) (lives + 224);
                }

                if (frame == 46) {
                    // Below half of textData[2][2] (integer halving), the carrier switches to
                    // mode 4.
                    if ((itemPositions[spriteIndex * 5 + 0] & 255) < textData[2][2] / 2) {
                        // 3074 is 12 << 8 plus 2, giving high byte 12 and a counter restarted at
                        // 2.
                        itemPositions[spriteIndex * 5 + 1] = 3074;
                        itemCount = 4;
                    } else {
                        // + binds tighter than <<, so this is (nextRandomLimit(4) + 9) << 8 with
                        // the counter back at 0.
                        itemPositions[spriteIndex * 5 + 1] = (short) (nextRandomLimit(4) + 9 << 8);
                    }
                }
            }
        }

        return false;
    }

    public void updateWalkFrame(int spriteIndex) {
        int frame = itemPositions[spriteIndex * 5 + 1] & 255;
        // 3072 is 12 << 8. 512 and 514 are row 2 with steps 0 and 2.
        if (itemCount == 4 || (itemPositions[0] & 255) == 0) {
            if ((itemPositions[1] & 255) < 33) {
                itemPositions[spriteIndex * 5 + 1] = (short) (3072 + frame);
                itemPositions[spriteIndex * 5 + 2] = 512;
            } else {
                itemPositions[spriteIndex * 5 + 1] = (short) (0 + frame);
                itemPositions[spriteIndex * 5 + 2] = 514;
            }
        } else if (frame % 8 < 5 && frame % 8 != 0) {
            itemPositions[spriteIndex * 5 + 1] = (short) (3072 + frame);
            itemPositions[spriteIndex * 5 + 2]++;
        } else {
            itemPositions[spriteIndex * 5 + 1] = (short) (0 + frame);
            itemPositions[spriteIndex * 5 + 2]--;
        }
    }
}
