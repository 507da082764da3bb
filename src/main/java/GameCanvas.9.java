import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen drawing keeps a 256x240 ring buffer of 16x16 tiles, 16 columns by 15 rows. The visible
 * view is 240 wide and 224 tall, so one spare column and one spare row hold incoming tiles before
 * they scroll into view.
 */
class GameCanvas extends FullCanvas implements Runnable
{
    int screenWidth;
    int screenHeight;
    boolean paused;
    int frameCounter;
    int keysReleased;
    boolean loaded;
    int level;
    long lastTime;
    byte stage2;
    byte stage3;
    int screen;
    int animFrame;
    Image backdrop;
    Image[] images;
    Image[] spriteImages;
    Image[] backgroundImages;
    Graphics graphics;
    int cameraX;
    int cameraY;
    int segmentX;
    int cameraBase;
    int coinCount;
    int lives;
    int mapWidth;
    int boxHeight;
    int goalY;
    int bonusCount;
    int boxOffsetY;
    boolean gameOver;
    boolean canAttack;
    boolean gameOver2;
    byte stage;
    byte phase;
    byte[][] tileMaps;
    byte[][] collisionMap;
    short[] enemySpawns;
    short[][] tileTable;
    short enemyIndex;
    short[] enemyHealth;
    boolean active;
    byte[] actionData;
    int playerY;
    byte blockedTicks;
    boolean frozen;
    byte bossEntityIndex;
    short[] animationDelays;
    Image enemyImage;
    Image bannerImage;
    short[] effects2;
    byte effectBase;

    /**
     * Tests one pixel against the 1-bit collision map. Positions left of segmentX, or below the
     * current segment's height, are looked up in the previous segment using the origin and width
     * that scroll saved in coinCount, lives and goalY.
     */
    public boolean isSolid(int x, int y) {
        if (this.stage == 4) {
            return false;
        }

        if (this.stage == 6 && this.phase == 4 && this.canAttack) {
            return false;
        }

        if (this.stage == 6 && this.cameraX == 2688 && this.hitsPlayer(x, y)) {
            return true;
        }

        // A pixel on an 8-pixel cell boundary counts as solid if either neighbour is solid. x-1
        // and x+1 are never multiples of 8, so the recursion stops after one level.
        if (x % 8 == 0) {
            return this.isSolid(x - 1, y) | this.isSolid(x + 1, y);
        }

        try {
            int localX;
            int localY;
            int segment;
            int rowWidth;
            // boxHeight counts 8-pixel collision rows, so boxHeight * 8 is the segment height in
            // pixels.
            if (x >= this.segmentX && y <= this.cameraBase + this.boxHeight * 8) {
                localX = x - this.segmentX;
                localY = y - this.cameraBase;
                segment = this.phase;
                rowWidth = this.mapWidth;
            } else {
                localX = x - this.coinCount;
                localY = y - this.lives;
                segment = this.phase - 1;
                rowWidth = this.goalY;
            }

            // In stage 6 phase 4 both branches read one segment lower than usual.
            if (this.stage == 6 && this.phase == 4) {
                --segment;
            }

            // one bit per 8x8 cell, eight cells per byte
            return (this.collisionMap[segment][(rowWidth >> 3) * (localY >> 3) + (localX >> 6)] >> (~(localX >> 3) & 7) & 1) == 1;
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Any lookup outside the map counts as open, including segment -1 when phase is 0.
            return false;
        }
    }


    /**
     * Reads the 2-bit attribute of the 8x8 cell at (x, y) in the current phase, taking x and y
     * relative to that segment's origin. The leftmost cell sits in the top bits. For example, x =
     * 40 is cell 5, so it reads byte 1 with a shift of 4.
     */
    public int getTileAttribute(int x, int y) {
        try {
            // mapWidth >> 2 = mapWidth / 4
            int index = (this.mapWidth >> 2) * (y >> 3) + (x >> 5);
            // (3 - (x >> 3 & 3)) << 1 computes the correct bit shift for this tile in the byte
            return (this.collisionMap[this.phase][index] >> ((3 - (x >> 3 & 3)) << 1)) & 3;
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Outside the map the result is 2, except in stage 2 phase 1, where it is 0.
            if (this.stage == 2 && this.phase == 1) {
                return 0;
            }
            return 2; 
        }
    }

