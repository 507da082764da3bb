import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    boolean paused;
    /**
     * Used as a bit set of held inputs: 1 up, 2 down, 4 left, 8 right, 16 action, 32 sets 16 and 2
     * together, 64 and 128 one-shot toggles.
     */
    int frameCounter;
    int keysReleased;
    boolean loaded;
    int speed;
    long lastTime;
    byte mode;
    boolean attacking2;
    byte animFrame3;
    int animFrame;
    byte blinkTimer;

    Image bufferImage2;
    Graphics graphics;
    Image bufferImage3;
    Graphics bufferGraphics;

    int cameraX;      // horizontal scroll offset
    int cameraY;      // vertical scroll offset
    int lastY;
    int boxHeight;
    boolean gameOver;
    boolean canAttack;
    byte stage;
    byte phase;
    short[] enemySpawns;
    short[][] tileTable;
    int[] animFrameTable;
    boolean dead;
    int frameDelay2;
    byte enemyIndex2;
    byte bgIndex;
    int bestScore;
    boolean active;
    byte angle;
    Image[] heroImages;
    byte[][][] animFrames;
    /**
     * Packed animation state: bits 12 and up give the group tested throughout updateGame, bits
     * 8-11 pick the animFrames set and the low byte picks the sequence. Example: 12306 is 0x3012,
     * group 3, animFrames[0][18].
     */
    int heroState;      // current player animation state ID

    int stepIndex;
    int heroFrame;
    boolean facingRight;   // true = player faces right; false = faces left
    int playerX; // player X
    int playerY; // player Y
    int checkpointX;
    int checkpointY;
    boolean invincible;
    /**
     * General countdown, decremented once at the end of every updateGame; states key off
     * particular values (60, 30, 26, 10, 1) as it runs down.
     */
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
    boolean bossAwake;
    int platformIndex;
    byte bossEntityIndex;
    boolean hasShield;
    byte   animPhase2;
    byte   animSpeed;

    boolean firing;
    byte cursorRow;

    // 5 shorts per sprite slot: [0] = active, [3] = x, [4] = y
    short[] spriteState;
    short[] counters;

    // Updates the player for one frame.
    public void updateGame() {
        // Stage 4 from phase 5 with gameOver set and group 4: only the countdown is cleared and
        // bestScore advances; no movement is processed.
        if (stage == 4 && phase >= 5 && gameOver && heroState >> 12 == 4) {
            blockedTicks = 0;
            bestScore += 24;
            return;
        }
        if (loaded)
            return;
        if (!frozen) {
            // The 128 and 64 bits are cleared once handled, so each press acts only once.
            if ((frameCounter & 128) != 0 && heroState != 23) {
                frameCounter &= ~128;
                facingRight2 = !facingRight2;
                if (animPhase2 == 6)
                    resetObjects();
                animPhase2 = facingRight2 ? animFrame2 : jumpHeight;
            }
            if ((frameCounter & 64) != 0) {
                frameCounter &= ~64;
                // One unit of ammo is spent only while blinkTimer is 0, which then blocks further
                // spending for 10 ticks.
                if (ammo > 0 && blinkTimer == 0) {
                    ammo--;
                    blinkTimer = 10;
                }
            }
        }
        int closestDist = 0;
        if (active) {
            if (frozen) {
                // Active-mode death: a 26-tick countdown; with no lives2 left the stage changes at
                // tick 10, otherwise the player respawns at tick 1 with 60 ticks of invincibility.
                if (blockedTicks == 0) {
                    blockedTicks = 26;
                } else if (blockedTicks == 1) {
                    heroState = 41482;
                    animSpeed = 6;
                    stepIndex = 0;
                    facingRight = true;
                    invincible = true;
                    frozen = false;
                    resetState();
                    blockedTicks = 60;
                } else if (blockedTicks == 10 && lives2 == 0) {
                    startStage(9);
                    return;
                }
            } else {
                // Remembered before this frame's movement.
                checkpointX = playerX;
                checkpointY = playerY;
                if ((frameCounter & 16) != 0) {
                    // In active mode action moves groups 8 and 10 into group 9: adding or
                    // subtracting 4101 (0x1005) shifts the group by one and the sequence index by
                    // 5.
                    if (heroState >> 12 == 8) {
                        heroState += 4101;
                    } else if (heroState >> 12 == 10) {
                        heroState -= 4101;
                    }
                } else {
                    int moveStep = 0;
                    if ((frameCounter & 8) != 0) {
                        if (!hasShield) {
                            heroState = 33282;
                            facingRight = true;
                            animSpeed = 0;
                        }
                        int tile;
                        // classifyMove returning 0 blocks the step; 2 and 3 also reset jumpPhase
                        // to 0 or 1 on vertical moves.
                        if ((tile = getTileAttribute(playerX + 4, playerY)) != 1 && classifyMove(tile, 0, playerX, playerY, jumpPhase) != 0)
                            playerX += 4;
                        if (playerX > cameraX + 120)
                            scroll(1);
                    } else if ((frameCounter & 4) != 0) {
                        if (!hasShield) {
                            heroState = 33282;
                            facingRight = false;
                            animSpeed = 12;
                        }
                        int tile;
                        if ((tile = getTileAttribute(playerX - 8, playerY)) != 1 && classifyMove(tile, 12, playerX, playerY, jumpPhase) != 0)
                            playerX -= 4;
                        if (playerX < cameraX + 120)
                            scroll(3);
                    }
                    if ((frameCounter & 1) != 0) {
                        if (!hasShield) {
                            if ((frameCounter & 8) != 0) {
                                heroState = 33281;
                                animSpeed = 3;
                            } else if ((frameCounter & 4) != 0) {
                                heroState = 33281;
                                animSpeed = 9;
                            } else {
                                facingRight = true;
                                heroState = 33280;
                                animSpeed = 6;
                            }
                        }
                        int tile;
                        if ((tile = getTileAttribute(playerX, playerY - 8)) != 1) {
                            int moveResult;
                            if ((moveResult = classifyMove(tile, 6, playerX, playerY, jumpPhase)) != 0) {
                                if (moveResult == 2)
                                    jumpPhase = 0;
                                else if (moveResult == 3)
                                    jumpPhase = 1;
                                playerY -= 4;
                            }
                        }
                        // In stage 6 from phase 2 upward scroll only happens while cameraY is
                        // above 128.
                        if (playerY < cameraY + 112 && (stage != 6 || phase <= 1 || cameraY > 128)) {
                            scroll(2);
                        }
                    } else if ((frameCounter & 2) != 0) {
                        if (!hasShield) {
                            if ((frameCounter & 8) != 0) {
                                heroState = 33283;
                                animSpeed = 21;
                            } else if ((frameCounter & 4) != 0) {
                                heroState = 33283;
                                animSpeed = 15;
                            } else {
                                facingRight = true;
                                heroState = 33284;
                                animSpeed = 18;
                            }
                        }
                        int tile;
                        if ((tile = getTileAttribute(playerX, playerY + 4)) != 1) {
                            int moveResult;
                            if ((moveResult = classifyMove(tile, 18, playerX, playerY, jumpPhase)) != 0) {
                                if (moveResult == 2)
                                    jumpPhase = 0;
                                else if (moveResult == 3)
                                    jumpPhase = 1;
                                playerY += 4;
                            }
                        }
                        if (playerY > cameraY + 112)
                            scroll(4);
                    }
                    // With no input bits at all, groups 8 and 9 settle into group 10. Example:
                    // 33282 (0x8202) plus 8202 (0x200A) gives 41484 (0xA20C).
                    if (frameCounter == 0) {
                        if (heroState >> 12 == 9) {
                            heroState += 4101;
                        } else if (heroState >> 12 == 8) {
                            heroState += 8202;
                        }
                    }
                    if (getTileAttribute(playerX, playerY) == 2)
                        beginDying();
                }
            }
            // Cleared every frame, so it must be set again before each call to keep holding the
            // current animation.
            hasShield = false;
            if (phase != 1 || stage != 2) {
                updateSprites(playerX, playerY, true);
            }
            int closest = -1;
            angle = -1;

            // find the nearest active sprite slot
            for (int slot = 0; slot < (phase == 0 ? 5 : 1); slot++) {
                if (spriteState[slot * 5] != 0 && (closestDist == 0 || absolute(playerX - spriteState[slot * 5 + 3]) + absolute(playerY - spriteState[slot * 5 + 4]) < closestDist)) {
                    closestDist = absolute(playerX - spriteState[slot * 5 + 3]) + absolute(playerY - spriteState[slot * 5 + 4]);
                    closest = slot;
                }
            }
            if (closest != -1) {
                // The aim point is 16 px right and below the slot's stored position.
                angle = wrapAngle(directionSector(playerX, playerY, spriteState[closest * 5 + 3] + 16, spriteState[closest * 5 + 4] + 16));
            }
        } else {
            if (frozen) {
                if (blockedTicks == 0) {
                    // Knockback goes opposite to facing, and only when three heights at the new x
                    // are clear and the player stays 24 px inside the view.
                    int dirX = facingRight ? -1 : 1;
                    int pathClear = (!isSolid(playerX + 8 * dirX, playerY - 4) && !isSolid(playerX + 8 * dirX, playerY) && !isSolid(playerX + 8 * dirX, playerY + 4)) ? 1 : 0;
                    if (facingRight) {
                        if (playerX - 24 > cameraX && pathClear != 0)
                            playerX -= 4;
                    } else {
                        if (playerX + 24 < cameraX + 240 && pathClear != 0)
                            playerX += 4;
                    }
                    // The first 8 steps of the death arc rise 8 px each, then the body falls 8 px
                    // per frame until it hits ground or drops 16 px below the view.
                    if (stepIndex < 8) {
                        if (!isSolid(playerX - 4, playerY - 8 - 16) && !isSolid(playerX + 4, playerY - 8 - 16) && !isSolid(playerX + 4, playerY - 8 - 16) && playerY > cameraY - 8)
                            playerY -= 8;
                    } else if (!isSolid(playerX - 4, playerY) && !isSolid(playerX + 4, playerY) && !isSolid(playerX + 4, playerY) && playerY <= cameraY + 224 + 16)
                        playerY += 8;
                    else {
                        // Example: y 173 becomes 168.
                        if (playerY % 8 != 0)
                            playerY -= playerY % 8; // snap Y to 8-pixel grid on landing
                        // stepIndex is capped at the last step while frozen, so the animation in
                        // use must have more than 11 steps or the respawn countdown never starts.
                        if (stepIndex > 10) {
                            if (lives2 == 0) {
                                startStage(9);
                                return;
                            }
                            blockedTicks = 30;
                        }
                    }
                } else if (blockedTicks == 1) {
                    if (stage == 4)
                        heroState = 49920;
                    else
                        heroState = 12306;
                    animSpeed = 0;
                    stepIndex = 0;
                    facingRight = true;
                    invincible = true;
                    frozen = false;
                    resetState();
                    blockedTicks = 60;
                    jumpPhase = 0;
                }
            } else {
                // Bit 32 presses bits 16 and 2 together; its release clears both, even if they
                // were also held on their own.
                if ((frameCounter & 32) != 0) {
                    frameCounter |= 18;
                } else if ((keysReleased & 32) != 0) {
                    frameCounter &= ~18;
                }
                if (heroState >> 12 == 3) {
                    if (bossEntityIndex == -1) {
                        playerY += 8;
                        if (!invincible) {
                            int enemy;
                            // Checks for a platform 48 px up, where the player stood before the 8
                            // px drop.
                            if ((enemy = findEnemyAt(playerX, playerY - 8 - 40)) != -1) {
                                playerY -= 48;
                                heroState = pickSegment(enemy);
                                if (heroState == 16643) {
                                    heroState = getSlopeType();
                                    // Slope landing: y follows the segment at half a pixel per
                                    // pixel of x. Example: 20 px past animFrameTable[1] on a
                                    // rising slope gives animFrameTable[4]+12.
                                    if (heroState == 16640) {
                                        playerY = animFrameTable[4] + 4;
                                    } else if ((heroState != 16641 || !facingRight) && (heroState != 16642 || facingRight)) {
                                        playerY = animFrameTable[4] + (playerX - animFrameTable[1] + 4) / 2;
                                    } else {
                                        playerY = animFrameTable[4] - (playerX - animFrameTable[1] - 4) / 2;
                                    }
                                }
                            } else if (isSolid(playerX, playerY)) {
                                playerY = playerY / 8 * 8;  // snap to 8-pixel grid on landing
                                heroState = getTerrainType();
                                placeOnSurface();
                            } else if (hitsBoss(playerX, playerY) && !attacking) {
                                heroState = 0;
                                playerY = playerY / 8 * 8;
                            }
                        }
                    }
                    // The falling state drops back to its base state when none of the four
                    // direction bits is held.
                    if (heroState >> 12 == 3 && (frameCounter & 15) == 0) {
                        heroState = 12306;
                    }

                } else if (heroState == 8463) { // jumping
                    if (bossEntityIndex == -1) {
                        // jumpPhase is pre-decremented, so a start value of n rises for n-1
                        // frames; two solid cells overhead end the rise early, except in stage 1.
                        if (--jumpPhase > 0) {
                            if (isSolid(playerX, playerY - 8) && isSolid(playerX, playerY - 16) && stage != 1)
                                jumpPhase = 0;
                            else
                                playerY -= 10;
                        }
                        if (jumpPhase <= 0) {
                            playerY += 8;
                            int enemy;
                            // In stage 4 before phase 4, once heroImages[3] is loaded and the fall
                            // reaches y 160, the player is pinned at y 160 in group 12 instead of
                            // landing on terrain.
                            if (stage != 4 || phase >= 4 || playerY < 160 || heroImages[3] == null) {
                                if ((enemy = findEnemyAt(playerX, playerY - 8)) != -1) {
                                    playerY -= 8;
                                    heroState = pickSegment(enemy);
                                    if (heroState == 16643) {
                                        heroState = getSlopeType();
                                        if (heroState == 16640) {
                                            playerY = animFrameTable[4] + 4;
                                        } else if ((heroState != 16641 || !facingRight) && (heroState != 16642 || facingRight)) {
                                            playerY = animFrameTable[4] + (playerX - animFrameTable[1] + 4) / 2;
                                        } else {
                                            playerY = animFrameTable[4] - (playerX - animFrameTable[1] - 4) / 2;
                                        }
                                    }
                                } else if (isSolid(playerX, playerY + 24) || hitsBoss(playerX, playerY + 24) && !attacking) {
                                    // Landing on the boss while attacking enters state 23,
                                    // standing 40 px above counters[26].
                                    if (attacking) {
                                        heroState = 23;
                                        playerY = counters[26] - 40;
                                        if (firing && animPhase2 == 6)
                                            resetObjects();
                                    } else {
                                        playerY = (playerY + 24) / 8 * 8;
                                        heroState = getTerrainType();
                                        placeOnSurface();
                                    }
                                }
                            } else {
                                playerY = 160;
                                animSpeed = 0;
                                heroState = 49920;
                                facingRight = true;
                            }
                        }
                    }
                } else if ((frameCounter & 16) != 0) {
                    // Cleared once handled so holding the action bit does not repeat the jump each
                    // frame.
                    frameCounter &= ~16;
                    if (heroState >> 12 == 5) {
                        playerX -= (facingRight ? 8 : -8);
                        if ((frameCounter & 1) != 0) {
                            heroState = 8463;
                            jumpPhase = 9;
                        } else if ((frameCounter & 8) != 0 && facingRight || (frameCounter & 4) != 0 && !facingRight) {
                            playerX += (facingRight ? 8 : -8);
                        } else {
                            playerY += 20;
                            heroState = 12306;
                        }
                    } else if ((frameCounter & 2) != 0 && isGapAhead() && (heroState >> 12 == 4 || (frameCounter & 4) == 0 && (frameCounter & 8) == 0)) {
                        if (heroState >> 12 == 4)
                            playerY += 40;
                        heroState = 12306;
                        playerY += 8;
                        if (dead) {
                            playerY += 8;
                            dead = false;
                            playerX = playerX / 4 * 4;
                            playerY = playerY / 8 * 8;
                        }
                    } else if (!isSolid(playerX, playerY - 24) || !isSolid(playerX, playerY - 16)) {
                        if (heroState >> 12 == 4 || heroState >> 12 == 12) {
                            // Jump height depends on the starting group. jumpPhase 9 gives 8
                            // frames of 10 px after a 24 px lift (104 px total); jumpPhase 7 gives
                            // 6 frames after 12 px (72 px).
                            playerY -= 12;
                            jumpPhase = 7;
                            if (dead) {
                                dead = false;
                                playerX = playerX / 4 * 4;
                                playerY = playerY / 8 * 8;
                            }
                        } else {
                            playerY -= 24;
                            jumpPhase = 9;
                        }
                        heroState = 8463;
                        // Jumping cancels the attack and starts a 30-tick countdown, with x
                        // aligned to 4 px.
                        if (attacking) {
                            blockedTicks = 30;
                            playerX = playerX / 4 * 4;
                            attacking = false;
                        }
                        bossAwake = false;
                    }
                }
                if (canAttack && playerY < cameraY + 16) // clamp to the top of the view
                    playerY = (cameraY + 16) / 4 * 4;
                if ((frameCounter & 8) == 0 && (frameCounter & 4) == 0) {
                    if ((frameCounter & 1) != 0 && !attacking) {
                        animSpeed = 6;
                        switch (heroState >> 12) {
                            case 0:
                                heroState = 12;
                                break;
                            case 3:
                                heroState = 12310;
                                break;
                            case 4:
                                heroState = 16645;
                                break;
                            case 5: {
                                if (!isSolid(playerX - (facingRight ? 8 : -8), playerY - 20) && !isSolid(playerX - (facingRight ? 8 : -8), playerY - 28)) {
                                    playerY -= 4;
                                    if (canAttack && playerY < cameraY + 16)
                                        playerY = (cameraY + 16) / 4 * 4;
                                }
                                if (findEnemyAt(playerX, playerY) == -1) {
                                    heroState = 8463;
                                    playerY -= 12;
                                    jumpPhase = 7;
                                } else {
                                    heroState = 20744;
                                }
                                break;
                            }
                            case 6:
                                heroState = 24589;
                                break;
                            case 7:
                                heroState = 28686;
                                break;
                            case 12:
                                heroState = 49922;
                                break;
                            default:
                                break;
                        }
                    } else if ((frameCounter & 2) != 0 && !attacking) {
                        animSpeed = 18;
                        switch (heroState >> 12) {
                            case 0:
                                if (facingRight) {
                                    animSpeed = 0;
                                } else {
                                    animSpeed = 12;
                                }
                                heroState = 15;
                                break;
                            case 3:
                                heroState = 12307;
                                break;
                            case 4:
                                heroState = 16644;
                                break;
                            case 5:
                                if (!isSolid(playerX - (facingRight ? 8 : -8), playerY + 20) && !isSolid(playerX - (facingRight ? 8 : -8), playerY + 28)) {
                                    playerY += 4;
                                }
                                heroState = 20744;
                                if (findEnemyAt(playerX, playerY) == -1 && findEnemyAt(playerX, playerY + 16) == -1) {
                                    platformIndex = -1;
                                    heroState = 12306;
                                    playerY += 40;
                                }
                                break;
                            case 6:
                                if (facingRight) {
                                    animSpeed = 0;
                                } else {
                                    animSpeed = 12;
                                }
                                heroState = 24592;
                                break;
                            case 7:
                                if (facingRight) {
                                    animSpeed = 0;
                                } else {
                                    animSpeed = 12;
                                }
                                heroState = 28689;
                                break;
                            case 12:
                                heroState = 49926;
                                break;
                            default:
                                break;
                        }
                    } else if ((frameCounter & 16) == 0) {
                        // cursorRow is leftward momentum while attacking. Each frame it shrinks by
                        // one and pushes the player cursorRow/2 px left; counters[25] moves by the
                        // same amount so both stay in step.
                        if (cursorRow > 0) {
                            if (attacking) {
                                cursorRow--;
                                if (playerX > cameraX + 24 && cursorRow > 2) {
                                    playerX -= cursorRow / 2;
                                    counters[25] -= cursorRow / 2;
                                }
                                bossAwake = true;
                            } else {
                                cursorRow = 0;
                            }
                        } else {
                            bossAwake = false;
                        }
                        if (heroState >> 12 == 5) {
                            heroState = 20745;
                            if (facingRight) {
                                animSpeed = 12;
                            } else {
                                animSpeed = 0;
                            }
                        } else if (heroState >> 12 == 4) {
                            heroState = 16643;
                            if (facingRight) {
                                animSpeed = 0;
                            } else {
                                animSpeed = 12;
                            }
                        } else if (heroState >> 12 == 12) {
                            animSpeed = 0;
                            heroState = 49920;
                        } else {
                            if (facingRight) {
                                animSpeed = 0;
                            } else {
                                animSpeed = 12;
                            }
                            if (heroState >> 12 == 0 && !attacking) {
                                if (heroState == 8463 || isSolid(playerX, playerY) || hitsBoss(playerX, playerY + 2)) {
                                    heroState = 0;
                                } else {
                                    heroState = 12306;
                                }
                            } else if (heroState >> 12 == 6) {
                                heroState = 24580;
                            } else if (heroState >> 12 == 7) {
                                heroState = 28680;
                            }
                        }
                    }
                } else if (attacking) {
                    if (cursorRow > 0) {
                        cursorRow--;
                        if (playerX > cameraX + 24 && cursorRow > 2) {
                            playerX -= cursorRow / 2;
                            counters[25] -= cursorRow / 2;
                        }
                        bossAwake = true;
                    } else {
                        if (heroState == 23 && cursorRow == 0) {
                            if ((frameCounter & 8) != 0) {
                                if (playerX < cameraX + 240 - 24 && !isSolid(playerX + 48, playerY - 8)) {
                                    playerX += 4;
                                    counters[25] += 4;
                                    bossAwake = true;
                                }
                            } else if (playerX > cameraX + 24) {
                                playerX -= 4;
                                counters[25] -= 4;
                                bossAwake = true;
                            } else {
                                bossAwake = false;
                            }
                        }
                    }
                } else {
                    if (heroState >> 12 == 5) {
                        if ((frameCounter & 8) != 0) {
                            animSpeed = 0;
                            if (facingRight) {
                                heroState = 20746;
                            } else {
                                heroState = 20745;
                            }
                            // Group 5 exits at the top onto a fixed group 4 spot in stage 3 phase
                            // 4. These x and y values must match the reverse moves in the stage 3
                            // phase 4 block further down.
                            if (stage == 3 && phase == 4 && playerY <= 74 && playerX <= 4304) {
                                playerX = 4312;
                                playerY = 52;
                                heroState = 16640;
                                platformIndex = findEnemyAt(playerX, playerY);
                            }
                        } else {
                            animSpeed = 12;
                            if (facingRight) {
                                heroState = 20745;
                            } else {
                                heroState = 20746;
                            }
                            if (stage == 3 && phase == 4 && playerY <= 74 && playerX >= 4528) {
                                playerX = 4520;
                                playerY = 52;
                                heroState = 16640;
                                platformIndex = findEnemyAt(playerX, playerY);
                            }
                        }
                    } else {
                        boolean wasFacingRight = facingRight;
                        int dir;
                        if ((frameCounter & 8) != 0) {
                            facingRight = true;
                            animSpeed = 0;
                            dir = 1;
                        } else {
                            facingRight = false;
                            animSpeed = 12;
                            dir = -1;
                        }
                        // Turning around swaps groups 6 and 7, because group 6 climbs 2 px and
                        // group 7 descends 2 px per 4 px step below; the same slope reverses when
                        // faced the other way.
                        if (wasFacingRight ^ facingRight) {
                            if (heroState >> 12 == 6) {
                                heroState = 28680;
                            } else if (heroState >> 12 == 7) {
                                heroState = 24580;
                            }
                        }
                        if (heroState >> 12 == 0) {
                            int terrain;
                            if ((terrain = getTerrainType()) != 0) {
                                heroState = terrain;
                                placeOnSurface();
                            }
                        } else if (heroState >> 13 == 3) {
                            heroState = getTerrainType();
                        }
                        if (dead) {
                            if ((frameCounter & 2) == 0 && (frameCounter & 1) == 0) {
                                int slideDir;
                                if ((frameCounter & 8) != 0) {
                                    if (playerX > tileTable[1][enemyIndex2 * 6 + 1]) {
                                        slideDir = frameDelay2 > 0 ? 1 : -1;
                                    } else {
                                        slideDir = frameDelay2 > 0 ? -1 : 1;
                                    }
                                } else if (playerX > tileTable[1][enemyIndex2 * 6 + 1]) {
                                    slideDir = frameDelay2 > 0 ? -1 : 1;
                                } else {
                                    slideDir = frameDelay2 > 0 ? 1 : -1;
                                }
                                // The minimum offset is 8 px when tileTable[1][enemyIndex2*6+3] is
                                // odd and 16 px when even. Example: 5 gives (2-1)*8 = 8, 4 gives
                                // 16.
                                if (absolute(frameDelay2) >= (2 - tileTable[1][enemyIndex2 * 6 + 3] % 2) * 8) {
                                    frameDelay2 += 4 * slideDir;
                                    heroState = 16640;
                                }
                                if (absolute(frameDelay2) < (2 - tileTable[1][enemyIndex2 * 6 + 3] % 2) * 8) {
                                    frameDelay2 = (2 - tileTable[1][enemyIndex2 * 6 + 3] % 2) * (frameDelay2 > 0 ? 8 : -8);
                                } else if (absolute(frameDelay2) > tileTable[1][enemyIndex2 * 6 + 3] * 8) {
                                    playerY += 40;
                                    heroState = 12306;
                                    playerY += 8;
                                    dead = false;
                                }
                            }
                        } else {
                            int slopeStartX = -1;
                            boolean canMove;
                            if (heroState == 8463) { // jump
                                canMove = !(isSolid(playerX + 8 * dir, playerY) && isSolid(playerX + 8 * dir, playerY + 8) && isSolid(playerX + 8 * dir, playerY + 16));
                            } else if (heroState >> 12 == 4) {
                                canMove = !isSolid(playerX + 8 * dir, playerY + 8) && !isSolid(playerX + 8 * dir, playerY + 16) && (frameCounter & 2) == 0 && (frameCounter & 1) == 0;
                                heroState = getSlopeType();
                                slopeStartX = playerX;
                            } else {
                                canMove = !isSolid(playerX + 8 * dir, playerY - 16);
                            }
                            // The boss blocks walking, and so does any entry in bossEntityIndex.
                            canMove &= !hitsBoss(playerX + 4 * dir, playerY - 4) && bossEntityIndex == -1;
                            if (facingRight) {
                                // Stage 3 phase 4 lets the player walk past the usual 24 px
                                // margins at the view edges.
                                if ((playerX < cameraX + 240 - 24 || stage == 3 && phase == 4) && canMove) {
                                    playerX += 4;
                                    if (heroState >> 12 == 6) {
                                        playerY -= 2;
                                        heroState = 24581;
                                    } else if (heroState >> 12 == 7) {
                                        playerY += 2;
                                        heroState = 28681;
                                    }
                                }
                            } else if ((playerX > cameraX + 24 || stage == 3 && phase == 4) && canMove) {
                                playerX -= 4;
                                if (heroState >> 12 == 6) {
                                    playerY -= 2;
                                    heroState = 24581;
                                } else if (heroState >> 12 == 7) {
                                    playerY += 2;
                                    heroState = 28681;
                                }
                            }
                            int segment;
                            if (heroState >> 12 == 4) {
                                // Slope height changes only when the step actually moved the
                                // player.
                                if (slopeStartX != playerX) {
                                    if (heroState == 16641) {
                                        playerY -= 2;
                                    } else if (heroState == 16642) {
                                        playerY += 2;
                                    } else {
                                        playerY = enemySpawns[platformIndex * 2 + 1] + 4;
                                    }
                                }
                                if ((platformIndex = findEnemyAt(playerX, playerY - 4)) == -1) {
                                    platformIndex = -1;
                                    heroState = 12306;
                                    playerY += 40;
                                }
                                // Reverse of the stage 3 phase 4 group 5 exit above; keep both
                                // sets of coordinates in step.
                                if (stage == 3 && phase == 4 && gameOver) {
                                    if (playerX <= 4312 && !facingRight) {
                                        playerX = 4304;
                                        playerY = 72;
                                        heroState = 20744;
                                        platformIndex = findEnemyAt(playerX, playerY);
                                    } else if (playerX >= 4520 && facingRight) {
                                        playerX = 4528;
                                        playerY = 72;
                                        heroState = 20744;
                                        platformIndex = findEnemyAt(playerX, playerY);
                                    }
                                }
                            } else if (heroState >> 12 == 3 && (segment = findEnemyAt(playerX + 8 * dir, playerY - 8)) != -1 && (frameCounter & 16) == 0) {
                                if (pickSegment(segment) == 20745) {
                                    playerY -= 24;
                                    playerX += 8 * dir;
                                    // animSpeed uses 0 with facing right and 12 with facing left;
                                    // XOR with 12 swaps the two.
                                    animSpeed = (byte) (animSpeed ^ 12);
                                    if (facingRight) {
                                        playerX = enemySpawns[platformIndex * 2] - 4;
                                    } else {
                                        playerX = enemySpawns[platformIndex * 2] + 4;
                                    }
                                    heroState = 20745;
                                }
                            } else if ((segment = findEnemyAt(playerX + 8 * dir, playerY - 8)) != -1 && (frameCounter & 16) == 0) {
                                if (heroState >> 12 == 0 || heroState >> 13 == 3) {
                                    playerY -= 24;
                                }
                                heroState = pickSegment(segment);
                                if (heroState == 20745) {
                                    animSpeed = (byte) (animSpeed ^ 12);
                                    if (facingRight) {
                                        playerX = enemySpawns[platformIndex * 2] - 4;
                                    } else {
                                        playerX = enemySpawns[platformIndex * 2] + 4;
                                    }
                                }
                                if (heroState == 16643) {
                                    heroState = getSlopeType();
                                    if (heroState == 16640) {
                                        playerY = animFrameTable[4] + 4;
                                    } else if ((heroState != 16641 || !facingRight) && (heroState != 16642 || facingRight)) {
                                        playerY = animFrameTable[4] + (playerX - animFrameTable[1] + 4) / 2;
                                    } else {
                                        playerY = animFrameTable[4] - (playerX - animFrameTable[1] - 4) / 2;
                                    }
                                }
                            } else {
                                if (heroState >> 13 == 3) {
                                    if (getTerrainType() == 0 && !isSolid(playerX, playerY) && !isSolid(playerX, playerY + 8)) {
                                        heroState = 12306;
                                    }
                                } else if (heroState != 8463 && heroState >> 12 != 12 && !isSolid(playerX, playerY + 2) && !hitsBoss(playerX, playerY + 2)) {
                                    heroState = 12306;
                                }
                            }
                        }
                    }
                    // State 0 is only a marker; it becomes 1 before the animation lookup.
                    if (heroState == 0) {
                        heroState = 1;
                    }
                    if ((frameCounter & 1) != 0) {
                        if (animSpeed == 0) {
                            animSpeed = 2;
                        } else {
                            animSpeed = 10;
                        }
                        if (animPhase2 == 3 || animPhase2 == 6 || heroState >> 13 == 2) {
                            animSpeed = wrapAngle(animSpeed);
                        }
                        switch (heroState >> 12) {
                            case 0:
                                heroState = 2;
                                break;
                            case 3:
                                heroState = 12308;
                                break;
                            case 4:
                                heroState = 16646;
                                break;
                            case 5:
                                if (animSpeed == 9) {
                                    if (facingRight) {
                                        heroState = 20747;
                                    } else {
                                        heroState = 20749;
                                    }
                                } else if (facingRight) {
                                    heroState = 20749;
                                } else {
                                    heroState = 20747;
                                }
                                break;
                            case 6:
                                heroState = 24582;
                                break;
                            case 7:
                                heroState = 28682;
                                break;
                            case 12:
                                if (facingRight) {
                                    heroState = 49921;
                                } else {
                                    heroState = 49923;
                                }
                                break;
                            default:
                                break;
                        }
                    } else if ((frameCounter & 2) != 0) {
                        if (animSpeed == 0) {
                            animSpeed = 22;
                        } else {
                            animSpeed = 14;
                        }
                        if (animPhase2 == 3 || animPhase2 == 6 || heroState >> 13 == 2) {
                            animSpeed = wrapAngle(animSpeed);
                        }
                        switch (heroState >> 12) {
                            case 0:
                                heroState = 3;
                                break;
                            case 3:
                                heroState = 12309;
                                break;
                            case 4:
                                heroState = 16647;
                                break;
                            case 5: {
                                if (animSpeed == 15) {
                                    if (facingRight) {
                                        heroState = 20748;
                                    } else {
                                        heroState = 20750;
                                    }
                                    break;
                                }
                                if (facingRight) {
                                    heroState = 20750;
                                } else {
                                    heroState = 20748;
                                }
                                break;
                            }
                            case 6:
                                heroState = 24583;
                                break;
                            case 7:
                                heroState = 28683;
                                break;
                            case 12: {
                                if (facingRight) {
                                    heroState = 49927;
                                } else {
                                    heroState = 49925;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (heroState >> 12 == 0) {
                        heroState = 1;
                    } else if (heroState >> 12 == 12) {
                        if (facingRight) {
                            heroState = 49920;
                        } else {
                            heroState = 49924;
                        }
                    }
                }
                if (heroState >> 12 == 0 && stage == 6 && phase == 1 && isSolid(playerX, playerY - 4)) {
                    playerY -= 4;
                }
                if (invincible) {
                    if (stage == 4 && phase < 4) {
                        if (blockedTicks > 30) {
                            // Respawn entry for stage 4 below phase 4, driven by blockedTicks
                            // counting down from 60. Example: at 60 x is cameraX-20, at 50
                            // cameraX+180, at 40 cameraX+120, and control returns at 30.
                            if (blockedTicks >= 50) {
                                playerX = cameraX - 2 * (50 - blockedTicks) * (50 - blockedTicks) + 180;
                            } else {
                                playerX = cameraX + 180 - (50 - blockedTicks) * 6;
                            }
                            playerY = 160;
                            animSpeed = 0;
                            heroState = 49920;
                        } else {
                            invincible = false;
                        }
                    } else if (blockedTicks > 56 && heroState >> 12 == 3) {
                        playerY -= 12;
                    } else {
                        invincible = false;
                    }
                }
                // bob vertically along a sine over a 24-tick cycle
                if (heroState >> 12 == 12) {
                    facingRight = true;
                    int tick = absolute(animFrame % 24);
                    playerY -= sine((tick + 23) % 24) * 6 / 1000;
                    playerY += sine(tick) * 6 / 1000;
                }
                if (stage != 4) {
                    if (playerX - cameraX > 120 && !canAttack) {
                        scroll(1);
                    } else if (canAttack && playerY < cameraY + 84 && (stage != 3 || phase != 1 || cameraY <= 1280) && (stage != 6 || phase != 2 || cameraY > 128)) {
                        scroll(2);
                    }
                }
                // Group 4 dies 16 px sooner than other states.
                if (playerY > cameraY + 224 || playerY > cameraY + 224 - 16 && heroState >> 12 == 4) {
                    beginDying();
                }
            }
            if (stage == 4) {
                bestScore += 24;
                // Equality test: bestScore must reach exactly 11280 (470 steps of 24), so it only
                // fires if it started at a multiple of 24.
                if (bestScore == 11280) {
                    bgIndex = 2;
                }
            }
        }
        // fireReady is cleared only once the countdown has reached 0.
        if (blockedTicks > 0)
            blockedTicks--;
        else
            fireReady = false;
        // The player never stays less than 24 px from the left edge of the view, except in stage 3
        // phase 4; a slide in progress is cancelled by dropping the player 48 px.
        if (playerX < cameraX + 24 && (stage != 3 || phase != 4)) {
            playerX = cameraX + 24;
            if (dead) {
                playerY += 40;
                heroState = 12306;
                playerY += 8;
                dead = false;
            }
            // While in state 23, counters[25] must follow playerX, so a clamp here moves it too.
            if (heroState == 23)
                counters[25] = (short)(playerX - 4);
        }
        // While dying outside active mode the sequence stops on its last step instead of looping,
        // and stepIndex doubles as the death-arc tick count.
        if (frozen && !active) {
            if(stepIndex < animFrames[heroState >> 8 & 0xf][heroState & 0xff].length - 1)
                stepIndex++;
        } else {
            stepIndex = ++stepIndex >= animFrames[heroState >> 8 & 0xf][heroState & 0xff].length ? 0 : stepIndex;
        }
        // Masking with 0xff reads the stored byte as 0-255, so frame numbers above 127 do not come
        // out negative.
        heroFrame = animFrames[heroState >> 8 & 0xf][heroState & 0xff][stepIndex] & 0xff;
    }
}
