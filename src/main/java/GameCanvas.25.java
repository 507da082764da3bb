import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprites live in itemPositions as slots 0 to 19. Slot 16 (indices 80 to 84) is the anchor that the
 * formation pieces read for their position and their pattern, which is the high byte of index 81.
 */
class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    boolean soundEnabled;
    int keyCode;
    boolean keyHeld;
    int level;
    int score;
    boolean paused;
    Image[] playerImages;
    Image bufferImage;
    Graphics bufferGraphics;
    int stage;
    int lives;
    int eventCounter;
    boolean bossAwake;
    boolean bossActive;
    byte hashA;
    byte hashB;
    short[] tileIndices;
    short bossTimer;
    boolean[] enemyHit;
    int playerX;
    boolean playerFacingRight;
    int playerVelocityX;
    int playerVelocityY;
    boolean hasShield;
    byte bulletCount;
    byte[] bulletFrameIds;
    byte[][] bulletFrames;
    byte[][] bulletBoxes;
    Image enemySheet;
    byte[] enemyFrameIds;
    byte[][] enemyFrames;
    byte[][] enemyBoxes;
    short[] enemyOffsets;
    Image bossImage;
    // Five shorts per sprite slot: type and flags, angle and timer, state, x, y.
    short[] itemPositions;
    int itemCount;
    byte[][] textData;
    short[] glyphOffsets;

    /**
     * Angle is the high byte of word 1 and counts 24 steps around the circle. The trig results are
     * divided by 1000 to give pixels. The low byte of word 1 is a timer that these update methods
     * read but never advance.
     */
    public void moveArcSprite(int index) {
        if ((itemPositions[index * 5 + 0] & 0xff) != 0 && !hasShield) {
            // Timer values 0 to 31 of each 64 step the angle forward and 32 to 63 step it back,
            // adding 23 to go back one step mod 24. So the sprite sways rather than circling.
            if ((itemPositions[index * 5 + 1] & 0xff) % 64 < 32) {
                itemPositions[index * 5 + 1] = (short) ((((itemPositions[index * 5 + 1] >> 8) + 1) % 24 << 8) + (itemPositions[index * 5 + 1] & 0xff));
            } else {
                itemPositions[index * 5 + 1] = (short) ((((itemPositions[index * 5 + 1] >> 8) + 23) % 24 << 8) + (itemPositions[index * 5 + 1] & 0xff));
            }
            // Radius stays at 64 up to timer 64, then shrinks by half a pixel per tick (timer 80
            // gives 56), holds 56 to timer 108, then is 164 minus the timer. Timer 109 gives 55
            // and timer 164 gives 0.
            int radius = 164 - (itemPositions[index * 5 + 1] & 0xff);
            if ((itemPositions[index * 5 + 1] & 0xff) < 65) {
                radius = 64;
            } else if ((itemPositions[index * 5 + 1] & 0xff) < 81) {
                radius = 64 - (((itemPositions[index * 5 + 1] & 0xff) - 64) / 2);
            } else if ((itemPositions[index * 5 + 1] & 0xff) < 109) {
                radius = 56;
            }
            itemPositions[index * 5 + 3] = (short) ((playerVelocityX + (cosine(itemPositions[index * 5 + 1] >> 8) * radius) / 1000));
            // The orbit centre is 20 pixels above the player unless playerX is exactly 8463.
            itemPositions[index * 5 + 4] = (short) ((playerVelocityY - (playerX == 8463 ? 0 : 20) - (sine(itemPositions[index * 5 + 1] >> 8) * radius) / 1000));
        } else {
            // With no flags left, or while hasShield is set, the slot is cleared and its last position and
            // angle go to a type 5 slot.
            itemPositions[index * 5] = 0;
            addSpriteSlot(5, itemPositions[index * 5 + 3], itemPositions[index * 5 + 4], itemPositions[index * 5 + 1] >> 8, 8);
        }
    }

    public void fallSprite(int index) {
        itemPositions[index * 5 + 3] += (cosine(itemPositions[index * 5 + 1] >> 8) * 6) / 1000;
        // Vertical speed is 8 minus the timer. At angle sine 1000, timer 0 rises 8 pixels and
        // timer 12 falls 4, so the path arcs and comes down.
        itemPositions[index * 5 + 4] -= (sine(itemPositions[index * 5 + 1] >> 8) * (8 - (itemPositions[index * 5 + 1] & 0xff))) / 1000;
        // The slot is dropped only once y passes 200. A sprite that never falls that far keeps its
        // slot.
        if (itemPositions[index * 5 + 4] > 200) {
            itemPositions[index * 5] = 0;
            addSpriteSlot(5, itemPositions[index * 5 + 3], itemPositions[index * 5 + 4], itemPositions[index * 5 + 1] >> 8, 8);
        }
    }

    /**
     * Slots 0 to 4 form the left group and 5 to 9 the right, with index % 5 as the place in the
     * group. Place 4 has its flags byte cleared; the others get the low four bits set.
     */
    public void updateEnemyMovement(int index) {
        if (index % 5 == 4) {
            itemPositions[index * 5] &= (short) 0xff00;
        } else {
            itemPositions[index * 5] |= 0x000f;
        }
        if ((itemPositions[index * 5 + 1] & 0xff) < 10) {
            itemPositions[index * 5 + 4] += 2;
            // Each place starts its extra 8-pixel fall at a different timer (place p after 2p), so
            // the group spreads out vertically.
            if ((itemPositions[index * 5 + 1] & 0xff) > (index % 5) * 2) {
                itemPositions[index * 5 + 4] += 8;
            }
            int offset = -3 + (index / 5) * 6;
            if (index % 5 == 0 || index % 5 == 3) {
                offset = -2 + (index / 5) * 4;
            } else if (index % 5 == 4) {
                offset = -1 + (index / 5) * 2;
            }
            itemPositions[index * 5 + 3] += offset;
        } else {
            // From timer 10 the motion repeats every 35 ticks; timer 10 gives step 0.
            int step = ((itemPositions[index * 5 + 1] & 0xff) + 25) % 35;
            // The side comes from the anchor's angle and is expected to be -1 or 1. A zero leaves
            // every horizontal move here at zero.
            int side = cosine(itemPositions[81] >> 8) / 1000;
            if (step < 4) {
                // Only the group on the side the anchor faces takes this hop.
                if (side == -1 && index < 5 || (side == 1 && index > 4)) {
                    if (index % 5 == 0 || index % 5 == 3) {
                        itemPositions[index * 5 + 4] -= 5;
                    } else if (index % 5 == 4) {
                        itemPositions[index * 5 + 4] -= 3;
                    } else {
                        itemPositions[index * 5 + 4] -= 6;
                    }
                    if (index % 5 == 3) {
                        itemPositions[index * 5 + 3] += side * 2;
                    } else if (index % 5 == 2) {
                        itemPositions[index * 5 + 3] += side * 4;
                    } else if (index % 5 == 1) {
                        itemPositions[index * 5 + 3] += side * 5;
                    } else if (index % 5 == 0) {
                        itemPositions[index * 5 + 3] += side * 7;
                    }
                }
            } else if (step < 8) {
                if (side == -1 && index < 5 || (side == 1 && index > 4)) {
                    itemPositions[index * 5 + 3] += side * 7;
                    itemPositions[index * 5 + 4] += 5;
                } else {
                    if (index % 5 == 1 || index % 5 == 2) {
                        itemPositions[index * 5 + 4]--;
                    } else if (index % 5 == 4) {
                        itemPositions[index * 5 + 4] += 2;
                    }
                    if (index % 5 == 3) {
                        itemPositions[index * 5 + 3] += side * 5;
                    } else if (index % 5 == 2) {
                        itemPositions[index * 5 + 3] += side * 3;
                    } else if (index % 5 == 1) {
                        itemPositions[index * 5 + 3] += side * 2;
                    } else if (index % 5 == 4) {
                        itemPositions[index * 5 + 3] += side * 7;
                    }
                }
            } else if (step > 25 && step < 30) {
                if (index % 5 == 1 || index % 5 == 2) {
                    itemPositions[index * 5 + 4]++;
                } else if (index % 5 == 4) {
                    itemPositions[index * 5 + 4] -= 2;
                }
                if (side == -1 && index < 5 || (side == 1 && index > 4)) {
                    if (index % 5 == 3) {
                        itemPositions[index * 5 + 3] += side * 5;
                    } else if (index % 5 == 2) {
                        itemPositions[index * 5 + 3] += side * 3;
                    } else if (index % 5 == 1) {
                        itemPositions[index * 5 + 3] += side * 2;
                    } else if (index % 5 == 4) {
                        itemPositions[index * 5 + 3] += side * 7;
                    }
                } else if (index % 5 == 3) {
                    itemPositions[index * 5 + 3] += side * 9;
                } else if (index % 5 == 2) {
                    itemPositions[index * 5 + 3] += side * 11;
                } else if (index % 5 == 1) {
                    itemPositions[index * 5 + 3] += side * 12;
                } else if (index % 5 == 4) {
                    itemPositions[index * 5 + 3] += side * 7;
                } else {
                    itemPositions[index * 5 + 3] += side * 14;
                }
            }
        }
    }

    public void clampSprite(int index) {
        itemPositions[index * 5] |= 0x000f;
        if ((itemPositions[index * 5 + 1] & 0xff) < 3) {
            itemPositions[index * 5 + 4] -= 16;
        } else if ((itemPositions[index * 5 + 1] & 0xff) < 111) {
            // Y swings around 176 by up to 32 pixels, stepping through even angles 0 to 22, one
            // cycle per 12 timer ticks.
            itemPositions[index * 5 + 4] = (short) (176 + (cosine(((itemPositions[index * 5 + 1] & 0xff) - 2) % 12 * 2) * 32) / 1000);
            itemPositions[index * 5 + 3] += (cosine(itemPositions[index * 5 + 1] >> 8) * 12) / 1000;
            // X is held inside the 240-pixel span starting at stage.
            if (itemPositions[index * 5 + 3] < stage) {
                itemPositions[index * 5 + 3] = (short) stage;
            } else if (itemPositions[index * 5 + 3] > stage + 240) {
                itemPositions[index * 5 + 3] = (short) (stage + 240);
            }
            if ((((itemPositions[index * 5 + 1] & 0xff) - 3) % 28) == 13) {
                // This toggles 12 in the angle every 28 ticks, so angle 0 becomes 12 and back,
                // reversing the horizontal drift.
                itemPositions[index * 5 + 1] ^= 0x0c00;
            }
        } else if ((itemPositions[index * 5 + 1] & 0xff) < 114) {
            itemPositions[index * 5 + 4] -= 16;
        } else if ((itemPositions[index * 5 + 1] & 0xff) < 116) {
            itemPositions[index * 5 + 4] += 16;
        } else {
            itemPositions[index * 5] = 0;
        }
    }

    public void runTimeline(int index) {
        // This steps down by 8 and wraps from 0 to 224. It relies on the value being a multiple of
        // 8, as the 32 set on formation entry is.
        bossTimer -= 8;
        if (bossTimer == 0) {
            bossTimer = 224;
        }
        if ((itemPositions[index * 5 + 0] & 0xff) == 0) {
            // The sixteenth defeat pays out once. The count moves to 16 so this branch is not
            // taken again, and slots 0 to 15 are cleared.
            if (itemCount == 15) {
                addScore(8000);
                itemCount++;
                for (int n = 0; n < 16; n++) {
                    itemPositions[n * 5] = 0;
                }
                itemPositions[index * 5 + 1] &= (short) 0xff00;
            } else if ((itemPositions[index * 5 + 1] & 0xff) < 100) {
                addSpriteSlot(5, itemPositions[index * 5 + 3] - 28 + nextRandomLimit(8) * 8, itemPositions[index * 5 + 4] - 40, 18, 8);
                addSpriteSlot(5, itemPositions[index * 5 + 3] - 28 + nextRandomLimit(8) * 8, itemPositions[index * 5 + 4] - 40, 18, 8);
                if ((itemPositions[index * 5 + 1] & 0xff) > 70) {
                    itemPositions[index * 5 + 4] += 4;
                }
                if (playerX >> 12 == 4) {
                    keyCode &= 0x300;
                    updateGame();
                    playerFacingRight = true;
                    keyHeld = true;
                    if (bulletCount == 6) {
                        resetObjects();
                    }
                }
            } else if ((itemPositions[index * 5 + 1] & 0xff) < 200) {
                addSpriteSlot(5, stage + 20 + nextRandomLimit(26) * 8, lives + 224, 6, 8);
                addSpriteSlot(5, stage + 20 + nextRandomLimit(26) * 8, lives + 224, 6, 8);
                // Ticks 100 to 149 move the scene down 1 pixel each and ticks 150 to 199 move it
                // up 4 each. That gives 50 down and 200 up, a net 150 up.
                if ((itemPositions[index * 5 + 1] & 0xff) < 150) {
                    glyphOffsets[2]++;
                    glyphOffsets[6]++;
                    playerVelocityY++;
                    tileIndices[1]++;
                } else {
                    glyphOffsets[2] -= 4;
                    glyphOffsets[6] -= 4;
                    playerVelocityY -= 4;
                    tileIndices[1] -= 4;
                }
            } else {
                itemCount = -1;
                itemPositions[index * 5] = 0;
                // This also clears the next two slots, which must belong to this sprite.
                itemPositions[(index + 1) * 5] = 0;
                itemPositions[(index + 2) * 5] = 0;
            }
        } else if ((itemPositions[index * 5 + 1] & 0xff) < 9) {
            if (lives != 0) {
                lives -= 8;
                itemPositions[index * 5 + 4] -= 4;
            }
            if (bossTimer % 16 == 8) {
                // A 16-row strip is redrawn on every other step, with playerImages[0] drawn twice 256
                // pixels apart to cover the width.
                bufferGraphics.setClip(0, (bossTimer / 16) * 16, 256, 16);
                bufferGraphics.drawImage(playerImages[0], 96, (bossTimer / 32) * playerImages[0].getHeight(), 0);
                bufferGraphics.drawImage(playerImages[0], -160, (bossTimer / 32) * playerImages[0].getHeight(), 0);
            }
        } else if ((itemPositions[index * 5 + 1] & 0xff) < 48) {
            if ((itemPositions[index * 5 + 1] & 0xff) < 35) {
                // Ticks 9 to 34 shift the player, both glyphOffsets entries and all 15 spawn y values (odd
                // entries of tileIndices) down 4 per tick, keeping them level with the scrolled
                // scene.
                glyphOffsets[2] += 4;
                glyphOffsets[6] += 4;
                for (int n = 0; n < 15; n++) {
                    tileIndices[n * 2 + 1] += 4;
                }
                playerVelocityY += 4;
            } else {
                keyHeld = false;
            }
        } else if ((itemPositions[index * 5 + 1] & 0xff) == 48) {
            // At tick 48 the next pattern is chosen. 12 always goes to 13. 14 goes to 15 or 16. 15
            // goes to 16, or to 12 when the random value is 2. 16 goes to 15, or to 12 when it is
            // 2.
            switch (itemPositions[index * 5 + 1] >> 8) {
                case 12:
                    itemPositions[index * 5 + 1] += 256;
                    break;
                case 14:
                    itemPositions[index * 5 + 1] += 256 + nextRandomLimit(2) * 256;
                    break;
                case 15:
                    itemPositions[index * 5 + 1] += 256 - nextRandomLimit(3) / 2 * 1024;
                    break;
                case 16:
                    itemPositions[index * 5 + 1] += -256 - nextRandomLimit(3) / 2 * 768;
                    break;
            }
            // Landing on 12 also moves the timer from 48 to 72.
            if (itemPositions[index * 5 + 1] >> 8 == 12) {
                itemPositions[index * 5 + 1] += 24;
            }
        } else if ((itemPositions[index * 5 + 1] & 0xff) == 95) {
            // Tick 95 rewinds the timer to 47, so a new pattern is chosen at the next 48.
            itemPositions[index * 5 + 1] -= 48;
        } else if (itemPositions[index * 5 + 1] >> 8 == 13) {
            if ((itemPositions[index * 5 + 1] & 0xff) == 57) {
                itemPositions[index * 5 + 1] += 256;
            }
        } else if (itemPositions[index * 5 + 1] >> 8 == 14 && (itemPositions[index * 5 + 1] & 0xff) > 57) {
            // Ticks 58 to 73 move down 48, ticks 74 to 83 move up 80, and ticks 84 to 91 move down
            // 32. The net is zero.
            if ((itemPositions[index * 5 + 1] & 0xff) < 74) {
                itemPositions[index * 5 + 4] += 3;
            } else if ((itemPositions[index * 5 + 1] & 0xff) < 84) {
                itemPositions[index * 5 + 4] -= 8;
            } else if ((itemPositions[index * 5 + 1] & 0xff) < 92) {
                itemPositions[index * 5 + 4] += 4;
            }
        }
    }

    public void updateFormationEntry(int index) {
        itemPositions[index * 5] |= 0x000f;
        // Arrival is tested by equality while moving 6 per call, so the starting gap must be a
        // multiple of 6 or the sprite overshoots back and forth.
        if (itemPositions[index * 5 + 3] == stage + 120) {
            if (itemPositions[80] >> 8 != 31) {
                requestRedraw();
                bossImage = null;
                // playerImages[0] is replaced before the formation starts, and runTimeline draws it.
                playerImages[0] = loadImage("630");
                // Clearing slot 16 first lets the addSprite call with start 16 land the anchor
                // exactly there.
                itemPositions[80] = 0;
                addSprite(31, itemPositions[index * 5 + 3], itemPositions[index * 5 + 4], -1, 12, 16);
                soundEnabled = false;
                for (int n = 0; n < 6; n++) {
                    // The six arm pieces take the first free slots from 0. layoutSprite expects
                    // them in slots 0 to 5, so those must be free here. Pieces n=0 and 3 are type
                    // 34.
                    addSprite(n % 3 == 0 ? 34 : 33, (short) (itemPositions[index * 5 + 3] + (n < 3 ? -40 : 40)),
                            (short) (itemPositions[index * 5 + 4] + 16), n % 3 == 0 ? 3 : 2, n < 3 ? 12 : 0, 0);
                }
                for (int n = 6; n < 16; n++) {
                    // The two five-piece chains are expected in slots 6 to 10 and 11 to 15.
                    addSprite((n - 6) % 5 == 0 ? 34 : 33, (short) (itemPositions[index * 5 + 3] + (n < 11 ? -56 : 56)),
                            (short) (itemPositions[index * 5 + 4] - 16), (n - 6) % 5 == 0 ? 3 : 2, n < 11 ? 12 : 0, 0);
                }
                bossAwake = false;
                bossActive = true;
                bossTimer = 32;
            } else {
                itemPositions[index * 5 + 4] = itemPositions[84];
                itemPositions[index * 5 + 1] &= (short) 0xff00;
            }
        } else if (itemPositions[index * 5 + 3] > stage + 120) {
            itemPositions[index * 5 + 3] -= 6;
        } else {
            itemPositions[index * 5 + 3] += 6;
        }
    }

    public void layoutSprite(int index) {
        int angle;
        itemPositions[index * 5] |= 0x000f;
        int dirIndex = 0;
        int dist = 0;
        // In each arm of three, slot 2 or 5 hangs off the anchor and the other two hang off the
        // next higher slot. Higher slots must be placed first or the chain lags a frame.
        if (index < 6) {
            if ((itemPositions[index * 5 + 1] & 0xff) < 13) {
                // The angle climbs for 12 ticks and then returns. Base 0 gives 18 at timer 0, 6 at
                // timer 12 and 19 at timer 23. The timer resets at 24, below.
                angle = ((18 + (itemPositions[index * 5 + 1] >> 8) + (itemPositions[index * 5 + 1] & 0xff)) % 24);
            } else {
                angle = ((18 + (itemPositions[index * 5 + 1] >> 8) + (24 - (itemPositions[index * 5 + 1] & 0xff))) % 24);
            }
            if (index % 3 == 2) {
                itemPositions[index * 5 + 3] = (short) (itemPositions[83] + (index < 3 ? -40 : 40) + (cosine(angle) * 6) / 1000);
                itemPositions[index * 5 + 4] = (short) (itemPositions[84] + 24 - (sine(angle) * 8) / 1000);
            } else {
                itemPositions[index * 5 + 3] = (short) (itemPositions[(index + 1) * 5 + 3] + (cosine(angle) * 12) / 1000);
                itemPositions[index * 5 + 4] = (short) (itemPositions[(index + 1) * 5 + 4] - (sine(angle) * 16) / 1000);
            }
            if (itemPositions[index * 5 + 0] >> 8 == 34) {
                if (angle > 12) {
                    itemPositions[index * 5 + 2] = (short) 0x0301;
                } else {
                    itemPositions[index * 5 + 2] = (short) 0x0300;
                }
            }
        } else {
            // With any other anchor pattern, direction and distance stay 0 and each piece sits on
            // its parent.
            switch (itemPositions[81] >> 8) {
                case 12:
                    if ((itemPositions[index * 5 + 1] & 0xff) < 13) {
                        dirIndex = ((18 + (itemPositions[index * 5 + 1] >> 8) + (itemPositions[index * 5 + 1] & 0xff)) % 24);
                    } else {
                        dirIndex = ((18 + (itemPositions[index * 5 + 1] >> 8) + (24 - (itemPositions[index * 5 + 1] & 0xff))) % 24);
                    }
                    dist = 8;
                    break;
                case 13:
                    dirIndex = ((18 + (itemPositions[index * 5 + 1] >> 8)) % 24);
                    dist = 8 - (itemPositions[index * 5 + 1] & 0xff);
                    break;
                case 14:
                    if ((itemPositions[81] & 0xff) < 74) {
                        dirIndex = 18;
                        dist = ((itemPositions[81] & 0xff) - 57) / 2;
                        break;
                    } else if ((itemPositions[81] & 0xff) < 87) {
                        dirIndex = 6;
                        dist = 82 - (itemPositions[81] & 0xff);
                        break;
                    } else if ((itemPositions[81] & 0xff) < 90) {
                        dirIndex = 6;
                        // Ticks 87 to 89 give a negative distance of -3 to -1, placing the piece
                        // on the opposite side.
                        dist = (itemPositions[81] & 0xff) - 90;
                        break;
                    } else {
                        dirIndex = 18;
                        dist = 0;
                        break;
                    }
                case 15:
                    // Pattern 15 swings only the left chain (slots 6 to 10) and pattern 16 only
                    // the right (11 to 15). The other chain hangs straight down.
                    if (index < 11) {
                        if ((itemPositions[81] & 0xff) < 66) {
                            dirIndex = ((15 + (itemPositions[index * 5 + 1] >> 8) + (itemPositions[81] & 0xff) - 47) % 24);
                            dist = (itemPositions[81] & 0xff) - 48;
                            break;
                        } else if ((itemPositions[81] & 0xff) < 72) {
                            dirIndex = 21;
                            dist = 18;
                            break;
                        } else if ((itemPositions[81] & 0xff) < 90) {
                            dirIndex = ((15 + (itemPositions[index * 5 + 1] >> 8) + (90 - (itemPositions[81] & 0xff))) % 24);
                            dist = 90 - (itemPositions[81] & 0xff);
                            break;
                        } else {
                            dirIndex = 18;
                            dist = 0;
                            break;
                        }
                    } else {
                        dirIndex = 6;
                        dist = 0;
                        break;
                    }
                case 16:
                    if (index > 10) {
                        if ((itemPositions[81] & 0xff) < 66) {
                            dirIndex = ((9 + (itemPositions[index * 5 + 1] >> 8) + 71 - (itemPositions[81] & 0xff)) % 24);
                            dist = (itemPositions[81] & 0xff) - 48;
                            break;
                        } else if ((itemPositions[81] & 0xff) < 72) {
                            dirIndex = 15;
                            dist = 18;
                            break;
                        } else if ((itemPositions[81] & 0xff) < 90) {
                            dirIndex = ((9 + (itemPositions[index * 5 + 1] >> 8) + (itemPositions[81] & 0xff) - 66) % 24);
                            dist = 90 - (itemPositions[81] & 0xff);
                            break;
                        } else {
                            dirIndex = 18;
                            dist = 0;
                            break;
                        }
                    } else {
                        dirIndex = 6;
                        dist = 0;
                        break;
                    }
            }
            if (itemPositions[index * 5 + 0] >> 8 == 34) {
                if (dirIndex < 12) {
                    itemPositions[index * 5 + 2] = (short) 0x0301;
                } else {
                    itemPositions[index * 5 + 2] = (short) 0x0300;
                }
            }
            // Slots 10 and 15 are the chain roots, 52 pixels either side of the anchor. The other
            // pieces follow the next higher slot with the vertical offset doubled.
            if ((index - 6) % 5 == 4) {
                itemPositions[index * 5 + 3] = (short) (itemPositions[83] + (index < 11 ? -52 : 52) + (cosine(dirIndex) * dist) / 1000);
                itemPositions[index * 5 + 4] = (short) (itemPositions[84] - 8 + (sine(dirIndex) * dist) / 1000);
            } else {
                itemPositions[index * 5 + 3] = (short) (itemPositions[(index + 1) * 5 + 3] + (cosine(dirIndex) * dist) / 1000);
                itemPositions[index * 5 + 4] = (short) (itemPositions[(index + 1) * 5 + 4] + (sine(dirIndex) * dist * 2) / 1000);
            }
        }
        if ((itemPositions[index * 5 + 1] & 0xff) == 24) {
            itemPositions[index * 5 + 1] &= (short) 0xff00;
        }
    }

    // Fills the first free slot from start on and returns its index, or -1 if all are taken.
    public int addSprite(int type, short x, short y, int dir, int frame, int start) {
        for (; start < 20; start++) {
            if (itemPositions[start * 5] == 0) {
                // A direction of -1 selects the default: 0 for type 31, otherwise type minus 1.
                if (type == 31 && dir == -1) {
                    dir = 0;
                } else if (dir == -1) {
                    dir = type - 1;
                }
                // Types 31 to 33 read textData columns 0 to 2, and the value becomes the low
                // flags byte.
                itemPositions[start * 5] = (short) ((type << 8) + textData[hashB][type % 31]);
                if (hashA == 4 && hashB == 1 && type == 31 && dir == 1) {
                    // This raises the flags byte to 15 times the table value, which stays inside
                    // the low byte only while the value is at most 17.
                    itemPositions[start * 5] += textData[hashB][type % 31] * 14;
                }
                itemPositions[start * 5 + 1] = (short) (frame << 8);
                itemPositions[start * 5 + 2] = (short) (dir << 8);
                itemPositions[start * 5 + 3] = x;
                itemPositions[start * 5 + 4] = y;
                // enemyHit is set only in hashA 2 hashB 0 and keeps its old value otherwise.
                // The box bounds are inclusive.
                if (hashA == 2 && hashB == 0) {
                    if (x >= 384 && x <= 512 && y >= 432 && y <= 528) {
                        enemyHit[start] = false;
                    } else {
                        enemyHit[start] = true;
                    }
                }
                return start;
            }
        }
        return -1;
    }

    /**
     * Returns false for exactly the eight listed keys and true for every other value.
     */
    public boolean isValidKey(int key) {
        if (key == 1008 || key == 3005 || key == 3408 ||
                key == 4003 || key == 4004 || key == 4006 ||
                key == 6111 || key == 6307) {
            return false;
        }
        return true;
    }
}
