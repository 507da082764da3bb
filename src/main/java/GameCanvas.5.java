import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {

    int screenWidth;
    int screenHeight;
    int offsetX;
    int offsetY;
    boolean paused;
    int frameCounter;
    int keysReleased;
    boolean loaded;
    int level;
    long lastTime;
    byte mode;
    boolean finished;
    boolean paused2;
    byte stage2;
    int score;
    int highScore;
    boolean gameOver3;
    int coinCount2;
    int animFrame;
    int counter;
    Image bgImage;
    Image[] fontImages;
    Image backdrop;
    Image[] images;
    Image[] spriteImages;
    Image[] backgroundImages;
    Image logoImage;
    Image bufferImage;
    int cameraX;
    int cameraY;
    boolean gameOver2;
    byte stage;
    byte phase;
    boolean active;
    boolean[] enemyAlive;
    boolean[] cellBlocked;
    boolean[] cellBlocked2;
    boolean[] cellHit;
    boolean active2;
    short[] enemyAnimTable;
    byte[] actionData;
    Image[] heroImages;
    int playerX;
    int playerY;
    short[] spriteState;
    int currentMidi;

    public void paintSelector(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // coinCount2 must be a valid index into backgroundImages here.
        g.drawImage(backgroundImages[coinCount2], 32 + offsetX, 32 + offsetY, 0);
    }

    public void enterMenu() {
        // Progress is saved before the images are unloaded and the menu takes over.
        saveProgress();
        coinCount2 = 0;
        fontImages[1] = loadImage("font2");
        unloadImages();
        setSoftKeys(0, -1);
    }

    public void updateMenu() {
        if (!gameOver3 && currentMidi != 8) {
            playMidi(1, 8);
        }
        counter++;
        if (gameOver3) {
            // On the game-over screen the only choice is the second entry, so any confirm goes to
            // stage 4.
            if ((frameCounter & 0x110) != 0) {
                startStage(4);
            }
        } else {
            // Bits 1 and 2 step between the two entries, wrapping 0 and 1 in both directions. The
            // key state is cleared so one press moves once.
            if ((keysReleased & 1) != 0) {
                keysReleased = 0;
                coinCount2--;
                if (coinCount2 < 0) {
                    coinCount2 = 1;
                }
            } else if ((keysReleased & 2) != 0) {
                keysReleased = 0;
                coinCount2++;
                if (coinCount2 > 1) {
                    coinCount2 = 0;
                }
            }
            if ((frameCounter & 0x110) != 0) {
                if (coinCount2 == 0) {
                    startNewGame();
                } else {
                    startStage(4);
                }
            }
        }
    }

    public void paintMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawFontChar(g, 1, 60 + offsetX, 40 + offsetY, 0, 1, 4);
        drawNumber(g, 180 + offsetX, 55 + offsetY, highScore, true, 7);
        drawFontChar(g, 1, 60 + offsetX, 70 + offsetY, 2, 1, 2);
        drawNumber(g, 180 + offsetX, 85 + offsetY, score, true, 7);
        if (gameOver3) {
            drawFontChar(g, 1, 90 + offsetX, 135 + offsetY, 5, 4, 2);
            drawFontChar(g, 1, 120 + offsetX, 135 + offsetY, 4, 1, 2);
        } else {
            drawFontChar(g, 0, 90 + offsetX, 120 + offsetY, 0, 1, 2);
            drawFontChar(g, 1, 120 + offsetX, 120 + offsetY, 0, 4, 2);
            drawFontChar(g, 1, 90 + offsetX, 150 + offsetY, 2, 4, 2);
            drawFontChar(g, 1, 120 + offsetX, 150 + offsetY, 7, 4, 1);
            drawFontChar(g, 1, 135 + offsetX, 150 + offsetY, 5, 1, 1);
        }
        drawFontChar(g, 0, 90 + offsetX, 180 + offsetY, 2, 0, 2);
        drawFontChar(g, 0, 120 + offsetX, 180 + offsetY, 2, 1, 1);
        drawFontChar(g, 0, 135 + offsetX, 180 + offsetY, 4, 0, 2);
        // The selector sits 30 pixels per entry below 147 and is fixed on entry 1 after game over.
        // counter % 2 alternates its frame.
        drawItemIcon(g, 60 + offsetX, 147 + offsetY + (gameOver3 ? 1 : coinCount2) * 30, counter % 2);
    }

    public void releaseResources() {
    }

    public void updateSelection() {
        counter++;
        updateMusic();
        if ((frameCounter & 1) != 0) {
            frameCounter = 0;
            coinCount2--;
            if (coinCount2 < 0) {
                coinCount2 = 1;
            }
        } else if ((frameCounter & 2) != 0) {
            frameCounter = 0;
            coinCount2++;
            if (coinCount2 > 1) {
                coinCount2 = 0;
            }
        } else if ((frameCounter & 0x110) != 0) {
            frameCounter = 0;
            if (coinCount2 == 0) {
                playMidi(-1, currentMidi);
                frameCounter = 0;
                if (active && phase == 0) {
                    setSoftKeys(2, 3);
                } else {
                    setSoftKeys(2, -1);
                }
                mode = 8;
            } else if (coinCount2 == 1) {
                saveProgress();
                unloadImages();
                startStage(4);
            }
        } else if ((frameCounter & 0x200) != 0) {
            playMidi(-1, currentMidi);
            frameCounter = 0;
            if (active && phase == 0) {
                setSoftKeys(2, 3);
            } else {
                setSoftKeys(2, -1);
            }
            mode = 8;
        }
    }

    public void paintHeroList(Graphics g) {
        renderFrame(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(65 + offsetX, 80 + offsetY, 110, 70);
        drawFontChar(g, 0, 100 + offsetX, 88 + offsetY, 3, 1, 1);
        drawFontChar(g, 0, 125 + offsetX, 88 + offsetY, 4, 1, 1);
        drawFontChar(g, 0, 90 + offsetX, 108 + offsetY, 2, 0, 2);
        drawFontChar(g, 0, 120 + offsetX, 108 + offsetY, 0, 1, 2);
        drawFontChar(g, 0, 90 + offsetX, 128 + offsetY, 2, 0, 2);
        drawFontChar(g, 0, 120 + offsetX, 128 + offsetY, 2, 1, 1);
        drawFontChar(g, 0, 135 + offsetX, 128 + offsetY, 4, 0, 2);
        // The selector steps 20 pixels per entry, from 105.
        drawItemIcon(g, 72 + offsetX, 105 + offsetY + coinCount2 * 20, counter % 2);
    }

    public void initBattle() {
        backdrop = loadImage(new StringBuffer().append("l").append(stage).toString());
        heroImages[2] = loadImage("p");
        playMidi(-1, 0);
        // The map cursor starts on cell 5, which is column 1, row 1.
        coinCount2 = 5;
        enemyAlive = new boolean[20];
        cellBlocked = new boolean[20];
        cellBlocked2 = new boolean[20];
        cellHit = new boolean[20];
        active2 = false;
        if (stage == 2) {
            enemyAnimTable = new short[]{4, 171, 11, 11, 55, 119, 113, 119, 158, 4};
        } else {
            enemyAnimTable = new short[]{17, 15, 29, 150, 106, 60, 151, 137, 164, 41};
        }
        actionData = new byte[240];
        setSoftKeys(0, -1);
    }

    public void updateHeroMove() {
        if (active) {
            animFrame++;
            // cursor moves over a 4x4 grid of map cells, wrapping at the edges
            if ((frameCounter & 8) != 0) {
                if (coinCount2 % 4 == 3) {
                    coinCount2 -= 3;
                } else {
                    coinCount2++;
                }
                frameCounter = 0;
            } else if ((frameCounter & 4) != 0) {
                if (coinCount2 % 4 == 0) {
                    coinCount2 += 3;
                } else {
                    coinCount2--;
                }
                frameCounter = 0;
            } else if ((frameCounter & 1) != 0) {
                if (coinCount2 / 4 == 0) {
                    coinCount2 += 12;
                } else {
                    coinCount2 -= 4;
                }
                frameCounter = 0;
            } else if ((frameCounter & 2) != 0) {
                if (coinCount2 / 4 == 3) {
                    coinCount2 -= 12;
                } else {
                    coinCount2 += 4;
                }
                frameCounter = 0;
            } else if ((frameCounter & 0x110) != 0) {
                // This evaluates left to right as ((col * 240) / 16) * 16. The division is exact,
                // so it equals col * 240. For example, cell 6 is column 2, row 1, giving cameraX =
                // 576 and cameraY = 352.
                cameraX = 96 + coinCount2 % 4 * 240 / 16 * 16;
                cameraY = 128 + coinCount2 / 4 * 224 / 16 * 16;

                // These per-stage, per-cell nudges shift the starting view away from the plain
                // grid position.
                if (stage == 2 && coinCount2 == 14) {
                    cameraY += 32;
                } else if (stage == 5) {
                    if (coinCount2 == 1) {
                        cameraY -= 32;
                    } else if (coinCount2 == 2) {
                        cameraY += 56;
                    } else if (coinCount2 == 3) {
                        cameraY += 32;
                    } else if (coinCount2 == 9) {
                        cameraX += 64;
                        cameraY -= 32;
                    } else if (coinCount2 == 13) {
                        cameraY -= 60;
                    } else if (coinCount2 == 14) {
                        cameraY -= 32;
                    }
                }
                playerX = cameraX + 120;
                playerY = cameraY + 112;
                // The old images are released and a collection is requested before the
                // replacements load, so both sets need not fit in memory at once.
                backdrop = null;
                heroImages[2] = null;
                System.gc();
                backdrop = loadImage(new StringBuffer().append("m").append(stage).append("").append(phase).toString());
                heroImages[2] = loadImage("hero2");
                drawBackground(cameraX, cameraY);
                startStage(8);
            }
        } else if ((frameCounter & 0x200) != 0) {
            active = true;
            playMidi(-1, 0);
            setSoftKeys(0, -1);
        }
    }

    public void paintMap(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The backdrop is centred horizontally and bottom-aligned inside a 240x240 area.
        g.drawImage(backdrop, offsetX + (240 - backdrop.getWidth()) / 2, offsetY + (240 - backdrop.getHeight()), 0);
        // The same image is drawn four times through 13x13 clips, one at each corner of a 50-pixel
        // cell. Corners at +37 (50 - 13) draw the image 13 pixels further left or up, so a
        // neighbouring piece of it shows through.
        g.setClip(20 + offsetX + coinCount2 % 4 * 50, offsetY + (240 - backdrop.getHeight()) + coinCount2 / 4 * 50, 13, 13);
        g.drawImage(heroImages[2], 20 + offsetX + coinCount2 % 4 * 50, offsetY + (240 - backdrop.getHeight()) + coinCount2 / 4 * 50, 0);
        g.setClip(20 + offsetX + coinCount2 % 4 * 50 + 37, offsetY + (240 - backdrop.getHeight()) + coinCount2 / 4 * 50, 13, 13);
        g.drawImage(heroImages[2], 20 + offsetX + coinCount2 % 4 * 50 + 37 - 13, offsetY + (240 - backdrop.getHeight()) + coinCount2 / 4 * 50, 0);
        g.setClip(20 + offsetX + coinCount2 % 4 * 50, offsetY + (240 - backdrop.getHeight()) + coinCount2 / 4 * 50 + 37, 13, 13);
        g.drawImage(heroImages[2], 20 + offsetX + coinCount2 % 4 * 50, offsetY + (240 - backdrop.getHeight()) + coinCount2 / 4 * 50 + 37 - 13, 0);
        g.setClip(20 + offsetX + coinCount2 % 4 * 50 + 37, offsetY + (240 - backdrop.getHeight()) + coinCount2 / 4 * 50 + 37, 13, 13);
        g.drawImage(heroImages[2], 20 + offsetX + coinCount2 % 4 * 50 + 37 - 13, offsetY + (240 - backdrop.getHeight()) + coinCount2 / 4 * 50 + 37 - 13, 0);
        int baseX = offsetX + (240 - backdrop.getWidth()) / 2 + 14, baseY = offsetY + (240 - backdrop.getHeight()) + 9;
        // enemyAnimTable holds five (x, y) pairs relative to baseX/baseY. On stage 5 the sheet
        // column alternates with animFrame, and on stage 2 the row alternates instead.
        for (int i = 0; i < 5; i++) {
            g.setClip(baseX + enemyAnimTable[i * 2], baseY + enemyAnimTable[i * 2 + 1], 10, 10);
            g.drawImage(heroImages[2], baseX + enemyAnimTable[i * 2] - 26 - (stage == 5 ? animFrame % 2 : 2) * 10, baseY + enemyAnimTable[i * 2 + 1] - 6 - (stage == 2 ? animFrame % 2 : 1) * 10, 0);
        }
        if (!active) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(95 + offsetX, 90 + offsetY, 50, 23);
            drawFontChar(g, 0, 100 + offsetX, 95 + offsetY, 3, 1, 1);
            drawFontChar(g, 0, 125 + offsetX, 95 + offsetY, 4, 1, 1);
        }
    }

    public void restartBattle() {
        updateMusic();
        backdrop = loadImage(new StringBuffer().append("l").append(stage).toString());
        heroImages[2] = loadImage("p");
        // From here on, coinCount2 counts frames in updateAfterBattle rather than holding a cursor
        // cell.
        coinCount2 = 0;
        setSoftKeys(-1, 1);
    }

    public void updateAfterBattle() {
        coinCount2++;
        if ((frameCounter & 0x200) != 0) {
            requestRedraw();
            // This swaps the battle images loaded in restartBattle back to the map images before
            // returning to mode 8.
            backdrop = loadImage(new StringBuffer().append("m").append(stage).append("").append(phase).toString());
            heroImages[2] = loadImage("hero2");
            playMidi(-1, currentMidi);
            frameCounter = 0;
            keysReleased = 0;
            mode = 8;
            setSoftKeys(2, 3);
        }
    }

    public void paintHeroMove(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(backdrop, offsetX + (240 - backdrop.getWidth()) / 2, offsetY + (240 - backdrop.getHeight()), 0);
        int baseX = offsetX + (240 - backdrop.getWidth()) / 2 + 14, baseY = offsetY + (240 - backdrop.getHeight()) + 9;
        // This scales world coordinates to the small map by a factor of 1/5 and centres a 16x16
        // marker. For example, playerX 696 gives (696 - 128) / 5 - 8 = 105 pixels right of baseX.
        g.setClip(baseX + (playerX - 128) / 5 - 8, baseY + (playerY - 128) / 5 - 8, 16, 16);
        g.drawImage(heroImages[2], baseX + (playerX - 128) / 5 - 8 - 26, baseY + (playerY - 128) / 5 - 8, 0);
        for (int i = 0; i < 5; i++) {
            // Entries use a stride of 5. Only a nonzero first field of each entry gets a marker.
            if (spriteState[i * 5] != 0) {
                g.setClip(baseX + enemyAnimTable[i * 2], baseY + enemyAnimTable[i * 2 + 1], 10, 10);
                // coinCount2 counts update ticks here, so the markers blink on alternate frames.
                g.drawImage(heroImages[2], baseX + enemyAnimTable[i * 2] - 26 - (stage == 5 ? coinCount2 % 2 : 2) * 10, baseY + enemyAnimTable[i * 2 + 1] - 6 - (stage == 2 ? coinCount2 % 2 : 1) * 10, 0);
            }
        }
    }
}
