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
    boolean soundEnabled;
    int keyCode;
    int keyState;
    boolean keyHeld;
    int score;
    long lastTime;
    byte menuIndex;
    byte menuCount;
    int frameCounter;
    int highScore;
    Image hudImage;
    Image[] playerImages;
    Image[] enemyImages;
    Image[] effectImages;
    Graphics bufferGraphics;
    int stage;
    int lives;
    int currentLevel;
    int eventIndex;
    int bossEntityIndex;
    int idleCounter;
    int effectBase;
    int eventCounter;
    int bestScore;
    int scrollX;
    int scrollY;
    boolean bossAwake;
    boolean bossActive;
    boolean gameOver;
    byte hashA;
    byte hashB;
    byte[][] mapData;
    byte[][] mapFlags;
    short[] tileIndices;
    short[][] tileTable;
    short tileCount;
    short[] bossPath;
    boolean bossDefeated;
    byte[] enemyTypes;
    int playerVelocityY;
    byte playerWeapon;
    boolean hasShield;
    byte respawnDelay;
    short[] enemyOffsets;
    Image bossImage;
    Image itemImage;
    short[] effectY;
    byte maxEffects;

    /**
     * Tests one pixel against the 1-bit collision map. Positions left of currentLevel, or below
     * the current segment's height, are looked up in the previous segment using the origin and
     * width that scroll saved in bossEntityIndex, idleCounter and bestScore.
     */
    public boolean isSolid(int x, int y) {
        if (this.hashA == 4) {
            return false;
        }

        if (this.hashA == 6 && this.hashB == 4 && this.bossActive) {
            return false;
        }

        if (this.hashA == 6 && this.stage == 2688 && this.hitsPlayer(x, y)) {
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
            // eventCounter counts 8-pixel collision rows, so eventCounter * 8 is the segment
            // height in pixels.
            if (x >= this.currentLevel && y <= this.eventIndex + this.eventCounter * 8) {
                localX = x - this.currentLevel;
                localY = y - this.eventIndex;
                segment = this.hashB;
                rowWidth = this.effectBase;
            } else {
                localX = x - this.bossEntityIndex;
                localY = y - this.idleCounter;
                segment = this.hashB - 1;
                rowWidth = this.bestScore;
            }

            // In stage 6 phase 4 both branches read one segment lower than usual.
            if (this.hashA == 6 && this.hashB == 4) {
                --segment;
            }

            // one bit per 8x8 cell, eight cells per byte
            return (this.mapFlags[segment][(rowWidth >> 3) * (localY >> 3) + (localX >> 6)] >> (~(localX >> 3) & 7) & 1) == 1;
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Any lookup outside the map counts as open, including segment -1 when hashB is 0.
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
            // effectBase >> 2 = effectBase / 4
            int index = (this.effectBase >> 2) * (y >> 3) + (x >> 5);
            // (3 - (x >> 3 & 3)) << 1 computes the correct bit shift for this tile in the byte
            return (this.mapFlags[this.hashB][index] >> ((3 - (x >> 3 & 3)) << 1)) & 3;
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Outside the map the result is 2, except in stage 2 phase 1, where it is 0.
            if (this.hashA == 2 && this.hashB == 1) {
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
        if (this.hashA == 5) {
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
        if (y < this.lives || this.tileCount >= this.tileIndices.length / 2 - 1 || (this.tileIndices[this.tileCount * 2] > this.stage + 240 + 16 || this.tileIndices[this.tileIndices.length - 2] < this.stage - 16) && this.hashA != 4 || this.respawnDelay != -1) {
            return -1;
        } else {
            for(int index = this.tileCount; index < this.tileIndices.length / 2; ++index) {
                // Stops at the first spawn past the right edge plus a 16-pixel margin. This relies
                // on spawns being stored in ascending x order.
                if (this.tileIndices[index * 2] > this.stage + 240 + 16 && this.hashA != 4) {
                    return -1;
                }

                if (this.absolute(this.tileIndices[index * 2] - x) <= 4 && this.absolute(this.tileIndices[index * 2 + 1] - y) <= 6) {
                    return index;
                }
            }

            return -1;
        }
    }

    /**
     * Redraws the whole view from the tile map at world position (x, y). The hudImage is a tile
     * sheet 16 tiles wide, so tile t sits at column t % 16 and row t / 16. Tile 255 means empty
     * and is left black.
     */
    public void drawBackground(int x, int y) {
        this.bufferGraphics.setClip(0, 0, 256, 240);
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(0, 0, 256, 240);
        if (!this.bossDefeated && this.hashA != 4) {
            this.bufferGraphics.drawImage(this.playerImages[0], 0, y % 240 * 1, 0);
            this.bufferGraphics.drawImage(this.playerImages[0], 0, y % 240 * 1 - this.playerImages[0].getHeight(), 0);
            if (this.hashA == 6) {
                this.bufferGraphics.drawImage(this.playerImages[0], this.playerImages[0].getWidth(), y % 240 * 1, 0);
                this.bufferGraphics.drawImage(this.playerImages[0], this.playerImages[0].getWidth(), y % 240 * 1 - this.playerImages[0].getHeight(), 0);
            }
        }

        for(int col = 0; col < 16 && col < this.scrollX; ++col) {
            for(int row = 0; row < 15 && row < this.scrollY; ++row) {
                int tileIndex = (row + (y - this.eventIndex) / 16) * this.scrollX + col + (x - this.currentLevel) / 16;

                // The check on row + y skips rows that land above the map's top edge.
                if (tileIndex >= 0 && tileIndex < this.mapData[this.hashB].length && row + y >= 0) {
                    int tile = this.mapData[this.hashB][tileIndex] & 255;

                    if (tile != 255) {
                        this.bufferGraphics.setClip((col + x % 256 / 16) % 16 * 16, (row + y % 240 / 16) % 15 * 16, 16, 16);
                        this.bufferGraphics.drawImage(this.hudImage, (col + x % 256 / 16) % 16 * 16 - tile % 16 * 16, (row + y % 240 / 16) % 15 * 16 - tile / 16 * 16, 0);
                        // enemyTypes mirrors the tile ids held in the 16x15 ring buffer, one byte
                        // per cell, 240 in all.
                        if (this.bossDefeated) {
                            this.enemyTypes[(col + x % 256 / 16) % 16 + (row + y % 240 / 16) % 15 * 16] = (byte)tile;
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
        // gameOver is set on the first call. Later calls do nothing while it stays set, unless
        // bossDefeated is true.
        if (!this.bossAwake && (!this.gameOver || this.bossDefeated)) {
            this.gameOver = true;
            int tile;
            int tileIndex;
            int i;
            switch(direction) {
                case 1:
                    this.stage += 4;

                    if (this.stage + 240 > this.scrollX * 16 + this.currentLevel) {
                        // The last segment, and bossDefeated mode, clamp at the right edge instead
                        // of loading the next segment.
                        if (this.hashB == this.mapData.length - 1 || this.bossDefeated) {
                            this.stage = this.scrollX * 16 - 240 + this.currentLevel;
                        } else {
                            // move on to the next map segment
                            this.requestRedraw();
                            // This must run before currentLevel and scrollX change. isSolid reads
                            // the previous segment's origin from bossEntityIndex and idleCounter,
                            // and currentLevel advances by the old segment's pixel width.
                            this.bossEntityIndex = this.currentLevel;
                            this.currentLevel += this.scrollX * 16;
                            this.idleCounter = this.eventIndex;
                            ++this.hashB;
                            if (this.hashA == 1 && this.hashB == 3) {
                                this.hudImage = this.loadImage("m" + this.hashA + "" + 1);
                            } else if (this.hashA == 6 && this.hashB == 3) {
                                this.hudImage = this.loadImage("m" + this.hashA + "" + 1);
                            } else if (this.hashA != 3 || this.hashB != 2) {
                                this.hudImage = this.loadImage("m" + this.hashA + "" + this.hashB);
                            }

                            if (this.hashA == 1) {
                                this.playerImages[0] = null;
                                if (this.hashB == 1) {
                                    this.enemyImages[0] = this.loadImage("1100");
                                } else if (this.hashB == 2) {
                                    this.playerImages[0] = this.loadImage("120");
                                    this.enemyImages[0] = this.loadImage("1300");
                                }
                            } else if (this.hashA == 3 && this.hashB == 4) {
                                // The old sprite images are released before the 11 new ones are
                                // allocated, so both sets never need to be in memory at once.
                                for(i = 0; i < this.enemyImages.length; ++i) {
                                    this.enemyImages[i] = null;
                                }

                                this.enemyImages = null;
                                this.unloadLevelData();
                                this.enemyImages = new Image[11];

                                for(i = 0; i < this.enemyImages.length; ++i) {
                                    this.enemyImages[i] = this.loadImage("" + (3400 + i));
                                }

                                this.loadEnemy("b34");
                                this.bossImage = this.loadImage("b34");
                                this.itemImage = this.loadImage("b34_");
                                this.enemyTypes = new byte[240];
                            }

                            // bestScore must keep the old width before effectBase is recomputed
                            // below.
                            this.bestScore = this.effectBase;
                            if (this.hashA == 3 && this.hashB == 3) {
                                this.eventCounter = 124;
                                this.scrollY = 62;
                                this.eventIndex = 0;
                            } else if (this.hashA == 6 && this.hashB == 2) {
                                this.playerImages[0] = null;
                                this.eventCounter = 92;
                                this.scrollY = 46;
                                this.eventIndex = 0;
                            } else if (this.hashA == 6 && this.hashB == 3) {
                                this.eventCounter = 32;
                                this.scrollY = 16;
                            } else {
                                this.eventCounter = 28;
                                this.scrollY = 14;
                            }

                            // effectBase counts collision cells per row. With 896 bytes and
                            // eventCounter 28, that gives 32 bytes, so effectBase is 256 cells and
                            // scrollX is 128 tiles (2048 pixels). scrollY is always
                            // eventCounter / 2, because a 16-pixel tile spans two 8-pixel cells.
                            this.effectBase = this.mapFlags[this.hashB].length / this.eventCounter * 8;
                            this.scrollX = this.effectBase / 2;
                            if (this.hashA == 3 && (this.hashB == 2 || this.hashB == 3)) {
                                this.scrollX = 62;
                            }
                        }
                    }

                    // With 4-pixel steps, remainder 4 is the first position past a 16-pixel
                    // boundary, so each new column is drawn exactly once.
                    if (this.stage % 16 == 4 || this.stage % 16 == 2 && this.hashA == 5) {
                        // The new column is at stage + 240, just past the visible 240 pixels,
                        // wrapped into the 256-wide buffer.
                        this.bufferGraphics.setClip((this.stage + 240) % 256 / 16 * 16, 0, 16, 240);
                        this.bufferGraphics.setColor(0);
                        this.bufferGraphics.fillRect((this.stage + 240) % 256 / 16 * 16, 0, 16, 240);
                        if (!this.bossDefeated) {
                            if (!(this.hashA == 1 && (this.hashB == 1 || this.hashB == 3) ) && (this.hashA != 3 || this.hashB <= 0) && (this.hashA != 6 || this.stage <= 2048)) {
                                this.bufferGraphics.drawImage(this.playerImages[0], (this.stage + 240) % 256 / 16 * 16 - (this.stage - 4 + 240) * 1 % this.playerImages[0].getWidth(), this.lives % 240 * 1, 0);
                                if (this.lives % 240 != 0) {
                                    this.bufferGraphics.drawImage(this.playerImages[0], (this.stage + 240) % 256 / 16 * 16 - (this.stage - 4 + 240) * 1 % this.playerImages[0].getWidth(), this.lives % 240 * 1 - this.playerImages[0].getHeight(), 0);
                                }
                            } else if (this.hashA == 6 && this.stage > 2960) {
                                for(i = 1; i < 8; ++i) {
                                    this.bufferGraphics.drawImage(this.playerImages[0], (this.stage + 240) % 256 / 16 * 16 - (this.stage - 4 + 240 - 3168) * 1, i * this.playerImages[0].getHeight(), 0);
                                }
                            }
                        }

                        for(i = 0; i < 15 && (this.lives - this.eventIndex) / 16 + i < this.scrollY; ++i) {
                            tileIndex = (i + (this.lives - this.eventIndex) / 16) * this.scrollX + (this.stage + 240 - this.currentLevel) / 16;
                            tile = this.mapData[this.hashB][tileIndex] & 255;
                            if (tile != 255) {
                                this.bufferGraphics.setClip((this.stage + 240) % 256 / 16 * 16, (i + this.lives % 240 / 16) % 15 * 16, 16, 16);
                                this.bufferGraphics.drawImage(this.hudImage, ((this.stage + 240) % 256 / 16 - tile % 16) * 16, ((i + this.lives % 240 / 16) % 15 - tile / 16) * 16, 0);
                                if (this.bossDefeated || this.hashA == 3 && this.hashB == 4) {
                                    this.enemyTypes[(this.stage + 240) % 256 / 16 + (i + this.lives % 240 / 16) % 15 * 16] = (byte)tile;
                                }
                            }
                        }
                    }

                    if (!this.bossDefeated) {
                        if (this.tileTable != null) {
                            for(i = 0; i < this.tileTable.length; ++i) {
                                this.advanceLayerScroll(i);
                            }
                        }

                        this.updateEnemyIndex();
                    }
                    break;
                case 2:
                    this.lives -= 4;
                    if (this.lives < this.eventIndex) {
                        this.lives = this.eventIndex;
                    }

                    // Stage 3 phase 1 draws the new row at remainder 15 instead of 12 once lives
                    // reaches 1280.
                    if (this.lives % 16 == 12 && (this.hashA != 3 || this.hashB != 1 || this.lives < 1280) || this.hashA == 3 && this.hashB == 1 && this.lives >= 1280 && this.lives % 16 == 15 || this.lives % 16 == 14 && this.hashA == 5) {
                        this.bufferGraphics.setClip(0, this.lives % 240 / 16 * 16, 256, 16);
                        this.bufferGraphics.setColor(0);
                        this.bufferGraphics.fillRect(0, this.lives % 240 / 16 * 16, 256, 16);
                        if (this.hashA == 3 && this.hashB == 1 && this.lives >= 1920) {
                            this.bufferGraphics.drawImage(this.playerImages[0], 0, this.lives % 240 / 16 * 16 - (this.lives - 1935) * 1, 0);
                        } else if (this.hashA == 6 && this.hashB == 2 && this.lives < 208) {
                            this.bufferGraphics.drawImage(this.playerImages[0], 96, this.lives / 32 * this.playerImages[0].getHeight(), 0);
                        }

                        for(i = 0; i < 16 && (this.stage - this.currentLevel) / 16 + i < this.scrollX; ++i) {
                            tileIndex = (this.lives - this.eventIndex) / 16 * this.scrollX + (this.stage - this.currentLevel) / 16 + i;
                            tile = this.mapData[this.hashB][tileIndex] & 255;
                            if (tile != 255) {
                                this.bufferGraphics.setClip((i + this.stage % 256 / 16) % 16 * 16, this.lives % 240 / 16 % 15 * 16, 16, 16);
                                this.bufferGraphics.drawImage(this.hudImage, ((i + this.stage % 256 / 16) % 16 - tile % 16) * 16, (this.lives % 240 / 16 % 15 - tile / 16) * 16, 0);
                                if (this.bossDefeated) {
                                    this.enemyTypes[(i + this.stage % 256 / 16) % 16 + this.lives % 240 / 16 % 15 * 16] = (byte)tile;
                                }
                            }
                        }
                    }

                    if (!this.bossDefeated) {
                        this.advanceLayerScroll(0);
                        this.updateEnemyIndex();
                    }
                    break;
                case 3:
                    // In stage 4, the real camera x lives in bossPath[0] and stage is left at
                    // 0 outside this step. It is restored here and stored back below.
                    if (this.hashA == 4) {
                        this.stage = this.bossPath[0];
                    }

                    this.stage -= 4;

                    if (this.stage < 0) {
                        this.stage = 0;
                    }

                    if (this.stage % 16 == 12 && (this.hashA != 4 || this.hashB != 1 ) || this.hashA == 4 && this.hashB == 1 && this.stage % 16 == 14 || this.stage % 16 == 14 && this.hashA == 5) {
                        this.bufferGraphics.setClip(this.stage % 256 / 16 * 16, 0, 16, 240);
                        this.bufferGraphics.setColor(0);
                        this.bufferGraphics.fillRect(this.stage % 256 / 16 * 16, 0, 16, 240);

                        // Unlike the right and up cases, this index does not subtract currentLevel
                        // or eventIndex.
                        for(i = 0; i < 15 && this.lives / 16 + i < this.scrollY; ++i) {
                            tileIndex = (i + this.lives / 16) * this.scrollX + this.stage / 16;
                            tile = this.mapData[this.hashB][tileIndex] & 255;

                            if (tile != 255) {
                                this.bufferGraphics.setClip(this.stage % 256 / 16 * 16, (i + this.lives % 240 / 16) % 15 * 16, 16, 16);
                                this.bufferGraphics.drawImage(this.hudImage, (this.stage % 256 / 16 - tile % 16) * 16, ((i + this.lives % 240 / 16) % 15 - tile / 16) * 16, 0);
                                if (this.bossDefeated) {
                                    this.enemyTypes[this.stage % 256 / 16 + (i + this.lives % 240 / 16) % 15 * 16] = (byte)tile;
                                }
                            }
                        }
                    }

                    if (this.hashA == 4) {
                        this.bossPath[0] = (short)this.stage;
                        this.stage = 0;
                    }
                    break;
                case 4:
                    this.lives += 4;
                    // The view is 224 pixels tall. With scrollY = 14, the map is 224 pixels
                    // tall, so lives is held at 0.
                    if (this.lives + 224 > this.scrollY * 16) {
                        this.lives = this.scrollY * 16 - 224;
                    }

                    if (this.lives % 16 != 4 && (this.lives % 16 != 2 || this.hashA != 5)) {
                        break;
                    }

                    this.bufferGraphics.setClip(0, (this.lives + 224) % 240 / 16 * 16, 256, 16);
                    this.bufferGraphics.setColor(0);
                    this.bufferGraphics.fillRect(0, (this.lives + 224) % 240 / 16 * 16, 256, 16);

                    for(i = 0; i < 16 && this.stage / 16 + i < this.scrollX; ++i) {
                        tileIndex = (this.lives + 224) / 16 * this.scrollX + this.stage / 16 + i;
                        tile = this.mapData[this.hashB][tileIndex] & 255;
                        if (tile != 255) {
                            this.bufferGraphics.setClip((i + this.stage % 256 / 16) % 16 * 16, (this.lives + 224) % 240 / 16 % 15 * 16, 16, 16);
                            this.bufferGraphics.drawImage(this.hudImage, ((i + this.stage % 256 / 16) % 16 - tile % 16) * 16, ((this.lives + 224) % 240 / 16 % 15 - tile / 16) * 16, 0);
                            if (this.bossDefeated) {
                                this.enemyTypes[(i + this.stage % 256 / 16) % 16 + (this.lives + 224) % 240 / 16 % 15 * 16] = (byte)tile;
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
     * Moves tileCount past spawns the camera has already reached. With bossActive it compares y
     * against lives + 224, otherwise x against stage. It stops at the first spawn that has not
     * been reached.
     */
    public void updateEnemyIndex() {
        for(int index = this.tileCount; index <= this.tileIndices.length / 2 - 1; ++index) {
            if (this.bossActive) {
                if (this.tileIndices[index * 2 + 1] - this.lives < 224) {
                    return;
                }

                ++this.tileCount;
            } else {
                if (this.tileIndices[index * 2] - this.stage > 0) {
                    return;
                }

                ++this.tileCount;
            }
        }
    }

    public void paintScenery(Graphics g) {
        // Starts dying once playerVelocityY reaches 176, before stage 6416, unless hasShield or
        // playerWeapon is non-zero.
        if (this.playerVelocityY >= 176 && this.stage < 6416 && !this.hasShield && this.playerWeapon == 0) {
            this.beginDying();
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        int x;
        // Rewinds x to 0 or below so the tiled strip covers the left edge. The step uses frame 0's
        // width, which assumes all four frames are equally wide.
        for(x = this.stage % this.effectImages[0].getWidth(); x > 0; x -= this.effectImages[0].getWidth()) {
        }

        for(; x < 240; x += this.effectImages[this.highScore % 4].getWidth()) {
            if (this.stage >= 6414) {
                // From stage 6414 the strip is drawn as eight 8-pixel bands, each clipped to
                // stripHeight rows. An effectY value of 16 leaves 4 rows per band, and 32 or more
                // hides the strip.
                int stripHeight = 8 - this.effectY[(this.maxEffects + 11) * 4 + 3] / 4;

                if (stripHeight > 0) {
                    for(int strip = 0; strip < 8; ++strip) {
                        g.setClip(x, (160 + 8 * strip) * 1, this.effectImages[0].getWidth(), stripHeight);
                        g.drawImage(this.effectImages[this.highScore % 4], x, 160, 0);
                    }
                }
            } else {
                g.drawImage(this.effectImages[this.highScore % 4], x, 160, 0);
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
            if (this.enemyOffsets[slot * 4] == -1) {
                // x and y are stored with 8 fractional bits. The short cast keeps only the low 16
                // bits, so x outside -128..127 wraps.
                this.enemyOffsets[slot * 4] = (short)(x << 8);
                this.enemyOffsets[slot * 4 + 1] = (short)((y << 8) + offset);
                this.enemyOffsets[slot * 4 + 2] = (short)width;
                this.enemyOffsets[slot * 4 + 3] = (short)height;
                return slot;
            }
        }

        return -1;
    }
}