    /**
     * Returns 0, 1, 2 or 3 depending on the move, position and surrounding attributes. Stage 5
     * always returns 1.
     */
    public int classifyMove(int type, int direction, int x, int y, int orientation) {
        if (this.stage == 5) {
            return 1;
        } else {
            // For type 3, directions 0 and 12 test the cells 24 pixels either side in x, and 6 and
            // 18 test 24 pixels either side in y. The result is 1 if either neighbour has
            // attribute 3.
            if (type == 3) {
                if (direction == 0) {
                    if (orientation == 1) {
                        return 1;
                    }

                    if (this.getTileAttribute(x + 24, y) != 3 && this.getTileAttribute(x - 24, y) != 3) {
                        return 0;
                    }

                    return 1;
                }

                if (direction == 12) {
                    if (orientation == 1) {
                        return 1;
                    }

                    if (this.getTileAttribute(x - 24, y) != 3 && this.getTileAttribute(x + 24, y) != 3) {
                        return 0;
                    }

                    return 1;
                }

                if (direction == 6) {
                    if (orientation == 0) {
                        return 1;
                    }

                    // Inside the band 400 <= x <= 496, a vertical move past the y limit returns 2
                    // without checking attributes.
                    if (y >= 528 && x >= 400 && x <= 496) {
                        return 2;
                    }

                    if (this.getTileAttribute(x, y + 24) != 3 && this.getTileAttribute(x, y - 24) != 3) {
                        return 0;
                    }

                    return 1;
                }

                if (direction == 18) {
                    if (orientation == 0) {
                        return 1;
                    }

                    if (y <= 432 && x >= 400 && x <= 496) {
                        return 2;
                    }

                    if (this.getTileAttribute(x, y + 24) != 3 && this.getTileAttribute(x, y - 24) != 3) {
                        return 0;
                    }

                    return 1;
                }

                // Directions 9, 15, 3 and 21 combine a horizontal and a vertical check. The
                // vertical result, which may be 2, is returned only when the horizontal check is
                // not 0.
                if (direction == 9) {
                    if (this.classifyMove(type, 12, x, y, orientation) != 0) {
                        return this.classifyMove(type, 6, x, y, orientation);
                    }

                    return 0;
                }

                if (direction == 15) {
                    if (this.classifyMove(type, 12, x, y, orientation) != 0) {
                        return this.classifyMove(type, 18, x, y, orientation);
                    }

                    return 0;
                }

                if (direction == 3) {
                    if (this.classifyMove(type, 0, x, y, orientation) != 0) {
                        return this.classifyMove(type, 6, x, y, orientation);
                    }

                    return 0;
                }

                if (direction == 21) {
                    if (this.classifyMove(type, 0, x, y, orientation) != 0) {
                        return this.classifyMove(type, 18, x, y, orientation);
                    }

                    return 0;
                }

                return 0;
            } else {
                // With orientation 0, a move outside the x band 400..496 is 0, and a move reaching
                // the band's top (408) or bottom (552) limit is 3. Directions 0 and 12 fall
                // through to 1.
                if (orientation == 0) {
                    if (direction > 0 && direction < 12) {
                        if (y - 8 <= 408 && x >= 400 && x <= 496) {
                            return 3;
                        }

                        if (x < 400 || x > 496) {
                            return 0;
                        }
                    } else if (direction > 12) {
                        if (y + 8 >= 552 && x >= 400 && x <= 496) {
                            return 3;
                        }

                        if (x < 400 || x > 496) {
                            return 0;
                        }
                    }
                } else if (type == 0) {
                    if (direction > 12 && orientation == 1 && y <= 432 && y >= 408 && x >= 400 && x <= 496) {
                        return 2;
                    }

                    if (direction > 0 && direction < 12 && orientation == 1 && y <= 552 && y >= 528 && x >= 400 && x <= 496) {
                        return 2;
                    }
                    return 1;
                }
            }

            return 1;
        }
    }

