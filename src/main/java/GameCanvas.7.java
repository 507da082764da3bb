import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {

    int screenWidth;
    int screenHeight;
    boolean running;
    int keysPressed;
    int keysReleased;
    boolean loaded;
    public DirectGraphics directGraphics;
    int stateTimer;
    long lastTime;
    boolean paused;
    byte difficulty;
    byte menuIndex;
    int score;
    int animFrame;
    byte blinkTimer;
    Image backdrop; // tile sheet
    Image[] images;
    Image[] spriteImages;
    Image[] backgroundImages; // animated tile sheets
    Image bufferImage2; // background buffer
    Graphics bufferGraphics; // draws into bufferImage2
    Image bufferImage3;
    Graphics bufferGraphics3;
    int cameraX;
    int cameraY;
    int tick;
    int boxHeight;
    int mapWidth;
    boolean gameOver;
    boolean canAttack;
    boolean bossActive;
    byte stage;
    byte phase;
    byte[][] tileMaps;
    short[] enemySpawns;
    short[][] tileTable;
    int[] animFrameTable;
    byte bgIndex;
    int scrollX;
    short animPhase;
    short[] enemyHealth;
    boolean active;
    boolean active2;
    byte[] actionData;
    Image[] heroImages;
    byte[][] frameData;
    byte[][][] levelLayers;
    byte[][][] animFrames;
    byte[][] hitBoxes;
    int heroState;
    int stepIndex;
    int fadeTimer;
    boolean facingRight;
    int playerX;
    int playerY;
    int checkpointX;
    int checkpointY;
    byte blockedTicks;
    byte jumpPhase;
    byte lives2;
    boolean facingRight2;
    byte animFrame2;
    byte jumpHeight;
    byte ammo;
    boolean frozen;
    int platformIndex;
    byte animPhase2;
    byte[] spriteData;
    boolean firing;
    int bossDefeatCount;

    public void drawSprites2(Graphics g) {
        // Before loading and while not frozen, the hero is hidden whenever blockedTicks % 3 == 1,
        // which makes it blink. While frozen and active, it stays hidden for the first 10 ticks.
        if ((!this.loaded && !this.frozen && this.blockedTicks % 3 == 1)
                || (this.frozen && this.blockedTicks < 10 && this.active)) {
            return;
        }
        if (this.stage == 2 && this.bossActive
                && ((this.active2 && this.jumpPhase == 1) || (!this.active2 && this.jumpPhase == 0))) {
            return;
        }
        // heroState packs the sheet into bits 8 to 11 and the animation into the low 8 bits. For
        // example, 45583 (0xB20F) gives sheet 2, animation 15, and 16643 (0x4103) gives sheet 1,
        // animation 3.
        int sheet = this.heroState >> 8 & 15;
        int anim = this.heroState & 255;
        if (this.stage == 4 && this.phase < 4 && this.heroState == 8463 && this.heroImages[3] != null) {
            int x = this.playerX * 1 - this.frameData[3][30] / 2;
            // The overlay bobs with a 24-frame period around y 156; the sine result is scaled by
            // 6/1000.
            int y = (160 + sine(absolute(this.animFrame % 24)) * 6 / 1000 - 4) * 1;
            g.setClip(x, y, this.frameData[3][30], this.frameData[3][31]);
            g.drawImage(this.heroImages[3], x - (this.frameData[3][28] & 255), y - (this.frameData[3][29] & 255), 0);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        int step;
        int frame;
        if (!this.firing) {
            // When not firing, the step is rounded down to an even value, so each frame is held
            // for two steps (5 becomes 4). Firing uses every step.
            step = this.stepIndex / 2 * 2;
        } else {
            step = this.stepIndex;
        }
        frame = this.animFrames[sheet][anim][step] & 255;
        byte[] parts = this.levelLayers[sheet][frame];
        for (int index = 0; index < this.levelLayers[sheet][frame].length / 3; ++index) {
            int rect = this.levelLayers[sheet][frame][index * 3] * 4;
            int x = (this.playerX - this.cameraX) * 1 + parts[index * 3 + 1] - 0;
            int y = (this.playerY - this.cameraY) * 1 + parts[index * 3 + 2] - 0;
            if (this.facingRight) {
                g.setClip(x, y, this.frameData[sheet][rect + 2], this.frameData[sheet][rect + 3]);
                g.drawImage(this.heroImages[sheet], x - (this.frameData[sheet][rect + 0] & 255), y - (this.frameData[sheet][rect + 1] & 255), 0);
            } else {
                // mirrored part
                drawRegion(g, this.heroImages[sheet], this.frameData[sheet][rect + 0] & 255, this.frameData[sheet][rect + 1] & 255, this.frameData[sheet][rect + 2], this.frameData[sheet][rect + 3], 2, x - (this.frameData[sheet][rect + 2] + parts[index * 3 + 1] * 2), y, 0);
            }
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    public boolean checkRectCollision(int left, int right, int top, int bottom) {
        if (this.facingRight) {
            // hitBoxes holds 4 offsets per fadeTimer index: left, top, right and bottom. When
            // facing left, left and right are negated and swapped, so left stays at or below
            // right.
            return this.intersects(left, right, top, bottom, this.playerX + this.hitBoxes[this.heroState >> 8 & 15][this.fadeTimer * 4 + 0], this.playerX + this.hitBoxes[this.heroState >> 8 & 15][this.fadeTimer * 4 + 2], this.playerY + this.hitBoxes[this.heroState >> 8 & 15][this.fadeTimer * 4 + 1], this.playerY + this.hitBoxes[this.heroState >> 8 & 15][this.fadeTimer * 4 + 3]);
        } else {
            return this.intersects(left, right, top, bottom, this.playerX - this.hitBoxes[this.heroState >> 8 & 15][this.fadeTimer * 4 + 2], this.playerX - this.hitBoxes[this.heroState >> 8 & 15][this.fadeTimer * 4 + 0], this.playerY + this.hitBoxes[this.heroState >> 8 & 15][this.fadeTimer * 4 + 1], this.playerY + this.hitBoxes[this.heroState >> 8 & 15][this.fadeTimer * 4 + 3]);
        }

    }

    public void beginDying() {
        // Runs once per death. The frozen flag blocks repeats until something clears it.
        if(bossDefeatCount >= 0&&!this.frozen){
            this.frozen = true;
            this.stepIndex = 0;
            this.blockedTicks = 0;
            // Difficulty 0 gives 3 and difficulty 2 gives 1.
            this.ammo = (byte)(3 - this.difficulty);
            if(this.animPhase2 == 6) {
                this.resetObjects();
            }
            if(this.facingRight2) {
                this.animFrame2 = 1;
            } else {
                this.jumpHeight = 1;
            }
            this.animPhase2 = 1;
            if(this.active) {
                this.heroState = 45583;
            } else {
                this.heroState = 4368;
            }

            --this.lives2;
        }
    }
    /**
     * Segment 0 is moved to 1 and the last segment to the one before it, so both neighbours exist.
     * enemySpawns therefore needs at least three (x, y) pairs.
     */
    public int pickSegment(int segment) {
        if(segment == 0) {
            ++segment;
        } else if (segment == this.enemySpawns.length / 2 - 1) {
            --segment;
        }

        this.animFrameTable[0] = this.enemySpawns[(segment - 1) * 2];
        this.animFrameTable[1] = this.enemySpawns[segment * 2];
        this.animFrameTable[2] = this.enemySpawns[(segment + 1) * 2];
        this.animFrameTable[3] = this.enemySpawns[(segment - 1) * 2 + 1];
        this.animFrameTable[4] = this.enemySpawns[segment * 2 + 1];
        this.animFrameTable[5] = this.enemySpawns[(segment + 1) * 2 + 1];
        this.platformIndex = segment;
        // A neighbour directly above or below (same x, y within 8) gives 20745. Both other
        // outcomes return 16643.
        if((this.animFrameTable[0] == this.animFrameTable[1] && this.absolute(this.animFrameTable[3] - this.animFrameTable[4]) <= 8) || (this.animFrameTable[2] == this.animFrameTable[1] && this.absolute(this.animFrameTable[5] - this.animFrameTable[4]) <= 8)) {
            if(this.stage == 3 && this.playerX >= 4296 && this.playerX <= 4304 && !this.gameOver) {
                this.playerX = this.enemySpawns[this.platformIndex * 2] + 4;
                this.facingRight = false;
            }

            return 20745;
        } else if((this.animFrameTable[3] == this.animFrameTable[4] && this.absolute(this.animFrameTable[0] - this.animFrameTable[1]) <= 8) || (this.animFrameTable[5] == this.animFrameTable[4] && this.absolute(this.animFrameTable[2] - this.animFrameTable[1]) <= 8)) {
            return 16643;
        } else {
            return 16643;
        }
    }

    public int getSlopeType() {
        try {
            this.animFrameTable[0] = this.enemySpawns[(this.platformIndex - 1) * 2];
            this.animFrameTable[1] = this.enemySpawns[this.platformIndex * 2];
            this.animFrameTable[2] = this.enemySpawns[(this.platformIndex + 1) * 2];
            this.animFrameTable[3] = this.enemySpawns[(this.platformIndex - 1) * 2 + 1];
            this.animFrameTable[4] = this.enemySpawns[this.platformIndex * 2 + 1];
            this.animFrameTable[5] = this.enemySpawns[(this.platformIndex + 1) * 2 + 1];
            if(this.facingRight) {
                // A ramp segment steps 8 in x and 4 in y, which is a 2:1 slope. Facing direction
                // swaps which neighbour is checked, so 16641 and 16642 keep the same meaning when
                // mirrored.
                if(this.animFrameTable[2] - this.animFrameTable[1] == 8 && this.animFrameTable[4] - this.animFrameTable[5] == 4) {
                    return 16641;
                } else if(this.animFrameTable[1] - this.animFrameTable[0] == 8 && this.animFrameTable[4] - this.animFrameTable[3] == 4) {
                    return 16642;
                } else {
                    return 16640;
                }
            } else if(this.animFrameTable[1] - this.animFrameTable[0] == 8 && this.animFrameTable[4] - this.animFrameTable[3] == 4) {
                return 16641;
            } else if(this.animFrameTable[2] - this.animFrameTable[1] == 8 && this.animFrameTable[4] - this.animFrameTable[5] == 4) {
                return 16642;
            } else {
                return 16640;
            }
        } catch (Exception e) {
            this.playerY += 40;
            return 12306;
        }
    }

    public int getTerrainType() {
        int slope = 0;
        if(this.stage == 1) {
            if(this.playerY <= 152) {
                if((this.playerX < 5024 || this.playerX > 5088) && (this.playerX < 5312 || this.playerX > 5376)) {
                    if(this.playerX >= 5440 && this.playerX <= 5504) {
                        slope = 2;
                    }
                } else {
                    slope = 1;
                }
            }
        } else if(this.stage == 3) {
            if((this.playerX < 288 || this.playerX > 352) && (this.playerX < 672 || this.playerX > 736) && (this.playerX < 4488 || this.playerX > 4528 || this.playerY < 192)) {
                if((this.playerX >= 1052 && this.playerX <= 1116) || (this.playerX >= 1148 && this.playerX <= 1212) || (this.playerX >= 4304 && this.playerX <= 4336 && this.playerY >= 192)) {
                    slope = 2;
                }
            } else {
                slope = 1;
            }
        } else if(this.stage == 6) {
            if((this.playerX < 256 || this.playerX > 320) && (this.playerX < 576 || this.playerX > 640) && (this.playerX < 992 || this.playerX > 1056) && (this.playerX < 1440 || this.playerX > 1536) && (this.playerX < 1696 || this.playerX > 1760) && (this.playerX < 1792 || this.playerX > 1824)) {
                if((this.playerX < 488 || this.playerX > 552) && (this.playerX < 680 || this.playerX > 744) && (this.playerX < 1120 || this.playerX > 1192)) {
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
        } else if((slope != 1 || !this.facingRight) && (slope != 2 || this.facingRight)) {
            return 28680;
        } else {
            return 24580;
        }
    }

    public void placeOnSurface() {
        if(this.heroState == 0) {
            int y = this.playerY - 1;
            // The hero climbs in 8-px steps while the point is solid. Reaching the camera top
            // counts as no surface, so the hero steps back 4 px against its facing and switches to
            // state 12306.
            while(this.isSolid(this.playerX, y)) {
                y -= 8;
            }

            if(y <= this.cameraY) {
                this.heroState = 12306;
                if(this.facingRight) {
                    this.playerX -= 4;
                } else {
                    this.playerX += 4;
                }
            } else {
                // One pixel below the first free point puts the hero back on the top of the solid
                // tile.
                this.playerY = y + 1;
            }

        } else {
            // Branches are picked by upper x bounds only, so playerX must lie inside one of the
            // ranges that getTerrainType reports. For example, stage 1 at x 5056 gives 144 - 16 =
            // 128.
            if(this.stage == 1) {
                if(this.playerX <= 5088) {
                    this.playerY = 144 - (this.playerX - 5024) / 2;
                } else if(this.playerX <= 5376) {
                    this.playerY = 144 - (this.playerX - 5312) / 2;
                } else {
                    this.playerY = 112 + (this.playerX - 5440) / 2;
                }
            } else if(this.stage == 3) {
                if(this.playerX <= 352) {
                    this.playerY = 2224 - (this.playerX - 288) / 2;
                } else if(this.playerX <= 736) {
                    this.playerY = 2224 - (this.playerX - 672) / 2;
                } else if(this.playerX <= 1116) {
                    this.playerY = 2160 + (this.playerX - 1052) / 2;
                } else if(this.playerX <= 1212) {
                    this.playerY = 2192 + (this.playerX - 1148) / 2;
                } else if(this.playerX <= 4336) {
                    this.playerY = 192 + (this.playerX - 4304) / 2;
                } else {
                    this.playerY = 208 - (this.playerX - 4488) / 2;
                }
            } else if(this.stage == 6) {
                if(this.playerX <= 320) {
                    this.playerY = 664 - (this.playerX - 256) / 2;
                } else if(this.playerX <= 552) {
                    this.playerY = 632 + (this.playerX - 488) / 2;
                } else if(this.playerX <= 640) {
                    this.playerY = 664 - (this.playerX - 576) / 2;
                } else if(this.playerX <= 744) {
                    this.playerY = 632 + (this.playerX - 680) / 2;
                } else if(this.playerX <= 1056) {
                    this.playerY = 696 - (this.playerX - 992) / 2;
                } else if(this.playerX <= 1192) {
                    this.playerY = 660 + (this.playerX - 1120) / 2;
                } else if(this.playerX <= 1536) {
                    this.playerY = 680 - (this.playerX - 1440) / 2;
                } else if(this.playerX <= 1760) {
                    this.playerY = 696 - (this.playerX - 1696) / 2;
                } else {
                    this.playerY = 648 - (this.playerX - 1792) / 2;
                }
            }

        }
    }

    public boolean isGapAhead() {
        if(this.stage == 4 && this.phase < 4) {
            return false;
        } else {
            // The row is snapped to the 8-px grid (y 21 becomes 16). Ground counts only if both
            // the row 8 below and the row 16 below are solid.
            int rowY = this.playerY / 8 * 8;
            // The values 28680 and 24580 returned by getTerrainType both have bits 13 and up equal
            // to 3. So this branch covers those states, and stage 1 always treats them as a gap.
            if(this.heroState >> 13 == 3) {
                if(this.stage == 1) {
                    return true;
                }

                return false;
            } else if(this.isSolid(this.playerX, rowY + 16) && this.isSolid(this.playerX, rowY + 8)) {
                return false;
            } else if(this.hitsBoss(this.playerX, this.playerY + 2)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void placeHero() {
        if (this.active) {
            this.playerX = this.checkpointX;
            this.playerY = this.checkpointY;
            if (getTileAttribute(this.playerX, this.playerY) == 2) {
                // search alternately below and above for a free tile row
                int step;
                // The search tries offsets +16, -16, +24, -24 and so on, because Java division
                // truncates toward zero: step 5 gives -5 / 2 * 8 = -16. The loop has no bound and
                // ends only when a tile with attribute 0 is found.
                for (step = 4; getTileAttribute(this.playerX, this.playerY + ((step % 2 == 0) ? 1 : -1) * step / 2 * 8) != 0; step++) {
                }
                this.playerY += ((step % 2 == 0) ? 1 : -1) * step / 2 * 8;
                // The camera moves by the same amount and the background is redrawn, so the hero
                // keeps its place on screen.
                this.cameraY += ((step % 2 == 0) ? 1 : -1) * step / 2 * 8;
                drawBackground(this.cameraX, this.cameraY);
            }
            return;
        }

        // Without a checkpoint the hero appears at a fixed screen offset. The per-stage rules
        // below then push playerX out of the listed x ranges or adjust y.
        this.playerX = this.cameraX + 56;
        this.playerY = this.cameraY + 144;

        if (this.stage == 1) {
            if (this.playerX > 5192) {
                this.playerY -= 24;
            }
            if (this.playerX > 4992 && this.playerX < 5028) this.playerX = 5028;
            else if (this.playerX > 5040 && this.playerX < 5128) this.playerX = 5128;
            else if (this.playerX > 5164 && this.playerX < 5196) this.playerY = this.cameraY + 44;
            else if (this.playerX > 5192 && this.playerX < 5216) this.playerX = 5216;
            else if (this.playerX > 5584 && this.playerX < 5600) this.playerX = 5600;
            else if (this.playerX > 5632 && this.playerX < 5664) this.playerX = 5664;
            else if (this.playerX > 5856 && this.playerX < 5888) this.playerX = 5888;
            else if (this.playerX > 5952 && this.playerX < 5968) this.playerX = 5968;
            else if (this.playerX > 6368 && this.playerX < 6432) {
                this.playerX = 6424;
                this.playerY = this.cameraY + 108;
            }
            else if ((this.playerX > 5312 && this.playerX < 5568)
                    || (this.playerX > 6112 && this.playerX < 6272)
                    || (this.playerX > 6424 && this.playerX < 6560)) {
                this.playerY = this.cameraY + 100;
            }
        } else if (this.stage == 3) {
            if (this.playerX > 1392 && this.playerX < 2304) {
                this.playerY -= 100;
            } else if (this.phase == 0) {
                this.playerY -= 32;
            }

            if (this.playerX > 408 && this.playerX < 516) {
                this.playerX = 488;
                this.playerY = this.cameraY + 44;
            } else if (this.playerX > 512 && this.playerX < 564) {
                this.playerX = 572;
            } else if (this.playerX > 948 && this.playerX < 1056) {
                this.playerX = 1032;
                this.playerY = this.cameraY + 72;
            } else if (this.playerX > 2448 && this.playerX < 2512) {
                this.playerX = 2516;
            } else if (this.playerX > 3712 && this.playerX < 3904) {
                this.playerY -= 32;
                this.playerX = 3904;
            } else if (this.playerX > 3968 && this.playerX < 4000) {
                this.playerX = 4000;
            } else if (this.phase == 1 && this.cameraY < 1880) {
                this.playerX = this.cameraX + 208;
                this.playerY = this.cameraY + 120;
                if (this.playerY > 956) {
                    this.heroState = 20744;
                    this.platformIndex = findEnemyAt(this.playerX, this.playerY);
                }
            } else if (this.phase == 3 && this.canAttack) {
                this.playerX -= 8;
                int y = this.playerY + 16;
                // A solid point found between y+16 and 24 px above the screen bottom leaves
                // playerY unchanged, with x already moved 8 px left. Only when none is found does
                // the upward search place the hero on the first solid point and set state 0.
                while (y < this.cameraY + 224 - 24) {
                    if (!this.isSolid(this.playerX, y)) {
                        y += 8;
                        continue;
                    }
                    return;
                }
                y = this.playerY + 16;
                while (y > this.cameraY) {
                    if (!this.isSolid(this.playerX, y)) {
                        y -= 8;
                        continue;
                    }
                    this.playerY = y;
                    this.heroState = 0;
                    return;
                }
            }
        } else if (this.stage == 4) {
            if(this.heroImages[3] == null) {
                if(this.phase < 5) {
                    if(this.animPhase < 16) {
                        // The spawn height eases from 108 down to 92 as animPhase rises to 16.
                        this.playerY = 92 + (16 - this.animPhase);
                    } else {
                        this.playerY = 92;
                    }

                    this.playerX = 88;
                } else {
                    // Among rows whose x lies between -96 and 100, the leftmost one is taken,
                    // clamped to at least 32, with y = 68 + row * 32. If no row qualifies, playerX
                    // ends at 256 and playerY keeps its earlier value.
                    int minX = 256;

                    for(int row = 0; row < 4; ++row) {
                        if(this.enemySpawns[row * 30] > -96 && this.enemySpawns[row * 30] < 100) {
                            this.playerX = this.enemySpawns[row * 30] + 8;
                            if(this.playerX < 32) {
                                this.playerX = 32;
                            }

                            if(this.playerX < minX) {
                                minX = this.playerX;
                                this.playerY = 68 + row * 32;
                            }
                        }
                    }

                    this.playerX = minX;
                }

                this.heroState = 16643;
                this.platformIndex = this.findEnemyAt(this.playerX, this.playerY);
            } else if(this.phase < 4) {
                this.playerY += 16;
            }
        } else if (this.stage == 6) {
            if (this.phase == 2 && this.cameraX > 2928) {
                this.playerX = 3160;
                this.playerY = this.cameraY + 120;
                if (this.playerY > 224) {
                    this.heroState = 20744;
                    this.platformIndex = this.findEnemyAt(this.playerX, this.playerY);
                }
            } else if (this.phase == 3) {
                if (this.cameraX < 3140) {
                    this.playerX = 3144;
                }
            } else if (this.phase == 4 && this.canAttack) {
                this.playerX += 32;
                this.playerY = 60;
                this.heroState = 16640;
                this.platformIndex = this.findEnemyAt(this.playerX, this.playerY);
            } else if (this.cameraX == 2688) {
                this.playerY = this.cameraY + 40;
                this.heroState = 16640;
                this.platformIndex = this.findEnemyAt(this.playerX, this.playerY);
            } else {
                if (this.playerX < 1920) {
                    this.playerY -= 40;
                }
                if (this.playerX > 400 && this.playerX < 448) {
                    this.playerX = 452;
                } else if (this.playerX > 880 && this.playerX < 928) {
                    this.playerX = 932;
                } else if (this.playerX > 1072 && this.playerX < 1120) {
                    this.playerX = 1124;
                } else if (this.playerX > 1392 && this.playerX < 1440) {
                    this.playerX = 1444;
                } else if (this.playerX > 1536 && this.playerX < 1568) {
                    this.playerX = 1572;
                } else if (this.playerX > 1760 && this.playerX < 1792) {
                    this.playerX = 1796;
                } else if (this.playerX > 1904 && this.playerX < 1944) {
                    this.playerX = 1948;
                }
            }
        }

    }

    public void paintLevel(Graphics g) {
        // On odd blinkTimer values nothing is drawn in this call.
        if(this.blinkTimer % 2 != 0) {
            return;
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 224);
            boolean animateTiles;
            if((this.stage != 2 || this.phase != 0 || this.animFrame % 3 != 0) && (this.stage != 3 || this.phase != 4 || !this.gameOver || this.bossActive || this.animFrame % 3 != 0)) {
                animateTiles = false;
            } else {
                animateTiles = true;
            }

            if(animateTiles) {
                // redraw the animated tiles of the background buffer
                for(int i = 0; i < 240; ++i) {
                    int tile = this.actionData[i] & 255;
                    int firstAnimated;
                    if(this.stage == 2) {
                        firstAnimated = 147;
                    } else {
                        firstAnimated = 80;
                    }

                    if(tile >= firstAnimated) {
                        this.bufferGraphics.setClip(i % 16 * 16, i / 16 * 16, 16, 16);
                        // Every third animFrame advances a four-step cycle: the base sheet, then
                        // backgroundImages[0], backgroundImages[1], and backgroundImages[0] again.
                        if(this.animFrame / 3 % 4 == 0) {
                            this.bufferGraphics.drawImage(this.backdrop, i % 16 * 16 - tile % 16 * 16, i / 16 * 16 - tile / 16 * 16, 0);
                        } else {
                            int sheet;
                            if(this.animFrame / 3 % 4 % 2 == 1) {
                                sheet = 0;
                            } else {
                                sheet = 1;
                            }

                            // The animated sheets are 11 tiles wide. For example, tile 91 on stage
                            // 3 is index 11, which is column 0, row 1.
                            this.bufferGraphics.drawImage(this.backgroundImages[sheet], i % 16 * 16 - (tile - firstAnimated) % 11 * 16, i / 16 * 16 - (tile - firstAnimated) / 11 * 16, 0);
                        }
                    }
                }
            }

            if(this.stage == 4) {
                if(this.animPhase < 224) {
                    // With 128-px images, two copies cover 256 minus the offset. That falls short
                    // of the 240-px view once the offset exceeds 16, so a third copy is drawn.
                    g.drawImage(this.images[this.bgIndex], -(this.scrollX % 128) + 0, this.animPhase + 0, 0);
                    g.drawImage(this.images[this.bgIndex], -(this.scrollX % 128) + this.images[this.bgIndex].getWidth(), this.animPhase + 0, 0);
                    if(this.scrollX % 128 > 16) {
                        g.drawImage(this.images[this.bgIndex], -(this.scrollX % 128) + this.images[this.bgIndex].getWidth() * 2, this.animPhase + 0, 0);
                    }
                }

                if(this.scrollX >= 10960 && this.scrollX < 11264) {
                    g.drawImage(this.images[3], 11200 - this.scrollX + 0, 0, 0);
                    g.drawImage(this.images[2], 11264 - this.scrollX + 0, 0, 0);
                    g.drawImage(this.images[2], 11264 - this.scrollX + this.images[1].getWidth(), 0, 0);
                }

                if(this.animPhase < 72) {
                    g.drawImage(this.images[1], -(this.scrollX % 128) + 0, this.animPhase + this.images[this.bgIndex].getHeight(), 0);
                    g.drawImage(this.images[1], -(this.scrollX % 128) + this.images[1].getWidth(), this.animPhase + this.images[this.bgIndex].getHeight(), 0);
                    if(this.scrollX % 128 > 16) {
                        g.drawImage(this.images[1], -(this.scrollX % 128) + this.images[1].getWidth() * 2, this.animPhase + this.images[this.bgIndex].getHeight(), 0);
                    }
                }

                if(this.phase == 1) {
                    if(this.enemyHealth[0] < 1792 && this.enemyHealth[0] > -256) {
                        if(this.enemyHealth[0] < 96) {
                            // The buffer is clipped to a 48-px band. While the horizontal position
                            // is below 96, the clip starts further right so nothing is drawn to
                            // its left.
                            g.setClip((96 - this.enemyHealth[0]) * 1, this.enemyHealth[1] * 1, 240, 48);
                        } else {
                            g.setClip(0, this.enemyHealth[1] * 1, 240, 48);
                        }

                        g.drawImage(this.bufferImage2, -(this.enemyHealth[0] % 256) + 0, -(this.cameraY % 240) + this.enemyHealth[1] * 1, 0);
                    }

                    if(this.enemyHealth[0] < 1536 && this.enemyHealth[0] > -256) {
                        g.drawImage(this.bufferImage2, -(this.enemyHealth[0] % 256) + 256, -(this.cameraY % 240) + this.enemyHealth[1] * 1, 0);
                    }

                    if(this.enemyHealth[0] < 1840 && this.enemyHealth[0] > -256) {
                        for(int column = 0; column < 16; ++column) {
                            for(int row = 0; row < 7; ++row) {
                                int mapColumn = this.enemyHealth[0] / 16 + column;
                                if(mapColumn >= this.mapWidth || mapColumn < 0) {
                                    // mapColumn does not depend on row, so this break skips only
                                    // the current column.
                                    break;
                                }

                                int tile = this.tileMaps[this.phase][row * this.mapWidth + mapColumn] & 255;
                                // Tiles above 101, except 255, are drawn over the band from the
                                // base tile sheet, which is 16 tiles wide.
                                if(tile > 101 && tile != 255) {
                                    int x = -this.enemyHealth[0] % 16 * 1 + column * 16;
                                    int y = this.enemyHealth[1] * 1 + row * 16;
                                    g.setClip(x, y, 16, 16);
                                    g.drawImage(this.backdrop, x - tile % 16 * 16, y - tile / 16 * 16, 0);
                                }
                            }
                        }
                    }
                }

                if(this.phase >= 4) {
                    // Bands 64 px tall are stacked from just above the top down to animPhase. Each
                    // band has its own horizontal offset modulo 192.
                    for(int top = this.animPhase % 64 - 64; this.animPhase - top > 0; top += 64) {
                        g.drawImage(this.images[0], -((this.scrollX + top) % 192) + 0, top + 0, 0);
                        g.drawImage(this.images[0], -((this.scrollX + top) % 192) + this.images[0].getWidth(), top + 0, 0);
                        if((this.scrollX + top) % 192 > 144) {
                            g.drawImage(this.images[0], -((this.scrollX + top) % 192) + this.images[0].getWidth() * 2, top + 0, 0);
                        }
                    }
                }
            } else if(this.stage == 6 && this.phase == 4 && this.canAttack && this.cameraY == 0) {
                if(this.bossDefeatCount < 0) {
                    for(int top = this.animPhase % 64 - 64; this.animPhase - top > 0; top += 64) {
                        g.drawImage(this.images[0], -(this.scrollX + top) % 192 + 0, top + 0, 0);
                        g.drawImage(this.images[0], -(this.scrollX + top) % 192 + this.images[0].getWidth(), top + 0, 0);
                        if((this.scrollX + top) % 192 > 144) {
                            g.drawImage(this.images[0], -(this.scrollX + top) % 192 + this.images[0].getWidth() * 2, top + 0, 0);
                        }
                    }
                } else {
                    // Here the vertical wrap uses animPhase with a period of 224 instead of
                    // cameraY.
                    g.drawImage(this.bufferImage2, -(this.cameraX % 256) + 0, -(this.animPhase % 224) + 0, 0);
                    g.drawImage(this.bufferImage2, -(this.cameraX % 256) + 256, -(this.animPhase % 224) + 0, 0);
                    g.drawImage(this.bufferImage2, -(this.cameraX % 256) + 0, -(this.animPhase % 224) + 224, 0);
                    g.drawImage(this.bufferImage2, -(this.cameraX % 256) + 256, -(this.animPhase % 224) + 224, 0);
                }
            } else {
                // The background buffer wraps every 256 by 240 px. Four copies at the camera
                // offset always cover the 240 by 224 view.
                g.drawImage(this.bufferImage2, -(this.cameraX % 256) + 0, -(this.cameraY % 240) + 0, 0);
                g.drawImage(this.bufferImage2, -(this.cameraX % 256) + 256, -(this.cameraY % 240) + 0, 0);
                g.drawImage(this.bufferImage2, -(this.cameraX % 256) + 0, -(this.cameraY % 240) + 240, 0);
                g.drawImage(this.bufferImage2, -(this.cameraX % 256) + 256, -(this.cameraY % 240) + 240, 0);
            }

            if(this.stage == 1) {
                if(this.tileTable != null && !this.bossActive) {
                    for(int layer = 0; layer < this.tileTable.length; ++layer) {
                        this.drawLayer(g, layer);
                    }
                }
            } else if((this.stage != 2 || this.phase != 0) && this.stage != 5) {
                if(this.stage == 3 && (this.phase != 4 || this.bossActive)) {
                    this.drawOrbits(g);
                    this.drawLayer(g, 0);
                }
            } else {
                this.drawBoxes(g);
            }

        }
    }

    public void advanceLayerScroll(int layer) {
        if(this.stage != 3 || layer != 1) {
            // enemyHealth[layer] serves as a forward-only cursor into the (image, x, y) triples.
            // Entries must be sorted in scroll order, or later visible entries could be skipped.
            // Stage 3 layer 1 is never advanced.
            for(int index = this.enemyHealth[layer]; index <= this.tileTable[layer].length / 3 - 1; ++index) {
                if(this.canAttack) {
                    // In canAttack mode the cursor passes only entries whose y lies more than 224
                    // below cameraY. Otherwise it passes entries whose right edge is at or left of
                    // cameraX.
                    if((this.tileTable[layer][index * 3 + 2] - this.cameraY) * 1 <= 224) {
                        return;
                    }

                    ++this.enemyHealth[layer];
                } else {
                    if((this.tileTable[layer][index * 3 + 1] - this.cameraX) * 1 + this.spriteImages[this.tileTable[layer][index * 3]].getWidth() > 0) {
                        return;
                    }

                    ++this.enemyHealth[layer];
                }
            }
        }
    }

}
