import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprites live in spriteState as slots 0 to 19. Slot 16 (indices 80 to 84) is the anchor that the
 * formation pieces read for their position and their pattern, which is the high byte of index 81.
 */
class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    boolean paused;
    int frameCounter;
    boolean loaded;
    int speed;
    int level;
    boolean paused2;
    Image[] images;
    Image bufferImage2;
    Graphics graphics;
    int cameraX;
    int cameraY;
    int boxHeight;
    boolean gameOver;
    boolean canAttack;
    byte stage;
    byte phase;
    short[] enemySpawns;
    short animPhase;
    boolean[] cellBlocked2;
    int heroState;
    boolean facingRight;
    int playerX;
    int playerY;
    boolean frozen;
    byte animPhase2;
    byte[] effectHeaders;
    byte[][] effectFrames;
    byte[][] animFrames3;
    Image effectFrameImage;
    byte[] effectFrameHeaders;
    byte[][] animationTable;
    byte[][] animationFrames;
    short[] animationDelays;
    Image enemyImage;
    // Five shorts per sprite slot: type and flags, angle and timer, state, x, y.
    short[] spriteState;
    int bossDefeatCount;
    byte[][] levelTable;
    short[] counters;

    /**
     * Angle is the high byte of word 1 and counts 24 steps around the circle. The trig results are
     * divided by 1000 to give pixels. The low byte of word 1 is a timer that these update methods
     * read but never advance.
     */
    public void moveArcSprite(int index) {
        if ((spriteState[index * 5 + 0] & 0xff) != 0 && !frozen) {
            // Timer values 0 to 31 of each 64 step the angle forward and 32 to 63 step it back,
            // adding 23 to go back one step mod 24. So the sprite sways rather than circling.
            if ((spriteState[index * 5 + 1] & 0xff) % 64 < 32) {
                spriteState[index * 5 + 1] = (short) ((((spriteState[index * 5 + 1] >> 8) + 1) % 24 << 8) + (spriteState[index * 5 + 1] & 0xff));
            } else {
                spriteState[index * 5 + 1] = (short) ((((spriteState[index * 5 + 1] >> 8) + 23) % 24 << 8) + (spriteState[index * 5 + 1] & 0xff));
            }
            // Radius stays at 64 up to timer 64, then shrinks by half a pixel per tick (timer 80
            // gives 56), holds 56 to timer 108, then is 164 minus the timer. Timer 109 gives 55
            // and timer 164 gives 0.
            int radius = 164 - (spriteState[index * 5 + 1] & 0xff);
            if ((spriteState[index * 5 + 1] & 0xff) < 65) {
                radius = 64;
            } else if ((spriteState[index * 5 + 1] & 0xff) < 81) {
                radius = 64 - (((spriteState[index * 5 + 1] & 0xff) - 64) / 2);
            } else if ((spriteState[index * 5 + 1] & 0xff) < 109) {
                radius = 56;
            }
            spriteState[index * 5 + 3] = (short) ((playerX + (cosine(spriteState[index * 5 + 1] >> 8) * radius) / 1000));
            // The orbit centre is 20 pixels above the player unless heroState is exactly 8463.
            spriteState[index * 5 + 4] = (short) ((playerY - (heroState == 8463 ? 0 : 20) - (sine(spriteState[index * 5 + 1] >> 8) * radius) / 1000));
        } else {
            // With no flags left, or while frozen, the slot is cleared and its last position and
            // angle go to a type 5 slot.
            spriteState[index * 5] = 0;
            addSpriteSlot(5, spriteState[index * 5 + 3], spriteState[index * 5 + 4], spriteState[index * 5 + 1] >> 8, 8);
        }
    }

    public void fallSprite(int index) {
        spriteState[index * 5 + 3] += (cosine(spriteState[index * 5 + 1] >> 8) * 6) / 1000;
        // Vertical speed is 8 minus the timer. At angle sine 1000, timer 0 rises 8 pixels and
        // timer 12 falls 4, so the path arcs and comes down.
        spriteState[index * 5 + 4] -= (sine(spriteState[index * 5 + 1] >> 8) * (8 - (spriteState[index * 5 + 1] & 0xff))) / 1000;
        // The slot is dropped only once y passes 200. A sprite that never falls that far keeps its
        // slot.
        if (spriteState[index * 5 + 4] > 200) {
            spriteState[index * 5] = 0;
            addSpriteSlot(5, spriteState[index * 5 + 3], spriteState[index * 5 + 4], spriteState[index * 5 + 1] >> 8, 8);
        }
    }

    /**
     * Slots 0 to 4 form the left group and 5 to 9 the right, with index % 5 as the place in the
     * group. Place 4 has its flags byte cleared; the others get the low four bits set.
     */
    public void updateEnemyMovement(int index) {
        if (index % 5 == 4) {
            spriteState[index * 5] &= (short) 0xff00;
        } else {
            spriteState[index * 5] |= 0x000f;
        }
        if ((spriteState[index * 5 + 1] & 0xff) < 10) {
            spriteState[index * 5 + 4] += 2;
            // Each place starts its extra 8-pixel fall at a different timer (place p after 2p), so
            // the group spreads out vertically.
            if ((spriteState[index * 5 + 1] & 0xff) > (index % 5) * 2) {
                spriteState[index * 5 + 4] += 8;
            }
            int offset = -3 + (index / 5) * 6;
            if (index % 5 == 0 || index % 5 == 3) {
                offset = -2 + (index / 5) * 4;
            } else if (index % 5 == 4) {
                offset = -1 + (index / 5) * 2;
            }
            spriteState[index * 5 + 3] += offset;
        } else {
            // From timer 10 the motion repeats every 35 ticks; timer 10 gives step 0.
            int step = ((spriteState[index * 5 + 1] & 0xff) + 25) % 35;
            // The side comes from the anchor's angle and is expected to be -1 or 1. A zero leaves
            // every horizontal move here at zero.
            int side = cosine(spriteState[81] >> 8) / 1000;
            if (step < 4) {
                // Only the group on the side the anchor faces takes this hop.
                if (side == -1 && index < 5 || (side == 1 && index > 4)) {
                    if (index % 5 == 0 || index % 5 == 3) {
                        spriteState[index * 5 + 4] -= 5;
                    } else if (index % 5 == 4) {
                        spriteState[index * 5 + 4] -= 3;
                    } else {
                        spriteState[index * 5 + 4] -= 6;
                    }
                    if (index % 5 == 3) {
                        spriteState[index * 5 + 3] += side * 2;
                    } else if (index % 5 == 2) {
                        spriteState[index * 5 + 3] += side * 4;
                    } else if (index % 5 == 1) {
                        spriteState[index * 5 + 3] += side * 5;
                    } else if (index % 5 == 0) {
                        spriteState[index * 5 + 3] += side * 7;
                    }
                }
            } else if (step < 8) {
                if (side == -1 && index < 5 || (side == 1 && index > 4)) {
                    spriteState[index * 5 + 3] += side * 7;
                    spriteState[index * 5 + 4] += 5;
                } else {
                    if (index % 5 == 1 || index % 5 == 2) {
                        spriteState[index * 5 + 4]--;
                    } else if (index % 5 == 4) {
                        spriteState[index * 5 + 4] += 2;
                    }
                    if (index % 5 == 3) {
                        spriteState[index * 5 + 3] += side * 5;
                    } else if (index % 5 == 2) {
                        spriteState[index * 5 + 3] += side * 3;
                    } else if (index % 5 == 1) {
                        spriteState[index * 5 + 3] += side * 2;
                    } else if (index % 5 == 4) {
                        spriteState[index * 5 + 3] += side * 7;
                    }
                }
            } else if (step > 25 && step < 30) {
                if (index % 5 == 1 || index % 5 == 2) {
                    spriteState[index * 5 + 4]++;
                } else if (index % 5 == 4) {
                    spriteState[index * 5 + 4] -= 2;
                }
                if (side == -1 && index < 5 || (side == 1 && index > 4)) {
                    if (index % 5 == 3) {
                        spriteState[index * 5 + 3] += side * 5;
                    } else if (index % 5 == 2) {
                        spriteState[index * 5 + 3] += side * 3;
                    } else if (index % 5 == 1) {
                        spriteState[index * 5 + 3] += side * 2;
                    } else if (index % 5 == 4) {
                        spriteState[index * 5 + 3] += side * 7;
                    }
                } else if (index % 5 == 3) {
                    spriteState[index * 5 + 3] += side * 9;
                } else if (index % 5 == 2) {
                    spriteState[index * 5 + 3] += side * 11;
                } else if (index % 5 == 1) {
                    spriteState[index * 5 + 3] += side * 12;
                } else if (index % 5 == 4) {
                    spriteState[index * 5 + 3] += side * 7;
                } else {
                    spriteState[index * 5 + 3] += side * 14;
                }
            }
        }
    }

    public void clampSprite(int index) {
        spriteState[index * 5] |= 0x000f;
        if ((spriteState[index * 5 + 1] & 0xff) < 3) {
            spriteState[index * 5 + 4] -= 16;
        } else if ((spriteState[index * 5 + 1] & 0xff) < 111) {
            // Y swings around 176 by up to 32 pixels, stepping through even angles 0 to 22, one
            // cycle per 12 timer ticks.
            spriteState[index * 5 + 4] = (short) (176 + (cosine(((spriteState[index * 5 + 1] & 0xff) - 2) % 12 * 2) * 32) / 1000);
            spriteState[index * 5 + 3] += (cosine(spriteState[index * 5 + 1] >> 8) * 12) / 1000;
            // X is held inside the 240-pixel span starting at cameraX.
            if (spriteState[index * 5 + 3] < cameraX) {
                spriteState[index * 5 + 3] = (short) cameraX;
            } else if (spriteState[index * 5 + 3] > cameraX + 240) {
                spriteState[index * 5 + 3] = (short) (cameraX + 240);
            }
            if ((((spriteState[index * 5 + 1] & 0xff) - 3) % 28) == 13) {
                // This toggles 12 in the angle every 28 ticks, so angle 0 becomes 12 and back,
                // reversing the horizontal drift.
                spriteState[index * 5 + 1] ^= 0x0c00;
            }
        } else if ((spriteState[index * 5 + 1] & 0xff) < 114) {
            spriteState[index * 5 + 4] -= 16;
        } else if ((spriteState[index * 5 + 1] & 0xff) < 116) {
            spriteState[index * 5 + 4] += 16;
        } else {
            spriteState[index * 5] = 0;
        }
    }

    public void runTimeline(int index) {
        // This steps down by 8 and wraps from 0 to 224. It relies on the value being a multiple of
        // 8, as the 32 set on formation entry is.
        animPhase -= 8;
        if (animPhase == 0) {
            animPhase = 224;
        }
        if ((spriteState[index * 5 + 0] & 0xff) == 0) {
            // The sixteenth defeat pays out once. The count moves to 16 so this branch is not
            // taken again, and slots 0 to 15 are cleared.
            if (bossDefeatCount == 15) {
                addScore(8000);
                bossDefeatCount++;
                for (int n = 0; n < 16; n++) {
                    spriteState[n * 5] = 0;
                }
                spriteState[index * 5 + 1] &= (short) 0xff00;
            } else if ((spriteState[index * 5 + 1] & 0xff) < 100) {
                addSpriteSlot(5, spriteState[index * 5 + 3] - 28 + nextRandomLimit(8) * 8, spriteState[index * 5 + 4] - 40, 18, 8);
                addSpriteSlot(5, spriteState[index * 5 + 3] - 28 + nextRandomLimit(8) * 8, spriteState[index * 5 + 4] - 40, 18, 8);
                if ((spriteState[index * 5 + 1] & 0xff) > 70) {
                    spriteState[index * 5 + 4] += 4;
                }
                if (heroState >> 12 == 4) {
                    frameCounter &= 0x300;
                    updateGame();
                    facingRight = true;
                    loaded = true;
                    if (animPhase2 == 6) {
                        resetObjects();
                    }
                }
            } else if ((spriteState[index * 5 + 1] & 0xff) < 200) {
                addSpriteSlot(5, cameraX + 20 + nextRandomLimit(26) * 8, cameraY + 224, 6, 8);
                addSpriteSlot(5, cameraX + 20 + nextRandomLimit(26) * 8, cameraY + 224, 6, 8);
                // Ticks 100 to 149 move the scene down 1 pixel each and ticks 150 to 199 move it
                // up 4 each. That gives 50 down and 200 up, a net 150 up.
                if ((spriteState[index * 5 + 1] & 0xff) < 150) {
                    counters[2]++;
                    counters[6]++;
                    playerY++;
                    enemySpawns[1]++;
                } else {
                    counters[2] -= 4;
                    counters[6] -= 4;
                    playerY -= 4;
                    enemySpawns[1] -= 4;
                }
            } else {
                bossDefeatCount = -1;
                spriteState[index * 5] = 0;
                // This also clears the next two slots, which must belong to this sprite.
                spriteState[(index + 1) * 5] = 0;
                spriteState[(index + 2) * 5] = 0;
            }
        } else if ((spriteState[index * 5 + 1] & 0xff) < 9) {
            if (cameraY != 0) {
                cameraY -= 8;
                spriteState[index * 5 + 4] -= 4;
            }
            if (animPhase % 16 == 8) {
                // A 16-row strip is redrawn on every other step, with images[0] drawn twice 256
                // pixels apart to cover the width.
                graphics.setClip(0, (animPhase / 16) * 16, 256, 16);
                graphics.drawImage(images[0], 96, (animPhase / 32) * images[0].getHeight(), 0);
                graphics.drawImage(images[0], -160, (animPhase / 32) * images[0].getHeight(), 0);
            }
        } else if ((spriteState[index * 5 + 1] & 0xff) < 48) {
            if ((spriteState[index * 5 + 1] & 0xff) < 35) {
                // Ticks 9 to 34 shift the player, both counters and all 15 spawn y values (odd
                // entries of enemySpawns) down 4 per tick, keeping them level with the scrolled
                // scene.
                counters[2] += 4;
                counters[6] += 4;
                for (int n = 0; n < 15; n++) {
                    enemySpawns[n * 2 + 1] += 4;
                }
                playerY += 4;
            } else {
                loaded = false;
            }
        } else if ((spriteState[index * 5 + 1] & 0xff) == 48) {
            // At tick 48 the next pattern is chosen. 12 always goes to 13. 14 goes to 15 or 16. 15
            // goes to 16, or to 12 when the random value is 2. 16 goes to 15, or to 12 when it is
            // 2.
            switch (spriteState[index * 5 + 1] >> 8) {
                case 12:
                    spriteState[index * 5 + 1] += 256;
                    break;
                case 14:
                    spriteState[index * 5 + 1] += 256 + nextRandomLimit(2) * 256;
                    break;
                case 15:
                    spriteState[index * 5 + 1] += 256 - nextRandomLimit(3) / 2 * 1024;
                    break;
                case 16:
                    spriteState[index * 5 + 1] += -256 - nextRandomLimit(3) / 2 * 768;
                    break;
            }
            // Landing on 12 also moves the timer from 48 to 72.
            if (spriteState[index * 5 + 1] >> 8 == 12) {
                spriteState[index * 5 + 1] += 24;
            }
        } else if ((spriteState[index * 5 + 1] & 0xff) == 95) {
            // Tick 95 rewinds the timer to 47, so a new pattern is chosen at the next 48.
            spriteState[index * 5 + 1] -= 48;
        } else if (spriteState[index * 5 + 1] >> 8 == 13) {
            if ((spriteState[index * 5 + 1] & 0xff) == 57) {
                spriteState[index * 5 + 1] += 256;
            }
        } else if (spriteState[index * 5 + 1] >> 8 == 14 && (spriteState[index * 5 + 1] & 0xff) > 57) {
            // Ticks 58 to 73 move down 48, ticks 74 to 83 move up 80, and ticks 84 to 91 move down
            // 32. The net is zero.
            if ((spriteState[index * 5 + 1] & 0xff) < 74) {
                spriteState[index * 5 + 4] += 3;
            } else if ((spriteState[index * 5 + 1] & 0xff) < 84) {
                spriteState[index * 5 + 4] -= 8;
            } else if ((spriteState[index * 5 + 1] & 0xff) < 92) {
                spriteState[index * 5 + 4] += 4;
            }
        }
    }

    public void updateFormationEntry(int index) {
        spriteState[index * 5] |= 0x000f;
        // Arrival is tested by equality while moving 6 per call, so the starting gap must be a
        // multiple of 6 or the sprite overshoots back and forth.
        if (spriteState[index * 5 + 3] == cameraX + 120) {
            if (spriteState[80] >> 8 != 31) {
                requestRedraw();
                enemyImage = null;
                // images[0] is replaced before the formation starts, and runTimeline draws it.
                images[0] = loadImage("630");
                // Clearing slot 16 first lets the addSprite call with start 16 land the anchor
                // exactly there.
                spriteState[80] = 0;
                addSprite(31, spriteState[index * 5 + 3], spriteState[index * 5 + 4], -1, 12, 16);
                paused = false;
                for (int n = 0; n < 6; n++) {
                    // The six arm pieces take the first free slots from 0. layoutSprite expects
                    // them in slots 0 to 5, so those must be free here. Pieces n=0 and 3 are type
                    // 34.
                    addSprite(n % 3 == 0 ? 34 : 33, (short) (spriteState[index * 5 + 3] + (n < 3 ? -40 : 40)),
                            (short) (spriteState[index * 5 + 4] + 16), n % 3 == 0 ? 3 : 2, n < 3 ? 12 : 0, 0);
                }
                for (int n = 6; n < 16; n++) {
                    // The two five-piece chains are expected in slots 6 to 10 and 11 to 15.
                    addSprite((n - 6) % 5 == 0 ? 34 : 33, (short) (spriteState[index * 5 + 3] + (n < 11 ? -56 : 56)),
                            (short) (spriteState[index * 5 + 4] - 16), (n - 6) % 5 == 0 ? 3 : 2, n < 11 ? 12 : 0, 0);
                }
                gameOver = false;
                canAttack = true;
                animPhase = 32;
            } else {
                spriteState[index * 5 + 4] = spriteState[84];
                spriteState[index * 5 + 1] &= (short) 0xff00;
            }
        } else if (spriteState[index * 5 + 3] > cameraX + 120) {
            spriteState[index * 5 + 3] -= 6;
        } else {
            spriteState[index * 5 + 3] += 6;
        }
    }

    public void layoutSprite(int index) {
        int angle;
        spriteState[index * 5] |= 0x000f;
        int dirIndex = 0;
        int dist = 0;
        // In each arm of three, slot 2 or 5 hangs off the anchor and the other two hang off the
        // next higher slot. Higher slots must be placed first or the chain lags a frame.
        if (index < 6) {
            if ((spriteState[index * 5 + 1] & 0xff) < 13) {
                // The angle climbs for 12 ticks and then returns. Base 0 gives 18 at timer 0, 6 at
                // timer 12 and 19 at timer 23. The timer resets at 24, below.
                angle = ((18 + (spriteState[index * 5 + 1] >> 8) + (spriteState[index * 5 + 1] & 0xff)) % 24);
            } else {
                angle = ((18 + (spriteState[index * 5 + 1] >> 8) + (24 - (spriteState[index * 5 + 1] & 0xff))) % 24);
            }
            if (index % 3 == 2) {
                spriteState[index * 5 + 3] = (short) (spriteState[83] + (index < 3 ? -40 : 40) + (cosine(angle) * 6) / 1000);
                spriteState[index * 5 + 4] = (short) (spriteState[84] + 24 - (sine(angle) * 8) / 1000);
            } else {
                spriteState[index * 5 + 3] = (short) (spriteState[(index + 1) * 5 + 3] + (cosine(angle) * 12) / 1000);
                spriteState[index * 5 + 4] = (short) (spriteState[(index + 1) * 5 + 4] - (sine(angle) * 16) / 1000);
            }
            if (spriteState[index * 5 + 0] >> 8 == 34) {
                if (angle > 12) {
                    spriteState[index * 5 + 2] = (short) 0x0301;
                } else {
                    spriteState[index * 5 + 2] = (short) 0x0300;
                }
            }
        } else {
            // With any other anchor pattern, direction and distance stay 0 and each piece sits on
            // its parent.
            switch (spriteState[81] >> 8) {
                case 12:
                    if ((spriteState[index * 5 + 1] & 0xff) < 13) {
                        dirIndex = ((18 + (spriteState[index * 5 + 1] >> 8) + (spriteState[index * 5 + 1] & 0xff)) % 24);
                    } else {
                        dirIndex = ((18 + (spriteState[index * 5 + 1] >> 8) + (24 - (spriteState[index * 5 + 1] & 0xff))) % 24);
                    }
                    dist = 8;
                    break;
                case 13:
                    dirIndex = ((18 + (spriteState[index * 5 + 1] >> 8)) % 24);
                    dist = 8 - (spriteState[index * 5 + 1] & 0xff);
                    break;
                case 14:
                    if ((spriteState[81] & 0xff) < 74) {
                        dirIndex = 18;
                        dist = ((spriteState[81] & 0xff) - 57) / 2;
                        break;
                    } else if ((spriteState[81] & 0xff) < 87) {
                        dirIndex = 6;
                        dist = 82 - (spriteState[81] & 0xff);
                        break;
                    } else if ((spriteState[81] & 0xff) < 90) {
                        dirIndex = 6;
                        // Ticks 87 to 89 give a negative distance of -3 to -1, placing the piece
                        // on the opposite side.
                        dist = (spriteState[81] & 0xff) - 90;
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
                        if ((spriteState[81] & 0xff) < 66) {
                            dirIndex = ((15 + (spriteState[index * 5 + 1] >> 8) + (spriteState[81] & 0xff) - 47) % 24);
                            dist = (spriteState[81] & 0xff) - 48;
                            break;
                        } else if ((spriteState[81] & 0xff) < 72) {
                            dirIndex = 21;
                            dist = 18;
                            break;
                        } else if ((spriteState[81] & 0xff) < 90) {
                            dirIndex = ((15 + (spriteState[index * 5 + 1] >> 8) + (90 - (spriteState[81] & 0xff))) % 24);
                            dist = 90 - (spriteState[81] & 0xff);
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
                        if ((spriteState[81] & 0xff) < 66) {
                            dirIndex = ((9 + (spriteState[index * 5 + 1] >> 8) + 71 - (spriteState[81] & 0xff)) % 24);
                            dist = (spriteState[81] & 0xff) - 48;
                            break;
                        } else if ((spriteState[81] & 0xff) < 72) {
                            dirIndex = 15;
                            dist = 18;
                            break;
                        } else if ((spriteState[81] & 0xff) < 90) {
                            dirIndex = ((9 + (spriteState[index * 5 + 1] >> 8) + (spriteState[81] & 0xff) - 66) % 24);
                            dist = 90 - (spriteState[81] & 0xff);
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
            if (spriteState[index * 5 + 0] >> 8 == 34) {
                if (dirIndex < 12) {
                    spriteState[index * 5 + 2] = (short) 0x0301;
                } else {
                    spriteState[index * 5 + 2] = (short) 0x0300;
                }
            }
            // Slots 10 and 15 are the chain roots, 52 pixels either side of the anchor. The other
            // pieces follow the next higher slot with the vertical offset doubled.
            if ((index - 6) % 5 == 4) {
                spriteState[index * 5 + 3] = (short) (spriteState[83] + (index < 11 ? -52 : 52) + (cosine(dirIndex) * dist) / 1000);
                spriteState[index * 5 + 4] = (short) (spriteState[84] - 8 + (sine(dirIndex) * dist) / 1000);
            } else {
                spriteState[index * 5 + 3] = (short) (spriteState[(index + 1) * 5 + 3] + (cosine(dirIndex) * dist) / 1000);
                spriteState[index * 5 + 4] = (short) (spriteState[(index + 1) * 5 + 4] + (sine(dirIndex) * dist * 2) / 1000);
            }
        }
        if ((spriteState[index * 5 + 1] & 0xff) == 24) {
            spriteState[index * 5 + 1] &= (short) 0xff00;
        }
    }

    // Fills the first free slot from start on and returns its index, or -1 if all are taken.
    public int addSprite(int type, short x, short y, int dir, int frame, int start) {
        for (; start < 20; start++) {
            if (spriteState[start * 5] == 0) {
                // A direction of -1 selects the default: 0 for type 31, otherwise type minus 1.
                if (type == 31 && dir == -1) {
                    dir = 0;
                } else if (dir == -1) {
                    dir = type - 1;
                }
                // Types 31 to 33 read levelTable columns 0 to 2, and the value becomes the low
                // flags byte.
                spriteState[start * 5] = (short) ((type << 8) + levelTable[phase][type % 31]);
                if (stage == 4 && phase == 1 && type == 31 && dir == 1) {
                    // This raises the flags byte to 15 times the table value, which stays inside
                    // the low byte only while the value is at most 17.
                    spriteState[start * 5] += levelTable[phase][type % 31] * 14;
                }
                spriteState[start * 5 + 1] = (short) (frame << 8);
                spriteState[start * 5 + 2] = (short) (dir << 8);
                spriteState[start * 5 + 3] = x;
                spriteState[start * 5 + 4] = y;
                // cellBlocked2 is set only in stage 2 phase 0 and keeps its old value otherwise.
                // The box bounds are inclusive.
                if (stage == 2 && phase == 0) {
                    if (x >= 384 && x <= 512 && y >= 432 && y <= 528) {
                        cellBlocked2[start] = false;
                    } else {
                        cellBlocked2[start] = true;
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