    /**
     * Returns the index of the spawn pair within 4 pixels in x and 6 in y of (x, y), or -1. The
     * early exits are skipped on the x-range test in stage 4, but always apply while a boss entity
     * is set.
     */
    public int findEnemyAt(int x, int y) {
        if (y < this.cameraY || this.enemyIndex >= this.enemySpawns.length / 2 - 1 || (this.enemySpawns[this.enemyIndex * 2] > this.cameraX + 240 + 16 || this.enemySpawns[this.enemySpawns.length - 2] < this.cameraX - 16) && this.stage != 4 || this.bossEntityIndex != -1) {
            return -1;
        } else {
            for(int index = this.enemyIndex; index < this.enemySpawns.length / 2; ++index) {
                // Stops at the first spawn past the right edge plus a 16-pixel margin. This relies
                // on spawns being stored in ascending x order.
                if (this.enemySpawns[index * 2] > this.cameraX + 240 + 16 && this.stage != 4) {
                    return -1;
                }

                if (this.absolute(this.enemySpawns[index * 2] - x) <= 4 && this.absolute(this.enemySpawns[index * 2 + 1] - y) <= 6) {
                    return index;
                }
            }

            return -1;
        }
    }

    /**
     * Redraws the whole view from the tile map at world position (x, y). The backdrop is a tile
     * sheet 16 tiles wide, so tile t sits at column t % 16 and row t / 16. Tile 255 means empty
     * and is left black.
     */
    public void drawBackground(int x, int y) {
        this.graphics.setClip(0, 0, 256, 240);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, 256, 240);
        if (!this.active && this.stage != 4) {
            this.graphics.drawImage(this.images[0], 0, y % 240 * 1, 0);
            this.graphics.drawImage(this.images[0], 0, y % 240 * 1 - this.images[0].getHeight(), 0);
            if (this.stage == 6) {
                this.graphics.drawImage(this.images[0], this.images[0].getWidth(), y % 240 * 1, 0);
                this.graphics.drawImage(this.images[0], this.images[0].getWidth(), y % 240 * 1 - this.images[0].getHeight(), 0);
            }
        }

