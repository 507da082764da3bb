import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    boolean soundEnabled;
    /**
     * Used as a bit set of held inputs: 1 up, 2 down, 4 left, 8 right, 16 action, 32 sets 16 and 2
     * together, 64 and 128 one-shot toggles.
     */
    int keyCode;
    int keyState;
    boolean keyHeld;
    int level;
    long lastTime;
    byte mode;
    boolean running;
    byte menuCount;
    int highScore;
    byte continues;

    Image bufferImage;
    Graphics bufferGraphics;
    Image mapImage;
    Graphics mapGraphics;

    int stage;      // horizontal scroll offset
    int lives;      // vertical scroll offset
    int idleCounter;
    int eventCounter;
    boolean bossAwake;
    boolean bossActive;
    byte hashA;
    byte hashB;
    short[] tileIndices;
    short[][] tileTable;
    int[] palette;
    boolean mapLoaded;
    int mapWidth;
    byte bossPhase;
    byte phase;
    int bossHealth;
    boolean bossDefeated;
    byte enemyCount;
    Image[] tileImages;
    byte[][][] animOffsets;
    /**
     * Packed animation state: bits 12 and up give the group tested throughout updateHero, bits
     * 8-11 pick the animOffsets set and the low byte picks the sequence. Example: 12306 is 0x3012,
     * group 3, animOffsets[0][18].
     */
    int playerX;      // current player animation state ID

    int playerY;
    int playerHealth;
    boolean playerFacingRight;   // true = player faces right; false = faces left
    int playerVelocityX; // player X
    int playerVelocityY; // player Y
    int playerFrame;
    int playerAnim;
    boolean playerJumping;
    /**
     * General countdown, decremented once at the end of every updateHero; states key off
     * particular values (60, 30, 26, 10, 1) as it runs down.
     */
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
    boolean climbing;
    int deathTimer;
    byte respawnDelay;
    boolean dying;
    byte   bulletCount;
    byte   bulletType;

    boolean bulletsLoaded;
    byte weaponLevel;

    // 5 shorts per sprite slot: [0] = active, [3] = x, [4] = y
    short[] itemPositions;
    short[] glyphOffsets;

    // Updates the player for one frame.
    public void updateHero() {
        // Stage 4 from phase 5 with bossAwake set and group 4: only the countdown is cleared and
        // bossHealth advances; no movement is processed.
        if (hashA == 4 && hashB >= 5 && bossAwake && playerX >> 12 == 4) {
            playerWeapon = 0;
            bossHealth += 24;
            return;
        }
        if (keyHeld)
            return;
        if (!hasShield) {
            // The 128 and 64 bits are cleared once handled, so each press acts only once.
            if ((keyCode & 128) != 0 && playerX != 23) {
                keyCode &= ~128;
                invincible = !invincible;
                if (bulletCount == 6)
                    resetObjects();
                bulletCount = invincible ? invincibleTimer : shotDelay;
            }
            if ((keyCode & 64) != 0) {
                keyCode &= ~64;
                // One unit of shotCount is spent only while continues is 0, which then blocks
                // further spending for 10 ticks.
                if (shotCount > 0 && continues == 0) {
                    shotCount--;
                    continues = 10;
                }
            }
        }
        int closestDist = 0;
        if (bossDefeated) {
            if (hasShield) {
                // Active-mode death: a 26-tick countdown; with no playerDirection left the stage
                // changes at tick 10, otherwise the player respawns at tick 1 with 60 ticks of
                // invincibility.
                if (playerWeapon == 0) {
                    playerWeapon = 26;
                } else if (playerWeapon == 1) {
                    playerX = 41482;
                    bulletType = 6;
                    playerY = 0;
                    playerFacingRight = true;
                    playerJumping = true;
                    hasShield = false;
                    placeHero();
                    playerWeapon = 60;
                } else if (playerWeapon == 10 && playerDirection == 0) {
                    startStage(9);
                    return;
                }
            } else {
                // Remembered before this frame's movement.
                playerFrame = playerVelocityX;
                playerAnim = playerVelocityY;
                if ((keyCode & 16) != 0) {
                    // In active mode action moves groups 8 and 10 into group 9: adding or
                    // subtracting 4101 (0x1005) shifts the group by one and the sequence index by
                    // 5.
                    if (playerX >> 12 == 8) {
                        playerX += 4101;
                    } else if (playerX >> 12 == 10) {
                        playerX -= 4101;
                    }
                } else {
                    int moveStep = 0;
                    if ((keyCode & 8) != 0) {
                        if (!dying) {
                            playerX = 33282;
                            playerFacingRight = true;
                            bulletType = 0;
                        }
                        int tile;
                        // classifyMove returning 0 blocks the step; 2 and 3 also reset playerState
                        // to 0 or 1 on vertical moves.
                        if ((tile = getTileAttribute(playerVelocityX + 4, playerVelocityY)) != 1 && classifyMove(tile, 0, playerVelocityX, playerVelocityY, playerState) != 0)
                            playerVelocityX += 4;
                        if (playerVelocityX > stage + 120)
                            scroll(1);
                    } else if ((keyCode & 4) != 0) {
                        if (!dying) {
                            playerX = 33282;
                            playerFacingRight = false;
                            bulletType = 12;
                        }
                        int tile;
                        if ((tile = getTileAttribute(playerVelocityX - 8, playerVelocityY)) != 1 && classifyMove(tile, 12, playerVelocityX, playerVelocityY, playerState) != 0)
                            playerVelocityX -= 4;
                        if (playerVelocityX < stage + 120)
                            scroll(3);
                    }
                    if ((keyCode & 1) != 0) {
                        if (!dying) {
                            if ((keyCode & 8) != 0) {
                                playerX = 33281;
                                bulletType = 3;
                            } else if ((keyCode & 4) != 0) {
                                playerX = 33281;
                                bulletType = 9;
                            } else {
                                playerFacingRight = true;
                                playerX = 33280;
                                bulletType = 6;
                            }
                        }
                        int tile;
                        if ((tile = getTileAttribute(playerVelocityX, playerVelocityY - 8)) != 1) {
                            int moveResult;
                            if ((moveResult = classifyMove(tile, 6, playerVelocityX, playerVelocityY, playerState)) != 0) {
                                if (moveResult == 2)
                                    playerState = 0;
                                else if (moveResult == 3)
                                    playerState = 1;
                                playerVelocityY -= 4;
                            }
                        }
                        // In stage 6 from phase 2 upward scroll only happens while lives is
                        // above 128.
                        if (playerVelocityY < lives + 112 && (hashA != 6 || hashB <= 1 || lives > 128)) {
                            scroll(2);
                        }
                    } else if ((keyCode & 2) != 0) {
                        if (!dying) {
                            if ((keyCode & 8) != 0) {
                                playerX = 33283;
                                bulletType = 21;
                            } else if ((keyCode & 4) != 0) {
                                playerX = 33283;
                                bulletType = 15;
                            } else {
                                playerFacingRight = true;
                                playerX = 33284;
                                bulletType = 18;
                            }
                        }
                        int tile;
                        if ((tile = getTileAttribute(playerVelocityX, playerVelocityY + 4)) != 1) {
                            int moveResult;
                            if ((moveResult = classifyMove(tile, 18, playerVelocityX, playerVelocityY, playerState)) != 0) {
                                if (moveResult == 2)
                                    playerState = 0;
                                else if (moveResult == 3)
                                    playerState = 1;
                                playerVelocityY += 4;
                            }
                        }
                        if (playerVelocityY > lives + 112)
                            scroll(4);
                    }
                    // With no input bits at all, groups 8 and 9 settle into group 10. Example:
                    // 33282 (0x8202) plus 8202 (0x200A) gives 41484 (0xA20C).
                    if (keyCode == 0) {
                        if (playerX >> 12 == 9) {
                            playerX += 4101;
                        } else if (playerX >> 12 == 8) {
                            playerX += 8202;
                        }
                    }
                    if (getTileAttribute(playerVelocityX, playerVelocityY) == 2)
                        beginDying();
                }
            }
            // Cleared every frame, so it must be set again before each call to keep holding the
            // current animation.
            dying = false;
            if (hashB != 1 || hashA != 2) {
                updateSprites(playerVelocityX, playerVelocityY, true);
            }
            int closest = -1;
            enemyCount = -1;

            // find the nearest active sprite slot
            for (int slot = 0; slot < (hashB == 0 ? 5 : 1); slot++) {
                if (itemPositions[slot * 5] != 0 && (closestDist == 0 || absolute(playerVelocityX - itemPositions[slot * 5 + 3]) + absolute(playerVelocityY - itemPositions[slot * 5 + 4]) < closestDist)) {
                    closestDist = absolute(playerVelocityX - itemPositions[slot * 5 + 3]) + absolute(playerVelocityY - itemPositions[slot * 5 + 4]);
                    closest = slot;
                }
            }
            if (closest != -1) {
                // The aim point is 16 px right and below the slot's stored position.
                enemyCount = wrapAngle(directionSector(playerVelocityX, playerVelocityY, itemPositions[closest * 5 + 3] + 16, itemPositions[closest * 5 + 4] + 16));
            }
        } else {
            if (hasShield) {
                if (playerWeapon == 0) {
                    // Knockback goes opposite to facing, and only when three heights at the new x
                    // are clear and the player stays 24 px inside the view.
                    int dirX = playerFacingRight ? -1 : 1;
                    int pathClear = (!isSolid(playerVelocityX + 8 * dirX, playerVelocityY - 4) && !isSolid(playerVelocityX + 8 * dirX, playerVelocityY) && !isSolid(playerVelocityX + 8 * dirX, playerVelocityY + 4)) ? 1 : 0;
                    if (playerFacingRight) {
                        if (playerVelocityX - 24 > stage && pathClear != 0)
                            playerVelocityX -= 4;
                    } else {
                        if (playerVelocityX + 24 < stage + 240 && pathClear != 0)
                            playerVelocityX += 4;
                    }
                    // The first 8 steps of the death arc rise 8 px each, then the body falls 8 px
                    // per frame until it hits ground or drops 16 px below the view.
                    if (playerY < 8) {
                        if (!isSolid(playerVelocityX - 4, playerVelocityY - 8 - 16) && !isSolid(playerVelocityX + 4, playerVelocityY - 8 - 16) && !isSolid(playerVelocityX + 4, playerVelocityY - 8 - 16) && playerVelocityY > lives - 8)
                            playerVelocityY -= 8;
                    } else if (!isSolid(playerVelocityX - 4, playerVelocityY) && !isSolid(playerVelocityX + 4, playerVelocityY) && !isSolid(playerVelocityX + 4, playerVelocityY) && playerVelocityY <= lives + 224 + 16)
                        playerVelocityY += 8;
                    else {
                        // Example: y 173 becomes 168.
                        if (playerVelocityY % 8 != 0)
                            playerVelocityY -= playerVelocityY % 8; // snap Y to 8-pixel grid on landing
                        // playerY is capped at the last step while hasShield, so the animation in
                        // use must have more than 11 steps or the respawn countdown never starts.
                        if (playerY > 10) {
                            if (playerDirection == 0) {
                                startStage(9);
                                return;
                            }
                            playerWeapon = 30;
                        }
                    }
                } else if (playerWeapon == 1) {
                    if (hashA == 4)
                        playerX = 49920;
                    else
                        playerX = 12306;
                    bulletType = 0;
                    playerY = 0;
                    playerFacingRight = true;
                    playerJumping = true;
                    hasShield = false;
                    placeHero();
                    playerWeapon = 60;
                    playerState = 0;
                }
            } else {
                // Bit 32 presses bits 16 and 2 together; its release clears both, even if they
                // were also held on their own.
                if ((keyCode & 32) != 0) {
                    keyCode |= 18;
                } else if ((keyState & 32) != 0) {
                    keyCode &= ~18;
                }
                if (playerX >> 12 == 3) {
                    if (respawnDelay == -1) {
                        playerVelocityY += 8;
                        if (!playerJumping) {
                            int enemy;
                            // Checks for a platform 48 px up, where the player stood before the 8
                            // px drop.
                            if ((enemy = findEnemyAt(playerVelocityX, playerVelocityY - 8 - 40)) != -1) {
                                playerVelocityY -= 48;
                                playerX = pickSegment(enemy);
                                if (playerX == 16643) {
                                    playerX = getSlopeType();
                                    // Slope landing: y follows the segment at half a pixel per
                                    // pixel of x. Example: 20 px past palette[1] on a
                                    // rising slope gives palette[4]+12.
                                    if (playerX == 16640) {
                                        playerVelocityY = palette[4] + 4;
                                    } else if ((playerX != 16641 || !playerFacingRight) && (playerX != 16642 || playerFacingRight)) {
                                        playerVelocityY = palette[4] + (playerVelocityX - palette[1] + 4) / 2;
                                    } else {
                                        playerVelocityY = palette[4] - (playerVelocityX - palette[1] - 4) / 2;
                                    }
                                }
                            } else if (isSolid(playerVelocityX, playerVelocityY)) {
                                playerVelocityY = playerVelocityY / 8 * 8;  // snap to 8-pixel grid on landing
                                playerX = getTerrainType();
                                placeOnSurface();
                            } else if (hitsBoss(playerVelocityX, playerVelocityY) && !onGround) {
                                playerX = 0;
                                playerVelocityY = playerVelocityY / 8 * 8;
                            }
                        }
                    }
                    // The falling state drops back to its base state when none of the four
                    // direction bits is held.
                    if (playerX >> 12 == 3 && (keyCode & 15) == 0) {
                        playerX = 12306;
                    }

                } else if (playerX == 8463) { // jumping
                    if (respawnDelay == -1) {
                        // playerState is pre-decremented, so a start value of n rises for n-1
                        // frames; two solid cells overhead end the rise early, except in stage 1.
                        if (--playerState > 0) {
                            if (isSolid(playerVelocityX, playerVelocityY - 8) && isSolid(playerVelocityX, playerVelocityY - 16) && hashA != 1)
                                playerState = 0;
                            else
                                playerVelocityY -= 10;
                        }
                        if (playerState <= 0) {
                            playerVelocityY += 8;
                            int enemy;
                            // In stage 4 before phase 4, once tileImages[3] is loaded and the fall
                            // reaches y 160, the player is pinned at y 160 in group 12 instead of
                            // landing on terrain.
                            if (hashA != 4 || hashB >= 4 || playerVelocityY < 160 || tileImages[3] == null) {
                                if ((enemy = findEnemyAt(playerVelocityX, playerVelocityY - 8)) != -1) {
                                    playerVelocityY -= 8;
                                    playerX = pickSegment(enemy);
                                    if (playerX == 16643) {
                                        playerX = getSlopeType();
                                        if (playerX == 16640) {
                                            playerVelocityY = palette[4] + 4;
                                        } else if ((playerX != 16641 || !playerFacingRight) && (playerX != 16642 || playerFacingRight)) {
                                            playerVelocityY = palette[4] + (playerVelocityX - palette[1] + 4) / 2;
                                        } else {
                                            playerVelocityY = palette[4] - (playerVelocityX - palette[1] - 4) / 2;
                                        }
                                    }
                                } else if (isSolid(playerVelocityX, playerVelocityY + 24) || hitsBoss(playerVelocityX, playerVelocityY + 24) && !onGround) {
                                    // Landing on the boss with onGround set enters state 23,
                                    // standing 40 px above glyphOffsets[26].
                                    if (onGround) {
                                        playerX = 23;
                                        playerVelocityY = glyphOffsets[26] - 40;
                                        if (bulletsLoaded && bulletCount == 6)
                                            resetObjects();
                                    } else {
                                        playerVelocityY = (playerVelocityY + 24) / 8 * 8;
                                        playerX = getTerrainType();
                                        placeOnSurface();
                                    }
                                }
                            } else {
                                playerVelocityY = 160;
                                bulletType = 0;
                                playerX = 49920;
                                playerFacingRight = true;
                            }
                        }
                    }
                } else if ((keyCode & 16) != 0) {
                    // Cleared once handled so holding the action bit does not repeat the jump each
                    // frame.
                    keyCode &= ~16;
                    if (playerX >> 12 == 5) {
                        playerVelocityX -= (playerFacingRight ? 8 : -8);
                        if ((keyCode & 1) != 0) {
                            playerX = 8463;
                            playerState = 9;
                        } else if ((keyCode & 8) != 0 && playerFacingRight || (keyCode & 4) != 0 && !playerFacingRight) {
                            playerVelocityX += (playerFacingRight ? 8 : -8);
                        } else {
                            playerVelocityY += 20;
                            playerX = 12306;
                        }
                    } else if ((keyCode & 2) != 0 && isGapAhead() && (playerX >> 12 == 4 || (keyCode & 4) == 0 && (keyCode & 8) == 0)) {
                        if (playerX >> 12 == 4)
                            playerVelocityY += 40;
                        playerX = 12306;
                        playerVelocityY += 8;
                        if (mapLoaded) {
                            playerVelocityY += 8;
                            mapLoaded = false;
                            playerVelocityX = playerVelocityX / 4 * 4;
                            playerVelocityY = playerVelocityY / 8 * 8;
                        }
                    } else if (!isSolid(playerVelocityX, playerVelocityY - 24) || !isSolid(playerVelocityX, playerVelocityY - 16)) {
                        if (playerX >> 12 == 4 || playerX >> 12 == 12) {
                            // Jump height depends on the starting group. playerState 9 gives 8
                            // frames of 10 px after a 24 px lift (104 px total); playerState 7
                            // gives 6 frames after 12 px (72 px).
                            playerVelocityY -= 12;
                            playerState = 7;
                            if (mapLoaded) {
                                mapLoaded = false;
                                playerVelocityX = playerVelocityX / 4 * 4;
                                playerVelocityY = playerVelocityY / 8 * 8;
                            }
                        } else {
                            playerVelocityY -= 24;
                            playerState = 9;
                        }
                        playerX = 8463;
                        // Jumping cancels the attack and starts a 30-tick countdown, with x
                        // aligned to 4 px.
                        if (onGround) {
                            playerWeapon = 30;
                            playerVelocityX = playerVelocityX / 4 * 4;
                            onGround = false;
                        }
                        climbing = false;
                    }
                }
                if (bossActive && playerVelocityY < lives + 16) // clamp to the top of the view
                    playerVelocityY = (lives + 16) / 4 * 4;
                if ((keyCode & 8) == 0 && (keyCode & 4) == 0) {
                    if ((keyCode & 1) != 0 && !onGround) {
                        bulletType = 6;
                        switch (playerX >> 12) {
                            case 0:
                                playerX = 12;
                                break;
                            case 3:
                                playerX = 12310;
                                break;
                            case 4:
                                playerX = 16645;
                                break;
                            case 5: {
                                if (!isSolid(playerVelocityX - (playerFacingRight ? 8 : -8), playerVelocityY - 20) && !isSolid(playerVelocityX - (playerFacingRight ? 8 : -8), playerVelocityY - 28)) {
                                    playerVelocityY -= 4;
                                    if (bossActive && playerVelocityY < lives + 16)
                                        playerVelocityY = (lives + 16) / 4 * 4;
                                }
                                if (findEnemyAt(playerVelocityX, playerVelocityY) == -1) {
                                    playerX = 8463;
                                    playerVelocityY -= 12;
                                    playerState = 7;
                                } else {
                                    playerX = 20744;
                                }
                                break;
                            }
                            case 6:
                                playerX = 24589;
                                break;
                            case 7:
                                playerX = 28686;
                                break;
                            case 12:
                                playerX = 49922;
                                break;
                            default:
                                break;
                        }
                    } else if ((keyCode & 2) != 0 && !onGround) {
                        bulletType = 18;
                        switch (playerX >> 12) {
                            case 0:
                                if (playerFacingRight) {
                                    bulletType = 0;
                                } else {
                                    bulletType = 12;
                                }
                                playerX = 15;
                                break;
                            case 3:
                                playerX = 12307;
                                break;
                            case 4:
                                playerX = 16644;
                                break;
                            case 5:
                                if (!isSolid(playerVelocityX - (playerFacingRight ? 8 : -8), playerVelocityY + 20) && !isSolid(playerVelocityX - (playerFacingRight ? 8 : -8), playerVelocityY + 28)) {
                                    playerVelocityY += 4;
                                }
                                playerX = 20744;
                                if (findEnemyAt(playerVelocityX, playerVelocityY) == -1 && findEnemyAt(playerVelocityX, playerVelocityY + 16) == -1) {
                                    deathTimer = -1;
                                    playerX = 12306;
                                    playerVelocityY += 40;
                                }
                                break;
                            case 6:
                                if (playerFacingRight) {
                                    bulletType = 0;
                                } else {
                                    bulletType = 12;
                                }
                                playerX = 24592;
                                break;
                            case 7:
                                if (playerFacingRight) {
                                    bulletType = 0;
                                } else {
                                    bulletType = 12;
                                }
                                playerX = 28689;
                                break;
                            case 12:
                                playerX = 49926;
                                break;
                            default:
                                break;
                        }
                    } else if ((keyCode & 16) == 0) {
                        // weaponLevel is leftward momentum while onGround is set. Each frame it
                        // shrinks by one and pushes the player weaponLevel/2 px left;
                        // glyphOffsets[25] moves by the same amount so both stay in step.
                        if (weaponLevel > 0) {
                            if (onGround) {
                                weaponLevel--;
                                if (playerVelocityX > stage + 24 && weaponLevel > 2) {
                                    playerVelocityX -= weaponLevel / 2;
                                    glyphOffsets[25] -= weaponLevel / 2;
                                }
                                climbing = true;
                            } else {
                                weaponLevel = 0;
                            }
                        } else {
                            climbing = false;
                        }
                        if (playerX >> 12 == 5) {
                            playerX = 20745;
                            if (playerFacingRight) {
                                bulletType = 12;
                            } else {
                                bulletType = 0;
                            }
                        } else if (playerX >> 12 == 4) {
                            playerX = 16643;
                            if (playerFacingRight) {
                                bulletType = 0;
                            } else {
                                bulletType = 12;
                            }
                        } else if (playerX >> 12 == 12) {
                            bulletType = 0;
                            playerX = 49920;
                        } else {
                            if (playerFacingRight) {
                                bulletType = 0;
                            } else {
                                bulletType = 12;
                            }
                            if (playerX >> 12 == 0 && !onGround) {
                                if (playerX == 8463 || isSolid(playerVelocityX, playerVelocityY) || hitsBoss(playerVelocityX, playerVelocityY + 2)) {
                                    playerX = 0;
                                } else {
                                    playerX = 12306;
                                }
                            } else if (playerX >> 12 == 6) {
                                playerX = 24580;
                            } else if (playerX >> 12 == 7) {
                                playerX = 28680;
                            }
                        }
                    }
                } else if (onGround) {
                    if (weaponLevel > 0) {
                        weaponLevel--;
                        if (playerVelocityX > stage + 24 && weaponLevel > 2) {
                            playerVelocityX -= weaponLevel / 2;
                            glyphOffsets[25] -= weaponLevel / 2;
                        }
                        climbing = true;
                    } else {
                        if (playerX == 23 && weaponLevel == 0) {
                            if ((keyCode & 8) != 0) {
                                if (playerVelocityX < stage + 240 - 24 && !isSolid(playerVelocityX + 48, playerVelocityY - 8)) {
                                    playerVelocityX += 4;
                                    glyphOffsets[25] += 4;
                                    climbing = true;
                                }
                            } else if (playerVelocityX > stage + 24) {
                                playerVelocityX -= 4;
                                glyphOffsets[25] -= 4;
                                climbing = true;
                            } else {
                                climbing = false;
                            }
                        }
                    }
                } else {
                    if (playerX >> 12 == 5) {
                        if ((keyCode & 8) != 0) {
                            bulletType = 0;
                            if (playerFacingRight) {
                                playerX = 20746;
                            } else {
                                playerX = 20745;
                            }
                            // Group 5 exits at the top onto a fixed group 4 spot in stage 3 phase
                            // 4. These x and y values must match the reverse moves in the stage 3
                            // phase 4 block further down.
                            if (hashA == 3 && hashB == 4 && playerVelocityY <= 74 && playerVelocityX <= 4304) {
                                playerVelocityX = 4312;
                                playerVelocityY = 52;
                                playerX = 16640;
                                deathTimer = findEnemyAt(playerVelocityX, playerVelocityY);
                            }
                        } else {
                            bulletType = 12;
                            if (playerFacingRight) {
                                playerX = 20745;
                            } else {
                                playerX = 20746;
                            }
                            if (hashA == 3 && hashB == 4 && playerVelocityY <= 74 && playerVelocityX >= 4528) {
                                playerVelocityX = 4520;
                                playerVelocityY = 52;
                                playerX = 16640;
                                deathTimer = findEnemyAt(playerVelocityX, playerVelocityY);
                            }
                        }
                    } else {
                        boolean wasFacingRight = playerFacingRight;
                        int dir;
                        if ((keyCode & 8) != 0) {
                            playerFacingRight = true;
                            bulletType = 0;
                            dir = 1;
                        } else {
                            playerFacingRight = false;
                            bulletType = 12;
                            dir = -1;
                        }
                        // Turning around swaps groups 6 and 7, because group 6 climbs 2 px and
                        // group 7 descends 2 px per 4 px step below; the same slope reverses when
                        // faced the other way.
                        if (wasFacingRight ^ playerFacingRight) {
                            if (playerX >> 12 == 6) {
                                playerX = 28680;
                            } else if (playerX >> 12 == 7) {
                                playerX = 24580;
                            }
                        }
                        if (playerX >> 12 == 0) {
                            int terrain;
                            if ((terrain = getTerrainType()) != 0) {
                                playerX = terrain;
                                placeOnSurface();
                            }
                        } else if (playerX >> 13 == 3) {
                            playerX = getTerrainType();
                        }
                        if (mapLoaded) {
                            if ((keyCode & 2) == 0 && (keyCode & 1) == 0) {
                                int slideDir;
                                if ((keyCode & 8) != 0) {
                                    if (playerVelocityX > tileTable[1][bossPhase * 6 + 1]) {
                                        slideDir = mapWidth > 0 ? 1 : -1;
                                    } else {
                                        slideDir = mapWidth > 0 ? -1 : 1;
                                    }
                                } else if (playerVelocityX > tileTable[1][bossPhase * 6 + 1]) {
                                    slideDir = mapWidth > 0 ? -1 : 1;
                                } else {
                                    slideDir = mapWidth > 0 ? 1 : -1;
                                }
                                // The minimum offset is 8 px when tileTable[1][bossPhase*6+3] is
                                // odd and 16 px when even. Example: 5 gives (2-1)*8 = 8, 4 gives
                                // 16.
                                if (absolute(mapWidth) >= (2 - tileTable[1][bossPhase * 6 + 3] % 2) * 8) {
                                    mapWidth += 4 * slideDir;
                                    playerX = 16640;
                                }
                                if (absolute(mapWidth) < (2 - tileTable[1][bossPhase * 6 + 3] % 2) * 8) {
                                    mapWidth = (2 - tileTable[1][bossPhase * 6 + 3] % 2) * (mapWidth > 0 ? 8 : -8);
                                } else if (absolute(mapWidth) > tileTable[1][bossPhase * 6 + 3] * 8) {
                                    playerVelocityY += 40;
                                    playerX = 12306;
                                    playerVelocityY += 8;
                                    mapLoaded = false;
                                }
                            }
                        } else {
                            int slopeStartX = -1;
                            boolean canMove;
                            if (playerX == 8463) { // jump
                                canMove = !(isSolid(playerVelocityX + 8 * dir, playerVelocityY) && isSolid(playerVelocityX + 8 * dir, playerVelocityY + 8) && isSolid(playerVelocityX + 8 * dir, playerVelocityY + 16));
                            } else if (playerX >> 12 == 4) {
                                canMove = !isSolid(playerVelocityX + 8 * dir, playerVelocityY + 8) && !isSolid(playerVelocityX + 8 * dir, playerVelocityY + 16) && (keyCode & 2) == 0 && (keyCode & 1) == 0;
                                playerX = getSlopeType();
                                slopeStartX = playerVelocityX;
                            } else {
                                canMove = !isSolid(playerVelocityX + 8 * dir, playerVelocityY - 16);
                            }
                            // The boss blocks walking, and so does any entry in respawnDelay.
                            canMove &= !hitsBoss(playerVelocityX + 4 * dir, playerVelocityY - 4) && respawnDelay == -1;
                            if (playerFacingRight) {
                                // Stage 3 phase 4 lets the player walk past the usual 24 px
                                // margins at the view edges.
                                if ((playerVelocityX < stage + 240 - 24 || hashA == 3 && hashB == 4) && canMove) {
                                    playerVelocityX += 4;
                                    if (playerX >> 12 == 6) {
                                        playerVelocityY -= 2;
                                        playerX = 24581;
                                    } else if (playerX >> 12 == 7) {
                                        playerVelocityY += 2;
                                        playerX = 28681;
                                    }
                                }
                            } else if ((playerVelocityX > stage + 24 || hashA == 3 && hashB == 4) && canMove) {
                                playerVelocityX -= 4;
                                if (playerX >> 12 == 6) {
                                    playerVelocityY -= 2;
                                    playerX = 24581;
                                } else if (playerX >> 12 == 7) {
                                    playerVelocityY += 2;
                                    playerX = 28681;
                                }
                            }
                            int segment;
                            if (playerX >> 12 == 4) {
                                // Slope height changes only when the step actually moved the
                                // player.
                                if (slopeStartX != playerVelocityX) {
                                    if (playerX == 16641) {
                                        playerVelocityY -= 2;
                                    } else if (playerX == 16642) {
                                        playerVelocityY += 2;
                                    } else {
                                        playerVelocityY = tileIndices[deathTimer * 2 + 1] + 4;
                                    }
                                }
                                if ((deathTimer = findEnemyAt(playerVelocityX, playerVelocityY - 4)) == -1) {
                                    deathTimer = -1;
                                    playerX = 12306;
                                    playerVelocityY += 40;
                                }
                                // Reverse of the stage 3 phase 4 group 5 exit above; keep both
                                // sets of coordinates in step.
                                if (hashA == 3 && hashB == 4 && bossAwake) {
                                    if (playerVelocityX <= 4312 && !playerFacingRight) {
                                        playerVelocityX = 4304;
                                        playerVelocityY = 72;
                                        playerX = 20744;
                                        deathTimer = findEnemyAt(playerVelocityX, playerVelocityY);
                                    } else if (playerVelocityX >= 4520 && playerFacingRight) {
                                        playerVelocityX = 4528;
                                        playerVelocityY = 72;
                                        playerX = 20744;
                                        deathTimer = findEnemyAt(playerVelocityX, playerVelocityY);
                                    }
                                }
                            } else if (playerX >> 12 == 3 && (segment = findEnemyAt(playerVelocityX + 8 * dir, playerVelocityY - 8)) != -1 && (keyCode & 16) == 0) {
                                if (pickSegment(segment) == 20745) {
                                    playerVelocityY -= 24;
                                    playerVelocityX += 8 * dir;
                                    // bulletType uses 0 with facing right and 12 with facing left;
                                    // XOR with 12 swaps the two.
                                    bulletType = (byte) (bulletType ^ 12);
                                    if (playerFacingRight) {
                                        playerVelocityX = tileIndices[deathTimer * 2] - 4;
                                    } else {
                                        playerVelocityX = tileIndices[deathTimer * 2] + 4;
                                    }
                                    playerX = 20745;
                                }
                            } else if ((segment = findEnemyAt(playerVelocityX + 8 * dir, playerVelocityY - 8)) != -1 && (keyCode & 16) == 0) {
                                if (playerX >> 12 == 0 || playerX >> 13 == 3) {
                                    playerVelocityY -= 24;
                                }
                                playerX = pickSegment(segment);
                                if (playerX == 20745) {
                                    bulletType = (byte) (bulletType ^ 12);
                                    if (playerFacingRight) {
                                        playerVelocityX = tileIndices[deathTimer * 2] - 4;
                                    } else {
                                        playerVelocityX = tileIndices[deathTimer * 2] + 4;
                                    }
                                }
                                if (playerX == 16643) {
                                    playerX = getSlopeType();
                                    if (playerX == 16640) {
                                        playerVelocityY = palette[4] + 4;
                                    } else if ((playerX != 16641 || !playerFacingRight) && (playerX != 16642 || playerFacingRight)) {
                                        playerVelocityY = palette[4] + (playerVelocityX - palette[1] + 4) / 2;
                                    } else {
                                        playerVelocityY = palette[4] - (playerVelocityX - palette[1] - 4) / 2;
                                    }
                                }
                            } else {
                                if (playerX >> 13 == 3) {
                                    if (getTerrainType() == 0 && !isSolid(playerVelocityX, playerVelocityY) && !isSolid(playerVelocityX, playerVelocityY + 8)) {
                                        playerX = 12306;
                                    }
                                } else if (playerX != 8463 && playerX >> 12 != 12 && !isSolid(playerVelocityX, playerVelocityY + 2) && !hitsBoss(playerVelocityX, playerVelocityY + 2)) {
                                    playerX = 12306;
                                }
                            }
                        }
                    }
                    // State 0 is only a marker; it becomes 1 before the animation lookup.
                    if (playerX == 0) {
                        playerX = 1;
                    }
                    if ((keyCode & 1) != 0) {
                        if (bulletType == 0) {
                            bulletType = 2;
                        } else {
                            bulletType = 10;
                        }
                        if (bulletCount == 3 || bulletCount == 6 || playerX >> 13 == 2) {
                            bulletType = wrapAngle(bulletType);
                        }
                        switch (playerX >> 12) {
                            case 0:
                                playerX = 2;
                                break;
                            case 3:
                                playerX = 12308;
                                break;
                            case 4:
                                playerX = 16646;
                                break;
                            case 5:
                                if (bulletType == 9) {
                                    if (playerFacingRight) {
                                        playerX = 20747;
                                    } else {
                                        playerX = 20749;
                                    }
                                } else if (playerFacingRight) {
                                    playerX = 20749;
                                } else {
                                    playerX = 20747;
                                }
                                break;
                            case 6:
                                playerX = 24582;
                                break;
                            case 7:
                                playerX = 28682;
                                break;
                            case 12:
                                if (playerFacingRight) {
                                    playerX = 49921;
                                } else {
                                    playerX = 49923;
                                }
                                break;
                            default:
                                break;
                        }
                    } else if ((keyCode & 2) != 0) {
                        if (bulletType == 0) {
                            bulletType = 22;
                        } else {
                            bulletType = 14;
                        }
                        if (bulletCount == 3 || bulletCount == 6 || playerX >> 13 == 2) {
                            bulletType = wrapAngle(bulletType);
                        }
                        switch (playerX >> 12) {
                            case 0:
                                playerX = 3;
                                break;
                            case 3:
                                playerX = 12309;
                                break;
                            case 4:
                                playerX = 16647;
                                break;
                            case 5: {
                                if (bulletType == 15) {
                                    if (playerFacingRight) {
                                        playerX = 20748;
                                    } else {
                                        playerX = 20750;
                                    }
                                    break;
                                }
                                if (playerFacingRight) {
                                    playerX = 20750;
                                } else {
                                    playerX = 20748;
                                }
                                break;
                            }
                            case 6:
                                playerX = 24583;
                                break;
                            case 7:
                                playerX = 28683;
                                break;
                            case 12: {
                                if (playerFacingRight) {
                                    playerX = 49927;
                                } else {
                                    playerX = 49925;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (playerX >> 12 == 0) {
                        playerX = 1;
                    } else if (playerX >> 12 == 12) {
                        if (playerFacingRight) {
                            playerX = 49920;
                        } else {
                            playerX = 49924;
                        }
                    }
                }
                if (playerX >> 12 == 0 && hashA == 6 && hashB == 1 && isSolid(playerVelocityX, playerVelocityY - 4)) {
                    playerVelocityY -= 4;
                }
                if (playerJumping) {
                    if (hashA == 4 && hashB < 4) {
                        if (playerWeapon > 30) {
                            // Respawn entry for stage 4 below phase 4, driven by playerWeapon
                            // counting down from 60. Example: at 60 x is stage-20, at 50
                            // stage+180, at 40 stage+120, and control returns at 30.
                            if (playerWeapon >= 50) {
                                playerVelocityX = stage - 2 * (50 - playerWeapon) * (50 - playerWeapon) + 180;
                            } else {
                                playerVelocityX = stage + 180 - (50 - playerWeapon) * 6;
                            }
                            playerVelocityY = 160;
                            bulletType = 0;
                            playerX = 49920;
                        } else {
                            playerJumping = false;
                        }
                    } else if (playerWeapon > 56 && playerX >> 12 == 3) {
                        playerVelocityY -= 12;
                    } else {
                        playerJumping = false;
                    }
                }
                // bob vertically along a sine over a 24-tick cycle
                if (playerX >> 12 == 12) {
                    playerFacingRight = true;
                    int tick = absolute(highScore % 24);
                    playerVelocityY -= sine((tick + 23) % 24) * 6 / 1000;
                    playerVelocityY += sine(tick) * 6 / 1000;
                }
                if (hashA != 4) {
                    if (playerVelocityX - stage > 120 && !bossActive) {
                        scroll(1);
                    } else if (bossActive && playerVelocityY < lives + 84 && (hashA != 3 || hashB != 1 || lives <= 1280) && (hashA != 6 || hashB != 2 || lives > 128)) {
                        scroll(2);
                    }
                }
                // Group 4 dies 16 px sooner than other states.
                if (playerVelocityY > lives + 224 || playerVelocityY > lives + 224 - 16 && playerX >> 12 == 4) {
                    beginDying();
                }
            }
            if (hashA == 4) {
                bossHealth += 24;
                // Equality test: bossHealth must reach exactly 11280 (470 steps of 24), so it only
                // fires if it started at a multiple of 24.
                if (bossHealth == 11280) {
                    phase = 2;
                }
            }
        }
        // playerFiring is cleared only once the countdown has reached 0.
        if (playerWeapon > 0)
            playerWeapon--;
        else
            playerFiring = false;
        // The player never stays less than 24 px from the left edge of the view, except in stage 3
        // phase 4; a slide in progress is cancelled by dropping the player 48 px.
        if (playerVelocityX < stage + 24 && (hashA != 3 || hashB != 4)) {
            playerVelocityX = stage + 24;
            if (mapLoaded) {
                playerVelocityY += 40;
                playerX = 12306;
                playerVelocityY += 8;
                mapLoaded = false;
            }
            // While in state 23, glyphOffsets[25] must follow playerVelocityX, so a clamp here
            // moves it too.
            if (playerX == 23)
                glyphOffsets[25] = (short)(playerVelocityX - 4);
        }
        // While dying outside active mode the sequence stops on its last step instead of looping,
        // and playerY doubles as the death-arc tick count.
        if (hasShield && !bossDefeated) {
            if(playerY < animOffsets[playerX >> 8 & 0xf][playerX & 0xff].length - 1)
                playerY++;
        } else {
            playerY = ++playerY >= animOffsets[playerX >> 8 & 0xf][playerX & 0xff].length ? 0 : playerY;
        }
        // Masking with 0xff reads the stored byte as 0-255, so frame numbers above 127 do not come
        // out negative.
        playerHealth = animOffsets[playerX >> 8 & 0xf][playerX & 0xff][playerY] & 0xff;
    }
}
