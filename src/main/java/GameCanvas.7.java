import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {

    int screenWidth;
    int screenHeight;
    boolean soundEnabled;
    int keyCode;
    int keyState;
    boolean keyHeld;
    public DirectGraphics directGraphics;
    int level;
    long lastTime;
    boolean paused;
    byte menuIndex;
    byte menuCount;
    int frameCounter;
    int highScore;
    byte continues;
    Image hudImage; // tile sheet
    Image[] playerImages;
    Image[] enemyImages;
    Image[] effectImages; // animated tile sheets
    Image bufferImage; // background buffer
    Graphics bufferGraphics; // draws into bufferImage
    Image mapImage;
    Graphics mapGraphics;
    int stage;
    int lives;
    int currentLevel;
    int eventCounter;
    int scrollX;
    boolean bossAwake;
    boolean bossActive;
    boolean levelComplete;
    byte hashA;
    byte hashB;
    byte[][] mapData;
    short[] tileIndices;
    short[][] tileTable;
    int[] palette;
    byte phase;
    int bossHealth;
    short bossTimer;
    short[] bossPath;
    boolean bossDefeated;
    boolean active;
    byte[] enemyTypes;
    Image[] tileImages;
    byte[][] spriteFrames;
    byte[][][] animFrames;
    byte[][][] animOffsets;
    byte[][] collisionBoxes;
    int playerX;
    int playerY;
    int playerHealth;
    boolean playerFacingRight;
    int playerVelocityX;
    int playerVelocityY;
    int playerFrame;
    int playerAnim;
    byte playerWeapon;
    byte playerState;
    byte playerDirection;
    boolean invincible;
    byte invincibleTimer;
    byte shotDelay;
    byte shotCount;
    boolean hasShield;
    int deathTimer;
    byte bulletCount;
    byte[] bulletDirection;
    boolean bulletsLoaded;
    int itemCount;

    public void drawSprites2(Graphics g) {
        // While keyHeld and hasShield are both clear, the hero is hidden whenever
        // playerWeapon % 3 == 1, which makes it blink. While hasShield and bossDefeated are set,
        // it stays hidden for the first 10 ticks.
        if ((!this.keyHeld && !this.hasShield && this.playerWeapon % 3 == 1)
                || (this.hasShield && this.playerWeapon < 10 && this.bossDefeated)) {
            return;
        }
        if (this.hashA == 2 && this.levelComplete
                && ((this.active && this.playerState == 1) || (!this.active && this.playerState == 0))) {
            return;
        }
        // playerX packs the sheet into bits 8 to 11 and the animation into the low 8 bits. For
        // example, 45583 (0xB20F) gives sheet 2, animation 15, and 16643 (0x4103) gives sheet 1,
        // animation 3.
        int sheet = this.playerX >> 8 & 15;
        int anim = this.playerX & 255;
        if (this.hashA == 4 && this.hashB < 4 && this.playerX == 8463 && this.tileImages[3] != null) {
            int x = this.playerVelocityX * 1 - this.spriteFrames[3][30] / 2;
            // The overlay bobs with a 24-frame period around y 156; the sine result is scaled by
            // 6/1000.
            int y = (160 + sine(absolute(this.highScore % 24)) * 6 / 1000 - 4) * 1;
            g.setClip(x, y, this.spriteFrames[3][30], this.spriteFrames[3][31]);
            g.drawImage(this.tileImages[3], x - (this.spriteFrames[3][28] & 255), y - (this.spriteFrames[3][29] & 255), 0);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        int step;
        int frame;
        if (!this.bulletsLoaded) {
            // When bulletsLoaded is clear (not firing), the step is rounded down to an even value,
            // so each frame is held for two steps (5 becomes 4). Firing uses every step.
            step = this.playerY / 2 * 2;
        } else {
            step = this.playerY;
        }
        frame = this.animOffsets[sheet][anim][step] & 255;
        byte[] parts = this.animFrames[sheet][frame];
        for (int index = 0; index < this.animFrames[sheet][frame].length / 3; ++index) {
            int rect = this.animFrames[sheet][frame][index * 3] * 4;
            int x = (this.playerVelocityX - this.stage) * 1 + parts[index * 3 + 1] - 0;
            int y = (this.playerVelocityY - this.lives) * 1 + parts[index * 3 + 2] - 0;
            if (this.playerFacingRight) {
                g.setClip(x, y, this.spriteFrames[sheet][rect + 2], this.spriteFrames[sheet][rect + 3]);
                g.drawImage(this.tileImages[sheet], x - (this.spriteFrames[sheet][rect + 0] & 255), y - (this.spriteFrames[sheet][rect + 1] & 255), 0);
            } else {
                // mirrored part
                drawDirect(g, this.tileImages[sheet], this.spriteFrames[sheet][rect + 0] & 255, this.spriteFrames[sheet][rect + 1] & 255, this.spriteFrames[sheet][rect + 2], this.spriteFrames[sheet][rect + 3], 2, x - (this.spriteFrames[sheet][rect + 2] + parts[index * 3 + 1] * 2), y, 0);
            }
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    public boolean checkRectCollision(int left, int right, int top, int bottom) {
        if (this.playerFacingRight) {
            // collisionBoxes holds 4 offsets per playerHealth index: left, top, right and
            // bottom. When facing left, left and right are negated and swapped, so left stays at
            // or below right.
            return this.intersects(left, right, top, bottom, this.playerVelocityX + this.collisionBoxes[this.playerX >> 8 & 15][this.playerHealth * 4 + 0], this.playerVelocityX + this.collisionBoxes[this.playerX >> 8 & 15][this.playerHealth * 4 + 2], this.playerVelocityY + this.collisionBoxes[this.playerX >> 8 & 15][this.playerHealth * 4 + 1], this.playerVelocityY + this.collisionBoxes[this.playerX >> 8 & 15][this.playerHealth * 4 + 3]);
        } else {
            return this.intersects(left, right, top, bottom, this.playerVelocityX - this.collisionBoxes[this.playerX >> 8 & 15][this.playerHealth * 4 + 2], this.playerVelocityX - this.collisionBoxes[this.playerX >> 8 & 15][this.playerHealth * 4 + 0], this.playerVelocityY + this.collisionBoxes[this.playerX >> 8 & 15][this.playerHealth * 4 + 1], this.playerVelocityY + this.collisionBoxes[this.playerX >> 8 & 15][this.playerHealth * 4 + 3]);
        }

    }

    public void beginDying() {
        // Runs once per death. The hasShield flag blocks repeats until something clears it.
        if(itemCount >= 0&&!this.hasShield){
            this.hasShield = true;
            this.playerY = 0;
            this.playerWeapon = 0;
            // menuIndex (the difficulty) 0 gives 3 and 2 gives 1.
            this.shotCount = (byte)(3 - this.menuIndex);
            if(this.bulletCount == 6) {
                this.resetObjects();
            }
            if(this.invincible) {
                this.invincibleTimer = 1;
            } else {
                this.shotDelay = 1;
            }
            this.bulletCount = 1;
            if(this.bossDefeated) {
                this.playerX = 45583;
            } else {
                this.playerX = 4368;
            }

            --this.playerDirection;
        }
    }
    /**
     * Segment 0 is moved to 1 and the last segment to the one before it, so both neighbours exist.
     * tileIndices therefore needs at least three (x, y) pairs.
     */
    public int pickSegment(int segment) {
        if(segment == 0) {
            ++segment;
        } else if (segment == this.tileIndices.length / 2 - 1) {
            --segment;
        }

        this.palette[0] = this.tileIndices[(segment - 1) * 2];
        this.palette[1] = this.tileIndices[segment * 2];
        this.palette[2] = this.tileIndices[(segment + 1) * 2];
        this.palette[3] = this.tileIndices[(segment - 1) * 2 + 1];
        this.palette[4] = this.tileIndices[segment * 2 + 1];
        this.palette[5] = this.tileIndices[(segment + 1) * 2 + 1];
        this.deathTimer = segment;
        // A neighbour directly above or below (same x, y within 8) gives 20745. Both other
        // outcomes return 16643.
        if((this.palette[0] == this.palette[1] && this.absolute(this.palette[3] - this.palette[4]) <= 8) || (this.palette[2] == this.palette[1] && this.absolute(this.palette[5] - this.palette[4]) <= 8)) {
            if(this.hashA == 3 && this.playerVelocityX >= 4296 && this.playerVelocityX <= 4304 && !this.bossAwake) {
                this.playerVelocityX = this.tileIndices[this.deathTimer * 2] + 4;
                this.playerFacingRight = false;
            }

            return 20745;
        } else if((this.palette[3] == this.palette[4] && this.absolute(this.palette[0] - this.palette[1]) <= 8) || (this.palette[5] == this.palette[4] && this.absolute(this.palette[2] - this.palette[1]) <= 8)) {
            return 16643;
        } else {
            return 16643;
        }
    }

    public int getSlopeType() {
        try {
            this.palette[0] = this.tileIndices[(this.deathTimer - 1) * 2];
            this.palette[1] = this.tileIndices[this.deathTimer * 2];
            this.palette[2] = this.tileIndices[(this.deathTimer + 1) * 2];
            this.palette[3] = this.tileIndices[(this.deathTimer - 1) * 2 + 1];
            this.palette[4] = this.tileIndices[this.deathTimer * 2 + 1];
            this.palette[5] = this.tileIndices[(this.deathTimer + 1) * 2 + 1];
            if(this.playerFacingRight) {
                // A ramp segment steps 8 in x and 4 in y, which is a 2:1 slope. Facing direction
                // swaps which neighbour is checked, so 16641 and 16642 keep the same meaning when
                // mirrored.
                if(this.palette[2] - this.palette[1] == 8 && this.palette[4] - this.palette[5] == 4) {
                    return 16641;
                } else if(this.palette[1] - this.palette[0] == 8 && this.palette[4] - this.palette[3] == 4) {
                    return 16642;
                } else {
                    return 16640;
                }
            } else if(this.palette[1] - this.palette[0] == 8 && this.palette[4] - this.palette[3] == 4) {
                return 16641;
            } else if(this.palette[2] - this.palette[1] == 8 && this.palette[4] - this.palette[5] == 4) {
                return 16642;
            } else {
                return 16640;
            }
        } catch (Exception e) {
            this.playerVelocityY += 40;
            return 12306;
        }
    }

    public int getTerrainType() {
        int slope = 0;
        if(this.hashA == 1) {
            if(this.playerVelocityY <= 152) {
                if((this.playerVelocityX < 5024 || this.playerVelocityX > 5088) && (this.playerVelocityX < 5312 || this.playerVelocityX > 5376)) {
                    if(this.playerVelocityX >= 5440 && this.playerVelocityX <= 5504) {
                        slope = 2;
                    }
                } else {
                    slope = 1;
                }
            }
        } else if(this.hashA == 3) {
            if((this.playerVelocityX < 288 || this.playerVelocityX > 352) && (this.playerVelocityX < 672 || this.playerVelocityX > 736) && (this.playerVelocityX < 4488 || this.playerVelocityX > 4528 || this.playerVelocityY < 192)) {
                if((this.playerVelocityX >= 1052 && this.playerVelocityX <= 1116) || (this.playerVelocityX >= 1148 && this.playerVelocityX <= 1212) || (this.playerVelocityX >= 4304 && this.playerVelocityX <= 4336 && this.playerVelocityY >= 192)) {
                    slope = 2;
                }
            } else {
                slope = 1;
            }
        } else if(this.hashA == 6) {
            if((this.playerVelocityX < 256 || this.playerVelocityX > 320) && (this.playerVelocityX < 576 || this.playerVelocityX > 640) && (this.playerVelocityX < 992 || this.playerVelocityX > 1056) && (this.playerVelocityX < 1440 || this.playerVelocityX > 1536) && (this.playerVelocityX < 1696 || this.playerVelocityX > 1760) && (this.playerVelocityX < 1792 || this.playerVelocityX > 1824)) {
                if((this.playerVelocityX < 488 || this.playerVelocityX > 552) && (this.playerVelocityX < 680 || this.playerVelocityX > 744) && (this.playerVelocityX < 1120 || this.playerVelocityX > 1192)) {
                    slope = 0;
                } else {
                    slope = 2;
                }
            } else {
                slope = 1;
            }
        }

        if(slope == 0) {
            return 0;
        } else if((slope != 1 || !this.playerFacingRight) && (slope != 2 || this.playerFacingRight)) {
            return 28680;
        } else {
            return 24580;
        }
    }

    public void placeOnSurface() {
        if(this.playerX == 0) {
            int y = this.playerVelocityY - 1;
            // The hero climbs in 8-px steps while the point is solid. Reaching the camera top
            // counts as no surface, so the hero steps back 4 px against its facing and switches to
            // state 12306.
            while(this.isSolid(this.playerVelocityX, y)) {
                y -= 8;
            }

            if(y <= this.lives) {
                this.playerX = 12306;
                if(this.playerFacingRight) {
                    this.playerVelocityX -= 4;
                } else {
                    this.playerVelocityX += 4;
                }
            } else {
                // One pixel below the first free point puts the hero back on the top of the solid
                // tile.
                this.playerVelocityY = y + 1;
            }

        } else {
            // Branches are picked by upper x bounds only, so playerVelocityX must lie inside one
            // of the ranges that getTerrainType reports. For example, stage 1 at x 5056 gives
            // 144 - 16 = 128.
            if(this.hashA == 1) {
                if(this.playerVelocityX <= 5088) {
                    this.playerVelocityY = 144 - (this.playerVelocityX - 5024) / 2;
                } else if(this.playerVelocityX <= 5376) {
                    this.playerVelocityY = 144 - (this.playerVelocityX - 5312) / 2;
                } else {
                    this.playerVelocityY = 112 + (this.playerVelocityX - 5440) / 2;
                }
            } else if(this.hashA == 3) {
                if(this.playerVelocityX <= 352) {
                    this.playerVelocityY = 2224 - (this.playerVelocityX - 288) / 2;
                } else if(this.playerVelocityX <= 736) {
                    this.playerVelocityY = 2224 - (this.playerVelocityX - 672) / 2;
                } else if(this.playerVelocityX <= 1116) {
                    this.playerVelocityY = 2160 + (this.playerVelocityX - 1052) / 2;
                } else if(this.playerVelocityX <= 1212) {
                    this.playerVelocityY = 2192 + (this.playerVelocityX - 1148) / 2;
                } else if(this.playerVelocityX <= 4336) {
                    this.playerVelocityY = 192 + (this.playerVelocityX - 4304) / 2;
                } else {
                    this.playerVelocityY = 208 - (this.playerVelocityX - 4488) / 2;
                }
            } else if(this.hashA == 6) {
                if(this.playerVelocityX <= 320) {
                    this.playerVelocityY = 664 - (this.playerVelocityX - 256) / 2;
                } else if(this.playerVelocityX <= 552) {
                    this.playerVelocityY = 632 + (this.playerVelocityX - 488) / 2;
                } else if(this.playerVelocityX <= 640) {
                    this.playerVelocityY = 664 - (this.playerVelocityX - 576) / 2;
                } else if(this.playerVelocityX <= 744) {
                    this.playerVelocityY = 632 + (this.playerVelocityX - 680) / 2;
                } else if(this.playerVelocityX <= 1056) {
                    this.playerVelocityY = 696 - (this.playerVelocityX - 992) / 2;
                } else if(this.playerVelocityX <= 1192) {
                    this.playerVelocityY = 660 + (this.playerVelocityX - 1120) / 2;
                } else if(this.playerVelocityX <= 1536) {
                    this.playerVelocityY = 680 - (this.playerVelocityX - 1440) / 2;
                } else if(this.playerVelocityX <= 1760) {
                    this.playerVelocityY = 696 - (this.playerVelocityX - 1696) / 2;
                } else {
                    this.playerVelocityY = 648 - (this.playerVelocityX - 1792) / 2;
                }
            }

        }
    }

    public boolean isGapAhead() {
        if(this.hashA == 4 && this.hashB < 4) {
            return false;
        } else {
            // The row is snapped to the 8-px grid (y 21 becomes 16). Ground counts only if both
            // the row 8 below and the row 16 below are solid.
            int rowY = this.playerVelocityY / 8 * 8;
            // The values 28680 and 24580 returned by getTerrainType both have bits 13 and up equal
            // to 3. So this branch covers those states, and stage 1 always treats them as a gap.
            if(this.playerX >> 13 == 3) {
                if(this.hashA == 1) {
                    return true;
                }

                return false;
            } else if(this.isSolid(this.playerVelocityX, rowY + 16) && this.isSolid(this.playerVelocityX, rowY + 8)) {
                return false;
            } else if(this.hitsBoss(this.playerVelocityX, this.playerVelocityY + 2)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void placeHero() {
        if (this.bossDefeated) {
            this.playerVelocityX = this.playerFrame;
            this.playerVelocityY = this.playerAnim;
            if (getTileAttribute(this.playerVelocityX, this.playerVelocityY) == 2) {
                // search alternately below and above for a free tile row
                int step;
                // The search tries offsets +16, -16, +24, -24 and so on, because Java division
                // truncates toward zero: step 5 gives -5 / 2 * 8 = -16. The loop has no bound and
                // ends only when a tile with attribute 0 is found.
                for (step = 4; getTileAttribute(this.playerVelocityX, this.playerVelocityY + ((step % 2 == 0) ? 1 : -1) * step / 2 * 8) != 0; step++) {
                }
                this.playerVelocityY += ((step % 2 == 0) ? 1 : -1) * step / 2 * 8;
                // The camera moves by the same amount and the background is redrawn, so the hero
                // keeps its place on screen.
                this.lives += ((step % 2 == 0) ? 1 : -1) * step / 2 * 8;
                drawBackground(this.stage, this.lives);
            }
            return;
        }

        // Without a checkpoint the hero appears at a fixed screen offset. The per-stage rules
        // below then push playerVelocityX out of the listed x ranges or adjust y.
        this.playerVelocityX = this.stage + 56;
        this.playerVelocityY = this.lives + 144;

        if (this.hashA == 1) {
            if (this.playerVelocityX > 5192) {
                this.playerVelocityY -= 24;
            }
            if (this.playerVelocityX > 4992 && this.playerVelocityX < 5028) this.playerVelocityX = 5028;
            else if (this.playerVelocityX > 5040 && this.playerVelocityX < 5128) this.playerVelocityX = 5128;
            else if (this.playerVelocityX > 5164 && this.playerVelocityX < 5196) this.playerVelocityY = this.lives + 44;
            else if (this.playerVelocityX > 5192 && this.playerVelocityX < 5216) this.playerVelocityX = 5216;
            else if (this.playerVelocityX > 5584 && this.playerVelocityX < 5600) this.playerVelocityX = 5600;
            else if (this.playerVelocityX > 5632 && this.playerVelocityX < 5664) this.playerVelocityX = 5664;
            else if (this.playerVelocityX > 5856 && this.playerVelocityX < 5888) this.playerVelocityX = 5888;
            else if (this.playerVelocityX > 5952 && this.playerVelocityX < 5968) this.playerVelocityX = 5968;
            else if (this.playerVelocityX > 6368 && this.playerVelocityX < 6432) {
                this.playerVelocityX = 6424;
                this.playerVelocityY = this.lives + 108;
            }
            else if ((this.playerVelocityX > 5312 && this.playerVelocityX < 5568)
                    || (this.playerVelocityX > 6112 && this.playerVelocityX < 6272)
                    || (this.playerVelocityX > 6424 && this.playerVelocityX < 6560)) {
                this.playerVelocityY = this.lives + 100;
            }
        } else if (this.hashA == 3) {
            if (this.playerVelocityX > 1392 && this.playerVelocityX < 2304) {
                this.playerVelocityY -= 100;
            } else if (this.hashB == 0) {
                this.playerVelocityY -= 32;
            }

            if (this.playerVelocityX > 408 && this.playerVelocityX < 516) {
                this.playerVelocityX = 488;
                this.playerVelocityY = this.lives + 44;
            } else if (this.playerVelocityX > 512 && this.playerVelocityX < 564) {
                this.playerVelocityX = 572;
            } else if (this.playerVelocityX > 948 && this.playerVelocityX < 1056) {
                this.playerVelocityX = 1032;
                this.playerVelocityY = this.lives + 72;
            } else if (this.playerVelocityX > 2448 && this.playerVelocityX < 2512) {
                this.playerVelocityX = 2516;
            } else if (this.playerVelocityX > 3712 && this.playerVelocityX < 3904) {
                this.playerVelocityY -= 32;
                this.playerVelocityX = 3904;
            } else if (this.playerVelocityX > 3968 && this.playerVelocityX < 4000) {
                this.playerVelocityX = 4000;
            } else if (this.hashB == 1 && this.lives < 1880) {
                this.playerVelocityX = this.stage + 208;
                this.playerVelocityY = this.lives + 120;
                if (this.playerVelocityY > 956) {
                    this.playerX = 20744;
                    this.deathTimer = findEnemyAt(this.playerVelocityX, this.playerVelocityY);
                }
            } else if (this.hashB == 3 && this.bossActive) {
                this.playerVelocityX -= 8;
                int y = this.playerVelocityY + 16;
                // A solid point found between y+16 and 24 px above the screen bottom leaves
                // playerVelocityY unchanged, with x already moved 8 px left. Only when none is
                // found does the upward search place the hero on the first solid point and set
                // state 0.
                while (y < this.lives + 224 - 24) {
                    if (!this.isSolid(this.playerVelocityX, y)) {
                        y += 8;
                        continue;
                    }
                    return;
                }
                y = this.playerVelocityY + 16;
                while (y > this.lives) {
                    if (!this.isSolid(this.playerVelocityX, y)) {
                        y -= 8;
                        continue;
                    }
                    this.playerVelocityY = y;
                    this.playerX = 0;
                    return;
                }
            }
        } else if (this.hashA == 4) {
            if(this.tileImages[3] == null) {
                if(this.hashB < 5) {
                    if(this.bossTimer < 16) {
                        // The spawn height eases from 108 down to 92 as bossTimer rises to 16.
                        this.playerVelocityY = 92 + (16 - this.bossTimer);
                    } else {
                        this.playerVelocityY = 92;
                    }

                    this.playerVelocityX = 88;
                } else {
                    // Among rows whose x lies between -96 and 100, the leftmost one is taken,
                    // clamped to at least 32, with y = 68 + row * 32. If no row qualifies,
                    // playerVelocityX ends at 256 and playerVelocityY keeps its earlier value.
                    int minX = 256;

                    for(int row = 0; row < 4; ++row) {
                        if(this.tileIndices[row * 30] > -96 && this.tileIndices[row * 30] < 100) {
                            this.playerVelocityX = this.tileIndices[row * 30] + 8;
                            if(this.playerVelocityX < 32) {
                                this.playerVelocityX = 32;
                            }

                            if(this.playerVelocityX < minX) {
                                minX = this.playerVelocityX;
                                this.playerVelocityY = 68 + row * 32;
                            }
                        }
                    }

                    this.playerVelocityX = minX;
                }

                this.playerX = 16643;
                this.deathTimer = this.findEnemyAt(this.playerVelocityX, this.playerVelocityY);
            } else if(this.hashB < 4) {
                this.playerVelocityY += 16;
            }
        } else if (this.hashA == 6) {
            if (this.hashB == 2 && this.stage > 2928) {
                this.playerVelocityX = 3160;
                this.playerVelocityY = this.lives + 120;
                if (this.playerVelocityY > 224) {
                    this.playerX = 20744;
                    this.deathTimer = this.findEnemyAt(this.playerVelocityX, this.playerVelocityY);
                }
            } else if (this.hashB == 3) {
                if (this.stage < 3140) {
                    this.playerVelocityX = 3144;
                }
            } else if (this.hashB == 4 && this.bossActive) {
                this.playerVelocityX += 32;
                this.playerVelocityY = 60;
                this.playerX = 16640;
                this.deathTimer = this.findEnemyAt(this.playerVelocityX, this.playerVelocityY);
            } else if (this.stage == 2688) {
                this.playerVelocityY = this.lives + 40;
                this.playerX = 16640;
                this.deathTimer = this.findEnemyAt(this.playerVelocityX, this.playerVelocityY);
            } else {
                if (this.playerVelocityX < 1920) {
                    this.playerVelocityY -= 40;
                }
                if (this.playerVelocityX > 400 && this.playerVelocityX < 448) {
                    this.playerVelocityX = 452;
                } else if (this.playerVelocityX > 880 && this.playerVelocityX < 928) {
                    this.playerVelocityX = 932;
                } else if (this.playerVelocityX > 1072 && this.playerVelocityX < 1120) {
                    this.playerVelocityX = 1124;
                } else if (this.playerVelocityX > 1392 && this.playerVelocityX < 1440) {
                    this.playerVelocityX = 1444;
                } else if (this.playerVelocityX > 1536 && this.playerVelocityX < 1568) {
                    this.playerVelocityX = 1572;
                } else if (this.playerVelocityX > 1760 && this.playerVelocityX < 1792) {
                    this.playerVelocityX = 1796;
                } else if (this.playerVelocityX > 1904 && this.playerVelocityX < 1944) {
                    this.playerVelocityX = 1948;
                }
            }
        }

    }

    public void paintLevel(Graphics g) {
        // On odd continues values nothing is drawn in this call.
        if(this.continues % 2 != 0) {
            return;
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 224);
            boolean animateTiles;
            if((this.hashA != 2 || this.hashB != 0 || this.highScore % 3 != 0) && (this.hashA != 3 || this.hashB != 4 || !this.bossAwake || this.levelComplete || this.highScore % 3 != 0)) {
                animateTiles = false;
            } else {
                animateTiles = true;
            }

            if(animateTiles) {
                // redraw the animated tiles of the background buffer
                for(int i = 0; i < 240; ++i) {
                    int tile = this.enemyTypes[i] & 255;
                    int firstAnimated;
                    if(this.hashA == 2) {
                        firstAnimated = 147;
                    } else {
                        firstAnimated = 80;
                    }

                    if(tile >= firstAnimated) {
                        this.bufferGraphics.setClip(i % 16 * 16, i / 16 * 16, 16, 16);
                        // Every third highScore count advances a four-step cycle: the base
                        // sheet, then effectImages[0], effectImages[1], and effectImages[0] again.
                        if(this.highScore / 3 % 4 == 0) {
                            this.bufferGraphics.drawImage(this.hudImage, i % 16 * 16 - tile % 16 * 16, i / 16 * 16 - tile / 16 * 16, 0);
                        } else {
                            int sheet;
                            if(this.highScore / 3 % 4 % 2 == 1) {
                                sheet = 0;
                            } else {
                                sheet = 1;
                            }

                            // The animated sheets are 11 tiles wide. For example, tile 91 on stage
                            // 3 is index 11, which is column 0, row 1.
                            this.bufferGraphics.drawImage(this.effectImages[sheet], i % 16 * 16 - (tile - firstAnimated) % 11 * 16, i / 16 * 16 - (tile - firstAnimated) / 11 * 16, 0);
                        }
                    }
                }
            }

            if(this.hashA == 4) {
                if(this.bossTimer < 224) {
                    // With 128-px images, two copies cover 256 minus the offset. That falls short
                    // of the 240-px view once the offset exceeds 16, so a third copy is drawn.
                    g.drawImage(this.playerImages[this.phase], -(this.bossHealth % 128) + 0, this.bossTimer + 0, 0);
                    g.drawImage(this.playerImages[this.phase], -(this.bossHealth % 128) + this.playerImages[this.phase].getWidth(), this.bossTimer + 0, 0);
                    if(this.bossHealth % 128 > 16) {
                        g.drawImage(this.playerImages[this.phase], -(this.bossHealth % 128) + this.playerImages[this.phase].getWidth() * 2, this.bossTimer + 0, 0);
                    }
                }

                if(this.bossHealth >= 10960 && this.bossHealth < 11264) {
                    g.drawImage(this.playerImages[3], 11200 - this.bossHealth + 0, 0, 0);
                    g.drawImage(this.playerImages[2], 11264 - this.bossHealth + 0, 0, 0);
                    g.drawImage(this.playerImages[2], 11264 - this.bossHealth + this.playerImages[1].getWidth(), 0, 0);
                }

                if(this.bossTimer < 72) {
                    g.drawImage(this.playerImages[1], -(this.bossHealth % 128) + 0, this.bossTimer + this.playerImages[this.phase].getHeight(), 0);
                    g.drawImage(this.playerImages[1], -(this.bossHealth % 128) + this.playerImages[1].getWidth(), this.bossTimer + this.playerImages[this.phase].getHeight(), 0);
                    if(this.bossHealth % 128 > 16) {
                        g.drawImage(this.playerImages[1], -(this.bossHealth % 128) + this.playerImages[1].getWidth() * 2, this.bossTimer + this.playerImages[this.phase].getHeight(), 0);
                    }
                }

                if(this.hashB == 1) {
                    if(this.bossPath[0] < 1792 && this.bossPath[0] > -256) {
                        if(this.bossPath[0] < 96) {
                            // The buffer is clipped to a 48-px band. While the horizontal position
                            // is below 96, the clip starts further right so nothing is drawn to
                            // its left.
                            g.setClip((96 - this.bossPath[0]) * 1, this.bossPath[1] * 1, 240, 48);
                        } else {
                            g.setClip(0, this.bossPath[1] * 1, 240, 48);
                        }

                        g.drawImage(this.bufferImage, -(this.bossPath[0] % 256) + 0, -(this.lives % 240) + this.bossPath[1] * 1, 0);
                    }

                    if(this.bossPath[0] < 1536 && this.bossPath[0] > -256) {
                        g.drawImage(this.bufferImage, -(this.bossPath[0] % 256) + 256, -(this.lives % 240) + this.bossPath[1] * 1, 0);
                    }

                    if(this.bossPath[0] < 1840 && this.bossPath[0] > -256) {
                        for(int column = 0; column < 16; ++column) {
                            for(int row = 0; row < 7; ++row) {
                                int mapColumn = this.bossPath[0] / 16 + column;
                                if(mapColumn >= this.scrollX || mapColumn < 0) {
                                    // mapColumn does not depend on row, so this break skips only
                                    // the current column.
                                    break;
                                }

                                int tile = this.mapData[this.hashB][row * this.scrollX + mapColumn] & 255;
                                // Tiles above 101, except 255, are drawn over the band from the
                                // base tile sheet, which is 16 tiles wide.
                                if(tile > 101 && tile != 255) {
                                    int x = -this.bossPath[0] % 16 * 1 + column * 16;
                                    int y = this.bossPath[1] * 1 + row * 16;
                                    g.setClip(x, y, 16, 16);
                                    g.drawImage(this.hudImage, x - tile % 16 * 16, y - tile / 16 * 16, 0);
                                }
                            }
                        }
                    }
                }

                if(this.hashB >= 4) {
                    // Bands 64 px tall are stacked from just above the top down to bossTimer. Each
                    // band has its own horizontal offset modulo 192.
                    for(int top = this.bossTimer % 64 - 64; this.bossTimer - top > 0; top += 64) {
                        g.drawImage(this.playerImages[0], -((this.bossHealth + top) % 192) + 0, top + 0, 0);
                        g.drawImage(this.playerImages[0], -((this.bossHealth + top) % 192) + this.playerImages[0].getWidth(), top + 0, 0);
                        if((this.bossHealth + top) % 192 > 144) {
                            g.drawImage(this.playerImages[0], -((this.bossHealth + top) % 192) + this.playerImages[0].getWidth() * 2, top + 0, 0);
                        }
                    }
                }
            } else if(this.hashA == 6 && this.hashB == 4 && this.bossActive && this.lives == 0) {
                if(this.itemCount < 0) {
                    for(int top = this.bossTimer % 64 - 64; this.bossTimer - top > 0; top += 64) {
                        g.drawImage(this.playerImages[0], -(this.bossHealth + top) % 192 + 0, top + 0, 0);
                        g.drawImage(this.playerImages[0], -(this.bossHealth + top) % 192 + this.playerImages[0].getWidth(), top + 0, 0);
                        if((this.bossHealth + top) % 192 > 144) {
                            g.drawImage(this.playerImages[0], -(this.bossHealth + top) % 192 + this.playerImages[0].getWidth() * 2, top + 0, 0);
                        }
                    }
                } else {
                    // Here the vertical wrap uses bossTimer with a period of 224 instead of
                    // lives.
                    g.drawImage(this.bufferImage, -(this.stage % 256) + 0, -(this.bossTimer % 224) + 0, 0);
                    g.drawImage(this.bufferImage, -(this.stage % 256) + 256, -(this.bossTimer % 224) + 0, 0);
                    g.drawImage(this.bufferImage, -(this.stage % 256) + 0, -(this.bossTimer % 224) + 224, 0);
                    g.drawImage(this.bufferImage, -(this.stage % 256) + 256, -(this.bossTimer % 224) + 224, 0);
                }
            } else {
                // The background buffer wraps every 256 by 240 px. Four copies at the camera
                // offset always cover the 240 by 224 view.
                g.drawImage(this.bufferImage, -(this.stage % 256) + 0, -(this.lives % 240) + 0, 0);
                g.drawImage(this.bufferImage, -(this.stage % 256) + 256, -(this.lives % 240) + 0, 0);
                g.drawImage(this.bufferImage, -(this.stage % 256) + 0, -(this.lives % 240) + 240, 0);
                g.drawImage(this.bufferImage, -(this.stage % 256) + 256, -(this.lives % 240) + 240, 0);
            }

            if(this.hashA == 1) {
                if(this.tileTable != null && !this.levelComplete) {
                    for(int layer = 0; layer < this.tileTable.length; ++layer) {
                        this.drawLayer(g, layer);
                    }
                }
            } else if((this.hashA != 2 || this.hashB != 0) && this.hashA != 5) {
                if(this.hashA == 3 && (this.hashB != 4 || this.levelComplete)) {
                    this.drawOrbits(g);
                    this.drawLayer(g, 0);
                }
            } else {
                this.drawBoxes(g);
            }

        }
    }

    public void advanceLayerScroll(int layer) {
        if(this.hashA != 3 || layer != 1) {
            // bossPath[layer] serves as a forward-only cursor into the (image, x, y) triples.
            // Entries must be sorted in scroll order, or later visible entries could be skipped.
            // Stage 3 layer 1 is never advanced.
            for(int index = this.bossPath[layer]; index <= this.tileTable[layer].length / 3 - 1; ++index) {
                if(this.bossActive) {
                    // In bossActive mode the cursor passes only entries whose y lies more than 224
                    // below lives. Otherwise it passes entries whose right edge is at or left of
                    // stage.
                    if((this.tileTable[layer][index * 3 + 2] - this.lives) * 1 <= 224) {
                        return;
                    }

                    ++this.bossPath[layer];
                } else {
                    if((this.tileTable[layer][index * 3 + 1] - this.stage) * 1 + this.enemyImages[this.tileTable[layer][index * 3]].getWidth() > 0) {
                        return;
                    }

                    ++this.bossPath[layer];
                }
            }
        }
    }

}