        for(int col = 0; col < 16 && col < this.bonusCount; ++col) {
            for(int row = 0; row < 15 && row < this.boxOffsetY; ++row) {
                int tileIndex = (row + (y - this.cameraBase) / 16) * this.bonusCount + col + (x - this.segmentX) / 16;

                // The check on row + y skips rows that land above the map's top edge.
                if (tileIndex >= 0 && tileIndex < this.tileMaps[this.phase].length && row + y >= 0) {
                    int tile = this.tileMaps[this.phase][tileIndex] & 255;

                    if (tile != 255) {
                        this.graphics.setClip((col + x % 256 / 16) % 16 * 16, (row + y % 240 / 16) % 15 * 16, 16, 16);
                        this.graphics.drawImage(this.backdrop, (col + x % 256 / 16) % 16 * 16 - tile % 16 * 16, (row + y % 240 / 16) % 15 * 16 - tile / 16 * 16, 0);
                        // actionData mirrors the tile ids held in the 16x15 ring buffer, one byte
                        // per cell, 240 in all.
                        if (this.active) {
                            this.actionData[(col + x % 256 / 16) % 16 + (row + y % 240 / 16) % 15 * 16] = (byte)tile;
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the camera 4 pixels: 1 right, 2 up, 3 left, 4 down. It then draws the tile row or
     * column that has just come into the spare strip.
     */
    public void scroll(int direction) {
        // gameOver2 is set on the first call. Later calls do nothing while it stays set, unless
        // active is true.
        if (!this.gameOver && (!this.gameOver2 || this.active)) {
            this.gameOver2 = true;
            int tile;
            int tileIndex;
            int i;
            switch(direction) {
                case 1:
                    this.cameraX += 4;

                    if (this.cameraX + 240 > this.bonusCount * 16 + this.segmentX) {
                        // The last segment, and active mode, clamp at the right edge instead of
                        // loading the next segment.
                        if (this.phase == this.tileMaps.length - 1 || this.active) {
                            this.cameraX = this.bonusCount * 16 - 240 + this.segmentX;
                        } else {
                            // move on to the next map segment
                            this.requestRedraw();
                            // This must run before segmentX and bonusCount change. isSolid reads
                            // the previous segment's origin from coinCount and lives, and segmentX
                            // advances by the old segment's pixel width.
                            this.coinCount = this.segmentX;
                            this.segmentX += this.bonusCount * 16;
                            this.lives = this.cameraBase;
                            ++this.phase;
                            if (this.stage == 1 && this.phase == 3) {
                                this.backdrop = this.loadImage("m" + this.stage + "" + 1);
                            } else if (this.stage == 6 && this.phase == 3) {
                                this.backdrop = this.loadImage("m" + this.stage + "" + 1);
                            } else if (this.stage != 3 || this.phase != 2) {
                                this.backdrop = this.loadImage("m" + this.stage + "" + this.phase);
                            }

                            if (this.stage == 1) {
                                this.images[0] = null;
                                if (this.phase == 1) {
                                    this.spriteImages[0] = this.loadImage("1100");
                                } else if (this.phase == 2) {
                                    this.images[0] = this.loadImage("120");
                                    this.spriteImages[0] = this.loadImage("1300");
                                }
                            } else if (this.stage == 3 && this.phase == 4) {
                                // The old sprite images are released before the 11 new ones are
                                // allocated, so both sets never need to be in memory at once.
                                for(i = 0; i < this.spriteImages.length; ++i) {
                                    this.spriteImages[i] = null;
                                }

                                this.spriteImages = null;
                                this.unloadLevelData();
                                this.spriteImages = new Image[11];

                                for(i = 0; i < this.spriteImages.length; ++i) {
                                    this.spriteImages[i] = this.loadImage("" + (3400 + i));
                                }

                                this.loadEnemy("b34");
                                this.enemyImage = this.loadImage("b34");
                                this.bannerImage = this.loadImage("b34_");
                                this.actionData = new byte[240];
                            }

                            // goalY must keep the old width before mapWidth is recomputed below.
                            this.goalY = this.mapWidth;
                            if (this.stage == 3 && this.phase == 3) {
                                this.boxHeight = 124;
                                this.boxOffsetY = 62;
                                this.cameraBase = 0;
                            } else if (this.stage == 6 && this.phase == 2) {
                                this.images[0] = null;
                                this.boxHeight = 92;
                                this.boxOffsetY = 46;
                                this.cameraBase = 0;
                            } else if (this.stage == 6 && this.phase == 3) {
                                this.boxHeight = 32;
                                this.boxOffsetY = 16;
                            } else {
                                this.boxHeight = 28;
                                this.boxOffsetY = 14;
                            }

                            // mapWidth counts collision cells per row. With 896 bytes and
                            // boxHeight 28, that gives 32 bytes, so mapWidth is 256 cells and
                            // bonusCount is 128 tiles (2048 pixels). boxOffsetY is always
                            // boxHeight / 2, because a 16-pixel tile spans two 8-pixel cells.
                            this.mapWidth = this.collisionMap[this.phase].length / this.boxHeight * 8;
                            this.bonusCount = this.mapWidth / 2;
                            if (this.stage == 3 && (this.phase == 2 || this.phase == 3)) {
                                this.bonusCount = 62;
                            }
                        }
                    }

                    // With 4-pixel steps, remainder 4 is the first position past a 16-pixel
                    // boundary, so each new column is drawn exactly once.
                    if (this.cameraX % 16 == 4 || this.cameraX % 16 == 2 && this.stage == 5) {
                        // The new column is at cameraX + 240, just past the visible 240 pixels,
                        // wrapped into the 256-wide buffer.
                        this.graphics.setClip((this.cameraX + 240) % 256 / 16 * 16, 0, 16, 240);
                        this.graphics.setColor(0);
                        this.graphics.fillRect((this.cameraX + 240) % 256 / 16 * 16, 0, 16, 240);
                        if (!this.active) {
                            if (!(this.stage == 1 && (this.phase == 1 || this.phase == 3) ) && (this.stage != 3 || this.phase <= 0) && (this.stage != 6 || this.cameraX <= 2048)) {
                                this.graphics.drawImage(this.images[0], (this.cameraX + 240) % 256 / 16 * 16 - (this.cameraX - 4 + 240) * 1 % this.images[0].getWidth(), this.cameraY % 240 * 1, 0);
                                if (this.cameraY % 240 != 0) {
                                    this.graphics.drawImage(this.images[0], (this.cameraX + 240) % 256 / 16 * 16 - (this.cameraX - 4 + 240) * 1 % this.images[0].getWidth(), this.cameraY % 240 * 1 - this.images[0].getHeight(), 0);
                                }
                            } else if (this.stage == 6 && this.cameraX > 2960) {
                                for(i = 1; i < 8; ++i) {
                                    this.graphics.drawImage(this.images[0], (this.cameraX + 240) % 256 / 16 * 16 - (this.cameraX - 4 + 240 - 3168) * 1, i * this.images[0].getHeight(), 0);
                                }
                            }
                        }

                        for(i = 0; i < 15 && (this.cameraY - this.cameraBase) / 16 + i < this.boxOffsetY; ++i) {
                            tileIndex = (i + (this.cameraY - this.cameraBase) / 16) * this.bonusCount + (this.cameraX + 240 - this.segmentX) / 16;
                            tile = this.tileMaps[this.phase][tileIndex] & 255;
                            if (tile != 255) {
                                this.graphics.setClip((this.cameraX + 240) % 256 / 16 * 16, (i + this.cameraY % 240 / 16) % 15 * 16, 16, 16);
                                this.graphics.drawImage(this.backdrop, ((this.cameraX + 240) % 256 / 16 - tile % 16) * 16, ((i + this.cameraY % 240 / 16) % 15 - tile / 16) * 16, 0);
                                if (this.active || this.stage == 3 && this.phase == 4) {
                                    this.actionData[(this.cameraX + 240) % 256 / 16 + (i + this.cameraY % 240 / 16) % 15 * 16] = (byte)tile;
                                }
                            }
                        }
                    }

                    if (!this.active) {
                        if (this.tileTable != null) {
                            for(i = 0; i < this.tileTable.length; ++i) {
                                this.advanceLayerScroll(i);
                            }
                        }

                        this.updateEnemyIndex();
                    }
                    break;
                case 2:
                    this.cameraY -= 4;
                    if (this.cameraY < this.cameraBase) {
                        this.cameraY = this.cameraBase;
                    }

                    // Stage 3 phase 1 draws the new row at remainder 15 instead of 12 once cameraY
                    // reaches 1280.
                    if (this.cameraY % 16 == 12 && (this.stage != 3 || this.phase != 1 || this.cameraY < 1280) || this.stage == 3 && this.phase == 1 && this.cameraY >= 1280 && this.cameraY % 16 == 15 || this.cameraY % 16 == 14 && this.stage == 5) {
                        this.graphics.setClip(0, this.cameraY % 240 / 16 * 16, 256, 16);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, this.cameraY % 240 / 16 * 16, 256, 16);
                        if (this.stage == 3 && this.phase == 1 && this.cameraY >= 1920) {
                            this.graphics.drawImage(this.images[0], 0, this.cameraY % 240 / 16 * 16 - (this.cameraY - 1935) * 1, 0);
                        } else if (this.stage == 6 && this.phase == 2 && this.cameraY < 208) {
                            this.graphics.drawImage(this.images[0], 96, this.cameraY / 32 * this.images[0].getHeight(), 0);
                        }

                        for(i = 0; i < 16 && (this.cameraX - this.segmentX) / 16 + i < this.bonusCount; ++i) {
                            tileIndex = (this.cameraY - this.cameraBase) / 16 * this.bonusCount + (this.cameraX - this.segmentX) / 16 + i;
                            tile = this.tileMaps[this.phase][tileIndex] & 255;
                            if (tile != 255) {
                                this.graphics.setClip((i + this.cameraX % 256 / 16) % 16 * 16, this.cameraY % 240 / 16 % 15 * 16, 16, 16);
                                this.graphics.drawImage(this.backdrop, ((i + this.cameraX % 256 / 16) % 16 - tile % 16) * 16, (this.cameraY % 240 / 16 % 15 - tile / 16) * 16, 0);
                                if (this.active) {
                                    this.actionData[(i + this.cameraX % 256 / 16) % 16 + this.cameraY % 240 / 16 % 15 * 16] = (byte)tile;
                                }
                            }
                        }
                    }

                    if (!this.active) {
                        this.advanceLayerScroll(0);
                        this.updateEnemyIndex();
                    }
                    break;
                case 3:
                    // In stage 4, the real camera x lives in enemyHealth[0] and cameraX is left at
                    // 0 outside this step. It is restored here and stored back below.
                    if (this.stage == 4) {
                        this.cameraX = this.enemyHealth[0];
                    }

                    this.cameraX -= 4;

                    if (this.cameraX < 0) {
                        this.cameraX = 0;
                    }

                    if (this.cameraX % 16 == 12 && (this.stage != 4 || this.phase != 1 ) || this.stage == 4 && this.phase == 1 && this.cameraX % 16 == 14 || this.cameraX % 16 == 14 && this.stage == 5) {
                        this.graphics.setClip(this.cameraX % 256 / 16 * 16, 0, 16, 240);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(this.cameraX % 256 / 16 * 16, 0, 16, 240);

                        // Unlike the right and up cases, this index does not subtract segmentX or
                        // cameraBase.
                        for(i = 0; i < 15 && this.cameraY / 16 + i < this.boxOffsetY; ++i) {
                            tileIndex = (i + this.cameraY / 16) * this.bonusCount + this.cameraX / 16;
                            tile = this.tileMaps[this.phase][tileIndex] & 255;

                            if (tile != 255) {
                                this.graphics.setClip(this.cameraX % 256 / 16 * 16, (i + this.cameraY % 240 / 16) % 15 * 16, 16, 16);
                                this.graphics.drawImage(this.backdrop, (this.cameraX % 256 / 16 - tile % 16) * 16, ((i + this.cameraY % 240 / 16) % 15 - tile / 16) * 16, 0);
                                if (this.active) {
                                    this.actionData[this.cameraX % 256 / 16 + (i + this.cameraY % 240 / 16) % 15 * 16] = (byte)tile;
                                }
                            }
                        }
                    }

                    if (this.stage == 4) {
                        this.enemyHealth[0] = (short)this.cameraX;
                        this.cameraX = 0;
                    }
                    break;
                case 4:
                    this.cameraY += 4;
                    // The view is 224 pixels tall. With boxOffsetY = 14, the map is 224 pixels
                    // tall, so cameraY is held at 0.
                    if (this.cameraY + 224 > this.boxOffsetY * 16) {
                        this.cameraY = this.boxOffsetY * 16 - 224;
                    }

                    if (this.cameraY % 16 != 4 && (this.cameraY % 16 != 2 || this.stage != 5)) {
                        break;
                    }

                    this.graphics.setClip(0, (this.cameraY + 224) % 240 / 16 * 16, 256, 16);
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, (this.cameraY + 224) % 240 / 16 * 16, 256, 16);

                    for(i = 0; i < 16 && this.cameraX / 16 + i < this.bonusCount; ++i) {
                        tileIndex = (this.cameraY + 224) / 16 * this.bonusCount + this.cameraX / 16 + i;
                        tile = this.tileMaps[this.phase][tileIndex] & 255;
                        if (tile != 255) {
                            this.graphics.setClip((i + this.cameraX % 256 / 16) % 16 * 16, (this.cameraY + 224) % 240 / 16 % 15 * 16, 16, 16);
                            this.graphics.drawImage(this.backdrop, ((i + this.cameraX % 256 / 16) % 16 - tile % 16) * 16, ((this.cameraY + 224) % 240 / 16 % 15 - tile / 16) * 16, 0);
                            if (this.active) {
                                this.actionData[(i + this.cameraX % 256 / 16) % 16 + (this.cameraY + 224) % 240 / 16 % 15 * 16] = (byte)tile;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves enemyIndex past spawns the camera has already reached. With canAttack it compares y
     * against cameraY + 224, otherwise x against cameraX. It stops at the first spawn that has not
     * been reached.
     */
    public void updateEnemyIndex() {
        for(int index = this.enemyIndex; index <= this.enemySpawns.length / 2 - 1; ++index) {
            if (this.canAttack) {
                if (this.enemySpawns[index * 2 + 1] - this.cameraY < 224) {
                    return;
                }

                ++this.enemyIndex;
            } else {
                if (this.enemySpawns[index * 2] - this.cameraX > 0) {
                    return;
                }

                ++this.enemyIndex;
            }
        }
    }

    public void paintScenery(Graphics g) {
        // Starts dying once playerY reaches 176, before cameraX 6416, unless frozen or
        // blockedTicks is non-zero.
        if (this.playerY >= 176 && this.cameraX < 6416 && !this.frozen && this.blockedTicks == 0) {
            this.beginDying();
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        int x;
        // Rewinds x to 0 or below so the tiled strip covers the left edge. The step uses frame 0's
        // width, which assumes all four frames are equally wide.
        for(x = this.cameraX % this.backgroundImages[0].getWidth(); x > 0; x -= this.backgroundImages[0].getWidth()) {
        }

        for(; x < 240; x += this.backgroundImages[this.animFrame % 4].getWidth()) {
            if (this.cameraX >= 6414) {
                // From cameraX 6414 the strip is drawn as eight 8-pixel bands, each clipped to
                // stripHeight rows. An effects2 value of 16 leaves 4 rows per band, and 32 or more
                // hides the strip.
                int stripHeight = 8 - this.effects2[(this.effectBase + 11) * 4 + 3] / 4;

                if (stripHeight > 0) {
                    for(int strip = 0; strip < 8; ++strip) {
                        g.setClip(x, (160 + 8 * strip) * 1, this.backgroundImages[0].getWidth(), stripHeight);
                        g.drawImage(this.backgroundImages[this.animFrame % 4], x, 160, 0);
                    }
                }
            } else {
                g.drawImage(this.backgroundImages[this.animFrame % 4], x, 160, 0);
            }
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Fills the first free one of 20 four-short slots, where -1 in the first short marks a slot as
     * free. It returns the slot number, or -1 when all 20 are taken.
     */
    public int addSpriteSlot(int x, int width, int height, int y, int offset) {
        for(int slot = 0; slot < 20; ++slot) {
            if (this.animationDelays[slot * 4] == -1) {
                // x and y are stored with 8 fractional bits. The short cast keeps only the low 16
                // bits, so x outside -128..127 wraps.
                this.animationDelays[slot * 4] = (short)(x << 8);
                this.animationDelays[slot * 4 + 1] = (short)((y << 8) + offset);
                this.animationDelays[slot * 4 + 2] = (short)width;
                this.animationDelays[slot * 4 + 3] = (short)height;
                return slot;
            }
        }

        return -1;
    }
}
